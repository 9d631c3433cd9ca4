/*
 * Static ad holders: two AdMob banner views and the Max banner string FindOnlineMusicActivity
 * loads.
 */
package com.fentalix.onlinemusic;

import com.google.android.gms.ads.AdView;

/**
 * 广告设置相关类
 */
public class MusicConfig {
    public static AdView OnlineMusicBannerAD;
    public static AdView LocalMusicBannerAD;
    public static String MaxBannerAD;
}
