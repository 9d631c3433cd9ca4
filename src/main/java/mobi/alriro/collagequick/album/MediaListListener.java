/*
 * Handles taps on media grid items for MediaManageActivity. In template-edit mode a tap picks one
 * item and returns. Otherwise the tap is checked against the video limit and then the total
 * selection limit, with a toast when either is reached, before the item is added. A long press
 * saves the grid's item locations and item list as JSON, then opens PreviewAty through the
 * activity's handler.
 */
package mobi.alriro.collagequick.album;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;

import util.UnlockChecker;

import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.utils.XClickUtil;

class MediaListListener implements MediaListFragment.MediaListFragmentListener {
    final MediaManageActivity mainActivity;

    MediaListListener(MediaManageActivity aty) {
        mainActivity = aty;
    }

    @Override
    public boolean isIconCenterCropShow() {
        return mainActivity.isIconCenterCropShow;
    }

    @Override
    public void onItemClick(View view, MediaItemInfoHolder info, int position) {
        //单选
        if (mainActivity.isTemplateEdit) {
            // A fast second tap skips the single-pick path and falls through to the multi-select
            // checks below.
            if (!XClickUtil.isFastDoubleClick(-1)) {
                mainActivity.addMediaItemInfo(info);
                mainActivity.backToContent(info);
                return;
            }
        }

        int videoSelectSize = findVideoSize();
        int selectSize = mainActivity.videoManageSelect.size();
        int maxMediaSize = mainActivity.maxSelectNumber;

        // At the default maximum, counts from earlier picks passed in the intent are added. With 2
        // videos and 3 photos in the extras and 4 current picks, 1 of them a video,
        // videoSelectSize becomes 3 and selectSize 9.
        if (mainActivity.maxSelectNumber == MediaManageActivity.MAX_SELECT_NUMBER) {
            int videoSize = mainActivity.getIntent().getIntExtra("gallery_select_video_number_key", 0);
            videoSelectSize += videoSize;
            int photoSize = mainActivity.getIntent().getIntExtra("gallery_select_photo_number_key", 0);
            selectSize += videoSize + photoSize;
        }

        if (info.getType() == MediaItemInfo.VIDEO) {
            if (videoSelectSize >= MediaManageActivity.MAX_VIDEO_SELECT_NUMBER) {
                String exsit = mainActivity.getResources().getString(R.string.max_video_select_number);
                Toast.makeText(mainActivity, exsit, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // This is checked after the video limit, so a video that hits both limits shows only the
        // video message.
        if (selectSize >= maxMediaSize) {
            String tip = mainActivity.getResources().getString(R.string.max_select_number);
            // The literal "20" in the string resource is swapped for the actual limit, so a limit
            // of 9 shows 9.
            tip = tip.replace("20", String.valueOf(mainActivity.maxSelectNumber));
            Toast.makeText(mainActivity, tip, Toast.LENGTH_LONG).show();
            return;
        }

        mainActivity.addASelectMedia(info, position);
    }


    @Override
    public void onItemLongClick(View v, int position) {
        mainActivity.layoutBack.setVisibility(View.INVISIBLE);
        MediaListFragment fragment = mainActivity.fragmentsList.get(mainActivity.viewPager.getCurrentItem());
        final List itemViewLocation = fragment.getItemViewLocation();
        // The locations and item list are written as JSON inside disposeTack.execute. The preview is
        // started through handler only after both writes.
        mainActivity.disposeTack.execute(() -> {
            Gson gson = new Gson();
            UnlockChecker.put(mainActivity, "Tag", "item_view_locations_key", gson.toJson(itemViewLocation));
            UnlockChecker.put(mainActivity, "Tag", "item_view_data_key", gson.toJson(fragment.getMediaBeanList()));

            mainActivity.handler.post(() -> {
                Intent intent = new Intent(mainActivity, PreviewAty.class);
                intent.putExtra("viewWidth", v.getWidth());
                intent.putExtra("position", position);
                intent.putExtra("onlyPhoto", false);
                // Stored in the static field just before the preview starts; the list itself is
                // not put in the intent.
                MediaManageActivity.mediaItemInfoHolders = fragment.getMediaBeanList();
                mainActivity.startActivity(intent);

            });
        });

    }

    @Override
    public void onRemoveItem(MediaItemInfoHolder mediaItemInfo) {
        mainActivity.delASelectMedia(mediaItemInfo);
    }

    @Override
    public void onHeadItemClick(int itemPosition) {

    }

    /**
     * Counts videos in the current selection only; picks reported through the intent extras are
     * added in onItemClick.
     */
    public int findVideoSize() {
        int videoSize = 0;
        for (MediaItemInfoHolder info : mainActivity.videoManageSelect) {
            if (info.getType() == MediaItemInfo.VIDEO) {
                videoSize++;
            }
        }
        return videoSize;
    }


}
