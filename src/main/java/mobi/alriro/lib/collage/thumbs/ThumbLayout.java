/*
 * Holds one collage cell's rectangle and builds the outline Path (thumbPath) that the cell is
 * drawn and clipped with. setLocationRect stores a copy of the rectangle, and the first call also
 * saves it in oriRect. It then rebuilds thumbPath according to thumbType: a plain rectangle or
 * circle, shape masks placed by gravity, shape masks stretched to the box, or a polygon from the
 * intersections of a ring of lines. parseShape, parseSpecialShape and setLineList set thumbType
 * and its input data, so they must run before setLocationRect for the path to reflect them. The
 * change*Mobile methods edit rectangle edges without rebuilding the path.
 */
package mobi.alriro.lib.collage.thumbs;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.util.Log;
import android.view.Gravity;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mobi.alriro.lib.collage.CollageConfig;
import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.core.LayoutBase;
import mobi.alriro.lib.collage.core.LayoutLine;
import mobi.alriro.lib.collage.core.ShapeMaskHolder;
import mobi.alriro.lib.svg.SvgPathParser;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements LayoutBase for a single cell; it keeps no neighbour links, so the
 * neighbour-registration methods below have no effect.
 */
public class ThumbLayout  implements LayoutBase {

	/**
	 * Current cell rectangle in screen coordinates, replaced by a copy on each setLocationRect; in
	 * LINE mode buildLinePath overwrites it with the bounds of the computed polygon.
	 */
	protected RectF locationRect;
	private String name = null;
	/**
	 * Copy of the first rectangle passed to setLocationRect; later calls never update it.
	 */
	private RectF oriRect;
	private boolean isFreeMove = false;
	private boolean isAvoid = false;
	private boolean isCircular;
	private boolean isMaskColor;
	private int maskColor;
	private int imageSize;
	private boolean isRound;

	/**
	 * Chooses which builder changeViewLocation runs; parseShape, parseSpecialShape and setLineList
	 * switch it away from the RECT default.
	 */
	private ThumbType thumbType = ThumbType.RECT;
	/**
	 * A single Path instance that is reset and refilled on every rebuild; getThumbPath hands out
	 * this same object, so holders of it see later rebuilds.
	 */
	private Path thumbPath;
	private int point = 0;
	private Context context;

	// 可能是多个图形叠加的。
	protected List<ShapeMaskHolder> maskHolders;
	private ImageExtras imageExtras;
	protected List<LayoutLine> lineList;
	private Map<String, String> paddingOrientation;

    public enum ThumbType{
		RECT,LINE,SHAPE,SPECIAL_SHAPE
	}
	
	public ThumbLayout(Context context) {
		this.context = context;
		maskHolders = new ArrayList<ShapeMaskHolder>();
		thumbPath = new Path();
	}

	public boolean isRound() {
    	return isRound;
    }

    public void setRound(boolean round) {
    	isRound = round;
    }

    public int getPoint() {
    	return point;
    }

    public void setPoint(int point) {
    	this.point = point;
    }

    public void setCircular(boolean circular) {
    	isCircular = circular;
    }


    /**
     * Copies the argument, so later changes to the caller's RectF do not move this cell; the shape
     * data and thumbType must already be set, because the path is rebuilt immediately.
     */
    @Override
	public void setLocationRect(RectF rectF) {

		if(oriRect == null){
			oriRect = new RectF(rectF);
		}
		locationRect = new RectF(rectF);
		
		changeViewLocation();
	}


	/**
	 * Copies into the caller's object rather than exposing locationRect itself.
	 */
	@Override
	public void getLocationRect(RectF rectF) {
		rectF.set(locationRect);
	}

	/**
	 * Moves one edge in place without rebuilding thumbPath; the outline catches up only on the
	 * next setLocationRect.
	 */
	@Override
	public void changeTopMobile(float v) {
		locationRect.top += v;
	}

	@Override
	public void changeLeftMobile(float v) {
		locationRect.left += v;
	}

	@Override
	public void changeRightMobile(float v) {
		locationRect.right += v;
	}

