/*
 * Runs a one-second CountDownTimer for a button. start disables the button and creates the timer,
 * and each tick reports the rounded-up seconds to the listener. stopCountDown cancels and clears
 * the timer, re-enables the button and tells the listener; it is reached from onFinish, from a
 * finishing activity or from a caller. The timer field doubles as the running flag.
 */
package com.solvodex.sz.nfcpaperanys.view

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

/**
 * A "send code" button that counts down once a code is sent. It stays disabled while counting;
 * the Countdown listener styles it at each step.
 */
class VerificationCodeButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    interface Countdown {
        /**
         * Called before counting starts; returning false cancels the start.
         */
        fun beforeStart(): Boolean

        /**
         * Seconds left, from the full time down to 1.
         */
        fun timeCountdown(time: Int)

        fun stop()
    }

    private var countdown: Countdown? = null
    private var timer: CountDownTimer? = null

    fun setOnCountDownListener(countdown: Countdown) {
        this.countdown = countdown
    }

    /**
     * Counts [seconds] down once a second; a second start while counting is ignored. Counting ends
     * early when [context] is an activity that is finishing.
     */
    fun start(context: Context, seconds: Int) {
        // With no listener set, the null comparison is not false, so counting still starts.
        if (timer != null || countdown?.beforeStart() == false) return
        isEnabled = false
        timer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                if ((context as? Activity)?.isFinishing == true) {
                    stopCountDown()
                } else {
                    // Rounds up: 59,990 ms left gives (59,990 + 999) / 1000 = 60, so a tick
                    // arriving just under a whole second still shows that second.
                    countdown?.timeCountdown(((millisUntilFinished + 999) / 1000).toInt())
                }
            }

            override fun onFinish() {
                stopCountDown()
            }
        }.start()
    }

    /**
     * Ends a running countdown, enables the button and calls stop(); does nothing when idle.
     */
    fun stopCountDown() {
        val running = timer ?: return
        running.cancel()
        // The timer is cleared and the button enabled before stop() runs, so a listener can start
        // a new countdown from stop.
        timer = null
        isEnabled = true
        countdown?.stop()
    }
}
