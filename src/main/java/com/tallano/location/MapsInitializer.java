/*
 * Static entry points that pass privacy-dialog display and consent state to
 * PrivacyAgreementManager; the two update methods are synchronized on the class so concurrent
 * updates run one after another, while the reader is not synchronized.
 */
package com.tallano.location;

import android.content.Context;

import com.tallano.location.toolkit.util.PrivacyAgreementManager;

public class MapsInitializer {

    /**
     * 显示用户隐私协议
     *
     * @param showAgreement 表示显示弹框
     * @param haveAgreed    表示是否已经同意用过隐私条款
     */
    public static synchronized void updatePrivacyShow(Context context, boolean showAgreement, boolean haveAgreed) {
        PrivacyAgreementManager.showPrivacyDialog(context, showAgreement, haveAgreed);
    }

    /**
     * 同意用户隐私协议
     *
     * @param isAgree true代表已同意 ，false代表不同意。
     */
    public static synchronized void updatePrivacyAgree(Context context, boolean isAgree) {
        PrivacyAgreementManager.updatePrivacyAgree(context, isAgree);
    }

    /**
     * 获取是否同意用户隐私协议
     */
    public static boolean getPrivacyAgree(Context context) {
        // Reads whatever consent state PrivacyAgreementManager holds for this context;
        // updatePrivacyAgree is the only method here that changes it.
        return PrivacyAgreementManager.getPrivacyAgree(context);
    }


}
