/*
 * Loads the bundled what's-new JSON when parse() is called and serves it as two lists. Gson maps
 * the top-level "games" and "changelog" arrays onto the private WhatsNew holder. Its lists replace
 * the empty defaults only when they are present, so the getters never return null, whether called
 * before parse, after it, or after a failed parse.
 */
package com.syvotec.linxgames.utilities;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads the "what's new" notes shipped in assets/whats_new.json: the new games (name and the name
 * of a drawable icon) and the changelog entries.
 */
public class WhatsNewUtil {

    private static final String TAG = "WhatsNewUtil";
    public static final String WHATS_NEW_FILE = "whats_new.json";

    private Context context;
    /**
     * Both lists start empty so the getters give empty lists instead of null when the file is
     * missing or lacks a key.
     */
    private ArrayList<GameItem> gameItemList = new ArrayList<>();
    private ArrayList<ChangeLogItem> changelogItemList = new ArrayList<>();

    public WhatsNewUtil(Context context) {
        this.context = context;
    }

    /**
     * Fills both lists from the file. A missing or broken file leaves them empty.
     */
    public void parse() {
        Reader reader = null;
        try {
            // The asset is read as UTF-8 text, and the reader is closed in the finally block
            // whether or not parsing succeeds.
            reader = new InputStreamReader(context.getAssets().open(WHATS_NEW_FILE), "UTF-8");
            WhatsNew whatsNew = new Gson().fromJson(reader, WhatsNew.class);
            // fromJson returns null for an empty document, so that case leaves the defaults in
            // place.
            if (whatsNew != null) {
                if (whatsNew.games != null) gameItemList = whatsNew.games;
                if (whatsNew.changelog != null) changelogItemList = whatsNew.changelog;
            }
        } catch (Exception e) {
            Logger.e(TAG, "parse-Exception: ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    /* ignore */
                }
            }
        }
    }

    /**
     * Returns the field itself, not a copy, so changes made by a caller show up in later calls.
     */
    public ArrayList<GameItem> getGameItemList() {
        return gameItemList;
    }

    public ArrayList<ChangeLogItem> getChangelogItemList() {
        return changelogItemList;
    }

    /**
     * The holder Gson fills. Its field names must match the JSON keys "games" and "changelog".
     */
    private static class WhatsNew {
        ArrayList<GameItem> games;
        ArrayList<ChangeLogItem> changelog;
    }

    public static class GameItem {
        private String name;
        /**
         * The JSON key is "icon", and Gson stores it in iconName.
         */
        @SerializedName("icon")
        private String iconName;

        public String getName() {
            return name;
        }

        public String getIconName() {
            return iconName;
        }
    }

    public static class ChangeLogItem {
        private String description;

        public String getDescription() {
            return description;
        }
    }
}
