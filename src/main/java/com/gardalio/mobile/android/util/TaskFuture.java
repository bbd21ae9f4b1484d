package com.gardalio.mobile.android.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The future that runs a BackgroundTask's worker. When the task is cancelled before its worker
 * ran, done() posts a null result through the task's handler so onCancelled() still runs; an
 * exception thrown by doInBackground() is rethrown.
 */
class TaskFuture<Result> extends FutureTask<Result>
{
    final BackgroundTask<?, ?, Result> task;

    TaskFuture(BackgroundTask<?, ?, Result> task, TaskWorker<?, Result> worker)
    {
        super(worker);
        this.task = task;
    }

    @Override
    protected void done()
    {
        try
        {
            // done() runs only once the future has completed, so get() returns without waiting.
            task.postResult(get());
        }
        catch (InterruptedException e)
        {
            // Nothing is posted in this case, so the task gets no result callback.
            AppLog.logError("Task interrupted", e);
        }
        catch (ExecutionException e)
        {
            // A failed doInBackground() posts nothing; the failure is rethrown on the thread that
            // ran the future.
            throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
        }
        catch (CancellationException e)
        {
            // Cancelled before or while running: a null result is still posted so onCancelled()
            // runs.
            task.postResult(null);
        }
    }
}
