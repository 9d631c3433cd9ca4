/*
 * Edits one selected collage space: it draws the space's outline and handle lines on the layout
 * dividers beside it, and turns touches into edits. onTouchEvent sees every event first, and on a
 * one-finger down it picks a divider (moveControl) or an edge thumb (touchType). The gesture,
 * scale and rotate listeners then call onPostTranslate, onPostScale and onPostRotate, which move
 * that divider, move that edge, or transform the material chosen by getTransformMaterial.
 * updateTransformPanel rebuilds the screen path and both coordinate matrices whenever the canvas
 * rect or the project changes, and drawing relies on those matrices.
 */
package mobi.alriro.collagequick.view.materialtouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.BitmapSpaceDrawDecorate;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.PolygonSpace;
import biz.renvania.ffplayerlibx.collage.RectSpace;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceStyle;
import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;
import biz.renvania.ffplayerlibx.view.panel.ChooserPanel;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtils;
import gesture.RotateDetector;
import mobi.alriro.lib.collage.core.LayoutBase;
import mobi.alriro.lib.collage.core.HorizontalControlLayout;
import mobi.alriro.lib.collage.core.LayoutLine;
import mobi.alriro.lib.collage.core.TiltControlLayout;
import mobi.alriro.lib.collage.core.VerticalControlLayout;
import biz.renvania.ffplayerlibx.materials.utils.MaterialScreenShape;
import biz.renvania.ffplayerlibx.materials.utils.MaterialMeasure;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.lib.collage.CollageView;

/**
 * 
 * 空白区域面板
 *
 */
public class SpacePanel extends BasePanel implements PanelScaleStroke,MaterialOperate,SetPanelPostMoved {

	/**
	 * Receives the render and change events; touch modes, snapping and the tap-to-scrap behaviour
	 * apply only when it is a MyProjectX.
	 */
	protected BaseProjectX projectX;
	private MyGestureListener gestureListener;//手势
	private ScaleListener scaleListener; // 缩放
	private RotateListener rotateListener; // 旋转
	protected Context context;
	private Paint paint;
	private Paint paint1;
	private Paint paint2;
	private Paint paint3;
	protected Path path;
	protected MaterialScreenShape screenShape;
	protected MaterialMeasure measure;
	private PointF centPoint;

	/**
	 * X scale of the parent's transform, read in updateTransformPanel; onScroll divides by it so a
	 * finger drag covers the same distance in the parent's units at any zoom.
	 */
	private float layoutScale;

	private RectF locationRect=new RectF();
	/**
	 * Given in dp; onInit converts these in place to pixels times strokeScale, so setStrokeScale
	 * has to be called before onInit to have any effect on stroke sizes.
	 */
	private float longStrokeWidth = 2.5f;
	private float shortStrokeWidth = 6f;
	private float frontStrokeWidth = 4f;
	private int profileWidth;

	private PointF startPoint = new PointF();
	private PointF endPoint = new PointF();

	private SpaceStyle spaceStyle;

	/**
	 * Fraction cut from each end of a handle to get its short thumb; 0.42 from each end leaves the
	 * middle 16%, e.g. a 500-unit side gives a thumb from 210 to 290.
	 */
	private final float shortScale = 0.42f;
	/**
	 * Last event passed to onTouchEvent; the confirm methods read its pointer count, and a null
	 * here makes taps, scales and rotations be ignored.
	 */
	private MotionEvent event;

	private TextureMaterial textureMaterial;
	/**
	 * Inset, in shape units, between the ends of a space side and its long background handle line;
	 * drawTiltControl uses it along slanted edges too.
	 */
	private float padding = 100f;
	/**
	 * Smallest width or height, in the units of getLocationRect, that any sibling space may reach
	 * while a divider is dragged before that step is reversed.
	 */
	private float minSize = 20f;
	private float paddingThumb;

	/**
	 * Divider picked on ACTION_DOWN; while set, drags move it, scale and rotate are refused, and
	 * handles stay drawn. ACTION_UP clears it.
	 */
	private LayoutBase moveControl;
	private ShapeChangeThumb shapeChangeThumb;
	/**
	 * True for two seconds after onInit, then cleared by controlHandler; getTouchControl finds
	 * dividers only while it is true and sets it again on a hit.
	 */
	private boolean isShowMoveControl;
	/**
	 * Set by any ACTION_MOVE and cleared on ACTION_UP after the moved listener has been told, so
	 * the listener fires at most once per gesture.
	 */
	private boolean isMoved;//判断是否拖动过画框
	private Handler controlHandler;
	/**
	 * Which edge thumb the current gesture drags; chosen on ACTION_DOWN from the thumb hit rects
	 * in view pixels, NONE when no thumb was hit.
	 */
	private ShapeChangeThumb.TouchType touchType = ShapeChangeThumb.TouchType.NONE;
	private float screenShapeWidth;
	private float screenShapeHeight;
	private SpaceMaterial spaceMaterial;
	private BaseMaterial parentPart;
	@ColorInt
	private int hintLineColor;
	private int thumbPadding;

	private PointF longTouchPoint=new PointF();
	/**
	 * When true, getTransformMaterial returns the texture child, so gestures move the picture
	 * inside the space instead of the space.
	 */
	private boolean onlyMoveTexturePart;
	/**
	 * When true and the space has a BitmapSpaceDrawDecorate, translate and scale go to that
	 * decorate instead of any material transform.
	 */
	private boolean useBitmapDecorateTransform;

	private Matrix shape2screenMat;//shape坐标系到控件坐标系转换的矩阵
	private Matrix screen2shapeMat;//控件坐标系到shape坐标系转换的矩阵

	private boolean lockSpacePanel;

	private PanelPostMovedListener panelPostMovedListener;
	/**
	 * Set once a scale, rotation or whole-material move has been applied; while set, a new
	 * ACTION_DOWN does not look for a divider. ACTION_UP resets it.
	 */
	private boolean isTrnasFlag = false;
	/**
	 * Factor applied to stroke widths and touch paddings in onInit; setStrokeScale stores it
	 * halfway toward 1.
	 */
	private float strokeScale = 1.0F;
	private int touchOffset;
	private float touchCropButtonBorder;
	private int minDistance;
	@NonNull
	private Handler handler;

	protected MyProjectX.TouchMode touchMode;

	/**
	 * Only keeps the project; touchView and selectMaterial are read later in onInit.
	 */
	public SpacePanel(BaseProjectX projectX) {
		this.projectX = projectX;
	}

