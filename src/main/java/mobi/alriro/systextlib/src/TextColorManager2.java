package mobi.alriro.systextlib.src;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysbackground.color.SysColors;

/**
 * The two-colour (gradient) text colours of the text panel: each colour of the list paired with
 * the next one, built once; the editors create it ahead of opening the panel.
 */
public class TextColorManager2 {
    private static TextColorManager2 instance;

    private final List<int[]> gradients = new ArrayList<>();

    public static synchronized TextColorManager2 getInstance() {
        if (instance == null) {
            instance = new TextColorManager2();
        }
        return instance;
    }

    private TextColorManager2() {
        for (int i = 0; i + 1 < SysColors.length; i++) {
            gradients.add(new int[]{SysColors.getColor(i), SysColors.getColor(i + 1)});
        }
    }
}
