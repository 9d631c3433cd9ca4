/*
 * Lists the magazine templates grouped by theme in a vertical RecyclerView, and lets the user
 * unlock a locked template by buying pro or watching a rewarded ad. onCreateView first builds the
 * view and adapter, then fills the entity list from MagazinePuzzleManage with one entry per fixed
 * group name, then keeps the host as NewSelectMagazineActivity for the ad callback. The fragment
 * stays registered on the default EventBus from onCreate to onDestroy. A RefreshMagazineEvent
 * posted after an unlock marks the matching template usable and moves the adapter's selection to
 * its group.
 */
package mobi.alriro.collagequick.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.adapter.AllMagazineAdapter;
import mobi.alriro.collagequick.activity.adapter.MagazineAdapter;
import mobi.alriro.collagequick.bean.AllMagazineEntity;
import mobi.alriro.collagequick.event.RefreshMagazineEvent;
import mobi.alriro.collagequick.resource.MagazinePuzzleManage;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.widget.ShowBuyTemplatesDialog;

import org.greenrobot.eventbus.ThreadMode;

//完整的杂志模板列表
public class AllMagazineFragment extends Fragment {
    private View view;
    private RecyclerView rv_magazine_list;
    private List<AllMagazineEntity> list = new ArrayList<>();
    private AllMagazineAdapter adapter;
    /**
     * Set in onCreateView by casting the host, so the host must be a NewSelectMagazineActivity;
     * onWatchAdClick relies on it.
     */
    private NewSelectMagazineActivity activity;
    /**
     * Keeps the list from being filled twice when onCreateView runs again for the same fragment
     * instance, since the list and its entries outlive each view.
     */
    private boolean isFirstAdd = true;
    private MagazinePuzzleManage manager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册event
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all_magazine, container, false);

        // initView must run first, because initData reads manager and notifies the adapter, and
        // both are set in initView.
        initView();
        initData();


        //获取该Fragment宿主Activity
        activity = (NewSelectMagazineActivity) getActivity();

        return view;
    }

    private void initView() {
        manager = MagazinePuzzleManage.getSingletManager(getContext());
        rv_magazine_list = view.findViewById(R.id.rv_magazine_list);

        rv_magazine_list.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new AllMagazineAdapter(getActivity(), list);

        rv_magazine_list.setAdapter(adapter);

        adapter.setBuyMaterialListener(new MagazineAdapter.OnBuyMaterialClickListener() {
            @Override
            public void onBuyMaterialClick(PuzzleRes puzzleRes) {

                showBuyTemplateInfo(puzzleRes);

            }
        });
    }

    private void initData() {
        if (isFirstAdd) {
            isFirstAdd = false;

            // Entries appear in the order added here. The group key must equal each template's
            // group name exactly, case included: the world cup templates are grouped as
            // "worldcup". A group with no templates still gets an entry with an empty list.
            list.add(new AllMagazineEntity("Worldcup", getResListByGroupName("worldcup")));
            list.add(new AllMagazineEntity("Frame", getResListByGroupName("Frame")));
            list.add(new AllMagazineEntity("Love", getResListByGroupName("Love")));
            list.add(new AllMagazineEntity("Heart", getResListByGroupName("Heart")));
            list.add(new AllMagazineEntity("Heart 2", getResListByGroupName("Heart 2")));
            list.add(new AllMagazineEntity("Polaroid", getResListByGroupName("Polaroid")));
            list.add(new AllMagazineEntity("Film", getResListByGroupName("Film")));
            list.add(new AllMagazineEntity("Unique", getResListByGroupName("Unique")));
            list.add(new AllMagazineEntity("Translucent", getResListByGroupName("Translucent")));
            list.add(new AllMagazineEntity("Memorial", getResListByGroupName("Memorial")));
            list.add(new AllMagazineEntity("Love story", getResListByGroupName("Love story")));
            list.add(new AllMagazineEntity("Valentine's Day", getResListByGroupName("Valentine's Day")));
            list.add(new AllMagazineEntity("Magazine", getResListByGroupName("Magazine")));
            list.add(new AllMagazineEntity("Travel", getResListByGroupName("Travel")));
            list.add(new AllMagazineEntity("Spring", getResListByGroupName("Spring")));
            list.add(new AllMagazineEntity("Easter", getResListByGroupName("Easter")));
            list.add(new AllMagazineEntity("Holi", getResListByGroupName("Holi")));
            list.add(new AllMagazineEntity("Football", getResListByGroupName("Football")));
            list.add(new AllMagazineEntity("Graduation", getResListByGroupName("Graduation")));
            list.add(new AllMagazineEntity("Dad", getResListByGroupName("Dad")));
            list.add(new AllMagazineEntity("Baby", getResListByGroupName("Baby")));
            list.add(new AllMagazineEntity("Paris", getResListByGroupName("Paris")));
            list.add(new AllMagazineEntity("Creepy", getResListByGroupName("Creepy")));
            list.add(new AllMagazineEntity("Halloween", getResListByGroupName("Halloween")));
            list.add(new AllMagazineEntity("Christmas", getResListByGroupName("Christmas")));
            list.add(new AllMagazineEntity("Xmas", getResListByGroupName("Xmas")));
            list.add(new AllMagazineEntity("Jolly Santa", getResListByGroupName("Jolly Santa")));
            list.add(new AllMagazineEntity("2026", getResListByGroupName("2026")));
            list.add(new AllMagazineEntity("2025", getResListByGroupName("2025")));
            list.add(new AllMagazineEntity("Mommy", getResListByGroupName("Mommy")));
            // One notification covers all thirty entries added above.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 根据 组名 返回同组的模板
     */
    private List<PuzzleRes> getResListByGroupName(String groupName) {
        // Makes a single linear pass over all templates and keeps the manager's order. For
        // example, with templates grouped Love, Frame, Love, the call for "Love" returns the first
        // and third. TextUtils.equals treats two nulls as equal and never throws. No match gives
        // an empty list, never null.
        List<PuzzleRes> puzzleResList = new ArrayList<>();

        for (PuzzleRes puzzleRes : manager.getPuzzles()) {
            if (TextUtils.equals(groupName, puzzleRes.getGroupName())) {
                puzzleResList.add(puzzleRes);
            }
        }

        return puzzleResList;
    }

    private void showBuyTemplateInfo(PuzzleRes puzzleRes) {

        // A null template, or one without buy material, returns without showing a dialog.
        if (puzzleRes == null || puzzleRes.getBuyMaterial() == null) {

            return;
        }

        final ShowBuyTemplatesDialog dialog = new ShowBuyTemplatesDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.ActionSheetDialogStyle);

        Bundle bundle = new Bundle();
        bundle.putString("buy_matieral_type", puzzleRes.getBuyMaterial().getBuyName());
        // The cast is unchecked, so only OnLinePuzzleRes templates may reach this point; any other
        // type throws ClassCastException.
        OnLinePuzzleRes path = (OnLinePuzzleRes) puzzleRes;
        bundle.putString("path", path.getIconUrl());
        bundle.putBoolean("isFull", puzzleRes.isFullScreen());
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), "");

        // The listener is attached after show; the clicks it handles come from later user taps.
        dialog.setOnClickListener(new ShowBuyTemplatesDialog.OnClickListener() {
            @Override
            public void onOpenVipClick() {
                startActivity(new Intent(getActivity(), RecommendProActivity.class));
                dialog.dismiss();
            }

            @Override
            public void onWatchAdClick() {
                //播放激励广告
                activity.showReawrdAd(puzzleRes);
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //释放event
        EventBus.getDefault().unregister(this);
    }
    /**
     * Delivered on the main thread, the same thread that fills the list and drives the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshMagazineEvent refreshMagazineEvent) {

        // An empty list, as before the first onCreateView, ignores the event.
        if (list != null && list.size() > 0) {

            int size = list.size();

            for (int i = 0; i < size; i++) {
                // Read inside the loop but the same on every pass. "Heart" and "Heart 2" stay
                // distinct because the whole name must match.
                String groupName = refreshMagazineEvent.puzzleRes.getGroupName();
                // Entities are matched by their display name, ignoring case, so "Worldcup" finds
                // the templates grouped as "worldcup".
                if (list.get(i).getName().equalsIgnoreCase(groupName)) {
                    //查找到相应的entity
                    List<PuzzleRes> puzzleList = list.get(i).getList();
                    // Within the group, templates are matched by exact name. For example, an event
                    // for a Love template named X sets canUse on X inside entity 2 ("Love" is the
                    // third entry) and selects position 2.
                    for (int j = 0; j < puzzleList.size(); j++) {
                        if (TextUtils.equals(puzzleList.get(j).getName(), refreshMagazineEvent.puzzleRes.getName())) {
                            //查找到相应的puzzleRes
                            list.get(i).getList().get(j).setCanUse(true);
                            if (adapter != null) adapter.setSelectPosition(i);
                            // Only the first match is updated. A group or template name with no
                            // match leaves everything unchanged.
                            return;
                        }
                    }
                }
            }
        }
    }
}