	/**
	 * Runs once touchView and selectMaterial are set, and builds the helpers, paints and matrices.
	 * The rest of the panel expects the selection to be a SpaceMaterial, since spaceMaterial is
	 * only set in that case and is read right after.
	 */
	@Override
	protected void onInit() {
		context = touchView.getContext();

		screenShape = new MaterialScreenShape(selectMaterial);

		// Captured once here; updateTransformPanel converts the selection's vertices relative to
		// this parent and reads its scale.
		parentPart = selectMaterial.getParent();
		measure = new MaterialMeasure(selectMaterial);

		gestureListener = new MyGestureListener();
		scaleListener = new ScaleListener();
		rotateListener = new RotateListener();

		if (selectMaterial instanceof SpaceMaterial) {
			spaceMaterial = (SpaceMaterial) selectMaterial;
		}

		spaceStyle = spaceMaterial.getSpaceStyle();

		path = new Path();

		hintLineColor=context.getResources().getColor(R.color.hint_control_line_color);

		// dp to px, then times strokeScale: 2.5 dp at density 2 with strokeScale 1 gives 5 px.
		longStrokeWidth = DensityUtils.dip2px(context, longStrokeWidth) * strokeScale;
		shortStrokeWidth = DensityUtils.dip2px(context, shortStrokeWidth) * strokeScale;
		profileWidth = (int) (DensityUtils.dip2px(context, 2.25F) * strokeScale);
		frontStrokeWidth = DensityUtils.dip2px(context, frontStrokeWidth) * strokeScale;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(context.getResources().getColor(R.color.select_border_color));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(profileWidth);

		paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setColor(hintLineColor);
		paint1.setStrokeWidth(longStrokeWidth);
		paint1.setStrokeCap(Paint.Cap.ROUND);

		paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setColor(hintLineColor);
		paint2.setStrokeWidth(shortStrokeWidth);
		paint2.setStrokeCap(Paint.Cap.ROUND);

		paint3 = new Paint();
		paint3.setAntiAlias(true);
		paint3.setColor(context.getResources().getColor(R.color.touch_line_color));
		paint3.setStrokeWidth(frontStrokeWidth);
		paint3.setStrokeCap(Paint.Cap.ROUND);

		shape2screenMat=new Matrix();
		screen2shapeMat=new Matrix();
		isShowMoveControl = true;
		touchCropButtonBorder = DensityUtils.dip2px(context, 80f);
		touchOffset = DensityUtils.dip2px(context, 20f * strokeScale);
		minDistance = DensityUtils.dip2px(context, 10f);

		thumbPadding = DensityUtils.dip2px(context, 12f * strokeScale);
		shapeChangeThumb = new ShapeChangeThumb(context, () -> strokeScale);
		centPoint = new PointF();
		handler = new Handler();
		controlHandler = new Handler();
		// Hides the divider handles after 2000 ms unless a divider is being dragged; touchView is
		// checked since it may have been cleared by then.
		controlHandler.postDelayed(() -> {
			isShowMoveControl = false;
			if (touchView != null) {
				touchView.invalidate();
			}
		}, 2000);
		// The update iniShapeCanvasRect asked for ran before measure and screenShape existed:
		// the outline and texture part are read now.
		updateTransformPanel();
	}

	@Override
	public MyGestureListener getGestureListener() {
		return gestureListener;
	}

