/*
 * Returns the context's package name as the host application's identifier; no package signature is
 * read here.
 */
package com.tallano.location.toolkit.util;

import android.content.Context;

/**
 * Identifies the host application.
 */
public class PackageSignatureHelper {

    public static String getPackageId(Context context) {
        return context.getPackageName();
    }
}
