/*
 * Plain holder that pairs a draft with a VideoItemInfo so both can be passed around as one object;
 * it has no logic, and either field may be null until set.
 */
package mobi.alriro.collagequick.mementos;

import mobi.alriro.collagequick.album.VideoItemInfo;

public class VideoDraftBean {

    private ProjectDraftX projectDraftX;
    private VideoItemInfo videoItemInfo;


    public ProjectDraftX getProjectDraftX() {
        return projectDraftX;
    }

    public VideoItemInfo getVideoItemInfo() {
        return videoItemInfo;
    }

    public void setProjectDraftX(ProjectDraftX projectDraftX) {
        this.projectDraftX = projectDraftX;
    }

    public void setVideoItemInfo(VideoItemInfo videoItemInfo) {
        this.videoItemInfo = videoItemInfo;
    }

}
