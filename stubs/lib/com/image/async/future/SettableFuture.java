// Stand-in for the image loader library's SettableFuture: a LoadFuture that the loading code
// completes with a result or an exception; get() waits for it.
package com.image.async.future;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SettableFuture<T> implements LoadFuture<T> {
    private boolean done;
    private boolean cancelled;
    private T result;
    private Exception exception;

    public boolean setResult(T result) {
        return setComplete(null, result);
    }

    public boolean setException(Exception exception) {
        return setComplete(exception, null);
    }

    /**
     * Completes with the exception if there is one, else with the result. Returns false if the
     * future was already done.
     */
    public synchronized boolean setComplete(Exception exception, T result) {
        if (done) {
            return false;
        }
        this.exception = exception;
        this.result = exception == null ? result : null;
        done = true;
        notifyAll();
        return true;
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (done) {
            return false;
        }
        cancelled = true;
        done = true;
        notifyAll();
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public synchronized T get() throws InterruptedException, ExecutionException {
        while (!done) {
            wait();
        }
        return report();
    }

    @Override
    public synchronized T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (!done) {
            long left = end - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return report();
    }

    private T report() throws ExecutionException {
        if (cancelled) {
            throw new CancellationException();
        }
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        return result;
    }
}
