/*
 * Shows a staged in-app rating dialog whose buttons move it through the Mode values. onCreate
 * picks a layout, either the one passed in or one keyed on the host package name, binds the views,
 * and wires two listener classes to both the text buttons and the good and bad review rows. Those
 * listeners read and change the shared curMode field, swap the review panel for the feedback panel
 * through requestViewsContent, and report each choice to RateAgent before cancelling the dialog.
 * The flag setters and the mail callback are read at click time, so they take effect any time
 * before the user taps.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import util.DensityUtil;

import share.ShareListener;

import mobi.alriro.lib.rate.FeedbackHandler;
import mobi.alriro.lib.rate.PackageAppNames;

import java.util.Locale;
import java.util.Random;

import mobi.alriro.lib.rate.R;
import mobi.alriro.lib.rate.RateAgent;

public class RateDialog extends Dialog {

    /**
     * Stages of the dialog: Like is the first question, Rate or Share follow a positive answer,
     * and Suggest shows the feedback input after a negative one.
     */
    public enum Mode {
        Like,
        Rate,
        Suggest,
        Share
    }

    /**
     * Current stage, shared by every listener instance; it starts as the constructor's mode, Like
     * by default.
     */
    private Mode curMode = Mode.Like;

    private Context mContext;
    private LinearLayout feedback;
    private EditText feedbackEt;
    private LinearLayout review;
    private FeedbackHandler mFeedback;
    private MailFeedbackListener listener;
    private ShareListener mShareApp;
    private Typeface mediumFont;
    private Typeface boldFont;
    /**
     * Layout id from the constructor that takes an int; 0 means onCreate picks a layout from the
     * package name.
     */
    private int mResourceId;
    private TextView tvHint;
    private SimpleDraweeView img_moving_star;
    private TextView rate_mind_tv;
    /**
     * Defaults to true and is only consulted when isRandomShare is false.
     */
    private boolean isLikeRateShowSameTime = true;
    /**
     * When true, a positive answer in Like picks Rate or Share at random and keeps the dialog open
     * instead of closing it.
     */
    private boolean isRandomShare;
    private Typeface TextFont;
    private Typeface DescTextFont;

    public RateDialog(Context context) {
        this(context, Mode.Like, null);
    }

    public RateDialog(Context context, Mode mode, FeedbackHandler feedbackHandler) {
       this(context, mode, feedbackHandler, null);
    }


    /**
     * The only constructor that stores the fonts later applied to the collagequick layout in
     * onCreate.
     */
    public RateDialog(Context context, Mode mode, FeedbackHandler feedbackHandler, Typeface mediumFont, Typeface boldFont) {
        super(context, R.style.dialog);
        this.mContext = context;
        curMode = mode;
        mFeedback = feedbackHandler;
        this.mediumFont = mediumFont;
        this.boldFont = boldFont;
        // Fresco must be initialized before setContentView inflates the SimpleDraweeView in
        // onCreate, which is why each constructor here calls it.
        Fresco.initialize(context);
    }


    public RateDialog(Context context, Mode mode, FeedbackHandler feedbackHandler, ShareListener shareApplication) {
        super(context, R.style.dialog);
        this.mContext = context;
        curMode = mode;
        mFeedback = feedbackHandler;
        Fresco.initialize(context);
    }


    public RateDialog(Context context, Mode mode, int mResourceId, FeedbackHandler feedbackHandler, ShareListener shareListener) {
        super(context, R.style.dialog);
        this.mContext = context;
        curMode = mode;
        mFeedback = feedbackHandler;
        this.mResourceId = mResourceId;
        Fresco.initialize(context);
    }






    /**
     * Only Suggest changes visibility, hiding the review panel and showing the feedback input; for
     * any other mode the current panels are left unchanged.
     */
    private void requestViewsContent() {
        if (curMode == Mode.Suggest) {
            review.setVisibility(View.GONE);
            feedback.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the negative button and the bad review row; what it does depends on curMode at the
     * moment of the click.
     */
    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // From Like the dialog stays open and switches to the feedback panel; the return keeps
            // the Suggest branch below from cancelling it in the same click.
            if (curMode == Mode.Like) {
                curMode = Mode.Suggest;
                requestViewsContent();
                RateAgent.notLike(mContext);
                return;
            }
            // Declining in Rate records a later choice with RateAgent, then closes.
            if (curMode == Mode.Rate) {
                RateAgent.later(mContext);
                RateDialog.this.cancel();
            }

            // Closing the feedback panel without sending also tells RateAgent the rate dialog was
            // cancelled.
            if (curMode == Mode.Suggest) {
                RateDialog.this.cancel();
                RateAgent.cancelRateDialog();
            }
            if (curMode == Mode.Share) {
                RateDialog.this.cancel();
            }
        }
    }

    /**
     * Handles the positive button and the good review row.
     */
    private class SubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (curMode == Mode.Like) {
                // Random mode takes precedence over isLikeRateShowSameTime.
                if (isRandomShare){
                    Random random=new Random();
                    // nextInt(2) yields 0 or 1 with roughly equal odds: 0 moves to Share, 1 to
                    // Rate, and the dialog stays open for the next tap.
                    int res=random.nextInt(2);
                    if (res==0){
                        curMode = Mode.Share;
                    }else {
                        curMode = Mode.Rate;
                    }

                    requestViewsContent();
                    RateAgent.like(mContext);

                }else {
                    // With the flag true, the default, a like opens the store rating at once and
                    // closes; otherwise it only records the like and closes.
                    if (isLikeRateShowSameTime) {
                        curMode = Mode.Rate;
                        RateAgent.rate(mContext);
                        RateDialog.this.cancel();
                        RateAgent.like(mContext);
                    } else {
                        RateAgent.like(mContext);
                        RateDialog.this.cancel();
                        RateAgent.cancelRateDialog();
                    }
                }
                // Returning here matters because curMode may have just become Rate or Share;
                // without it the branches below would run in the same click, for example rating a
                // second time.
                return;
            }
            if (curMode == Mode.Rate) {
                RateAgent.rate(mContext);
                RateDialog.this.cancel();
            }
            if (curMode == Mode.Suggest) {
                // The text is passed on as typed, including an empty string.
                String feedbackText = feedbackEt.getText().toString();
                // A registered MailFeedbackListener replaces RateAgent.feedback, so only one of
                // the two receives the text.
                if (listener != null) {
                    listener.toMailFeedback(feedbackText);
                } else {
                    RateAgent.feedback(mContext, mFeedback, feedbackText);
                }
                RateDialog.this.cancel();
            }
            // Share only closes the dialog; no share action is started here.
            if (curMode == Mode.Share) {
                RateDialog.this.cancel();

            }

        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Fills the title by formatting R.string.rate_good_review with the name PackageAppNames
     * returns for this package.
     */
    private void setRateText() {
        String appName = PackageAppNames.getAppName(mContext.getPackageName());
        String title = String.format(mContext.getString(R.string.rate_good_review), appName);
        rate_mind_tv.setText(title);

    }

    private void setTypeface(TextView textView) {
        String appName = PackageAppNames.getAppName(mContext.getPackageName());
        if ("vlogu".equalsIgnoreCase(appName)) {
            if (TextFont != null) {
                rate_mind_tv.setTypeface(TextFont);
                TextView viewById = (TextView) findViewById(R.id.yes5stars);
                viewById.setTypeface(TextFont);
                textView.setTypeface(TextFont);
            }
            if (DescTextFont != null) {
                TextView viewById = (TextView) findViewById(R.id.descript);
                viewById.setTypeface(DescTextFont);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                TextView viewById = (TextView) findViewById(R.id.descript);
                viewById.setLineHeight(DensityUtil.dip2px(mContext, 21.0F));
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //根据包名自动设置layout
        String packageName = getContext().getApplicationContext().getPackageName();
        Log.i("packageName", "包名：" + packageName);

        //如果手动设置了layout
        if (mResourceId != 0) {
            setContentView(mResourceId);
            tvHint = findViewById(R.id.tv_hint);
        } else {
            // Otherwise the layout is chosen by exact package name, with dialog_rate2 as the
            // fallback; only some branches bind tvHint, so it stays null for the others.
            if ("videoeditor.vlogeditor.youtubevlog.vlogstar".equals(packageName)) {
                setContentView(R.layout.dialog_rate2_vlogu);
            } else if ("mobi.alriro.magovideo".equals(packageName)) {
                setContentView(R.layout.dialog_rate2_mago);
            } else if ("mobi.alriro.mymovie".equals(packageName)) {
                setContentView(R.layout.dialog_rate2_mymovie);
            } else if ("biz.renvania.gridx".equals(packageName)) {
                setContentView(R.layout.dialog_rate2_xgrid);
                tvHint = findViewById(R.id.tv_hint);
                tvHint.setText(R.string.rate_provide_experience_photo);
            } else if ("mobi.alriro.collagequick".equals(packageName)) {
                setContentView(R.layout.dialog_rate2_grid);
                tvHint = findViewById(R.id.tv_hint);
                if (!packageName.contains("picoshow")) {
                    tvHint.setText(R.string.rate_provide_experience_photo);
                }
            } else {
                setContentView(R.layout.dialog_rate2);
                tvHint = findViewById(R.id.tv_hint);
                // Packages whose name contains picoshow keep the hint text defined in the layout.
                if (!packageName.contains("picoshow")) {
                    tvHint.setText(R.string.rate_provide_experience_photo);
                }
            }
        }


        /**
         * 第一阶段 like view
         * 第二阶段 rate view
         * 第三阶段 suggest view
         */
        feedback = (LinearLayout) findViewById(R.id.rate_feedback_input_linear);
        review = (LinearLayout) findViewById(R.id.rate_provide_review_linear);

        TextView sure = (TextView) findViewById(R.id.rate_submit_tv);
        sure.setOnClickListener(new SubmitClickListener());

        TextView cancel = (TextView) findViewById(R.id.rate_cancel_tv);
        cancel.setOnClickListener(new CancelClickListener());


        feedbackEt = (EditText) findViewById(R.id.rate_feedback_et);

        img_moving_star = findViewById(R.id.img_moving_star);

        rate_mind_tv = findViewById(R.id.rate_mind_tv);

        // Only these two layouts get a close button handler, so other layouts need no R.id.close
        // view.
        if ("videoeditor.vlogeditor.youtubevlog.vlogstar".equals(packageName) || "mobi.alriro.mymovie".equals(packageName)) {
            FrameLayout close = findViewById(R.id.close);

            close.setOnClickListener(v -> cancel());
        }

        setRateText();
        // The review rows get the same listener logic as the text buttons, so tapping either
        // drives the same mode change.
        findViewById(R.id.rate_bad_review_rl).setOnClickListener(new CancelClickListener());
        findViewById(R.id.rate_good_review_rl).setOnClickListener(new SubmitClickListener());

        TextView lessStars = (TextView) findViewById(R.id.bad_rate_tv);

        //外国语言设置
        String language = Locale.getDefault().getLanguage();

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Indonesian, reported as in, and Russian get a 60 dp start and 15 dp top margin on the
        // bad rating label; applyDimension turns dp into pixels, e.g. 60 dp at density 2.0 gives
        // 120 px, and the int cast drops any fraction.
        if ("in".equals(language) || "ru".equals(language)) {
            param.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    getContext().getResources().getDisplayMetrics()));
            param.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                    getContext().getResources().getDisplayMetrics());
            lessStars.setLayoutParams(param);
        }
        // Run after binding so a dialog created in Suggest mode opens straight on the feedback
        // input.
        requestViewsContent();

        // Back presses and outside taps can't dismiss it; only the listeners or the close button
        // end the dialog.
        setCancelable(false);

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("res://" + mContext.getPackageName() + "/" + R.drawable.pf1))
                .build();
        img_moving_star.setController(controller);

