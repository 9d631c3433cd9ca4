/*
 * Feeds a two-column home grid that shows either project drafts or finished videos, chosen by the
 * type field, from two lists handed in through setData. Binding a draft sizes its cell, wires the
 * tap, long press, check toggle and more menu, then queues runBuildDraft through disposeTack,
 * which reads the draft's modified time and newest memento and posts the label and thumbnail back
 * to the views. Video cells load their thumbnail and duration text directly while binding. User
 * actions are forwarded to the StudioAdapterListener. Apart from setData, the adapter changes its
 * lists only in addListItem and delListItem.
 */
package mobi.alriro.collagequick.mementos.ui;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import util.DensityUtils;
import mobi.alriro.collagequick.tracks.DisposeTack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.mementos.ProjectDraftX;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.widget.PopMenuMore;
import mobi.alriro.collagequick.widget.PopMenuMoreItem;
import mobi.alriro.collagequick.album.VideoItemInfo;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.Target;

/**
 * 草稿箱列表的适配器
 */
public class StudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values of type: DRAFT_TYPE makes the grid read draftList, STUDIO_TYPE makes it read
     * infoList, and any other value gives zero items.
     */
    public static final int DRAFT_TYPE = 1;
    public static final int STUDIO_TYPE = 2;
    /**
     * View type returned while the selected list is empty; it belongs to the same value space as
     * DRAFT_HOLDER and STUDIO_HOLDER, not to the menu ids.
     */
    public static final int PLACE_HOLDER = 7;
    //草稿上面的菜单
    private static final int DRAFTS_POP_COPY = 0;
    /**
     * Menu item ids given to PopMenuMoreItem and read back through menuItem.getId() in the
     * selection switch; they only need to differ from one another.
     */
    private static final int DRAFTS_POP_DELETE = 1;
    private static final int DRAFTS_POP_RENAME = 2;
    private static final int DRAFTS_POP_SHARE = 3;
    /**
     * View types produced by getItemViewType and matched in onCreateViewHolder, while
     * onBindViewHolder tells cells apart by holder class instead.
     */
    private static final int DRAFT_HOLDER = 4;
    private static final int STUDIO_HOLDER = 5;
    /**
     * Column count used in the itemSize formula.
     */
    private final int spanCount = 2;
    private final int spacingPx;//间距
    private final int sideMarginPx;//边框
    private final int itemSize;//草稿的高度
    private Context context;
    /**
     * formatter 视频的时长
     */
    private SimpleDateFormat formatter;//处理的视频时间格式 视频的时长分秒
    /**
     * bigFormatter 视频的时长时分秒
     */
    private SimpleDateFormat bigFormatter;

    /**
     * nameFormatter 视频的别名
     */
    private SimpleDateFormat nameFormatter;//给视频的名字 的格式
    private SimpleDateFormat lastFormatter;
    /**
     * studioAdapterListener 这个是控制跳转的接口
     */
    private StudioAdapterListener studioAdapterListener;
    private List<RecyclerView.ViewHolder> viewHolderList;
    private PopMenuMore mMenu;
    private int selectDraftPosition = -1;//选中的草稿的位置
    /**
     * draftList 草稿箱的list
     */
    private List<ProjectDraftX> draftList;

    /**
     * info 视频的list
     */
    private List<VideoItemInfo> infoList;

    /**
     * 执行后台任务
     */
    private DisposeTack disposeTack;


    /**
     * Handler() binds to the looper of the thread that builds the adapter, so disposeTack tasks
     * post their view work back to that thread.
     */
    private Handler handler;

    /**
     * glide的加载的方法
     */
    private RequestManager requestManager;

    /**
     * onStartCallback 启动回调
     */
    public OnStartCallback onStartCallback;
    public CreateQuickActions createQuickActions;
    private StartRestoreListener restoreListener;
    /**
     * Manage mode: when true, draft cells show the check control instead of the more button and
     * ignore plain taps.
     */
    private boolean isSelect;
    //默认草稿箱
    private int type = DRAFT_TYPE; //1：草稿   2：视频


    public StudioAdapter(Context context) {
        this.context = context;
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        // A duration is formatted as if it were an epoch time, so the zone must have zero offset
        // or a zone like +05:30 would shift the minutes; 75000 ms prints as 01:15.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        bigFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // Same zero offset for long videos, so 3725000 ms prints as 01:02:05.
        bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        nameFormatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US);
        lastFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        viewHolderList = new ArrayList<>();
        draftList = new ArrayList<>();
        infoList = new ArrayList<>();
        disposeTack = new DisposeTack();
        handler = new Handler();
        // Glide.with(context) ties loads to that context's lifecycle; this one manager both loads
        // and clears every thumbnail.
        requestManager = Glide.with(context);
        spacingPx = DensityUtils.dip2px(context, 10.0F);
        sideMarginPx = spacingPx;//边框
        // Splits the screen width into equal cells after two side margins and one gap between the
        // columns: with a 1080 px screen and spacingPx of 30, (1080 - 60 - 30) / 2 = 495. Integer
        // division drops an odd leftover pixel.
        itemSize = (DensityUtils.getScreenWidth(context) - sideMarginPx * 2 - spacingPx * (spanCount - 1)) / spanCount;
    }

    /**
     * Builds a fresh PopMenuMore for the tapped cell on every tap and replaces mMenu: drafts get
     * copy, rename and delete in that order, videos get share and delete, and any other holder
     * leaves the menu empty.
     */
    private void initMenu(final RecyclerView.ViewHolder holder) {
        List<PopMenuMoreItem> popMenuMoreItems = new ArrayList<>();
        final String deleteText = context.getResources().getString(R.string.draft_delete);
        final String shareText = context.getResources().getString(R.string.partake);
        final String renameText = context.getResources().getString(R.string.rename);
        final String copyText = context.getResources().getString(R.string.draft_copy);
        if (holder instanceof DraftHolder) {//是草稿箱的话那么上面有复制删除的按钮
            popMenuMoreItems.add(new PopMenuMoreItem(DRAFTS_POP_COPY, R.mipmap.img_home_draft_copy, copyText));
            popMenuMoreItems.add(new PopMenuMoreItem(DRAFTS_POP_RENAME, R.mipmap.img_home_draft_rename, renameText));
            popMenuMoreItems.add(new PopMenuMoreItem(DRAFTS_POP_DELETE, R.mipmap.img_home_draft_del, deleteText));
        } else if (holder instanceof StudioHolder) {//删除分享的两个按钮
            popMenuMoreItems.add(new PopMenuMoreItem(DRAFTS_POP_SHARE, R.mipmap.img_home_work_share, shareText));
            popMenuMoreItems.add(new PopMenuMoreItem(DRAFTS_POP_DELETE, R.mipmap.img_home_draft_del, deleteText));
        }

        mMenu = new PopMenuMore(context);
        mMenu.addItems(popMenuMoreItems);
        //当按钮被点击是返回的方法
        mMenu.setOnItemSelectedListener((menu, menuItem, adapterPosition) -> {
            // The position comes from getAbsoluteAdapterPosition at the moment the menu opened,
            // which is -1 (NO_POSITION) if the item was removed or not yet laid out.
            if (adapterPosition < 0) {// 防下标越界
                return;
            }
            ProjectDraftX draft = null;
            VideoItemInfo info = null;
            // Only the list that matches the current type is read, so draft stays null for videos
            // and info stays null for drafts; a position past the end leaves both null, and the
            // listener then receives null.
            if (type == DRAFT_TYPE) {//草稿的状态
                if (draftList != null) {
                    if (draftList.size() > adapterPosition) {
                        draft = draftList.get(adapterPosition);
                    }
                }
            } else if (type == STUDIO_TYPE) {
                if (infoList != null) {
                    if (infoList.size() > adapterPosition) {
                        info = infoList.get(adapterPosition);
                    }
                }
            }
            switch (menuItem.getId()) {
                case DRAFTS_POP_COPY:
                    if (studioAdapterListener != null) {
                        studioAdapterListener.onClickDraftCopy(StudioAdapter.this, draft);
                    }
                    break;
                case DRAFTS_POP_DELETE:
                    // Delete appears in both menus, so the branch follows the adapter type rather
                    // than the menu id; only the draft callback is given the position.
                    if (type == DRAFT_TYPE) {
                        if (studioAdapterListener != null) {
                            studioAdapterListener.onClickDraftDel(StudioAdapter.this, draft, adapterPosition);
                        }
                    } else if (type == STUDIO_TYPE) {
                        if (studioAdapterListener != null) {
                            studioAdapterListener.onClickVideoDel(StudioAdapter.this, info);
                        }
                    }
                    break;
                case DRAFTS_POP_RENAME:
                    if (studioAdapterListener != null) {
                        // Receives both values, and one of them is null depending on type; only
                        // the draft menu offers rename.
                        studioAdapterListener.onClickReName(draft, info);
                    }
                    break;
                case DRAFTS_POP_SHARE:
                    if (studioAdapterListener != null) {
                        studioAdapterListener.onClickVideoShare(info, adapterPosition);
                    }
                    break;
                default:
                    break;
            }

        });
    }

    /**
     * ActivityManager reports totalMem in bytes; two divisions by 1024 give whole MiB, so
     * 4294967296 bytes returns 4096.
     */
    public long getTotalRam() {//总内存，单位是M
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem / 1024 / 1024;
    }

    // 使用正则表达式判断是否为数字
    public boolean isNumeric(String str) {
        // matches() requires the entire string to be ASCII digits, any number of them; a sign,
        // decimal point or space makes it false. The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("[0-9]*");
        // Matcher对象
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    private void loadIcon(final ImageView thumbnailImg, final String videoPath) {
        try {
            // Glide decodes a frame from the video path. thumbnail(0.1f) first shows a tenth-size
            // version, RGB_565 uses two bytes per pixel instead of four, and the placeholder color
            // also serves as the error image.
            requestManager.load(videoPath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.1f)
                    .error(R.color.home_draft_placeholder_color)
                    .placeholder(R.color.home_draft_placeholder_color)
                    .apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                            // Returning false from both callbacks lets Glide go on to set the
                            // image or the error drawable itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {

                            return false;
                        }
                    })
                    .into(thumbnailImg);

        } catch (Exception e) {
            // into() throws when it is called off the main thread, so this is posted through
            // handler from runBuildDraft; any failure is printed and the cell keeps its current
            // image.
            e.printStackTrace();
        }
    }

    /**
     * Runs as a disposeTack task and reads the modified time and newest memento before touching a
     * view, then posts all view work. h.position is written just before the task is queued; if the
     * holder was reused meanwhile, say bound to 3 and then rebound to 9, the task for 3 sees 9 and
     * returns without painting stale data.
     */
    private void runBuildDraft(ProjectDraftX draft, DraftHolder holder, int position) {
        if (holder.position != position) {
            return;
        }
        final String draftTimeItem = draft.getFileLastModifiedTime(draft.getDraftPath());
        // Posted to the TextView so the text is set on the UI thread; a detached view holds the
        // action until it attaches.
        holder.time.post(() -> {//草稿箱的item时间的设置
            holder.time.setText(draftTimeItem);
        });
        final ProjectXMeo proMemo = draft.getNowMemento();//获取最新的草稿箱的内容
        final String videoPath;
        if (proMemo != null) {
            videoPath = proMemo.firstVideoPath();//视频的路径
        } else {
            videoPath = null;
        }
        handler.post(() -> {
            // Cancels any earlier Glide load into this view so a slower old request cannot
            // overwrite the new image.
            requestManager.clear(holder.thumbnail);
            // Three outcomes: a memento with a video path loads its frame, a memento without one
            // shows ic_works_shot, and no memento shows ic_works.
            if (proMemo != null) {
                setShowAnimToView(holder.time);//动画
                if (videoPath != null) {
                    loadIcon(holder.thumbnail, videoPath);
                } else {
                    holder.thumbnail.setImageResource(R.mipmap.ic_works_shot);
                }
            } else {
                holder.thumbnail.setImageResource(R.mipmap.ic_works);
                holder.thumbnail.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * loadAnimation returns a new instance each call; with no start time set, setAnimation plays
     * it when the view next draws, and clearing first drops any animation still attached.
     */
    private void setShowAnimToView(View v) {
        if (v == null) {
            return;
        }
        Animation show_anim = AnimationUtils.loadAnimation(context, R.anim.show_anim);
        v.clearAnimation();
        v.setAnimation(show_anim);
    }


    /**
     * Puts item at the top only when old is found in draftList by equals; old keeps its place, and
     * nothing happens if it is absent.
     */
    public void addListItem(ProjectDraftX old, ProjectDraftX item) {
        if (draftList != null) {
            int index = draftList.indexOf(old);
            if (index != -1) {
                draftList.add(0, item);
                notifyItemInserted(0);
            }
        }
    }

    /**
     * Removes the first element equal to videoItemInfo and reports that exact index so neighbours
     * animate; an absent item is ignored.
     */
    public void delListItem(VideoItemInfo videoItemInfo) {
        if (infoList != null) {
            int index = infoList.indexOf(videoItemInfo);
            if (index != -1) {
                infoList.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    /**
     * Same steps as the video overload, applied to draftList.
     */
    public void delListItem(ProjectDraftX draft) {
        if (draftList != null) {
            int index = draftList.indexOf(draft);
            if (index != -1) {
                draftList.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    //条目的数量
    @Override
    public int getItemCount() {
        if (type == DRAFT_TYPE) {
            return draftList.size();
        } else if (type == STUDIO_TYPE && infoList != null) {
            return infoList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The result depends on type and list size, not on position, so every cell of a non-empty
        // list shares one view type; any other type value yields 0.
        if (type == DRAFT_TYPE) {//草稿箱的情况下。
            if (draftList.size() == 0) {
                return PLACE_HOLDER;//显示占位圖
            }
            return DRAFT_HOLDER;
        } else if (type == STUDIO_TYPE && infoList != null) {
            if (infoList.size() == 0) {
                return PLACE_HOLDER;
            }
            return STUDIO_HOLDER;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DraftHolder) {//草稿箱的ViewHolder
            DraftHolder h = (DraftHolder) holder;
            //数据的bind
            final ProjectDraftX draft;
            if (draftList != null) {
                draft = draftList.get(position);
            } else {
                return;
            }
            if (draft == null) {
                return;
            }
            //视频的大小 设置
            final ViewGroup.LayoutParams itemLayoutParams = h.thumbnail.getLayoutParams();
            // Forced on each bind because a recycled view keeps whatever params it had before.
            itemLayoutParams.height = itemSize;
            h.thumbnail.setLayoutParams(itemLayoutParams);
            // Set on every bind since setSelect rebinds all cells through notifyDataSetChanged.
            if (isSelect) {
                h.moreActionView.setVisibility(View.GONE);
                h.ivCheck.setVisibility(View.VISIBLE);
            } else {
                h.moreActionView.setVisibility(View.VISIBLE);
                h.ivCheck.setVisibility(View.GONE);
            }
            // Taps are ignored in manage mode and inside XClickUtil's double-click window;
            // checkDamage runs inside disposeTack, and the resulting damage or edit callback is
            // posted back through handler.
            h.itemView.setOnClickListener(v -> {
                if (isSelect) {
                    return;
                }
                if (XClickUtil.isFastDoubleClick(v)) {
                    return;  //快速两次点击没效果
                }
                disposeTack.submit(() -> {
                    if (draft.checkDamage()) {//检测草稿是否受损
                        handler.post(() -> {
                            if (studioAdapterListener != null) {
                                studioAdapterListener.onClickDamageDraft(StudioAdapter.this, draft);
                            }
                        });
                    } else {
                        handler.post(() -> {
                            if (studioAdapterListener != null) {//点击草稿箱进入编辑界面。
                                studioAdapterListener.onClickDraftEdit(draft);
                            }
                        });
                    }
                });
            });
            h.moreActionView.setOnClickListener(view -> {//草稿item后面的btn 会出现复制，删除。
                // The menu opens with the holder's current adapter position rather than the bound
                // position, so inserts or removals made since binding do not point it at the wrong
                // item.
                initMenu(holder);
                if (mMenu != null) {
                    mMenu.showPopupWindow(view, holder.getAbsoluteAdapterPosition());
                }
            });
            // The icon mirrors the flag stored on the draft, so a rebind shows the state kept on
            // the model, not on the view.
            if (draft.isChecked()) {
                h.ivCheckImg.setImageResource(R.mipmap.ic_home_select2);// 点中的样式
            } else {
                h.ivCheckImg.setImageResource(R.mipmap.ic_home_select);
            }
            // Long press asks the listener to enter manage mode; returning true consumes the
            // gesture so no click follows it.
            h.itemView.setOnLongClickListener(view -> {
                if (studioAdapterListener != null) {//长按条目进入管理模式。
                    studioAdapterListener.onManageView();
                }
                return true;
            });
            // Flips the draft's flag, updates the icon, has the listener refresh the delete
            // button, then reports whether every draft in draftList is now checked: 3 of 3 checked
            // sends true, 2 of 3 sends false.
            h.ivCheck.setOnClickListener(view -> {//草稿箱被选中的时候
                if (draft.isChecked()) {//选中状态
                    draft.setChecked(false);
                } else {
                    draft.setChecked(true);
                }
                if (draft.isChecked()) {//选中状态
                    h.ivCheckImg.setImageResource(R.mipmap.ic_home_select2);
                } else {
                    h.ivCheckImg.setImageResource(R.mipmap.ic_home_select);
                }
                if (studioAdapterListener != null) {
                    studioAdapterListener.updateDeleteBtnStatus();
                }
                boolean isCheckAll = true;
                for (ProjectDraftX draftItem : draftList) {
                    if (!draftItem.isChecked()) {
                        isCheckAll = false;
                    }
                }
                if (isCheckAll) {
                    if (studioAdapterListener != null) {
                        studioAdapterListener.updateSelectStatus(true);
                    }
                } else {
                    if (studioAdapterListener != null) {
                        studioAdapterListener.updateSelectStatus(false);
                    }
                }
            });
            // Same flow as the listener above; a view keeps one click listener, so this later
            // assignment is the one in effect.
            h.itemView.setOnClickListener(v -> {
                if (isSelect) {
                    return;
                }
                if (XClickUtil.isFastDoubleClick(v)) {
                    return;
                }
                disposeTack.submit(() -> {
                    if (draft.checkDamage()) {
                        handler.post(() -> {
                            if (studioAdapterListener != null) {
                                studioAdapterListener.onClickDamageDraft(StudioAdapter.this, draft);
                            }
                        });
                    } else {
                        handler.post(() -> {
                            if (studioAdapterListener != null) {
                                studioAdapterListener.onClickDraftEdit(draft);
                            }
                        });
                    }
                });
            });

            // Recorded before queueing so runBuildDraft can tell whether the holder still shows
            // this position when its task runs.
            h.position = position;
            disposeTack.execute(() -> runBuildDraft(draft, h, position));
        } else if (holder instanceof StudioHolder) {
            StudioHolder h = (StudioHolder) holder;
            // Video cells do their loading during the bind itself: a Glide thumbnail and the
            // duration text.
            final VideoItemInfo info = infoList.get(position);
            final ViewGroup.LayoutParams itemLayoutParams = h.thumbnail.getLayoutParams();
            itemLayoutParams.height = itemSize;
            h.thumbnail.setLayoutParams(itemLayoutParams);
            loadIcon(h.thumbnail, info.getPath());
            // An hour or longer takes bigFormatter, since formatter's minutes wrap after an hour.
            h.time.setText((info.getDuration() < 3600000 ? formatter : bigFormatter).format(info.getDuration()));
            h.itemView.setOnClickListener(v -> {
                if (studioAdapterListener != null) {
                    studioAdapterListener.onClickPlayVideo(info);
                }
            });
            h.moreActionView.setOnClickListener(view -> {// opens the share and delete menu
                initMenu(holder);
                if (mMenu != null) {
                    mMenu.showPopupWindow(view, holder.getAbsoluteAdapterPosition());
                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // View.inflate with a null parent drops the layout's root params, so draft cells get
        // RecyclerView params with width itemSize here; video cells share the layout but get
        // default params from the layout manager.
        if (viewType == DRAFT_HOLDER) {//草稿箱的内容
            View view = View.inflate(viewGroup.getContext(), R.layout.item_activity_home_draft_new, null);
            DraftHolder holder = new DraftHolder(view);
            view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolderList.add(holder);
            return holder;
        } else if (viewType == STUDIO_HOLDER) {//视频的内容
            View view = View.inflate(viewGroup.getContext(), R.layout.item_activity_home_draft_new, null);
            StudioHolder holder = new StudioHolder(view);

            viewHolderList.add(holder);
            return holder;
        } else if (viewType == PLACE_HOLDER) {
            // Empty-state layout; onBindViewHolder matches only the other two holder classes, so
            // nothing is bound into it.
            View view = View.inflate(viewGroup.getContext(), R.layout.item_activity_home_placeholder, null);
            PlaceHolder holder = new PlaceHolder(view);
            viewHolderList.add(holder);
            return holder;
        }
        return null;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clearing the Glide request stops pending loads from reaching a view that will be rebound
        // and releases its image; exceptions are printed and ignored.
        super.onViewRecycled(holder);
        if (holder instanceof DraftHolder) {
            try {
                requestManager.clear(((DraftHolder) holder).thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (holder instanceof StudioHolder) {
            try {
                requestManager.clear(((StudioHolder) holder).thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCreateQuickActions(CreateQuickActions createQuickActions) {
        this.createQuickActions = createQuickActions;
    }

    /**
     * Replaces both lists by reference without notifying, so a refresh must follow for the grid to
     * show them.
     */
    public void setData(List<ProjectDraftX> draftList, List<VideoItemInfo> infoList) {
        this.draftList = draftList;
        this.infoList = infoList;
    }


    public void setOnStartCallback(OnStartCallback onStartCallback) {
        this.onStartCallback = onStartCallback;
    }


    public void setRestoreListener(StartRestoreListener restoreListener) {
        this.restoreListener = restoreListener;
    }

    /**
     * Rebinds every cell so each one swaps between the more button and the check control.
     */
    public void setSelect(boolean select) {
        isSelect = select;
        notifyDataSetChanged();
    }

    public void setStudioListener(StudioAdapterListener listener) {
        this.studioAdapterListener = listener;
    }

    public int getType() {
        return type;
    }

    /**
     * Changes which list and view types the adapter reports but does not notify, so a refresh must
     * follow for the grid to switch.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only forwards to the listener; the adapter's own state does not change.
     */
    public void updateManageStatus(boolean manage) {
        if (studioAdapterListener != null) {
            studioAdapterListener.updateManageStatus(manage);
        }
    }


    public interface CreateQuickActions {
        void onCreate(View view);
    }

    /**
     * Callbacks from cells and menus. Those fired by click, long-click and menu handlers run on
     * the UI thread, and the edit and damage callbacks are posted through handler after the check
     * in disposeTack.
     */
    public interface StudioAdapterListener {
        void onClickDraftCopy(StudioAdapter adapter, ProjectDraftX draft);

        void onClickDraftDel(StudioAdapter adapter, ProjectDraftX draft, int position);

        void onClickReName(ProjectDraftX draft, VideoItemInfo videoItemInfo);

        void onClickDraftEdit(ProjectDraftX draft);


        void onClickDamageDraft(StudioAdapter adapter, ProjectDraftX draft);

        void onClickInvalidDraft(StudioAdapter adapter, ProjectDraftX draft);

        void onClickPlayVideo(VideoItemInfo videoItemInfo);

        void onClickVideoDel(StudioAdapter adapter, VideoItemInfo videoItemInfo);


        void onClickVideoShare(VideoItemInfo videoItemInfo, int position);

        void onClickCreateVideo();

        void onManageView();

        void updateDrafts();

        void updateSelectStatus(boolean isSelect);

        void updateDeleteBtnStatus();

        void updateManageStatus(boolean manage);
    }

    public interface StartRestoreListener {
        void onClickRestore();
    }

    public interface OnStartCallback {
        void onCallback();
    }

    /**
     * Holds the views of item_activity_home_draft_new plus the position last bound, which
     * runBuildDraft compares against.
     */
    private static class DraftHolder extends RecyclerView.ViewHolder {
        //草稿的item
        ImageView thumbnail;
        TextView time;
        View moreActionView;
        ImageView ivCheckImg;// 选中控件
        View ivCheck; // 选中控件最大布局
        int position;//草稿的条目位置

        public DraftHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            time = itemView.findViewById(R.id.time);
            moreActionView = itemView.findViewById(R.id.moreActionView);

            ivCheckImg = itemView.findViewById(R.id.iv_check_img);
            ivCheck = itemView.findViewById(R.id.iv_check);

            thumbnail.setVisibility(View.VISIBLE);
            thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            thumbnail.setVisibility(View.VISIBLE);//视图的状态
        }
    }

    /**
     * Uses the same layout and view ids as DraftHolder but has no position field, since video
     * cells load during the bind.
     */
    private static class StudioHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView time;
        View moreActionView;
        ImageView ivCheckImg;// 选中控件
        View ivCheck; // 选中控件最大布局

        public StudioHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            time = itemView.findViewById(R.id.time);
            moreActionView = itemView.findViewById(R.id.moreActionView);

            ivCheckImg = itemView.findViewById(R.id.iv_check_img);
            ivCheck = itemView.findViewById(R.id.iv_check);

            thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

    }

    private class PlaceHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView iv;

        public PlaceHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.home_text_no_video);
            iv = itemView.findViewById(R.id.iv);
        }
    }
}
