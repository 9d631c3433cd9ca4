/*
 * Wraps a horizontal RecyclerView of blur-background choices backed by a list of image Uris. Each
 * constructor inflates the layout and builds the adapter from whatever uriList holds at that
 * moment. Only the (Context, List) constructor assigns uriList before doing so. On small screens
 * the list height is fixed to 50 dp after a size change, and item clicks are forwarded to the
 * adapter's listener.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.widget.adapters.BlurListAdapter;

public class BlurBgListView extends FrameLayout {
    private RecyclerView blurList;
    private BlurListAdapter blurListAdapter;
    private LinearLayoutManager layoutManager;

    private List<Uri> uriList;

    public BlurBgListView(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor with a default style of 0.
        this(context, attrs, 0);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_blur, this, true);
        blurList = findViewById(R.id.blur_list);
        this.layoutManager = new LinearLayoutManager(getContext());
        this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
       // The adapter receives the uriList field as it is now; the attribute constructors have not
       // assigned it at this point.
       blurListAdapter = new BlurListAdapter(getContext(), uriList);
        blurList.setLayoutManager(layoutManager);
        blurList.setAdapter(blurListAdapter);
    }

    public BlurBgListView(Context context, List<Uri> uriList) {
        super(context);
        // Assigned before initView so the adapter is built with this list.
        this.uriList = uriList;
        initView();
    }

    public BlurBgListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (SysConfig.isMinScreen()) {
            // Posted so the height change is applied after the current size-change pass instead of
            // during it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // 50 dp converted to pixels, e.g. 150 px at a density of 3.
                    int height = DensityUtils.dip2px(getContext(), 50);
                    LayoutParams layoutParams = (LayoutParams) blurList.getLayoutParams();
                    layoutParams.height = height;
                    blurList.setLayoutParams(layoutParams);
                }
            });
        }

    }

    /**
     * The adapter is created in every constructor, so this can be called right after construction.
     */
    public void setBlurOnItemClickListener(BlurListAdapter.OnItemClickListener listener) {
        this.blurListAdapter.setOnItemClickListener(listener);
    }
}
