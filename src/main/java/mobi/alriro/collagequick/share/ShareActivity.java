/*
 * Takes a bitmap handed over through CroppedBitmapHolder, saves it to shared storage on a background
 * thread as soon as the screen opens, and then lets the user view it or send it to other apps.
 * Saving goes through toSaveImage. On Android R and later, saveImage writes through FileSaver and
 * the content resolver. Earlier versions use ImgUtils and then look up or insert a MediaStore row.
 * Both paths post back to the main-thread handler, which sets shareUri and save, enables the
 * buttons in showSuccessView, and runs a share the user requested earlier. Share actions are held
 * back by onBeforeDispatchShare until shareUri exists, and the to... methods pass that Uri to the
 * share helpers.
 */
package mobi.alriro.collagequick.share;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import holder.CroppedBitmapHolder;

import util.DensityUtil;
import util.PreferenceUtil;

import filesaver.FileRequest;
import biz.renvania.mediastoreutils.sanbox.FileResponse;
import storage.FileSaver;

import java.io.File;
import java.io.OutputStream;
import java.util.Calendar;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.HomeActivity;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.CloseActivityEvent;
import mobi.alriro.collagequick.event.EventManager;
import mobi.alriro.collagequick.event.SaveFileBean;
import mobi.alriro.collagequick.utils.ImgUtils;
import mobi.alriro.collagequick.view.GridExitDialog;
import mobi.alriro.lib.ad.AdManger;
import mobi.alriro.lib.view.image.PathView;

import org.greenrobot.eventbus.EventBus;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import sharing.AppShare;
import sharing.FacebookShare;
import sharing.InstagramShare;
import sharing.MailShare;
import sharing.MoreShare;
import sharing.ShareText;

import sharing.ShareApps;

import vip.VipManager;

public class ShareActivity extends BaseShareActivity {
    public static final int SHARE_CODE = 1001;
    private String activityType;
    private RelativeLayout rootView;
    private ImageView checkImage;
    private ImageView saveImage;
    private FrameLayout ad_view;
    private ShareCopyDialog copyDialog;
    /**
     * Non-null only after a save succeeds; getImageSaveState and every share method rely on this.
     */
    Uri shareUri;
    /**
     * Taken from CroppedBitmapHolder in onCreate. It is recycled in onDestroy once saved, or by the
     * save callback or the pre-R save thread if the activity is destroyed before that save
     * finishes.
     */
    Bitmap shareBitmap;
    private PathView pv;
    /**
     * Created with the activity on the main thread, so posted runnables touch views on the UI
     * thread; onDestroy drops any that are still pending.
     */
    Handler handler = new Handler();
    /**
     * Holds a relative location on the R-and-later path and the absolute file path from ImgUtils
     * on older versions; before R the viewer builds a File from it.
     */
    String sharePath;
    private EventManager eventManager;
    /**
     * Set when a share is requested before the image exists; the save callback clears it and calls
     * toShare once.
     */
    boolean isNeedShareImage = false;
    private static int loadSum;
    /**
     * True from onStop until onRestart; showCopyDialog does not show the dialog while it is set.
     */
    private boolean isStop = false;
    /**
     * Set in onDestroy and read by the pre-R save thread to choose between recycling the bitmap
     * and posting UI updates.
     */
    private boolean isDestory = false;
    /**
     * True while a save started by toSaveImage has not yet reported back on the main thread.
     */
    private boolean isSaving = false;

    /**
     * Called by the save callbacks on the main thread and by the pre-R save worker; after
     * onDestroy it recycles the bitmap and returns true so the caller does nothing else.
     */
    private boolean releaseIfDestroyed() {
        if (isDestory) {
            if (shareBitmap != null && !shareBitmap.isRecycled()) {
                shareBitmap.recycle();
                shareBitmap = null;
            }
            return true;
        }
        return false;
    }

