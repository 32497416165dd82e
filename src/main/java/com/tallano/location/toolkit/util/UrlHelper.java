package com.tallano.location.toolkit.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Server URLs: the URL given in the options, else the default (none for reports).
 */
public class UrlHelper {

    public static String getTraceUrl(Context context, String url) {
        return TextUtils.isEmpty(url) ? "https://api.location.example/positioning/trace/v1/traces" : url;
    }

    public static String getVerifyUrl(Context context, String url) {
        return TextUtils.isEmpty(url) ? "https://api.location.example/positioning/verify/v1/verifications" : url;
    }

    /**
     * No default: an empty result turns reporting off.
     */
    public static String getReportUrls(Context context, String url) {
        // A null URL also comes back as empty, so callers only need to test for empty.
        return TextUtils.isEmpty(url) ? "" : url;
    }
}
