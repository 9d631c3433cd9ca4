/*
 * Settings screen that routes every row tap through one click handler: feedback mail, a rate
 * dialog, purchase restore, policy pages, external web pages, cache clearing, the upgrade page and
 * an export-quality picker. onCreate inflates the layout and calls initView to find views, attach
 * listeners and hide the purchase card for VIP users, then sets the fonts and the version label.
 * Restoring purchases polls every three seconds until BillingController reports a billing type,
 * then registers a listener whose updateUI runs on the main thread to close the progress dialog
 * and show or hide the card. The feedback helpers are static, so other screens can call them with
 * any Activity.
 */
package mobi.alriro.collagequick.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import billing.BillingController;
import billing.BillingListener;

import mobi.alriro.ffplayerlib.player.AppContext;

import com.bumptech.glide.Glide;

import feedback.FeedbackData;

import java.io.File;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.VideoIconPool;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.tracks.VideoTrackIconPool;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.widget.QualityLayout;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

import ratedialog.RateDialog;

import util.NetworkUtil;
import util.StatusBarUtil;

/**
 * The activity is also the click listener for each row it wires up, so every tap arrives in
 * onClick and is told apart by view id.
 */
public class SettingActivity extends FragmentActivityTemplate implements View.OnClickListener {
    private LinearLayout setting_btn_feedback;
    private LinearLayout setting_btn_rate;
    private LinearLayout setting_btn_restore;
    private LinearLayout setting_btn_unsubscribe;
    private FrameLayout setting_back;
    private LinearLayout btnClear;
    private FrameLayout btn_free_trial;
    private LinearLayout btnLicense;
    private LinearLayout setting_btn_privacy_policy;
    private LinearLayout setting_btn_terms_of_use;
    /**
     * Upgrade card, hidden whenever BillingController reports a VIP user, both in initView and
     * after a restore result.
     */
    RelativeLayout rl_buy_card;
    /** The export quality picker, shown over the page from its row. */
    private QualityLayout qualityLayout;

    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();
        // Shows the status_bar view and pads its top by the system status bar height, so the page
        // content starts below the system bar.
        FrameLayout stats_bar = findViewById(R.id.status_bar);
        stats_bar.setVisibility(View.VISIBLE);
        int statusBArHeigth = StatusBarUtil.getStatusBarHeight(this);
        stats_bar.setPadding(0, statusBArHeigth, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_setting);
        initView();
        //显示版本名
        TextView txt_set_version = (TextView) findViewById(R.id.txt_set_version);
        txt_set_version.setTypeface(CollageQuickApplication.MediumFont);
        // getVersion returns an empty string if the package lookup fails, so the label then reads
        // just "V".
        txt_set_version.setText("V" + getVersion(activity));

