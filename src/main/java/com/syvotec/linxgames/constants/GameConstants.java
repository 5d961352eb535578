/*
 * Game-wide limits, starting values, numeric game ids, key names for game and user data, and
 * trivia timings. Game timer values are built from a private seconds unit of 1000, so 10 * seconds
 * is 10000.
 */
package com.syvotec.linxgames.constants;

public class GameConstants {
	public static final String IKY = "SUyP5HPQ4cmM8WoqthHuPRvALf2HRXGfHJQ/inrqQzmuIUTGzWCnfxPIzUzh8dwPHQsj/pH5jFgRXFHuWSKQVrapsjdEIvVKDW6Z0BMN1QIDAQAB";
	
	public static final int MIN_CATEGORY_COUNT = 4;
	public static final int MAX_USER_LIVES_COUNT = 5;
	public static final int MAX_USER_CANNONBALLS_COUNT = 100;
	public static final int MAX_USER_STREAK_COUNT = 20;
	public static final int MAX_USER_COINS_COUNT = 1000;
	public static final int MAX_USER_LEVEL_COUNT = 20;
	/**
	 * Derived from the lives limit: 5 - 2 gives 3 starting lives, so changing MAX_USER_LIVES_COUNT
	 * also moves this value.
	 */
	public static final int INITIAL_USER_LIVES_COUNT = MAX_USER_LIVES_COUNT-2;

	// game identification keys
	public static final int GAME_ID_TRIVIA = 17;
	public static final int GAME_ID_HANGMAN = 18;
	
	// Game identification data keys
	public static final String EXTRA_KEY_GAME_NAME = "game_name";
	public static final String EXTRA_KEY_GAME_ID = "game_id";
	public static final String EXTRA_KEY_GAME_CONNECTION = "game_connection_state";
	public static final String EXTRA_KEY_GAME_TIME_DURATION = "game_time_duration";
	public static final String EXTRA_KEY_GAME_QUESTIONS = "game_questions";
	public static final String EXTRA_KEY_GAME_START_MATCH_DETAILS = "game_start_match_details";
	public static final String EXTRA_KEY_GAME_ROUND_NUMBER = "game_round_number";
	public static final String EXTRA_KEY_GAME_CATEGORY = "game_category";
	
	// User data keys
	public static final String EXTRA_KEY_USER_LIVES_COUNT = "user_lives_count";
	public static final String EXTRA_KEY_USER_COINS_COUNT = "user_coins_count";
	public static final String EXTRA_KEY_USER_CANNONBALLS = "user_cannonballs";
	public static final String EXTRA_KEY_USER_CONSECUTIVE_WINS_COUNT = "user_consecutive_win_count";
	public static final String EXTRA_KEY_USER_LEVEL = "user_grade";
	public static final String EXTRA_KEY_MAX_USER_LEVEL = "max_user_grade";
	public static final String EXTRA_KEY_USER_WINS_COUNT = "user_win_count";
	
	public static final String EXTRA_KEY_SKU_CANNONBALLS = "sku_cannonBalls";
	public static final String EXTRA_KEY_SKU_LIVES = "sku_lives";
	
	// Trivia specific data keys
	public static final String EXTRA_KEY_TRIVIA_GAME_SCORE_RESULTS = "trivia_scores";
	public static final String EXTRA_KEY_TRIVIA_GAME_TOTAL_QUESTIONS_COUNT = "trivia_total_questions_count";
	
	public static final int TRIVIA_QUESTION_TEXTVIEW_MAX_LINES = 4;
	public static final int TRIVIA_QUESTION_TEXTVIEW_PICTURE_MAX_LINES = 2;
	
	
	 // >> Trivia Choose Category <<
    public static final long TRIVIA_CHOOSE_CATEGORY_DEFAULT_TIMER_START_TIME = 7000;
	
	
    // >> Trivia Game <<
    private static final int seconds = 1000;
    /**
     * 10 * 1000 = 10000; the play-button value below is half of it at 5000.
     */
    public static final long TRIVIA_GAME_DEFAULT_TIMER_START_TIME = 10 * seconds;
    public static final long TRIVIA_GAME_DEFAULT_TIMER_ENABLE_BTN_PLAY = 5 * seconds;
    /**
     * Evaluated left to right in int math: 1 * 1000 = 1000, then / 20 = 50, giving 20 updates per
     * 1000-unit second.
     */
    public static final long TRIVIA_GAME_DEFAULT_TIMER_UPDATE_INTERVAL = 1 * seconds/20;
}
