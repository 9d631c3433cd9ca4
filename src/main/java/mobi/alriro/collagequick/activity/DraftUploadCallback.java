/*
 * Reports the result of a poster upload with toasts posted through the activity handler. A success
 * also starts the export; an error only shows its message.
 */
package mobi.alriro.collagequick.activity;

import android.widget.Toast;

import biz.renvania.directuslib.directus.model.Poster;

import mobi.alriro.collagequick.view.DraftBuilderUploadDialog;

class DraftUploadCallback implements DraftBuilderUploadDialog.UploadCallback {
    final CollageActivityX activity;

    DraftUploadCallback(CollageActivityX activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Poster poster) {
        activity.handler.post(() ->
                Toast.makeText(activity.activity,
                        "Poster submitted! ID: " + poster.getId(),
                        Toast.LENGTH_LONG).show()
        );
        // Called directly rather than through the handler, so export starts on the callback's
        // thread, possibly before the toast is shown.
        activity.toExport();
    }

    @Override
    public void onError(String message) {
        activity.handler.post(() ->
                Toast.makeText(activity.activity,
                        "Upload error: " + message,
                        Toast.LENGTH_LONG).show()
        );
    }
}
