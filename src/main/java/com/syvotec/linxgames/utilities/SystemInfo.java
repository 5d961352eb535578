/*
 * Gathers app version and device details once and holds them in a lazily created singleton. The
 * first getInstance call builds the object from that call's Context, reading the package version
 * name and code, the running SDK level with its name, the model, the manufacturer and the default
 * time zone. Later calls return the same object and do not read their Context. The getters only
 * return these stored strings, which are never changed after construction.
 */
package com.syvotec.linxgames.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.TimeZone;

public class SystemInfo {
    /**
     * versionName and versionCode stay null if the package lookup throws.
     */
    private String versionName, versionCode, osVersion, phoneModel,
            manufacturer, timezone;
    private static SystemInfo systemInfo;
    /**
     * Filled by initializeOsVersionStringMap and read only while osVersion is built in the
     * constructor.
     */
    private HashMap<Integer, String> osVersionStringMap;


    private SystemInfo() {
    }

    private SystemInfo(Context context) {


        try {
            // Flag 0 requests no optional package details; only the version fields are read.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.versionName = pInfo.versionName;
            this.versionCode = String.valueOf(pInfo.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        initializeOsVersionStringMap();
        // Combines the name and the level, as in "Kitkat(v19)". A level with no entry, such as 22,
        // gives "Unknown(v22)".
        this.osVersion = ((this.osVersionStringMap.get(Build.VERSION.SDK_INT) != null )
                ? this.osVersionStringMap.get(Build.VERSION.SDK_INT) : "Unknown")
                + "(v" + Build.VERSION.SDK_INT + ")";
        this.phoneModel = Build.MODEL;
        this.manufacturer = Build.MANUFACTURER;
        // Stores the long display name of the default zone in the default locale, not its ID.
        this.timezone = TimeZone.getDefault().getDisplayName();

    }

    /**
     * Builds the instance on the first call only; every later call returns it unchanged.
     */
    public static SystemInfo getInstance(Context context) {

        if (systemInfo == null) {
            systemInfo = new SystemInfo(context);
        }

        return systemInfo;

    }

    /**
     * Only the running level is switched on. Cases without break fall through and also add lower
     * levels, so SDK 18 adds 18, 17 and 16. The constructor looks up only Build.VERSION.SDK_INT,
     * so just that entry affects osVersion.
     */
    private void initializeOsVersionStringMap() {
        this.osVersionStringMap = new HashMap<>();

        switch (Build.VERSION.SDK_INT) {
            case 21:
                this.osVersionStringMap.put(21, "Lollipop");
                break;
            case 19:
                this.osVersionStringMap.put(19, "Kitkat");
                break;
            case 18:
                this.osVersionStringMap.put(18, "Jelly Bean");
            case 17:
                this.osVersionStringMap.put(17, "Jelly Bean");
            case 16:
                this.osVersionStringMap.put(16, "Jelly Bean");
                break;
            case 15:
                this.osVersionStringMap.put(15, "Ice Cream Sandwich");
            case 14:
                this.osVersionStringMap.put(14, "Ice Cream Sandwich");
                break;
            case 13:
                this.osVersionStringMap.put(13, "Honeycomb");
            case 12:
                this.osVersionStringMap.put(12, "Honeycomb");
            case 11:
                this.osVersionStringMap.put(11, "Honeycomb");
                break;
            case 10:
                this.osVersionStringMap.put(10, "GingerBread");
            case 9:
                this.osVersionStringMap.put(9, "GingerBread");
                break;
            case 8:
                this.osVersionStringMap.put(8, "Frozen Yoghurt");
                break;
            case 7:
                this.osVersionStringMap.put(7, "Eclair");
            case 6:
                this.osVersionStringMap.put(6, "Eclair");
            case 5:
                this.osVersionStringMap.put(5, "Eclair");
                break;
            case 4:
                this.osVersionStringMap.put(4, "Donut");
                break;
            case 2:
                this.osVersionStringMap.put(2, "Base");
            case 1:
                this.osVersionStringMap.put(1, "Base");
                break;
            default:
                // unmapped SDK levels are reported as "Unknown" in osVersion
                break;

        }

    }

    public String getVersionName() {
        return this.versionName;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public String getPhoneModel() {
        return this.phoneModel;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public String getTimezone() {
        return this.timezone;
    }


}
