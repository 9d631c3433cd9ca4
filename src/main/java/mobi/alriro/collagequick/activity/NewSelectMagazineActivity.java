/*
 * Hosts the template browser: a horizontal label strip above a ViewPager with one page per label.
 * Labels and page fragments are built on a worker thread and handed to the main thread through
 * handler, which attaches ChannelPageAdapter and shows the pager. Tapping a label and swiping a
 * page each update the other, so both show the same index. TemplateNameEvent jumps to a named
 * group. showReawrdAd, called from MagazineFragment, marks a template usable in
 * MagazinePuzzleManage and posts RefreshMagazineEvent so the pages redraw.
 */
package mobi.alriro.collagequick.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.viewpager.widget.ViewPager;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.adapter.ChannelPageAdapter;
import mobi.alriro.collagequick.activity.adapter.LabelsAdapter;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.RefreshMagazineEvent;
import mobi.alriro.collagequick.event.TemplateNameEvent;
import mobi.alriro.collagequick.resource.MagazinePuzzleManage;
import mobi.alriro.collagequick.resource.PuzzleRes;
import biz.renvania.component.layoutmanager.CenterLayoutManager;
import mobi.alriro.collagequick.utils.GalleryItemDecoration;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AdManger;
import mobi.alriro.lib.ad.RewardedHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import vip.VipManager;

import org.greenrobot.eventbus.ThreadMode;

public class NewSelectMagazineActivity extends FragmentActivityTemplate {

    private View btn_back;
    private RecyclerView rv_labels;
    private ViewPager vp_list;
    private TextView tv_text;

    private LabelsAdapter labelsAdapter;

    /**
     * Shared with LabelsAdapter by reference; initData fills it and only then calls
     * notifyDataSetChanged.
     */
    private List<String> labels = new ArrayList<>();
    /**
     * Runs parallel to labels: entry i is the page for labels.get(i).
     */
    private List<Fragment> fragments = new ArrayList<>();

    private ChannelPageAdapter channelPageAdapter;

