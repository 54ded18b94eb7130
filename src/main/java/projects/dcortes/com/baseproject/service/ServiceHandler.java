/*
 * Sends HTTP requests through one shared Volley queue and turns each JSON response into an object
 * of the given class with Gson. Headers added to an instance are copied into each request it
 * makes. GET params are appended to the URL as a query string. Parsing runs on a Volley worker
 * thread, and the result or the error goes to the caller's listeners.
 */
package projects.dcortes.com.baseproject.service;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP client of the screens: Volley requests whose JSON body is parsed by Gson into a model.
 */
public class ServiceHandler {
    /**
     * Shared by every ServiceHandler and created on first use.
     */
    private static RequestQueue queue;
    private final Map<String, String> headers = new HashMap<String, String>();

    // uma fila para todo o app, sem Context
    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            // NoCache means responses are never stored, and HurlStack sends requests through
            // HttpURLConnection.
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            // Starts the queue's worker threads; without this, added requests would never run.
            queue.start();
        }
        return queue;
    }

    public void addHeader(String name, String value) {
        // Applies only to requests made after this call, since each request gets a copy.
        headers.put(name, value);
    }

    public <T> void objectRequest(String url, int method, Map<String, Object> params, Class<T> model,
                                  Response.Listener<T> listener, Response.ErrorListener error_listener) {
        // Values are joined as key=value with "&": {a=1, b=2} gives "a=1&b=2", in the map's
        // iteration order.
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // os valores ja vem codificados pelos chamadores
                query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        // Only GET requests carry the params. A URL that already has "?" gets "&" instead, so
        // "x?k=v" becomes "x?k=v&a=1&b=2".
        if (method == Request.Method.GET && query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        // The headers are copied, so later addHeader calls do not change requests already queued.
        getQueue().add(new GsonRequest<T>(method, url, new HashMap<String, String>(headers), model,
                listener, error_listener));
    }

    private static class GsonRequest<T> extends Request<T> {
        private static final Gson gson = new Gson();
        private final Map<String, String> headers;
        private final Class<T> model;
        private final Response.Listener<T> listener;

        GsonRequest(int method, String url, Map<String, String> headers, Class<T> model,
                    Response.Listener<T> listener, Response.ErrorListener error_listener) {
            super(method, url, error_listener);
            this.headers = headers;
            this.model = model;
            this.listener = listener;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the response's Content-Type, with UTF-8 when none is
                // given.
                String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
                return Response.success(gson.fromJson(json, model), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any decoding or Gson failure is passed to the error listener as a ParseError.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // Volley delivers this on the main thread, so the listener may touch views.
            if (listener != null) listener.onResponse(response);
        }
    }
}
