/*
 * Drives a collage editing screen: it turns picked image and video items, given as JSON, into clip
 * materials, and opens bottom panels that edit the layout's borders or trim the video cells. Each
 * panel becomes animView, is added to popLayout and slides up while the top bar slides away and
 * the player's bottom margin grows; hiding reverses this. A later resize of the layout panel goes
 * through a second animation routine. popAnimSerial and popShowHideRunning are shared by both
 * routines so that only the newest animation writes layout params, and a resize asked for during a
 * show or hide waits in pendingPopUpHeight. Every edit is written to both the on-screen layout
 * view and the project, and the player is then re-sought to time 0 to redraw.
 */
package mobi.alriro.collagequick.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentManager;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterialHelper;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.ClipMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;

import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import util.DensityUtil;
import factory.MaterialFactory;
import java.util.ArrayList;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.album.VideoItemInfo;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.CutImage;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.VideoTextureMaterial;
import mobi.alriro.collagequick.tracks.MultipleView;
import mobi.alriro.collagequick.utils.CallBack;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.materialtouch.SpacePanel;
import mobi.alriro.collagequick.widget.BottomBarView;
import mobi.alriro.collagequick.widget.LayoutBorderView;
import mobi.alriro.collagequick.widget.LayoutView;
import mobi.alriro.collagequick.widget.MultipleSelectView;
import mobi.alriro.collagequick.album.MediaItemInfo;
import org.json.JSONException;
import org.json.JSONObject;

import scale.ScaleType;
import vn.tungdx.mediapicker.MediaItem;

import player.PlayControl;

public class CollageActivityX extends ActivityX implements PlayControl, FragmentManager.OnBackStackChangedListener, BottomBarView.BottomBarListener, AddStickerFace {
    /**
     * Clip materials built by addInputMaterial, in the order the JSON items arrive; it must be
     * created before that method runs.
     */
    ArrayList<BaseMaterial> inputMaterials;
    MyProjectX projectX;
    VideoPlayViewX playView;
    MyLayoutMaterial layoutMaterial;
    View topView;
    private BasePopupView basePopupView;
    private LayoutBorderView borderView;
    LayoutView layoutView;
    /**
     * Panel that the pop animations move, or null when no panel is up; addMultipleView opens its
     * panel only while this is null.
     */
    View animView;
    RelativeLayout rootLayout;
    MultipleSelectView multipleSelectView;
    MultipleView multipleView;
    /**
     * Raw media paths of accepted input items, kept in the same order as inputMaterials and handed
     * to the border panel.
     */
    ArrayList<String> string_uris = new ArrayList<>();
    CollageUse collageUse = new CollageUse();
    /**
     * Built with no Looper argument on the thread that creates the activity, so
     * runInMainAndRepaint runs its work on that thread.
     */
    Handler handler = new Handler();
    /**
     * Bumped by every show, hide or resize, so a resize animator that sees a different value knows
     * a newer animation owns the views and stops writing.
     */
    int popAnimSerial;
    /**
     * Number of show or hide animations still in flight; it rises when one starts and falls in its
     * end listener.
     */
    private int popShowHideRunning;
    /**
     * Height asked for while a show or hide was running, or -1 for none; only the latest request
     * is kept.
     */
    private int pendingPopUpHeight = -1;
    /**
     * Last clamped height given to the layout panel, passed to getCurrentPopUpHeight as the
     * fallback for the panel's current height.
     */
    private int layoutPopUpHeight = 0;
    private int multipleSelectBarHeight;
    private boolean isFunnyTemplate;
    private FrameLayout popLayout;

