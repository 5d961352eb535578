package com.syvotec.linxgames.ui.controllers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the short trivia effects into one SoundPool and plays them by key. Longer music tracks go
 * through CoreApplication instead.
 */
public class TriviaSoundController {

    private static final String TAG = "TriviaSoundController";

    private static final String KEY_TRIVIA_SOUND_BUZZER = "buzzer";
    private static final String KEY_TRIVIA_SOUND_USER_SELECTED_ANSWER = "user_selected_answer";
    private static final String KEY_TRIVIA_SOUND_USER_SELECTED_WRONG_ANSWER = "user_selected_wrong_answer";
    private static final String KEY_TRIVIA_RESULT_SOUND_WINNER = "trivia_game_result_winner";
    private static final String KEY_TRIVIA_RESULT_SOUND_TIE = "trivia_game_result_tie";
    private static final String KEY_TRIVIA_RESULT_SOUND_LOSER = "trivia_game_result_loser";
    private static final String KEY_SOUND_PLAY = "sound_play";
    private static final String KEY_SOUND_CLAIM_PRIZE = "sound_claim_prize";
    private static final String KEY_TRIVIA_SOUND_USER_SELECTED_CORRECT_ANSWER =
            "user_selected_correct_answer";

    private static final String KEY_TRIVIA_SOUND_USER_SELECTED_CATEGORY =
            "trivia_game_user_selected_category";


    /**
     * These statics are set only through the constructor. The static play methods therefore need
     * getInstance() to have run once first, or mAudioManager and mSoundPool are still null.
     */
    private static SoundPool mSoundPool;
    private static Map<String, Integer> mSoundPoolMap;
    private static AudioManager mAudioManager;
    private static TriviaSoundController triviaSoundController;

    private TriviaSoundController() {
        initializeSoundPool();
    }

    /**
     * Created lazily on the first call. Later calls return the same instance and do not load the
     * sounds again.
     */
    public static TriviaSoundController getInstance() {
        if (triviaSoundController == null) {
            triviaSoundController = new TriviaSoundController();
        }

        return triviaSoundController;
    }

