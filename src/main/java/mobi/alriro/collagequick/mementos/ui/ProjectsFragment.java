/*
 * Shows the saved collage drafts in a two-column grid, with a select mode for bulk deletion,
 * per-item actions through StudioAdapter's listener, and a restore path that copies drafts from a
 * shared folder tree into the app's draft folder. The views are wired in onCreateView, but the
 * adapter and the first draft scan are deferred by 200 ms. Draft scans, select-state changes and
 * restore copies run through the host HomeActivity's getDisposeTack() executor. Their UI updates
 * are posted back through handler or recyclerView.post. The drafts list is replaced as a whole on
 * each scan and is shared by select-all, bulk delete, rename and the delete-button styling. Select
 * mode is tracked by the bottom bar's visibility together with selectFlag.
 */
package mobi.alriro.collagequick.mementos.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.player.AppContext;

import util.DensityUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.HomeActivity;
import mobi.alriro.collagequick.mementos.ProjectDraftX;
import mobi.alriro.collagequick.mementos.ProjectDraftXManager;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.widget.PopMenuMore;
import mobi.alriro.collagequick.widget.PopMenuMoreItem;
import mobi.alriro.collagequick.album.VideoItemInfo;

public class ProjectsFragment extends Fragment {
    private View rootView;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it;
     * callbacks from the executor and from ProjectDraftXManager use it to get back to the views.
     */
    Handler handler = new Handler();
    //目录项列表
    private List<ProjectDraftX> drafts = new ArrayList<>();
    RecyclerView recyclerView;
    private StudioAdapter studioAdapter;
    /**
     * Formats durations in GMT so a millisecond count is not shifted by the device's offset:
     * 75,000 ms formats as 01:15; bigFormatter does the same with an hours field.
     */
    @SuppressLint({"InvalidAnalyticsName", "Range"})
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;
    /**
     * The bottom-bar views below are looked up in createStudioAdapter, not initView, so they stay
     * null until the delayed setup has run; onSelectListView and the listener callbacks assume it
     * has.
     */
    private LinearLayout bottomSelectLL;
    private LinearLayout bottomSelect;
    /**
     * True while the select-all button has marked every draft checked; showHomeMenu resets it.
     */
    private boolean selectFlag;
    ImageView selectAllImage;
    LinearLayout delete;
    TextView deleteTV;
    ImageView bottomDelete;

    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    public final static long ONE_DAY = 24 * 3600_000L;
    private PopMenuMore mMenu;
    private boolean isShowPermissions = false;

    /**
     * Builds the fragment with an empty argument bundle.
     */
    public static ProjectsFragment newInstance() {
        ProjectsFragment fragment = new ProjectsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable
    View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are inflated and wired first; the adapter and the first draft scan wait 200 ms on
        // handler.
        rootView = inflater.inflate(R.layout.fragment_projects, container, false);
        initView();
        initListener();
        initMenu();
        //限制延时初始化主要数据
        handler.postDelayed(() -> {
            //初始化页面需要的adapter
            createStudioAdapter();
            // Checked after the adapter step because the fragment may have been detached during
            // the delay; the scan runs on the activity's executor with restoreDraft false, which
            // means a local folder scan.
            if (getHomeActivity() == null) return;
            //检查更新草稿列表数据
            getHomeActivity().getDisposeTack().execute(() -> updateDraftAndStudios(false));
        }, 200);

        return rootView;
    }

