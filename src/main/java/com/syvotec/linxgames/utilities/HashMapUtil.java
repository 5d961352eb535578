/*
 * Finds a key for a value by scanning the map in its iteration order, returning the first key
 * whose value matches, or null when none does.
 */
package com.syvotec.linxgames.utilities;

import android.annotation.SuppressLint;

import java.util.Map;
import java.util.Objects;

public class HashMapUtil {

    @SuppressLint("NewApi")
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        try {
            for (Map.Entry<T, E> entry : map.entrySet()) {
                // Objects.equals needs KitKat; on older releases a null value throws inside the
                // loop, which is caught, so null is returned.
                if (Utils.hasKitkat()) {
                    if (Objects.equals(value, entry.getValue())) {
                        return entry.getKey();
                    }
                } else {
                    if (value.equals(entry.getValue())) {
                        return entry.getKey();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }
}
