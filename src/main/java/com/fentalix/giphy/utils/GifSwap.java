package com.fentalix.giphy.utils;

import java.util.List;

import mobi.alriro.lib.resource.WBRes;

/**
 * Hands the GIF picked in the GIPHY picker (a VideoStickerRes) to the editor that opened it.
 */
public class GifSwap {

    public static List<WBRes> resList;
}
