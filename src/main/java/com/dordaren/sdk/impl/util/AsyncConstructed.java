/*
 * Builds a value on a background AsyncTask, then lets callers block until it is ready, read it
 * without waiting, or queue callbacks that run once it exists. The init flag, guarded by this
 * object's monitor, switches callbacks from queued to immediate.
 */
package com.dordaren.sdk.impl.util;

import android.os.AsyncTask;

import java.util.LinkedList;

import javax.annotation.CheckForNull;

public class AsyncConstructed<T> {

    public interface Constructor<T> {
        @CheckForNull
        T construct();
    }

    @CheckForNull
    private T obj;

    private boolean init = false;
    private LinkedList<Runnable> postConstructors = new LinkedList<>();

    @CheckForNull
    public synchronized T getWait() {
        try {
            // The loop re-checks init after each wakeup; only onPostExecute sets it and calls
            // notifyAll.
            while (!init) {
                this.wait();
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return obj;
    }

    @CheckForNull
    public T getDirect() {
        // Unsynchronized read that gives null before construction finishes or when construct()
        // returned null.
        return obj;
    }

    public synchronized void addPostConstructor(Runnable r) {
        // Because this runs under the monitor, each runnable is either queued before onPostExecute
        // drains the list or run here afterwards.
        if (init) {
            r.run();
        } else {
            postConstructors.add(r);
        }
    }

    public AsyncConstructed(final Constructor<T> constructor) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                obj = constructor.construct();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                synchronized (AsyncConstructed.this) {
                    // Setting init before the loop means a callback that calls addPostConstructor
                    // runs the new runnable at once instead of adding to the list being iterated.
                    init = true;
                    for (Runnable r : postConstructors) {
                        r.run();
                    }
                    // Wake every thread blocked in getWait()
                    AsyncConstructed.this.notifyAll();
                }
            }
        }.execute();
    }

}
