/*
 * Builds the android Path used as the mask of one collage cell in one of four modes. A rectangle
 * or circle comes from the bounds, a polygon from layout lines, edge-docked or centred outlines
 * come from asset XML files listed in JSON, and stretched outlines use the same loading. The mode
 * is set by setPoints, parseShapes or parseSpecialShapes, and the default is RECT. setLocationRect
 * stores the bounds and calls updatePath, so the mode and its data must be set before it. The
 * change*Mobile methods only move bounds edges. The one path object is reset and refilled in place
 * on each rebuild.
 */
package app.shape;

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

import util.DensityUtils;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mobi.alriro.lib.collage.ImageExtras;
import collage.shape.LayoutUtils;

import mobi.alriro.lib.collage.core.LayoutBase;
import mobi.alriro.lib.collage.core.LayoutLine;
import mobi.alriro.lib.collage.core.ShapeMaskHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import parser.PathParser;

public class PathMaskLayer implements LayoutBase {

	/**
	 * Chooses which builder updatePath runs; each setter or parser that sets the mode overwrites
	 * the previous choice.
	 */
	public enum ShapeType{
		RECT, LINE, SHAPE, SPECIAL_SHAPE
	}

	private String name = null;

	private boolean enabled = false;

	private boolean locked = false;

	protected RectF bounds;
	/**
	 * Copy of the first rectangle given to setLocationRect; later calls leave it unchanged.
	 */
	private RectF originalBounds;

	/**
	 * LayoutLine entries in order around the polygon; each line meets the next, and the last meets
	 * the first, at one corner.
	 */
	protected List points;

	protected List shapes;

	private ShapeType shapeType = ShapeType.RECT;

	private Map attributes;

	private int counter = 0;

	private ImageExtras source;

	/**
	 * The single path returned by getPath; every builder resets and refills this same object, so a
	 * caller holding it sees each rebuild.
	 */
	private Path path;

	private Context context;

	private boolean circular;

	public PathMaskLayer(Context context){
		this.context = context;
		shapes = new ArrayList();
		path = new Path();
	}

	/**
	 * There is no default branch. SHAPE mode needs a non-empty shapes list, because buildShapePath
	 * reads shapes.get(0) after its loop. In circular RECT mode the radius is half the smaller
	 * side, e.g. 200x100 bounds give a circle of radius 50 at the centre.
	 */
	private void updatePath(){
		switch(shapeType){
			case RECT:
				path.reset();
				if(circular){
					float cx = bounds.centerX();
					float cy = bounds.centerY();
					float radius, width = bounds.width(), height = bounds.height();
					if(width > height){
						radius = height/2f;
					}else{
						radius = width/2f;
					}
					path.addCircle(cx, cy, radius, Path.Direction.CCW);
				}else
				path.addRect(bounds, Path.Direction.CCW);
				break;
			case SHAPE:
				buildShapePath();
				break;
			case SPECIAL_SHAPE:
				buildSpecialShapePath();
				break;
			case LINE:
				buildLinePath();
				break;
		}

	}

	// Lines are given as coefficientA * x + coefficientB * y + coefficientC = 0
	private PointF intersection(LayoutLine line1, LayoutLine line2)
	{
		// Solves the two line equations by Cramer's rule. E.g. x=1 (A=1,B=0,C=-1) and y=2
		// (A=0,B=1,C=-2) give denominator 1 and point (1,2). For parallel lines the denominator is
		// 0, and float division yields Infinity or NaN rather than an exception.
		return new PointF((line1.coefficientB*line2.coefficientC-line2.coefficientB*line1.coefficientC)/(line1.coefficientA*line2.coefficientB-line2.coefficientA*line1.coefficientB), (line1.coefficientC*line2.coefficientA-line2.coefficientC*line1.coefficientA)/(line1.coefficientA*line2.coefficientB-line2.coefficientA*line1.coefficientB));
	}

	public void addShape(ShapeMaskHolder holder){
		shapes.add(holder);
	}
	/**
	 * don't supports.
	 * @param layout
	 */
	@Override
	public void addBottomLayout(LayoutBase layout) {

	}

	/**
	 * don't supports.
	 * @param layout
	 */
	@Override
	public void addLeftLayout(LayoutBase layout) {

	}

	/**
	 * don't supports.
	 * @param layout
	 */
	@Override
	public void addRightLayout(LayoutBase layout) {

	}

