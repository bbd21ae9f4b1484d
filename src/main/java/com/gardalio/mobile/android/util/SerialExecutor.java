/*
 * Runs submitted tasks one at a time, in submission order, on BackgroundTask's shared thread pool.
 * Each task is wrapped so that finishing it calls scheduleNext, which starts the next queued task.
 * Synchronization guards the queue and the active slot.
 */
package com.gardalio.mobile.android.util;

import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.Executor;

class SerialExecutor implements Executor
{
    final Deque<Runnable> pendingTasks = new LinkedList<Runnable>();
    Runnable activeRunnable;

    @Override
    public synchronized void execute(final Runnable task)
    {
        pendingTasks.offer(new SerialRunnable(this, task));

        if (activeRunnable == null)
        {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext()
    {
        if ((activeRunnable = pendingTasks.poll()) != null)
        {
            BackgroundTask.threadPoolExecutor.execute(activeRunnable);
        }
    }
}
