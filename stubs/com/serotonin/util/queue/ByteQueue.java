/*
 * Stand-in for the maker's com.serotonin utility class of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.util.queue;

import java.util.Arrays;

/**
 * First in, first out queue of bytes. Multi-byte values are big-endian and unsigned. A pop or peek
 * past the end throws IndexOutOfBoundsException. Not synchronized.
 */
public class ByteQueue {
    private byte[] data;
    private int head;
    private int size;

    public ByteQueue() {
        data = new byte[64];
    }

    public ByteQueue(byte[] bytes) {
        data = bytes.clone();
        size = bytes.length;
    }

    public void push(byte b) {
        room(1);
        data[head + size++] = b;
    }

    /**
     * Pushes the low byte of the value.
     */
    public void push(int i) {
        push((byte) i);
    }

    public void push(byte[] bytes) {
        room(bytes.length);
        System.arraycopy(bytes, 0, data, head + size, bytes.length);
        size += bytes.length;
    }

    public void pushU2B(int i) {
        push(i >> 8);
        push(i);
    }

    /**
     * Drops n bytes from the head.
     */
    public void pop(int n) {
        check(n);
        head += n;
        size -= n;
    }

    /**
     * Fills the array from the head.
     */
    public void pop(byte[] bytes) {
        check(bytes.length);
        System.arraycopy(data, head, bytes, 0, bytes.length);
        pop(bytes.length);
    }

    public int popU1B() {
        check(1);
        int value = data[head] & 0xff;
        pop(1);
        return value;
    }

    public int popU2B() {
        check(2);
        return popU1B() << 8 | popU1B();
    }

    public byte[] popAll() {
        byte[] bytes = peekAll();
        pop(size);
        return bytes;
    }

    public byte[] peekAll() {
        return Arrays.copyOfRange(data, head, head + size);
    }

    public byte peek(int index) {
        check(index + 1);
        return data[head + index];
    }

    /**
     * The position of the first byte equal to b, or -1 when there is none.
     */
    public int indexOf(byte b) {
        for (int i = 0; i < size; i++) {
            if (data[head + i] == b)
                return i;
        }
        return -1;
    }

    public int size() {
        return size;
    }

    private void check(int n) {
        if (n < 0 || n > size)
            throw new IndexOutOfBoundsException("Wanted " + n + " bytes, the queue holds " + size);
    }

    private void room(int n) {
        if (head + size + n > data.length) {
            byte[] bigger = new byte[Math.max(data.length * 2, size + n)];
            System.arraycopy(data, head, bigger, 0, size);
            data = bigger;
            head = 0;
        }
    }
}
