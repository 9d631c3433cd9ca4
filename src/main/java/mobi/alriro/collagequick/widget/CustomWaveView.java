/*
 * Shows an audio waveform across the view's width with a vertical playhead line and lets the user
 * drag sideways to seek. Until a waveform is ready, it draws an SVG loading image.
 * createAudioWaveWidget builds an AudioTrackStreamer for a Music item and gives it the repeater
 * from init, and that repeater's first repaint makes the streamer the one drawn. A drag pauses the
 * linked MusicControllerView, moves the playhead by fractions of the width and, on release, seeks
 * the controller.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import com.caverock.androidsvg.SVG;
import com.fentalix.onlinemusic.localmusic.models.Music;

import util.DensityUtil;

import mobi.alriro.collagequick.MusicControllerView;
import mobi.alriro.collagequick.tracks.AudioTrackStreamer;
import mobi.alriro.collagequick.tracks.TrackStreamer;

import biz.renvania.ffplayerlibx.creator.MaterialFactory;

/**
 * 横向波形的view
 */
public class CustomWaveView extends View {
    private float touchStartX;
    private float progress = 0;
    private boolean isSeeking = false;
    private MusicControllerView musicControllerView;
    private RectF rectF,progressRectArea;
    private Paint linePaint;
    private float radius;
    private float padding;
    private float lineWidth;
    private SVG svg;

    public CustomWaveView(Context context) {
        this(context, null);
    }

