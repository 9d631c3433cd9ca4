/*
 * Inflates a clip-history panel with a title, a back button and a vertical list, and binds the
 * list to an adapter over the application-wide string list. All setup happens in initView during
 * construction, so the listener setters can be used as soon as the view exists. The adapter keeps
 * the list it is given, so whoever changes that list must call notifyData for the rows to refresh.
 */
package mobi.alriro.collagequick.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class ClipHistoryLayout extends FrameLayout {
    private LinearLayoutManager layoutManager;
    private RecyclerView clipListView;
    private Context mContext;
    private TextView txtClipTitle;
    private ClipListAdapter adapter;
    private FrameLayout btnClipBck;


    /**
     * Each constructor chains into the three-argument one, so initView runs once per instance
     * whichever path the inflater takes.
     */
    public ClipHistoryLayout(Context context) {
        this(context,null);
    }

    public ClipHistoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ClipHistoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this FrameLayout and
        // the findViewById calls below find them.
        inflater.inflate(R.layout.layout_clip_list,this,true);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        btnClipBck = findViewById(R.id.btn_clip_back);
        clipListView = findViewById(R.id.clip_list);
        txtClipTitle = findViewById(R.id.txt_clip_title);

        txtClipTitle.setTypeface(CollageQuickApplication.TextFont);
        clipListView.setLayoutManager(layoutManager);
        adapter = new ClipListAdapter(mContext,CollageQuickApplication.stringList);
        clipListView.setAdapter(adapter);

        btnClipBck.setBackgroundResource(R.drawable.ripple_bg);
    }

    public void notifyData(){
        adapter.notifyDataSetChanged();
    }

    public void setBtnClipBckClickListener(View.OnClickListener listener){
        btnClipBck.setOnClickListener(listener);
    }

    /**
     * Set this before any row can be tapped, since the adapter calls the listener without checking
     * it.
     */
    public void setClipListViewOnItemClcikListener(ClipListAdapter.OnItemClickListener listener){
        adapter.setOnItemClickListener(listener);
    }

}