    /**
     * Creates the adapter in draft mode and wires the bottom selection bar; does nothing if the
     * host activity is gone or going, which leaves studioAdapter null so setStudioList skips later
     * list updates.
     */
    private void createStudioAdapter() {
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        studioAdapter = new StudioAdapter(getContext());
        studioAdapter.setType(StudioAdapter.DRAFT_TYPE);
        studioAdapter.setStudioListener(listener);
        bottomSelectLL = findViewById(R.id.bottom_select_ll);
        bottomSelect = findViewById(R.id.bottom_select);
        selectAllImage = findViewById(R.id.select_all);
        delete = findViewById(R.id.delete);
        deleteTV = findViewById(R.id.delete_tv);
        bottomDelete = findViewById(R.id.bottom_delete);
        // Bulk delete: gathers the checked drafts and asks for confirmation only when at least one
        // is checked; with none checked the tap does nothing.
        delete.setOnClickListener(view -> {
            List<ProjectDraftX> listDelDrafts = new ArrayList<>();
            final List<ProjectDraftX> drafts = getDrafts();
            if (drafts != null) {
                for (int i = 0; i < drafts.size(); i++) {
                    if (drafts.get(i).isChecked()) {
                        listDelDrafts.add(drafts.get(i));
                    }
                }
                if (listDelDrafts.size() > 0) {
                    DraftDelDialog dialog = new DraftDelDialog(getContext());
                    dialog.show();
                    dialog.setOnClickListener(view1 -> {
                        switch (view1.getId()) {
                            case R.id.btn_exit_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.btn_exit_ok:
                                // The manager reports through a callback that is posted to
                                // handler, where each deleted draft's row is removed and adapter
                                // select mode ends; a failed delete still removes the rows and
                                // then shows the failure dialog.
                                ProjectDraftXManager.getInstance().delProjectDraft(listDelDrafts, (success) -> handler.post(() -> {
                                    for (ProjectDraftX draft : listDelDrafts) {
                                        studioAdapter.delListItem(draft);
                                    }
                                    studioAdapter.setSelect(false);
                                    if (!success) {
                                        showDraftDelFailed();
                                    }
                                }));
                                // The bar is hidden and all checks are cleared right away, without
                                // waiting for the delete callback.
                                bottomSelectLL.setVisibility(View.GONE);
                                showHomeMenu();
                                dialog.dismiss();
                                break;
                        }
                    });
                }
            }
        });
        // Select-all toggle: the style is chosen for the state being entered, so going from
        // not-all-selected applies the active delete style; then selectFlag flips and every
        // draft's checked flag follows it.
        bottomSelect.setOnClickListener(view -> {
            if (!selectFlag) {
                selectAllImage.setImageResource(R.mipmap.img_draft_all_select_pressed);
                delete.setBackgroundColor(Color.parseColor("#E95553"));
                deleteTV.setTextColor(Color.parseColor("#FFFFFFFF"));
                bottomDelete.setImageResource(R.mipmap.ic_home_del);
            } else {
                selectAllImage.setImageResource(R.mipmap.img_draft_all_select);
                delete.setBackgroundColor(Color.parseColor("#EFEFEF"));
                deleteTV.setTextColor(Color.parseColor("#3C3C3C"));
                bottomDelete.setImageResource(R.mipmap.ic_home_del2);
            }
            selectFlag = !selectFlag;
            // The Runnable runs on the executor thread after the flags are set, hence the post
            // back to handler for the adapter refresh.
            updateItemSelectState(selectFlag, () -> handler.post(() -> studioAdapter.notifyDataSetChanged()));
        });
    }

