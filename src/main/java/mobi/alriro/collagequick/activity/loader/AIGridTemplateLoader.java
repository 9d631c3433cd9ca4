/*
 * Builds an "AI grid" collage: every input image is run through a portrait segmentation step, and
 * the results are scattered as overlapping, randomly offset and scaled pieces. loadAIGridPuzzle
 * starts the segmentation, downloading the model first if it is not ready, and reports progress to
 * on-screen views. When segmentation finishes, complete swaps inputMaterials for the segmented
 * outputs, then the caller's finishLoad runs. iniTemplate then calls buildLayout, which fills a
 * layout generated by MakerPuzzleRes from those materials. The cut images are written to a shared
 * cache folder, which destroy cancels the task for and empties.
 */
package mobi.alriro.collagequick.activity.loader;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaData;

import mobi.alriro.ffplayerlib.player.AppContext;

import app.segment.BaseTask;
import app.segment.ImageUtils;
import app.segment.ModelFile;
import app.segment.PortraitSegmentationTask;
import app.processor.DeepLabMaskProcessor;

import media.ImageMediaData;

import util.NetworkUtil;

import mobi.alriro.lib.collage.create.LayoutFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.LayoutPuzzleManage;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.scrap.DefaultScrapBuilder;
import mobi.alriro.collagequick.utils.AIAlertDialog;

import org.json.JSONObject;

/**
 * 编辑进入AI网格时，加载模板的工具类
 */
public class AIGridTemplateLoader extends LayoutTemplateLoader {

	Context context;
	PortraitSegmentationTask workflow;
	TextView aiLoadText;
	ProgressBar progressBar;
	/**
	 * Folder for segmentation output, set by loadAIGridPuzzle; while it stays null, destroy has
	 * nothing to delete.
	 */
	private String dirCache;
	ViewGroup alLoadLayout;
	private View loading;

