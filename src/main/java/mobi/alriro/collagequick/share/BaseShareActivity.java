/*
 * Abstract base for the screen shown after saving a collage, where the picture can be shared to
 * other apps. Subclasses call initCommonShareUi, bindDefaultShareActions and bindDefaultBackAction
 * to find views and wire clicks. A share button stores its ShareType and calls toShare. toShare
 * lets the onBeforeDispatchShare hook veto, waits for the save flag, and then routes to one of the
 * abstract per-platform methods. The class also schedules a rate prompt at most once per process,
 * hides ad views for VIP users, and offers a teardown helper that recycles the cached bitmaps.
 */
package mobi.alriro.collagequick.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cache.BitmapCache;

import util.DensityUtils;
import util.PreferenceUtil;

import java.util.HashMap;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.RecommendProActivity;
import mobi.alriro.collagequick.activity.SettingActivity;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.CloseActivityEvent;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.rate.FeedbackHandler;
import mobi.alriro.lib.rate.RateAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import vip.VipManager;

import org.greenrobot.eventbus.ThreadMode;

import resource.SharedResources;

/**
 * 分享基类
 *
 */
public abstract class BaseShareActivity extends FragmentActivityTemplate {
    /**
     * Static, so it covers every instance in the process. It is set only when RateAgent reports
     * that the dialog was shown, so an attempt that shows nothing leaves later attempts possible.
     */
    private static boolean saveRateGuideTriggeredInProcess;
    /**
     * Pending rate prompts posted here are removed before each new post and in onPause and
     * onDestroy, so at most one is ever queued.
     */
    private final Handler saveRateGuideHandler = new Handler(Looper.getMainLooper());

    /**
     * 是否保存完毕
     */

    protected boolean save;
    /**
     * 分享类型
     */
    protected ShareType shareType;

    protected ProgressBar progressBar;
    protected LinearLayout ll_save_title;
    protected FrameLayout fl_to_home;
    protected TextView tv_share_to;
    protected ImageView img_search;
    protected View btn_share_more;
    protected View btn_share_ins;
    protected View btn_share_whatsapp;
    protected View btn_share_message;
    protected View btn_share_twitter;
    protected View btn_share_mail;
    protected View btn_share_facebook;
    /**
     * 去除广告按钮
     */
    protected View btn_remove_ad;

    /**
     * Ad界面
     */
    protected View ad_layout;

    /**
     * 弹出的提示信息控件跟图标
     */
    protected ImageView croutonBg;
    protected TextView croutonText;
    protected View croutonLayout;

    /**
     * SAVE goes to onSaveShareRequested; bindDefaultShareActions binds no button to it.
     */
    protected enum ShareType {
        //原图,ins,facebook,twitter,mail,more,whatsApp,message
        SAVE,
        INS,
        FACEBOOK,
        TWITTER,
        MAIL,
        MORE,
        WHATSAPP,
        MESSAGE
    }

    /**
     * 弹出的取消对话框
     */
    protected abstract void dialogCancel();

    /**
     * 分享到instagram
     */
    protected abstract void toInsImage();

    /**
     * 分享到twitter
     */
    protected abstract void toTwitterImage();

    /**
     * 分享图片到邮箱
     */
    protected abstract void toMailImage();

    /**
     * 分享图片WhatsApp
     */
    protected abstract void toWhatsApp();

    /**
     * 分享图片Message
     */
    protected abstract void toMessageImage();

    /**
     * 分享图片到其他
     */
    protected abstract void toMoreImage();

    /**
     * 分享到faceBook
     */
    protected abstract void toFaceBookImage();

    /**
     * Any lookup may return null because subclass layouts differ, which is why every later use
     * checks for null. configureShareButtonWidths has to run after the buttons are found, and
     * refreshVipVisibility after btn_remove_ad and ad_layout are found.
     */
    protected void initCommonShareUi() {
        fl_to_home = (FrameLayout) findViewById(R.id.fl_to_home);

        tv_share_to = (TextView) findViewById(R.id.tv_share_to);
        if (tv_share_to != null) {
            tv_share_to.setTypeface(CollageQuickApplication.BoldFont);
        }
        TextView tv_save_title = (TextView) findViewById(R.id.tv_save_title);
        if (tv_save_title != null) {
            CollageQuickApplication.setBoldFont(tv_save_title);
        }
        img_search = (ImageView) findViewById(R.id.img_search);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ll_save_title = (LinearLayout) findViewById(R.id.ll_save_title);

        btn_share_more = findViewById(R.id.btn_share_more);
        btn_share_ins = findViewById(R.id.btn_share_ins);
        btn_share_whatsapp = findViewById(R.id.btn_share_whatsapp);
        btn_share_message = findViewById(R.id.btn_share_message);
        btn_share_twitter = findViewById(R.id.btn_share_twitter);
        btn_share_mail = findViewById(R.id.btn_share_mail);
        btn_share_facebook = findViewById(R.id.btn_share_facebook);
        configureShareButtonWidths();

        btn_remove_ad = findViewById(R.id.btn_remove_ad);
        ad_layout = findViewById(R.id.ad_layout);

        if (btn_remove_ad != null) {
            btn_remove_ad.setOnClickListener(view -> openRecommendProActivity());
        }
        refreshVipVisibility();
    }