	@Override
	public void changeBottomMobile(float v) {
		locationRect.bottom += v;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void addLeftLayout(LayoutBase layoutBase) {

	}

	@Override
	public void addRightLayout(LayoutBase layoutBase) {

	}

	@Override
	public void addTopLayout(LayoutBase layoutBase) {

	}

	@Override
	public void addBottomLayout(LayoutBase layoutBase) {

	}

	@Override
	public float centreDistance(LayoutBase layoutBase) {
		return 0;
	}

	@Override
	public boolean contains(float x, float y) {
		return false;
	}



	/**
	 * Rebuilds thumbPath from locationRect and the current thumbType; for RECT a circular cell
	 * becomes a circle on the shorter side, e.g. a 200x100 rect gives a circle of radius 50 at its
	 * centre.
	 */
	private void changeViewLocation() {
		if (thumbType == ThumbType.RECT) {
			// 矩形的话直接当成Path画就好了
			thumbPath.reset();
			float w = locationRect.width();
			if(isCircular){
				float cx = locationRect.centerX();
				float cy = locationRect.centerY();
				float h = locationRect.height();
				if (w > h) {
					thumbPath.addCircle(cx, cy, h/2, Path.Direction.CCW);
				}else{
					thumbPath.addCircle(cx, cy, w/2, Path.Direction.CCW);
				}

			}else{
				thumbPath.addRect(locationRect, Path.Direction.CCW);
			}
		}else if(thumbType == ThumbType.SHAPE){
			// 按照各种形式重新画
			buildShapePath();
		}else if(thumbType == ThumbType.SPECIAL_SHAPE){
            // build 特殊的shape
            buildSpecialShapePath();
		}else if(thumbType == ThumbType.LINE){
			buildLinePath();
		}

	}
	
	/**
	 * Places each mask holder inside the box inset by a small margin (the pixel value
	 * ScreenInfoUtil.dip2px returns for 1.25) and works in local coordinates with the inset box
	 * moved to (0,0). With rect (100,50)-(300,250) and a margin of 3, inSrcRect is
	 * (103,53)-(297,247) and tSrcRect is (0,0)-(194,194). Edge-anchored shapes shrink remainder,
	 * the leftover area that is added as a plain rectangle, before the whole path is shifted back
	 * to screen position.
	 */
	public void buildShapePath() {
		int inter = ScreenInfoUtil.dip2px(context, 1.25f);

		RectF inSrcRect = new RectF(locationRect);
		inSrcRect.left += inter;
		inSrcRect.right -= inter;
		inSrcRect.top += inter;
		inSrcRect.bottom -= inter;

        RectF tSrcRect = new RectF();
        tSrcRect.set(inSrcRect);

        float mx = tSrcRect.left;
        float my = tSrcRect.top;

        tSrcRect.top = tSrcRect.top - my;
        tSrcRect.bottom = tSrcRect.bottom - my;
        tSrcRect.left = tSrcRect.left - mx;
        tSrcRect.right = tSrcRect.right - mx;

        RectF remainder = new RectF(tSrcRect);

        thumbPath.reset();

        for (ShapeMaskHolder maskHolder : maskHolders){
            Path shpPath       = maskHolder.getShapePath();
            int mShapeGravity  = maskHolder.getShapeGravity();

            Path brPath        = new Path(shpPath);
            RectF brBounds     = new RectF();
            Matrix brMatrix    = null;
            float vertOffset   = 0.0f;
            float horzOffset   = 0.0f;

            brPath.computeBounds(brBounds, false);

            // Scales the shape uniformly so its width equals the box width, then pushes it down by
            // the unused height. A 100x40 shape in a 194x194 box scales by 1.94 to 194x77.6, gets
            // vertOffset 116.4, and remainder.bottom drops from 194 to 116.4. The offset comes
            // from heights alone, so the shape touches the bottom edge only when its scaled bounds
            // start at y=0.
            if (mShapeGravity == Gravity.BOTTOM) {
                float wscale = tSrcRect.width()/brBounds.width();
                brMatrix = new Matrix();
                brMatrix.setScale(wscale, wscale);
                brPath.transform(brMatrix);
                brPath.computeBounds(brBounds, false);

                vertOffset = (tSrcRect.height() - brBounds.height());

                remainder.bottom -= brBounds.height();
                brMatrix = new Matrix();
                brMatrix.setTranslate(0, vertOffset);
                brPath.transform(brMatrix);
                thumbPath.addPath(brPath);
                continue;
            }

            // Same width-fitting scale as BOTTOM, but the shape stays at the top and remainder
            // loses its top strip instead.
            if (mShapeGravity == Gravity.TOP) {

                float wscale = tSrcRect.width()/brBounds.width();
                brMatrix = new Matrix();
                brMatrix.setScale(wscale, wscale);
                brPath.transform(brMatrix);
                brPath.computeBounds(brBounds, false);
                vertOffset = 0.0f;
                remainder.top += brBounds.height();
                brMatrix = new Matrix();
                brMatrix.setTranslate(0, vertOffset);
                brPath.transform(brMatrix);
                thumbPath.addPath(brPath);
                continue;
            }

            // Scales by height so the shape spans the full box height, then shifts it right by the
            // unused width; remainder loses the same width from its right side.
            if (mShapeGravity == Gravity.RIGHT) {
                float hscale    = tSrcRect.height()/brBounds.height();
                brMatrix        = new Matrix();
                brMatrix.setScale(hscale, hscale);
                brPath.transform(brMatrix);
                brPath.computeBounds(brBounds, false);

                horzOffset = (tSrcRect.width() - brBounds.width());

                remainder.right -= brBounds.width();

                brMatrix = new Matrix();
                brMatrix.setTranslate(horzOffset, 0);
                brPath.transform(brMatrix);
                thumbPath.addPath(brPath);
                continue;
            }

            // Height-fitting scale as for RIGHT with no shift; remainder gives up its left strip.
            if (mShapeGravity == Gravity.LEFT) {
                float hscale    = tSrcRect.height()/brBounds.height();
                brMatrix        = new Matrix();
                brMatrix.setScale(hscale, hscale);
                brPath.transform(brMatrix);
                brPath.computeBounds(brBounds, false);

                horzOffset           = 0.0f;
                remainder.left += brBounds.width();
                brMatrix = new Matrix();
                brMatrix.setTranslate(0, 0);
                brPath.transform(brMatrix);
                thumbPath.addPath(brPath);
                continue;
            }

            // The shape is not fitted to the box; it stays in the coordinates stored in the
            // holder. It is intersected with the inset box in screen coordinates inside a square
            // clip region of side layout2screen(1000) starting at the origin.
            if (mShapeGravity == Gravity.NO_GRAVITY) {
                float mw = CollageConfig.getSingleton().layout2screen(1000f);
                float mh = mw;

                brMatrix = new Matrix();
                brPath.transform(brMatrix);
                brPath.computeBounds(brBounds, false);

                Path tempPath = new Path();
                tempPath.addRect(inSrcRect, Path.Direction.CCW);

                int rw = (int) mw;
                int rh = (int) mh;
                Rect r = new Rect(0, 0, rw, rh);

                Region region1 = new Region(r);
                Region region2 = new Region(r);
                // Region.setPath rasterises each path to integer pixel rectangles limited to the
                // clip region, so the intersection is a staircase approximation of the true shape.
                region1.setPath(brPath, new Region(r));

                region2.setPath(tempPath, new Region(r));

                // 形状与框框区域取交集
                region2.op(region1, Region.Op.INTERSECT);
                RegionIterator iterator = new RegionIterator(region2);

                Rect rec = new Rect();
                Path intersecPath = new Path();

                // Rebuilds the intersection as a union of the region's rectangles, because a
                // Region cannot be added to a Path directly.
                while (iterator.next(rec)) {
                    RectF rectF = new RectF(rec);
                    intersecPath.addRect(rectF, Path.Direction.CCW);
                }

                // The intersection is in screen coordinates; shifting by (-mx,-my) brings it to
                // local coordinates, so the final translation by inSrcRect puts it back where it
                // was.
                brMatrix = new Matrix();
                brMatrix.setTranslate(-mx, -my);

                intersecPath.transform(brMatrix);

                thumbPath.addPath(intersecPath);
                continue;
            }

            // Uses the full, uninset box and scales uniformly to fit the box's shorter side,
            // centring along the other axis. For a 200x300 box and a 100x100 shape: scale 2, size
            // 200x200, shifted down by 50. The branch is chosen from the box's sides only, not
            // from the shape's aspect ratio.
            if (mShapeGravity == Gravity.CENTER) {
                // 框框的宽度和高度
                float boxViewWidth = locationRect.width();
                float boxViewHeight = locationRect.height();     // 当前绘制的高度

                // 矩阵路径
                brMatrix = new Matrix();
                if (boxViewWidth < boxViewHeight) {
                    float wscale = boxViewWidth / brBounds.width();
                    brMatrix.setScale(wscale, wscale);
                    float tvalue = (boxViewHeight - brBounds.height() * wscale) / 2;
                    brMatrix.postTranslate(0, tvalue);
                }else {
                    float wscale = boxViewHeight / brBounds.height();
                    brMatrix.setScale(wscale, wscale);
                    float tvalue = (boxViewWidth - brBounds.width() * wscale) / 2;
                    brMatrix.postTranslate(tvalue, 0);
                }

                brPath.transform(brMatrix);
                brPath.computeBounds(brBounds, false);

                thumbPath.addPath(brPath);
            }

        }

        // The remainder rectangle is skipped only when the single holder is CENTER or NO_GRAVITY;
        // in those cases the shape alone forms the outline. With two or more holders it is always
        // added.
        if (maskHolders.size() != 1 || maskHolders.get(0).getShapeGravity() != Gravity.CENTER) {
            if (maskHolders.size() != 1 || maskHolders.get(0).getShapeGravity() != Gravity.NO_GRAVITY) {
                thumbPath.addRect(remainder, Path.Direction.CCW);
            }
        }

        thumbPath.close();
        Matrix matrix = new Matrix();
        // The final offset depends only on the first holder's gravity. A CENTER first holder was
        // scaled against locationRect and so is offset by its corner; otherwise the inset corner
        // is used. maskHolders must be non-empty here, or get(0) throws IndexOutOfBoundsException.
        if (maskHolders.get(0).getShapeGravity() == Gravity.CENTER) {
            matrix.setTranslate(locationRect.left, locationRect.top);
        }else {
            matrix.setTranslate(inSrcRect.left, inSrcRect.top);
        }
        thumbPath.transform(matrix);
	}

	/**
	 * Stretches every mask holder non-uniformly so its bounds match the whole box, with no inset,
	 * and combines them in local coordinates before moving the result to locationRect's corner.
	 * Holder gravity is used only to decide whether remainder is added. Because remainder is never
	 * shrunk here, it always equals the full box.
	 */
	public void buildSpecialShapePath() {
        RectF tSrcRect = new RectF();
        tSrcRect.set(locationRect);
        float mx = tSrcRect.left;
        float my = tSrcRect.top;

        tSrcRect.top = tSrcRect.top - my;
        tSrcRect.bottom = tSrcRect.bottom - my;
        tSrcRect.left = tSrcRect.left - mx;
        tSrcRect.right = tSrcRect.right - mx;

        RectF remainder = new RectF(tSrcRect);

        thumbPath.reset();

        // 每一个特殊path 进行组合画
        for (ShapeMaskHolder maskHolder : maskHolders){
            Path shpPath        = maskHolder.getShapePath();

            Path brPath        = new Path(shpPath);
            RectF brBounds     = new RectF();
            Matrix brMatrix    = null;

            brPath.computeBounds(brBounds, false);

            // 框框的宽度和高度
            float boxViewWidth = locationRect.width();
            float boxViewHeight = locationRect.height();     // 当前绘制的高度

            // 矩阵路径
            brMatrix = new Matrix();
            // Both branches scale width and height separately, so the scaled size equals the box
            // and the centring term always works out to 0. A 100x50 shape in a 200x300 box scales
            // by (2,6) to 200x300 with tvalue 0.
            if (boxViewWidth < boxViewHeight) {
                float wscale = boxViewWidth / brBounds.width();
                float hscale = boxViewHeight / brBounds.height();
                brMatrix.setScale(wscale, hscale);
                float tvalue = (boxViewHeight - brBounds.height() * hscale) / 2;
                brMatrix.postTranslate(0, tvalue);
            } else {
                float wscale = boxViewWidth / brBounds.width();
                float hscale = boxViewHeight / brBounds.height();
                brMatrix.setScale(wscale, hscale);

                float tvalue = (boxViewWidth - brBounds.width() * wscale) / 2;
                brMatrix.postTranslate(tvalue, 0);
            }

            // 将path添加上去
            brPath.transform(brMatrix);
            brPath.computeBounds(brBounds, false);
            thumbPath.addPath(brPath);
        }

        // Adds the full-box remainder unless the layout consists of exactly one CENTER holder;
        // maskHolders must be non-empty for get(0).
        if (maskHolders.size() != 1 || maskHolders.get(0).getShapeGravity() != Gravity.CENTER) {
            thumbPath.addRect(remainder, Path.Direction.CCW);
        }

        thumbPath.close();
        Matrix matrix = new Matrix();
        matrix.setTranslate(locationRect.left, locationRect.top);
        thumbPath.transform(matrix);

    }


	/**
	 * 生成Line的圖形
	 */
	public void buildLinePath() {
		// Expects lineList to be a non-empty ring in which each line meets the next and the last
		// meets the first; each consecutive pair yields one polygon corner, so n lines give n
		// corners.
		List<PointF> intersections = new ArrayList<PointF>();

        // 清空路径记录
        thumbPath.reset();

        // 更新所有的bean点
        for (int i=0; i<lineList.size(); i++){
            LayoutLine line = lineList.get(i);
            LayoutLine nextLine;

            if (i == lineList.size() - 1){
                nextLine = lineList.get(0);
            }else {
                nextLine = lineList.get(i+1);
            }

            // Records each corner on both lines that meet there, writing into the LayoutLine
            // objects passed to setLineList.
            PointF point = findIntersection(line, nextLine);
            line.putCrossoverPoint(new PointF(point.x, point.y));
            nextLine.putCrossoverPoint(new PointF(point.x, point.y));
            intersections.add(point);
        }

        // If clone throws partway through, lineCopies stays shorter than lineList and the polygon
        // below uses only the copied lines.
        List<LayoutLine> lineCopies = new ArrayList<>();
        try{
            for (LayoutLine line : lineList){
                lineCopies.add(line.clone());
            }
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }

        // 还原起点和终点
        for (int i=0; i<lineCopies.size(); i++){
            LayoutLine line = lineCopies.get(i);
            // Calls setPoints on each copy with its own start and end points; the copies, not the
            // originals, feed the corner computation that follows.
            line.setPoints(line.getPointStart().x, line.getPointStart().y,
                    line.getPointEnd().x, line.getPointEnd().y);
        }

        intersections.clear();
        thumbPath.reset();
        byte state = 1;
        int count = lineCopies.size();

        // Recomputes the corners from the copies and joins them in ring order: moveTo for the
        // first corner, lineTo for the rest, then close.
        for (int i=0; i<count; i++) {
            PointF point = findIntersection(lineCopies.get(i), i == count - 1 ? lineCopies.get(0) : lineCopies.get(i + 1));

            intersections.add(point);
            if (state == 1) {
                thumbPath.moveTo(point.x, point.y);
                state = 0;
            } else {
                thumbPath.lineTo(point.x, point.y);
            }
        }
        thumbPath.close();

        // 将所有点进行调整
        locationRect.set(0f, 0f, 0f, 0f);

        // locationRect becomes the polygon's bounding box, so in LINE mode the cell rectangle is
        // derived from the lines and not from the value given to setLocationRect.
        thumbPath.computeBounds(locationRect, false);

        thumbPath.reset();
        boolean isFirst = true;
        for (PointF pointF : intersections){
            // Rebuilds the path relative to the bounds' corner and then translates it back by the
            // same amount, so the final points match the intersections in screen coordinates.
            float x = pointF.x - locationRect.left;
            float y = pointF.y - locationRect.top;

            if (isFirst) {
                thumbPath.moveTo(x, y);
                isFirst = false;
            }else {
                thumbPath.lineTo(x, y);
            }

        }
        thumbPath.close();

        // 将路径移动到目标区域
        Matrix matrix = new Matrix();
        matrix.setTranslate(locationRect.left, locationRect.top);
        thumbPath.transform(matrix);
	}
	
	// 两条直线 (Ax + By + C = 0) 的交点
	private PointF findIntersection(LayoutLine line1, LayoutLine line2){

		// Solves A1x+B1y+C1=0 and A2x+B2y+C2=0 by Cramer's rule. For x-2=0 (A=1,B=0,C=-2) and
		// y-3=0 (A=0,B=1,C=-3) the determinant is 1, x=(0*-3-1*-2)/1=2 and y=(0*-2-1*-3)/1=3.
		// Parallel lines give a zero determinant, and float division then yields Infinity or NaN
		// rather than throwing.
		float x = (line1.B * line2.C - line2.B * line1.C) / (line1.A * line2.B - line2.A * line1.B);
		float y = (line2.A * line1.C - line1.A * line2.C) / (line1.A * line2.B - line2.A * line1.B);

		return new PointF(x, y);
	}
	
	public ImageExtras getImageExtras() {
    	return imageExtras;
    }
    public void setImageExtras(ImageExtras imageExtras) {
    	this.imageExtras = imageExtras;
    }


    /**
     * Reads a JSON array from getPathMaskData in which each entry names an asset SVG file
     * (PathMaskPath) and may give a PathMaskGravity. Each entry produces one ShapeMaskHolder that
     * is appended, so repeated calls accumulate holders.
     */
    public void parseSpecialShape(ImageExtras imageExtras, CollageConfig globalConfig) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(imageExtras.getPathMaskData());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String pathData = null;

                // The asset stream is closed by try-with-resources whether or not parsing
                // succeeds.
                try (InputStream is = context.getAssets().open(jsonObject.getString("PathMaskPath"))) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(is);

                    Element rootElement = document.getDocumentElement();
                    NodeList nodeList = rootElement.getElementsByTagName("path");

                    // Only the d attribute of the first path element is used. If the asset cannot
                    // be read or parsed, pathData stays null and is still handed to the parser.
                    Node node = nodeList.item(0);
                    NamedNodeMap attributeNodeMap = node.getAttributes();
                    Node pathNode = attributeNodeMap.getNamedItem("d");

                    pathData = pathNode.getNodeValue();
                }catch (Exception e){
                    e.printStackTrace();
                }

