/*
 * Holds the params of a match response: category list, picture URLs, question and answers,
 * results, scores, game and opponent ids, error text and the game outcome. Numbers such as indexes
 * and scores stay as their JSON strings and are handed back unchanged; only isCorrect,
 * isOpponentCorrect and getUserResultState interpret a value. Each @SerializedName gives the JSON
 * key that fills its field.
 */
package com.syvotec.linxgames.services.socket.responses.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.models.TriviaGameAnswerChoice;
import com.syvotec.linxgames.models.UserGameResultStates;

import java.util.ArrayList;
import java.util.List;

/**
 * Class:        MatchGameServerSocketResponseParams
 * Package:      com.syvotec.linxgames.services.socket.responses.models
 * Description:  Class for socket response paramaters
 */

public class MatchGameServerSocketResponseParams extends BaseSocketResponseParams
{
	/*==================================================================================================================
                                                    VARIABLES
    ==================================================================================================================*/

    private String      error;
    /**
     * The getter hands back this same list, not a copy, so a caller's changes to it are seen here
     * too.
     */
    @SerializedName("categories")
    private ArrayList<TriviaCategory> triviaCategoriesList;
    @SerializedName("pic_urls")
    private ArrayList<String> picUrls;

    /**
     * pic_url is a single picture URL, separate from the pic_urls list above.
     */
    @SerializedName("pic_url")
    private String      questionPictureUrl;
    @SerializedName("qid")
    private String      questionId;
    /**
     * Index and score fields are text, for example "2", and must be parsed before any arithmetic.
     */
    @SerializedName("correct_index")
    private String      correctAnswerIndex;
    @SerializedName("qindex")
    private String      questionIndex;
    private String      question;
    private List<TriviaGameAnswerChoice> answers;
    private String      duration;
    @SerializedName("correct")
    private String      isCorrect;

    @SerializedName("opponent_correct")
    private String      isOpponentCorrect;

    @SerializedName("score")
    private String      totalUserPoints;

    @SerializedName("opponent_score")
    private String      totalOpponentPoints;

    @SerializedName("game_id")
    private String      gameId;
    
    @SerializedName("opponent")
    private String      opponentUserId;
    
    @SerializedName("category")
    private String      category;
    
    @SerializedName("total_questions")
    private String      total_questions;

    /**
     * The JSON key key fills nonce.
     */
    @SerializedName("key")
    private String      nonce;

    /**
     * message fills errorMsg, apart from error, whose JSON key is its own field name.
     */
    @SerializedName("message")
    private String      errorMsg;

    /**
     * outcome fills isWinner, which getUserResultState reads as a number.
     */
    @SerializedName("outcome")
    private String      isWinner;

    private String dropped;

    /*==================================================================================================================
                                                    PUBLIC METHODS
    ==================================================================================================================*/

     public String getNonce() {
         return nonce;
     }

    public String getCategory() {return category;}

    public String getTotalQuestions() {return total_questions;}

    public String getGameId() {
        return gameId;
    }

    public String getOpponentUserId() {return opponentUserId;}

    public String getErrorMsg() {return errorMsg;}

    public String getError() {return error;}

    public ArrayList<TriviaCategory> getTriviaCategoriesList() {
        return triviaCategoriesList;
    }

    public ArrayList<String> getPicUrls() {
        return picUrls;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getCorrectAnswerIndex() {
        return correctAnswerIndex;
    }

    public String getQuestionIndex() {
        return questionIndex;
    }

    public String getQuestion() {
        return question;
    }

    public List<TriviaGameAnswerChoice> getAnswers() {
        return answers;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * True only for the exact string "1"; "0", "true" or " 1" give false, and if correct was
     * absent the field is null and this throws NullPointerException.
     */
    public boolean isCorrect() {
        return isCorrect.equals("1");
    }

    /**
     * Same rule as isCorrect, read from opponent_correct.
     */
    public boolean isOpponentCorrect() {
        return isOpponentCorrect.equals("1");
    }

    public String getTotalUserPoints() {
        return totalUserPoints;
    }

    public String getTotalOpponentPoints() {
        return totalOpponentPoints;
    }

    public String getQuestionPictureUrl() { return questionPictureUrl; }

    public String getDropped() {
        return dropped;
    }

    public UserGameResultStates getUserResultState() {
        UserGameResultStates userGameResultStates = null;

        // A null or empty outcome skips parsing and gives null.
        if( !TextUtils.isEmpty(isWinner) )
        {
            int isUserWinnerInt;
            try {
                // A non-numeric value such as "win", or one with spaces, makes parseInt fail and
                // the method returns null.
                isUserWinnerInt = Integer.parseInt(isWinner);
            } catch (NumberFormatException e) {
                // non-numeric outcome: no result state
                return null;
            }
    		// Maps -1 to LOSE, 0 to DRAW and 1 to WIN; another number, such as 2, matches no case
    		// and null is returned. Example: outcome "-1" parses to -1 and gives LOSE.
    		switch ( isUserWinnerInt )
            {
                case -1:
                    userGameResultStates = UserGameResultStates.LOSE;
                    break;
    		
    			case 0:
                    userGameResultStates = UserGameResultStates.DRAW;
                    break;
                    
                case 1:
                    userGameResultStates = UserGameResultStates.WIN;
                    break;
            }
    	}        
    	
        return userGameResultStates;
    }
}
