package biz.renvania.ffplayerlibx.materials.base;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.collage.LaceMaterial;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.CanvasFrameMaterial;
import biz.renvania.ffplayerlibx.materials.CollageMaterial;
import biz.renvania.ffplayerlibx.materials.CoverMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.ReplicaMaterial;
import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.VideoTransMaterial;
import biz.renvania.ffplayerlibx.materials.decors.MaskDecor;
import biz.renvania.ffplayerlibx.materials.decors.PlaySpeedDecor;
import biz.renvania.ffplayerlibx.materials.decors.ShapeDecor;
import biz.renvania.ffplayerlibx.materials.wrappers.BgWrapper;
import biz.renvania.ffplayerlibx.materials.wrappers.BlandWrapper;
import biz.renvania.ffplayerlibx.materials.wrappers.PIPWrapper;
import biz.renvania.ffplayerlibx.materials.wrappers.TextWrapper;

/**
 * 素材执行者接口
 *
 */

public interface MaterialActor {

    /**
     * 设置访问时间
     *
     * @param visitTime 访问时间
     */
    void setVisitTime(SyncTimestamp visitTime);

    /**
     * 获取访问的时间戳
     *
     * @return 时间戳
     */
    SyncTimestamp getVisitTime();

    /**
     * 素材处理
     *  @param rootMaterial RootMaterial类及子类
     * */
    void onRootMaterial(RootMaterial rootMaterial);


    /**
     * 转场素材处理
     *
     * @param videoTransMaterial 转场
     */
    void onVideoTransMaterial(VideoTransMaterial videoTransMaterial);

    /**
     * 视频层
     *
     * @param videoLayerMaterial 视频层
     */
    void onVideoLayerMaterial(VideoLayerMaterial videoLayerMaterial);

    /**
     * 合集素材处理
     *  @param collageMaterial CollageMaterial类及子类
     * */
    void onCollageMaterial(CollageMaterial collageMaterial);

    /**
     * 花边
     *
     * @param laceMaterial
     */
    void onLaceMaterial(LaceMaterial laceMaterial);

    /**
     * 布局
     *
     * @param layoutMaterial
     */
    void onLayoutMaterial(LayoutMaterial layoutMaterial);

    /**
     * 占位
     *
     * @param spaceMaterial 占位素材
     */
    void onSpaceMaterial(SpaceMaterial spaceMaterial);

    /**
     * 画布帧
     *
     * @param canvasFrameMaterial 画布帧
     */
    void onCanvasFrameMaterial(CanvasFrameMaterial canvasFrameMaterial);

    /**
     * 纹理素材处理
     *
     * @param textureMaterial 纹理素材
     */
    void onTextureMaterial(TextureMaterial textureMaterial);

    /**
     * 文本素材处理
     *
     * @param textMaterial 文本素材
     */
    void onTextMaterial(TextMaterial textMaterial);

    /**
     * 音频素材处理
     *
     * @param audioMaterial 音频素材
     */
    void onAudioMaterial(AudioMaterial audioMaterial);

    /**
     * 滤镜素材处理
     *
     * @param filterMaterial 滤镜素材
     */
    void onFilterMaterial(FilterMaterial filterMaterial);

    /**
     * 复制素材处理
     *
     * @param replicaMaterial 复制素材
     */
    void onReplicaMaterial(ReplicaMaterial replicaMaterial);

    /**
     * 封面
     *
     * @param coverMaterial 封面素材
     */
    void onCoverMaterial(CoverMaterial coverMaterial);

    /**
     * 动画素材
     *
     * @param animateMaterial
     */
    void onAnimationMaterial(AnimateMaterial animateMaterial);

    /**
     * 背景包装素材处理
     *
     * @param bgWrapper 背景包装素材
     */
    void onBgWrapper(BgWrapper bgWrapper);

    /**
     * 画中画包装素材素材处理
     *
     * @param pipWrapper 画中画包装素材
     */
    void onPIPWrapper(PIPWrapper pipWrapper);

    /**
     * 文本包装素材处理
     *
     * @param textWrapper 文本包装素材
     */
    void onTextWrapper(TextWrapper textWrapper);

    /**
     * 占位包装素材处理
     *
     * @param blandWrapper 占位包装素材
     */
    void onBlandWrapper(BlandWrapper blandWrapper);

    /**
     * 遮罩素材处理
     *
     * @param maskDecor 遮罩素材
     */
    void onMaskDecor(MaskDecor maskDecor);

    /**
     * 图形素材处理
     *
     * @param shapeDecor 图形素材
     */
    void onShapeDecor(ShapeDecor shapeDecor);

    /**
     * 倍速素材处理
     *
     * @param playSpeedDecor 倍速素材
     */
    void onPlaySpeedDecor(PlaySpeedDecor playSpeedDecor);

}
