/*
 * Keeps the player's UserData in memory in a lazily created singleton and changes its counters for
 * coins, lives, wins, streak, level and cannonballs. Most counter setters update UserData, write
 * the new value to preferences through CoreApplication under a fixed key, then call
 * broadcastUserDataChange so local receivers get the whole UserData. updateProfileData copies a
 * GameProfile in through those same setters. It also loads the profile picture from a Uri cached
 * in preferences, or shows a placeholder drawable.
 */
package com.syvotec.linxgames.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.GameConstants;
import com.syvotec.linxgames.models.UserData;
import com.syvotec.linxgames.rest.api.GameProfile;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class UserManager {

    public static final String TAG = "UserManager";
    // singleton instance
    private static UserManager instance;
    private Context context;

    /**
     * Starts as an empty UserData. setUserData replaces it without writing to preferences or
     * broadcasting.
     */
    private UserData userData;

    private UserManager() {
    }

    private UserManager(Context context) {
        userData = new UserData();
        this.context = context;
    }

    public final UserData getUserData() {
        return userData;
    }

    public final void setUserData(UserData userData) {
        this.userData = userData;
        return;
    }

    /**
     * Only the first call's Context reaches the constructor; later calls return the same instance.
     */
    public static UserManager getInstance(Context context) {
        if (instance == null) {

            instance =  new UserManager(context);

        }
        return instance;
    }

    public final void loadUserDefaultProfilePic(Context context, ImageView userProfilePic)
    {
        loadUserDefaultProfilePic(context, userProfilePic, ImageUtil.getRoundedCornerTransformation());
    }

    /**
     * With no cached path under "key_user_profile_pic_path", or when Uri.parse returns null, the
     * placeholder drawable is loaded through Picasso with the given transformation. A null
     * ImageView is only logged.
     */
    public final void loadUserDefaultProfilePic(Context context, ImageView userProfilePic, Transformation transformation)
    {
        if(userProfilePic != null)
        {
            String cachedUserPicUriStr =  CoreApplication.getPrefsValue("key_user_profile_pic_path");
            Logger.d(TAG, "Cached User Pic Uri: " + cachedUserPicUriStr);

            if(TextUtils.isEmpty(cachedUserPicUriStr))
                Picasso.with(context)
                        .load(R.drawable.ic_owl)
                        .transform(transformation)
                        .fit()
                        .into(userProfilePic);
            else {
                Uri cachedUserPicUri = Uri.parse(cachedUserPicUriStr);

                if(cachedUserPicUri != null)
                {
                    // Decoded on the calling thread, then given the transformation argument.
                    Bitmap loadedBitmap = ImageUtil.decodeBitmapFromUri(cachedUserPicUri);
                    userProfilePic.setImageBitmap(transformation.transform(loadedBitmap));
                }
                else {
                    Picasso.with(context)
                            .load(R.drawable.ic_owl)
                            .transform(transformation)
                            .into(userProfilePic);
                }
            } //end else
        }
        else
        {
            Logger.f(TAG, "ImageView NULL");
        }
    }

    public final void setUsername(String name) {
        this.userData.setUsername(name);
    }

    public final String getUsername() {
        return this.userData.getUsername();
    }

    /**
     * Adds the absolute value, so -2 also adds 2. The sum is stored in memory and under
     * "user_lives_count", then broadcast, with no upper bound.
     */
    public int addLivesCount(int livesToAdd) {

        int userLivesCount = this.userData.getUserLivesCount();

        int newUserLives =  livesToAdd >= 0 ? (userLivesCount += livesToAdd)
                : (userLivesCount += Math.abs(livesToAdd));

        userLivesCount = newUserLives;
        this.userData.setUserLivesCount(userLivesCount);
        CoreApplication.putPrefsValue("user_lives_count", userLivesCount);
        broadcastUserDataChange();


        return userLivesCount;
    }

    /**
     * Stores the value exactly as given, with no clamping, so a negative count is kept.
     */
    public int setLivesCount(int livesCount) {

        this.userData.setUserLivesCount(livesCount);
        CoreApplication.putPrefsValue("user_lives_count", livesCount);
        broadcastUserDataChange();
        return livesCount;
    }

    /**
     * Always subtracts the absolute value and never goes below 0. For example, 1 minus 3 stores 0.
     */
    public int deductLivesCount(int livesToDeduct) {

        int userLivesCount = this.userData.getUserLivesCount();

        // A count already at or below 0 is set to 0 without subtracting.
        if(userLivesCount > 0)
        {
            int newUserLivesCount =  livesToDeduct >= 0 ?  (userLivesCount -= livesToDeduct)
                    :  (userLivesCount -= Math.abs(livesToDeduct));
            userLivesCount = Math.max(newUserLivesCount, 0);
        }
        else
        {
            userLivesCount = 0;
        }
        this.userData.setUserLivesCount(userLivesCount);
        CoreApplication.putPrefsValue("user_lives_count", userLivesCount);
        broadcastUserDataChange();

        return userLivesCount;
    }

    public int resetLivesCount() {

        this.userData.setUserLivesCount(GameConstants.INITIAL_USER_LIVES_COUNT);
        CoreApplication.putPrefsValue("user_lives_count", this.userData.getUserLivesCount());
        broadcastUserDataChange();

        return this.userData.getUserLivesCount();
    }

    /**
     * Unlike the counter setters, this one does not write to preferences. The time left lives only
     * in memory and reaches receivers through the broadcast.
     */
    public void setNextFreeLifeTimeLeft(long ms) {
        this.userData.setNextFreeLifeTimeLeft(ms);
        broadcastUserDataChange();
        return;
    }

    public int setCannonBallCount(int cannonballCount) {
        this.userData.setUserCannonballs(cannonballCount);
        CoreApplication.putPrefsValue("user_cannonballs", cannonballCount);
        broadcastUserDataChange();
        return cannonballCount;
    }


    public int setTotalWinsCount(int count) {

        this.userData.setUserWinsCount(count);
        CoreApplication.putPrefsValue("user_win_count", this.userData.getUserWinsCount());
        broadcastUserDataChange();

        return this.userData.getUserWinsCount();
    }

    /**
     * The level is persisted under the key "user_grade", so anything reading it from preferences
     * must use that name.
     */
    public int setLevel(int level) {

        this.userData.setUserLevel(level);
        CoreApplication.putPrefsValue("user_grade", this.userData.getUserLevel());
        broadcastUserDataChange();

        return this.userData.getUserLevel();
    }

    public int resetWinsCount() {

        this.userData.setUserWinsCount(0);
        CoreApplication.putPrefsValue("user_win_count", this.userData.getUserWinsCount());
        broadcastUserDataChange();

        return this.userData.getUserWinsCount();
    }

    public int getCurrentUserLivesCount() {
        return this.userData.getUserLivesCount();
    }

    public int getCurrentUserWinsCount() {
        return this.userData.getUserWinsCount();
    }

    /**
     * Adds the absolute value, as addLivesCount does, so a streak of 3 with -1 becomes 4.
     */
    public int addConsecutiveWinsCount(int consecutiveWinsToAdd) {

        int userConsecutiveWinsCount = this.userData.getUserConsecutiveWinsCount();

        this.userData.setUserConsecutiveWinsCount(userConsecutiveWinsCount += Math.abs(consecutiveWinsToAdd));

        CoreApplication.putPrefsValue("user_consecutive_win_count",
                this.userData.getUserConsecutiveWinsCount());

        broadcastUserDataChange();

        return this.userData.getUserConsecutiveWinsCount();
    }

    // set consecutive wins count directly to a new value
    public int setConsecutiveWinsCount(int consecutiveWinsCount) {

        this.userData.setUserConsecutiveWinsCount(consecutiveWinsCount);

        CoreApplication.putPrefsValue("user_consecutive_win_count",
                this.userData.getUserConsecutiveWinsCount());

        broadcastUserDataChange();

        return this.userData.getUserConsecutiveWinsCount();
    }

    public int getCurrentUserConsecutiveWinsCount() {
        return this.userData.getUserConsecutiveWinsCount();
    }

    /**
     * Updates memory and the stored preference, so the reset outlasts a restart.
     */
    public int resetConsecutiveWinsCount() {

        return setConsecutiveWinsCount(0);
    }

    /**
     * Performs addition on coins count and stores the value in shared prefs
     */
    public int addCoinsCount(int coinsToAdd) {

        int userCoinsCount = this.userData.getUserCoinsCount();

        // Negative amounts add their absolute value, so 10 with -4 gives 14. No overflow check is
        // made.
        int newUserCoins =  coinsToAdd >= 0 ? (userCoinsCount += coinsToAdd)
                : (userCoinsCount += Math.abs(coinsToAdd));

        userCoinsCount = newUserCoins;
        this.userData.setUserCoinsCount(userCoinsCount);
        CoreApplication.putPrefsValue("user_coins_count",
                userCoinsCount);

        broadcastUserDataChange();
        return userCoinsCount;
    }

    /**
     * Sets coins count to value and stores the value in shared prefs
     */
    public void setCoinsCount(int coinsCount) {

        this.userData.setUserCoinsCount(coinsCount);
        CoreApplication.putPrefsValue("user_coins_count",
                this.userData.getUserCoinsCount());

        broadcastUserDataChange();
        return;
    }

    /**
     * Same rules as deductLivesCount: the absolute value is subtracted, and the result never goes
     * below 0, e.g. 2 minus 5 stores 0.
     */
    public int deductCoinsCount(int coinsToDeduct) {

        int userCoinsCount = this.userData.getUserCoinsCount();

        // A balance at or below 0 is set to 0 without subtracting.
        if(userCoinsCount > 0)
        {
            int newUserCoinsCount =  coinsToDeduct >= 0 ?  (userCoinsCount -= coinsToDeduct)
                    :  (userCoinsCount -= Math.abs(coinsToDeduct));
            userCoinsCount = Math.max(newUserCoinsCount, 0);
        }
        else
        {
            userCoinsCount = 0;
        }

        this.userData.setUserCoinsCount(userCoinsCount);
        CoreApplication.putPrefsValue("user_coins_count",
                userCoinsCount);

        broadcastUserDataChange();
        return userCoinsCount;
    }

    public int resetCoinsCount() {

        this.userData.setUserCoinsCount(0);
        CoreApplication.putPrefsValue("user_coins_count",
                this.userData.getUserCoinsCount());

        broadcastUserDataChange();

        return this.userData.getUserCoinsCount();
    }

    /**
     * Sends the whole UserData under the extra "userData" as a local broadcast, so only receivers
     * in this process registered for this action get it. It uses the application Context, not the
     * stored one, and each call sends a separate broadcast.
     */
    public void broadcastUserDataChange()
    {
        Intent intent = new Intent("com.syvotec.linxgames.user_data_change_filter");
        intent.putExtra("userData", this.userData);

        LocalBroadcastManager
                .getInstance(CoreApplication.getContext())
                .sendBroadcast(intent);
        return;
    }

    /**
     * Applies a profile through six setters, mapping credits to coins and streak to consecutive
     * wins. Each setter persists and broadcasts, and a final broadcast follows, so receivers get
     * seven broadcasts and see intermediate states in which only some fields are updated. A null
     * profile changes nothing.
     */
    public void updateProfileData(GameProfile gameProfile) {
        if (gameProfile != null) {

            Logger.d(TAG, "GameProfile: " + gameProfile.toString());

            setCoinsCount(gameProfile.getCredits());
            setConsecutiveWinsCount(gameProfile.getStreak());
            setLevel(gameProfile.getLevel());
            setLivesCount(gameProfile.getLivesCount());
            setCannonBallCount(gameProfile.getCannonballs());
            setNextFreeLifeTimeLeft(gameProfile.getNextFreeLifeLeft());
            broadcastUserDataChange();
       }
    }
}
