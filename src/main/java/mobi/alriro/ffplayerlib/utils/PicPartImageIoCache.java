/*
 * Caches bitmaps on disk as raw YUV frames in a hidden ".tmpb" folder under the app's external
 * cache directory. putYUV converts a bitmap and writes two files: the frame bytes under the given
 * name, and a companion "name.yuvsize" text file holding "width:height". getYUV reads the size
 * file first to learn how many bytes to read, and can report the dimensions through a Point.
 * removeYUV deletes both files, and ClearTmpb empties the whole folder. Names are used directly as
 * file names, so writing an existing name overwrites its earlier entry.
 */
package mobi.alriro.ffplayerlib.utils;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ixvetro.util.YuvUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.player.AppContext;

public class PicPartImageIoCache {
    /**
     * Creates the folder when it is absent and returns its absolute path. Every put, get and
     * remove calls this, so the folder exists before any stream is opened.
     */
    public static String cachDir(){
        File file = new File(AppContext.context.getExternalCacheDir()+ "/.tmpb");
        if(!file.exists()){
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    public static String putYUV(String name, Bitmap bitmap){
        // Locks on the bitmap itself, so two calls that pass the same bitmap run one at a time.
        synchronized (bitmap){
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // getByteCount is the full pixel payload; copyPixelsToBuffer needs a buffer at
                // least that large.
                byte[] bytes = new byte[bitmap.getByteCount()];
                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                ((Buffer) buffer).position(0);
                bitmap.copyPixelsToBuffer(buffer);
                // 4:2:0 frame size is one luma byte per pixel plus half that for chroma. For
                // example, 100x80 gives 8000 + 4000 = 12000 bytes, and 101x81 gives 12271.5, which
                // rounds to 12272.
                byte[] res = new byte[Math.round(width * height * 3.f / 2.f)];
                YuvUtil.rgb565ToI420(bytes, res, bitmap.getRowBytes(), width, height);

                String data = cachDir() + "/" + name;
                FileOutputStream fos = new FileOutputStream(data);
                try {
                    fos.write(res);
                } finally {
                    fos.close();
                }

                // The size file is written after the data file. If writing the data throws, no
                // size file exists, and a later getYUV returns null.
                data = cachDir() + "/" + name + ".yuvsize";
                String size = width+":"+height;
                fos = new FileOutputStream(data);
                try {
                    fos.write(size.getBytes());
                } finally {
                    fos.close();
                }
                ((Buffer) buffer).clear();
                // Returns the data file path, or null when any step throws.
                return cachDir() + "/"+name;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * A missing size file, an empty first line, or a non-numeric value throws and is caught, and
     * null is returned. The Point is filled before the frame bytes are read.
     */
    public static byte[] getYUV(String name, Point point){
        String data = cachDir()+"/"+name;
        String size = cachDir()+"/"+name+".yuvsize";
        byte[] res = null;
        try {
            FileReader fileReader = new FileReader(size);
            BufferedReader br = new BufferedReader(fileReader);
            String wh = br.readLine();
            String[] arr = wh.split(":");
            // Only a line with exactly two parts is accepted. For example, "640:480" gives
            // 640*480*1.5 = 460800 bytes to read.
            if(arr.length == 2){
                int width = Integer.valueOf(arr[0]);
                int height = Integer.valueOf(arr[1]);
                if(point!=null){
                    point.set(width, height);
                }
                res = new byte[Math.round(width * height * 3.f / 2.f)];
                FileInputStream fos = new FileInputStream(data);
                fos.read(res);
                fos.close();
                fileReader.close();
                br.close();
                return res;
            }
            fileReader.close();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the frame file and its size file; files that are already missing are skipped.
     */
    public static void removeYUV(String name){
        String data = cachDir()+"/"+name;
        File file = new File(data);
        if(file.exists()){
            file.delete();
        }
        data = cachDir() + "/" +name+".yuvsize";
        file = new File(data);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Empties the folder but keeps the folder itself.
     */
    public static void ClearTmpb(){
        delAllFile(AppContext.context.getExternalCacheDir()+ "/.tmpb");
    }

    private static void delFolder(String folderPath) {
        try {
            delAllFile(folderPath); // 删除完里面所有内容
            String filePath = folderPath.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete(); // 删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the path is missing or is not a directory. It returns true only if at
     * least one subfolder was found. Plain files are deleted without changing the flag, and
     * subfolders are emptied recursively, then removed.
     */
    private static boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when the path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);// 再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }

}
