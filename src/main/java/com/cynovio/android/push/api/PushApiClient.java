/*
 * Each public method chooses an HTTP method, a path under the app key, an optional JSON body and a
 * parser, then passes them to call. call queues the work on the shared DefaultExecutor and returns
 * at once. On the worker thread, request performs the exchange, the body is parsed as JSON, its
 * header decides between failure and success, and only on success does the parser build the
 * callback's result. Apart from the context and zone fixed at construction, calls share no state.
 */
package com.cynovio.android.push.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.concurrent.DefaultExecutor;
import com.cynovio.android.push.error.PushError;
import com.cynovio.android.push.util.CloseableUtils;
import com.cynovio.android.push.util.ToStringUtils;
import com.cynovio.android.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Speaks the push server's API over HTTP, off the calling thread. Every answer is JSON with a
 * "header" ({"isSuccessful", "resultCode", "resultMessage"}); a failed one reaches the callback as a
 * CynoVioPushException with the result code.
 * <p>
 * The server is the service zone's, unless the manifest meta-data
 * "com.cynovio.sdk.push.serverUrl" names another, read at each call.
 */
public class PushApiClient {
    /**
     * Takes precedence over the zone's URL; an empty value counts as absent.
     */
    public static final String SERVER_URL_META_DATA_KEY = "com.cynovio.sdk.push.serverUrl";
    /**
     * The code of a call that got no readable answer (no connection, not JSON).
     */
    public static final int NO_ANSWER = -1;

    /**
     * Applied separately to connecting and to reading, so each phase may wait up to 10 seconds
     * before an IOException.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Used only to read the application's meta-data on each call.
     */
    private final Context context;
    private final ServiceZone serviceZone;

    public PushApiClient(Context context, ServiceZone serviceZone) {
        this.context = context;
        this.serviceZone = serviceZone;
    }

    public void registerToken(String appKey, RegisterTokenRequest request, ApiCallback<String> callback) {
        call("POST", tokensPath(appKey), request.toJSONObject(), TOKEN, callback);
    }

    public void queryTokenInfo(String appKey, QueryTokenInfoRequest request, ApiCallback<TokenInfo> callback) {
        // Token and push type go URL-encoded into the query string; a GET sends no body.
        call("GET", tokensPath(appKey) + "?token=" + encode(request.getToken())
                + "&pushType=" + encode(request.getPushType()), null, new Parser<TokenInfo>() {
            @Override
            public TokenInfo parse(JSONObject json) throws JSONException {
                // A success answer without a tokenInfo object throws JSONException, which call
                // reports as a NO_ANSWER failure.
                return new TokenInfo(json.getJSONObject("tokenInfo"));
            }
        }, callback);
    }

    public void unregisterToken(String appKey, UnregisterTokenRequest request, ApiCallback<String> callback) {
        call("DELETE", tokensPath(appKey) + "?token=" + encode(request.getToken())
                + "&pushType=" + encode(request.getPushType()), null, TOKEN, callback);
    }

    public void getUserTags(String appKey, UserTagRequest request, ApiCallback<Set<String>> callback) {
        call("GET", tagsPath(appKey, request), null, TAGS, callback);
    }

    public void setUserTags(String appKey, UserTagRequest request, ApiCallback<Set<String>> callback) {
        call("PUT", tagsPath(appKey, request), tagsBody(request), TAGS, callback);
    }

    public void addUserTags(String appKey, UserTagRequest request, ApiCallback<Set<String>> callback) {
        call("POST", tagsPath(appKey, request), tagsBody(request), TAGS, callback);
    }

    public void removeUserTags(String appKey, UserTagRequest request, ApiCallback<Set<String>> callback) {
        StringBuilder query = new StringBuilder();
        if (request.getTags() != null) {
            for (String tag : request.getTags()) {
                // For tags {"a b", "c"} the query is ?tag=a+b&tag=c, in the set's iteration order;
                // a null or empty set sends the DELETE with no query.
                query.append(query.length() == 0 ? "?" : "&").append("tag=").append(encode(tag));
            }
        }
        call("DELETE", tagsPath(appKey, request) + query, null, TAGS, callback);
    }

    public void sendAnalyticsEvent(String appKey, AnalyticsEvent event, ApiCallback<String> callback) {
        call("POST", "/appkeys/" + encode(appKey) + "/analytics/events", event.toJSONObject(), new Parser<String>() {
            @Override
            public String parse(JSONObject json) {
                // Nothing beyond the header is read, so onSuccess receives null.
                return null;
            }
        }, callback);
    }