//设置字体


        if ("mobi.alriro.collagequick".equals(packageName)) {
            // Only the collagequick layout gets the fonts from the five-argument constructor;
            // tvHint was bound when the layout was set above.
            rate_mind_tv.setTypeface(boldFont);
            tvHint.setTypeface(mediumFont);
            TextView yes5stars = findViewById(R.id.yes5stars);
            yes5stars.setTypeface(mediumFont);
            TextView badRateTv = findViewById(R.id.bad_rate_tv);
            badRateTv.setTypeface(mediumFont);
            TextView rateFeedbackEt = findViewById(R.id.rate_feedback_et);
            rateFeedbackEt.setTypeface(mediumFont);
            TextView rateSubmitTv = findViewById(R.id.rate_submit_tv);
            rateSubmitTv.setTypeface(mediumFont);
            TextView rateCancelTv = findViewById(R.id.rate_cancel_tv);
            rateCancelTv.setTypeface(mediumFont);
        }

    }


    /**
     * 设置是否喜欢点击后再次随机商店评分与邮箱反馈
     */
    public void setIsLikeRateShowSameTime(boolean likeRateShowSameTime) {
        // Read on each positive click in Like, so it can be changed after the dialog is shown.
        isLikeRateShowSameTime = likeRateShowSameTime;
    }

    /**
     * 邮箱反馈点击回调
     */
    public void setOnClickListener(MailFeedbackListener listener) {
        // Once set, Suggest submissions go to this listener instead of RateAgent.feedback.
        this.listener = listener;
    }

    /**
     * 随机出现商店评分与好友分享
     */
    public void setRandomShare(boolean randomShare) {
        // Read on each positive click in Like; when true it overrides isLikeRateShowSameTime.
        isRandomShare = randomShare;
    }

    /**
     * 设置标题字体
     */
    public void setTextFont(Typeface typeface) {
        this.TextFont = typeface;
    }

    /**
     * 设置内容字体
     */
    public void setDescTextFont(Typeface typeface) {
        this.DescTextFont = typeface;
    }

    /**
     * Callback for the Suggest submit; receives the raw text from the feedback field.
     */
    public interface MailFeedbackListener {
        /**
         * @param feedbackContent 反馈的内容
         */
        void toMailFeedback(String feedbackContent);
    }
}