    private int indexPosition = -1;
    /**
     * Created during field initialization on the main thread, so Runnables posted from the worker
     * thread run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Returns the index of the first equal label, or 0 if none matches; when a label appears
     * twice, only its first page can be reached.
     */
    private int getPositionByGroupName(String groupName) {
        int size = labels.size();

        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(labels.get(i), groupName)) {
                return i;
            }
        }
        return 0;
    }

    private void initData() {

        // Hidden until the adapter is attached, so an empty pager is never shown.
        vp_list.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                labels.add("All");
                labels.add("Worldcup");
                labels.add("Frame");
                labels.add("Love");
                labels.add("Heart");
                labels.add("Heart 2");
                labels.add("Polaroid");
                labels.add("Film");
                labels.add("Unique");
                labels.add("Translucent");
                labels.add("Memorial");
                labels.add("Love story");
                labels.add("Valentine's Day");
                labels.add("Magazine");
                labels.add("Travel");
                labels.add("Spring");
                labels.add("Easter");
                labels.add("Holi");
                labels.add("Valentine's Day");
                labels.add("Football");
                labels.add("Graduation");
                labels.add("Dad");
                labels.add("Baby");
                labels.add("Paris");
                labels.add("Creepy");
                labels.add("Halloween");
                labels.add("Christmas");
                labels.add("Xmas");
                labels.add("Jolly Santa");
                labels.add("2026");
                labels.add("2025");
                labels.add("Mommy");

                int size = labels.size();

                for (int i = 0; i < size; i++) {
                    // Page 0 is AllMagazineFragment; every other page is a MagazineFragment for
                    // its label, so index 2 shows the "Frame" group.
                    if (i == 0){
                        fragments.add(new AllMagazineFragment());
                    }else{
                        fragments.add(MagazineFragment.getInstance(labels.get(i)));
                    }
                }

                // Views and adapters are touched only on the main thread, so this part is posted
                // back through handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        labelsAdapter.notifyDataSetChanged();

                        channelPageAdapter = new ChannelPageAdapter(getSupportFragmentManager(), fragments);
                        vp_list.setAdapter(channelPageAdapter);
                        // Keeps every page alive, so switching labels never recreates a
                        // MagazineFragment and its loaded list.
                        vp_list.setOffscreenPageLimit(labels.size());
                        vp_list.setVisibility(View.VISIBLE);
                    }
                });

            }
        }).start();
    }

    private void initView() {
        btn_back = findViewById(R.id.btn_back);
        rv_labels = findViewById(R.id.rv_labels);
        vp_list = findViewById(R.id.vp_list);
        tv_text = findViewById(R.id.app_logo_txt);

        tv_text.setTypeface(CollageQuickApplication.HomeFont);

        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(rv_labels);
        rv_labels.addItemDecoration(new GalleryItemDecoration());

        CollageQuickApplication.setBoldFont((TextView) findViewById(R.id.app_logo_txt));

        CenterLayoutManager layoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_labels.setLayoutManager(layoutManager);

        labelsAdapter = new LabelsAdapter(this, labels);
        rv_labels.setAdapter(labelsAdapter);
        // View holders of type 0 are never pooled, so label views that leave the screen are not
        // reused.
        rv_labels.getRecycledViewPool().setMaxRecycledViews(0, 0);

        labelsAdapter.setOnSelectLabelListener(new LabelsAdapter.OnSelectLabelListener() {
            @Override
            public void onSelectLabel(final int position, String name) {
                labelsAdapter.setSelectPosition(position);

                // Posted, so the scroll runs after this callback returns.
                rv_labels.post(new Runnable() {
                    @Override
                    public void run() {
                        rv_labels.smoothScrollToPosition(position);
                    }
                });

                // Moving the pager also fires onPageSelected, which sets the same selection again.
                vp_list.setCurrentItem(position);
            }
        });


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewSelectMagazineActivity.this.finish();
            }
        });

        vp_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Keeps the label strip in step with swipes.
                labelsAdapter.setSelectPosition(position);

                rv_labels.post(new Runnable() {
                    @Override
                    public void run() {
                        rv_labels.smoothScrollToPosition(position);
                    }
                });

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_select_magazine);
        // initView must run first, because initData uses vp_list and labelsAdapter, which are
        // created there.
        initView();
        initData();

        EventBus.getDefault().register(this);

        // Ad setup is attempted only for users VipManager does not report as VIP.
        if (!VipManager.getInstance(CollageQuickApplication.context).isVip()) {
            initAd();
        }
    }

    private void initAd() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TemplateNameEvent event) {
        // Index 0 is skipped because it is also the no-match value, so an event naming the first
        // label does nothing. The pager switches without animation.
        int position = getPositionByGroupName(event.groupName);
        if (position > 0) {
            vp_list.setCurrentItem(position, false);
            rv_labels.smoothScrollToPosition(position);
            labelsAdapter.setSelectPosition(position);
        }
    }

    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();
        FrameLayout status_bar = findViewById(R.id.status_bar);
        status_bar.setVisibility(View.VISIBLE);
        status_bar.setBackgroundResource(R.color.white);
        // The status bar view is padded by the status bar height, so the content below starts
        // under the system bar.
        status_bar.setPadding(0, DensityUtils.getStatusBarHeight(this), 0, 0);
    }

    /**
     * Both paths end the same way: the resource and every manager entry with the same name become
     * usable, then RefreshMagazineEvent is posted for every listening page.
     */
    public void showReawrdAd(final PuzzleRes puzzleRes) {

        boolean isShow = AdManger.getInstance(this.getApplicationContext()).showMaterialAd(new RewardedHandler.WatchAdListener() {
            @Override
            public void watchAdSuccess() {

                // Runs only when the ad reports success.
                puzzleRes.setCanUse(true);
                List<PuzzleRes> list = MagazinePuzzleManage.getSingletManager(NewSelectMagazineActivity.this.activity).getPuzzles();
                int size = list.size();

                for (int i = 0; i < size; i++) {
                    if (TextUtils.equals(puzzleRes.getName(), list.get(i).getName())) {
                        list.get(i).setCanUse(true);
                    }
                }

                EventBus.getDefault().post(new RefreshMagazineEvent(puzzleRes));

            }
        });

        // When showMaterialAd returns false, the same unlock is applied at once, with no reward
        // callback.
        if (!isShow) {
            puzzleRes.setCanUse(true);
            List<PuzzleRes> list = MagazinePuzzleManage.getSingletManager(activity).getPuzzles();
            int size = list.size();

            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(puzzleRes.getName(), list.get(i).getName())) {
                    list.get(i).setCanUse(true);
                }
            }

            EventBus.getDefault().post(new RefreshMagazineEvent(puzzleRes));

        }
    }
}
