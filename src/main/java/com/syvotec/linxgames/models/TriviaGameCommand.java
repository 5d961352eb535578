/*
 * Constants for broadcasting trivia game commands: an intent action, the extra key for the
 * command, and the command values.
 */
package com.syvotec.linxgames.models;

/**
 * Broadcast action, intent extra key and command values for the trivia game.
 *
 */
public class TriviaGameCommand{

    public static final String INTENT_FILTER = "com.syvotec.linxgames.trivia_game_command";
    public static final String EXTRA_KEY_INTENT = "trivia_game_command";

    /**
     * Ten constants; as an enum, a value can go into an Intent as a Serializable and be compared
     * with ==.
     */
    public enum COMMANDS {

        START_MATCH_GAME,

        ON_GAMESERVER_AUTHORIZED,

        START_LOAD_TRIVIA_CATEGORIES,

        ON_TRIVIABOT_CONNECTED,

        BROADCAST_FINAL_SELECTED_CATEGORY,

        START_LOAD_QUESTIONS,

        START_RUN_QUESTION,

        START_VERIFY_ANSWER,

        SHOW_END_GAME_RESULT,

        ERROR;

    }
}