                Path shapePath = null;
                SvgPathParser parser = new SvgPathParser();
                try {
                    shapePath = parser.parsePath(pathData);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The path is recorded with the ratio layout2screen(1000)/1000 as its scale.
                float pathScale = globalConfig.layout2screen(1000f)/1000f;

                ShapeMaskHolder shapeMaskHolder = new ShapeMaskHolder();
                shapeMaskHolder.iniPathRecord(shapePath, pathScale);


                // An unrecognised gravity string maps to NO_GRAVITY; when the key is absent or
                // null, setShapeGravity is not called and the holder keeps its own default.
                if (!jsonObject.isNull("PathMaskGravity")) {
                    String gravity = jsonObject.getString("PathMaskGravity");
                    int sGravity = Gravity.NO_GRAVITY;
                    if ("bottom".equals(gravity))// 填充到底部
                        sGravity = Gravity.BOTTOM;
                    else if ("top".equals(gravity))// 填充到顶部
                        sGravity = Gravity.TOP;
                    else if ("right".equals(gravity))// 填充到右边
                        sGravity = Gravity.RIGHT;
                    else if ("left".equals(gravity))// 填充到左边
                        sGravity = Gravity.LEFT;
                    else if ("center".equals(gravity))// 填充到中心
                        sGravity = Gravity.CENTER;
                    else if ("no_gravity".equals(gravity)){
                        sGravity = Gravity.NO_GRAVITY;
                    }

                    shapeMaskHolder.setShapeGravity(sGravity);
                }

                this.addMaskHolder(shapeMaskHolder);
            }
            // Set only after every entry has been read; a JSONException skips this, leaving
            // SPECIAL_SHAPE unset while the holders added before the failure remain in
            // maskHolders.
            this.thumbType = ThumbType.SPECIAL_SHAPE;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /** 解读出框框内的一个对象的形rayout */
	public void parseShape(ImageExtras imageExtras, CollageConfig globalConfig) {
		JSONArray jsonArray = null;
		try {
			// Logs the raw mask data at error level on every call.
			Log.e("parsePathData", "path=" + imageExtras.getPathMaskData());
			jsonArray = new JSONArray(imageExtras.getPathMaskData());

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String pathData = null;

				// Same asset and SVG reading as parseSpecialShape: only the d attribute of the
				// first path element is used, and a failure leaves pathData null.
				try (InputStream is = context.getAssets().open(jsonObject.getString("PathMaskPath"))) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(is);

					Element rootElement = document.getDocumentElement();
					NodeList nodeList = rootElement.getElementsByTagName("path");

					Node node = nodeList.item(0);
					NamedNodeMap attributeNodeMap = node.getAttributes();
					Node pathNode = attributeNodeMap.getNamedItem("d");

					pathData = pathNode.getNodeValue();
				}catch (Exception e){
					e.printStackTrace();
				}

				Path shapePath = null;
				SvgPathParser parser = new SvgPathParser();
				try {
					shapePath = parser.parsePath(pathData);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				float pathScale = globalConfig.layout2screen(1000f)/1000f;

				ShapeMaskHolder shapeMaskHolder = new ShapeMaskHolder();
				shapeMaskHolder.iniPathRecord(shapePath, pathScale);


				if (!jsonObject.isNull("PathMaskGravity")) {
					String gravity = jsonObject.getString("PathMaskGravity");
					int sGravity = Gravity.NO_GRAVITY;
					if ("bottom".equals(gravity))// 填充到底部
						sGravity = Gravity.BOTTOM;
					else if ("top".equals(gravity))// 填充到顶部
						sGravity = Gravity.TOP;
					else if ("right".equals(gravity))// 填充到右边
						sGravity = Gravity.RIGHT;
					else if ("left".equals(gravity))// 填充到左边
						sGravity = Gravity.LEFT;
					else if ("center".equals(gravity))// 填充到中心
						sGravity = Gravity.CENTER;
					else if ("no_gravity".equals(gravity)){
						sGravity = Gravity.NO_GRAVITY;
					}

					shapeMaskHolder.setShapeGravity(sGravity);
				}

				this.addMaskHolder(shapeMaskHolder);
				// Set inside the loop, so an empty array leaves thumbType unchanged, and any entry
				// reached before a JSONException has already switched it to SHAPE.
				this.thumbType = ThumbType.SHAPE;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends without any de-duplication; both builders iterate every holder, and buildShapePath's
	 * final offset is taken from the first one added.
	 */
	public void addMaskHolder(ShapeMaskHolder holder){
        maskHolders.add(holder);
    }
	
	/**
	 * Keeps the caller's list itself rather than a copy; buildLinePath writes crossover points
	 * into these same line objects.
	 */
	public void setLineList(List<LayoutLine> lineList) {
    	this.lineList = lineList;
    	
    	this.thumbType = ThumbType.LINE;
    	
    }
	public void setPaddingOrientation(Map<String, String> paddingOrientation) {
		this.paddingOrientation = paddingOrientation;
	}
	
	public ThumbType getThumbType(){
		return thumbType;
	}
	/**
	 * Returns the live path, which the next setLocationRect resets and refills.
	 */
	public Path getThumbPath(){
		return thumbPath;
	}
	public boolean isAvoid() {
		return isAvoid;
	}
	public void setIsAvoid(boolean isAvoid) {
		this.isAvoid = isAvoid;
	}
	public boolean isMaskColor() {
    	return isMaskColor;
    }
	public void setIsMaskColor(boolean isMaskColor) {
    	this.isMaskColor = isMaskColor;
    }

	public int getMaskColor() {
    	return maskColor;
    }

	public void setMaskColor(int maskColor) {
    	this.maskColor = maskColor;
    }

	public int getImageSize() {
    	return imageSize;
    }

	public void setImageSize(int imageSize) {
    	this.imageSize = imageSize;
    }

    public void setFreeMove(boolean freeMove) {
        isFreeMove = freeMove;
    }

    public boolean isFreeMove() {
        return isFreeMove;
    }


}
