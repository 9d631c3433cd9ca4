/*
 * A cell that previews a collage layout: a background image, a container for the caller's child
 * views, a selection mask, and a shadow view tied to the same LayoutPuzzle. The single-argument
 * addView and removeAllViews are redirected into the container, so added views land inside it. On
 * small screens, the sizes of the inner views are set in code after inflation.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import util.DensityUtils;

import image.AssetBitmapLoader;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.view.ShadowBackgroundView;

import mobi.alriro.lib.collage.create.LayoutPuzzle;

public class IconCollageView extends RelativeLayout {

	private ImageView bgImage;
	private RelativeLayout conteneur;
	private View selectMask;
	private LayoutPuzzle layoutPuzzle;
	private ShadowBackgroundView icon_shadow_view;

	private OnClickListener listener;

	public IconCollageView(Context context) {
		super(context);
		iniView();
	}

	/**
	 * bgImage is null afterwards, so setBgBitmap must not be called after recycle.
	 */
	public void recycle() {
		AssetBitmapLoader.recycleImageView(bgImage);
		bgImage = null;
	}


	public void setPuzzle(LayoutPuzzle layoutPuzzle) {
		this.layoutPuzzle = layoutPuzzle;
		// The shadow view gets the same puzzle, so both stay in step.
		icon_shadow_view.setPuzzle(layoutPuzzle);
	}

	@Override
	public void setSelected(boolean selected) {
		// INVISIBLE hides the mask but keeps its space in the layout.
		if (selected) {
			selectMask.setVisibility(VISIBLE);
		} else {
			selectMask.setVisibility(INVISIBLE);
		}
	}

	private void iniView() {
		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.view_icon_collage, this, true);
		bgImage = findViewById(R.id.bg_image);
		conteneur = findViewById(R.id.conteneur);
		selectMask = findViewById(R.id.selected_mask);
		icon_shadow_view = findViewById(R.id.icon_shadow_view);

		// On small screens, the image and mask become 57 dp and the container and shadow 55 dp,
		// all centred (-1 is RelativeLayout.TRUE). The container and shadow share one LayoutParams
		// object.
		if (SysConfig.isMinScreen()) {
			LayoutParams layoutParams57 = new LayoutParams(DensityUtils.dp2px(getContext(), 57), DensityUtils.dp2px(getContext(), 57));
			layoutParams57.addRule(CENTER_IN_PARENT, -1);

			bgImage.setLayoutParams(layoutParams57);

			int w5 = DensityUtils.dp2px(getContext(), 55);
			LayoutParams bgLayoutParams = new LayoutParams(w5, w5);
			bgLayoutParams.addRule(CENTER_IN_PARENT, -1);
			conteneur.setLayoutParams(bgLayoutParams);

			LayoutParams maskLayoutParams = new LayoutParams(DensityUtils.dp2px(getContext(), 57), DensityUtils.dp2px(getContext(), 57));
			maskLayoutParams.addRule(CENTER_IN_PARENT, -1);
			selectMask.setLayoutParams(maskLayoutParams);

			icon_shadow_view.setLayoutParams(bgLayoutParams);
		}

	}

	@Override
	public void addView(View child) {
		// conteneur is null until iniView has looked it up, so earlier calls are dropped. Other
		// addView overloads still add directly to this layout.
		if (conteneur != null) {
			conteneur.addView(child);
		}
	}

	public LayoutPuzzle getLayoutPuzzle() {
		return layoutPuzzle;
	}

	@Override
	public void removeAllViews() {
		if (conteneur != null) {
			conteneur.removeAllViews();
		}
	}

	public void setBgBitmap(Bitmap bgBitmap) {
		this.bgImage.setImageBitmap(bgBitmap);
	}

	public void setShadowVisibility(int visibility){
		// Hardware rendering is turned off on the shadow view before its visibility changes.
		icon_shadow_view.disableHardwareRendering(icon_shadow_view);
		icon_shadow_view.setVisibility(visibility);
	}

}
