/*
 * Holds one trivia question with its id, game id, text, optional picture URL and answer choices,
 * and carries it across components as a Parcelable. The choices are TriviaGameAnswerChoice items,
 * each parcelled inside the list. Reading them through getChoices reorders the stored list, so the
 * order later written to a parcel depends on the last call.
 */
package com.syvotec.linxgames.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POJO Object holding a single trivia question and its answer
 * choices during game play.
 *
 */
public class TriviaGameQuestion implements Parcelable{

    public static final String INTENT_KEY_DATA = "trivia_game_question";

    private String questionId;
    private String gameId;
    private String question;
    private String questionPicUrl;
    private List<TriviaGameAnswerChoice> choices;

    /**
     * Private, so instances come only from the five-argument constructor or a parcel.
     */
    private TriviaGameQuestion() {
        super();
    }

    public TriviaGameQuestion(String questionId,
                              String gameId,
                              String question,
                              String questionPicUrl,
                              List<TriviaGameAnswerChoice> choices) {
        this.questionId = questionId;
        this.gameId = gameId;
        this.question = question;
        this.choices = choices;
        this.questionPicUrl = questionPicUrl;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getGameId() {

        return gameId;
    }

    public String getQuestion() {

        return question;
    }

    public String getQuestionPicUrl(){

        return questionPicUrl;
    }

    /**
     * Shuffles the stored list in place and returns that same list, so each call may give a new
     * order and earlier callers see it too. For choices A, B, C, two calls might return B, A, C
     * and then C, B, A.
     */
    public List<TriviaGameAnswerChoice> getChoices() {

        Collections.shuffle(choices);
        return choices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{this.questionId, this.gameId, this.question, this.questionPicUrl});
        // Copies the list in its current order, so the parcel holds whatever order the last
        // getChoices call left.
        List<TriviaGameAnswerChoice> copy = new ArrayList<>(this.choices);
        dest.writeList(copy);
    }

    public TriviaGameQuestion(Parcel in) {
        String[] data = new String[4];
        in.readStringArray(data);
        this.questionId = data[0];
        this.gameId = data[1];
        this.question = data[2];
        this.questionPicUrl = data[3];
        // Uses TriviaGameAnswerChoice's class loader so each element is rebuilt through its
        // CREATOR.
        this.choices = in.readArrayList(TriviaGameAnswerChoice.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {

        public TriviaGameQuestion createFromParcel(Parcel in) {
            return new TriviaGameQuestion(in);
        }

        public TriviaGameQuestion[] newArray(int size) {
            return new TriviaGameQuestion[size];
        }
    };

    /**
     * Shows only the number of choices, or "null", not the choices themselves.
     */
    @Override
    public String toString() {
        return "questionId: " + this.questionId
                +" gameId: " + this.gameId
                +" question: " + this.question
                +" questionPicUrl: " + this.questionPicUrl
                +" choices: " + (this.choices != null ? this.choices.size() : "null");
    }
}
