/*
 * Shows Giphy search results in a grid with one trailing footer row that reports loading or the
 * end of results. Each result row binds a still thumbnail through xUtils and offers a download
 * button. The download fetches a medium-sized GIF into an app folder on external storage, shows
 * its progress, and on success reveals a Use button and publishes a GifStickerRes through
 * GifSwap.resList and the shared GiphyAssetsManager. Download callbacks find their row again
 * through the layout manager and holderList, because the row bound at click time may have been
 * recycled. Use taps are passed to a UseGifListener, and updateList appends pages and refreshes
 * the footer state.
 */
package com.fentalix.giphy.widgets.adpter;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.player.AppContext;

import com.fentalix.giphy.R;
import com.fentalix.giphy.bean.JsonData;
import com.fentalix.giphy.resources.GiphyAssetsManager;
import com.fentalix.giphy.utils.GifSwap;
import com.fentalix.giphy.utils.GiphyUtils;
import com.fentalix.giphy.utils.UITextFont;
import com.fentalix.giphy.widgets.CustomProgress;

import util.DensityUtils;

import image.AssetBitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.lib.resource.WBRes;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;
import mobi.alriro.collagequick.utils.ServerHosts;

public class SearchGiphyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Result at index i is shown at adapter position i; the footer sits at position size().
     */
    private List<JsonData.DataBean> dataBeans;
    //上下文
    private Context context;
    //正常数据类型
    private int normalType = 0;
    //最后一个条目的类型，用来提示用户正在加载更多的数据
    private int footType = 1;
    //标识是否有更多数据
    private boolean hasMore = false;
    /**
     * Every MyHolder created is added here; download callbacks scan it to find the row now showing
     * their position, and only release empties it.
     */
    private List<MyHolder> holderList;
    /**
     * Download callbacks use it to find the row view for a position; when it is null, progress and
     * result are never shown on any row.
     */
    private RecyclerView.LayoutManager layoutManager;

    //是否让尾部颜色消失
    private boolean fadeTips = false;
    /**
     * Shared scratch fields, rewritten on every bind and every download click; they hold no
     * per-row state.
     */
    private String dir;
    private File file;
    private String fileName;

    private UseGifListener useGifListener;

    public SearchGiphyAdapter(List<JsonData.DataBean> beanList,
                              RecyclerView.LayoutManager layoutManager,
                              Context context, boolean hasMore) {
        this.dataBeans = beanList;
        this.context = context;
        this.hasMore = hasMore;
        this.layoutManager = layoutManager;
        holderList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        //一组数据加一个尾部的条目
        return dataBeans.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        //判断是否是最后一个条目
        if (position == getItemCount() - 1) {
            return footType;
        }
        return normalType;
    }

    //返回没有尾部提示的列表实际长度
    public int getRealLastPosition() {
        // Equals the footer's position, since the footer follows the last result.
        return dataBeans.size();
    }

    public boolean isFadeTips() {
        return fadeTips;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        //判断是否是网格展示模式
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The footer spans the whole row, e.g. 3 spans when spanCount is 3, while each result
        // takes one.
        if (manager instanceof GridLayoutManager) {
            //设置表格展示的占用列数
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 判断是普通的条目，还是底部条目，底部条目一行占满
                    if (getItemViewType(position) == footType) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    //创建条目视图
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //根据刚才产生的类型条目来创建条目类型
        if (viewType == normalType) {
            View view = LayoutInflater.from(context).inflate(R.layout.giphy_search_result_item, parent, false);
            MyHolder myHolder = new MyHolder(view);
            holderList.add(myHolder);
            return myHolder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_foot_loading, parent, false);
            return new FootHolder(view);
        }
    }

    //数据绑定视图
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyHolder) {

            MyHolder myHolder = (MyHolder) holder;

            // The download button and progress bar are reset on every bind so a recycled row that
            // was mid-download does not show old progress; running downloads find their row again
            // by position.
            myHolder.btn_download.setTag(position);
            myHolder.progress_bar.setTag(position);
            myHolder.btn_use.setTag(position);

            myHolder.btn_download.setVisibility(View.VISIBLE);
            myHolder.progress_bar.setVisibility(View.GONE);


            // Click listeners capture this bind's position and holder.
            btnClick(position, myHolder);




            // The earlier image is cleared before xUtils binds the still thumbnail with a corner
            // radius of 2.
            AssetBitmapLoader.clear(myHolder.img_giphy);

            ImageOptions imageOptions = new ImageOptions.Builder().setRadius(2).build();

            x.image().bind(myHolder.img_giphy, ServerHosts.map(dataBeans.get(position).getImages().getFixed_width_small_still().getUrl()), imageOptions);


            String appName = AppContext.appName;
            // The folder is Downloads/appName/giphy on Android 11 (R) and later, and
            // appName/.giphy at the storage root before that; btnClick builds the same path, so
            // this existence check finds its downloads.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                dir= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/"+appName+"/giphy";
            }else{
                dir= Environment.getExternalStorageDirectory().getPath() +"/"+appName+"/.giphy";
            }
            // E.g. id "abc" at position 4 gives dir/abc_4.gif; because the position is part of the
            // name, the same GIF at another position counts as not downloaded.
            fileName = dir + "/" + dataBeans.get(position).getId() + "_" + position + ".gif";

            // An existing file shows Use in place of Download.
            if (new File(fileName).exists()) {
                myHolder.btn_download.setVisibility(View.GONE);
                myHolder.btn_use.setVisibility(View.VISIBLE);
            } else {
                myHolder.btn_download.setVisibility(View.VISIBLE);
                myHolder.btn_use.setVisibility(View.GONE);
            }

            if (position % 3 == 0) {
                GiphyUtils.setViewMargin(myHolder.itemView, false, GiphyUtils.dip2px(context, 0.0F), GiphyUtils.dip2px(context, 0.0F),
                        GiphyUtils.dip2px(context, 0.0F), GiphyUtils.dip2px(context, 15.0F));
            } else {
                GiphyUtils.setViewMargin(myHolder.itemView, false, GiphyUtils.dip2px(context, 0.0F), GiphyUtils.dip2px(context, 0.0F),
                        GiphyUtils.dip2px(context, 0.0F), GiphyUtils.dip2px(context, 15.0F));
            }
        } else {
            FootHolder footHolder = (FootHolder) holder;
            //如果有更多数据则显示加载更多
            footHolder.tips.setVisibility(View.VISIBLE);

            //如果有更多则显示正在加载动画，没有则显示已经触底的提示
            if (hasMore) {
                fadeTips = false;
                if (dataBeans.size() > 0) {
                }
            } else {
                if (dataBeans.size() == dataBeans.size()) {
                    footHolder.tips.setGravity(Gravity.CENTER);
                    footHolder.tips.setVisibility(View.VISIBLE);
                    footHolder.pb_loading.setVisibility(View.GONE);
                    fadeTips = true;
                    hasMore = true;
                }
            }

            //判断是否隐藏底部
            if (dataBeans.size() <= 9) {
                // With 9 or fewer results the whole footer is hidden.
                footHolder.ll_foot.setVisibility(View.GONE);
            } else {
                footHolder.ll_foot.setVisibility(View.VISIBLE);
            }
        }
    }


    public class MyHolder extends RecyclerView.ViewHolder {
        public Button btn_download, btn_use;
        public ImageView img_giphy;
        public CustomProgress progress_bar;
        public RelativeLayout rl_master;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            rl_master = (RelativeLayout) itemView.findViewById(R.id.rl_master);
            btn_download = (Button) itemView.findViewById(R.id.btn_download);
            img_giphy = (ImageView) itemView.findViewById(R.id.img_giphy);
            btn_use = (Button) itemView.findViewById(R.id.btn_use);
            progress_bar = (CustomProgress) itemView.findViewById(R.id.progress_bar);

            // E.g. a 1080 px screen gives itemWidth 360, so the card is 360 minus 20 dp wide and
            // 450 minus 24 dp tall, which keeps the 1.25 height ratio before the insets.
            int itemWidth = DensityUtils.getScreenWidth(context) / 3;
            int paddingLeftRight = 10;

            RelativeLayout.LayoutParams masterParams;
                masterParams = new RelativeLayout.LayoutParams(itemWidth - DensityUtils.dip2px(context, paddingLeftRight * 2),
                        (int) (itemWidth*1.25) - DensityUtils.dip2px(context, 24.0F));

            this.rl_master.setLayoutParams(masterParams);
            // Both buttons use the shared UI font.
            btn_use.setTypeface(UITextFont.UIFont);
            btn_download.setTypeface(UITextFont.UIFont);
        }

    }

    /**
     * 底部加载更多
     */
    public class FootHolder extends RecyclerView.ViewHolder {
        public ProgressBar pb_loading;
        public TextView tips;
        public LinearLayout ll_foot;

        public FootHolder(@NonNull View itemView) {
            super(itemView);
            this.tips = (TextView) itemView.findViewById(R.id.tips);
            this.pb_loading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            this.ll_foot = (LinearLayout) itemView.findViewById(R.id.ll_foot);
        }
    }

    private void btnClick(int position, final MyHolder myHolder) {
        myHolder.btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A sixth of the screen width, rounded, e.g. 1080 px gives 180; it becomes the
                // sticker's show width.
                int showWidth = Math.round(DensityUtils.getScreenWidth(context) / 6.0F);

                List<WBRes> selectedRes = new ArrayList<WBRes>();

                // The button is swapped for the progress bar as soon as the tap lands, before the
                // request starts.
                myHolder.btn_download.setVisibility(View.GONE);
                myHolder.progress_bar.setVisibility(View.VISIBLE);

                String appName = AppContext.appName;

                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                        dir= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/"+appName+"/giphy";

                }else{
                    dir= Environment.getExternalStorageDirectory().getPath() +"/"+appName+"/.giphy";
                }

                // mkdir creates only the last path element, so the appName parent folder must
                // already exist.
                file = new File(dir);
                if (!file.exists()) {
                    file.mkdir();
                }
                final RequestParams params =
                        new RequestParams(ServerHosts.map(dataBeans.get(position).getImages().getDownsized_medium().getUrl()));

                params.setSaveFilePath(dir + "/" + dataBeans.get(position).getId() + "_" + position + ".gif");

                params.setAutoRename(true);//设置是否在下载是自动为文件命名
                org.xutils.x.http().get(params, new Callback.ProgressCallback<File>() {

                    // One flag per request, set only in onSuccess; onFinished reads it because
                    // xUtils calls onFinished after success, error or cancellation alike.
                    private boolean succeeded = false;

                    @Override
                    public void onSuccess(File result) {
                        succeeded = true;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                        // The row is looked up again because the holder bound at tap time may now
                        // show another position or be off screen; null means no row is updated.
                        MyHolder holder = findHolderByPosition();
                        // On error or cancel the download button comes back and no resource is
                        // created.
                        if (!succeeded) {
                            if (holder != null) {
                                holder.btn_download.setVisibility(View.VISIBLE);
                                holder.progress_bar.setVisibility(View.GONE);
                            }
                            return;
                        }
                        if (holder != null) {
                            holder.btn_download.setVisibility(View.GONE);
                            holder.progress_bar.setVisibility(View.GONE);
                            holder.btn_use.setVisibility(View.VISIBLE);
                        }

                        // Builds a sticker whose GIF, image and icon all point at the saved file,
                        // named from the position, e.g. "4.gif".
                        GifStickerRes res = new GifStickerRes();
                        res.setContext(context);
                        res.setName(position + ".gif");
                        res.setGroupName("giphy");
                        res.setGifPath(params.getSaveFilePath());
                        res.setIconType(WBRes.LocationType.CACHE);
                        res.setImageType(WBRes.LocationType.CACHE);
                        res.setImageFileName(params.getSaveFilePath());
                        res.setIconFileName(params.getSaveFilePath());
                        res.setShowWidth(showWidth);
                        selectedRes.clear();
                        selectedRes.add(res);
                        // GifSwap.resList is replaced by a new list holding only this GIF, and
                        // then the shared asset manager's addRes is called.
                        GifSwap.resList = new ArrayList<WBRes>(selectedRes);
                        GiphyAssetsManager.getInstance(context).addRes();
                    }

                    @Override
                    public void onWaiting() {
                    }

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        MyHolder holder = findHolderByPosition();
                        if (holder != null) {
                            holder.btn_download.setVisibility(View.GONE);
                            holder.progress_bar.setVisibility(View.VISIBLE);
                            // Percentage of bytes received, e.g. 512 of 2048 gives 25.
                            holder.progress_bar.setmProgress((int) (current * 100 / total));
                        }
                    }

                    private MyHolder findHolderByPosition() {
                        if (layoutManager == null)
                            return null;
                        // findViewByPosition returns null for a row that is not laid out; then no
                        // holder's itemView matches and null is returned.
                        View rowView = layoutManager.findViewByPosition(position);
                        // holderList is locked while it is scanned.
                        synchronized (holderList) {
                            for (MyHolder holder : holderList) {
                                if (holder.itemView == rowView)
                                    return holder;
                            }
                        }
                        return null;
                    }

                });
            }
        });

        myHolder.btn_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useGifListener != null) {
                    // Passes the position and holder captured at bind time.
                    useGifListener.onclick(v, position, myHolder);
                }
            }
        });
    }

    public void updateList(List<JsonData.DataBean> newDatas, boolean hasMore) {
        if (newDatas != null) {
            // New results are appended, and null adds nothing; the full refresh also rebinds the
            // footer with the new hasMore.
            dataBeans.addAll(newDatas);
        }
        this.hasMore = hasMore;

        notifyDataSetChanged();

    }

    public void resetDatas() {
        // Replaces the list with a new empty one without notifying, so rows already shown stay
        // until the next notify, e.g. from updateList.
        dataBeans = new ArrayList<>();
    }

    public void release() {
        // Clears the thumbnail of every holder created so far and forgets them; holders created
        // later are added again.
        for (MyHolder holder : holderList) {
            AssetBitmapLoader.clear(holder.img_giphy);
        }
        holderList.clear();
    }

    public void setUseGifListener(UseGifListener useGifListener) {
        this.useGifListener = useGifListener;
    }

    public interface UseGifListener {
        /**
         * position is the data index the row was bound with.
         */
        void onclick(View view, int position, MyHolder holder);

    }
}
