package mobi.alriro.lib.svg;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

import java.text.ParseException;

/**
 * Turns the "d" attribute of an SVG path element into an android Path.
 */
public class SvgPathParser {

    public Path parsePath(String pathData) throws ParseException {
        if (pathData == null) {
            throw new ParseException("no path data", 0);
        }
        try {
            return PathParser.createPathFromPathData(pathData);
        } catch (RuntimeException e) {
            throw new ParseException("bad path data: " + e.getMessage(), 0);
        }
    }
}
