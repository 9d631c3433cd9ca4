/*
 * Builds a fixed LayoutPuzzle preview from a collage template at a square size. setPuzzleExtras
 * must run first, because it creates the CollageConfig that every later call uses to turn template
 * coordinates (a 1000-unit layout) into pixels. buildPublicLine and buildPrivateLine then fill the
 * two line lists that buildLayout searches by name. Lines must therefore be built before the cells
 * that name them. buildLayout picks a cell class from the image extras, shrinks and shifts the
 * cell's rect by the margin, and adds the cell to the puzzle that getResult returns.
 */
package mobi.alriro.lib.collage.create;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.Gravity;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mobi.alriro.lib.collage.CircularDrawExecutor;
import mobi.alriro.lib.collage.CollageConfig;
import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.MaskDrawExecutor;
import mobi.alriro.lib.collage.PuzzleExtras;
import mobi.alriro.lib.collage.ShapeRoundRectDrawExecutor;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.LayoutLine;
import mobi.alriro.lib.collage.core.LinePathImageLayout;
import mobi.alriro.lib.collage.core.ShapeMaskHolder;
import mobi.alriro.lib.collage.core.ShapePathImageLayout;
import mobi.alriro.lib.collage.core.SpecialShapePathImageLayout;
import mobi.alriro.lib.svg.SvgPathParser;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SampleLayoutBuilder implements LayoutBuilder {

	/**
	 * Preview side in pixels, converted from the constructor's dp value; every layout2screen call
	 * scales to it.
	 */
	private int showLayoutSize;
	/**
	 * Filled by buildPublicLine; every cell that names one of these lines holds this same
	 * instance.
	 */
	private List<LayoutLine> publicLines = new ArrayList<LayoutLine>();
	/**
	 * Filled by buildPrivateLine; each cell that names one of these lines gets its own clone.
	 */
	private List<LayoutLine> privateLines = new ArrayList<LayoutLine>();
	private CollageConfig collageConfig;
	private Context context;
	private LayoutPuzzle layoutPuzzle;
	/**
	 * Share of the side left for cells after a margin on each side, for example 0.9 for a margin
	 * of 50 units.
	 */
	private float marginScale;

	public SampleLayoutBuilder(Context context, int showLayoutSize,
			float marginSize) {
		this.context = context;
		// marginSize is in template units out of 1000. For 50: (1000 - 100) / 1000 = 0.9. The
		// multiply and divide by showLayoutSize cancel for any nonzero size, and at this point
		// showLayoutSize is still the dp argument.
		marginScale = (1000.0f - marginSize * 2)
				/ 1000.0f
				* showLayoutSize
				/ (float) showLayoutSize;
		layoutPuzzle = new LayoutPuzzle();
		// Touch and adjust flags are cleared so the built puzzle is shown as a fixed preview.
		layoutPuzzle.setTouchLayoutFlag(false);
		layoutPuzzle.setAdjustLayoutFlag(false);
		// Converted to pixels only after marginScale is computed, since that ratio does not depend
		// on the unit.
		this.showLayoutSize = ScreenInfoUtil.dip2px(context, showLayoutSize);
	}

	/**
	 * Must precede every build call: it creates collageConfig, which they all use, and stores the
	 * extras that buildLayout writes the margin into.
	 */
	@Override
	public void setPuzzleExtras(PuzzleExtras puzzleExtras) {
		layoutPuzzle.setPuzzleExtras(puzzleExtras);

		// LayoutSize is a static field, so this value is seen by every CollageConfig user, not
		// just this builder.
		CollageConfig.LayoutSize = 1000.0f;
		collageConfig = CollageConfig.newInstance(context,
				puzzleExtras.getScaleWH(), showLayoutSize, showLayoutSize);
	}

	@Override
	public void buildLayout(String name, Rect locationRect,
			ImageExtras imageExtras) {
		// The caller's rect is overwritten in place with pixel values truncated to int.
		locationRect.left = (int) collageConfig.layout2screen(locationRect.left,
				this.showLayoutSize);
		locationRect.right = (int) collageConfig.layout2screen(
				locationRect.right, this.showLayoutSize);
		locationRect.top = (int) collageConfig.layout2screen(locationRect.top,
				this.showLayoutSize);
		locationRect.bottom = (int) collageConfig.layout2screen(
				locationRect.bottom, this.showLayoutSize);

		ImageLayout imageLayout = null;
		// Mask type "special_shape" and "shape" read SVG masks from assets; any other type builds
		// the cell from named lines; no path mask gives a plain ImageLayout.
		if (imageExtras.isPathMaskFlag()) {
			if ("special_shape"
					.equals(imageExtras.getPathMaskType())) {
				imageLayout = new SpecialShapePathImageLayout(
						context);
				parsePathData(
						imageExtras,
						(SpecialShapePathImageLayout) imageLayout,
						locationRect);
				imageLayout.setName(name);
			} else if ("shape".equals(imageExtras
					.getPathMaskType())) {
				imageLayout = new ShapePathImageLayout(context);
				parsePathData(imageExtras,
						(ShapePathImageLayout) imageLayout, locationRect);
				imageLayout.setName(name);
			} else {
				imageLayout = new LinePathImageLayout(context);
				((LinePathImageLayout) imageLayout).setName(name);
				// Lines are looked up by LayoutLine equality against a probe that carries only the
				// name and zero coordinates. Public lines are added as the same shared instances,
				// and private lines are cloned for each layout. Names found in neither list, and
				// failed clones, are skipped; both lists start empty.
				String line_order = imageExtras.getLineOrder();
				String[] lines = line_order.split(",");
				List<LayoutLine> layoutLines = new ArrayList<LayoutLine>();
				for (String lineName : lines) {
					LayoutLine layoutLine = new LayoutLine(lineName, 0, 0, 0, 0);
					layoutLine.setCollageConfig(collageConfig);
					if (publicLines.indexOf(layoutLine) != -1) {
						layoutLines.add(publicLines.get(publicLines
								.indexOf(layoutLine)));
					} else if (privateLines.indexOf(layoutLine) != -1) {
						try {
							layoutLines.add(privateLines.get(
									privateLines.indexOf(layoutLine))
									.clone());
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}
				}
				((LinePathImageLayout) imageLayout).setLineList(layoutLines);
				((LinePathImageLayout) imageLayout)
						.setPaddingOrientation(getPaddingOrientationMap(imageExtras));
			}
		} else {
			imageLayout = new ImageLayout(context);
		}

		// Draw executors are set in order circular, round-rect, mask, after the cell class is
		// chosen, so they can apply to plain and path cells alike.
		if (imageExtras.isCircular()) {
			imageLayout.setLayoutDraw(new CircularDrawExecutor(imageLayout));
		}

		if (imageExtras.isShapeRoundRect()) {
			imageLayout.setLayoutDraw(new ShapeRoundRectDrawExecutor(
					imageLayout, imageExtras.getShapeRadius()));
		}

		if (imageExtras.isMaskLayout()) {
			imageLayout.setLayoutDraw(new MaskDrawExecutor(imageLayout,
					imageExtras.getMaskPath()));
		}
		RectF rectF = new RectF(locationRect);

		// Worked example: a 600 px side and marginScale 0.9 give freedSize 60 and marginSize 30.
		// The rect is scaled by 0.9 through collageConfig.scalingRectF and then moved 30 px right
		// and 30 px down.
		float freedSize = this.showLayoutSize - this.showLayoutSize * marginScale;
		float marginSize = (freedSize) / 2;
		collageConfig.scalingRectF(rectF, marginScale, marginScale);
		rectF.left = rectF.left + marginSize;
		rectF.right = rectF.right + marginSize;
		rectF.top = rectF.top + marginSize;
		rectF.bottom = rectF.bottom + marginSize;
		imageLayout.setLocationRect(rectF);

		// Line cells receive, through scalingIconToXY, the same scale and offset the rect got.
		if (imageLayout instanceof LinePathImageLayout) {
			((LinePathImageLayout) imageLayout).scalingIconToXY(marginScale, marginScale,
					marginSize, marginSize);
		}
		// Written for every cell, always with the same value, since marginSize depends only on the
		// side and marginScale; this needs the extras stored by setPuzzleExtras.
		layoutPuzzle.getPuzzleExtras().setLayoutMargin(marginSize);
		// Name, puzzle back reference and extras are set for every cell kind, including the plain
		// ImageLayout that no branch named.
		imageLayout.setName(name);
		imageLayout.setLayoutPuzzle(layoutPuzzle);
		imageLayout.setImageExtras(imageExtras);
		layoutPuzzle.addImageLayout(imageLayout);
	}

	@Override
	public void buildPublicLine(String name, Rect rect, boolean isVer,
			float weight, float drag_weight) {
		// Converts the rect in place and stores the line with its pixel corners for later lookup
		// by name.
		rect.left = (int) collageConfig.layout2screen(rect.left,
				this.showLayoutSize);
		rect.right = (int) collageConfig.layout2screen(rect.right,
				this.showLayoutSize);
		rect.top = (int) collageConfig.layout2screen(rect.top,
				this.showLayoutSize);
		rect.bottom = (int) collageConfig.layout2screen(rect.bottom,
				this.showLayoutSize);

		publicLines.add(new LayoutLine(name, rect.left, rect.top, rect.right,
				rect.bottom).setCollageConfig(collageConfig));

	}

	@Override
	public void buildPrivateLine(String name, Rect rect) {
		// Same conversion as a public line; the stored line serves as the template that each
		// naming cell clones.
		rect.left = (int) collageConfig.layout2screen(rect.left,
				this.showLayoutSize);
		rect.right = (int) collageConfig.layout2screen(rect.right,
				this.showLayoutSize);
		rect.top = (int) collageConfig.layout2screen(rect.top,
				this.showLayoutSize);
		rect.bottom = (int) collageConfig.layout2screen(rect.bottom,
				this.showLayoutSize);

		privateLines.add(new LayoutLine(name, rect.left, rect.top, rect.right,
				rect.bottom).setCollageConfig(collageConfig));
	}

	/**
	 * From this builder the puzzle holds image cells only; its control, sticker and background
	 * lists stay empty.
	 */
	public LayoutPuzzle getResult() {
		return layoutPuzzle;
	}

	/**
	 * Mask data is a JSON array whose objects name an SVG asset under PathMaskPath and may give
	 * PathMaskGravity. Only the d attribute of each file's first path element is read, parsed into
	 * a Path and stored, scaled to pixels, in a ShapeMaskHolder. A JSONException stops the loop
	 * but keeps the holders already added.
	 */
	private void parsePathData(ImageExtras imgExtras,
			SpecialShapePathImageLayout layout, Rect relativelyRect) {
		try {
			JSONArray array = new JSONArray(imgExtras.getPathMaskData());
			for (int i = 0; i < array.length(); i++) {
				JSONObject pathMask = array.getJSONObject(i);
				String svgPath = null;
				try (InputStream openInputStream = context.getAssets().open(
							pathMask.getString("PathMaskPath"))) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(openInputStream);
					Element docE = doc.getDocumentElement();
					Node dNode = docE.getElementsByTagName("path").item(0);
					NamedNodeMap map = dNode.getAttributes();
					Node dataNode = map.getNamedItem("d");
					svgPath = dataNode.getNodeValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
				SvgPathParser parser = new SvgPathParser();
				Path path = null;
				try {
					path = parser.parsePath(svgPath);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Pixels per template unit: if layout2screen(1000) gives 600, scale is 0.6.
				float scale = collageConfig.layout2screen(1000.0f)
						/ 1000.0f;
				ShapeMaskHolder shapeMaskHolder = new ShapeMaskHolder();

				shapeMaskHolder.iniPathRecord(path, scale);
				// A missing or null gravity leaves the holder's default gravity; an unrecognised
				// word sets gravity 0.
				if (!pathMask.isNull("PathMaskGravity")) {
					String PathMaskGravity = pathMask
							.getString("PathMaskGravity");
					int gravity = 0;
					if ("bottom".equals(PathMaskGravity)) {
						gravity = Gravity.BOTTOM;
					} else if ("top".equals(PathMaskGravity)) {
						gravity = Gravity.TOP;
					} else if ("right".equals(PathMaskGravity)) {
						gravity = Gravity.RIGHT;
					} else if ("left".equals(PathMaskGravity)) {
						gravity = Gravity.LEFT;
					} else if ("center".equals(PathMaskGravity)) {
						gravity = Gravity.CENTER;
					} else if ("no_gravity".equals(PathMaskGravity)) {
						gravity = Gravity.NO_GRAVITY;
					}
					shapeMaskHolder.setShapeGravity(gravity);
				}
				layout.addMaskHolder(shapeMaskHolder);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Same steps as the special-shape overload, for a ShapePathImageLayout, with the raw mask data
	 * logged first.
	 */
	private void parsePathData(ImageExtras imgExtras,
			ShapePathImageLayout layout, Rect relativelyRect) {
		try {
			Log.e("parsePathData", "path=" + imgExtras.getPathMaskData());
			JSONArray array = new JSONArray(imgExtras.getPathMaskData());
			for (int i = 0; i < array.length(); i++) {
				JSONObject pathMask = array.getJSONObject(i);
				String svgPath = null;
				try (InputStream openInputStream = context.getAssets().open(
							pathMask.getString("PathMaskPath"))) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(openInputStream);
					Element docE = doc.getDocumentElement();
					Node dNode = docE.getElementsByTagName("path").item(0);
					NamedNodeMap map = dNode.getAttributes();
					Node dataNode = map.getNamedItem("d");
					svgPath = dataNode.getNodeValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
				SvgPathParser parser = new SvgPathParser();
				Path path = null;
				try {
					path = parser.parsePath(svgPath);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				float scale = collageConfig.layout2screen(1000.0f)
						/ 1000.0f;
				ShapeMaskHolder shapeMaskHolder = new ShapeMaskHolder();

				shapeMaskHolder.iniPathRecord(path, scale);
				if (!pathMask.isNull("PathMaskGravity")) {
					String PathMaskGravity = pathMask
							.getString("PathMaskGravity");
					int gravity = 0;
					if ("bottom".equals(PathMaskGravity)) {
						gravity = Gravity.BOTTOM;
					} else if ("top".equals(PathMaskGravity)) {
						gravity = Gravity.TOP;
					} else if ("right".equals(PathMaskGravity)) {
						gravity = Gravity.RIGHT;
					} else if ("left".equals(PathMaskGravity)) {
						gravity = Gravity.LEFT;
					} else if ("center".equals(PathMaskGravity)) {
						gravity = Gravity.CENTER;
					} else if ("no_gravity".equals(PathMaskGravity)) {
						gravity = Gravity.NO_GRAVITY;
					}
					shapeMaskHolder.setShapeGravity(gravity);
				}
				layout.addMaskHolder(shapeMaskHolder);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Each entry is a "key-value" string; for example "a-b" maps a to b. An entry needs a '-' so
	 * that split[1] exists, and parts after a second '-' are dropped. A later duplicate key
	 * replaces the earlier one, and null JSON gives an empty map.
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
	 * The remaining steps build nothing, so the preview has no dividers, tilt controls, bindings,
	 * stickers or background images.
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
