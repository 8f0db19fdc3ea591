// Stand-in for Fast Android Networking (not served by any registry here); see README.
// Real HTTP through OkHttp on a background thread; every callback is delivered on the main thread.
package com.androidnetworking.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {
    public static final LruCache<String, Bitmap> BITMAPS = new LruCache<>(10);
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final File destination;
    private final Bitmap.Config bitmapConfig;
    private DownloadProgressListener progressListener;

    ANRequest(String url, File destination, Bitmap.Config bitmapConfig) {
        this.url = url;
        this.destination = destination;
        this.bitmapConfig = bitmapConfig;
    }

    public static class Builder {
        private String url;
        private final File destination;
        private final Map<String, String> pathParameters = new HashMap<>();
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

        public Builder(String url, File destination) {
            this.url = url;
            this.destination = destination;
        }

        /** Replaces {key} in the URL with the value. */
        public Builder addPathParameter(String key, String value) {
            pathParameters.put(key, value);
            return this;
        }

        /**
         * The priority is ignored here; in Fast Android Networking it orders queued requests.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        /**
         * The tag is ignored here, so requests cannot be cancelled by tag as they can in Fast
         * Android Networking.
         */
        public Builder setTag(Object tag) {
            return this;
        }

        public Builder setBitmapConfig(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        public ANRequest build() {
            String built = url;
            for (Map.Entry<String, String> parameter : pathParameters.entrySet()) {
                built = built.replace("{" + parameter.getKey() + "}", parameter.getValue());
            }
            return new ANRequest(built, destination, bitmapConfig);
        }
    }

    private interface BodyReader {
        void read(ResponseBody body) throws IOException;
    }

    private interface ErrorListener {
        void onError(ANError error);
    }

    /** Runs the request off the main thread; an error status or an I/O failure goes to onError. */
    private void execute(BodyReader reader, ErrorListener listener) {
        EXECUTOR.execute(() -> {
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                reader.read(response.body());
            } catch (Exception e) {
                String message = e.getMessage() == null ? e.toString() : e.getMessage();
                ANError error = new ANError(message, e);
                MAIN.post(() -> listener.onError(error));
            }
        });
    }

    public <T> void getAsObjectList(Class<T> type, ParsedRequestListener<List<T>> listener) {
        parse(TypeToken.getParameterized(List.class, type).getType(), listener);
    }

    public <T> void getAsObject(Class<T> type, ParsedRequestListener<T> listener) {
        parse(type, listener);
    }

    private <T> void parse(Type type, ParsedRequestListener<T> listener) {
        execute(body -> {
            T parsed = new Gson().fromJson(body.string(), type);
            MAIN.post(() -> listener.onResponse(parsed));
        }, listener::onError);
    }

    public void getAsBitmap(BitmapRequestListener listener) {
        Bitmap cached = BITMAPS.get(url);
        if (cached != null) {
            MAIN.post(() -> listener.onResponse(cached));
            return;
        }
        execute(body -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = bitmapConfig;
            Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream(), null, options);
            if (bitmap == null) {
                throw new IOException("Not an image: " + url);
            }
            BITMAPS.put(url, bitmap);
            MAIN.post(() -> listener.onResponse(bitmap));
        }, listener::onError);
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Writes the body to the destination file, reporting progress as it goes. */
    public void startDownload(DownloadListener listener) {
        execute(body -> {
            destination.getParentFile().mkdirs();
            long total = body.contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(destination)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    long bytes = done;
                    if (progressListener != null) {
                        MAIN.post(() -> progressListener.onProgress(bytes, total));
                    }
                }
            }
            MAIN.post(listener::onDownloadComplete);
        }, listener::onError);
    }
}
