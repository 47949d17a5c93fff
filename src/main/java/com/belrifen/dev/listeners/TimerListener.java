/*
 * Reports a timer timeout with its id, period and elapsed seconds.
 */
package com.belrifen.dev.listeners;

public interface TimerListener {
    void onTimeOut(int timerId, int period, long elapsedSeconds);
}
