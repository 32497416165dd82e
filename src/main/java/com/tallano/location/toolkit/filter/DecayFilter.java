package com.tallano.location.toolkit.filter;

/**
 * Decay stage of the smoothing cascade; holds its parameters.
 */
public class DecayFilter {
    private final double range;
    private final double decay;
    private final int window;

    /**
     * All parameters are final and stored unchecked, so any value is accepted.
     */
    public DecayFilter(double range, double decay, int window) {
        this.range = range;
        this.decay = decay;
        this.window = window;
    }
}
