/*
 * Wraps one H.264 ("video/avc") encoder, created in the constructor on Android 5.0 (Lollipop) and
 * later, and answers capability questions from its codec info: whether a width and height can be
 * encoded, and which bitrate range the encoder accepts. Each query returns false or null instead
 * of throwing when the platform is older, the encoder could not be created, or any capability call
 * fails. release() frees the encoder and clears the field, and queries made after that also return
 * false or null.
 */
package mobi.alriro.ffplayerlib.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.util.Range;

public class MediaCodecSupport {

    /**
     * Stays null below Lollipop or when encoder creation throws; every query checks it before use.
     */
    private MediaCodec videoCodec;

    public MediaCodecSupport() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                videoCodec = MediaCodec.createEncoderByType("video/avc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the encoder's video capabilities for "video/avc" and asks them about the exact
     * size. The result stays false when no encoder is available or a lookup throws.
     */
    public boolean isSizeSupported(int width, int height) {
        boolean isSupperted = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (videoCodec != null) {
                    MediaCodecInfo vci = videoCodec.getCodecInfo();
                    MediaCodecInfo.CodecCapabilities cc = vci.getCapabilitiesForType("video/avc");
                    MediaCodecInfo.VideoCapabilities vc = cc.getVideoCapabilities();

                    isSupperted = vc.isSizeSupported(width, height);
                    vc.getBitrateRange();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSupperted;
    }

    /** The name the video exporter checks an output size by. */
    public boolean isSupported(int width, int height) {
        return isSizeSupported(width, height);
    }

    /**
     * Returns null, not an empty range, when no encoder is available or a lookup throws, so
     * callers must null-check.
     */
    public Range<Integer> getBitSupported() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (videoCodec != null) {
                    MediaCodecInfo vci = videoCodec.getCodecInfo();
                    MediaCodecInfo.CodecCapabilities cc = vci.getCapabilitiesForType("video/avc");
                    MediaCodecInfo.VideoCapabilities vc = cc.getVideoCapabilities();
                    return vc.getBitrateRange();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void release() {
        if (videoCodec != null) {
            try {
                videoCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when release() throws, so later queries return false or null instead of
        // reaching a released codec.
        videoCodec = null;
    }
}
