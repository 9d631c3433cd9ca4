/*
 * Shows a texture picker panel that lists textures vertically through a TextureSelectorAdapter,
 * after making sure the texture group files are present. Each constructor ends in initView, which
 * wires views and shared managers and then calls initData. initData starts the loading image and
 * then takes one of three paths. It refreshes at once when every group is downloaded, downloads
 * behind a mask when online, or shows a toast when offline. After a download, the texture manager
 * reloads textures and the UI refresh is posted to the main thread. The back button reports the
 * adapter's selected position to the listener.
 */
package mobi.alriro.systextlib.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

import mobi.alriro.systextlib.R;
import mobi.alriro.systextlib.adapter.TextureSelectorAdapter;
import mobi.alriro.systextlib.src.TextTextureManager;
import mobi.alriro.systextlib.src.TextureGroupManager;
import mobi.alriro.systextlib.src.TextureGroupRes;
import mobi.alriro.systextlib.utils.NetWorkHandler;

import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;

public class TextureSelectorView extends ConstraintLayout {

    private ImageView loading;
    private View view;
    private RecyclerView recyclerColor;
    /**
     * Bound to the main looper so texture-reload callbacks touch views only on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextTextureManager textureManager;
    private TextureGroupManager textureGroupManager;
    private TextureSelectorAdapter adapter;
    private TextureSelectorListener selectorListener;

    public TextureSelectorView(Context context) {
        this(context, null);
    }

    public TextureSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors funnel here, so initView runs exactly once per instance.
     */
    public TextureSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initData() {
        // Network state is read once; it is not checked again later.
        boolean network = NetWorkHandler.getInstance().isNetworkConnected(getContext());
        boolean downloaded = isDownloaded();
        //加载动画
        FitCenter transformation = new FitCenter();
        ((RequestBuilder) ((RequestBuilder) Glide.with(getContext()).load(R.mipmap.loadings).optionalTransform(transformation))
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation))).into(loading);
        if (downloaded) {
            //资源已经下载
            updateUIAfterDownload();
        } else {
            if (network) {
                //显示遮罩，下载纹理资源
                view.setVisibility(View.VISIBLE);
                // The mask is shown before the download starts, and updateUIAfterDownload hides
                // it.
                textureGroupManager.download(() -> updateUIAfterDownload());
            } else {
                // When offline and not yet downloaded, only the toast appears; the mask stays
                // hidden and the list is not refreshed.
                Toast.makeText(getContext(), R.string.warning_failed_connectnet, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.color_change_selector_new, this, true);
        // An empty listener makes the root consume taps so they do not reach views beneath the
        // panel.
        findViewById(R.id.root_layout).setOnClickListener(v -> { });
        recyclerColor = findViewById(R.id.recycler_color);
        ImageView back = findViewById(R.id.img_back);
        TextView title = findViewById(R.id.title_tv);
        title.setText(R.string.texture_system);
        view = findViewById(R.id.mask_layer);
        // Likewise blocks taps on the list while the mask covers it during download.
        view.setOnClickListener(v -> { });
        loading = findViewById(R.id.img_load);
        textureGroupManager = TextureGroupManager.getInstance(getContext());
        adapter = new TextureSelectorAdapter(getContext());
        // The back-button lambda captures this final copy, so it still works after release nulls
        // the adapter field.
        final TextureSelectorAdapter selectorAdapter = adapter;
        recyclerColor.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerColor.setLayoutManager(manager);
        back.setOnClickListener(v -> {
            if (selectorListener != null) {
                selectorListener.onClick(selectorAdapter.getSelectPosition());
            }
        });
        // Must be assigned before initData, which may call updateUIAfterDownload right away.
        textureManager = TextTextureManager.getInstance(getContext());
        initData();
    }


    /**
     * Stops at the first group file not on disk; a manager with zero groups counts as downloaded.
     */
    private boolean isDownloaded() {
        boolean downloaded = true;
        for (int i = 0; i < textureGroupManager.getCount(); i++) {
            TextureGroupRes res = textureGroupManager.getRes(i);
            if (!textureGroupManager.isFileDownloaded(res)) {
                downloaded = false;
                break;
            }
        }
        return downloaded;
    }

    private void updateUIAfterDownload() {
        //下载完成
        textureManager.retryLoadTexture(() -> {
            if (handler != null) {
                handler.post(() -> {
                    if (view != null) {
                        if (view.getVisibility() == VISIBLE) {
                            view.setVisibility(GONE);
                        }
                    }
                    // After release the adapter is null, so a late callback skips the refresh.
                    if (adapter != null) adapter.notifyDataSetChanged();
                });
            }
        });

    }

    public void release() {
        // Only clears this field; the RecyclerView keeps its adapter, and the back button keeps
        // its captured copy.
        adapter = null;
    }


    public void setSelectorListener(TextureSelectorListener selectorListener) {
        this.selectorListener = selectorListener;
    }

    /**
     * Receives the adapter's selected position when the back button is pressed.
     */
    public interface TextureSelectorListener {
        void onClick(int pos);
    }

}
