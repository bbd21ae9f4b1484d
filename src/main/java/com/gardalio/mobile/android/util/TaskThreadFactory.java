/*
 * Creates pool threads named "AsyncTask #1", "AsyncTask #2" and so on, numbered by a thread-safe
 * counter starting at 1.
 */
package com.gardalio.mobile.android.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class TaskThreadFactory implements ThreadFactory
{
    private final AtomicInteger threadCount = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r)
    {
        return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
    }
}
