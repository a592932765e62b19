/*
 * A Picasso callback that, once an image lands in its ImageView, writes that bitmap out as a PNG
 * so the image can be shown later without the network.
 */
package com.elnetro.osmitalia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves each image Picasso loads into the target as getExternalFilesDir(null)/fileName.png, the
 * file the offline branches of the adapters read.
 */
public class ImageWarehouse implements Callback {

    private String fileName;
    private ImageView target;
    private Context context;

    public ImageWarehouse(String fileName, ImageView target, String folder, Context context) {
        this.fileName = fileName;
        this.target = target;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        Drawable drawable = target.getDrawable();
        File dir = context.getExternalFilesDir(null);
        // Nothing is saved when the view holds a non-bitmap drawable, such as a placeholder, or
        // when external storage is unavailable and getExternalFilesDir returns null.
        if (!(drawable instanceof BitmapDrawable) || dir == null) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // An existing file of the same name is overwritten. PNG is lossless, so the quality value
        // 100 has no effect.
        try (FileOutputStream outputStream = new FileOutputStream(new File(dir, fileName + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }
}
