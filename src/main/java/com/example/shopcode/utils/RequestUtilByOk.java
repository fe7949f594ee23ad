/*
 * Wraps one shared OkHttpClient for query GETs, form POSTs and multipart image uploads. Each
 * instance owns one RequestCallback. get, post and uploadImg each build a Request and pass it to
 * send, which enqueues it on OkHttp's threads and posts the outcome back to the main looper. The
 * client's interceptor reads the static token and the shop.api property on every request, so a
 * token set once applies to all later calls from every instance.
 */
package com.example.shopcode.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp wrapper. Replies come back on the main thread with the caller's tag; null parameter
 * values are left out. The login token goes with every request as the "token" header.
 */
public class RequestUtilByOk {

    /**
     * The interceptor reads this on an OkHttp worker thread as each request leaves, so a new value
     * applies to requests sent after it. Null or empty sends no token header.
     */
    public static String token;

    /**
     * With the system property shop.api set (e.g. http://127.0.0.1:8080), requests for hosts
     * ending in ".example" go to that scheme, host and port; the path is kept.
     */
    public static OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        String base = System.getProperty("shop.api");
        if (base != null && request.url().host().endsWith(".example")) {
            HttpUrl baseUrl = HttpUrl.get(base);
            // newBuilder keeps the path, query and fragment, so only the origin changes.
            builder.url(request.url().newBuilder().scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port()).build());
        }
        if (token != null && !token.isEmpty()) {
            // header() replaces any token header the request already had instead of adding a
            // second one.
            builder.header("token", token);
        }
        return chain.proceed(builder.build());
    }).build();

    /**
     * Both methods are called on the main thread. onFailed carries no tag, so it reads the same
     * for every request an instance sent.
     */
    public interface RequestCallback {
        void onSuccess(String body, String tag);

        void onFailed();
    }

    /**
     * One callback serves every request of this instance. The tag passed with each call is what
     * lets the callback tell the replies apart.
     */
    private final RequestCallback callback;

    public RequestUtilByOk(RequestCallback callback) {
        this.callback = callback;
    }

    public void get(String url, Map<String, String> params, String tag) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url, and it does so on the
        // caller's thread before anything is sent.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        // params must not be null, and entries with null values are dropped. addQueryParameter
        // percent-encodes both keys and values.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        send(new Request.Builder().url(builder.build()).build(), tag);
    }

    public void post(String url, Map<String, String> params, String tag) {
        // The body is sent as application/x-www-form-urlencoded. An empty map posts an empty form.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) body.add(entry.getKey(), entry.getValue());
        }
        send(new Request.Builder().url(url).post(body.build()).build(), tag);
    }

    public void uploadImg(String url, File file, String tag) {
        // The single part is named "file" and carries the file's own name. OkHttp reads the file
        // only when it writes the body, so the file must still exist at that point.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        send(new Request.Builder().url(url).post(body).build(), tag);
    }

    private void send(Request request, String tag) {
        // OkHttp answers on its own threads, so both outcomes are posted to the main looper before
        // the callback runs.
        Handler main = new Handler(Looper.getMainLooper());
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(callback::onFailed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-2xx status counts as a failure. The response is closed here because its
                // body is never read, and closing releases the connection.
                if (!response.isSuccessful()) {
                    response.close();
                    main.post(callback::onFailed);
                    return;
                }
                // string() reads and closes the body on the worker thread. Only the finished
                // string crosses to the main thread, together with the tag.
                String body = response.body().string();
                main.post(() -> callback.onSuccess(body, tag));
            }
        });
    }
}
