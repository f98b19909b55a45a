/*
 * Tests Network's synchronous POST and background GET, and Tool's URL parameter builder, against
 * an HttpServer on a free loopback port. The handler records each request's method, URI,
 * Content-Type and body in requests. It always replies with two lines, with status 500 for /fail.
 * It holds GET replies until getMayAnswer opens, so the async test can check the log both before
 * and after the answer.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Network against a server of the test's own on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Hands each recorded request from the server's handler thread to the test thread.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * Opened once by the GET test; until then a GET reply waits, for at most five seconds.
     */
    private final CountDownLatch getMayAnswer = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back below into base; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            try {
                if (exchange.getRequestMethod().equals("GET")) {
                    // The bounded wait keeps a test that never opens the latch from holding the
                    // server thread for good.
                    getMayAnswer.await(5, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Two lines, so the client's joining can be checked: they come back as firstsecond
            // with the newline dropped.
            byte[] reply = "first\nsecond".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, after each test.
        server.stop(0);
    }

    @Test
    public void postJsonSyncSendsUtf8JsonAndReturnsCodeAndJoinedBody() throws Exception {
        // The non-ASCII name checks that the body goes out as UTF-8.
        Network.Response response = Network.postJsonSync(base + "/post", "{\"name\":\"勇者\"}");

        assertEquals(200, response.code);
        assertEquals("firstsecond", response.result);
        assertEquals("POST /post application/json {\"name\":\"勇者\"}", requests.poll(5, TimeUnit.SECONDS));
        // A 500 reply makes postJsonSync throw IOException rather than return a Response.
        assertThrows(IOException.class, () -> Network.postJsonSync(base + "/fail", "{}"));
    }

    @Test
    public void sendGetAsyncSendsParamsOnItsOwnThread() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("id", "7");
        params.put("name", "a b");

        // The query mark is part of the base URL, and the encoded parameters are appended after
        // it.
        Network.sendGetAsync(base + "/get?", params);

        // A GET sends no Content-Type, which prints as null, and no body; the space in a b is
        // encoded as a plus sign.
        assertEquals("GET /get?id=7&name=a+b null ", requests.poll(5, TimeUnit.SECONDS));
        String answered = "发送网络请求成功：" + base + "/get?id=7&name=a+b, 回复:code:200, result:firstsecond";
        // The success log is still absent while the server holds its reply, so sendGetAsync
        // returned without waiting for it.
        assertFalse(UnityHost.logged(GlobalConstant.TAG, answered));
        getMayAnswer.countDown();
        for (int i = 0; i < 50 && !UnityHost.logged(GlobalConstant.TAG, answered); i++) {
            Thread.sleep(100);
        }
        assertTrue(UnityHost.logged(GlobalConstant.TAG, answered));
    }

    @Test
    public void createURLParamStringJoinsPairsSortingAndEncodingWhenAsked() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "x y");
        params.put("a", "1");

        // With both flags true the pairs come sorted by key and URL-encoded; with both false they
        // keep insertion order and stay raw. An empty map gives an empty string.
        assertEquals("a=1&b=x+y", Tool.createURLParamString(params, true, true));
        assertEquals("b=x y&a=1", Tool.createURLParamString(params, false, false));
        assertEquals("", Tool.createURLParamString(new HashMap<>(), true, true));
    }
}
