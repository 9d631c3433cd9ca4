/*
 * An overlay that shows download progress as a bar plus percentage text, with a cancel icon whose
 * action the caller supplies. All three constructors end in initView, which inflates the
 * downloading layout into this view and caches its children. Because of that, the setters work as
 * soon as the view exists.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import mobi.alriro.collagequick.R;

public class DownloadProgress extends ConstraintLayout {
    private ProgressBar mProgressBar;
    private TextView download_progress;
    private ImageView cancel_download;

    public DownloadProgress(Context context) {
        this(context, null);
    }

    public DownloadProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化控件
     * 获取控件实例
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.downloading, this, true);
        //添加根布局的点击事件，用于解决点击穿透的问题，即当进度条出来的时候手指触碰到底层布局时，其也会响应点击事件
        findViewById(R.id.root_layout).setOnClickListener((v)->{});
        mProgressBar =  findViewById(R.id.progress_bar);
        // After inflation the bar's progress drawable is replaced in code with progress_bg.
        Drawable draw = getResources().getDrawable(R.drawable.progress_bg);
        mProgressBar.setProgressDrawable(draw);
        download_progress = findViewById(R.id.download_progress);
        cancel_download = findViewById(R.id.cancel_download);
    }

    public void setCancelListener(View.OnClickListener listener){
        cancel_download.setOnClickListener(listener);
    }

    /**
     * Takes a percentage. The text shows it with a percent sign, so 42 becomes 42%, and the bar
     * gets the same raw value, so the bar's max decides how full it looks.
     */
    public void setProgress(int progress){
        download_progress.setText(progress+"%");
        mProgressBar.setProgress(progress);
    }

}
