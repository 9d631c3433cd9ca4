/*
 * Reacts to the outcome of a poster upload by posting a long toast (duration 1, Toast.LENGTH_LONG)
 * through the activity handler. On success it also calls toExport right away on the callback's
 * thread, without waiting for the toast.
 */
package mobi.alriro.collagequick.activity;

import android.widget.Toast;

import biz.renvania.directuslib.directus.model.Poster;

import mobi.alriro.collagequick.view.DraftBuilderUploadDialog;

class CollageActivityX$53 implements DraftBuilderUploadDialog.UploadCallback {
    final CollageActivityX collage;

    CollageActivityX$53(CollageActivityX collageActivityX) {
        this.collage = collageActivityX;
    }

    @Override
    public void onError(String error) {
        collage.handler.post(() -> Toast.makeText(collage.activity, "Upload error: " + error, 1).show());
    }

    @Override
    public void onSuccess(Poster poster) {
        collage.handler.post(() -> Toast.makeText(collage.activity, "Poster submitted! ID: " + poster.getId(), 1).show());
        collage.toExport();
    }
}
