/*
 * Shows a square preview that holds collage children centered over a background image of the same
 * size. Children passed to the one-argument addView and removeAllViews are routed into the inner
 * conteneur, not into this view. Every touch event is consumed here, and each finger lift is
 * reported as a click with a null view.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import util.DensityUtils;

import mobi.alriro.collagequick.R;

public class SampleCollageView extends RelativeLayout {
    private RelativeLayout conteneur;
    private ImageView bgImage;
    private OnClickListener listener;

    public void setBgBitmap(Bitmap bitmap){
        bgImage.setImageBitmap(bitmap);
    }
    public SampleCollageView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_sample_collage,this,true);
        bgImage = (ImageView) findViewById(R.id.bg_image);
        conteneur=(RelativeLayout)findViewById(R.id.conteneur);
        // Both sizes are read with getScreenWidthPx, and the smaller reading is cut by an eighth.
        // For a 1080 px reading, minSize = 1080 - 135 = 945.
        int width=DensityUtils.getScreenWidthPx(getContext());
        int height=DensityUtils.getScreenWidthPx(getContext());
        int minSize=width<height?width:height;

        minSize=minSize-minSize/8;
        LayoutParams bgImageParams=new LayoutParams(minSize,minSize);
        bgImageParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        bgImage.setLayoutParams(bgImageParams);
        LayoutParams conteneurParams=new LayoutParams(minSize,minSize);
        conteneurParams.addRule(CENTER_IN_PARENT,-1);
        conteneur.setLayoutParams(conteneurParams);
    }

    /**
     * A child added before conteneur is found is silently dropped.
     */
    @Override
    public void addView(View child) {
        if(conteneur != null){
            conteneur.addView(child);
        }
    }

    /**
     * Always returns true and never calls super, so children get no touches. Each ACTION_UP calls
     * the listener with a null view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_UP:
                if(listener != null){
                    listener.onClick(null);
                }
                break;
        }
        return true;
    }

    /**
     * Clears only the children inside conteneur; the inflated background image and container
     * remain.
     */
    public void removeAllViews() {
        if(conteneur != null){
            conteneur.removeAllViews();
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
       listener = l;
    }
}
