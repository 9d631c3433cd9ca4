/*
 * Builds a freeform collage of the user's photos and videos, edits it and exports it as an image
 * or a video. On the first onResume, runLoad runs on the DisposeTack worker. It creates the
 * ScrapBookProjectX, turns each picked item (from a share intent or from the selection records
 * stored under "Tag") into a framed PipMaterial, adds a colour background, and then posts
 * initPlayer to the main thread to bind the play view and its panel listeners. The editing tools
 * are views added to `bottom` or `popLayout`, and animView holds the single pop-up that
 * animPopLayoutView slides over the preview. Work that finishes on background threads shares
 * projectX, playViewInitialized and isShowActivity with the main thread. Its UI changes go back
 * through `handler`. onDestroy tears the project down and, once RESOURCE_DESTROYED fires, deletes
 * the stored selection records and the cache files.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.Canvas2dTextureVir;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import mobi.alriro.ffplayerlib.player.AppContext;

import billing.BillingController;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.graphics.utils.TextureSizeProvider;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.BaseShapeStyle;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.ColorShapeStyle;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.MediaRect;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.StyleConfig;
import biz.renvania.ffplayerlibx.medias.base.DecodedMedia;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.view.MaterialGLRenderer;
import biz.renvania.ffplayerlibx.view.MaterialPlayView;
import biz.renvania.ffplayerlibx.view.MaterialTouchView;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;
import biz.renvania.ffplayerlibx.view.panel.TransformPanel;
import biz.renvania.sysadslib.lib.MaxAdManger;

import image.AssetBitmapLoader;
import bitmap.BitmapSampler;

import blur.BitmapBlur;

import cache.CachePathProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.fentalix.giphy.utils.GifInstance;
import com.fentalix.onlinemusic.FindOnlineMusicActivity;
import com.fentalix.onlinemusic.utils.MusicUse;

import holder.CroppedBitmapHolder;

import decor.ShapeDecorMaterial;

import factory.MediaItemFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import app.material.BgMaterial;
import app.material.PipMaterial;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.CollageItemInfo;
import mobi.alriro.collagequick.album.FileUtils;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.album.VideoItemInfo;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.CloseActivityEvent;
import mobi.alriro.collagequick.event.EventManager;
import mobi.alriro.collagequick.resource.BgColorImageRes;
import mobi.alriro.collagequick.resource.BgIconManager;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.BlurImageRes;
import mobi.alriro.collagequick.resource.NewStickerMenuManger;
import mobi.alriro.collagequick.resource.OnLineBgImageRes;
import mobi.alriro.collagequick.resource.OnLineStickerRes;
import mobi.alriro.collagequick.share.ShareActivity;
import mobi.alriro.collagequick.share.VideoExportDialog;
import mobi.alriro.collagequick.tracks.AudioPlayCutView;
import mobi.alriro.collagequick.tracks.MultipleView;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.utils.CallBack;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.view.BorderView;
import mobi.alriro.collagequick.view.GridExitDialog;
import mobi.alriro.collagequick.view.NewStickerView;
import mobi.alriro.collagequick.view.RatioView;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.materialtouch.LayoutPanel;
import mobi.alriro.collagequick.view.materialtouch.MyMaterialChooser;
import mobi.alriro.collagequick.view.materialtouch.PIPTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.SpacePanel;
import mobi.alriro.collagequick.view.materialtouch.TextTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.TransPanelButton;
import mobi.alriro.collagequick.widget.AddAudioView;
import mobi.alriro.collagequick.widget.BgImageNewView;
import mobi.alriro.collagequick.widget.DYLoadingView;
import mobi.alriro.collagequick.widget.LayoutTimeView;
import mobi.alriro.collagequick.widget.ScrapAdjustBarView;
import mobi.alriro.collagequick.widget.ScrapBgImageListView;
import mobi.alriro.collagequick.widget.ScrapBorderEditView;
import mobi.alriro.collagequick.widget.ScrapSinglePicBarView;
import mobi.alriro.collagequick.widget.ShowDelWatermarkDialog;
import mobi.alriro.collagequick.widget.UnlockMaterialView;
import mobi.alriro.collagequick.album.MediaItemInfo;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.ad.AdManger;
import mobi.alriro.lib.ad.RewardedHandler;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.sysevent.FeatureEventFlags;
import mobi.alriro.systextlib.RecordTextView;
import mobi.alriro.systextlib.fragment.TextColorEditFragment;
import mobi.alriro.systextlib.src.TextColorManager;
import mobi.alriro.systextlib.src.TextColorManager2;
import mobi.alriro.systextlib.src.TextFontManager;
import mobi.alriro.systextlib.src.TextTextureManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import parser.ScrapParser;

import mobi.alriro.lib.collage.utils.ScaleConfig;

import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;

import collage.scrap.ScrapManager;
import collage.scrap.ScrapMetrics;

import sticker.StickerItemRes;
import mobi.alriro.stickeremoji.resources.StickerImageRes;
import pa.StickerData;

import tracker.SessionTracker;

import util.DensityUtils;
import mobi.alriro.collagequick.tracks.DisposeTack;
import util.StatusBarUtil;
import util.UnlockChecker;

/**
 * 相框拼图页面
 */
public class ScrapBookActivity extends ActivityX implements View.OnClickListener, AddStickerFace {

    /**
     * Aspect-ratio picker shown in `bottom` by addRatioView. It is null while no picker is on
     * screen, which delRatioView and the back handler both test.
     */
    private RatioView ratioView;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * SCRAP_PICK_IMAGE and SCRAP_PIC_CUT_IMAGE both end in setting the project background from the
     * returned file, and BG_PICK_IMAGE ends in adding the music held in
     * FindOnlineMusicActivity.musicRes.
     */
    public final static int BG_PICK_IMAGE = 0x01;
    /**
     * Compared with the result code, not the request code. A screen that finishes with BG_RESULT
     * makes onActivityResult drop the held cropped bitmap and clear the current background
     * selection.
     */
    public final static int BG_RESULT = 0x02;
    public static int STICKER_RESULT = 0x03;
    public final static int SCRAP_PICK_IMAGE = 0x04;
    public final static int SCRAP_CUTOUT_PICK_IMAGE = 0x05;
    public final static int SCRAP_PIC_CUT_IMAGE = 0x06;
    public boolean ShadowSelected;
    private int imageQuality;
    /**
     * Passed to ScrapManager.getScrap in refreshScrap to choose which template JSON is parsed into
     * scrapItemList.
     */
    private int imageNumber;
    private ImageView iv_add_photo;
    private View btn_back, btn_share, btn_radio, btn_border, btn_sticker, btn_font, btn_blur, btn_add;
    private View btn_frame, btn_shadow;
    private View timeBtn, clipBtn, musicBtn;
    private ImageView shadowImage;
    private TextView tv_shadow;
    private View viewMask;
    private View viewMask2;
    private Intent intent;
    private VideoExportDialog videoExportDialog;
    private FrameLayout fl_unlock;

    private ImageView playImage;
    private View playButton;

    TextView playTimeText;
    /**
     * The three formatters use UTC so that a millisecond duration formatted as a date is not
     * shifted by the device time zone; for example, 65000 ms stays 01:05. The MATERIAL_CHANGE
     * listener in runLoad points nowFormatter at one of them according to the project length.
     */
    private SimpleDateFormat formatter1;
    private SimpleDateFormat formatter2;
    SimpleDateFormat formatter3;
    SimpleDateFormat nowFormatter;
    MultipleView multipleView;
    AudioPlayCutView audioCutView;
    private RelativeLayout secondaryMenu;
    private BgImageNewView bgImageNewView;
    ScrapBgImageListView scrapBgImageListView;
    private ScrapBorderEditView borderEditView;
    private ScrapAdjustBarView scrapAdjustBarView;
    private ScrapSinglePicBarView scrapSinglePicBarView;
    private final static int SPEED_SHRESHOLD = 20;
    // 两次检测的时间间隔
    private final static int UPTATE_INTERVAL_TIME = 100;

    /**
     * Sticker picker shown in `bottom`. While it is open, the back key either closes it or, if the
     * current pick is locked, pulses the unlock banner. refreshVipRes refreshes it only when the
     * background picker is not open.
     */
    private NewStickerView stickerLayout;
    /**
     * Page index the sticker picker opens on each time addStickerSelectLayout builds it.
     */
    int stickerIndex = 1;
    private Ratio ratio = Ratio.FILL;

    /**
     * 重力感应器
     **/
    private SensorManager sensorManager;
    Vibrator vibrator;
    private Sensor sensor;
    private FrameLayout guideContent;
    private ImageView guide;
    private View scrapCancel;

    /**
     * At most one unlock banner lives in fl_unlock at a time. addUnlockMaterialView swaps it only
     * when asked for a different material name, and the banner is removed after a rewarded unlock
     * or when the user is a VIP.
     */
    private UnlockMaterialView unlockMaterialView;

    /**
     * Process-wide event flags object. This screen sets flags such as isTouchAdjustScrap and
     * isScrapSelect and calls its scrapbook hooks when bars close or results arrive.
     */
    private EventManager eventManager;

    /**
     * Background executor shared by project loading, sticker insertion, WebP probing and the text
     * and duration editors. Created in onCreate before onResume can call runLoad.
     */
    DisposeTack disposeTack;
    private FrameLayout bottom;
    private BorderView borderView;
    /**
     * Name of the material the current unlock banner was built for. A new request with the same
     * name leaves the banner alone, and a different name rebuilds it.
     */
    private String lastMaterialName = "WATCH_AD";
    private RelativeLayout scrapBottomBar;
    /**
     * Counters raised by createVideoFromGSON for each video or photo it parses. runLoad passes
     * them to resetRenderSize once every item of the initial selection has been added.
     */
    int videoCount = 0;
    int imageCount = 0;

    /**
     * PipMaterials added as stickers through addStickerWithMediaPath. showSinglePicBar checks
     * membership here to hide the cut button for them.
     */
    private List<BaseMaterial> stickers = new ArrayList<>();
    /**
     * Written on the main thread in onResume and onPause and polled by the waiting loops in
     * addScarpImage and addMusicMaterial. The volatile modifier makes those worker threads see
     * each change.
     */
    private volatile boolean isShowActivity;

    /**
     * Shows the cancel icon and fades it from 10% to full opacity over 500 ms.
     */
    public void showCancelAnimation() {
        scrapCancel.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(500);
        scrapCancel.startAnimation(alphaAnimation);
    }


