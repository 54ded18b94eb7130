/*
 * Opens a web search for a song inside this screen's own WebView. The layout, view id and search
 * address are looked up by name at runtime; the song name from the "song_name" extra is
 * URL-encoded and appended to the search_url string, so the result page loads here.
 */
package com.soldelia.baseradio.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

/**
 * Web search for the song name given in the extra "song_name".
 */
public class BrowserActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getResources();
        String packageName = getPackageName();

        setContentView(resources.getIdentifier("activity_browser", "layout", packageName));

        webView = findViewById(resources.getIdentifier("webview_browser", "id", packageName));
        // With a WebViewClient set, links followed from the results load inside this WebView
        // instead of being handed to an external browser.
        webView.setWebViewClient(new WebViewClient());

        String song_name = getIntent().getStringExtra("song_name");
        // With no extra, the empty name makes the search_url string load on its own.
        if (song_name == null) {
            song_name = "";
        }

        String search_url = getString(resources.getIdentifier("search_url", "string", packageName));
        try {
            // URLEncoder turns "Hey Jude" into "Hey+Jude" before it is appended. If encoding or
            // loading throws, the exception is ignored and nothing is shown.
            webView.loadUrl(search_url + URLEncoder.encode(song_name, "UTF-8"));
        } catch (Exception e) {
        }
    }
}
