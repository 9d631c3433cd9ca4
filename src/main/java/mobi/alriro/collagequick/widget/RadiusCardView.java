/*
 * A CardView that clips its own drawing to a rounded rectangle whose four corner radii come from
 * XML attributes. Each radius defaults to 0, which leaves that corner square.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import mobi.alriro.collagequick.R;

public class RadiusCardView extends CardView {
    /**
     * Radii are in pixels, as getDimension converts the attribute units.
     */
    private float tlRadius;//左上角半径
    private float trRadius;//右上角半径
    private float blRadius;// 左下角半径
    private float brRadius;// 右下角半径
    private Path mPath;

    public RadiusCardView(Context context){this(context,null);}
    public RadiusCardView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public RadiusCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.RadiusCardView);
        // Attribute indexes within the RadiusCardView styleable
        tlRadius=typedArray.getDimension(2,0);
        trRadius=typedArray.getDimension(3,0);
        // Index 1 is bottom-right and index 0 is bottom-left.
        brRadius=typedArray.getDimension(1,0);
        blRadius=typedArray.getDimension(0,0);
        // The drawable resource replaces the CardView's own background.
        setBackground(ContextCompat.getDrawable(context,R.drawable.radius_cardview));

        // Kept across draws instead of being allocated in onDraw.
        mPath=new Path();
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rectF=getRectF();
        // x and y radius pairs in clockwise order from top-left, the order addRoundRect expects.
        float[] radius = new float[]{tlRadius,tlRadius,trRadius,trRadius,brRadius,brRadius,blRadius,blRadius};
        mPath.addRoundRect(rectF,radius, Path.Direction.CW);
        // INTERSECT limits everything super.onDraw paints to inside the rounded shape.
        canvas.clipPath(mPath,Region.Op.INTERSECT);
        super.onDraw(canvas);
    }

    private RectF getRectF() {
        Rect bounds = new Rect();
        // getDrawingRect includes the scroll offsets, so the clip follows the visible area.
        getDrawingRect(bounds);
        return new RectF(bounds);
    }
}
