/*
 * Shared base for the app's activities. It colours the navigation bar and, on each resume, shows
 * or hides the pro upgrade button according to the user's billing status. When a save ad is
 * pending, it briefly shows the process dialog and then an interstitial. Subclasses supply
 * playback pausing and their DisposeTack, and set export and save-ad state through the setters.
 */
package mobi.alriro.collagequick.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import mobi.alriro.collagequick.tracks.DisposeTack;

import billing.BillingController;

import mobi.alriro.collagequick.R;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.activity.ProcessDialogFragment;
import mobi.alriro.lib.ad.AdManger;

public abstract class ActivityX extends FragmentActivityTemplate {

    public static final String GALLERY_VIDEO_INFO_NUMBER_KEY = "gallery_video_info_number_key";
    public static final String GALLERY_VIDEO_INFO_NUMBER_KEY_1= "gallery_video_info_number_key_1_";
    public static final String GALLERY_SELECT_VIDEO_INFO_KEY = "gallery_select_video_info_key";
    public static final String GALLERY_SELECT_VIDEO_INFO_KEY_1 = "gallery_select_video_info_key_1";
    public static final String NOT_SHOW_AD_KEY = "is_show_ad";
    protected boolean isInExport;
    /**
     * Cleared once the user taps the pro button, so the button is not shown again for the life of
     * this activity instance.
     */
    private boolean isShowProButton = true;
    protected boolean isShowSaveAd;
    protected boolean isShowGalleryAD;
    public abstract void pausePlay();
    public abstract DisposeTack getDisposeTack();




    @Override
    public void dismissProcessDialog() {
        super.dismissProcessDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.bg_grid_main_color));
    }

    @Override
    protected void onResume() {
        super.onResume();
        View buyProButton = findViewById(R.id.btn_to_pro);
        // Layouts without a btn_to_pro view skip the button logic entirely; the save-ad step below
        // still runs.
        if (null != buyProButton) {
            if (BillingController.getInstance().isVipUser()) {
                //pro
                if (buyProButton.getVisibility() != View.GONE) {
                    buyProButton.setVisibility(View.GONE);
                }
            } else {
                //不是pro
                if (isShowProButton && buyProButton.getVisibility() != View.VISIBLE) {
                    buyProButton.setVisibility(View.VISIBLE);

                    buyProButton.setOnClickListener(v -> {
                        try {
                            Intent toProIntent = new Intent(this, RecommendProActivity.class);
                            startActivity(toProIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The button is hidden even when starting RecommendProActivity throws,
                        // because the exception is only printed.
                        findViewById(R.id.btn_to_pro).setVisibility(View.GONE);
                        isShowProButton = false;
                    });

                    ImageView proImg = findViewById(R.id.img_pro);

                    if (proImg != null) {
                        proImg.post(() -> proImg.setImageResource(R.mipmap.img_collage_pro));
                    }
                }

            }
        }
        // isShowSaveAd is not reset here, so the dialog-and-ad sequence repeats on every resume
        // until setShowSaveAd(false) is called.
        if(isShowSaveAd) {
            Handler handler = new Handler();
            handler.post(() -> {
                showProcessDialog();
                // The 200 ms delay starts when the posted runnable runs, so the dialog appears
                // first and the interstitial follows once the dialog is dismissed.
                handler.postDelayed(()->{

                    dismissProcessDialog();
                    AdManger.getInstance(ActivityX.this).showInterstitial(this, null);
                },200);
            });
        }
    }

    public void setInExport(boolean inExport) {
        isInExport = inExport;
    }

    public void setShowSaveAd(boolean showSaveAd) {
        isShowSaveAd = showSaveAd;
    }

    @Override
    public void showProcessDialog() {
        super.showProcessDialog();
    }

    public void showProcessDialog(int string) {
        try {
            // Any existing dialog is removed in a back-stacked transaction and dropped, so the new
            // dialog always carries the text for this call.
            if (null != dlg) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(dlg);
                ft.addToBackStack(null);
                ft.commit();
                dlg = null;
            }
            if (null == dlg) {
                dlg = new ProcessDialogFragment();
                Bundle args = new Bundle();
                // string is a resource id. An unknown id throws, and the catch below then means no
                // dialog is shown.
                args.putString("text", getResources().getString(string));
                dlg.setArguments(args);
            }
            dlg.show(getSupportFragmentManager(), "process");
        } catch (Exception ignored) {
        }
    }
}