    /**
     * Opens the border panel, or, if it is already open and force is true, only switches it to
     * button 1. Playback pauses first and nothing happens without a project. A second call never
     * builds a second panel, because an existing borderView returns early.
     */
    private void addLayoutBorderView(boolean force) {
        pause();
        if (projectX == null) {
            return;
        }
        if (borderView != null) {
            if (force) {
                borderView.selectButton(1);
            }
            return;
        }
        LayoutBorderView newBorderView = new LayoutBorderView(this, projectX, layoutMaterial, isFunnyTemplate, projectX.getTemplateNumber(), projectX.getImageNumber(), string_uris, collageUse.isSingleEditMode);
        newBorderView.setColorPopLayout(findViewById(R.id.color_selector));
        newBorderView.setLayoutViewListener(new LayoutBorderView.LayoutViewListener() {
            @Override
            public void onSpaceCol(int col) {
                layoutView.setSpaceCol(col);
                projectX.setSpaceCol(col);
                // Seeking to time 0 with true redraws the frame so the new spacing shows even
                // while paused; every edit below ends the same way.
                playView.seekPlayTime(0, true);
            }

            @Override
            public void onSpaceRadius(float radius) {
                // With no child blur radius set, the value goes to the background radius on the
                // project only; once onSpaceRadiusBlur has stored a non-zero blur, the same slider
                // drives the space radius on both the layout view and the project.
                if (projectX.getBgChildBlurR() == 0) {
                    projectX.setBgRadius((int) radius);
                    playView.seekPlayTime(0, true);
                } else {
                    layoutView.setSpaceRadius((int) radius);
                    projectX.setSpaceRadius((int) radius);
                    playView.seekPlayTime(0, true);
                }

            }

            @Override
            public void onSpaceRadiusBlur(float radius) {
                projectX.setSpaceBlurRadius((int) radius);
                // Storing the blur also in the child blur field is what makes onSpaceRadius change
                // branch; a blur of 0 sends the radius back to the background.
                projectX.setBgChildBlurR((int) radius);
                playView.seekPlayTime(0 , true);
            }

            @Override
            public void onSpaceColor(int color) {
                // A texture value below 0 means plain color is in use. A border thinner than 3 is
                // raised to 3 * 2 = 6 so that the chosen color can be seen, e.g. size 0 becomes 6,
                // size 4 stays 4.
                if (projectX.getSpaceBorderTexture() < 0) {
                    if(projectX.getSpaceBorderSize()<3){
                        projectX.setSpaceBorderSize(3*2);
                        projectX.setSpaceBorderColor(color);
                        layoutView.setSpaceBorderColor(color);
                        layoutView.setSpaceBorderSize(3 * 2);
                    }else{
                        projectX.setSpaceBorderColor(color);
                        layoutView.setSpaceBorderColor(color);
                    }
                } else if (projectX.getSpaceBorderTexture() > -1) {
                    // A texture is in use, so it is swapped for the transparent drawable before
                    // the color is applied.
                    projectX.setSpaceBorderTexture(R.drawable.transparent);
                    if(projectX.getSpaceBorderSize()<3){
                        projectX.setSpaceBorderSize(3*2);
                        projectX.setSpaceBorderColor(color);
                        layoutView.setSpaceBorderTexture(R.drawable.transparent);
                        layoutView.setSpaceBorderSize(3 * 2);
                    }else{
                        projectX.setSpaceBorderColor(color);
                        layoutView.setSpaceBorderColor(color);
                    }
                }
                playView.seekPlayTime(0, true);
            }

            @Override
            public void onSpaceTexture(int texture) {
                // The panel's default choice is stored as -1, the same no-texture value that
                // onSpaceColor tests for.
                if (texture == LayoutBorderView.SPACE_TEXTURE_DEFAULT) {
                    layoutView.setSpaceBorderTexture(-1);
                    projectX.setSpaceBorderTexture(-1);
                } else {
                    layoutView.setSpaceBorderTexture(texture);
                    projectX.setSpaceBorderTexture(texture);
                }
                // As with color, a border thinner than 3 is raised to 6 so that the texture shows.
                if(projectX.getSpaceBorderSize()<3){
                    projectX.setSpaceBorderSize(3*2);
                    layoutView.setSpaceBorderSize(3 * 2);
                }
                playView.seekPlayTime(0, true);
            }

            @Override
            public void onSpaceWidth(int width) {
                // Widths below 2 turn the border off and zero the project size; a larger width
                // turns it back on if it was off. In both cases the given width is then written to
                // the view and the project.
                if (width < 2) {
                    layoutView.enableSpaceBorder(false);
                    projectX.setSpaceBorderSize(0);
                } else if (!layoutView.getSpaceBorderEnable()) {
                    layoutView.enableSpaceBorder(true);
                }
                layoutView.setSpaceBorderSize(width);
                projectX.setSpaceBorderSize(width);
                playView.seekPlayTime(0, true);
            }
        });
        newBorderView.setListener(new LayoutBorderView.LayoutBorderViewListener() {
            @Override
            public void onFinish() {
                delLayoutBorderView();
            }
        });
        // In SCRAP touch mode the margin and padding controls are hidden and the panel always
        // opens on button 1.
        if (projectX.getTouchMode() == MyProjectX.TouchMode.SCRAP) {
            newBorderView.hiddenMargin();
            newBorderView.hiddenPadding();
        }
        // Seeds the panel with the project's current border color, texture and width so that it
        // starts from the existing state.
        newBorderView.addItemSpaceBorderView(projectX.getSpaceBorderColor(), projectX.getSpaceBorderTexture(), projectX.getSpaceBorderWidth(), getCurrentSpaceBorderDrawStyle());
        if (!force && projectX.getTouchMode() != MyProjectX.TouchMode.SCRAP) {
            newBorderView.selectButton(0);
        } else {
            newBorderView.selectButton(1);
        }
        borderView = newBorderView;
        animView = newBorderView;
        // Added invisible at its resting place; the show animation makes it visible only once it
        // starts sliding from the bottom edge.
        borderView.setVisibility(View.INVISIBLE);
        popLayout.addView(borderView);
        if (force) {
            borderView.showBorderView();
        }
        // Slides the panel up 256 dp; nothing needs to run when it settles.
        animPopLayoutView(true, new CallBack() {
            @Override
            public void onCallBack() {
            }
        }, dip2px(256));
    }

