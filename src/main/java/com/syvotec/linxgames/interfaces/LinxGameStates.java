/*
 * Callbacks for a game session's lifecycle; the finish callback also reports whether the opponent
 * surrendered.
 */
package com.syvotec.linxgames.interfaces;

public interface LinxGameStates {

    void onGameLoading();
    void onGameStarted();
    void onGamePaused();
    void onGameResumed();
    void onGameStopped();
    void onGameDisconnected();
    void onGameFinished(boolean isOpponentSurrendered);
}
