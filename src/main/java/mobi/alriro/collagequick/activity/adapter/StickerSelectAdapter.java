/*
 * Feeds a RecyclerView grid of sticker icons. Online stickers first show a placeholder, then a
 * Glide download keyed by their icon url; other stickers load by name through the shared
 * BitmapCache. setItemLoading marks rows as busy, which dims them, shows their progress bar and
 * blocks their clicks until the mark is removed. Created holders are tracked in holderList so
 * clearAll can release their icons; after clearAll no further holders are tracked.
 */
package mobi.alriro.collagequick.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import util.DensityUtils;

import image.AssetBitmapLoader;

import sticker.StickerItemRes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cache.BitmapCache;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.OnLineStickerRes;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;
import mobi.alriro.collagequick.utils.ServerHosts;

/**
 * @Use: 贴纸的选择界面
 */
public class StickerSelectAdapter extends RecyclerView.Adapter<StickerSelectAdapter.StickerViewHolder> {

	private static final String TAG = "StickerSelectAdapter";
	/**
	 * Held by reference, not copied; addData empties and refills this same list object.
	 */
	private List<StickerItemRes> list;
	private Context context;
	private OnItemClickListener listener;
	private int column;
	private float scale;
	/**
	 * Every holder created while this is non-null, so clearAll can also reach rows that are
	 * currently off screen.
	 */
	private List<StickerViewHolder> holderList = new ArrayList<>();
	/**
	 * Adapter positions currently marked busy; a mark follows the index, not the sticker.
	 */
	private final Set<Integer> loadingPositions = new HashSet<>();

	private BitmapCache pool;

	public StickerSelectAdapter(Context context, List<StickerItemRes> list, int column) {
		this.context = context;
		this.list = list;
		this.column = column;
		pool = BitmapCache.getInstance();
	}

	public void addData(List<StickerItemRes> list) {
		this.list.clear();
		this.list.addAll(list);
		// Marks are by index, so they are dropped here; if kept, they would dim and block whatever
		// new sticker lands at the same position.
		loadingPositions.clear();
		notifyDataSetChanged();
	}

	/**
	 * Recycles the icons of tracked holders (not Glide's) and drops every loading mark. holderList
	 * is null afterwards.
	 */
	public void clearAll() {
		loadingPositions.clear();
		if (holderList == null) {
			return;
		}
		for (int i = 0; i < holderList.size(); i++) {
			View v = holderList.get(i).getView(R.id.sticker_item);
			// An online row (its tag is the url) shows a bitmap that Glide owns and pools again,
			// so the view only lets go of it.
			if (v.getTag() != null) {
				((ImageView) v).setImageDrawable(null);
				continue;
			}
			AssetBitmapLoader.recycle((ImageView) v);
		}
		holderList.clear();
		holderList = null;
	}

