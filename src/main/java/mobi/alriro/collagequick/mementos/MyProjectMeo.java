/*
 * Draft memento for a whole collage project. It extends ProjectXMeo with editor settings saved
 * next to the material tree: border colour, texture and width, chosen filter and effect with their
 * strengths, template, magazine and image numbers, touch mode and gesture flags, a JSON string and
 * a ProjectTimeMeo. Most members are plain getters and setters. firstVideoPath picks the thumbnail
 * path for the draft. It prefers draftIconPath when that file exists. Otherwise it walks the root
 * material tree for a video layer and a cover, and returns a media path only if the file is on
 * disk.
 */
package mobi.alriro.collagequick.mementos;

import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;
import biz.renvania.ffplayerlibx.mementos.materials.CoverMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.VideoLayerMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;

import java.io.File;
import java.util.List;

import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class MyProjectMeo extends ProjectXMeo {
    private static final long serialVersionUID = 1L;
    /**
     * 草稿对象的图标
     * <p>
     * icon for draft object
     */
    private String draftIconPath;
    /**
     * 背景要加载的图片资源
     */
    private String frameResName;
    /**
     * 主音频是否静音
     */
    private boolean isMute;
    /**
     * 挖洞线的颜色
     */
    private int spaceBorderColor;
    /**
     * 挖洞线的纹理资源
     */
    private String spaceBorderTexture;
    /**
     * 挖洞线的纹理宽度
     */
    private float spaceBorderWidth;
    /**
     * 背景效果的选择
     */
    private GPUFilterType effectSelectedType;
    /**
     * 滤镜的选择
     */
    private GPUFilterType filterSelectedType;
    /**
     * 滤镜的强度
     */
    private int filterProgress;
    /**
     * 效果的强度
     */
    private int effectProgress;
    /**
     * 是否为 PNG 背景
     */
    private boolean isPngBackground;
    /**
     * 分块数量
     */
    private int inputSpaceSize;
    /**
     * 模板序号
     */
    private int templateNumber;
    /**
     * 杂志模版序号
     */
    private int  magazineNumber = -1;
    /**
     * 图片数量
     */
    private int imageNumber;
    /**
     * 记录已刮开次数
     */
    private int scratchOutCount;
    /**
     * 触模模式
     */
    private MyProjectX.TouchMode touchMode;
    /**
     * 触摸模式的手势特效标记
     */
    private int[] featureEventFlags;
    /**
     * collage 使用的 JSON 字符串
     */
    private String collageUseJsonStr;
    /**
     * 项目的设置时长
     */
    private ProjectTimeMeo projectTimeMeo;

    /**
     * Every failed step ends in null rather than an exception: no root, no video layer, an empty
     * layer, no cover and no reachable nested child, no media path, an empty path, or a missing
     * file.
     */
    @Override
    public String firstVideoPath() {
        // The saved icon wins only while its file is on disk; if the file is gone, the search
        // falls through to the material tree instead of returning a missing path.
        if (draftIconPath != null) {
            try{
                File file = new File(draftIconPath);
                if (file.exists()) {
                    return draftIconPath;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getRootMaterialMeo() == null) return null;
        VideoLayerMaterialMeo videoLayerMaterialMeo = null;
        CoverMaterialMeo cover = null;
        List<MaterialPartMeo> children = getRootMaterialMeo().getChildrenMeo();
        MaterialPartMeo materialPartMeo;
        // The loop never breaks early, so when several video layers or covers are direct children
        // of the root, the last one of each kind is kept.
        for (int i = 0; i < children.size(); i++) {
            materialPartMeo = children.get(i);
            if (materialPartMeo instanceof VideoLayerMaterialMeo) {
                videoLayerMaterialMeo = (VideoLayerMaterialMeo) materialPartMeo;
            }
            if (materialPartMeo instanceof CoverMaterialMeo) {
                cover = (CoverMaterialMeo) materialPartMeo;
            }

        }
        if (videoLayerMaterialMeo == null) {
            return null;
        }
        children = videoLayerMaterialMeo.getChildrenMeo();
        // An empty video layer returns null even when a cover was found, because this check runs
        // before the cover is used.
        if (children.size() == 0) {
            return null;
        }
        // A cover takes priority, so when one exists its media is used even though the video layer
        // has children.
        materialPartMeo = cover;
        if (materialPartMeo == null) {
            try {
                // Descends three levels, each time taking index 0: the layer's first child, its
                // first child, then that child's first child. An empty list throws, the catch logs
                // it and materialPartMeo stays null, so the next check returns null.
                materialPartMeo = children.get(0).getChildrenMeo().get(0).getChildrenMeo().get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (materialPartMeo == null) {
            return null;
        }

        MediaPartXMeo mediaPartXMeo = materialPartMeo.getMediaPartXMeo();
        if (mediaPartXMeo != null) {
            if (mediaPartXMeo.getMediaPath() != null) {
                String path = mediaPartXMeo.getMediaPath().getPath();
                // A null or empty path skips the file checks and reaches the final return null.
                if (path != null && !"".equals(path)) {
                    File file;
                    if (path.contains("file://")) {
                        file = new File(path.substring(7, path.length()));
                        if (!file.exists()) {
                            return null;
                        }
                    } else {
                        file = new File(path);
                        if (!file.exists()) {
                            return null;
                        }
                    }

                    return path;
                }
            }
        }
        return null;
    }

    public int getTemplateNumber() {
        return templateNumber;
    }

    public void setTemplateNumber(int templateNumber) {
        this.templateNumber = templateNumber;
    }

    public int getImageNumber() {
        return imageNumber;
    }

    public void setImageNumber(int imageNumber) {
        this.imageNumber = imageNumber;
    }

    public int getInputSpaceSize() {
        return inputSpaceSize;
    }

    public void setInputSpaceSize(int inputSpaceSize) {
        this.inputSpaceSize = inputSpaceSize;
    }

    public boolean isPngBackground() {
        return isPngBackground;
    }

    public void setPngBackground(boolean pngBackground) {
        isPngBackground = pngBackground;
    }

    public GPUFilterType getEffectSelectedType() {
        return effectSelectedType;
    }

    public void setEffectSelectedType(GPUFilterType effectSelectedType) {
        this.effectSelectedType = effectSelectedType;
    }

    public GPUFilterType getFilterSelectedType() {
        return filterSelectedType;
    }

    public void setFilterSelectedType(GPUFilterType filterSelectedType) {
        this.filterSelectedType = filterSelectedType;
    }

    public int getFilterProgress() {
        return filterProgress;
    }

    public void setFilterProgress(int filterProgress) {
        this.filterProgress = filterProgress;
    }

    public int getEffectProgress() {
        return effectProgress;
    }

    public void setEffectProgress(int effectProgress) {
        this.effectProgress = effectProgress;
    }

    public String getDraftIconPath() {
        return draftIconPath;
    }

    public void setDraftIconPath(String draftIconPath) {
        this.draftIconPath = draftIconPath;
    }

    public String getFrameResName() {
        return frameResName;
    }

    public void setFrameResName(String frameResName) {
        this.frameResName = frameResName;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }


    public int getSpaceBorderColor() {
        return spaceBorderColor;
    }

    public void setSpaceBorderColor(int spaceBorderColor) {
        this.spaceBorderColor = spaceBorderColor;
    }

    public String getSpaceBorderTexture() {
        return spaceBorderTexture;
    }

    public void setSpaceBorderTexture(String spaceBorderTexture) {
        this.spaceBorderTexture = spaceBorderTexture;
    }

    public float getSpaceBorderWidth() {
        return spaceBorderWidth;
    }

    public void setSpaceBorderWidth(float spaceBorderWidth) {
        this.spaceBorderWidth = spaceBorderWidth;
    }

    /**
     * Starts at -1 until setMagazineNumber is called, whereas templateNumber starts at 0.
     */
    public int getMagazineNumber() {
        return magazineNumber;
    }

    public void setMagazineNumber(int magazineNumber) {
        this.magazineNumber = magazineNumber;
    }

    public int getScratchOutCount() {
        return scratchOutCount;
    }

    public void setScratchOutCount(int scratchOutCount) {
        this.scratchOutCount = scratchOutCount;
    }

    public MyProjectX.TouchMode getTouchMode() {
        return touchMode;
    }

    public void setTouchMode(MyProjectX.TouchMode touchMode) {
        this.touchMode = touchMode;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it also change this memento.
     */
    public int[] getFeatureEventFlags() {
        return featureEventFlags;
    }

    /**
     * Keeps the caller's array by reference without copying it; null is accepted.
     */
    public void setFeatureEventFlags(int[] featureEventFlags) {
        this.featureEventFlags = featureEventFlags;
    }

    public String getCollageUseJsonStr() {
        return collageUseJsonStr;
    }

    public void setCollageUseJsonStr(String collageUseJsonStr) {
        this.collageUseJsonStr = collageUseJsonStr;
    }

    public ProjectTimeMeo getProjectTimeMeo() {
        return projectTimeMeo;
    }

    public void setProjectTimeMeo(ProjectTimeMeo projectTimeMeo) {
        this.projectTimeMeo = projectTimeMeo;
    }
}
