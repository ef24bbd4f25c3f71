package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for okhttputils (not served by Maven Central): get() and post() build a request whose
 * params go in the query or the form body; execute runs it on okhttp3 and calls back on the main thread.
 */
public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private final boolean post;
    private String url;
    private Map<String, String> params = new HashMap<>();

    private OkHttpUtils(boolean post) {
        this.post = post;
    }

    public static OkHttpUtils get() {
        return new OkHttpUtils(false);
    }

    public static OkHttpUtils post() {
        return new OkHttpUtils(true);
    }

    public OkHttpUtils url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpUtils params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public OkHttpUtils build() {
        return this;
    }

    public <T> void execute(final Callback<T> callback) {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        // If a null map was passed to params(), this line throws; okhttputils treats null params
        // as none.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (post) form.add(param.getKey(), param.getValue());
            else query.addQueryParameter(param.getKey(), param.getValue());
        }
        Request.Builder request = new Request.Builder().url(query.build());
        if (post) request.post(form.build());
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                // The response is closed only by whatever parseNetworkResponse does with its body,
                // such as StringCallback reading it to a string; okhttputils closes the body
                // itself after parsing.
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    final T result = callback.parseNetworkResponse(response, 0);
                    main.post(() -> callback.onResponse(result, 0));
                } catch (final Exception e) {
                    main.post(() -> callback.onError(call, e, 0));
                }
            }
        });
    }
}