        // Each label gets one of the shared Medium or Bold typefaces held as statics on
        // CollageQuickApplication.
        TextView title = (TextView) this.findViewById(R.id.title_setting);
        title.setTypeface(CollageQuickApplication.BoldFont);
        TextView tv_feedback = (TextView) this.findViewById(R.id.tv_feedback);
        tv_feedback.setTypeface(CollageQuickApplication.MediumFont);
        TextView tv_rate = (TextView) this.findViewById(R.id.tv_rate);
        tv_rate.setTypeface(CollageQuickApplication.MediumFont);
        TextView tv_restore = (TextView) this.findViewById(R.id.tv_restore);
        tv_restore.setTypeface(CollageQuickApplication.MediumFont);
        TextView tv_privacy_policy = (TextView) this.findViewById(R.id.tv_privacy_policy);
        tv_privacy_policy.setTypeface(CollageQuickApplication.MediumFont);
        TextView tv_terms_of_use = (TextView) this.findViewById(R.id.tv_terms_of_use);
        tv_terms_of_use.setTypeface(CollageQuickApplication.MediumFont);
        TextView tv_unsubscribe = (TextView) this.findViewById(R.id.tv_unsubscribe);
        tv_unsubscribe.setTypeface(CollageQuickApplication.MediumFont);
        TextView tv_license = (TextView) this.findViewById(R.id.tv_license);
        tv_license.setTypeface(CollageQuickApplication.MediumFont);
        TextView tv_clear = (TextView) this.findViewById(R.id.tv_clear);
        tv_clear.setTypeface(CollageQuickApplication.MediumFont);
        TextView tv_access = findViewById(R.id.tv_access);
        CollageQuickApplication.setBoldFont(tv_access);
        TextView tv_new_features = findViewById(R.id.tv_new_features);
        CollageQuickApplication.setBoldFont(tv_new_features);
        TextView tv_no_ads = findViewById(R.id.tv_no_ads);
        CollageQuickApplication.setBoldFont(tv_no_ads);
        TextView tv_free_trial = findViewById(R.id.tv_free_trial);
        CollageQuickApplication.setBoldFont(tv_free_trial);
    }

    private void initView() {
        // Must run after setContentView, because findViewById returns null for these ids until the
        // layout is inflated.
        setting_btn_feedback = (LinearLayout) findViewById(R.id.setting_btn_feedback);
        setting_btn_rate = (LinearLayout) findViewById(R.id.setting_btn_rate);
        setting_back = (FrameLayout) findViewById(R.id.setting_back);
        setting_btn_restore = (LinearLayout) findViewById(R.id.setting_btn_restore);
        setting_btn_unsubscribe = (LinearLayout) findViewById(R.id.setting_btn_unsubscribe);
        setting_btn_privacy_policy = (LinearLayout) findViewById(R.id.setting_btn_privacy_policy);
        setting_btn_terms_of_use = (LinearLayout) findViewById(R.id.setting_btn_terms_of_use);
        btnLicense = (LinearLayout) findViewById(R.id.btn_license);
        btnClear = (LinearLayout) findViewById(R.id.setting_btn_clear);
        btn_free_trial = findViewById(R.id.btn_free_trial);
        rl_buy_card = (RelativeLayout) findViewById(R.id.rl_buy_card);
        // The VIP state is read once here, so a later change is shown only when restoreVip or
        // clickRestore sets the card's visibility again.
        if (BillingController.getInstance().isVipUser()) {
            rl_buy_card.setVisibility(View.GONE);
        } else {
            rl_buy_card.setVisibility(View.VISIBLE);
        }
        setting_btn_terms_of_use.setOnClickListener(this);
        setting_btn_feedback.setOnClickListener(this);
        setting_btn_rate.setOnClickListener(this);
        setting_btn_restore.setOnClickListener(this);
        setting_btn_privacy_policy.setOnClickListener(this);
        setting_btn_terms_of_use.setOnClickListener(this);
        setting_back.setOnClickListener(this);
        btn_free_trial.setOnClickListener(this);
        setting_btn_unsubscribe.setOnClickListener(this);
        btnLicense.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        qualityLayout = findViewById(R.id.quality_layout);
        // The quality row needs no field, because only its id is used to open the picker in
        // onClick.
        findViewById(R.id.setting_btn_quality).setOnClickListener(this);
        // A tap beside the picker's box or on its close button reaches onClick too.
        qualityLayout.setOnClickListener(this);
    }

    @Override
    protected boolean onMyBackPressedHandle() {
        finish();
        return false;
    }

    @Override
    protected void onDestroy() {
        // Drops any pending clickRestore retry or posted updateUI work on the field handler, so
        // none of it runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // isFastDoubleClick is keyed by view id, so a quick second tap on the same row is ignored;
        // every branch below sits behind this guard.
        if (!XClickUtil.isFastDoubleClick(v.getId())) {
            switch (v.getId()) {
                case R.id.setting_btn_feedback:
                    toMailFeedback(SettingActivity.this);
                    break;
                case R.id.setting_btn_rate:
                    showRateDialog();
                    break;
                case R.id.setting_back:
                    finish();
                    break;
                case R.id.setting_btn_restore:
                    restoreVip();
                    break;
                case R.id.setting_btn_privacy_policy:
                    showPrivacyPolicyInfo();
                    break;
                case R.id.setting_btn_terms_of_use:
                    showTermsOfUseInfo();
                    break;
                case R.id.setting_btn_unsubscribe:
                    //跳转到地址：
                    Uri uri = Uri.parse("https://support.google.com/googleplay/answer/7018481");
                    // Opens the subscription-help web page in whatever app handles ACTION_VIEW;
                    // startActivity throws ActivityNotFoundException if no app can handle it.
                    Intent intent_UnSub = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent_UnSub);
                    break;
                case R.id.btn_license:
                    Uri uriLicense = Uri.parse("http://license.example/font_license.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uriLicense);
                    startActivity(intent);
                    break;
                case R.id.setting_btn_clear:
                    // This Handler is created on the main thread, so the worker below can post its
                    // completion back to the UI.
                    Handler handler = new Handler();
                    VideoIconPool pool = VideoIconPool.getSingleton();
                    VideoTrackIconPool trackIconPool = VideoTrackIconPool.getInstance();
                    // The progress dialog stays up until the worker posts back; the clearing runs
                    // off the main thread because Glide's clearDiskCache must not be called on the
                    // main thread.
                    SettingActivity.this.showProcessDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(AppContext.context).clearDiskCache();
                            // The album icon pool is released and its disk cache cleared, while
                            // the track icon pool only has release called.
                            pool.release();
                            pool.clearDiskCache();
                            trackIconPool.release();
                            // Only the direct children of the .tmpb folder under
                            // AppContext.cachePath are removed; the folder itself stays.
                            deleteCache(AppContext.cachePath +  "/" + ".tmpb");
                            // Back on the main thread, this closes the dialog and shows the
                            // completion toast; if a step above throws, run ends before reaching
                            // this post.
                            handler.post(() -> {
                                SettingActivity.this.dismissProcessDialog();
                                Toast.makeText(SettingActivity.this, R.string.clean_cache_completed, Toast.LENGTH_SHORT).show();
                            });
                        }

                        // listFiles returns null when the path is missing or is not a directory,
                        // and then nothing is deleted. File.delete signals failure by returning
                        // false, which is ignored here, and it removes no subdirectory that still
                        // has contents.
                        private void deleteCache(String path) {
                            File f = new File(path);
                            File[] files = f.listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    if (file != null) {
                                        try {
                                            file.delete();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                        }
                    }).start();
                    break;
                case R.id.btn_free_trial:
                    goRecommendProActivity();
                    break;
                case R.id.setting_btn_quality:
                    qualityLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.quality_layout:
                case R.id.btn_quality_cancel:
                    qualityLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void goRecommendProActivity() {
        // Opened from the free-trial button on the upgrade card.
        Intent intent = new Intent(this, RecommendProActivity.class);
        startActivity(intent);
    }

    /**
     * 恢复购买。
     */
    private void restoreVip() {
        // Needs a network connection. A user already marked VIP gets the success toast at once and
        // the card is hidden; anyone else gets a progress dialog that stays until updateUI in
        // clickRestore closes it. In both cases clickRestore then asks the store again.
        if (NetworkUtil.isNetworkAvailable(this)) {
            if (BillingController.getInstance().isVipUser()) {
                Toast.makeText(this, R.string.vip_restore_success, Toast.LENGTH_SHORT).show();
                rl_buy_card.setVisibility(View.GONE);
            } else {
                showProcessDialog();
            }
            clickRestore();
        } else {
            Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    private void showTermsOfUseInfo() {
        Intent intent_terms = new Intent(this, TermsOfUseActivity.class);
        startActivity(intent_terms);
    }

    private void showPrivacyPolicyInfo() {
        Intent intent_privacy = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intent_privacy);

    }

    private void showRateDialog() {
        // The plain feedback path: this is what the rate dialog calls when it starts feedback on
        // its own.
        FeedbackData feedbackData = new FeedbackData() {
            public void startFeedback() {
                toMailFeedback(SettingActivity.this);
            }
        };
        // Opens the dialog in its Like state with the app's Medium and Bold typefaces.
        RateDialog ratedialog = new RateDialog(this,
                RateDialog.RateState.Like, feedbackData, CollageQuickApplication.MediumFont, CollageQuickApplication.BoldFont);
        ratedialog.show();
        ratedialog.setFeedbackListener(new RateDialog.FeedbackListener() {
            @Override
            public void toMailFeedback(String text) {
                // Empty or null text takes the overload without a body; any other text is passed
                // on as the mail body.
                if (TextUtils.isEmpty(text)) {
                    SettingActivity.toMailFeedback(activity);
                } else {
                    SettingActivity.toMailFeedback(activity, text);
                }
            }
        });
    }

    /**
     * Main-thread handler shared by the clickRestore retries and the updateUI posts; onDestroy
     * clears both.
     */
    Handler handler = new Handler();

    /**
     * Retries itself every 3000 ms through the field handler until getBillingType is non-null,
     * then registers the listener and calls restore. The retries have no limit, so they go on
     * until billing is ready or onDestroy removes them.
     */
    private void clickRestore() {
        if (BillingController.getInstance().getBillingType() != null) {
            BillingController.getInstance().startBilling(getApplicationContext(), new BillingListener() {

                @Override
                public void updateUI() {
                    // updateUI may be called off the main thread, so the view changes are posted
                    // to handler. Inside, startBilling is called again with a null listener, the
                    // dialog is closed, the VIP state decides the card's visibility and the toast,
                    // and the connection is closed last.
                    handler.post(() -> {
                        BillingController.getInstance().startBilling(getApplicationContext(), null);
                        dismissProcessDialog();
                        if (BillingController.getInstance().isVipUser()) {
                            rl_buy_card.setVisibility(View.GONE);
                            Toast.makeText(activity, R.string.vip_restore_success, Toast.LENGTH_SHORT).show();
                        } else {
                            rl_buy_card.setVisibility(View.VISIBLE);
                            Toast.makeText(activity, R.string.vip_restore, Toast.LENGTH_SHORT).show();
                        }
                        BillingController.getInstance().disconnect();
                    });
                }

                @Override
                public void updatePrice() {
                }

                @Override
                public void startPayment() {

                }
            });
            BillingController.getInstance().restore();
            return;
        }
        handler.postDelayed(this::clickRestore, 3000);
    }

    /**
     * Builds a message/rfc822 send intent to the general support address, with the app version in
     * the subject and the given text as the body. Any Throwable, including having no mail app, is
     * caught and printed, so callers never see a failure.
     */
    public static void toMailFeedback(Activity activity, String text) {
        try {
            String[] TO = new String[]{"support@mail.example"};
            String[] CC = new String[]{};

            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            //设置邮件地址的收件人
            TO[0] = "support@mail.example";
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_CC, CC);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from Quick Grid , Version " + getVersion(activity));
            emailIntent.putExtra(Intent.EXTRA_TEXT, text);

            //设置邮件格式
            emailIntent.setType("message/rfc822");
            Intent.createChooser(emailIntent, "Choose Email Client");
            activity.startActivity(emailIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same as the text overload but with no body, and the recipient depends on VIP status: a VIP
     * user goes to the separate VIP support address.
     */
    public static void toMailFeedback(Activity activity) {
        try {
            String[] TO = new String[]{"support@mail.example"};
            String[] CC = new String[]{};

            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            //设置邮件地址的收件人
            BillingController controller = BillingController.getInstance();
            // The VIP check is made at send time, so a restore that has just finished already
            // changes the recipient.
            if (controller.isVipUser()) {
                TO[0] = "support+vip@mail.example";
            } else {
                TO[0] = "support@mail.example";
            }
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_CC, CC);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from Quick Grid , Version " + getVersion(activity));

            //设置邮件格式
            emailIntent.setType("message/rfc822");
            Intent.createChooser(emailIntent, "Choose Email Client");
            activity.startActivity(emailIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 获取版本号名。
     */
    private static String getVersion(Activity context) {
        // versionName comes from the PackageManager entry for this app's own package; the empty
        // default is returned if the lookup throws NameNotFoundException.
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

}
