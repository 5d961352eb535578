package com.syvotec.linxgames.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.syvotec.linxgames.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Copies the bundled notification tone to public storage once and registers it with MediaStore.
 * All helpers share the static context.
 */
public class CustomNotificationTones {


    private static final String TAG = "CustomAlarmTones";

    /**
     * Android preference --- key to track of successful copying of the ringtones. --- see
     * method copyRawFile for more details.
     */
    public static final String PREF_KEY_NOTIFICATION_TONES_COPIED = "pref_key_ringtones_copied";

    /* hold the Context for reuse */
    private static Context sContext;

    /* reference to this class used in the Singleton pattern */
    private static CustomNotificationTones instance;
    /* :reference to the class used in the Singleton pattern */

    /* system paths where we will copy the raw sounds into */
    private static File notificationTonesDirectoryPath;
    /* :system paths where we will copy the raw sounds into*/

    public static void initialize(final Context context){
        // Only the first call builds the instance and copies the tone. Later calls, even with
        // another context, do nothing, so sContext keeps the first context.
        if(instance == null){
            instance = new CustomNotificationTones(context);
            installToStorage(context);
        }
    }

    private CustomNotificationTones(){}

    private CustomNotificationTones(final Context context){
        /* hold a reference to the Context */
        sContext = context;

    /* assign the destination directory **/
        if(notificationTonesDirectoryPath == null){
            notificationTonesDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS);
        }
    }

    /**
     * Copies the bundled notification tone to the phone's storage once, see
     * {@link #copyRawFile(int, String, boolean)}, and remembers the success in the default
     * preferences.
     */
    private static void installToStorage(Context context) {
        // The constructor sets sContext before initialize calls this, so the early return only
        // triggers on other call paths. Only sContext is used, not the context argument.
        if (sContext == null) {
            Logger.e(TAG, "sContext must be set before calling run()");
            return;
        }

        /* Returns the instance of SharedPreferences for accessing this application's
         * default preferences. */
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(sContext);
        /* :Returns the instance of SharedPreferences for accessing this application's
         * default preferences. */

        /* Grab the current package version **/
        int currentAppVersion = 0;
        try {
            PackageInfo packageInfo =
                    sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
            if (packageInfo != null) {
                currentAppVersion = packageInfo.versionCode;
            }

        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.getMessage());
        }
        /* :Grab the current package version **/


        /* Grab the key from the prefs **/
        boolean hasAlreadyCopied = sharedPrefs.getBoolean(PREF_KEY_NOTIFICATION_TONES_COPIED, false);
        /* :Grab the key from the prefs **/

    /* Copy the tone only once, then save in the prefs that it has been copied to the device.**/
        if (!hasAlreadyCopied) {

            // A null result (storage not mounted, or any exception while copying) leaves the flag
            // unset. The copy is then retried on the next initialize in a new process.
            Uri customNotificationToneUri = copyRawFile(R.raw.linx_tone,
                    sContext.getString(R.string.notification_tone_linx), true);

            if (customNotificationToneUri != null) {
                    /* : successfully copied ringtones
                     */
                sharedPrefs.edit().putBoolean(PREF_KEY_NOTIFICATION_TONES_COPIED, true).commit();

            }
        }
    }

    /**
     * @param id :unique resource id for the raw sound. ie. {@link R.raw#linx_tone}
     * @param title :readable title for the raw sound.
     * @param setAsDefault :commit the default preferences after copying
     */
    private static Uri copyRawFile(final int id, final String title, final boolean setAsDefault) {
        Uri newUri = null;
        final String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        if (!notificationTonesDirectoryPath.exists()) {
            notificationTonesDirectoryPath.mkdirs();
        }

        // The file name is the resource entry name plus ".mp3", e.g. R.raw.linx_tone becomes
        // "linx_tone.mp3" in the notifications directory.
        final String filename = sContext.getResources().getResourceEntryName(id) + ".mp3";
        final File outFile = new File(notificationTonesDirectoryPath, filename);
        if (outFile.exists()) {
            /*
             * Need to try to delete any existing copy, else the Uri may be out of date
             */
            outFile.delete();
        }

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {


            /* open raw file using Resources **/
            inputStream = sContext.getResources().openRawResource(id);
            /* :open raw file using Resources **/
            fileOutputStream = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int bytesRead;
            // Only bytesRead bytes are written, so a short final chunk does not copy stale buffer
            // contents.
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }

            /* grab absolute path (will be used to delete from ContentResolver ) **/
            final String outAbsPath = outFile.getAbsolutePath();
            /* :grab absolute path (will be used to delete from ContentResolver ) **/

            /* new value for media store : the file we just created fileOutputStream**/
            final ContentValues contentValues = new ContentValues();

            contentValues.put(MediaStore.MediaColumns.DATA, outAbsPath);
            contentValues.put(MediaStore.MediaColumns.TITLE, title);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            contentValues.put(MediaStore.Audio.AudioColumns.ARTIST, "Linx Games");
            contentValues.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
            contentValues.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
            contentValues.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
            contentValues.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            /* :new value for media store : the file we just created fileOutputStream**/


            final Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Rows already pointing at this path are removed first, so each file has at most one
            // MediaStore row after the insert. The count is only logged.
            final int deleted = sContext.getContentResolver().delete(contentUri,
                    MediaStore.MediaColumns.DATA + "=\"" + outAbsPath + "\"", null);
            // If insert returns null, the log call below throws NullPointerException. The catch
            // logs it and null is returned, so the copied flag stays false.
            newUri = sContext.getContentResolver().insert(contentUri, contentValues);
            Logger.d(TAG,
                    new StringBuilder().append("Deleted: ").append(deleted)
                            .append(" NewUri: ").append(newUri.toString())
                            .append(" Abs Path: ").append(outAbsPath)
                            .append(" Content Uri: ").append(contentUri.toString()).toString());



            /* ask the Media Scanner to make the raw sound file available **/
            MediaScannerConnection.scanFile(sContext, new String[] {
                            outAbsPath
                    }, new String[] {
                            "audio/mp3"
                    }, new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(final String path, final Uri uri) {
                            Logger.d(TAG, new StringBuilder().append("Scan Completed path: ")
                                    .append(path)
                                    .append(" Uri: ")
                                    .append(uri)
                                    .toString());
                        }
                    }
            );
            /* :ask the Media Scanner to make the raw sound file available **/


            if (setAsDefault) {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sContext);
                sharedPreferences.edit().commit();


            }

            Logger.d(TAG, new StringBuilder().append("Copied notification tone ").append(title)
                    .append(" to ").append(outAbsPath).append(" With ID: ")
                    .append(newUri.toString()).toString());

        } catch (final Exception e) {
            Logger.e(TAG, new StringBuilder().append("Error writing ")
                    .append(filename).toString(), e);
        } finally {
            // Both streams are closed on success and on failure. Close errors are ignored because
            // the outcome is already decided.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                    /* ignore */
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (final IOException e) {
                    /* ignore */
                }
            }
        }
        return newUri;
    }

    /**
     * Get the Uri of the given file for the {@link android.media.RingtoneManager}. Returns
     * <code>null</code> if the file is not existing.
     */
    public static Uri getNotificationSoundContentUri(Context context, File notificationSoundFile) {
        Uri uri = null;
        final String filePath = notificationSoundFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=? ",
                new String[] {filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/audio/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (notificationSoundFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, filePath);
                    uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        return uri;
    }

    /**
     * type is a RingtoneManager type. This needs initialize to have set sContext first. The
     * LinkedHashMap keeps cursor order, and a repeated title keeps its first position but takes
     * the last URI.
     */
    public static Map<String,String> getAllTones(final int type){
        final RingtoneManager rm = new RingtoneManager(sContext);
        rm.setType(type);
        Cursor cur = rm.getCursor();
        Map<String,String> tones = new LinkedHashMap<>();
        while(cur.moveToNext()){
            String notificationTitle = cur.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            // The URI column holds only the collection's URI; the manager adds the row id.
            String notificationUri = rm.getRingtoneUri(cur.getPosition()).toString();
            tones.put(notificationTitle, notificationUri);
        }
        cur.close();

        for (Map.Entry<String,String> entry : tones.entrySet())
            Logger.d("getAllTones-type "+type,"key: "+entry.getKey() + " value: "+entry.getValue());

        return tones;
    }
}
