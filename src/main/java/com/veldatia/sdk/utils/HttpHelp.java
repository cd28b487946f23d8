/*
 * Sends form or JSON POST requests and file downloads through HttpURLConnection, using a base
 * address and two credential values kept in shared static fields. doJsonPost and postJson append
 * the action to yunapi_url and differ only in content type. Both go through send, which writes the
 * body as UTF-8, reads the whole reply into memory and returns it as a UTF-8 string. download
 * instead takes a complete URL and streams the response into a file. Because the fields are
 * static, changing them affects every later call.
 */
package com.veldatia.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * HTTP transport of the SDK. The service address and keys are set by the YunapiClient constructor;
 * every request carries partnerID and secretKey as headers. Failures are thrown to the caller.
 */
public class HttpHelp {
    public static String yunapi_url = "http://127.0.0.1:8090";
    public static String partnerID = "";
    public static String secretKey = "";

    // 表单参数 key=value&... 提交到服务地址 + action
    public static String doJsonPost(String action, String parm) throws Exception {
        return send(yunapi_url + action, parm, "application/x-www-form-urlencoded");
    }

    public static String postJson(String action, String json) throws Exception {
        return send(yunapi_url + action, json, "application/json");
    }

    public static String post(String url, String data) throws Exception {
        // The url is handled as an action, so doJsonPost still puts yunapi_url in front of it.
        return doJsonPost(url, data);
    }

    // 下载完整的url到 savePath/fileName
    public static void download(String url, String fileName, String savePath) throws Exception {
        HttpURLConnection connection = open(url);
        try (InputStream in = connection.getInputStream()) {
            // Overwrites any file of the same name, and Files.copy throws if the savePath folder
            // does not exist.
            Files.copy(in, Paths.get(savePath, fileName), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("partnerID", partnerID);
        connection.setRequestProperty("secretKey", secretKey);
        return connection;
    }

    private static String send(String url, String body, String contentType) throws Exception {
        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType + ";charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // HttpURLConnection throws IOException here when the status is 400 or higher, so error
            // replies reach the caller as exceptions, not as text.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, bytesRead);
                }
            }
            return new String(reply.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
