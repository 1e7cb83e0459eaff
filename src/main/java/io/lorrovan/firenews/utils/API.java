/*
 * Sends requests to the news REST API and hands back the JSON reply as plain Java maps, arrays and
 * values. URLs are built from a language-specific base plus path segments and a fixed key query.
 * reqURL either answers from the SQLite page cache in DataHelper or posts the request with
 * AsyncHttpClient, caching successful replies when asked. Replies go through parseJson, whose
 * NaturalDeserializer turns the Gson tree into HashMap, Object[], String, Boolean, Integer, Long
 * or Double, and results and errors reach the caller through ApiHandler callbacks.
 */
package io.lorrovan.firenews.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.lorrovan.firenews.App;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Api Data Helper Class ================================
 */
public class API {

    private Context c;
    private DataHelper db;
    private AsyncHttpClient client;
    // The API base, ending in "/"; a run can point it at another server.
    public static String API_BASE = "https://news-api.example/api/";
    /**
     * Copied from API_BASE at construction. Later changes to API_BASE or to the language only take
     * effect after setLanguage runs again.
     */
    private String API_URL = API_BASE;

    /**
     * API Data Construction ==================================
     */
    public API(Context context) {
        c = context;
        db = new DataHelper(context);
        client = new AsyncHttpClient();
        client.setUserAgent("firenews");
        // Runs here so the first request already carries the language segment.
        setLanguage();
    }

    public void setLanguage() {
        // The base already ends in "/", so a code "en" yields ".../api/en/". Every URL built
        // afterwards uses this language.
        API_URL = API_BASE.concat(Global.getLang()).concat("/");
    }

    private String getApiKey() {
        return "?apikey=YOUR_API_KEY";
    }

    /**
     * Function to Build URL only
     */
    public String buildURL(String[] url) {
        // Segments are joined with "/", so {"news", "5"} under language "en" gives
        // ".../api/en/news/5" followed by the key query.
        String page = TextUtils.join("/", url);
        return API_URL.concat(page).concat(getApiKey());
    }

    /**
     * Load url without post params
     */
    public void reqURL(String[] url, boolean enableCache, final ApiHandler handler) {
        this.reqURL(url, null, enableCache, handler);
    }

    /**
     * POST Method with params
     */
    @SuppressWarnings("unchecked")
    public void reqURL(String[] url, RequestParams postData, final boolean enableCache, final ApiHandler handler) {


        String page = TextUtils.join("/", url);
        // The full URL, key included, doubles as the cache key, so the same path in another
        // language is cached separately.
        final String reqURL = API_URL.concat(page).concat(getApiKey());

        // The logged URL leaves out the key query.
        App.LogInfo("API URL Generated: " + API_URL.concat(page));

        // The cache is consulted when offline even if caching was not requested. Online with
        // caching off, the cache is skipped and the request always goes to the network.
        if (!Global.hasConnection(c) || enableCache) {
            if (db.isCached(reqURL)) {

                String json = db.getPage(reqURL);

                // Only replies that parsed to a JSON object are ever stored, so the cast holds for
                // pages this class cached. The handler is called at once, before reqURL returns.
                Map<String, Object> responseData = (Map<String, Object>) parseJson(json);
                handler.onFinish(responseData);

                return;
            } else if (!Global.hasConnection(c)) {
                handler.onFailure("no internet connection");
                return;
            }
        }
        RequestParams params;
        // The request is always a POST; with no data, an empty parameter set is sent.
        if (postData == null) {
            params = new RequestParams();
        } else {
            params = postData;
        }

        client.post(reqURL, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network failures and HTTP error statuses end here with the throwable's message.
                handler.onFailure(throwable.getLocalizedMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Only status 200 with a body that parses to a JSON object counts as success, and only
                // that is cached. Anything else is reported as "parsing error".
                if (statusCode == 200 && response.length() != 0) {
                    App.LogInfo(response);

                    Object parsed = parseJson(response);
                    @SuppressWarnings("unchecked")
                    Map<String, Object> responseData = parsed instanceof Map ? (Map<String, Object>) parsed : null;

                    if (responseData != null) {
                        if (enableCache) {
                            db.cachePage(reqURL, response);
                        }
                        handler.onFinish(responseData);
                        return;
                    }
                }
                handler.onFailure("parsing error");
            }

        });
    }

    /**
     * Parsing JSON
     */
    public Object parseJson(String json) {
        // Any exception during parsing, such as from malformed or empty text, is swallowed, and
        // the method returns null.
        Object retMap = null;
        try {
            Gson gson = new GsonBuilder().create();
            // Gson's own adapter for Object would come before a registered one, so the tree is
            // handed to the deserializer here.
            retMap = new NaturalDeserializer().deserialize(gson.fromJson(json, JsonElement.class), Object.class, null);
        } catch (Exception e) {
        }
        return retMap;
    }

    /**
     * Serializes a string map to JSON object text with default Gson settings.
     */
    public String mapToJson(Map<String, String> map) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(map);
    }

    public String toJson(Map<String, Object> map) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(map);
    }

    @SuppressWarnings("serial")
    private static class NaturalDeserializer implements JsonDeserializer<Object> {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (json.isJsonNull())
                return null;
            else if (json.isJsonPrimitive())
                return handlePrimitive(json.getAsJsonPrimitive());
            else if (json.isJsonArray())
                return handleArray(json.getAsJsonArray(), context);
            else
                return handleObject(json.getAsJsonObject(), context);
        }

        private Object handlePrimitive(JsonPrimitive json) {
            if (json.isBoolean())
                return json.getAsBoolean();
            else if (json.isString())
                return json.getAsString();
            else {
                // Whole numbers become Integer when they fit (42), otherwise Long (5000000000).
                // Fractions make toBigIntegerExact throw and come back as Double, so 3.7 stays 3.7.
                BigDecimal bigDec = json.getAsBigDecimal();
                // For example, "1.0" has no fractional part, so it comes back as Integer 1.
                try {
                    bigDec.toBigIntegerExact();
                    try {
                        return bigDec.intValueExact();
                    } catch (ArithmeticException e) {
                    }
                    return bigDec.longValue();
                } catch (ArithmeticException e) {
                }
                return bigDec.doubleValue();
            }
        }

        private Object handleArray(JsonArray json, JsonDeserializationContext context) {
            // Arrays become Object[] in source order, with each element converted by the same
            // rules.
            Object[] array = new Object[json.size()];
            for (int i = 0; i < array.length; i++)
                array[i] = deserialize(json.get(i), Object.class, context);
            return array;
        }

        private Object handleObject(JsonObject json, JsonDeserializationContext context) {
            // Objects become a HashMap, so the key order of the JSON is not kept.
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {

                map.put(entry.getKey(), deserialize(entry.getValue(), Object.class, context));
            }
            return map;
        }
    }
}
