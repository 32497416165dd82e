package com.tallano.location.toolkit.control;

import com.tallano.location.toolkit.model.ClientConfig;
import com.tallano.location.toolkit.model.LocationOptions;

/**
 * A periodic unit of work that can be started, stopped and destroyed.
 */
public interface Controller {

    void init(ClientConfig config);

    void start(int interval, int firstDelay, LocationOptions options);

    void stop();

    boolean isRunning();

    void onDestroy();

    /**
     * The work done on each timer tick. BlueToothController uses it to restart scanning.
     */
    void process();
}
