package mobi.alriro.collagequick.application;

import mobi.alriro.collagequick.activity.MyProjectX;

/**
 * Hands the project being edited from one screen to the next (editor to export), and is cleared
 * when the editor's project is gone.
 */
public class VideoEditSwap {

    /** The project currently handed over, or null. */
    public static MyProjectX cProjectX;
}
