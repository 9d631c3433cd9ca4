/*
 * Shows the online music screen: a banner carousel above a tabbed pager of Featured, Downloaded
 * and My music fragments, plus an ad container. onCreate wires the views and starts a background
 * request for banner groups. Both the network result and the offline fallback append to musicIcon
 * and call refreshUI, which posts to the main-thread handler to push the list into the banner
 * adapter and dot indicator. Tab changes go through the pager listener to selectTap, which stops
 * playback in the other fragments. onDestroy nulls the handler, and the callbacks check it so
 * results that arrive late stop touching the UI.
 */
package com.fentalix.onlinemusic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import biz.renvania.sysadslib.lib.MaxAdManger;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.fentalix.onlinemusic.bean.OnlineMusicGroupData;
import com.fentalix.onlinemusic.bean.OnlineMusicManagerBean;
import com.fentalix.onlinemusic.resources.MusicIconManager;
import com.fentalix.onlinemusic.service.UrlService;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.utils.NetWorkRequestUtil;
import com.fentalix.onlinemusic.view.BannerDotsView;
import com.fentalix.onlinemusic.widgets.adapter.OnlineMusicBannerAdapter;

import util.StatusBarUtil;

import billing.BillingController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class FindOnlineMusicActivity extends FragmentActivityTemplate {

    /**
     * Read once in onCreate, so later changes to MusicConfig.MaxBannerAD do not reach this
     * activity.
     */
    private String bannerAD;

    public static FindOnlineMusicActivity getInstance(){
        return findOnlineMusicActivity;
    }
    /**
     * Set in onCreate, so getInstance returns null before the first activity is created and
     * afterwards the most recently created one until it is destroyed.
     */
    public static FindOnlineMusicActivity findOnlineMusicActivity;
    private BannerDotsView  banner_dots_view;          //页面指示点
    private ViewPager  music_icon_vp;
    private TabLayout music_item_tb;
    private ViewPager music_vp;

    private OnlineMusicBannerAdapter onlineMusicBannerAdapter;

    /**
     * Created with the activity on the main thread, so runnables posted here run there; set to
     * null in onDestroy to mark the activity as gone for the network callbacks.
     */
    Handler handler = new Handler();

    private OnlineMusicFragment onlineMusicFragment;
    private DownloadMusicFragment downloadMusicFragment;
    private MusicListFragment musicListFragment;

    private List<String> titleList = new ArrayList<>();
    public static final String AUDIO_RES = "AUDIO_RES";
    public static MusicRes musicRes;

    private FrameLayout music_back;
    private ImageView add_music;
    //拉取音乐网络请求
    private NetWorkRequestUtil netWorkRequestUtil;
    /**
     * Each inner list is one banner group; the dot count is the number of groups, not banners.
     * Filled from worker threads and read on the main thread in refreshUI.
     */
    List<List<MusicIconManager.MusicBanner>> musicIcon = new ArrayList<>();

    //tab索引常量
    public static int CurrentItem ;
    /**
     * These three indices match the positions returned by the fragment pager's getItem.
     */
    public static int CurrentItem_Featured =0;
    public static int CurrentItem_Download =1;
    public static int CurrentItem_Mymusic =2;
    /**
     * Kept so the banner click callback can start BannerDetailsActivity; cleared in onDestroy only
     * if it still points to this instance.
     */
    public static Context context;


    MusicIconManager musicIconManager;

    private FrameLayout adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_find_onlline_music);
        context =this;
        findOnlineMusicActivity=this;
        // Views must be found before initWidget uses them, and initListener needs the banner
        // adapter that initWidget creates. refreshUI only posts to the main thread, so an early
        // network result runs after onCreate has built the adapter.
        initView();  //初始化view
        initData();
        initWidget();
        initListener();

        adView = findViewById(R.id.rl_ad);
        bannerAD = MusicConfig.MaxBannerAD;

        // VIP users get the ad container hidden and no ad request.
        boolean isVIP = BillingController.initInstance(this).isVipUser();
        //如果是VIP，不加载广告
        if(isVIP){
            findViewById(R.id.rl_ad).setVisibility(View.GONE);
        }else{
            loadMaxAD();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Not null here, because initData always sets it during onCreate.
        musicIconManager.listClear();
        musicIcon.clear();
        // Drops any pending delayed tab-stop runnable or banner refresh before the handler is
        // released.
        handler.removeCallbacksAndMessages(null);
        handler =null;
        Glide.get(context).clearMemory();
        if (netWorkRequestUtil != null){
            netWorkRequestUtil.stop();
        }
        // Compared with this so that a newer instance created before this one is destroyed keeps
        // its static references.
        if (findOnlineMusicActivity == this) findOnlineMusicActivity = null;
        if (context == this) context = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();
        FrameLayout statusBar = (FrameLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        statusBar.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }


    //初始化数据
    private void initData(){
        titleList.add(getResources().getString(R.string.featured));
        titleList.add(getResources().getString(R.string.downloaded));
        titleList.add(getResources().getString(R.string.my_music));

        musicIconManager = MusicIconManager.getMusicIconManagerInstance();
        netWorkRequestUtil =new NetWorkRequestUtil(getApplicationContext());

        // The thread only registers the callback and starts the request.
        new Thread(()->{
            //获取banner数据
            netWorkRequestUtil.setNetWorkRequestUtil(new NetWorkRequestUtil.MyNetWorkInterface() {
                @Override
                public void dataCallback(OnlineMusicManagerBean onlineMusicManagerBean)
                {
                    OnlineMusicGroupData bean = onlineMusicManagerBean.getOnlineMusicGroupData();
                    if (bean != null)
                    {
                        musicIconManager.setData(bean);
                        // addAll appends, so the banner groups accumulate in musicIcon rather than
                        // replacing earlier entries.
                        musicIcon.addAll(musicIconManager.getList());
                            refreshUI();
                    }
                }

                @Override
                public void onDataCallFailure() {

                    // Skips the fallback once the activity is destroyed.
                    if ((handler) == null) return;

                    new Thread(()->{
                        if (handler == null) return;
                        //没有网络时，使用下面的数据填充
                        List<List<MusicIconManager.MusicBanner>> list = new ArrayList<>();
                        List<MusicIconManager.MusicBanner> musicBanners = new ArrayList<>();
                        // The offline fallback is one group of six banners with ids 0 to 5, so the
                        // dots view gets a count of 1.
                        for (int i = 0; i < 6; i++) {
                            MusicIconManager.MusicBanner banner = new MusicIconManager.MusicBanner();
                            banner.setId(i);
                            musicBanners.add(banner);
                        }
                        list.add(musicBanners);
                        musicIcon.addAll(list);
                        refreshUI();
                    }).start();
                }
            });
            netWorkRequestUtil.connectNetWork(UrlService.musicHomeUrl,"GROUPS");
        }).start();
    }

    //初始化界面
    private void initView(){
        add_music = findViewById(R.id.add_music);//添加音乐

        music_back = findViewById(R.id.music_back);//返回

        music_icon_vp = findViewById(R.id.music_icon_vp);//轮播图

        music_item_tb = findViewById(R.id.music_item_tb);//上导航栏

        banner_dots_view = findViewById(R.id.banner_dots_view);

        music_vp = findViewById(R.id.music_vp);//fragment
    }

    //初始化控件
    private void initWidget(){
        onlineMusicBannerAdapter = new OnlineMusicBannerAdapter(this);
        music_icon_vp.setAdapter(onlineMusicBannerAdapter);

        music_icon_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                banner_dots_view.setDotsCurrent(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        onlineMusicFragment = OnlineMusicFragment.newInstance();

        downloadMusicFragment = DownloadMusicFragment.newInstance();

        musicListFragment = MusicListFragment.newInstance(MusicListFragment.MusicType.NATIVE);

        // With three pages, a limit of 2 keeps every fragment alive whichever tab is shown.
        music_vp.setOffscreenPageLimit(2);//预加载3页

        music_vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {

                // isKITKAT returns false, so this branch is not taken. When isVlogu or isMymovie
                // is set, only Featured and Downloaded are shown; otherwise all three tabs are.
                if (isKITKAT()) {
                    return 1;
                }

                if(MusicSysConfig.isVlogu || MusicSysConfig.isMymovie) {
                    return 2;
                }

                return 3;
            }

            @Override
            public Fragment getItem(int position) {

                if (isKITKAT()) {
                    return musicListFragment;
                }

                if (position == 0) {
                    return onlineMusicFragment;
                }
                if (position == 1) {
                    return downloadMusicFragment;
                }
                if (position == 2) {
                    return musicListFragment;
                }
                return null;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Positions 0 to 2 line up with the three titles added in initData.
                return titleList.get(position);
            }

        });

        // Set before the listener below is added, so selectTap is not called for the first page.
        music_vp.setCurrentItem(0);
        music_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                CurrentItem = position;
                //当前tab选中时刷新

                if (handler != null) {
                    // 200 ms after any tab change, both the local list and download fragments are
                    // stopped, whichever tab was picked; selectTap below runs at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (musicListFragment != null)
                                musicListFragment.stop();
                            if (downloadMusicFragment != null)
                                downloadMusicFragment.stop();
                        }
                    }, 200);
                }
                selectTap(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tabs take their labels from getPageTitle and follow the pager in both directions.
        music_item_tb.setupWithViewPager(music_vp);
        if ("de".equals(Locale.getDefault().getLanguage())) {

        }
        if (MusicSysConfig.isArabic) {
            setScaleBack();
        }

        music_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (musicListFragment != null)
                    musicListFragment.stop();
                if (downloadMusicFragment != null)
                    downloadMusicFragment.stop();
                finish();
            }
        });

    }

    /**
     * 设置Adapter点击事件
     */
    private void initListener()
    {
        onlineMusicBannerAdapter.setListener(new OnlineMusicBannerAdapter.OnlineMusicBannerListener() {
            @Override
            public void onItemClick(String title, int id){
                BannerDetailsActivity.getBannerDetailsInstance(FindOnlineMusicActivity.context,title,id);
            }
        });
    }

    //网络请求回调后刷新banner
    final void refreshUI(){

        // Copied into a local so that onDestroy nulling the field between the check and post
        // cannot cause a null dereference.
        Handler h = handler;
        if(h != null){
            h.post(new Runnable() {
                @Override
                public void run() {
                    if (onlineMusicBannerAdapter != null) {
                        onlineMusicBannerAdapter.setData(musicIcon);
                    }
                    if (banner_dots_view != null) {
                        banner_dots_view.setDotsCount(musicIcon.size());
                    }
                }
            });
        }
    }

    private boolean isKITKAT(){
        return false;
    }

    /**
     * 切换tab时停止或刷新对应页面
     */
   private void selectTap(int position)
    {
        // Leaving a tab stops its playback.
        if (position== CurrentItem_Featured)
        {
            if (downloadMusicFragment!=null)
                downloadMusicFragment.stop();
        }
        else if (position == CurrentItem_Download)
        {
            if (musicListFragment!=null)
                musicListFragment.stop();
            //选择下载音乐
            if (downloadMusicFragment !=null)
            {
                // Switching to Downloaded also refreshes that fragment's list.
                downloadMusicFragment.upData();
            }
            if(onlineMusicFragment!=null)
                onlineMusicFragment.stop();
        }
        else if (position == CurrentItem_Mymusic)
        {
            if(onlineMusicFragment!=null)
                onlineMusicFragment.stop();
        }

    }
    private void setScaleBack() {
        //阿拉伯下返回键水平翻转
        add_music = (ImageView) findViewById(R.id.add_music);

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_arrow_back);
        // The blank bitmap has the source's size and config, so the mirrored image is a drop-in
        // replacement.
        Bitmap flippedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(flippedBitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);
        Matrix m = new Matrix();
        m.setScale(-1, 1);   //镜像水平翻转
        // Scaling by -1 maps x into negative space and the translate shifts it back; for a width
        // of 48, x=10 becomes -10 and then 38.
        m.postTranslate(bitmap.getWidth(), 0);  //平移
        canvas.drawBitmap(bitmap, m, p);
        add_music.setImageBitmap(flippedBitmap);
    }

    /**
     * 加载Max 编辑页原生广告
     */
    private void loadMaxAD()
    {

        MaxAdManger maxAdManger = MaxAdManger.getInstance();
        if (maxAdManger != null)
        {
            //加载原生广告
            maxAdManger.loadMaxEditNativeAd(adView, this, () -> {
                //然后加载Banner广告
                maxAdManger.loadMaxBannerAd(bannerAD, adView, -1, -1,
                        getResources().getColor(R.color.vlogu_ad_bg_color),() -> {
                            // The ad callbacks check isDestroyed before touching adView.
                            if (this.isDestroyed()){
                                return;
                            }
                            adView.setVisibility(View.GONE);
                });
            }, () -> {
                if (this.isDestroyed()){
                    return;
                }
                adView.setVisibility(View.VISIBLE);
            });
        }
    }
}
