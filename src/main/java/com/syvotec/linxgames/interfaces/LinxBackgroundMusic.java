/*
 * Callbacks telling the implementer to start, resume, pause or stop background music.
 */
package com.syvotec.linxgames.interfaces;

public interface LinxBackgroundMusic {

    void shouldStartBgMusic();

    void shouldResumeBgMusic();

    void shouldPauseBgMusic();

    void shouldStopBgMusic();
}
