/*
 * Lists folder paths as plain text rows and reports a tap on a row to one registered listener.
 * setFolderList diffs the new list against the current one and dispatches fine-grained insert,
 * remove and change updates instead of a full refresh. Each bind attaches a click handler that
 * passes that row's string to the listener.
 */
package mobi.alriro.collagequick.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.onlinemusic.localmusic.MusicFolderDiffCallback;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;

/**
 * 本地音乐文件夹数据适配器（音乐聚合目录）
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    public interface FolderListener {
        void onClick(String folderPath);
    }

    private final List<String> folderList = new ArrayList<>();

    private FolderListener folderListener;

    @Override
    public int getItemCount() {
        return folderList.size();
    }

    public void setFolderList(List<String> list) {
        if (list != null) {
            // The diff is computed before the list is cleared, because the callback is given
            // folderList itself and must still see the old contents. A null list is ignored and
            // leaves the rows as they are.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MusicFolderDiffCallback(folderList, list));
            folderList.clear();
            folderList.addAll(list);
            diffResult.dispatchUpdatesTo(this);
        }
    }

    public void setFolderListener(FolderListener folderListener) {
        this.folderListener = folderListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
        String folderName = folderList.get(pos);
        holder.folderName.setText(folderName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after binding is still used and a null
                // one makes taps do nothing.
                if (folderListener != null) {
                    folderListener.onClick(folderName);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.folder_item, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView folderName;

        public ViewHolder(View itemView) {
            super(itemView);
            folderName = itemView.findViewById(R.id.folder_name);
        }
    }
}
