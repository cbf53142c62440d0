/*
 * Uploads one file with its form fields as a multipart POST, on a new thread per upload call, and
 * reports the outcome on the main thread. The worker builds the request from the MIAMediaConf and
 * reads the whole answer as UTF-8. It turns the answer into either the response text or a failure
 * reason. The reason wins, so the listener gets one of onUploadCompleted or onUploadFailed, and
 * nothing when it is null.
 */
package com.zentetix.miauploader;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Sends a file as a multipart POST to the end point of an MIAMediaConf, with its form fields, off
 * the main thread, and reports the outcome on the main thread.
 */
public class Uploader {

    public interface OnUploadListener {
        void onUploadCompleted(String response);

        void onUploadFailed(String reason);
    }

    private final MIAMediaConf conf;
    private final OnUploadListener listener;
    /**
     * Bound to the main looper whatever thread builds the Uploader, so callbacks always run on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Uploader(MIAMediaConf conf, OnUploadListener listener) {
        this.conf = conf;
        this.listener = listener;
    }

    public void upload(final File file, final String mimeType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                String failure = null;
                // A new client per upload, closed in the finally block before the result is
                // posted.
                CloseableHttpClient client = HttpClients.createSystem();
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    for (Map.Entry<String, String> field : conf.getFormParams().entrySet()) {
                        builder.addTextBody(field.getKey(), field.getValue(), ContentType.TEXT_PLAIN.withCharset("UTF-8"));
                    }
                    // The file is the part named "image", sent with the given MIME type and its
                    // own file name.
                    builder.addBinaryBody("image", file, ContentType.create(mimeType), file.getName());
                    HttpPost post = new HttpPost(conf.getUploadUrl());
                    post.setEntity(builder.build());
                    HttpResponse httpResponse = client.execute(post);
                    response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    // The body is read before the status check; a non-200 answer reports only
                    // "HTTP " plus the code, such as "HTTP 500".
                    if (httpResponse.getStatusLine().getStatusCode() != 200) {
                        failure = "HTTP " + httpResponse.getStatusLine().getStatusCode();
                    } else {
                        // a refused upload is answered 200 with the error envelope {"error":{"code","message"}}
                        JSONObject answer = new JSONObject(response);
                        // An error envelope without a message gives an empty reason, which still
                        // counts as a failure; a 200 body that is not a JSON object throws and is
                        // reported through the catch below.
                        if (answer.has("error")) {
                            failure = answer.getJSONObject("error").optString("message");
                        }
                    }
                } catch (Exception e) {
                    // Network, file and JSON failures all become the exception's text as the
                    // reason.
                    failure = e.toString();
                } finally {
                    try {
                        client.close();
                    } catch (Exception ignored) {
                    }
                }
                final String result = response;
                final String error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (error == null) {
                            listener.onUploadCompleted(result);
                        } else {
                            listener.onUploadFailed(error);
                        }
                    }
                });
            }
        }).start();
    }
}
