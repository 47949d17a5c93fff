/*
 * Runs a listener callback after each period on the thread that created the timer, using a Handler
 * that reposts a single Runnable while repeating is on; startTimer, stopTimer and restartTimer
 * each reset the accumulated time.
 */
package com.belrifen.dev.wrappers;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.belrifen.dev.listeners.TimerListener;

/**
 * Handler-based timer that reports each period to a listener, once or repeatedly.
 * Period is given in milliseconds; elapsed time is reported in seconds.
 */
public class Timer {

    private int period;
    /**
     * Accumulated milliseconds since start, increased by period on each tick.
     */
    private long elapsedTime;
    private boolean isRunning = false;
    private boolean isRepeating = false;
    private Runnable runnable;
    private Handler handler;

    public Timer(final int timerId, final int period, final TimerListener listener) {
        this.period = period;
        this.elapsedTime = 0;
        // new Handler() binds to the constructing thread's Looper, so the timer must be created on
        // a thread that has one, and the ticks run on that thread.
        this.handler = new Handler();
        this.runnable = new Runnable() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void run() {
                elapsedTime = elapsedTime + period;
                if (listener != null) {
                    // Seconds are truncated by integer division: with a period of 1500, the ticks
                    // report 1, 3, 4 and then 6 seconds.
                    listener.onTimeOut(timerId, period, elapsedTime/1000);
                    if (isRepeating) {
                        handler.postDelayed(this, period);
                        isRunning = true;
                    }
                    else {
                        isRunning = false;
                    }
                }
            }
        };
    }

    public boolean startTimer(boolean todo) {
        elapsedTime = 0;
        this.isRunning = true;
        this.isRepeating = todo;
        // Calling this again without stopTimer queues a second runnable, which doubles the ticks;
        // restartTimer stops first to avoid that.
        return this.handler.postDelayed(this.runnable, this.period);
    }

    public void stopTimer() {
        elapsedTime = 0;
        this.isRunning = false;
        // removeCallbacks drops the pending tick, so no later tick fires from this runnable until
        // the timer is started again.
        this.handler.removeCallbacks(this.runnable);
    }

    public boolean restartTimer (boolean todo) {
        this.stopTimer();
        return startTimer(todo);
    }

    public boolean isRunning() {
        return this.isRunning;
    }

    public boolean isRepeating() {
        return this.isRepeating;
    }

}
