/*
 * A horizontal strip of thumbnails, one per child of the project's video layer, that stays in step
 * with the player. setProjectX must run first: it creates the adapter and layout manager and takes
 * the layer that the other methods read. A tap pauses playback and seeks to the middle of the
 * tapped child, and a second tap on the selected item marks it selected and notifies the listener.
 * updateNextTime moves the selection to follow playback. A drag reorders only the adapter's view
 * while the finger moves, and changes the layer once, when the drag ends.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;

import util.DensityUtils;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SlideActivity;
import mobi.alriro.collagequick.activity.SlideProjectX;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.widget.adapters.SlideThumbAdapter;

public class SlidePlayThumbView extends FrameLayout {

	private SlidePlayThumbListener slidePlayThumbListener;
	private RecyclerView recyclerView;
	private VideoLayerMaterial layerMaterial;
	private SlideThumbAdapter slideThumbAdapter;
	private SlideActivity slideActivity;
	private LinearLayoutManager layoutManager;
	private RecyclerView.ItemAnimator itemAnimator;
	
	public SlidePlayThumbView(@NonNull Context context) {
		super(context);
		iniView();
	}

	/**
	 * Only notifies the adapter; the new photos must already be in its data, starting at startPos.
	 */
	public void addPhotoSize(int startPos,int count){
		slideThumbAdapter.notifyItemRangeInserted(startPos,count);
	}

	public void delPhoto(int position){
		if(position>=0){
			// Compares against the layer's current child count; if the selection now points past
			// the last child, for example 4 with 4 children left, it moves to 3 without a rebind.
			if(getSelectPos()>=layerMaterial.getChildSize()){
				slideThumbAdapter.setSelectPosNotUpdate(layerMaterial.getChildSize()-1);
			}
			VideoPlayViewX playView = slideActivity.getPlayView();
			BaseMaterial selected = layerMaterial.getChild(getSelectPos());
			if(selected!=null){
				playView.seekPlayTime(selected.getStartTime());
			}
			slideThumbAdapter.notifyItemRemoved(position);

			// This counts the items after the removed one, excluding the last item. Example: 6
			// items after removal with position 2 gives 3, which rebinds items 2 to 4. The
			// delay keeps the rebind out of the removal animation.
			int rebindCount = slideThumbAdapter.getItemCount()-1 - position;
			if(rebindCount>0&&rebindCount<slideThumbAdapter.getItemCount()){
				postDelayed(()->{
					slideThumbAdapter.notifyItemRangeChanged(position,rebindCount);
				},400);
			}

		}

	}

	public int getSelectPos(){
		return  slideThumbAdapter.getSelectPos();
	}

	public void updatePhoto(int position){
		slideThumbAdapter.notifyItemChanged(position);
	}


	/**
	 * Seeks to the middle of the selected child, for example start 2000 and duration 3000 gives
	 * 3500; when the layer reports a material size of 0 it seeks to the child's start.
	 */
	public void seekToSelectedPhoto(){
		BaseMaterial photo = layerMaterial.getChild(getSelectPos());
		if(photo==null)return;
		VideoPlayViewX playView = slideActivity.getPlayView();
		if (layerMaterial.getMaterialSize() != 0) {
			playView.seekPlayTime((long) (photo.getStartTime()+ photo.getDuration() /2f));
		} else {
			playView.seekPlayTime(photo.getStartTime());
		}
	}

	/**
	 * Same as seekToSelectedPhoto, but seeks 100 past the child's start instead of its middle, for
	 * example 2100 for a child starting at 2000.
	 */
	public void seekToSelectedPhotoTransHand(){

		BaseMaterial photo = layerMaterial.getChild(getSelectPos());
		if(photo==null)return;
		VideoPlayViewX playView = slideActivity.getPlayView();
		if (layerMaterial.getMaterialSize() != 0) {
			playView.seekPlayTime(photo.getStartTime() +100);
		} else {
			playView.seekPlayTime(photo.getStartTime());
		}

	}

	/**
	 * Must run before the methods that use the adapter or the layer, since both are only set here.
	 */
	public void setProjectX(SlideProjectX projectX, SlideActivity slideActivity){
		this.slideActivity=slideActivity;


		// The null checks cover taps that arrive before the player exists or before layerMaterial
		// is assigned at the end of this method.
		slideThumbAdapter = new SlideThumbAdapter(getContext(),projectX,(int pos)->{
			VideoPlayViewX playView = slideActivity.getPlayView();
			if(playView==null)return;
			if(layerMaterial==null)return;
			slideActivity.pausePlay();
			//上次已经是选中的状态了
			if(pos==slideThumbAdapter.getSelectPos()){
				// A repeat tap on the selected item switches change animations off, so the
				// selected-state rebind shows at once; unSelected switches them back on.
				if(itemAnimator!=null){
					itemAnimator.setChangeDuration(0);//动画关闭
				}
				slideThumbAdapter.setSelected(true);
				if(slidePlayThumbListener!=null){
					slidePlayThumbListener.onSelected(pos);
				}
			}


			BaseMaterial photo = layerMaterial.getChild(pos);
			if(photo==null)return;
			// Same seek rule as seekToSelectedPhoto: the child's middle, or its start when the
			// material size is 0.
			if (layerMaterial.getMaterialSize() != 0) {
				playView.seekPlayTime((long) (photo.getStartTime()+ photo.getDuration() /2f));
			} else {
				playView.seekPlayTime(photo.getStartTime());
			}

		});
		ItemTouchHelper.Callback callback = new ItemDragHelperCallback();
		ItemTouchHelper helper = new ItemTouchHelper(callback);
		layoutManager= new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(slideThumbAdapter);
		// Dragging is handled by ItemDragHelperCallback; swipes are accepted there but do nothing.
		helper.attachToRecyclerView(recyclerView);

		layerMaterial=projectX.getVideoLayer();
		// Kept so the tap handler and unSelected can change its change-animation duration; it is
		// null if the RecyclerView has no item animator.
		itemAnimator = recyclerView.getItemAnimator();
	}
	
	public SlidePlayThumbView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}

	public SlidePlayThumbView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		iniView();
	}

	/**
	 * Only inflates and wires the add button; the list gets no adapter until setProjectX.
	 */
	private void iniView(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_slide_play_thumb,this,true);	//填充布局

		recyclerView = findViewById(R.id.recycler_view);
		findViewById(R.id.add_photo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(slidePlayThumbListener!=null){
					slidePlayThumbListener.onClickAddPhoto();
				}
			}
		});
	}


	/**
	 * Clears the selected state first and restores a 250 change duration 200 later, so the rebind
	 * from clearing still runs with the duration left by a repeat tap, which is 0.
	 */
	public void unSelected(){

		slideThumbAdapter.setSelected(false);
		postDelayed(()->{
			if(itemAnimator!=null){
				itemAnimator.setChangeDuration(250);//动画开启
			}
		},200);


	}

	public void setSlidePlayThumbListener(SlidePlayThumbListener slidePlayThumbListener) {
		this.slidePlayThumbListener = slidePlayThumbListener;
	}

	/**
	 * Does nothing without a valid selection or while the selected child still contains the
	 * timestamp; otherwise it selects the first child that does.
	 */
	public void updateNextTime(PlayTime playTime){
		if(layerMaterial==null)return;
		int selectPos = slideThumbAdapter.getSelectPos();
		if(selectPos<0||selectPos>=layerMaterial.getChildSize())return;
		BaseMaterial selected = layerMaterial.getChild(selectPos);
		if(selected.contains(playTime.getTimestamp()))return;

		// Stays 0 when no child contains the timestamp, so the selection falls back to the first
		// item.
		int pos=0;
		for (int i=0;i<layerMaterial.getChildSize();i++){
			BaseMaterial component = layerMaterial.getChild(i);
			if(component.contains(playTime.getTimestamp())){
				//是这张
				pos=i;
				break;
			}
		}



		slideThumbAdapter.setSelectPos(pos);
		if(playTime.isPlaying()){
			//播放的时候才滚动
			if(layoutManager!=null){
				// Half the screen width minus half of 56dp, for example 540 - 84 = 456 for a
				// 1080-wide screen where 56dp is 168, which places a 56dp item's centre at the
				// screen centre.
				int offset = DensityUtils.getScreenWidth(getContext())/2-DensityUtils.dp2px(getContext(),56f)/2;
				layoutManager.scrollToPositionWithOffset(pos,offset);
			}
		}

	}

	public interface SlidePlayThumbListener{
		void onSelected(int index);
		void onClickAddPhoto();
	}

	/**
	 * Records the first source position and the last target position of a drag in fromMovePos and
	 * toMovePos, then applies a single move to the layer when the drag goes idle.
	 */
	public class ItemDragHelperCallback extends ItemTouchHelper.Callback {
		@Override
		public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
			int fromPosition = viewHolder.getAbsoluteAdapterPosition();
			int toPosition = target.getAbsoluteAdapterPosition();
			int lastIndex = slideThumbAdapter.getItemCount()-1;
			// The adapter's last item cannot be dragged, and a drop on it is pulled back one
			// place, for example a target of 5 with 6 items becomes 4.
			if(fromPosition>=lastIndex){
				return false;
			}
			// Keeps the position where the drag began; later onMove calls start from the item's
			// new position and must not overwrite it.
			if(fromMovePos==-1){
				fromMovePos=fromPosition;
			}

			if (toPosition>=lastIndex){
				toPosition=lastIndex-1;
			}

			toMovePos=toPosition;
			slideThumbAdapter.notifyItemMoved(fromPosition,toPosition);
			return true;
		}

		@Override
		public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

		}

		@Override
		public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
			super.onSelectedChanged(viewHolder, actionState);
			if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {      //拖动结束
				// Skips drags that never moved or ended where they began; both fields are reset
				// here before the layer is changed.
				if(fromMovePos!=-1&&toMovePos!=-1&&fromMovePos!=toMovePos){
					int from =fromMovePos;
					int to=toMovePos;
					fromMovePos=-1;
					toMovePos=-1;

					// Clamps the target to the layer's range, for example 7 with 5 children
					// becomes 4.
					if(to>=layerMaterial.getChildSize()){
						to=layerMaterial.getChildSize()-1;
					}
					if(to<0){
						to=0;
					}
					// Removing the child and inserting it at the target moves it; the player then
					// seeks to the moved child's start.
					BaseMaterial moved = layerMaterial.getChild(from);
					layerMaterial.delChild(moved);
					layerMaterial.addChild(to,moved);
					slideActivity.getPlayView().seekPlayTime(moved.getStartTime());
					int finalTo = to;
					// Runs after the move animation, then selects the moved item and rebinds every
					// item between the two positions, for example a move from 1 to 4 rebinds 4
					// items starting at 1, unless that range reaches the adapter's last item.
					postDelayed(()->{
						slideThumbAdapter.setSelectPos(finalTo);
						//更新数字编号
						int itemCount = Math.abs(finalTo -from)+1;
						int min = Math.min(finalTo, from);
						if(itemCount>0&&min+itemCount<slideThumbAdapter.getItemCount()){
							slideThumbAdapter.notifyItemRangeChanged(min,itemCount);
						}
					},300);
				}
			}
		}

		int fromMovePos=-1;
		int toMovePos=-1;



		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			// Drag works in all four directions; END is given as the swipe flag, but onSwiped does
			// nothing.
			int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			return makeMovementFlags(dragFlags, ItemTouchHelper.END);
		}

		@Override
		public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
			super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}
}
