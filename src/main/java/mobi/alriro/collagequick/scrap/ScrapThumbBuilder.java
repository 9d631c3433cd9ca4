/*
 * The template parser calls this builder once per template element; only buildLayout does any
 * work, scaling each photo frame and handing it, with its rotation, to the ScrapThumbView. After
 * parsing, the view's buildPath joins the collected frames into the outline it draws.
 */
package mobi.alriro.collagequick.scrap;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import collage.puzzle.builder.LayoutBuilder;

import java.util.List;

import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.PuzzleExtras;

import util.DensityUtils;

/**
 * Builds a scrapbook template's thumbnail: each photo frame of the template (in its 1000-unit
 * space) becomes a frame of the ScrapThumbView at the thumbnail's size; lines, controls, stickers
 * and backgrounds are not shown.
 */
public class ScrapThumbBuilder implements LayoutBuilder {

    private final ScrapThumbView thumbView;
    /**
     * Pixels per template unit: the thumbnail's size in pixels over the 1000-unit template. If 60
     * dp comes out as 120 px, the scale is 0.12.
     */
    private final float scale;

    public ScrapThumbBuilder(ScrapThumbView thumbView, Context context, int sizeDp) {
        this.thumbView = thumbView;
        this.scale = DensityUtils.dpToPx(context, sizeDp) / 1000f;
    }

    @Override
    public void setPuzzleExtras(PuzzleExtras puzzleExtras) {
    }

    @Override
    public void buildLayout(String name, Rect rect, ImageExtras imageExtras) {
        // All four edges are scaled the same way, so with a 0.12 scale a frame spanning 500 to
        // 1000 units lands at 60 to 120 px.
        RectF cell = new RectF(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
        // A frame without extras is drawn unrotated.
        thumbView.addCell(cell, imageExtras == null ? 0 : imageExtras.getRotation());
    }

    @Override
    public void buildHorizontalBinding(String name, List layout0s, List layout1s) {
    }

    @Override
    public void buildVerticalBinding(String name, List layout0s, List layout1s) {
    }

    @Override
    public void buildPublicLine(String name, Rect rect, boolean horizontal, float start, float end) {
    }

    @Override
    public void buildPrivateLine(String name, Rect rect) {
    }

    @Override
    public void buildBgImageLayout(String name, Rect rect, String path, String layoutName) {
    }

    @Override
    public void buildStickerImageLayout(String name, Rect rect, String path) {
    }

    @Override
    public void buildHorizontalControl(String name, Rect rect) {
    }

    @Override
    public void buildTiltControl(String name, Rect rect, String lineName) {
    }

    @Override
    public void buildVerticalControl(String name, Rect rect) {
    }
}
