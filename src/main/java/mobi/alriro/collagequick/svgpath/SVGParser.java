package mobi.alriro.collagequick.svgpath;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

/**
 * Reads SVG path data (the "d" attribute: M, L, C, Q, A, Z ... commands) into an android Path, for
 * the collage shapes drawn from SVG files.
 */
public class SVGParser {

    /** The path the data describes; a RuntimeException when the data is malformed. */
    public static Path parsePath(String pathData) {
        return PathParser.createPathFromPathData(pathData);
    }
}
