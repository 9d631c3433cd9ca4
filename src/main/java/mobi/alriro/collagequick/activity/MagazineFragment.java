/*
 * Shows one group's templates in a three-column grid and handles unlocking them. getInstance
 * stores the group name in the arguments, and onCreateView builds the adapter over the fragment's
 * own list, then fills that list once with MagazinePuzzleManage items of that group. Tapping a
 * locked item opens ShowBuyTemplatesDialog; its ad choice calls the host
 * NewSelectMagazineActivity, which posts RefreshMagazineEvent back to onEvent. The fragment is
 * registered with EventBus from onCreate to onDestroy.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.adapter.MagazineAdapter;
import mobi.alriro.collagequick.event.RefreshMagazineEvent;
import mobi.alriro.collagequick.resource.MagazinePuzzleManage;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.widget.ShowBuyTemplatesDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class MagazineFragment extends Fragment {

    private static final String GROUP_NAME="groupName";

    private View view;
    private RecyclerView rv_magazine_list;
    private MagazineAdapter adapter;
    /**
     * Tied to the fragment instance, not its view, so a recreated view gets a new adapter over the
     * same list, which is already filled.
     */
    private List<PuzzleRes> list=new ArrayList<>();
    /**
     * Makes initData fill the list only on the first onCreateView; a later view recreation would
     * otherwise append the group's items again.
     */
    private boolean isFirstAdd=true;
    private NewSelectMagazineActivity activity;

    /**
     * The group name goes into the arguments bundle, so it is still there when the system
     * recreates the fragment.
     */
    public static MagazineFragment getInstance(String groupName){

        MagazineFragment fragment=new MagazineFragment();

        Bundle bundle=new Bundle();
        bundle.putString(GROUP_NAME,groupName);
        fragment.setArguments(bundle);

        return fragment;

    }

    /**
     * Returns the index of the first item named name, or 0 when none matches, so a miss looks the
     * same as a match at index 0.
     */
    private int getPosition(String name){
        int position=0;

        int size=list.size();

        for(int i=0;i<size;i++){
            if(TextUtils.equals(name,list.get(i).getName())){
                position=i;
                break;
            }
        }
        return position;
    }

    /**
     * Keeps the manager's order. TextUtils.equals treats two nulls as equal, so a null groupName
     * selects items that have no group. Case is ignored, so the "Worldcup" tab finds the templates
     * grouped as "worldcup".
     */
    private List<PuzzleRes> getResListByGroupName(String groupName){
        List<PuzzleRes> list=MagazinePuzzleManage.getSingletManager(getActivity()).getPuzzles();
        List<PuzzleRes> newList=new ArrayList<>();

        for (PuzzleRes puzzleRes : list) {
            if(TextUtils.equals(groupName,puzzleRes.getGroupName())
                    || (groupName != null && groupName.equalsIgnoreCase(puzzleRes.getGroupName()))){
                newList.add(puzzleRes);
            }
        }
        return newList;
    }

    private void initData(){

        if(getArguments()==null)
            return;

        if(isFirstAdd){
            isFirstAdd=false;
        }else{
            return;
        }

        String groupName=getArguments().getString(GROUP_NAME);
        list.addAll(getResListByGroupName(groupName));
        adapter.notifyDataSetChanged();


    }

    private void initView(){

        // The host must be NewSelectMagazineActivity, or this cast throws; its showReawrdAd is
        // called later.
        activity = (NewSelectMagazineActivity) getActivity();
        rv_magazine_list = view.findViewById(R.id.rv_magazine_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rv_magazine_list.setLayoutManager(gridLayoutManager);
        adapter = new MagazineAdapter(getActivity(), list,true);
        rv_magazine_list.setAdapter(adapter);
        adapter.setOnBuyMaterialClickListener(new MagazineAdapter.OnBuyMaterialClickListener() {
            @Override
            public void onBuyMaterialClick(PuzzleRes puzzleRes) {
                showBuyTemplateInfo(puzzleRes);
            }
        });
    }

    /**
     * Does nothing for a null resource or one without buy material. The dialog gets the material
     * name, the icon URL of the OnLinePuzzleRes and the full-screen flag under these keys.
     */
    private void showBuyTemplateInfo(PuzzleRes puzzleRes){
        if (puzzleRes == null)
            return;
        if (null == puzzleRes.getBuyMaterial()) {
            return;
        }
        final ShowBuyTemplatesDialog dialog = new ShowBuyTemplatesDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.ActionSheetDialogStyle);
        Bundle bundle = new Bundle();
        bundle.putString("buy_matieral_type", puzzleRes.getBuyMaterial().getBuyName());
        bundle.putString("path", ((OnLinePuzzleRes)puzzleRes).getIconUrl());
        bundle.putBoolean("isFull",puzzleRes.isFullScreen());
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), "");
        dialog.setOnClickListener(new ShowBuyTemplatesDialog.OnClickListener() {
            @Override
            public void onWatchAdClick() {

                getPosition(puzzleRes.getName());

                // The host activity reports the unlock through RefreshMagazineEvent instead of
                // returning a result.
                activity.showReawrdAd(puzzleRes);

                dialog.dismiss();
            }

            @Override
            public void onOpenVipClick() {

                startActivity(new Intent(getActivity(),RecommendProActivity.class));

                dialog.dismiss();

            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view=inflater.inflate(R.layout.fragment_all_magazine,container,false);

        initView();
        initData();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Acts only if this list belongs to the event's group; every item was filtered by one group
     * name, so item 0 decides for the whole list. Each item with the event's name becomes usable
     * and has its download flag cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshMagazineEvent event){

        if(list!=null&&list.size()>0){

            boolean find=false;

            final int size = list.size();

            if(TextUtils.equals(list.get(0).getGroupName(),event.puzzleRes.getGroupName())){
                find=true;
            }

            if(find){

                for(int i = 0; i < size; i++){
                    if(TextUtils.equals(list.get(i).getName(),event.puzzleRes.getName())){
                                    list.get(i).setCanUse(true);
                                    ((OnLinePuzzleRes)list.get(i)).setDownload(false);
                                }
                }

                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }

            }
        }



    }

}
