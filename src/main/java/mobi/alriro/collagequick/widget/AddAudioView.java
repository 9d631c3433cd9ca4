/*
 * Shows a panel for choosing the project's background audio: online music, local music, sound
 * taken from a project material, or none. initData must run before any button or public method is
 * used, because activity and projectX stay null until then. Audio lives as AudioMaterial children
 * of the project's root material. Every add path clears the existing audio children, adds the new
 * material and stores it with setBgAudioMaterial, so the music button can add it back after "none"
 * has removed it. updateMusicState then reads the root's first audio child and switches the
 * selection markers and the music row to match.
 */
package mobi.alriro.collagequick.widget;

import biz.renvania.ffplayerlibx.medias.parts.AudioMediaPart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import audio.AudioSource;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import com.fentalix.onlinemusic.FindOnlineMusicActivity;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.activity.LocalMusicActivity;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.BGAudioMaterial;
import mobi.alriro.collagequick.materials.ExtractedAudioMaterial;
import mobi.alriro.ffplayerlib.resource.MusicRes;

import factory.MediaItemFactory;

public class AddAudioView extends FrameLayout {
    private Activity activity;
    private OnAddAudioListener onAddAudioListener;
    private BaseProjectX projectX;
    private AudioManager mAudioManager;
    private int lastVolume;
    private int frameNumber;
    private Handler handler = new Handler();

    public interface OnAddAudioListener {
        void back();

        void clickEdit();
    }

    private View musicLayout;
    private LinearLayout ll_back;
    private View selectView;

    /**
     * Minimum drag distance, in pixels, before a move on the back bar counts as a close gesture.
     */
    private int mTouchSlop = 50;
    private int mDownY = 0;
    /**
     * mDownY and mBackFired are reset on each ACTION_DOWN, so they only describe the gesture in
     * progress.
     */
    private boolean mBackFired;

    public AddAudioView(Context context) {
        super(context);
        iniView();
    }

