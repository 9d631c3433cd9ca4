/*
 * Hosts full-width text strips ("snaps") that the user can drag vertically, double-tap or
 * long-press to delete, and can render them into an output canvas. A touch listener feeds every
 * event into one GestureDetector. onDown hit-tests and records the selected snap, which onScroll,
 * onLongPress and the alpha setter then act on. Each snap's position is kept only in its
 * RelativeLayout top margin, and its background alpha in its view tag. drawSnapInCanvas reads both
 * to repaint the snaps scaled to another canvas.
 */
package mobi.alriro.collagequick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.view.GridExitDialog;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class DragSnapView extends RelativeLayout {

    private TextView selectText;
    private Context context;
    private int textColor = Color.WHITE;
    private int textSize = 19;
    /**
     * Height of every snap in px (30 dp), also used to keep drags inside the view.
     */
    private int snapHeight;
    private SnapListener snapListener;
    /**
     * Background alpha (0 to 255) given to snaps added later and to the selected snap by
     * setSnapAlpha.
     */
    private int textAlpha;
    public static final int DefaultTextAlpha= 170;

    /**
     * 手势处理
     */
    private GestureDetector gestureDetector;

    /**
     * doubleClick receives the snap under a double tap; removeSnap is called only after a snap is
     * removed through the confirm dialog.
     */
    public interface SnapListener {
        void doubleClick(TextView snap);

        void removeSnap();
    }

    public DragSnapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The double-tap listener is attached separately because the gesture listener handles only
        // single-tap, down, scroll and long press.
        setOnTouchListener(new MyOnTouchListener());
        this.context = context;
        // 创建手势检测器
        gestureDetector = new GestureDetector(getContext(), new MySimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new MyDoubleTapListener());

        snapHeight = ScreenInfoUtil.dip2px(context, 30);
        textAlpha= DefaultTextAlpha;
    }

    /**
     * 添加贴图
     */
    public void addSnapView(CharSequence text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(textSize);
        view.setTextColor(textColor);
        view.setBackgroundColor(Color.argb(textAlpha,0,0,0));
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        // The alpha is stored per view so that drawSnapInCanvas can paint each snap with the alpha
        // it had, even after textAlpha changes.
        view.setTag(Integer.valueOf(textAlpha));

        RelativeLayout.LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, snapHeight);
        // Centers the snap vertically, e.g. height 1000 px and snapHeight 90 px give a margin of
        // 455. This relies on the view having been laid out; with height 0 the margin is
        // -snapHeight/2.
        lp.topMargin=(getHeight()-snapHeight)/2;
        addView(view, lp);
        // A new snap becomes the selection, the target of setSnapAlpha and removeSelectSnap.
        selectText = view;
    }

    /**
     * Removes the selected snap without showing the dialog or notifying the listener.
     */
    public void removeSelectSnap(){
        if(selectText!=null){
            removeView(selectText);
        }
    }

    public void setSnapAlpha(int alpha){
        // textAlpha changes even with nothing selected; only the selected snap's colour and tag
        // are updated, and other snaps keep their own.
        textAlpha=alpha;
        if(selectText!=null){
            selectText.setBackgroundColor(Color.argb(textAlpha,0,0,0));
            selectText.setTag(Integer.valueOf(textAlpha));
            invalidate();
        }
    }

    protected void dialogCancel(final TextView textview){
        final GridExitDialog exitDialog = new GridExitDialog(getContext());
        // The dialog is shown before its title and buttons are set. OK removes the given view,
        // notifies the listener, dismisses and redraws; Cancel only dismisses.
        exitDialog.show();
        exitDialog.setExitTitle(R.string.dialog_snap_message, CollageQuickApplication.TextFont);
        exitDialog.setBtnOkListener(R.string.dialog_ok, CollageQuickApplication.TextFont, new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(textview);
                if (snapListener != null){
                    snapListener.removeSnap();
                }
                exitDialog.dismiss();
                invalidate();
            }
        });
        exitDialog.setBtnCancelListener(R.string.dialog_cancel, CollageQuickApplication.TextFont, new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    /**
     * 监听屏幕触摸
     */
    private class MyOnTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Whether the event is consumed is decided by the detector, so a down outside every
            // snap returns false here.
            return gestureDetector.onTouchEvent(event);
        }
    }

    private class MyDoubleTapListener implements GestureDetector.OnDoubleTapListener {


        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            // A double tap re-runs the hit test, so it also changes the selection, and it reaches
            // the listener only when it lands on a snap.
            selectText= hitTest(motionEvent.getX(), motionEvent.getY());
            if(selectText!=null && snapListener!=null){
                snapListener.doubleClick(selectText);
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }
    }

    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            boolean ret = false;
            // Selects the snap under the finger and records its current top margin as the start of
            // a drag; returns true only on a hit.
            selectText = hitTest(e.getX(), e.getY());
            if(selectText!=null){
                RelativeLayout.LayoutParams lp= (LayoutParams) selectText.getLayoutParams();
                touchMargin=lp.topMargin;
                ret=true;
            }
            return ret;
        }

        /**
         * Float accumulator for the drag so fractional scroll steps add up: three steps of 0.4 px
         * move it 1.2 px, which rounds to 1. Rounding each step alone would give 0.
         */
        private float touchMargin=0.0f;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (selectText != null) {
                RelativeLayout.LayoutParams lp = (LayoutParams) selectText.getLayoutParams();
                // distanceY is the previous y minus the current y, so subtracting it moves the
                // snap with the finger.
                touchMargin -= distanceY;
                lp.topMargin = Math.round(touchMargin);
                // The margin is clamped to 0 through height minus snapHeight, e.g. 0 to 910 for
                // 1000 and 90. touchMargin itself is not clamped, so after an overshoot the finger
                // must travel back that far before the snap moves again.
                if (lp.topMargin < 0)
                    lp.topMargin = 0;
                if (lp.topMargin > getHeight() - snapHeight) {
                    lp.topMargin = getHeight() - snapHeight;
                }
                selectText.setLayoutParams(lp);
                invalidate();
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            // A long press asks for confirmation before deleting the snap that onDown selected.
            if(selectText!=null) {
                dialogCancel(selectText);
            }
        }

    }

    /**
     * Returns the first TextView child, in child order, whose box contains the point, or null if
     * none does. The box starts at the layout margins and is narrowed on the right and extended at
     * the bottom by 10 dp. E.g. width 1080 with a 30 px border covers x 0 to 1050 and y from
     * topMargin to topMargin+height+30.
     */
    public TextView hitTest(float x,float y){
        TextView ret= null;
        for(int i=0;i<getChildCount();i++){
            View view= getChildAt(i);
            if(view instanceof TextView){
                TextView text= (TextView) view;
                RelativeLayout.LayoutParams lp= (LayoutParams) text.getLayoutParams();
                int border=ScreenInfoUtil.dip2px(getContext(), 10);
                RectF r=new RectF(lp.leftMargin,lp.topMargin,
                        lp.leftMargin+text.getWidth()-border,lp.topMargin+ text.getHeight()+border);
                if(r.contains(x,y)){
                    ret= text;
                    break;
                }
            }
        }
        return ret;
    }


    /**
     * 绘制合成图(真实比例)
     *
     * @param canvas
     */
    public void drawSnapInCanvas(Canvas canvas) {
        Matrix matrix = new Matrix();
        // The x and y scales are computed separately, so a 1080x1440 view drawn onto a 2160x2880
        // canvas gives 2 and 2.
        float s = ((float) canvas.getWidth()) / getWidth();
        float s2 = ((float) canvas.getHeight()) / getHeight();
        matrix.setScale(s, s2);

        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        float size = ScreenInfoUtil.sp2px(getContext(), textSize);
        // The text size is scaled by the same matrix, so with scales of 2 and 2 a 57 px size
        // becomes 114 px.
        size = matrix.mapRadius(size);
        textPaint.setTextSize(size);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        // Each snap is painted with the alpha tag on its view, or the current textAlpha without one.
        bgPaint.setColor(Color.argb(textAlpha, 0, 0, 0));
        bgPaint.setAntiAlias(true);

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof TextView) {
                RelativeLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
                float[] pts = new float[4];
                pts[0] = lp.leftMargin;
                pts[1] = lp.topMargin;
                pts[2] = lp.leftMargin + view.getWidth();
                pts[3] = lp.topMargin + view.getHeight();
                matrix.mapPoints(pts);
                Rect r = new Rect((int) pts[0], (int) pts[1], (int) pts[2],
                        (int) pts[3]);
                Object alphaTag = view.getTag();
                bgPaint.setColor(Color.argb(alphaTag instanceof Integer ? (Integer) alphaTag : textAlpha, 0, 0, 0));
                canvas.drawRect(r, bgPaint);
                Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
                // Centers the text vertically in the box. With r.top 100, height 90, font top -50
                // and bottom 12: 100 + (90 - 50 - 12) / 2 + 50 = 164.
                int baseline = r.top
                        + (r.height() + fontMetrics.top - fontMetrics.bottom)
                        / 2 - fontMetrics.top;
                // Concatenation turns the CharSequence into a plain String, so any styling spans
                // are not drawn.
                String s1 = "" + ((TextView) view).getText();
                float w=textPaint.measureText(s1);
                // Text wider than the whole canvas is drawn left-aligned from the box's left edge
                // so that its start stays visible; otherwise it is centered. The alignment is set
                // on every pass because the same paint is reused.
                if(w<canvas.getWidth()) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(s1, r.centerX(),
                            baseline, textPaint);
                }
                else {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(s1, r.left,
                            baseline, textPaint);
                }
            }
        }
    }

    public void setSnapListener(SnapListener sl) {
        snapListener = sl;
    }
}
