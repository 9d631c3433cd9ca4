package mobi.alriro.collagequick.bean;

import java.util.ArrayList;

import mobi.alriro.collagequick.resource.BgImageRes;

/**
 * One group of the background panel's expandable list: the group's background resource (or only a
 * footer title, for the gallery and PNG groups), its child items, whether it is open, and the
 * download state of an online group.
 */
public class ExpandableGroupEntity {

    private BgImageRes res;
    private String footer;
    private ArrayList<ChildEntity> children;
    private boolean expand;
    private boolean download;
    private int downloadProgress;

    public BgImageRes getRes() {
        return res;
    }

    public void setRes(BgImageRes res) {
        this.res = res;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public ArrayList<ChildEntity> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<ChildEntity> children) {
        this.children = children;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }
}
