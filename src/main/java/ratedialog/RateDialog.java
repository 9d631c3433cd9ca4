/*
 * Rating prompt dialog driven by the RateState field. It opens in the state passed to the
 * constructor. onCreate picks a layout by layoutResId or by the host package name, wires the views
 * and calls updateViews. The submit and cancel listeners then branch on state. Liking opens the
 * rate page, moves at random to Share or Rate, or closes the dialog. Disliking switches to
 * Suggest, where submitted text goes to the FeedbackListener if one is set and to RateTracker
 * otherwise.
 */
package ratedialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;

import java.util.Locale;
import java.util.Random;

import mobi.alriro.lib.rate.R;

import mobi.alriro.lib.rate.PackageAppNames;
import feedback.FeedbackData;
import rateutils.RateTracker;

public class RateDialog extends Dialog {
    private Context context;
    private EditText feedbackEditText;
    private LinearLayout feedbackInputLayout;
    private LinearLayout provideReviewLayout;
    private com.facebook.drawee.view.SimpleDraweeView movingStarView;
    private TextView hintView;
    private TextView mindView;
    /**
     * Current step of the dialog; the click listeners read and change it, so the same button acts
     * differently at each step.
     */
    private RateState state;
    private Typeface typeface;
    private Typeface titleTypeface;
    private int layoutResId;
    private FeedbackData feedbackData;
    /**
     * When set, receives the Suggest-state feedback text in place of RateTracker.sendFeedback.
     */
    private FeedbackListener feedbackListener;

    /**
     * 邮件内容回调
     */
    public interface FeedbackListener{
        void toMailFeedback(String feedback);
    }

    public void setFeedbackListener(FeedbackListener callback) {
        this.feedbackListener = callback;
    }

    public enum RateState {
        Like,
        Rate,
        Suggest,
        Share
    }
    /**
     * With these defaults, liking opens the rate page directly and the random Share branch is
     * skipped.
     */
    private boolean rateEnabled = true;
    private boolean shareEnabled = false;

    public RateDialog(Context context, RateState state, FeedbackData feedbackData,Typeface typeface,Typeface titleTypeface) {
        super(context, R.style.dialog);
        this.context = context;
        this.state = state;
        this.feedbackData = feedbackData;
        this.typeface = typeface;
        this.titleTypeface = titleTypeface;
        // Initialized here, before onCreate inflates the layout that holds the SimpleDraweeView,
        // because Fresco must be initialized before drawee views are created.
        Fresco.initialize(context);
    }

