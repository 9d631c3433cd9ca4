/*
 * Home screen widget provider that fills one widget layout with three shortcuts.
 */
package mobi.alriro.collagequick.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.GalleryActivity;
import mobi.alriro.collagequick.activity.SelectMagzineActivity;

public class GridWidget extends AppWidgetProvider {
    /**
     * Each update builds one RemoteViews and gives every shortcut its own PendingIntent. Distinct
     * request codes 10, 20 and 30 keep them apart, because extras alone do not make two
     * PendingIntents distinct.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider);

//        Collage
        Intent collage = new Intent(context, GalleryActivity.class);
        // The gallery reads this key to choose a mode: 1 for the collage shortcut, 4 for scrap.
        collage.putExtra("start_activity_key", 1);
        PendingIntent collagePending = PendingIntent.getActivity(context, 10, collage, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.widget_collage, collagePending);

//        Scrap
        Intent Scrap = new Intent(context, GalleryActivity.class);
        Scrap.putExtra("start_activity_key", 4);
        // The scrap shortcut also passes a selection limit of 15 pictures.
        Scrap.putExtra("max_select_pic_key", 15);
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and builds a fresh one
        // carrying these extras.
        PendingIntent scrapPending = PendingIntent.getActivity(context, 20, Scrap, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.widget_scrap, scrapPending);

//        Template
        Intent Template = new Intent(context, SelectMagzineActivity.class);
        PendingIntent TemplatePending = PendingIntent.getActivity(context, 30, Template, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.widget_template, TemplatePending);

        // Updating by ComponentName applies the same views to every instance of this widget, so
        // appWidgetIds is not used.
        appWidgetManager.updateAppWidget(new ComponentName(context, GridWidget.class), remoteViews);
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }
}
