package parser;

import android.graphics.Path;

import java.text.ParseException;

import mobi.alriro.lib.svg.SvgPathParser;

/**
 * Turns SVG path data ("d" attribute) into an android Path; the same reader as SvgPathParser.
 */
public class PathParser {

    public Path parsePath(String pathData) throws ParseException {
        return new SvgPathParser().parsePath(pathData);
    }

    /** The path, or an empty one when the data can't be read. */
    public Path parse(String pathData) {
        try {
            return parsePath(pathData);
        } catch (ParseException e) {
            return new Path();
        }
    }
}
