/*
 * Shows the magazine puzzle templates of one type in a grid and, when one is tapped, opens
 * GalleryActivity to pick photos for it. newInstance puts the type into the arguments.
 * onCreateView reads it back before initView builds the adapter. The click listener later reuses
 * the same type to look up the tapped template and to tell the gallery which type it came from.
 * mContext is set only in onActivityCreated and is read only inside the click listener.
 */
package mobi.alriro.collagequick.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.MagzinePuzzleManage;
import mobi.alriro.collagequick.resource.MagzinePuzzleManage.MagzinePuzzleType;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.widget.adapters.SelectMagzineAdapter;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class SelectMagzineFragment extends Fragment {
    private GridView gridView;
    private SelectMagzineAdapter selectMagzineAdapter;
    private Context mContext;
    /**
     * Used until onCreateView finds a type in the arguments; initView and the click listener both
     * read it.
     */
    private MagzinePuzzleType magzinePuzzleType= MagzinePuzzleType.FUNKY;
    /**
     * Numeric form of the type sent to the gallery; it is assigned on each click, not at
     * construction.
     */
    private int type= 0;

    public SelectMagzineFragment() {
    }

    public static SelectMagzineFragment newInstance(MagzinePuzzleType type){
        SelectMagzineFragment fragment= new SelectMagzineFragment();
        // The type is stored in the field and in the arguments bundle, so it survives recreation
        // of the fragment. If it is not set, it defaults to FUNKY.
        fragment.magzinePuzzleType= type;
        Bundle args = new Bundle();
        args.putSerializable("magzine_puzzle_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_select_magzine, container, false);
        Bundle args = getArguments();
        // The type has to be read here, before initView, because the adapter is built from it once
        // and is not rebuilt later.
        if (args != null && args.getSerializable("magzine_puzzle_type") != null) {
            magzinePuzzleType = (MagzinePuzzleType) args.getSerializable("magzine_puzzle_type");
        }
        initView(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext=getActivity();
    }

    private void initView(View view){
        gridView=(GridView) view.findViewById(R.id.grid_view);
        selectMagzineAdapter = new SelectMagzineAdapter(CollageQuickApplication.context, magzinePuzzleType);
        gridView.setAdapter(selectMagzineAdapter);
        // The horizontal padding is 1.5% of the screen height, truncated to int: a 1920 px tall
        // screen gives 28 px on each side.
        int w = (int) (ScreenInfoUtil.screenHeight(getActivity()) * 0.015f);
        gridView.setPadding(w, 0, w, 0);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used directly as the index into the manager for this type,
                // so the grid order has to match the manager's list.
                PuzzleRes puzzle = MagzinePuzzleManage.getSingletManager(CollageQuickApplication.context,magzinePuzzleType).getPuzzleRes(position);
                Intent intent = new Intent(mContext, GalleryActivity.class);
                intent.putExtra("select_id_key", position);
                // FUNKY maps to 0 and POSTER to 1; any other type leaves the value set by the last
                // click, which starts at 0.
                if(magzinePuzzleType==MagzinePuzzleType.FUNKY){
                    type=0;
                }else if(magzinePuzzleType==MagzinePuzzleType.POSTER){
                    type=1;
                }
                intent.putExtra("select_puzzle_type",type);//根据类型来确定选择用哪个管理类
                // The tapped template's image number is sent as the maximum picture count for the
                // gallery.
                intent.putExtra("max_select_pic_key", puzzle.getImageNumber());
                intent.putExtra("start_activity_key", 2);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (selectMagzineAdapter != null) {
            selectMagzineAdapter.onDestroy();
        }
        selectMagzineAdapter = null;
        gridView.setAdapter(null);
        if (gridView != null) {
            gridView = null;
        }
    }
}
