/*
 * Shows the project's output duration and lets the user change it with a SeekBar, with a back
 * control alongside. setProjectX must run before updateTextState or updateImageState, because both
 * read projectTime and nowFormatter, which only that method sets. setProjectX picks a time format
 * from the maximum duration and builds a ValueAnimator that is never started. The animator serves
 * as a lookup from progress (0–1000) to a duration between minDur and maxDur along an accelerating
 * curve. The starting progress is searched for on the task runner and posted back through the
 * handler, and the seek listener is attached 100 ms later. While the user drags, durations are
 * written into projectTime. On release the project is updated, a MATERIAL_CHANGE event is sent,
 * the views are refreshed and the listener's seekToStart is called.
 */
package mobi.alriro.collagequick.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import biz.renvania.ffplayerlibx.ProjectX;

import mobi.alriro.collagequick.tracks.DisposeTack;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.activity.ProjectTime;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class LayoutTimeView extends RelativeLayout {

    /**
     * Created without a Looper argument, so it posts to the thread that built the view. The task
     * runner's work uses it to touch the SeekBar.
     */
    private Handler handler = new Handler();

    //最大视频长度
    private long maxDur;
    //最小长度
    private long minDur;
    //当前长度
    private long nowDur;
    //文本
    private SimpleDateFormat formatter1;
    private SimpleDateFormat formatter2;
    private SimpleDateFormat formatter3;
    SimpleDateFormat nowFormatter;

    ProjectTime projectTime;

    ValueAnimator timeAnimator;

    private SeekBar seekBar;

    /**
     * Equal to the animator's 1000 ms duration, so a progress step can be used directly as a play
     * time in milliseconds.
     */
    private static float seekMax=1000;
    private LinearLayout ll_exit;

    private LayoutTimeListener layoutTimeListener;

    TextView timeText;

    private ImageView outPicImage;

    public LayoutTimeView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_layout_time, this, true);
        ll_exit=findViewById(R.id.ll_back);
        outPicImage=findViewById(R.id.img_out_type);
        // Setting a click listener makes the top bar clickable, so taps on it are consumed here
        // rather than reaching views underneath.
        findViewById(R.id.rl_top).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Back fires once per gesture, on ACTION_UP or when the finger moves vertically more than mTouchSlop. DOWN
        // returns true so that later events keep arriving. Any other action returns false.
        ll_exit.setOnTouchListener((v, event) -> {
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionY = y;
                    mBackFired = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if(!mBackFired&&layoutTimeListener!=null){
                        layoutTimeListener.onBack();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaY = (int) (event.getY() - mLastMotionY);
                    if (!mBackFired && Math.abs(deltaY) > mTouchSlop) {
                        if(layoutTimeListener!=null){
                            // The flag is set before calling onBack so that the ACTION_UP that
                            // follows does not fire it a second time. The threshold is in raw
                            // pixels.
                            mBackFired = true;
                            layoutTimeListener.onBack();
                            return true;
                        }
                    }
                    break;
                default:
                    return false;
            }
            return true;
        });

        // The formatters use GMT so that a millisecond count formats as elapsed time, not local
        // clock time. For example, 75,000 ms formats as "01:15" with mm:ss and 5,250 ms as
        // "0:05.250" with m:ss.SSS.
        formatter1 = new SimpleDateFormat("H:mm:ss", Locale.US);
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        formatter2 = new SimpleDateFormat("mm:ss", Locale.US);
        formatter2.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        formatter3 = new SimpleDateFormat("m:ss.SSS", Locale.US);

        formatter3.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        timeText=findViewById(R.id.txt_max_time);

        CollageQuickApplication.setBoldFont(timeText);

        seekBar=findViewById(R.id.seek_bar);

    }

    public void setProjectX(BaseProjectX projectX, DisposeTack taskRunner, LayoutTimeListener layoutTimeListener){

        this.layoutTimeListener=layoutTimeListener;
        projectTime= projectX.getProjectTime();

        maxDur=projectTime.getMaxDuration();

        minDur=projectTime.getMinDuration();

        // Photo projects start the progress search from 0, so their seek bar opens at the start.
        if(projectTime.getProjectType()== ProjectTime.ProjectOutType.VIDEO){
            nowDur= projectTime.getDuration();
        }else {
            nowDur=0;
        }

        // The format is chosen by the maximum duration: under 60 s uses m:ss.SSS, under 1 h uses
        // mm:ss, and anything longer uses H:mm:ss.
        if(maxDur<60*1000){
            nowFormatter=formatter3;
        }else if(maxDur<3600*1000){
            nowFormatter=formatter2;
        }else{
            nowFormatter=formatter1;
        }

        // AccelerateInterpolator with its default factor eases as t², so progress 500 maps to
        // minDur + 0.25 × (maxDur − minDur). With minDur 0 and maxDur 60,000 that is 15,000 ms.
        timeAnimator=ValueAnimator.ofFloat(minDur,maxDur);
        timeAnimator.setDuration(1000);
        timeAnimator.setInterpolator(new AccelerateInterpolator());

        updateTextState();
        updateImageState();
        //异步计算当前时长对应的进度
        if(taskRunner!=null){
            taskRunner.execute(() -> {
                //进度
                float tProgress = nowDur;
                int index=0;
                // Linear scan for the smallest progress whose mapped duration reaches nowDur. In
                // the example above, nowDur 15,000 gives 500. Because progress 1000 maps to
                // maxDur, only a nowDur above maxDur runs off the end.
                while (index<=seekMax){
                    timeAnimator.setCurrentPlayTime(index);
                    float animatedValue = (float)timeAnimator.getAnimatedValue();
                    if(animatedValue>=tProgress){
                        break;
                    }
                    index++;
                }
                // -1 when no progress reaches the current duration
                if(index>seekMax){
                    index=-1;
                }
                int finalIndex = index;
                // The progress is set before the seek listener exists, and that listener also
                // ignores changes outside a drag, so this call does not write a duration back.
                handler.post(()-> seekBar.setProgress(finalIndex));

                handler.postDelayed(() -> seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    boolean isStart=false;
                    float setTime;

                    ProjectTime.ProjectOutType outType;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Filters out programmatic progress changes, so projectTime only changes
                        // between onStartTrackingTouch and onStopTrackingTouch.
                        if(!isStart){
                            return;
                        }
                        timeAnimator.setCurrentPlayTime(progress);
                        float animatedValue = (float)timeAnimator.getAnimatedValue();

                        setTime =animatedValue;
                        try {

                            projectTime.userSetDuration((long) setTime);

                            timeText.setTextColor(Color.WHITE);

                            // Shows the duration stored in projectTime rather than setTime, so the
                            // label reflects whatever projectTime accepted.
                            String format = nowFormatter.format(projectTime.getDuration());
                            timeText.setText(format);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        isStart=true;
                        // The output type at the start of the drag is kept so the post-release
                        // check can tell whether the drag turned a photo into a video.
                        outType=projectX.getProjectTime().getProjectType();

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        isStart=false;
                        // setTime keeps the last dragged value across touches and starts at 0. A
                        // release below 100 ms switches to photo output only when isOutPhoto
                        // allows it.
                        if(setTime<100&&projectTime.isOutPhoto()) {
                            projectTime.userSetProjectType(ProjectTime.ProjectOutType.PHOTO);
                        }
                        // The project time is recomputed before the event is sent, so event
                        // handlers see the new duration.
                        projectTime.updateProjectTime();

                        //按照时间更新
                        projectX.notifyProjectEvent(ProjectX.ProjectXEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));

                        // The refresh is posted so it runs after the current callback. A toast
                        // appears only when the type changed during this drag and ended as VIDEO.
                        post(()->{
                            updateTextState();
                            updateImageState();

                            if(layoutTimeListener!=null){
                                layoutTimeListener.seekToStart();
                            }

                            ProjectTime.ProjectOutType projectType = projectX.getProjectTime().getProjectType();
                            if(outType!=projectType&&projectType== ProjectTime.ProjectOutType.VIDEO){
                                Toast.makeText(getContext(), R.string.the_picture_will_be_turned_into_a_video,Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }),100);
            });
        }
    }

    public void updateImageState(){
        if(projectTime.getProjectType()== ProjectTime.ProjectOutType.VIDEO){
            outPicImage.setImageResource(R.mipmap.img_out_video);
        }else {
            outPicImage.setImageResource(R.mipmap.img_out_pic);
        }
    }

    /**
     * Video projects show their current duration in white. Other projects show the maximum
     * duration in grey.
     */
    public void updateTextState(){
        if(projectTime.getProjectType()== ProjectTime.ProjectOutType.VIDEO){
            timeText.setTextColor(Color.WHITE);
            String format = nowFormatter.format(projectTime.getDuration());
            timeText.setText(format);
        }else {
            String format = nowFormatter.format(projectTime.getMaxDuration());
            timeText.setTextColor(Color.parseColor("#989898"));
            timeText.setText(format);
        }
    }

    private int mTouchSlop=50;
    private int mLastMotionY=0;
    private boolean mBackFired=false;

    /**
     * onBack comes from the back control's touch handling, and seekToStart is called after every
     * seek bar release.
     */
    public interface LayoutTimeListener{
        void seekToStart();
        void onBack();
    }

}
