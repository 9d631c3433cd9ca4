/*
 * Binds a list of strings to rows of a RecyclerView, one text row per string with a divider under
 * all but the last. Each bind sets the row's text, tag and font and attaches a click handler that
 * passes the text view and position to the single registered listener. The list is held by
 * reference, so its owner must notify the adapter after changing it.
 */
package mobi.alriro.collagequick.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class ClipListAdapter extends RecyclerView.Adapter<ClipListAdapter.ViewHolder> {
    private Context mContext;
    private List<String> stringList;
    private OnItemClickListener listener;
    public ClipListAdapter(Context context, List<String> list){
        this.mContext = context;
        this.stringList = list;
    }

    @Override
    public int getItemCount() {
        return stringList.size();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener){
        listener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String string = stringList.get(position);

        holder.txtClipItem.setText(string);
        // The tag carries the row's string so the click listener can read it from the view it
        // receives.
        holder.txtClipItem.setTag(string);
        // A new handler is made on each bind and captures that bind's position; it calls the
        // listener with no null check, so setOnItemClickListener must run before any tap.
        holder.txtClipItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClick(holder.txtClipItem,position);
            }
        });

        holder.txtClipItem.setTypeface(CollageQuickApplication.TextFont);

        // only the last item hides its divider; recycled holders must show it again
        if (position == stringList.size()-1){
            holder.boundary.setVisibility(View.INVISIBLE);
        } else {
            holder.boundary.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params resolve against it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_clip_list,parent,false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View boundary;
        private TextView txtClipItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtClipItem = itemView.findViewById(R.id.txt_clip_item);
            boundary = itemView.findViewById(R.id.boundary);
        }
    }

    /**
     * Receives the tapped text view, whose tag holds the row string, and the position captured
     * when the row was bound.
     */
    public interface OnItemClickListener{
        void itemClick(View view, int position);
    }
}
