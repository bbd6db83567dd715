/*
 * Stand-in for the maker's com.serotonin messaging type of the same name, which no registry
 * serves: only the members that this project calls, handing on to java.util.concurrent.
 */
package com.serotonin.messaging;

import com.serotonin.util.queue.ByteQueue;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * Sends requests and waits for their responses, and hands the requests that arrive to the request
 * handler. A response is matched to the sender whose request has an equal waiting room key.
 */
public class MessageControl {
    private int retries;
    private int timeout;
    private MessagingExceptionHandler exceptionHandler;

    private StreamTransport transport;
    private MessageParser parser;
    private RequestHandler requestHandler;
    private WaitingRoomKeyFactory keyFactory;

    private final ByteQueue received = new ByteQueue();
    private final ConcurrentMap<WaitingRoomKey, BlockingQueue<IncomingResponseMessage>> waitingRoom = new ConcurrentHashMap<WaitingRoomKey, BlockingQueue<IncomingResponseMessage>>();

    public void setRetries(int retries) {
        this.retries = retries;
    }

    /**
     * @param timeout
     *            how long each try waits for the response, in ms
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setExceptionHandler(MessagingExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public void start(StreamTransport transport, MessageParser parser, RequestHandler requestHandler,
            WaitingRoomKeyFactory keyFactory) throws IOException {
        this.transport = transport;
        this.parser = parser;
        this.requestHandler = requestHandler;
        this.keyFactory = keyFactory;
        transport.setConsumer(this);
    }

    public void close() {
        if (transport != null)
            transport.close();
    }

    /**
     * Writes the request and waits for its response, writing it again up to the retries; then
     * throws TimeoutException. Returns null at once for a request that expects no response.
     */
    public IncomingResponseMessage send(OutgoingRequestMessage request) throws IOException {
        byte[] data = request.getMessageData();
        if (!request.expectsResponse()) {
            transport.write(data);
            return null;
        }

        WaitingRoomKey key = keyFactory.createWaitingRoomKey(request);
        BlockingQueue<IncomingResponseMessage> room = new ArrayBlockingQueue<IncomingResponseMessage>(1);
        if (waitingRoom.putIfAbsent(key, room) != null)
            throw new IOException("A request with the same key is already waiting: " + key);
        try {
            for (int attempt = 0; attempt <= retries; attempt++) {
                transport.write(data);
                IncomingResponseMessage response = room.poll(timeout, TimeUnit.MILLISECONDS);
                if (response != null)
                    return response;
            }
            throw new TimeoutException("No response to " + key + " after " + (retries + 1) + " tries");
        }
        catch (InterruptedException e) {
            throw new InterruptedIOException("Interrupted while waiting for " + key);
        }
        finally {
            waitingRoom.remove(key);
        }
    }

    public void send(OutgoingResponseMessage response) throws IOException {
        transport.write(response.getMessageData());
    }

    /**
     * Called by the transport with the bytes it read.
     */
    void received(byte[] buffer, int count) {
        synchronized (received) {
            for (int i = 0; i < count; i++)
                received.push(buffer[i]);

            while (true) {
                IncomingMessage message;
                try {
                    message = parser.parseMessage(received);
                }
                catch (Exception e) {
                    receivedException(e);
                    continue;
                }
                if (message == null)
                    break;
                dispatch(message);
            }
        }
    }

    private void dispatch(IncomingMessage message) {
        try {
            if (message instanceof IncomingResponseMessage) {
                IncomingResponseMessage response = (IncomingResponseMessage) message;
                BlockingQueue<IncomingResponseMessage> room = waitingRoom.get(keyFactory.createWaitingRoomKey(response));
                // A response that nobody waits for any more is dropped.
                if (room != null)
                    room.offer(response);
            }
            else {
                OutgoingResponseMessage response = requestHandler.handleRequest((IncomingRequestMessage) message);
                if (response != null)
                    send(response);
            }
        }
        catch (Exception e) {
            receivedException(e);
        }
    }

    void receivedException(Exception e) {
        if (exceptionHandler != null)
            exceptionHandler.receivedException(e);
    }
}
