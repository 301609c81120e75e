// Stand-in for Glide 4 (Glide, with its RequestManager and RequestBuilder) under the obfuscated
// names the app calls. Glide can't be had here, so this is a small loader that does the work: it
// decodes a local file or content Uri, or downloads an http(s) URL with okhttp3, on a background
// thread, applies the options' transformation, and hands the bitmap to the ImageView or target on
// the main thread. bo / z = with, Hm = asBitmap, bK / cq = load, b(g_2) = apply, i = into(ImageView),
// b(l_2) = into(target).
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.b.a.h.a.l_2;
import com.b.a.h.g_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class c_2 {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "image-loader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient httpClient;
    // The latest request for each view: an older one that finishes later does not overwrite it.
    private static final Map<ImageView, Request> LATEST = new WeakHashMap<ImageView, Request>();

    private c_2() {
    }

    public static Request bo(Context context) {
        return new Request(context);
    }

    public static Request z(Activity activity) {
        return new Request(activity);
    }

    public static final class Request {
        private final Context context;
        private String model;
        private g_2 options;

        Request(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** asBitmap: this loader always decodes to a Bitmap. */
        public Request Hm() {
            return this;
        }

        public Request bK(String model) {
            this.model = model;
            return this;
        }

        public Request cq(String model) {
            return bK(model);
        }

        public Request b(g_2 options) {
            this.options = options;
            return this;
        }

        public void i(final ImageView view) {
            synchronized (LATEST) {
                LATEST.put(view, this);
            }
            load(new Delivery() {
                @Override
                public void deliver(Bitmap bitmap) {
                    synchronized (LATEST) {
                        if (LATEST.get(view) != Request.this) {
                            return;
                        }
                        LATEST.remove(view);
                    }
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            });
        }

        public void b(final l_2<Bitmap> target) {
            target.onStart();
            load(new Delivery() {
                @Override
                public void deliver(Bitmap bitmap) {
                    if (bitmap != null) {
                        target.a(bitmap, null);
                    } else {
                        target.H(null);
                    }
                }
            });
        }

        private void load(final Delivery delivery) {
            final String source = model;
            final g_2 requestOptions = options;
            LOADER.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        bitmap = decode(source);
                        if (bitmap != null && requestOptions != null) {
                            bitmap = requestOptions.transform(bitmap);
                        }
                    } catch (Exception e) {
                        bitmap = null;
                    }
                    final Bitmap result = bitmap;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            delivery.deliver(result);
                        }
                    });
                }
            });
        }

        private Bitmap decode(String source) throws IOException {
            if (source == null || source.isEmpty()) {
                return null;
            }
            if (source.startsWith("http://") || source.startsWith("https://")) {
                Response response = client().newCall(new okhttp3.Request.Builder().url(source).build()).execute();
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        return null;
                    }
                    byte[] bytes = body.bytes();
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } finally {
                    response.close();
                }
            }
            InputStream in;
            if (source.startsWith("content://") || source.startsWith("android.resource://")) {
                in = context.getContentResolver().openInputStream(Uri.parse(source));
            } else {
                in = new FileInputStream(source.startsWith("file://") ? Uri.parse(source).getPath() : source);
            }
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
    }

    private interface Delivery {
        void deliver(Bitmap bitmap);
    }

    private static synchronized OkHttpClient client() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }
}
