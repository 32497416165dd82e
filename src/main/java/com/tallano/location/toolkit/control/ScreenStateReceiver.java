/*
 * Starts and stops registered controllers as the screen turns on and off, so their periodic work
 * pauses while the screen is dark. A single shared instance receives the broadcasts. register
 * hooks it to the system once and keeps the first options, and updateConfig replaces those options
 * later. addController records which controller to restart and with which timing. Broadcasts are
 * ignored until options exist, while those options allow location lock, or while no controller is
 * recorded.
 */
package com.tallano.location.toolkit.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tallano.location.toolkit.model.ControllerInfo;
import com.tallano.location.toolkit.model.LocationOptions;
import com.tallano.location.toolkit.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * Keyed by controller class name, so at most one controller of each class is kept; the
     * concurrent map lets entries be added while onReceive iterates.
     */
    private Map<String, ControllerInfo> controllers = new ConcurrentHashMap<>();
    private static ScreenStateReceiver instance = new ScreenStateReceiver();
    /**
     * Starts true and changes only for broadcasts that pass the guards in onReceive.
     */
    private volatile boolean screenOn = true;
    private LocationOptions locationConfig;

    public static ScreenStateReceiver getInstance() {
        return instance;
    }

    boolean isScreenOn() {
        return screenOn;
    }

    private ScreenStateReceiver() {
        // Do nothing
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            if (intent.getAction() == null) {
                return;
            }
            // When the options allow location lock, this receiver neither stops nor restarts any
            // controller.
            if (locationConfig == null || locationConfig.isCanLockLocation) {
                return;
            }
            if (controllers == null) {
                return;
            }
            if (controllers.size() == 0) {
                return;
            }
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    screenOn = true;
                    Logger.e("CONTROL_SERVICE", "[screen]screen on");
                    for (ControllerInfo info : controllers.values()) {
                        if (info.controller != null) {
                            // The stored values go back in as (interval, firstDelay).
                            info.controller.start(info.interval, info.delay, locationConfig);
                        }
                    }
                    screenOn = true;
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // Cleared before the controllers stop, so isScreenOn already reports off while
                    // they shut down.
                    screenOn = false;
                    Logger.e("CONTROL_SERVICE", "[screen]screen off");
                    for (ControllerInfo info : controllers.values()) {
                        if (info.controller != null) {
                            info.controller.stop();
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            Logger.e("CONTROL_SERVICE", "[screen]screen " + e.toString());
        }
    }

    public void register(Context context, LocationOptions options) {
        // Only the first call registers the receiver and sets the options; later calls do nothing,
        // so updateConfig is how options change afterwards.
        if (locationConfig == null) {
            locationConfig = options;
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                if (context != null) {
                    context.registerReceiver(this, intentFilter);
                }
            } catch (Throwable e) {
            }
        }
    }

    public void updateConfig(LocationOptions options) {
        if (options != null) {
            locationConfig = options;
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, and that is swallowed here.
     */
    public void unregister(Context context) {

        try {
            if (context != null) {
                context.unregisterReceiver(this);
            }
        } catch (Throwable e) {
        }
    }

    public void addController(Controller controller, int interval, int delay) {
        try {
            ControllerInfo controllerInfo = new ControllerInfo();
            controllerInfo.isControllerNeedToContinueAfterScreenOn = false;
            controllerInfo.controller = controller;
            controllerInfo.interval = interval;
            controllerInfo.delay = delay;
            // A second controller of the same class is ignored, and the first one's interval and
            // delay are kept.
            if (controllers.get(controller.getClass().getName()) == null) {
                controllers.put(controller.getClass().getName(), controllerInfo);
            }
        } catch (Throwable e) {
        }
    }
}
