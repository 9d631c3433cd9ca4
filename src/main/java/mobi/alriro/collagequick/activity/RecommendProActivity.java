/*
 * Shows a premium offer screen: a looping promo video sized to a 4:5 area at the top, a scroll
 * view below it with three purchase options whose prices come from the shared BillingController,
 * plus restore and legal links. Clicks go through onClick to buyVip or restoreVip. Each of these
 * registers a BillingListener with BillingController and then starts a purchase or a restore.
 * Listener callbacks are posted to handler before they touch views. waitHandler holds a 20-second
 * purchase timeout, which is cancelled by startPayment or by the buy-error listener. On notched
 * displays a status bar spacer is shown so the title clears the cutout.
 */
package mobi.alriro.collagequick.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alriro.googlebillng.BillingManger;
import com.google.firebase.analytics.FirebaseAnalytics;

import billing.BillingController;
import billing.BillingListener;
import billing.BillingManager;

import util.DensityUtils;
import util.NetworkUtil;
import util.StatusBarUtil;

import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.widget.NoGooglePlayDialog;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class RecommendProActivity extends FragmentActivityTemplate implements View.OnClickListener {
	private LinearLayout btn_month;
    private View btn_year;
    private View btn_one_time;

    private View btn_back;

    private TextView tv_new_features;
    private TextView tv_access;
    private TextView tv_no_ads;
    private TextView tv_year_title;

    private TextView tv_year;
    private TextView tv_month;
    private TextView tv_one_time;
	private TextView tv_cancel_anytime;
	private TextView tv_restore;
	private TextView tv_terms_of_use;
	private TextView tv_privacy_policy;

	private ScrollView scrollView;
	private VideoView videoView;
	private RelativeLayout rl_video_bg;
	/**
	 * Holds only the purchase timeout, so removeCallbacksAndMessages(null) on it cancels that
	 * timeout without dropping work posted to handler.
	 */
	Handler waitHandler = new Handler();
	/**
	 * Keeps the payment-success toast to a single showing even if updateUI fires several times
	 * before finish takes effect.
	 */
	boolean isOne = true;

	/**
	 * Codes passed from onClick to buyVip, which picks buyMonthly, buyYear or buyPremium from
	 * them.
	 */
	private final int BUY_MONTH_VIP = 0;
	private final int BUY_YEAR_VIP = 1;
	private final int BUY_ONE_TIME_VIP = 2;

	/**
	 * Created with the activity, so it binds to the main looper; billing callbacks post through it
	 * before updating views or finishing.
	 */
	Handler handler = new Handler();

	/**
	 * Checks run in order: network, then device support, then existing VIP. Any failed check shows
	 * a message and returns before the progress dialog or timeout exist, so there is nothing to
	 * clean up.
	 */
	private void buyVip(int commodityType){

		if (!NetworkUtil.isConnected(this)) {
			Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
			return;
		}

		if (!BillingController.initInstance(CollageQuickApplication.context).isSupportDevice()){
			new NoGooglePlayDialog(RecommendProActivity.this).show();
			return;
		}

		if (BillingController.initInstance(CollageQuickApplication.context).isVipUser()){
			Toast.makeText(this,R.string.hint_no_repeat_purchase,Toast.LENGTH_SHORT).show();
			return;
		}
		showProcessDialog();
		// Give up waiting for the billing flow after 20 seconds
		waitHandler.postDelayed(()->{
			dismissProcessDialog();
			Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
		},20000);
		// The listener is registered before the buy call, so callbacks caused by that purchase
		// reach it.
		BillingController.getInstance().startBilling(CollageQuickApplication.context, new BillingListener() {
			@Override
			public void startPayment() {
				// The payment sheet is up, so the pending timeout must not fire and dismiss the
				// dialog or show a false no-connection toast.
				waitHandler.removeCallbacksAndMessages(null);
				dismissProcessDialog();
			}

			@Override
			public void updateUI() {
				// updateUI can also arrive while the user is still not VIP; only a confirmed VIP
				// state closes the screen.
				handler.post(() -> {
					if (BillingController.getInstance().isVipUser()) {
						if(isOne){
							Toast.makeText(RecommendProActivity.this, R.string.hint_pay_success, Toast.LENGTH_LONG).show();
							isOne = false;
						}
						finish();
					}
				});
			}

			@Override
			public void updatePrice() {

			}
		});
		// A code outside the three constants starts no purchase, leaving the progress dialog up
		// until the 20-second timeout clears it.
		if(commodityType == BUY_MONTH_VIP){
			BillingController.initInstance(CollageQuickApplication.context).buyMonthly(RecommendProActivity.this);
		}else if(commodityType == BUY_YEAR_VIP){
			BillingController.initInstance(CollageQuickApplication.context).buyYear(RecommendProActivity.this);
		} else if(commodityType == BUY_ONE_TIME_VIP){
			BillingController.initInstance(CollageQuickApplication.context).buyPremium(RecommendProActivity.this);
		}

	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The translucent status bar and SHORT_EDGES cutout mode let content draw under the status
		// bar and into the notch area; setTitleLocation then pads the spacer so the title stays
		// clear.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
        setContentView(R.layout.activity_recommend_pro);
        // From API 28 the cutout is read from window insets; older versions rely on
        // StatusBarUtil.checkNotch, which calls setTitleLocation when it finds a notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setNotchParams();
        }else {
			StatusBarUtil.checkNotch(this, this::setTitleLocation);
		}
        initView();

		// Logs a view_item event each time the screen is created, always with the monthly item id
		// whichever option is later chosen.
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, "quickgrid_month");
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, "QuickGrid Subscription");
		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "subscription");
		FirebaseAnalytics.getInstance(this)
				.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }

	@Override
	protected void onDestroy() {
		// Disconnects billing before super.onDestroy; suspend then releases the video player's
		// resources.
		BillingController.getInstance().disconnect();
		super.onDestroy();
		if (videoView!=null){
			videoView.suspend();
		}
	}

	@Override
	protected void onPause() {
        super.onPause();
	}

    @Override
    protected void onResume() {
        super.onResume();
    }




    private void initView() {
         btn_month = (LinearLayout) findViewById(R.id.btn_month);
         btn_year = findViewById(R.id.btn_year);
         btn_one_time = findViewById(R.id.btn_one_time);

         btn_back = findViewById(R.id.btn_back);

         tv_new_features = (TextView) findViewById(R.id.tv_new_features);
         tv_access = (TextView) findViewById(R.id.tv_access);
         tv_no_ads = (TextView) findViewById(R.id.tv_no_ads);
         TextView tv_no_watermark = (TextView) findViewById(R.id.tv_no_watermark);
         tv_year_title = (TextView) findViewById(R.id.tv_year_title);

         tv_year = (TextView) findViewById(R.id.tv_year);
         tv_month = (TextView) findViewById(R.id.tv_month);
         tv_one_time = (TextView) findViewById(R.id.tv_one_time);
         TextView tv_month_free = (TextView) findViewById(R.id.tv_month_free);
		tv_cancel_anytime = (TextView) findViewById(R.id.tv_cancel_anyTime);
		tv_restore = (TextView) findViewById(R.id.tv_restore);
		tv_terms_of_use = (TextView) findViewById(R.id.tv_terms_of_use);
		tv_privacy_policy = (TextView) findViewById(R.id.tv_privacy_policy);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		rl_video_bg = (RelativeLayout) findViewById(R.id.rl_video_bg);
		videoView = (VideoView) findViewById(R.id.surfaceView);

		// The video area is sized from the screen width.
		int screenWidth = DensityUtils.getScreenWidth(activity);

		// Video area keeps a 4:5 aspect ratio
		int height = (int) ((float) screenWidth / 4 * 5);

		// The container and the video both get the derived height. For example, a 1080 px width
		// gives 1080/4*5 = 1350 px. The float division keeps widths not divisible by 4 exact until
		// truncation, so 1081 gives 1351.25, which becomes 1351.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rl_video_bg.getLayoutParams();
		params.height = height;
		rl_video_bg.setLayoutParams(params);

		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		params1.width = screenWidth;
		params1.height = height;
		videoView.setLayoutParams(params1);

		// The scroll view's top margin equals the video height so the options start just below the
		// video.
		FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
		params2.setMargins(0,height,0,0);

        CollageQuickApplication.setMediumFont(tv_new_features);
        CollageQuickApplication.setMediumFont(tv_access);
        CollageQuickApplication.setMediumFont(tv_no_ads);
        CollageQuickApplication.setMediumFont(tv_no_watermark);

        CollageQuickApplication.setBoldFont(tv_month);
        CollageQuickApplication.setBoldFont(tv_year);
        CollageQuickApplication.setBoldFont(tv_year_title);
        CollageQuickApplication.setBoldFont(tv_one_time);

        CollageQuickApplication.setBoldFont(tv_month_free);

		CollageQuickApplication.setMediumFont(tv_cancel_anytime);
		CollageQuickApplication.setMediumFont(tv_restore);
		CollageQuickApplication.setMediumFont(tv_terms_of_use);
		CollageQuickApplication.setMediumFont(tv_privacy_policy);

        // Every clickable view here is dispatched by this activity's onClick.
        btn_month.setOnClickListener(this);
        btn_year.setOnClickListener(this);
        btn_one_time.setOnClickListener(this);
        btn_back.setOnClickListener(this);
		tv_restore.setOnClickListener(this);
		tv_terms_of_use.setOnClickListener(this);
		tv_privacy_policy.setOnClickListener(this);

         setupVideo();

         BillingManager billingManager = BillingController.getInstance().getBilling();
         // Only the BillingManger implementation exposes a buy-error callback. When it fires, it
         // clears the progress dialog and timeout and shows the no-Google-Play dialog. The
         // isDestroyed check keeps it from showing a dialog on a destroyed activity.
         if (billingManager instanceof BillingManger){

			 ((BillingManger) billingManager).setBuyErrorListener(() -> handler.post(() -> {
				 if (isDestroyed()){
					 return;
				 }
				 dismissProcessDialog();
				 waitHandler.removeCallbacksAndMessages(null);
				 new NoGooglePlayDialog(RecommendProActivity.this).show();
			 }));
         }

		// The connection is started before prices are read, so the first setPriceText may see them
		// missing and fall back to defaults.
		BillingController.getInstance().startConnection();

		// This local flag is true when any price used a fallback; it is separate from the isOne
		// field that guards the success toast.
		boolean isOne = setPriceText();

		// Prices were missing, refresh them once billing reports them
		if (isOne){
			// Registers a listener that redraws the prices once billing reports them through
			// updatePrice.
			BillingController.getInstance().startBilling(CollageQuickApplication.context, new BillingListener() {
				@Override
				public void updatePrice() {
					handler.post(() -> setPriceText());
				}

				@Override
				public void startPayment() {

				}

				@Override
				public void updateUI() {

				}
			});
		}
    }

	/**
	 * Blocks a second restore while one is pending; only updateUI sets it back to true.
	 */
	boolean firstRestoreClick = true;
	private void restoreVip(){
		if (!NetworkUtil.isConnected(activity)) {
			Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
			return;
		}
		if (firstRestoreClick){
			firstRestoreClick = false;
			BillingController.getInstance().startBilling(CollageQuickApplication.context, new BillingListener() {
				@Override
				public void startPayment() {

				}

				@Override
				public void updatePrice() {

				}

				@Override
				public void updateUI() {
					firstRestoreClick = true;
					handler.post(()->{
						if (BillingController.getInstance().isVipUser()){
							Toast.makeText(activity, R.string.vip_restore_success, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, R.string.vip_restore, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			// restore is called after the listener is registered, so its updateUI result is shown
			// as a success or not-found toast.
			BillingController.initInstance(CollageQuickApplication.context).restore();
		}
	}

	/** Shows the prices; returns true when any price was missing and a default was used. */
	@SuppressLint("SetTextI18n")
	final boolean setPriceText(){
		boolean isOne = false;

		String monthlySubscriptionPrice = BillingController.getInstance().getMonthlyPrice();
		String yearSubscriptionPrice = BillingController.getInstance().getYearPrice();
		String removeAdsPrice = BillingController.getInstance().getPremiumPrice();

		if(monthlySubscriptionPrice == null || TextUtils.isEmpty(monthlySubscriptionPrice)){
			monthlySubscriptionPrice = "$1.99";
			isOne = true;
		}
		if(yearSubscriptionPrice == null || TextUtils.isEmpty(yearSubscriptionPrice)){
			yearSubscriptionPrice = "$6.99";
			isOne = true;
		}
		if (removeAdsPrice == null || TextUtils.isEmpty(removeAdsPrice)){
			removeAdsPrice = "$14.99";
			isOne = true;
		}

		tv_month.setText(monthlySubscriptionPrice+getString(R.string.vip_month));
		tv_year.setText(yearSubscriptionPrice+getString(R.string.vip_year));
		tv_one_time.setText(removeAdsPrice+getString(R.string.one_time_purchase));

		String cancelAnytimeText = getString(R.string.cancel_anyTime_content, monthlySubscriptionPrice, yearSubscriptionPrice, removeAdsPrice);
		tv_cancel_anytime.setText(cancelAnytimeText);

		return isOne;
	}
	private void setupVideo() {
		String uri ;
		// Builds an android.resource URI to the raw promo clip so VideoView can play it from the
		// APK.
		uri = "android.resource://" + getPackageName() + "/" + R.raw.promotion3;
		try {

			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback starts only once the media is prepared; looping keeps the clip
					// repeating for as long as the screen is open.
					mp.start();
					mp.setLooping(true);

					Log.e("tag"," videoView getMeasuredHeight="+videoView.getMeasuredHeight());
				}
			});
			
			// 播放器播放时出现错误时会调用的回调类
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e("IabHelper "," onError what="+what+" extra="+extra);
					videoView.stopPlayback();
					videoView.setVisibility(View.GONE);
					return true;
				}
			});

			// Setting the path starts preparation; onPrepared runs later, once the clip can play.
			videoView.setVideoPath(uri);

		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		// Maps each view id registered in initView to its action; other ids do nothing.
		switch (v.getId()) {
		case R.id.btn_month:
			buyVip(BUY_MONTH_VIP);
			break;
		case R.id.btn_year:
			buyVip(BUY_YEAR_VIP);
			break;
		case R.id.btn_one_time:
			buyVip(BUY_ONE_TIME_VIP);
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_restore:
			restoreVip();
			break;
		case R.id.tv_terms_of_use:
			startActivity(new Intent(activity,TermsOfUseActivity.class));
			break;
		case R.id.tv_privacy_policy:
			startActivity(new Intent(activity, PrivacyPolicyActivity.class));
			break;
		}

	}

	@Override
	@TargetApi(28)
	public void setNotchParams() {
		View decorView = getWindow().getDecorView();
		if (decorView != null) {
			decorView.post(() -> {
				WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
				if (rootWindowInsets == null) {
					return;
				}
				DisplayCutout cutout = rootWindowInsets.getDisplayCutout();
				if (cutout == null) {
					return;
				}
				List<Rect> rects = cutout.getBoundingRects();
				if (rects == null || rects.size() == 0) {
					return;
				}
				setTitleLocation();

			});
		}
	}

	@Override
	protected void setTitleLocation() {
		// Makes the status_bar spacer visible and pads its top by the status bar height, so
		// content below it starts under the bar and not behind it.
		super.setTitleLocation();
		FrameLayout status_bar = findViewById(R.id.status_bar);
		status_bar.setVisibility(View.VISIBLE);
		status_bar.setPadding(0, StatusBarUtil.getStatusBarHeight(this),0,0);
	}
}
