/*
 * Integer resource identifiers for the css and svg attributes; the private constructor prevents
 * instances.
 */
package com.caverock.androidsvg;

public final class R$attr {

    public static final int css = 2130969048;
    public static final int svg = 2130970100;

    private R$attr() {}

}
