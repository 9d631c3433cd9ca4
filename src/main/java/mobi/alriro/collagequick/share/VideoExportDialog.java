/*
 * Lets the user pick an export resolution and then runs the save flow. Saving shows the activity's
 * progress dialog, runs templateMakerRun if it is set, adds a watermark, and takes a screenshot of
 * the play view. A background thread turns the screenshot into a 300-pixel-wide thumbnail with any
 * frame drawn on it and stores it in CroppedBitmapHolder. Back on the handler's thread an
 * interstitial is offered, and toShareActivity then opens a video or picture share screen. The
 * project is passed through static fields and the export config through the intent. The dialog
 * must be created before iniExport, which needs the formatters from onCreate, and iniExport or the
 * public save must supply the project, view and activity.
 */
package mobi.alriro.collagequick.share;

import holder.CroppedBitmapHolder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.exports.VideoExporter;

import util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.ActivityX;
import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;
import mobi.alriro.lib.ad.AdManger;

/**
 * 导出对话框
 *
 */
public class VideoExportDialog extends Dialog {
	private ActivityX activity;
	private BaseProjectX myProjectX;
	private VideoPlayViewX playView;
	//预览时间格式化
	private SimpleDateFormat formatter1, formatter2;
	/**
	 * Created with the dialog, so posted work runs on the thread that built the dialog.
	 */
	private Handler handler = new Handler();
	private boolean isScratch;
	private int outCount;
	public Runnable templateMakerRun;
	/**
	 * Set by save and cleared only in toShareActivity, so a second tap before the flow ends does
	 * nothing.
	 */
	private boolean isSaving;
	private boolean isMultiple;
	//视频信息
	private VideoExporter.ExportConfig outputConfig = new VideoExporter.ExportConfig();
	//低档清晰度
	private DPIItem dpiLow;
	//中档清晰度
	private DPIItem dpiMedium;
	//高档清晰度
	private DPIItem dpiHigh;
	//当前清晰度
	private DPIItem selectDPI;

