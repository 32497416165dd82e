package com.tallano.location.toolkit.filter;

/**
 * Rate stage of the smoothing cascade; holds its parameters.
 */
public class RateFilter {
    private final double rate;
    private final double threshold;
    private final int period;

    /**
     * All parameters are final and stored unchecked, so any value is accepted.
     */
    public RateFilter(double rate, double threshold, int period) {
        this.rate = rate;
        this.threshold = threshold;
        this.period = period;
    }
}
