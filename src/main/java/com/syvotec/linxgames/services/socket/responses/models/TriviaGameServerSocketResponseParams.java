/*
 * Holds the params of a trivia response: question data with its answers, whether the user and the
 * opponent answered correctly, both scores, total question count, category, picture URL, an error
 * message and the game outcome. Values stay as the raw strings of the annotated JSON keys;
 * isCorrect, isOpponentCorrect and getUserResultState are the only methods that interpret them.
 */
package com.syvotec.linxgames.services.socket.responses.models;

import com.google.gson.annotations.SerializedName;
import com.syvotec.linxgames.models.TriviaGameAnswerChoice;
import com.syvotec.linxgames.models.UserGameResultStates;

import java.util.List;

public class TriviaGameServerSocketResponseParams extends BaseSocketResponseParams
{
	/*==================================================================================================================
                                                    VARIABLES
    ==================================================================================================================*/

    @SerializedName("qid")
    private String      questionId;
    @SerializedName("correct_index")
    private String      correctAnswerIndex;

    /**
     * total_questions fills totalQuestionsCount, returned as text by getTotalQuestionsCount.
     */
    @SerializedName("total_questions")
    private String      totalQuestionsCount;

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

    @SerializedName("category")
    private String      category;

    @SerializedName("pic_url")
    private String      questionPictureUrl;


    /**
     * message fills errorMsg; this class has no separate error field.
     */
    @SerializedName("message")
    private String      errorMsg;

    @SerializedName("outcome")
    private String      isWinner;


    /*==================================================================================================================
                                                    PUBLIC METHODS
    ==================================================================================================================*/

    public String getQuestionId() {
        return questionId;
    }

    public String getCorrectAnswerIndex() {
        return correctAnswerIndex;
    }

    public String getTotalQuestionsCount() {
		return totalQuestionsCount;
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
     * True only for the exact string "1"; if correct was absent the field is null and this call
     * throws NullPointerException.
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
    
    public UserGameResultStates getUserResultState() {
        // Starting at DRAW means any number other than -1, 0 or 1, such as 3, also ends as DRAW.
        UserGameResultStates userGameResultStates = UserGameResultStates.DRAW;
        // Unlike the match version, there is no empty check or catch here: a null, empty or
        // non-numeric outcome makes parseInt throw NumberFormatException to the caller.
        int isUserWinnerInt = Integer.parseInt(isWinner);
        // Example: outcome "1" parses to 1 and gives WIN; "-1" gives LOSE.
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

        return userGameResultStates;
    }

    public String getErrorMsg() { return errorMsg; }
    
    public String getCategory() { return category; }
    

}
