/*
 * Shows a panel where the user picks a transition effect from a horizontal list and sets one
 * shared transition duration with a seek bar, then rewrites the transition materials on the
 * project's video layer. Picking an item first removes every VideoTransMaterial. It then adds new
 * ones through the DisposeTack task: one fixed type, random types for SHUFFLE, or none for
 * NOFILTER. Finally it posts updateTrans to the listener. Releasing the seek bar applies the
 * chosen duration to every existing transition. The group tabs and the list's scroll position
 * follow each other both ways, and the tab listener is detached while the list scrolls so that tab
 * changes driven by the scroll do not scroll the list again.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.VideoTransMaterial;

import com.google.android.material.tabs.TabLayout;
import com.fentalix.onlinemusic.utils.LockLinearLayoutManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SlideProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.TransitionManager;
import mobi.alriro.collagequick.tracks.DisposeTack;
import mobi.alriro.collagequick.widget.adapters.TransAdapter;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class TransitionsView extends FrameLayout {
    private float DEFAULT_TRANS_DURATION  = 500F;

    private SlideProjectX projectX;
    private TextThumbSeekBar mSeekBar;

    private TransAdapter transAdapter;
    TextView minDurationTV;
    private TextView maxDurationTV;
    private RecyclerView transition_list;
    private TabLayout titleTab;
    private List<String> tabList;
    private TitleTabListener tabSelectedListener;
    private LockLinearLayoutManager lockLinearLayoutManager;
    private ImageView backImg;
    private TransitionListener transitionListener;

    private TransitionManager transitionManager;
    private Random random;
    private DecimalFormat formatter;
    private float minTransitionDuration = 0.2f;
    private float maxTransitionDuration = 5f;
    /**
     * Duration in seconds that is shared by the seek bar and both create methods, which multiply
     * it by 1000 to get milliseconds.
     */
    float currentTransitionDuration = 1;
/**
 * Every material edit in this view is passed to this task's execute, and any result the UI needs
 * is posted back to the view.
 */
