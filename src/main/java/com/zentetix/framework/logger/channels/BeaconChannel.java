/*
 * Buffers log lines in an ObjectStore and uploads them in batches. Each log call appends the line
 * to one pooled string under a single key, separated by newlines. Once the pool's encoded size
 * reaches the threshold, the pool is removed from the store and its bytes are posted as a
 * multipart form from a TaskBuilder work operation. Instances come from a lazily created
 * singleton, and the store is opened on the first log call with that call's context.
 */
package com.zentetix.framework.logger.channels;

import android.content.Context;

import com.zentetix.framework.MainApplication;
import com.zentetix.framework.Utils;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.TaskBuilder;
import com.zentetix.miauploader.CustomHttpEntityWrapper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class BeaconChannel extends BaseChannel {

    private static BeaconChannel instance;
    private ObjectStore objectStore;

    private static final String POOL_NAME = "logger_pool";
    /**
     * Flush threshold, compared against the pool's length in the platform default encoding; a sent
     * batch can exceed it by up to one appended line and its separator.
     */
    private static final int POOL_SIZE = 4096; // bytes

    private static final String ENDPOINT = "https://api.logs.example/v2/storelog.php";
    private static final int KB = 1024;

    public static BeaconChannel getInstance() {
        if (instance == null)
            instance = new BeaconChannel();
        return instance;
    }

    @Override
    public void log(Context context, String data) {

        if (data == null) {
            return;
        }

        // The store is built once from the first context passed; contexts from later calls are not
        // used.
        if (objectStore == null) {
            objectStore = new ObjectStore(context);
        }

        Debug.log("BCNL : SAVING : " + data);

        // Seeds an empty pool so the read below always finds a stored value.
        if (!objectStore.contains(POOL_NAME)) {
            objectStore.store(POOL_NAME, "");
        }

        String pool = objectStore.get(POOL_NAME, String.class);

        // The separator goes only between entries, so the pool never starts with one: logging "a"
        // then "b" stores "a\nb".
        if (pool.length() > 0) {
            pool += "\n";
        }

        pool += data;

        // The appended pool is stored before the size check, so the store holds every line not yet
        // flushed.
        objectStore.store(POOL_NAME, pool);

        Debug.log("BCNL : LENGTH IS " + pool.getBytes().length + " OUT OF " + POOL_SIZE);

        // Example: with 4000 bytes pooled, appending a 200-byte line gives 4000 + 1 + 200 = 4201
        // bytes, at least 4096, so the pool is cleared and all 4201 bytes are sent.
        if (pool.getBytes().length >= POOL_SIZE) {

            // Removed before the upload starts, so lines logged afterwards begin a new pool; the
            // batch is not put back if the upload fails.
            objectStore.remove(POOL_NAME);

            Debug.log("BCNL : TOTAL DATA IS : " + pool);

            flush(pool.getBytes());
        }
    }

    /**
     * Posts the given bytes from the work operation of a TaskBuilder task; the post operation is
     * empty, so nothing is reported back when the upload ends.
     */
    public void flush(final byte[] data) {

        new TaskBuilder().addWorkOperation(new TaskBuilder.WorkOperation() {
            @Override
            public void doWork() {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(ENDPOINT);
                MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The form carries the raw batch as a binary part named data plus three text
                // parts: a fixed scope, the current user id, and the send time in whole seconds
                // since the epoch.
                multipartEntityBuilder.addBinaryBody("data", data);
                multipartEntityBuilder.addPart("scope", new StringBody("ibeacon", ContentType.create("text/plain")));
                multipartEntityBuilder.addPart("userid", new StringBody(MainApplication.getResourceDescriptor().getUser_id(), ContentType.create("text/plain")));
                multipartEntityBuilder.addPart("timestamp", new StringBody(String.valueOf((System.currentTimeMillis() / 1000L)), ContentType.create("text/plain")));
                CustomHttpEntityWrapper customHttpEntityWrapper = new CustomHttpEntityWrapper(multipartEntityBuilder.build(), new CustomHttpEntityWrapper.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        Debug.log("uploading : " + num);
                    }
                });
                httpPost.setEntity(customHttpEntityWrapper);

                try {
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity entity = httpResponse.getEntity();
                    // Only status 200 has its body read and logged as success; any other status
                    // logs just the code.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        InputStream is = httpResponse.getEntity().getContent();
                        String responseString = Utils.inputStreamToString(is);
                        Debug.log("BCNL : SUCCESS : " + responseString);
                    } else {
                        Debug.log("BCNL : ERROR : " + httpResponse.getStatusLine().getStatusCode());
                    }
                    // Consuming the entity releases the response content before the connection
                    // manager is shut down in finally.
                    if (entity != null) entity.consumeContent();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    // A new client is created for each flush, so its connection manager is shut
                    // down on every path, including after an IOException.
                    httpClient.getConnectionManager().shutdown();
                }

            }
        }).addPostOperation(new TaskBuilder.PostOperation() {
            @Override
            public void doWork() {

            }
        }).build().run();

    }

}
