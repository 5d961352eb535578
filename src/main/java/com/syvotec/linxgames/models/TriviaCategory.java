/*
 * Describes one trivia category. Gson fills name and icon URL from the "category" and "icon" JSON
 * keys, while id, local icon resource and progress come from the constructors or from JSON keys
 * matching the field names. Instances pass between components as Parcelables, written as three
 * strings followed by two ints.
 */
package com.syvotec.linxgames.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * POJO object describing a trivia category.
 */
public class TriviaCategory implements Parcelable{

    public static final String INTENT_KEY_DATA = "load_trivia_categories";

    @SerializedName("category")
    private String name;
    @SerializedName("icon")
    private String iconUrl;

    private String id;
    private int iconResId;
    private int progress;// progress status in trivia game

    /**
     * Gives Gson a no-argument constructor to create instances before it fills the fields.
     */
    private TriviaCategory() {
        super();
    }

    /**
     * Leaves progress at its default of 0.
     */
    public TriviaCategory(String categoryId, String categoryName, String iconUrl, int iconResId) {
        this.id = categoryId;
        this.name = categoryName;
        this.iconUrl = iconUrl;
        this.iconResId = iconResId;
    }

    public TriviaCategory(String categoryId, String categoryName, String iconUrl, int iconResId, int progress) {
        this.id = categoryId;
        this.name = categoryName;
        this.iconUrl = iconUrl;
        this.iconResId = iconResId;
        this.progress = progress;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the strings id, name and icon URL, then the ints icon resource and progress; the
        // Parcel constructor reads arrays of the same lengths in the same order.
        dest.writeStringArray(new String[]{id,name,iconUrl});
        dest.writeIntArray(new int[]{this.iconResId,this.progress});
    }

    public TriviaCategory(Parcel in){
        String[] stringData = new String[3];
        in.readStringArray(stringData);
        this.id = stringData[0];
        this.name = stringData[1];
        this.iconUrl = stringData[2];

        // Length must equal the two ints written, or the read fails.
        int[] intData = new int[2];
        in.readIntArray(intData);
        this.iconResId = intData[0];
        this.progress = intData[1];
    }

    public static final Creator CREATOR = new Creator() {
        public TriviaCategory createFromParcel(Parcel in) {
            return new TriviaCategory(in);
        }

        public TriviaCategory[] newArray(int size) {
            return new TriviaCategory[size];
        }
    };
}