    /**
     * Draws attention to a view with a quick bounce: both axes scale 1 → 1.12 → 0.94 → 1 together
     * over 500 ms. Used when the user tries to close a picker while a locked item is chosen; a
     * null view is ignored.
     */
    private void promptUnlockMaterialAnimToView(View animView) {
        if (animView != null) {
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(animView,
                    "scaleX", 1f, 1.12f, 0.94f, 1.0f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(animView,
                    "scaleY", 1f, 1.12f, 0.94f, 1.0f);
            animView.clearAnimation();
            AnimatorSet set = new AnimatorSet();
            set.play(animator1).with(animator2);
            set.setDuration(500);
            set.start();
        }
    }

    private void initScrap() {
    }

    private void removeAllAd() {

    }

    /**
     * Finds a file path for a returned pick. It tries, in order, the "path" extra, the intent's
     * data URI, the "uri" extra, and finally FileUtils.getPath on the URI. Any step that fails
     * yields null, and onActivityResult turns null into a "does not exist" toast.
     */
    private String resolvePickedPath(Intent data) {
        if (data == null) {
            return null;
        }

        String filePath = data.getStringExtra("path");
        if (!TextUtils.isEmpty(filePath)) {
            return filePath;
        }

        Uri uri = data.getData();
        if (uri == null) {
            try {
                // If "uri" holds some other Parcelable type, the implicit cast throws
                // ClassCastException; the catch leaves uri null so the method returns null.
                uri = data.getParcelableExtra("uri");
            } catch (Exception ignored) {
            }
        }

        if (uri == null) {
            return null;
        }

        try {
            return FileUtils.getPath(this, uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decides the media type for an online sticker by its suffix: "gif" is always animated, "webp"
     * is animated only if its header says so, and anything else is a still image. The WebP check
     * reads the file, which is why addSticker moves it off the main thread.
     */
    private boolean shouldTreatStickerAsGif(String path) {
        String suffix = getFileSuffix(path);
        if (TextUtils.equals("gif", suffix)) {
            return true;
        }
        if (TextUtils.equals("webp", suffix)) {
            return isAnimatedWebp(path);
        }
        return false;
    }

    /**
     * Extracts a lowercase extension after removing any query or fragment. For example,
     * "/a/b.Gif?x=1" gives "gif". "/dir.v2/file" gives "" because the last dot comes before the
     * last separator, and "name." gives "" because nothing follows the dot.
     */
    private String getFileSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        int queryIndex = path.indexOf('?');
        if (queryIndex >= 0) {
            path = path.substring(0, queryIndex);
        }

        int refIndex = path.indexOf('#');
        if (refIndex >= 0) {
            path = path.substring(0, refIndex);
        }

        int slashIndex = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        int dotIndex = path.lastIndexOf('.');
        if (dotIndex <= slashIndex || dotIndex == path.length() - 1) {
            return "";
        }

        // Locale.US keeps the lowering independent of the device language, so "GIF" always becomes
        // "gif".
        return path.substring(dotIndex + 1).toLowerCase(Locale.US);
    }

    /**
     * Reads the RIFF header and chunk list of a WebP file. It returns true as soon as the extended
     * header has its animation flag set or an ANIM or ANMF chunk appears. Missing files, short
     * files, malformed sizes and any IOException all yield false.
     */
    private boolean isAnimatedWebp(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return false;
        }

        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
            // Files under 16 bytes are rejected before any read, so the fixed 12-byte RIFF/WEBP
            // preamble reads cannot run past the end.
            if (randomAccessFile.length() < 16) {
                return false;
            }

            // The layout is "RIFF" at offset 0, a 4-byte container size (skipped), and then "WEBP"
            // at offset 8.
            if (!"RIFF".equals(readFourCc(randomAccessFile))) {
                return false;
            }

            randomAccessFile.skipBytes(4);
            if (!"WEBP".equals(readFourCc(randomAccessFile))) {
                return false;
            }

            // Each chunk starts with an 8-byte header: a four-character id followed by a
            // little-endian size. The loop runs only while a full header remains, so a trailing
            // partial header ends the walk with false.
            while (randomAccessFile.getFilePointer() + 8 <= randomAccessFile.length()) {
                String chunkId = readFourCc(randomAccessFile);
                int chunkSize = readLittleEndianInt(randomAccessFile);
                // readLittleEndianInt returns -1 on a short read, and any size of 2^31 or more
                // also comes out negative; both are treated as not animated.
                if (chunkSize < 0) {
                    return false;
                }

                // The first payload byte of VP8X holds the feature flags, and bit 0x02 marks
                // animation. The remaining chunkSize - 1 bytes are skipped to reach the next
                // chunk.
                if (TextUtils.equals("VP8X", chunkId)) {
                    if (chunkSize < 1) {
                        return false;
                    }
                    int flags = randomAccessFile.readUnsignedByte();
                    if ((flags & 0x02) != 0) {
                        return true;
                    }
                    skipSafely(randomAccessFile, chunkSize - 1L);
                } else if (TextUtils.equals("ANIM", chunkId) || TextUtils.equals("ANMF", chunkId)) {
                    return true;
                } else {
                    skipSafely(randomAccessFile, chunkSize);
                }

                // RIFF pads odd-sized chunks to an even length. For example, a 5-byte payload is
                // followed by one pad byte, which is skipped so the next header is read at the
                // right offset.
                if ((chunkSize & 1) == 1 && randomAccessFile.getFilePointer() < randomAccessFile.length()) {
                    randomAccessFile.skipBytes(1);
                }
            }

            return false;
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * readFully throws EOFException when fewer than 4 bytes remain; isAnimatedWebp catches it as
     * an IOException and returns false.
     */
    private String readFourCc(RandomAccessFile randomAccessFile) throws IOException {
        byte[] bytes = new byte[4];
        randomAccessFile.readFully(bytes);
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    /**
     * read() returns -1 at end of file, and ORing the four bytes goes negative if any of them is
     * -1, which flags a short read. Bytes 0x0A 0x00 0x00 0x00 assemble to 10, with the first byte
     * as the lowest.
     */
    private int readLittleEndianInt(RandomAccessFile randomAccessFile) throws IOException {
        int b0 = randomAccessFile.read();
        int b1 = randomAccessFile.read();
        int b2 = randomAccessFile.read();
        int b3 = randomAccessFile.read();
        if ((b0 | b1 | b2 | b3) < 0) {
            return -1;
        }
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    /**
     * Moves by seeking instead of skipBytes and clamps at the file length. A chunk size that
     * points past the end lands exactly at EOF, and the chunk loop then stops.
     */
    private void skipSafely(RandomAccessFile randomAccessFile, long bytesToSkip) throws IOException {
        if (bytesToSkip <= 0) {
            return;
        }
        long nextPointer = Math.min(randomAccessFile.length(), randomAccessFile.getFilePointer() + bytesToSkip);
        randomAccessFile.seek(nextPointer);
    }

    /**
     * Probes the WebP header on the disposeTack worker and then adds the sticker on the main
     * thread with the matching media type.
     */
    private void resolveWebpStickerTypeAsync(String originalPath) {
        disposeTack.execute(() -> {
            boolean animatedWebp = isAnimatedWebp(originalPath);
            handler.post(() -> {
                // The probe may finish after the user has left, so a destroyed or finishing
                // activity drops the result.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                addStickerWithMediaPath(
                        new MediaPath(
                                originalPath,
                                MediaPath.LocationType.SDCARD,
                                animatedWebp ? MediaPath.MediaType.GIF : MediaPath.MediaType.IMAGE
                        ),
                        animatedWebp
                );
            });
        });
    }

    /**
     * Inserts a sticker as a PipMaterial scaled to 38%, at a random spot, on top of the root
     * children, and selects it. For a GIF in a still project it then offers to turn the project
     * into a video as long as the GIF. The method can run on a worker thread, so its UI steps are
     * posted.
     */
    private void addStickerWithMediaPath(MediaPath mediaPath, boolean isGif) {
        PipMaterial pipMaterial = MediaItemFactory.createPipFromPath(mediaPath, Long.MAX_VALUE);
        if (pipMaterial != null) {
            PlayTime playTime = new PlayTime();
            // Feeds the new material ten play times, 0 to 900 ms in 100 ms steps, before it is
            // placed in the project.
            for (int i = 0; i < 10; i++) {
                playTime.setTimestamp(i * 100);
                pipMaterial.updatePlayTime(playTime);
            }

            pipMaterial.getTransform().scale(0.38f, 0.38f);
            Random random = new Random();
            // nextInt(1000) - 500 gives an offset from -500 to 499 on each axis.
            int itemX = random.nextInt(1000) - 500;
            int itemY = random.nextInt(1000) - 500;
            pipMaterial.getTransform().setPosition(itemX, itemY);

            if (projectX != null) {
                projectX.getRootMaterial().addChild(pipMaterial);
            }
            stickers.add(pipMaterial);

            // Posted to the play view's queue so the selection happens on the UI thread even when
            // this runs on a worker.
            playView.post(() -> playView.selectMaterial(pipMaterial));

            // Only a still project offers the switch. After 300 ms a dialog appears, and
            // confirming sets the project duration on disposeTack and fires MATERIAL_CHANGE so the
            // play button and time format update.
            if (isGif && !projectX.isOutVideoProject()) {
                handler.postDelayed(() -> {
                    GridExitDialog gifDialog = new GridExitDialog(ScrapBookActivity.this);
                    gifDialog.show();
                    gifDialog.setExitTitle(R.string.gif_switch_to_video, CollageQuickApplication.BoldFont);
                    gifDialog.setBtnOkListener(R.string.ok, CollageQuickApplication.MediumFont, v -> {
                        disposeTack.execute(() -> {
                            ProjectTime projectTime = projectX.getProjectTime();
                            long duration = pipMaterial.getEndTime() - pipMaterial.getStartTime();
                            // Caps the new project length at 15 s; for example, a 22000 ms GIF
                            // gives a 15000 ms project, while a 4000 ms one keeps 4000.
                            if (duration > 15000) {
                                duration = 15000;
                            }
                            projectTime.userSetDuration((int) duration);
                            projectTime.updateProjectTime();
                            projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
                        });
                        gifDialog.dismiss();
                    });
                    gifDialog.setBtnCancelListener(R.string.dialog_cancel, CollageQuickApplication.MediumFont, v -> gifDialog.dismiss());
                }, 300);
            }
        }
    }

    /**
     * Shows the shake guide overlay with its asset image. Tapping the overlay hides it and
     * recycles the image through AssetBitmapLoader.
     */
    private void setGuideLayout() {
        Bitmap bitmap = AssetBitmapLoader.load(getResources(), "scrapguide/img_yaoyiyao.png");
        guide = findViewById(R.id.guide_img);
        if (bitmap != null && (!bitmap.isRecycled())) {
            guide.setImageBitmap(bitmap);
        }
        // setOnClickListener marks a view clickable even with a null listener. Taps on the image
        // itself are therefore consumed, and only taps on the surrounding overlay dismiss it.
        guide.setOnClickListener(null);

        if (guideContent != null) {
            guideContent.setVisibility(View.VISIBLE);
            guideContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideContent.setVisibility(View.GONE);
                    AssetBitmapLoader.recycleImageView(guide);
                }
            });
        }
    }

    private void loadBitmapToScrapBook(int index, List<Uri> uriList, List<String> strings) {
    }

    private void setScrapBookImage(List<Bitmap> bitmaps) {
        int w = 0;
        int h = 0;
        float scale = 0;
        int index_img = 0;
        int index = 0;
        for (ScrapMetrics metrics : scrapItemList) {
            w = Float.valueOf(metrics.getWidth().toString()).intValue();
            h = Float.valueOf(metrics.getHeight().toString()).intValue();
            index_img = metrics.getIndex();
            scale = Float.valueOf(metrics.getScale().toString()).floatValue();
            Bitmap bitmap = bitmaps.get(index);
            Uri uri = uriList.get(index);
            index++;

        }
    }


    /**
     * Binds the screen's views, routes the toolbar buttons to onClick, and sets up the play view's
     * size, first-draw and watermark callbacks. It also creates the play-time formatters and the
     * export dialog. It must run before runLoad and initPlayer, which use playView, loading and
     * the buttons.
     */
    private void iniView() {
        guideContent = findViewById(R.id.scrapbook_content);
        scrapCancel = findViewById(R.id.img_scrap_cancel);
        rootLayout = findViewById(R.id.root_layout);
        popLayout = findViewById(R.id.content_layout);
        secondaryMenu = findViewById(R.id.secondary_menu);
        topView = findViewById(R.id.magzine_top_bar);
        scrapBottomBar = findViewById(R.id.scrap_bottom_bar);
        btn_radio = findViewById(R.id.btn_radio);
        btn_border = findViewById(R.id.btn_border);
        btn_sticker = findViewById(R.id.btn_sticker);
        btn_font = findViewById(R.id.btn_font);
        btn_blur = findViewById(R.id.btn_blur);
        btn_add = findViewById(R.id.btn_add);
        timeBtn = findViewById(R.id.btn_time);
        clipBtn = findViewById(R.id.btn_clip);
        musicBtn = findViewById(R.id.btn_music);
        iv_add_photo = findViewById(R.id.btn_add_image);
        iv_add_photo.setTag(0);
        btn_back = findViewById(R.id.btn_back);
        btn_share = findViewById(R.id.btn_share);

        timeBtn.setOnClickListener(this);
        clipBtn.setOnClickListener(this);
        musicBtn.setOnClickListener(this);

        btn_radio.setOnClickListener(this);
        btn_border.setOnClickListener(this);
        btn_sticker.setOnClickListener(this);
        btn_font.setOnClickListener(this);
        btn_blur.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_share.setOnClickListener(this);

        TextView txtLogo = findViewById(R.id.app_logo_txt);
        txtLogo.setTypeface(CollageQuickApplication.BoldFont);
        txtLogo.setOnClickListener(this);

        // A tap on empty space around the preview closes the per-item tool bar.
        findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrapSinglePicBarView != null) {
                    hideSinglePicBar();
                }
            }
        });

        loadingPlay = findViewById(R.id.loading_play);
        playView = findViewById(R.id.video_play_view);
        loadingPlay.setAlpha(0);

        // Keeps templateShowRect equal to the part of the preview not covered by the pop-up. With
        // root height 2000, pop-up top margin 1448, 184 dp = 552 px and play view bottom margin
        // 270, the scale is 1.0 and moveY = 282, so a 1080×1600 view gives a rect of
        // 0,0,1080,1318.
        playView.setSizeChangeListener((newWidth, newHeight, oldWidth, oldHeight) -> {
            int moveY = 0;
            if (animView != null) {
                LinearLayout.LayoutParams videoLayoutParams = (LinearLayout.LayoutParams) playView.getLayoutParams();
                FrameLayout.LayoutParams animLayoutParams = (FrameLayout.LayoutParams) animView.getLayoutParams();
                float scale = (float) (rootLayout.getHeight() - animLayoutParams.topMargin)
                        / (float) DensityUtils.dp2px(CollageQuickApplication.context, 184);
                moveY = Math.round(scale * (DensityUtils.dp2px(CollageQuickApplication.context, 184) - videoLayoutParams.bottomMargin));
            }
            templateShowRect.set(0, 0, newWidth, newHeight - moveY);
        });
        // Runs once, because it clears itself first. On the first frame it hides the loading
        // image, starts ad loading, and adds the stickers left in StickerData.
        playView.setFirstDrawCompletionListener(() -> {
            playView.setFirstDrawCompletionListener(null);
            handler.post(() -> {
                loading.setVisibility(View.GONE);

                initAd();
                // The stickers picked in the sticker store (MoreStickersActivity opens this screen
                // with them in StickerData) join the page once it shows; they are used once.
                for (StickerImageRes picked : StickerData.stickers) {
                    // Wrapped as a plain StickerItemRes, not an OnLineStickerRes, so addSticker
                    // takes its asset branch with the picked image's file name.
                    StickerItemRes res = new StickerItemRes();
                    res.setIconFileName(picked.getImageFileName());
                    disposeTack.execute(() -> addSticker(res));
                }
                StickerData.stickers = new ArrayList<>();
            });
        });
        // Tapping the watermark offers either a rewarded ad, which removes the watermark through
        // showWatermarkAd, or the pro upgrade screen.
        playView.setWatermarkListener(new VideoPlayViewX.WatermarkListener() {
            @Override
            public void onClick(View view) {
                final ShowDelWatermarkDialog dialog = new ShowDelWatermarkDialog();
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.ActionSheetDialogStyle);
                dialog.show(getSupportFragmentManager(), "");
                dialog.setOnClickListener(new ShowDelWatermarkDialog.OnClickListener() {
                    @Override
                    public void onWatchAdClick() {
                        dialog.dismiss();
                        showWatermarkAd();
                    }

                    @Override
                    public void onOpenVipClick() {
                        startActivity(new Intent(ScrapBookActivity.this.activity, RecommendProActivity.class));
                        dialog.dismiss();
                    }
                });
            }
        });

        playButton = findViewById(R.id.fl_play_navigate);
        playImage = findViewById(R.id.img_play);
        playButton.setOnClickListener(v -> play());

        playTimeText = findViewById(R.id.txt_play_time);
        playTimeText.setTypeface(CollageQuickApplication.TextFont);
        formatter1 = new SimpleDateFormat("H:mm:ss", Locale.US);
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        formatter2 = new SimpleDateFormat("mm:ss", Locale.US);
        formatter2.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        formatter3 = new SimpleDateFormat("ss.SSS", Locale.US);
        formatter3.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // H:mm:ss is only the starting format; the first MATERIAL_CHANGE, fired 200 ms after
        // initPlayer, replaces it with one sized to the project.
        nowFormatter = formatter1;

        videoExportDialog = new VideoExportDialog(this, R.style.MyDialog);
    }


    /**
     * Records the "scrapfirst" flag so that isFrist reports true only on its very first call.
     */
    private void first() {
        UnlockChecker.put(getApplicationContext(),"scrapfirst","scrapfirst","1");
    }
    /**
     * Returns true once per install and sets the flag in the same call, so a second call returns
     * false.
     */
    private boolean isFrist(){
        if("1".equals(UnlockChecker.get(getApplicationContext(),"scrapfirst","scrapfirst"))){
            return false;
        }else {
            first();
            return true;
        }
    }

    private void addFirrst(String key) {
        UnlockChecker.put(this, "scrapbook", key, "1");
    }

    /**
     * Per-key version of isFrist under the "scrapbook" group: true the first time a key is asked
     * about, false ever after.
     */
    private boolean isFirst(String key) {
        if ("1".equals(UnlockChecker.get(this, "scrapbook", key))) {
            return false;
        }
        addFirrst(key);
        return true;
    }

    /**
     * Stores where the latest touch went down (eX, eY), in window coordinates, before normal
     * dispatch, so it is recorded even when a child consumes the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            eX = ev.getX();
            eY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Non-VIP users only. After the consent request, one callback loads the interstitial and
     * rewarded ads of one network. The other posts to the main thread, loads the second network's
     * ads and tries the gallery interstitial, storing in isShowGalleryAD whether it showed.
     */
    private void initAd() {

        if (!BillingController.initInstance(CollageQuickApplication.context).isVipUser()) {
            Application application = getApplication();
            if (application instanceof CollageQuickApplication) {
                CollageQuickApplication collageQuickApplication = (CollageQuickApplication) application;
                collageQuickApplication.iniConsentRequest(this, () -> {
                    //Max广告的加载
                    AdManger.getInstance(collageQuickApplication).loadInterAd(collageQuickApplication);
                    AdManger.getInstance(collageQuickApplication).loadMaxRewardedAd(this);

                }, () -> {
                    handler.post(() -> {
                        //AdMob广告的加载
                        AdManger.getInstance(collageQuickApplication).loadInterAdmob(collageQuickApplication);
                        AdManger.getInstance(collageQuickApplication).loadAdmobRewardedAd(this);
                        isShowGalleryAD = AdManger.getInstance(collageQuickApplication).showGalleryInterAd(this);
                    });
                });
            }
        }
    }


    /**
     * Builds the background picker once and slides it into `bottom`. While it is open, a tap
     * released on `bottom` closes it, and a blur choice uses one of the added photos as a blurred
     * background.
     */
    private void clickBgListBar() {
        if (bgImageNewView == null) {
            bgImageNewView = new BgImageNewView(this, uriList, string_uris, mBgPosition, mBgChildPosition, true);
            bgImageNewView.setColorPicker(playView.getColorPickerView());

            bgImageNewView.setCancelSelectUseBg(() -> {
                mBgChildPosition = 0;
                mBgPosition = 0;
                mBgColorName = "";
            });
            bgImageNewView.setListener(new BgImageNewView.OnClickListener() {
                @Override
                public void onBack() {
                    delBglistBar();
                }

                @Override
                public void onPromptClick() {
                    promptUnlockMaterialAnimToView(unlockMaterialView);
                }
            });

            // childPosition indexes uriList, which holds only photos added through addScarpImage.
            // An index past its end, or a null entry, does nothing.
            bgImageNewView.setClickBlurListener(((v, resPosition, childPosition) -> {
                Uri uri = null;
                if (uriList.size() > childPosition) {
                    uri = uriList.get(childPosition);
                }

                if (uri == null) {
                    return;
                }
                Uri finalUri = uri;
                // Building the blurred background reads the image, so it runs on disposeTack.
                // setBackground gets the handler to deliver its UI work.
                disposeTack.runTask(() -> {
                    BlurImageRes res = new BlurImageRes();
                    res.setContext(CollageQuickApplication.context);
                    res.setUriPath(finalUri);

                    if (projectX != null) {
                        projectX.setBackground(res, handler);
                    }
                });

                delUnlockMaterialView();

            }));
            bgImageNewView.setLoadingListener(new ScrapBookLoadingListener(this));
            bgImageNewView.setBgItemClickListener(new ScrapBookActivity$34(this));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(CollageQuickApplication.context, 184));
            layoutParams.gravity = Gravity.BOTTOM;

            setShowAnimToView(bgImageNewView);
            // Returning false while the colour picker is visible lets its touches through.
            // Otherwise every touch is consumed, and the release closes the picker.
            bottom.setOnTouchListener((v, event) -> {
                View colorPickView = playView.getColorPickerView();
                if (colorPickView != null && colorPickView.getVisibility() == View.VISIBLE) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    delBglistBar();
                }
                return true;
            });
            bottom.addView(bgImageNewView, layoutParams);
        }
    }

    private int selectScaleBtnNum = 0;

    /**
     * Replaces any other secondary bar with the adjust bar, marks the adjust-scrap flags on
     * eventManager, and starts it at progress 0.
     */
    private void clickAdjustBar() {
        if (scrapAdjustBarView == null) {
            hideAllBar();
            scrapAdjustBarView = new ScrapAdjustBarView(this);
            eventManager.isTouchAdjustScrap = true;
            scrapAdjustBarView.setSeekRoundBarProgress(0);
            scrapAdjustBarView.setAdjustBarProgressListener(new ScrapAdjustBarView.AdjustBarInProgressListener() {
                @Override
                public void onProgressChanged(int round) {
                }

                @Override
                public void onMarginModeChanged(boolean isScaleMode) {
                }

                @Override
                public void onRoundChanged(int round) {
                    eventManager.isAdjustScrap = true;
                }
            });

            Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
            scrapAdjustBarView.clearAnimation();
            scrapAdjustBarView.setAnimation(showAnim);
            secondaryMenu.addView(scrapAdjustBarView);
        }
    }

    /**
     * Replaces any other secondary bar with the border colour bar. It preselects the stored colour
     * position and writes each new choice back to selectBorderColorPosition.
     */
    private void clickBorder() {
        if (borderEditView == null) {
            hideAllBar();
            borderEditView = new ScrapBorderEditView(this);

            borderEditView.setSelectPos(selectBorderColorPosition);
            borderEditView.setOnItemClickListener((v, pos) -> selectBorderColorPosition = pos);

            Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.gallery_anim);
            borderEditView.clearAnimation();
            borderEditView.setAnimation(showAnim);
            secondaryMenu.addView(borderEditView);
        }
    }

    /**
     * Posts the runnable to the main thread and invalidates the root afterwards. animPopLayoutView
     * reposts itself through this method once per step to drive its frame loop.
     */
    public void runInMainAndRepaint(Runnable runnable) {
        handler.post(() -> {
            runnable.run();
            rootLayout.invalidate();
        });
    }

    /**
     * Slides a pop-up (animView) in from or out to the bottom over 330 ms while the top bar moves
     * away and fades and the preview's bottom margin changes. The ValueAnimators are never
     * started. They only map elapsed time to values through setCurrentPlayTime, and a
     * self-reposting runnable applies those values each step.
     */
    private void animPopLayoutView(boolean up, CallBack cb, int height) {
        if (animView == null) {
            return;
        }
        FrameLayout.LayoutParams animLayoutParams = (FrameLayout.LayoutParams) animView.getLayoutParams();
        LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
        LinearLayout.LayoutParams videoLayoutParams = (LinearLayout.LayoutParams) playView.getLayoutParams();
        int startLayoutHeight = popLayout.getHeight();
        int endLayoutHeight = popLayout.getHeight() - height;
        int startVideoLayoutBottom = videoLayoutParams.bottomMargin;
        // The play view's bottom margin on the way up: height + 4 dp - 90 dp plus its current
        // margin. With height 552 px, 4 dp = 12 px and a current margin of 270 px (90 dp at 3×),
        // the end margin is 564 px. Closing always returns it to 90 dp.
        int endVideoLayoutBottom = height + DensityUtils.dp2px(CollageQuickApplication.context, 4) - DensityUtils.dp2px(CollageQuickApplication.context, 90) + startVideoLayoutBottom;
        int startTopLayoutHeight = 0;
        int endTopLayoutHeight = -topLayoutParams.height;
        int endTopLayoutAlpha = 0;
        int startTopLayoutAlpha = 1;
        // Closing swaps the directions. The pop-up top moves from popLayout height minus height
        // back to popLayout height, and the top bar returns from minus its height to 0 and fades
        // back in.
        if (!up) {
            startLayoutHeight = endLayoutHeight;
            endLayoutHeight = popLayout.getHeight();
            endVideoLayoutBottom = DensityUtils.dp2px(CollageQuickApplication.context, 90);
            startTopLayoutHeight = -topLayoutParams.height;
            endTopLayoutHeight = 0;
            startTopLayoutAlpha = 0;
            endTopLayoutAlpha = 1;
        }
        if (up) {
            playView.hideWatermark();
        } else {
            playView.showWatermark();
        }

        // For example, opening a 552 px pop-up in an 1800 px popLayout moves its top margin from
        // 1800 to 1248.
        ValueAnimator layoutAnimator = ValueAnimator.ofInt(startLayoutHeight, endLayoutHeight);
        layoutAnimator.setInterpolator(new DecelerateInterpolator());
        layoutAnimator.setDuration(330);

        ValueAnimator bottomAnimator = ValueAnimator.ofInt(startVideoLayoutBottom, endVideoLayoutBottom);
        bottomAnimator.setInterpolator(new DecelerateInterpolator());
        bottomAnimator.setDuration(330);

        ValueAnimator topLayoutAnimator = ValueAnimator.ofInt(startTopLayoutHeight, endTopLayoutHeight);
        topLayoutAnimator.setInterpolator(new DecelerateInterpolator());
        topLayoutAnimator.setDuration(330);

        ValueAnimator topLayoutAlphaAnimator = ValueAnimator.ofFloat(startTopLayoutAlpha, endTopLayoutAlpha);
        topLayoutAlphaAnimator.setInterpolator(new DecelerateInterpolator());
        topLayoutAlphaAnimator.setDuration(330);

        int finalEndLayoutTop = endLayoutHeight;
        // startTime is taken on the first run, so the 330 ms count starts when the first step
        // actually executes, not when it was posted.
        runInMainAndRepaint(new Runnable() {
            private long startTime = -1;

            @Override
            public void run() {
                if (startTime == -1) {
                    startTime = System.currentTimeMillis();
                }

                long nowTime = System.currentTimeMillis();
                // If animView is cleared before the loop ends, stepping stops and the callback
                // never runs.
                View view = animView;
                if (view != null) {
                    if (up && view.getVisibility() != View.VISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    }
                    long playTime = Math.min(330, nowTime - startTime);
                    layoutAnimator.setCurrentPlayTime(playTime);
                    topLayoutAnimator.setCurrentPlayTime(playTime);
                    topLayoutAlphaAnimator.setCurrentPlayTime(playTime);
                    bottomAnimator.setCurrentPlayTime(playTime);
                    videoLayoutParams.bottomMargin = (int) bottomAnimator.getAnimatedValue();
                    animLayoutParams.topMargin = (int) layoutAnimator.getAnimatedValue();
                    topLayoutParams.topMargin = (int) topLayoutAnimator.getAnimatedValue();
                    playView.setLayoutParams(videoLayoutParams);
                    view.setLayoutParams(animLayoutParams);
                    topView.setLayoutParams(topLayoutParams);
                    float alpha = (float) topLayoutAlphaAnimator.getAnimatedValue();
                    topView.setAlpha(alpha);
                    rootLayout.requestLayout();
                    // On the last step the top margin is set to the exact end value and the
                    // callback runs; closers use it to remove the view and clear animView.
                    if (playTime < 330) {
                        runInMainAndRepaint(this);
                    } else {
                        animLayoutParams.topMargin = finalEndLayoutTop;
                        rootLayout.requestLayout();
                        if (cb != null) {
                            cb.onCallBack();
                        }
                    }
                }
            }
        });

    }

    /**
     * Attaches a slide-down animation before the caller removes the view. A ViewGroup keeps
     * drawing a removed child that still has an animation until it ends, so the exit stays
     * visible.
     */
    private void setHideAnimToView(View view, Animation.AnimationListener listener) {
        if (view != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            hideAnim.setInterpolator(new DecelerateInterpolator());
            hideAnim.setAnimationListener(listener);
            view.clearAnimation();
            view.setAnimation(hideAnim);
        }
    }

    private void setHideAnimToView(View view) {
        if (view != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            hideAnim.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(hideAnim);
        }
    }

    private void setFadeHideAnimToView(View view) {
        if (view != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
            hideAnim.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(hideAnim);
        }
    }

    private void setFadeShowAnimToView(View view) {
        if (view != null) {
            Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.show_anim);
            showAnim.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(showAnim);
        }
    }

    private void setShowAnimToView(View view) {
        if (view != null) {
            Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.up_show_anim);
            view.clearAnimation();
            view.setAnimation(showAnim);
        }
    }

    private void setShowUnlockMaterialAnimToView(View view) {
        if (view != null) {
            Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.show_unlock_mateiral_anim);
            view.clearAnimation();
            view.setAnimation(showAnim);
        }
    }

    private void setUnlockMaterialAnimToView(View view) {

    }

    /**
     * Border colour position shared by the border pickers; it starts at 1 and is reset to 1 when
     * the user quits.
     */
    int selectBorderColorPosition = 1;
    /**
     * Created when the activity is constructed on the main thread, so every post lands on the main
     * looper. Worker tasks post their UI changes here.
     */
    Handler handler = new Handler();
    long tempTime = 0;

    /**
     * Closes every secondary bar that is open. Each gets a hide animation before removal, and the
     * background list is disposed. Closing the border bar also reports it through
     * eventManager.scrapbookBorder.
     */
    private void hideAllBar() {
        if (scrapBgImageListView != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            scrapBgImageListView.clearAnimation();
            scrapBgImageListView.setAnimation(hideAnim);
            secondaryMenu.removeView(scrapBgImageListView);
            scrapBgImageListView.dispose();
            scrapBgImageListView = null;
        }
        if (scrapAdjustBarView != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            scrapAdjustBarView.clearAnimation();
            scrapAdjustBarView.setAnimation(hideAnim);
            secondaryMenu.removeView(scrapAdjustBarView);
            scrapAdjustBarView = null;
        }
        if (borderEditView != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_bar_anim);
            borderEditView.clearAnimation();
            borderEditView.setAnimation(hideAnim);
            secondaryMenu.removeView(borderEditView);
            borderEditView = null;
            eventManager.scrapbookBorder();
        }
    }

    private AddAudioView addAudioView;
    private FrameLayout popLayout;
    private RelativeLayout rootLayout;
    private VideoPlayViewX playView;
    private View playViewLayout;
    private DYLoadingView loadingPlay;
    private ImageView loading;
    private View topView;
    /**
     * The one pop-up moved by animPopLayoutView: the clip editor or the audio panel.
     * addMultipleView will not open while it is set, and the closers clear it only after their
     * slide-down finishes.
     */
    private View animView;
    private boolean isHeightAnimPlaying;
    private float eX;
    private float eY;
    /**
     * Set on the main thread once the play view is bound to the project. Worker loops and
     * clickSave read it, so it is volatile.
     */
    private volatile boolean playViewInitialized = false;
    private List<Uri> uriList;
    private ScaleConfig currentScale = ScaleConfig.SCALE_3_TO_5;
    private int mBgPosition = 1;
    private int mBgChildPosition;
    private String mBgColorName = "";
    BgImageRes bgRes;
    private List<String> string_uris = new ArrayList<>();
    private float yStandard;
    private boolean isNeedRemoveAd = true;
    private boolean isFirstPlay = true;
    /**
     * Skips the fade when the bar is already gone, so repeated calls do not replay it.
     */
    private void hideBottomBarView() {
        if (fl_bottom.getVisibility() != View.GONE) {
            setFadeHideAnimToView(fl_bottom);
            fl_bottom.setVisibility(View.GONE);
        }
    }

    private void showBottomBarView() {
        if (fl_bottom != null) {
            setShowAnimToView(fl_bottom);
            fl_bottom.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Rebuilds the per-item tool bar for the selected material, hides the main bottom bar, and
     * dispatches the bar's buttons: rotate, flip, mirror, layer up or down, cutout and video trim.
     */
    private void showSinglePicBar() {
        boolean showAnim;
        if (scrapSinglePicBarView != null) {
            scrapBottomBar.removeView(scrapSinglePicBarView);
            scrapSinglePicBarView = null;
            showAnim = false;
        } else {
            showAnim = true;
        }
        hideAllBar();
        scrapSinglePicBarView = new ScrapSinglePicBarView(this);
        scrapSinglePicBarView.setSinglePicListener(btns -> {
            BasePanel basePanel = playView.getTouchView().getNowPanel();
            BaseMaterial selectMaterial = null;
            BaseMaterial mainMaterial = null;
            if (basePanel != null) {
                if (basePanel.getSelectMaterial() != null) {
                    selectMaterial = basePanel.getSelectMaterial();
                    mainMaterial = selectMaterial.getMainMaterial();
                }

            }
            // Every action except BREAK, which just closes the bar, marks the selection flag on
            // eventManager.
            if (btns != ScrapSinglePicBarView.SinglePicBtns.BREAK) {
                eventManager.isScrapSelect = true;
            }
            if (btns == ScrapSinglePicBarView.SinglePicBtns.BREAK) {
                hideSinglePicBar();
            }
            if (btns == ScrapSinglePicBarView.SinglePicBtns.ROTATE) {
                if (selectMaterial != null) {
                    selectMaterial.getTransform().rotate(90);
                    projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
                }
            }
            // Flip and mirror act on the texture, whose axes are swapped when the decoded media
            // carries a 90° or 270° rotation. In that case a flip on screen toggles the texture
            // mirror, and the reverse holds for MIRROR. Rotations 0 and 180 map directly.
            if (btns == ScrapSinglePicBarView.SinglePicBtns.FLIP) {
                if (mainMaterial instanceof TextureMaterial) {
                    TextureMaterial textureSticker = (TextureMaterial) mainMaterial;
                    int oriAngle = 0;
                    if (textureSticker.getMediaPart() != null && textureSticker.getMediaPart().getMediaData() instanceof DecodedMedia) {
                        oriAngle = ((DecodedMedia) textureSticker.getMediaPart().getMediaData()).getRotation();
                    }
                    boolean isVertical = oriAngle == 0 || oriAngle == 180;
                    if (isVertical) {
                        textureSticker.setTextureFlip(!textureSticker.isTextureFlip());
                    } else {
                        textureSticker.setTextureMirror(!textureSticker.isTextureMirror());
                    }
                }
                projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            }
            if (btns == ScrapSinglePicBarView.SinglePicBtns.MIRROR) {
                if (mainMaterial instanceof TextureMaterial) {
                    TextureMaterial textureSticker = (TextureMaterial) mainMaterial;
                    int oriAngle = 0;
                    if (textureSticker.getMediaPart() != null) {
                        MediaData mediaData = textureSticker.getMediaPart().getMediaData();
                        if (mediaData instanceof DecodedMedia) {
                            oriAngle = ((DecodedMedia) mediaData).getRotation();
                        }
                    }
                    boolean isVertical = oriAngle == 0 || oriAngle == 180;
                    if (isVertical) {
                        textureSticker.setTextureMirror(!textureSticker.isTextureMirror());
                    } else {
                        textureSticker.setTextureFlip(!textureSticker.isTextureFlip());
                    }
                }
                projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);

            }
            // Moves the selection one index later in its parent's child list, for example from 2
            // to 3. It stays put when it is already last.
            if (btns == ScrapSinglePicBarView.SinglePicBtns.ZOOM_IN) {
                if (selectMaterial != null) {
                    BaseMaterial parentMaterial = selectMaterial.getParent();
                    if (parentMaterial != null) {
                        int selectIndex = parentMaterial.getIndexOfChild(selectMaterial);
                        if (selectIndex < parentMaterial.getChildSize() - 1) {
                            parentMaterial.delChild(selectMaterial);
                            parentMaterial.addChild(selectIndex + 1, selectMaterial);
                            projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
                        }
                    }
                }
            }
            if (btns == ScrapSinglePicBarView.SinglePicBtns.ZOOM_OUT) {
                if (selectMaterial != null) {
                    BaseMaterial parentMaterial = selectMaterial.getParent();
                    if (parentMaterial != null) {
                        int selectIndex = parentMaterial.getIndexOfChild(selectMaterial);
                        // Moves one index earlier but never into index 0. A child at 2 moves to 1,
                        // and a child at 1 stays where it is.
                        if (selectIndex > 1) {
                            parentMaterial.delChild(selectMaterial);
                            parentMaterial.addChild(selectIndex - 1, selectMaterial);
                            projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
                        }
                    }
                }
            }
            // Sends the selected item's path to CutoutActivity with request code
            // SCRAP_PIC_CUT_IMAGE. onActivityResult handles what comes back under that request
            // code and under the DIY_STICKER_RESULT result code.
            if (btns == ScrapSinglePicBarView.SinglePicBtns.PIC_CUT) {
                if (mainMaterial instanceof TextureMaterial) {
                    Intent intent = new Intent(ScrapBookActivity.this, CutoutActivity.class);
                    intent.putExtra("uri", mainMaterial.getMediaPart().getMediaPath().getPath());
                    intent.putExtra("isChange", true);
                    intent.putExtra("iconScrapCropSize", 720);
                    startActivityForResult(intent, SCRAP_PIC_CUT_IMAGE);
                    if (scrapSinglePicBarView != null) {
                        hideSinglePicBar();
                    }
                }
            }
            if (btns == ScrapSinglePicBarView.SinglePicBtns.CUT_VIDEO) {
                addMultipleView();
            }
        });
        // Shapes the bar for the selection. Video swaps the cut button for the trim button,
        // stickers lose cut, and text loses cut, flip and mirror.
        BasePanel basePanel = playView.getTouchView().getNowPanel();
        if (basePanel != null && basePanel.getSelectMaterial() != null) {
            BaseMaterial selectMaterial = basePanel.getSelectMaterial();
            if (basePanel.getSelectMaterial().getMediaPart() != null && basePanel.getSelectMaterial().getMediaPart().getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO) {
                scrapSinglePicBarView.findViewById(R.id.btn_cut).setVisibility(View.GONE);
                scrapSinglePicBarView.findViewById(R.id.btn_cut_video).setVisibility(View.VISIBLE);
            }
            if (stickers.contains(selectMaterial)) {
                scrapSinglePicBarView.findViewById(R.id.btn_cut).setVisibility(View.GONE);
            }
            if (selectMaterial.getMainMaterial() instanceof TextMaterial) {
                scrapSinglePicBarView.findViewById(R.id.btn_cut).setVisibility(View.GONE);
                scrapSinglePicBarView.findViewById(R.id.btn_flip).setVisibility(View.GONE);
                scrapSinglePicBarView.findViewById(R.id.btn_mirror).setVisibility(View.GONE);
            }
        }
        // 替换已显示的工具条时不播放入场动画
        if (showAnim) {
            setShowAnimToView(scrapSinglePicBarView);
        }
        scrapBottomBar.addView(scrapSinglePicBarView);
        hideBottomBarView();
    }

    /**
     * Plays the slide-down, removes the bar and brings the main bottom bar back.
     */
    private void hideSinglePicBar() {
        if (scrapSinglePicBarView != null) {
            setHideAnimToView(scrapSinglePicBarView);
            scrapBottomBar.removeView(scrapSinglePicBarView);
            scrapSinglePicBarView = null;
            showBottomBarView();
        }
    }

    /**
     * Same removal as hideSinglePicBar, but the main bottom bar stays hidden.
     */
    private void hideSinglePicBar2() {
        if (scrapSinglePicBarView != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
            scrapSinglePicBarView.clearAnimation();
            scrapSinglePicBarView.setAnimation(hideAnim);
            scrapBottomBar.removeView(scrapSinglePicBarView);
            scrapSinglePicBarView = null;
        }
    }

    /**
     * Visible preview area not covered by the pop-up, kept up to date by the size listener set in
     * iniView.
     */
    private Rect templateShowRect = new Rect();
    /**
     * Makes runLoad run only on the first onResume.
     */
    private boolean isCreate = true;

    /**
     * Pads the status bar container by the status bar height so the title sits below it.
     */
    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();
        FrameLayout titleLayout = findViewById(R.id.status_bar);
        titleLayout.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        titleLayout.setPadding(0, statusBarHeight, 0, 0);
    }


    /**
     * Created by runLoad on the worker thread and null until then. Main-thread handlers check it
     * before use.
     */
    ScrapBookProjectX projectX;

    /**
     * Loads the project on disposeTack: it warms the text and background singletons, builds the
     * project from the share intent or the stored gallery selection, adds the colour background,
     * sets a 3:5 ratio, and installs the MATERIAL_CHANGE listener. Binding the player is posted to
     * the main thread as the final step.
     */
    private void runLoad() {

        disposeTack.execute(() -> {
            TextColorManager.getInstance();
            TextColorManager2.getInstance();
            TextTextureManager.getInstance(CollageQuickApplication.context);
            TextFontManager.getInstance(CollageQuickApplication.context);
            BgIconManager.getInstance(CollageQuickApplication.context).addPngBg();

            projectX = new ScrapBookProjectX();
            projectX.getVideoLayer();

            // A share from another app brings one URI in EXTRA_STREAM for SEND or a list for
            // SEND_MULTIPLE. Any other start reads the selection the gallery saved.
            if (intent != null && (Intent.ACTION_SEND.equals(intent.getAction())
                    || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))) {

                List<Uri> uriList = new ArrayList<>();
                switch (intent.getAction()) {
                    case Intent.ACTION_SEND:
                        uriList.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
                        break;
                    case Intent.ACTION_SEND_MULTIPLE:
                        ArrayList<Uri> streamUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        if (streamUris != null) uriList.addAll(streamUris);
                        break;
                }


                List<CollageItemInfo> mediaItemInfoList = new ArrayList<>();
                for (Uri uri : uriList) {
                    // Null entries, such as a SEND without a stream, are skipped, and files that
                    // are neither video nor image are dropped.
                    if (uri == null) continue;

                    String path = FileUtils.getRealPathFromURI(this, uri);
                    CollageItemInfo mediaItemInfo;
                    if (FileUtils.isVideoFile(path)) {
                        VideoItemInfo temp = new VideoItemInfo();
                        temp.setType(MediaItemInfo.VIDEO);
                        temp.setPath(path);
                        mediaItemInfo = temp;
                    } else if (FileUtils.isImageFile(path)) {
                        ImageItemInfo temp = new ImageItemInfo();
                        temp.setType(MediaItemInfo.PHOTO);
                        temp.setPath(path);
                        mediaItemInfo = temp;
                    } else {
                        continue;
                    }
                    mediaItemInfoList.add(mediaItemInfo);
                }

                // Each item is converted to JSON so it goes through createVideoFromGSON, the same
                // parser as the saved selection. That parser also updates videoCount and
                // imageCount.
                Gson gson = new Gson();
                for (int i = 0; i < mediaItemInfoList.size(); i++) {
                    addAScrap(createVideoFromGSON(gson.toJson(mediaItemInfoList.get(i))));
                }
            } else {
                // The gallery stores a count under "gallery_video_info_number_key" and one JSON
                // record per index under "gallery_select_video_info_key" followed by the index.
                // onDestroy removes them.
                int videoInfoCount = UnlockChecker.getInt(ScrapBookActivity.this, "Tag", "gallery_video_info_number_key");
                for (int i = 0; i < videoInfoCount; i++) {
                    addAScrap(createVideoFromGSON(UnlockChecker.get(ScrapBookActivity.this, "Tag", "gallery_select_video_info_key" + i)));
                }
            }
            // Called after all items are added, so the render size reflects the final photo and
            // video counts.
            projectX.resetRenderSize(videoCount, imageCount);
            BgImageRes bgImageRes = BgImageManager.getInstance(CollageQuickApplication.context).getRes("C1");
            int color = Color.WHITE;
            if (bgImageRes instanceof BgColorImageRes) {
                color = ((BgColorImageRes) bgImageRes).getColor();
            }
            // %06X prints the full int, so opaque white (-1) becomes "#FFFFFFFF", an eight-digit
            // ARGB string. Any opaque colour gives eight digits.
            BgMaterial bgColor = MediaItemFactory.createColorBackground(String.format("#%06X", color));
            projectX.getRootMaterial().addMaterial(bgColor);
            projectX.setAspectRatio(ScaleConfig.SCALE_3_TO_5.scale);
            // SCALE_BY_ORIGINAL is an enum constant, so this ratio is shared by every user of
            // ScaleConfig in the process, not only this screen.
            ScaleConfig.SCALE_BY_ORIGINAL.scale = projectX.getAspectRatio();
            projectX.getRootMaterial().notifyUpdateMaterial(MaterialChange.SHAPE_CHANGE);

            projectX.addProjectEventListener((project, projectEvent) -> {
                if (projectEvent == ProjectX.ProjectEvent.MATERIAL_CHANGE) {
                    long maxDuration = projectX.getDuration();
                    // The time display format follows the project length. Under 60 s it is "ss.SSS",
                    // for example 45000 ms shows as 45.000. Under an hour it is "mm:ss", so 65000 ms
                    // shows as 01:05. From an hour up it is "H:mm:ss".
                    if (maxDuration < 60 * 1000) {
                        nowFormatter = formatter3;
                    } else if (maxDuration < 60 * 60 * 1000) {
                        nowFormatter = formatter2;
                    } else {
                        nowFormatter = formatter1;
                    }
                    // Recomputes the project time after every material change; the UI part is
                    // posted because this listener runs on the thread that fired the event.
                    projectX.getProjectTime().updateProjectTime();
                    handler.post(() -> {
                        if (projectX == null) {
                            return;
                        }
                        // A video project shows the play button and the clip tool, and a still
                        // project hides both.
                        int playButtonVisibility = playButton.getVisibility();
                        if (projectX.isOutVideoProject()) {
                            if (playButtonVisibility != View.VISIBLE) {
                                playButton.setVisibility(View.VISIBLE);
                            }
                            findViewById(R.id.btn_clip).setVisibility(View.VISIBLE);
                        } else {
                            if (playButtonVisibility != View.GONE) {
                                playButton.setVisibility(View.GONE);
                            }
                            findViewById(R.id.btn_clip).setVisibility(View.GONE);
                        }
                    });
                }
            });
            NewStickerMenuManger.getInstance(CollageQuickApplication.context);
            // initPlayer touches views, so it must run on the main thread after the project
            // exists.
            handler.post(this::initPlayer);
        });
    }

    // 播放器初始化
    private void initPlayer() {
        // Binds the play view to the project and installs its listeners: surface state, panel
        // changes, a one-shot size change, PIP and text panel actions, and layout-panel
        // deselection. It then fires MATERIAL_CHANGE 200 ms later so the time format and play
        // button match the loaded project.
        if (projectX == null) {
            return;
        }
        // Locks on the project object while binding, and finishes the activity if the play view is
        // gone.
        synchronized (projectX) {
            if (projectX == null) {
                finish();
                return;
            }
            if (playView == null) {
                finish();
                return;
            }
            playView.initialize(projectX, ScrapBookActivity.this);
            playViewInitialized = true;
            playView.setRendererListener(new MaterialGLRenderer.SurfaceListener() {
                @Override
                public void onSurfaceCreated() {
                    playSurfaceRun = true;
                }

                @Override
                public void onSurfaceDestroyed() {
                    playSurfaceRun = false;
                }
            });
            playView.setVideoPlayListener(new ScrapBookPlayObserver(this));
            // Picking the general chooser panel closes the per-item bar. Any other panel opens it,
            // unless the clip editor is open.
            playView.setPanelChangeListener(basePanel -> {
                if (basePanel instanceof MyMaterialChooser) {
                    hideSinglePicBar();
                } else if (multipleView == null) {
                    showSinglePicBar();
                }
            });
            // Reacts only to the first size change. It requests an aspect-ratio update and a
            // render, then removes itself.
            playView.setSizeChangeListener((newWidth, newHeight, oldWidth, oldHeight) -> handler.post(() -> {
                if (projectX != null && playView != null) {
                    projectX.notifyProjectEvent(ProjectX.ProjectEvent.ASPECT_RATIO_CHANGE);
                    projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
                    if (playView != null) {
                        playView.setSizeChangeListener(null);
                    }
                }
            }));
            playView.setPipPanelListener(new PIPTransformPanel.PIPPanelListener() {
                @Override
                public void onClickCutButton(BaseMaterial baseMaterial, TransPanelButton button) {

                }

                @Override
                public void onClickDelButton(BaseMaterial baseMaterial, TransPanelButton button) {
                    if (baseMaterial == null) {
                        return;
                    }
                    if (baseMaterial.getParent() != null) {
                        baseMaterial.getParent().delChild(baseMaterial);
                    }
                    if (baseMaterial.getParent() != null) {
                        baseMaterial.getParent().delMaterial(baseMaterial);
                    }
                    playView.unSelectMaterial();
                }

                @Override
                public void onDoubleTap(final BaseMaterial baseMaterial) {
                    upASticker(baseMaterial);
                }
            });
            playView.setTextPanelListener(new TextTransformPanel.TextPanelListener() {
                @Override
                public void onClickCutButton(BaseMaterial baseMaterial, TransPanelButton button) {

                }

                // The clone joins the same parent and becomes the selection; a material with no
                // parent gets no copy.
                @Override
                public void onClickCopyButton(BaseMaterial baseMaterial, TransPanelButton button) {
                    if (baseMaterial != null) {
                        BaseMaterial newTextMaterial = baseMaterial.clone();
                        if (baseMaterial.getParent() != null) {
                            baseMaterial.getParent().addChild(newTextMaterial);
                            playView.selectMaterial(newTextMaterial);
                        }
                    }
                }

                @Override
                public void onClickDelButton(BaseMaterial baseMaterial, TransPanelButton button) {
                    if (baseMaterial == null) {
                        return;
                    }
                    if (baseMaterial.getParent() != null) {
                        baseMaterial.getParent().delChild(baseMaterial);
                    }
                    if (baseMaterial.getParent() != null) {
                        baseMaterial.getParent().delMaterial(baseMaterial);
                    }
                    playView.unSelectMaterial();
                }

                @Override
                public void onClickEditButton(BaseMaterial baseMaterial, TransPanelButton button) {
                    editTextSticker();
                }

                @Override
                public void onDoubleTap(final BaseMaterial baseMaterial) {
                    upASticker(baseMaterial);
                }
            });
            // Drops the selection when the current panel is the layout panel.
            playView.setLayoutPanelListener(() -> {
                if (playView != null && playView.getTouchView().getNowPanel() instanceof LayoutPanel) {
                    playView.unSelectMaterial();
                }
            });

            playView.setSpacePanelListener(new SpacePanel.SpacePanelListener() {
                @Override
                public void onLongPress(SpacePanel spacePanel, BaseMaterial childMaterial) {
                }
            });
            playView.setVisibility(View.VISIBLE);
            playView.putFirstDrawCallBack();
            // The delay lets the first layout and draw happen before the listener in runLoad picks
            // the time format and button state.
            handler.postDelayed(() -> projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE), 200);
        }
    }

    /**
     * Removes the watermark through a rewarded ad when one can be shown. With no ad manager, or
     * when the rewarded ad cannot show, the watermark is removed at once; in the second case the
     * gallery interstitial is tried instead.
     */
    private void showWatermarkAd() {
        if (MaxAdManger.getInstance() == null) {
            playView.cancelWatermark();
        } else {
            boolean res = MaxAdManger.getInstance().showMaxRewarded(new MaxAdManger.RewardedGetListener() {
                @Override
                public void adHidden() {
                    playView.cancelWatermark();
                }

                @Override
                public void rewardedGet() {
                    playView.cancelWatermark();
                }
            });
            if (!res) {
                playView.cancelWatermark();
                MaxAdManger.getInstance().showInterGalleryAd(this);
            }
        }
    }


    /**
     * Opens the border panel in `bottom` with the stored colour position; its close listener
     * handles dismissal.
     */
    private void addBorderView() {
        borderView = new BorderView(CollageQuickApplication.context, selectBorderColorPosition);
        borderView.setOCloseListener(new ScrapBookBorderListener(this));
        setShowAnimToView(borderView);
        bottom.addView(borderView);
    }

    final void delBorderView() {
        if (borderView != null) {
            setHideAnimToView(borderView);
            bottom.removeView(borderView);
            borderView = null;
        }
    }

    /**
     * Recolours the border of every direct child of the root that is a PipMaterial wrapping a
     * ShapeDecorMaterial with a ColorShapeStyle. The scraps built by addAScrap have this shape.
     */
    final void changeAllBorderColor(int color) {
        BaseMaterial root = projectX.getRootMaterial();
        for (int k = 0; k < root.getChildSize(); k++) {
            BaseMaterial material = root.getChild(k);
            if (material instanceof PipMaterial) {
                BaseMaterial baseMaterial = ((PipMaterial) material).getContentMaterial();
                if (baseMaterial instanceof ShapeDecorMaterial) {
                    BaseShapeStyle baseShapeStyle = ((ShapeDecorMaterial) baseMaterial).getShapeStyle();
                    if (baseShapeStyle instanceof ColorShapeStyle) {
                        ((ColorShapeStyle) baseShapeStyle).setBorderColor(color);
                    }
                }
            }
        }
    }

    private BasePopupView basePopupView;

    /**
     * Pressing the text button again while its popup is open closes it. Otherwise, unless the
     * click follows another too quickly, the text editor opens.
     */
    private void showFontView() {
        // 字体管理
        if (basePopupView != null && basePopupView.isShow()) {
            basePopupView.dismiss();
        } else if (!XClickUtil.isFastDoubleClick(-1)) {
            clickWatermark();
        }
    }

    /**
     * Pauses, then opens the text editor on the next main-loop pass, marking the text-collage
     * flag.
     */
    public void clickWatermark() {
        pause();
        handler.post(() -> {
            if (projectX == null) {
                return;
            }
            eventManager.isTouchTextCollage = true;
            addRecordTextView(true, true);
        });
    }

    private void addMultipleView() {
        addMultipleView(null);
    }

    /**
     * Opens the clip editor only when the project exists and no other pop-up is open. It lists one
     * cut view for each direct root child that is a PipMaterial with video media, slides the
     * editor up by 269 dp, and closes the per-item bar.
     */
    private void addMultipleView(BasePanel nowSelectPanel) {
        pause();
        if (projectX == null) {

        } else if (animView == null) {
            if (multipleView == null) {
                multipleView = new MultipleView(CollageQuickApplication.context);
                animView = multipleView;
                multipleView.setNowSelectPanel(nowSelectPanel);
                multipleView.iniMultiple(projectX, playView.getPlayTime(), cutViews -> {
                    BaseMaterial root = projectX.getRootMaterial();
                    for (int i = 0; i < root.getChildSize(); i++) {
                        BaseMaterial material = root.getChild(i);
                        if (material instanceof PipMaterial && material.getMediaPart() != null) {
                            if (material.getMediaPart().getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO) {
                                cutViews.add(multipleView.createCutView(null, material));
                            }
                        }
                    }
                });
                // Starts invisible; the first animation step of animPopLayoutView makes it
                // visible, so it never shows at its final spot before sliding.
                multipleView.setVisibility(View.INVISIBLE);
                multipleView.setClickPlayListener(new MultipleView.MultipleViewListener() {
                    @Override
                    public void onBack() {
                        delMultipleView();
                    }

                    @Override
                    public void onPlay() {
                        play();
                    }

                    @Override
                    public void onPause() {
                        pausePlay();
                    }

                    @Override
                    public void seekToTime(long time) {
                        playView.seekPlayTime(time, true);
                    }

                    @Override
                    public void onSelectedSpaceIndex(int index) {
                        if (index < 0) {
                            playView.unSelectMaterial();
                        }
                    }

                });
                popLayout.addView(multipleView);
                animPopLayoutView(true, () -> {
                    if (multipleView != null) {
                        multipleView.iniSelectCutPos();
                    }
                }, DensityUtils.dp2px(CollageQuickApplication.context, 269));

                hideSinglePicBar();
            }
        }
    }


    /**
     * Clears the field at once so another back press cannot start a second close. The view is
     * removed and released 100 ms after the slide-down, and animView is cleared only then.
     */
    private void delMultipleView() {
        pause();
        if (multipleView != null) {
            playView.unSelectMaterial();
            MultipleView temp = multipleView;
            multipleView = null;
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(temp);
                temp.release();
                animView = null;
            }, 100), DensityUtils.dp2px(CollageQuickApplication.context, 269));

        }
    }

    /**
     * Layers the audio trimming view over the audio panel with a fade. It is not tracked by
     * animView, so it does not block other pop-ups.
     */
    private void addAudioCutView() {
        pause();
        if (projectX != null && audioCutView == null) {
            audioCutView = new AudioPlayCutView(CollageQuickApplication.context);
            audioCutView.iniMultiple(projectX, playView.getPlayTime());
            audioCutView.setClickPlayListener(new AudioPlayCutView.PlayCutListener() {
                @Override
                public void onBack() {
                    delCutView();
                }

                @Override
                public void onPlay() {
                    play();
                }

                @Override
                public void onPause() {
                    pausePlay();
                }

                @Override
                public void seekToStart() {
                    playView.seekPlayTime(0, true);
                }

            });
            setFadeShowAnimToView(audioCutView);
            popLayout.addView(audioCutView);
        }
    }

    private void delCutView() {
        pause();
        if (audioCutView != null) {
            AudioPlayCutView temp = audioCutView;
            audioCutView = null;
            setFadeHideAnimToView(temp);
            popLayout.removeView(temp);
            temp.release();
        }
    }


    private List<ScrapMetrics> scrapItemList;

    /**
     * Parses the template chosen by imageNumber into scrapItemList.
     */
    private void refreshScrap() {
        //读取模板json文件
        JSONObject jsonObj = ScrapManager.getInstance(getApplication()).getScrap(imageNumber).getJsonObject();
        ScrapParser jSonParser = new ScrapParser();
        scrapItemList = jSonParser.parse(jsonObj);
    }

    /**
     * Decodes a downsampled copy of the image behind a content URI, or returns null on any
     * failure.
     */
    private Bitmap getBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder rounds inSampleSize down to a power of two, so 6 acts as 4; a 4000×3000
            // photo decodes to about 1000×750.
            options.inSampleSize = 6;
            options.inJustDecodeBounds = false;
            InputStream inputStream = CollageQuickApplication.context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, new Rect(0, 0, 0, 0), options);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a blurred thumbnail: the sampled bitmap is passed through BitmapSampler.resize with
     * 300×300 and then blurred with radius 18.
     */
    private Bitmap getLocalImageBitmap(Uri uri) {
        return BitmapBlur.blur(BitmapSampler.resize(getBitmap(uri), 300, 300), 18, true);
    }

    /**
     * Builds a video or photo item by file type, checking video first. For any other file it
     * returns null.
     */
    private CollageItemInfo getMediaItemInfo(String path) {
        if (FileUtils.isVideoFile(path)) {
            VideoItemInfo info = new VideoItemInfo();
            info.setType(MediaItemInfo.VIDEO);
            info.setPath(path);
            return info;
        }
        if (FileUtils.isImageFile(path)) {
            ImageItemInfo info = new ImageItemInfo();
            info.setType(MediaItemInfo.PHOTO);
            info.setPath(path);
            return info;
        }
        return null;
    }

    /**
     * For an unsupported file the item is null, Gson writes "null", JSONObject rejects it, and
     * createVideoFromGSON returns null.
     */
    protected TextureMaterial getMaterialFromPath(String path) {
        CollageItemInfo mediaItemInfo = getMediaItemInfo(path);
        return createVideoFromGSON(new Gson().toJson(mediaItemInfo));
    }

    /**
     * Turns a texture into a framed scrap: a PipMaterial whose content is wrapped in a
     * ShapeDecorMaterial with a 70-unit white border drawn through drawFrame. It is added to the
     * root at a random offset. A null texture gives null and adds nothing.
     */
    private PipMaterial addAScrap(TextureMaterial textureMaterial) {
        // Each frame texture is square, sized from the device's largest texture spread over the
        // current input count. With a 4096 max and 4 inputs, sqrt(4096·4096/4) · 1.2 = 2457.6,
        // which rounds to 2458. With 1 input the result is capped at 4096. The result is also
        // pushed into RenderManager.
        TextureSizeProvider sizeProvider = () -> {
            Point downSize = RenderManager.getInstance().getMaxTextureSize();
            Point nowSize = new Point();
            int nowVideoCount = projectX.getInputMediaSize();
            if (nowVideoCount == 0) {
                nowSize.x = nowSize.y = downSize.x;
            } else {
                double averageSize = (double) (downSize.x * downSize.y) / nowVideoCount;
                int textureWidth = (int) Math.round(Math.sqrt(averageSize) * 1.2f);
                if (textureWidth > downSize.x) {
                    textureWidth = downSize.x;
                }
                nowSize.x = nowSize.y = textureWidth;
            }
            RenderManager.getInstance().setTextureSize(nowSize);
            return nowSize;
        };

        if (textureMaterial == null) {
            return null;
        } else {
            PipMaterial pipMaterial = MediaItemFactory.createPipMaterial(textureMaterial);
            BaseMaterial imageDecorMaterial = pipMaterial.getContentMaterial();
            ShapeDecorMaterial shapeDecorMaterial = new ShapeDecorMaterial(imageDecorMaterial);
            pipMaterial.setContentMaterial(shapeDecorMaterial);
            // Every rectangle from the style is forced visible, and the frame texture is a canvas
            // drawn by drawFrame with no mask.
            StyleConfig styleConfig = new StyleConfig().useBorderColor().setBorderColor(Color.WHITE).setBorderWidth(70);
            shapeDecorMaterial.setShapeStyle(new ColorShapeStyle(shapeDecorMaterial, styleConfig) {

                @Override
                protected List<MediaRect> build(StyleConfig builder) {
                    List<MediaRect> list = super.build(builder);
                    for (MediaRect rh : list) {
                        rh.setVisible(true);
                    }
                    return list;
                }

                @Override
                protected VertexShape createShape() {
                    frameTexture = new Canvas2dTextureVir(sizeProvider::getTextureSize);
                    frameTexture.setCanvasCallBack(c -> drawFrame(c));

                    maskTexture = null;
                    return super.createShape();
                }
            });


            Random random = new Random(); // 随机数生成器
            int randomX = random.nextInt(401) - 200; // 生成-200到200之间的随机X偏移
            int randomY = random.nextInt(401) - 200; // 生成-200到200之间的随机Y偏移
            pipMaterial.getTransform().translate(randomX, randomY);

            // Adding to the root happens on the caller's thread, which is the disposeTack worker
            // during runLoad.
            projectX.getRootMaterial().addChild(pipMaterial);
            return pipMaterial;
        }
    }

    public void editTextSticker() {
        pause();
        addRecordTextView(false, false);
    }

    /**
     * Adds a photo returned from the gallery (request 105) as a new scrap. The path is recorded
     * for the blur picker, and a worker waits for the player to be ready and the screen to be
     * visible before building the material.
     */
    private void addScarpImage(Intent intent) {
        if (intent == null) {
            return;
        }
        if(resultTack == null){
            resultTack = new DisposeTack();
        }
        String filePath = intent.getStringExtra("path");
        if (filePath != null) {
            uriList.add(Uri.parse(filePath));
            string_uris.add(filePath);
            resultTack.execute(() -> {
                // Polls every 100 ms until the player is bound and the activity is resumed. If the
                // activity finishes first, it gives up.
                while (true) {
                    if (playViewInitialized && isShowActivity) {
                        break;
                    }
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (projectX != null) {
                    // 生成一个素材
                    TextureMaterial textureMaterial = getMaterialFromPath(filePath);
                    if (textureMaterial != null) {
                        addAScrap(textureMaterial);
                    }
                }

            });
        } else {
            Toast.makeText(CollageQuickApplication.context, "The image does not exist!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Releases and removes the text editor and restores the watermark it hid.
     */
    private void delRecordTextView() {
        if (recordTextView != null) {
            recordTextView.release();
            popLayout.removeView(recordTextView);
            recordTextView = null;
        }
        if (playView != null) {
            playView.showWatermark();
        }
    }

    /**
     * Removes the touch listener first so taps stop closing the panel. The panel is then slid down
     * by the same 184 dp it opened with and destroyed 100 ms after the slide, and only then is
     * animView freed.
     */
    public void delAddAudioView() {
        pause();
        if (addAudioView != null) {
            popLayout.setOnTouchListener(null);
            AddAudioView temp = addAudioView;
            addAudioView = null;
            animPopLayoutView(false, () -> handler.postDelayed(() -> {
                popLayout.removeView(temp);
                temp.onDestroy();
                animView = null;
            }, 100), DensityUtils.dp2px(CollageQuickApplication.context, 184));

        }

    }

    /**
     * Opens the audio panel, replacing any open one, and slides it up by 184 dp.
     */
    private void addAudioView() {
        if (playView == null || projectX == null) {
            return;
        }
        if (addAudioView != null) {
            delAddAudioView();
        }
        pause();
        addAudioView = new AddAudioView(ScrapBookActivity.this);
        addAudioView.initData(ScrapBookActivity.this, projectX);
        addAudioView.setOnAddAudioListener(new AddAudioView.OnAddAudioListener() {
            @Override
            public void back() {
                delAddAudioView();
            }

            @Override
            public void clickEdit() {
                addAudioCutView();
            }
        });

        animView = addAudioView;
        animView.setVisibility(View.INVISIBLE);
        // popLayout consumes every touch while the panel is open, and a release anywhere on it
        // closes both the trim view and the audio panel.
        popLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    delCutView();
                    delAddAudioView();
                }
                return true;
            }
        });
        popLayout.addView(addAudioView);
        animPopLayoutView(true, null, DensityUtils.dp2px(CollageQuickApplication.context, 184));
    }

    long lastUpdateTime;
    float lastX, lastY, lastZ;
    private View fl_bottom;
    private RecordTextView recordTextView;

    /**
     * Keeps only the latest accelerometer reading, at most one every 100 ms; this listener takes
     * no other action.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentUpdateTime = System.currentTimeMillis();
            // 两次检测的时间间隔
            long timeInterval = currentUpdateTime - lastUpdateTime;
            // 判断是否达到了检测时间间隔
            if (timeInterval < UPTATE_INTERVAL_TIME)
                return;
            // 现在的时间变成last时间
            lastUpdateTime = currentUpdateTime;
            // 获得x,y,z坐标
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // 将现在的坐标变成last坐标
            lastX = x;
            lastY = y;
            lastZ = z;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Adds a sticker. An online sticker uses its downloaded file, typed as GIF or image, and asset
     * stickers are always still images. A WebP file needs its header read, so on the main thread
     * that read is handed to resolveWebpStickerTypeAsync, while calls already on a worker read it
     * inline.
     */
    @Override
    public void addSticker(final StickerItemRes stickerItemRes) {
        pause();
        if (stickerItemRes instanceof OnLineStickerRes) {
            String originalPath = ((OnLineStickerRes) stickerItemRes).getOriginalPath();
            if (TextUtils.equals("webp", getFileSuffix(originalPath)) && Looper.myLooper() == Looper.getMainLooper()) {
                resolveWebpStickerTypeAsync(originalPath);
                return;
            }
            boolean isGif = shouldTreatStickerAsGif(originalPath);
            MediaPath imagePath;
            if (isGif) {
                imagePath = new MediaPath(originalPath, MediaPath.LocationType.SDCARD, MediaPath.MediaType.GIF);
            } else {
                imagePath = new MediaPath(originalPath, MediaPath.LocationType.SDCARD, MediaPath.MediaType.IMAGE);
            }
            addStickerWithMediaPath(imagePath, isGif);
        } else {
            // Asset stickers are added by icon file name as still images.
            MediaPath imagePath;
            boolean isGif = false;
            imagePath = new MediaPath(stickerItemRes.getIconFileName(), MediaPath.LocationType.ASSERT, MediaPath.MediaType.IMAGE);
            addStickerWithMediaPath(imagePath, isGif);
        }


    }

    /**
     * Moves stick to the index that the last other PipMaterial held before stick was removed. With
     * [A(pip), S, B(pip), T], top is 2; removing S gives [A, B, T], and inserting at 2 gives [A,
     * B, S, T]. Nothing moves when no other PipMaterial sits above stick.
     */
    private void upASticker(BaseMaterial stick) {
        if (stick == null) {
            return;
        }
        if (stick.getParent() == null) {
            return;
        }
        BaseMaterial parent = stick.getParent();
        int top = -1;
        for (int i = 0; i < parent.getChildSize(); i++) {
            BaseMaterial material = parent.getChild(i);
            if ((material instanceof PipMaterial) && material != stick) {
                top = i;
            }
        }
        if (top != -1 && parent.getIndexOfChild(stick) < top) {
            parent.delChild(stick);
            parent.addChild(top, stick);
        }

    }

    private boolean isStopPlayer;

    /**
     * isShowActivity is cleared first so waiting workers hold off. A bound player is paused and
     * stopped, and an export that was running is noted in isStopPlayer. The accelerometer listener
     * is removed last.
     */
    @Override
    protected void onPause() {
        isShowActivity = false;
        if (playView != null) {
            if (playViewInitialized) {
                pause();
                playView.stop();
                if (isInExport) {
                    isStopPlayer = true;
                    isInExport = false;
                }
            }
            playView.onPause();
        }

        super.onPause();
        SessionTracker.getInstance(this).flush();
        // 移除监听器
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Whether the GL surface exists, set by the renderer's surface callbacks.
     */
    public boolean playSurfaceRun;

    /**
     * Unlocks a material through a rewarded ad. If the ad cannot be shown, the banner is removed
     * and VIP resources refreshed at once, the same as after a watched ad.
     */
    final void showMaterialAd() {
        if (!AdManger.getInstance(getApplicationContext()).showMaterialAd(new RewardedHandler.WatchAdListener() {
            @Override
            public void watchAdSuccess() {
                delUnlockMaterialView();

                refreshVipRes();
            }
        })) {
            delUnlockMaterialView();
            refreshVipRes();
        }

    }

    /**
     * A VIP user loses the ad and lock views, and the accelerometer is registered at game rate.
     * The first resume starts runLoad, and a bound player resumes and requests a first-draw
     * callback. isShowActivity is set last, so waiting workers continue only after this work.
     */
    @Override
    protected void onResume() {


        // 创建重力传感器，用来检测手机的摇晃
        super.onResume();
        SessionTracker.getInstance(this).start();
        if (BillingController.initInstance(CollageQuickApplication.context).isVipUser()) {
            removeAllAd();
            removeStickerSelectLayout();
            delBglistBar();
            delUnlockMaterialView();
        }
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        }

        if (isCreate) {
            isCreate = false;
            runLoad();
        }

        if (playView != null) {
            playView.onResume();
            if (playViewInitialized) {
                playView.putFirstDrawCallBack();
            }
            if (isStopPlayer) {
                isStopPlayer = false;
            }
        }


        isShowActivity = true;
    }

    /**
     * Returns true only when the text editor's current page is the colour page and that fragment
     * consumes the back press.
     */
    public boolean backPressed() {
        if (recordTextView == null) {
            return false;
        }
        ViewPager2 textViewpage = recordTextView.getViewPager();
        if (textViewpage == null) {
            return false;
        }
        RecordTextView.MyFragmentStateAdapter adapter = (RecordTextView.MyFragmentStateAdapter) textViewpage.getAdapter();
        if (adapter != null) {
            Fragment fragment = adapter.getFragment(textViewpage.getCurrentItem());
            if (fragment instanceof TextColorEditFragment) {
                return ((TextColorEditFragment) fragment).onBackPressed();
            }
        }
        return false;
    }

    /**
     * Unregisters from EventBus, clears the bitmap pool, and stops and releases the player. It
     * registers a listener and then destroys the project. The listener runs after
     * RESOURCE_DESTROYED, removes itself, deletes the stored gallery selection, and empties the
     * cache folder.
     */
    @Override
    protected void onDestroy() {
        if (scrapBgImageListView != null) {
            scrapBgImageListView.dispose();
        }

        EventBus.getDefault().unregister(this);

        BitmapPool.getSingleton().clearBitmapList();


        super.onDestroy();
        if (playView != null) {
            playView.stop();
            playView.release();
        }
        if (projectX == null) {
            return;
        }
        // The listener has to be registered before destroy() so it can catch RESOURCE_DESTROYED.
        projectX.addProjectEventListener(new ProjectX.ProjectObserver() {
            @Override
            public void onUpdate(ProjectX projectX, ProjectX.ProjectEvent event) {
                if (event == ProjectX.ProjectEvent.RESOURCE_DESTROYED) {
                    projectX.delProjectEventListener(this);
                    try {
                        // AppContext is used here because the activity may already be gone when
                        // the event arrives.
                        int videoInfoCount = UnlockChecker.getInt(AppContext.context, "Tag", "gallery_video_info_number_key");
                        UnlockChecker.remove(AppContext.context, "Tag", "gallery_video_info_number_key");
                        for (int i = 0; i < videoInfoCount; i++) {
                            UnlockChecker.remove(AppContext.context, "Tag", "gallery_select_video_info_key" + i);
                        }
                        String path = CachePathProvider.getCachePath(CollageQuickApplication.context);
                        deleteCache(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Deletes only the direct children of the cache folder. File.delete does not remove
            // non-empty subfolders, and a failed delete is just skipped.
            private void deleteCache(String path) {
                File cacheDir = new File(path);
                File[] children = cacheDir.listFiles();
                if (children != null) {
                    for (File c : children) {
                        if (c != null) {
                            try {
                                c.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        projectX.destroy();
    }

    // 发送Email
    private void toMailFeedback(Activity activity) {

        // The message/rfc822 type limits the chooser to email apps; any failure to start it is
        // caught and logged.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // 设置邮件默认地址
            String[] emailReciver = new String[]{"feedback@mail.example"};
            String[] emailCC = new String[]{};
            intent.putExtra(Intent.EXTRA_EMAIL, emailReciver);
            intent.putExtra(Intent.EXTRA_CC, emailCC);
            // 邮件标题
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");

            intent.setType("message/rfc822");

            //调用系统的邮件系统
            Intent chooser = Intent.createChooser(intent, "Choose Email Client");

            activity.startActivity(chooser);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private TextureMaterial createVideoFromGSON(String gsonValue) {
        if (gsonValue == null)
            return null;

        int type;
        Gson gson = new Gson();
        MediaItemInfo info = null;
        MediaPath imagePath = null;

        try {
            JSONObject js_obj = new JSONObject(gsonValue);
            type = js_obj.getInt("type");
            if (type == MediaItemInfo.PHOTO) {
                info = gson.fromJson(gsonValue, ImageItemInfo.class);
                imagePath = MediaItemFactory.createMediaPath("file://" + info.getPath());
                string_uris.add(info.getPath());
                imageCount++;
            } else if (type == MediaItemInfo.VIDEO) {
                info = gson.fromJson(gsonValue, VideoItemInfo.class);
                imagePath = MediaItemFactory.createMediaPath(info.getPath());
                string_uris.add(info.getPath());
                videoCount++;
            }

            if (info != null) {
                imagePath.setOnlineUri(info.getOnlineUri());
                if (type == MediaItemInfo.PHOTO) {
                    TextureMaterial textureMaterial = MediaItemFactory.initTextureMaterial(imagePath, new TextureMaterial());
                    textureMaterial.setEndTime(5 * 1000);
                    return textureMaterial;
                } else {
                    return MediaItemFactory.createVideoMaterial(imagePath);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks before leaving. Quitting resets the border colour position and returns RESULT_OK with
     * "is_show_ad" set to whether the gallery interstitial was shown.
     */
    protected void dialogCancel() {
        final GridExitDialog dialog = new GridExitDialog(this);
        dialog.show();
        dialog.setExitTitle(R.string.dialog_message, CollageQuickApplication.BoldFont);
        dialog.setBtnOkListener(R.string.quit, CollageQuickApplication.MediumFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBorderColorPosition = 1;
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("is_show_ad", isShowGalleryAD);
                setResult(RESULT_OK, intent);
                finish();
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
     * Does nothing until the project exists and the player is bound. A video project opens the
     * export dialog with its settings, and a still project is saved directly.
     */
    private void clickSave() {
        if (projectX == null) {
            return;
        }
        if (!playViewInitialized) {
            return;
        }
        pause();
        if (projectX != null) {
            if (projectX.isOutVideoProject()) {
                videoExportDialog.show();
                videoExportDialog.iniExport(projectX, playView, ScrapBookActivity.this);
            } else {
                videoExportDialog.save(projectX, playView, ScrapBookActivity.this);
            }
        }
    }

    private void addPhotoView() {

    }

    private void toShareActivity() {
        eventManager.scrapActivityClose();

        Intent shareIntent = new Intent(ScrapBookActivity.this, ShareActivity.class);
        shareIntent.putExtra("ActivityType", "ScrapBookActivity");
        startActivity(shareIntent);
    }



    /**
     * Pauses only when playback is running, so calling it while paused does not swap the button
     * icon.
     */
    public void pause() {
        if (isPlay()) {
            pausePlay();
        }
    }

    /**
     * Starts playback and rebinds the play button so its next click pauses.
     */
    public void play() {
        if (isPlay()) {
            return;
        }
        if (playView != null) {
            playView.play();
        }
        playImage.setImageResource(R.mipmap.img_play);
        playButton.setOnClickListener(v -> pausePlay());
    }

    /**
     * Pauses playback and rebinds the play button so its next click plays again.
     */
    @Override
    public void pausePlay() {
        if (playView != null) {
            playView.pause();
        }
        if (playView != null) {
            playImage.setImageResource(R.mipmap.img_stop);
        }
        if (playView != null) {
            playButton.setOnClickListener(v -> play());
        }
    }

    /**
     * Reports playback state, treating a missing view, play view or player as not playing.
     */
    public boolean isPlay() {
        if (playView == null) {
            return false;
        }
        if (playView.getMaterialPlayView() == null) {
            return false;
        }
        if (playView.getMaterialPlayView().getPlayer() == null) {
            return false;
        }
        return playView.getMaterialPlayView().getPlayer().isPlay();
    }

    /**
     * Handles picker, cutout, gallery and music results. A null data intent is ignored entirely,
     * including the result-code branches further down.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data == null){
            return;
        }
        switch (requestCode) {
            case SCRAP_PICK_IMAGE:
            case SCRAP_PIC_CUT_IMAGE:
            // These three request codes set the project background from the returned file. The
            // work runs on resultTack and reports a missing or unsupported file with a toast
            // posted to the main thread.
            case 7: {
                if (resultTack == null) {
                    resultTack = new DisposeTack();
                }
                resultTack.execute(() -> {
                    if(projectX == null){
                        return;
                    }
                    final String path = resolvePickedPath(data);
                    if (TextUtils.isEmpty(path)) {
                        handler.post(() -> Toast.makeText(AppContext.context, "The selected file does not exist!", Toast.LENGTH_LONG).show());
                        return;
                    }

                    final boolean isVideo = FileUtils.isVideoFile(path);
                    final boolean isImage = FileUtils.isImageFile(path);
                    if (!isVideo && !isImage) {
                        handler.post(() -> Toast.makeText(AppContext.context, "Unsupported file type", Toast.LENGTH_LONG).show());
                        return;
                    }

                    try {
                        // The resource reports the picked path as its original path and is marked
                        // as a video or an image, so setBackground can load either kind.
                        OnLineBgImageRes res = new OnLineBgImageRes() {
                            @Override
                            public String getOriginalPath() {
                                return path;
                            }
                        };

                        if (isVideo) {
                            res.setVideo(true);
                        } else {
                            res.setImage(true);
                        }

                        res.setImageType(WBRes.LocationType.CACHE);
                        res.setName("bg");
                        res.setContext(AppContext.context);
                        res.setGroupName("bg");
                        projectX.setBackground(res, handler);
                        // Static flag on ScrapBookProjectX, so it is shared across every project
                        // instance in the process.
                        ScrapBookProjectX.isSetBg = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(() -> Toast.makeText(AppContext.context, isVideo ? "The video does not exist!" : "The image does not exist!", Toast.LENGTH_LONG).show());
                    }
                });
                break;
            }

            // A photo picked for cutout is forwarded to CutoutActivity with request code 0x1001; a
            // pick with no URI only shows a toast.
            case SCRAP_CUTOUT_PICK_IMAGE:
                Uri uri = data.getData();
                if (uri != null) {
                    Intent cutOutIntent = new Intent(ScrapBookActivity.this, CutoutActivity.class);
                    cutOutIntent.putExtra("uri", uri.toString());
                    startActivityForResult(cutOutIntent, 0x1001);
                } else {
                    Toast.makeText(CollageQuickApplication.context, "The image does not exist!", Toast.LENGTH_LONG).show();
                }
                break;
            // Request code 105 matches the add button in onClick, so the returned photo becomes a
            // new scrap.
            case 105:
                addScarpImage(data);
                break;
        }

        // The result-code checks run for every request code.
        if(resultCode == BG_RESULT){
            if(CroppedBitmapHolder.croppedBitmap != null){
                CroppedBitmapHolder.croppedBitmap = null;
                if(scrapBgImageListView != null){
                    scrapBgImageListView.setSelectRes(null);
                }
                bgRes = null;
            }
        } else if (resultCode == CutoutActivity.DIY_STICKER_RESULT) {
            // The cutout screen returns a file name inside the cache folder. isRect 1 adds it as a
            // framed scrap through addAScrap, and any other value adds a bare PipMaterial. In both
            // cases the new item is selected on the UI thread.
            if (resultTack == null) {
                resultTack = new DisposeTack();
            }
            resultTack.execute(()->{
                String resultUri = data.getStringExtra("imageUri");
                int isRect = data.getIntExtra("isRect", 0);
                if (resultUri == null) {
                    return;
                }
                String path = CachePathProvider.getCachePath(CollageQuickApplication.context) + "/" + resultUri;
                MediaPath imagePath = MediaItemFactory.createMediaPath("file://" + path);
                PipMaterial pip = null;
                if(isRect == 1){
                    TextureMaterial textureMaterial = MediaItemFactory.initTextureMaterial(imagePath, new TextureMaterial());
                    pip = addAScrap(textureMaterial);
                }else{
                    pip = MediaItemFactory.createPipMaterial(MediaItemFactory.initTextureMaterial(imagePath, new TextureMaterial()));
                    projectX.getRootMaterial().addChild(pip);
                }
                PipMaterial finalPip = pip;
                playView.post(()->{
                    playView.selectMaterial(finalPip);
                });
            });
        }
        // BG_PICK_IMAGE adds the shared music result, and every other request code reports through
        // eventManager.scrapbookTailor.
        if (requestCode == BG_PICK_IMAGE) {
            addMusicMaterial(FindOnlineMusicActivity.musicRes);
        } else {
            eventManager.scrapbookTailor();
        }
    }

    /**
     * The logo text and the share button both save. Add opens the gallery for request 105, and
     * clip works only for video projects, where it also records a feature event.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_logo_txt:
            case R.id.btn_share:
                clickSave();
                break;
            case R.id.btn_add:
                Intent mediaIntent = new Intent(this, MediaManageActivity.class);
                mediaIntent.putExtra("start_activity_key", 105);
                mediaIntent.putExtra("gallery_type_key", MediaManageActivity.STICKER_ADD_SCRAP_BOOK);
                activity.startActivityForResult(mediaIntent, 105);
                break;
            case R.id.btn_back:
                dialogCancel();
                break;
            case R.id.btn_time:
                addLayoutTimeView();
                break;
            case R.id.btn_clip:
                if (projectX.isOutVideoProject()) {
                    addMultipleView();
                    if (projectX != null) {
                        projectX.getEventRecorder().addFeatureEventFlags(FeatureEventFlags.EventType.CLICK_COLLAGE_AI_REMOVE_BG);
                    }
                }
                break;
            case R.id.btn_music:
                addAudioView();
                break;
            case R.id.btn_border:
                addBorderView();

                break;
            case R.id.btn_sticker:
                addStickerSelectLayout();
                break;
            case R.id.btn_font:
                showFontView();
                break;
            case R.id.btn_blur:
                clickBgListBar();
                break;
            case R.id.btn_radio:
                addRatioView();
                break;
            default:
                break;
        }
    }

    private void delRatioView() {
        if (ratioView != null) {
            setHideAnimToView(ratioView);
            bottom.removeView(ratioView);
            ratioView = null;
        }
    }

    private void addRatioView() {
        ratioView = new RatioView(CollageQuickApplication.context, currentScale, false);
        ratioView.setOCloseListener(new RatioView.OCloseListener() {
            @Override
            public void onBack() {
                delRatioView();
            }

            @Override
            public void selectScaleType(ScaleConfig scale) {
                updateViewRatio(scale);
                currentScale = scale;
            }
        });
        setShowAnimToView(ratioView);
        bottom.addView(ratioView);
    }

    /**
     * Drops the selection, applies the new aspect ratio and reshapes every root background to fit
     * it.
     */
    private void updateViewRatio(ScaleConfig scale) {
        playView.unSelectMaterial();
        float newRatio = scale.scale;
        if (projectX == null) {
            return;
        }
        projectX.setAspectRatio(newRatio);
        List<BgMaterial> list = projectX.findRootBackground();
        for (BgMaterial material : list) {
            projectX.updateBgShape(material);
        }
        Log.i("MyData", " setLayoutScale " + scale.name() + " thread name " + Thread.currentThread().getName());
    }

    /**
     * Horizontal offset for slot 0 to 3 as a fraction of screen width. With a 1080 px screen, slot
     * 1 and slot 3 get 270, slot 2 gets 135 (or 0 with more than three items), and other slots get
     * 0.
     */
    private int xOffset(int position, int count) {
        if (position == 0) {
            return 0;
        }
        if (position == 1) {
            return DensityUtils.getScreenWidth(this) / 4;
        }
        if (position == 2) {
            if (count > 3) {
                return 0;
            }
            return DensityUtils.getScreenWidth(this) / 8;
        }
        if (position == 3) {
            return DensityUtils.getScreenWidth(this) / 4;
        }
        return 0;
    }

    /**
     * Vertical offset: slots 2 and 3 sit a sixth of the screen width lower (180 px on a 1080 px
     * screen), and all other slots get 0.
     */
    private int yOffset(int position, int count) {
        if (position == 0 || position == 1) {
            return 0;
        }
        if (position == 2) {
            return DensityUtils.getScreenWidth(this) / 6;
        }
        if (position == 3) {
            return DensityUtils.getScreenWidth(this) / 6;
        }
        return 0;
    }

    /**
     * Sets up views, the EventBus registration that onDestroy removes, the sensor service, the
     * loading GIF, the template and the worker. Project loading waits for onResume, and iniView
     * runs here so the views exist before runLoad posts initPlayer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scrapbook);
        EventBus.getDefault().register(this);
        eventManager = EventManager.getEventManagerInstance();
        bottom = findViewById(R.id.bottom);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        fl_bottom = findViewById(R.id.fl_bottom);
        intent = getIntent();

        uriList = new ArrayList<>();
        iniView();
        playViewLayout = findViewById(R.id.play_view_layout);
        loading = findViewById(R.id.iv_loading);
        Glide.with(this).load("file:///android_asset/loading/loading_gif.gif").into(loading);
        refreshScrap();
        disposeTack = new DisposeTack();
        NewStickerMenuManger.getInstance(CollageQuickApplication.context).initData(CollageQuickApplication.context);


        CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.tv_ratio));
        CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.tv_margin));
        CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.tv_sticker));
        CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.tv_text));
        CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.tv_background));
        CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.tv_add));
        fl_unlock = findViewById(R.id.fl_unlock);
        GifInstance.getInstance().init(this);
    }


    /**
     * Any CloseActivityEvent posted on the bus finishes this screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CloseActivityEvent msg) {
        finish();
    }

    /**
     * A music pick made elsewhere arrives as a MusicUse event; the track itself is read from the
     * shared FindOnlineMusicActivity.musicRes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnlineMusic(MusicUse musicUse) {
        addMusicMaterial(FindOnlineMusicActivity.musicRes);
    }

    /**
     * Refreshes locked items after an unlock. The background picker takes precedence, so the
     * sticker picker is refreshed only when no background picker is open.
     */
    private void refreshVipRes() {
        if (bgImageNewView != null) {
            bgImageNewView.refreshVipBg();
        } else if (stickerLayout != null) {
            stickerLayout.refreshVipStick();
        }
    }

    /**
     * Creates the text editor once and connects it to the play view, its panels and the colour
     * popup. The watermark is hidden while the editor is open. In a still project the editor's
     * timing view is hidden.
     */
    private void addRecordTextView(boolean isEnter, boolean isWaterMark) {
        if (recordTextView == null) {
            recordTextView = new RecordTextView(this, projectX, playView.getPlayTime(), isEnter, isWaterMark, disposeTack);
            if (!projectX.isOutVideoProject()) {
                recordTextView.hideAnimView();
            }
            recordTextView.setListener(new RecordTextView.RecordTextViewListener() {
                @Override
                public View getPlayView() {
                    return ScrapBookActivity.this.playView;
                }

                @Override
                public FrameLayout getColorSelectPopLayout() {
                    return findViewById(R.id.color_selector);
                }

                @Override
                public int getStatusBarHeight() {
                    return findViewById(R.id.status_bar).getHeight();
                }

                // The editor reads the preview's current bottom margin to know how far the preview
                // has already been moved.
                @Override
                public int getAnimVideoPlayTransY() {
                    return ((RelativeLayout.LayoutParams) ScrapBookActivity.this.playViewLayout.getLayoutParams()).bottomMargin;
                }

                @Override
                public boolean isHeightAnimPlaying() {
                    return false;
                }

                @Override
                public void enableTextPanelPreview() {
                    if (playView == null) {
                        return;
                    }
                    BasePanel basePanel = playView.getTouchView().getNowPanel();
                    if (basePanel instanceof TextTransformPanel) {
                        ((TextTransformPanel) basePanel).setInPreview(true);
                    }
                }

                @Override
                public void closeTextPanelPreview() {
                    if (playView == null) {
                        return;
                    }
                    BasePanel basePanel = playView.getTouchView().getNowPanel();
                    if (basePanel instanceof TextTransformPanel) {
                        ((TextTransformPanel) basePanel).setInPreview(false);
                    }
                }

                @Override
                public void callSelectMaterial(BaseMaterial textMaterial) {
                    if (playView != null) {
                        playView.selectMaterial(textMaterial);
                    }
                }

                @Override
                public TransformPanel getNowTransformPanel() {
                    if (playView == null) {
                        return null;
                    }
                    BasePanel basePanel = playView.getTouchView().getNowPanel();
                    if (basePanel instanceof TextTransformPanel) {
                        return (TransformPanel) basePanel;
                    }
                    return null;
                }

                @Override
                public BaseMaterial getNowSelectedMaterial() {
                    if (playView == null) {
                        return null;
                    }
                    BasePanel basePanel = playView.getTouchView().getNowPanel();
                    if (basePanel instanceof TextTransformPanel) {
                        return basePanel.getSelectMaterial();
                    }
                    return null;
                }

                @Override
                public void unSelectMaterial() {
                }

                @Override
                public void animVideoPlayTransY(int transVideoY, Runnable closeCallBack) {
                    ScrapBookActivity.this.animVideoPlayTransY(transVideoY, closeCallBack);
                }

                @Override
                public void refreshTrackView() {
                }

                @Override
                public MaterialPlayView getMaterialPlayView() {
                    return playView == null ? null : playView.getMaterialPlayView();
                }

                @Override
                public MaterialTouchView getTouchView() {
                    return playView == null ? null : playView.getTouchView();
                }

            });
            // Closing from inside the editor goes through delRecordTextView, which also restores
            // the watermark.
            recordTextView.setBackListener(() -> delRecordTextView());
            popLayout.addView(recordTextView);
        }
        if (playView != null) {
            playView.hideWatermark();
        }

    }

    /**
     * Moves the preview up by transY over 230 ms without changing its height: the top margin drops
     * and the bottom margin grows by the same amount. For example, top 100 and bottom 300 with
     * transY 200 end at -100 and 500. A call made while a move is running is ignored.
     */
    private void animVideoPlayTransY(int transY, Runnable transEndCallBack) {
        if (isHeightAnimPlaying) {
            return;
        }
        if (playViewLayout == null) {
            return;
        }
        isHeightAnimPlaying = true;
        int duration = 230;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playViewLayout.getLayoutParams();
        float startTopMargin = layoutParams.topMargin;
        float endPlayTopMargin = startTopMargin - transY;
        float startBottomMargin = layoutParams.bottomMargin;
        float endPlayBottomMargin = startBottomMargin + transY;
        ValueAnimator topAnim = ValueAnimator.ofFloat(startTopMargin, endPlayTopMargin);

        ValueAnimator bottomAmin = ValueAnimator.ofFloat(startBottomMargin, endPlayBottomMargin);
        topAnim.setInterpolator(new DecelerateInterpolator());
        topAnim.setDuration(duration);
        bottomAmin.setInterpolator(new DecelerateInterpolator());
        bottomAmin.setDuration(duration);
        topAnim.addUpdateListener(animation -> {
            layoutParams.topMargin = (int) ((float) animation.getAnimatedValue());
            updateLayoutParameters(layoutParams);
        });
        bottomAmin.addUpdateListener(animation -> {
            layoutParams.bottomMargin = (int) ((float) animation.getAnimatedValue());
            updateLayoutParameters(layoutParams);
        });
        // The end listener is on the top animation only. It writes the exact end margins, undoing
        // rounding from the int casts, and then runs the callback.
        topAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isHeightAnimPlaying = false;
                layoutParams.topMargin = (int) endPlayTopMargin;
                layoutParams.bottomMargin = (int) endPlayBottomMargin;
                updateLayoutParameters(layoutParams);

                if (transEndCallBack != null) {
                    transEndCallBack.run();
                }
            }
        });

        topAnim.start();
        bottomAmin.start();
    }

    /**
     * Applies the margins and requests a root layout so the neighbours move too.
     */
    private void updateLayoutParameters(RelativeLayout.LayoutParams layoutParams) {
        playViewLayout.setLayoutParams(layoutParams);
        rootLayout.requestLayout();
    }

    /**
     * Back closes the topmost tool in a fixed order. The sticker and background pickers come first
     * and pulse the unlock banner instead when their choice is locked. Then come audio trim, audio
     * panel, clip editor, text editor, per-item bar, ratio and border. With nothing open, the quit
     * dialog shows.
     */
    @Override
    protected boolean onMyBackPressedHandle() {
        if (stickerLayout != null) {
            if (stickerLayout.isCanClose()) {
                removeStickerSelectLayout();
            } else {
                promptUnlockMaterialAnimToView(unlockMaterialView);
            }
        } else if (bgImageNewView != null) {
            if (bgImageNewView.isCanClose()) {
                delBglistBar();
            } else {
                promptUnlockMaterialAnimToView(unlockMaterialView);
            }
        } else {
            if (audioCutView != null) {
                delCutView();
            } else if (addAudioView != null) {
                delAddAudioView();
            } else if (multipleView != null) {
                delMultipleView();
            } else if (recordTextView != null) {
                // A colour page that handles back keeps the editor open; otherwise the edit is
                // finished.
                if (!backPressed()) {
                    recordTextView.editFinish();
                }

            } else if (scrapSinglePicBarView != null) {
                hideSinglePicBar();
            } else if (ratioView != null) {
                delRatioView();
            } else if (borderView != null) {
                delBorderView();
            } else if (bgImageNewView != null) {
                delBglistBar();
            } else {
                dialogCancel();
            }
        }

        // Always reports false after handling.
        return false;
    }

    private void delLayoutTimeView() {
        pause();
        if (layoutTimeView != null) {
            setHideAnimToView(layoutTimeView);
            bottom.removeView(layoutTimeView);
            layoutTimeView = null;
            showBottomBarView();

        }
    }

    /**
     * Opens the duration editor in `bottom`, replacing any open one without animation, and hides
     * the main bottom bar; seekToStart moves playback to 0.
     */
    private void addLayoutTimeView() {
        pause();
        if (projectX == null) {
            return;
        }
        if (layoutTimeView != null) {
            bottom.removeView(layoutTimeView);
            layoutTimeView = null;
        }

        layoutTimeView = new LayoutTimeView(CollageQuickApplication.context);

        layoutTimeView.setProjectX(projectX, disposeTack, new LayoutTimeView.LayoutTimeListener() {
            @Override
            public void onBack() {
                delLayoutTimeView();
            }

            @Override
            public void seekToStart() {
                playView.seekPlayTime(0, true);
            }
        });
        setShowAnimToView(layoutTimeView);
        bottom.addView(layoutTimeView);
        hideBottomBarView();
    }

    private LayoutTimeView layoutTimeView;

    /**
     * Ignored when the picker is already open or the tap follows another too quickly. Otherwise it
     * opens the picker on page stickerIndex.
     */
    private void addStickerSelectLayout() {
        if (stickerLayout != null || XClickUtil.isFastDoubleClick(-1)) {
            return;
        }
        stickerLayout = new NewStickerView(this, disposeTack);
        setShowAnimToView(stickerLayout);
        bottom.addView(stickerLayout);
        stickerLayout.setPagerItem(stickerIndex);
        stickerLayout.OnStickerItemClickListener(new ScrapBookActivity$28(this));

    }

    /**
     * Removes and disposes the sticker picker; calling it again after removal does nothing.
     */
    @Override
    public void removeStickerSelectLayout() {
        if (stickerLayout != null) {
            bottom.removeView(stickerLayout);
            stickerLayout.dispose();
            stickerLayout = null;
        }
    }

    /**
     * Shows the unlock banner for a locked material, offering the pro screen or a rewarded unlock.
     * A request for the material already shown does nothing, and a different one replaces the
     * banner.
     */
    final void addUnlockMaterialView(String name, int clickType) {
        if (unlockMaterialView == null) {
            unlockMaterialView = new UnlockMaterialView(this, name, clickType);
            setShowUnlockMaterialAnimToView(unlockMaterialView);
            fl_unlock.addView(unlockMaterialView);
            lastMaterialName = name;
            unlockMaterialView.setOnItemClickListener(new UnlockMaterialView.OnItemClickListener() {
                @Override
                public void onPenVipClick() {
                    startActivity(new Intent(ScrapBookActivity.this.activity, RecommendProActivity.class));
                }

                @Override
                public void onUnLockClick() {
                    showMaterialAd();
                }
            });
        } else if (!TextUtils.equals(lastMaterialName, name)) {
            // Removes the old banner so the recursive call sees none and builds a new one.
            delUnlockMaterialView();
            addUnlockMaterialView(name, clickType);
        }
    }

    final void delUnlockMaterialView() {
        if (unlockMaterialView != null) {
            setUnlockMaterialAnimToView(unlockMaterialView);
            fl_unlock.removeView(unlockMaterialView);
            unlockMaterialView = null;
        }
    }

    /**
     * Also removes the touch listener clickBgListBar put on `bottom`, so later touches there are
     * no longer consumed.
     */
    private void delBglistBar() {
        if (bgImageNewView != null) {
            bottom.setOnTouchListener(null);
            setHideAnimToView(bgImageNewView);
            bottom.removeView(bgImageNewView);
            bgImageNewView.dispose();
            bgImageNewView = null;
        }
    }

    public enum Ratio {
        FILL,
        ONETOONE,
        FOURTOFIVE
    }

    @Override
    public DisposeTack getDisposeTack() {
        return disposeTack;
    }

    /**
     * Adds a chosen track to the open audio panel. A worker waits in 100 ms steps until the screen
     * is resumed, then the main thread adds the music, recomputes the project time and seeks to 0.
     * If the player is not bound or the audio panel is not open at that point, nothing is added.
     */
    public void addMusicMaterial(final MusicRes musicRes) {
        if(resultTack == null){
            resultTack = new DisposeTack();
        }
        resultTack.execute(() -> {
            while (true) {
                if (isShowActivity) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (playViewInitialized) {
                if (projectX != null) {
                    handler.post(() -> {
                        if (addAudioView != null) {
                            addAudioView.addMusicMaterial(musicRes);
                            projectX.getProjectTime().updateProjectTime();
                            playView.seekPlayTime(0);
                        }
                    });
                }
            }
        });
    }

    /**
     * Created lazily by the first result path that needs it and then reused by every later result.
     */
    private DisposeTack resultTack;

}
