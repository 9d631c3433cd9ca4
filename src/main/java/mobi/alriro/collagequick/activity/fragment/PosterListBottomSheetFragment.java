/*
 * Shows a bottom sheet with a two-column grid of posters fetched from a Directus backend, filtered
 * in one of three modes chosen by the factory method. The modes are the first entries of the full
 * list, an explicit list of poster IDs, or posters carrying one tag. onCreateView builds the grid
 * and a DisposeTack, then calls loadPosters, which reads the mode from the arguments, fetches and
 * filters, and posts the result to the UI thread for updatePosterList. Tapping a poster hands it
 * to HomeActivity and dismisses the sheet. onStart makes the sheet full height and opens it half
 * expanded, and onDestroyView disposes the DisposeTack.
 */
package mobi.alriro.collagequick.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.directuslib.directus.DirectusClient;
import biz.renvania.directuslib.directus.model.HomePageContent;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.directuslib.directus.repository.HomeContentRepository;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import mobi.alriro.collagequick.tracks.DisposeTack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.HomeActivity;
import mobi.alriro.collagequick.activity.adapter.HomePosterCardAdapter;

/**
 * 海报列表的底部抽屉Fragment
 * 用于显示从Directus API加载的海报列表
 */
public class PosterListBottomSheetFragment extends BottomSheetDialogFragment {

    private static final String TAG = "PosterListBottomSheet";
    /**
     * Bundle keys written by the factory methods; loadPosters reads the source, tag and ID keys.
     */
    private static final String ARG_SECTION_ID = "section_id";
    private static final String ARG_SECTION_TITLE = "section_title";
    private static final String ARG_POSTER_IDS = "poster_ids";
    private static final String ARG_POSTER_SOURCE = "poster_source";
    private static final String ARG_TAG_ID = "tag_id";

    // 海报来源类型
    private static final String ARG_POSTER_SOURCE_LATEST = "latest";
    /**
     * Mode values stored under ARG_POSTER_SOURCE; loadPosters treats a missing key as manual.
     */
    private static final String ARG_POSTER_SOURCE_MANUAL = "manual";
    private static final String ARG_POSTER_SOURCE_TAG = "tag";

    /**
     * Number of leading entries that latest mode inspects; hidden or null ones are dropped, so the
     * grid may show fewer than 40.
     */
    private static final int LATEST_POSTER_COUNT = 40;

    private RecyclerView rvPosters;
    /**
     * Created on the first loaded result; later results go through updatePosters.
     */
    private HomePosterCardAdapter adapter;
    /**
     * Created in onCreateView before loadPosters uses it, and disposed in onDestroyView.
     */
    private DisposeTack disposeTack;

