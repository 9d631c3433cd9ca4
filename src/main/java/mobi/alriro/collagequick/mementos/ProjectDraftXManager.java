/*
 * Keeps one shared, newest-first list of project drafts, loaded from a drafts folder on external
 * storage and ordered by the numeric value of each draft's file name. restoreDrafts and both
 * searchNativeDrafts overloads fill the list from disk, and addProjectDraft puts new drafts at the
 * front. Deletions run one at a time on a single background thread and report back through
 * DraftXDelResult. Folder paths are worked out lazily through checkCreateFolder on first use.
 * release sets a stop flag that makes running scans return early, and clears the singleton so the
 * next getInstance builds a fresh manager.
 */
package mobi.alriro.collagequick.mementos;

import android.os.Build;
import android.os.Environment;

import mobi.alriro.ffplayerlib.player.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 草稿管理类
 */
public class ProjectDraftXManager {
    /**
     * restoreDrafts skips any file whose absolute path contains this string; the other scans do
     * not filter on it.
     */
    public static final String DEMO_DRAFT_NAME = "1000000000000";

    /**
     * Created lazily by getInstance and set back to null by release.
     */
    private static ProjectDraftXManager draftManager = null;

    /**
     * Newest first; add, get and delete lock on this object, while the search methods swap in a
     * new list.
     */
    private List<ProjectDraftX> draftList = new ArrayList<>();
    /**
     * Becomes non-empty once restoreDrafts has loaded something, which makes later calls return at
     * once; if no draft could be read it stays empty, so the next call scans again.
     */
    private List<ProjectDraftX> restoreDraftList = new ArrayList<>();

    /**
     * Stays null until iniFolder gets an external storage path; draftBackupFolder is only set on
     * API 30+ when the Downloads directory is available.
     */
    private String draftFolder;
    private String draftBackupFolder;
    private String draftIconFolder;

    /**
     * One worker thread, so deletions run one after another in the order they were submitted,
     * never in parallel.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(1);

    /**
     * Set by release and checked between files, so a scan stops without touching the list.
     */
    private boolean isStop;

    private ProjectDraftXManager() {

    }

    /**
     * Retries setup on every call while a path is still null, for example when storage was not
     * available the first time.
     */
    private void checkCreateFolder() {
        if (draftFolder == null) {
            iniFolder();
        }
        if (draftIconFolder == null) {
            iniIconFolder();
        }
    }

    public static ProjectDraftXManager getInstance() {
        if (draftManager == null) {
            draftManager = new ProjectDraftXManager();
        }
        return draftManager;
    }

