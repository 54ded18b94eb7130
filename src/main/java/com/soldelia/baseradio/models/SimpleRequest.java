/*
 * Makes one blocking HTTP request in the constructor and records two outcomes. The first is
 * whether it failed with an SSL exception. The second is whether the status was 200. Both stay
 * false on any other failure. Since it blocks, it must be built off the main thread.
 */
package com.soldelia.baseradio.models;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLException;

/** One GET made at once: tells whether it failed on SSL and whether the answer was 200. */
public class SimpleRequest {
    private boolean ssl_error;
    private boolean ok;

    public SimpleRequest(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 10 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request and waits for the status line. Any status other
            // than 200, redirects included, leaves ok false.
            ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (SSLException e) {
            // Only SSL failures are told apart; timeouts and other I/O errors fall into the next
            // catch.
            ssl_error = true;
        } catch (Exception ignore) {
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public boolean hasSSLError() {
        return ssl_error;
    }

    public boolean isOK() {
        return ok;
    }
}
