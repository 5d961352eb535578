/*
 * Fixed timings for trivia screen animations and delays, plus a scale factor for progress bars;
 * the two fade durations are long while the rest are int.
 */
package com.syvotec.linxgames.constants;

public class GameAnimationConstants {
	
	// Trivia
    
    public static final int TRIVIA_INGAME_PROGRESS_SCORE_UPDATE_DURATION = 800;
    public static final int TRIVIA_SHOW_NEXT_ROUND_VIEW_DURATION = 1000;
    public static final int TRIVIA_SCORE_RESULTS_PROGRESS_SCORE_UPDATE_DURATION = 2500;
    
    /**
     * Waits 1250 before the choices show, longer than the 150 fade-in and 150 fade-out of each
     * choice.
     */
    public static final int TRIVIA_QUESTION_ITEM_USER_READ_TIME_BEFORE_CHOICES_SHOULD_SHOW = 1250;
    public static final long TRIVIA_CHOICE_ITEM_FADE_IN_DURATION = 150;
    public static final long TRIVIA_CHOICE_ITEM_FADE_OUT_DURATION = 150;
    public static final int TRIVIA_CHOICE_ITEM_SHOW_ANSWER_TRANSITION_DURATION = 500;
    public static final int TRIVIA_CHOICES_BEFORE_DISAPPEAR_ANIMATION_DELAY = 300;
    public static final int TRIVIA_CHOICES_AFTER_DISAPPEAR_ANIMATION_DELAY = 500;
    
    // For Progress Bar Animations
    public static final int PROGRESS_MULTIPLIER = 100;
}
