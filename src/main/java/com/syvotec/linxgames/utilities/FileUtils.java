/*
 * Holds static helpers for app files and stored data: an MD5 checksum of data behind a content
 * uri, a MIME type from a file extension, a file path from a content uri, deletion of app data,
 * cache and preference entries, and reading and writing private files either as plain text or
 * encrypted. The encrypted pair, writeDataToFile and readDataFromFile, both call getKey, which
 * hashes the secret from generateKey together with the current userid, so a file decrypts only
 * while the same secret and userid are stored. Several methods log and swallow exceptions,
 * returning null, an empty string or nothing.
 */
package com.syvotec.linxgames.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.constants.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class FileUtils {
    public static final String TAG = "FileUtils";

    /**
     * Returns an empty string when the data cannot be read or hashed, since the exception is
     * logged and the loop never runs.
     */
    public static String getMD5Checksum(Uri fileUri) {
        String result="";
        try{
            byte[] b = createChecksum(fileUri);
            for (int i=0; i < b.length; i++) {
                // Masking gives 0..255 and adding 0x100 forces three hex digits, so dropping the
                // first keeps two with any leading zero; byte 0x0A gives 266, "10a", then "0a",
                // and byte -1 gives 511, "1ff", then "ff".
                result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
            }
        }catch (Exception e){
            Logger.e("Exception: ", e);
        }

        return result;
    }

    /**
     * Reads through the application context's content resolver in 1024-byte chunks; exceptions
     * reach the caller, and the stream is closed even when reading fails.
     */
    public static byte[] createChecksum(Uri file) throws Exception {
        InputStream fis= CoreApplication.getContext().getContentResolver().openInputStream(file);

        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;

        try {
            do {
                numRead = fis.read(buffer);
                // Only positive counts are hashed, and the loop ends only when read returns -1.
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
        } finally {
            fis.close();
        }
        return complete.digest();
    }

    public static String getMimeType(String url) {
        String type = "text/*";
        Logger.f(TAG, "getMimeType: " + url);

        if(url.lastIndexOf(".")>-1) {
            String extension = url.substring(url.lastIndexOf(".") + 1);
            if (!TextUtils.isEmpty(extension)) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension(extension.toLowerCase(Locale.getDefault()));
                if(TextUtils.isEmpty(type)) type = "text/*";
            }
            Logger.d("getMimeType: "+"<extension>"+extension+" <type> " + type);
        }
        return type;
    }
    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no row;
     * the cursor is closed on every path.
     */
    public static String getRealPathFromUri (Activity activity, Uri contentUri) {
        Cursor cursor=null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
            Logger.f(TAG, "cursor? " +(cursor!=null));
            // No answer or no row for the uri: there is no path to give.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The app data directory is the parent of the cache directory; every child except "lib" is
     * deleted, including the cache directory itself.
     */
    public static void clearApplicationData(Context context) {
        File cache = context.getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    Logger.f(TAG, "App Data: " + s + " DELETED");
                }
            }
        }
    }

    public static void clearSharedPref(Context context){
        PreferenceManager.getDefaultSharedPreferences(context);
        // Removes only the listed login, profile, offset and game statistic keys through
        // CoreApplication; other stored keys stay, and del holds the reported result.
        boolean del = CoreApplication.removePrefValues(Arrays.asList("userid", "access_key", "expiration", "renewal_key", //core vals
                "fb_email", "id", "email", //Profile vals
                Constants.KEY_OFFSET, Constants.KEY_OFFSET_DATE, //Offset Vals
                "user_coins_count", "user_lives_count", "user_grade", "user_win_count", "user_consecutive_win_count",
                "user_cannonballs", "max_user_grade"));
        Logger.f(TAG, "Profile SharedPref Data DELETED? " + del);
    }
    public static void clearAllSharedPrefs(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Clears every entry of the default preferences; commit writes synchronously and reports
        // success.
        boolean del = sharedPreferences.edit().clear().commit();
        Logger.f(TAG, "SharedPref Data DELETED? " + del);
    }



    /**
     * Depth first, because a directory can be deleted only once it is empty; a plain file is
     * deleted directly, and the first failure returns false and leaves the remaining entries.
     */
    public static boolean deleteDir(File dir) {
        if (dir!= null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir!= null && dir.isDirectory()) {
                // Deletes the cache directory itself, not only its contents.
                boolean del = deleteDir(dir);
                Logger.f(TAG, "Cached data DELETED? " + del);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts the whole string in one doFinal; MODE_PRIVATE replaces any earlier content of the
     * file, and failures are only logged, so callers cannot tell that nothing was written.
     */
    public static void writeDataToFile(Context context, String filename, String strData) {
        try {
            Key k = getKey(context);
            Cipher c = Cipher.getInstance(Constants.CIPHER_ALGONAME);
            c.init(Cipher.ENCRYPT_MODE, k);
            // Uses the platform default charset, as readDataFromFile does when it turns the
            // decrypted bytes back into a String.
            byte[] encryptedData =c.doFinal(strData.getBytes());

            FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                outputStream.write(encryptedData);
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            Logger.e(TAG,"writeDataToFile-Exception: ", e);
        }
    }

    /**
     * Returns null when the file is missing, too large, or fails to decrypt, for example after the
     * userid or the stored secret has changed since the write.
     */
    public static String readDataFromFile(Context context, String filename){

        try {
            File file = new File(context.getFilesDir(), filename);

            // Read in the bytes
            long length = file.length();
            // A Java array cannot hold more than Integer.MAX_VALUE bytes.
            if (length > Integer.MAX_VALUE) {
                // File is too large
                Logger.e(TAG, "File is too large");
                return null;
            }
            byte[] bytes = new byte[(int)length];
            FileInputStream is = new FileInputStream(file);
            try {
                is.read(bytes);
            } finally {
                is.close();
            }

            Key k = getKey(context);
            Cipher c = Cipher.getInstance(Constants.CIPHER_ALGONAME);
            c.init(Cipher.DECRYPT_MODE, k);
            String res = new String(c.doFinal(bytes));
            Logger.f(TAG,"<decrypted> " + res.length() + " chars");
            return res;
        } catch (IOException e) {
            Logger.e(TAG,"readDataFromFile-IOException: ", e);
        } catch (Exception e) {
            Logger.e(TAG,"readDataFromFile-Exception: ", e);
        }
        return null;
    }



    /**
     * Plain-text counterpart of writeDataToFile, with the same overwrite and log-only failure
     * handling.
     */
    public static void writeToFile(Context context, String filename, String data) {
        try {


            FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                outputStream.write(data.getBytes());
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            Logger.e(TAG,"writeToFile-Exception: ", e);
        }
    }

    /**
     * An empty file gives "", and a missing file throws inside the try, giving null; the whole
     * content is logged.
     */
    public static String readFromFile(Context context, String filename) {

        StringBuilder sb = new StringBuilder("");
        try {
            File file = new File(context.getFilesDir(), filename);

            // Read in the bytes
            long length = file.length();
            if (length > Integer.MAX_VALUE) {
                // File is too large
                Logger.e(TAG, "File is too large");
                return null;
            }
            byte[] bytes = new byte[(int)length];
            FileInputStream is = new FileInputStream(file);
            try {
                is.read(bytes);
            } finally {
                is.close();
            }

            String strData = new String(bytes);

            Logger.f(TAG,"<strData> " + strData);
            return strData;
        } catch (IOException e) {
            Logger.e(TAG,"readDataFromFile-IOException: ", e);
        } catch (Exception e) {
            Logger.e(TAG,"readDataFromFile-Exception: ", e);
        }
        return null;
    }

    /**
     * Appends the userid to the stored secret, hashes the result with DIGEST_ALGONAME and keeps
     * the first 16 bytes as a 128-bit key; returns null when any step throws, so the callers'
     * Cipher.init fails and they log it.
     */
    public static Key getKey(Context context){
        SecretKeySpec skeySpec = null;
        try {
            String userid = CoreApplication.getPrefsValue("userid");
            String encryptionKey = generateKey() + userid;

            byte[] key = (encryptionKey).getBytes();

            MessageDigest sha = MessageDigest.getInstance(Constants.DIGEST_ALGONAME);
            key = sha.digest(key);
            key = Arrays.copyOf(key, 16); // use only first 128 bit

            skeySpec = new SecretKeySpec(key, Constants.CIPHER_ALGONAME);

        } catch (Exception e) {
            Logger.e(TAG,"getKey-Exception: ", e);
        }
        return skeySpec;
    }

    /**
     * Creates the secret on first use as a random key of OUTPUT_KEY_LENGTH, stores it Base64
     * encoded without line breaks under KEY_SCRT, and returns that stored value on later calls.
     */
    public static String generateKey() throws NoSuchAlgorithmException{
        String secret = CoreApplication.getPrefsValue(Constants.KEY_SCRT);
        if(TextUtils.isEmpty(secret)) {
            final SecureRandom secureRandom = new SecureRandom();
            final KeyGenerator keyGenerator = KeyGenerator.getInstance(Constants.CIPHER_ALGONAME);
            keyGenerator.init(Constants.OUTPUT_KEY_LENGTH, secureRandom);
            SecretKey key = keyGenerator.generateKey();
            secret = Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
            CoreApplication.putPrefsValue(Constants.KEY_SCRT, secret);
        }
        return secret;
    }
}
