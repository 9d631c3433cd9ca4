package mobi.alriro.collagequick.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Layout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import holder.CroppedBitmapHolder;
import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.HomeActivity;

/**
 * An editor hands its picture over and opens the share screen, which saves it to the gallery;
 * then the user shares it to an app, views it, copies the caption for Instagram and goes home.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void savesSharesViewsCopiesCaptionAndGoesHome() throws Exception {
        ShareActivity activity = openWithPicture();

        // saved into the gallery's pictures as a PNG
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        ContentValues values = insert.getContentValues();
        assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".png"));
        assertTrue(activity.findViewById(R.id.fl_to_home).isEnabled());

        // each share button, sized by the screen, shows its label whole on one line
        int[][] buttons = {{R.id.btn_share_more, R.id.more_text}, {R.id.btn_share_ins, R.id.btn_share_ins},
                {R.id.btn_share_whatsapp, R.id.whatsapp_text}, {R.id.btn_share_facebook, R.id.facebook_text},
                {R.id.btn_share_twitter, R.id.twitter_text}, {R.id.btn_share_message, R.id.message_text},
                {R.id.btn_share_mail, R.id.mail_text}};
        for (int[] b : buttons) {
            TextView label = activity.findViewById(b[0]).findViewById(b[1]);
            assertEquals(1, label.getLineCount());
            assertTrue(Layout.getDesiredWidth(label.getText(), label.getPaint()) <= label.getWidth());
        }

        // "more": the system share sheet gets the saved picture
        activity.findViewById(R.id.btn_share_more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.shareUri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // the thumbnail opens the picture in a viewer
        activity.findViewById(R.id.img_save).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.shareUri, view.getData());

        // Instagram first offers the caption; copying it puts it on the clipboard and shares
        activity.findViewById(R.id.btn_share_ins).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareCopyDialog && dialog.isShowing());
        String caption = ((ShareCopyDialog) dialog).editText.getText().toString();
        dialog.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(caption, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent insta = shadowOf(activity).getNextStartedActivity();
        Intent instaSend = Intent.ACTION_CHOOSER.equals(insta.getAction()) ? insta.getParcelableExtra(Intent.EXTRA_INTENT) : insta;
        assertEquals(activity.shareUri, instaSend.getParcelableExtra(Intent.EXTRA_STREAM));

        // home
        activity.findViewById(R.id.fl_to_home).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPictureTheScreenCloses() {
        CroppedBitmapHolder.bitmap = null;
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    /** Opened without a picture, the screen closes and writes nothing into the gallery. */
    @Test
    public void withoutPictureNothingIsSaved() throws Exception {
        CroppedBitmapHolder.bitmap = null;
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }

    /** A share tapped while the picture is still being saved waits for that save: one file in the gallery. */
    @Test
    public void shareTappedWhileSavingSavesOnce() throws Exception {
        CroppedBitmapHolder.bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class).create();
        ShareActivity activity = c.get();
        // tapped before the save started in onCreate has reported back
        activity.findViewById(R.id.btn_share_more).performClick();
        c.start().resume().visible();
        Intent chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("shared once saved", chooser);
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    }

    /** Hands a picture over as the editors do and waits for the save to finish. */
    private static ShareActivity openWithPicture() throws InterruptedException {
        CroppedBitmapHolder.bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("ActivityType", "TemplateCollageActivity");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && activity.shareUri == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Uri uri = activity.shareUri;
        assertNotNull("the picture was saved", uri);
        return activity;
    }
}
