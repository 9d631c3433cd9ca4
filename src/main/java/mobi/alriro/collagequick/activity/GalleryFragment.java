package mobi.alriro.collagequick.activity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.collagequick.widget.adapters.GalleryMediaAdapter;
import picker.SelectionListener;
import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

/**
 * One tab of the older image picker (GalleryActivity): a grid of the media store's photos of one
 * folder ("all" for every folder), newest first. A tap hands the tapped photo to the host's
 * SelectionListener; the host keeps the picks and the limit.
 */
public class GalleryFragment extends Fragment {

    private static final int COLUMNS = 4;

    private MediaOptions mediaOptions;
    private String folder;
    private int selectSum;
    private List<MediaItem> mediaAddeds;
    private GalleryMediaAdapter adapter;
    private Cursor cursor;
    private SelectionListener selectionListener;

    /**
     * A page for folder (a directory path, or "all"), picking at most selectSum photos, with the
     * photos already picked (may be null).
     */
    public static GalleryFragment newInstance(MediaOptions options, String folder, int selectSum, List<MediaItem> mediaAddeds) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.mediaOptions = options;
        fragment.folder = folder;
        fragment.selectSum = selectSum;
        fragment.mediaAddeds = mediaAddeds;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof SelectionListener) {
            selectionListener = (SelectionListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mediaOptions == null) {
            mediaOptions = new MediaOptions.Builder().canSelectMultiPhoto(true).selectPhoto().build();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = queryPhotos(context);
        // The adapter's column count is also its cap on marked items.
        adapter = new GalleryMediaAdapter(context, cursor, 0, 1, Math.max(selectSum, 1), mediaOptions);
        adapter.setMediaSelectedList(mediaAddeds != null ? mediaAddeds : new ArrayList<>());
        grid.setAdapter(adapter);
        grid.setRecyclerListener(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Cursor c = (Cursor) adapter.getItem(position);
            if (c == null || selectionListener == null) return;
            Uri uri = mediautils.MediaUriUtils.getImageUri(c);
            selectionListener.onHasSelected(Collections.singletonList(new MediaItem(MediaItem.PHOTO, uri)));
        });
        return grid;
    }

    /** The media store's photos of this page's folder (not its subfolders), newest first. */
    private Cursor queryPhotos(Context context) {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        String selection = null;
        String[] args = null;
        if (folder != null && !"all".equals(folder)) {
            selection = MediaStore.Images.Media.DATA + " LIKE ? AND " + MediaStore.Images.Media.DATA + " NOT LIKE ?";
            args = new String[]{folder + "/%", folder + "/%/%"};
        }
        try {
            return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, args, MediaStore.Images.Media.DATE_ADDED + " desc");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Frees the page's thumbnails and closes its cursor (the host calls it when it closes). */
    public void release() {
        if (adapter != null) {
            adapter.release();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
