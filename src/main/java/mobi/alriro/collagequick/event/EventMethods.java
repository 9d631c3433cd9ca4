/*
 * Each public method below calls send with its own event name as a string literal and passes the
 * caller's value through unchanged. send wraps that value in a Bundle and logs it through the
 * FirebaseAnalytics instance got from the application-wide context. The only state these methods
 * read is CollageQuickApplication.context, which the application's onCreate sets. The methods are
 * static, so any screen can call them without holding an instance.
 */
package mobi.alriro.collagequick.event;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import mobi.alriro.collagequick.application.CollageQuickApplication;

/**
 * Sends the editors' user-action events to Firebase Analytics: one event a method, named like the
 * method, with the reported value under "content".
 */
public class EventMethods {

    /**
     * Every public method goes through here, so changing the "content" key or how events are
     * logged changes every event at once. A new Bundle is built on each call, so one event's value
     * never carries over to the next.
     */
    private static void send(String event, String content) {
        Bundle params = new Bundle();
        params.putString("content", content);
        // CollageQuickApplication.context is assigned only in the application's onCreate, so these
        // methods must be called after it has run.
        FirebaseAnalytics.getInstance(CollageQuickApplication.context).logEvent(event, params);
    }

    /**
     * The collage events come first. Each method passes its name as a literal, so renaming a
     * method leaves the logged event name as it was.
     */
    public static void collageAdjust(String content) {
        send("collageAdjust", content);
    }

    public static void collageBackground(String content) {
        send("collageBackground", content);
    }

    public static void collageBorder(String content) {
        send("collageBorder", content);
    }

    public static void collageFilter(String content) {
        send("collageFilter", content);
    }

    public static void collageGrid(String content) {
        send("collageGrid", content);
    }

    public static void collageImportedCamera(String content) {
        send("collageImportedCamera", content);
    }

    public static void collageImportedPhoto(String content) {
        send("collageImportedPhoto", content);
    }

    public static void collageSave(String content) {
        send("collageSave", content);
    }

    public static void collageScale(String content) {
        send("collageScale", content);
    }

    public static void collageSelect(String content) {
        send("collageSelect", content);
    }

    public static void collageShadow(String content) {
        send("collageShadow", content);
    }

    public static void collageStickers(String content) {
        send("collageStickers", content);
    }

    public static void collageText(String content) {
        send("collageText", content);
    }

    /**
     * These two grid events are the only ones here whose names do not start with collage,
     * scrapbook or template.
     */
    public static void gridMagoVideo(String content) {
        send("gridMagoVideo", content);
    }

    public static void gridMyMovie(String content) {
        send("gridMyMovie", content);
    }

    /**
     * The scrapbook events follow the same pattern: the literal passed to send is the name that
     * gets logged.
     */
    public static void scrapbookAdd(String content) {
        send("scrapbookAdd", content);
    }

    public static void scrapbookAdjust(String content) {
        send("scrapbookAdjust", content);
    }

    public static void scrapbookBackground(String content) {
        send("scrapbookBackground", content);
    }

    public static void scrapbookBorder(String content) {
        send("scrapbookBorder", content);
    }

    public static void scrapbookImportedCamera(String content) {
        send("scrapbookImportedCamera", content);
    }

    public static void scrapbookImportedPhoto(String content) {
        send("scrapbookImportedPhoto", content);
    }

    public static void scrapbookProportion(String content) {
        send("scrapbookProportion", content);
    }

    public static void scrapbookSave(String content) {
        send("scrapbookSave", content);
    }

    public static void scrapbookSelect(String content) {
        send("scrapbookSelect", content);
    }

    public static void scrapbookShadow(String content) {
        send("scrapbookShadow", content);
    }

    public static void scrapbookStickers(String content) {
        send("scrapbookStickers", content);
    }

    public static void scrapbookTailor(String content) {
        send("scrapbookTailor", content);
    }

    public static void scrapbookText(String content) {
        send("scrapbookText", content);
    }

    /**
     * The template events: template itself has no suffix, and the rest are named template plus the
     * action.
     */
    public static void template(String content) {
        send("template", content);
    }

    public static void templateFilter(String content) {
        send("templateFilter", content);
    }

    public static void templateImportedCamera(String content) {
        send("templateImportedCamera", content);
    }

    public static void templateImportedPhoto(String content) {
        send("templateImportedPhoto", content);
    }

    public static void templateSave(String content) {
        send("templateSave", content);
    }

    public static void templateSelect(String content) {
        send("templateSelect", content);
    }

    public static void templateStickers(String content) {
        send("templateStickers", content);
    }

    public static void templateText(String content) {
        send("templateText", content);
    }
}
