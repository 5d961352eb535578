/*
 * Carries a user's profile between screens as a Parcelable, flattening the five strings and then
 * the nested GameProfile in one fixed sequence. CREATOR rebuilds instances through the Parcel
 * constructor and sizes arrays for Android's unparceling, so writeToParcel and that constructor
 * have to change together whenever a field is added.
 */
package com.syvotec.linxgames.rest.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's profile as the server's users/{id} returns it; Gson fills it by field name.
 */
public class Profile implements Parcelable {

	public String userid, name, photo, fb_id, email;
	public GameProfile gameProfile;

	public Profile() {

	}

	/**
	 * Read order must match writeToParcel: userid, name, photo, fb_id, email, gameProfile.
	 */
	public Profile(Parcel in) {
		userid = in.readString();
		name = in.readString();
		photo = in.readString();
		fb_id = in.readString();
		email = in.readString();
		// GameProfile's class loader lets the nested parcelable be found; a null gameProfile
		// written by writeParcelable reads back as null.
		gameProfile = in.readParcelable(GameProfile.class.getClassLoader());
	}

	public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
		@Override
		public Profile createFromParcel(Parcel in) {
			return new Profile(in);
		}

		@Override
		public Profile[] newArray(int size) {
			return new Profile[size];
		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userid);
		dest.writeString(name);
		dest.writeString(photo);
		dest.writeString(fb_id);
		dest.writeString(email);
		dest.writeParcelable(gameProfile, flags);
	}

	@Override
	public String toString() {
		return "UserId: " + userid + " Name: " + name + " Photo: " + photo
				+ " FbId: " + fb_id + " Email: " + email + " GameProfile: "
				+ gameProfile;
	}
}
