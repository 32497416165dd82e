/*
 * Groups the settings of a smoothing cascade: a wide and a narrow DecayFilter, a slow and a fast
 * RateFilter, plus a weight and a count.
 */
package com.tallano.location.toolkit.filter;

/**
 * Cascade of two decay filters and two rate filters.
 */
public class CompositeFilter {
    private final DecayFilter wideFilter;
    private final DecayFilter narrowFilter;
    private final RateFilter slowFilter;
    private final RateFilter fastFilter;
    private final double weight;
    private final int count;

    /**
     * Stores each argument unchanged, with no null or range checks. All fields are final, so
     * changing any setting needs a new instance.
     */
    public CompositeFilter(DecayFilter wideFilter, DecayFilter narrowFilter, RateFilter slowFilter,
                           RateFilter fastFilter, double weight, int count) {
        this.wideFilter = wideFilter;
        this.narrowFilter = narrowFilter;
        this.slowFilter = slowFilter;
        this.fastFilter = fastFilter;
        this.weight = weight;
        this.count = count;
    }
}