    /**
     * Toggles a full-screen preview of the bitmap over rootView. The first call adds it, the next
     * removes it and nulls checkImage, and onMyBackPressedHandle uses that null check to know a
     * preview is open. Tapping the preview calls back here to close it.
     */
    private void clickCheckImage() {
        if (checkImage == null) {
            checkImage = new ImageView(ShareActivity.this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            checkImage.setImageBitmap(shareBitmap);
            checkImage.setBackgroundColor(Color.parseColor("#d83d3d3d"));
            int pdLeft = DensityUtil.dp2px(ShareActivity.this, 5f);
            checkImage.setPadding(pdLeft, 0, pdLeft, 0);
            checkImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            checkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCheckImage();
                }
            });
            checkImage.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(ShareActivity.this, R.anim.show_share_dialog_anim);
            checkImage.setAnimation(animation);
            rootView.addView(checkImage, params);
        } else {
            checkImage.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(ShareActivity.this, R.anim.hide_share_dialog_anim);
            checkImage.setAnimation(animation);
            rootView.removeView(checkImage);
            checkImage = null;
        }
    }

    /**
     * The saved state comes only from shareUri, not from the save flag.
     */
    private boolean getImageSaveState() {
        return shareUri != null;
    }

    /**
     * Fades in the ad container and then asks AdManger to load a native ad into it; onCreate calls
     * this only for users who are not VIP.
     */
    private void initAd() {
        Animation animation = AnimationUtils.loadAnimation(CollageQuickApplication.context, R.anim.show_anim);
        ad_view.clearAnimation();
        ad_view.startAnimation(animation);
        AdManger.getInstance(getApplicationContext()).loadShareNative(ad_view);
    }


    /**
     * Works on a worker thread: it builds a time-based PNG name, asks FileSaver for a destination,
     * and compresses the bitmap at quality 100 into the content-resolver stream. The result is
     * reported back to the main thread through handler.
     */
    private void saveImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(System.currentTimeMillis());
                int year = instance.get(Calendar.YEAR);
                int month = instance.get(Calendar.MONTH) + 1;
                int day = instance.get(Calendar.DAY_OF_MONTH);
                int hour = instance.get(Calendar.HOUR_OF_DAY);
                int minute = instance.get(Calendar.MINUTE);
                int second = instance.get(Calendar.SECOND);
                int millisecond = instance.get(Calendar.MILLISECOND);
                // Name is the R.string.path prefix, an underscore, then the time fields appended
                // with no separators or padding; for example hour 9, minute 5 and second 7
                // contribute "957".
                String fileName = new StringBuffer().
                        append(getString(R.string.path)).
                        append("_").
                        append(year).
                        append(month).
                        append(day).
                        append(hour).
                        append(minute).
                        append(second).
                        append(millisecond).
                        append(".png").
                        toString();
                // Records the location under Images/<prefix>/; on R and later the viewer opens
                // shareUri instead, so this string is not opened as a file there.
                sharePath = new StringBuffer().
                        append("Images/").
                        append(getString(R.string.path)).
                        append("/").
                        append(fileName).
                        toString();
                FileRequest request = new FileRequest(new File(fileName));
                request.setTitle(getString(R.string.app_name));
                request.setDisplayName(fileName);
                request.setMimeType("image/png");
                // Only Q and later is handled here; toSaveImage calls this method only on R and
                // later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    FileResponse response = FileSaver.create(request).save(ShareActivity.this, request);
                    // Errors while opening or writing the stream are logged and count as a failed
                    // save, together with response.isSuccess() below.
                    boolean written = false;
                    try {
                        OutputStream os = getContentResolver().openOutputStream(response.getUri());
                        // If the bitmap is missing or recycled, the stream is opened and closed
                        // with nothing written.
                        if (shareBitmap != null && !shareBitmap.isRecycled()) {
                            written = shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        }
                        os.close();
                    } catch (Exception e) {
                        written = false;
                        e.printStackTrace();
                    }
                    if (response.isSuccess() && written) {
                        // shareUri is assigned on the main thread before toShare runs, so a
                        // deferred share sees the new Uri.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                isSaving = false;
                                if (releaseIfDestroyed()) {
                                    return;
                                }
                                save = true;
                                showSuccessView();
                                shareUri = response.getUri();
                                if (isNeedShareImage) {
                                    isNeedShareImage = false;
                                    toShare();
                                }
                            }
                        });
                    } else {
                        // On failure the thumbnail view is shown again and save stays false, so
                        // back asks for confirmation before leaving.
                        handler.post(() -> {
                            isSaving = false;
                            if (releaseIfDestroyed()) {
                                return;
                            }
                            Toast.makeText(ShareActivity.this, R.string.warning_failed_save, Toast.LENGTH_SHORT).show();
                            findViewById(R.id.img_save).setVisibility(View.VISIBLE);
                            save = false;
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Pre-R path: ImgUtils writes the bitmap to the gallery on a worker thread and returns the
     * outcome as a SaveFileBean.
     */
    private void saveImageToLowVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SaveFileBean fileBean = ImgUtils.saveImageToGallery(ShareActivity.this, shareBitmap);
                // When the activity is already destroyed, nothing is posted. The worker recycles
                // the bitmap itself, because onDestroy only recycles it once save is true.
                if (!releaseIfDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isSaving = false;
                            if (fileBean.isSuccess()) {
                                shareUri = fileBean.getUri();
                                sharePath = fileBean.getPath();
                                if (shareUri != null) {
                                    save = true;
                                    // Replaces the Uri from ImgUtils with one built by
                                    // getImageContentUri from the absolute file path.
                                    shareUri = getImageContentUri(activity, new File(sharePath));
                                    showSuccessView();
                                    if (isNeedShareImage) {
                                        isNeedShareImage = false;
                                        toShare();
                                    }
                                }
                            } else {
                                Toast.makeText(ShareActivity.this, R.string.warning_failed_save, Toast.LENGTH_SHORT).show();
                                findViewById(R.id.img_save).setVisibility(View.VISIBLE);
                                save = false;
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Starts the save, then reports a save event to EventManager for the screen named in the
     * "ActivityType" extra. Any other value, or null, sends no event. It then asks for the rate
     * guide, passing 1000.
     */
    private void saveImageToSdcard() {
        toSaveImage();
        if ("MagzineActivity".equals(activityType)) {
            eventManager.templateSave(true);
        } else if ("TemplateCollageActivity".equals(activityType)) {
            eventManager.collageSave(true);
        } else if ("ScrapBookActivity".equals(activityType)) {
            eventManager.scrapbookSave(true);
        }
        showSaveRateGuide(1000);
    }

    /**
     * Shows the saved state: it re-enables the home button that onCreate disabled, hides the
     * progress bar, shows the thumbnail and brings all share buttons to full opacity. It touches
     * views, so both save paths post it to the handler.
     */
    final void showSuccessView() {
        fl_to_home.setEnabled(true);
        fl_to_home.setAlpha(1f);
        ll_save_title.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        img_search.setVisibility(View.VISIBLE);
        saveImage.setImageBitmap(shareBitmap);
        btn_share_facebook.setAlpha(1f);
        btn_share_ins.setAlpha(1f);
        btn_share_mail.setAlpha(1f);
        btn_share_message.setAlpha(1f);
        btn_share_more.setAlpha(1f);
        btn_share_twitter.setAlpha(1f);
        btn_share_whatsapp.setAlpha(1f);
    }

    /**
     * Asks for confirmation when the user leaves before a successful save; Quit finishes the
     * activity and Cancel only dismisses the dialog.
     */
    @Override
    protected void dialogCancel() {
        GridExitDialog dialog = new GridExitDialog(ShareActivity.this);
        dialog.show();
        dialog.setExitTitle(R.string.dialog_message, CollageQuickApplication.BoldFont);
        dialog.setBtnOkListener(R.string.quit, CollageQuickApplication.MediumFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.setBtnCancelListener(R.string.dialog_cancel, CollageQuickApplication.MediumFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Looks up the MediaStore row whose _data column equals the absolute path. When a row is
     * found, the result is the MediaStore images Uri with the row id appended as an extra
     * segment, so id 42 gives ".../42". Without a row, the method returns whatever the insert
     * returns.
     */
    public Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, "_data=? ",
                new String[]{filePath}, null);
        Uri contentUri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                // getColumnIndex returns -1 when the column is absent, which leaves contentUri
                // null and falls through to the insert.
                if (columnIndex >= 0) {
                    int id = cursor.getInt(columnIndex);
                    contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + "");
                }
            }
            cursor.close();
        }
        if (contentUri == null) {
            // Not yet known to the media store: register the file
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return contentUri;
    }

    /**
     * Gate run before each share action. SAVE always passes. Any other type while shareUri is null
     * sets the deferred flag, starts a save if none is running and returns false so the dispatch
     * stops; the save callback calls toShare later.
     */
    @Override
    protected boolean onBeforeDispatchShare(ShareType shareType) {
        if (shareType != ShareType.SAVE && !getImageSaveState()) {
            isNeedShareImage = true;
            if (!isSaving) {
                toSaveImage();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_base_view);

        getWindow().setNavigationBarColor(Color.BLACK);
        eventManager = EventManager.getEventManagerInstance();
        Intent intent = getIntent();
        if (intent != null) {
            activityType = intent.getStringExtra("ActivityType");
        }
        EventBus.getDefault().register(this);
        initCroutonLayout();
        initCommonShareUi();
        rootView = (RelativeLayout) findViewById(R.id.root_layout);
        // The activity now owns the bitmap; clearing the holder stops it from keeping a second
        // reference.
        shareBitmap = CroppedBitmapHolder.bitmap;
        CroppedBitmapHolder.bitmap = null;
        // With no usable bitmap, finish is requested and a red tip is shown for 800 ms; onCreate
        // stops there.
        if (shareBitmap == null || shareBitmap.isRecycled()) {
            finish();
            croutonBg.setBackgroundResource(android.R.color.holo_red_light);
            croutonText.setText(getText(R.string.warning_failed_save));
            Crouton.make(this, croutonLayout, R.id.root_layout).
                    setConfiguration(new Configuration.Builder().setDuration(800).build()).
                    show();
            return;
        }


        bindDefaultShareActions();
        bindDefaultBackAction();

        saveImage = (ImageView) findViewById(R.id.img_save);
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer opens only after a save. Before R it gets a FileProvider Uri built
                // from sharePath; on R and later it gets shareUri.
                if (shareUri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(sharePath);
                    //android 11 适配
                    Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? shareUri : FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".fileprovider", file);
                    // The read grant lets the viewer app open a Uri it has no permission of its
                    // own to read.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "image/*");
                    // The catch also covers the case where no app handles ACTION_VIEW for images.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        copyDialog = new ShareCopyDialog(this, R.style.MyDialog);

        TextView facebook = (TextView) findViewById(R.id.facebook_text);
        TextView twitter = (TextView) findViewById(R.id.twitter_text);
        TextView mail = (TextView) findViewById(R.id.mail_text);
        TextView more = (TextView) findViewById(R.id.more_text);
        TextView whatsapp = (TextView) findViewById(R.id.whatsapp_text);
        TextView message = (TextView) findViewById(R.id.message_text);

        facebook.setTypeface(CollageQuickApplication.MediumFont);
        twitter.setTypeface(CollageQuickApplication.MediumFont);
        mail.setTypeface(CollageQuickApplication.MediumFont);
        more.setTypeface(CollageQuickApplication.MediumFont);
        whatsapp.setTypeface(CollageQuickApplication.MediumFont);
        message.setTypeface(CollageQuickApplication.MediumFont);


        ad_view = (FrameLayout) findViewById(R.id.ad_view);

        // Home posts CloseActivityEvent on the event bus and then starts HomeActivity.
        fl_to_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CloseActivityEvent());
                Intent intent = new Intent(ShareActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });
        // Stays disabled until showSuccessView runs after a successful save.
        fl_to_home.setEnabled(false);

        // Saving starts at creation, so by the time the user taps a share button the Uri is
        // usually ready.
        saveImageToSdcard();

        if (!VipManager.getInstance(CollageQuickApplication.context).isVip()) {
            initAd();
        }

    }


    /**
     * Pending handler callbacks are removed first so that save callbacks do not touch views after
     * destruction. isDestory tells the pre-R worker to recycle instead. The bitmap is recycled
     * here only when save is true.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        isDestory = true;
        super.onDestroy();
        saveClipHistoryToNative();
        if (save) {
            if (shareBitmap != null && !shareBitmap.isRecycled()) {
                shareBitmap.recycle();
                shareBitmap = null;
            }
        }
        releaseCommonDestroyResources(true);
    }

    /**
     * Reads "hashtag" from the "sysconfig" preferences. If the value is present and is not "y",
     * the image goes straight to Instagram; if it is missing or "y", the copy dialog is shown
     * first.
     */
    @Override
    protected void onInstagramShareRequested() {
        String hashtag = PreferenceUtil.getString(ShareActivity.this, "sysconfig", "hashtag");
        if (hashtag != null && !"y".equals(hashtag)) {
            toInsImage();
        } else {
            showCopyDialog();
        }
    }

    /**
     * Closes an open preview first. Otherwise it asks for confirmation if nothing was saved, or
     * finishes. It always returns false.
     */
    @Override
    protected boolean onMyBackPressedHandle() {
        saveClipHistoryToNative();
        if (checkImage != null) {
            clickCheckImage();
        } else {
            if (!save) {
                dialogCancel();
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isStop = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each request starts a new save, which writes another file under a fresh time-based name.
     */
    @Override
    protected void onSaveShareRequested() {
        toSaveImage();
    }

    @Override
    protected void onStop() {
        isStop = true;
        super.onStop();
    }

    /**
     * The activity is attached to the dialog before it is shown; while the activity is stopped the
     * dialog is not shown and is not queued for later.
     */
    public void showCopyDialog() {
        copyDialog.setShareActivity(this);
        if (!isStop) {
            copyDialog.show();
        }
    }

    /**
     * The share methods below all pass shareUri; when they are reached through
     * onBeforeDispatchShare it has already been set.
     */
    @Override
    public void toFaceBookImage() {
        FacebookShare.shareToFacebook(this, shareUri);
    }

    @Override
    public void toInsImage() {
        InstagramShare.shareImage(this, shareUri, true);
    }

    @Override
    public void toMailImage() {
        MailShare.shareImage(this, shareUri);
    }

    @Override
    public void toMessageImage() {
        // Messenger is reached through FacebookShare.shareToMessage with the same Uri.
        FacebookShare.shareToMessage(this, shareUri);
    }

    @Override
    public void toMoreImage() {
        MoreShare.shareImage(this, shareUri);
    }

    /**
     * Chooses the save path by SDK level: R and later use saveImage, and everything earlier, Q
     * included, uses the ImgUtils path.
     */
    public void toSaveImage() {
        isSaving = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            saveImage();
        } else {
            saveImageToLowVersion();
        }
    }

    /**
     * Twitter and WhatsApp share through AppShare with their package constant, the same "sharetw"
     * key, the shared text and the saved Uri.
     */
    @Override
    public void toTwitterImage() {
        AppShare.shareToApp(this, ShareApps.TWITTER, "sharetw", ShareText.getShareText(this), shareUri);
    }

    @Override
    public void toWhatsApp() {
        AppShare.shareToApp(this, ShareApps.WHATSAPP, "sharetw", ShareText.getShareText(this), shareUri);
    }

}
