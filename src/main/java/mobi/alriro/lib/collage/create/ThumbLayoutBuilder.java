/*
 * Builds thumbnail cells for a ThumbView from a collage template, converting template coordinates
 * to pixels as SampleLayoutBuilder does but without any margin. setPuzzleExtras must come first,
 * since it creates the collageConfig the other calls use and hands the extras to the view. Lines
 * must be built before the cells that name them. buildLayout converts each cell's rect, lets
 * ThumbLayout parse shape masks itself or attaches looked-up lines, and adds the cell to the view.
 */
package mobi.alriro.lib.collage.create;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.lib.collage.CollageConfig;
import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.PuzzleExtras;
import mobi.alriro.lib.collage.core.LayoutLine;
import mobi.alriro.lib.collage.thumbs.ThumbLayout;
import mobi.alriro.lib.collage.thumbs.ThumbView;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class ThumbLayoutBuilder implements LayoutBuilder {

	/**
	 * Receives the extras and every built cell; this builder keeps no result of its own.
	 */
	private ThumbView thumbView;
	/**
	 * Thumbnail side in pixels, converted from the constructor's dp value.
	 */
	private int showLayoutSize;
	private List<LayoutLine> publicLines = new ArrayList<LayoutLine>();
	private List<LayoutLine> privateLines = new ArrayList<LayoutLine>();
	private CollageConfig collageConfig;
	private Context context;

	public ThumbLayoutBuilder(ThumbView thumbView, Context context,
			int showLayoutSize) {
		this.context = context;
		this.thumbView = thumbView;
		this.showLayoutSize = ScreenInfoUtil.dip2px(context, showLayoutSize);
	}

	@Override
	public void setPuzzleExtras(PuzzleExtras puzzleExtras) {
		thumbView.setPuzzleExtras(puzzleExtras);
		// Static field shared by every CollageConfig, set to 1000 units before the new config is
		// made.
		CollageConfig.LayoutSize = 1000.0f;
		collageConfig = CollageConfig.newInstance(context,
				puzzleExtras.getScaleWH(), showLayoutSize, showLayoutSize);
	}

	@Override
	public void buildLayout(String name, Rect locationRect,
			ImageExtras imageExtras) {

		// Overwrites the caller's rect with pixel values truncated to int; unlike
		// SampleLayoutBuilder, no margin shrink or offset follows.
		locationRect.left = (int) collageConfig.layout2screen(locationRect.left,
				showLayoutSize);
		locationRect.right = (int) collageConfig.layout2screen(
				locationRect.right, showLayoutSize);
		locationRect.top = (int) collageConfig.layout2screen(locationRect.top,
				showLayoutSize);
		locationRect.bottom = (int) collageConfig.layout2screen(
				locationRect.bottom, showLayoutSize);

		ThumbLayout imageLayout = new ThumbLayout(context);
		imageLayout.setName(name);
		// Cells without a path mask stay plain ThumbLayouts that carry only their rect.
		if (imageExtras.isPathMaskFlag()) {
			if ("special_shape".equals(imageExtras.getPathMaskType())) {
				imageLayout.parseSpecialShape(imageExtras, collageConfig);
			} else if ("shape".equals(imageExtras
					.getPathMaskType())) {
				imageLayout.parseShape(imageExtras, collageConfig);
			} else {
				// Both lists start empty and the build line methods fill them. Public lines are added
				// as the same instances and private lines as clones. Names in neither list are skipped.
				String line_order = imageExtras.getLineOrder();
				String[] lines = line_order.split(",");
				List<LayoutLine> layoutLines = new ArrayList<LayoutLine>();
				for (String s : lines) {
					LayoutLine layoutLine = new LayoutLine(s, 0, 0, 0, 0);
					layoutLine.setCollageConfig(collageConfig);
					if (publicLines.indexOf(layoutLine) != -1) {
						layoutLines.add(publicLines.get(publicLines
								.indexOf(layoutLine)));
					} else if (privateLines.indexOf(layoutLine) != -1) {
						try {
							layoutLines.add(privateLines.get(
									privateLines.indexOf(layoutLine)).clone());
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}
				}
				imageLayout.setLineList(layoutLines);
				imageLayout.setPaddingOrientation(getPaddingOrientationMap(imageExtras));
			}
		}
		// Only the circular flag becomes a setting here; other shape flags remain in the image
		// extras handed over below.
		if (imageExtras.isCircular()) {
			imageLayout.setCircular(true);
		}
		
		RectF rectF = new RectF(locationRect);

		imageLayout.setLocationRect(rectF);


		imageLayout.setName(name);

		imageLayout.setImageExtras(imageExtras);

		thumbView.addImageLayout(imageLayout);

	}

	/**
	 * Stores the line in pixels for later buildLayout lookups; every cell naming it shares this
	 * instance.
	 */
	@Override
	public void buildPublicLine(String name, Rect rect, boolean isVer,
			float weight, float drag_weight) {
		rect.left = (int) collageConfig.layout2screen(rect.left, showLayoutSize);
		rect.right = (int) collageConfig.layout2screen(rect.right,
				showLayoutSize);
		rect.top = (int) collageConfig.layout2screen(rect.top, showLayoutSize);
		rect.bottom = (int) collageConfig.layout2screen(rect.bottom,
				showLayoutSize);

		publicLines.add(new LayoutLine(name, rect.left, rect.top, rect.right,
				rect.bottom).setCollageConfig(collageConfig));

	}

	/**
	 * Stored in pixels; each cell naming this line gets its own clone.
	 */
	@Override
	public void buildPrivateLine(String name, Rect rect) {
		rect.left = (int) collageConfig.layout2screen(rect.left, showLayoutSize);
		rect.right = (int) collageConfig.layout2screen(rect.right,
				showLayoutSize);
		rect.top = (int) collageConfig.layout2screen(rect.top, showLayoutSize);
		rect.bottom = (int) collageConfig.layout2screen(rect.bottom,
				showLayoutSize);

		privateLines.add(new LayoutLine(name, rect.left, rect.top, rect.right,
				rect.bottom).setCollageConfig(collageConfig));
	}

	/**
	 * Same parsing as SampleLayoutBuilder: "a-b" entries map a to b and need a '-'. A null array
	 * gives an empty map.
	 */
	private Map<String, String> getPaddingOrientationMap(ImageExtras imgExtras) {
		JSONArray paddingOrientationForData = imgExtras
				.getPaddingOrientationJSON();
		Map<String, String> paddingOrientation = new HashMap<String, String>();
		if (paddingOrientationForData != null) {
			try {
				for (int i = 0; i < paddingOrientationForData.length(); i++) {
					String[] split = paddingOrientationForData.getString(i)
							.split("-");
					paddingOrientation.put(split[0], split[1]);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return paddingOrientation;
	}

	/**
	 * No controls, bindings, stickers or background images are made for a thumbnail.
	 */
	@Override
	public void buildHorizontalControl(String name,
			Rect lineLocation) {

	}

	@Override
	public void buildVerticalControl(String name,
			Rect lineLocation) {

	}

	@Override
	public void buildTiltControl(String name,
			Rect rect,String sideId) {

	}

	@Override
	public void buildHorizontalBinding(String name,
			List<String> linkedControlIds,List<String> autoMaxBindIds) {

	}

	@Override
	public void buildVerticalBinding(String name,
			List<String> linkedControlIds,List<String> autoMaxBindIds) {

	}

	@Override
	public void buildStickerImageLayout(String name,
			Rect locationRect,String id) {

	}

	@Override
	public void buildBgImageLayout(String name, Rect locationRect,
			String attachId,String id) {

	}
}
