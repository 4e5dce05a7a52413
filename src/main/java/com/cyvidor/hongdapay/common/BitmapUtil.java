/*
 * Reduces an image file to fit a pixel box and a byte budget. A bounds-only decode reads the size,
 * a subsampled decode keeps memory low, an exact scale brings the image inside the box, and
 * repeated JPEG encoding lowers quality until the output fits. The whole JPEG is held in memory
 * and written to dst only at the end, so reading src is finished before dst is opened.
 */
package com.cyvidor.hongdapay.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks photos before they are uploaded.
 */
public class BitmapUtil {

    /**
     * Ints: max width px, max height px, max JPEG size KB (quality steps down from 100 by 10).
     * The image keeps its aspect ratio and is never enlarged; src and dst may be the same file.
     * Throws IOException when src is not a readable image.
     */
    public static void compressAndSaveImage(String src, String dst, int maxWidth, int maxHeight,
            int maxKB) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the width and height are filled in; no pixels are allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new IOException("not an image: " + src);
        }
        // Decode at the largest power-of-two reduction that is still no smaller than the target.
        float fit = Math.min((float) maxWidth / opts.outWidth, (float) maxHeight / opts.outHeight);
        int sample = 1;
        // Example: 4000x3000 into 800x800 gives fit 0.2. Sample 2 (0.4) and sample 4 (0.8) pass
        // the test, sample 8 (1.6) fails, so the decode gives about 1000x750. The step below then
        // scales that to 800x600. A fit of 1 or more keeps sample 1.
        while (sample * 2 * fit <= 1f) {
            sample *= 2;
        }
        // A fresh Options object drops inJustDecodeBounds, so this decode returns pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
        if (bitmap == null) {
            throw new IOException("not an image: " + src);
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w > maxWidth || h > maxHeight) {
            float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
            // Math.max(1, ...) keeps a very thin image from rounding to zero pixels.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
            // createScaledBitmap can return the same object; recycling it in that case would free
            // the bitmap still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps 100, 90 and so on, and stops at 10 even if the output is still too large.
        // For example, maxKB 200 means a limit of 204800 bytes.
        while (out.size() > maxKB * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();

        // The stream is closed even if the write fails, and the IOException still reaches the
        // caller.
        FileOutputStream fos = new FileOutputStream(dst);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
    }
}
