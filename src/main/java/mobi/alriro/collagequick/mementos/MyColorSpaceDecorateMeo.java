/*
 * Memento for colouring the canvas background that adds no fields of its own;
 * instanceSpaceDrawDecorate returns a new MyColorBorderDraw each call.
 */
package mobi.alriro.collagequick.mementos;

import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;
import biz.renvania.ffplayerlibx.mementos.materials.collage.ColorSpaceDecorateMeo;

import mobi.alriro.collagequick.materials.MyColorBorderDraw;

/**
 * 画布背景上色的备忘对象
 */
public class MyColorSpaceDecorateMeo extends ColorSpaceDecorateMeo {

    private static final long serialVersionUID = 1L;
    @Override
    public SpaceDrawDecorate instanceSpaceDrawDecorate() {
        return new MyColorBorderDraw();
    }
}
