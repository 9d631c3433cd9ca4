/*
 * Shows a horizontal strip of style pictures whose first cell is a gallery entry, and reports the
 * user's choice or a back gesture to a StylizeListener. iniView inflates the bar and wires back
 * handling on both the outer view and the ll_back touch area. It then fills styles with 27 remote
 * image URLs and attaches ImageAdapter. The adapter maps adapter positions to styles with an
 * offset of one, because position 0 is the gallery cell, and setGalleryStyle keeps that offset
 * when it prepends a user picture. setActivity must be called before the gallery button is tapped,
 * since that button starts PhotoManageActivity from activity.
 */
package mobi.alriro.collagequick.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.PhotoManageActivity;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.utils.ServerHosts;
import mobi.alriro.lib.view.image.CircleImageView;
import mobi.alriro.collagequick.widget.HorizontalItemDecoration;

public class StylizeView extends FrameLayout {
    /**
     * Used only by the gallery button, which launches the photo picker from it; stays null until
     * setActivity is called.
     */
    public Activity activity;
    private ImageAdapter imageAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private List<String> styles = new ArrayList<>();
    /**
     * Vertical distance in raw pixels, not dp, that a drag on ll_back must exceed before it counts
     * as back.
     */
    private int mTouchSlop =  50;
    /**
     * Y of the last ACTION_DOWN on ll_back; each move's distance is measured from here, not from
     * the previous move.
     */
    private int mLastMotionY = 0 ;
    /**
     * Set once onBack has fired in the current gesture, so later moves and the up do not fire it
     * again.
     */
    private boolean mBackFired = false;
    /**
     * Returns this so the call can be chained right after construction or lookup.
     */
    public StylizeView setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public StylizeView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public StylizeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_stylize_bar, this, true);
        // A tap anywhere on this view outside its clickable children closes the bar.
        setOnClickListener(v->{
           if(stylizeListener != null){
               stylizeListener.onBack();
           }
        });
        TextView textView = findViewById(R.id.tv_title);
        CollageQuickApplication.setBoldFont(textView);
        // Returning true on ACTION_DOWN is what keeps MOVE and UP events coming. onBack fires once
        // per gesture: on the first move past the slop, or else on up.
        findViewById(R.id.ll_back).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mLastMotionY = (int) event.getY();
                        mBackFired = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int deltaY = (int) (event.getY() - mLastMotionY);
                        if(!mBackFired && Math.abs(deltaY) > mTouchSlop){
                            mBackFired = true;
                            if(stylizeListener != null){
                                stylizeListener.onBack();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if(!mBackFired && stylizeListener != null){
                            stylizeListener.onBack();
                        }
                        return true;
                }
                return false;
            }
        });
        // An empty click listener makes fl_all clickable, so taps inside it are consumed there and
        // do not reach this view's own listener, which would call onBack.
        findViewById(R.id.fl_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Fills styles with 27 URLs, style1 to style27, each passed through ServerHosts.map; with
        // the gallery cell the adapter starts with 28 items.
        for(int i = 1; i <= 27; i++){
            styles.add(ServerHosts.map("https://assets.example/grid/ai_stylize_styles/style"+i+".jpg"));
        }
        recyclerView = findViewById(R.id.recycler_view);
        // The same layoutManager is read again in the item click handler to find a clicked cell's
        // current position.
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HorizontalItemDecoration(15,15,getContext()));
        imageAdapter = new ImageAdapter(getContext());
        recyclerView.setAdapter(imageAdapter);
    }

    public void setGalleryStyle(String style){
        // Empty or null input is ignored, so no blank cell is ever added.
        if(TextUtils.isEmpty(style)) return;
        // Every existing style shifts one index to the right; click handlers read positions at
        // click time, so they still resolve to the right style.
        styles.add(0,style);
        // adapter position 0 is the gallery item, so the new style shows at position 1
        recyclerView.getAdapter().notifyItemInserted(1);
    }

    public void dispose(){

    }

    public StylizeListener stylizeListener;

    public void setStylizeListener(StylizeListener stylizeListener) {
        this.stylizeListener = stylizeListener;
    }

    public interface StylizeListener{
        void onSelectModel(String url);
        void onBack();
    }

    /**
     * Turns styles into cells with one extra gallery cell in front; a style cell at adapter
     * position p shows styles.get(p - 1).
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        private Context mContext;
        public ImageAdapter(Context mContext) {
            this.mContext = mContext;
        }

        // one extra item in front for the gallery entry
        @Override
        public int getItemCount() {
            return styles.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the gallery cell; every other position is a style picture.
            if (position == 0) {
                return GalleryHolder.VIEW_TYPE;
            } else {
                return ImageViewHolder.VIEW_TYPE;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            // GalleryHolder is a subclass of ImageViewHolder, so it has to be tested first; the
            // else branch handles plain style cells.
            if (holder instanceof GalleryHolder) {
                ((GalleryHolder) holder).imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // null tells the listener that the gallery cell was chosen rather than a
                        // style URL; the listener must be set before any cell is tapped.
                        stylizeListener.onSelectModel(null);
                    }
                });
            } else {
                holder.itemView.setOnClickListener(v -> {
                    // The position is read at click time rather than captured at bind time, so
                    // after setGalleryStyle shifts the cells a tap still maps correctly; for
                    // example a tap on adapter position 3 selects styles.get(2).
                    int pos = layoutManager.getPosition(v);
                    stylizeListener.onSelectModel(styles.get(pos - 1));
                });
                Glide.with(mContext).load(styles.get(position - 1)).into(holder.imageView);
            }
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 0 inflates a style cell; any other type inflates the gallery cell.
            if (viewType == ImageViewHolder.VIEW_TYPE) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_stylize, parent, false);
                return new ImageViewHolder(view);
            } else {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_stylize_gallery, parent, false);
                return new GalleryHolder(view);
            }
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            public static final int VIEW_TYPE = 0;

            CircleImageView imageView;

            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                // Rounds the image corners by 10 dp converted to pixels for this screen.
                imageView.setClipRadius(DensityUtils.dp2px(getContext(),10));
                imageView.setClipOutLines(true);
            }
        }

        /**
         * Inherits the image setup above, so item_stylize_gallery must also contain a
         * CircleImageView with id imageView.
         */
        public class GalleryHolder extends ImageViewHolder {
            public static final int VIEW_TYPE = 1;

            View toGallery;

            public GalleryHolder(@NonNull View itemView) {
                super(itemView);
                toGallery = itemView.findViewById(R.id.btn_to_gallery);
                // Picks one of the user's photos as a style: the editor's result for request 126
                // adds it to the list through setGalleryStyle.
                toGallery.setOnClickListener(v -> activity.startActivityForResult(new Intent(activity, PhotoManageActivity.class)
                        .putExtra("gallery_type_key", PhotoManageActivity.REPLACE_PHOTO_AI_STYLES), 126));
            }
        }
    }

}
