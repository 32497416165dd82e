/*
 * Holds the parameters of a smoothing stage built on a CompositeFilter. The constructor sets the
 * cascade, range and window, and weight and count stay 0 until setCascadeFilterParams.
 */
package com.tallano.location.toolkit.filter;

/**
 * Smoothing filter fed by a CompositeFilter cascade; holds its parameters.
 */
public class SmoothingFilter {
    private CompositeFilter cascadeFilter;
    private int range;
    private int window;
    private double weight;
    private int count;

    public SmoothingFilter(CompositeFilter cascadeFilter, int range, int window) {
        this.cascadeFilter = cascadeFilter;
        this.range = range;
        this.window = window;
    }

    /**
     * Replaces range, window, weight and count but keeps the current cascade.
     */
    public void setCascadeFilterParams(int range, int window, double weight, int count) {
        this.range = range;
        this.window = window;
        this.weight = weight;
        this.count = count;
    }

    /**
     * Drops the cascade to null and zeroes all four numbers; setCascadeFilterParams cannot bring
     * the cascade back.
     */
    public void Reset() {
        cascadeFilter = null;
        range = 0;
        window = 0;
        weight = 0;
        count = 0;
    }
}
