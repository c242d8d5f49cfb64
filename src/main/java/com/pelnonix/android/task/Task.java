/*
 * Base for units of work usable as both Callable and Runnable. call runs prepare, execute and
 * cleanup in that order, and run wraps call so that nothing is returned.
 */
package com.pelnonix.android.task;

import com.pelnonix.android.gas.exception.NoLocationException;

import java.util.concurrent.Callable;

import org.json.JSONException;

public abstract class Task implements Callable, Runnable {

    @Override
    public final Object call() throws NoLocationException, JSONException {
        prepare();
        final Object result = execute();
        cleanup();
        return result;
    }

    public void cleanup() {
        // Empty
    }

    public abstract Object execute() throws NoLocationException, JSONException;

    public void prepare() {
        // Empty
    }

    @Override
    public final void run() {
        try {
            call();
        }
        catch (Exception e) {
            // Exceptions are only printed, so a task run through run() gives no other sign of
            // failure, and cleanup is skipped when execute throws.
            e.printStackTrace();
        }
    }
}
