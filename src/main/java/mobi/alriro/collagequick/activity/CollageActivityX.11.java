/*
 * Hosts the collage editor screen. onCreate reads the launching intent's project type and template
 * extras and builds the views; only for project type 5 does it also set up input mode, the bottom
 * bar and the template loaders. Bottom-bar taps arrive in onClick, which opens the matching
 * editing panel, or shows a toast for some features while the magazine loader is active. Picker
 * results return through onActivityResult, which hands most work to the resultTack executor. Those
 * tasks poll until playViewInitialized and isShowActivity are both true, change projectX,
 * inputMaterials and string_uris off the main thread, then post view updates back through handler.
 */
package mobi.alriro.collagequick.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import mobi.alriro.ffplayerlib.player.AppContext;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.fentalix.giphy.utils.GifInstance;
import com.fentalix.onlinemusic.FindOnlineMusicActivity;

import events.EventDispatcher;
import factory.WrapperFactory;
import util.DensityUtil;
import mobi.alriro.collagequick.tracks.DisposeTack;
import transform.PlayMatrix;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.loader.AddCollageLoader;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.activity.loader.MagazineTemplateLoader;
import mobi.alriro.collagequick.activity.loader.ScratchTemplateLoader;
import mobi.alriro.collagequick.activity.mer.StickerMgr;
import mobi.alriro.collagequick.album.CollageItemInfo;
import mobi.alriro.collagequick.album.FileUtils;
import mobi.alriro.collagequick.album.VideoItemInfo;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.EventManager;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.mementos.ui.UndoButton;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.materialtouch.SpacePanel;
import mobi.alriro.collagequick.widget.AddAudioView;
import mobi.alriro.collagequick.widget.BottomBarView;
import mobi.alriro.collagequick.widget.StylizeView;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.sysevent.FeatureEventFlags;

import player.PlayControl;
import wrapper.WrapperMaterial;

/**
 * The activity is its own PlayControl, back-stack listener, bottom-bar listener and
 * AddStickerFace, so bar taps and back-stack changes all come back to this one instance.
 */
public class CollageActivityX extends ActivityX implements PlayControl, FragmentManager.OnBackStackChangedListener, BottomBarView.BottomBarListener, AddStickerFace {
    VideoPlayViewX playView;

    /**
     * Read from the temple_mode_key extra in onCreate, defaulting to false; only when it is true
     * is inputTemplatePath filled from temple_path_key, otherwise that path stays null.
     */
    private boolean templateMode;
    String inputTemplatePath;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; background tasks post every view change and toast through it.
     */
    Handler handler = new Handler();

    View playViewLayout;

    private EventManager eventManager;
    private Intent intent;
    private AddAudioView addAudioView;
    private BasePopupView basePopupView;
    /**
     * Read and cleared in the same step when a request code 8 result arrives, so one pick uses the
     * flag exactly once and a later pick starts from false.
     */
    boolean isStrokeViewTexturePick;

    /**
     * Runs template re-initialization after media is added and the SVG layout load; while it is
     * null, a request code 256 result is dropped.
     */
    DisposeTack disposeTack;
    /**
     * Kept index-aligned with string_uris when a space's media is replaced, and its size becomes
     * the project's image number after media is added.
     */
    ArrayList<BaseMaterial> inputMaterials;
    private boolean isShowActivity;
    MyLayoutMaterial layoutMaterial;
    MagazineTemplateLoader magazineLoader;
    /**
     * 50 dp converted to pixels once in onCreate, so it follows the screen density.
     */
    private int multipleSelectBarHeight;
    MyProjectX projectX;
    /**
     * Created lazily on the first onActivityResult and reused for every later result.
     */
    private DisposeTack resultTack;
    ScratchTemplateLoader scratchLoader;
    /**
     * Reset to 1 in every onCreate.
     */
    int stickerIndex;
    private StickerMgr stickerMgr;
    /**
     * Compared by reference against magazineLoader and scratchLoader to tell which template loader
     * is active.
     */
    LayoutTemplateLoader templateLoader;
    private UndoButton undoButton;
    /**
     * Path strings matched by index to inputMaterials; a replacement swaps the entry at the same
     * position.
     */
    ArrayList<String> string_uris = new ArrayList<>();
    CollageUse collageUse = new CollageUse();
    /**
     * Together with isShowActivity, gates the background result tasks, which sleep in 100 ms steps
     * until both are true.
     */
    private boolean playViewInitialized = false;

