/*
 * A WebView client that lets the WebView load only its home URL and hands every other navigation
 * to the system as an ACTION_VIEW intent.
 */
package com.teldenex.urnik.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the home page in the WebView and opens every other link outside the app.
 */
public class LinkClient extends WebViewClient {
    private WebView webView;
    private String homeUrl;

    public LinkClient(WebView webView, String homeUrl) {
        this.webView = webView;
        this.homeUrl = homeUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This is an exact string match, so the home URL with an added query or fragment also
        // leaves the app.
        if (url.equals(homeUrl)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        webView.getContext().startActivity(intent);
        return true;
    }
}
