/*
 * Throttles COV subscription requests to the network. Callers enqueue ImplementCOVRequest objects
 * with addRequest, and a fixed-delay timer task sends at most one of them per run, only once more
 * than SEND_DELAY has passed since the last send. A request that gets an unsuccessful response or
 * a transport exception is pushed back onto the queue until it has failed three times. The queue
 * is shared between callers and the timer thread, and every access to it synchronizes on it.
 */
package com.serotonin.viconics.monitor;

import com.serotonin.timer.FixedDelayTrigger;
import com.serotonin.timer.TimerTask;
import com.serotonin.util.queue.ObjectQueue;
import com.serotonin.viconics.ViconicsNetworkImpl;
import com.serotonin.viconics.ViconicsTransportException;
import com.serotonin.viconics.msg.ImplementCOVRequest;
import com.serotonin.viconics.msg.ImplementCOVResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

public class COVSubscriptionQueue extends TimerTask {
    private static final Logger LOGGER = Logger.getLogger(COVSubscriptionQueue.class.getName());

    /**
     * Minimum gap between sends, in the same units as the runtime passed to run.
     */
    private final static long SEND_DELAY = 15000;

    private final ViconicsNetworkImpl network;
    private final ObjectQueue<RequestAttempts> queue = new ObjectQueue<RequestAttempts>();
    /**
     * Set for the length of a run so that a trigger arriving while a send is still in progress
     * does nothing.
     */
    private volatile boolean running;
    /**
     * Starts at 0, so the first run whose runtime exceeds SEND_DELAY sends at once; it is read and
     * written only while holding the queue lock.
     */
    private long lastSendTime;

    public COVSubscriptionQueue(long delay, long period, ViconicsNetworkImpl network) {
        super(new FixedDelayTrigger(delay, period));
        this.network = network;
    }

    @Override
    protected void run(long runtime) {
        // Don't do anything if we're already running.
        if (running)
            return;

        try {
            running = true;
            runImpl(runtime);
        }
        finally {
            running = false;
        }
    }

    public void addRequest(ImplementCOVRequest req) {
        synchronized (queue) {
            queue.push(new RequestAttempts(req));
        }
    }

    private void runImpl(long runtime) {
        // The network send below happens while this lock is held, so addRequest blocks until the
        // send returns.
        synchronized (queue) {
            if (queue.size() <= 0)
                return;

            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.log(Level.FINEST, "COV Subscription throttle: "+ queue.size() +" requests to send");
            
            // Example: lastSendTime 100000 and runtime 112000 give 12000, so nothing is sent; at
            // runtime 116000 the gap is 16000 and one request goes out. A gap of exactly 15000
            // still waits because the comparison is strict.
            long sendDelay = runtime - lastSendTime;
            if (SEND_DELAY < sendDelay) {
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.log(Level.FINEST, "Sending COV Subscription");
                
                // Set before the send, so a failed or timed-out attempt still holds off the next
                // send for the full delay.
                lastSendTime = runtime;
                RequestAttempts requestAttempts = queue.pop();
                boolean success;
                try {
                    ImplementCOVResponse covRes = network.send(requestAttempts.getRequest());
                    success = covRes.isSuccessful();
                }
                catch (ViconicsTransportException e) {
                    success = false;
                }
                
                // Each request starts with three attempts: after the third failure the count
                // reaches 0 and the request is dropped instead of re-queued.
                if (!success) {
                    requestAttempts.decrement();
                    if (requestAttempts.hasRemainingAttempts())
                        queue.push(requestAttempts);
                }
            }
        }
    }

    class RequestAttempts {
        ImplementCOVRequest request;
        int attemptsRemaining = 3;

        public RequestAttempts(ImplementCOVRequest request) {
            this.request = request;
        }

        public ImplementCOVRequest getRequest() {
            return request;
        }

        public boolean hasRemainingAttempts() {
            return attemptsRemaining > 0;
        }

        public void decrement() {
            attemptsRemaining--;
        }
    }
}
