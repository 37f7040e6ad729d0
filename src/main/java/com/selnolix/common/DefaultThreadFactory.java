/*
 * Builds each thread around the given task, with a name from the base name and a counter that
 * starts at 1.
 */
package com.selnolix.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names its threads after the given name: name-1, name-2, ... */
public class DefaultThreadFactory implements ThreadFactory {
    private final String mName;
    /**
     * Atomic, so concurrent calls never share a number.
     */
    private final AtomicInteger mNumber = new AtomicInteger(0);

    public DefaultThreadFactory(String name) {
        mName = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, mName + "-" + mNumber.incrementAndGet());
    }
}
