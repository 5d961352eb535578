/*
 * Pairs a win count with a prize, both kept as strings, and passes them between components as a
 * Parcelable.
 */
package com.syvotec.linxgames.rest.api;

import android.os.Parcel;
import android.os.Parcelable;

public class WinThreshold implements Parcelable {

	public String wins, prize;

	public WinThreshold() {

	}

	/**
	 * Reads wins then prize, matching writeToParcel; reordering only one side would swap the two
	 * values.
	 */
	public WinThreshold(Parcel in) {
		wins = in.readString();
		prize = in.readString();
	}

	public static final Parcelable.Creator<WinThreshold> CREATOR = new Parcelable.Creator<WinThreshold>() {
		@Override
		public WinThreshold createFromParcel(Parcel in) {
			return new WinThreshold(in);
		}

		@Override
		public WinThreshold[] newArray(int size) {
			return new WinThreshold[size];
		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(wins);
		dest.writeString(prize);
	}
}
