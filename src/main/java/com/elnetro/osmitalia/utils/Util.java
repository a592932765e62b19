/*
 * Helpers for an Android app. The instance methods are bound to the context passed at construction
 * and handle runtime permissions and the EXIF orientation of images. requestPermissions only
 * starts the system request; the answer arrives later in onRequestPermissionsResult, where
 * checkPermissions judges the grantResults array. The static methods are independent of any
 * instance and cover text checks, JPEG compression, dp conversion, the soft keyboard and the
 * status bar height.
 */
package com.elnetro.osmitalia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for permissions, images, the keyboard and text checks.
 */
public class Util {

    /**
     * Used for permission checks and the content resolver. When requestPermissions gets no
     * fragment, this context is cast to Activity, so it must be an activity on that path or a
     * ClassCastException follows.
     */
    private Context context;

    public Util(Context context) {
        this.context = context;
    }

    /**
     * Returns true when every permission is already granted. Otherwise asks for the missing ones,
     * through the fragment when one is given (its onRequestPermissionsResult gets the answer),
     * else through the activity, and returns false.
     */
    public boolean requestPermissions(List<String> permissions, int requestCode, Fragment fragment) {
        // Only permissions not yet granted are asked for. For example, with CAMERA granted and
        // READ_EXTERNAL_STORAGE denied, the dialog asks only for storage.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty input list also lands here and returns true without any request.
        if (missing.isEmpty()) {
            return true;
        }
        String[] toAsk = missing.toArray(new String[0]);
        if (fragment != null) {
            fragment.requestPermissions(toAsk, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) context, toAsk, requestCode);
        }
        return false;
    }

    /**
     * True when the request was answered and every permission was granted.
     */
    public boolean checkPermissions(int[] grantResults) {
        // An empty array means the request was interrupted before the user answered, so it must
        // not count as granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns the bitmap upright as the EXIF orientation of the image at uri says.
     */
    public Bitmap modifyOrientation(Bitmap bitmap, Uri uri) throws IOException {
        int orientation;
        // try-with-resources closes the stream even when ExifInterface throws; the IOException
        // then reaches the caller.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                return bitmap;
            }
            // An image without an orientation tag reads as NORMAL and falls to the default branch
            // below.
            orientation = new ExifInterface(inputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            // Normal, undefined and mirrored or transposed orientations all return the bitmap
            // unchanged; only the three plain rotations are handled.
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The result is a new bitmap and the input one is left as is. For 90 or 270 degrees the
        // sides swap, so a 4000x3000 image becomes 3000x4000. The true flag filters the rotated
        // pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Null, empty and the "null" that JSON nulls read as all count as empty.
     */
    public static boolean isEmpty(String text) {
        // The match is case-sensitive and does not trim, so "NULL" and " " are not empty.
        return text == null || text.length() == 0 || text.equals("null");
    }

    public static byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // JPEG at quality 80. Any transparency in the bitmap is lost, since JPEG stores no alpha.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        return outputStream.toByteArray();
    }

    public static int dpToPx(int dp) {
        // Uses the system display metrics, so no Context is needed. For example, density 2.75
        // turns 16 dp into 44 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, a new detached View stands in so the call still has a view to
            // take a window token from.
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name. A result of 0 means it was not found, and then
        // 0 px is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static boolean isEmailValid(String email) {
        // A null email gives false instead of reaching the matcher.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
