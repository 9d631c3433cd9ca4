/*
 * Builds MusicRes entries for one mood category of online tracks and reorders them by a fixed
 * per-category table of track ids. The constructor creates one entry per input item in input
 * order. It then picks the table whose name equals type and calls sort, which fills list. getCount
 * and getRes(int) read only list, so a type outside the six named tables leaves the manager empty.
 */
package com.fentalix.onlinemusic.resources;

import android.os.Environment;

import com.fentalix.onlinemusic.bean.OnlineMusicData;
import com.fentalix.onlinemusic.service.UrlService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class OnlineJsonManage1 implements WBManager, Serializable{

    // "Recommend","Smooth","Romantic","Happy","Dance","Cinematic"

    String[] RecommendRule={"`5a478b750b7a6a3f8bd51f35`","5a95c3260b7a6a5814e62e55","5a53a43b0b7a6a3f8bd52fb5",
            "5b24df56a8d84400130f467e","5a45f4520b7a6a3f8bd51b3c","5a3f41490b7a6a3f8bd50ef2",
            "5b0301bf0eb2b6001af9c76b","5a9564610b7a6a5814e62dd9","5b24df42a8d84400210f26b8"
            ,"5a6310ac0b7a6a0f0d82e0a9","5bab905de5a46a00173a01e3","5b561f249437ed0013f92a43","5bd2e7ece5a46a001422555a",
            "5b98c166e5a46a00171ea5b6","5a6b1cd10b7a6a1b35766088","5a3f475f0b7a6a3f8bd50f3e"};
    /**
     * Each table lists ids in display order for its category. The same id can appear in more than
     * one table, so a track can show up in several categories.
     */
    String[] HappyRule={"5a478b750b7a6a3f8bd51f35","5a460df90b7a6a3f8bd51bc6","5b24df56a8d84400130f467e",
            "5a45f4520b7a6a3f8bd51b3c","5a4788290b7a6a3f8bd51eb2","5a3dd03d0b7a6a3f8bd50e14",
            "5b0301bf0eb2b6001af9c76b","5a3f475f0b7a6a3f8bd50f3e","5a460b6e0b7a6a3f8bd51b94",
            "5a54bed90b7a6a3f8bd5345c","5a5a05c00b7a6a0f0d82d4eb","5a3f58e30b7a6a3f8bd50f7b",
            "5a4793510b7a6a3f8bd52071","5a44f7b80b7a6a3f8bd51786"};
    String[] DanceRule={"5a6310ac0b7a6a0f0d82e0a9","5aeca6ee55117c0026c7e3b0","5a6334cd0b7a6a0f0d82e301",
            "5a6322b30b7a6a0f0d82e117","5a9564610b7a6a5814e62dd9","5a7c2a7d0b7a6a21d329e17c",
            "5bd2e7ece5a46a001422555a","5b24df42a8d84400210f26b8","5bd2e8bce5a46a0014225567",
            "5a62e7ae0b7a6a0f0d82ddf2","5a45b5bf0b7a6a3f8bd5196c","5a44f30e0b7a6a3f8bd51759"
            ,"5a477de10b7a6a3f8bd51da1","5a62f1b80b7a6a0f0d82deff","5a6327c70b7a6a0f0d82e264"};

    String[] RomanticRule={"5a53a43b0b7a6a3f8bd52fb5","5a6f448f0b7a6a1b357665a5","5a6f44980b7a6a1b357665a9",
            "5a3f5e480b7a6a3f8bd50fa8","5a539e9d0b7a6a3f8bd52f24","5a45b0110b7a6a3f8bd518ff",
            "5a3df8130b7a6a3f8bd50eb0","5a3dec270b7a6a3f8bd50e96","5b5627e19437ed0019f8ce50",
            "5a5c597f0b7a6a0f0d82d650","5b98c166e5a46a00171ea5b6","5a557d430b7a6a3f8bd5353f",
            "5a47787e0b7a6a3f8bd51d4d","5a55b11e0b7a6a3f8bd536ac"};
    String[] SmoothRule={"5b4f54b09437ed0013f822bc","5b8991a72b7f300017c9f48f","5a43580d0b7a6a3f8bd515d4",
            "5a80214f0b7a6a21d329e599","5a6b1cd10b7a6a1b35766088","5bab905de5a46a00173a01e3",
            "5a647cf70b7a6a0f0d82f10b","5a6b1cb90b7a6a1b35766084","5a47966e0b7a6a3f8bd520ff",
            "5a43555e0b7a6a3f8bd51597"};
    String[] CinematicRule={"5a95c3260b7a6a5814e62e55","5a477de10b7a6a3f8bd51da1","5a7083890b7a6a1b357666a1",
            "5a43555e0b7a6a3f8bd51597","5b561f249437ed0013f92a43","5bd2e949e5a46a00182265a8",
            "5a7f22f90b7a6a21d329e3c9","5a6b1c500b7a6a1b35766074","5a6f44bb0b7a6a1b357665b1"};

    /**
     * resList keeps every entry in input order, list holds the sorted subset that the accessors
     * return, and RuleList is the table chosen for type.
     */
    private List<MusicRes> resList;
    private List<MusicRes> list;
    private List<String> RuleList;
    private String type;

    /**
     * Each resource takes its entry's name, id and track url (musicPathUrl + type + "/" + name).
     * sort matches the rule tables against that id.
     */
    public OnlineJsonManage1(List<OnlineMusicData.DataBean> ls,String type) {
        this.type = type;
        resList = new ArrayList<>();
        list = new ArrayList<>();

        MusicRes res = null;
        for (int i = 0; i < ls.size(); i++) {
            res = new MusicRes();
            res.setMusicName(ls.get(i).getName());
            res.setMusicAuthor("unknown");
            res.setUrLPath(UrlService.musicPathUrl+type+"/"+ls.get(i).getName());
            res.setMusicId(ls.get(i).getId()+"");
            String dirPath = Environment.getExternalStorageDirectory().getPath();
            res.setDownloadIng(false);
            resList.add(res);
        }

        // The comparisons are exact and case sensitive, so "recommend" matches no table and list
        // stays empty. A null type throws NullPointerException here.
        if (type.equals("Recommend")) {
            RuleList=Arrays.asList(RecommendRule);
            sort(resList, RuleList);
        } else if (type.equals("Smooth")) {
            RuleList=Arrays.asList(SmoothRule);
            sort(resList, RuleList);
        } else if (type.equals("Romantic")) {
            RuleList=Arrays.asList(RomanticRule);
            sort(resList, RuleList);
        } else if (type.equals("Happy")) {
            RuleList=Arrays.asList(HappyRule);
            sort(resList, RuleList);
        } else if (type.equals("Dance")) {
            RuleList=Arrays.asList(DanceRule);
            sort(resList, RuleList);
        } else if (type.equals("Cinematic")) {
            RuleList=Arrays.asList(CinematicRule);
            sort(resList, RuleList);
        }
    }

    /**
     * Walks the rules in order, and for each rule scans all resources and appends those whose id
     * occurs anywhere inside the rule string. So the output follows rule order, unmatched tracks
     * are dropped, and a track matched by two rules is added twice. Example: rules [A, B] over
     * resources with ids B, C, A give list [A, B]. Because the test is containment rather than
     * equality, a rule string with extra characters around an id still matches it.
     */
    private void sort(List<MusicRes> resList, List<String> RecomRule) {
        int size = RecomRule.size();//音乐id个数
        int length = resList.size();//音乐个数
        // Clearing first makes list reflect only the latest call.
        list.clear();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < length; j++) {
                if (RecomRule.get(i).indexOf(resList.get(j).getMusicId())!=-1) {
                    list.add(resList.get(j));
                }
            }
        }
    }

    private String convertKitkatUrl(String s) {
        return s;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isRes(String id) {
        return false;
    }

    /**
     * Indexes into the sorted list, so index 0 is the first matched rule's track, not the first
     * input item.
     */
    @Override
    public WBRes getRes(int index) {
        return list.get(index);
    }

    @Override
    public WBRes getRes(String id) {
        return null;
    }
}
