package com.gardalio.mobile.android.util;

import android.annotation.SuppressLint;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A background task helper that runs long-running logic on an executor
 * thread and delivers progress updates and the result through a handler.
 * 
 * Sub-classes implement doInBackground() and may override onPreExecute(),
 * onProgressUpdate(), onPostExecute() and onCancelled().
 */
@SuppressLint("NewApi")
public abstract class BackgroundTask<Params, Progress, Result>
{
    /**
     * Threads made by this factory are named "AsyncTask #n", counted across the whole pool.
     */
    private static final ThreadFactory threadFactory = new TaskThreadFactory();
    /**
     * With this bounded queue the pool grows past its 5 core threads only after 10 tasks are
     * waiting, up to 128 threads. Past that, execute() throws RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10); // queue of 10 requests max
    public static final Executor threadPoolExecutor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, workQueue, threadFactory);
    public static final Executor parallelExecutor = Executors.newFixedThreadPool(2);
    public static final Executor serialExecutor = new SerialExecutor();
    public static final Executor EXECUTOR = threadPoolExecutor, executor = threadPoolExecutor;
    /**
     * A no-argument Handler binds to the looper of the thread that first loads this class. All
     * callbacks run on that thread, so the class must first be used from a looper thread.
     */
    private static final TaskMessageHandler handler = new TaskMessageHandler();
    private static volatile Executor defaultExecutor = serialExecutor;
    private volatile TaskStatus status = TaskStatus.PENDING;
    public final TaskStatus getStatus() { return status; }
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set by the worker as soon as call() starts. postResult() uses it so a started task never
     * sends a second result.
     */
    final AtomicBoolean taskInvoked = new AtomicBoolean();
    private final TaskWorker<Params, Result> worker = new BackgroundWorker(this);
    private final FutureTask<Result> future = new TaskFuture(this, worker);

    /**
     * Override me!
     * Called before the task is handed to its executor.
     */
    protected void onPreExecute() { }

    /**
     * Override me!
     * Runs on a background thread.  Accepts parameters and returns an object
     * which is passed to onPostExecute().
     *
     * @param params The parameters passed to executeOnExecutor().
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * Override me!
     * Called through the handler when the task finished without being cancelled.
     *
     * @param result - The value returned from the doInBackground method.
     */
    protected void onPostExecute(Result result) { }

    /**
     * Override me!
     * Receives the values passed to publishProgress() through the handler.
     */
    protected void onProgressUpdate(Progress... values) { }

    /**
     * Override me!
     * Called instead of onPostExecute() when the task was cancelled.
     * 
     * @param result The result from doInBackground will pass object here.
     */
    protected void onCancelled(Result result)
    {
        onCancelledNoResult();
    }

    /**
     * Override me!
     * Called by the default onCancelled(Result).
     */
    protected void onCancelledNoResult() { }

    public final boolean isCancelled() { return cancelled.get(); }

    /**
     * @param mayInterruptIfRunning Whether or not to interrupt the thread
     * running the task.
     * @return The result of cancelling the underlying FutureTask.
     */
    public final boolean cancel(boolean mayInterruptIfRunning)
    {
        // The flag is set before the future is cancelled. If the future is already done, this
        // returns false, but finish() still routes the result to onCancelled().
        cancelled.set(true);

        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * Allows the developer to specify an executor that will manage the task.
     *
     * @param exec An executor that will manage the task.
     * @param params The parameters that will be passed into the 'doInBackground' method.
     */
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params)
    {
        // Only a PENDING task may start. RUNNING and FINISHED both reject, so each instance runs
        // at most once.
        if (status != TaskStatus.PENDING)
        {
            switch (status)
            {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }

        // Status changes before onPreExecute(), so a second call made from inside that callback
        // also fails.
        status = TaskStatus.RUNNING;

        // Runs on the caller's thread, before any work reaches the executor.
        onPreExecute();

        // Params must be stored before execute() hands the future to another thread.
        worker.params = params;
        
        exec.execute(future);

        return this;
    }

    /**
     * This method can be invoked from the doInBackground() method to update
     * the progress bar in onProgressUpdate().
     *
     * @param values Progress values to pass to onProgressUpdate().
     */
    protected final void publishProgress(Progress... values)
    {
        if (!isCancelled())
        {
            // Message 2 is a progress update. After cancel(), progress is dropped.
            handler.obtainMessage(2, new TaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    /**
     * Sends a result only if the worker never started, for example when the task was cancelled
     * before it ran.
     */
    void postResult(Result result)
    {
        if (!taskInvoked.get())
        {
            sendResult(result);
        }
    }

    Result sendResult(Result result)
    {
        // Message 1 is a result. The handler calls finish() on its own thread.
        handler.obtainMessage(1, new TaskResult<Result>(this, result)).sendToTarget();

        return result;
    }

    /* package */ final void finish(Result result)
    {
        // A cancelled task goes to onCancelled() even if doInBackground() returned normally.
        if (isCancelled())
        {
            onCancelled(result);                        
        }
        else
        {
            onPostExecute(result);
        }

        // Set after the callback, so a callback that throws leaves the status RUNNING.
        status = TaskStatus.FINISHED;
    }
}