    private class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dislike keeps the dialog open: state becomes Suggest and the feedback input is
            // shown. The return matters, since otherwise the Suggest check below would see the new
            // state and close the dialog at once.
            if (state == RateState.Like) {
                state = RateState.Suggest;
                updateViews();
                RateTracker.onDislikeClicked(context);
                return;
            }
            // Declining to rate records it and closes the dialog; the later checks fail because
            // state stays Rate.
            if (state == RateState.Rate) {
                RateTracker.onRateDeclined(context);
                cancel();
            }
            if (state == RateState.Suggest) {
                cancel();
                RateTracker.onDialogClosed();
            }
            if (state == RateState.Share) {
                cancel();
            }
        }
    }

    private class SubmitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // This branch returns so that the Share check below never sees a state it has just
            // assigned.
            if (state == RateState.Like) {
                if (shareEnabled) {
                    // nextInt(2) yields 0 or 1, so Share and Rate are equally likely; the dialog
                    // stays open.
                    Random random = new Random();
                    if(random.nextInt(2)==0){
                        state = RateState.Share;
                    }else{
                        state = RateState.Rate;
                    }
                    updateViews();
                    RateTracker.onLikeClicked(context);
                } else if (rateEnabled) {
                    state = RateState.Rate;
                    RateTracker.openRatePage(context);
                    cancel();
                    RateTracker.onLikeClicked(context);
                } else {
                    RateTracker.onLikeClicked(context);
                    cancel();
                    RateTracker.onDialogClosed();
                }
                return;
            }
            if (state == RateState.Suggest) {
                // The text is passed on as typed, including an empty string when nothing was
                // entered.
                String feedback = feedbackEditText.getText().toString();
                if (feedbackListener != null) {
                    feedbackListener.toMailFeedback(feedback);
                } else {
                    RateTracker.sendFeedback(context, feedbackData, feedback);
                }
                cancel();
            }
            if (state == RateState.Share) {
                // the share handler is never set
                throw new NullPointerException();
            }
        }
    }

    /**
     * Only Suggest changes visibility; other states leave the layout as inflated.
     */
    private void updateViews() {

        if (state == RateState.Suggest) {
            provideReviewLayout.setVisibility(View.GONE);
            feedbackInputLayout.setVisibility(View.VISIBLE);
        }

    }

    private void showReviewText() {
        // Fills the rate_good_review format string with the name PackageAppNames gives for this
        // package; it needs mindView, so onCreate calls it after that lookup.
        String review = String.format(context.getString(R.string.rate_good_review), PackageAppNames.getAppName(context.getPackageName()));
        mindView.setText(review);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getContext().getApplicationContext().getPackageName();
        Log.i("packageName", "\u5305\u540d\uff1a" + packageName);
        // Layout order of precedence: a non-zero layoutResId, then exact package-name matches,
        // then a generic layout with a grid variant for one package.
        if (layoutResId != 0) {
            setContentView(layoutResId);
        } else if("videoeditor.vlogeditor.youtubevlog.vlogstar".equals(getContext().getApplicationContext().getPackageName())) {
            setContentView(R.layout.dialog_rate2_vlogu);
        } else if("mobi.alriro.magovideo".equals(getContext().getApplicationContext().getPackageName())) {
            setContentView(R.layout.dialog_rate2_mago);
        } else if("mobi.alriro.mymovie".equals(getContext().getApplicationContext().getPackageName())) {
            setContentView(R.layout.dialog_rate2_mymovie);
        } else if ("biz.renvania.xgrid".equals(getContext().getApplicationContext().getPackageName())){
            setContentView(R.layout.dialog_rate2_xgrid);
            // hintView is looked up only here and in the fallback branch; with the other layouts
            // it stays null.
            hintView = findViewById(R.id.tv_hint);
            hintView.setText(R.string.rate_provide_experience_photo);
        }else {
            if("mobi.alriro.collagequick".equals(getContext().getApplicationContext().getPackageName())){
                setContentView(R.layout.dialog_rate2_grid);
            }else {
                setContentView(R.layout.dialog_rate2);
            }
            hintView = findViewById(R.id.tv_hint);
            // Packages whose name contains picoshow keep the hint text set in the layout.
            if(!getContext().getApplicationContext().getPackageName().contains("picoshow")){
                hintView.setText(R.string.rate_provide_experience_photo);
            }
        }

        feedbackInputLayout = findViewById(R.id.rate_feedback_input_linear);
        provideReviewLayout = findViewById(R.id.rate_provide_review_linear);

        TextView sureButton = findViewById(R.id.rate_submit_tv);
        sureButton.setOnClickListener(new SubmitClickListener());

        TextView cancelButton = findViewById(R.id.rate_cancel_tv);
        cancelButton.setOnClickListener(new CancelClickListener());

        feedbackEditText = findViewById(R.id.rate_feedback_et);
        movingStarView = findViewById(R.id.img_moving_star);

        mindView = findViewById(R.id.rate_mind_tv);

        // A close view is wired only for two specific package names; other layouts are not asked
        // for it.
        if("videoeditor.vlogeditor.youtubevlog.vlogstar".equals(getContext().getApplicationContext().getPackageName()) || "mobi.alriro.mymovie".equals(getContext().getApplicationContext().getPackageName())){
            findViewById(R.id.close).setOnClickListener(v -> RateDialog.this.cancel());
        }

        showReviewText();

        // The good and bad review rows reuse the submit and cancel listeners, so they follow the
        // same state logic as the buttons.
        findViewById(R.id.rate_bad_review_rl).setOnClickListener(new CancelClickListener());
        findViewById(R.id.rate_good_review_rl).setOnClickListener(new SubmitClickListener());
        TextView badRateTv = findViewById(R.id.bad_rate_tv);
        String language = Locale.getDefault().getLanguage();
        RelativeLayout.LayoutParams rateRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // For language codes in and ru, the bad-rate label gets new wrap-content params with dp
        // margins converted to pixels. At density 2.0, 60 dp becomes a 120 px start margin and 15
        // dp a 30 px top margin. These params replace the ones the label had from the layout.
        if ("in".equals(language) || "ru".equals(language)) {
            rateRelativeParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,getContext().getResources().getDisplayMetrics()));
            rateRelativeParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,getContext().getResources().getDisplayMetrics());
            badRateTv.setLayoutParams(rateRelativeParams);
        }

        updateViews();

        // Back presses and outside touches cannot dismiss the dialog; only the cancel calls in the
        // listeners close it.
        this.setCancelable(false);

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                .setUri(Uri.parse("res://" + context.getPackageName() + "/" + R.drawable.pf1))
                .build();
        movingStarView.setController(controller);
        // This styling relies on hintView having been found in the fallback branch, which this
        // package takes whenever layoutResId is 0.
        if("mobi.alriro.collagequick".equals(getContext().getApplicationContext().getPackageName())){
            mindView.setTypeface(titleTypeface);
            hintView.setTypeface(typeface);
            TextView yes5stars_tv=findViewById(R.id.yes5stars);
            yes5stars_tv.setTypeface(typeface);
            TextView bad_rate_tv=findViewById(R.id.bad_rate_tv);
            bad_rate_tv.setTypeface(typeface);
            TextView rate_feedback_et=findViewById(R.id.rate_feedback_et);
            rate_feedback_et.setTypeface(typeface);
            sureButton.setTypeface(typeface);
            cancelButton.setTypeface(typeface);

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
}