	public AIGridTemplateLoader(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Set by the first buildLayout call; iniTemplate uses it as a marker that the layout already
	 * exists.
	 */
	private PuzzleRes res;

	/**
	 * 生成模板
	 */
	@Override
	public void buildLayout(LayoutMaterial collage, int imageCount, int templateIndex) {
		// The generated layout has one rect per input material, so the count comes from
		// inputMaterials rather than the imageCount argument.
		res = new MakerPuzzleRes();
		res.setImageNumber(inputMaterials.size());
		res.setContext(context);
		res.setName("ai grid");
		res.loadDataFromFile();
		// Width-to-height ratio of the collage shape, used below to widen the horizontal scatter
		// range.
		float base = collage.getShape().getAspectRatio();
		LayoutFactory layoutFactory = new LayoutFactory();
		DefaultScrapBuilder scrapBuilder = new DefaultScrapBuilder(collage, inputMaterials) {
			@Override
			protected SpaceMaterial createSpaceMaterial() {
				return new MySpaceMaterial();
			}
		};
		layoutFactory.buildLayouts(res.getJsonObject(), scrapBuilder);
		scrapBuilder.terminate();
		collage.getPuzzleExtras().setTemplateName(res.getName());

		// Removes index 0 as many times as the space has children, leaving every space empty
		// before the input materials are put back in.
		for (int i = 0; i < collage.getChildSize(); i++) {
			BaseMaterial material = collage.getChild(i);
			for (int j = material.getChildSize(); j > 0 ; j--) {
				material.delChild(0);
			}
		}
		//让图打乱位置
		Random random = new Random();
		List<PointF> locationList = new ArrayList<>();
		for (int i = 0 ; i <  collage.getChildSize() ; i++){
			// With base 1, nextInt(250) gives 0..249, so randomX is -125..124; the branch below
			// pushes it 250 away from zero, giving -375..-250 or 250..374 (0 goes to -250), so no
			// piece stays centred.
			float randomX = (random.nextInt((int) (250f * base))-(125f*base));
			float randomY = (random.nextInt((int)(250f ))-125f);
			if (randomX>0){
				randomX +=250f;
			}else {
				randomX -=250f;
			}
			if (randomY>0){
				randomY +=250f;
			}else {
				randomY-=250f;
			}
			PointF randomPxy = new PointF(randomX,randomY);
			locationList.add(randomPxy);
		}
		// Sorting by y makes the pieces' vertical offsets rise with the space index.
		Collections.sort(locationList, (o1, o2) -> (int) (o1.y-o2.y));

		int flipVerticalCount=0;
		for (int i = 0 ; i < collage.getChildSize() ; i++){

			BaseMaterial material = collage.getChild(i);
			if (material instanceof SpaceMaterial){
				// Spaces beyond the number of inputs get no transform and no material.
				if (i < inputMaterials.size()){

					SpaceMaterial spaceMaterial = (SpaceMaterial) material;

					PointF pointF = locationList.get(i);
					float	randomX=pointF.x ;
					float	randomY=pointF.y ;
					// nextInt(30) gives 0..29, so the scale is between 0.71 and 1.0.
					float randomScale = 1-(random.nextInt(30)*0.01f);
					spaceMaterial.getTransform()
							.rotate(0)
							.translate(randomX,randomY)
							.scale(randomScale,randomScale);
					BaseMaterial baseMaterial = inputMaterials.get(i);
					spaceMaterial.addChild(baseMaterial);
					spaceMaterial.autoFillSpace();

					MediaPart part = baseMaterial.getMediaPart();
					if (part != null) {
						//翻转
						MediaData mediaData = part.getMediaData();

						if (mediaData instanceof ImageMediaData) {
							ImageMediaData imageMediaData = (ImageMediaData) mediaData;
							// Only image media count: the first two images stay unflipped and
							// every later one is flipped.
							imageMediaData.setFlipped(flipVerticalCount>=2);
							flipVerticalCount++;
						}
					}

				}

			}
		}
	}


	@Override
	public void destroy() {
		if (workflow != null) {//避免刚进来页面就退出出现异常
			workflow.cancel();
		}
		if (dirCache != null) {
			deleteCache(dirCache);
		}
	}

	/**
	 * Like destroy(), but the cache folder is emptied only when clearCache is true, so cut images
	 * can outlive the task.
	 */
	@Override
	public void destroy(boolean clearCache) {
		if (workflow != null) {
			workflow.cancel();
		}
		if (dirCache != null && clearCache) {
			deleteCache(dirCache);
		}
	}

	@Override
	public int getTemplateCount(MyProjectX projectX) {
		// Returns 0 for a null project or when no puzzle resources exist for its image count.
		if (projectX == null) return 0;
		LayoutPuzzleManage layoutPuzzleManage = LayoutPuzzleManage.getSingletManager(context);
		List<PuzzleRes> res = layoutPuzzleManage.getPuzzleRess(projectX.getImageNumber());
		if (res == null) {
			return  0;
		}
		return res.size();
	}

	/**
	 * 设置模板
	 */
	@Override
	public void iniTemplate(final MyProjectX projectX, MyLayoutMaterial collage, int templateNumber , Handler handler, final Runnable callback) {
		// 集合图项目为空，直接返回
		if (null == projectX) {
			return;
		}
		// The layout is built only once per loader; later calls just send the material-change
		// event again.
		if (res != null) {
			projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
			return;
		}

		buildLayout(collage, projectX.getImageNumber(), templateNumber);

		// Takes the aspect ratio from collageUse, not from the layout, which is built from a fixed
		// 2:3 piece size.
		projectX.setAspectRatio(collageUse.scaleType.scale);

		projectX.getProjectTime().updateProjectTime();

		projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
		projectX.setTouchMode(MyProjectX.TouchMode.SCRAP);
		// The callback runs before the background is set, so it sees the built layout but not yet
		// the "C7" background.
		callback.run();
		// 设置背景
		BgImageManager instance = BgImageManager.getInstance(CollageQuickApplication.context);
		projectX.setBackground(instance.getRes("C7"), handler);

	}

	@Override
	public void clearTemplate(MyProjectX projectX, MyLayoutMaterial collage, Handler handler) {

	}

	public void loadAIGridPuzzle(final CollageActivityX context, final Runnable finishLoad) {

			// The loading views are looked up inside this main-thread block; the listener
			// callbacks below test them for null because they are only assigned here.
			context.runInMainAndRepaint(() -> {
				context.findViewById(R.id.ll_ai_load).setVisibility(View.VISIBLE);
				alLoadLayout = context.findViewById(R.id.ll_ai_load);
				aiLoadText = context.findViewById(R.id.txt_ai_load);
				loading = context.findViewById(R.id.iv_loading);
				progressBar = context.findViewById(R.id.ai_progress_bar);
			});

			dirCache = AppContext.rootPath + "/" + ".cut/";
			File file = new File(dirCache);
			if (!file.exists()) {
				file.mkdirs();
			}

			// Materials without a media part are skipped, so the path list can be shorter than
			// inputMaterials.
			ArrayList<String> imagePaths = new ArrayList<>();
			for (BaseMaterial material : inputMaterials) {
				if (material == null || material.getMediaPart() == null) {
					continue;
				}
				imagePaths.add(material.getMediaPart().getMediaSource().getPath());
			}
			BaseTask.TaskListener listener = new BaseTask.TaskListener() {
				@Override
				public void onStartRatiocination() {
					if (aiLoadText != null) {
						aiLoadText.post(() -> aiLoadText.setText(R.string.ai_picture_generating));
					}
				}

				@Override
				public void onRunRatiocination(int total, int index) {
					if (progressBar != null) {
						// Percent of items done, e.g. index 3 of total 6 gives 50.
						progressBar.post(() -> progressBar.setProgress((int) (index * 1.0f / total * 100)));
					}
				}

				@Override
				public void onFinish() {
					if (alLoadLayout != null) {
						alLoadLayout.post(() -> alLoadLayout.setVisibility(View.GONE));
					}
					// The segmented materials must replace the inputs before finishLoad runs,
					// since the following buildLayout reads inputMaterials.
					complete(context);
					finishLoad.run();
				}

				@Override
				public void onFailure() {
					context.runInMainAndRepaint(() -> {
						if(context.isShowActivity()) {
							showError();
						}
					});
				}
			};

			//use DeepLabMaskProcessor only when memory is limited
           if (ImageUtils.isMemoryLimited(this.context)) {
				workflow = new DeepLabMaskProcessor(listener,imagePaths);
			}else {
			   workflow = new PortraitSegmentationTask(listener,imagePaths);
		   }

			workflow.setContext(this.context)
					.setOutputPrefix(dirCache)
					.setBitmapLoader((path, width, height) -> AppContext.bitmapLoader.load(path, width, height));

			// With a model already in place, the task runs at once; otherwise it runs only after a
			// successful download.
			if (workflow.isReady()) {
				workflow.run();
				return;
			}
			workflow.download(this.context, new ModelFile.DownloadListener() {

				@Override
				public void onSucceed(ModelFile modelFile) {
					workflow.run();
				}

				@Override
				public void onDownloading(ModelFile modelFile) {
				}

				@Override
				public void onFailure(ModelFile modelFile) {
					// Retrying calls loadAIGridPuzzle again from the start, which makes a new task
					// and again checks whether the model is ready.
					Runnable reload = () -> loadAIGridPuzzle(context, finishLoad);
					// With no network, the no-network dialog is shown; otherwise the
					// download-failed dialog is shown. Either one offers the same retry.
					if (!NetworkUtil.isNetworkAvailable(AIGridTemplateLoader.this.context)) {
						context.runInMainAndRepaint(() -> {
							if(context.isShowActivity()) {
								AIAlertDialog.showNoNetwork(context, reload);
							}
						});
					} else {
						context.runInMainAndRepaint(() -> {
							if(context.isShowActivity()) {
								showNoDown(reload);
							}
						});
					}
				}

				@Override
				public void onStartDownload(ModelFile modelFile) {
					if (aiLoadText != null) {
						aiLoadText.post(() -> aiLoadText.setText(R.string.ai_resource_downloading));
					}
				}

				@Override
				public void downloadProgress(ModelFile modelFile, long progress) {
					if (progressBar != null) {
						// The download progress value is passed straight to the bar, without
						// scaling.
						progressBar.post(() -> progressBar.setProgress((int) progress));
					}
				}

			});
	}

	final void showError() {
		loading.setVisibility(View.GONE);
		alLoadLayout.setVisibility(View.GONE);
		AIAlertDialog.showError(context);
	}

	final void showNoDown(Runnable reload) {
		loading.setVisibility(View.GONE);
		alLoadLayout.setVisibility(View.GONE);
		AIAlertDialog.showNoDownload(context, reload);
	}

	/**
	 * Replaces every input with one texture per result path, in result order, so the material
	 * count then follows the task's output.
	 */
	final void complete(CollageActivityX context) {
		inputMaterials.clear();
		for (String path : workflow.getResults()) {
			TextureMaterial textureMaterial = context.getMaterialFromPath(path);
			inputMaterials.add(textureMaterial);
		}
	}

	/**
	 * Builds the layout JSON in code instead of reading a file. Each piece is the same 667 by 1000
	 * rect at the origin: 2000/3 rounds to 667, and 2000/2 is 1000. The pieces overlap until
	 * buildLayout offsets them.
	 */
	public static class MakerPuzzleRes extends PuzzleRes {

		@Override
		public void loadDataFromFile() {
			Matrix matrix2 = new Matrix();
			matrix2.postScale(1f, 1f);
			List<RectF> pieceRectFs = new ArrayList<>();

			int base = 1;
			for (int i = 0; i < getImageNumber(); i++) {
				pieceRectFs.add(new RectF(0, 0, 2000f / 3 * base, 2000f / 2 * base));
			}

			String scalarPart = "";

			for (int i = 0; i < getImageNumber(); i++) {
				scalarPart = scalarPart +
						"{\n        \"name\": \" rect_" + i + " \",\n        \"position\": [\n         "
						+ Math.round(pieceRectFs.get(i).left) + ",\n         " + Math.round(pieceRectFs.get(i).top)
						+ ",\n         " + Math.round(pieceRectFs.get(i).right) + ",\n         "
						+ Math.round(pieceRectFs.get(i).bottom) + "\n        ],\n        \"isMaskLayout\": false\n";

				// The last rect closes without a trailing comma, so the array stays valid JSON.
				if (i == getImageNumber() - 1) {
					scalarPart = scalarPart + "      }\n";
				} else {
					scalarPart = scalarPart + "      },\n";
				}
			}

			// scaleWH is 1/1.5, about 0.667, matching the 2:3 piece size above.
			String textJson = "{\n" + "  \"data\": {\n    \"puzzle_extras\": {\n      \"isImageBackground\": true,\n      \"isoverlap\": true,\n      \"imageName\": \"Transparent\",\n      \"scaleWH\": "
					+ (1/ 1.5F) + "\n    },\n" + "    \"rect\": [\n" + scalarPart + "    ]\n" + "  }\n}";

			try {

				Log.i("MyData", " jsonStr " + textJson);
				// Sets the inherited jsonObject that buildLayout passes to the LayoutFactory; if
				// parsing fails, the exception is only printed and the field keeps its earlier
				// value.
				jsonObject = new JSONObject(textJson);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes only the direct entries of the folder; the folder itself is kept.
	 */
	private void deleteCache(String filePath) {
		File file = new File(filePath);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f != null) {
					try {
						f.delete();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}
}
