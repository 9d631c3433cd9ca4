/*
 * Toolbar for the scratch template that works on the player's PlayMatrix and on the
 * ScratchTemplateLoader passed to the constructor. The zoom button switches the matrix between
 * scale 1 and the first value of the loader's touch scale range, then clears the activity's
 * material selection. Two buttons step the output count within 1 to 5, write each result into the
 * loader and notify the listener. A third button asks the listener to add media.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import player.PlayMatrix;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.loader.ScratchTemplateLoader;
import mobi.alriro.collagequick.view.VideoPlayViewX;

/**
 * 菜单栏视图
 */
public class ScratchBarView extends FrameLayout {
    private CollageActivityX activityX;
    private ScratchBarListener scratchBarListener;
    private VideoPlayViewX playViewX;
    private PlayMatrix playMatrix;
    private ScratchTemplateLoader loader;
    //数量的上下限与当前值
    private int minOutCount = 1;
    private int maxOutCount = 5;
    private int nowOutCount = 1;
    //数量显示文本
    private TextView outCountText;

    public ScratchBarView(CollageActivityX activity,VideoPlayViewX playViewX,ScratchTemplateLoader loader) {

        super(activity);
        activityX = activity;
        this.playViewX = playViewX;
        // The matrix is fetched once here, and every zoom press acts on this instance.
        this.playMatrix = playViewX.getPlayMatrix();
        this.loader = loader;
        iniView();
    }

    private void iniView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_scratch_bar, this, true);
        final ImageView imageZoom = (ImageView) findViewById(R.id.img_zoom);
        outCountText = findViewById(R.id.txt_out_count);
        findViewById(R.id.btn_zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is exact: only a scale of precisely 1 zooms in, and any other
                // scale resets to 1. The icon is switched to match.
                if (playMatrix.getScale() == 1f) {
                    float[] scale = loader.getTouchScaleRange(playViewX);
                    playMatrix.setScale(scale[0]);
                    imageZoom.setImageResource(R.mipmap.img_scratch_zoom_out);
                } else {
                    playMatrix.setScale(1f);
                    imageZoom.setImageResource(R.mipmap.img_scratch_zoom_in);
                }
                activityX.unSelectMaterial();
            }
        });

        nowOutCount = loader.getOutCount();
        outCountText.setText(nowOutCount + "");

        findViewById(R.id.btn_scratch_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the lower bound the count stays where it is, but updateOutCount still runs,
                // so the loader and listener receive the same value again; adding at 5 behaves the
                // same way.
                if (nowOutCount > minOutCount) {
                    nowOutCount--;
                }
                updateOutCount();
            }
        });

        findViewById(R.id.btn_scratch_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowOutCount < maxOutCount) {
                    nowOutCount++;
                }
                updateOutCount();
            }
        });

        findViewById(R.id.btn_add_media).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scratchBarListener != null) {
                    scratchBarListener.addMedia();
                }
            }
        });
    }

    /**
     * The loader is updated before the listener is told, so listener code that reads the loader
     * sees the new count.
     */
    private void updateOutCount(){
        loader.setOutCount(nowOutCount);
        if (scratchBarListener != null) {
            scratchBarListener.updateOutCount();
        }
        outCountText.setText(nowOutCount + "");
    }

    //设置监听
    public void setScratchBarListener(ScratchBarListener scratchBarListener) {
        this.scratchBarListener = scratchBarListener;
    }

    //点击事件监听
    public interface ScratchBarListener {
        void addMedia();
        void updateOutCount();
    }
}
