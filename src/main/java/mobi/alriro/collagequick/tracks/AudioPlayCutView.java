/*
 * A panel that shows one audio track's cut view, a play/pause button, a "current / total" time
 * label and a marker whose left margin follows playback. The view does not play audio itself. It
 * reports button and gesture events through PlayCutListener, and while playing it polls the shared
 * PlayTime every 10 ms, turning the timestamp into pixels along timestampLayout. Both constructors
 * run initView, and iniMultiple must supply projectX and playTime before play, updatePlayTime or
 * the first size change, since all of these read them. release stops the polling and frees the
 * audio DB pool and the cut view.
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
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import mobi.alriro.collagequick.tracks.DisposeTack;
import util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;

/**
 * 音乐播放剪切view
 */
public class AudioPlayCutView extends FrameLayout {
	private View playButton;
	private ImageView playImage;
	private TextView playTimeText;

	private LinearLayout contentLayout;

	/**
	 * Created once in initView and handed to each cut view built in createCutView.
	 */
	private DisposeTack disposeTack;

	/**
	 * Bound to the looper of the thread that constructed the view. Every delayed task posted by
	 * runInMainAndRepaint runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * Non-null only between play and pause or release. The polling runnable checks it on each tick
	 * and stops rescheduling once it is null.
	 */
	private ValueAnimator playAnimator;
	private FrameLayout.LayoutParams timestampParams;
	/**
	 * nowFormatter points at one of the other three, chosen by the total duration in
	 * updatePlayTime.
	 */
	private SimpleDateFormat nowFormatter, formatter1, formatter2, formatter3;
	private PlayTime playTime;

	//初始timestamp长度
	private FrameLayout timestampLayout;
	private View timestampView;
	/**
	 * Makes restTimestamp run only on the first onSizeChanged.
	 */
	private boolean isCreate = true;

	private LinearLayout ll_back;

	private BaseProjectX projectX;

	/**
	 * 播放剪切view的回调事件
	 */
	public interface PlayCutListener {
		void onPause();
		void onPlay();
		void seekToStart();
		void onBack();
	}

	public void setClickPlayListener(PlayCutListener listener) {
		this.playCutListener = listener;
	}

	private PlayCutListener playCutListener;

	private AudioCutView audioCutView;

	public AudioPlayCutView(@NonNull Context context) {
		super(context);
		initView();
	}

	public AudioPlayCutView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Adds a cut view to contentLayout with a height of the track thumbnail plus 10dp, binds it to
	 * the material and the shared DisposeTack, and routes its events. A seek asks the listener to
	 * go to the start, and a selection pauses playback.
	 */
	private AudioCutView createCutView(BaseMaterial baseMaterial) {
		AudioCutView newCutView = new AudioCutView(getContext());

		int height = MaterialTracks.getTracksThumbHeight() + DensityUtils.dp2px(getContext(),10);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		contentLayout.addView(newCutView, layoutParams);

		newCutView.iniTracks(projectX, baseMaterial);

		newCutView.setDisposeTack(disposeTack);
		newCutView.setTracksListener(new AudioCutView.MultipleTracksListener() {
			@Override
			public void seekPlayTime(long currentPlayTime, boolean isSeek) {
				if(playCutListener != null) {
					playCutListener.seekToStart();
					// Checked after seekToStart, so it reads the timestamp as the listener left
					// it. If that is still non-zero, the marker is moved to the left edge.
					if(playTime.getTimestamp() != 0){
						timestampParams.leftMargin = 0;
						timestampView.setLayoutParams(timestampParams);
					}
				}
			}

			@Override
			public void endScrolling() {

			}

			@Override
			public void selected(AudioCutView audioCutView) {
				//暂停
				pause();
			}

			@Override
			public void startScrolling() {

			}

			@Override
			public void onPausePlay() {

			}

			@Override
			public void updateTracksVisible(boolean isShow) {

			}
		});
		return newCutView;
	}

