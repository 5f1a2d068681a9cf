/*
 * Builds an informational screen that shows the app name, version and feedback email, and wires
 * each list item to an action: closing the screen, opening an address in an external app,
 * composing an email through a chooser, or showing a bundled HTML page in an HtmlDialog. All
 * wiring happens once in onCreate. The listeners are inner classes so they can call the activity's
 * finish and startActivity directly.
 */
package com.teldenex.urnik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldenex.urnik.Layouts.CustomActivity;
import com.teldenex.urnik.Layouts.HtmlDialog;
import com.teldenex.urnik.Layouts.NormalAppBar;
import com.teldenex.urnik.util.Settings.AppConstants;

public class AboutActivity extends CustomActivity {

    private NormalAppBar appBar;

    private TextView nameAndVersionView, emailView;
    private View emailItem, donateItem, authorItem, coAuthorItem, contributeItem, licenceItem;

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Opens the address fixed at construction with an ACTION_VIEW intent, so the system picks
     * which app handles it.
     */
    private class UrlClickListener implements View.OnClickListener {
        private String url;

        public UrlClickListener(String url){
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    private class EmailClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the recipient and MIME type are set, with no subject or body, and createChooser
            // makes the system show a picker even when a default mail app exists.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConstants.FEEDBACK_EMAIL});

            startActivity(Intent.createChooser(intent, "Send Email"));
        }
    }

    private class ContributeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A new dialog is built on every click, so no dialog state carries over between
            // clicks; the page is read from the app's assets folder.
            HtmlDialog dialog = new HtmlDialog(AboutActivity.this);
            dialog.setHeading("Contribute");
            dialog.loadPage("file:///android_asset/contribute/contribute.html");
            dialog.show();
        }
    }

    private class LicenceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            HtmlDialog dialog = new HtmlDialog(AboutActivity.this);
            dialog.setHeading("Licence");
            dialog.loadPage("file:///android_asset/licence/licence.html");
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        appBar = findViewById(R.id.appBar);
        appBar.setTitle("O aplikaciji");
        appBar.setBackButtonVisible(true);
        appBar.getBackBtn().setOnClickListener(new BackClickListener());

        nameAndVersionView  = findViewById(R.id.nameAndVersion);
        emailView  = findViewById(R.id.email);
        emailItem       = findViewById(R.id.itemEmail);
        donateItem      = findViewById(R.id.itemDonate);
        authorItem      = findViewById(R.id.itemJan);
        coAuthorItem    = findViewById(R.id.itemGal);
        contributeItem  = findViewById(R.id.itemContribute);
        licenceItem     = findViewById(R.id.itemLicence);


        // The label gets a " dev" suffix only when DEBUG_MODE is set; for example, name N and
        // version 1.0 give "N v1.0 dev", or "N v1.0" otherwise.
        String name = AppConstants.APP_NAME + " v" + AppConstants.APP_VERSION;
        if(AppConstants.DEBUG_MODE)
            name += " dev";
        nameAndVersionView.setText(name);
        emailView.setText(AppConstants.FEEDBACK_EMAIL);

        //Install listeners
        emailItem.setOnClickListener(new EmailClickListener());
        contributeItem.setOnClickListener(new ContributeClickListener());
        licenceItem.setOnClickListener(new LicenceClickListener());
        // A null DONATE_URL hides both the item and its divider, so neither an empty row nor a
        // stray separator is left behind; otherwise the item opens that address.
        if(AppConstants.DONATE_URL == null) {
            findViewById(R.id.donateDevider).setVisibility(View.GONE);
            donateItem.setVisibility(View.GONE);
        }else {
            donateItem.setOnClickListener(new UrlClickListener(AppConstants.DONATE_URL));
        }
        // Both person items open fixed addresses through the same UrlClickListener used for
        // donations.
        authorItem.setOnClickListener(new UrlClickListener("http://developer.example"));
        coAuthorItem.setOnClickListener(new UrlClickListener("https://www.youtube.com/watch?v=dQw4w9WgXcQ"));


    }
}
