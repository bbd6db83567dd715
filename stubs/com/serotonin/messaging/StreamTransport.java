/*
 * Stand-in for the maker's com.serotonin messaging type of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.messaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes frames to the output stream and hands the bytes read from the input stream, on a daemon
 * thread, to the MessageControl started with it.
 */
public class StreamTransport implements Runnable {
    private final InputStream in;
    private final OutputStream out;
    private MessageControl consumer;
    private volatile boolean running;

    public StreamTransport(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public void start(String threadName) {
        running = true;
        Thread thread = new Thread(this, threadName);
        thread.setDaemon(true);
        thread.start();
    }

    void setConsumer(MessageControl consumer) {
        this.consumer = consumer;
    }

    synchronized void write(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    void close() {
        running = false;
    }

    public void run() {
        byte[] buffer = new byte[1024];
        try {
            while (running) {
                int count = in.read(buffer);
                if (count == -1)
                    break;
                if (count > 0 && running)
                    consumer.received(buffer, count);
            }
        }
        catch (IOException e) {
            if (running)
                consumer.receivedException(e);
        }
    }
}
