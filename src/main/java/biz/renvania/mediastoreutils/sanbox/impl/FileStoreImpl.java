/*
 * Implements IFile with every operation, whether create, rename, copy, delete or query, returning
 * null and ignoring its context and request arguments. A caller never receives a FileResponse from
 * this class and must handle null.
 */
package biz.renvania.mediastoreutils.sanbox.impl;

import android.content.Context;

import biz.renvania.mediastoreutils.sanbox.BaseRequest;
import biz.renvania.mediastoreutils.sanbox.FileResponse;
import biz.renvania.mediastoreutils.sanbox.IFile;

public class FileStoreImpl implements IFile {

    @Override
    public <T extends BaseRequest> FileResponse newCreateFile(Context context, T baseRequest) {
        return null;
    }

    @Override
    public <T extends BaseRequest> FileResponse renameTo(Context context, T baseRequest, T newBaseRequest) {
        return null;
    }

    @Override
    public <T extends BaseRequest> FileResponse copyFile(Context context, T baseRequest) {
        return null;
    }

    @Override
    public <T extends BaseRequest> FileResponse delete(Context context, T baseRequest) {
        return null;
    }

    @Override
    public <T extends BaseRequest> FileResponse query(Context context, T baseRequest) {
        return null;
    }
}
