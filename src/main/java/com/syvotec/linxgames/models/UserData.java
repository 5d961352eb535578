package com.syvotec.linxgames.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Player state passed under KEY_EXTRA_INTENT; only lives, level, consecutive wins, username and
 * the free-life timer go through a parcel.
 */
public class UserData implements Parcelable {

    public static final String KEY_EXTRA_INTENT = "user_data";
    private String username;
    private int userLivesCount = 0;
    private int userLevel = 0;
    private int userConsecutiveWinsCount = 0;
    private int userCoinsCount = 0;
    private int userCannonballs = 0;
    /**
     * Time left until the next free life, in milliseconds going by the setter.
     */
    private long nextFreeLifeTimeLeft = 0;
    private int userWinsCount = 0;

    public UserData() {
        super();
    }

    /**
     * Coins, cannonballs and total wins are not read here, so a parcelled copy has them at 0.
     */
    public UserData(Parcel in) {

        // The length must match the three ints written: lives, level, consecutive wins.
        int[] intData = new int[3];
        in.readIntArray(intData);
        userLivesCount = intData[0];
        userLevel = intData[1];
        userConsecutiveWinsCount = intData[2];

        String[] stringData = new String[1];
        in.readStringArray(stringData);
        username = stringData[0];

        long[] longData = new long[1];
        in.readLongArray(longData);
        nextFreeLifeTimeLeft = longData[0];

    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getUserLivesCount() {
        return this.userLivesCount;
    }

    public void setUserLivesCount(int livesCount) {
        this.userLivesCount = livesCount;
    }

    public void setNextFreeLifeTimeLeft(long milliSeconds) {
        this.nextFreeLifeTimeLeft = milliSeconds;
    }

    public long getNextFreeLifeTimeLeft() {
        return this.nextFreeLifeTimeLeft;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {

        this.userLevel = userLevel;
    }

    public int getUserCannonballs() {
        return userCannonballs;
    }

    public void setUserCannonballs(int cannonballs) {
        this.userCannonballs = cannonballs;
    }

    public int getUserWinsCount() {
        return this.userWinsCount;
    }

    public void setUserWinsCount(int userWinsCount) {
        this.userWinsCount = userWinsCount;
    }

    public int getUserConsecutiveWinsCount() {
        return userConsecutiveWinsCount;
    }

    public void setUserConsecutiveWinsCount(int userConsecutiveWinsCount) {
        this.userConsecutiveWinsCount = userConsecutiveWinsCount;
    }

    public int getUserCoinsCount() {
        return userCoinsCount;
    }

    public void setUserCoinsCount(int userCoinsCount) {
        this.userCoinsCount = userCoinsCount;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)}, the
     * return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write this object to the Parcel
     *
     * @param dest  Parcel object in which the object added
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor depends on this order and these lengths: three ints, one string,
        // one long.
        dest.writeIntArray(new int[]{
                this.userLivesCount,
                this.userLevel,
                this.userConsecutiveWinsCount
        });

        dest.writeStringArray(new String[]{
                this.username
        });

        dest.writeLongArray(new long[]{
                this.nextFreeLifeTimeLeft
        });
    }

    public static final Creator CREATOR = new Creator() {
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    @Override
    public String toString() {
        return "Lives: " + userLivesCount
                + " Level: " + userLevel
                + " ConsecutiveWins: " + userConsecutiveWinsCount
                + " Coins: " + userCoinsCount
                + " TotalWins: " + userWinsCount
                + " NextFreeLife: " + nextFreeLifeTimeLeft;
    }
}
