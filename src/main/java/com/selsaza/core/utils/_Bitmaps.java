/*
 * Loads a bounded bitmap in three passes: read only the bounds, decode with a power-of-two sample
 * size, then scale exactly and round-trip through JPEG.
 */
package com.selsaza.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class _Bitmaps {

    /**
     * Decodes the image scaled down to fit maxWidth x maxHeight, then re-encodes it as a JPEG of
     * the given quality (0-100). Null if the file cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: a 4000x3000 file with max 1000x1000 gives sample 2 (2000x1500), since halving
        // again yields a height of 750, below 1000.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        // The same example gives a scale of min(0.5, 0.667) = 0.5, so the bitmap becomes 1000x750.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return the same object; only a different one may be recycled.
            if (scaled != bitmap) bitmap.recycle();
            bitmap = scaled;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        bitmap.recycle();
        byte[] data = out.toByteArray();
        // The result is decoded anew from the JPEG bytes, so it shows the quality loss.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
