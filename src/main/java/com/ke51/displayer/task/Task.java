/*
 * Wraps exec in a Runnable that reports the outcome. When exec returns, onSucceed is posted
 * through TaskManager. When exec throws, the stack trace is printed and onFailed receives the
 * exception message. The listener is optional and can be attached after construction through the
 * chained setListener.
 */
package com.ke51.displayer.task;

/**
 * Base of every task that TaskManager runs. exec runs on the pool thread; the listener hears the
 * outcome on the main thread.
 */
public abstract class Task implements Runnable {

    private TaskListener mListener;

    public Task() {
    }

    public Task(TaskListener listener) {
        mListener = listener;
    }

    public Task setListener(TaskListener listener) {
        mListener = listener;
        return this;
    }

    public abstract void exec() throws Exception;

    @Override
    public void run() {
        try {
            exec();
            if (mListener != null) {
                // The field is read again inside the posted runnable, so the listener that is
                // current when the post runs is the one told.
                TaskManager.get().post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSucceed();
                    }
                });
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                TaskManager.get().post(new Runnable() {
                    @Override
                    public void run() {
                        // The message can be null, for example for an exception created without
                        // one.
                        mListener.onFailed(e.getMessage());
                    }
                });
            }
        }
    }
}
