/*
 * Callable run by the task's future: it marks the task invoked, lowers the thread to background
 * priority, runs doInBackground with the stored params, and posts the result through sendResult.
 */
package com.gardalio.mobile.android.util;

import android.os.Process;

class BackgroundWorker extends TaskWorker
{
    final BackgroundTask owner;

    BackgroundWorker(BackgroundTask task)
    {
        super();
        owner = task;
    }

    @Override
    public Object call()
    {
        owner.taskInvoked.set(true);

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        //noinspection unchecked
        return owner.sendResult(owner.doInBackground(params));
    }
}
