/*
 * Sets a dialog heading from a pinned event's title and loads its content as a data URI page.
 */
package com.teldenex.urnik.Layouts;

import android.content.Context;
import android.net.Uri;

import com.teldenex.urnik.Layouts.TimetableView.DayView;
import com.teldenex.urnik.Models.PinnedEvent;

/**
 * Shows a pinned event's title over its HTML content.
 */
public class PinnedEventDialog extends HtmlDialog {

    public PinnedEventDialog(Context context, PinnedEvent event, DayView dayView) {
        super(context);
        setHeading(event.title);
        // Uri.encode keeps characters such as '#' or '%' from cutting the URI short; null content
        // gives an empty page.
        loadPage("data:text/html;charset=utf-8," + Uri.encode(event.content == null ? "" : event.content));
    }
}
