/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) - not the real library; only the members this
 * project calls.
 * Loads an image URL on a background thread (BitmapFactory.decodeStream) and shows it on the main
 * thread: in an ImageView as its image, in any other view as its background. The cache path and
 * sizes are accepted but no cache is kept; every display loads from the URL.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class BitmapUtils {

    private final Context context;
    private int loadFailedImage;
    private int loadingImage;
    /** Until configured, a load gives up after 15 s (a choice of this stand-in). */
    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        this.loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public BitmapUtils configDefaultReadTimeout(int timeout) {
        this.readTimeout = timeout;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    /** With a callback, the callback gets the result and the view is left to it. */
    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (loadingImage > 0) {
            setDrawable(container, context.getResources().getDrawable(loadingImage));
        }
        // Each display gets a new thread here, whereas xUtils uses a shared thread pool and
        // cancels an older load into the same view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    URLConnection conn = new URL(uri).openConnection();
                    conn.setConnectTimeout(connectTimeout);
                    conn.setReadTimeout(readTimeout);
                    InputStream in = conn.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap loaded = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            if (callBack != null) {
                                // The callback always gets a new default BitmapDisplayConfig and
                                // BitmapLoadFrom.URI, and onLoadStarted and onLoading are never
                                // called; in xUtils the source can also be MEMORY_CACHE or
                                // DISK_CACHE, and the started and progress calls come first.
                                callBack.onLoadCompleted(container, uri, loaded, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
                            } else if (container instanceof ImageView) {
                                ((ImageView) container).setImageBitmap(loaded);
                            } else {
                                container.setBackground(new BitmapDrawable(context.getResources(), loaded));
                            }
                        } else {
                            Drawable failed = loadFailedImage > 0 ? context.getResources().getDrawable(loadFailedImage) : null;
                            if (callBack != null) {
                                callBack.onLoadFailed(container, uri, failed);
                            } else if (failed != null) {
                                setDrawable(container, failed);
                            }
                        }
                    }
                });
            }
        }, "BitmapUtils").start();
    }

    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }
}
