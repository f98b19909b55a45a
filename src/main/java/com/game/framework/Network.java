/*
 * Sends HTTP requests with HttpURLConnection. postJsonSync writes a UTF-8 JSON body on the calling
 * thread and returns the status and body in a Response. sendGetAsync appends parameters from
 * Tool.createURLParamString, runs the GET on a new thread and only logs the outcome.
 */
package com.game.framework;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Network {
    public static class Response {
        public int code = 0;
        /**
         * Lines are appended without their terminators, so a body of "a" and "b" on two lines
         * becomes "ab".
         */
        public String result = "";

        @Override
        public String toString() {
            return "code:" + code + ", result:" + result;
        }
    }

    /**
     * 同步发送一个POST JSON格式请求
     *
     * @param urlStr   URL地址
     * @param jsonStr  JSON数据
     * @return 服务器返回的内容
     * @throws IOException
     */
    public static Response postJsonSync(String urlStr, String jsonStr) throws IOException {
        URL url = new URL(urlStr); // 将字符串 -> 返回url对象
        // The request method becomes POST because setDoOutput is true and getOutputStream is
        // called.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true); // 服务端返回数据
        connection.setDoOutput(true); // 写入待提交的表单数据
        connection.setUseCaches(false); // 不使用缓存
        connection.setRequestProperty("Content-Type", "application/json"); // 发送的格式

        // 写入json格式的待提交数据
        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream()); // 准备一个输出流，准备写入服务器
        outputStream.write(jsonStr.getBytes("UTF-8")); // 将我们的数据强制转换成字节，并且编码为UTF-8
        outputStream.flush(); // 全部刷新到缓冲区
        outputStream.close();

        // getOutputStream has already connected by this point, so this call has no further effect.
        connection.connect(); // 发送请求

        Response res = new Response();
        res.code = connection.getResponseCode();
        // getInputStream throws IOException for error statuses, so the caller gets the exception
        // instead of a Response, even though the code was read.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) { // 创建读取流
            String line;
            while ((line = reader.readLine()) != null) { // 逐行拼接，最后返回服务器字符串信息
                res.result += line;
            }
        } finally {
            // Runs in finally, so the connection is released even when reading fails.
            connection.disconnect();
        }
        return res;
    }

    public static void sendGetAsync(final String urlString, final Map<String, String> params) {
        // Each call starts its own thread, and nothing waits for or joins it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String getUrlStr = urlString + Tool.createURLParamString(params, false, true);
                // Removes every space left in the URL; values are encoded and hold none.
                getUrlStr = getUrlStr.replace(" ", "");
                try {
                    // 根据url字符串发送http get请求
                    URL url = new URL(getUrlStr);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection(); // 从url开启链接
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.connect();

                    Network.Response res = new Network.Response();
                    res.code = connection.getResponseCode();
                    // An error status throws here and lands in the catch below; either way only
                    // the log records the outcome.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) { // 创建读取流
                        String line;
                        while ((line = reader.readLine()) != null) { // 逐行拼接服务器字符串信息
                            res.result += line;
                        }
                    } finally {
                        connection.disconnect();
                    }
                    Tool.log("发送网络请求成功：" + getUrlStr + ", 回复:" + res);
                } catch (Exception e) {
                    Tool.log("发送网络请求错误：" + getUrlStr + ", exception:" + e.getMessage());
                }
            }
        }).start();
    }
}
