/*
 * Stand-in for the maker's com.serotonin utility class of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.timer;

/**
 * First run after delay ms, then a run every period ms after the previous one was handed on.
 */
public class FixedDelayTrigger {
    final long delay;
    final long period;

    public FixedDelayTrigger(long delay, long period) {
        this.delay = delay;
        this.period = period;
    }
}
