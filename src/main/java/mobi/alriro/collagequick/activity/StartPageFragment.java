/*
 * Shows two asset images on a start page, loading them each time the fragment starts and passing
 * them to AssetBitmapLoader.recycleImage when it stops or is destroyed. onCreateView binds the two
 * ImageViews, and onStart, onStop and onDestroy then work on those cached views, so the bitmaps
 * are in use only while the fragment is started.
 */
package mobi.alriro.collagequick.activity;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import image.AssetBitmapLoader;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class StartPageFragment extends Fragment {

    private ImageView logoImage;
    private ImageView nameImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_page, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        logoImage = (ImageView) view.findViewById(R.id.logo_image);
        nameImage = (ImageView) view.findViewById(R.id.name_image);
    }

    @Override
    public void onDestroy() {
        AssetBitmapLoader.recycleImage(logoImage);
        AssetBitmapLoader.recycleImage(nameImage);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        Bitmap bgLogoBmp = null;
        Bitmap bgNameBmp = null;
        // Low-memory devices pass a sample factor of 2 to the sampled loader; others load the
        // full-size asset.
        if(CollageQuickApplication.isLowMemoryDevice) {
            bgLogoBmp = AssetBitmapLoader.loadBitmapSampled(getResources(), "home/QuickGrid.png", 2);
            bgNameBmp = AssetBitmapLoader.loadBitmapSampled(getResources(), "home/Pixelbox.png", 2);
        }else{
            bgLogoBmp = AssetBitmapLoader.loadBitmap(getResources(),"home/QuickGrid.png");
            bgNameBmp = AssetBitmapLoader.loadBitmap(getResources(),"home/Pixelbox.png");
        }

        // A load may yield null or an already recycled bitmap; either case leaves the view as it
        // was instead of showing an unusable bitmap.
        if (bgLogoBmp != null && !bgLogoBmp.isRecycled()) {
            logoImage.setImageBitmap(bgLogoBmp);
        }
        if (bgNameBmp != null && !bgNameBmp.isRecycled()) {
            nameImage.setImageBitmap(bgNameBmp);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Recycling here pairs with the loading in onStart, so each start reloads the images from
        // assets.
        AssetBitmapLoader.recycleImage(logoImage);
        AssetBitmapLoader.recycleImage(nameImage);
        super.onStop();
    }



}
