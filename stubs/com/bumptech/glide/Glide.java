// Stand-in for Glide (not served with its androidx dependencies): with(context).load(url, file path, drawable id or Bitmap).into(imageView); URLs and files are fetched and decoded off the main thread and set on it.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Glide {
    /**
     * Decoding halves the size by powers of two until the longer side is at most 1024 px (3000 px
     * gives sample 4, 750 px), whereas Glide sizes the image to the target view.
     */
    private static final int MAX_SIDE = 1024;
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final Map<ImageView, Object> sTargets = new WeakHashMap<>();
    private Object mModel;

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(String string) {
        mModel = string;
        return this;
    }

    public Glide load(Integer resourceId) {
        mModel = resourceId;
        return this;
    }

    public Glide load(Bitmap bitmap) {
        mModel = bitmap;
        return this;
    }

    public void into(final ImageView view) {
        final Object model = mModel;
        sTargets.put(view, model);
        if (model instanceof Integer) {
            view.setImageResource((Integer) model);
        } else if (model instanceof Bitmap) {
            view.setImageBitmap((Bitmap) model);
        } else {
            view.setImageDrawable(null);
            if (model == null || ((String) model).isEmpty()) return;
            sExecutor.execute(() -> {
                Bitmap bitmap = decode((String) model);
                sMainHandler.post(() -> {
                    if (sTargets.get(view) == model) view.setImageBitmap(bitmap);
                });
            });
        }
    }

    private static InputStream open(String url) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection.getInputStream();
    }

    /**
     * Each call fetches and decodes afresh, with no memory or disk cache as Glide has; a failed
     * read gives null, which blanks the view.
     */
    private static Bitmap decode(String source) {
        try (InputStream in = source.matches("(?i)^https?://.*") ? open(source) : new FileInputStream(source)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int len; (len = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, len);
            }
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }
}
