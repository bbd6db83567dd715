/*
 * Stand-in for the maker's com.serotonin utility class of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.timer;

import java.util.concurrent.Future;

/**
 * A task that RealTimeTimer runs on its executor as its trigger says.
 */
public abstract class TimerTask {
    final FixedDelayTrigger trigger;
    private Future<?> future;
    private boolean cancelled;

    public TimerTask(FixedDelayTrigger trigger) {
        this.trigger = trigger;
    }

    /**
     * @param runtime
     *            the wall-clock time of this run in ms
     */
    protected abstract void run(long runtime);

    /**
     * No run starts after this; a run that is going on ends by itself.
     */
    public synchronized void cancel() {
        cancelled = true;
        if (future != null)
            future.cancel(false);
    }

    synchronized void setFuture(Future<?> future) {
        if (cancelled)
            future.cancel(false);
        this.future = future;
    }
}
