/*
 * Stand-in for the maker's com.serotonin utility class of the same name, which no registry
 * serves: only the members that this project calls, handing on to java.util.
 */
package com.serotonin.util.queue;

import java.util.LinkedList;

/**
 * First in, first out queue. Not synchronized: callers hold their own lock.
 */
public class ObjectQueue<T> {
    private final LinkedList<T> list = new LinkedList<T>();

    public void push(T o) {
        list.addLast(o);
    }

    /**
     * Removes and returns the head; throws when the queue is empty.
     */
    public T pop() {
        return list.removeFirst();
    }

    public int size() {
        return list.size();
    }
}
