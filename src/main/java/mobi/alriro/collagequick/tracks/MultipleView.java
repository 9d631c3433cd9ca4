/*
 * A scrolling timeline panel that stacks one VideoCutView row per material and shows a play
 * button, a "current / total" time label and a marker that slides across a strip in step with
 * playback. iniMultiple stores the project and shared PlayTime and lets a ViewCutListCreation fill
 * the row list, usually through createCutView, which wires each row's callbacks into seeking,
 * selection, scroll locking and thumbnail refresh. Playback runs as a 10 ms polling loop that
 * reads PlayTime and turns it into a marker offset; pause ends that loop. Seeks, selection, back,
 * play and pause are reported outward through the MultipleViewListener, which several paths check
 * for null.
 */
package mobi.alriro.collagequick.tracks;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;

import util.DensityUtils;
import mobi.alriro.collagequick.tracks.DisposeTack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.tracks.widgets.StreamerWidget;
import mobi.alriro.collagequick.tracks.widgets.ThumbnailWidget;
import mobi.alriro.collagequick.utils.MyScrollView;

/**
 * 项目:  mobi.alriro.collagequick
 * 包名:  mobi.alriro.collagequick.tracks
 */

public class MultipleView extends FrameLayout{

    private LinearLayout contentLayout;
    private LinearLayout ll_back;
    private TextView playTimeText;
    /**
     * Shared source of the current position, read by the label, the marker reset and the play
     * loop; it must be set by iniMultiple before the first layout.
     */
    private PlayTime playTime;
    private BaseProjectX projectX;
    private MyScrollView scrollView;
    /**
     * Filled by the creation callback; list order is row order, which iniSelectCutPos uses to work
     * out scroll height.
     */
    private List<VideoCutView> cutViews;
    private MultipleViewListener multipleViewListener;//播放监听
    /**
     * Read only in iniSelectCutPos, to find the row whose space material is the panel's selected
     * material when no row is selected yet.
     */
    private BasePanel nowSelectPanel;//当时选择，为了寻找当前编辑
    /**
     * Both the delayed selection scroll and every repaint loop tick are posted to this handler.
     */
    private Handler handler = new Handler();

    private SimpleDateFormat formatter1 ;// @"H:mm:ss"
    private SimpleDateFormat formatter2 ;// @"mm:ss"
    private SimpleDateFormat formatter3 ;// @"m:ss.SSS"

    /**
     * Chosen on each updatePlayTime call from the project duration, so both halves of the label
     * share one format.
     */
    private SimpleDateFormat nowFormatter;//当前时间格式

    private DisposeTack disposeTack;
    /**
     * The single row drawn as selected, or null when none is.
     */
    private VideoCutView selectCut;
    //播放的按钮
    private View playButton;
    private ImageView playImage;
    //播放时间戳，播放移动的控制
    private FrameLayout timestampLayout;
    private View timestampView;//移动view
    /**
     * The marker's own layout params, reused: changing leftMargin and setting them again moves the
     * marker.
     */
    private FrameLayout.LayoutParams timestampParams;
    /* 控制播放动画 */
    private ValueAnimator playAnimator;

    public MultipleView(@NonNull Context context) {
        super(context);
        initView();
    }

    /* 刷新时间戳 */
    private void restTimestamp(){
        restTimestamp(playTime.getTimestamp());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs once, on the first size change. Posting defers the reset until after this layout
        // pass, when timestampLayout has its width.
        if(isCreate){
            isCreate = false;
            post(new Runnable() {
                @Override
                public void run() {
                    restTimestamp();
                }
            });
        }
    }

    /**
     * Maps a time onto 0..strip width by placing an unstarted linear animator at that time and
     * reading its value. Example: width 600 px, duration 10000 ms, time 2500 ms gives a leftMargin
     * of 150 px.
     */
    private void restTimestamp(long time){
        ValueAnimator animator=ValueAnimator.ofFloat(0,timestampLayout.getWidth());
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(projectX.getDuration());
        animator.setCurrentPlayTime(time);
        float distance =(float) animator.getAnimatedValue();
        timestampParams.leftMargin = (int)distance;
        timestampView.setLayoutParams(timestampParams);
    }

    public MultipleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /* 刷新时间轴 */
    private void restTotalTime(){
        // Rewinds playback to 0, refreshes the label, lets each row recompute for the new total,
        // then puts the marker back at the start.
        multipleViewListener.seekToTime(0);
        updatePlayTime();
        for(VideoCutView view:cutViews){
            view.onUpdatedTotalTime();
        }
        restTimestamp();
    }

