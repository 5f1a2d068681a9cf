package com.teldenex.urnik.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.teldenex.urnik.R;
import com.teldenex.urnik.util.Settings;

/**
 * Home-screen widget listing the coming events. The rows come from WidgetService.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data makes each widget's intent distinct, so each gets its own factory.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setRemoteAdapter(R.id.widgetList, intent);
            views.setEmptyView(R.id.widgetList, R.id.widgetEmpty);
            manager.updateAppWidget(appWidgetId, views);
        }
        // A list already bound keeps its rows until told they changed.
        manager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widgetList);
    }

    /**
     * Updates every placed widget, so a new one gets its list and each one reloads its rows.
     */
    public static void notifyDataChanged() {
        Context context = Settings.getInstance().getContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        new WidgetProvider().onUpdate(context, manager, appWidgetIds);
    }
}