	@Override
	public int getItemCount() {
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	public void setOnItemClickListeners(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
		StickerItemRes stickerItemRes = list.get(position);
		// A marked row is redrawn at 45% opacity with its progress bar shown; both are reset on
		// every bind because holders are reused.
		boolean loading = loadingPositions.contains(position);
		holder.itemLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
		holder.iv_sticker.setAlpha(loading ? 0.45f : 1.0f);
		if (stickerItemRes instanceof OnLineStickerRes) {
			String url = ((OnLineStickerRes) stickerItemRes).getIconUrl();
			Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_sticker_bg);
			holder.iv_sticker.setImageBitmap(iconBitmap);
			// The url tag is checked when the download ends, and it tells clearAll that this icon
			// belongs to Glide.
			holder.iv_sticker.setTag(url);
			Glide.with(context).asBitmap().load(ServerHosts.map(url)).into(new SimpleTarget() {
				@Override
				public void onLoadFailed(@Nullable Drawable errorDrawable) {
					super.onLoadFailed(errorDrawable);
					Log.e(TAG, "icon download failed: name=" + stickerItemRes.getName() + ", url=" + url);
				}

				@Override
				public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
					onResourceReady((Bitmap) resource, transition);
				}

				// A holder may be rebound to another sticker before this download finishes; its
				// tag then holds the new url, or null for an asset row, so the late bitmap is
				// dropped.
				public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition transition) {
					if (null != bitmap && !bitmap.isRecycled()) {
						Object tagUrl = holder.iv_sticker.getTag();
						// 只在视图仍绑定同一个链接时设置图片
						if (url.equals(tagUrl)) {
							holder.iv_sticker.setImageBitmap(bitmap);
							Log.d(TAG, "icon download success: name=" + stickerItemRes.getName() + ", url=" + url);
						}
					}
				}
			});

		} else {
			// Clearing the tag marks the row as asset-backed, both for the url check of any
			// pending download and for clearAll.
			holder.iv_sticker.setTag(null);
			pool.load(context, stickerItemRes.getIconFileName(), new BitmapCache.BitmapCallback() {
				@Override
				public void operation(Bitmap bitmap) {
					if (null!=bitmap&&!bitmap.isRecycled()) {
						holder.iv_sticker.setImageBitmap(bitmap);
					}
				}
			});
		}

		holder.iv_sticker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at tap time rather than captured at bind, so it stays right
				// after inserts or moves and is NO_POSITION once the row is gone.
				int itemIndex = holder.getBindingAdapterPosition();
				if (itemIndex == RecyclerView.NO_POSITION || loadingPositions.contains(itemIndex)) {
					return;
				}
				if (listener != null) {
					listener.onItemClick(itemIndex);
				}
			}
		});
	}

	@Override
	@NonNull
	public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_sticker_select, parent, false);
		StickerViewHolder viewHodler = new StickerViewHolder(view);
		if (holderList != null) {
			holderList.add(viewHodler);
		}
		return viewHodler;
	}

	public void setItemLoading(int position, boolean loading) {
		if (position < 0 || list == null || position >= list.size()) return;
		// Set add and remove report whether anything changed, so a repeated call does not rebind:
		// setItemLoading(3, true) twice notifies row 3 once.
		boolean changed = loading ? loadingPositions.add(position) : loadingPositions.remove(position);
		if (changed) {
			notifyItemChanged(position);
		}
	}

	public class StickerViewHolder extends RecyclerView.ViewHolder {
		ImageView iv_sticker;
		ProgressBar itemLoading;

		public StickerViewHolder(final View itemView) {
			super(itemView);
			iv_sticker = itemView.findViewById(R.id.sticker_item);
			itemLoading = itemView.findViewById(R.id.sticker_item_loading);
			// Grids of five or more columns get a fixed 48dp square icon; otherwise a positive
			// scale sets only the height, from a quarter of the screen width.
			if (column >= 5) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_sticker.getLayoutParams();
				params.height = params.width = DensityUtils.toPx(context, 48);
			} else if (scale > 0) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_sticker.getLayoutParams();
				// Screen width minus five 24dp gaps, split over four: if toPx gives 72px for 24 on
				// a 1080px screen, that is (1080 - 360) / 4 = 180px, and scale 1.5 gives height
				// 270.
				int width = (int) ((DensityUtils.getScreenWidth(context) - DensityUtils.toPx(context, 24) * 5) / 4.0F);
				Log.e("StickerViewHolder", "width=" + width + "------height=" + width * scale);
				params.height = (int) (width * scale);
			}
		}

		/** A view of the row by id (clearAll frees the icon bitmap through it). */
		public View getView(int id) {
			return itemView.findViewById(id);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * Only this constructor sets scale; with the three-argument one it stays 0, and only the
	 * column rule can resize icons.
	 */
	public StickerSelectAdapter(Context context, List<StickerItemRes> list, int column, float scale) {
		pool = BitmapCache.getInstance();
		this.scale = scale;
		this.context = context;
		this.list = list;
		this.column = column;
	}
}
