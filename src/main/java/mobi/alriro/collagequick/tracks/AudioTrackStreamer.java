package mobi.alriro.collagequick.tracks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import java.util.List;

/**
 * An audio material's strip: a rounded background with the loudness (dB per audio frame, read
 * once by AudioTrackDbPool) drawn as bars along its time, then an optional mask colour on top.
 */
public class AudioTrackStreamer extends TrackStreamer {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float backgroundRadius;
    private float bottomOffset;

    public AudioTrackStreamer() {
        barPaint.setColor(Color.WHITE);
    }

    public void setBackgroundColor(int color) {
        bgPaint.setColor(color);
    }

    public void setBackgroundRadius(float radius) {
        backgroundRadius = radius;
    }

    /** Space left under the bars. */
    public void setBottomOffset(float bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    /** Colour laid over the strip; 0 for none. */
    public void setMaskColor(int color) {
        maskPaint.setColor(color);
    }

    /** Lays the strip out and starts reading its loudness if it isn't known yet. */
    @Override
    public void update() {
        super.update();
        String path = getPath();
        if (path == null) {
            return;
        }
        AudioTrackDbPool pool = AudioTrackDbPool.getInstance();
        if (pool.checkAudioDecode(path)) {
            repaint();
        } else {
            pool.setLoadListener(loaded -> {
                if (path.equals(loaded)) {
                    repaint();
                }
            });
            MediaPart mediaPart = part.getMediaPart();
            MediaData data = mediaPart.getMediaData();
            pool.postLoadAudio(data);
        }
    }

    private String getPath() {
        if (part == null || part.getMediaPart() == null || part.getMediaPart().getMediaData() == null) {
            return null;
        }
        return part.getMediaPart().getMediaData().getMediaPath().getPath();
    }

    private void repaint() {
        if (animRepeater != null) {
            animRepeater.invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = drawRect;
        canvas.drawRoundRect(rect, backgroundRadius, backgroundRadius, bgPaint);
        String path = getPath();
        AudioTrackDbPool.AudioDbData dbData = path == null ? null : AudioTrackDbPool.getInstance().getAudioDbsFromPath(path);
        if (dbData != null && dbData.getDbs() != null && !dbData.getDbs().isEmpty()) {
            List<AudioTrackDbPool.DBData> dbs = dbData.getDbs();
            int maxDb = 1;
            for (AudioTrackDbPool.DBData db : dbs) {
                maxDb = Math.max(maxDb, db.db);
            }
            // Each frame's bar starts at its time (ms from the material's start) and is as high
            // as its share of the loudest frame.
            float maxHeight = rect.height() - bottomOffset;
            float bottom = rect.bottom - bottomOffset;
            float barWidth = Math.max(1f, (float) ((dbs.size() > 1 ? dbs.get(1).time - dbs.get(0).time : dbs.get(0).time) / 1000d * pxTimeScale));
            canvas.save();
            canvas.clipRect(rect);
            for (AudioTrackDbPool.DBData db : dbs) {
                float x = rect.left + (float) (db.time / 1000d * pxTimeScale);
                if (x > rect.right) {
                    break;
                }
                float h = maxHeight * db.db / maxDb;
                canvas.drawRect(x, bottom - h, x + barWidth * 0.6f, bottom, barPaint);
            }
            canvas.restore();
        }
        if (maskPaint.getColor() != 0) {
            canvas.drawRoundRect(rect, backgroundRadius, backgroundRadius, maskPaint);
        }
        super.draw(canvas);
    }
}
