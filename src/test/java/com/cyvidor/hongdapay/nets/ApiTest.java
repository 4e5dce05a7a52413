/*
 * Runs Api.getCode end to end against a local JDK HttpServer. The server records the URL-decoded
 * query parameters and answers a fixed JSON body. The hdpay.gateway system property carries the
 * server's address, and an HttpListener appends each callback to events in order. Each test gets a
 * fresh server on a free port, and stopServer clears the property so no later test sees a dead
 * address. Callbacks posted to the main thread only run when the test idles Robolectric's main
 * looper by hand.
 */
package com.cyvidor.hongdapay.nets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private HttpServer server;
    private final Map<String, String> received = new HashMap<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the gateway
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gateway/getcode", exchange -> {
            // split with a limit of 2 keeps any '=' inside a value intact. Values are decoded so
            // the assertions compare plain text, for example the phone digits and the mac hex.
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                received.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            // resultCode is a number in this body. The success callback must receive the body
            // unchanged, as the last assertion of the first test checks.
            byte[] body = "{\"resultCode\":0,\"resultReason\":\"发送成功\"}".getBytes(StandardCharsets.UTF_8);
            // The length is given up front, so the exchange sends a fixed-length body and then
            // closes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The port differs on every run, so the property is set per test after start, once the
        // address is known.
        System.setProperty("hdpay.gateway", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("hdpay.gateway");
    }

    /**
     * Each callback appends one word, and success also appends the body. Order and payload are
     * then checked against one list.
     */
    private HttpListener<String> recorder() {
        return new HttpListener<String>() {
            @Override
            public void onStart(AbstractRequest<String> request) {
                events.add("start");
            }

            @Override
            public void onSuccess(String s, Response<String> response) {
                events.add("success " + s);
            }

            @Override
            public void onFailure(HttpException e, Response<String> response) {
                events.add("failure");
            }

            @Override
            public void onEnd(Response<String> response) {
                events.add("end");
            }
        };
    }

    /**
     * Polls for up to 10 seconds. Each pass runs whatever is queued on the Robolectric main
     * looper, then sleeps 10 ms so the request can progress on its own thread. On timeout it
     * simply returns and lets the assertions report what arrived.
     */
    private void waitForEnd() throws InterruptedException {
        long until = System.currentTimeMillis() + 10000;
        while (!events.contains("end") && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void signedCallSendsItsParametersAndAnswersOnTheMainThreadInOrder() throws Exception {
        new Api().getCode("13800138000", "0", recorder());
        waitForEnd();

        assertEquals("13800138000", received.get("phone"));
        assertEquals("0", received.get("logo"));
        // The mac is checked by recomputing it: MD5 of the time value the client sent, followed by
        // the phone. %032x pads to 32 hex digits, keeping the leading zeros BigInteger would drop;
        // a digest starting 0x0a must print as 0a, not a.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((received.get("time") + "13800138000").getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5, received.get("mac"));
        assertEquals(List.of("start", "success {\"resultCode\":0,\"resultReason\":\"发送成功\"}", "end"), events);
    }

    @Test
    public void unreachableServerGivesFailureThenEnd() throws Exception {
        // With the server stopped before the call, the connection fails. The listener must still
        // see start and end around the failure, and the handler never records a parameter.
        server.stop(0);
        new Api().getCode("13800138000", "1", recorder());
        waitForEnd();
        assertEquals(List.of("start", "failure", "end"), events);
        assertTrue(received.isEmpty());
    }
}
