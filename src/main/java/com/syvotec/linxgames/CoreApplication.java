/*
 * Keeps process-wide state in static fields so any class can reach it without a Context: the
 * application context, the set of screens that are on show, a per-face font cache and one
 * background MediaPlayer. onCreate must run before the static helpers, because every preference,
 * font, toast, notification and music call goes through the context it stores. The preference
 * helpers read and write the default SharedPreferences with synchronous commits. The music methods
 * share the player and a paused flag: play replaces the player, pause and resume toggle it, and
 * stop releases it.
 */
package com.syvotec.linxgames;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.constants.GameConstants;
import com.syvotec.linxgames.rest.api.Config;
import com.syvotec.linxgames.utilities.CustomNotificationTones;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.billing.util.IabHelper;
import com.syvotec.linxgames.utilities.billing.util.IabUtil;

import java.io.File;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The application: holds the app context, the default preferences, the asset fonts, the
 * background music player and the set of screens on show.
 */
public class CoreApplication extends Application {

    private static final String TAG = "CoreApplication";

    /**
     * Set in onCreate from the manifest's debuggable flag, and false until then.
     */
    public static boolean DEBUGGABLE = false;
    /**
     * Null until the config is loaded from the server.
     */
    public static Config config;

    /**
     * The application context, null until onCreate runs; each static helper below that reaches
     * resources, assets or preferences dereferences it.
     */
    private static Context context;
    /**
     * The screens between onCreate or onStart and onStop.
     */
    private static Set<Activity> shownActivities;
    /**
     * The single music player; null when nothing was started or after stopBackgroundMusic released
     * it.
     */
    private static MediaPlayer backgroundMusicPlayer;
    /**
     * True only between a pauseBackgroundMusic that really paused the player and the next resume
     * or stop.
     */
    private static boolean backgroundMusicPaused = false;
    /**
     * Base typefaces loaded from assets, filled lazily by getCustomTypeFace so each face is
     * created once and then reused.
     */
    private static Map<CustomFontFaces, Typeface> typefaces = new EnumMap<>(CustomFontFaces.class);

    /**
     * Each constant holds a font file path relative to the app's assets folder, which
     * getCustomTypeFace opens.
     */
    public enum CustomFontFaces {
        DEFAULT("fonts/default.ttf"),
        HACK("fonts/Hack-Regular.ttf"),
        BERNIER("fonts/Bernier-Regular.ttf");

        private final String assetPath;

