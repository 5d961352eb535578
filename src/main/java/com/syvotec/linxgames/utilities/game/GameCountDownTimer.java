package com.syvotec.linxgames.utilities.game;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Countdown driven by a Handler bound to the creating thread's Looper. Ticks keep to the interval
 * even when onTick is slow, and onFinish fires once the time is used up.
 */
public abstract class GameCountDownTimer {

    private final long mMillisInFuture;
    private final long mCountdownInterval;

    private long mStopTimeInFuture;

    private static final int MSG = 1;

    /**
     * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
     *                          until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public GameCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        mHandler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     */
    public synchronized final GameCountDownTimer start() {
        // A duration of zero or less calls onFinish right away, on the caller's thread, with no
        // tick.
        if (mMillisInFuture <= 0) {
            onFinish();
        } else {
            // elapsedRealtime does not jump when the wall clock is changed, so the end time stays
            // fixed.
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
        return this;
    }


    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    /**
     * new Handler() binds to the constructing thread's Looper, so the timer must be created on a
     * thread that has one.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Shares the lock with start() so that mStopTimeInFuture is read whole.
            synchronized (GameCountDownTimer.this) {
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    // Taken before onTick so the time onTick takes is subtracted. With an interval
                    // of 1000, a 300 ms onTick gives a delay of 700. A 2300 ms onTick gives -1300,
                    // raised to 700 and skipping missed ticks.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += mCountdownInterval;

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
