package com.fentalix.onlinemusic.service;

/**
 * Addresses of the online music catalogue: the group list (and group folders), each group's
 * track list by page id, track files by group, recommended tracks and group icons.
 */
public class UrlService {

    public static final String musicHomeUrl = "https://music.example/music/";
    public static final String musicItemUrl = "https://music.example/music/items/";
    public static final String musicPathUrl = "https://music.example/music/tracks/";
    public static final String musicRecommendPathUrl = "https://music.example/music/tracks/recom/";
    public static final String musicIconUrl = "https://music.example/music/icons/";
}
