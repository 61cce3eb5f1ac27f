/*
 * Sends account and file requests as URL-encoded form POSTs to Config.getServerUrl() plus a path,
 * each on a new background thread. Every public method only picks the path, the Gson target class
 * and the form fields, then hands off to post(). post() parses an HTTP 200 body into that class
 * and posts the result to the main thread: onSuccess when a response object exists, and
 * onFailure(null) for any other status code, any exception or an empty body.
 */
package com.app.android.minjieprint.manager;

import android.content.Context;

import com.app.android.minjieprint.interface_.OkHttpCallBack;
import com.app.android.minjieprint.responce.BaseResponce;
import com.app.android.minjieprint.responce.CommResponce;
import com.app.android.minjieprint.responce.GetFileResponce;
import com.app.android.minjieprint.responce.GetLogListResponce;
import com.app.android.minjieprint.responce.LoginResponce;
import com.app.android.minjieprint.tool.Log;
import com.google.gson.Gson;
import com.lzy.okgo.utils.HttpUtils;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 账号相关接口：表单 POST 到 Config.getServerUrl() + 路径，返回的 JSON 用 Gson 解析，回调在主线程
 */
public class API_LoginManager {

    public static void login(Context context, String account, String password, OkHttpCallBack callBack) {
        post("/login", LoginResponce.class, callBack, "account", account, "password", password);
    }

    /**
     * 检查手机号
     */
    public static void checkmobile(Context context, String account, OkHttpCallBack callBack) {
        post("/checkmobile", CommResponce.class, callBack, "account", account);
    }

    /**
     * 发送验证码
     */
    public static void sendCode(Context context, String account, OkHttpCallBack callBack) {
        post("/sendcode", CommResponce.class, callBack, "account", account);
    }

    public static void smsregister(Context context, String account, String nickname, String password, String code, OkHttpCallBack callBack) {
        post("/smsregister", LoginResponce.class, callBack, "account", account, "nickname", nickname, "password", password, "code", code);
    }

    public static void reset(Context context, String account, String password, String code, OkHttpCallBack callBack) {
        post("/reset", CommResponce.class, callBack, "account", account, "password", password, "code", code);
    }

    /**
     * 服务器上的标签文件
     */
    public static void docs(Context context, OkHttpCallBack callBack) {
        // The stored token is read now, on the caller's thread, and a null token is sent as an
        // empty value.
        post("/docs", GetFileResponce.class, callBack, "token", UserManager.getToken(context));
    }

    /**
     * 图标分组
     */
    public static void logos(Context context, OkHttpCallBack callBack) {
        // No fields are passed, so the request body is empty.
        post("/logos", GetLogListResponce.class, callBack);
    }

    /**
     * fields 为成对的 名称, 值
     */
    private static void post(String path, Class<? extends BaseResponce> clz, OkHttpCallBack callBack, String... fields) {
        // The URL is built on the caller's thread, so the server address in effect at call time is
        // used.
        String url = Config.getServerUrl() + path;
        new Thread(() -> {
            BaseResponce result = null;
            try {
                StringBuilder body = new StringBuilder();
                // Fields are read two at a time as name and value; an odd count throws inside the
                // try and ends as onFailure.
                for (int i = 0; i < fields.length; i += 2) {
                    if (i > 0) body.append('&');
                    // For example, the value "a b&c" is encoded as a+b%26c, and a null value is
                    // sent as an empty string.
                    body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // 10 seconds each for connecting and reading; a timeout throws and ends in
                // onFailure.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.toString().getBytes("UTF-8"));
                }
                // Any status other than 200, including other 2xx codes, skips parsing and leads to
                // onFailure.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                        result = new Gson().fromJson(reader, clz);
                    }
                }
                // Skipped when an exception is thrown earlier, because the catch only logs.
                conn.disconnect();
            } catch (Exception e) {
                Log.e(url, e);
            }
            // Copied into an effectively final local so the lambda below can capture it.
            BaseResponce responce = result;
            // Both branches run on the main thread, as OkHttpCallBack requires, and callBack must
            // not be null.
            HttpUtils.runOnUiThread(() -> {
                if (responce != null) {
                    callBack.onSuccess(responce);
                } else {
                    callBack.onFailure(null);
                }
            });
        }).start();
    }
}