    /**
     * Opens the video trim panel, only when a project exists and no other panel or trim view is
     * up; otherwise the call only pauses playback.
     */
    private void addMultipleView(final SpacePanel spacePanel) {
        pause();
        if (projectX != null) {
            if (animView == null && multipleView == null) {
                multipleView = new MultipleView(CollageQuickApplication.context);
                animView = multipleView;
                multipleView.setNowSelectPanel(spacePanel);
                // The trim view starts at the current play time, and the callback fills its list
                // with one cut view per video cell.
                multipleView.iniMultiple(projectX, playView.getPlayTime(), cutViewList -> {
                    BaseMaterialHelper baseMaterialHelper = projectX.getLayoutMaterial();
                    for (int i = 0; i < baseMaterialHelper.getChildSize(); i++) {
                        BaseMaterial child = baseMaterialHelper.getChild(i);
                        // Only space cells that hold a child count, and of those only ones whose
                        // first child has a media part of type VIDEO; image cells get no cut view.
                        if (child.getChildSize() > 0) {
                            if (child instanceof SpaceMaterial) {
                                BaseMaterial cBm = child.getChild(0);
                                if (cBm.getMediaPart() != null && cBm.getMediaPart().getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO) {
                                    cutViewList.add(multipleView.createCutView((SpaceMaterial) child, cBm));
                                }
                            }
                        }
                    }
                });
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
                    public void onSelectedSpaceIndex(int spaceSN) {
                        // A negative index clears the selection; any other index selects that
                        // child of the layout material, so it must be a valid child position.
                        if (spaceSN < 0) {
                            playView.unSelectMaterial();
                        } else {
                            playView.selectMaterial(layoutMaterial.getChild(spaceSN));
                        }
                    }

                    @Override
                    public void seekToTime(long timeMs) {
                        playView.seekPlayTime(timeMs, true);
                    }
                });

                popLayout.addView(multipleView);

                animPopLayoutView(true, new CallBack() {
                    @Override
                    public void onCallBack() {
                        // The view can be removed by onBack while the slide is still running, so
                        // the null check guards the late cut-position setup.
                        if (multipleView != null) {
                            multipleView.iniSelectCutPos();
                        }
                    }
                }, dip2px(269));
                hideSinglePicBar();
            }
        }
    }

    /**
     * Shows (bo true) or hides animView over duration by running four animators together: the
     * panel's top margin, the top bar's top margin, the player's bottom margin and the top bar's
     * alpha. Example for a show with popLayout 1600 px, height 700, density 2, no select bar and a
     * bottom margin of 200: the panel goes from 1600 to 900, the top bar from 0 to minus its own
     * height while fading from 1 to 0, and the player margin from 200 to 700 + 8 - 200 + 200 =
     * 708.
     */
    private void animPopLayoutView(final boolean bo, final CallBack callBack, int height, long duration) {
        final View animView = this.animView;
        if (animView == null) {
            return;
        }
        // Bumping the serial makes any resize animator still running stop writing, and the counter
        // marks a show or hide as running so that resize requests get deferred.
        popAnimSerial++;
        popShowHideRunning++;
        if (!bo) {
            // A resize queued for a panel that is now hiding must not be replayed.
            pendingPopUpHeight = -1;
        }
        int preHScreen, nowHScreen;
        int preBot, nowBot;
        int preTop, nowTop;
        float preAlpha = 1f, nowAlpha;

        final FrameLayout.LayoutParams animParams = (FrameLayout.LayoutParams) animView.getLayoutParams();
        final LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
        final LinearLayout.LayoutParams playParams = (LinearLayout.LayoutParams) playView.getLayoutParams();

        preHScreen = popLayout.getHeight();
        nowHScreen = popLayout.getHeight() - height;
        // Bottom margin the player has with no panel up: 100 dp plus the select bar height when a
        // select view exists.
        int hideBot = DensityUtil.dip2px(CollageQuickApplication.context, 100f) + (multipleSelectView != null ? multipleSelectBarHeight : 0);
        preBot = playParams.bottomMargin;
        nowBot = height + DensityUtil.dip2px(CollageQuickApplication.context, 4f) - hideBot + preBot;
        preTop = 0;
        nowTop = -topParams.height;

        // Hiding swaps every start and end: the panel drops back to the full popLayout height, the
        // player margin returns to hideBot, and the top bar slides back in at alpha 1.
        if (!bo) {
            preHScreen = popLayout.getHeight() - height;
            nowHScreen = popLayout.getHeight();
            nowBot = hideBot;
            preTop = -topParams.height;
            nowTop = 0;
            preAlpha = 0f;
            nowAlpha = 1f;
        } else {
            nowAlpha = 0f;
        }
        if (bo) {
            playView.hideWatermark();
        } else {
            playView.showWatermark();
        }
        final ValueAnimator heightAnimator = ValueAnimator.ofInt(preHScreen, nowHScreen);
        heightAnimator.setInterpolator(new DecelerateInterpolator());
        heightAnimator.setDuration(duration);

        final ValueAnimator botAnimator = ValueAnimator.ofInt(preBot, nowBot);
        botAnimator.setInterpolator(new DecelerateInterpolator());
        botAnimator.setDuration(duration);

        final ValueAnimator topAnimator = ValueAnimator.ofInt(preTop, nowTop);
        topAnimator.setInterpolator(new DecelerateInterpolator());
        topAnimator.setDuration(duration);

        final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(preAlpha, nowAlpha);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.setDuration(duration);

        final int nowHFinal = nowHScreen;
        final int nowBotFinal = nowBot;
        final int nowTopFinal = nowTop;
        final boolean newBo = bo;
        final long sTime = duration;

        // Listeners are attached and all four animators started in one posted task, so they begin
        // on the same frame and the root layout is invalidated after they start.
        runInMainAndRepaint(new Runnable() {
            @Override
            public void run() {
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        animParams.topMargin = (int) animation.getAnimatedValue();
                        animView.setLayoutParams(animParams);
                    }
                });
                topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        topParams.topMargin = (int) animation.getAnimatedValue();
                        topView.setLayoutParams(topParams);
                    }
                });
                botAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        playParams.bottomMargin = (int) animation.getAnimatedValue();
                        playView.setLayoutParams(playParams);
                    }
                });
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        topView.setAlpha((float) animation.getAnimatedValue());
                    }
                });
                // Only the height animator gets an end listener; it writes the final values of all
                // three margins, because the animators share one duration and interpolator and so
                // end together.
                heightAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animParams.topMargin = nowHFinal;
                        animView.setLayoutParams(animParams);
                        topParams.topMargin = nowTopFinal;
                        topView.setLayoutParams(topParams);
                        playParams.bottomMargin = nowBotFinal;
                        playView.setLayoutParams(playParams);
                        if (callBack != null) {
                            callBack.onCallBack();
                        }
                        popShowHideRunning--;
                        // A resize requested while the panel was moving is applied once it settles
                        if (newBo && popShowHideRunning == 0 && pendingPopUpHeight >= 0) {
                            int nextHeight = pendingPopUpHeight;
                            pendingPopUpHeight = -1;
                            animPopLayoutView(nextHeight, null, sTime);
                        }
                    }
                });
                // Set visible at the moment of the show so the panel is never seen at its resting
                // place before it slides.
                if (newBo) {
                    animView.setVisibility(View.VISIBLE);
                }
                heightAnimator.start();
                topAnimator.start();
                botAnimator.start();
                alphaAnimator.start();
            }
        });
    }

    public ClipMaterial createVideoFromGSON(String json, boolean movieFlag) {
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        MediaItemInfo mii = null;
        MediaPath mediaPath = null;
        ClipMaterial videoMaterial = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int itemType = jsonObject.getInt("type");

            if (itemType == 1) {
                ImageItemInfo imageItemInfo = gson.fromJson(json, ImageItemInfo.class);
                mii = imageItemInfo;
                mediaPath = MaterialFactory.createMediaPath("file://" + imageItemInfo.getPath());
            } else if (itemType == 2) {
                VideoItemInfo videoItemInfo = gson.fromJson(json, VideoItemInfo.class);
                mii = videoItemInfo;
                mediaPath = MaterialFactory.createMediaPath(videoItemInfo.getPath());
            }

            // Only types 1 and 2 set mii, so a null here also means mediaPath was never made.
            if (mii == null) {
                return null;
            }
            //将mediaPath的路径字符串更新为在线流路径
            mediaPath.setOnlineUri(mii.getOnlineUri());
            if (itemType == 1) {
                videoMaterial = MaterialFactory.createImageMaterial(mediaPath, new CutImage());
                videoMaterial.setEndTime(5 * 1000);
            } else if (itemType == 2) {
                if (movieFlag) {
                    videoMaterial = MaterialFactory.createTextureVideoMaterial(mediaPath, new VideoTextureMaterial());
                } else {
                    videoMaterial = MaterialFactory.createVideoMaterial(mediaPath);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return videoMaterial;
    }

    /**
     * Posts the runnable to the activity's handler rather than running it in place, then
     * invalidates the root layout so that any view changes made by the runnable are drawn.
     */
    public void runInMainAndRepaint(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                rootLayout.invalidate();
            }
        });

    }

    public void addInputMaterial(String json) {
        ClipMaterial childMaterial = createVideoFromGSON(json);
        if (childMaterial != null) {
            inputMaterials.add(childMaterial);
            try {
                Gson gson = new Gson();
                MediaItemInfo mii = null;
                JSONObject jsonObject = new JSONObject(json);
                int itemType = jsonObject.getInt("type");
                if (itemType == 1) {
                    ImageItemInfo imageItemInfo = gson.fromJson(json, ImageItemInfo.class);
                    mii = imageItemInfo;
                } else if (itemType == 2) {
                    VideoItemInfo videoItemInfo = gson.fromJson(json, VideoItemInfo.class);
                    mii = videoItemInfo;
                }

                if (mii != null) {
                    string_uris.add(mii.getPath());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏动画到view
     */
    private void setHideAnimToView(View view, Animation.AnimationListener animationListener) {
        if (view == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.down_show_anim);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(animationListener);
        // Any animation still attached is cleared before the new one is set, so only this one
        // remains on the view.
        view.clearAnimation();
        view.setAnimation(animation);
    }

    /**
     * Animates the open layout panel to a new height. It acts only when the current panel is
     * layoutView and the activity is alive, and it waits when a show or hide is running. Example
     * with popLayout 1600, current 600, requested 800 (after clamping) and bottom margin 300: the
     * panel top goes from 1000 to 800 and the player margin from 300 to 500.
     */
    private void animPopLayoutView(int popUpHeight, final CallBack back, long duration) {
        final View animView = this.animView;
        if (animView == null || playView == null || popLayout == null || isFinishing() || isDestroyed()
                || !(animView instanceof LayoutView) || animView != layoutView) {
            return;
        }
        // While the panel is still showing or hiding, remember the height and apply it later
        if (popShowHideRunning > 0) {
            // The show animation's end listener replays this height once no show or hide is still
            // running.
            this.pendingPopUpHeight = popUpHeight;
            return;
        }
        int height = popLayout.getHeight();
        // A popLayout with no height yet cannot position the panel, and the casts below need these
        // param types.
        if (height <= 0 || !(animView.getLayoutParams() instanceof FrameLayout.LayoutParams)
                || !(playView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        final LayoutView contentView = (LayoutView) animView;
        final FrameLayout.LayoutParams animParams = (FrameLayout.LayoutParams) animView.getLayoutParams();
        final LinearLayout.LayoutParams playParams = (LinearLayout.LayoutParams) playView.getLayoutParams();
        final int clampHeight = clampPopUpHeight(popUpHeight);
        int currentHeight = getCurrentPopUpHeight(animView, layoutPopUpHeight);
        // Recorded before animating so that a later call measures from the new target even if this
        // animation is superseded.
        layoutPopUpHeight = clampHeight;
        final int serial = ++popAnimSerial;
        // No movement is needed, so the content height is set and the callback runs at once.
        if (currentHeight == clampHeight) {
            contentView.setContentHeight(clampHeight);
            if (back != null) {
                back.onCallBack();
            }
            return;
        }
        final boolean grow = clampHeight > currentHeight;
        // When growing, the content gets its new height before the slide so that it fills the
        // space as it opens; when shrinking, it is cut only after the slide ends.
        if (grow) {
            contentView.setContentHeight(clampHeight);
        }
        final int nowTop = height - clampHeight;
        int preBot = playParams.bottomMargin;
        // The player margin changes by the same amount as the panel and never goes below 0, e.g.
        // shrinking from 800 to 600 with margin 100 gives max(0, -100) = 0.
        final int nowBot = Math.max(0, clampHeight - currentHeight + preBot);

        final ValueAnimator topAnimator = ValueAnimator.ofInt(height - currentHeight, nowTop);
        topAnimator.setInterpolator(new DecelerateInterpolator());
        topAnimator.setDuration(duration);

        final ValueAnimator botAnimator = ValueAnimator.ofInt(preBot, nowBot);
        botAnimator.setInterpolator(new DecelerateInterpolator());
        botAnimator.setDuration(duration);

        runInMainAndRepaint(new Runnable() {
            @Override
            public void run() {
                topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // A newer show, hide or resize has changed the serial, so this animator no
                        // longer owns the views.
                        if (serial != popAnimSerial) {
                            return;
                        }
                        animParams.topMargin = (int) animation.getAnimatedValue();
                        animView.setLayoutParams(animParams);
                    }
                });
                botAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (serial != popAnimSerial) {
                            return;
                        }
                        playParams.bottomMargin = (int) animation.getAnimatedValue();
                        playView.setLayoutParams(playParams);
                    }
                });
                topAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A newer panel animation has taken over
                        if (serial != popAnimSerial) {
                            return;
                        }
                        animParams.topMargin = nowTop;
                        animView.setLayoutParams(animParams);
                        playParams.bottomMargin = nowBot;
                        playView.setLayoutParams(playParams);
                        // Shrinking applies the smaller content height only now that the panel has
                        // finished moving down.
                        if (!grow) {
                            contentView.setContentHeight(clampHeight);
                        }
                        if (back != null) {
                            back.onCallBack();
                        }
                    }
                });
                topAnimator.start();
                botAnimator.start();
            }
        });
    }

    /**
     * Holds a template loader together with the project memento it started from; both are final
     * and set once.
     */
    private static final class UndoLoaderState {
        final LayoutTemplateLoader loader;

        final ProjectXMeo draftBase;

        UndoLoaderState(LayoutTemplateLoader loader, ProjectXMeo draftBase) {
            this.loader = loader;

            this.draftBase = draftBase;
        }
    }

    /**
     * Per-screen editing settings: string names for the modes, one flag per mode, background
     * choice, aspect ratio and spacing values. Padding starts at 12 until updateData copies the
     * real values.
     */
    public static class CollageUse {
        public static final String BASE_COLLAGE_MODE = "BASE_COLLAGE_MODE";
        public static final String EDIT_MODE = "EDIT_MODE";
        public static final String MAGAZINE_MODE = "MAGAZINE_MODE";
        public static final String AI_GRID_MODE = "AI_MODE";
        public static final String STYLIZE_MODE = "STYLIZE_MODE";
        public static final String SCRATCH_MODE = "SCRATCH_MODE";

        public boolean isIniTemplate = false;
        public boolean isSingleEditMode = false;
        public boolean isMagazineMode = false;
        public boolean isAIGridMode = false;
        public boolean isStylizeMode = false;
        public boolean isScratchMode = false;

        public int mBgPosition = 0;
        public String mBgColorName = "";
        public int mBgChildPosition;
        public ScaleType scaleType = ScaleType.SCALE_1_TO_1;

        public float layoutPadding = 12f;
        public float spacePadding = 12f;
        public float spaceRound;
        public float spaceBlurRadius;


        /**
         * Copies the four spacing values from the given layout material, replacing the defaults.
         */
        public void updateData(LayoutMaterial layoutMaterial) {
            this.layoutPadding = layoutMaterial.getLayoutPadding();
            this.spacePadding = layoutMaterial.getSpacePadding();
            this.spaceRound = layoutMaterial.getSpaceRound();
            this.spaceBlurRadius = layoutMaterial.getSpaceBlurRadius();
        }
    }

    /**
     * Maps a 0 to 100 slider progress linearly onto start to end, e.g. progress 25 with start 10
     * and end 30 gives 20 * 25 / 100 + 10 = 15; progress outside 0 to 100 goes past the ends.
     */
    protected float range(int progress, float start, float end) {
        return (end - start) * progress / 100.0f + start;
    }

    public void onBackStackChanged() {
    }

    @Override
    public void onSuccess(MediaItem mediaItem) {

    }

    public void onClick(BottomBarView.BottomBarBtns id, BasePopupView basePopupView) {
        // Keeps the popup that came with the click so that it can be used later.
        this.basePopupView = basePopupView;
    }

    /**
     * Saves the project draft when run; after the save, it tells the project SAVE_TO_DRAFT, but
     * only if the activity still has a project at that point.
     */
    public class SaveMementos implements Runnable {
        @Override
        public void run() {
            if (projectX != null) {
                projectX.getDraftTack().saveDraft(new Runnable() {
                    @Override
                    public void run() {
                        // The project is checked again because the save finishes later, when the
                        // field may have been cleared.
                        if (outerActivity().projectX != null) {
                            outerActivity().projectX.notifyProjectEvent(ProjectX.ProjectEventType.SAVE_TO_DRAFT);
                        }
                    }
                });

            }
        }

        private CollageActivityX outerActivity() {
            return CollageActivityX.this;
        }
    }

    private void removeAllAd() {
    }

    private void setUnlockMaterialAnimToView(View view) {
    }

    private void showGuideDialog(View view, String anim) {
    }

}
