/*
 * Callable holding the parameters that executeOnExecutor stores before submitting the task.
 */
package com.gardalio.mobile.android.util;

import java.util.concurrent.Callable;

abstract class TaskWorker<Params, Result> implements Callable<Result>
{
    Params[] params;
}
