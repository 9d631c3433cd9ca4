/*
 * Draws a thumbnail of a collage layout from the outline paths of its pieces. Callers add pieces
 * with addImageLayout, set the layout params to explicit pixel sizes, then call updateOutline;
 * onDraw only paints the outlinePath that updateOutline built. If the pieces leave more than 3% of
 * the inset area uncovered, the gaps are filled. Otherwise the piece outlines are stroked. The
 * paint is shared by setColor, setSelected and setStrokeWidth.
 */
package mobi.alriro.lib.collage.thumbs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Op;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.collage.PuzzleExtras;

import mobi.alriro.lib.collage.R;


public class ThumbView extends View {
	private List<ThumbLayout> pieces;
	private Path outlinePath;
	protected Paint paint;
	private PuzzleExtras puzzleExtras;
	private boolean selected;
	private int strokeWidth;
	private String templateName;
	private Paint textPaint;

	/**
	 * Set by updateOutline and read by onDraw to choose between filling gaps and stroking
	 * outlines.
	 */
	boolean hasGaps = false;
	private float remainingArea = 0;

	private boolean showTemplateName = false;

	public ThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThumbView(Context context) {
		super(context);
		init();
	}

	/**
	 * RegionIterator splits the region into non-overlapping rectangles, so summing width times
	 * height gives its pixel area.
	 */
	private float computeRegionArea(Region region) {
		float totalArea = 0;

		RegionIterator it = new RegionIterator(region);
		Rect rect = new Rect();
		while (it.next(rect)) {
			totalArea += rect.width() * rect.height();
		}

		return totalArea;
	}

	private void init() {
		pieces = new ArrayList<>();
		outlinePath = new Path();

		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.thumb_layout_color));
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);

		strokeWidth = DensityUtils.dip2px(getContext(), 2);

		textPaint = new Paint();
		textPaint.setColor(Color.YELLOW);
		textPaint.setTextSize(DensityUtils.sp2px(getContext(), 13));
	}

	public void addImageLayout(ThumbLayout piece) {
		pieces.add(piece);
	}

	public void updateOutline() {
		ViewGroup.LayoutParams params = getLayoutParams();
		int width = params.width;
		int height = params.height;

		// The area is inset by the stroke width. Example: a 100x100 view with stroke 2 gives 98*98
		// = 9604, so the threshold is about 288.
		float viewArea = (width - strokeWidth) * (height - strokeWidth);
		// Compute remaining Area
		float computedArea = viewArea;
		float threshold = 0.03f * viewArea;

		for (ThumbLayout p : pieces) {
			Region region = new Region();
			Path path = p.getThumbPath();
			RectF rectF = new RectF();
			path.computeBounds(rectF, true);
			// The region is clipped to the path's own bounds, truncated to ints, so setPath keeps
			// only the area inside the path.
			region.setPath(path, new Region((int) rectF.left, (int) rectF.top,
					(int) rectF.right, (int) rectF.bottom));
			float area = computeRegionArea(region);
			// Overlapping pieces are subtracted twice, so the remaining area can go negative,
			// which counts as having no gaps.
			computedArea -= area;
		}
		remainingArea = computedArea;
		// Example: with a threshold of 288, pieces covering 9300 of 9604 leave 304, so the view
		// has gaps.
		hasGaps = remainingArea > threshold;

		outlinePath.reset();
		if (hasGaps) {
			outlinePath.addRect(0, 0, width, height, Path.Direction.CCW);

			Path temp = new Path();
			for (ThumbLayout p : pieces) {
				Path path = p.getThumbPath();
				if (path != null) {
					temp.addPath(path);
				}
			}
			Matrix matrix = new Matrix();
			// The pieces are shifted by half the stroke width, matching the canvas translate used
			// in the stroked branch.
			matrix.setTranslate(strokeWidth / 2f, strokeWidth / 2f);
			temp.transform(matrix);
			// XOR with the full rectangle keeps the area the pieces do not cover. onDraw fills
			// that area.
			outlinePath.op(temp, Op.XOR);
		} else {
			for (ThumbLayout p : pieces) {
				Path path = p.getThumbPath();
				if (path != null) {

					outlinePath.addPath(path);
				}
			}
		}
	}

	public PuzzleExtras getPuzzleExtras() {
		return this.puzzleExtras;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	@Override
	public boolean isSelected() {
		return this.selected;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasGaps) {
			paint.setStyle(Style.FILL);
		} else {
			// Shifting by half the stroke keeps lines drawn at the edge x=0 from being half
			// clipped.
			canvas.translate(strokeWidth / 2f, strokeWidth / 2f);
		}
		canvas.drawPath(outlinePath, paint);

		if(showTemplateName){
			canvas.drawText(templateName, 10, 30, textPaint);
		}
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setPuzzleExtras(PuzzleExtras puzzleExtras) {
		this.puzzleExtras = puzzleExtras;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		if (selected) {
			// The color is replaced outright, so selecting or deselecting discards any value set
			// by setColor.
			paint.setColor(getResources().getColor(
					R.color.thumb_layout_selected_color));
		} else {
			paint.setColor(getResources()
					.getColor(R.color.thumb_layout_color));
		}
	}

	public void setStrokeWidth(int w) {
		// The field feeds the area inset and offsets in updateOutline, so the outline must be
		// rebuilt after a change.
		this.strokeWidth = w;
		this.paint.setStrokeWidth(w);
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

}
