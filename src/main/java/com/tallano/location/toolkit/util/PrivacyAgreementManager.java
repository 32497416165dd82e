package com.tallano.location.toolkit.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the privacy consent flags in SharedPreferences; locations are processed only when all
 * three are true.
 */
public class PrivacyAgreementManager {

    private static final String PREFS_NAME = "com.tallano.location.privacy";

    /**
     * Records whether the agreement was shown and whether it was agreed; shows nothing.
     */
    public static void showPrivacyDialog(Context context, boolean showAgreement, boolean haveAgreed) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_show", showAgreement)
                .putBoolean("privacy_have_agreed", haveAgreed)
                .apply();
    }

    /**
     * Only the agree flag changes; the show and have-agreed flags written by showPrivacyDialog
     * stay as they were.
     */
    public static void updatePrivacyAgree(Context context, boolean agree) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_agree", agree)
                .apply();
    }

    public static boolean getPrivacyAgree(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("privacy_agree", false);
    }

    public static boolean getIsAgree(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Each flag defaults to false, so with nothing stored the result is false.
        return sp.getBoolean("privacy_show", false)
                && sp.getBoolean("privacy_have_agreed", false)
                && sp.getBoolean("privacy_agree", false);
    }
}