    protected void bindDefaultShareActions() {
        bindShareButton(btn_share_ins, ShareType.INS);
        bindShareButton(btn_share_facebook, ShareType.FACEBOOK);
        bindShareButton(btn_share_twitter, ShareType.TWITTER);
        bindShareButton(btn_share_message, ShareType.MESSAGE);
        bindShareButton(btn_share_mail, ShareType.MAIL);
        bindShareButton(btn_share_whatsapp, ShareType.WHATSAPP);
        bindShareButton(btn_share_more, ShareType.MORE);
    }

    /**
     * A missing button is skipped. On click the type is stored before toShare runs, because
     * toShare reads it from the field.
     */
    private void bindShareButton(View shareButton, ShareType type) {
        if (shareButton == null) {
            return;
        }
        shareButton.setOnClickListener(view -> {
            shareType = type;
            toShare();
        });
    }

    private void configureShareButtonWidths() {
        View shareButtonsLayout = findViewById(R.id.share_btns_layout);
        if (shareButtonsLayout == null) {
            return;
        }
        // Keeps the button widths in step with later resizes of the container.
        shareButtonsLayout.addOnLayoutChangeListener((view, left, top, right, bottom,
                                                       oldLeft, oldTop, oldRight, oldBottom) -> updateShareButtonWidths(view.getWidth()));
        // Before the first layout the width is 0 and is ignored, so the posted call sizes the
        // buttons once the first layout has finished.
        shareButtonsLayout.post(() -> updateShareButtonWidths(shareButtonsLayout.getWidth()));
    }

    /**
     * Each button gets about 4.5 buttons per container width, capped by a dimension resource. For
     * example, 1080px gives round(240.0) = 240; with a 200px cap the width becomes 200. Buttons
     * already at the target width are skipped, so a layout pass with no change does not call
     * requestLayout again and loop through the listener.
     */
    private void updateShareButtonWidths(int layoutWidth) {
        if (layoutWidth <= 0) {
            return;
        }
        int maxWidth = getResources().getDimensionPixelSize(R.dimen.share_page_item_max_width);
        int dynamicWidth = Math.round(layoutWidth / 4.5f);
        int targetWidth = Math.min(dynamicWidth, maxWidth);
        View[] shareButtons = new View[]{
                btn_share_more,
                btn_share_ins,
                btn_share_whatsapp,
                btn_share_facebook,
                btn_share_twitter,
                btn_share_message,
                btn_share_mail
        };
        for (View shareButton : shareButtons) {
            if (shareButton == null) {
                continue;
            }
            ViewGroup.LayoutParams layoutParams = shareButton.getLayoutParams();
            if (layoutParams == null || layoutParams.width == targetWidth) {
                continue;
            }
            layoutParams.width = targetWidth;
            shareButton.requestLayout();
        }
    }

