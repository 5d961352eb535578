package com.syvotec.linxgames.rest.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The lives count and the seconds until the next free life, both kept as strings.
 */
public class Lives implements Parcelable {

	private String count, next;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public Lives() {

	}

	/**
	 * Read order must match writeToParcel: count, then next.
	 */
	public Lives(Parcel in) {
		count = in.readString();
		next = in.readString();
	}

	public static final Parcelable.Creator<Lives> CREATOR = new Parcelable.Creator<Lives>() {
		@Override
		public Lives createFromParcel(Parcel in) {
			return new Lives(in);
		}

		@Override
		public Lives[] newArray(int size) {
			return new Lives[size];
		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(count);
		dest.writeString(next);
	}

	@Override
	public String toString() {
		return "Count: " + count + " Next: " + next;
	}
}
