/*
 * One answer option of a trivia question. Gson maps JSON "answer" to the label and "aindex" to the
 * id, and the pair is parcelled as a two-string array.
 */
package com.syvotec.linxgames.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * POJO Object corresponds to json data generated for a choice
 * of single trivia question during game play.
 *
 * Please see {@link TriviaGameQuestion}
 */
public class TriviaGameAnswerChoice implements Parcelable {

    @SerializedName("answer")
    private String choiceLabel;
    @SerializedName("aindex")
    private String choiceId;

    /**
     * Gives Gson a no-argument constructor to create instances before setting fields.
     */
    private TriviaGameAnswerChoice() {
        super();
    }

    /**
     * Takes the id first, although the parcel stores the label first.
     */
    public TriviaGameAnswerChoice(String choiceId, String choiceLabel) {
        this.choiceLabel = choiceLabel;
        this.choiceId = choiceId;
    }

    public String getChoiceLabel() {
        return choiceLabel;
    }

    public String getChoiceId() {
        return choiceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Label goes at index 0 and id at index 1; the Parcel constructor reads them back by those
        // indexes.
        dest.writeStringArray(new String[]{this.choiceLabel, this.choiceId});
    }

    public TriviaGameAnswerChoice(Parcel in) {
        String[] data = new String[2];
        in.readStringArray(data);
        this.choiceLabel = data[0];
        this.choiceId = data[1];
    }

    public static final Creator CREATOR = new Creator() {

        public TriviaGameAnswerChoice createFromParcel(Parcel in) {
            return new TriviaGameAnswerChoice(in);
        }

        public TriviaGameAnswerChoice[] newArray(int size) {
            return new TriviaGameAnswerChoice[size];
        }
    };

}
