package mobi.alriro.collagequick.utils;

import java.io.File;

/**
 * 文件和文件夹操作类
 */
public class FileUtils {

    /**
     * 查看压缩文件是否存在
     *
     * @param zipPath 压缩文件路径
     * @return 存在 true 不存在 false
     */
    public static boolean hasZipCache(String zipPath) {
        File file = new File(zipPath);
        return file.exists();
    }

    /**
     * 文件是否存在（当文件不存在并且压缩文件存在的情况，进行文件夹解压）
     *
     * @param zipPath 压缩文件路径
     * @param filePath 文件路径
     * @return true 存在，false 不存在
     */
    public static boolean isExists(String zipPath,String filePath) {
        File outFile =new File(filePath);
        if (outFile.exists()) {
            return true;
        }else{
            File file = new File(zipPath);
            if (file.exists()) {
                // Extracts into filePath cut at the index of zipPath's last slash, so both must
                // share that directory prefix; returns true once extraction runs.
                ZipUtils.unZipFolder(zipPath,filePath.substring(0,
                        zipPath.lastIndexOf("/")));
                return true;
            }
        }
        return false;
    }
}
