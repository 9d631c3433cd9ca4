/*
 * A RelativeLayout thumbnail for one collage template: a background image, a container holding the
 * template's image layouts, a selection mask and a shadow view, all inflated from one layout.
 * addView and removeAllViews are redirected to the container, so callers fill only that area.
 * setScale reshapes these parts to the template's aspect ratio, and setBgBitmap and setSelected
 * update them afterwards.
 */
package mobi.alriro.collagequick.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import util.DensityUtils;

import image.AssetBitmapLoader;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.view.ShadowBackgroundView;

import mobi.alriro.lib.collage.create.LayoutPuzzle;

import mobi.alriro.lib.collage.utils.ScaleConfig;

public class AlumIconCollageView extends RelativeLayout {


  /**
   * Set to null by recycle, after which setBgBitmap ignores every bitmap.
   */
  private ImageView bgImage;
  private RelativeLayout conteneur;
  private View selectMask;
  private LayoutPuzzle layoutPuzzle;
  private ShadowBackgroundView icon_shadow_view;


  public AlumIconCollageView(Context context) {
    super(context);
    iniView();
  }


  /**
   * The layout is inflated into this view.
   */
  private void iniView(){
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_icon_collage2, this,true);

    bgImage = (ImageView)findViewById(R.id.bg_image);
    conteneur = (RelativeLayout)findViewById(R.id.conteneur);
    selectMask = findViewById(R.id.selected_mask);
    icon_shadow_view=findViewById(R.id.icon_shadow_view);
    // On small screens the background and mask are fixed at 57dp and the container and shadow at
    // 55dp, all centred. The container and shadow share one params object.
    if (SysConfig.isMinScreen()){
      RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(DensityUtils.dip2px(getContext(),57),DensityUtils.dip2px(getContext(),57));
      params.addRule(CENTER_IN_PARENT,-1);
      bgImage.setLayoutParams(params);
      RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(DensityUtils.dip2px(getContext(),55),DensityUtils.dip2px(getContext(),55));
      params2.addRule(CENTER_IN_PARENT,-1);
      conteneur.setLayoutParams(params2);
      RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(DensityUtils.dip2px(getContext(),57),DensityUtils.dip2px(getContext(),57));
      params3.addRule(CENTER_IN_PARENT,-1);
      selectMask.setLayoutParams(params3);
      icon_shadow_view.setLayoutParams(params2);
    }
  }
  
  /**
   * conteneur is null until iniView finds it, so earlier calls are dropped.
   */
  @Override public void addView(View view) {
    if(conteneur!=null){
      conteneur.addView(view);
    }
  }
  
  public LayoutPuzzle getLayoutPuzzle() {
    return layoutPuzzle;
  }
  
  public void recycle(){
    AssetBitmapLoader.recycleImageView(bgImage);
    bgImage = null;
  }

  /**
   * Clears only the image layouts; the background, mask and shadow stay.
   */
  @Override public void removeAllViews() {
    if(conteneur!=null){
      conteneur.removeAllViews();
    }
  }
  
  /**
   * Ignores null or recycled bitmaps and any call after recycle.
   */
  public void setBgBitmap(Bitmap bgBitmap){
    if (bgBitmap != null && !bgBitmap.isRecycled() && bgImage !=null) {
      bgImage.setImageBitmap(bgBitmap);
    }
  }
  
  /**
   * The shadow view receives the same puzzle.
   */
  public void setPuzzle(LayoutPuzzle layoutPuzzle) {
    this.layoutPuzzle = layoutPuzzle;
    icon_shadow_view.setPuzzle(layoutPuzzle);
  }
  
  /**
   * A scale of 1 or more keeps the width and derives height = width / scale; a smaller scale keeps
   * the height and derives width = height * scale. For example, width 160 at scale 2 gives height
   * 80, and height 160 at scale 0.5 gives width 80. It returns this for chaining at construction.
   */
  public AlumIconCollageView setScale(ScaleConfig scaleConfig) {
    LayoutParams layoutParams = (LayoutParams)bgImage.getLayoutParams();
    if (layoutParams != null) {
      if (scaleConfig.scale >= 1) {
        layoutParams.height = (int)(layoutParams.width / scaleConfig.scale);
      } else {
        layoutParams.width = (int)(layoutParams.height * scaleConfig.scale);
      }
      bgImage.setLayoutParams(layoutParams);
    }
    
    LayoutParams layoutlayoutParams = (LayoutParams)conteneur.getLayoutParams();
    if (layoutlayoutParams != null) {
      if (scaleConfig.scale >= 1) {
        layoutlayoutParams.height = (int)(layoutlayoutParams.width / scaleConfig.scale);
      } else {
        layoutlayoutParams.width = (int)(layoutlayoutParams.height * scaleConfig.scale);
      }
      conteneur.setLayoutParams(layoutlayoutParams);
    }
    
    LayoutParams layoutselectParams = (LayoutParams)selectMask.getLayoutParams();
    if (layoutselectParams != null) {
      if (scaleConfig.scale >= 1) {
        layoutselectParams.height = (int)(layoutselectParams.width / scaleConfig.scale);
      } else {
        layoutselectParams.width = (int)(layoutselectParams.height * scaleConfig.scale);
      }
    }
    if (layoutselectParams != null) {
      selectMask.setLayoutParams(layoutselectParams);
    }

    // The shadow view takes the container's params object, so both stay the same size.
    if(layoutlayoutParams != null){
      icon_shadow_view.setLayoutParams(layoutlayoutParams);
    }
    return this;
  }

  /**
   * INVISIBLE keeps the mask's space in the layout.
   */
  @Override public void setSelected(boolean selected) {
    if (selected) {
      selectMask.setVisibility(VISIBLE);
    } else {
      selectMask.setVisibility(INVISIBLE);
    }
  }

  public void setShadowVisibility(int visibility) {
    icon_shadow_view.disableHardwareRendering(icon_shadow_view);
    icon_shadow_view.setVisibility(visibility);
  }

}
