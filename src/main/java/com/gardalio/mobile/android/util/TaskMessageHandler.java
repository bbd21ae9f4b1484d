/*
 * Runs task callbacks on the looper of the thread that created this handler. Message 1 passes the
 * single result to finish, message 2 passes all progress values to onProgressUpdate, and other
 * codes are ignored.
 */
package com.gardalio.mobile.android.util;

import android.os.Handler;
import android.os.Message;

@SuppressWarnings({"unchecked"})
class TaskMessageHandler extends Handler
{
    @Override
    public void handleMessage(Message msg)
    {
        TaskResult result = (TaskResult) msg.obj;

        switch (msg.what)
        {
            case 1:
                // There's only one result
                result.task.finish(result.data[0]);                    
                break;
            case 2:
                result.task.onProgressUpdate(result.data);
                break;
            default:
                break;
        }
    }
}