    /**
     * 创建新的Fragment实例
     * 
     * @param section  海报区块
     * @param posterIds 海报ID列表
     */
    public static PosterListBottomSheetFragment newInstance(HomePageContent.Section section, List<String> posterIds) {
        // Stores no source key, so loadPosters falls back to manual and this behaves like
        // newInstanceManual.
        PosterListBottomSheetFragment fragment = new PosterListBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_ID, section.getId());
        args.putString(ARG_SECTION_TITLE, section.getTitle());
        // A null ID list is stored as empty, which filterPostersById turns into an empty result.
        args.putStringArrayList(ARG_POSTER_IDS, posterIds != null ? new ArrayList<>(posterIds) : new ArrayList<>());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 创建显示最新海报的Fragment实例
     * 
     * @param section 海报区块
     */
    public static PosterListBottomSheetFragment newInstanceLatest(HomePageContent.Section section) {
        PosterListBottomSheetFragment fragment = new PosterListBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_ID, section.getId());
        args.putString(ARG_SECTION_TITLE, section.getTitle());
        args.putString(ARG_POSTER_SOURCE, ARG_POSTER_SOURCE_LATEST);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 创建显示指定海报列表的Fragment实例（手动关联）
     * 
     * @param section   海报区块
     * @param posterIds 海报ID列表
     */
    public static PosterListBottomSheetFragment newInstanceManual(HomePageContent.Section section, List<String> posterIds) {
        PosterListBottomSheetFragment fragment = new PosterListBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_ID, section.getId());
        args.putString(ARG_SECTION_TITLE, section.getTitle());
        args.putString(ARG_POSTER_SOURCE, ARG_POSTER_SOURCE_MANUAL);
        args.putStringArrayList(ARG_POSTER_IDS, posterIds != null ? new ArrayList<>(posterIds) : new ArrayList<>());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 创建显示指定标签海报的Fragment实例
     * 
     * @param section 海报区块
     * @param tagId   标签ID
     */
    public static PosterListBottomSheetFragment newInstanceWithTag(HomePageContent.Section section, String tagId) {
        PosterListBottomSheetFragment fragment = new PosterListBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_ID, section.getId());
        args.putString(ARG_SECTION_TITLE, section.getTitle());
        args.putString(ARG_POSTER_SOURCE, ARG_POSTER_SOURCE_TAG);
        // A null or empty tag id makes filterPostersWithTag return an empty list.
        args.putString(ARG_TAG_ID, tagId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 配置BottomSheet行为，设置默认半展开
     */
    private void configureBottomSheet() {
        Dialog dialog = getDialog();
        if (!(dialog instanceof BottomSheetDialog)) {
            return;
        }
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        View bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return;
        }

        // 设置BottomSheet的高度为MATCH_PARENT
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        if (layoutParams != null) {
            // Stretches the container to the parent's height so the sheet can expand to fill it.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(layoutParams);
        }

        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
        // Turning off fitToContents enables the half-expanded state; ratio 0.5 rests the sheet at
        // half the parent's height. skipCollapsed false keeps the collapsed state reachable when
        // dragging down.
        behavior.setFitToContents(false);
        behavior.setHalfExpandedRatio(0.5f);
        behavior.setSkipCollapsed(false);
        behavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
    }

    /**
     * 过滤出最新发布的海报并根据数量返回
     *
     * @param allPosters 全部海报列表
     * @param limit      需要返回的数量
     * @return 最新的海报列表
     */
    private List<Poster> filterLatestPosters(List<Poster> allPosters, int limit) {
        List<Poster> latestPosters = new ArrayList<>();
        if (allPosters == null) {
            return latestPosters;
        }

        // Keeps the first limit entries in the order the repository returned them, then drops null
        // or hidden ones. For example, 100 posters with 3 hidden among the first 40 gives 37.
        int size = Math.min(limit, allPosters.size());
        for (int i = 0; i < size; i++) {
            Poster poster = allPosters.get(i);
            if (poster != null && poster.isVisibleForUser()) {
                latestPosters.add(poster);
            }
        }
        return latestPosters;
    }

    /**
     * 根据ID列表从海报列表里匹配对应的海报对象
     */
    private List<Poster> filterPostersById(List<Poster> allPosters, List<String> posterIds) {
        List<Poster> filtered = new ArrayList<>();
        if (posterIds == null || posterIds.isEmpty() || allPosters == null) {
            return filtered;
        }

        // Output follows posterIds order, not repository order: IDs [b, a] over posters [a, b]
        // give [b, a]. Each ID takes its first visible match, so a repeated ID appears twice and
        // an ID with no visible match is skipped.
        for (String posterId : posterIds) {
            for (Poster poster : allPosters) {
                if (poster != null && TextUtils.equals(poster.getId(), posterId) && poster.isVisibleForUser()) {
                    filtered.add(poster);
                    break;
                }
            }
        }
        return filtered;
    }

    /**
     * 根据标签ID过滤海报
     */
    private List<Poster> filterPostersWithTag(List<Poster> allPosters,
                                              Map<String, List<String>> posterTagMap,
                                              String tagId) {
        List<Poster> filtered = new ArrayList<>();
        if (TextUtils.isEmpty(tagId) || allPosters == null) {
            return filtered;
        }

        // Output keeps repository order; posterTagMap maps a poster id to its tag ids, and posters
        // missing from the map are left out.
        for (Poster poster : allPosters) {
            if (poster == null || !poster.isVisibleForUser()) {
                continue;
            }
            List<String> posterTags = posterTagMap.get(poster.getId());
            if (posterTags != null && posterTags.contains(tagId)) {
                filtered.add(poster);
            }
        }

        return filtered;
    }

