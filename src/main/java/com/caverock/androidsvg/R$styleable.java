/*
 * Attribute array for SVGImageView holding the css and svg identifiers of R$attr, with each one's
 * index as a constant.
 */
package com.caverock.androidsvg;

public final class R$styleable {

    public static final int SVGImageView_css = 0;
    public static final int SVGImageView_svg = 1;
    public static final int[] SVGImageView = { 2130969048, 2130970100 };

    private R$styleable() {}

}
