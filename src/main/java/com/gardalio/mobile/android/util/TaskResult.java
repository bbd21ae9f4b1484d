/*
 * Pairs a task with the values sent through the handler: one result, or progress values.
 */
package com.gardalio.mobile.android.util;

@SuppressWarnings({"RawUseOfParameterizedType"})
class TaskResult<Data>
{
    final BackgroundTask task;
    final Data[] data;

    TaskResult(BackgroundTask task, Data... data)
    {
        this.task = task;
        this.data = data;
    }
}
