// Replacement for the TCompress library (com.jkt.tcompress), written for this app's callers:
// decodes an image file, scales it down to fit within the maximum width and height, and writes it
// in the given format and quality to a new temporary file, off the main thread.
package com.jkt.tcompress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TCompress {
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private int quality = 100;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;

    public void compressToFileAsync(final File file, final OnCompressListener<File> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        listener.onCompressStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File out;
                try {
                    out = compress(file);
                } catch (IOException | RuntimeException e) {
                    out = null;
                }
                final File result = out;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompressFinish(result != null, result);
                    }
                });
            }
        }).start();
    }

    private File compress(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + file);
        }
        float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        String suffix = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        File out = File.createTempFile(String.valueOf(System.currentTimeMillis()), suffix);
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(format, quality, os);
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    public static class Builder {
        private final TCompress compress = new TCompress();

        public Builder setMaxWidth(int maxWidth) {
            compress.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            compress.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            compress.quality = quality;
            return this;
        }

        public Builder setFormat(Bitmap.CompressFormat format) {
            compress.format = format;
            return this;
        }

        public Builder setConfig(Bitmap.Config config) {
            compress.config = config;
            return this;
        }

        public TCompress build() {
            return compress;
        }
    }
}
