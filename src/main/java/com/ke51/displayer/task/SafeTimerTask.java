/*
 * TimerTask base that runs exec on the given Handler's thread rather than the timer thread,
 * printing any exception exec throws.
 */
package com.ke51.displayer.task;

import android.os.Handler;

import java.util.TimerTask;

public abstract class SafeTimerTask extends TimerTask {

    protected Handler mHandler;

    public SafeTimerTask(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    exec();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    abstract public void exec();
}
