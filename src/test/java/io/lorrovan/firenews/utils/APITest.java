/*
 * Tests API's request path against a local HTTP server. It covers the URL built from the base, the
 * language and the segments, how JSON answers are parsed into maps of Java values, and which
 * answers count as parsing errors. It also covers how the page cache serves repeated and offline
 * requests. startServer points API.API_BASE at the server before each test and records every
 * request line, so tests can count what actually went over the network. DataHelper's page cache is
 * also checked directly.
 */
package io.lorrovan.firenews.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import io.lorrovan.firenews.App;
import io.lorrovan.firenews.Db;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APITest {

    private HttpServer server;
    /**
     * Each entry has the form "METHOD path?query", so the expected strings include the apikey
     * query.
     */
    private final List<String> requests = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The answer depends on the path's end: junk gives broken JSON, list a JSON array, and
        // empty no body; anything else gets one object holding an int, a long, a double, an array
        // and a nested object.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path + "?" + exchange.getRequestURI().getQuery());
            String body = path.endsWith("/junk") ? "{broken" : path.endsWith("/list") ? "[1]" : path.endsWith("/empty") ? ""
                    : "{\"count\":42,\"big\":5000000000,\"rate\":3.7,\"tags\":[1,\"x\"],\"more\":{\"ok\":true}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // created answers 201 to show that a non-200 status fails, and a length of -1 tells
            // HttpServer to send no body.
            exchange.sendResponseHeaders(path.endsWith("/created") ? 201 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // API_BASE is static, so each test points it at this server's freshly chosen port.
        API.API_BASE = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs one request and returns the parsed answer, or the failure's text. */
    private Object request(API api, boolean cache, String... segments) {
        // A one-slot array carries either the map or the error string out of the callback, and
        // waitFor pumps the main looper until one of them arrives.
        Object[] result = new Object[1];
        api.reqURL(segments, cache, new ApiHandler() {
            @Override
            public void onFinish(Map<String, Object> response) {
                result[0] = response;
            }

            @Override
            public void onFailure(String error) {
                result[0] = error;
            }
        });
        Db.waitFor(() -> result[0] != null);
        return result[0];
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing every network and the active network info makes the connectivity check report
        // no connection.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void requestPostsToTheLanguagePathParsesTheAnswerAndServesItFromTheCache() {
        API api = new API(context);
        Map<?, ?> answer = (Map<?, ?>) request(api, true, "news", "5");
        // Segments follow the language code, "ar" by default, and the request is sent as a POST.
        assertEquals(Collections.singletonList("POST /api/ar/news/5?apikey=YOUR_API_KEY"), requests);
        // Numbers keep the smallest type that fits: 42 stays Integer, 5000000000 becomes Long
        // because it exceeds 2147483647, and 3.7 becomes Double; arrays become Object[] and
        // objects become nested maps.
        assertEquals(42, answer.get("count"));
        assertEquals(5000000000L, answer.get("big"));
        assertEquals(3.7, answer.get("rate"));
        assertArrayEquals(new Object[]{1, "x"}, (Object[]) answer.get("tags"));
        assertEquals(true, ((Map<?, ?>) answer.get("more")).get("ok"));

        assertEquals(3.7, ((Map<?, ?>) request(api, true, "news", "5")).get("rate"));
        goOffline();
        // Offline, even a request made with cache false is answered from the cached page.
        assertEquals(3.7, ((Map<?, ?>) request(api, false, "news", "5")).get("rate"));
        assertEquals(1, requests.size());
        // An uncached URL requested offline fails before any network call.
        assertEquals("no internet connection", request(api, false, "news", "6"));
        assertEquals(1, requests.size());
    }

    @Test
    public void nonOkEmptyOrUnparsableAnswersAreParsingErrors() {
        API api = new API(context);
        // All five reach the server, even the second junk request made with cache on, so failed
        // answers are never cached.
        assertEquals("parsing error", request(api, false, "created"));
        assertEquals("parsing error", request(api, false, "empty"));
        assertEquals("parsing error", request(api, true, "junk"));
        assertEquals("parsing error", request(api, true, "junk"));
        assertEquals("parsing error", request(api, true, "list"));
        assertEquals(5, requests.size());
    }

    @Test
    public void urlsFollowTheLanguageAndJsonRoundTrips() {
        API api = new API(context);
        assertEquals(API.API_BASE + "ar/news/5?apikey=YOUR_API_KEY", api.buildURL(new String[]{"news", "5"}));
        // setLanguage must run after the preference changes for buildURL to switch from ar to en.
        App.userPreferences().edit().putString("lang", "en").commit();
        api.setLanguage();
        assertEquals(API.API_BASE + "en/list?apikey=YOUR_API_KEY", api.buildURL(new String[]{"list"}));

        // 3.5 must be written as a JSON number, not as a string.
        assertEquals("{\"a\":\"b\"}", api.mapToJson(Collections.singletonMap("a", "b")));
        assertEquals("{\"n\":3.5}", api.toJson(Collections.<String, Object>singletonMap("n", 3.5)));
    }

    @Test
    public void cachedPagesAreResetOneByOneOrAllTogether() {
        DataHelper cache = new DataHelper(context);
        // Caching the same URL twice keeps the later text; resetPage drops a single URL, and
        // clearUserData drops them all.
        cache.cachePage("u1", "one");
        cache.cachePage("u1", "uno");
        cache.cachePage("u2", "two");
        assertEquals("uno", cache.getPage("u1"));
        cache.resetPage("u1");
        assertFalse(cache.isCached("u1"));
        assertTrue(cache.isCached("u2"));
        cache.clearUserData();
        assertFalse(cache.isCached("u2"));
    }
}
