/* Stand-in for the Facebook Android SDK 3.x (com.facebook.Request), a sign-in service, not rebuilt.
 * There is no Graph server here: a request goes over plain HTTP to the base URL in the system
 * property "facebook.graph.url" (default http://localhost:8080/graph) plus "/" + graph path, with the
 * parameters and the session's access_token in the query (GET, DELETE) or as a form body (POST; as
 * multipart/form-data when a parameter is a byte[], e.g. a photo, which goes as a file part, as the
 * SDK sends attachments), so a local test server can answer. A JSON object answer becomes the graph object; an "error" object,
 * an HTTP error or an I/O error becomes the response's error. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Request {
    public static final String GRAPH_URL_PROPERTY = "facebook.graph.url";
    public static final String DEFAULT_GRAPH_URL = "http://localhost:8080/graph";

    private static final Executor EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "FacebookRequest");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    /** A GET of "me", answered as a GraphUser (null on error). */
    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    GraphObject graphObject = response.getGraphObject();
                    callback.onCompleted(graphObject == null ? null
                            : GraphObject.Factory.create(graphObject.getInnerJSONObject(), GraphUser.class), response);
                }
            }
        });
    }

    /** Runs the request on a worker thread and calls the callback on the main thread. */
    public final void executeAsync() {
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Response response = executeAndWait();
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(response);
                        }
                    });
                }
            }
        });
    }

    /** Runs the request on the calling thread; the callback is not called. */
    public final Response executeAndWait() {
        HttpURLConnection connection = null;
        try {
            String query = encodeParameters();
            String base = System.getProperty(GRAPH_URL_PROPERTY, DEFAULT_GRAPH_URL);
            String path = graphPath == null ? "" : graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            String url = (base.endsWith("/") ? base : base + "/") + path;
            boolean post = httpMethod == HttpMethod.POST;
            if (!post && query.length() > 0) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(httpMethod.name());
            // Here only a POST with a byte[] parameter goes as multipart/form-data; any other POST
            // is sent url-encoded, whereas the SDK sends every POST as multipart.
            if (post && hasAttachment()) {
                String boundary = "FacebookRequest" + Long.toHexString(System.nanoTime());
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = connection.getOutputStream();
                writeMultipart(out, boundary);
                out.close();
            } else if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : readAll(in);
            return toResponse(status, body);
        } catch (IOException e) {
            return new Response(this, null, null, new FacebookRequestError(-1, -1, null, e.toString(), e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Response toResponse(int status, String body) {
        Object value = null;
        try {
            value = new JSONTokener(body).nextValue();
        } catch (JSONException e) {
            // not JSON: handled below
        }
        if (value instanceof JSONObject && ((JSONObject) value).has("error")) {
            JSONObject error = ((JSONObject) value).optJSONObject("error");
            String message = error != null ? error.optString("message", null) : ((JSONObject) value).optString("error");
            return new Response(this, body, null, new FacebookRequestError(status,
                    error != null ? error.optInt("code", -1) : -1, error != null ? error.optString("type", null) : null,
                    message, null));
        }
        if (status >= 400) {
            return new Response(this, body, null, new FacebookRequestError(status, -1, null, "HTTP " + status, null));
        }
        if (value instanceof JSONObject) {
            return new Response(this, body, GraphObject.Factory.create((JSONObject) value), null);
        }
        // "true", a number or plain text, as for a POST: kept under "FACEBOOK_NON_JSON_RESULT", as the SDK does.
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("FACEBOOK_NON_JSON_RESULT", value != null ? value : body);
        } catch (JSONException e) {
            // cannot happen for a non-null name
        }
        return new Response(this, body, GraphObject.Factory.create(wrapper), null);
    }

    private boolean hasAttachment() {
        for (String key : parameters.keySet()) {
            if (parameters.get(key) instanceof byte[]) {
                return true;
            }
        }
        return false;
    }

    /** Each parameter as a part: byte[] values as a file part (application/octet-stream), others as text. */
    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        String token = session != null ? session.getAccessToken() : null;
        if (token != null && !parameters.containsKey("access_token")) {
            writeTextPart(out, boundary, "access_token", token);
        }
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            if (value instanceof byte[]) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"; filename=\"" + key
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                out.write((byte[]) value);
                out.write("\r\n".getBytes("UTF-8"));
            } else if (value != null) {
                writeTextPart(out, boundary, key, value.toString());
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private static void writeTextPart(OutputStream out, String boundary, String key, String value) throws IOException {
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + value + "\r\n")
                .getBytes("UTF-8"));
    }

    private String encodeParameters() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            if (value != null) {
                appendParameter(query, key, value.toString());
            }
        }
        String token = session != null ? session.getAccessToken() : null;
        if (token != null && !parameters.containsKey("access_token")) {
            appendParameter(query, "access_token", token);
        }
        return query.toString();
    }

    private static void appendParameter(StringBuilder query, String key, String value) throws UnsupportedEncodingException {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    @Override
    public String toString() {
        return "{Request:  session: " + session + ", graphPath: " + graphPath + ", httpMethod: " + httpMethod
                + ", parameters: " + parameters + "}";
    }
}
