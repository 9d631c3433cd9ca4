/*
 * Drives the collage editing screen: it opens the template, border-stroke, volume and unlock
 * panels, applies magazine and draft-builder poster templates, applies local bitmap textures to
 * space borders, and switches between edited projects. Slow work runs on the disposeTack executor,
 * and view changes are posted back through handler. Each poster apply takes a fresh number from
 * magazineApplySerial and sets applyingMagazinePoster. Every later step checks
 * isMagazineApplyActive(serial) and stops if it fails. cancelPendingMagazinePosterApply bumps the
 * serial so steps already queued meet a stale number. Texture edits change projectX and its
 * materials on the worker, request a render, then record an undo memento.
 */
package mobi.alriro.collagequick.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;

import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.BitmapSpaceDrawDecorate;
import biz.renvania.ffplayerlibx.collage.ColorBorderDraw;
import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import mobi.alriro.collagequick.tracks.DisposeTack;
import java.util.concurrent.atomic.AtomicInteger;

import media.MediaPart;
import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.loader.BaseTemplateLoader;
import mobi.alriro.collagequick.activity.loader.DraftPosterTemplateLoader;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.activity.loader.MagazineTemplateLoader;
import mobi.alriro.collagequick.album.FileUtils;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.materials.MyColorBorderDraw;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.resource.PosterConverter;
import mobi.alriro.collagequick.resource.PuzzleDownloader;
import mobi.alriro.collagequick.utils.CallBack;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.materialtouch.SpacePanel;
import mobi.alriro.collagequick.widget.AudioVolumeAdjustView;
import mobi.alriro.collagequick.widget.BottomBarView;
import mobi.alriro.collagequick.widget.MagazineView;
import mobi.alriro.collagequick.widget.SpaceStrokeView;
import mobi.alriro.collagequick.widget.TemplateView;
import mobi.alriro.collagequick.widget.UnlockMaterialView;

import player.PlayControl;

/**
 * 拼图页面主控制类
 */
