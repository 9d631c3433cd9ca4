/*
 * Writes shareBitmap as a PNG into shared storage on a worker thread and posts the outcome to the
 * activity handler. The file name comes from a string resource plus the current time.
 * FileSaver supplies the destination, the compressed bitmap is streamed to the returned
 * URI, and the result is reported through SaveSuccessRunnable or a failure toast.
 */
package mobi.alriro.collagequick.share;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import storage.FileSaver;
import filesaver.FileRequest;
import biz.renvania.mediastoreutils.sanbox.FileResponse;

import java.io.File;
import java.io.OutputStream;
import java.util.Calendar;

import mobi.alriro.collagequick.R;

class SaveImageRunnable implements Runnable {
    final ShareActivityP shareActivity;

    SaveImageRunnable(ShareActivityP shareActivity) {
        this.shareActivity = shareActivity;
    }

    @Override
    public void run() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int mSecond = calendar.get(Calendar.MILLISECOND);

        // Time fields are appended without zero padding, so hour 9 and minute 5 add "95". The
        // milliseconds make a name clash within the same second unlikely.
        StringBuffer stringBuffer = new StringBuffer(shareActivity.getString(R.string.path));
        stringBuffer.append("_").append(year).append(month).append(day)
                .append(hour).append(minute).append(second).append(mSecond).append(".png");
        String picName = stringBuffer.toString();
        // sharePath is a relative display string, not a readable file path; on R and later the
        // preview click uses shareUri instead.
        shareActivity.sharePath = new StringBuffer("Images/").append(shareActivity.getString(R.string.path)).append("/").append(picName).toString();
        FileRequest fileRequest = new FileRequest(new File(picName));
        fileRequest.setFolderName(shareActivity.getString(R.string.app_name));
        fileRequest.setDisplayName(picName);
        fileRequest.setMimeType("image/png");
        // Only Q and later is handled. toSaveImage sends only R and later here, so this branch is
        // taken for every shown caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            FileResponse fileResponse = FileSaver.create(fileRequest).save(shareActivity, fileRequest);
            OutputStream out = null;
            boolean written = false;
            try {
                out = shareActivity.getContentResolver().openOutputStream(fileResponse.getUri());
                if (shareActivity.shareBitmap != null && !shareActivity.shareBitmap.isRecycled()) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    written = shareActivity.shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                out.close();
            } catch (Exception e) {
                written = false;
                e.printStackTrace();
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Success needs both fileResponse.isSuccess and a completed compression and close.
            if (fileResponse.isSuccess() && written) {
                shareActivity.handler.post(new SaveSuccessRunnable(this, fileResponse));
            } else {
                shareActivity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(shareActivity, R.string.warning_failed_save, Toast.LENGTH_SHORT).show();
                        shareActivity.findViewById(R.id.img_save).setVisibility(View.VISIBLE);
                        shareActivity.save = false;
                    }
                });
            }
        }
    }
}
