/*
 * Lets the user set the volume of an audio source with a seek bar and leave the panel by touching
 * a back strip. setPart loads the source's volume onto the bar, then installs a listener. On every
 * progress change that listener turns the value into a 0 to 1 float, reports it to the
 * VolumeListener and refreshes the number text. When the finger lifts, the volume is written to
 * the one source, or to every video-layer material's audio when isAllPartChange is true. A touch
 * on the back strip calls onBack at most once, either after a vertical drag past the slop or on
 * release.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import audio.AudioSource;

import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.MyProjectX;

public class AudioVolumeAdjustView extends FrameLayout {
    private VolumeListener volumeListener;
    private SeekBar seekBar;
    /**
     * Last value computed in onProgressChanged; onStopTrackingTouch reads it, so the volume
     * written is the one shown at release.
     */
    private float audioVolume;

    private TextView opacityText;

    private LinearLayout ll_exit;//返回上层菜单条
    private boolean isChanged;//是否改变了音量
    private boolean isAllPartChange;//标识是否修改所有轨道的材料片段的音量

    public AudioVolumeAdjustView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public AudioVolumeAdjustView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_audio_volume_adjust, this, true);
        // An attached click listener makes the root clickable, so taps on the panel are consumed
        // here rather than reaching views behind it.
        this.findViewById(R.id.root_layout).setOnClickListener(v -> {

        });
        seekBar = findViewById(R.id.seek_bar);
        opacityText = findViewById(R.id.txt_opacity_number);

        ll_exit = findViewById(R.id.ll_back);
        ll_exit.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionY = (int) event.getY();
                    mBackFired = false;
                    // Claiming ACTION_DOWN is what lets the MOVE and UP events of the same gesture
                    // reach this listener.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Example: DOWN at y=200 and MOVE at y=260 gives 60 > 50, so onBack fires and
                    // the later UP is skipped. With no listener set, mBackFired stays false.
                    if (!mBackFired && Math.abs((int) (event.getY() - mLastMotionY)) > mTouchSlop) {
                        if (volumeListener != null) {
                            mBackFired = true;
                            volumeListener.onBack();
                            return true;
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!mBackFired && volumeListener != null) {
                        mBackFired = true;
                        volumeListener.onBack();
                        return true;
                    }
                    return true;
                default:
                    break;
            }
            // Actions not handled above, such as ACTION_CANCEL, are not consumed.
            return false;
        });
    }

    private void updateText() {
        if (null != seekBar) {
            opacityText.setText(String.valueOf(seekBar.getProgress()));
        }
    }

    public boolean isChanged() {
        return isChanged;
    }

    /**
     * A null source returns before anything changes, leaving the earlier listener and progress in
     * place. Example: volume 0.756 gives round(75.6) = 76; a muted source shows 0 whatever its
     * stored volume.
     */
    public void setPart(MyProjectX myProjectX, AudioSource AS) {
        if (AS == null) return;
        if (AS.isMute()) {
            seekBar.setProgress(0);
        } else {
            seekBar.setProgress(Math.round(AS.getVolume() * 100));
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 76 gives 0.76; reading the bar itself gives the same value as
                // the progress argument.
                audioVolume = seekBar.getProgress() / 100.0F;
                if (null != volumeListener) {
                    volumeListener.onAdjustVol(audioVolume);
                    volumeListener.updateMuteStatus(audioVolume);
                }

                updateText();
                // Nothing in this class clears this flag, so it stays true after the first change.
                isChanged = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isAllPartChange) {
                    // Sources with no audio are skipped through the null check. All of them
                    // receive the same audioVolume.
                    MaterialGroup materialGroup = myProjectX.getVideoLayer();
                    for (int n = 0; n < materialGroup.getChildSize(); n++) {
                        BaseMaterial part = materialGroup.getChild(n);
                        AudioSource ad = myProjectX.getAudioFromMaterial(part);
                        if (ad != null)
                            ad.setVolume(audioVolume);
                    }
                } else {
                    AS.setVolume(audioVolume);
                }
            }
        });
        // The setProgress above ran before this listener existed, so the text is refreshed here to
        // show the loaded value.
        updateText();
    }

    public interface VolumeListener {
        void onBack();

        void onAdjustVol(float volume);

        void updateMuteStatus(float volume);
    }


    public void setVolumeListener(VolumeListener listener) {
        this.volumeListener = listener;
    }

    /**
     * Gesture state for the back strip. The slop is a fixed 50 in event Y units, which are pixels.
     */
    private int mLastMotionY = 0;
    private boolean mBackFired;
    private int mTouchSlop = 50;

    public void showAllVolume() {

    }

    /**
     * If a listener from setPart is attached and the value changes, onProgressChanged runs: the
     * VolumeListener is notified and isChanged is set. No volume is written, because writing
     * happens only in onStopTrackingTouch.
     */
    public void setSeekBarProgress(int progress) {
        seekBar.setProgress(progress);
    }
}
