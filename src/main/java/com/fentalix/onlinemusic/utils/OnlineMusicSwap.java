package com.fentalix.onlinemusic.utils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * Hands a just downloaded track from the online list to the downloaded-music list
 * (OnlineMusicManager.addListdata reads its first entry).
 */
public class OnlineMusicSwap {

    public static List<MusicRes> resList = new ArrayList<>();
}
