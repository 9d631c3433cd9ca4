/*
 * A panel that sets one shared display duration for every item in the project's video layer
 * through a seek bar. The constructor reads the first item's length and builds an accelerating
 * ValueAnimator that maps seek bar progress to milliseconds between the min and max bounds. A
 * background thread then finds the progress that matches the current length before the change
 * listener is attached. On release, a worker thread sets each item's end time to its start plus
 * the chosen length, notifies the project and calls onUpdatePhotoTime on the UI thread. The
 * adjustThread field serves as a busy flag: MyThread clears it when done, and a new apply job
 * starts only while it is null.
 */
package mobi.alriro.collagequick.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;

import java.util.Locale;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SlideProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class PhotoTimeAdjustView extends FrameLayout {
	
	/**
	 * Each progress value is used directly as the animator's play time in milliseconds, so it goes
	 * through the animator to become a duration.
	 */
	private SeekBar durSeekbar;
	
	/**
	 * Bounds in seconds; maxTimeSecs is raised to the media length when that is longer than 30 s.
	 */
	private static final float MIN_TIME_SECS = 0.5f;
	private static final float MAX_TIME_SECS = 30f;
	
	private float minTimeSecs = MIN_TIME_SECS;
	private float maxTimeSecs = MAX_TIME_SECS;
	TimeAdjustListener timeAdjustListener;
	
	TextView  durTimeTxt ;
	
	/**
	 * Duration in ms of the first video-layer item; it stays at 2000 if that item is null.
	 */
	long durTime = 1000*2;// 媒体时长
	/**
	 * -1 means the bar has not moved yet, so applying uses durTime instead.
	 */
	long setDurTime=-1;//设置时长
	/**
	 * Never started; it is only used as a lookup table through setCurrentPlayTime.
	 */
	ValueAnimator timeAnimator;

	/**
	 * Holds the running worker; a non-null value blocks a new apply job from starting.
	 */
	Thread adjustThread;
	/**
	 * Vertical drag distance in pixels that counts as a back gesture.
	 */
	private int mTouchSlop = 50;
	private int mLastMotionY = 0;
	private boolean mBackFired = false;
	private LinearLayout ll_back;
	private SlideProjectX projectX;

	public PhotoTimeAdjustView(Context context,SlideProjectX projectX) {
		super(context);
		this.projectX=projectX;
		iniView();
		// Only child 0 is read; if it is null, the defaults stay and no seek bar listener is ever
		// attached.
		BaseMaterial vItem = projectX.getVideoLayer().getChild(0);
		if (vItem==null){
			return;
		}
		durTime=vItem.getDuration();
		// Example: a 45000 ms item exceeds 30000, so maxTimeSecs becomes 45 and the right label
		// reads "45.0s".
		if (durTime>MAX_TIME_SECS*1000f){
			maxTimeSecs=durTime/1000f;
		}
		String timeStr = formatterTime(durTime) + "s";
		durTimeTxt.setText(timeStr);
		TextView txt_01s= (TextView) findViewById(R.id.txt_01s);
		TextView txt_10s= (TextView) findViewById(R.id.txt_10s);
		txt_01s.setText(minTimeSecs +"s");
		txt_10s.setText(maxTimeSecs+"s");
		// Example with the default range of 500 to 30000 ms: at play time 500 of 1000 the fraction
		// is 0.5, the accelerate curve gives 0.25, and the value is 500 + 0.25 × 29500 = 7875 ms.
		timeAnimator= ValueAnimator.ofInt((int) (minTimeSecs * 1000), (int) (maxTimeSecs * 1000));
		timeAnimator.setDuration(1000);
		timeAnimator.setInterpolator(new AccelerateInterpolator());
		// Find the seek bar position whose animated value first reaches the current duration
		adjustThread=new MyThread(()->{
			// Steps play time 0..1000 and keeps the first step whose value reaches durTime; it
			// stays -1 only if no step does. A durTime below the minimum matches at step 0.
			int progress=-1;
			for (int i=0;i<=1000;i++){
				if (progress==-1){
					timeAnimator.setCurrentPlayTime(i);
					if ((int)timeAnimator.getAnimatedValue()>=durTime){
						progress=i;
					}
				}else {
					break;
				}
			}
			// Effectively final copy so the posted lambda can capture it.
			final int result = progress;
			// Runs on the UI thread. The progress is set before the listener is attached, so this
			// initial position neither sets setDurTime nor rewrites the label.
			post(()->{
				durSeekbar.setProgress(result);
				durSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(final SeekBar seekBar) {
						// A release while an earlier apply job is still running is ignored.
						if (adjustThread==null){
							adjustThread = new MyThread(() -> {
								long setTime=setDurTime==-1?durTime:setDurTime;
								MaterialGroup vInfo = projectX.getVideoLayer();
								// Auto-notify is off during the loop, so the per-item end-time
								// changes reach listeners as the single event sent below.
								projectX.disableAutoNotifyChange();
								for (int i = 0; i < vInfo.getChildSize(); i++) {
									BaseMaterial v = vInfo.getChild(i);
									v.setEndTime(v.getStartTime()+setTime);
								}
								projectX.enableAutoNotifyChange();
								ProjectX.ProjectEvent event=ProjectX.ProjectEvent.MATERIAL_CHANGE;
								event.setTag("cancel_save_to_draft");
								projectX.notifyProjectEvent(event);
								// The listener is called back on the UI thread after the project
								// event is sent.
								post(()->timeAdjustListener.onUpdatePhotoTime());
							});
							adjustThread.start();
						}
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// fromUser is not checked, so programmatic progress changes also update
						// setDurTime and the label.
						timeAnimator.setCurrentPlayTime(progress);
						setDurTime = (int) timeAnimator.getAnimatedValue();
						String timeStr = formatterTime(setDurTime) + "s";
						durTimeTxt.setText(timeStr);
					}
				});
			});
		});
		adjustThread.start();
		
	}
	
	private void iniView() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_time_seek_bar, this, true);
		// The empty listener makes the root clickable, so taps on it are consumed instead of
		// falling through to views beneath.
		findViewById(R.id.root_layout).setOnClickListener(v -> {

		});
		durSeekbar= (SeekBar) findViewById(R.id.seek_bar);
		durTimeTxt= (TextView) findViewById(R.id.pic_dur_time_txt);
		setTextface(R.id.txt_01s);
		setTextface(R.id.txt_10s);
		durTimeTxt.setTypeface(CollageQuickApplication.TextFont);
		CollageQuickApplication.setBoldFont((TextView) findViewById(R.id.dur_txt));
		ll_back= (LinearLayout) findViewById(R.id.ll_back);
		// Returning true on DOWN is what lets MOVE and UP reach this listener. A vertical drag
		// past mTouchSlop px, or lifting the finger, calls onBack, at most once per gesture.
		ll_back.setOnTouchListener((v, event) -> {
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					mLastMotionY = (int)event.getY();
					mBackFired = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// The offset is measured from the DOWN position, not from the previous MOVE,
					// because mLastMotionY is only set on DOWN.
					int dy = (int)(event.getY() - mLastMotionY);
					if (!mBackFired && Math.abs(dy)>mTouchSlop){
						mBackFired = true;
						if (timeAdjustListener!=null){
							timeAdjustListener.onBack();
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (!mBackFired && timeAdjustListener!=null){
						timeAdjustListener.onBack();
						return true;
					}
					break;
				default:
					return false;
			}
			return true;
		});
	}
	
	private void setTextface(int id){
		CollageQuickApplication.setBoldFont((TextView) findViewById(id));
	}
	/**
	 * Whole seconds padded to two digits, then milliseconds to three; e.g. 7875 gives "07.875" and
	 * 65000 gives "65.000". Fractional milliseconds are truncated.
	 */
	public String formatterTime(double proTime) {
		long ms = (long) proTime;
		return String.format(Locale.US, "%02d.%03d", ms / 1000, ms % 1000);
	}
	
	public void setTimeAdjustListener(TimeAdjustListener timeAdjustListener) {
		this.timeAdjustListener = timeAdjustListener;
	}
	
	public interface TimeAdjustListener {
		void onUpdatePhotoTime();
		void onBack();
	}
	/**
	 * Runs its runnable and then clears adjustThread, releasing the busy flag for the next job.
	 */
	class MyThread extends Thread{
		private final Runnable runnable;
		public MyThread(Runnable runnable) {
			this.runnable=runnable;
		}
		@Override
		public void run() {
			super.run();
			if (runnable!=null){
				runnable.run();
			}
			adjustThread=null;
		}
	}
	
}
