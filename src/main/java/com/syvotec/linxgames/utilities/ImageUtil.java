/*
 * Image helpers for the profile picture. They provide Picasso transformations for circular and
 * rounded-corner display, decode a content Uri into a Bitmap, give the fixed file for the cropped
 * picture, and start the camera writing to a new file. The camera helper returns the output Uri
 * right away. The caller must keep that Uri until the result for REQUEST_IMAGE_CAPTURE arrives,
 * because the result is read from that file.
 */
package com.syvotec.linxgames.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.squareup.picasso.Transformation;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.constants.Constants;

import java.io.File;
import java.io.InputStream;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * RegistrationActivity handles the camera result under this request code.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 996;

    /**
     * The radius passed to RoundedCornersTransformation. The second constructor argument, 0, is
     * its margin.
     */
    private static final int ROUNDED_CORNER_RADIUS = 16;

    public static Transformation getCropCircleTransformation() {
        return new CropCircleTransformation();
    }

    public static Transformation getRoundedCornerTransformation() {
        return new RoundedCornersTransformation(ROUNDED_CORNER_RADIUS, 0);
    }

    /**
     * Returns null when the uri cannot be read or decoded.
     */
    public static Bitmap decodeBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = CoreApplication.getContext().getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode, so a null result covers both
            // read failures and decode failures.
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            Logger.e(TAG, "decodeBitmapFromUri-Exception: ", e);
        } finally {
            // The stream is closed on every path. A failure while closing is ignored because the
            // bitmap, if any, is already decoded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    /* ignore */
                }
            }
        }
        return bitmap;
    }

    /**
     * The file the cropped profile picture is written to, in the app's files directory.
     */
    public static Uri createProfilePicCropDestinationUri() {
        // The name is always the same, so each new crop overwrites the previous picture.
        File file = new File(CoreApplication.getContext().getFilesDir(), Constants.USER_PROFILE_PIC_FILENAME);
        return Uri.fromFile(file);
    }

    /**
     * Starts the camera for REQUEST_IMAGE_CAPTURE and returns the Uri it writes the picture to.
     */
    public static Uri dispatchTakePictureIntent(Activity activity) {
        Context context = activity.getApplicationContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The timestamp gives each capture its own file, so a new photo does not overwrite an
        // earlier one unless both start in the same millisecond.
        File file = new File(dir, "camera-" + System.currentTimeMillis() + ".jpg");
        Uri outputUri = Uri.fromFile(file);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // With no camera app installed, the failure is only logged. The Uri is still returned even
        // though nothing will be written to it.
        try {
            activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "dispatchTakePictureIntent-Exception: ", e);
        }
        return outputUri;
    }
}
