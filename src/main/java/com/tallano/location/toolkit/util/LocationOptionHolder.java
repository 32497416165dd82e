package com.tallano.location.toolkit.util;

import com.tallano.location.toolkit.model.LocationOptions;

/**
 * Holds the current LocationOptions for code that has no controller at hand.
 */
public class LocationOptionHolder {

    private static final LocationOptionHolder INSTANCE = new LocationOptionHolder();

    private volatile LocationOptions option;

    public static LocationOptionHolder getInstance() {
        return INSTANCE;
    }

    /**
     * The options last set, else default ones; never null.
     */
    public LocationOptions getOption() {
        LocationOptions current = option;
        // While no options are set, each call builds a new default object, so changes made to it
        // are not kept.
        return current != null ? current : new LocationOptions();
    }

    public void setOption(LocationOptions option) {
        this.option = option;
    }
}