	/**
	 * 重置播放时间
	 */
	private void restTimestamp() {
		// A negative project duration leaves the marker where it is.
		if(projectX.getDuration() < 0){
			return;
		}
		// The animator is never started. It serves only as a linear map from time to pixels. For
		// example, a width of 600, a duration of 30000 and a timestamp of 7500 give a value of
		// 150, which becomes leftMargin 150.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, (float) timestampLayout.getWidth());
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.setDuration(projectX.getDuration());

		valueAnimator.setCurrentPlayTime(playTime.getTimestamp());

		float margin = (float) valueAnimator.getAnimatedValue();
		timestampParams.leftMargin = (int) margin;
		timestampView.setLayoutParams(timestampParams);
	}

	/**
	 * 设置淡出动画
	 * @param view
	 */
	private void setFadeHideAnimToView(View view) {
		if(view == null){
			return;
		}
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_anim);
		animation.setInterpolator(new DecelerateInterpolator());
		view.clearAnimation();
		view.setAnimation(animation);
	}

	/**
	 * 设置淡入动画
	 * @param view
	 */
	private void setFadeShowAnimToView(View view) {
		if(view == null){
			return;
		}
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.show_anim);
		animation.setInterpolator(new DecelerateInterpolator());
		view.clearAnimation();
		view.setAnimation(animation);
	}

	/**
	 * 延迟执行并刷新视图
	 * @param run
	 * @param delay
	 */
	public void runInMainAndRepaint(final Runnable run, long delay) {
		handler.postDelayed(() -> {
			run.run();
			AudioPlayCutView.this.invalidate();
		}, delay);
	}

	/**
	 * Uses only the first AudioMaterial among the root's direct children. If there is none, no cut
	 * view is added and audioCutView stays null. The time label is refreshed in both cases.
	 */
	public void iniMultiple(BaseProjectX projectX, PlayTime playTime) {
		this.projectX = projectX;
		this.playTime = playTime;

		AudioMaterial mediaPart = null;
		BaseMaterial rootPart = projectX.getRootMaterial();
		for (int i = 0; i < rootPart.getChildSize(); i++) {
			BaseMaterial part = rootPart.getChild(i);
			if(part instanceof AudioMaterial){
				mediaPart = (AudioMaterial) part;
				break;
			}
		}
		if(mediaPart != null){
			audioCutView = createCutView(mediaPart);
			audioCutView.setSelectChoose(true);
		}


		updatePlayTime();
	}

	/**
	 * Called from both constructors. It sets up views, formatters and listeners, but it reads no
	 * project data.
	 */
	public void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_audio_play_cut_view, this, true);

		contentLayout = findViewById(R.id.multiple_content);

		playTimeText = findViewById(R.id.txt_play_time);
		playTimeText.setTypeface(CollageQuickApplication.TimeFont);
		//播放时长展示格式
		formatter1 = new SimpleDateFormat("H:mm:ss", Locale.US);
		// With a GMT zone, a millisecond count formats as an elapsed duration. For example,
		// 3725000 becomes "1:02:05" under H:mm:ss, with no local offset added.
		formatter1.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		formatter2 = new SimpleDateFormat("mm:ss", Locale.US);
		formatter2.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		formatter3 = new SimpleDateFormat("m:ss.SSS", Locale.US);
		formatter3.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

		playButton = findViewById(R.id.btn_play);
		playImage = findViewById(R.id.img_play);
		// play and pause each swap this listener for the other, so the button toggles.
		playButton.setOnClickListener(view -> {
			//播放，点击切换为pause图标
			play();
		});

		//播放时间
		timestampLayout = findViewById(R.id.ll_play_timestamp);
		timestampView = findViewById(R.id.play_timestamp);
		// This is the view's own params object. Code changes leftMargin on it and then calls
		// setLayoutParams so the new margin is laid out.
		timestampParams = (FrameLayout.LayoutParams) timestampView.getLayoutParams();



		disposeTack = new DisposeTack();

		ll_back = findViewById(R.id.ll_back);
		// The first vertical move of more than mTouchSlop px, or else UP or CANCEL, calls onBack,
		// once per gesture.
		ll_back.setOnTouchListener((view, event) -> {
			int yMove;
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					mLastMotionY = (int) event.getY();
					backCalled = false;
					break;
				case MotionEvent.ACTION_MOVE:
					yMove = (int) (event.getY() - mLastMotionY);
					if (!backCalled && Math.abs(yMove) > mTouchSlop && playCutListener != null) {
						backCalled = true;
						playCutListener.onBack();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (!backCalled && playCutListener != null) {
						playCutListener.onBack();
					}
					break;
				default:
					// Other actions are not consumed.
					return false;
			}
			return true;
		});
	}

	/**
	 * Raw pixels, not scaled by density.
	 */
	private int mTouchSlop = 50;
	private int mLastMotionY = 0;
	private boolean backCalled = false;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(isCreate){
			isCreate = false;
			restTimestamp();
		}
	}

	/**
	 * 暂停事件
	 */
	public void pause() {
		playImage.setImageResource(R.mipmap.img_stop);
		playButton.setOnClickListener(view -> play());
		if(playCutListener != null) {
			playCutListener.onPause();
		}
		playAnimator = null;
	}

	/**
	 * 播放事件
	 */
	public void play() {
		playImage.setImageResource(R.mipmap.img_play);
		playButton.setOnClickListener(view -> pause());

		if(playCutListener != null) {
			playCutListener.onPlay();
		}

		// With a negative duration the listener is still told to play, but the marker does not
		// move.
		long duration = projectX.getDuration();
		if(duration < 0){
			return;
		}
		// The width is captured now, so a later resize is not seen until play is called again.
		playAnimator = ValueAnimator.ofFloat(0f, (float) timestampLayout.getWidth());
		playAnimator.setInterpolator(new LinearInterpolator());
		playAnimator.setDuration(duration);
		// Each tick maps the current timestamp to a margin and reposts itself 10 ms later. The
		// loop ends once playAnimator is null or the view is not VISIBLE, and then only play
		// starts it again.
		runInMainAndRepaint(new Runnable() {
			@Override
			public void run() {
				if(playAnimator == null){
					return;
				}
				if(AudioPlayCutView.this.getVisibility() != VISIBLE){
					return;
				}
				long time = playTime.getTimestamp();
				playAnimator.setCurrentPlayTime(time);
				float margin = (float) playAnimator.getAnimatedValue();
				timestampParams.leftMargin = (int) margin;
				timestampView.setLayoutParams(timestampParams);
				runInMainAndRepaint(this, 10);
			}
		}, 10);
	}

	//释放DB缓存池和剪切view
	public void release(){
		handler.removeCallbacksAndMessages(null);
		playAnimator = null;
		AudioTrackDbPool.getInstance().release();
		if(audioCutView != null){
			audioCutView.release();
		}
	}

	/**
	 * Negative current and total times are shown as 0. For example, 45300 ms against a total of
	 * 90000 uses mm:ss and shows "00:45 / 01:30".
	 */
	public void updatePlayTime(){
		long nowTime = playTime.getTimestamp();
		long totalTime = projectX.getDuration();
		if(totalTime < 0){
			totalTime = 0;
		}
		// The format follows the total length. Under a minute it uses m:ss.SSS, where S is
		// milliseconds, so 45300 ms shows as "0:45.300". Under an hour it uses mm:ss, and
		// otherwise H:mm:ss.
		if(totalTime < 60*1000){//一分钟以内
			nowFormatter = formatter3;
		}else if(totalTime < 3600*1000){//小时以内
			nowFormatter = formatter2;
		}else {
			nowFormatter = formatter1;
		}
		if(nowTime < 0){
			nowTime = 0;
		}
		String nowTimeStr = nowFormatter.format(nowTime);
		String totalTimeStr = nowFormatter.format(totalTime);
		playTimeText.setText(nowTimeStr+" / "+totalTimeStr);
	}


}
