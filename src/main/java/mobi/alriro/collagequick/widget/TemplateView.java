/*
 * Shows a horizontal list of layout templates for the collage editor, applies the one the user
 * taps to the project and plays a short preview of it. A tap pauses playback, then through
 * disposeTack removes any previous preview observer, sets the template taken from TemplateManager
 * by position, and calls showPreAnim with that template's duration. showPreAnim rewinds to 0,
 * turns audio off through AudioDecodeExecutor, starts play and registers a PlayObserverX that
 * pauses and turns audio back on once the timestamp reaches the duration. playObserverX is the one
 * preview observer shared by these steps and by dispose, which turns audio on, pauses and detaches
 * it. setActivity and setMyProjectX must both run before the first tap, and setMyProjectX only
 * after construction, since it uses the adapter built in iniView.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.ffplayerlibx.player.AudioDecodeExecutor;
import biz.renvania.ffplayerlibx.player.MaterialPlayer;
import biz.renvania.ffplayerlibx.player.PlayObserverX;

import mobi.alriro.collagequick.tracks.DisposeTack;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.template.LayoutTemplate;
import mobi.alriro.collagequick.resource.TemplateManager;
import mobi.alriro.collagequick.resource.TemplateRes;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.widget.adapters.TemplateListAdapter;

public class TemplateView extends FrameLayout {
    private TemplateListAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CollageActivityX activity;
    private ClickBackListener clickBackListener ;
    /**
     * Observer of the preview now playing, or null when none runs; replaced on each tap and
     * cleared when the preview ends or on dispose.
     */
    private PlayObserverX playObserverX;
    private DisposeTack disposeTack;
    private MyProjectX myProjectX;
    private int mTouchSlop =  50;
    private int mLastMotionY = 0 ;
    /**
     * Shared between the events of one gesture on ll_back so onBack is not fired twice.
     */
    private boolean mBackFired = false;

    /**
     * Ends any running preview: audio is switched back on because showPreAnim turns it off, and
     * the preview observer is detached so it cannot pause the player later. Requires setActivity
     * to have been called.
     */
    public void dispose(){
        if(adapter != null) {
            adapter.dispose();
        }
        AudioDecodeExecutor.getAudioDecodeExecutor().setPlayAudio(true);
        VideoPlayViewX playView = activity.getPlayView();
        activity.pause();
        if(playView != null) {
            MaterialPlayer materialPlayer =
                    playView.getMaterialPlayView().getPlayer();
            if(playObserverX!=null) materialPlayer.delPlayObserver(playObserverX);
            this.playObserverX = null;
        }
    }

    public TemplateView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public TemplateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public interface ClickBackListener{
        void onBack();
    }

    public void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_template, this, true);
        // ll_back is made visible here whatever the layout sets.
        findViewById(R.id.ll_back).setVisibility(VISIBLE);
        // A tap on this view outside its clickable children acts as back.
        setOnClickListener(v->{
            if(clickBackListener != null){
                clickBackListener.onBack();
            }
        });
        TextView textView = findViewById(R.id.tv_title);
        CollageQuickApplication.setBoldFont(textView);
        // onBack fires once per gesture: on the first move past the 50 px slop, or else on up.
        findViewById(R.id.ll_back).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mLastMotionY = (int) event.getY();
                        mBackFired = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int deltaY = (int) (event.getY() - mLastMotionY);
                        if(!mBackFired && Math.abs(deltaY) > mTouchSlop){
                            mBackFired = true;
                            if(clickBackListener != null){
                                clickBackListener.onBack();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if(!mBackFired && clickBackListener != null){
                            clickBackListener.onBack();
                        }
                        return true;
                }
                return false;
            }
        });
        // The empty listener makes fl_all swallow its taps so they do not reach the back listener
        // on this view.
        findViewById(R.id.fl_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        adapter = new TemplateListAdapter(getContext());
        // The click is handled in a posted runnable, so the pause comes after the current touch
        // event; the template change and preview are then handed to disposeTack.
        adapter.setItemClickListener((v, itemView, position, id)->{
            post(()->{
                activity.pause();
                disposeTack.execute(()->{
                    VideoPlayViewX videoPlayViewX = activity.getPlayView();
                    MaterialPlayer materialPlayer =
                            videoPlayViewX.getMaterialPlayView().getPlayer();
                    // Without a player nothing is changed, not even the template.
                    if(materialPlayer==null)
                        return;
                    if(playObserverX!=null) {
                        materialPlayer.delPlayObserver(playObserverX);
                        playObserverX = null;
                    }
                    // The adapter position is used directly as the TemplateManager index, so both
                    // must list templates in the same order.
                    TemplateRes res = TemplateManager.getSingletManager(getContext()).getRes(position);
                    selectTemplate(res);
                    // The duration is read from the template just set, so selectTemplate must run
                    // first.
                    showPreAnim(myProjectX.getLayoutMaterial().getTemplate().getDuration());

                });
            });
        });
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        disposeTack = new DisposeTack();
    }

    /**
     * Stores the chosen template type on the project and then, if an activity is set, calls
     * putSaveMementos so the change is recorded after it is applied.
     */
    private void selectTemplate(TemplateRes res) {
      LayoutTemplate.TemplateType templateType =  res.getTemplateType();
        myProjectX.setLayoutTemplate(templateType);
        if(activity!=null) activity.putSaveMementos();
    }

    /**
     * Plays the project from time 0 until animDuration and pauses there. Returns early when the
     * project, play view or player is missing, or when animDuration is 0, in which case only the
     * old observer is detached.
     */
    private void showPreAnim(long animDuration) {
        VideoPlayViewX videoPlayViewX = activity.getPlayView();
        if(myProjectX == null || videoPlayViewX == null)
            return;
        // This pause and the play posted below go through the same view queue, so the pause runs
        // first.
        post(()-> {
            if(activity != null) {
                activity.pause();
            }
        });
        videoPlayViewX.seekPlayTime(0);
        MaterialPlayer materialPlayer =
                videoPlayViewX.getMaterialPlayView().getPlayer();
        if(materialPlayer==null) return;

        if(playObserverX!=null) materialPlayer.delPlayObserver(playObserverX);
        if(animDuration==0 ){
            return;
        }else{
            // plays the template preview once, then pauses at its end
            final PlayObserverX[] self = new PlayObserverX[1];
            playObserverX = playInfo ->{
                // With an animDuration of 3000, the first callback whose timestamp is 3000 or more
                // ends the preview.
                if(playInfo.getTimestamp()>=animDuration){
                    materialPlayer.delPlayObserver(self[0]);
                    // If a newer tap has already replaced playObserverX, this older observer must
                    // not clear it or pause the newer preview.
                    if(playObserverX != self[0]) return;
                    playObserverX = null;
                    post(()->{
                        if(activity != null) {
                            activity.pause();
                        }
                    });
                    AudioDecodeExecutor.getAudioDecodeExecutor().setPlayAudio(true);
                }
            };
            self[0] = playObserverX;
            materialPlayer.addPlayObserver(playObserverX);
            // Audio stays off while the preview plays; the end of the preview or dispose turns it
            // back on.
            AudioDecodeExecutor.getAudioDecodeExecutor().setPlayAudio(false);
            post(()->{
                if(activity != null) {
                    activity.play();
                }
            });
        }
    }

    public void setActivity(CollageActivityX activity) {
        this.activity = activity;
    }

    public void setClickBackListener(ClickBackListener clickBackListener) {
        this.clickBackListener = clickBackListener;
    }

    /**
     * Must be called after construction; highlights the project's current template by mapping its
     * type to a list index.
     */
    public void setMyProjectX(MyProjectX myProjectX){
        this.myProjectX = myProjectX;
        LayoutTemplate.TemplateType templateType = myProjectX.getLayoutMaterial().getTemplate().getType();
        int index = TemplateManager.getSingletManager(getContext())
                .getIndexByType(templateType);
        adapter.selectTemplate(index);
    }
}