    public AddAudioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public AddAudioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView();
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }


    /**
     * Uses the value 23 both as the gallery type extra and as the request code, so the host
     * activity's result handler can tell this request apart by its code.
     */
    private void clickAudioExtract() {
        Intent intent = new Intent(activity, MediaManageActivity.class);
        intent.putExtra("gallery_type_key", 23);
        activity.startActivityForResult(intent, 23);
    }

    /**
     * The layout is inflated with attachToRoot set to true, so its views become children of this
     * frame and the findViewById calls below can run on this view directly.
     */
    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_add_audio, this, true);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        TextView tv_add_music_txt = findViewById(R.id.add_music_txt);
        CollageQuickApplication.setBoldFont(tv_add_music_txt);
        ((TextView) findViewById(R.id.text_online)).setTypeface(CollageQuickApplication.TextFont);
        ((TextView) findViewById(R.id.text_local)).setTypeface(CollageQuickApplication.TextFont);
        ((TextView) findViewById(R.id.text_extract)).setTypeface(CollageQuickApplication.TextFont);
        ((TextView) findViewById(R.id.text_music)).setTypeface(CollageQuickApplication.TextFont);
        ((TextView) findViewById(R.id.text_none)).setTypeface(CollageQuickApplication.TextFont);
        musicLayout = findViewById(R.id.ll_music);

        // The online and local pickers both get the root material's duration as "video_time" and
        // both use request code 1. projectX must already be set by initData when either is
        // clicked.
        findViewById(R.id.btn_online).setOnClickListener((View view) -> {
            Intent intent = new Intent(activity, FindOnlineMusicActivity.class);
            intent.putExtra("video_time", projectX.getRootMaterial().getDuration());
            activity.startActivityForResult(intent, 1);
        });
        findViewById(R.id.btn_local).setOnClickListener((View view) -> {
            Intent intent = new Intent(activity, LocalMusicActivity.class);
            intent.putExtra("video_time", projectX.getRootMaterial().getDuration());
            activity.startActivityForResult(intent, 1);
        });

        // "None" removes the audio children but leaves the remembered background material in
        // place, so updateMusicState shows it as the previous-music row rather than hiding the
        // music layout.
        View.OnClickListener noneListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAllMusic();
                updateMusicState();
            }
        };
        findViewById(R.id.btn_none).setOnClickListener(noneListener);

        findViewById(R.id.btn_music).setOnClickListener((View view) -> {
            // A visible btn_music_select means audio is already on the root material, so a click
            // opens editing. Otherwise the click puts the remembered background material back.
            if (findViewById(R.id.btn_music_select).getVisibility() == View.VISIBLE) {
                if (onAddAudioListener != null) {
                    onAddAudioListener.clickEdit();
                }
            } else {
                clearAllMusic();
                AudioMaterial selectMaterial = projectX.getBgAudioMaterial();
                if (selectMaterial != null) {
                    projectX.getRootMaterial().addChild(selectMaterial);
                    // A MATERIAL_CHANGE event is raised only on this path, after the remembered
                    // material is added back.
                    projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
                    updateMusicState();
                }

            }
        });

        // Swiping down or releasing on the back bar closes the panel
        ll_back.setOnTouchListener(((v, event) -> {
            // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this
            // listener. Any other action falls to the default branch and returns false.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = (int) event.getY();
                    mBackFired = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // deltaY is measured from the ACTION_DOWN position, so a drag of more than 50
                    // px up or down closes the panel. back() fires once per gesture.
                    int deltaY = (int) (event.getY() - mDownY);
                    if (!mBackFired && Math.abs(deltaY) > mTouchSlop) {
                        if (onAddAudioListener != null) {
                            mBackFired = true;
                            onAddAudioListener.back();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release or cancel that never passed the slop, such as a plain tap, also
                    // closes the panel. If the listener is null nothing fires, and mBackFired
                    // stays false.
                    if (!mBackFired && onAddAudioListener != null) {
                        onAddAudioListener.back();
                        return true;
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }));
    }

    /**
     * Stores the host activity and project, then syncs the panel with any audio the project
     * already holds.
     */
    public void initData(Activity activity, BaseProjectX projectX) {
        this.activity = activity;
        this.projectX = projectX;

        updateMusicState();
    }

    public void setOnAddAudioListener(OnAddAudioListener onAddAudioListener) {
        this.onAddAudioListener = onAddAudioListener;
    }

    /**
     * Returns early without changes if either the music or the project is missing. Existing audio
     * is cleared before the new material is built. So if the factory returns null or a material
     * with no media part, the project is left with no audio and the panel is not refreshed.
     */
    public void addMusicMaterial(MusicRes musicRes) {
        if (musicRes == null || projectX == null) {
            return;
        }
        clearAllMusic();
        // For example, start 5000 and end 20000 give a duration of 15000. The factory then gets 0
        // and 15000, followed by 5000 and 20000.
        long duration = musicRes.getEndTime() - musicRes.getStartTime();
        BaseMaterial music = MediaItemFactory.create(musicRes.getMusicNativePath(), 0, duration, musicRes.getStartTime(), musicRes.getStartTime() + duration, musicRes.getMusicName(), musicRes.getMusicAuthor());
        if (music != null) {
            MediaPart audioMediaPart = music.getMediaPart();
            if (audioMediaPart != null) {
                BGAudioMaterial audioMaterial = new BGAudioMaterial();
                AudioMediaPart audioProperty = new AudioMediaPart(audioMediaPart.getMediaPath(), audioMediaPart.getMediaStart(), audioMediaPart.getMediaEnd());
                // The music's sound part (with its name) goes along as the part's child, where
                // getAudioFromMaterial and the exporter look for a material's sound.
                audioProperty.addChildPart(audioMediaPart);
                audioMaterial.setMediaPart(audioProperty);
                // The material's start and end on the project come from the part the factory
                // built, not from musicRes directly.
                audioMaterial.setStartTime(audioMediaPart.getStartTime());
                audioMaterial.setEndTime(audioMediaPart.getEndTime());

                projectX.getRootMaterial().addChild(audioMaterial);
                projectX.setBgAudioMaterial(audioMaterial);

                updateMusicState();
            }
        }
    }


    /**
     * A null material is ignored. The host activity is used for the toast, so initData must have
     * run.
     */
    public void addExtractMusic(BaseMaterial sourceMaterial) {
        if (sourceMaterial != null) {
            AudioSource audioProperty = projectX.getAudioFromMaterial(sourceMaterial);
            // This returns before clearAllMusic, so a material with no sound leaves the current
            // music untouched.
            if (audioProperty == null) {
                Toast.makeText(activity, "This material does not support import", Toast.LENGTH_SHORT).show();
                return;
            }
            // The extracted audio is placed from 0 to the source's length. A source span of 2000
            // to 9000 gives 0 to 7000.
            long duration = audioProperty.getEndTime() - audioProperty.getStartTime();
            String path = audioProperty.getMediaPath().getPath();
            // The display name is the last path segment: "/a/b/clip.mp4" gives "clip.mp4".
            String[] split = path.split("/");
            String name = split[split.length - 1];
            ExtractedAudioMaterial material = new ExtractedAudioMaterial();
            AudioMediaPart audioMediaPart = new AudioMediaPart(audioProperty.getMediaPath(), audioProperty.getMediaStart(), audioProperty.getMediaEnd());
            audioMediaPart.addChildPart(audioProperty);
            material.setMediaPart(audioMediaPart);
            audioProperty.setName(name);
            material.setStartTime(0);
            material.setEndTime(duration);
            clearAllMusic();
            projectX.getRootMaterial().addChild(material);
            projectX.setBgAudioMaterial(material);

            updateMusicState();
        }
    }


    /**
     * Removes every AudioMaterial child of the root material. After a delete, the children after
     * it move down one index, so i is stepped back. Without that, the second of two adjacent audio
     * children would be skipped. The remembered background material is not touched.
     */
    public void clearAllMusic() {
        BaseMaterial rootMaterial = projectX.getRootMaterial();
        for (int i = 0; i < rootMaterial.getChildSize(); i++) {
            BaseMaterial child = rootMaterial.getChild(i);
            if (child instanceof AudioMaterial) {
                rootMaterial.delChild(child);
                i--;
            }
        }
    }

    /**
     * The first AudioMaterial child found decides the state. With one, the added-music row and
     * music marker show. With none but a remembered background material, the previous-music row
     * and none marker show. With neither, the music layout is hidden.
     */
    public void updateMusicState() {
        BaseMaterial rootMaterial = projectX.getRootMaterial();


        AudioMaterial selectMaterial = null;
        for (int i = 0; i < rootMaterial.getChildSize(); i++) {
            BaseMaterial child = rootMaterial.getChild(i);
            if (child instanceof AudioMaterial) {
                selectMaterial = (AudioMaterial) child;
                break;
            }
        }

        if (selectMaterial != null) {
            musicLayout.setVisibility(VISIBLE);
            ((TextView) musicLayout.findViewById(R.id.text_music)).setText(projectX.getAudioFromMaterial(selectMaterial).getName());

            // Each fade is attached before the visibility change, so the view animates in or out
            // as it appears or disappears. clearAnimation drops any animation left from an earlier
            // call first.
            setFadeShowAnimToView(findViewById(R.id.fl_added_music));
            findViewById(R.id.fl_added_music).setVisibility(VISIBLE);
            setFadeHideAnimToView(findViewById(R.id.fl_previous_music));
            findViewById(R.id.fl_previous_music).setVisibility(GONE);

            findViewById(R.id.btn_music_select).setVisibility(VISIBLE);
            findViewById(R.id.btn_none_select).setVisibility(GONE);

        } else {
            AudioMaterial preMaterial = projectX.getBgAudioMaterial();
            findViewById(R.id.btn_none_select).setVisibility(VISIBLE);
            findViewById(R.id.btn_music_select).setVisibility(GONE);

            if (preMaterial != null) {
                musicLayout.setVisibility(VISIBLE);

                setFadeHideAnimToView(findViewById(R.id.fl_added_music));
                findViewById(R.id.fl_added_music).setVisibility(GONE);
                setFadeShowAnimToView(findViewById(R.id.fl_previous_music));
                findViewById(R.id.fl_previous_music).setVisibility(VISIBLE);

                ((TextView) musicLayout.findViewById(R.id.text_music)).setText(projectX.getAudioFromMaterial(preMaterial).getName());

            } else {
                musicLayout.setVisibility(GONE);
            }
        }
    }

    private void setShowAnimToView(View view) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.up_show_anim);
        view.clearAnimation();
        view.setAnimation(animation);
    }

    /**
     * The null check lets callers pass findViewById results directly, even if a view is absent
     * from the layout.
     */
    private void setFadeShowAnimToView(View view) {
        if (view == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.show_anim);
        view.clearAnimation();
        view.setAnimation(animation);
    }

    private void setFadeHideAnimToView(View view) {
        if (view == null) {
            return;
        }
        Animation animationHide = AnimationUtils.loadAnimation(getContext(), R.anim.hide_anim);
        view.clearAnimation();
        view.setAnimation(animationHide);
    }
}
