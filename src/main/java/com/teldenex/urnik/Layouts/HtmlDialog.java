/*
 * Dialog with its own heading and a WebView that loads a page from a URL. The heading starts with
 * placeholder text and is replaced through setHeading. loadPage installs a LinkClient for that URL
 * before it starts loading.
 */
package com.teldenex.urnik.Layouts;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.teldenex.urnik.R;
import com.teldenex.urnik.util.LinkClient;

public class HtmlDialog extends Dialog {

    private View rootView;
    private WebView webView;
    private TextView titleView;

    public HtmlDialog(Context context) {
        super(context, R.style.Dialog);

        rootView = View.inflate(getContext(), R.layout.dialog_html, null);
        titleView = rootView.findViewById(R.id.title);
        titleView.setText("HTML dialog");

        webView = rootView.findViewById(R.id.webView);

        // Window features must be requested before setContentView, because requesting one after
        // the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(rootView);

    }

    public void loadPage(String url){

        webView.setWebViewClient(new LinkClient(webView, url));

        webView.loadUrl(url);
    }

    public void setHeading(String text) {
        titleView.setText(text);
    }
}