    private interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }

    private static final Parser<String> TOKEN = new Parser<String>() {
        @Override
        public String parse(JSONObject json) throws JSONException {
            // A success answer without a token string fails with NO_ANSWER instead of reaching
            // onSuccess.
            return json.getString("token");
        }
    };

    /**
     * Writes answer with no tags; the flows read them again.
     */
    private static final Parser<Set<String>> TAGS = new Parser<Set<String>>() {
        @Override
        public Set<String> parse(JSONObject json) throws JSONException {
            JSONArray array = json.optJSONArray("tags");
            if (array == null) {
                return null;
            }
            Set<String> tags = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                // Duplicate strings in the array collapse into one entry of the set.
                tags.add(array.getString(i));
            }
            return tags;
        }
    };

    private static String tokensPath(String appKey) {
        return "/appkeys/" + encode(appKey) + "/tokens";
    }

    private static String tagsPath(String appKey, UserTagRequest request) {
        // The app key and the user id are both URL-encoded as path segments, so a user id holding
        // '/' stays a single segment as %2F.
        return "/appkeys/" + encode(appKey) + "/uids/" + encode(request.getUserId()) + "/tags";
    }

    private static JSONObject tagsBody(UserTagRequest request) {
        try {
            // The body {"tags":[...]} is shared by the PUT and POST tag calls.
            return new JSONObject().put("tags", new JSONArray(request.getTags()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String encode(String value) {
        try {
            // URLEncoder applies form encoding, so a space becomes '+'.
            // UnsupportedEncodingException is an IOException, and UTF-8 is always available, so
            // the catch only satisfies the checked exception.
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private <T> void call(final String method, final String path, final JSONObject body,
                          final Parser<T> parser, final ApiCallback<T> callback) {
        DefaultExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    HttpResponse response = request(method, getServerUrl() + path, body);
                    JSONObject json;
                    try {
                        // A null body (no stream to read) or a non-JSON body, such as an HTML
                        // error page, becomes a NO_ANSWER failure whose message is built from the
                        // HTTP response.
                        json = new JSONObject(response.getBody());
                    } catch (JSONException | NullPointerException e) {
                        throw new CynoVioPushException(NO_ANSWER, ToStringUtils.httpErrorMessage(response));
                    }
                    // A missing header or isSuccessful field throws JSONException and ends as
                    // NO_ANSWER, as does a failed header without resultCode.
                    JSONObject header = json.getJSONObject("header");
                    if (!header.getBoolean("isSuccessful")) {
                        // The server's result code wins over the HTTP status: a header with
                        // isSuccessful false and resultCode 40401 reports 40401 even when the
                        // status is 404.
                        throw new CynoVioPushException(new PushError(header.getInt("resultCode"),
                                header.optString("resultMessage"), null));
                    }
                    result = parser.parse(json);
                } catch (CynoVioPushException e) {
                    callback.onFailure(e);
                    return;
                } catch (IOException | JSONException e) {
                    callback.onFailure(new CynoVioPushException(NO_ANSWER, e));
                    return;
                }
                // Called outside the try, so an exception thrown by the callback's own onSuccess
                // is not reported back to it as a failure.
                callback.onSuccess(result);
            }
        });
    }

    private String getServerUrl() {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none.
            String url = metaData != null ? metaData.getString(SERVER_URL_META_DATA_KEY) : null;
            if (!TextUtil.isEmpty(url)) {
                return url;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Also reached when the package lookup fails.
        return serviceZone.getServerUrl();
    }

    private static HttpResponse request(String method, String url, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                // Output is enabled only when there is a body, so a GET or a DELETE without a body
                // sends none.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                // Encoded as UTF-8 to match the charset declared in Content-Type.
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // Sends the request and waits for the status; an unreachable server throws IOException
            // here. Statuses of 400 and above are read from the error stream, which can be null,
            // leaving text null.
            int code = connection.getResponseCode();
            in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = null;
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                text = bytes.toString("UTF-8");
            }
            return new HttpResponse(code, connection.getResponseMessage(), text);
        } finally {
            // Runs on both success and exception: the stream is closed and the connection
            // released.
            CloseableUtils.closeSafety(in);
            connection.disconnect();
        }
    }
}