	@Override
	public ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
		return scaleListener;
	}

	@Override
	public RotateDetector.RotateCallback getRotateListener() {
		return rotateListener;
	}

	/**
	 * Draws in view pixels: the outline path, then the divider handles while they are shown or
	 * dragged, then the edge thumbs.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until the view has a play time.
		if (touchView.getPlayTime() == null) {
			return;
		}

		//绘制选中路径
		canvas.drawPath(path, paint);

		// Handles stay drawn during a divider drag even after the hide timer has run.
		if (isShowMoveControl|| moveControl != null) {
			if ( spaceStyle instanceof PolygonSpace) {
				drawPolygonSpace(canvas);
			} else {
				drawRectSpace(canvas);
			}

		}

		shapeChangeThumb.draw(canvas);
	}

	/**
	 * Toggles round corners only for rect-style spaces; other styles are left alone and send no
	 * event.
	 */
	public void changeRectToCircular(){
		if (spaceStyle instanceof RectSpace) {
			RectSpace rectSpace = (RectSpace) spaceStyle;
			rectSpace.setCircular(!rectSpace.isCircular());
			projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
		}
	}

	/**
	 * Does nothing without a space material; otherwise refills the space, requests a render and
	 * tells the moved listener.
	 */
	public void fillSpace(){
		if (spaceMaterial != null) {
			spaceMaterial.autoFillSpace();
			projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
			if (panelPostMovedListener != null) {
				panelPostMovedListener.onMoved();
			}
		}
	}




	private void findSpaceBorderControl() {

		List<VerticalControlLayout> findAll = new ArrayList<>();
		List<HorizontalControlLayout> findAll2 = new ArrayList<>();
		RectF spaceRect= new RectF();
		spaceMaterial.getLocationRect(spaceRect);

	}

	/**
	 * Result of getShowOrientation: each side of rect is 1 when a divider lies on that side of the
	 * space and 0 otherwise, and the matching field holds that divider.
	 */
	public class ShowMoveControlOrientation{
		Rect rect;
		LayoutBase leftControl;
		LayoutBase rightControl;
		LayoutBase topControl;
		LayoutBase bottomControl;
	}

	/**
	 * A horizontal control that has this space among its top spaces lies below it, so it sets the
	 * bottom side; the other three cases follow the same rule. When several controls match one
	 * side, the last one wins. A parent that is not a layout gives all sides 0 and null controls.
	 */
	public ShowMoveControlOrientation getShowOrientation(){
		Rect needShowMoveControlOrientation= new Rect();
		ShowMoveControlOrientation showMoveControlOrientation = new ShowMoveControlOrientation();
		showMoveControlOrientation.rect = needShowMoveControlOrientation;
		BaseMaterial spacePart = spaceMaterial.getParent();
		if (spacePart instanceof LayoutMaterial) {
			LayoutMaterial layoutMaterial = (LayoutMaterial) spacePart;
			for (HorizontalControlLayout horizontalControl : layoutMaterial.getHorControls()) {
				if (horizontalControl.getTopSpaces().contains(spaceMaterial)) {
					needShowMoveControlOrientation.bottom = 1;
					showMoveControlOrientation.bottomControl = horizontalControl;
				}
				if (horizontalControl.getBottomSpaces().contains(spaceMaterial)) {
					needShowMoveControlOrientation.top = 1;
					showMoveControlOrientation.topControl = horizontalControl;
				}
			}

			for (VerticalControlLayout verticalControl : layoutMaterial.getVerControls()) {
				if (verticalControl.getLeftSpaces().contains(spaceMaterial)) {
					needShowMoveControlOrientation.right = 1;
					showMoveControlOrientation.rightControl = verticalControl;
				}
				if (verticalControl.getRightSpaces().contains(spaceMaterial)) {
					needShowMoveControlOrientation.left = 1;
					showMoveControlOrientation.leftControl = verticalControl;
				}
			}
		}
		return showMoveControlOrientation;
	}

	/**
	 * For each side with a divider, draws a long background line along the divider's centre, inset
	 * padding from the space's ends, and over it a short thumb. Example: a space from y 0 to 1000
	 * with padding 100 gets a line from 100 to 900 and a thumb from 420 to 580. Points stay in
	 * shape units until the line helpers map them.
	 */
	private void drawRectSpace(Canvas canvas) {
		ShowMoveControlOrientation showOrientation = getShowOrientation();
		spaceMaterial.getLocationRect(locationRect);
		if (showOrientation.rect.left == 1) {
			RectF rectF = new RectF();
			LayoutBase leftControl = showOrientation.leftControl;
			leftControl.getLocationRect(rectF);
			float halfControlWidth = rectF.width()/2;
			startPoint.x = rectF.left + halfControlWidth;
			startPoint.y = locationRect.top + padding;

			endPoint.x = rectF.left + halfControlWidth;
			endPoint.y = locationRect.bottom - padding;
			drawBackgroundLine(canvas,startPoint,endPoint);

			startPoint.y = locationRect.top + locationRect.height() * shortScale;
			endPoint.y = locationRect.bottom - locationRect.height() * shortScale;
			drawThumbLine(canvas,startPoint,endPoint);
		}

		if (showOrientation.rect.right == 1) {
			RectF rectF = new RectF();
			LayoutBase rightControl = showOrientation.rightControl;
			rightControl.getLocationRect(rectF);
			float halfControlWidth =  rectF.width() / 2;
			startPoint.x = rectF.left + halfControlWidth;
			startPoint.y = locationRect.top + padding;

			endPoint.x = rectF.left + halfControlWidth;
			endPoint.y = locationRect.bottom - padding;
			drawBackgroundLine(canvas,startPoint,endPoint);

			startPoint.y = locationRect.top + locationRect.height() * shortScale;
			endPoint.y = locationRect.bottom - locationRect.height() * shortScale;
			drawThumbLine(canvas,startPoint,endPoint);
		}

		if (showOrientation.rect.top == 1) {
			RectF rectF = new RectF();
			LayoutBase topControl = showOrientation.topControl;
			topControl.getLocationRect(rectF);
			float halfControlHeight = rectF.height()/2;
			startPoint.x = locationRect.left + padding;
			startPoint.y = rectF.top + halfControlHeight;

			endPoint.x = locationRect.right - padding;
			endPoint.y = rectF.top + halfControlHeight;
			drawBackgroundLine(canvas,startPoint,endPoint);

			startPoint.x = locationRect.left + locationRect.width() * shortScale;
			endPoint.x = locationRect.right - locationRect.width() * shortScale;
			drawThumbLine(canvas,startPoint,endPoint);
		}

		// The bottom block uses the same centre formula as the top block, top plus half height of
		// the divider's rect.
		if (showOrientation.rect.bottom == 1) {
			RectF rectF = new RectF();
			LayoutBase bottomControl = showOrientation.bottomControl;
			bottomControl.getLocationRect(rectF);
			float halfControlHeight = rectF.height()/2;
			startPoint.x = locationRect.left + padding;
			startPoint.y = rectF.top + halfControlHeight;

			endPoint.x = locationRect.right - padding;
			endPoint.y = rectF.top + halfControlHeight;
			drawBackgroundLine(canvas,startPoint,endPoint);

			startPoint.x = locationRect.left + locationRect.width() * shortScale;
			endPoint.x = locationRect.right - locationRect.width() * shortScale;
			drawThumbLine(canvas,startPoint,endPoint);
		}
	}

	/**
	 * Handles are drawn only on tilted edges of a polygon space; straight edges get none.
	 */
	private void drawPolygonSpace(Canvas canvas) {
		paint1.setStyle(Paint.Style.FILL);

		PolygonSpace polygonSpace = (PolygonSpace) spaceStyle;
		List<PointF> pointFList = polygonSpace.getOriVertexPointList();
		List<LayoutLine> lineList = polygonSpace.getLineList();
		// 每条边取它与前一个顶点之间的线段
		for (int i = 0; i < pointFList.size(); i++) {
			// The line list is read with the vertex index, so it must hold at least as many lines
			// as there are vertices.
			LayoutLine layoutLine = lineList.get(i);
			if (layoutLine.isTilt()) {
				PointF point = pointFList.get(i);
				PointF point0 =pointFList.get(i == 0 ? pointFList.size() - 1 : i - 1);
				drawTiltControl(canvas,layoutLine.slope,point0,point);
			}
		}
	}


	/**
	 * Orders the edge ends left to right by rounded x, with lower y first on a tie, then insets a
	 * long line and a short thumb along the edge. Both are computed in shape units and mapped to
	 * view pixels at the end.
	 */
	private void drawTiltControl(Canvas canvas, float slope,PointF prevPoint,PointF point){
		PointF pointF0 = new PointF();
		PointF pointF1 = new PointF();

		if (Math.round(prevPoint.x) < Math.round(point.x)) {
			pointF0.set(prevPoint);
			pointF1.set(point);
		} else if (Math.round(prevPoint.x) == Math.round(point.x)) {
			if (prevPoint.y < point.y) {
				pointF0.set(prevPoint);
				pointF1.set(point);
			} else {
				pointF0.set(point);
				pointF1.set(prevPoint);
			}
		} else {
			pointF0.set(point);
			pointF1.set(prevPoint);
		}

		double length = Math.sqrt(Math.pow(pointF0.x - pointF1.x, 2) + Math.pow(pointF0.y - pointF1.y, 2));

		// Example: an edge 500 long with padding 100 gives percent 0.8; with width 300 and height
		// 400 the ends move 240 and 320 in from each side, so the line covers the middle 300
		// units, the length minus two paddings.
		double percent = (length - padding) / length;

		float widthPX = Math.abs(pointF1.x - pointF0.x);
		float heightPX = Math.abs(pointF1.y - pointF0.y);
		float widthDx = widthPX * (float) percent;
		float heightDy = heightPX * (float) percent;

		float x0;
		float y0;
		float x1;
		float y1;

		// The sign of slope picks whether y moves down or up from pointF0 as x moves right; a
		// vertical edge in the positive branch is inset by plain padding along y.
		if (slope <=0) {
			x0=pointF0.x + widthDx;
			y0 = pointF0.y - heightDy;
			x1 = pointF1.x - widthDx;
			y1 = pointF1.y + heightDy;

		}else {//单独处理垂直的情况
			if (Math.round(pointF0.x) == Math.round(pointF1.x)) {
				x0 = pointF0.x;
				y0 = (pointF0.y+padding);
				x1 = pointF1.x;
				y1 = (pointF1.y-padding);
			} else {
				x0=pointF0.x + widthDx;
				y0 = pointF0.y + heightDy;
				x1 = pointF1.x - widthDx;
				y1 = pointF1.y - heightDy;
			}
		}

		float[] longPaddingPoint={x0,y0,x1,y1};
		drawBackgroundLine(canvas,new PointF(longPaddingPoint[0],longPaddingPoint[1]),
				new PointF(longPaddingPoint[2],longPaddingPoint[3]));

		float width = Math.abs(Math.abs(pointF1.x) - Math.abs(pointF0.x));
		float height = Math.abs(Math.abs(pointF1.y) - Math.abs(pointF0.y));

		// The thumb takes shortScale of each extent off each end, so it covers the middle 16% of
		// the edge.
		float diffWidth = width * shortScale;
		float diffHeight = height * shortScale;

		float x2;
		float y2;
		float x3;
		float y3;

		if (slope<=0) {
			x2 = pointF0.x + diffWidth;
			y2 = pointF0.y - diffHeight;
			x3 = pointF1.x - diffWidth;
			y3 = pointF1.y + diffHeight;
		} else {
			if (Math.round(pointF0.x) == Math.round(pointF1.x)) {
				x2 = pointF0.x;
				y2 = pointF0.y + diffHeight;
				x3 = pointF1.x;
				y3 = pointF1.y - diffHeight;
			} else {
				x2 = pointF0.x + diffWidth;
				y2=pointF0.y + diffHeight;
				x3 = pointF1.x - diffWidth;
				y3 = pointF1.y - diffHeight;
			}
		}

		float[] shortThumbPoint={x2,y2,x3,y3};
		// Maps shape units to view pixels in place before drawing.
		shape2screenMat.mapPoints(shortThumbPoint);
		// Drawn twice: the wider hint-coloured stroke first, then the narrower touch-coloured
		// stroke on top, e.g. 6 dp under 4 dp leaves a 1 dp rim on each side.
		canvas.drawLine(shortThumbPoint[0],shortThumbPoint[1],shortThumbPoint[2],shortThumbPoint[3],paint2);
		canvas.drawLine(shortThumbPoint[0],shortThumbPoint[1],shortThumbPoint[2],shortThumbPoint[3],paint3);
	}

	/**
	 * Same two-pass drawing as drawTiltControl for thumbs on straight dividers; input points are
	 * in shape units.
	 */
	private void drawThumbLine(Canvas canvas, PointF point0, PointF point1) {
		float[] shortThumbPoint={point0.x,point0.y,point1.x,point1.y};
		shape2screenMat.mapPoints(shortThumbPoint);
		canvas.drawLine(shortThumbPoint[0],shortThumbPoint[1],shortThumbPoint[2],shortThumbPoint[3],paint2);
		canvas.drawLine(shortThumbPoint[0],shortThumbPoint[1],shortThumbPoint[2],shortThumbPoint[3],paint3);
	}

	/**
	 * Orders the two points as drawTiltControl does, maps them from shape units to view pixels,
	 * and draws them with the thin hint paint.
	 */
	private void drawBackgroundLine(Canvas canvas, PointF point0, PointF point1) {
		PointF pointF0 = new PointF();
		PointF pointF1 = new PointF();

		if (Math.round(point0.x) < Math.round(point1.x)) {
			pointF0.set(point0);
			pointF1.set(point1);
		} else if (Math.round(point0.x) == Math.round(point1.x)) {
			if (point0.y < point1.y) {
				pointF0.set(point0);
				pointF1.set(point1);
			} else {
				pointF0.set(point1);
				pointF1.set(point0);
			}
		} else {
			pointF0.set(point1);
			pointF1.set(point0);
		}

		float[] longPaddingPoint={pointF0.x,pointF0.y,pointF1.x,pointF1.y};
		shape2screenMat.mapPoints(longPaddingPoint);
		canvas.drawLine(longPaddingPoint[0],longPaddingPoint[1],longPaddingPoint[2],longPaddingPoint[3],paint1);
	}

	/**
	 * Whenever the base panel recomputes shapeCanvasRect, the outline, matrices and thumbs are
	 * rebuilt to match it.
	 */
	@Override
	protected void iniShapeCanvasRect() {
		super.iniShapeCanvasRect();
		//更新控件
		updateTransformPanel();
	}

	/**
	 * Returns early until onInit has built measure and screenShape, or while the selection has no
	 * parent. Vertices go from shape units to pixels at the canvas width, then shift by the canvas
	 * rect's top-left, and the outline path and thumbs are built from them.
	 */
	protected void updateTransformPanel() {
		if (selectMaterial.getParent() == null || measure == null || screenShape == null) {
			return;
		}
		// textureMaterial keeps its earlier value when the first child is not a texture.
		if (selectMaterial.getChildSize() > 0) {
			BaseMaterial child = selectMaterial.getChild(0);
			if (child instanceof TextureMaterial) {
				textureMaterial = (TextureMaterial) child;
			}
		}

		// Read again on every update so a replaced style is used for the path and the handles.
		spaceStyle = spaceMaterial.getSpaceStyle();
		List<Vertex2d> vertex2dShapes = measure.convertVertexShape(parentPart);
		screenShape.clearVertices();
		for (Vertex2d vertex2dShape : vertex2dShapes) {
			Vertex2d vertex2dPix = measure.shape2Px(shapeCanvasRect.width(), vertex2dShape);
			float[] arrays = vertex2dPix.toArrays();
			Matrix mat = new Matrix();
			mat.setTranslate(shapeCanvasRect.left, shapeCanvasRect.top);
			mat.mapPoints(arrays);

			screenShape.addVertex(new Vertex2d(arrays[0], arrays[1]));
		}

		Path shapePath = spaceStyle.getSelectPath();

		path.reset();

		Vertex2d center = screenShape.getCenter();
		float cx = center.getX();
		float cy = center.getY();

		float hw = screenShape.getWidth() / 2;
		float hh = screenShape.getHeight() / 2;
		RectF rectF = new RectF(cx-hw,cy-hh,cx+hw,cy+hh);

		// Without a select path, the outline is a rect of the screen shape's size, turned by its
		// rotation about its centre.
		if (shapePath == null) {
			path.addRoundRect(rectF,0,0,Path.Direction.CCW);
			Matrix matrix = new Matrix();
			matrix.postRotate(screenShape.getRotate(), cx, cy);
			path.transform(matrix);
			path.close();
		} else {
			path.addPath(shapePath);
			// The style path is sized in interior units; e.g. interior width 1000 and screen width
			// 250 scale it by 0.25 before it is moved to the rect's corner and rotated.
			float scaleXY = screenShape.getWidth()/spaceMaterial.getInteriorWidth();
			Matrix matrix = new Matrix();
			matrix.setScale(scaleXY,scaleXY);
			matrix.postTranslate(rectF.left,rectF.top);
			matrix.postRotate(screenShape.getRotate(), cx, cy);
			path.transform(matrix);
		}

		//记录上层的缩放
		layoutScale = parentPart.getTransform().getScale()[0];

		convertScreenMat(spaceMaterial,shape2screenMat);//更新shape坐标系到控件坐标系转换的矩阵
		convertShapeMat(spaceMaterial,screen2shapeMat);//更新控件坐标系到shape坐标系转换的矩阵

		screenShapeWidth = screenShape.getWidth();
		screenShapeHeight = screenShape.getHeight();

		// Thumbs are placed from the same centre and half sizes as the path, so their hit rects
		// match the drawn outline.
		shapeChangeThumb.update(cx, cy, hw, hh, thumbPadding, screenShape);
	}

	/**
	 * Builds the map from shape units to view pixels, from the shape side outward: scale into the
	 * parent's units, shift to the parent's top-left vertex and layout padding, apply the parent's
	 * rotate, scale and translate about its interior centre, then scale the root's interior width
	 * to playRect and shift to its corner. Without a parent or parent shape the matrix keeps its
	 * last value.
	 */
	private void convertScreenMat(BaseMaterial selectPart, Matrix screenMat) {
		BaseMaterial parent = selectPart.getParent();
		if (parent == null || parent.getShape() == null) {
			return;
		}
		Vertex2d shapeVertex = parent.getShape().getLeftTopVertex();
		float shapeWidth = parent.getShapeWidth();
		float shapeHeight = parent.getShapeHeight();
		float interiorWidth = parent.getInteriorWidth();
		float interiorHeight = parent.getInteriorHeight();

		// Shape units span 2000 across the parent's larger side: a 1000 by 800 parent gives 0.5,
		// so shape x 2000 lands 1000 from the vertex.
		float shapeInteriorRatio = Math.max(shapeWidth, shapeHeight) / 2000f;
		float padding = 0;
		if (parent instanceof LayoutMaterial) {
			padding = ((LayoutMaterial) parent).getLayoutPadding();
		}

		screenMat.reset();
		screenMat.postScale(shapeInteriorRatio, shapeInteriorRatio);
		screenMat.postTranslate(shapeVertex.getX(), shapeVertex.getY());
		screenMat.postTranslate(padding, padding);


		Transform transform = parent.getTransform();
		float degree = transform.getRotate();
		float[] transformScale = transform.getScale();
		float[] transformTranslate = transform.getTranslate();
		Matrix mat = new Matrix();
		mat.postRotate(degree, interiorWidth / 2, interiorHeight / 2);
		mat.postScale(transformScale[0], transformScale[1], interiorWidth / 2, interiorHeight / 2);
		mat.postTranslate(transformTranslate[0], transformTranslate[1]);
		screenMat.postConcat(mat);

		float shapePlayRatio = playRect.width() / projectX.getRootMaterial().getInteriorWidth();
		screenMat.postScale(shapePlayRatio, shapePlayRatio);
		screenMat.postTranslate(playRect.left, playRect.top);
	}

	/**
	 * Maps touch points from view pixels into the space where layout controls test contains(), and
	 * getTouchControl relies on it. Steps run from the screen side inward: the play rect offset
	 * and scale come first, then the parent's transform, the layout padding and the parent's
	 * top-left vertex, and the shape ratio last.
	 */
	private void convertShapeMat(BaseMaterial selectPart, Matrix shapeMat) {
		BaseMaterial parent = selectPart.getParent();
		if (parent == null || parent.getShape() == null) {
			return;
		}
		Vertex2d shapeVertex = parent.getShape().getLeftTopVertex();
		float shapeWidth = parent.getShapeWidth();
		float shapeHeight = parent.getShapeHeight();
		float interiorWidth = parent.getInteriorWidth();
		float interiorHeight = parent.getInteriorHeight();

		float shapeInteriorRatio = Math.max(shapeWidth, shapeHeight) / 2000f;
		float padding = 0;
		if (parent instanceof LayoutMaterial) {
			padding = ((LayoutMaterial) parent).getLayoutPadding();
		}
		shapeMat.reset();
		float shapePlayRatio = playRect.width() / projectX.getRootMaterial().getInteriorWidth();
		// Undoes the play rect step first, the reverse of the last steps in convertScreenMat.
		shapeMat.postTranslate(-playRect.left, -playRect.top);
		shapeMat.postScale(1 / shapePlayRatio, 1 / shapePlayRatio);


		Transform transform = parent.getTransform();
		float degree = transform.getRotate();
		float[] transformScale = transform.getScale();
		float[] transformTranslate = transform.getTranslate();

		Matrix mat = new Matrix();
		mat.postTranslate(-transformTranslate[0], -transformTranslate[1]);
		mat.postScale(1 / transformScale[0], 1 / transformScale[1], interiorWidth / 2, interiorHeight / 2);
		mat.postRotate(-degree, interiorWidth / 2, interiorHeight / 2);

		// Padding is taken off after the parent's transform is undone, mirroring convertScreenMat,
		// where it is added before that transform.
		mat.postTranslate(-padding, -padding);
		shapeMat.postConcat(mat);
		shapeMat.postTranslate(-shapeVertex.getX(), -shapeVertex.getY());
		shapeMat.postScale(1 / shapeInteriorRatio, 1 / shapeInteriorRatio);
	}

	/**
	 * Turns the transform material by the gesture's step, with the sign flipped when that material
	 * is not the space. Small steps snap to a right angle.
	 */
	protected void onPostRotate(float degree) {
		BaseMaterial transformMaterial = getTransformMaterial();
		if (transformMaterial != null) {
			degree = transformMaterial instanceof SpaceMaterial ? degree : -degree;
			isTrnasFlag = true;

			Transform transform = transformMaterial.getTransform();
			boolean snapped = false;
			// With a step of at most 1 degree and the current angle within 2 of a multiple of 90
			// in -360..360, the angle jumps to it: 88.5 becomes 90. Since that step is then
			// dropped, slow turns near a right angle stay put until one step exceeds 1 degree.
			if (Math.abs(degree) <= 1) {
				float rotate = transform.getRotate();
				for (int i = -360; i <= 360; i += 90) {
					if (Math.abs(i - rotate) < 2) {
						transform.postRotate(i - rotate);
						snapped = true;
					}
				}
			}
			if (!snapped) {
				transform.postRotate(degree);
			}

		}

	}

	/**
	 * Returns the decorate only when the flag is on and the decorate is a BitmapSpaceDrawDecorate;
	 * otherwise null, which sends gestures to material transforms.
	 */
	private BitmapSpaceDrawDecorate getBitmapSpaceDrawDecorate() {
		if (useBitmapDecorateTransform && spaceMaterial != null && spaceMaterial.getDecorate() != null) {
			if (spaceMaterial.getDecorate() instanceof BitmapSpaceDrawDecorate) {
				return (BitmapSpaceDrawDecorate) spaceMaterial.getDecorate();
			}
		}
		return null;
	}

	private boolean applyBitmapDecorateTranslate(float dx, float dy) {
		BitmapSpaceDrawDecorate decorate = getBitmapSpaceDrawDecorate();
		if (decorate == null) {
			return false;
		}
		decorate.setDrawTranslate(decorate.getDrawTranslateX() + dx, decorate.getDrawTranslateY() + dy);
		return true;
	}

	private boolean applyBitmapDecorateScale(float sx, float sy) {
		BitmapSpaceDrawDecorate decorate = getBitmapSpaceDrawDecorate();
		if (decorate == null) {
			return false;
		}
		//取两个方向缩放的平均值
		float scale = (sx + sy) / 2f;
		if (scale == 0f) {
			scale = 1f;
		}
		decorate.setDrawScale(decorate.getDrawScaleX() * scale, decorate.getDrawScaleY() * scale);
		return true;
	}

	/**
	 * Moves the transform material, or the bitmap decorate when it applies. Each axis snaps back
	 * to 0 when the step is under 15 and the current offset is inside othersPadding.
	 */
	private void transform(float dx, float dy){

		if (applyBitmapDecorateTranslate(dx, dy)) {
			return;
		}

		BaseMaterial material = getTransformMaterial();

		if (material == null) return;

		Transform transform = material.getTransform();

		boolean isSpacePart = material instanceof SpaceMaterial;

		// For a child material, the step is converted from the space's shape width into its
		// interior width, e.g. 1000 interior over 500 shape doubles it.
		if (!isSpacePart) {
			Matrix mat = new Matrix();
			float spaceScale = spaceMaterial.getShapeWidth();
			float scaleXY = spaceMaterial.getInteriorWidth() / spaceScale;
			mat.postScale(scaleXY, scaleXY);
			float[] pts = {dx, dy};
			mat.mapPoints(pts);
			dx = pts[0];
			dy = pts[1];
		}

		float[] translate = transform.getTranslate();
		// In SCRAP mode the limit is -10, and no absolute value is below it, so offsets never snap
		// there.
		float othersPadding = 20f;
		if (projectX instanceof MyProjectX && ((MyProjectX) projectX).getTouchMode() == MyProjectX.TouchMode.SCRAP) {
			othersPadding = -10f;
		}

		// Example: offset 12 with step 5 is reset to 0; with step 16 it moves on to 28.
		if (Math.abs(dx) < 15f && Math.abs(translate[0]) < othersPadding) {
			transform.postTranslate(-translate[0], 0);
		} else {
			transform.postTranslate(dx, 0f);
		}


		if (Math.abs(dy) < 15f && Math.abs(translate[1]) < othersPadding) {
			transform.postTranslate(0f, -translate[1]);
		} else {
			transform.postTranslate(0f, dy);
		}
	}

	/**
	 * Scales the bitmap decorate when it applies, else the transform material; only MyProjectX
	 * projects scale material transforms.
	 */
	protected void onPostScale(float sx, float sy) {
		if (applyBitmapDecorateScale(sx, sy)) {
			isTrnasFlag = true;
			return;
		}
		BaseMaterial transformMaterial = getTransformMaterial();
		if (transformMaterial != null) {
			isTrnasFlag = true;

			if (projectX instanceof MyProjectX) {
				if(((MyProjectX) projectX).getTouchMode() == MyProjectX.TouchMode.LAYOUT) {

					// In LAYOUT mode a result within 0.015 of 1 is set to exactly 1 on both axes:
					// scale 0.99 times 1.01 is 0.9999, so it becomes 1.
					float distanceFromOne = 1f - transformMaterial.getTransform().getScale()[0]*sx;
					if(Math.abs(distanceFromOne)<0.015f){
						transformMaterial.getTransform().setScale(1f,1f);
					}else{
						transformMaterial.getTransform().postScale(sx,sy);
					}
				}else {
					transformMaterial.getTransform().postScale(sx,sy);
				}

			}
		}



	}

	/**
	 * Three cases by priority: drag the picked divider, drag the picked edge thumb, or move the
	 * whole transform material. Steps are in shape units, from onScroll.
	 */
	protected void onPostTranslate(float dx, float dy) {
		if (moveControl != null) {
			// A step of zero goes to the left or top change.
			if (dx > 0) {
				moveControl.changeRightMobile(dx);
			} else {
				moveControl.changeLeftMobile(dx);
			}

			if (dy > 0) {
				moveControl.changeBottomMobile(dy);
			} else {
				moveControl.changeTopMobile(dy);
			}

			BaseMaterial  layoutPart = spaceMaterial.getParent();
			if (layoutPart instanceof LayoutMaterial) {
				LayoutMaterial layoutMaterial = (LayoutMaterial) layoutPart;
				RectF rect = new RectF();
				// After the divider moves, if any sibling space is now under minSize in width or
				// height, the same step is applied with the opposite sign and the check stops at
				// that space.
				for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
					BaseMaterial  part = layoutMaterial.getChild(i);
					if (part instanceof SpaceMaterial) {
						((SpaceMaterial) part).getLocationRect(rect);
						if (rect.width() < minSize || rect.height() < minSize) {
							float ddx = -dx;
							float ddy = -dy;
							if (ddx > 0) {
								moveControl.changeRightMobile(ddx);
							} else {
								moveControl.changeLeftMobile(ddx);
							}
							if (ddy > 0) {
								moveControl.changeBottomMobile(ddy);
							} else {
								moveControl.changeTopMobile(ddy);
							}
							break;
						}
					}
				}

				// Lines are laid out again after the move or its reversal; a render is requested
				// only while the layout is not drawing spaces.
				layoutMaterial.updateLineLayout();
				if(!layoutMaterial.isSpaceDrawing()){
					touchView.getProjectX().notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
				}
			}

		} else if (touchType != ShapeChangeThumb.TouchType.NONE && spaceMaterial != null) {
			// Edge drags apply only to spaces inside a layout that is not drawing spaces; top and
			// bottom use dy, left and right use dx.
			BaseMaterial materialParent = spaceMaterial.getParent();
			if (!(materialParent instanceof LayoutMaterial)) {
				return;
			}
			LayoutMaterial layoutMaterial = (LayoutMaterial) materialParent;

			if (layoutMaterial.isSpaceDrawing()) {
				return;
			}

			Matrix mat = new Matrix();
			mat.postRotate(-screenShape.getRotate(), centPoint.x, centPoint.y);

			if (touchType == ShapeChangeThumb.TouchType.TOP) {
				spaceMaterial.changeTopMobile(dy);
			}
			if (touchType == ShapeChangeThumb.TouchType.BOTTOM) {
				spaceMaterial.changeBottomMobile(dy);
			}
			if (touchType == ShapeChangeThumb.TouchType.LEFT) {
				spaceMaterial.changeLeftMobile(dx);
			}
			if (touchType == ShapeChangeThumb.TouchType.RIGHT) {
				spaceMaterial.changeRightMobile(dx);
			}

			touchView.getProjectX().notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
		} else {

			// Marks a transform so a new ACTION_DOWN in this gesture does not start a divider
			// drag.
			isTrnasFlag = true;
			transform(dx, dy);
			touchView.getProjectX().notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
		}
	}

	/**
	 * Removes the space from its parent and adds it back, then sends a change event and tells the
	 * moved listener; the event's tag is set before each of these calls. Double tap calls it in
	 * SCRAP mode.
	 */
	public void toLastNode() {
		if (spaceMaterial != null) {
			BaseMaterial parentPart =  spaceMaterial.getParent();
			if (parentPart != null) {
				ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
				parentPart.delChild(spaceMaterial);
				ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
				parentPart.addChild(spaceMaterial);
			}
			ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
			projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
			if (panelPostMovedListener != null) {
				panelPostMovedListener.onMoved();
			}
		}
	}

	/**
	 * Finds the divider under the touch, or null when the parent is not a layout or handles are
	 * hidden. The touch is mapped from view pixels to shape units first.
	 */
	private LayoutBase getTouchControl(MotionEvent event){
		BaseMaterial  part = spaceMaterial.getParent();
		if (!(part instanceof LayoutMaterial)) {
			return null;
		}
		if (!isShowMoveControl) {
			return null;
		}
		LayoutMaterial layoutMaterial = (LayoutMaterial) part;

		// Horizontal and vertical dividers count only when this space borders them; a vertical hit
		// replaces a horizontal one, since the later loop overwrites it.
		float[] pts = {event.getX(), event.getY()};
		screen2shapeMat.mapPoints(pts);
		LayoutBase touchControl = null;

		for (HorizontalControlLayout horizontalControl : layoutMaterial.getHorControls()) {
			List<? extends BaseMaterial> bottomParts = horizontalControl.getBottomSpaces();
			List<? extends BaseMaterial> topParts = horizontalControl.getTopSpaces();
			List<BaseMaterial > tmpParts = new ArrayList<>();

			tmpParts.addAll(bottomParts);
			tmpParts.addAll(topParts);
			if (tmpParts.contains(spaceMaterial)) {
				if (horizontalControl.contains(pts[0], pts[1])) {
					touchControl = horizontalControl;
					break;
				}
			}
		}

		for (VerticalControlLayout verticalControl : layoutMaterial.getVerControls()) {
			List<? extends BaseMaterial> leftParts = verticalControl.getLeftSpaces();
			List<? extends BaseMaterial> rightParts = verticalControl.getRightSpaces();
			List<BaseMaterial > tmpParts = new ArrayList<>();
			tmpParts.addAll(leftParts);
			tmpParts.addAll(rightParts);
			if (tmpParts.contains(spaceMaterial)) {
				if (verticalControl.contains(pts[0], pts[1])) {
					touchControl = verticalControl;
					break;
				}
			}
		}

		// Tilted controls are tested without checking that they border this space, and a hit
		// replaces any earlier one.
		if (layoutMaterial.getTiltControls() != null) {
			for (TiltControlLayout tiltControl : layoutMaterial.getTiltControls()) {
				if (tiltControl.contains(pts[0], pts[1])) {
					touchControl = tiltControl;
					break;
				}
			}
		}

		// A hit shows the handles and cancels the pending hide; no new hide is scheduled here.
		if (touchControl != null) {
			isShowMoveControl = true;
			controlHandler.removeCallbacksAndMessages(null);
		}


		return touchControl;
	}

	/**
	 * Records every event for the confirm methods and always returns true. On a one-finger
	 * ACTION_DOWN, with no transform in progress, a divider hit takes priority over the edge
	 * thumbs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.event=event;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (event.getPointerCount() == 1&&!isTrnasFlag) {
				moveControl = getTouchControl(event);
			}


			//下面是移动裁切框大小的判断
			if (moveControl == null) {
				// Thumb rects are in view pixels, so raw touch coordinates are tested; thumbs
				// apply only while the selection is visible at the play time.
				long now = touchView.getPlayTime().getTimestamp();
				float x = event.getX();
				float y = event.getY();
				if (selectMaterial.contains(now) && event.getPointerCount() == 1) {

					if (shapeChangeThumb.topTouchRect.contains(x, y)) {
						touchType = ShapeChangeThumb.TouchType.TOP;
					} else if (shapeChangeThumb.bottomTouchRect.contains(x, y)) {
						touchType = ShapeChangeThumb.TouchType.BOTTOM;
					} else if (shapeChangeThumb.leftTouchRect.contains(x, y)) {
						touchType = ShapeChangeThumb.TouchType.LEFT;
					} else if (shapeChangeThumb.rightTouchRect.contains(x, y)) {
						touchType = ShapeChangeThumb.TouchType.RIGHT;
					} else {
						touchType = ShapeChangeThumb.TouchType.NONE;
					}
				} else {
					touchType = ShapeChangeThumb.TouchType.NONE;
				}
			}
		}

		if(event.getAction() == MotionEvent.ACTION_MOVE) {
			isMoved=true;
		}

		// Ends the gesture: the divider and transform flag are cleared, and the listener hears
		// once if anything moved.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			moveControl = null;
			isTrnasFlag = false;
			if (isMoved && panelPostMovedListener != null) {
				panelPostMovedListener.onMoved();
			}
			isMoved=false;
		}

		return true;
	}

	/**
	 * 获取当前绘制path中心点的屏幕坐标
	 */
	public PointF getCentScreenPoint() {
		PointF pointF = new PointF();

		RectF rectF = new RectF();
		path.computeBounds(rectF, true);
		pointF.x = rectF.left + rectF.width() / 2;
		pointF.y = rectF.top + rectF.height() / 2;

		return pointF;
	}

	/**
	 * Rebuilds the geometry for any project event and caches the touch mode for the gesture
	 * callbacks; it is null for projects that are not a MyProjectX.
	 */
	@Override
	public void onUpdate(ProjectX project, ProjectX.ProjectEvent event) {
		updateTransformPanel();

		if (project instanceof MyProjectX) {
			touchMode = ((MyProjectX)project).getTouchMode();
		} else {
			touchMode = null;
		}
	}

	/**
	 * Each call scales the transform material by 5%, with no snapping to 1; render and listener
	 * run even without a material.
	 */
	public void imageZoomIn() {
		BaseMaterial transformMaterial = getTransformMaterial();
		if (transformMaterial != null) {
			transformMaterial.getTransform().postScale(1.05f,1.05f);
		}
		projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);

		if (panelPostMovedListener != null) {
			panelPostMovedListener.onMoved();
		}
	}
	
	public void imageZoomOut() {
		BaseMaterial transformMaterial = getTransformMaterial();
		if (transformMaterial != null) {
			transformMaterial.getTransform().postScale(0.95f,0.95f);
		}
		projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);

		if (panelPostMovedListener != null) {
			panelPostMovedListener.onMoved();
		}
	}

	/**
	 * Moves the transform material by a fixed 20 units in its own translate units, without the
	 * snap used by drag moves.
	 */
	public void changMobile(CollageView.Direction direction){

		BaseMaterial transformMaterial = getTransformMaterial();
		if (transformMaterial != null) {
			switch (direction){
				case TOP:
					transformMaterial.getTransform().postTranslate(0,-20);
					break;
				case BOTTOM:
					transformMaterial.getTransform().postTranslate(0,20);
					break;
				case LEFT:
					transformMaterial.getTransform().postTranslate(-20,0);
					break;
				case RIGHT:
					transformMaterial.getTransform().postTranslate(20,0);
					break;
			}
		}
		projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
		if (panelPostMovedListener != null) {
			panelPostMovedListener.onMoved();
		}
	}


	/**
	 * Acts on the texture child found by updateTransformPanel; without one only the render and
	 * listener run.
	 */
	@Override
	public void flipVertical() {
		if (textureMaterial != null) {
			textureMaterial.setTextureFlip(!textureMaterial.isTextureFlip());
		}

		projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
		if (panelPostMovedListener != null) {
			panelPostMovedListener.onMoved();
		}
	}

	@Override
	public void flipHorizontal() {
		if (textureMaterial != null) {
			textureMaterial.setTextureMirror(!textureMaterial.isTextureMirror());
		}

		projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
		if (panelPostMovedListener != null) {
			panelPostMovedListener.onMoved();
		}
	}

	/**
	 * Adds 90 degrees to the current angle, without the snap used by rotate gestures.
	 */
	@Override
	public void rotation() {
		BaseMaterial transformMaterial = getTransformMaterial();
		if (transformMaterial != null) {
			transformMaterial.getTransform().postRotate(90);
		}
		projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);

		if (panelPostMovedListener != null) {
			panelPostMovedListener.onMoved();
		}
	}

	/**
	 * Picks what gestures transform: the texture child when only the texture may move; in LAYOUT
	 * or SCRAP mode the space itself if its style allows free location, else its first child; in
	 * other modes the first child; and the space itself for projects that are not a MyProjectX.
	 */
	private BaseMaterial getTransformMaterial() {
		BaseMaterial transformPart;
		if (isOnlyMoveTexturePart()) {
			transformPart = textureMaterial;
		}else {
			if (projectX instanceof MyProjectX) {
				MyProjectX myProjectX = (MyProjectX) projectX;
				if (myProjectX.getTouchMode() == MyProjectX.TouchMode.LAYOUT || myProjectX.getTouchMode() == MyProjectX.TouchMode.SCRAP) {
					if (spaceStyle.isFreedomLocation()) {
						transformPart = spaceMaterial;
					} else {
						transformPart = spaceMaterial.getChild(0);
					}
				} else {
					transformPart = spaceMaterial.getChild(0);
				}

			}else {
				transformPart = spaceMaterial;
			}
		}
		return transformPart;
	}


	/**
	 * Keeps half the distance from 1: 3 gives 2, 0.5 gives 0.75, and 0 is treated as 1.
	 */
	@Override
	public void setStrokeScale(float scale) {
		scale = scale == 0F ? 1F : scale;
		if (scale >= 1F) {
			strokeScale = 1 + (scale - 1F) / 2;
		} else {
			strokeScale = 1 - (1 - scale) / 2;
		}
	}


	public PointF getLongTouchPoint() {
		return longTouchPoint;
	}

	public boolean isOnlyMoveTexturePart() {
		return onlyMoveTexturePart;
	}

	public void setOnlyMoveTexturePart(boolean onlyMoveTexturePart) {
		this.onlyMoveTexturePart = onlyMoveTexturePart;
	}

	public boolean isUseBitmapDecorateTransform() {
		return useBitmapDecorateTransform;
	}

	public void setUseBitmapDecorateTransform(boolean useBitmapDecorateTransform) {
		this.useBitmapDecorateTransform = useBitmapDecorateTransform;
	}

	public SpaceMaterial getSpaceMaterial() {
		return spaceMaterial;
	}

	public SpaceStyle getSpaceStyle() {
		return spaceStyle;
	}

	public boolean isLockSpacePanel() {
		return lockSpacePanel;
	}

	public void setLockSpacePanel(boolean lockSpacePanel) {
		this.lockSpacePanel = lockSpacePanel;
	}

	@Override
	public void setPanelMoveListener(PanelPostMovedListener listener) {
		this.panelPostMovedListener = listener;
	}

	/**
	 * Told on long press inside the outline outside SCRAP mode.
	 */
	private SpacePanelListener spacePanelListener;

	public void setSpacePanelListener(SpacePanelListener spacePanelListener) {
		this.spacePanelListener = spacePanelListener;
	}

	public interface SpacePanelListener {
		void onLongPress(SpacePanel spacePanel, BaseMaterial selectMaterial);
	}

	/**
	 * Tap, long press, scroll and double tap handling; isDown is set by onDown and cleared when a
	 * tap or double tap has been handled.
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		boolean isDown = false;
		@Override
		public boolean onDown(MotionEvent e) {
			isDown = true;
			return true;
		}

		/**
		 * A tap inside the outline switches to the chooser after 230 ms so a double tap can cancel
		 * it. Outside, a MyMaterialChooser first tries to select at the point, and the panel
		 * switches to it only if that fails.
		 */
		@Override
		public boolean onSingleTapUp(@NonNull MotionEvent e) {

			if (!confirmSingleTapUp(e)) {
				return true;
			}

			if(isDown){
				if (containsTouchPath(path, e.getX(), e.getY())) {
					handler.postDelayed(() -> {
						ChooserPanel chooserPanel = touchView.getMaterialChooser();
						touchView.setNowPanel(chooserPanel);
						isDown = false;
					}, 230);
				} else {
					isDown = false;
					ChooserPanel chooserPanel = touchView.getMaterialChooser();
					if (chooserPanel instanceof MyMaterialChooser) {
						if (!((MyMaterialChooser) chooserPanel).selectPanel(e.getX(), e.getY())) {
							touchView.setNowPanel(chooserPanel);
						}
					}
				}
			}

			return true;
		}

		/**
		 * The point is recorded on every long press, even when no listener is told.
		 */
		@Override
		public void onLongPress(@NonNull MotionEvent e) {
			longTouchPoint.set(e.getX(),e.getY());
			if (spacePanelListener!=null) {
				if (touchMode!=MyProjectX.TouchMode.SCRAP) {
					if(containsTouchPath(path, e.getX(), e.getY())) {
						spacePanelListener.onLongPress(SpacePanel.this, selectMaterial);
					}
				}
			}
		}

		/**
		 * Drag distances are old minus new position, so they are negated.
		 */
		@Override
		public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
			if (!confirmScroll(e1, e2, distanceX, distanceY)) {
				return true;
			}

			// Converts view pixels to shape units: canvas width 500 and layoutScale 1 give 4, so a
			// 10 px drag is 40 units.
			float ratio = 2000f / shapeCanvasRect.width()/layoutScale;
			onPostTranslate(-distanceX * ratio, -distanceY * ratio);
			return true;
		}

		/**
		 * Cancels the pending single-tap switch, then in SCRAP mode re-adds the space to its
		 * parent and otherwise refills the space.
		 */
		@Override
		public boolean onDoubleTap(@NonNull MotionEvent e) {
			if(confirmSingleTapUp(e) && isDown){
				handler.removeCallbacksAndMessages(null);
				if (touchMode == MyProjectX.TouchMode.SCRAP) {
					toLastNode();
				} else {
					fillSpace();
				}
			}

			isDown = false;
			return true;

		}

	}

	/**
	 * Taps count only when the panel is unlocked, an event has been recorded and the selection is
	 * visible at the play time.
	 */
	protected boolean confirmSingleTapUp(MotionEvent event) {
		if (isLockSpacePanel()) return false;
		long now = touchView.getPlayTime().getTimestamp();
		if (this.event == null) return false;
		return selectMaterial.contains(now);
	}

	/**
	 * Drags count only when started with one finger while the selection is visible; the lock flag
	 * is not read here.
	 */
	protected boolean confirmScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (e1 == null) return false;
		long now = touchView.getPlayTime().getTimestamp();
		return selectMaterial.contains(now) &&
				e1.getPointerCount() == 1;
	}

	private class RotateListener extends RotateDetector.RotateGestureAdapter {
		@Override
		public boolean onRotate(RotateDetector detector) {
			if (confirmRotate(detector)) {
				onPostRotate(detector.getRotateDegree());
				touchView.getProjectX().notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
			}
			return true;
		}
	}

	/**
	 * Rotation needs two or more fingers in the last event, no divider drag, and the selection
	 * visible at the play time.
	 */
	protected boolean confirmRotate(RotateDetector detector) {
		if (event == null) return false;
		if (moveControl != null) return false;
		long now = touchView.getPlayTime().getTimestamp();

		return selectMaterial.contains(now) &&
				event.getPointerCount() >= 2;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (confirmScale(detector)) {
				float scaleFactor = detector.getScaleFactor();
				onPostScale(scaleFactor, scaleFactor);
				touchView.getProjectX().notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
			}
			return true;
		}
	}

	/**
	 * Same rule as confirmRotate: two or more fingers, no divider drag, and the selection visible
	 * at the play time.
	 */
	protected boolean confirmScale(ScaleGestureDetector detector) {
		if (moveControl != null) return false;
		long now = touchView.getPlayTime().getTimestamp();
		if (event == null) return false;
		return selectMaterial.contains(now) &&
				event.getPointerCount() >=2;
	}

	/**
	 * Tests a view-pixel point against the path filled inside its bounds; bounds and point are cut
	 * to whole pixels, and a null path gives false.
	 */
	public boolean containsTouchPath(Path touchPath, float x, float y) {
		Region region = new Region();
		if (touchPath != null) {
			RectF rectF = new RectF();
			touchPath.computeBounds(rectF, true);
			region.setPath(touchPath, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
			return region.contains((int) x, (int) y);
		}

		return false;
	}
}
