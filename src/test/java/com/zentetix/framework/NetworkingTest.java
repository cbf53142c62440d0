/*
 * Runs HttpBackgroundThread and related request paths against a JDK HttpServer on a loopback port,
 * opened before each test and stopped after it. The server echoes the request back, so each test
 * checks exactly what was sent by comparing the body it gets back. Most tests go through send,
 * which sets the mode, the JSON response type and an X-Test header, then calls run() on a worker
 * thread. The Outcome listener records the body or the error and the thread that delivered it.
 * Other tests drive a FormSend action, an MIADataSource and getBaseUrl, and read results through
 * their own callbacks, the recorded URI queue or return values.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkingTest {

    private HttpServer server;
    private String base;
    private Activity activity;
    private final java.util.concurrent.BlockingQueue<String> uris = new java.util.concurrent.LinkedBlockingQueue<String>();

    /** Answers "<method> <uri> <X-Test header> <Content-Type>" and the request body; /fail answers 500. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below. A backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The body is read before replying so it can be echoed. Every request URI is also
                // queued in uris, which the data source test polls because it has no listener.
                String body = IOUtils.toString(exchange.getRequestBody(), "UTF-8");
                uris.add(exchange.getRequestURI().toString());
                // getFirst returns null for a missing header, so an absent header appears as the
                // word "null": a GET with no Content-Type echoes "GET /list?a=1 h1 null\n".
                byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + exchange.getRequestHeaders().getFirst("X-Test") + " "
                        + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body).getBytes("UTF-8");
                // The content length is the exact reply size. Only the path "/fail" gets 500,
                // whatever its query.
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A real Activity from Robolectric supplies the Context that the request classes are built
        // with.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** What the listener saw: the body of a success, or the code of an error. */
    private static class Outcome implements HttpBackgroundThread.OnDownloadListener {
        String body;
        String error;
        Thread thread;
        /**
         * Exactly one of the two callbacks counts this down, so awaiting it waits for either a
         * success or an error.
         */
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onJSONDownloadListener(ResponseObject resp, Class<?> cls, String url, String tag) {
            try {
                // The whole stream is read as UTF-8. If it can't be read, body becomes
                // "unreadable", so a body comparison fails instead of seeing null.
                body = IOUtils.toString(resp.getInputStream(), "UTF-8");
            } catch (java.io.IOException e) {
                body = "unreadable";
            }
            // The delivering thread is recorded so that runOnTheMainThreadUsesTheThreadPool can
            // check it is not the test thread.
            thread = Thread.currentThread();
            done.countDown();
        }

        @Override
        public void onImageDownloadComplete(ResponseObject resp, int urlSize, int position, Class<?> cls, String url, String tag) {
        }

        @Override
        public void onError(ResponseObject resp, Class<?> cls, String url) {
            // The error is recorded as the stream followed by the code's name. The failure tests
            // expect "null HTTP_ERROR", which means no stream was passed; a missing response is
            // recorded as "null".
            error = resp == null ? "null" : resp.getInputStream() + " " + resp.getHttpCode().getCodeValue();
            done.countDown();
        }
    }

    /** Runs the thread the way the app's background tasks do: run() on a worker thread. */
    private Outcome send(HttpBackgroundThread thread, Outcome outcome, String mode) throws Exception {
        // Everything is configured before run(), because run() sends the request at once.
        thread.setReq_mode(mode);
        thread.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Test", "h1");
        thread.setHeaders(headers);
        // A worker thread is used because on the main looper run() hands the work to a pool (see
        // runOnTheMainThreadUsesTheThreadPool). Off the main thread, the listener is expected to
        // have fired before the worker ends.
        Thread worker = new Thread(thread::run);
        worker.start();
        // The join is bounded at 20 seconds and does not fail on timeout. The outcome is returned
        // either way, and its fields stay null if nothing arrived.
        worker.join(20000);
        return outcome;
    }

    /**
     * The setup callback adds mode-specific input (parameters, entity, raw bytes, file) before the
     * shared settings and the run.
     */
    private Outcome send(String mode, String path, java.util.function.Consumer<HttpBackgroundThread> setup) throws Exception {
        Outcome outcome = new Outcome();
        HttpBackgroundThread thread = new HttpBackgroundThread(activity, base + path, outcome);
        setup.accept(thread);
        return send(thread, outcome, mode);
    }

    @Test
    public void getModesSendTheHeaders() throws Exception {
        // Both modes target the same http URL and must echo the same line. Content-Type is null
        // because a GET has no body.
        for (String mode : new String[] { "GET", "GET_HTTPS" }) {
            Outcome outcome = send(mode, "/list?a=1", t -> { });
            assertEquals(mode, "GET /list?a=1 h1 null\n", outcome.body);
        }
    }

    @Test
    public void formPostModesSendTheParametersUrlEncoded() throws Exception {
        for (String mode : new String[] { "POST", "POST_HTTPS" }) {
            Outcome outcome = send(mode, "/form", t -> t.setPostParams(Arrays.<NameValuePair>asList(
                    new BasicNameValuePair("usr", "è a"), new BasicNameValuePair("pwd", "x"))));
            // "è a" is sent as UTF-8 bytes C3 A8, each percent-encoded, with the space as "+",
            // giving usr=%C3%A8+a.
            assertEquals(mode, "POST /form h1 application/x-www-form-urlencoded; charset=UTF-8\nusr=%C3%A8+a&pwd=x", outcome.body);
        }
    }

    @Test
    public void stringEntityModesSendTheStringAsTheBody() throws Exception {
        for (String mode : new String[] { "POST_SINGLE_STRING_ENTITY", "POST_HTTPS_SINGLE_STRING_ENTITY" }) {
            Outcome outcome = send(mode, "/send", t -> t.setEntity("{\"name\":\"è\"}"));
            assertEquals(mode, "POST /send h1 text/plain; charset=UTF-8\n{\"name\":\"è\"}", outcome.body);
        }
        // PUT_STRING sends the entity in the same way as the string-entity POST modes, only with
        // the PUT method.
        Outcome put = send("PUT_STRING", "/send", t -> t.setEntity("{\"name\":\"è\"}"));
        assertEquals("PUT /send h1 text/plain; charset=UTF-8\n{\"name\":\"è\"}", put.body);
    }

    // a FormSend action run from the main thread, as a button does: the body goes as a PUT, and
    // query values holding spaces, "&" or "=" arrive whole; a failed send reaches the listener
    // with no result
    @Test
    public void formSendActionPutsTheBodyWithTheQueryValuesEncoded() throws Exception {
        com.google.gson.internal.LinkedTreeMap<String, Object> params = new com.google.gson.internal.LinkedTreeMap<String, Object>();
        params.put("q", "a b&c=d");
        // LinkedTreeMap is the map type Gson produces, so the action configuration has the same
        // shape as one parsed from JSON.
        com.google.gson.internal.LinkedTreeMap<String, Object> args = new com.google.gson.internal.LinkedTreeMap<String, Object>();
        args.put("mq_params", params);
        HashMap<String, Object> conf = new HashMap<String, Object>();
        conf.put("class", "FormSend");
        conf.put("args", args);
        conf.put("body_params", "{\"request_type\":\"callback\"}");
        final String[] result = new String[] { "", "" };
        final CountDownLatch done = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            final int slot = i;
            // One args map is shared and its api is changed between the two calls. The expected
            // results therefore require each action to take its api when executeAction is called.
            args.put("api", base + (i == 0 ? "/send" : "/fail"));
            com.zentetix.framework.components.actions.MIAActionsManager.executeAction(activity, conf, r -> {
                result[slot] = r;
                done.countDown();
            }, null);
        }
        // The count of 2 waits for both the success and the failure callbacks.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // "a b&c=d" arrives as a%20b%26c%3Dd, so the space, "&" and "=" cannot split the value.
        // ccode=en is appended after it, X-Test is null because no headers were set, and
        // body_params becomes the PUT body.
        assertEquals("PUT /send?q=a%20b%26c%3Dd&ccode=en null text/plain; charset=UTF-8\n{\"request_type\":\"callback\"}", result[0]);
        // The "/fail" send gives the callback null instead of a body.
        assertNull(result[1]);
    }

    // a data source parameter is sent though its name is part of the address ("id" in "getvideos")
    @Test
    public void dataSourceSendsAParameterWhoseNameIsInItsAddress() throws Exception {
        com.zentetix.framework.components.MIADataSource source = new com.zentetix.framework.components.MIADataSource(activity);
        // The component is parsed from JSON in the same way as app configuration: an end point,
        // GET, and the argument id=v1.
        source.setComponent(JSONParser.getInstance().parse("{\"uid\":\"ds\",\"args\":{\"api\":{\"end_point\":\"" + base
                + "/v2/getvideos.php\",\"method\":\"GET\",\"args\":{\"id\":\"v1\"}}}}", com.zentetix.framework.components.ComponentWrapper.ComponentModel.class));
        com.zentetix.framework.components.MIAMessageDispatcher messages = new com.zentetix.framework.components.MIAMessageDispatcher();
        source.onMessageDispatcherListener = messages;
        source.setMessageDispatcher(messages);
        source.setDataDispatcher(new com.zentetix.framework.components.MIADataDispatcher());
        // An empty extra parameter list, so only the configured id argument should reach the
        // query.
        source.onDataRequired(new java.util.ArrayList<NameValuePair>(), false);
        // Waits up to 20 seconds for the server to record the request, since the data source has
        // no listener here.
        String uri = uris.poll(20, TimeUnit.SECONDS);
        assertTrue(uri, uri.startsWith("/v2/getvideos.php?") && uri.contains("id=v1"));
    }

    @Test
    public void postRawSendsTheBytes() throws Exception {
        // Raw bytes are sent without a Content-Type header, so it echoes as null.
        Outcome outcome = send("POST_RAW", "/raw", t -> t.setRaw("{\"g\":{\"f\":1}}".getBytes()));
        assertEquals("POST /raw h1 null\n{\"g\":{\"f\":1}}", outcome.body);
    }

    @Test
    public void postFileUploadsTheFileAsMultipart() throws Exception {
        // A real file on disk, because POST_FILE is given a path and reads the file itself.
        File file = File.createTempFile("upload", ".txt");
        FileUtils.writeStringToFile(file, "file content", "UTF-8");
        Outcome outcome = send("POST_FILE", "/upload", t -> {
            t.setFilename(file.getAbsolutePath());
            t.setData("extra");
        });
        // The boundary value is generated, so only the prefix and the separate parts are checked:
        // the file part with its name and content, and the data part.
        assertTrue(outcome.body, outcome.body.startsWith("POST /upload h1 multipart/form-data; boundary="));
        assertTrue(outcome.body, outcome.body.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(outcome.body, outcome.body.contains("file content"));
        assertTrue(outcome.body, outcome.body.contains("name=\"data\"") && outcome.body.contains("extra"));
    }

    @Test
    public void failuresReachOnErrorWithoutAStream() throws Exception {
        // A 500 reaches onError only: body stays null because the JSON callback never fires.
        Outcome status = send("GET", "/fail", t -> { });
        assertNull(status.body);
        assertEquals("null HTTP_ERROR", status.error);

        // With the server stopped, the connection is refused, which the test expects to be
        // reported as HTTP_NOT_CONNECTED.
        server.stop(0);
        Outcome refused = send("POST", "/gone", t -> { });
        assertNull(refused.body);
        assertEquals("null HTTP_NOT_CONNECTED", refused.error);
    }

    @Test
    public void runOnTheMainThreadUsesTheThreadPool() throws Exception {
        // Robolectric runs the test body on the main looper's thread, which is the case under
        // test.
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
        Outcome outcome = new Outcome();
        HttpBackgroundThread thread = new HttpBackgroundThread(activity, base + "/list", outcome);
        thread.setReq_mode("GET");
        thread.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
        // On the main thread run() returns before the result arrives, so the latch is awaited. No
        // headers were set, so X-Test echoes null.
        thread.run();
        assertTrue(outcome.done.await(20, TimeUnit.SECONDS));
        assertEquals("GET /list null null\n", outcome.body);
        assertNotSame(Thread.currentThread(), outcome.thread);
    }

    @Test
    public void getBaseUrlAddsTheAppIdToTheContentEndpoint() {
        // app_settings is a shared static, so the original map is kept and put back so other tests
        // see it.
        HashMap<String, String> saved = IPConstants.app_settings;
        IPConstants.app_settings = new HashMap<String, String>();
        IPConstants.app_settings.put("userid", "app42");
        AsyncTask task = StartApp.requests(activity);
        String plain = task.getBaseUrl(IApis.GET_NEWS);
        String withScript = task.getBaseUrl(IApis.GET_BOOKING_PROVIDER);
        IPConstants.app_settings = saved;
        // The userid setting is appended to each endpoint as a query parameter.
        assertEquals("http://api.builder-host.example/v2/getnews.php?userid=app42", plain);
        assertEquals("http://api.builder-host.example/v2/bookingprovider.php?userid=app42", withScript);
    }
}
