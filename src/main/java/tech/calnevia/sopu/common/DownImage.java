package tech.calnevia.sopu.common;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image off the main thread and hands it to the callback on the main thread, so the
 * callback may touch views. A failed download calls nothing.
 */
public class DownImage {
    private String url;

    public DownImage(String url) {
        this.url = url;
    }

    public interface ImageCallBack {
        void getDrawable(Drawable drawable);
    }

    public void loadImage(final ImageCallBack callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Drawable drawable = Drawable.createFromStream(in, url);
                    if (drawable == null) return;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.getDrawable(drawable);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
