/*
 * Pairs the user's and the opponent's Profile so both travel together in one Parcel. Each side is
 * set on its own and may be null. writeToParcel and the Parcel constructor handle them in the same
 * order, user first.
 */
package com.syvotec.linxgames.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvotec.linxgames.rest.api.Profile;

public class ProfileData implements Parcelable{

    /**
     * Package-private, so classes in this package can reach the profiles without the getters.
     */
    Profile userProfile;
    Profile opponentProfile;

    public ProfileData(){
        super();
    }

    public Profile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(Profile userProfile) {
        this.userProfile = userProfile;
    }

    public Profile getOpponentProfile() {
        return opponentProfile;
    }

    public void setOpponentProfile(Profile opponentProfile) {
        this.opponentProfile = opponentProfile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; a null profile is written as a null marker
        // and read back as null.
        dest.writeParcelable(this.userProfile,flags);
        dest.writeParcelable(this.opponentProfile,flags);
    }

    public ProfileData(Parcel in) {
        userProfile = in.readParcelable(Profile.class.getClassLoader());
        opponentProfile = in.readParcelable(Profile.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {
        public ProfileData createFromParcel(Parcel in) {
            return new ProfileData(in);
        }

        public ProfileData[] newArray(int size) {
            return new ProfileData[size];
        }
    };

    /**
     * Null-safe: a missing profile prints as "null" instead of throwing.
     */
    @Override
    public String toString() {
        return "User: " + (userProfile != null ? userProfile.toString() : "null")
                + "Opponent: " +  (opponentProfile != null ? opponentProfile.toString() : "null");
    }
}
