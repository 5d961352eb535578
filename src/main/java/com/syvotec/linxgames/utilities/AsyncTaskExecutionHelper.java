package com.syvotec.linxgames.utilities;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on an explicit executor: the thread pool, so that a long task does not hold up
 * the others, or the serial executor.
 */
public class AsyncTaskExecutionHelper {

    @SafeVarargs
    public static <P> void executeParallel(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @SafeVarargs
    public static <P> void executeSerial(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
    }
}