	/**
	 * don't supports.
	 * @param layout
	 */
	@Override
	public void addTopLayout(LayoutBase layout) {

	}

	/**
	 * Runs two passes. The first intersects each line with the next and hands the corner to both
	 * lines as an end point. Clones of the lines are then reset from their start and end points
	 * and intersected again to get the final corners. The bounds field is replaced by the
	 * polygon's bounding box, so the rectangle passed to setLocationRect is not kept in LINE mode.
	 */
	public void buildLinePath(){
		List<PointF> pointFList = new ArrayList<>();
		Path path = this.path;
		path.reset();
		LayoutLine line1, line2;
		for(int i=0; i<points.size(); i++)
		{
			line1 = (LayoutLine)points.get(i);
			if(i == points.size()-1){
				line2 = (LayoutLine)points.get(0);
			}else{
				line2 = (LayoutLine)points.get(i+1);
			}
			PointF p = intersection(line1, line2);
			// Both neighbouring lines receive the shared corner, so each line ends up with the two
			// corners it joins.
			line1.addEndPoint(new PointF(p.x, p.y));
			line2.addEndPoint(new PointF(p.x, p.y));
			pointFList.add(p);
		}
		List<LayoutLine> lineList = new ArrayList<>();
		// setLine is applied to clones, not to the entries of points. If cloning fails the
		// exception is printed and only the lines cloned so far are used.
		try {
			for (Object object : points){
				LayoutLine layoutLine = (LayoutLine) object;
				lineList.add(layoutLine.clone());
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		for(int i=0; i<lineList.size(); i++){
			LayoutLine line = lineList.get(i);
			line.setLine(line.getStartPoint().x, line.getStartPoint().y, line.getEndPoint().x, line.getEndPoint().y);
		}
		pointFList.clear();
		path.reset();
		boolean first = true;
		for(int i=0; i<lineList.size(); i++)
		{
			line1 = lineList.get(i);
			if(i == (lineList.size()-1))
			{
				line2 = lineList.get(0);
			}
			else
			{
				line2 = lineList.get(i+1);
			}
			PointF p = intersection(line1, line2);
			pointFList.add(p);
			if(first)
			{
				path.moveTo(p.x, p.y);
				first = false;
			}
			else
			{
				path.lineTo(p.x, p.y);
			}
		}
		path.close();
		// Overwrites the cell bounds with the box around the corners; for straight segments the
		// non-exact computeBounds matches the exact box.
		bounds.set(0, 0, 0, 0);
		path.computeBounds(bounds, false);
		path.reset();
		first = true;
		// Redraws the corners relative to the box's top-left, and the translate below adds the
		// same offset back. E.g. a corner at (110,60) in a box starting at (100,50) is drawn at
		// (10,10) and moved back to (110,60).
		for(PointF pointF: pointFList){
			float x = pointF.x - bounds.left;
			float y = pointF.y - bounds.top;
			if(first){
				path.moveTo(x, y);
				first = false;
			}else{
				path.lineTo(x, y);
			}
		}
		path.close();
		Matrix matrix = new Matrix();
		matrix.setTranslate(bounds.left, bounds.top);
		this.path.transform(matrix);
	}


	/**
	 * Works in a frame that is the bounds inset by 1.25dp on each side, with its origin moved to
	 * (0,0). Each holder is placed according to its gravity, and holders with other gravity values
	 * are skipped. cropClipBounds starts as the whole frame and shrinks by every edge-docked
	 * shape's extent, leaving the rectangle between them. The result is translated back to
	 * absolute coordinates at the end.
	 */
	public void buildShapePath(){
		int offset = DensityUtils.dipToPx(context, 1.25f);
		RectF frameRect = new RectF(bounds);
		frameRect.left += offset;
		frameRect.right -= offset;
		frameRect.top += offset;
		frameRect.bottom -= offset;

		RectF boundRect = new RectF();
		boundRect.set(frameRect);
		float oriOffsetX = boundRect.left;
		float oriOffsetY = boundRect.top;
		boundRect.top -= oriOffsetY;
		boundRect.bottom -= oriOffsetY;
		boundRect.left -= oriOffsetX;
		boundRect.right -= oriOffsetX;
		RectF cropClipBounds = new RectF(boundRect);

		path.reset();
		for(ShapeMaskHolder holder : (List<ShapeMaskHolder>) shapes){
			int gravity = holder.getGravity();
			Path path = new Path(holder.getPath());
			RectF rectF = new RectF();
			path.computeBounds(rectF, false);
			// Scales the shape to the frame width and shifts it down to the frame bottom. E.g. a
			// 100x20 outline in a 300x200 frame scales by 3 to 300x60 and moves down 140. The
			// middle rectangle then loses 60 at its bottom.
			if(gravity == Gravity.BOTTOM){
				float scale = boundRect.width()/rectF.width();
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				path.transform(matrix);
				path.computeBounds(rectF, false);
				float translate = boundRect.height() - rectF.height();
				cropClipBounds.bottom -= rectF.height();
				Matrix matrix1 = new Matrix();
				matrix1.setTranslate(0, translate);
				path.transform(matrix1);

				this.path.addPath(path);
			}else if(gravity == Gravity.TOP){
				float scale = boundRect.width()/rectF.width();
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				path.transform(matrix);
				path.computeBounds(rectF, false);
				cropClipBounds.top += rectF.height();
				Matrix matrix1 = new Matrix();
				matrix1.setTranslate(0, 0);
				path.transform(matrix1);

				this.path.addPath(path);
			}else if(gravity == Gravity.RIGHT){
				float scale = boundRect.height()/rectF.height();
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				path.transform(matrix);
				path.computeBounds(rectF, false);
				float translate = boundRect.width() - rectF.width();
				cropClipBounds.right -= rectF.width();
				Matrix matrix1 = new Matrix();
				matrix1.setTranslate(translate, 0);
				path.transform(matrix1);

				this.path.addPath(path);
			}else if(gravity == Gravity.LEFT){
				float scale = boundRect.height()/rectF.height();
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				path.transform(matrix);
				path.computeBounds(rectF, false);
				cropClipBounds.left += rectF.width();
				Matrix matrix1 = new Matrix();
				matrix1.setTranslate(0, 0);
				path.transform(matrix1);

				this.path.addPath(path);
			}else if(gravity == Gravity.NO_GRAVITY){

				float dstLen = LayoutUtils.getInstance().scaleValue(1000);
				Matrix matrix = new Matrix();
				matrix.setScale(1f, 1f);
				path.transform(matrix);
				path.computeBounds(rectF, false);

				Path clipPath = new Path();
				clipPath.addRect(frameRect, Path.Direction.CCW);

				// Keep only the part of the shape that lies inside the frame
				Rect clipBounds = new Rect();
				clipBounds.set(0, 0, (int)dstLen, (int)dstLen);
				Region clip = new Region(clipBounds);
				Region shapeRegion = new Region(clipBounds);
				Region cropRegion = new Region(clipBounds);

				shapeRegion.setPath(path, new Region(clipBounds));
				cropRegion.setPath(clipPath, new Region(clipBounds));
				clip.op(shapeRegion, Region.Op.INTERSECT);
				clip.op(cropRegion, Region.Op.INTERSECT);

				RegionIterator iterator = new RegionIterator(clip);
				Rect spot = new Rect();
				Path spotPath = new Path();
				while (iterator.next(spot)) {
					RectF rect = new RectF(spot);
					spotPath.addRect(rect, Path.Direction.CCW);
				}
				Matrix matrix1 = new Matrix();
				matrix1.setTranslate(-oriOffsetX, -oriOffsetY);
				spotPath.transform(matrix1);
				this.path.addPath(spotPath);
			}else if(gravity == Gravity.CENTER){
				Matrix matrix = new Matrix();

				if(bounds.width() < bounds.height()){
					float scale = bounds.width()/rectF.width();
					matrix.setScale(scale, scale);
					matrix.postTranslate(0f, (bounds.height() - rectF.height() * scale)/2f);
				}else{
					float scale = bounds.height()/rectF.height();
					matrix.setScale(scale, scale);
					matrix.postTranslate((bounds.width() - rectF.width() * scale)/2f, 0);
				}
				path.transform(matrix);
				path.computeBounds(rectF, false);

				this.path.addPath(path);
			}
		}
		// Adds the leftover middle rectangle unless the list holds exactly one CENTER or
		// NO_GRAVITY shape; those two already cover the area they mask.
		if (!(shapes.size() == 1 && (((ShapeMaskHolder) shapes.get(0)).getGravity() == Gravity.CENTER || ((ShapeMaskHolder) shapes.get(0)).getGravity() == Gravity.NO_GRAVITY))){
			path.addRect(cropClipBounds, Path.Direction.CCW);
		}

		path.close();

		Matrix matrix = new Matrix();
		// A CENTER first shape was laid out against the full bounds, so it is moved by the bounds
		// origin; every other case is moved by the inset frame origin.
		if(((ShapeMaskHolder) shapes.get(0)).getGravity() == Gravity.CENTER){
			matrix.setTranslate(bounds.left, bounds.top);
		}else{
			matrix.setTranslate(frameRect.left, frameRect.top);
		}
		this.path.transform(matrix);
	}


	/**
	 * Each of these moves one edge of the stored bounds in place; the path is not rebuilt until
	 * setLocationRect is called again.
	 */
	@Override
	public void changeBottomMobile(float distanceY) {
		this.bounds.bottom += distanceY;
	}

	@Override
	public void changeLeftMobile(float distanceX) {
		this.bounds.left += distanceX;
	}

	@Override
	public void changeRightMobile(float distanceX) {
		this.bounds.right += distanceX;
	}

	@Override
	public void changeTopMobile(float distanceY) {
		this.bounds.top += distanceY;
	}

	/**
	 * Stretches every outline independently in x and y to the full bounds size. E.g. a 50x100
	 * outline in 300x200 bounds gets scales 6 and 2, and the centring term (300-50*6)/2 comes to
	 * 0. Gravity here only decides whether the full bounds rectangle is added below.
	 */
	public void buildSpecialShapePath(){
		RectF boundRect = new RectF();
		boundRect.set(bounds);
		float oriOffsetX = boundRect.left;
		float oriOffsetY = boundRect.top;
		boundRect.top -= oriOffsetY;
		boundRect.bottom -= oriOffsetY;
		boundRect.left -= oriOffsetX;
		boundRect.right -= oriOffsetX;
		RectF cropClipBounds = new RectF(boundRect);

		path.reset();
		for(ShapeMaskHolder holder : (List<ShapeMaskHolder>) shapes){
			Path path = new Path(holder.getPath());
			RectF rectF = new RectF();
			path.computeBounds(rectF, false);
			Matrix matrix;
			matrix = new Matrix();
			if(bounds.width() < bounds.height()){
				float scaleWidth = bounds.width()/rectF.width();
				float scaleHeight = bounds.height()/rectF.height();
				matrix.setScale(scaleWidth, scaleHeight);
				matrix.postTranslate(0f, (bounds.height() - rectF.height() * scaleHeight)/2f);
			}else{
				float scaleWidth = bounds.width()/rectF.width();
				float scaleHeight = bounds.height()/rectF.height();
				matrix.setScale(scaleWidth, scaleHeight);
				matrix.postTranslate((bounds.width() - rectF.width() * scaleWidth)/2f, 0);
			}
			path.transform(matrix);
			path.computeBounds(rectF, false);

			this.path.addPath(path);
		}
		if (!(shapes.size() == 1 && (((ShapeMaskHolder) shapes.get(0)).getGravity() == Gravity.CENTER))){
			path.addRect(cropClipBounds, Path.Direction.CCW);
		}

		path.close();
		Matrix matrix = new Matrix();
		matrix.setTranslate(bounds.left, bounds.top);
		this.path.transform(matrix);
	}

	/**
	 * Returns the live path object, not a copy.
	 */
	public Path getPath() {
		return path;
	}

	@Override
	public void getLocationRect(RectF rect) {
		rect.set(bounds);
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Reads a JSON array in which each entry names an asset XML file under PathMaskPath. Only the
	 * d attribute of the first path element is parsed into a ShapeMaskHolder. Shapes accumulate
	 * across calls because the list is never cleared. XML errors are printed per entry, while a
	 * JSON error stops the remaining entries and keeps the shapes already added. The mode switches
	 * to SHAPE only once an entry is added.
	 */
	public void parseShapes(ImageExtras src, LayoutUtils clientLayoutUtils){
		try {
			Log.e("parsePathData", "path=" + src.getPathData() );
			JSONArray jsonArray = new JSONArray(src.getPathData());
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject object = jsonArray.getJSONObject(i);
				String pathData = null;
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document;
					// try-with-resources closes the asset stream even when parsing throws.
					try (InputStream in = context.getAssets().open(object.getString("PathMaskPath"))) {
						document = builder.parse(in);
					}
					Element element = document.getDocumentElement();
					Node node = element.getElementsByTagName("path").item(0);
					pathData = node.getAttributes().getNamedItem("d").getNodeValue();
				}catch (Exception e){
					e.printStackTrace();
				}
				Path path = null;
				PathParser pathParser = new PathParser();
				try {
					path = pathParser.parsePath(pathData );
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Ratio of the client's scaled value of 1000 to 1000, e.g. 1500 gives 1.5; it is
				// handed to the holder along with the path.
				float scale = clientLayoutUtils.scaleValue(1000)/(float)1000;
				ShapeMaskHolder shapeHolder = new ShapeMaskHolder();
				shapeHolder.setPath(path, scale);
				// A missing or null PathMaskGravity leaves the holder's gravity as the holder sets
				// it.
				if(!object.isNull("PathMaskGravity")){
					String gravity = object.getString("PathMaskGravity");
					// Unknown strings leave Gravity.NO_GRAVITY.
					int g =  Gravity.NO_GRAVITY;
					if("bottom".equals(gravity)){
						g = Gravity.BOTTOM;
					}else if("top".equals(gravity)){
						g = Gravity.TOP;
					}else if("right".equals(gravity)){
						g = Gravity.RIGHT;
					}else if("left".equals(gravity)){
						g = Gravity.LEFT;
					}else if("center".equals(gravity)){
						g = Gravity.CENTER;
					}else if("no_gravity".equals(gravity)){
						g = Gravity.NO_GRAVITY;
					}
					shapeHolder.setGravity(g);
				}

				addShape(shapeHolder);
				shapeType = ShapeType.SHAPE;
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Same loading as parseShapes. The mode is set after the loop, so an empty array still selects
	 * SPECIAL_SHAPE, while a JSON error part-way leaves the mode unchanged.
	 */
	public void parseSpecialShapes(ImageExtras src, LayoutUtils clientLayoutUtils){
		try {
			JSONArray jsonArray = new JSONArray(src.getPathData());
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject object = jsonArray.getJSONObject(i);
				String pathData = null;
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document;
					try (InputStream in = context.getAssets().open(object.getString("PathMaskPath"))) {
						document = builder.parse(in);
					}
					Element element = document.getDocumentElement();
					Node node = element.getElementsByTagName("path").item(0);
					pathData = node.getAttributes().getNamedItem("d").getNodeValue();
				}catch (Exception e){
					e.printStackTrace();
				}
				Path path = null;
				PathParser pathParser = new PathParser();
				try {
					path = pathParser.parsePath(pathData );
				} catch (ParseException e) {
					e.printStackTrace();
				}
				float scale = clientLayoutUtils.scaleValue(1000)/(float)1000;
				ShapeMaskHolder shapeHolder = new ShapeMaskHolder();
				shapeHolder.setPath(path, scale);
				if(!object.isNull("PathMaskGravity")){
					String gravity = object.getString("PathMaskGravity");
					int g =  Gravity.NO_GRAVITY;
					if("bottom".equals(gravity)){
						g = Gravity.BOTTOM;
					}else if("top".equals(gravity)){
						g = Gravity.TOP;
					}else if("right".equals(gravity)){
						g = Gravity.RIGHT;
					}else if("left".equals(gravity)){
						g = Gravity.LEFT;
					}else if("center".equals(gravity)){
						g = Gravity.CENTER;
					}else if("no_gravity".equals(gravity)){
						g = Gravity.NO_GRAVITY;
					}
					shapeHolder.setGravity(g);
				}

				addShape(shapeHolder);
			}
			shapeType = ShapeType.SPECIAL_SHAPE;
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Read only by the RECT branch of updatePath, so it takes effect at the next setLocationRect.
	 */
	public void setCircular(boolean circular){
		this.circular = circular;
	}

	public void setSource(ImageExtras src){
		this.source = src;
	}

	/**
	 * Keeps the caller's list itself. Each LINE rebuild adds end points to these same line
	 * objects.
	 */
	public void setPoints(List points){
		this.points = points;
		shapeType = ShapeType.LINE;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setAttributes(Map attributes){
		this.attributes = attributes;
	}

	/**
	 * Copies the rectangle so later changes to the caller's object do not move this layer, then
	 * rebuilds the path for the current mode.
	 */
	@Override
	public void setLocationRect(RectF rect) {
		if(originalBounds == null){
			originalBounds = new RectF(rect);
		}
		bounds = new RectF(rect);

		updatePath();
	}
}