	public VideoExportDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_vdieo_export);

		// Picks the three resolution tiers from the screen width. At 1080 px or wider, the medium
		// tier is DPI_1080 at 15.0, which select() turns into a bit rate of 15,000,000.
		int w = DensityUtils.getScreenWidth(getContext());
		if (w >= 1080) {
			dpiLow = new DPIItem(R.id.btn_low_dpi, R.id.img_low_done,
					R.id.txt_low_dpi, VideoOutputSize.DPI_720, 8.0F);
			dpiMedium = new DPIItem(R.id.btn_medium_dpi, R.id.img_medium_done,
					R.id.txt_medium_dpi, VideoOutputSize.DPI_1080, 15.0F);
			dpiHigh = new DPIItem(R.id.btn_high_dpi, R.id.img_high_done,
					R.id.txt_high_dpi, VideoOutputSize.DPI_1440, 21.0F);
		} else if (w >= 720) {
			dpiLow = new DPIItem(R.id.btn_low_dpi, R.id.img_low_done,
					R.id.txt_low_dpi, VideoOutputSize.DPI_640, 6.0F);
			dpiMedium = new DPIItem(R.id.btn_medium_dpi, R.id.img_medium_done,
					R.id.txt_medium_dpi, VideoOutputSize.DPI_720, 8.0F);
			dpiHigh = new DPIItem(R.id.btn_high_dpi, R.id.img_high_done,
					R.id.txt_high_dpi, VideoOutputSize.DPI_1080, 15.0F);
		} else {
			dpiLow = new DPIItem(R.id.btn_low_dpi, R.id.img_low_done,
					R.id.txt_low_dpi, VideoOutputSize.DPI_480, 4.0F);
			dpiMedium = new DPIItem(R.id.btn_medium_dpi, R.id.img_medium_done,
					R.id.txt_medium_dpi, VideoOutputSize.DPI_720, 8.0F);
			dpiHigh = new DPIItem(R.id.btn_high_dpi, R.id.img_high_done,
					R.id.txt_high_dpi, VideoOutputSize.DPI_960, 10.0F);
		}
		CollageQuickApplication.setBoldFont((TextView) findViewById(R.id.txt_title));
		CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.txt_total_time));
		CollageQuickApplication.setBoldFont((TextView) findViewById(R.id.btn_save));
		//帧率
		outputConfig.frameRate = 30.0F;
		//比特率
		dpiMedium.select();
		updateSelect();

		dpiLow.setOnClickListener(view -> {
			dpiLow.select();
			updateSelect();
		});
		dpiMedium.setOnClickListener(view -> {
			dpiMedium.select();
			updateSelect();
		});
		dpiHigh.setOnClickListener(view -> {
			dpiHigh.select();
			updateSelect();
		});

		findViewById(R.id.btn_back).setOnClickListener(v -> dismiss());
		findViewById(R.id.btn_save).setOnClickListener(v -> save());

		// Both formatters use GMT+00:00, so a duration in milliseconds formats as elapsed time
		// rather than local clock time.
		formatter1 = new SimpleDateFormat("H:mm:ss", Locale.US);
		formatter1.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		formatter2 = new SimpleDateFormat("mm:ss", Locale.US);
		formatter2.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
	}

	//初始化导出对话框
	public void iniExport(BaseProjectX projectX, VideoPlayViewX playView,
			ActivityX activity) {
		this.myProjectX = projectX;
		this.activity = activity;
		this.playView = playView;

		long allTime = projectX.getDuration();
		String totalTimeText = null;
		// Durations under one hour (3,600,000 ms) drop the hour field: 125,000 ms shows as
		// "02:05", while 3,725,000 ms shows as "1:02:05".
		if (allTime < 3600000L) {
			totalTimeText = formatter2.format(Long.valueOf(allTime));
		} else {
			totalTimeText = formatter1.format(Long.valueOf(allTime));
		}

		((TextView) findViewById(R.id.txt_total_time)).setText(getContext().getString(R.string.total_time) + "  " + totalTimeText);

	}


	/**
	 * Sets the same references as iniExport but skips the duration label, then starts the save
	 * flow.
	 */
	public void save(BaseProjectX projectX, VideoPlayViewX playView,
			ActivityX activity) {
		this.myProjectX = projectX;
		this.activity = activity;
		this.playView = playView;

		save();
	}

	public void setMultiple(boolean multiple) {
		isMultiple = multiple;
	}

	public void setOutCount(int outCount) {
		this.outCount = outCount;
	}

	public void setScratch(boolean scratch) {
		isScratch = scratch;
	}

	//跳转拼图导出页
	public void showSharePAct() {
		// Stops when the activity is gone. Unlike showShareXAct, this leaves the dialog showing.
		if (activity == null || activity.isDestroyed())
			return;

		activity.dismissProcessDialog();

		Intent intent = null;
		// Multiple mode passes no project. Otherwise the project goes through the target
		// activity's static inputProjectX, and scratch mode adds outCount.
		if (isMultiple) {
			intent = new Intent(activity, ShareActivityMult.class);
		} else {
			if (isScratch) {
				ShareActivityPP.inputProjectX = myProjectX;
				intent = new Intent(activity, ShareActivityPP.class);
				intent.putExtra("scratch_out_count_key", outCount);
			} else {
				ShareActivityP.inputProjectX = myProjectX;
				intent = new Intent(activity, ShareActivityP.class);
			}
		}

		intent.putExtra("ActivityType", "TemplateCollageActivity");
		activity.setInExport(true);
		activity.startActivity(intent);
	}

	//跳转视频导出页
	public void showShareXAct() {
		if (activity == null || activity.isDestroyed())
			return;
		dismiss();
		activity.dismissProcessDialog();

		Intent intent = null;
		if (isMultiple) {
			intent = new Intent(activity, ShareActivityMult.class);
		} else {
			if (isScratch) {
				ShareActivityPP.inputProjectX = myProjectX;
				intent = new Intent(activity, ShareActivityPP.class);
				intent.putExtra("scratch_out_count_key", outCount);
			} else {
				ShareActivityX.inputProjectX = myProjectX;
				intent = new Intent(activity, ShareActivityX.class);
			}
		}

		// Serializes outputConfig under "OutputConfig" so the video share screen receives the
		// chosen size, frame rate and bit rate.
		Bundle bundle = new Bundle();
		bundle.putSerializable("OutputConfig", outputConfig);
		intent.putExtras(bundle);

		activity.setInExport(true);
		activity.startActivity(intent);
	}

	//跳到导出页
	public void toShareActivity() {
		// Clearing the flag first lets save run again even when no project is set.
		isSaving = false;
		if (myProjectX == null)
			return;
		boolean isXProject = myProjectX.isOutVideoProject();
		// In multiple mode, a picture project still counts as video when any project in the shared
		// collage is a video project.
		if(!isXProject) {
			if (isMultiple) {
				for(MultipleProjectManage.ProjectEditorData projectEditorData : MultipleProjectManage.getMultipleCollage().projects) {
					if(projectEditorData.projectX.isOutVideoProject()) {
						isXProject = true;
						break;
					}
				}
			}
		}
		if (isXProject) {
			handler.post(() -> showShareXAct());
		} else {
			handler.post(() -> showSharePAct());
		}
	}

	//更新当前选中项
	private void updateSelect() {
		// Unselects every option except selectDPI; select() has already styled the chosen one.
		if (dpiLow != selectDPI) {
			dpiLow.unSelect();
		}
		if (dpiMedium != selectDPI) {
			dpiMedium.unSelect();
		}
		if (dpiHigh != selectDPI) {
			dpiHigh.unSelect();
		}
	}

	//保存动作
	private void save() {
		//正在存储则不做任何操作
		if (isSaving) {
			return;
		}
		isSaving = true;
		//显示存储进度窗
		activity.showProcessDialog();
		if (templateMakerRun != null) {
			templateMakerRun.run();
		}

		// The watermark is added only outside template create mode and only for a single project.
		if (!TemplateMaker.isCreateMode) {
			if(!isMultiple) {
				myProjectX.addWaterMaterial();
			}
		}
		playView.getMaterialPlayView().screenshotToBitmap(bitmap -> {
			// Everything after the screenshot runs on a new thread, and UI work returns through
			// the handler.
			new Thread(() -> {
				BitmapPool.getSingleton().clearBitmapList();
				//剪切图片处理
				if (bitmap != null && !bitmap.isRecycled()) {
					//缩小图片尺寸
					int bmpWidth = 300;
					// Keeps the aspect ratio: a 1200x1600 screenshot gives a ratio of 0.75, so the
					// height is 300 / 0.75 = 400.
					int bmpHeight = (int) (bmpWidth / ((float) bitmap.getWidth() / bitmap.getHeight()));
					Bitmap thumbnail = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(thumbnail);
					canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, bmpWidth, bmpHeight), null);
					// The full-size screenshot is recycled once it has been drawn into the
					// thumbnail; only the thumbnail lives on.
					bitmap.recycle();

					if (myProjectX instanceof MyProjectX) {
						MyProjectX xProject = (MyProjectX) myProjectX;
						// In multiple mode, projects that already have frame material call
						// addNowFrameMaterial. The current project takes the view's frame only
						// when it has none of its own.
						if(isMultiple) {
							for(MultipleProjectManage.ProjectEditorData projectEditorData : MultipleProjectManage.getMultipleCollage().projects) {
								if(projectEditorData.projectX.getFrameMaterial() != null) {
									projectEditorData.projectX.addNowFrameMaterial();
								}
							}
							Bitmap frame = playView.getFrameBitmap();
							//如果画框视图不为空，且当前项目没有画框素材，则添加画框素材
							if (frame != null && xProject.getFrameMaterial() == null) {
								canvas.drawBitmap(frame, new Rect(0, 0, frame.getWidth(), frame.getHeight()), new Rect(0, 0, bmpWidth, bmpHeight), null);
								xProject.disableAutoNotifyChange();
								xProject.addFrameMaterial(frame);
								xProject.enableAutoNotifyChange();
								xProject.pushFrameEvent(playView.getFrameImageViewRes().getName());
							}
						} else {
							Bitmap frame = playView.getFrameBitmap();
							//如果画框视图不为空，则添加画框素材
							if (frame != null) {
								canvas.drawBitmap(frame, new Rect(0, 0, frame.getWidth(), frame.getHeight()), new Rect(0, 0, bmpWidth, bmpHeight), null);
								xProject.disableAutoNotifyChange();
								xProject.addFrameMaterial(frame);
								xProject.enableAutoNotifyChange();
								xProject.pushFrameEvent(playView.getFrameImageViewRes().getName());
							}
						}
					}
					// The holder is left unchanged when the screenshot is null or already
					// recycled.
					CroppedBitmapHolder.bitmap = thumbnail;
				}
				handler.post(() -> {
					// Both closing and failure of the interstitial lead to toShareActivity. If no
					// ad is shown, it is called directly below, and setShowSaveAd receives the
					// opposite of adShown.
					boolean adShown = AdManger.getInstance(getContext()).showInterstitial(activity, new AdManger.InsertCloseListener() {
						@Override
						public void onClose() {
							toShareActivity();
						}

						@Override
						public void onAdFailed() {
							toShareActivity();
						}
					});

					if (activity != null) {
						activity.setShowSaveAd(!adShown);
					}

					if (!adShown){
						toShareActivity();
					}
				});
			}).start();
		});
	}

	/**
	 * One resolution option that binds three views from the dialog layout, so it must be built
	 * after setContentView. select() writes its size, 30 fps and bit rate into the shared
	 * outputConfig.
	 */
	private class DPIItem {

		private TextView dipText;
		private View bgView, doneView;
		private float bitMultiple;
		private VideoOutputSize size;

		public DPIItem(int bgId, int doneId, int textId, VideoOutputSize size, float mul) {
			bgView = findViewById(bgId);
			doneView = findViewById(doneId);
			dipText = (TextView) findViewById(textId);
			CollageQuickApplication.setMediumFont(dipText);
			this.size = size;
			bitMultiple = mul;

			// DPI_1440 is labelled "2K"; every other size shows its width followed by "P".
			if (size == VideoOutputSize.DPI_1440) {
				dipText.setText("2K");
			} else {
				dipText.setText(size.width + "P");
			}
		}

		public void select() {
			bgView.setSelected(true);
			doneView.setVisibility(View.VISIBLE);
			dipText.setTextColor(Color.WHITE);
			selectDPI = this;

			outputConfig.outputSize = size;
			outputConfig.frameRate = 30.0F;
			// The multiplier is in megabits per second: 8.0 gives 8,000,000.
			outputConfig.bitRate = (int) (bitMultiple * 1000000);
		}

		public void setOnClickListener(@Nullable View.OnClickListener listener) {
			bgView.setOnClickListener(listener);
		}

		/**
		 * Reverses select() for display only, leaving outputConfig and selectDPI unchanged.
		 */
		public void unSelect() {
			bgView.setSelected(false);
			doneView.setVisibility(View.GONE);
			dipText.setTextColor(Color.parseColor("#C0C1C2"));
		}
	}

}
