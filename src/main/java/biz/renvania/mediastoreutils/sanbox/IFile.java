package biz.renvania.mediastoreutils.sanbox;

import android.content.Context;

/**
 * Implementations come from FileAccessFactory: MediaStore-based on Android 11 and later,
 * file-based below. Every operation reports its outcome as a FileResponse.
 */
public interface IFile {
    /**
     * 新建文件
     *
     * @param context
     * @param request
     * @param <T>
     * @return
     */
    <T extends BaseRequest> FileResponse newCreateFile(Context context, T request);

    /**
     * 文件复制
     *
     * @param context
     * @param request
     * @param <T>
     * @return
     */
    <T extends BaseRequest> FileResponse copyFile(Context context, T request);


    /**
     * 文件重命名
     *
     * @param context
     * @param oldRequest
     * @param newRequest
     * @param <T>
     * @return
     */
    <T extends BaseRequest> FileResponse renameTo(Context context, T oldRequest, T newRequest);

    /**
     * 删除文件
     *
     * @param context
     * @param request
     * @param <T>
     * @return
     */
    <T extends BaseRequest> FileResponse delete(Context context, T request);

    /**
     * 查询文件
     *
     * @param context
     * @param request
     * @param <T>
     * @return
     */
    <T extends BaseRequest> FileResponse query(Context context, T request);

}
