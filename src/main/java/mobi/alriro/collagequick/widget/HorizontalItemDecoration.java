/*
 * Sets horizontal offsets for RecyclerView items: the outer edges get margin, each inner gap is
 * space split between two neighbours, and one optional index gets its own left offset. All values
 * are given in dp and converted to pixels once, in the constructor.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
	private int space;
	private int margin;
	private int itemIndex = -1;
	private int specialSpace;

	public HorizontalItemDecoration(float p, float start, Context context){
		this.space = DensityUtils.dp2px(context, p);
		this.margin = DensityUtils.dp2px(context, start);
	}

	public HorizontalItemDecoration(float p, float start, int itemIndex, float left, Context context){
		this.space = DensityUtils.dp2px(context, p);
		this.specialSpace = DensityUtils.dp2px(context, left);
		this.margin = DensityUtils.dp2px(context, start);
		this.itemIndex = itemIndex;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
		int itemCount;
		int adapterPosition = parent.getChildAdapterPosition(view);
		// With no adapter, the item count is unknown and outRect is left as given.
		if(parent.getAdapter() == null){
			return;
		}else {
			itemCount = parent.getAdapter().getItemCount();
		}
		// This branch is checked first, so it overrides the first- and last-item rules. With the
		// default -1, it matches a view whose adapter position is RecyclerView.NO_POSITION, giving
		// left 0 and right space.
		if(adapterPosition == itemIndex){
			outRect.left = specialSpace;
			outRect.right = space;
		}
		else if(adapterPosition == 0){
			// With space 8 and margin 16 over three items, the offsets are 16/4, 4/4 and 4/16, so
			// each gap totals 8. With a single item, this branch wins and its right offset is 4.
			outRect.left = margin;
			outRect.right = space / 2;
		}
		else if(adapterPosition == itemCount -1){
			outRect.left = space / 2;
			outRect.right = margin;
		}else {
			outRect.left = space / 2;
			outRect.right = space / 2;
		}
	}
}
