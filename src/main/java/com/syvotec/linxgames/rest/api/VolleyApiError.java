/*
 * Holds an API error body whose error, error_code, error_msg and desc fields are filled by Gson
 * from the response JSON in handleVolleyError. Gson matches fields by name, and the class can also
 * travel as a Parcelable. The error field carries the code that drives that handler's switch.
 */
package com.syvotec.linxgames.rest.api;

import android.os.Parcel;
import android.os.Parcelable;

public class VolleyApiError implements Parcelable {

	/**
	 * Gson maps JSON keys onto these names, so renaming a field stops that key from being read.
	 */
	private String error, error_code, error_msg, desc;

	public String getError() {
		return error;
	}

	public String getError_code() {
		return error_code;
	}

	public String getErrorMsg() {
		return error_msg;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setErrorMsg(String error_msg) {
		this.error_msg = error_msg;
	}

	public VolleyApiError() {
	}

	/**
	 * Reads in the same order writeToParcel writes: error, error_code, error_msg, desc.
	 */
	public VolleyApiError(Parcel in) {
		error = in.readString();
		error_code = in.readString();
		error_msg = in.readString();
		desc = in.readString();
	}

	public static final Parcelable.Creator<VolleyApiError> CREATOR = new Parcelable.Creator<VolleyApiError>() {
		@Override
		public VolleyApiError createFromParcel(Parcel in) {
			return new VolleyApiError(in);
		}

		@Override
		public VolleyApiError[] newArray(int size) {
			return new VolleyApiError[size];
		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(error);
		dest.writeString(error_code);
		dest.writeString(error_msg);
		dest.writeString(desc);
	}

	@Override
	public String toString() {
		return "ErrorMsg: " + error_msg + " Desc: " + desc + " Error: " + error
				+ " ErrorCode: " + error_code;
	}
}
