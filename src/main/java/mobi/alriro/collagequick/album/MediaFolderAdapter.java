/*
 * Lists media folders with their item counts and marks the selected one with a dot. The selected
 * index is held in one of two static fields, one for video lists and one for other lists, so it is
 * shared by every adapter instance of that kind and survives the adapter itself. A folder tap,
 * selectFolder or a bind reads or writes the field that isVideo picks, then the whole list is
 * redrawn.
 */
package mobi.alriro.collagequick.album;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class MediaFolderAdapter extends RecyclerView.Adapter<MediaFolderAdapter.MediaHolder> {

    private Context context;
    private List<MediaFolderBean> folders;
    private boolean isVideo;
    private OnMediaFolderListener onMediaFolderListener;


    public interface OnMediaFolderListener{
        void onItemClick(View view, MediaFolderBean item);
    }
    /**
     * Static, so the selected index survives a new adapter; it is not checked against the current
     * folder count.
     */
    public static int vSelectPosition = 0;
    public static int aSelectPosition = 0;
    public MediaFolderAdapter(Context context, List<MediaFolderBean> folders, boolean isVideo){
        this.context = context;
        this.folders = folders;
        this.isVideo = isVideo;
    }

    public List<MediaFolderBean> getFolders() {
        return folders;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }


    public OnMediaFolderListener getOnMediaFolderListener() {
        return onMediaFolderListener;
    }


    /**
     * Returns the shared index for this adapter's kind, which another instance may have changed.
     */
    public int getSelectPosition() {
        if (isVideo) {
            return vSelectPosition;
        }
        return aSelectPosition;
    }

    public boolean isVideo() {
        return isVideo;
    }
    /**
     * 刷新数据
     */
    public void refresh(List<MediaFolderBean> folders) {
        // Replaces the list and redraws; setFolders replaces it without a redraw.
        this.folders = folders;
        notifyDataSetChanged();
    }

    /**
     * 根据文件夹路径选中文件夹，路径为空时选中第一项
     *
     * @param name 文件夹路径
     */
    public void selectFolder(String name) {
        // Matches on folder path, not name. An empty name selects index 0 and redraws the
        // list. A name with no match keeps the previous selection. With duplicate paths, the
        // last match wins because the loop never breaks.
        if (folders == null) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            if (isVideo()) {
                vSelectPosition = 0;
            } else {
                aSelectPosition = 0;
            }
            notifyDataSetChanged();
            return;
        } else {
            for (int i = 0; i < folders.size(); i++) {
                if (TextUtils.equals(name, folders.get(i).getPath())) {
                    if (isVideo()) {
                        vSelectPosition = i;
                    } else {
                        aSelectPosition = i;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }


    public void setFolders(List<MediaFolderBean> folders) {
        this.folders = folders;
    }

    public void setOnMediaFolderListener(OnMediaFolderListener onMediaFolderListener) {
        this.onMediaFolderListener = onMediaFolderListener;
    }


    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {
        // The position is stored on the view so the click listener, set once per holder, reads the
        // index of the latest bind.
        holder.itemView.setTag(R.id.tag_first_id, position);
        holder.tvName.setText(folders.get(position).getName());
        // The count shown is images plus videos, e.g. 12 images and 3 videos give "( 15 )".
        holder.tvNumber.setText("( "+(folders.get(position).getImageNumber()+folders.get(position).getVideoNumber()) + " )");
        int select = isVideo?vSelectPosition:aSelectPosition;
        if (select == position) {
            holder.vDot.setVisibility(View.VISIBLE);
        }else {
            holder.vDot.setVisibility(View.GONE);
        }
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_folder, parent, false);
        return new MediaHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MediaHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvNumber;
        public View vDot;
        public MediaHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_folder_name);
            tvNumber = (TextView) view.findViewById(R.id.tv_folder_number);
            vDot = view.findViewById(R.id.v_dot);
            tvName.setTypeface(CollageQuickApplication.MediumFont);
            tvNumber.setTypeface(CollageQuickApplication.MediumFont);
            // Tints the dot drawable with the main colour before setting it as the background.
            GradientDrawable gd = (GradientDrawable)context.getResources().getDrawable(R.drawable.bg_red_dot);
            gd.setColor(context.getResources().getColor(R.color.mainColor));
            vDot.setBackground(gd);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag(R.id.tag_first_id);
                    if (isVideo()) {
                        // Selection changes before the listener runs, so the listener already sees
                        // the new index through getSelectPosition.
                        vSelectPosition = position;
                    }else {
                        aSelectPosition = position;
                    }
                    if(onMediaFolderListener != null){
                        onMediaFolderListener.onItemClick(v, folders.get(position));
                    }
                    // Redraws every row so the dot leaves the old folder and moves to the new one.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
