/*
 * Records how one question was settled: its id, the id of the correct choice, and whether the user
 * and the opponent are each flagged as winner. Values are set once in the constructor and exposed
 * only through getters. They are parcelled as a two-string array followed by a two-boolean array.
 */
package com.syvotec.linxgames.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * POJO Object holding the result of answering a single
 * trivia question during game play.
 *
 */
public class TriviaGameAnswerResult implements Parcelable {

    public static final String INTENT_KEY_DATA = "trivia_game_answer_result";

    private String questionId;
    private String correctChoiceId;
    private boolean isUserWinner;
    private boolean isOpponentWinner;

    /**
     * Private, so outside code builds instances only with the four-argument constructor or from a
     * parcel.
     */
    private TriviaGameAnswerResult() {
        super();
    }

    public TriviaGameAnswerResult(String questionId,
                                  String correctChoiceId,
                                  boolean isUserWinner,
                                  boolean isOpponentWinner) {
        this.questionId = questionId;
        this.correctChoiceId = correctChoiceId;
        this.isUserWinner = isUserWinner;
        this.isOpponentWinner = isOpponentWinner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written through the getters, which return the fields unchanged, in the order question id
        // then correct choice id.
        dest.writeStringArray(new String[]{
                this.getQuestionId(),
                this.getCorrectChoiceId()});

        // User flag first, opponent flag second; the Parcel constructor reads indexes 0 and 1 in
        // that order.
        dest.writeBooleanArray(new boolean[]{
                this.isUserWinner(),
                this.isOpponentWinner()});
    }

    public TriviaGameAnswerResult(Parcel in) {
        String[] data = new String[2];
        in.readStringArray(data);
        this.questionId = data[0];
        this.correctChoiceId = data[1];

        // Length must be two to match the boolean array written.
        boolean[] booleanData = new boolean[2];
        in.readBooleanArray(booleanData);
        this.isUserWinner = booleanData[0];
        this.isOpponentWinner = booleanData[1];
    }

    public static final Creator CREATOR = new Creator() {

        public TriviaGameAnswerResult createFromParcel(Parcel in) {
            return new TriviaGameAnswerResult(in);
        }

        public TriviaGameAnswerResult[] newArray(int size) {
            return new TriviaGameAnswerResult[size];
        }
    };

    public String getQuestionId() {
        return questionId;
    }

    public String getCorrectChoiceId() {
        return correctChoiceId;
    }

    public boolean isUserWinner() {
        return isUserWinner;
    }

    public boolean isOpponentWinner() {
        return isOpponentWinner;
    }
}
