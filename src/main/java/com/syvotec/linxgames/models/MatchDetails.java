/*
 * Holds the outcome of one matched game so it can be passed between Android components. It is
 * filled from a MatchGameServerSocketResponseParams response, or rebuilt from a Parcel through
 * CREATOR, and can also carry the user's result state. Scores, the question count and the drop
 * flag stay as the strings received. The int getters parse them on demand and fall back to 0, and
 * isOpponentSurrendered turns the drop flag into a boolean. writeToParcel and the Parcel
 * constructor must agree on layout: seven strings, the picture list, then the serialized result
 * enum.
 */
package com.syvotec.linxgames.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syvotec.linxgames.services.socket.responses.models.MatchGameServerSocketResponseParams;
import com.syvotec.linxgames.utilities.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class MatchDetails implements Parcelable {

    public static final String INTENT_KEY_DATA = "start_match_details";

    private String gameId;
    private String opponentUserId;
    private String category;
    private String opponent_score;
    private String score;
    private String total_questions;
    /**
     * Holds "1" when the opponent dropped; it is written to the parcel with the other strings.
     */
    private String dropped; // "is opponent dropped the game."
    private ArrayList<String> picUrls;
    /**
     * Null unless set by the two-argument constructor or read back from a parcel.
     */
    private UserGameResultStates userGameResultStates;

    /**
     * Leaves every field null, so the string getters return null and the int getters return 0.
     */
    public MatchDetails() {
        super();
    }

    /**
     * Copies the response's fields and leaves the result state null.
     */
    public MatchDetails(MatchGameServerSocketResponseParams matchGameCommandParams) {
        super();

        loadMatchGameParams(matchGameCommandParams);
    }

    public MatchDetails(MatchGameServerSocketResponseParams matchGameCommandParams, UserGameResultStates userGameResultStates) {
        super();

        loadMatchGameParams(matchGameCommandParams);

        this.userGameResultStates = userGameResultStates;
    }

    /**
     * Needs a non-null params object; each value is stored as returned, and the picture list is
     * stored by reference without being copied here.
     */
    private void loadMatchGameParams(MatchGameServerSocketResponseParams matchGameCommandParams) {

        this.gameId = matchGameCommandParams.getGameId();
        this.opponentUserId = matchGameCommandParams.getOpponentUserId();
        this.category = matchGameCommandParams.getCategory();
        this.opponent_score = matchGameCommandParams.getTotalOpponentPoints();
        this.score = matchGameCommandParams.getTotalUserPoints();
        this.total_questions = matchGameCommandParams.getTotalQuestions();
        this.dropped = matchGameCommandParams.getDropped();
        this.picUrls = matchGameCommandParams.getPicUrls();
    }

    public String getGameId() {
        return gameId;
    }

    public String getOpponentUserId() {
        return opponentUserId;
    }

    public String getCategory() {
        return category;
    }

    public String getOpponentScore() {
        return opponent_score;
    }

    public String getScore() {
        return score;
    }

    public ArrayList<String> getPicUrls() {
        return picUrls;
    }

    /**
     * True only for the exact string "1"; null, empty, "0" or " 1" all give false.
     */
    public boolean isOpponentSurrendered() {
        boolean isOpponentSurrendered = false;

        if (!TextUtils.isEmpty(dropped))
            isOpponentSurrendered = dropped.equals("1");

        return isOpponentSurrendered;
    }

    public UserGameResultStates getUserGameResultState() {
        return userGameResultStates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read side expects exactly seven strings in this order, then the list, then the
        // result state; change both sides together.
        dest.writeStringArray(new String[]{
                this.gameId,
                this.opponentUserId,
                this.category,
                this.opponent_score,
                this.score,
                this.total_questions,
                this.dropped
        });
        dest.writeList(this.picUrls);
        // The enum goes through Java serialization, and a null state is written and read back as
        // null.
        dest.writeSerializable(this.userGameResultStates);
    }

    /**
     * Read failures are logged, not thrown; if the first block fails partway, the fields already
     * read keep their values and the rest stay null.
     */
    public MatchDetails(Parcel in) {
        try {
            // The length must match the seven strings written or the read fails.
            String[] data = new String[7];
            in.readStringArray(data);
            gameId = data[0];
            opponentUserId = data[1];
            category = data[2];
            opponent_score = data[3];
            score = data[4];
            total_questions = data[5];
            dropped = data[6];
            // Elements are read with the String class loader; a list written as null comes back
            // null.
            picUrls = in.readArrayList(String.class.getClassLoader());
        } catch (Exception e) {
            Logger.e("MatchDetails-Exception:", e);
        }

        // Runs even when the first block failed, reading from wherever the parcel position was
        // left.
        try {
            userGameResultStates = (UserGameResultStates) in.readSerializable();
        } catch (Exception e) {
            Logger.e("MatchDetails-readSerializable-Exception:", e);
        }
    }

    /**
     * Lets Android rebuild instances from a parcel through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        public MatchDetails createFromParcel(Parcel in) {
            return new MatchDetails(in);
        }

        public MatchDetails[] newArray(int size) {
            return new MatchDetails[size];
        }
    };

    /**
     * Parses score only when it is non-empty and all digits, otherwise returns 0. For example,
     * "12" gives 12 and "-3" or "1.5" give 0. "99999999999" passes the digit check but overflows
     * int, so the caught NumberFormatException also leaves 0.
     */
    public int getUserTotalScore() {
        int score = 0;

        try {
            if (!TextUtils.isEmpty(this.score) && TextUtils.isDigitsOnly(this.score))
                score = Integer.parseInt(this.score);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        return score;
    }

    /**
     * Uses the same parsing rules as getUserTotalScore, applied to the opponent's score string.
     */
    public int getOpponentTotalScore() {
        int score = 0;

        try {
            if (!TextUtils.isEmpty(this.opponent_score) && TextUtils.isDigitsOnly(this.opponent_score))
                score = Integer.parseInt(this.opponent_score);

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        return score;
    }

    /**
     * Uses the same parsing rules for the question count; this is the only accessor for that
     * field.
     */
    public int getTotalQuestions() {
        int totalQuestions = 0;

        try {
            if (!TextUtils.isEmpty(this.total_questions) && TextUtils.isDigitsOnly(this.total_questions))
                totalQuestions = Integer.parseInt(this.total_questions);

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        return totalQuestions;
    }

    @Override
    public String toString() {

        // Returned unchanged if building the full description throws.
        String matchDetailsToString = "MatchDetails: ? ";

        try {
            matchDetailsToString = "MatchDetails: "
                    + "gameId: " + this.gameId
                    + " opponentUserId: " + this.opponentUserId
                    + " category: " + this.category
                    + " opponent_score: " + this.opponent_score
                    + " score: " + this.score
                    + " total_questions: " + this.total_questions
                    + " dropped: " + this.dropped
                    + " picUrls: " + (this.picUrls != null ? Arrays.toString(this.picUrls.toArray()) : "")
                    + " UserGameResult: " + (this.userGameResultStates != null ? this.userGameResultStates.name() : "null");
        } catch (Exception e) {
            Logger.e("MatchDetails-Exception:", e);
        }

        return matchDetailsToString;
    }
}
