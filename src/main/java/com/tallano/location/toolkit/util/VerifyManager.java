/*
 * Decides whether this device needs verifying against a server and, if it does, sends its platform
 * details and saves a pass. Verification is needed when the stored ids changed, no last modify
 * time is stored, more than three whole days have passed since it, or testing mode is on.
 */
package com.tallano.location.toolkit.util;

import android.content.Context;
import android.os.Build;

import com.tallano.location.toolkit.model.AndroidPlatform;
import com.tallano.location.toolkit.model.ClientConfig;
import com.tallano.location.toolkit.model.PlatformInfo;
import com.tallano.location.toolkit.model.ProductBundle;
import com.tallano.location.toolkit.task.HttpClient;
import com.tallano.location.toolkit.task.HttpResponse;

public class VerifyManager {

    private Context context;

	private boolean isVerifyPass;
	/**
	 * When true, setNeedVerify always asks for verification.
	 */
	private boolean isTesting = false;
    
    public VerifyManager(Context context) {
        this.context = context;
    }

	/**
	 * check if need to verify
	 * @return
	 */
	private boolean setNeedVerify() {
		// A value of 0 means no saved modify time, and it is treated as a first install.
		long lastModify = DeviceInfo.getLastModify(context);
		Logger.e("CONTROL_SERVICE", "checkVerify"
				+ "\nCustomId:" + DeviceInfo.getCustomId()
				+ "\nLastCustomId:" + DeviceInfo.getLastCustomId(context)
				+ "\nAssetId:" + DeviceInfo.getDeviceId(context)
				+ "\nLastAssetId:" + DeviceInfo.getLastDeviceId(context)
				+ "\nsince lastUpdate :" + (lastModify == 0 ? "first install " : (System.currentTimeMillis() - lastModify)/(1000*60*60*24)  + " day"));
		return	!DeviceInfo.getCustomId().equals(DeviceInfo.getLastCustomId(context)) ||
				!DeviceInfo.getDeviceId(context).equals(DeviceInfo.getLastDeviceId(context)) ||
				lastModify == 0 || noUploadLastMonth(lastModify) || isTesting;
	}

	/**
     * if no fetch in 3 days
     * return true to recheck
     * @param lastModify
     * @return
     */
    private boolean noUploadLastMonth(long lastModify) {
    	if (lastModify != 0) {
    		// Counts whole days by integer division: 3.9 days counts as 3 and does not trigger,
    		// while 4 days does.
    		return (System.currentTimeMillis() - lastModify)/(1000*60*60*24) > 3;
    	} else {
    		return false;
    	}
	}


	/**
	 * get verification
	 * @param config
	 */
	public void verify(ClientConfig config) {
		// When no check is needed, nothing is sent and isVerifyPass keeps its previous value.
		if (setNeedVerify()) {
			HttpResponse response = HttpClient.request(
					UrlHelper.getVerifyUrl(context, config.verifyUrl) + "?access_key=" + config.apiKey,
					"POST", LocationOptionHolder.getInstance().getOption().httpTimeout,
					getVerifyData(config).toJsonString(), true, config.userAgent);
			// Only a 200 status passes; any other code leaves the pass unsaved.
			isVerifyPass = response.code == 200;
			Logger.e("CONTROL_SERVICE", "verify code:" + response.code);
			if (isVerifyPass) {
				DeviceInfo.saveVerifyPass(context);
			}
		}
	}


    /**
     * Sends the asset from config together with the platform type, the device's API level and its
     * release string.
     */
    private ProductBundle getVerifyData(ClientConfig config) {
        ProductBundle bundle = new ProductBundle();
        bundle.asset = config.asset;
        bundle.platform = new PlatformInfo();
        bundle.platform.type = "android";
        bundle.platform.platform = new AndroidPlatform();
        bundle.platform.platform.apiLevel = Build.VERSION.SDK_INT;
        bundle.platform.platform.release = Build.VERSION.RELEASE;
        return bundle;
    }
}
