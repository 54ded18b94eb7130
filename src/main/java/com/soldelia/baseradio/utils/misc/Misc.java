/*
 * Static helpers for a radio app: text normalization for comparisons, a connectivity check,
 * process-wide HTTPS defaults that pass every check to the platform's trust manager and host name
 * verifier, and conversion of image URLs between full and short forms. remove_domain strips scheme
 * and host, and add_domain prefixes a domain again, read from DatabaseManager or chosen by API
 * level and CheckOlder.
 */
package com.soldelia.baseradio.utils.misc;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.soldelia.baseradio.controller.CheckOlder;
import com.soldelia.baseradio.utils.data.DatabaseManager;

import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.Normalizer;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class Misc {
    /**
     * Strips diacritics and lowercases a string, e.g. "Párámetru" becomes "parametru".
     * Returns an empty string for null or empty input.
     */
    public static String normalize_string(String str) {
        if (str == null || str.equals("")) return "";
        // NFD splits an accented letter into base letter plus combining mark, so the next line can
        // drop the marks; a precomposed "á" would survive otherwise.
        str = Normalizer.normalize(str, Normalizer.Form.NFD);
        str = str.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        // Lowercasing uses the device's default locale, so results can differ between locales.
        str = str.toLowerCase(Locale.getDefault());

        return str;
    }

    /**
     * Return a boolean if is a network available
     */
    public static boolean isNetworkAvailable(ConnectivityManager cm) {
        // getActiveNetworkInfo gives null when there is no default network, which is reported as
        // false.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Method used to install the SSL verification of the platform: its trusted certificates and its host name check
     */
    public static void enableSSLCertificateVerify() {
        final X509TrustManager platformTrust;
        // Captured before the default is replaced, so the new verifier delegates to the previous
        // one instead of calling itself.
        final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default CA certificates.
            factory.init((KeyStore) null);
            platformTrust = (X509TrustManager) factory.getTrustManagers()[0];
        } catch (KeyStoreException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Leaves the HTTPS defaults as they were.
            return;
        }
        // Every method forwards to platformTrust, so the accepted chains match the platform's.
        TrustManager[] trustCerts = new TrustManager[]{new X509TrustManager() {
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return platformTrust.getAcceptedIssuers();
            }

            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                platformTrust.checkClientTrusted(certs, authType);
            }

            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                platformTrust.checkServerTrusted(certs, authType);
            }
        }};

        // Install the trust manager that checks with the platform's
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null key managers mean no client certificate is offered.
            sc.init(null, trustCerts, new java.security.SecureRandom());
            // Applies to every HttpsURLConnection opened afterwards in the process, not to ones
            // already open.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return platformVerifier.verify(hostname, session);
                }
            });
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public static String remove_domain(String image) {
        try {
            URL url = new URL(image);
            image = image.replace(url.getProtocol() + "://" + url.getHost(), "");
        } catch (Exception ignore) {
        }

        return image;
    }

    /**
     * Method used to add a domain to a short url; devices before API 21 use the files server
     * with the last path part after "/public/" and without the ".webp" extension
     */
    public static String add_domain(String shortUrl) {
        // Empty default, so an unset value falls back to the CDN below.
        String domainToUse = DatabaseManager.getInstance().variable_get("domain_to_use", "").trim();
        if (domainToUse.trim().equals("")) {
            domainToUse = "https://cdn.radio.example";
        }

        String fullUrl;

        try {
            // Below API 21 the stored domain is ignored and the files server is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                domainToUse = "https://appserver.radio.example/sites/default/files/";
                if (CheckOlder.getInstance().isOlder()) {
                    // Older devices get plain http on the appservernossl host.
                    domainToUse = "https://appserver.radio.example/sites/default/files/".replace("https://appserver.", "http://appservernossl.");
                }

                // E.g. "/x/public/abc.webp" gives "abc", so the URL ends in ".../files/abc"; input
                // made only of separators splits to an empty array, giving "".
                String[] parts = shortUrl.split("\\/public\\/");
                String id = parts.length > 0 ? parts[parts.length - 1] : "";
                id = id.replace(".webp", "");

                fullUrl = domainToUse + id;
            } else {
                // No slash is inserted, so shortUrl must start with the path separator.
                fullUrl = domainToUse + shortUrl;
            }
        } catch (Exception e) {
            // domainToUse may already hold the files server if the failure came after it was set.
            fullUrl = domainToUse + shortUrl;
        }

        return fullUrl;
    }
}
