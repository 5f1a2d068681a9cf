/*
 * Shows a farewell screen by loading a bundled HTML page into a WebView, with a LinkClient built
 * from that WebView and the same page address.
 */
package com.teldenex.urnik;

import android.os.Bundle;
import android.webkit.WebView;

import com.teldenex.urnik.Layouts.CustomActivity;
import com.teldenex.urnik.Layouts.NormalAppBar;
import com.teldenex.urnik.util.LinkClient;

public class GoodbyeActivity extends CustomActivity {

    private NormalAppBar appBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodbye);

        appBar = findViewById(R.id.appBar);
        appBar.setTitle("Nasvidenje");

        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new LinkClient(webView, "file:///android_asset/goodbye/goodbye.html"));
        webView.loadUrl("file:///android_asset/goodbye/goodbye.html");



    }
}
