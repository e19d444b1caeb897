/*
 * Makes and applies a blurred photo background: createBackground blurs and darkens the photo, and
 * setBackground wraps the result in a drawable for a view.
 */
package com.solsalia.callrecordercore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class ImageUtils {

    /**
     * A blurred and darkened copy of the photo: scaled down by radius and back up with filtering.
     */
    public static Bitmap createBackground(Bitmap src, int radius) {
        // Example: a 400x300 photo with radius 10 is shrunk to 40x30, then stretched back.
        // Math.max keeps each side at least 1 pixel for tiny photos. radius must be positive.
        Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / radius),
                Math.max(1, src.getHeight() / radius), true);
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(small, null, new Rect(0, 0, src.getWidth(), src.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        // Lays a translucent black layer over the whole picture.
        canvas.drawColor(0x66000000);
        return out;
    }

    public static void setBackground(Context context, View view, Bitmap bitmap) {
        view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
    }
}
