/*
 * Static helpers: the external storage root, video thumbnails through ThumbnailUtils, and a lookup
 * of the first encoder that advertises a given MIME type.
 */
package mobi.alriro.ffplayerlib.utils;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;

/**
 * 工具类
 *
 */
public class Util {

	/**
	 * Uses the mounted external storage root; otherwise it returns a fixed fallback path without
	 * checking that it exists.
	 */
	public static String getSdcardPath() {
		String sdcard;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			sdcard = "/storage/sdcard0";
		}
		return sdcard;
	}

	public static Bitmap getVideoThumbnail(String videoPath, int width, int height) {
		// Kind 1 is ThumbnailUtils.MINI_KIND. extractThumbnail centre-crops to width by height,
		// and OPTIONS_RECYCLE_INPUT recycles the source, so only the scaled result survives.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 1);
		if(bitmap!=null && !bitmap.isRecycled()) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}else
			bitmap = null;
		return bitmap;
	}
	/**
	 * Passes kind through unchanged and returns null for a missing or recycled frame.
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if(bitmap!=null && !bitmap.isRecycled()) {
			return bitmap;
		}
		return null;
	}

	/**
	 * Returns the first encoder, in list order, that has a supported type matching mimeType
	 * case-insensitively. It returns null when none matches.
	 */
	public static MediaCodecInfo chooseSuitableMediaCodec(String mimeType) {
		MediaCodecInfo info;
		// Below Lollipop, the static index-based codec list is walked.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			info = null;
			for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
				info = MediaCodecList.getCodecInfoAt(i);
				if (info.isEncoder()) {
					String[] types = info.getSupportedTypes();
					for (int j = 0; j < types.length; j++) {
						if (types[j].equalsIgnoreCase(mimeType)) {
							return info;
						}
					}
				}
			}
		} else {
			// On Lollipop and later, REGULAR_CODECS leaves out codecs meant only for tunneled or
			// secure playback.
			MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
			info = null;
			MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
			for (int i = 0; i < codecInfos.length; i++) {
				info = codecInfos[i];
				if (info.isEncoder()) {
					String[] types = info.getSupportedTypes();
					for (int j = 0; j < types.length; j++) {
						if (types[j].equalsIgnoreCase(mimeType)) {
							return info;
						}
					}
				}
			}
		}
		// no encoder supports the requested type
		return null;
	}
}