    /**
     * Runs on the main thread; it is skipped when the Activity is gone, because the load can
     * finish after the sheet's host is destroyed.
     */
    private void updatePosterList(List<Poster> posters) {
        if (getActivity() != null && !getActivity().isDestroyed()) {
            if (adapter == null) {
                // The adapter gets its own copy of the first result list.
                adapter = new HomePosterCardAdapter(getContext(), new ArrayList<>(posters),
                        poster -> onPosterClick(poster));
                rvPosters.setAdapter(adapter);
            } else {
                adapter.updatePosters(posters);
            }
        }
    }

    private void loadPosters() {
        if (getArguments() == null) {
            return;
        }

        // The fetch and filtering run inside disposeTack, and only the finished list returns to
        // the UI thread through runOnUiThread.
        disposeTack.execute(() -> {
            try {
                Context appContext = requireContext().getApplicationContext();
                DirectusClient directusClient = new DirectusClient(appContext, "https://material.posters.example/");
                // A new client and repository are built on every load; nothing is cached between
                // sheets.
                HomeContentRepository repository = new HomeContentRepository(directusClient);

                String posterSource = getArguments().getString(ARG_POSTER_SOURCE, ARG_POSTER_SOURCE_MANUAL);

                // An unrecognised source string leaves this list empty, and the empty list is
                // still posted, so the grid shows no posters.
                List<Poster> filteredPosters = new ArrayList<>();
                if (ARG_POSTER_SOURCE_LATEST.equals(posterSource)) {
                    List<Poster> allPosters = repository.getAllPosters();
                    filteredPosters = filterLatestPosters(allPosters, LATEST_POSTER_COUNT);
                } else if (ARG_POSTER_SOURCE_TAG.equals(posterSource)) {
                    String tagId = getArguments().getString(ARG_TAG_ID);
                    List<Poster> allPosters = repository.getAllPosters();
                    Map<String, List<String>> tagMap = repository.getPosterTagMap();
                    filteredPosters = filterPostersWithTag(allPosters, tagMap, tagId);
                } else if (ARG_POSTER_SOURCE_MANUAL.equals(posterSource)) {
                    ArrayList<String> posterIds = getArguments().getStringArrayList(ARG_POSTER_IDS);
                    List<Poster> allPosters = repository.getAllPosters();
                    filteredPosters = filterPostersById(allPosters, posterIds);
                }

                List<Poster> finalFilteredPosters = filteredPosters;
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    getActivity().runOnUiThread(() -> updatePosterList(finalFilteredPosters));
                }
            } catch (Exception ex) {
                Log.e(TAG, "Failed to load posters", ex);
            }
        });
    }

    private void onPosterClick(Poster poster) {
        // Clicks do nothing, and the sheet stays open, unless the host is HomeActivity.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).onPosterSelected(poster);
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poster_list_bottom_sheet, container, false);

        rvPosters = view.findViewById(R.id.rv_posters);
        View ivHandle = view.findViewById(R.id.iv_handle);
        if (getContext() != null) {
            view.setBackground(getContext().getDrawable(R.drawable.bg_bottom_sheet_rounded));
        }

        // 设置拖动手柄点击事件
        if (ivHandle != null) {
            ivHandle.setOnClickListener(v -> dismiss());
        }

        // 设置点击外部区域关闭
        View clickToDismiss = view.findViewById(R.id.click_to_dismiss);
        if (clickToDismiss != null) {
            clickToDismiss.setOnClickListener(v -> dismiss());
        }

        // 设置RecyclerView
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        rvPosters.setLayoutManager(layoutManager);

        // 初始化任务执行器
        disposeTack = new DisposeTack();

        // 从Directus加载海报
        loadPosters();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (disposeTack != null) {
            // Ties the load work to the view that created this executor, matching its creation in
            // onCreateView.
            disposeTack.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Configured here, where the dialog exists; it runs on every start, so the sheet goes back
        // to half expanded each time the fragment restarts.
        configureBottomSheet();
    }

}