    /**
     * 添加草稿，放在最前面
     *
     * @param draftProject 要添加的草稿
     */
    public void addProjectDraft(ProjectDraftX draftProject) {
        try {
            synchronized (draftList) {
                // For an empty list, add and add(0, ...) give the same result.
                if (draftList.size() == 0) {
                    draftList.add(draftProject);
                } else {
                    draftList.add(0, draftProject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除草稿
     *
     * @param projectDraft 要删除的草稿
     */
    public void delProjectDraft(final ProjectDraftX projectDraft) {
        // Same as the two-argument form with no callback, so the deletion runs in the background
        // without any completion notice.
        delProjectDraft(projectDraft, null);
    }

    /**
     * 获取草稿数量
     */
    public int getCount() {
        // Reads the size without taking the list lock.
        return draftList.size();
    }

    /**
     * 获取草稿元素
     *
     * @param position 位置
     * @return 越界时返回 null
     */
    public ProjectDraftX getDraft(int position) {
        synchronized (draftList) {
            if (position < 0 || position >= draftList.size()) {
                return null;
            }
            return draftList.get(position);
        }
    }

    /**
     * 获取草稿备份文件夹
     */
    public String getDraftBackupFolder() {
        // Can still return null when no backup location could be set up.
        checkCreateFolder();

        return draftBackupFolder;
    }

    /**
     * 获取草稿地址
     */
    public String getDraftFolder() {
        checkCreateFolder();
        return draftFolder;
    }

    /**
     * 获取草稿图标存放地址
     */
    public String getDraftIconFolder() {
        checkCreateFolder();
        return draftIconFolder;
    }

    /**
     * 释放
     */
    public void release() {
        // Only marks this instance as stopped; a scan already running on it returns without
        // updating the list.
        isStop = true;
        draftManager = null;
    }

    /**
     * 恢复草稿数据
     */
    public synchronized void restoreDrafts() {
        checkCreateFolder();

        if (restoreDraftList.size() != 0) {
            return;
        }
        List<ProjectDraftX> tempDraftList = new ArrayList<>();
        File dir = new File(draftFolder);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Checked once per file, so a release during a long scan stops it at the next
                // file.
                if (isStop) {
                    return;
                }
                try {
                    if (!f.getAbsolutePath().contains(DEMO_DRAFT_NAME)) {
                        tempDraftList.add(ProjectDraftX.OpenDraft(f.getAbsolutePath()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (isStop) {
            return;
        }
        //根据时间重新排列一下，最新的放在最前面
        try {
            // Sorts in descending order of the parsed file name, so "20" comes before "15". If
            // either name does not parse as a long, the comparator returns 0 and treats the pair
            // as equal.
            Collections.sort(tempDraftList, (t1, t2) -> {
                try {

                    String time1 = t1.getDraftFileName();

                    String time2 = t2.getDraftFileName();

                    long time1Num = Long.parseLong(time1);
                    long time2Num = Long.parseLong(time2);

                    return Long.compare(time2Num, time1Num);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stored first, so the guard above skips any later call.
        restoreDraftList = tempDraftList;
        synchronized (draftList) {
            draftList.addAll(restoreDraftList);
        }
    }

    /**
     * Unlike restoreDrafts, this includes the DEMO_DRAFT_NAME draft, has no reload guard, and
     * replaces draftList outright instead of appending.
     */
    public synchronized void searchNativeDrafts() {
        checkCreateFolder();

        List<ProjectDraftX> drafts = new ArrayList<>();
        File dir = new File(draftFolder);
        File[] files = dir.listFiles();
        if (null != files) {
            for (File f : files) {
                if (isStop) {
                    return;
                }
                try {
                    drafts.add(ProjectDraftX.OpenDraft(f.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // When stopped, the old list is kept.
        if (isStop) {
            return;
        }
        try {
            Collections.sort(drafts, (t1, t2) -> {
                try {

                    String time1 = t1.getDraftFileName();

                    String time2 = t2.getDraftFileName();

                    long time1Num = Long.parseLong(time1);
                    long time2Num = Long.parseLong(time2);

                    return Long.compare(time2Num, time1Num);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        draftList = drafts;
    }

    /**
     * 删除草稿
     *
     * @param projectDraft   要删除的草稿
     * @param delResult      完成删除之后的回调
     */
    public void delProjectDraft(final ProjectDraftX projectDraft, DraftXDelResult delResult) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isDel = true;
                    if (projectDraft != null) {
                        isDel = projectDraft.delProjectDraft();
                    }
                    synchronized (draftList) {
                        // The draft leaves the list even when its on-disk deletion returned false.
                        draftList.remove(projectDraft);
                    }
                    if (delResult != null) {
                        delResult.onFinish(isDel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (delResult != null) {
                        delResult.onFinish(false);
                    }
                }
            }
        });
    }

    /**
     * Holds the draftList lock for the whole loop, disk deletes included, so getDraft and
     * addProjectDraft wait until it ends. The result is false if any deletion fails. An exception,
     * including one from a null delList, stops the loop, leaves the remaining items in place and
     * reports false.
     */
    public void delProjectDraft(List<ProjectDraftX> delList, DraftXDelResult delResult) {
        executorService.execute(() -> {
            try {
                boolean isDel = true;
                synchronized (draftList) {
                    for (ProjectDraftX projectDraft : delList) {
                        if (!projectDraft.delProjectDraft()) {
                            isDel = false;
                        }
                        draftList.remove(projectDraft);
                    }
                }
                if (delResult != null) {
                    delResult.onFinish(isDel);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (delResult != null) {
                    delResult.onFinish(false);
                }
            }
        });
    }

    /**
     * 从磁盘中搜索草稿，已有草稿列表时直接从列表中取
     *
     * @param count 最多返回的数量
     * @return 草稿列表
     */
    public synchronized List<ProjectDraftX> searchNativeDrafts(int count) {
        // Fast path: returns a new list holding the first count cached drafts; a count of zero or
        // less gives an empty list.
        if (draftList != null && !draftList.isEmpty()) {
            List<ProjectDraftX> drafts = new ArrayList<>();
            synchronized (draftList) {
                for (int i = 0; i < count; i++) {
                    if (i >= draftList.size()) {
                        break;
                    }
                    drafts.add(draftList.get(i));
                }
            }
            return drafts;
        }
        checkCreateFolder();

        List<ProjectDraftX> drafts = new ArrayList<>();
        File dir = new File(draftFolder);
        File[] files = dir.listFiles();
        if (files == null) {
            return drafts;
        }
        if (files.length == 0) {
            return drafts;
        }
        // 按文件名中的时间倒序排列，无法解析时按名称倒序
        Arrays.sort(files, (o1, o2) -> {
            String name1 = o1.getName();
            String name2 = o2.getName();

            int p1 = name1.indexOf('.');
            int p2 = name2.indexOf('.');

            if (p1 > 0) {
                name1 = name1.substring(0, p1);
            }
            if (p2 > 0) {
                name2 = name2.substring(0, p2);
            }
            try {
                long t1 = Long.parseLong(name1);
                long t2 = Long.parseLong(name2);
                return Long.compare(t2, t1);
            } catch (Exception e) {
                return name2.compareTo(name1);
            }
        });
        // Opens files in sorted order and stops at count, so only the newest files are parsed.
        // Unreadable files do not count toward the limit. Because the size check follows the add,
        // a count of zero or less still yields one draft.
        for (File f : files) {
            if (isStop) {
                return null;
            }
            try {
                drafts.add(ProjectDraftX.OpenDraft(f.getAbsolutePath()));
                if (drafts.size() >= count) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isStop) {
            return null;
        }
        //根据时间重新排列一下，最新的放在最前面
        try {
            // Sorts again using each opened draft's own file name, with the same rule as
            // restoreDrafts.
            Collections.sort(drafts, (t1, t2) -> {
                try {
                    String time1 = t1.getDraftFileName();

                    String time2 = t2.getDraftFileName();

                    long time1Num = Long.parseLong(time1);
                    long time2Num = Long.parseLong(time2);

                    return Long.compare(time2Num, time1Num);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Caches the result so later calls take the fast path; an empty result means the next call
        // reads the disk again.
        draftList = drafts;
        return drafts;
    }

    /**
     * 初始化文件夹
     */
    private void iniFolder() {
        String folder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            folder = AppContext.rootFolder;
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (downloads != null) {
                draftBackupFolder = downloads.getAbsolutePath();
            }
        } else {
            String esdDirectory = null;
            File f = Environment.getExternalStorageDirectory();
            if (f != null) {
                esdDirectory = f.getAbsolutePath();
            }

            if (esdDirectory == null) {
                return;
            }

            folder = esdDirectory + "/" + AppContext.appFolderName;

            File file = new File(folder);
            if (!file.exists()) {
                file.mkdirs();
            }
        }


        draftFolder = folder + "/drafts";
        File file = new File(draftFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (draftBackupFolder != null) {
            // The backup ends up at Downloads/appFolderName/drafts.
            draftBackupFolder = draftBackupFolder + "/" + AppContext.appFolderName + "/drafts";
            file = new File(draftBackupFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

    }

    /**
     * 初始化草稿图标文件夹
     */
    private void iniIconFolder() {
        // Leaves draftIconFolder null when rootFolder is null, so the next checkCreateFolder tries
        // again.
        try {
            String rootFolder = AppContext.rootFolder;
            if (rootFolder == null) {
                return;
            }
            draftIconFolder = AppContext.rootFolder + "/draft_icons";
            File file = new File(draftIconFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 草稿删除返回结果
     */
    public interface DraftXDelResult {
        void onFinish(boolean success);
    }
}
