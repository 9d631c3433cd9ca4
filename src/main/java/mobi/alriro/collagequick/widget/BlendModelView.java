/*
 * Shows a horizontal strip of blend items with an opacity seek bar and a back handle for one
 * picture-in-picture material. The constructor inflates the views and wires the back gesture, but
 * setData does the binding. It builds the adapter for the material and links the seek bar to it.
 * Each seek change writes the opacity to the material and the adapter, records a keyframe when the
 * material has a keyframe layer, and notifies the project. Because setData creates the adapter, it
 * must run before release.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.onlinemusic.utils.LockLinearLayoutManager;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.keyframe.KeyframeLayerMaterial;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.resource.BlendMananger;
import mobi.alriro.collagequick.widget.adapters.BlendModelAdapter;

import app.material.PipMaterial;

import biz.renvania.ffplayerlibx.materials.utils.MaterialUtils;

public class BlendModelView extends FrameLayout {
    private RecyclerView recyclerView;
    private BlendModelAdapter adapter;
    private LockLinearLayoutManager lockLinearLayoutManager;
    private SeekBar seekBar;
    private FrameLayout seekLayout;
    private BlendMananger blendMananger;
    /**
     * Set to true by the first seek-bar change and never cleared here, so it reports whether any
     * opacity edit happened since setData.
     */
    private boolean isChange = false;
    private MyProjectX projectX;
    private LinearLayout ll_exit;

    /**
     * Assigned through setListener; while it is null, neither a drag nor a release on the back
     * handle does anything.
     */
    BlendModelViewListener listener;
    private int mLastMotionY = 0;//点击位置的Y
    private int mTouchSlop = 50;//手势的距离
    /**
     * Cleared on every down event and set when a drag fires onBack, so the release that ends that
     * drag does not call onBack a second time.
     */
    private boolean mBackFired = false;


    public interface BlendModelViewListener {
        void onBack();
    }


    public BlendModelView(@NonNull Context context) {
        super(context);
        iniView();
    }


    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_blend_model_bar, this, true);
        // The empty listener makes the root clickable, so taps on the bar are consumed instead of
        // reaching views behind it.
        findViewById(R.id.root_layout).setOnClickListener(v -> {

        });
        seekLayout = findViewById(R.id.seek_bar_layout);
        seekBar = findViewById(R.id.seek_bar);
        recyclerView = findViewById(R.id.recycler_view);
        lockLinearLayoutManager = new LockLinearLayoutManager(getContext());
        lockLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(lockLinearLayoutManager);
        blendMananger = BlendMananger.getInstance(getContext());
        ll_exit = findViewById(R.id.ll_back);

        // Returning true on down keeps the later move and up events coming. A vertical drag past
        // mTouchSlop (50 px) calls onBack once; otherwise the release calls it, so one gesture
        // produces one call.
        ll_exit.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 按下
                    mLastMotionY = (int) event.getY();//记录Y值
                    mBackFired = false;
                    return true;
                case MotionEvent.ACTION_MOVE: // 移动
                    // The difference is truncated before comparing, e.g. down at y=100 and move to
                    // 151.7 gives 51, which is past the 50 px slop.
                    int abs = Math.abs((int) (event.getY() - mLastMotionY));//绝对值
                    if (abs > mTouchSlop && !mBackFired) {//手势距离超过阈值时回调返回
                        if (listener != null) {
                            mBackFired = true;
                            listener.onBack();
                            return true;
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (listener != null && !mBackFired) {
                        listener.onBack();
                    }
                    return true;
                default:
                    break;
            }

            // Actions other than down, move and up, such as cancel, are not consumed.
            return false;
        });
    }

    private void updateText() {
    }

    public boolean isChange() {
        return isChange;
    }

    /**
     * The adapter only exists once setData has run, so this must be called after it.
     */
    public void release() {
        adapter.release();
    }

    public void setData(MyProjectX projectX, PipMaterial pipWrapper, PlayTime playTime) {
        this.projectX = projectX;
        adapter = new BlendModelAdapter(getContext(), projectX, pipWrapper);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(position -> {

        });
        // Material alpha in 0..1 becomes a percentage, e.g. 0.456 rounds to 46; the listener is
        // attached afterwards, so this call writes nothing back and leaves isChange false.
        seekBar.setProgress(Math.round(pipWrapper.getAlpha() * 100));
        updateText();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 46 gives an alpha of 0.46, while the adapter below receives the integer
                // percentage.
                float alpha = (float) seekBar.getProgress() / 100f;
                pipWrapper.setAlpha(alpha);
                adapter.setAlpha(seekBar.getProgress());
                KeyframeLayerMaterial keyframe = MaterialUtils.getKeyframeLayer(pipWrapper);
                if (keyframe != null) {
                    // The keyframe is stamped at the playTime passed to setData, not at any later
                    // playback position.
                    keyframe.addKeyframe(playTime);
                }
                projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                updateText();
                isChange = true;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        updateText();
    }

    public void setListener(BlendModelViewListener listener) {
        this.listener = listener;
    }


}
