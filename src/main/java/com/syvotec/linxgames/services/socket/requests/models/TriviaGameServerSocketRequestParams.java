/*
 * Holds the parameters of a trivia request: question id and index, chosen answer index, game id, a
 * key value and a category. Setters fill the fields one at a time in any order; the enclosing
 * request's toString writes them with Gson under the annotated names, and any field never set
 * stays null and is left out of the JSON.
 */
package com.syvotec.linxgames.services.socket.requests.models;

import com.google.gson.annotations.SerializedName;

/**
 * Class:        TriviaGameServerSocketRequestParams
 * Package:      com.syvotec.linxgames.services.socket.requests.models
 * Description:  Defines params for trivia socket requests.
 */

public class TriviaGameServerSocketRequestParams extends BaseSocketRequestParams
{
	/*==================================================================================================================
                                                    VARIABLES
    ==================================================================================================================*/

    @SerializedName("qid")
    private String          questionId;
    /**
     * The two index fields are boxed Integer rather than int, so an unset index stays null and is
     * omitted, where an int would always be written as 0.
     */
    @SerializedName("qindex")
    private Integer         questionIndex;
    @SerializedName("aindex")
    private Integer         userSelectedAnswerIndex;
    @SerializedName("game_id")
    private String          gameId;
    /**
     * The nonce field is written under the JSON key key.
     */
    @SerializedName("key")
    private String          nonce;
    /**
     * No annotation, so the JSON key is the field name itself, category.
     */
    private String          category;

    /*==================================================================================================================
                                                    PUBLIC METHODS
    ==================================================================================================================*/

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public void setUserSelectedAnswerIndex(int userSelectedAnswerIndex) {
        this.userSelectedAnswerIndex = userSelectedAnswerIndex;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setCategory(String category) {
        this.category = category;
    }
    
}
