/*
 * Holds a player's level, credits, streak, lives and cannonball count as strings, exposes them as
 * numbers, and carries them between components as a Parcelable. The getters parse on every call,
 * so a null or non-numeric value throws NumberFormatException. The lives getters are the
 * exception, reading as zero when no lives object is set.
 */
package com.syvotec.linxgames.rest.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvotec.linxgames.utilities.Logger;

/**
 * This class will represent the User's Game Profile.
 *
 */
public class GameProfile implements Parcelable {

	private String level, credits, streak;
	private Lives lives;
	private String cannonballs;

	public void setLevel(String level) {
		this.level = level;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public void setStreak(String streak) {
		this.streak = streak;
	}

	public void setLives(Lives lives) {
		this.lives = lives;
	}

	public void setCannonballs(String cannonballs) {
		this.cannonballs = cannonballs;
	}

	public int getLevel() {
		return Integer.parseInt(level);
	}

	public int getCredits() {
		return Integer.parseInt(credits);
	}

	public int getStreak() {
		return Integer.parseInt(streak);
	}

	public int getLivesCount() {
		// A missing lives object gives 0, but a lives object whose count is null still throws.
		return lives != null ? Integer.parseInt(lives.getCount()) : 0;
	}
	
	/**
	 * Parses the lives object's next value as a long, or returns 0 when no lives object is set.
	 */
	public long getNextFreeLifeLeft() {
		if (lives != null) {
		Logger.e("NExt: " + lives.getNext());
			return Long.parseLong(lives.getNext());
		}
		return 0;
	}

	public int getCannonballs() {
		return Integer.parseInt(cannonballs);
	}

	public GameProfile() {

	}

	public GameProfile(Parcel in) {
		level = in.readString();
		credits = in.readString();
		streak = in.readString();
		// Lives is read with its own class loader so that its CREATOR can be found.
		lives = in.readParcelable(Lives.class.getClassLoader());
		cannonballs = in.readString();
	}

	public static final Parcelable.Creator<GameProfile> CREATOR = new Parcelable.Creator<GameProfile>() {
		@Override
		public GameProfile createFromParcel(Parcel in) {
			return new GameProfile(in);
		}

		@Override
		public GameProfile[] newArray(int size) {
			return new GameProfile[size];
		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in the Parcel constructor: level, credits, streak,
		// lives, cannonballs.
		dest.writeString(level);
		dest.writeString(credits);
		dest.writeString(streak);
		dest.writeParcelable(lives, flags);
		dest.writeString(cannonballs);
	}

	@Override
	public String toString() {
		return "Level: " + level + " Credits: " + credits + " Streak: "
				+ streak + " Lives: " + lives + " Streak: " + streak
				+ " Cannonballs: " + cannonballs;
	}
}