    /**
     * Toggles selection: picking a different row clears the old one, marks the new one and reports
     * its material's index within its parent; picking the selected row again clears it and reports
     * -1. When both are null nothing happens.
     */
    private void selectACutView(VideoCutView selectView) {
        if(selectCut !=selectView){
            if(selectCut !=null){
                selectCut.setSelectChoose(false);
            }
            selectCut = selectView;
            selectCut.setSelectChoose(true);

            if(multipleViewListener !=null){
                BaseMaterial spaceMaterial = selectCut.getSpaceMaterial();
                // An index is reported only when the material is attached to a parent.
                if(spaceMaterial !=null && spaceMaterial.getParent() !=null){
                    multipleViewListener.onSelectedSpaceIndex(spaceMaterial.getParent().getIndexOfChild(spaceMaterial));
                }
            }
        }else{
            if(selectView !=null){
                selectCut = null;
                selectView.setSelectChoose(false);
                if(multipleViewListener !=null){
                    BaseMaterial spaceMaterial = selectView.getSpaceMaterial();
                    if(spaceMaterial !=null && spaceMaterial.getParent() !=null){
                        multipleViewListener.onSelectedSpaceIndex(-1);
                    }
                }
            }
        }
    }


    private void setFadeHideAnimToView(View view){
        if(view != null){
            Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.hide_anim);
            anim.setInterpolator(new DecelerateInterpolator());
            // Clearing first keeps a previous fade from staying attached next to the new one.
            view.clearAnimation();
            view.setAnimation(anim);
        }
    }

    private void setFadeShowAnimToView(View view){
        if(view != null){
            Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.show_anim);
            anim.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(anim);
        }
    }

    /**
     * With true, visible rows switch thumbnails to exact lookup, their icon data is gathered and
     * the pool drops any data not in that list; with false, every row's thumbnails switch to rough
     * lookup.
     */
    private void updateIcons(boolean needIcon) {
        if(needIcon){
            List<VideoTrackIconPool.VideoIconData>iconDatas = new ArrayList<>();
            for(VideoCutView cut:cutViews){
                TrackStreamer streamer = cut.getTrackStreamer();
                // A row without a streamer ends the method here, so the pool cleanup below does
                // not run on that pass.
                if(streamer == null)return;
                if(streamer.isVisible()){
                    for(StreamerWidget widget:streamer.getWidgets()){
                        if(widget instanceof ThumbnailWidget){
                            ThumbnailWidget thumb= (ThumbnailWidget) widget;
                            thumb.setRoughFind(false);
                            List<VideoTrackIconPool.VideoIconData> datas = thumb.updateVideoIcons();
                            if(datas !=null && datas.size()>0){
                                iconDatas.addAll(datas);
                            }
                        }
                    }
                }
            }
            VideoTrackIconPool.getInstance().clearUselessData(iconDatas);

        }else{
            for(VideoCutView cut:cutViews){
                TrackStreamer streamer = cut.getTrackStreamer();
                // Stops at the first row without a streamer; later rows keep their earlier lookup
                // mode.
                if(streamer == null)break;
                for(StreamerWidget widget:streamer.getWidgets()){
                    if(widget instanceof ThumbnailWidget){
                        ThumbnailWidget thumb= (ThumbnailWidget) widget;
                        thumb.setRoughFind(true);
                    }
                }
            }
        }
    }

    /**
     * Receives the empty row list from iniMultiple and is expected to add the rows to it.
     */
    public static interface ViewCutListCreation{
        void fill(List<VideoCutView> cuts);
    }

    /**
     * Appends a row sized to the thumbnail height plus 10 dp to the content column and initialises
     * its tracks; it does not add the row to cutViews, so the caller must. All rows share one
     * DisposeTack. projectX must already be set, which iniMultiple does before calling fill.
     */
    public VideoCutView createCutView(@Nullable SpaceMaterial space, BaseMaterial material){
        VideoCutView cut = new VideoCutView(getContext());

        int cutHeight = MaterialTracks.getTracksThumbHeight()+DensityUtils.dip2px(getContext(), 10f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,cutHeight);
        contentLayout.addView(cut,params);

        cut.iniTracks(projectX,space,material);
        cut.setDisposeTack(disposeTack);
        cut.setTracksListener(new VideoCutView.MultipleTracksListener() {
            @Override
            public void onPausePlay() {
            }

            @Override
            public void seekPlayTime(long time,boolean scroll) {
                // Without a listener the seek is dropped and the marker stays where it is.
                if(multipleViewListener !=null){
                    multipleViewListener.seekToTime(time);
                    restTimestamp(time);
                }
            }

            @Override
            public void selected(VideoCutView me) {
                // Selecting a row also pauses playback.
                selectACutView(me);
                pause();
            }

            @Override
            public void startScrolling() {
                // The outer scroll view stops scrolling while a row handles its own drag, and
                // scrolling comes back in endScrolling.
                scrollView.setScroll(false);
            }

            @Override
            public void endScrolling() {
                scrollView.setScroll(true);
            }

            @Override
            public void updateTracksVisible(boolean show) {
                updateIcons(show);
            }
        });
        return cut;
    }

    /**
     * Vertical drag distance, in pixels, on the back strip that counts as a back gesture.
     */
    private int mTouchSlop = 50;
    private int mLastMotionY = 0;
    /**
     * Keeps onBack to at most one call per touch gesture on the back strip.
     */
    private boolean backCalled = false;
    /** 是否是第一次创建 */
    private boolean isCreate = true;

    public static interface MultipleViewListener{
        void seekToTime(long time);
        void onSelectedSpaceIndex(int index);
        void onBack();
        void onPlay();
        void onPause();
    }

    /**
     * Order matters: projectX and playTime are stored before fill so rows can use them, and the
     * thumbnail capture size is then set from the final row count.
     */
    public void iniMultiple(BaseProjectX projectX,PlayTime playTime,ViewCutListCreation creation) {
        this.projectX = projectX;
        this.playTime = playTime;
        cutViews = new ArrayList<>();
        creation.fill(cutViews);
        MaterialTracks.resetThumbCaptureSize(cutViews.size());
        updatePlayTime();
    }

    public void iniSelectCutPos(){
        // The 300 ms delay lets the rows be laid out so their heights are non-zero.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(nowSelectPanel !=null && selectCut == null){
                    // If several rows match, the last one wins.
                    for(VideoCutView view:cutViews){
                        if(view.getSpaceMaterial() == nowSelectPanel.getSelectMaterial()){
                            selectCut = view;
                        }
                    }
                }
                // Example: height 1000 px, 80 dp = 240 px at density 3, so scrollHeight is 760;
                // with 200 px rows and index 6, selectHeight is (6-1)*200 = 1000, which is above
                // 760, so the view scrolls to 240.
                int scrollHeight = getHeight() - DensityUtils.dip2px(getContext(),80f);
                int index = cutViews.indexOf(selectCut);
                if(index >= 0){
                    selectCut.setSelectChoose(true);
                    int selectHeight = (index-1)*selectCut.getHeight() ;
                    if(selectHeight>scrollHeight){
                        scrollView.smoothScrollTo(0,selectHeight-scrollHeight);
                    }
                }
            }
        },300);
    }

    public void initView(){
        LayoutInflater inflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_multiple_view,this,true);
        contentLayout = findViewById(R.id.multiple_content);
        scrollView = findViewById(R.id.scroll_view);
        playTimeText = findViewById(R.id.txt_play_time);
        playTimeText.setTypeface(CollageQuickApplication.TimeFont);
        Locale locale = Locale.US;
        // GMT+0 makes millisecond counts format as durations instead of local clock times; 3725000
        // ms under "H:mm:ss" shows "1:02:05".
        formatter1 = new SimpleDateFormat("H:mm:ss", locale);
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        formatter2 = new SimpleDateFormat("mm:ss", locale);
        formatter2.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        formatter3 = new SimpleDateFormat("m:ss.SSS", locale);
        formatter3.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        ll_back =  findViewById(R.id.ll_back);

        playButton = findViewById(R.id.btn_play);
        playImage = findViewById(R.id.img_play);
        //播放监听
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        //播放位置
        timestampLayout = findViewById(R.id.ll_play_timestamp);
        timestampView = findViewById(R.id.play_timestamp);
        timestampParams = (FrameLayout.LayoutParams) timestampView.getLayoutParams();

        disposeTack = new DisposeTack();

        ll_back.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Down records the start Y and arms a new gesture.
                        mLastMotionY = (int) event.getY();
                        backCalled = false;
                        return true;
                    }
                    // Up and cancel fire onBack if no drag already did; otherwise they fall
                    // through to the move case and end up returning true.
                    case MotionEvent.ACTION_UP: {
                        if(multipleViewListener !=null && !backCalled){
                            multipleViewListener.onBack();
                            return true;
                        }
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        if(multipleViewListener !=null && !backCalled){
                            multipleViewListener.onBack();
                            return true;
                        }
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // A vertical move past the slop fires onBack once, and backCalled stops up
                        // or cancel from firing it again.
                        if (!backCalled && Math.abs((int) (event.getY() - mLastMotionY)) > mTouchSlop) {//确保有移动的手势
                            if (multipleViewListener != null) {
                                backCalled = true;
                                multipleViewListener.onBack();
                            }
                        }
                        return true;
                    }
                }
                // Any other action is left unhandled.
                return false;
            }
        });
    }

    public void updatePlayTime(){
        long timeStamp = playTime.getTimestamp();
        long totalTime = projectX.getDuration();
        if(totalTime < 0){
            totalTime = 0;
        }
        // The format follows the total length so both halves of the text match. Under 60000 ms
        // "m:ss.SSS" is used, so 5300 ms shows "0:05.300". Under 3600000 ms "mm:ss" is used, and
        // "H:mm:ss" otherwise.
        if(totalTime < 60000) {
            // 毫秒
            nowFormatter = formatter3;
        }else if (totalTime < 3600000) {
            nowFormatter = formatter2;
        }else {
            nowFormatter = formatter1;
        }

        // A negative position shows as zero.
        if(timeStamp <0){
            timeStamp = 0;
        }

        String startTime = nowFormatter.format(timeStamp);
        String endTime = nowFormatter.format(totalTime);

        playTimeText.setText(startTime+" / "+endTime);
    }

    public void pause() {
        // The image swap and the click rebinding keep the button's icon and action matched to the
        // playback state.
        playImage.setImageResource(R.mipmap.img_stop);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        if(multipleViewListener !=null){
            multipleViewListener.onPause();
        }
        // The pending loop tick sees null and stops without rescheduling.
        playAnimator = null;
    }

    public void play() {
        playImage.setImageResource(R.mipmap.img_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });

        if(multipleViewListener !=null){
            multipleViewListener.onPlay();
        }

        // With a negative duration the listener has already been told to play, but no marker loop
        // starts.
        long totalTime = projectX.getDuration();
        if(totalTime <0){
            return;
        }

       // Width is read once here; if the strip is resized during playback the mapping keeps the
       // old width until play is called again.
       playAnimator=ValueAnimator.ofFloat(0,timestampLayout.getWidth());

        playAnimator.setInterpolator(new LinearInterpolator());
        playAnimator.setDuration(totalTime);
        if(selectCut !=null){
            selectCut.setScrollStartTime(false);
            selectCut.invalidate();
        }
        // Every 10 ms reads the current position, moves the marker and schedules itself again. It
        // stops for good when the animator is null or the view is not VISIBLE; a hidden view does
        // not resume the loop by itself.
        runInMainAndRepaint(new Runnable() {
            @Override
            public void run() {
                if(playAnimator == null ||getVisibility() !=View.VISIBLE)return;
                long timestamp = playTime.getTimestamp();
                playAnimator.setCurrentPlayTime(timestamp);
                //时间戳移动
                float distance =(float) playAnimator.getAnimatedValue();
                timestampParams.leftMargin = (int)distance;
                timestampView.setLayoutParams(timestampParams);

                runInMainAndRepaint(this,10);
            }
        },10);
    }

    /**
     * 释放
     */
    public void release(){
        // Frees the shared thumbnail icon pool and frame capture singletons.
        VideoTrackIconPool.getInstance().release();
        ThumbVideoFrameCapture.getInstance().release();
    }

    /**
     * Runs the task on the handler's thread after the delay, then asks the view to redraw.
     */
    public void runInMainAndRepaint(final Runnable run, long delay){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                run.run();
                invalidate();
            }
        },delay);
    }

    public void setClickPlayListener(MultipleViewListener listener){
        // This listener receives seeks, selection changes, back, play and pause; without it those
        // events are dropped.
        this.multipleViewListener = listener;
    }

    public void setNowSelectPanel(BasePanel selectPanel){
        this.nowSelectPanel = selectPanel;
    }
}