public class CollageActivityX extends ActivityX implements
        PlayControl,
        FragmentManager.OnBackStackChangedListener,
        BottomBarView.BottomBarListener,
        AddStickerFace {

    /**
     * Background executor shared by poster loading, texture edits and project switching; tasks are
     * handed to it through both execute and enqueue.
     */
    DisposeTack disposeTack;//处理线程

    //负责视频的播放和渲染
    VideoPlayViewX playView;

    //拼图项目
    MyProjectX projectX;
    //项目模板
    MyLayoutMaterial layoutMaterial;
    //模板加载器
    LayoutTemplateLoader baseLoader;
    //当前的模板加载器
    LayoutTemplateLoader templateLoader;
    //保存操作记录的类
    CollageUse collageUse = new CollageUse();//撤销记录类
    //模板加载
    MagazineTemplateLoader magazineLoader;
    /**
     * Loader used only for posters whose category is "Draft Builder"; magazineLoader handles all
     * other posters.
     */
    private DraftPosterTemplateLoader draftPosterLoader;

    //页面动画
    View animView;

    /**
     * Read by the 3000 ms delayed refresh in changeEditor, which sends its second MATERIAL_CHANGE
     * only while this is true.
     */
    private boolean isShowActivity;

    /**
     * Set to true just before the stroke panel's texture button opens the single-picture picker
     * with request 8.
     */
    boolean isStrokeViewTexturePick;
    private SpaceStrokeView strokeView;
    private SpacePanel strokeSpacePanel;
    /**
     * Space material the stroke panel was first opened for. The worker tasks copy it into a local
     * before use and do nothing while it is null.
     */
    private SpaceMaterial strokeSpaceMaterial;

    private TemplateView templateView;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * activity; worker tasks use it to reach the views.
     */
    Handler handler = new Handler();

    //弹出布局
    private FrameLayout popLayout;
    private AudioVolumeAdjustView volumeView;//音量调节View
    /**
     * Serial of the newest poster apply; any older serial carried by a queued step is stale.
     */
    private final AtomicInteger magazineApplySerial = new AtomicInteger(0);
    /**
     * Guards against a second poster apply starting while one is running; volatile because worker
     * tasks and the UI thread both read it.
     */
    private volatile boolean applyingMagazinePoster;

    //未解锁素材
    private FrameLayout fl_unlock;
    /**
     * Material name the unlock view was built for; a call with a different name rebuilds the view.
     */
    private String lastMaterialName = "WATCH_AD";
    private UnlockMaterialView unlockMaterialView;

    /**
     * 添加模板页面
     */
    private void addTemplateView() {
        // Playback pauses even when there is no project. The panel is built only on the first
        // call; later calls while templateView exists change nothing.
        pause();//停止播放
        MyProjectX projectX = this.projectX;
        if (projectX == null) {
            return;
        }
        if (templateView == null) {
            templateView = new TemplateView(this);
            templateView.setMyProjectX(projectX);//传递数据
            templateView.setActivity(this);
            templateView.setClickBackListener(this::delTemplateView);
            animView = templateView;//动画对象
            // Added while invisible; animPopLayoutView is then called with true and a 184 dp
            // height.
            templateView.setVisibility(View.INVISIBLE);
            // The listener returns true for every event, so touches on the pop layout never reach
            // the views underneath. Only a release or a cancel closes the panel.
            popLayout.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    delTemplateView();
                }
                return true;
            });
            popLayout.addView(templateView);//添加到弹窗对象
            animPopLayoutView(true, null, dip2px(184));
        }
    }

    /**
     * With no unlock view, one is built for materialName. If a view exists for a different name,
     * it is removed and the recursive call builds a new one. The same name again leaves the view
     * unchanged.
     */
    final void addUnlockMaterialView(String materialName, int freeClick) {


        if (unlockMaterialView == null) {
            unlockMaterialView = new UnlockMaterialView(this, materialName, freeClick);
            setShowUnlockMaterialAnimToView(unlockMaterialView);
            fl_unlock.addView(unlockMaterialView);
            // Updated only when a view is created, so it always names the view currently shown.
            lastMaterialName = materialName;
            unlockMaterialView.setOnItemClickListener(new UnlockMaterialView.OnItemClickListener() {
                @Override
                public void onPenVipClick() {
                    startActivity(new Intent(activity, RecommendProActivity.class));
                }

                @Override
                public void onUnLockClick() {
                    showMaterialAd();
                }
            });
        } else {

            if (!TextUtils.equals(lastMaterialName, materialName)) {
                delUnlockMaterialView();

                addUnlockMaterialView(materialName, freeClick);

            }
        }


    }

    /**
     * Posters are dropped while another apply is running, so a second tap is not queued. On the
     * worker, a cached origin file is applied at once with downloaded=false. An http origin URL is
     * downloaded first and applied with downloaded=true. Anything else fails with download_fail.
     * Example: a poster already saved to disk reaches applyDownloadedMagazinePoster without
     * PuzzleDownloader being called.
     */
    final void applyMagazinePoster(Poster poster, MagazineView.DownloadCountCallback onDownloadCountCallback) {
        if (poster == null || projectX == null || layoutMaterial == null || magazineLoader == null
                || isFinishing() || isDestroyed() || applyingMagazinePoster || !poster.isVisibleForUser()) {
            return;
        }
        // The category is compared exactly, so case or spacing differences take the magazine path.
        if ("Draft Builder".equals(poster.getCategory())) {
            applyDraftBuilderPoster(poster, onDownloadCountCallback);
            return;
        }
        OnLinePuzzleRes onLinePuzzleRes;
        // A conversion error is logged with the poster id and shown as a toast. The flag is not
        // yet set here, so nothing needs resetting.
        try {
            onLinePuzzleRes = PosterConverter.toPuzzleRes(poster);
        } catch (Exception e) {
            Log.e("CollageActivityX", "Convert poster failed: " + poster.getId(), e);
            Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (onLinePuzzleRes == null || TextUtils.isEmpty(onLinePuzzleRes.getName())) {
            Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag is set before the serial is taken, so a concurrent call is already rejected by
        // the guard above.
        applyingMagazinePoster = true;
        final int serial = magazineApplySerial.incrementAndGet();
        pause();
        playView.unSelectMaterial();
        showProcessDialog();
        disposeTack.execute(() -> {
            if (!isMagazineApplyActive(serial)) {
                return;
            }
            String pathName = onLinePuzzleRes.getSaveOriginPath();
            String destFileName = onLinePuzzleRes.getSaveOriginFilePath();
            // The cached file is trusted only when both the folder and the file name are non-empty
            // and FileUtils reports the file exists.
            if (!TextUtils.isEmpty(pathName)
                    && !TextUtils.isEmpty(destFileName)
                    && FileUtils.isExists(pathName, destFileName)) {
                applyDownloadedMagazinePoster(serial, onLinePuzzleRes, onDownloadCountCallback, false);
                return;
            }
            // The prefix test also accepts https URLs.
            if (!TextUtils.isEmpty(onLinePuzzleRes.getOriginUrl()) && onLinePuzzleRes.getOriginUrl().startsWith("http")) {
                // Callback order, judged by the messages shown: the first reports no internet
                // connection, the second a failed download, the third applies the downloaded
                // poster.
                PuzzleDownloader.download(CollageActivityX.this, onLinePuzzleRes, disposeTack,
                        () -> failMagazinePosterApply(serial, R.string.no_internet_connection),
                        () -> failMagazinePosterApply(serial, R.string.download_fail),
                        () -> applyDownloadedMagazinePoster(serial, onLinePuzzleRes, onDownloadCountCallback, true));
                return;
            }
            failMagazinePosterApply(serial, R.string.download_fail);
        });
    }

    /**
     * Incrementing the serial makes the number held by any in-flight apply stale. Alpha is
     * restored because the apply steps set playView to 0 before loading.
     */
    final void cancelPendingMagazinePosterApply() {
        magazineApplySerial.incrementAndGet();
        applyingMagazinePoster = false;
        dismissProcessDialog();
        if (playView != null) {
            playView.setAlpha(1.0f);
        }
    }

    /**
     * Same lifecycle as the magazine path, but the package is fetched and unpacked by
     * draftPosterLoader.prepare on the worker. The result's downloaded flag is passed to
     * finishMagazinePosterApply. An empty zip path fails at once, before the flag or serial
     * change.
     */
    private void applyDraftBuilderPoster(final Poster poster, final MagazineView.DownloadCountCallback onDownloadCountCallback) {
        if (TextUtils.isEmpty(poster.getZipPath())) {
            Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        applyingMagazinePoster = true;
        final int serial = magazineApplySerial.incrementAndGet();
        pause();
        playView.unSelectMaterial();
        showProcessDialog();
        disposeTack.execute(() -> {
            if (!isMagazineApplyActive(serial)) {
                return;
            }
            DraftPosterTemplateLoader.PreparedPackage preparedPackage = draftPosterLoader.prepare(poster,
                    () -> !isMagazineApplyActive(serial));
            // Checked again after prepare returns, because the apply may have been cancelled while
            // it ran.
            if (!isMagazineApplyActive(serial)) {
                return;
            }
            if (preparedPackage == null) {
                failMagazinePosterApply(serial, R.string.download_fail);
                return;
            }
            changeNowTemplateLoader(draftPosterLoader);
            draftPosterLoader.setCollageUse(collageUse);
            // This runs on the worker, so hiding the player is posted to the UI thread rather than
            // done directly.
            handler.post(() -> {
                if (playView != null) {
                    playView.setAlpha(0.0f);
                }
            });
            if (!draftPosterLoader.apply(projectX, preparedPackage)) {
                failMagazinePosterApply(serial, R.string.download_fail);
                return;
            }
            finishMagazinePosterApply(serial, onDownloadCountCallback, preparedPackage.downloaded);
        });
    }

    /**
     * Reached from the cached-file branch or from the downloader's success callback. The serial is
     * checked before and again inside the queued task, because a cancel can come between them. A
     * missing JSON after loading, or any exception, ends in download_fail.
     */
    private void applyDownloadedMagazinePoster(final int serial, final OnLinePuzzleRes onLinePuzzleRes,
                                               final MagazineView.DownloadCountCallback onDownloadCountCallback,
                                               final boolean downloaded) {
        if (!isMagazineApplyActive(serial)) {
            return;
        }
        // Queued again on disposeTack so loading always runs there, whatever thread the download
        // callback uses.
        disposeTack.execute(() -> {
            if (!isMagazineApplyActive(serial)) {
                return;
            }
            try {
                onLinePuzzleRes.loadDataFromSdcardFile();
                if (onLinePuzzleRes.getJsonObject() == null) {
                    failMagazinePosterApply(serial, R.string.download_fail);
                    return;
                }
                magazineLoader.setOverridePuzzleRes(onLinePuzzleRes);
                changeNowTemplateLoader(magazineLoader);
                magazineLoader.setCollageUse(collageUse);
                projectX.setTouchMode(MyProjectX.TouchMode.MATERIAL);
                handler.post(() -> {
                    if (playView != null) {
                        playView.setAlpha(0.0f);
                    }
                });
                // Template index 0 is loaded. The completion callback, not this call's return, is
                // what finishes the apply.
                magazineLoader.iniTemplate(projectX, layoutMaterial, 0, handler,
                        () -> finishMagazinePosterApply(serial, onDownloadCountCallback, downloaded));
            } catch (Exception e) {
                Log.e("CollageActivityX", "Apply poster template failed", e);
                failMagazinePosterApply(serial, R.string.download_fail);
            }
        });
    }

    /**
     * The selected space panel is fetched on every call, even when the panel already exists. The
     * view, its listeners and strokeSpaceMaterial are set only on the first call.
     */
    private void addStrokeView(MySpaceMaterial material) {
        pause();
        MyProjectX projectX = this.projectX;
        if (projectX == null) {
            return;
        }
        strokeSpacePanel = playView.getSelectSpacePanel();
        if (strokeSpacePanel != null) {
            // Turned on for whichever space panel is currently selected.
            strokeSpacePanel.setUseBitmapDecorateTransform(true);
        }
        if (strokeView == null) {
            strokeView = new SpaceStrokeView(this);
            strokeView.setColorPopLayout(findViewById(R.id.color_selector));
            strokeView.iniStrokeView(projectX, material, disposeTack);

            strokeView.setOnTextureGalleryPickClickListener(v -> {
                try {
                    isStrokeViewTexturePick = true;
                    // Request 8 picks a border texture and request 9 a bitmap decoration; picker
                    // errors are only printed.
                    openMediaManageSinglePic(8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            strokeView.setOnBitmapDecorateClickListener(v -> {
                try {
                    openMediaManageSinglePic(9);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Recorded only when the panel is created, so reopening it for another space keeps the
            // first material.
            strokeSpaceMaterial = material;
            strokeView.setClickBackListener(this::delStrokeView);

            animView = strokeView;//动画对象
            strokeView.setVisibility(View.INVISIBLE);

            popLayout.addView(strokeView);//添加到弹窗对象

            // The stroke panel opens at 250 dp, taller than the 184 dp template panel.
            animPopLayoutView(true, null, dip2px(250));

        }
    }

    /**
     * Queued on the worker and applied to the stroke panel's material only. An existing
     * BitmapSpaceDrawDecorate is reused. Otherwise a new one with drawToBg false replaces the
     * current decorate. That replacement happens before the texture name is checked, so it stays
     * even when the name comes back empty.
     */
    private void applyLocalBitmapSpaceDecorate(String texturePreviewPath, Bitmap bitmap) {
        disposeTack.enqueue(() -> {
            SpaceMaterial spaceMaterial = strokeSpaceMaterial;
            if (projectX == null || bitmap == null || TextUtils.isEmpty(texturePreviewPath) || spaceMaterial == null) {
                return;
            }
            SpaceDrawDecorate drawDecorate = spaceMaterial.getDecorate();
            BitmapSpaceDrawDecorate bitmapDecorate = drawDecorate instanceof BitmapSpaceDrawDecorate
                    ? (BitmapSpaceDrawDecorate) drawDecorate
                    : new BitmapSpaceDrawDecorate();
            if (!(drawDecorate instanceof BitmapSpaceDrawDecorate)) {
                bitmapDecorate.setDrawToBg(false);
                spaceMaterial.setDecorate(bitmapDecorate);
            }
            // Maps the preview path to a local texture name; an empty result stops the task before
            // any texture is set.
            String localTexturePath = MyColorBorderDraw.toLocalTextureName(texturePreviewPath);
            if (TextUtils.isEmpty(localTexturePath)) {
                return;
            }
            bitmapDecorate.setBitmapTexture(localTexturePath, bitmap);
            projectX.setSpaceBorderTexture(localTexturePath);
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
            putSaveMementos();
        });
    }

    /**
     * Applies one texture to every space in the layout. A nonzero blur radius is first set to 0
     * and recorded in collageUse. Each space whose main material is a SpaceMaterial reuses its
     * ColorBorderDraw or gets a new MyColorBorderDraw. Only a width of 0 or less is replaced, so a
     * space already 4 wide stays 4 while one at 0 takes the ensured width.
     */
    private void applyLocalSpaceBorderTexture(String texturePreviewPath, Bitmap bitmap) {
        disposeTack.enqueue(() -> {
            if (projectX == null || layoutMaterial == null || bitmap == null || TextUtils.isEmpty(texturePreviewPath)) {
                return;
            }
            String localTexturePath = MyColorBorderDraw.toLocalTextureName(texturePreviewPath);
            if (TextUtils.isEmpty(localTexturePath)) {
                return;
            }
            // The child count is read once, before the texture or blur changes.
            int count = layoutMaterial.getChildSize();
            projectX.setSpaceBorderTexture(localTexturePath);
            // Computed once and shared by every space and by the padding step below.
            float borderWidth = ensureSpaceBorderWidthForDecorate();
            if (layoutMaterial.getSpaceBlurRadius() != 0f) {
                layoutMaterial.setSpaceBlurRadius(0f);
                collageUse.updateData(layoutMaterial);
            }
            for (int i = 0; i < count; i++) {
                BaseMaterial baseMaterial = layoutMaterial.getChild(i);
                if (baseMaterial == null) {
                    continue;
                }
                BaseMaterial mainMaterial = baseMaterial.getMainMaterial();
                if (!(mainMaterial instanceof SpaceMaterial)) {
                    continue;
                }
                SpaceMaterial space = (SpaceMaterial) mainMaterial;
                SpaceDrawDecorate decorate = space.getDecorate();
                ColorBorderDraw colorBorderDraw = decorate instanceof ColorBorderDraw
                        ? (ColorBorderDraw) decorate
                        : new MyColorBorderDraw();
                if (!(decorate instanceof ColorBorderDraw)) {
                    space.setDecorate(colorBorderDraw);
                }
                if (colorBorderDraw.getBorderWidth() <= 0f) {
                    colorBorderDraw.setBorderWidth(borderWidth);
                }
                colorBorderDraw.setBorderTexture(localTexturePath, bitmap);
            }
            ensureSpacePaddingForBorderVisibility(borderWidth);
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
            putSaveMementos();
            try {
                // Holds the worker for 60 ms after the render request and memento, delaying the
                // next queued task; an interrupt becomes a RuntimeException.
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Single-space form of the border texture. The ensured width is always computed, but padding
     * is widened only when a new MyColorBorderDraw had to be installed. An existing border keeps
     * its padding and any positive width.
     */
    private void applyStrokeSpaceBorderTexture(String texturePreviewPath, Bitmap bitmap) {
        disposeTack.enqueue(() -> {
            SpaceMaterial spaceMaterial = strokeSpaceMaterial;
            if (projectX == null || bitmap == null || TextUtils.isEmpty(texturePreviewPath) || spaceMaterial == null) {
                return;
            }
            String localTexturePath = MyColorBorderDraw.toLocalTextureName(texturePreviewPath);
            if (TextUtils.isEmpty(localTexturePath)) {
                return;
            }
            float borderWidth = ensureSpaceBorderWidthForDecorate();
            SpaceDrawDecorate decorate = spaceMaterial.getDecorate();
            ColorBorderDraw colorBorderDraw;
            boolean needPadding = false;
            if (decorate instanceof ColorBorderDraw) {
                colorBorderDraw = (ColorBorderDraw) decorate;
            } else {
                colorBorderDraw = new MyColorBorderDraw();
                spaceMaterial.setDecorate(colorBorderDraw);
                needPadding = true;
            }
            if (colorBorderDraw.getBorderWidth() <= 0f) {
                colorBorderDraw.setBorderWidth(borderWidth);
            }
            colorBorderDraw.setBorderTexture(localTexturePath, bitmap);
            if (needPadding) {
                ensureSpacePaddingForBorderVisibility(borderWidth);
            }
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
            putSaveMementos();
        });
    }

    /**
     * 添加音量调节页
     *
     * @param part 要调节音量的片段
     */
    private void addVolumeAdjustView(MediaPart part) {
        // A null part is ignored. The panel is built once per volumeView, and touches on the play
        // view stay off while it exists.
        if (part == null) {
            return;
        }
        if (volumeView == null) {
            volumeView = new AudioVolumeAdjustView(this);
            setShowAnimToView(volumeView);
            volumeView.setPart(projectX, part);
            volumeView.setVolumeListener(new AudioVolumeAdjustView.VolumeListener() {
                @Override
                public void onBack() {
                    delVolumeAdjustView();
                }

                @Override
                public void onAdjustVol(float vol) {

                }

                @Override
                public void updateMuteStatus(float vol) {

                }
            });
            FrameLayout volume_layout = findViewById(R.id.volume_layout);
            volume_layout.addView(volumeView);

            playView.setTouchEnable(false);
        }
    }

    /**
     * Fills the fourth argument of the longer overload with 330.
     */
    private void animPopLayoutView(boolean show, CallBack callBack, int height) {
        animPopLayoutView(show, callBack, height, 330);
    }

    /**
     * 切换编辑的项目
     *
     * @param data 要切换到的项目数据
     */
    final void changeEditor(MultipleProjectManage.ProjectEditorData data) {
        // The leaving project is torn down and its current frame is captured on the worker. Then
        // the UI thread swaps in the new data. With no template loader, the base loader is
        // assigned and the base puzzle loaded before layout. Otherwise the player is initialised
        // directly. Both paths lay out touch, show the player after 300 ms and send another
        // MATERIAL_CHANGE after 3000 ms. Only the base-loader path tags its events
        // "cancel_save_to_draft".
        if (data == null) {
            return;
        }
        projectX.resetProjectEvent();
        playView.setAlpha(0.0f);
        pause();
        playView.stop();
        playView.release();
        Runnable runnable = () -> {
            swapProjectEditorData(data);
            addProjectXListeners();
            if (data.templateLoader == null) {
                // 没有模板加载器时使用基础拼图
                LayoutTemplateLoader loader = baseLoader;
                // Stored on the data as well as in the field, so returning to this project later
                // finds a loader and takes the other path.
                data.templateLoader = loader;
                templateLoader = loader;
                // Checked before the cast because the field is typed as LayoutTemplateLoader.
                if (loader instanceof BaseTemplateLoader) {
                    ((BaseTemplateLoader) loader).setIniPadding(false);
                }
                disposeTack.execute(() -> {
                    loadBasePuzzle();
                    handler.post(() -> {
                        View materialView = playView.getMaterialPlayView();
                        // Touch layout uses the material view's current width and height, after
                        // loadBasePuzzle has finished on the worker.
                        playView.iniTouchViewLayout(materialView.getWidth(), materialView.getHeight(), false);
                        projectX.notifyProjectEvent(ProjectX.ProjectEventType.ASPECT_RATIO_CHANGE);
                        handler.postDelayed(() -> {
                            playView.setAlpha(1.0f);
                            playView.getPlayMatrix().setScale(1.0f);
                            projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                            playView.setFrameImageViewRes(projectX.getFrameImageViewRes());
                        }, 300);
                        handler.postDelayed(() -> {
                            if (isShowActivity) {
                                projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                            }
                        }, 3000);
                    });
                });
                return;
            }
            initPlayer();
            View materialView = playView.getMaterialPlayView();
            playView.iniTouchViewLayout(materialView.getWidth(), materialView.getHeight(), false);
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.ASPECT_RATIO_CHANGE);
            handler.postDelayed(() -> {
                playView.setAlpha(1.0f);
                playView.getPlayMatrix().setScale(1.0f);
                projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE);
                playView.setFrameImageViewRes(projectX.getFrameImageViewRes());
            }, 300);
            handler.postDelayed(() -> {
                if (isShowActivity) {
                    projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE);
                }
            }, 3000);
        };
        // The frame is captured before the runnable swaps projects, so it comes from, and is added
        // to, the project being left.
        disposeTack.execute(() -> {
            // 先保存当前画面作为边框素材
            Bitmap frameBitmap = playView.getFrameBitmap();
            if (frameBitmap != null) {
                projectX.createFrameMaterialFromBitmap(frameBitmap);
            }
            // Posted only after the capture, so the swap never runs before the frame material
            // exists.
            handler.post(runnable);
        });
    }

}
