package mobi.alriro.collagequick.activity;

import android.content.Intent;
import android.view.View;

import mobi.alriro.collagequick.album.MediaManageActivity;

/**
 * Saves the collage state on disposeTack before the media picker opens, so the saved state is
 * complete when the picker starts.
 */
class AddCollageClickListener implements android.view.View.OnClickListener {
    private final MultipleSelectSetup setup;

    AddCollageClickListener(MultipleSelectSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View v) {
        setup.activity.disposeTack.execute(() -> {
            setup.activity.saveCollageState();

            // The picker intent is posted to the handler after saving. It uses 109 as the start
            // key, the gallery type and the request code.
            setup.activity.handler.post(() -> {
                Intent intent = new Intent(setup.activity, MediaManageActivity.class);
                intent.putExtra("start_activity_key", 109);
                intent.putExtra("gallery_type_key", 109);
                setup.activity.activity.startActivityForResult(intent, 109);
            });
        });
    }
}