    private static void initializeSoundPool() {
        mAudioManager = (AudioManager)CoreApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        // From Lollipop on, the pool uses the builder's default settings.
        if (Utils.hasLollipop()) {
            SoundPool.Builder builder = new SoundPool.Builder();
            mSoundPool = builder.build();
        } else {
            //Old api soundpool instance requires max streams, stream type and quality
            mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }

        mSoundPoolMap = new HashMap<>();
        // One descriptor variable is reused for each asset in turn.
        AssetFileDescriptor afd = null;

        //Load buzzer sound
        try {
            afd = CoreApplication.getContext().getAssets()
                    .openFd("trivia_game_buzzer.mp3");
            // load returns a sound id right away while decoding continues in the background. A
            // play call made before decoding finishes can return 0.
            mSoundPoolMap.put(KEY_TRIVIA_SOUND_BUZZER, mSoundPool.load(afd, 1));
            afd.close();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        //Load user selected answer sound
        try {
            afd = CoreApplication.getContext().getAssets()
                    .openFd("trivia_game_user_selected_answer.mp3");
            //registers an audio file from the application's assets folder to sound pool map
            mSoundPoolMap.put(KEY_TRIVIA_SOUND_USER_SELECTED_ANSWER, mSoundPool.load(afd, 1));
            afd.close();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        //Load correct answer sound
        try {
            afd = CoreApplication.getContext().getAssets()
                    .openFd("trivia_game_correct_answer.ogg");
            //Registers an audio file from the application's assets folder to the sound pool map
            mSoundPoolMap.put(KEY_TRIVIA_SOUND_USER_SELECTED_CORRECT_ANSWER, mSoundPool.load(afd,1));
            afd.close();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        //Load incorrect answer sound
        try {
            afd = CoreApplication.getContext().getAssets().openFd("trivia_game_wrong_answer.ogg");
            //registers an audio file from the application's asset folder to the soundpool map
            mSoundPoolMap.put(KEY_TRIVIA_SOUND_USER_SELECTED_WRONG_ANSWER, mSoundPool.load(afd,1));
            afd.close();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        //Load claim prize sound
        try {
            afd = CoreApplication.getContext().getAssets().openFd("sound_claim_prize.ogg");
            //reigsters an aufio file from the application's asset folder to the soundpool map
            mSoundPoolMap.put(KEY_SOUND_CLAIM_PRIZE, mSoundPool.load(afd,1));
            afd.close();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        //Load Category sound
        try {
            afd = CoreApplication.getContext().getAssets()
                    .openFd("trivia_game_user_selected_category.ogg");
            //registers an audio file from the application's asset folder to the soundpool map
            mSoundPoolMap.put(KEY_TRIVIA_SOUND_USER_SELECTED_CATEGORY, mSoundPool.load(afd,1));
            afd.close();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        //Load play sound
        try {
            afd = CoreApplication.getContext().getAssets().openFd("sound_play.ogg");
            //registers an audio file from the application's asset folder to the sound pool map
            mSoundPoolMap.put(KEY_SOUND_PLAY, mSoundPool.load(afd,1));
            afd.close();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

    }

    /**
     * the key is used to look up the sound id of the sound object which was loaded in initializie sound pool
     * The speed key determines the speed with which the sound should be played at
     */
    public static void playSound(final String key, final float speed) {
        // Scales effects to the music stream's volume setting. For example, 7 of 15 gives about
        // 0.47 on both channels.
        float actualVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = actualVolume / maxVolume;
        //Play the sound with the correct volume
        int streamId = mSoundPool.play(mSoundPoolMap.get(key), volume, volume, 1, 0, speed);
        // play returns 0 when the sound could not be started, so that case is logged as false.
        Logger.d(TAG, "playSound status: " + (streamId != 0));

    }

    /**
     * Play trivia tie background music
     */
    public static void playTieBackgroundMusic() {
        // The result tracks pass false as the second argument, and the background tracks pass
        // true.
        CoreApplication.playBackgroundMusic("trivia_game_result_tie.ogg", false);
    }

    /**
     * Play trivia winner background music
     */
    public static void playWinnerBackgroundMusic() {
        CoreApplication.playBackgroundMusic("trivia_game_result_winner.ogg", false);
    }

    /**
     * Play trivia loser background music
     */
    public static void playLoserBackgroundMusic() {
        CoreApplication.playBackgroundMusic("trivia_game_result_loser.ogg", false);
    }

    /**
     * Play trivia background music
     */
    public static void playBackgroundMusic() {
        CoreApplication.playBackgroundMusic("trivia_background_music.ogg", true);
    }

    public static void playLandingBackgroundMusic() {
        Logger.f("Main2Fragment", "playLandingBackgroundMusic");
        CoreApplication.playBackgroundMusic("landing_background_music.ogg",true);
    }

    public static void resumeBackgroundMusic() {
        CoreApplication.resumeBackgroundMusic();
    }

    public static void stopBackgroundMusic() {
        CoreApplication.stopBackgroundMusic();
    }

    public static void pauseBackgroundMusic() {
        CoreApplication.pauseBackgroundMusic();
    }

    public void playIncorrectAnswerSound() {
        // Every effect plays at the normal rate of 1.0.
        float speed = 1;
        playSound(KEY_TRIVIA_SOUND_USER_SELECTED_WRONG_ANSWER, speed);
    }

    public void playUserSelectedAnswerSound() {
        float speed = 1;
        playSound(KEY_TRIVIA_SOUND_USER_SELECTED_ANSWER, speed);
    }

    public void playCorrectAnswerSound() {
        float speed = 1;
        playSound(KEY_TRIVIA_SOUND_USER_SELECTED_CORRECT_ANSWER, speed);
    }

    public void playBuzzerSound() {
        float speed = 1;
        playSound(KEY_TRIVIA_SOUND_BUZZER, speed);
    }

    public void playPlaySound() {
        float speed = 1;
        playSound(KEY_SOUND_PLAY, speed);
    }

    /**
     * This and playClaimPrizeSound are static while the other effect methods need an instance.
     * Both still rely on the pool that getInstance() sets up.
     */
    public static void playUserSelectedCategorySound() {
        float speed = 1;
        playSound(KEY_TRIVIA_SOUND_USER_SELECTED_CATEGORY, speed);
    }

    public static void playClaimPrizeSound() {
        float speed = 1;
        playSound(KEY_SOUND_CLAIM_PRIZE, speed);
    }

}
