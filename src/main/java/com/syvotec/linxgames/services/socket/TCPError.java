/*
 * Pairs an ERROR_CODE with a free-text message and can be written to and rebuilt from a Parcel.
 * TCPClient posts instances as the obj of its TCP_ERROR Handler messages, often with an empty
 * message, so the code's own description carries the meaning.
 */
package com.syvotec.linxgames.services.socket;

import android.os.Parcel;
import android.os.Parcelable;

public class TCPError implements Parcelable {
    private String message;
    private ERROR_CODE errorCode;

    /**
     * Each constant keeps a fixed description, separate from the message each instance carries.
     */
    public enum ERROR_CODE {
        ERROR("TCP Error"),
        ERR_UNAUTHORIZED("TCP Unauthorized"),
        ERR_SOCKTOUT("Socket Timeout Exception"),
        ERR_SOCK("Socket Exception"),
        ERR_IO("IO Exception"),
        ERR_UHE("Unknown Host Exception"),
        ERR_PINGNORESP("Pong Response Timed Out"),
        ERR_UNEXPSERVRESP("Unexpected Server Response"),
        ERR_CUST("Custom Error"),
        ERR_DROPPED("Your Opponent Surrendered"),
        ERR_NO_LIVES("No lives left");

        private String message;

        private ERROR_CODE(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private TCPError() {
    }

    public TCPError(ERROR_CODE errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ERROR_CODE getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order must match TCPError(Parcel): first the message as a one-element string array, then
     * the code as a Serializable.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(new String[]{message});
        out.writeSerializable(errorCode);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TCPError createFromParcel(Parcel in) {
            return new TCPError(in);
        }

        public TCPError[] newArray(int size) {
            return new TCPError[size];
        }
    };

    public TCPError(Parcel in) {
        // Sized to the single element that writeToParcel wrote.
        String[] data = new String[1];
        in.readStringArray(data);
        message = data[0];
        errorCode = (ERROR_CODE) in.readSerializable();
    }

    @Override
    public String toString() {
        // Uses the constant's name, not its description from getMessage().
        return "{\"error\": " + errorCode.name() + ", \"message\": " + message + "}";
    }
}
