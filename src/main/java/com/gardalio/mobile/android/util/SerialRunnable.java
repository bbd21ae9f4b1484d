/*
 * Wraps a task so that its SerialExecutor starts the next queued task after this one ends, even if
 * it throws.
 */
package com.gardalio.mobile.android.util;

class SerialRunnable implements Runnable
{
    final SerialExecutor serialExecutor;
    final Runnable command;
    SerialRunnable(SerialExecutor serialExecutor, Runnable command)
    {
        this.serialExecutor = serialExecutor;
        this.command = command;
    }

    @Override
    public void run()
    {
        try
        {
            command.run();
        }
        finally
        {
            serialExecutor.scheduleNext();
        }
    }
}