    /**
     * Defaults to 5 and is overwritten from the project_type_key extra in onCreate, which also
     * falls back to 5.
     */
    protected int projectType = 5;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Lazy creation here means every branch below can submit to resultTack without a null
        // check.
        if (resultTack == null) {
            resultTack = new DisposeTack();
        }

        // Replaces the only child of the space that projectX reports for replacement with a
        // material built from the returned path; a space with no children is left alone.
        if (data != null && requestCode == 106) {
            String alterPath = data.getStringExtra("path");
            resultTack.execute(new Runnable() {
                @Override
                public void run() {
                    // Busy-wait on the executor thread, not the UI thread, so the activity keeps
                    // drawing while views and projectX are set up.
                    while (!playViewInitialized || !isShowActivity) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (projectX == null) {
                        return;
                    }
                    // Checked after the wait, because projectX may only become usable once the
                    // play view is ready.
                    SpaceMaterial lastChoose = projectX.getRplaceSpaceMaterial();
                    if (lastChoose == null || lastChoose.getChildSize() <= 0) {
                        return;
                    }
                    // A null result means nothing changes, so the old child stays in place and
                    // both lists keep their entries.
                    final BaseMaterial child = getMaterialFromPath(alterPath);
                    if (child != null) {
                        // The new child takes the space's end time, so the replacement lasts
                        // exactly as long as the space it fills.
                        child.setEndTime(lastChoose.getEndTime());
                        BaseMaterial old = lastChoose.delChild(0);
                        // The index is taken before removal so the new child can go into the same
                        // slot. For example, [a, b, old, c] gives index 2; after removal and
                        // insert it becomes [a, b, child, c]. If old is not in the list, the index
                        // is -1 and neither list gets the child.
                        int oldMaterialIndex = inputMaterials.indexOf(old);
                        inputMaterials.remove(old);
                        lastChoose.addChild(child);
                        if (oldMaterialIndex != -1) {
                            inputMaterials.add(oldMaterialIndex, child);
                            // When string_uris is shorter than the index, for example size 2 with
                            // index 2, the path is appended instead of replacing an entry, so the
                            // two lists can drift apart.
                            if (oldMaterialIndex < string_uris.size()) {
                                string_uris.remove(oldMaterialIndex);
                                string_uris.add(oldMaterialIndex, alterPath);
                            } else {
                                string_uris.add(alterPath);
                            }
                        }
                        // Child-count and material-change notices and the single-picture bar touch
                        // views, so they run on the main thread after the data has changed.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                layoutMaterial.notifyUpdateChildCount();
                                if (projectX != null) {
                                    projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE);
                                }
                                SpacePanel spacePanel = playView.getSelectSpacePanel();
                                if (spacePanel != null) {
                                    showSinglePicBar(spacePanel);
                                }
                            }
                        });
                    }
                }
            });
        } else if (data != null && requestCode == 126) {
            // View.post runs the style change on the UI thread; with no stylizeView the returned
            // path is ignored.
            String styleImagePath = data.getStringExtra("path");
            if (stylizeView != null) {
                stylizeView.post(new Runnable() {
                    @Override
                    public void run() {
                        stylizeView.setGalleryStyle(styleImagePath);
                    }
                });
            }
        }

        else if (data != null && requestCode == 100) {
            // An empty or missing list does nothing and shows no progress dialog; otherwise the
            // dialog stays up until the media has been added to projectX.
            ArrayList<String> stringArrayList = data.getStringArrayListExtra("paths");
            if (stringArrayList != null && stringArrayList.size() != 0) {
                showProcessDialog();
                resultTack.execute(new Runnable() {
                    @Override
                    public void run() {
                        while (!playViewInitialized || !isShowActivity) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (projectX == null) {
                            return;
                        }
                        List<CollageItemInfo> items = new ArrayList<>();
                        // Null paths are skipped; each remaining path goes to projectX as a video
                        // space or an image space, depending on whether getMediaItemInfo returned
                        // a VideoItemInfo.
                        for (String path : stringArrayList) {
                            if (path == null) {
                                continue;
                            }
                            CollageItemInfo itemInfo = getMediaItemInfo(path);
                            if (itemInfo instanceof VideoItemInfo) {
                                projectX.addSpaceVideoPath(path);
                            } else {
                                projectX.addSpaceImagePath(path);
                            }
                            items.add(itemInfo);
                        }
                        Gson gson = new Gson();
                        // Each item is serialized with Gson and passed to addInputMaterial in the
                        // same order the paths were picked.
                        for (int i = 0; i < items.size(); i++) {
                            addInputMaterial(gson.toJson(items.get(i)));
                        }
                        // The template number is reset to 0 and the image number becomes the new
                        // total, which iniTemplate then reads back through getTemplateNumber.
                        projectX.setTemplateNumber(0);
                        projectX.setImageNumber(inputMaterials.size());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                            }
                        });
                        // The template is rebuilt 300 ms later on disposeTack rather than on this
                        // thread; the dialog is dismissed first.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                disposeTack.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reference check: only the scratch loader is told media
                                        // was added, both before the rebuild and for the matrix
                                        // shift afterwards.
                                        if (templateLoader == scratchLoader) {
                                            scratchLoader.setAddMedia(true);
                                        }
                                        iniTemplate(projectX.getTemplateNumber());
                                        projectX.notifyProjectEvent(ProjectX.ProjectEventType.ASPECT_RATIO_CHANGE);
                                        if (templateLoader == scratchLoader) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PlayMatrix matrix = playView.getPlayMatrix();
                                                    float[] m = matrix.getValues();
                                                    // Moves the play matrix horizontally by the negative
                                                    // of its first value and sets the vertical
                                                    // translation to 0, 200 ms after the rebuild. For
                                                    // example, translateX 40 with a first value of 1.5
                                                    // becomes 38.5, with Y at 0.
                                                    float delX = -m[0];
                                                    matrix.setTranslate(matrix.getTranslateX() + delX, 0);
                                                    matrix.apply();
                                                }
                                            }, 200);
                                        }
                                    }
                                });
                            }
                        }, 300);

                    }
                });
            }
        }

        else if (data != null && requestCode == 109) {
            // The dialog is shown at once on the UI thread and dismissed from the background task
            // once the loader is done.
            showProcessDialog();
            resultTack.execute(new Runnable() {
                @Override
                public void run() {
                    while (!playViewInitialized || !isShowActivity) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (projectX == null) {
                        return;
                    }
                    // The loader reads the result intent itself; its editor data is passed to
                    // changeEditor on the main thread after the dialog is posted for dismissal,
                    // since both posts run in order.
                    AddCollageLoader addCollageLoader = new AddCollageLoader();
                    addCollageLoader.initialize(data, CollageActivityX.this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProcessDialog();
                        }
                    });
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            changeEditor(addCollageLoader.getNewEditorData());
                        }
                    });
                }
            });
        }

        else if (data != null && requestCode == 101) {
            // Adds the returned media as a new top-level material under the project's root instead
            // of placing it into a space.
            String videoPath = data.getStringExtra("path");
            resultTack.execute(new Runnable() {
                @Override
                public void run() {
                    while (!playViewInitialized || !isShowActivity) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (projectX == null) {
                        return;
                    }
                    // The media info goes through Gson into createVideoFromGSON; a null material
                    // means nothing is added or selected.
                    CollageItemInfo videoItemInfo = getMediaItemInfo(videoPath);
                    BaseMaterial videoMaterial = createVideoFromGSON(new Gson().toJson(videoItemInfo), true);
                    if (videoMaterial != null) {
                        final WrapperMaterial spaceMaterial = WrapperFactory.wrap(videoMaterial);
                        spaceMaterial.getMainMaterial();

                        // The wrapper ends at the project's current duration, so it covers the
                        // whole timeline.
                        projectX.getRootMaterial().addChild(spaceMaterial);
                        spaceMaterial.setEndTime(projectX.getDuration());
                        // Only a genuine video path added to a project that is not already an
                        // out-video project triggers the switch-mode dialog, 300 ms later.
                        if (videoMaterial.getMediaPart() != null && videoMaterial.getMediaPart().getMediaPath() != null &&
                                videoMaterial.getMediaPart().getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO
                                && !projectX.isOutVideoProject()) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showChangeToVideoDialog(spaceMaterial, R.string.video_added_switch_mode);
                                }
                            }, 300);

                        }
                        // Selection is posted so the play view is touched only on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                playView.selectMaterial(spaceMaterial);
                            }
                        });
                    }

                }
            });
        }

        else if (data != null && requestCode == 8) {
            // The flag is copied before the async task runs, so the task uses the value from when
            // the result arrived even if the field changes later.
            boolean useStrokeView = isStrokeViewTexturePick;
            isStrokeViewTexturePick = false;
            resultTack.execute(() -> {
                String selectedImagePath = resolvePickedPath(data);
                // Empty paths and non-image files get a toast and stop before any decode.
                if (TextUtils.isEmpty(selectedImagePath) || !FileUtils.isImageFile(selectedImagePath)) {
                    handler.post(() -> Toast.makeText(AppContext.context, "Please choose an image", Toast.LENGTH_LONG).show());
                    return;
                }
                try {
                    // A null decode is turned into an exception so it shares the "does not exist"
                    // toast with any other failure below.
                    Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
                    if (bitmap == null) {
                        throw new IllegalStateException("Decode image failed");
                    }
                    // A stroke pick uses the stroke border texture path and returns, so the local
                    // space border texture is applied only when the flag was false.
                    if (useStrokeView) {
                        applyStrokeSpaceBorderTexture(selectedImagePath, bitmap);
                        return;
                    }
                    applyLocalSpaceBorderTexture(selectedImagePath, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> Toast.makeText(AppContext.context, "The image does not exist!", Toast.LENGTH_LONG).show());
                }
            });
        }

        else if (data != null && requestCode == 9) {
            // Same checks as request code 8, but the decoded bitmap always goes to the space
            // decoration.
            resultTack.execute(() -> {
                String selectedImagePath = resolvePickedPath(data);
                if (TextUtils.isEmpty(selectedImagePath) || !FileUtils.isImageFile(selectedImagePath)) {
                    handler.post(() -> Toast.makeText(AppContext.context, "Please choose an image", Toast.LENGTH_LONG).show());
                    return;
                }
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
                    if (bitmap == null) {
                        throw new IllegalStateException("Decode image failed");
                    }
                    applyLocalBitmapSpaceDecorate(selectedImagePath, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> Toast.makeText(AppContext.context, "The image does not exist!", Toast.LENGTH_LONG).show());
                }
            });
        }

        else if (data != null && (requestCode == 6 || requestCode == 7)) {
            // Unlike most branches, this one does not wait for the play view; it only needs
            // projectX to be non-null.
            resultTack.execute(() -> {
                if (projectX == null) {
                    return;
                }
                String selectedMediaPath = resolvePickedPath(data);
                if (TextUtils.isEmpty(selectedMediaPath)) {
                    handler.post(() -> Toast.makeText(AppContext.context, "The selected file does not exist!", Toast.LENGTH_LONG).show());
                    return;
                }

                // A path that counts as both video and image is treated as video, because isVideo
                // is tested first below.
                boolean isVideo = FileUtils.isVideoFile(selectedMediaPath);
                boolean isImage = FileUtils.isImageFile(selectedMediaPath);
                if (!isVideo && !isImage) {
                    handler.post(() -> Toast.makeText(AppContext.context, "Unsupported file type", Toast.LENGTH_LONG).show());
                    return;
                }

                try {
                    // An empty anonymous subclass creates the path object; it is marked video or
                    // image, and its location, name, context and group are set before projectX
                    // receives it.
                    MediaItemPath mediaItemPath = new MediaItemPath(selectedMediaPath) {
                    };
                    if (isVideo) {
                        mediaItemPath.setVideo(true);
                    } else {
                        mediaItemPath.setImage(true);
                    }
                    mediaItemPath.setImageType(WBRes.LocationType.CACHE);
                    mediaItemPath.setName("bg");
                    mediaItemPath.setContext(AppContext.context);
                    mediaItemPath.setGroupName("bg");

                    projectX.setBackground(mediaItemPath, handler);
                    // Set only after setBackground returns without throwing, so a failed load
                    // leaves the flag unchanged.
                    projectX.isSetBg = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The toast names the media kind chosen above.
                    handler.post(() -> Toast.makeText(AppContext.context, isVideo ? "The video does not exist!" : "The image does not exist!", Toast.LENGTH_LONG).show());
                }
            });
        }

        else if (data != null && requestCode == 256) {
            // Without disposeTack, the chosen SVG is ignored and no dialog appears.
            if (disposeTack == null) {
                return;
            }
            // An empty resolved path gets a failure toast before the progress dialog is shown, so
            // there is no dialog to dismiss.
            disposeTack.execute(() -> {
                String svgPath = resolvePickedPath(data);
                if (TextUtils.isEmpty(svgPath)) {
                    handler.post(() -> Toast.makeText(CollageActivityX.this, "Failed to load SVG file", Toast.LENGTH_SHORT).show());
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProcessDialog();
                    }
                });

                SVGDirectLayoutLoader svgLoader = new SVGDirectLayoutLoader(CollageActivityX.this);
                svgLoader.setInputMaterials(inputMaterials);
                svgLoader.setCollageUse(collageUse);
                svgLoader.setSvgPath(svgPath);
                // The loader gets the current input materials and collageUse and applies template
                // 0; the callback sends a material change and then closes the dialog on the main
                // thread. If the callback never runs, the dialog stays open.
                svgLoader.iniTemplate(projectX, layoutMaterial, 0, handler, () -> {
                    if (projectX == null) {
                        return;
                    }
                    projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE);
                    handler.post(() -> {
                        Toast.makeText(CollageActivityX.this, "SVG template applied successfully", Toast.LENGTH_SHORT).show();
                        dismissProcessDialog();
                    });
                });
            });
        }

        // Checked outside the chain above; the music comes from FindOnlineMusicActivity's static
        // musicRes, not from the returned intent.
        if (requestCode == 1 && data != null) {
            addMusicMaterial(FindOnlineMusicActivity.musicRes);
        }

    }

    private StylizeView stylizeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_x);
        // Registers this activity with the default EventDispatcher.
        EventDispatcher.getDefault().register(this);
        eventManager = EventManager.getEventManagerInstance();
        intent = getIntent();
        // Project type has to be known before the block below decides whether to build the bottom
        // bar and template loaders.
        projectType = intent.getIntExtra("project_type_key", 5);
        // Created before iniView and the template setup, which run later in this method.
        inputMaterials = new ArrayList<>();
        multipleSelectBarHeight = DensityUtil.dip2px(CollageQuickApplication.context, 50f);
        iniView();
        playViewLayout = findViewById(R.id.play_view_layout);
        stickerIndex = 1;
        // Clears the shared bitmap pool's list as each editor screen is created.
        BitmapPool.getSingleton().clearBitmapList();
        stickerMgr = new StickerMgr(this).ini();
        GifInstance.getInstance().init(this);
        updateTemplateInput();
        // For any other project type, onClick has no bottom bar to receive taps from, and no
        // template loaders are set up here.
        if (projectType == 5) {
            iniInputMode();
            addBottomBarView();
            iniTemplateLoader();
        }
        // Template mode is read after the loaders are set up and only records the path.
        templateMode = intent.getBooleanExtra("temple_mode_key", false);
        if (templateMode) {
            inputTemplatePath = intent.getStringExtra("temple_path_key");
        }

        iniOnlineSearcher();
        // Created last, after the views and loaders above.
        undoButton = new UndoButton(this);
    }

    @Override
    public void onClick(BottomBarView.BottomBarBtns type) {
        // Template and adjust taps are accepted but do nothing.
        if (type == BottomBarView.BottomBarBtns.TEMPLATE || type == BottomBarView.BottomBarBtns.ADJUST) {
            // nothing to do for these buttons
        }        else if (type == BottomBarView.BottomBarBtns.BLUR) {
            newClickBglistBar();

        } else if (type == BottomBarView.BottomBarBtns.SCALE) {
            // The magazine loader refuses ratio changes with a toast; every other loader opens the
            // ratio panel.
            if (templateLoader == magazineLoader) {
                Toast.makeText(this, R.string.toast_fun_not_ratio, Toast.LENGTH_LONG).show();
            } else {
                addRatioView();
            }
        } else if (type == BottomBarView.BottomBarBtns.STICKER) {
            addStickerSelectLayout();
        } else if (type == BottomBarView.BottomBarBtns.FLITER) {
            addFilterView(null);
        } else if (type == BottomBarView.BottomBarBtns.EFFECT) {
            addEffectView(null);
        } else if (type == BottomBarView.BottomBarBtns.FONT) {
            // A second tap while the popup is showing closes it; otherwise the watermark opens
            // unless the tap counts as a fast double click.
            if (basePopupView != null && basePopupView.isShow()) {
                basePopupView.dismiss();
            } else if (!XClickUtil.isFastDoubleClick(-1)){
                clickWatermark();
            }
        } else if (type == BottomBarView.BottomBarBtns.SHADOW) {

        } else if (type == BottomBarView.BottomBarBtns.FRAME) {
            clickFrameBar();
        } else if (type == BottomBarView.BottomBarBtns.LAYOUT) {
            addLayoutView();
        } else if (type == BottomBarView.BottomBarBtns.ADD) {
            // The add button only pauses playback.
            pause();
        } else if (type == BottomBarView.BottomBarBtns.BORDER) {
            // Both border buttons share the magazine refusal; the space-border variant passes true
            // to addLayoutBorderView.
            if (templateLoader == magazineLoader) {
                Toast.makeText(this, R.string.toast_fun_not_border, Toast.LENGTH_LONG).show();
            } else {
                addLayoutBorderView();
            }
        } else if (type == BottomBarView.BottomBarBtns.SPACE_BORDER) {
            if (templateLoader == magazineLoader) {
                Toast.makeText(this, R.string.toast_fun_not_border, Toast.LENGTH_LONG).show();
            } else {
                addLayoutBorderView(true);
            }

        } else if (type == BottomBarView.BottomBarBtns.BLENDER) {
            addBlenderView();
        } else if (type == BottomBarView.BottomBarBtns.TIME) {
            addLayoutTimeView();
        } else if (type == BottomBarView.BottomBarBtns.ANIMATION) {
            addTemplateView();
        } else if (type == BottomBarView.BottomBarBtns.MUSIC) {
            addAudioView();
        } else if (type == BottomBarView.BottomBarBtns.CLIP) {
            // The multiple-selection view opens only when the project timeline uses video, and the
            // tap is then recorded as a feature event.
            if (projectX.getProjectTime().isUseVideo()) {
                addMultipleView();
                if (projectX != null) {
                    projectX.getEventRecorder().addFeatureEventFlags(FeatureEventFlags.EventType.CLICK_COLLAGE_AI_REMOVE_BG);
                }
            }
        } else if (type == BottomBarView.BottomBarBtns.GARDEN){
            // Shows stickers through the StickerMgr built in onCreate.
            stickerMgr.showSticker();
        } else if (type == BottomBarView.BottomBarBtns.DRAW) {
            showDrawing();
        } else if (type == BottomBarView.BottomBarBtns.SHAPE_MOSAIC) {
            addShapeMosaicView(true, null);
        } else if (type == BottomBarView.BottomBarBtns.SVG_IMPORT) {
            launchSvgFileChooser();
        }
    }

}
