/*
 * Runs the about, goodbye and test activities under Robolectric and checks what they show and
 * which intents their taps start. Each helper clicks a view and reads the result from shadows:
 * click returns the next started intent, page returns the WebView of the newest dialog, and
 * assertLinksLeave checks the WebView client's link rule. Started intents are queued and each
 * getNextStartedActivity call consumes one, so every check reads exactly the intent its own action
 * produced.
 */
package com.teldenex.urnik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teldenex.urnik.Layouts.HtmlDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8, 14 and 15: the about, goodbye and test screens, and the link rule of their pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The result is null when the click started nothing, and reading it removes it from the
        // queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the row's page dialog; checks its heading and bundled page, returns its WebView. */
    private static WebView page(Activity activity, int row, String heading, String url) {
        activity.findViewById(row).performClick();
        // Relies on the click having opened a new dialog; otherwise the previous one would be
        // checked instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HtmlDialog && dialog.isShowing());
        assertEquals(heading, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        WebView web = dialog.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    /** The page's own URL stays in the WebView; any other link leaves the app through ACTION_VIEW. */
    private static void assertLinksLeave(Activity activity, WebView web) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView loads the URL itself, and the null check below proves that
        // nothing was started.
        assertFalse(client.shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Any non-home URL must be consumed and forwarded as an ACTION_VIEW intent that carries
        // the same URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org"));
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.org", out.getDataString());
    }

    @Test
    public void aboutShowsVersionAndEachRowOpensItsTarget() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The text is built from the app name and version constants, "Urnik" and "1.0".
        assertEquals("Urnik v1.0", ((TextView) about.findViewById(R.id.nameAndVersion)).getText().toString());
        assertEquals("feedback@developer.example", ((TextView) about.findViewById(R.id.email)).getText().toString());

        Intent chooser = click(about, R.id.itemEmail);
        // The email row wraps an ACTION_SEND in a chooser, so the send intent is read from the
        // chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"feedback@developer.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // No donate URL: the row and its divider are both gone.
        assertEquals(View.GONE, about.findViewById(R.id.itemDonate).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.donateDevider).getVisibility());

        // Both rows open a web address outside the app; only the action and the http prefix are
        // checked.
        for (int row : new int[]{R.id.itemJan, R.id.itemGal}) {
            Intent view = click(about, row);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().startsWith("http"));
        }

        // Each row opens an HtmlDialog titled with the row's name that loads a bundled asset page.
        // Only the licence page's links are checked.
        page(about, R.id.itemContribute, "Contribute", "file:///android_asset/contribute/contribute.html");
        assertLinksLeave(about, page(about, R.id.itemLicence, "Licence", "file:///android_asset/licence/licence.html"));

        about.findViewById(R.id.btnBack).performClick();
        // Back only has to finish the activity; no intent is checked.
        assertTrue(about.isFinishing());
    }

    @Test
    public void goodbyeShowsBundledPageAndLinksLeaveTheApp() {
        GoodbyeActivity goodbye = Robolectric.buildActivity(GoodbyeActivity.class).setup().get();
        assertEquals("Nasvidenje", ((TextView) goodbye.findViewById(R.id.title)).getText().toString());
        WebView web = goodbye.findViewById(R.id.webView);
        // The goodbye screen shows its page in its own layout rather than in a dialog.
        assertEquals("file:///android_asset/goodbye/goodbye.html", shadowOf(web).getLastLoadedUrl());
        assertLinksLeave(goodbye, web);
    }

    @Test
    public void testScreenShowsItsLayout() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup content = test.findViewById(android.R.id.content);
        // The layout's first child is a TextView reading "Test".
        assertEquals("Test", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
