/*
 * Two image helpers. One reads an image file's width without decoding its pixels. The other writes
 * a bitmap as a timestamped PNG into a folder under external storage, named from the app's package
 * name, and reports the outcome in a SaveFileBean carrying the file path and a FileProvider Uri.
 */
package mobi.alriro.collagequick.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mobi.alriro.collagequick.event.SaveFileBean;

import share.AppNameMapper;

public class ImgUtils {


    public static int getBitmapWidth(String photoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated; outWidth is -1 when the file
        // cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        int bitmapWidth = options.outWidth;
        Log.d("aaa", "图片的宽度：" + bitmapWidth);
        return bitmapWidth;
    }

    /**
     * 保存图片
     */
    public static SaveFileBean saveImageToGallery(Context mContext, Bitmap bm) {
        SaveFileBean saveFileBean = new SaveFileBean();
        // 首先保存图片
        String fileName = AppNameMapper.toAppName(mContext.getPackageName());
        String storePath = Environment.getExternalStorageDirectory().getPath() + File.separator + fileName;
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            // mkdir creates only the last path level and its result is not checked; if it fails,
            // the FileOutputStream below throws and is handled as a write error.
            appDir.mkdir();
        }
        String fileNamePng = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileNamePng);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The PNG is encoded fully in memory first and then written to the file in a single
            // call.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (null != bm && !bm.isRecycled()) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bs = baos.toByteArray();
                fos.write(bs, 0, bs.length);
                fos.close();
                baos.close();
            } else {
                //图片为空或已被回收
                fos.close();
                file.delete();
                saveFileBean.setSuccess(false);
                return saveFileBean;
            }

            // 获取文件的uri
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
            saveFileBean.setSuccess(true);
            saveFileBean.setPath(file.getAbsolutePath());
            saveFileBean.setUri(uri);
            return saveFileBean;
        } catch (IOException e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            file.delete();
        }

        saveFileBean.setSuccess(false);
        return saveFileBean;
    }

}
