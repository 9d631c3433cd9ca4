/*
 * Shows puzzle resource packs as cards with an icon and a pro badge, and either opens the media
 * picker for a tapped pack or hands it to a buy listener. Each bound item is cast to
 * OnLinePuzzleRes, and its icon URL is mapped through ServerHosts and loaded with Glide. On tap, a
 * double-click guard runs first, then the pack's index in the MagazinePuzzleManage list is found
 * by name, and the VIP status, the pack's buy material and isCanUse decide whether
 * MediaManageActivity starts or the buy listener is called. The grid constructor switches holders
 * to a three-column size computed from the screen width.
 */
package mobi.alriro.collagequick.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import util.DensityUtils;

import billing.BillingController;

import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.MagazinePuzzleManage;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.utils.ServerHosts;
import mobi.alriro.collagequick.utils.XClickUtil;

/**
 * 资源包数据适配器
 */

public class MagazineAdapter extends RecyclerView.Adapter<MagazineAdapter.MagazineViewHolder> {

    private List<PuzzleRes> list;
    private Context context;
    /**
     * Read in the holder constructor, so it must be set before any holder is created; only the
     * constructors set it.
     */
    private boolean isGridLayout = false;

    private OnBuyMaterialClickListener listener;

    @NonNull
    @Override
    public MagazineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        //实例化展示的View
        View view = inflater.inflate(R.layout.item_magazine, parent, false);
        //实例化ViewHolder
        return new MagazineAdapter.MagazineViewHolder(view);
    }

    public interface OnBuyMaterialClickListener {
        void onBuyMaterialClick(PuzzleRes material);
    }

    public class MagazineViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_icon;
        private CardView card_view;
        private LinearLayout root_layout;
        private ImageView iv_vip_pro;

        public MagazineViewHolder(View view) {
            super(view);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            card_view = (CardView) view.findViewById(R.id.card_view);
            root_layout = view.findViewById(R.id.root_layout);
            iv_vip_pro = view.findViewById(R.id.iv_vip_pro);

            if (isGridLayout) {
                //网格布局下按屏幕宽度三等分计算条目尺寸与边距
                int top = DensityUtils.dp2px(context, 14.0f);
                int left_margin = DensityUtils.dp2px(context, 12.0f);
                int margin_size=left_margin/2;
                // The screen width minus one left margin is split in three, and the height is 1.75
                // times that width plus the top and bottom margins. If dp2px gave 42 for top and
                // 36 for left_margin on a 1080-pixel-wide screen, each item is 348 wide and 609 +
                // 42 + 36 = 687 tall, with 18 on each side of the card.
                int itemWidth = (DensityUtils.getScreenWidth(context) - left_margin) / 3;
                root_layout.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, (int) ((float) itemWidth * 1.75f) + top + left_margin));
                LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                frameLayoutParams.setMargins(margin_size, top, margin_size, left_margin);
                card_view.setLayoutParams(frameLayoutParams);//左上右下
            }
        }
    }

    //绑定数据
    @Override
    public void onBindViewHolder(@NonNull MagazineViewHolder holder, int position) {
        // Every element of the list must be an OnLinePuzzleRes; any other PuzzleRes subtype makes
        // this cast throw.
        final OnLinePuzzleRes puzzleRes = (OnLinePuzzleRes) list.get(position);

        // Full-screen packs stretch the icon to fill the card; others keep its aspect ratio inside
        // it.
        if (puzzleRes.isFullScreen()) {
            holder.iv_icon.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            holder.iv_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Log.i("MyData", " iconUrl " + puzzleRes.getIconUrl());
        Glide.with(context)
                .load(ServerHosts.map(puzzleRes.getIconUrl()))
                .placeholder(R.mipmap.icon_template_loading)
                .into(holder.iv_icon);

        // INVISIBLE rather than GONE keeps the badge's space, so cards with and without the badge
        // line up.
        if (puzzleRes.getBuyMaterial() != null) {
            holder.iv_vip_pro.setVisibility(View.VISIBLE);
        } else {
            holder.iv_vip_pro.setVisibility(View.INVISIBLE);
        }

        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read again at click time using the position captured when the row
                // was bound.
                if (!XClickUtil.isFastDoubleClick(-1)) {
                    PuzzleRes puzzleRes = list.get(position);
                    // The index passed on points into MagazinePuzzleManage's list, which can
                    // differ from this adapter's list; a name not found there gives 0.
                    int puzzlePos = getPositionByName(puzzleRes.getName());
                    Log.e("card_view", "----position=" + list.get(position).getName());
                    boolean isSubscribe = BillingController.getInstance().isVipUser();
                    // VIP users always open the pack; others go to the buy listener only when the
                    // pack has buy material and cannot be used yet, and with no listener set that
                    // tap does nothing.
                    if (isSubscribe) {
                        showVideoManagerActivity(puzzlePos, puzzleRes);
                    } else {
                        if (puzzleRes.getBuyMaterial() != null && !puzzleRes.isCanUse()) {
                            if (listener != null) {
                                listener.onBuyMaterialClick(puzzleRes);
                            }
                        } else {
                            showVideoManagerActivity(puzzlePos, puzzleRes);
                        }
                    }
                }
            }
        });
    }

    //获得position
    private int getPositionByName(String name) {
        MagazinePuzzleManage magazinePuzzleManage = MagazinePuzzleManage.getSingletManager(context);
        List<PuzzleRes> puzzleList = magazinePuzzleManage.getPuzzles();
        int size = puzzleList.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(name, puzzleList.get(i).getName())) {
                return i;
            }
        }
        return 0;
    }

    //跳转到MediaManageActivity
    private void showVideoManagerActivity(int puzzlePos, PuzzleRes puzzleRes) {
        // The picker receives the pack index and the pack's image count as its selection limit,
        // under these string keys.
        Intent intent = new Intent(context, MediaManageActivity.class);
        intent.putExtra("select_id_key", puzzlePos);
        intent.putExtra("max_select_pic_key", puzzleRes.getImageNumber());
        intent.putExtra("gallery_type_key", 102);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    public MagazineAdapter(Context context, List<PuzzleRes> list) {
        this.context = context;
        this.list = list;
    }

    public MagazineAdapter(Context context, List<PuzzleRes> list, boolean isGridLayout) {
        this.context = context;
        this.list = list;
        this.isGridLayout = isGridLayout;
    }


    public void setOnBuyMaterialClickListener(OnBuyMaterialClickListener listener) {
        this.listener = listener;
    }

}
