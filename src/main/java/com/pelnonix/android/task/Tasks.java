/*
 * Dispatches tasks. execBG submits to a growing cached thread pool and returns a Future, while
 * execUI posts a Runnable to the main thread's queue.
 */
package com.pelnonix.android.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class Tasks {

    private static final ExecutorService m_executor = Executors.newCachedThreadPool();
    private static final Handler m_handler = new Handler(Looper.getMainLooper());

    public static Future execBG(Task task) {
        // The cast picks submit(Callable), since Task is also Runnable, so the Future yields
        // execute's result.
        return m_executor.submit((Callable)task);
    }

    public static void execUI(Runnable run) {
        m_handler.post(run);
    }
}
