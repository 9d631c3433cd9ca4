package com.fentalix.giphy.utils;

import java.util.List;

import mobi.alriro.ffplayerlib.resource.VideoStickerRes;

/**
 * Hands the GIF picked in the GIPHY picker to the editor that opened it.
 */
public class GifSwap {

    public static List<VideoStickerRes> resList;
}
