package com.syvotec.linxgames.utilities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.syvotec.linxgames.CoreApplication;

public class Utils {

    /**
     * Copies every value of from into to; a null from copies nothing.
     */
    public static void copyBundleValues(Bundle from, Bundle to) {
        if (from != null) {
            to.putAll(from);
        }
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The id of the drawable of that name, or -1 when there is none. cls names the kind of
     * resource looked up (Drawable.class).
     */
    public static int getDrawableResourceId(String name, Class<?> cls) {
        Context context = CoreApplication.getContext();
        int resourceId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return resourceId != 0 ? resourceId : -1;
    }
}