        CustomFontFaces(String assetPath) {
            this.assetPath = assetPath;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        DEBUGGABLE = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        shownActivities = new HashSet<>();
        // A screen counts as visible from its onCreate (or onStart, when it comes back) until its
        // onStop. The next screen is created before the previous one stops, so a screen's onCreate
        // always sees the app as visible, the first screen's included.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                shownActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                shownActivities.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                shownActivities.remove(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removing on destroy as well does no harm, since HashSet.remove of a screen that
                // is already gone does nothing.
                shownActivities.remove(activity);
            }
        });

        // These run after context is assigned, because CustomNotificationTones is handed that
        // context.
        DialogUtil.initialize();
        CustomNotificationTones.initialize(context);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isActivityVisible() {
        // True while at least one screen is in the set, that is, between its create or start and
        // its stop.
        return !shownActivities.isEmpty();
    }

    // >> Preferences <<

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPrefsValue(String key) {
        // Returns null when the key has never been stored.
        return getPrefs().getString(key, null);
    }

    public static int getPrefsIntValue(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static boolean getBooleanPrefsValue(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putPrefsValue(String key, String value) {
        // commit writes to disk synchronously on the calling thread; its boolean result is dropped
        // here, unlike in removePrefValues.
        getPrefs().edit().putString(key, value).commit();
    }

    public static void putPrefsValue(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    public static void putPrefsValue(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    public static void putPrefsValue(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public static void putStringMapPrefsValue(Map<String, String> map) {
        // All entries go into one editor, so a single commit writes them together.
        SharedPreferences.Editor editor = getPrefs().edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    public static void removePrefsValue(String key) {
        getPrefs().edit().remove(key).commit();
    }

    public static boolean removePrefValues(List<String> keys) {
        SharedPreferences.Editor editor = getPrefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        // Returns whether the commit succeeded; an empty list still commits and returns that
        // result.
        return editor.commit();
    }

    /**
     * The device time corrected by the offset that NetworkTimeTask stored.
     */
    public static long getComputedCurrentTime(Activity activity, String tag) {
        // The offset is 0 until one is stored, and the result is then the plain device time.
        // Example: a device time of 1,000,000 ms with a stored offset of -5,000 gives 995,000.
        long offset = getPrefs().getLong(Constants.KEY_OFFSET, 0);
        long now = System.currentTimeMillis() + offset;
        Logger.f(tag, "<computedCurrentTime> " + now + " <offset> " + offset);
        return now;
    }

    // >> Fonts <<

    public static Typeface getCustomTypeFace(CustomFontFaces face, int style) {
        Typeface typeface = typefaces.get(face);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), face.assetPath);
            typefaces.put(face, typeface);
        }
        // Typeface.create derives the requested style from the cached base face on each call; the
        // cached base itself is never replaced.
        return Typeface.create(typeface, style);
    }

    // >> Toasts and notifications <<

    public static void showCustomToast(String message, int duration) {
        // An iconRes of 0 means no icon, so the platform's default toast view is kept.
        showCustomToast(message, duration, 0);
    }

    public static void showCustomToast(String message, int duration, int iconRes) {
        Toast toast = Toast.makeText(context, message, duration);
        if (iconRes != 0) {
            // This is 12 dp in pixels: at a density of 2.0 it is 24 px, used both as padding and
            // as the gap between the icon and the text.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            TextView textView = new TextView(context);
            textView.setText(message);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(Color.DKGRAY);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(padding, padding, padding, padding);
            textView.setCompoundDrawablePadding(padding);
            // The icon sits to the left of the text at its own intrinsic size.
            textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            toast.setView(textView);
        }
        toast.show();
    }

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The tone that CustomNotificationTones copies out of R.raw.linx_tone, or null when it is not
     * there.
     */
    public static Uri getNotificationSoundUri() {
        // The path is the public notifications directory plus the raw resource's entry name with
        // .mp3 appended; CustomNotificationTones turns that file into a content Uri.
        File tone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS),
                context.getResources().getResourceEntryName(R.raw.linx_tone) + ".mp3");
        return CustomNotificationTones.getNotificationSoundContentUri(context, tone);
    }

    // >> Background music <<

    /**
     * Plays an asset file, replacing whatever music was playing.
     */
    public static void playBackgroundMusic(String asset, boolean loop) {
        // Stopping first releases any earlier player, so at most one player exists at a time.
        stopBackgroundMusic();
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(asset);
            backgroundMusicPlayer = new MediaPlayer();
            backgroundMusicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            backgroundMusicPlayer.setLooping(loop);
            // prepare blocks until the track can play; any failure in this block is only logged,
            // and the new player stays in the field.
            backgroundMusicPlayer.prepare();
            backgroundMusicPlayer.start();
        } catch (Exception e) {
            Logger.e(TAG, "playBackgroundMusic-Exception: ", e);
        }
    }

    public static void pauseBackgroundMusic() {
        try {
            // A player that is not playing, because it finished or is already paused, is left
            // alone and the flag keeps its value.
            if (backgroundMusicPlayer != null && backgroundMusicPlayer.isPlaying()) {
                backgroundMusicPlayer.pause();
                backgroundMusicPaused = true;
            }
        } catch (Exception e) {
            Logger.e(TAG, "pauseBackgroundMusic-Exception: ", e);
        }
    }

    /**
     * Resumes only what pauseBackgroundMusic paused; a track that has finished stays silent.
     */
    public static void resumeBackgroundMusic() {
        try {
            if (backgroundMusicPlayer != null && backgroundMusicPaused) {
                backgroundMusicPlayer.start();
                backgroundMusicPaused = false;
            }
        } catch (Exception e) {
            Logger.e(TAG, "resumeBackgroundMusic-Exception: ", e);
        }
    }

    public static void stopBackgroundMusic() {
        // Clearing the flag first means a later resume cannot restart a stopped track.
        backgroundMusicPaused = false;
        if (backgroundMusicPlayer != null) {
            try {
                backgroundMusicPlayer.stop();
            } catch (Exception e) {
                Logger.e(TAG, "stopBackgroundMusic-Exception: ", e);
            }
            // release runs even when stop threw, and nulling the field keeps later calls from
            // touching a released player.
            backgroundMusicPlayer.release();
            backgroundMusicPlayer = null;
        }
    }

    // >> Billing <<

    /**
     * A new helper on each call; IabUtil disposes it.
     */
    public static IabHelper getmHelper(Activity activity) {
        // The second argument is the concatenation of two constants, passed to IabHelper as its
        // key.
        return new IabHelper(activity, IabUtil.bEncodedK + GameConstants.IKY);
    }
}