    private void initView() {
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        bigFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        recyclerView = findViewById(R.id.recycler_view);

        // Two columns with 10 dp gaps that also pad the outer edges; GridSpacingItemDecoration
        // splits each gap between neighbouring items.
        int spanCount = 2;
        int spacing = DensityUtils.dp2px(getContext(), 10);
        boolean includeEdge = true;
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFragment();
            }
        });
        //消费点击事件
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //草稿菜单
        findViewById(R.id.btn_draft_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also called here so the menu exists even if the earlier call did not build it;
                // initMenu returns at once once mMenu is set.
                initMenu();
                if (mMenu != null) {
                    mMenu.showPopupWindow(v, 0);
                }
            }
        });
        //占位进入主页Fragment添加拼图
        findViewById(R.id.projects_item_project_placeholder_view).setOnClickListener(v -> {
            // The placeholder shown for an empty list starts a new collage: permission check
            // first, then a double-tap guard, then the collage action, and finally this fragment
            // is popped so it does not cover the new screen.
            HomeActivity activity = getHomeActivity();
            if (activity == null) return;
            //检查权限
            if (!activity.requestPermission(HomeActivity.REQUEST_PERMISSION_COLLAGE)) {
                return;
            }
            if (XClickUtil.isFastDoubleClick(v))
                return;
            //创建拼图
            activity.clickCollage();
            //移除占位Fragment
            backFragment();
        });
    }

    private void initListener() {
    }

    /**
     * Builds the popup menu once. Item 1 enters or leaves select mode. Item 2 restores drafts and
     * is added only on API 30 and later, matching the SDK check in clickRestore.
     */
    private void initMenu() {
        if (mMenu != null) {
            return;
        }
        Context context = getContext();
        List<PopMenuMoreItem> items = new ArrayList<>();
        String selectText = getString(R.string.select_menu);
        String restoreText = getString(R.string.restore_menu);
        items.add(new PopMenuMoreItem(1, R.mipmap.img_draft_all_select, selectText));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            items.add(new PopMenuMoreItem(2, R.mipmap.draft_restore, restoreText));
        }
        mMenu = new PopMenuMore(context);
        mMenu.addItems(items);
        mMenu.setOnItemSelectedListener((menu, menuItem, adapterPosition) -> {
            int id = menuItem.getId();
            switch (id) {
                case 1://选择
                    onSelectListView();
                    break;
                case 2://恢复
                    // Restore proceeds only when requestPermission(REQUEST_PERMISSION_RESTORE) returns true.
                    if (getHomeActivity().requestPermission(HomeActivity.REQUEST_PERMISSION_RESTORE)) {
                        clickRestore();
                    }
                    break;
            }
        });
    }

    /**
     * On API 30 and later restore goes through the storage-access tree in openDirectory; below
     * that, the manager restores on the executor and a toast reports whether any drafts exist
     * afterwards.
     */
    public void clickRestore() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            openDirectory();
            return;
        }

        getHomeActivity().getDisposeTack().execute(() -> {
            updateDraftAndStudios(true);
            // drafts has already been replaced by updateDraftAndStudios when this runs, so the
            // toast reflects the restored list; an empty list gives the no-drafts message.
            handler.post(() -> {
                if (getActivity() == null) return;
                if (drafts.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.no_drafts_to_recover, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), R.string.draft_restored, Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    public void hideHomeMenu() {
        //当前页菜单
    }

    /**
     * Leaving select mode: clears selectFlag and, on the executor, unchecks every draft without
     * refreshing the adapter.
     */
    public void showHomeMenu() {
        //当前页菜单
        selectFlag = false;
        updateItemSelectState(false, null);
    }

    /**
     * Menu item 1 toggles select mode, taking the bottom bar's visibility as the current state.
     * Entering shows the bar in its inactive delete style and puts the adapter in select mode.
     * Leaving hides the bar, clears all checks and turns adapter select mode off.
     */
    public void onSelectListView() {//弹窗点击选择
        if (bottomSelectLL.getVisibility() != View.VISIBLE) {//0 可见，8隐藏
            selectAllImage.setImageResource(R.mipmap.img_draft_all_select);
            delete.setBackgroundColor(Color.parseColor("#EFEFEF"));
            deleteTV.setTextColor(Color.parseColor("#3C3C3C"));
            bottomDelete.setImageResource(R.mipmap.ic_home_del2);
            bottomSelectLL.setVisibility(View.VISIBLE);
            hideHomeMenu();
            studioAdapter.setSelect(true);
        } else {
            selectAllImage.setImageResource(R.mipmap.img_draft_all_select_pressed);
            delete.setBackgroundColor(Color.parseColor("#E95553"));
            deleteTV.setTextColor(Color.parseColor("#FFFFFFFF"));
            bottomDelete.setImageResource(R.mipmap.ic_home_del);
            bottomSelectLL.setVisibility(View.GONE);
            showHomeMenu();
            studioAdapter.setSelect(false);
        }

    }

    /**
     * The drafts list is read when the task runs, not when it is queued, so a scan that finishes
     * in between decides which list gets marked; run, if given, executes on the executor thread
     * after marking.
     */
    private void updateItemSelectState(boolean selectFlag, Runnable run) {
        getHomeActivity().getDisposeTack().execute(() -> {
            List<ProjectDraftX> list = getDrafts();
            setData(selectFlag, list);
            if (run != null) run.run();
        });
    }

    /**
     * Sets every item's checked flag to selectFlag, choosing the element type from the first item;
     * a non-ArrayList or an empty list is left untouched.
     */
    private void setData(boolean selectFlag, Object list) {
        if (list instanceof ArrayList && ((ArrayList<?>) list).size() > 0 && ((ArrayList<?>) list).get(0) instanceof ProjectDraftX) {
            for (ProjectDraftX draft : ((ArrayList<ProjectDraftX>) list)) {
                if (selectFlag) {
                    draft.setChecked(true);
                } else {
                    draft.setChecked(false);
                }
            }
        } else if (list instanceof ArrayList && ((ArrayList<?>) list).size() > 0 && ((ArrayList<?>) list).get(0) instanceof VideoItemInfo) {
            for (VideoItemInfo video : ((ArrayList<VideoItemInfo>) list)) {
                if (selectFlag) {
                    video.setChecked(true);
                } else {
                    video.setChecked(false);
                }
            }
        }
    }


    /**
     * Lists the files of a fixed tree URI built from AppContext.appDirName. If nothing is listed
     * there, a dialog offers to open the system folder picker. Otherwise the drafts are copied
     * straight from that tree, without backup.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public void openDirectory() {
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload%2F" + AppContext.appDirName);
        DocumentFile file = DocumentFile.fromTreeUri(getContext(), uri);
        if (file.listFiles().length == 0) {
            DraftRestoreDialog dialog = new DraftRestoreDialog(getContext());
            dialog.show();
            dialog.setOnClickListener(view -> {
                if (view.getId() == R.id.btn_draft_go) {
                    StorageManager mStorageManager = (StorageManager) getHomeActivity().getSystemService(Context.STORAGE_SERVICE);
                    // The picker intent's initial URI is rewritten to open at the app folder: a
                    // value ending in /root/X becomes /document/X%3A followed by downloadFolder;
                    // the picked tree is delivered to HomeActivity under REQUEST_RESTORE_FOLDER.
                    Intent intent = mStorageManager.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                    String downloadFolder = "Download%2F" + AppContext.appDirName;
                    Uri targetUri = intent.getParcelableExtra("android.provider.extra.INITIAL_URI");
                    String uriText = targetUri.toString().replace("/root/", "/document/");
                    uriText += "%3A" + downloadFolder;
                    targetUri = Uri.parse(uriText);
                    intent.putExtra("android.provider.extra.INITIAL_URI", targetUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        getHomeActivity().startActivityForResult(intent, HomeActivity.REQUEST_RESTORE_FOLDER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Any button, including the one that launches the picker, closes the dialog.
                dialog.dismiss();
            });
        } else {
            //进行提取Draft的操作
            runCropDraft(uri, false);
        }
    }

    /**
     * Copies drafts from the given tree into the local draft folder on the executor while a
     * progress dialog is shown; isBack also writes copies to the backup folder and deletes the
     * source drafts folder on success.
     */
    public void runCropDraft(Uri contentUri, boolean isBack) {
        CropDraft manager = new CropDraft();//初始化管理类
        //创建进度loading
        DraftProcessDialog dialog = new DraftProcessDialog(getContext());
        dialog.setProgressText("The draft is being restored");
        // Both the stop button and any other dismissal stop the copy, because dismissing the
        // dialog sets the manager's stop flag; the copy loops check it between drafts and between
        // files.
        dialog.setOnStopButtonClickListener(() -> dialog.dismiss());
        dialog.setOnDismissListener(dialog1 -> {
            manager.stopCrop();
        });
        dialog.show();
        // setProgressText takes effect only once show has created the dialog's views, so the
        // manager's progress posts reach a populated dialog.
        manager.setDialog(dialog);
        DocumentFile file_Draft = DocumentFile.fromTreeUri(getContext(), contentUri);
        getHomeActivity().getDisposeTack().execute(() -> {
            //从内容提供器提取数据到本地目录
            int res = manager.cropDraftToInternalStorage(file_Draft, isBack);
            if (res == 1) {//只有保存成功，才进行更新草稿列表
                //提取完成后，在执行 草稿 检查
                // The copied drafts are in the draft folder now: a fresh scan lists each draft
                // once (restoreDrafts appends to the list and scans only once per manager).
                updateDraftAndStudios(false);
            }
            // Result codes from cropDraftToInternalStorage: -2 means nothing was copied or no
            // drafts were found, -1 means the tree is not the app folder, and 1 means at least one
            // file was copied.
            handler.post(() -> {
                if (dialog.isShowing())
                    dialog.dismiss();
                switch (res) {
                    case -2:
                        Toast.makeText(getContext(), R.string.no_drafts_to_recover, Toast.LENGTH_LONG).show();
                        break;
                    case -1:
                        Toast.makeText(getContext(), R.string.wrong_folder_selection, Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        Toast.makeText(getContext(), R.string.draft_restored, Toast.LENGTH_LONG).show();
                        break;
                }
            });

        });
    }

    /**
     * Pops the host's fragment back stack; does nothing once the fragment is detached.
     */
    private void backFragment() {
        FragmentActivity activity = getHomeActivity();
        if (activity == null) return;
        activity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callback for DraftProcessDialog's stop button.
     */
    public interface OnStopButtonClickListener {
        void onStopButtonClick();
    }

    /**
     * Recursively copies an assets path to dstPath. A path that lists children is treated as a
     * folder and created. Anything else is opened as one asset and streamed in 1 KB chunks.
     * Returns false when an exception reaches this level, for example when the asset cannot be
     * opened.
     */
    public static boolean copyAssetsToDst(Context context, String srcPath, String dstPath) {
        try {
            // 判断srcPath是存在，是文件还是文件夹
            String[] fileNames = context.getAssets().list(srcPath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(dstPath);
                if (!file.exists()) file.mkdirs();//如果文件夹不存在，则递归
                for (String fileName : fileNames) {
                    // An empty srcPath is the assets root, so children are addressed by bare name;
                    // with srcPath x and entry y the child path is x/y.
                    if (!srcPath.equals("")) {//srcPath不是assets根目录时
                        copyAssetsToDst(context, srcPath + File.separator + fileName, dstPath + File.separator + fileName);
                    } else {//srcPath为assets根目录时
                        copyAssetsToDst(context, fileName, dstPath + File.separator + fileName);
                    }
                }
            } else {//如果是文件
                File file = new File(dstPath);
                try (InputStream is = context.getAssets().open(srcPath);
                     FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //从assets复制示例草稿到草稿目录
    private String cropDemoDraft() {
        // Copies the bundled demo draft only when its folder is missing; the folder is created
        // first, so its existence alone decides, and the copy is not repeated on later calls.
        String demoPath = ProjectDraftXManager.getInstance().getDraftFolder() + "/" + ProjectDraftXManager.DEMO_DRAFT_NAME;
        File file = new File(demoPath);
        if (!file.exists()) {
            file.mkdirs();
            copyAssetsToDst(getContext(), "draft", demoPath);
        }
        return demoPath;
    }

    //支持本地草稿迁移到内部目录
    public class CropDraft {//内部类，持有host
        /**
         * Progress dialog set by runCropDraft before the copy starts; progress text reaches it
         * through handler posts.
         */
        DraftProcessDialog dialog;//进度弹窗
        /**
         * Set by stopCrop when the progress dialog is dismissed; written on the UI thread and read
         * by the copy loops on the executor.
         */
        boolean stopCropFlag;

        /**
         * Returns 1 when any file was copied, -2 when there is nothing to take, and -1 when the
         * tree's name is not AppContext.appDirName. Each child of the tree's drafts folder becomes
         * a folder of the same name in the local draft folder. Each file inside is copied only if
         * no local file of that name exists.
         */
        public int cropDraftToInternalStorage(DocumentFile inputFile, boolean needBackupDraft) {
            /**
             * 将指定目录的草稿提取到草稿目录下
             */
            if (inputFile != null && AppContext.appDirName.equals(inputFile.getName())) {//从内容提供器获取所有的草稿
                DocumentFile[] draftFiles = inputFile.listFiles();//从提供器获取所有草稿
                // An empty app folder, a missing drafts child or an empty drafts folder all return
                // -2.
                if (draftFiles.length == 0) {
                    return -2;
                }
                DocumentFile draftsFolder = null;
                //提取drafts目录
                for (DocumentFile temp : draftFiles) {
                    if (temp != null && "drafts".equals(temp.getName())) {
                        draftsFolder = temp;
                        break;
                    }
                }
                if (draftsFolder == null) return -2;
                DocumentFile[] items = draftsFolder.listFiles();
                if (items.length == 0) return -2;
                // Progress counts draft folders, not files: with 3 drafts the text goes 0/3, 1/3,
                // 2/3, 3/3.
                int total = items.length;
                int suc = 0;
                handler.post(() -> dialog.setProgressText(getString(R.string.reduction_in_progress) + " 0/" + total));//更新进度文字
                for (int i = 0; i < items.length; i++) {
                    if (stopCropFlag) break;
                    DocumentFile draftFile = items[i];
                    if (draftFile == null) continue;
                    // Local folders are named after the source draft folders and reused if
                    // present, so a repeated restore merges into them.
                    final String desktopPath = ProjectDraftXManager.getInstance().getDraftFolder() + "/" + draftFile.getName();
                    final String backupPath = ProjectDraftXManager.getInstance().getDraftBackupFolder() + "/" + draftFile.getName();
                    File f1 = new File(desktopPath);
                    if (!f1.exists()) f1.mkdir();
                    if (needBackupDraft) {
                        f1 = new File(backupPath);//提前创建好目录
                        if (!f1.exists()) f1.mkdir();
                    }
                    DocumentFile[] draftContents = draftFile.listFiles();
                    for (DocumentFile documentFile : draftContents) {
                        if (stopCropFlag) break;
                        if (documentFile == null) continue;
                        String desktopPath2 = desktopPath + "/" + documentFile.getName();
                        String backupPath2 = backupPath + "/" + documentFile.getName();
                        try {
                            f1 = new File(desktopPath2);
                            // suc counts files copied, not drafts: 2 drafts of 4 files each, with
                            // 3 files already present locally, give suc = 5; if every file already
                            // exists, suc stays 0 and the method returns -2.
                            if (!f1.exists()) {
                                copyFile(documentFile.getUri(), new File(desktopPath2));//实现过程：目标文件不存在，直接复制
                                suc++;
                            }
                            // Backup copies are written whether or not the local copy was skipped,
                            // and an existing backup file is overwritten.
                            if (needBackupDraft) {
                                copyFile(documentFile.getUri(), new File(backupPath2));//同时复制到备份目录
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    final int index = i;
                    handler.post(() -> dialog.setProgressText(" Reduction in progress " + (index + 1) + "/" + total));//更新进度文字
                }
                //suc 为0代表没有提取到任何一份草稿
                if (suc == 0) return -2;
                // Reached also after a stop mid-way once at least one file was copied; the source
                // drafts folder is deleted only in backup mode.
                if (needBackupDraft) draftsFolder.delete();//如果强制备份目录，则删除目录
                return 1;
            } else {
                //目录不对
                return -1;
            }
        }

        public void setDialog(DraftProcessDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Lets callers set or clear the stop flag directly, while stopCrop only sets it.
         */
        public void setStopCropFlag(boolean stopCropFlag) {
            this.stopCropFlag = stopCropFlag;
        }

        void stopCrop() {
            stopCropFlag = true;
        }

    }

    /**
     * 复制文件
     *
     * @param uri      输入文件URI
     * @param destFile 输出文件  file
     */
    private void copyFile(Uri uri, File destFile)
            throws Exception {
        // Opens the source URI read-only through the content resolver and copies its whole length
        // with FileChannel.transferTo; on a copy error the partly written destination is deleted
        // and the exception rethrown. Needs an attached activity for the resolver.
        ContentResolver resolver = getActivity().getContentResolver();
        try (ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(uri, "r")) {
            FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
            if (!destFile.exists()) destFile.createNewFile();
            try (FileInputStream inputStream = new FileInputStream(fd);
                 FileOutputStream outputStream = new FileOutputStream(destFile)) {
                FileChannel inputChannel = inputStream.getChannel();
                FileChannel outputChannel = outputStream.getChannel();
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            } catch (Exception e) {
                destFile.delete();
                throw e;
            }
        }
    }


    /**
     * Progress dialog for draft restore; its text and stop button come from a custom layout
     * inflated in onCreate.
     */
    public class DraftProcessDialog extends AlertDialog {
        private TextView textProgress;
        private View btnStop;

        private OnStopButtonClickListener onStopButtonClickListener;

        public DraftProcessDialog(Context context) {
            super(context);
        }

        @Override
        public void dismiss() {
            // Calls the real dismiss only when the window's decor view still has a parent, so
            // dismissing a dialog that is not attached to a window does nothing.
            Window window = getWindow();
            if (window != null) {
                View view = window.getDecorView();
                if (view != null) {
                    ViewParent parent = view.getParent();
                    if (parent != null) {
                        super.dismiss();
                    }
                }
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_draft_restore_process, null);
            setContentView(view);

            textProgress = view.findViewById(R.id.text_progress);
            btnStop = view.findViewById(R.id.btn_stop);
            btnStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onStopButtonClickListener != null) {
                        onStopButtonClickListener.onStopButtonClick();
                    }
                }
            });
        }

        /**
         * Ignored until onCreate has inflated the layout, which happens on the first show.
         */
        public void setProgressText(String progress) {
            if (textProgress != null) {
                textProgress.setText(progress);
            }
        }

        public void setOnStopButtonClickListener(OnStopButtonClickListener listener) {
            onStopButtonClickListener = listener;
        }
    }

    /**
     * Returns the fragment's current list itself, so checked flags set through it apply to the
     * same draft objects the fragment holds.
     */
    public List<ProjectDraftX> getDrafts() {
        return drafts;
    }

    /**
     * Casts the host activity; null when the fragment is detached.
     */
    public HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 搜索本地草稿
     *
     * @param restoreDraft 是否    从外部目录恢复草稿
     */
    public void updateDraftAndStudios(boolean restoreDraft) {
        // Refreshes the manager's drafts by restoring or scanning, then copies them by index into
        // a new list and swaps drafts in one assignment instead of refilling the shared list. The
        // grid and the empty-state placeholder are updated on the UI thread afterwards.
        ProjectDraftXManager draftManager = ProjectDraftXManager.getInstance();
        if (restoreDraft) {
            draftManager.restoreDrafts();//从外部目录恢复草稿
        } else {
            draftManager.searchNativeDrafts();//扫描本地草稿目录获取所有草稿工程
        }
        //将草稿工程添加到列表
        List<ProjectDraftX> newDrafts = new ArrayList<>();
        for (int i = 0; i < draftManager.getCount(); i++) {
            newDrafts.add(draftManager.getDraft(i));
        }
        drafts = newDrafts;
        recyclerView.post(() -> setStudioList(drafts));//更新草稿列表
        //检查是否展示准备页
        if (drafts.isEmpty()) {
            handler.post(() -> {
                View view = findViewById(R.id.projects_item_project_placeholder_view);
                if (view != null)
                    findViewById(R.id.projects_item_project_placeholder_view).setVisibility(View.VISIBLE);
            });
        } else {
            handler.post(() -> {
                View view = findViewById(R.id.projects_item_project_placeholder_view);
                if (view != null)
                    findViewById(R.id.projects_item_project_placeholder_view).setVisibility(View.GONE);
            });
        }
    }

    /**
     * Opens the rename dialog for a draft or a video; both listener overloads write the entered
     * text to the draft only when it is not empty, and only the two-item overload refreshes the
     * draft's row.
     */
    public void showRenameDialog(ProjectDraftX draft, VideoItemInfo videoItemInfo, String name) {
        RenameDialogFragment dialog = new RenameDialogFragment<>(draft, videoItemInfo, name);
        dialog.setListener(new RenameDialogFragment.RenameDialogListener() {
            @Override
            public boolean onDialogPositiveClick(DialogFragment dialog, Object item) {
                RenameDialogFragment<Object> renameDialogFragment = (RenameDialogFragment<Object>) dialog;
                if (item instanceof ProjectDraftX) {
                    ProjectDraftX draftX = (ProjectDraftX) item;
                    List<ProjectDraftX> drafts = getDrafts();
                    int index = drafts.indexOf(draftX);
                    if (index != -1) {
                        drafts.set(index, draftX);
                    }
                    if (!TextUtils.isEmpty(renameDialogFragment.editText.getText())) {
                        draftX.writeDraftName(renameDialogFragment.editText.getText().toString() + "Modified");
                    }
                }
                return true;
            }

            @Override
            public boolean onDialogPositiveClick(DialogFragment dialog, Object item1, Object item2) {
                RenameDialogFragment<Object> renameDialogFragment = (RenameDialogFragment<Object>) dialog;
                if (item1 instanceof ProjectDraftX) {
                    ProjectDraftX draft = (ProjectDraftX) item1;
                    List<ProjectDraftX> drafts = getDrafts();
                    int index = drafts.indexOf(draft);
                    if (index != -1) {
                        drafts.set(index, draft);
                    }
                    if (!TextUtils.isEmpty(renameDialogFragment.editText.getText())) {
                        draft.writeDraftName(renameDialogFragment.editText.getText().toString());
                    }
                    // notifyItemChanged is called only when index is below the adapter's item
                    // count.
                    if (studioAdapter.getItemCount() > index)
                        studioAdapter.notifyItemChanged(index);
                }
                return true;
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "RenameDialogFragment");
    }

    /**
     * Fills the failure dialog's text once it is showing, with the draft backup folder's path in
     * the title, and makes any button close it.
     */
    public void showDraftDelFailed() {
        DraftDelDialog dialog = new DraftDelDialog(getContext());
        //文件不可用弹窗
        dialog.setOnShowListener(dialog1 -> {
            String content = getString(R.string.delete_failed);
            dialog.setReminderContext(content);
            String errorContent = getString(R.string.premissions_del_error) + " " + ProjectDraftXManager.getInstance().getDraftBackupFolder();
            dialog.setTitleContext(errorContent);
            dialog.setOkContext(getString(R.string.dialog_ok));
            dialog.setOnClickListener(v -> dialog.dismiss());
        });
        dialog.show();
    }

    /**
     * Receives StudioAdapter's item actions; each draft deletion goes through ProjectDraftXManager
     * and removes the row in a handler post whether or not the files were removed, then shows the
     * failure dialog if they were not.
     */
    private StudioAdapter.StudioAdapterListener listener = new StudioAdapter.StudioAdapterListener() {

        @Override
        public void onClickCreateVideo() {

        }

        @Override
        public void onManageView() {

        }

        @Override
        public void onClickDraftEdit(ProjectDraftX draft) {
            // Hands the draft to HomeActivity to open it for editing.
            HomeActivity activity = getHomeActivity();
            activity.toClickDraftEdit(draft);//点击草稿列表
        }

        @Override
        public void onClickDraftDel(StudioAdapter adapter, ProjectDraftX draft, int position) {//点击草稿删除
            // Single delete: confirmation first, then removal as in the bulk path, but without
            // leaving select mode.
            DraftDelDialog dialog = new DraftDelDialog(getContext());
            dialog.show();
            dialog.setOnClickListener(v -> {
                switch (v.getId()) {
                    case R.id.btn_exit_ok:
                        ProjectDraftXManager.getInstance().delProjectDraft(draft, (success) -> handler.post(() -> {
                            adapter.delListItem(draft);
                            if (!success) {
                                showDraftDelFailed();
                            }
                        }));
                        dialog.dismiss();
                        break;
                    case R.id.btn_exit_cancel:
                        dialog.dismiss();
                        break;
                }
            });

        }

        @Override
        public void onClickVideoDel(StudioAdapter adapter, VideoItemInfo videoItemInfo) {
            //点击视频删除
            DraftDelDialog dialog = new DraftDelDialog(getActivity());
            dialog.show();
            dialog.setOnClickListener(v -> {
                switch (v.getId()) {
                    case R.id.btn_exit_ok:
                        dialog.dismiss();
                        break;
                    case R.id.btn_exit_cancel:
                        dialog.dismiss();
                        break;
                }
            });
        }

        @Override
        public void onClickReName(ProjectDraftX draft, VideoItemInfo videoItemInfo) {
                    // Uses the draft's real name when a draft is given, otherwise the video's
                    // name.
                    String name = draft != null ? draft.getRealDraftName() : videoItemInfo.getName();
                    showRenameDialog(draft, videoItemInfo, name);
        }

        @Override
        public void onClickDraftCopy(StudioAdapter adapter, ProjectDraftX draft) {
            if (draft != null) {

                // The copy is registered with the manager, passed to the adapter together with its
                // source draft, and the grid scrolls to the top on the next frame; scroll errors
                // are ignored.
                ProjectDraftX clone = draft.copyDraft();

                ProjectDraftXManager.getInstance().addProjectDraft(clone);

                adapter.addListItem(draft, clone);
                if (recyclerView != null) {
                    recyclerView.post(() -> {
                        try {
                            recyclerView.smoothScrollToPosition(0);
                        } catch (Exception ignored) {
                        }
                    });
                }

            }
        }

        @Override
        public void onClickInvalidDraft(StudioAdapter adapter, ProjectDraftX draft) {
            // Invalid draft: delete removes it through the manager, while OK only closes the
            // dialog.
            DraftBadDialogNew dialogNew = new DraftBadDialogNew(getActivity());
            dialogNew.show();
            dialogNew.setOnClickListener(v -> {
                switch (v.getId()) {
                    case R.id.btn_delete:
                        ProjectDraftXManager.getInstance().delProjectDraft(draft, (success) -> handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.delListItem(draft);
                                if (!success) {
                                    showDraftDelFailed();
                                }
                            }
                        }));
                        dialogNew.dismiss();
                        break;
                    case R.id.btn_ok:
                        dialogNew.dismiss();
                        break;
                }
            });

        }

        @Override
        public void updateDrafts() {
        }

        @Override
        public void onClickDamageDraft(StudioAdapter adapter, ProjectDraftX draft) {
            DraftBadDialogNew dialogNew = new DraftBadDialogNew(getActivity());
            dialogNew.show();
            dialogNew.setOnClickListener(v -> {
                switch (v.getId()) {
                    case R.id.btn_delete:
                        // Damaged draft: its own temporary files are removed first, then the
                        // manager deletes it; a null draft skips the first step but is still
                        // passed to the manager.
                        if (draft != null)
                            draft.delProjectDraft();//删除草稿临时文件
                        ProjectDraftXManager.getInstance().delProjectDraft(draft, (success) -> handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.delListItem(draft);
                                if (!success) {
                                    showDraftDelFailed();
                                }
                            }
                        }));
                        dialogNew.dismiss();
                        break;
                    case R.id.btn_ok:
                        dialogNew.dismiss();
                        break;
                }
            });

        }

        @Override
        public void onClickPlayVideo(VideoItemInfo info) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                // Opens the video in another app through a FileProvider URI whose authority is the
                // package name plus .fileprovider, granting the receiver read access; failures
                // such as a missing handler app are logged.
                File file = new File(info.getPath());//打开文件
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "video/*");//设置Intent的data和Type属性。
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void updateSelectStatus(boolean flag) {
            // Mirrors the adapter's all-selected state in the select-all icon.
            if (flag) {
                selectAllImage.setImageResource(R.mipmap.img_draft_all_select_pressed);
            } else {
                selectAllImage.setImageResource(R.mipmap.img_draft_all_select);
            }
        }

        @Override
        public void updateManageStatus(boolean flag) {
        }

        @Override
        public void onClickVideoShare(VideoItemInfo info, int position) {

            try {
                File file = new File(info.getPath());//打开文件
                // Shares the video the same way; setFlags replaces any flags already on the intent
                // with the read grant.
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
                Intent shareIntent;
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(shareIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //根据是否有选中项更新删除按钮样式
        @Override
        public void updateDeleteBtnStatus() {
            // Applies the active delete style as soon as one checked draft is found, and the
            // inactive style when none is checked or the list is empty.
            List<ProjectDraftX> drafts = getDrafts();
            if (drafts != null && drafts.size() > 0) {
                for (ProjectDraftX draft : drafts) {
                    if (draft.isChecked()) {
                        delete.setBackgroundColor(Color.parseColor("#E95553"));
                        deleteTV.setTextColor(Color.parseColor("#FFFFFFFF"));
                        bottomDelete.setImageResource(R.mipmap.ic_home_del);
                        return;
                    }
                }
            }
            delete.setBackgroundColor(Color.parseColor("#EFEFEF"));
            deleteTV.setTextColor(Color.parseColor("#3C3C3C"));
            bottomDelete.setImageResource(R.mipmap.ic_home_del2);
        }
    };

    private void setStudioList(List<ProjectDraftX> list) {
        // Attaches the adapter on each call before handing it the list; skipped until
        // createStudioAdapter has created it.
        if (studioAdapter != null) {
            recyclerView.setAdapter(studioAdapter);
            studioAdapter.setData(list, null);//适配和更新数据
        }
    }


    /**
     * Spaces grid items so every column ends up the same width and each gap equals the configured
     * spacing; the spacing of each gap is split between the two items beside it.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int spanCount;
        private final int spacing;
        private final boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;

            if (includeEdge) {
                // With edges, column c of n gets left = s − c·s/n and right = (c+1)·s/n: for s =
                // 30, n = 2, column 0 gets 30 and 15, column 1 gets 15 and 30. Integer division
                // keeps each inner gap at s: for s = 25, column 0's right is 12 and column 1's
                // left is 13.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Only the first row gets a top gap here, while every item gets a bottom gap, so
                // rows are separated by s and the outer top and bottom also get s.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges the outer sides get 0: for s = 30, n = 2, column 0 gets left 0 and
                // right 15, column 1 gets left 15 and right 0, and only rows after the first get a
                // top gap.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    /**
     * Searches the fragment's inflated root view, so it can only find views after onCreateView has
     * set rootView.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }


}
