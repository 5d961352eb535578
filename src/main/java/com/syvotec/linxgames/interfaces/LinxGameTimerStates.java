/*
 * Callbacks for a game countdown, passing the starting duration or the time left in milliseconds
 * to the implementer.
 */
package com.syvotec.linxgames.interfaces;

public interface LinxGameTimerStates {

    void onGameCountDownTick(long millisecondsLeft);

    void onGameCountDownStarted(long durationInMilliseconds);

    void onGameCountDownFinished();

    void onGameCountDownResumed(long millisecondsLeft);

    void onGameCountDownReset(long duration);

}
