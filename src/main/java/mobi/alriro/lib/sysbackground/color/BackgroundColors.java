package mobi.alriro.lib.sysbackground.color;

/**
 * The background colour list; its galleries start centred on count / 2.
 */
public class BackgroundColors {
    public static final int count = SysColors.length;
}
