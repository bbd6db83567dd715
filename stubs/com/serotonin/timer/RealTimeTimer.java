/*
 * Stand-in for the maker's com.serotonin utility class of the same name, which no registry
 * serves: only the members that this project calls, handing on to java.util.concurrent.
 */
package com.serotonin.timer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Times tasks on wall-clock time and runs them, and any command, on the executor given to init.
 */
public class RealTimeTimer {
    private ExecutorService executor;
    private ScheduledExecutorService scheduler;

    public void init(ExecutorService executor) {
        this.executor = executor;
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    public void schedule(final TimerTask task) {
        final Runnable run = new Runnable() {
            public void run() {
                task.run(System.currentTimeMillis());
            }
        };
        task.setFuture(scheduler.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                execute(run);
            }
        }, task.trigger.delay, task.trigger.period, TimeUnit.MILLISECONDS));
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

    /**
     * Stops the scheduling and the executor; commands that are running are interrupted.
     */
    public void cancel() {
        scheduler.shutdownNow();
        executor.shutdownNow();
    }
}
