package com.fentalix.giphy.utils;

/**
 * Raised when a picked GIF is ready in GifSwap for the editor to add.
 */
public class WhetherShowGif {

    public static boolean ShowGif;
}
