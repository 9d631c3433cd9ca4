/*
 * A panel holding a horizontal RecyclerView of border choices, backed by a BorderEditAdapter built
 * once in initView. The two public setters forward the item click listener and the selected
 * position to that adapter. Every constructor chains to the three-argument one, so the layout is
 * inflated however the view is created.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.widget.adapters.BorderEditAdapter;

public class ScrapBorderEditView extends FrameLayout {

	private LinearLayoutManager layoutManager;
	private BorderEditAdapter borderEditAdapter;
	private RecyclerView listBorder;

	public ScrapBorderEditView(Context context) {
		this(context, null);
	}

	public ScrapBorderEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrapBorderEditView(Context context, AttributeSet attrs,
							   int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * Inflates layout_scrap_border into this view before any findViewById lookup, and creates the
	 * adapter here so the setters work right after construction.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_scrap_border,
				this, true);
		findViewById(R.id.rl_border).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                // 拦截内部的点击事件
			}
		});
		layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		listBorder = (RecyclerView) findViewById(R.id.list_border);
		borderEditAdapter = new BorderEditAdapter(getContext());
		listBorder.setLayoutManager(layoutManager);
		listBorder.setAdapter(borderEditAdapter);
	}

	public void setOnItemClickListener(BorderEditAdapter.OnItemClickListener l) {
		if (borderEditAdapter != null) {
			borderEditAdapter.setOnItemClickListener(l);
		}
	}

	public void setSelectPos(int position) {
		if (borderEditAdapter != null) {
			borderEditAdapter.selectFilter(position);
		}
	}
}
