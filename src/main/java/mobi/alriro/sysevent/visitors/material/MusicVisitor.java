/*
 * Puts each visited audio material into at most one music category and records it. The checks run
 * in a fixed priority: effect music, voiceover, extracted music, local music, then online music,
 * and the first match records and returns. The first three depend on an optional judger supplied
 * through setAudioMaterialJudger and are all false until it is set. The last two only test whether
 * the media path contains "online".
 */
package mobi.alriro.sysevent.visitors.material;

import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import mobi.alriro.sysevent.EventRecorder;
import mobi.alriro.sysevent.interf.IAudioMaterialJudger;

/**
 * 音乐统计访问者
 */
public class MusicVisitor extends MaterialVisitor {
    private final EventRecorder eventRecorder;

    /**
     * Null until setAudioMaterialJudger is called, so it must be set before visiting or the
     * judger-based categories are never recorded.
     */
    private IAudioMaterialJudger audioMaterialJudger;

    /**
     * 构造函数
     *
     * @param eventRecorder 事件记录器
     */
    public MusicVisitor(EventRecorder eventRecorder) {
        this.eventRecorder = eventRecorder;
    }

    /**
     * 得到媒体路径
     *
     * @param audioMaterial 音频素材
     * @return 媒体路径
     */
    private MediaPath getMediaPath(AudioMaterial audioMaterial) {
        MediaPart mediaPart = audioMaterial.getMediaPart();
        // A missing media part yields null, which both path checks treat as neither local nor
        // online.
        if (mediaPart == null) return null;
        return mediaPart.getMediaPath();
    }

    /**
     * 判断是否在线音乐
     *
     * @param audioMaterial 音频素材
     * @return 是否在线音乐
     */
    private boolean isOnlineMusic(AudioMaterial audioMaterial) {
        MediaPath mediaPath = getMediaPath(audioMaterial);
        if (mediaPath == null) return false;

        // Plain substring test over the whole path, so "online" appearing anywhere in a folder or
        // file name marks the music as online.
        return (mediaPath.getPath().contains("online"));
    }

    /**
     * 判断是否本地音乐
     *
     * @param audioMaterial 音频素材
     * @return 是否本地音乐
     */
    private boolean isLocalMusic(AudioMaterial audioMaterial) {
        MediaPath mediaPath = getMediaPath(audioMaterial);
        if (mediaPath == null) return false;

        // The exact complement of isOnlineMusic whenever a path exists, so with a path one of the
        // two always matches.
        return !(mediaPath.getPath().contains("online"));
    }

    /**
     * 判断是否特效音乐
     *
     * @param audioMaterial 音频素材
     * @return 是否特效音乐
     */
    private boolean isEffectMusic(AudioMaterial audioMaterial) {
        if (audioMaterialJudger != null) {
            return audioMaterialJudger.isEffectMusic(audioMaterial);
        }
        return false;
    }

    /**
     * 判断是否提取音乐
     *
     * @param audioMaterial 音频素材
     * @return 是否提取音乐
     */
    private boolean isExtraMusic(AudioMaterial audioMaterial) {
        if (audioMaterialJudger != null) {
            return audioMaterialJudger.isExtraMusic(audioMaterial);
        }
        return false;
    }

    /**
     * 判断是否录音
     * @param audioMaterial 音频素材
     * @return 是否录音
     */
    private boolean isVoiceover(AudioMaterial audioMaterial) {
        if (audioMaterialJudger != null) {
            return audioMaterialJudger.isVoiceover(audioMaterial);
        }
        return false;
    }

    @Override
    public void onAudioMaterial(AudioMaterial audioMaterial) {
        // 捕获特效音乐
        if (isEffectMusic(audioMaterial)) {
            eventRecorder.recordEvent("音乐#特效音乐");
            // The early returns stop later checks, so a voiceover that the judger also marks as
            // effect music is recorded only as effect music.
            return;
        }

        // 捕获录音
        if (isVoiceover(audioMaterial)) {
            eventRecorder.recordEvent("音乐#录音");
            return;
        }

        // 捕获提取音乐
        if (isExtraMusic(audioMaterial)) {
            eventRecorder.recordEvent("音乐#提取音乐");
            return;
        }

        // 捕获本地音乐
        if (isLocalMusic(audioMaterial)) {
            eventRecorder.recordEvent("音乐#本地音乐");
            return;
        }

        // 捕获线上音乐事件
        if (isOnlineMusic(audioMaterial)) {
            eventRecorder.recordEvent("音乐#线上音乐");
        }
    }

    public void setAudioMaterialJudger(IAudioMaterialJudger audioMaterialJudger) {
        this.audioMaterialJudger = audioMaterialJudger;
    }
}
