package config;

/**
 * Which shapes the shape list offers: with pathShapesOnly only the outline (SVG path) shapes,
 * else also the picture masks.
 */
public class ShapeConfig {

    public static boolean pathShapesOnly = false;
}
