/*
 * A bottom toolbar that inflates its own layout and sets the medium font on five labels. It turns
 * clicks and long clicks on five buttons into calls on one BottomBarListener, each tagged with a
 * BottomBarBtns value. Until a listener is set, or after it is set to null, presses are dropped.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class SlideBottomBarView extends FrameLayout {
	private View transBtn, musicBtn, durBtn,ratioBtn;
	private View bgBtn;
	 
	/**
	 * Read at press time, not when the handlers are wired, so a listener set after construction
	 * still receives every event.
	 */
	private BottomBarListener bottomBarListener;

	private boolean canClick;

	
	public SlideBottomBarView(Context context) {
		super(context);
		iniView();
	}


	private void hideAllButton(){
		bgBtn.setSelected(false);
	}

	private void iniView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the layout as children of this view, so the findViewById calls below can find
		// the labels and buttons; they must come after this call.
		inflater.inflate(R.layout.view_slide_bottom_bar,this,true);	//填充布局
		setTypeface((TextView) findViewById(R.id.tv_trans));
		setTypeface((TextView) findViewById(R.id.tv_music));
		setTypeface((TextView) findViewById(R.id.tv_dur));
		setTypeface((TextView) findViewById(R.id.tv_background));
		setTypeface((TextView) findViewById(R.id.tv_ratio));

		 transBtn = findViewById(R.id.btn_trans);
		 musicBtn = findViewById(R.id.btn_music);
		 durBtn = findViewById(R.id.btn_dur);
		 bgBtn = findViewById(R.id.btn_blur);
		ratioBtn = findViewById(R.id.btn_ratio);

		transBtn.setOnClickListener(v -> {
			if (bottomBarListener != null) {
				bottomBarListener.onClick(BottomBarBtns.TRANSITION);
			}
		});
		// Returning true consumes the long press, so no ordinary click follows it; each long-click
		// handler below does the same.
		transBtn.setOnLongClickListener(v -> {
			if (bottomBarListener != null) {
				bottomBarListener.onLongClick(v,BottomBarBtns.TRANSITION);
			}
			return true;
		});

		musicBtn.setOnClickListener(v -> {
			if (bottomBarListener != null) {
				bottomBarListener.onClick(BottomBarBtns.MUSIC);
			}
		});
		musicBtn.setOnLongClickListener(v -> {
			if (bottomBarListener != null) {
				bottomBarListener.onLongClick(v,BottomBarBtns.MUSIC);
			}
			return true;
		});

		durBtn.setOnClickListener(v -> {
			if (bottomBarListener != null) {
				bottomBarListener.onClick(BottomBarBtns.DURATION);
			}
		});
		durBtn.setOnLongClickListener(v -> {
			if (bottomBarListener != null) {
				bottomBarListener.onLongClick(v,BottomBarBtns.DURATION);
			}
			return true;
		});


		ratioBtn.setOnClickListener(v -> {
			if (bottomBarListener != null) {
				bottomBarListener.onClick(BottomBarBtns.RATIO);
			}
		});
		ratioBtn.setOnLongClickListener(v -> {
			if (bottomBarListener != null) {
				bottomBarListener.onLongClick(v,BottomBarBtns.RATIO);
			}
			return true;
		});



		//背景页
		bgBtn.setOnClickListener(v -> {
			if (bottomBarListener != null) {
				bottomBarListener.onClick(BottomBarBtns.BACKGROUND);
			}
		});

		bgBtn.setOnLongClickListener(v -> {
			if (bottomBarListener != null) {
				bottomBarListener.onLongClick(v,BottomBarBtns.BACKGROUND);
			}
			return true;
		});



	}

	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}

	/**
	 * Uses the font held on the application class; a label id that is missing from the layout
	 * gives a null here and throws.
	 */
	private void setTypeface(TextView t) {
		t.setTypeface(CollageQuickApplication.MediumFont);
	}


	/**
	 * onLongClick also receives the pressed view, which onClick does not.
	 */
	public interface BottomBarListener {
		void onClick(BottomBarBtns btn);
		void onLongClick(View v,BottomBarBtns btn);
	}

	public enum BottomBarBtns {
		BACKGROUND, TRANSITION, MUSIC, DURATION,RATIO;
	}

	public void setBottomBarListener(BottomBarListener bottomBarListener) {
		this.bottomBarListener = bottomBarListener;
	}
}
