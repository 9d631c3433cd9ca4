/*
 * A horizontal range selector for a music track: it draws a background track, the selected span
 * between a left and a right thumb, and a white played segment that starts at the left thumb.
 * onDraw recomputes sizes from the view's current width and height on every pass, and on its first
 * pass it puts the thumbs at the two track ends. Touch events drag one thumb at a time, keep a
 * minimum gap between the thumbs, and report the span's start and end times to the listener in
 * proportion to musicTime. setTime must give a nonzero duration before setPlayProgress is used,
 * because progress is divided by musicTime.
 */
package com.fentalix.onlinemusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.utils.MusicSysConfig;

import util.DensityUtils;

public class PlayMusicControllerNewView extends View {
    protected int mWidth;
    protected int mHeight;
    protected float mLeftThumbX;
    protected float mLeftThumbY;
    protected float mRightThumbX;
    protected float mRightThumbY;
    protected float mPlayThumbX;
    protected float mPlayThumbY;
    protected float mPlayEndY;
    protected float mPlayEndX;

    /**
     * Track length in pixels: the view width minus one thumb width, so thumb centers stay between
     * operationWidth/2 and mWidth - operationWidth/2.
     */
    protected float bgBarWidth;
    /**
     * Widest span the thumbs may enclose. When a drag would exceed it, the other thumb is moved to
     * keep this distance. onDraw and setTime set it to the full track length.
     */
    protected float mValidDistance;
    /**
     * X pixel where the white played segment ends. Both setPlayProgress and a thumb drag write it.
     */
    protected float mPlayDistance;
    protected Paint mPlayBarPaint;
    protected Paint mBgBarPaint;
    protected Paint mBarPaint;
    protected Paint mButtonPaint;
    protected Rect thumbLeftRect;
    protected Rect thumbRightRect;
    protected Rect touchThumbLeftRect;
    protected Rect touchThumbRightRect;

    protected Drawable left; // 左侧标志背景，可根据需求修改
    protected Drawable right; // 右侧标志背景，可根据需求修改


    protected long playTime;
    protected static final int CLICK_PLAY = 0;
    protected static final int CLICK_LEFT = 1;
    protected static final int CLICK_RIGHT = 2;
    protected static final int CLICK_LINE = 3;
    private final static int CLICK_INVALID = -1;

    protected RectF bgBarRect;
    protected RectF playRect;
    protected RectF selectRect;


    /**
     * onScrollPlayBefore and onScrollPlayAfter bracket a thumb drag. onStartTime and onEndTime
     * fire on every move event during the drag.
     */
    public interface OnMusicPlayControllerListener {
        void onScrollChangePlayTime(long position);

        void onScrollPlayBefore();

        void onScrollPlayAfter();

        void onEndTime(long position);

        void onStartTime(long position);
    }

    public PlayMusicControllerNewView(Context context) {
        this(context, null);
    }


    public PlayMusicControllerNewView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayMusicControllerNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Java runs the field initializers below before this body, so these fields hold dp values
        // here and are converted to pixels once. For example, at density 2 operationWidth 16
        // becomes 32 and operationHeight becomes 51.2.
        barHeight = DensityUtils.dip2px(context, barHeight);
        playSize = DensityUtils.dip2px(context, playSize);
        operationWidth = DensityUtils.dip2px(context, operationWidth);
        operationHeight = operationWidth * 1.6f;
        minSize = DensityUtils.dip2px(context, minSize);
        thumbTopMagin = DensityUtils.dip2px(context, thumbTopMagin);
        left = getResources().getDrawable(R.mipmap.img_mymusic_left);
        right = getResources().getDrawable(R.mipmap.img_mymusic_right);

        mPlayBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPlayBarPaint.setColor(Color.WHITE);
        mPlayBarPaint.setStyle(Paint.Style.FILL);
        mBgBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint.setColor(Color.WHITE);
        mBgBarPaint.setStyle(Paint.Style.FILL);
        mBarPaint.setStyle(Paint.Style.FILL);
        // These thumb positions are provisional: the isCreate block in the first onDraw replaces
        // them using the measured width.
        mLeftThumbX = operationWidth / 2;
        mRightThumbX = operationWidth / 2 + operationWidth / 2;
        thumbLeftRect = new Rect();
        thumbRightRect = new Rect();
        touchThumbLeftRect = new Rect();
        touchThumbRightRect = new Rect();
        bgBarRect = new RectF();
        playRect = new RectF();
        selectRect = new RectF();
    }

    /**
     * Which thumb the current gesture is dragging. ACTION_UP resets it, so a MOVE without a
     * preceding accepted DOWN changes nothing.
     */
    protected int mFlag = CLICK_INVALID;
    protected int bgBarColor = getResources().getColor(R.color.bar_bg);
    protected int barColor = getResources().getColor(R.color.bar);
    protected float barHeight = 5;//进度条高度
    protected float playSize = 16;//白色播放自定义size
    protected float operationHeight;
    protected float operationWidth = 16;//开始结束位置自定义拖动view宽度
    private float thumbTopMagin = 3;//开始结束位置自定义拖动顶部的宽度
    /**
     * Despite its name, the thumbs are drawn only while this is false, which setTime enforces.
     * touchPlay also rejects all touches in that state.
     */
    protected boolean showPlayThumb = true;//是否开启绘画白色播放自定义view
    /**
     * Set to true when the right thumb is pushed against the minimum gap. It then draws on top and
     * wins overlapping touches, so a stuck pair can still be separated.
     */
    protected boolean above;//bg是否在线上面

    public int getBgBarColor() {
        return bgBarColor;
    }

    public void setBgBarColor(int bgBarColor) {
        this.bgBarColor = bgBarColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarHeight(float barHeight) {
        this.barHeight = barHeight;
    }

    public float getBarHeight() {
        return barHeight;
    }

    protected int minSize = 10;
    protected long musicTime = 0;//歌曲总时间
    protected OnMusicPlayControllerListener listener;

    /**
     * 根据音乐时间刷新
     */
    public void setPlayProgress(long playTime) {
        // Maps a time onto the track. For example, playTime 50000 of musicTime 200000 on a 600 px
        // track with operationWidth 32 gives 0.25 * 600 + 16 = 166.
        mPlayDistance = (float) playTime / musicTime * bgBarWidth + operationWidth / 2;
        updateView();
    }

    public void setTime(long times) {
        musicTime = times;
        showPlayThumb = false;
        //刷新ui
        mLeftThumbY = mHeight / 2 - barHeight;
        mRightThumbY = mLeftThumbY;
        mPlayThumbY = mLeftThumbY;
        mPlayEndY = mLeftThumbY;
        mLeftThumbX = operationWidth / 2;
        mValidDistance = bgBarWidth;
        Log.i("mLeftThumbX", "setTime: " + mValidDistance);
        mRightThumbX = operationWidth / 2 + mValidDistance;
        updateView();
    }

    protected boolean isCreate = true;

    @Override
    protected void onDraw(Canvas canvas) {
        mWidth = getWidth();
        mHeight = getHeight();
        bgBarWidth = mWidth - operationWidth;
        // In the isMymovie mode the thumb hangs below this Y with height operationHeight.
        // Otherwise the thumb is a square centered on the bar.
        if (MusicSysConfig.isMymovie) {
            mLeftThumbY = mHeight / 2 - barHeight;
        } else {
            mLeftThumbY = mHeight / 2;
        }
        mRightThumbY = mLeftThumbY;
        if (isCreate) {
            mPlayThumbY = mLeftThumbY;
            mPlayEndY = mLeftThumbY;
            mLeftThumbX = operationWidth / 2;
            mValidDistance = bgBarWidth;
            mRightThumbX = operationWidth / 2 + mValidDistance;
            isCreate = false;
        }
        if (MusicSysConfig.isMymovie) {
            thumbLeftRect.set((int) (mLeftThumbX - operationWidth / 2), (int) (mLeftThumbY), (int) (mLeftThumbX + operationWidth / 2), (int) (mLeftThumbY+operationHeight));
            thumbRightRect.set((int) (mRightThumbX - operationWidth / 2), (int) (mRightThumbY), (int) (mRightThumbX + operationWidth / 2), (int) (mRightThumbY+operationHeight));
        } else {
            thumbLeftRect.set((int) (mLeftThumbX - operationWidth / 2), (int) (mLeftThumbY - operationWidth / 2), (int) (mLeftThumbX + operationWidth / 2), (int) (mLeftThumbY + operationWidth / 2));
            thumbRightRect.set((int) (mRightThumbX - operationWidth / 2), (int) (mRightThumbY - operationWidth / 2), (int) (mRightThumbX + operationWidth / 2), (int) (mRightThumbY + operationWidth / 2));
        }
        // Widens each thumb's hit area by 5 dp on every side so small thumbs remain easy to grab.
        int touchMargin = DensityUtils.dip2px(getContext(), 5);
        touchThumbLeftRect.set(thumbLeftRect.left - touchMargin, thumbLeftRect.top - touchMargin, thumbLeftRect.right + touchMargin, thumbLeftRect.bottom + touchMargin);
        touchThumbRightRect.set(thumbRightRect.left - touchMargin, thumbRightRect.top - touchMargin, thumbRightRect.right + touchMargin, thumbRightRect.bottom + touchMargin);
        mBgBarPaint.setColor(bgBarColor);
        mBarPaint.setColor(barColor);
        //背景主进度条
        bgBarRect.set(operationWidth / 2, mHeight / 2f - barHeight / 2, mWidth - operationWidth / 2, mHeight / 2f + barHeight / 2);
        canvas.drawRoundRect(bgBarRect, barHeight / 2, barHeight / 2, mBgBarPaint);
        //选中进度条
        selectRect.set(mLeftThumbX, mHeight / 2f - barHeight / 2, mRightThumbX, mHeight / 2f + barHeight / 2);
        canvas.drawRoundRect(selectRect, barHeight / 2, barHeight / 2, mBarPaint);

        //白色播放
        mPlayEndX = mPlayDistance;
        // The played segment is 1 px taller on each side so it stays visible over the selected
        // span drawn beneath it.
        playRect.set(mLeftThumbX, mHeight / 2f - barHeight / 2 - 1, mPlayEndX, mHeight / 2f + barHeight / 2 + 1);
        canvas.drawRoundRect(playRect, barHeight / 2, barHeight / 2, mPlayBarPaint);
        if (!showPlayThumb) {
            // The drawable drawn last ends up on top. With above set, the right thumb covers the
            // left, which matches its priority in onTouchEvent.
            if (above) {

                left.setBounds(thumbLeftRect);
                left.draw(canvas);
                right.setBounds(thumbRightRect);
                right.draw(canvas);
            } else {

                right.setBounds(thumbRightRect);
                right.draw(canvas);
                left.setBounds(thumbLeftRect);
                left.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://知道放下后那个拖动
                int x = Math.round(event.getX());
                int y = Math.round(event.getY());
                // When the two hit areas overlap, the left thumb wins unless above is set.
                if (touchThumbLeftRect.contains(x, y) && !(above && touchThumbRightRect.contains(x, y))) {
                    // While above is true, a press in the left area outside the right one selects
                    // nothing, so playback is not paused either: no after callback would follow.
                    if (!above) {
                        mFlag = CLICK_LEFT;

                        if (listener != null) {
                            listener.onScrollPlayBefore();
                        }
                    }
                } else if (touchThumbRightRect.contains(x, y)) {
                    // Grabbing the right thumb collapses the played segment back to the left
                    // thumb.
                    mPlayDistance = mLeftThumbX;
                    mFlag = CLICK_RIGHT;
                    if (listener != null) {
                        listener.onScrollPlayBefore();
                    }
                }
                // Returning true for every DOWN, even one that hits no thumb, makes the view keep
                // receiving the MOVE and UP events of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
                // onScrollPlayAfter is sent only when a thumb was actually dragged, pairing it
                // with the earlier onScrollPlayBefore.
                if (mFlag == CLICK_LEFT || mFlag == CLICK_RIGHT) {
                    if (listener != null) {
                        listener.onScrollPlayAfter();
                    }
                }
                mFlag = CLICK_INVALID;
                updateView();

                break;
            case MotionEvent.ACTION_MOVE:
                if (mFlag == CLICK_LEFT) {
                    if (event.getX() <= operationWidth / 2) {
                        mLeftThumbX = operationWidth / 2;
                    } else if (mRightThumbX - event.getX() < mValidDistance || event.getX() < operationWidth / 2) {
                        if (event.getX() >= mRightThumbX - minSize) {
                            mLeftThumbX = mRightThumbX - minSize;
                        } else {
                            mLeftThumbX = event.getX();
                        }
                    } else {
                        // Dragging left far enough to exceed the allowed span pulls the right
                        // thumb along at mValidDistance.
                        mLeftThumbX = event.getX();
                        mRightThumbX = mLeftThumbX + mValidDistance;
                    }
                    mPlayDistance = mLeftThumbX;
                    if (listener != null) {
                        // Converts a thumb center back to time. For example, left 166 with
                        // operationWidth 32, track 600 and musicTime 200000 gives 150 / 600 *
                        // 200000 = 50000, in the same unit as musicTime.
                        listener.onStartTime((long) ((mLeftThumbX - (operationWidth / 2)) / bgBarWidth * musicTime));
                        listener.onEndTime((long) ((mRightThumbX - (operationWidth / 2)) / bgBarWidth * musicTime));
                    }
                    updateView();
                } else if (mFlag == CLICK_RIGHT) {
                    // Pinning the right thumb at the minimum gap marks it as above. Every other
                    // branch clears that flag once the thumbs separate.
                    if (event.getX() <= mLeftThumbX + minSize) {
                        mRightThumbX = mLeftThumbX + minSize;
                        above = true;
                    } else if (event.getX() >= bgBarWidth + operationWidth / 2) {
                        mRightThumbX = bgBarWidth + operationWidth / 2;
                        above = false;
                    } else if (event.getX() - mLeftThumbX >= mValidDistance && event.getX() <= bgBarWidth + operationWidth / 2) {

                        mRightThumbX = event.getX();
                        mLeftThumbX = mRightThumbX - mValidDistance;
                        above = false;
                    } else {
                        mRightThumbX = event.getX();
                        above = false;
                    }
                    // Each right-thumb move restarts the played segment at the left thumb, as
                    // ACTION_DOWN did.
                    mPlayDistance = mLeftThumbX;

                    if (listener != null) {
                        listener.onStartTime((long) ((mLeftThumbX - (operationWidth / 2)) / bgBarWidth * musicTime));
                        listener.onEndTime((long) ((mRightThumbX - (operationWidth / 2)) / bgBarWidth * musicTime));
                    }
                    updateView();
                }
                return true;
        }

        return false;
    }

    public void setOnMusicPlayControllerListener(OnMusicPlayControllerListener mListener) {
        listener = mListener;
    }

    /**
     * invalidate is called on the main thread and postInvalidate elsewhere, so setPlayProgress and
     * setTime can be called from a player or worker thread.
     */
    public void updateView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }


    }

    public boolean touchLine(MotionEvent event) {
        // The hit area spans the track between the thumbs' inner edges and is operationHeight
        // tall, centered on the thumbs' Y. A new RectF is allocated on each call.
        RectF lineHitRect = new RectF(mLeftThumbX + operationWidth / 2, mLeftThumbY - operationHeight / 2, mRightThumbX - operationWidth / 2, mLeftThumbY + operationHeight / 2);//点击区域
        if (lineHitRect.contains(event.getX(), event.getY())) {
            return true;
        }
        return false;
    }

    private boolean touchPlay(MotionEvent event) {
        // The play thumb is only touchable while it is shown, and shown thumbs exclude it.
        if (!showPlayThumb) {
            return false;
        }
        // The hit area is a square of side 2 * playSize centered on the play thumb.
        RectF playHitRect = new RectF(mPlayThumbX - playSize, mPlayThumbY - playSize, mPlayThumbX + playSize, mPlayThumbY + playSize);
        if (playHitRect.contains(event.getX(), event.getY())) {
            return true;
        }
        return false;
    }
}
