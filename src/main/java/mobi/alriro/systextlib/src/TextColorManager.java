package mobi.alriro.systextlib.src;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysbackground.color.SysColors;

/**
 * The solid text colours of the text panel, built once; the editors create it ahead of opening
 * the panel.
 */
public class TextColorManager {
    private static TextColorManager instance;

    private final List<Integer> colors = new ArrayList<>();

    public static synchronized TextColorManager getInstance() {
        if (instance == null) {
            instance = new TextColorManager();
        }
        return instance;
    }

    private TextColorManager() {
        for (int i = 0; i < SysColors.length; i++) {
            colors.add(SysColors.getColor(i));
        }
    }
}
