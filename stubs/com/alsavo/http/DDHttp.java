package com.alsavo.http;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of the app framework (stubs/): HTTP requests on a background thread, answered on the
 * main thread.
 */
public class DDHttp {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4);

    public static void GET(String url, RequestCallBack<?> callBack) {
        request(url, null, callBack);
    }

    public static void POST(String url, RequestParams params, RequestCallBack<?> callBack) {
        request(url, params == null ? new RequestParams() : params, callBack);
    }

    private static void request(String url, RequestParams params, RequestCallBack<?> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            String answer;
            try {
                answer = send(url, params);
            } catch (IOException e) {
                answer = null;
            }
            String result = answer;
            main.post(() -> {
                if (result == null) {
                    callBack.onError(NetCode.NET_ERROR);
                } else {
                    callBack.onResponse(result);
                }
            });
        });
    }

    private static String send(String url, RequestParams params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        if (params != null) {
            connection.setRequestMethod("POST");
            params.writeTo(connection);
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
