/*
 * Lets the user crop one image to a chosen shape and hands the result back to the caller. onCreate
 * reads the image URI and a ratio name from the launching intent, then iniActivity loads the
 * bitmap asynchronously, sets up the crop view for that ratio and wires the confirm and back
 * buttons. The cropped bitmap goes back through the static CroppedBitmapHolder.croppedBitmap field
 * (the one the scrapbook's BG_RESULT branch reads), not the intent, with result code 2.
 */
package mobi.alriro.collagequick.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.isseiaoki.simplecropview.CropImageView;

import holder.CroppedBitmapHolder;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.ScrapBookActivity.Ratio;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

import app.segment.BaseTask.BitmapLoader;
import crop.BitmapCropListener;

public class ScrapCutActivity extends FragmentActivityTemplate {
    /**
     * Set from the ratio name in onCreate; stays null when the name matches none of the three
     * handled values, which leaves the crop view's default mode in place.
     */
    private Ratio ratio;
    private String ratioName;
    private CropImageView cropImageView;
    private Uri imageUri;
    private FrameLayout btnOk;

    private void iniActivity() {
        btnOk = findViewById(R.id.btn_sticker_right);
        cropImageView = findViewById(R.id.cropImageView);
        if (imageUri != null) {
            // Decodes at half the configured image quality; the callback fills the crop view only
            // once loading finishes, so the view can be empty at first.
            BitmapLoader.loadBitmap(this, imageUri, SysConfig.getImageQuality() / 2, new BitmapCropListener() {
                @Override
                public void onBitmapCropFinish(Bitmap bitmap) {
                    cropImageView.setImageBitmap(bitmap);
                }
            });
        }
        cropImageView.setInitialFrameScale(1.0f);
        cropImageView.setBackgroundColor(Color.BLACK);
        if (ratio == Ratio.ONETOONE) {
            cropImageView.setCropMode(CropImageView.CropMode.CUSTOM);
        } else {
            // FILL maps to a 2:3 crop frame and FOURTOFIVE to 4:5.
            if (ratio == Ratio.FILL) {
                cropImageView.setCustomRatio(2, 3, 100);
            } else if (ratio == Ratio.FOURTOFIVE) {
                cropImageView.setCustomRatio(4, 5, 100);
            }
        }

        btnOk = findViewById(R.id.btn_sticker_right);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The crop is taken at click time, so the frame as the user last moved it is
                // applied; the empty intent only carries the result code.
                CroppedBitmapHolder.croppedBitmap = cropImageView.getCroppedBitmap();
                setResult(2, intent);
                finish();
            }
        });
        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_scrap_cut);
        Intent intent = getIntent();
        if (intent != null) {
            String uri = intent.getStringExtra("uri");
            if (uri != null) {
                imageUri = Uri.parse(uri);

            }
            ratioName = intent.getStringExtra("ratio");
            // Names are compared exactly, so the caller must send Ratio.name() values.
            if (ratioName.equals(Ratio.FILL.name())) {
                ratio = Ratio.FILL;
            } else if (ratioName.equals(Ratio.ONETOONE.name())) {
                ratio = Ratio.ONETOONE;
            } else if (ratioName.equals(Ratio.FOURTOFIVE.name())) {
                ratio = Ratio.FOURTOFIVE;
            }
        }
        iniActivity();
    }
}