    public CustomWaveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        backgroundColor= Color.parseColor("#313131");
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(DensityUtil.dp2px(context,2));
        rectF=new RectF();
        progressRectArea=new RectF();
        radius = DensityUtil.dp2px(context, 5);
        padding=DensityUtil.dp2px(context, 0);
        lineWidth = DensityUtil.dp2px(getContext(),2);
        height=DensityUtil.dp2px(context,30);
        try {
            svg = SVG.getFromAsset(getContext().getAssets(), "svg/music_loading.svg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Repaint requests are dropped while one is already posted, or if less than 10 ms has
        // passed since the last one, so at most one invalidate is queued. The posted runnable also
        // publishes audioTrackStreamer for onDraw, which is why the loading image stays up until
        // the streamer first asks to repaint.
        animRepeater=new TrackStreamer.AnimRepeater() {
            long lastTime = -1;
            boolean isInvalidated;
            @Override
            public void invalidate() {
                if (isInvalidated) {
                    return;
                }
                if (System.currentTimeMillis() - lastTime > 10) {
                    isInvalidated = true;
                    lastTime = System.currentTimeMillis();
                    CustomWaveView.this.post(() -> {
                        if (CustomWaveView.this.getVisibility() == View.VISIBLE) {
                            CustomWaveView.this.invalidate();
                        }
                        isInvalidated = false;
                        currentAudioTrackStreamer = audioTrackStreamer;
                    });
                }
            }

            @Override
            public void runInMainAndRepaint(Runnable runnable) {
                CustomWaveView.this.runInMainAndRepaint(runnable);
            }

            @Override
            public void thumbnailUpdate() {
                CustomWaveView.this.post(() -> {
                    if (CustomWaveView.this.getVisibility() == View.VISIBLE) {
                        invalidate();
                    }
                });
            }
        };

    }

    /**
     * Returns controller duration units per pixel, for example 60000 over 1000 px gives 60, or 0
     * when there is no controller.
     */
    private float getRatio(){

        if (musicControllerView == null) {
            return 0;
        }
        return (float) musicControllerView.getDuration() / getWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight=h;
        rectF.set(0,0+padding,w,h-padding);
        float h2 =  (rectF.height()-height)/2;
        rectF.set(rectF.left,rectF.top +h2,rectF.right,rectF.bottom -h2);
        scale = Math.min(rectF.width() / svg.getDocumentWidth(), rectF.height() / svg.getDocumentHeight());
    }
    private float scale;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A published streamer is resized to the current band before it draws. Otherwise the SVG
        // is drawn on a scaled canvas, and save and restore keep that scale off the playhead.
        if(currentAudioTrackStreamer!=null){
            currentAudioTrackStreamer.update(rectF);
            currentAudioTrackStreamer.draw(canvas);
        }else if (svg != null) {
            canvas.save();
            canvas.scale(scale,scale);
            svg.renderToCanvas(canvas,new RectF(rectF.left / scale, rectF.top / scale, rectF.right / scale, rectF.bottom / scale));
            canvas.restore();
        }
        // The playhead x is progress times width, so 0.5 on 1000 px gives 500. At either edge the
        // line moves inward by one line width so its stroke is not half clipped.
        float v = getWidth() * progress;
        progressRectArea.set(v-10,0,v+10,getHeight());
        if (v <= 0) {
            canvas.drawLine(v + lineWidth, 0, v + lineWidth, getHeight(), linePaint);
            return;
        }
        if (v >= getWidth()) {
            canvas.drawLine(v - lineWidth, 0, v - lineWidth, getHeight(), linePaint);
            return;
        }

        canvas.drawLine(v, 0, v, getHeight(), linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true from touch down keeps the move and up events coming to this view.
                if (musicControllerView != null && musicControllerView.isPlaying()) {
                    musicControllerView.pauseMusic();
                }
                touchStartX = x;
                isSeeking = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isSeeking) {
                    // Each move adds the distance since the last event as a fraction of the width,
                    // clamped to 0..1, so a 50 px drag on 1000 px adds 0.05. touchStartX is then
                    // reset so the next move is measured from here.
                    float rect = x - touchStartX;
                    float diff = rect / (float) getWidth();
                    updateProgress(Math.max(0, Math.min(1, progress + diff)));
                    touchStartX = x;
                    return true;
                }else
                {
                    return super.onTouchEvent(event);
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isSeeking = false;
                if (musicControllerView != null) {
                    // The target is duration times progress, so progress 0.25 with duration 60000
                    // seeks to 15000, matching the playhead.
                    musicControllerView.seekTo((int) (musicControllerView.getDuration() * progress));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
    /**
     * postInvalidate allows calls from any thread. The value is stored without clamping.
     */
    public void updateProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }


    public void setControllerView(MusicControllerView musicControllerView) {
        this.musicControllerView = musicControllerView;
    }

    AudioTrackStreamer audioTrackStreamer;
    AudioTrackStreamer currentAudioTrackStreamer;
    private int backgroundColor;
    private float pxTimeScale;
    private TrackStreamer.AnimRepeater animRepeater;
    private int viewHeight;
    private float height;
    /**
     * This must run after the first onSizeChanged. pxTimeScale is band width over duration divided
     * by 1000, so 600 px for 120000 gives 5, and a zero-width band gives 0. Nothing changes if the
     * factory returns null.
     */
    public void createAudioWaveWidget(Music music) {
        //音频分段
        BaseMaterial materialPart = MaterialFactory
                .createAudioMaterial(music.getLocalPath(),
                        0,
                        music.getDuration(),
                        0,
                        music.getDuration(),
                        music.getTitle(),music.getArtist());
        if (materialPart == null) {
            return;
        }
        pxTimeScale = (float) (rectF.width() / (music.getDuration() / 1000d));
        audioTrackStreamer = new AudioTrackStreamer();
        audioTrackStreamer.setBackgroundColor(backgroundColor);
        audioTrackStreamer.setBackgroundRadius(radius);
        audioTrackStreamer.setBottomOffset(0);
        audioTrackStreamer.setPxTimeScale(pxTimeScale);
        audioTrackStreamer.setTrackHeight(rectF.height());
        audioTrackStreamer.setMaskColor(0);

        audioTrackStreamer.setPart(materialPart);
        audioTrackStreamer.setAnimRepeater(animRepeater);
        audioTrackStreamer.update();

        float x = (float) time2pix(materialPart.getStartTime());
        float y = (viewHeight-rectF.height())/2;

        audioTrackStreamer.postLocationData(x, y, x, y);
        postInvalidate();
    }
    /**
     * Converts a time to pixels by dividing by 1000 and multiplying by pxTimeScale, so 2000 at
     * scale 5 gives 10 px.
     */
    public double time2pix(double time) {
        return time / 1000D * pxTimeScale;
    }

    public void runInMainAndRepaint(Runnable runnable) {
        post(() -> {
            runnable.run();
            invalidate();
        });
    }
}