    /**
     * Before saving finishes, the subclass's cancel dialog decides what happens. After saving, the
     * screen closes with RESULT_OK and an empty Intent.
     */
    protected void bindDefaultBackAction() {
        final View backView = findViewById(R.id.save_back);
        if (backView == null) {
            return;
        }
        backView.setOnClickListener(view -> {
            if (!save) {
                dialogCancel();
            } else {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        });
    }

    protected void refreshVipVisibility() {
        // Ad views are GONE for VIP users and VISIBLE otherwise. This runs again in onResume, so a
        // purchase made on another screen is reflected when the user comes back.
        int visibility = VipManager.getInstance(CollageQuickApplication.context).isVip() ? View.GONE : View.VISIBLE;
        if (btn_remove_ad != null) {
            btn_remove_ad.setVisibility(visibility);
        }
        if (ad_layout != null) {
            ad_layout.setVisibility(visibility);
        }
    }

    /**
     * 初始化加载的布局（Toast提示的布局）
     */
    protected void initCroutonLayout() {
        ViewGroup contentContainer = (ViewGroup) findViewById(android.R.id.content);
        // attachToRoot is false: the view only takes layout params from the content container and
        // is not added to it; the caller must add it before it can appear.
        croutonLayout = getLayoutInflater().inflate(R.layout.crouton_confirm_layout, contentContainer, false);
        croutonBg = (ImageView) croutonLayout.findViewById(R.id.crouton_bg);
        croutonText = (TextView) croutonLayout.findViewById(R.id.crouton_text);
        croutonText.setTypeface(CollageQuickApplication.TextFont);
    }

    /**
     * 开始分享
     */
    public final void toShare() {
        // Checks run in order: no type does nothing, the hook may veto, and an unsaved image does
        // nothing. The type stays stored, so a later toShare call after save becomes true
        // dispatches it.
        if (shareType == null) {
            return;
        }
        if (!onBeforeDispatchShare(shareType)) {
            return;
        }
        if (!save) {
            return;
        }
        dispatchShare(shareType);
    }

    /**
     * Runs on the main thread. releaseCommonDestroyResources unregisters only when this instance
     * is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseActivityEvent event) {
        finish();
    }

    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();

        FrameLayout statusBarGap = (FrameLayout) findViewById(R.id.status_bar);
        if (statusBarGap != null) {
            statusBarGap.setVisibility(View.VISIBLE);
            // Top padding equal to the status bar height keeps the title below it.
            statusBarGap.setPadding(0, DensityUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshVipVisibility();
    }

    @Override
    protected void onPause() {
        // A prompt still waiting when the screen pauses is dropped and is not scheduled again on
        // resume.
        saveRateGuideHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        saveRateGuideHandler.removeCallbacksAndMessages(null);
        RateAgent.cancelRateDialog();
        super.onDestroy();
    }

    /**
     * Hook that lets a subclass block or intercept a share before the save check; the default
     * allows every share.
     */
    protected boolean onBeforeDispatchShare(ShareType shareType) {
        return true;
    }

    protected void dispatchShare(ShareType shareType) {
        switch (shareType) {
            case INS:
                // Goes through an overridable hook, so a subclass can step in before toInsImage.
                onInstagramShareRequested();
                break;
            case FACEBOOK:
                toFaceBookImage();
                break;
            case TWITTER:
                toTwitterImage();
                break;
            case MAIL:
                toMailImage();
                break;
            case WHATSAPP:
                toWhatsApp();
                break;
            case MESSAGE:
                toMessageImage();
                break;
            case MORE:
                toMoreImage();
                break;
            case SAVE:
                onSaveShareRequested();
                break;
            default:
                break;
        }
    }

    protected void onSaveShareRequested() {
    }

    protected void onInstagramShareRequested() {
        toInsImage();
    }

    protected void openRecommendProActivity() {
        Intent recommendIntent = new Intent(this, RecommendProActivity.class);
        startActivity(recommendIntent);
    }

    /**
     * Unregisters from EventBus only if registered, so calling this twice is harmless. The shared
     * bitmaps are recycled and then set to null, so later code finds null rather than a recycled
     * bitmap.
     */
    protected void releaseCommonDestroyResources(boolean saveHistory) {
        RateAgent.cancelRateDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (saveHistory) {
            saveClipHistoryToNative();
        }
        SharedResources.release();
        if (BitmapCache.primaryBitmap != null && !BitmapCache.primaryBitmap.isRecycled()) {
            BitmapCache.primaryBitmap.recycle();
            BitmapCache.primaryBitmap = null;
        }
        if (BitmapCache.secondaryBitmap != null && !BitmapCache.secondaryBitmap.isRecycled()) {
            BitmapCache.secondaryBitmap.recycle();
            BitmapCache.secondaryBitmap = null;
        }
    }

    protected void saveClipHistoryToNative() {
        HashMap<String, String> clipHistoryMap = new HashMap<String, String>();
        // Keys are the list indices as strings ("0", "1", …), which keeps the list order, and the
        // map is stored under "clip".
        for (int i = 0; i < CollageQuickApplication.stringList.size(); i++) {
            clipHistoryMap.put(String.valueOf(i), CollageQuickApplication.stringList.get(i));
        }
        PreferenceUtil.saveMap(this, "clip", clipHistoryMap);
    }

    /**
     * Does nothing once a prompt has been shown in this process. A new call replaces any prompt
     * still waiting, so only the latest delay counts.
     */
    protected void showSaveRateGuide(long delayMs) {
        if (saveRateGuideTriggeredInProcess) {
            return;
        }
        saveRateGuideHandler.removeCallbacksAndMessages(null);
        saveRateGuideHandler.postDelayed(() -> {
            // Checked again when the delay ends, because the screen may be closing or another
            // instance may have shown the prompt in the meantime.
            if (isFinishing() || isDestroyed() || saveRateGuideTriggeredInProcess) {
                return;
            }
            RateAgent.setLimit(1);
            boolean shown = RateAgent.active(BaseShareActivity.this, new FeedbackHandler() {
                public void startFeedback() {
                }

                @Override
                public void startFeedback(String txt) {
                    // Feedback text entered in the rate dialog is passed on to the settings
                    // screen's mail feedback.
                    SettingActivity.toMailFeedback(BaseShareActivity.this, txt);
                }
            });
            if (shown) {
                saveRateGuideTriggeredInProcess = true;
            }
        }, delayMs);
    }
}
