/*
 * Lets the user crop an incoming image with a rectangle or an SVG shape mask and returns the
 * result as a PNG file. The image comes either from an ACTION_SEND image intent or from a "uri"
 * string extra, and it is loaded into the crop view on the first resume. Tapping cutout crops
 * asynchronously to a square 60% of the screen width. handleCropResult then masks the bitmap by
 * the current crop shape and saves it on a background thread. Back on the main handler,
 * openActivity finishes with DIY_STICKER_RESULT plus the saved file name and a rectangle flag.
 */
package mobi.alriro.collagequick.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import util.DensityUtils;

import java.io.FileOutputStream;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.cutoutlayout.view.CropImage;
import mobi.alriro.cutoutlayout.view.CropImageView;
import mobi.alriro.cutoutlayout.widget.CutoutShapeLayout;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

import biz.renvania.ffplayerlibx.materials.utils.SvgPathShape;

import storage.FileUtil_r;

public class CutoutActivity extends FragmentActivityTemplate {
    /**
     * Result code passed to setResult in openActivity.
     */
    public static final int DIY_STICKER_RESULT = 4097;
    private Uri imageUri;
    private CropImageView mCropImageView;
    private LinearLayout btnCrop;
    private LinearLayout btnShape;
    private FrameLayout cutoutContent;
    private Handler handler = new Handler();
    private String cutoutImagePath;
    private CutoutShapeLayout shapeLayout;
    private String directory;
    /**
     * Guards onResume so the image is loaded into the crop view only once.
     */
    private boolean imageSet;
    /**
     * The shape picker is created lazily, once. Choosing item n loads the asset
     * shape/path/(n+1).xml, so item 0 maps to shape/path/1.xml, and sets it as the crop path.
     */
    private void addCutoutShape() {
        if (shapeLayout == null) {
            shapeLayout = new CutoutShapeLayout(this);
            cutoutContent.addView(shapeLayout);
            shapeLayout.setOnShapeItemClickListener((view, materialIndex, shape) -> {
                SvgPathShape pathShape = new SvgPathShape(this, "shape/path/" + (materialIndex + 1) + ".xml");
                pathShape.parsePath();
                mCropImageView.setShapePath(pathShape);
            });
        }
    }
    /**
     * Removes the shape picker and returns the crop to a rectangle. shapeLayout is then nulled, so
     * the next addCutoutShape builds a fresh picker.
     */
    private void delCutoutShape(){
        if(shapeLayout!=null){
            cutoutContent.removeView(shapeLayout);
            mCropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        }
        shapeLayout = null;
    }

    /**
     * A bitmap is produced only when the result has no URI. It is then reshaped by the current
     * crop shape: returned as is, oval-masked, or masked by the SVG path. If no bitmap results,
     * the method returns without saving or finishing.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        if (result.getError() == null) {
            Bitmap croppedImage = null;
            if (result.getUri() == null) {
                switch (mCropImageView.getCropShape()) {
                    case RECTANGLE:
                        croppedImage = result.getBitmap();
                        break;
                    case OVAL:
                        croppedImage = CropImage.toOvalBitmap(result.getBitmap());
                        break;
                    case SHAPE:
                        croppedImage = CropImage.toShapeBitmap(this, result.getBitmap(), mCropImageView.getShapePath());
                        break;
                }
            }
            if (croppedImage == null) {
                return;
            }
            // An immutable ARGB_8888 copy is handed to the save thread.
            Bitmap bmp = croppedImage.copy(Bitmap.Config.ARGB_8888, false);
            // The name comes from the current time in milliseconds. It is a bare file name that
            // FileUtil_r resolves, and the same string is returned to the caller as "imageUri".
            String path = "cutout_" + System.currentTimeMillis() + ".png";
            cutoutImagePath = path;
            // The PNG is written off the main thread. openActivity is posted back to the handler
            // only after saveBitmap returns.
            new Thread(()->{
                FileUtil_r.saveBitmap( this,path, bmp);
                handler.post(()->openActivity());
            }).start();
        } else {
            Log.e("AIC", "Failed to crop image", result.getError());
            Toast.makeText(
                            CutoutActivity.this,
                            "Image crop failed: " + result.getError().getMessage(),
                            Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void initView(){

        cutoutContent = findViewById(R.id.cutout_content);
        mCropImageView = findViewById(R.id.crop_image_view);
        FrameLayout btnCutoutBack = findViewById(R.id.btn_cutoutback);
        FrameLayout btnCutout = findViewById(R.id.btn_cutout);


        btnCrop = findViewById(R.id.btn_crop);
        btnShape = findViewById(R.id.btn_shape);
        btnCrop.setSelected(true);
        btnCrop.setOnClickListener(v -> {
            delCutoutShape();
            btnShape.setSelected(false);
            btnCrop.setSelected(true);
        });

        btnShape.setOnClickListener(v -> {
            addCutoutShape();
            btnShape.setSelected(true);
            btnCrop.setSelected(false);
        });

        btnCutoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("back", "onClick: ");
                CutoutActivity.this.finish();
            }
        });

        btnCutout.setOnClickListener(v -> {
            // The requested output is square, for example 1080 px of screen width gives 648 x 648.
            int width = (int) (DensityUtils.getScreenWidth(this) * 0.6f);
            int height = width;
            mCropImageView.cropImageAsync(width, height);
        });

        CollageQuickApplication.setMediumFont((TextView)findViewById(R.id.tv_crop));
        CollageQuickApplication.setMediumFont((TextView)findViewById(R.id.tv_mask));

        iniCropImage();
    }

    /**
     * Writes under a lock on the bitmap. PNG compression ignores the quality value of 90.
     * Exceptions are printed and otherwise swallowed.
     */
    private void putBitmapToPath(String path, Bitmap bitmap) {
        try {
            synchronized (bitmap) {
                FileOutputStream out = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The image-loaded callback is empty. Only crop completion is routed, to handleCropResult.
     */
    public void iniCropImage(){
        mCropImageView.setOnSetImageUriCompleteListener((view, uri, error) -> {
        });
        mCropImageView.setOnCropImageCompleteListener((view, result) ->
                handleCropResult(result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // An ACTION_SEND image without EXTRA_STREAM shows a warning and calls finish(), but
        // initView still runs afterwards. A send of any non-image type leaves imageUri null, so no
        // image is ever loaded.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri == null) {
                    Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } else {
            String uriString = intent.getStringExtra("uri");
            if (uriString != null) {
                imageUri = Uri.parse(uriString);
            }
        }
        initView();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();

        // The image is set on the first resume only.
        if (imageUri != null && !imageSet) {
            imageSet = true;
            mCropImageView.setImageUriAsync(imageUri);
        }
    }

    public void openActivity(){
        Intent intent = new Intent();
        // isRect is 1 for a rectangle crop and 0 for oval or shape. The "imageUri" extra holds the
        // saved file name, and it is added only when a crop was saved.
        intent.putExtra("isRect", mCropImageView.getCropShape() == CropImageView.CropShape.RECTANGLE ? 1 : 0);

        if(cutoutImagePath != null){
            intent.putExtra("imageUri", cutoutImagePath);
        }
        setResult(DIY_STICKER_RESULT, intent);
        finish();
    }
}