DisposeTack transitionTask;
    public TransitionsView(Context context, SlideProjectX slideProjectX) {
        super(context);
        this.projectX = slideProjectX;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_trans_view, this, true);

        mSeekBar = (TextThumbSeekBar) findViewById(R.id.seek_bar);
        minDurationTV = (TextView) findViewById(R.id.min_duration);
        maxDurationTV = (TextView) findViewById(R.id.max_duration);
        transition_list = (RecyclerView) findViewById(R.id.transition_list);
        titleTab = (TabLayout) findViewById(R.id.transition_tab);
        backImg = (ImageView) findViewById(R.id.back);

        transitionManager = TransitionManager.getInstance(getContext());
        tabSelectedListener = new TitleTabListener();
        random = new Random();
        formatter = new DecimalFormat("#.#");
        transitionTask=new DisposeTack();
        // The order matters: initView creates transAdapter before initListener attaches to it, and
        // initTabLink fills tabList, which the adapter listener reads once the user selects an
        // item.
        initView(context);
        initListener();
        initTransDuration();
        initTabLink();
    }

    /**
     * Attached only when a transition already exists or the user picks an effect other than
     * NOFILTER; otherwise a no-op listener or none is installed.
     */
    private TextThumbSeekBar.OnIndicatorSeekBarChangeListener seekBarListener = new TextThumbSeekBar.OnIndicatorSeekBarChangeListener() {
        boolean isStartTouch;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, float progressFloat) {
            // Only drags by the user count, so the setProgress call in initTransDuration does not
            // overwrite currentTransitionDuration.
            if (isStartTouch) {
                // Progress is in tenths of a second, so progress 15 gives 1.5 s.
                float duration = (progress / 10.0f);

                BigDecimal decimal;
                // On O and later the bar has a minimum of 2, so progress maps directly to seconds;
                // earlier versions have no minimum, so the bar starts at 0 and 0.2 s is added
                // back, making progress 0 equal to 0.2 s.
                if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
                    decimal = BigDecimal.valueOf(duration);
                }else {
                    decimal = BigDecimal.valueOf(duration + 0.2f);
                }
                currentTransitionDuration = decimal.floatValue();
                minDurationTV.setText(duration+"s");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isStartTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isStartTouch = false;
            // Uses the same mapping on the final position; for example, progress 13 gives 1.3 s on
            // O and later and 1.5 s on earlier versions.
            currentTransitionDuration = (seekBar.getProgress() / 10.0f)
                    + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 0f : 0.2f);
            transitionTask.execute(()->{
                // changeTrans expects milliseconds.
                changeTrans(currentTransitionDuration * 1000);
            });
        }
    };

    private void initListener() {
        backImg.setOnClickListener(v -> {
            if (transitionListener != null) {
                transitionListener.onBack();
            }
        });

        // Handles an item choice: it selects the matching group tab, turns the duration controls
        // on or off, and rebuilds every transition.
        transAdapter.setListener((transRes, index, isEffect) -> {
            GPUFilterType type = transRes.getVideoTransType();
            String groupName = transRes.getGroupName();
            // title tab 与列表滚动联动
            for (int i = 0; i < tabList.size(); i++) {
                if (tabList.get(i).equals(groupName)) {
                    titleTab.selectTab(titleTab.getTabAt(i));
                    break;
                }
            }
            // NOFILTER dims the adjust panel and swaps in a listener that does nothing, so drags
            // cannot change any duration.
            if (type == GPUFilterType.NOFILTER) {
                findViewById(R.id.adjust_layout).setAlpha(0.3f);
                mSeekBar.setEnabled(false);
                mSeekBar.setOnSeekBarChangeListener(new TextThumbSeekBar.OnIndicatorSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, float progressFloat) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            } else {
                findViewById(R.id.adjust_layout).setAlpha(1f);
                mSeekBar.setEnabled(true);
                mSeekBar.setOnSeekBarChangeListener(seekBarListener);
            }
            transitionTask.execute(()->{
                // Clearing first means the new transitions replace the old set instead of stacking
                // on top of it.
                clearTrans();
                if (type == GPUFilterType.SHUFFLE) {
                    generateCreateTransitionMaterial();
                } else if (type == GPUFilterType.NOFILTER) {
                    // nothing to do
                } else {
                    createTransitionMaterial(transRes.getVideoTransType());
                }
                post(()->{
                    // Not null-checked, so setTransitionListener must be called before the user
                    // can pick an item.
                    transitionListener.updateTrans();
                });
            });

        });
    }

    //清除所有转场Transition
    private void clearTrans(){
        MaterialGroup videoTrack = projectX.getVideoLayer();
        // Copies the materials first, so deleting from videoTrack does not shift the indices of
        // the loop that is reading them.
        List<BaseMaterial> children=new ArrayList<>();
        for (int i = 0; i < videoTrack.getMaterialSize(); i++) {
            children.add(videoTrack.getMaterial(i));
        }
        for (BaseMaterial material : children) {
            if (material instanceof VideoTransMaterial) {
                videoTrack.delMaterial(material);
            }
        }
    }

    //为projectX创建（设置）转场TransactionMaterial，transRes为转场资源
    private void createTransitionMaterial(GPUFilterType transType) {
        if (transType == GPUFilterType.NOFILTER) return;
        if (projectX == null) return;

        // Automatic change notification is switched off for the whole batch of additions and
        // switched back on afterwards.
        projectX.disableAutoNotifyChange();

        MaterialGroup videoTrack = projectX.getVideoLayer();
        // Adds one transition per child, ending at the child's end; for example, a child ending at
        // 4000 ms with 1.0 s gives a transition from 3000 to 4000 ms.
        for (int i = 0; i < videoTrack.getChildSize(); i++) {
            BaseMaterial child = videoTrack.getChild(i);
            BaseMaterial transMaterial = new VideoTransMaterial(transType);
            float duration=currentTransitionDuration * 1000;
            transMaterial.setStartTime((long) (child.getEndTime() - duration));
            transMaterial.setEndTime(child.getEndTime());
            videoTrack.addMaterial(transMaterial);
        }

        projectX.enableAutoNotifyChange();

    }

    //随机设置各Media直接的转场方式
    private void generateCreateTransitionMaterial() {
        if (projectX == null) return;

        projectX.disableAutoNotifyChange();

        MaterialGroup videoTrack = projectX.getVideoLayer();
        for (int i = 0; i < videoTrack.getChildSize(); i++) {
            BaseMaterial child = videoTrack.getChild(i);

            // Picks a random index from 2 to count-1, so the first two resources are never chosen;
            // with a count of 10, nextInt(8) plus 2 gives 2 to 9. A count of 2 or less makes
            // nextInt throw IllegalArgumentException.
            TransRes transRes = transitionManager.getRes(generateRandomNumber(
                    transitionManager.getCount() - 2) + 2);
            BaseMaterial transMaterial = new VideoTransMaterial(transRes.getVideoTransType());
            float duration=currentTransitionDuration * 1000;
            transMaterial.setStartTime((long) (child.getEndTime() - duration));
            transMaterial.setEndTime(child.getEndTime());
            videoTrack.addMaterial(transMaterial);
        }

        projectX.enableAutoNotifyChange();
    }

    private int generateRandomNumber(int randomBound) {
        return random.nextInt(randomBound);
    }

    final void changeTrans(float durationMillis) {
        if (projectX == null) return;
        // The millisecond value is truncated to a long once, and every transition's override
        // lambda returns that same value.
        long duration=(long) durationMillis;

        projectX.disableAutoNotifyChange();

        MaterialGroup videoTrack = projectX.getVideoLayer();
        if (videoTrack == null) return;
        for (int j = 0; j < videoTrack.getMaterialSize(); j++) {
            BaseMaterial baseMaterial = videoTrack.getMaterial(j);
            if (baseMaterial instanceof  VideoTransMaterial) {
                VideoTransMaterial transMaterial = (VideoTransMaterial) baseMaterial;
                transMaterial.setDurationOverride(()->duration);
            }
        }
        // Runs as a second pass, so every transition has its duration override before any
        // adjustToNeighbor call runs.
        for (int j = 0; j < videoTrack.getMaterialSize(); j++) {
            BaseMaterial baseMaterial = videoTrack.getMaterial(j);
            if (baseMaterial instanceof  VideoTransMaterial) {//调整转场时长
                VideoTransMaterial transMaterial = (VideoTransMaterial) baseMaterial;
                transMaterial.adjustToNeighbor(duration);
            }
        }

        projectX.enableAutoNotifyChange();
        // Raises MATERIAL_CHANGE explicitly after notifications are switched back on; the create
        // paths rely on the listener's updateTrans instead.
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
    }

    private void initTabLink() {

        titleTab.addOnTabSelectedListener(tabSelectedListener);
        List<String> groupNames = new ArrayList<>();
        for (int i = 0; i < transitionManager.getCount(); i++) {
            groupNames.add(transitionManager.getRes(i).getGroupName());
        }
        // LinkedHashSet removes duplicate group names but keeps the order in which they first
        // appear, so groups A,A,B,A give the tabs A,B, and a tab's index matches its index in
        // tabList.
        tabList = new ArrayList<>(new LinkedHashSet<>(groupNames));

        for (int i = 0; i < tabList.size(); i++) {
            TabLayout.Tab tab = titleTab.newTab();
            titleTab.addTab(tab.setText(tabList.get(i).toUpperCase()));

        }

        transition_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Detached for the whole scroll so that the selectTab below does not scroll the
                // list again; it is attached again only once the scroll state becomes idle.
                titleTab.removeOnTabSelectedListener(tabSelectedListener);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (mLayoutManager == null) return;
                // The adapter position is used directly as an index into transitionManager,
                // because the adapter was built from that manager's resource list.
                int position = mLayoutManager.findFirstVisibleItemPosition();
                String groupName = transitionManager.getRes(position).getGroupName();
                for (int j = 0; j < tabList.size(); j++) {
                    if (tabList.get(j).equals(groupName)) {
                        titleTab.selectTab(titleTab.getTabAt(j));
                        break;
                    }
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    titleTab.addOnTabSelectedListener(tabSelectedListener);
                }
            }
        });
    }

    private void initTransDuration() {
        BaseMaterial videoTrack = projectX.getVideoLayer();
        // Does nothing when the video layer is missing or empty, which leaves the field defaults
        // and the seek bar untouched.
        if ((videoTrack!= null) && (videoTrack.getChildSize() > 0)) {
            BaseMaterial firstTransition = null;
            if(videoTrack.getMaterialSize()>0) {
                BaseMaterial mat = videoTrack.getMaterial(0);
                if (mat instanceof  VideoTransMaterial) {
                    firstTransition = mat;
                }
            }
            // The maximum is half the first child's length in seconds; for example, a 6000 ms
            // child gives 3 s.
            maxTransitionDuration = videoTrack.getChild(0).getDuration() / 2L/1000f;
            // Uses the length of the first material if it is a transition; otherwise uses half the
            // maximum, so 3 s gives 1.5 s.
            currentTransitionDuration = (firstTransition != null) ? firstTransition.getDuration()/1000f : maxTransitionDuration/2;
            minTransitionDuration = 0.2f;

            // Raises anything below 0.2 s to 0.2 s, the smallest duration the seek bar can
            // represent.
            if (currentTransitionDuration < 0.2f) {
                currentTransitionDuration = 0.2f;
            }
            // With no existing transition the controls stay dimmed and disabled, and no seek
            // listener is attached until an effect is picked.
            if (firstTransition == null) {
                findViewById(R.id.adjust_layout).setAlpha(0.3f);
                mSeekBar.setEnabled(false);
            } else {
                mSeekBar.setOnSeekBarChangeListener(seekBarListener);
            }

            minDurationTV.setText(formatter.format(currentTransitionDuration) + "s");
            maxDurationTV.setText(formatter.format(maxTransitionDuration) + "s");
            // With a 3 s maximum, O and later get a max of 30 and a min of 2; earlier versions get
            // a max of 28 and rely on the 0.2 s offset in the listener.
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
                mSeekBar.setMax((int) (maxTransitionDuration * 10));
                mSeekBar.setMin(2);
            }else {
                mSeekBar.setMax((int) (10.0 * (maxTransitionDuration - 0.2) ));
            }
            mSeekBar.setProgress((int) (currentTransitionDuration * 10.0f));
        }
    }

    private void initView(Context context) {
        // 阻止穿透
        findViewById(R.id.rl_transition).setOnClickListener(v -> {
        });

        minDurationTV.setTypeface(CollageQuickApplication.TimeFont);
        maxDurationTV.setTypeface(CollageQuickApplication.TimeFont);

        // The adapter uses the same resource list whose indices the tab code and the random picker
        // read from transitionManager.
        transAdapter = new TransAdapter(getContext(), TransitionManager.getInstance(context).getResList());

        lockLinearLayoutManager = new LockLinearLayoutManager(getContext());
        lockLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        transition_list.setLayoutManager(lockLinearLayoutManager);
        transition_list.addItemDecoration(new HorizontalItemDecoration(0,15,getContext()));

        transition_list.setAdapter(transAdapter);
    }

    public void setTransitionListener(TransitionListener transitionListener) {
        this.transitionListener = transitionListener;
    }

    /**
     * onBack is fired by the back image; updateTrans is posted after the transition materials have
     * been rebuilt.
     */
    public interface TransitionListener {
        void onBack();

        void updateTrans();
    }

    /**
     * When a tab is selected, finds the first resource in that tab's group and scrolls the list so
     * that item sits at the left edge.
     */
    private class TitleTabListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            for (int i = 0; i < transitionManager.getCount(); i++) {

                String groupName = transitionManager.getRes(i).getGroupName();

                if (tabList.get(tab.getPosition()).equals(groupName)) {
                    lockLinearLayoutManager.scrollToPositionWithOffset(i, 0);
                    break;
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }
}
