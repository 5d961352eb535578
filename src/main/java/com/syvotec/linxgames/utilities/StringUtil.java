/*
 * Static helpers for text formatting, hashing and encryption. Every timestamp formatter except
 * isSameDay first passes its input through convertToMs, so callers may pass either epoch seconds
 * or epoch milliseconds. byteArray2Hex and generateMd5 produce lowercase hex. encryptData and
 * decryptData share the key from FileUtils.getKey and the cipher name in Constants, and they
 * report failure by returning null instead of throwing.
 */
package com.syvotec.linxgames.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.syvotec.linxgames.constants.Constants;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

public class StringUtil {

    /**
     * SECOND_MILLIS is the factor convertToMs uses to turn epoch seconds into milliseconds.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;

    /**
     * Replaces each of nine special characters with a backslash and its two-digit hex code, so "a
     * b@c" becomes "a\20b\40c". A null username throws from contains.
     */
    public static String escapeUsername(String username)
    {
        String specialChars[]  = {" ", "\"", "&", "'", "/", ":", "<", ">", "@"};
        String encodedChars[] = {"\\20" , "\\22", "\\26", "\\27", "\\2f", "\\3a", "\\3c", "\\3e", "\\40"};

        // Backslashes must be escaped before the loop, because the loop's own replacements insert
        // backslashes that would otherwise be escaped a second time.
        if(username.contains("\\"))
            username = username.replace("\\", "\\5c");

        // specialChars and encodedChars are paired by index, so any new entry must be added at the
        // same position in both arrays.
        for(int i = 0; i < specialChars.length; i++)
        {
            if(username.contains(specialChars[i]))
                username = username.replace(specialChars[i], encodedChars[i]);
        }

        return username;
    }

    /**
     * Values below 10^12 are treated as epoch seconds and multiplied by 1000, so 1500000000
     * becomes 1500000000000. Larger values pass through unchanged, while any millisecond input
     * below the threshold is multiplied as well.
     */
    public static long convertToMs(long milliseconds) {

        // check if it seconds returned
        if (milliseconds < 1000000000000L) {
            milliseconds *= SECOND_MILLIS;
        }

        return milliseconds;
    }

    /**
     * Gives the full month name and a two-digit day in the default locale and time zone.
     */
    public static String getDateString(long milliseconds) {
        milliseconds = StringUtil.convertToMs(milliseconds);
        SimpleDateFormat s = new SimpleDateFormat("MMMMM dd",
                Locale.getDefault());
        return s.format(new Date(milliseconds));
    }

    public static String getDateStringRFC2822(long milliseconds) {
        milliseconds = StringUtil.convertToMs(milliseconds);
        String pattern = "EEE, dd MMM yyyy HH:mm:ss Z";
        // Day and month names in English, as RFC 2822 has them, whatever the default locale.
        SimpleDateFormat s = new SimpleDateFormat(pattern, Locale.US);
        return s.format(new Date(milliseconds));
    }

    /**
     * Uses a 12-hour clock with the AM/PM marker and no space, for example 09:05PM in an English
     * locale.
     */
    public static String getTimeString(long milliseconds) {
        milliseconds = StringUtil.convertToMs(milliseconds);
        SimpleDateFormat s = new SimpleDateFormat("hh:mmaa", Locale.getDefault());
        return s.format(new Date(milliseconds));
    }

    public static String getDateAndTimeString(long milliseconds)
    {
        milliseconds = StringUtil.convertToMs(milliseconds);
        String formatPattern = "yyyy-MM-dd HH:mm";
        SimpleDateFormat s = new SimpleDateFormat(formatPattern, Locale.getDefault());
        return s.format(new Date(milliseconds));
    }

    /**
     * Packs the local date and time into a 14-digit yyyyMMddHHmmss number, so comparing two
     * results numerically orders them in time. Fourteen digits fit well within a long.
     */
    public static long getDateAndTimeLong(long milliseconds)
    {
        milliseconds = StringUtil.convertToMs(milliseconds);
        String formatPattern = "yyyyMMddHHmmss";
        SimpleDateFormat s = new SimpleDateFormat(formatPattern, Locale.getDefault());
        return Long.parseLong(s.format(new Date(milliseconds)));
    }

    /**
     * Compares calendar days in the default time zone by formatting both values as yyyyMMdd. It
     * does not call convertToMs, so both arguments must already be in milliseconds.
     */
    public static boolean isSameDay(long oldDate, long currentDate)
    {
    	SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    	return (fmt.format(new Date(oldDate)).equals(fmt.format(new Date(currentDate))));
    }

    /**
     * Returns null for future times and for non-positive input, since 0 stays 0 after conversion.
     * Within the last 24 hours it returns the time as getTimeString does, otherwise the month and
     * day as getDateString does.
     */
    public static String getDateOrTimeString(long milliseconds) {
        String msgTimestamp = null;
        milliseconds = StringUtil.convertToMs(milliseconds);

        long now = System.currentTimeMillis();

        if (milliseconds > now || milliseconds <= 0) {
            return null;
        }

        if (now - milliseconds < 86400000) { // 1 day

            SimpleDateFormat s = new SimpleDateFormat("hh:mmaa",
                    Locale.getDefault());

            msgTimestamp = s.format(new Date(milliseconds));
        }
        else {
            SimpleDateFormat s = new SimpleDateFormat("MMMMM dd",
                    Locale.getDefault());

             msgTimestamp = s.format(new Date(milliseconds));
        }
        return msgTimestamp;
    }

