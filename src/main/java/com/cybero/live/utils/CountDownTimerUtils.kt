/*
 * Wraps Android's CountDownTimer behind setters and two single-method delegates: a caller sets the
 * interval, the length and the callbacks, then calls start. The setters only store values, and
 * start reads them when it is called, so a change made later applies only to the next start. Each
 * start cancels any running timer before it builds a new one, so one instance drives one countdown
 * at a time.
 */
package com.cybero.live.utils

import android.os.CountDownTimer

/**
 * Set the interval, duration and delegates before start(); cancel() is safe at any time.
 */
class CountDownTimerUtils {
    private var mCountDownInterval: Long = 1000
    /**
     * If this is left at 0, start goes straight to onFinish, because CountDownTimer does so for a
     * non-positive length.
     */
    private var mMillisInFuture: Long = 0
    private var mTickDelegate: TickDelegate? = null
    private var mFinishDelegate: FinishDelegate? = null
    private var mCountDownTimer: CountDownTimer? = null

    fun setCountDownInterval(countDownInterval: Long) {
        mCountDownInterval = countDownInterval
    }

    fun setMillisInFuture(millisInFuture: Long) {
        mMillisInFuture = millisInFuture
    }

    fun setTickDelegate(tickDelegate: TickDelegate) {
        mTickDelegate = tickDelegate
    }

    fun setFinishDelegate(finishDelegate: FinishDelegate) {
        mFinishDelegate = finishDelegate
    }

    fun start() {
        // A running countdown is replaced, so only one ever ticks.
        mCountDownTimer?.cancel()
        mCountDownTimer = object : CountDownTimer(mMillisInFuture, mCountDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                mTickDelegate?.onTick(millisUntilFinished)
            }

            override fun onFinish() {
                mFinishDelegate?.onFinish()
            }
        }.start()
    }

    fun cancel() {
        mCountDownTimer?.cancel()
    }

    fun interface TickDelegate {
        fun onTick(millisUntilFinished: Long)
    }

    fun interface FinishDelegate {
        fun onFinish()
    }
}
