/*
 * Shows a popup attached to an anchor that offers adding grid media, adding a sticker, and an
 * optional "multiple start" action. Each choice starts MediaManageActivity for a result on the
 * host activity and then calls OnCloseListener.onCloseClick. Dismissing the dialog also calls
 * onCloseClick, while cancelling it calls onRestoreBtnStyle. setInputSum should be called before
 * the grid entry is used, so the media counts sent to the gallery are current.
 */
package mobi.alriro.collagequick.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.AttachPopupView;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.loader.MagazineTemplateLoader;
import mobi.alriro.collagequick.activity.loader.ScrapTemplateLoader;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.utils.XClickUtil;

public class AddPhotoView extends AttachPopupView implements View.OnClickListener {
    private Activity activity;
    private boolean isOnlyShowPhoto = false;
    private OnCloseListener listener;
    /**
     * Used as the sticker request code and for both intent extras. It stays at 101 unless the
     * three-argument constructor taking a code is used.
     */
    private int stickerRequestCode = 101;
    private View btnMultipleStart;
    private OnMultipleStartClickListener multipleStartListener;
    /**
     * Photo and video counts already in the collage, as set by setInputSum.
     */
    private int inputPhotoSum = 0;
    private int inputVideoSum = 0;

    public interface OnCloseListener {
        void onCloseClick();

        void onRestoreBtnStyle();
    }

    public interface OnMultipleStartClickListener {
        void onMultipleStart();
    }

    public AddPhotoView(@NonNull Activity activity, boolean isOnlyShowPhoto, int stickerRequestCode) {
        super(activity);
        this.activity = activity;
        this.isOnlyShowPhoto = isOnlyShowPhoto;
        this.stickerRequestCode = stickerRequestCode;
    }
    public AddPhotoView(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Whether the multiple start button is shown.
     */
    boolean isShowMultipleStartBtn;

    /**
     * This constructor keeps the default sticker request code of 101.
     */
    public AddPhotoView(@NonNull Activity activity, boolean isOnlyShowPhoto, boolean isShowMultipleStartBtn) {
        super(activity);
        this.activity = activity;
        this.isOnlyShowPhoto = isOnlyShowPhoto;
        this.isShowMultipleStartBtn = isShowMultipleStartBtn;
    }
    /**
     * Expects at least two entries, photo count first and video count second. For example, {3, 2}
     * sets 3 photos and 2 videos. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void setInputSum(int[] sum) {
        this.inputPhotoSum = sum[0];
        this.inputVideoSum = sum[1];
    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.view_add_photo;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // When only photos are offered, the grid entry is hidden. Its click listener is still set
        // below, but a gone view receives no clicks.
        if (isOnlyShowPhoto) {
            findViewById(R.id.ll_add_grid).setVisibility(View.GONE);
        }
        findViewById(R.id.ll_add_grid).setOnClickListener(this);
        findViewById(R.id.ll_add_sticker).setOnClickListener(this);
        // A tap on root_layout matches no case in onClick and only reaches the close callback, so
        // tapping outside the entries closes the popup.
        findViewById(R.id.root_layout).setOnClickListener(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                if (listener != null) {
                    listener.onRestoreBtnStyle();
                }
            }
        });
        TextView tvAddGrid = findViewById(R.id.tv_add_grid);
        CollageQuickApplication.setBoldFont(tvAddGrid);
        TextView tvPhotoOnPhoto = findViewById(R.id.tv_photo_on_photo);
        CollageQuickApplication.setBoldFont(tvPhotoOnPhoto);
        TextView tv_multiple_start = findViewById(R.id.tv_multiple_start);
        CollageQuickApplication.setBoldFont(tv_multiple_start);
        btnMultipleStart = findViewById(R.id.btn_multiple_start);
        if (btnMultipleStart != null) {
            // Runs the multiple-start callback first, then asks the owner to close the popup.
            btnMultipleStart.setOnClickListener(v -> {
                if (multipleStartListener != null) {
                    multipleStartListener.onMultipleStart();
                }
                if (listener != null) {
                    listener.onCloseClick();
                }
            });
        }
        if (isShowMultipleStartBtn) {
            btnMultipleStart.setVisibility(View.VISIBLE);
        } else {
            btnMultipleStart.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each entry has a fast-double-click guard. A guarded second tap still falls through to
        // onCloseClick after the switch.
        switch (view.getId()) {
            case R.id.ll_add_grid:
                if (!XClickUtil.isFastDoubleClick(view)) {
                    // In a magazine template, adding grid media is refused with a toast. The early
                    // return skips onCloseClick, so the popup stays open.
                    if (activity instanceof CollageActivityX && ((CollageActivityX)activity).getTemplateLoader() instanceof MagazineTemplateLoader){
                        Toast.makeText(getContext(),R.string.toast_fun_not_add_grid,Toast.LENGTH_LONG).show();
                        return;
                    }
                    clickCollage();
                }

                break;
            case R.id.ll_add_sticker:
                if (!XClickUtil.isFastDoubleClick(view)) {
                    addSticker();
                }
                break;
        }
        if (listener != null) {
            listener.onCloseClick();
        }
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.listener = listener;
    }

    public void setOnMultipleStartClickListener(OnMultipleStartClickListener multipleStartListener) {
        this.multipleStartListener = multipleStartListener;
    }

    /**
     * Starts the gallery with stickerRequestCode as both extras and the request code, so the
     * result comes back under that same code.
     */
    private void addSticker() {
        Intent intent = new Intent(getContext(), MediaManageActivity.class);
        intent.putExtra("start_activity_key", stickerRequestCode);
        intent.putExtra("gallery_type_key", stickerRequestCode);
        activity.startActivityForResult(intent, stickerRequestCode);
    }

    /**
     * The selection limit is 100, or 20 when the collage uses a scrap template. The limit is only
     * sent as an extra when it is not the default. The block check adds photos and videos: 60 + 40
     * = 100 shows the toast instead of opening the gallery.
     */
    private void clickCollage() {
        int maxSize = 100;
        if (activity instanceof CollageActivityX && ((CollageActivityX)activity).getTemplateLoader() instanceof ScrapTemplateLoader){
            maxSize = 20;
        }
        if (inputPhotoSum + inputVideoSum >= 100) {
            String maxNumber = getResources().getString(R.string.max_select_number);
            // Replaces the text "20" in the message with "100" so the toast shows the limit being
            // checked.
            maxNumber = maxNumber.replace("20", String.valueOf(100));
            Toast.makeText(activity, maxNumber, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(getContext(), MediaManageActivity.class);
            if (maxSize != 100) {
                intent.putExtra("max_select_pic_key", maxSize);
            }
            intent.putExtra("start_activity_key", 100);
            intent.putExtra("gallery_type_key", 100);

            // Sends the current photo and video counts with the request, using the same value 100
            // for the extras and the request code.
            intent.putExtra("gallery_select_photo_number_key", inputPhotoSum);
            intent.putExtra("gallery_select_video_number_key", inputVideoSum);
            activity.startActivityForResult(intent, 100);
        }
    }
}