    /**
     * Writes two lowercase hex digits per byte. Formatter treats a negative byte as unsigned, so
     * -1 becomes "ff", and an empty array gives an empty string.
     */
    public static String byteArray2Hex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        String hexString = formatter.toString();
        formatter.close();
        return hexString;
    }

    /**
     * Returns the 32-character lowercase MD5 hex of the string's bytes in the platform default
     * charset. Any failure, including a null argument, is logged and returns null.
     */
    public static String generateMd5(String string) {
        StringBuilder hexDigits;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");

            if (null != digest) {
                digest.reset();
                digest.update(string.getBytes());
                final byte[] digestBytes = digest.digest();

                final int len = digestBytes.length;
                // Two hex digits per byte, so the 16-byte digest needs a capacity of 32.
                hexDigits = new StringBuilder(len << 1);
                for (int i = 0; i < len; i++) {
                    // Emits the high nibble then the low nibble, so byte 0x3A gives '3' then 'a'.
                    // Masking with 0xf0 before the shift keeps the sign bits of negative bytes out
                    // of the result.
                    hexDigits.append(Character.forDigit((digestBytes[i] & 0xf0) >> 4, 16));
                    hexDigits.append(Character.forDigit(digestBytes[i] & 0x0f, 16));
                }

                return hexDigits.toString();
            }
        }
        catch (NoSuchAlgorithmException e) {
            Logger.e("NoSuchAlgorithmException -", e);
        }
        catch (Exception e) {
            Logger.e("Exception -", e);
        }
		return null;
    }

    /**
     * Expects "yyyy-MM-dd". The age drops by one when today's month and day come before the birth
     * date's month and day.
     */
    public static String getAge(String dobString) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        int year = 0, month = 0, day = 0;

        // If splitting or parsing fails, the parts not yet read stay 0 and are still passed to dob
        // below, so a number is returned anyway.
        try {
            String[] datePart = dobString.split("-");
            year = Integer.parseInt(datePart[0]);
            month = Integer.parseInt(datePart[1]);
            day = Integer.parseInt(datePart[2]);
        }
        catch (Exception e) {
            Logger.d("Error parsing dateParts");
        }

        // Calendar months are zero-based
        dob.set(year, month - 1, day);

        // Starts from the year difference. For example, a difference of 30 with a birth month-day
        // of 08-20 and a current 08-10 becomes 29 in the check below.
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))){
          age--;
        }

        return String.valueOf(age);
    }

    /**
     * Milliseconds since the epoch, which is the same value in every time zone.
     */
    public static long getCurrentDeviceDateUTC() {
        Date currentTime = new Date();
        return currentTime.getTime();
    }

    /**
     * Logs at debug level the Base64 SHA-1 digest of each certificate the fixed package name is
     * signed with. Base64.DEFAULT appends a line break to each value, and every failure only
     * prints a stack trace.
     */
    public static void displayKeyHash(Context context) {

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    "com.syvotec.linxgames", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Logger.d("KeyHash:       "
                        + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Every exception from key lookup, cipher setup or doFinal is logged and not rethrown, and
     * null is returned.
     */
    public static byte[] encryptData(Context context, String input) {
        try {
            Key key = FileUtils.getKey(context);
            Cipher encryptcipher = Cipher.getInstance(Constants.CIPHER_ALGONAME);
            encryptcipher.init(Cipher.ENCRYPT_MODE, key);

            // The input is encoded with the platform default charset, and decryptData rebuilds the
            // string with the same default, so both sides must run under one charset.
            return encryptcipher.doFinal(input.getBytes());

        } catch (Exception e) {

            Logger.e("encryptData-Exception: ", e);
        }
        return null;
    }

    /**
     * Reverses encryptData with the same key and cipher name. It returns null when the key lookup,
     * cipher setup or final decryption throws.
     */
    public static String decryptData(Context context, byte[] encrypted_bytes){

        try {
            Key key = FileUtils.getKey(context);
            Cipher decryptCipher = Cipher.getInstance(Constants.CIPHER_ALGONAME);
            decryptCipher.init(Cipher.DECRYPT_MODE, key);

            // decrypting the bytes to string
            String decrypted = new String( decryptCipher.doFinal(encrypted_bytes) );
            Logger.d("<decrypted> " + new String(encrypted_bytes));
            return decrypted;

        } catch (Exception e) {

            Logger.e("decryptData-Exception: ", e);
        }
        return null;
    }

    /**
     * Splits a countdown into whole minutes and leftover seconds, so 125000 ms gives "02 : 05".
     * Minutes are not wrapped at an hour, so 3600000 ms gives "60 : 00".
     */
    public static String formatRemainingTimeLeft(long millisUntilFinished)
    {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));

            String formattedTimeRemaining = String.format("%02d : %02d",minutes, seconds);

        return formattedTimeRemaining;
    }

    /**
     * Builds a Graph API picture URL for the given user id at 200 by 200 pixels, inserting the id
     * exactly as given.
     */
    public static String getFbProfilePicUrl(String fbUserId)
    {
        String fbProfileUrl = "https://graph.facebook.com/" + fbUserId + "/picture?width=200&height=200";

        return fbProfileUrl;
    }


}
