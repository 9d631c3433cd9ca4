/*
 * Manages one project draft as a folder of numbered ProjectXMeo snapshots, each serialized with
 * Java object streams, plus a name file called 0000; together they form an undo/redo history.
 * CreateDraft makes a folder named after the current time in milliseconds under the manager's
 * draft root and writes the name file into it. OpenDraft attaches to an existing folder and counts
 * the snapshots already there. pushMemento appends the next four-digit snapshot, first dropping
 * any snapshots after the current index, while undoMemento and reUndoMemento only move
 * nowDraftIndex and reload through findMementoByIndex. When the manager reports a backup root,
 * snapshot writes, deletions and renames are mirrored into a folder of the same name there.
 */
package mobi.alriro.collagequick.mementos;

import android.text.TextUtils;

import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * 项目的回退
 */
public class ProjectDraftX {
    /**
     * This name parses to 0, so the numeric sort in getFileNames puts it ahead of every numbered
     * snapshot. The history code therefore checks position 0 to skip it, and snapshots are
     * numbered from 0001.
     */
    private static final String DRAFT_NAME_FILE = "0000";


    /**
     * Absolute folder of this draft; snapshot files and the name file are resolved against it with
     * a slash.
     */
    private String draftPath;
    /**
     * Mirror folder under the backup root. It is null when no backup root is configured, and for
     * an opened draft it stays null until writeDraftName or delProjectDraft derives it.
     */
    private String draftBackupPath;
    private String draftName;
    /**
     * 项目草稿文件名(用create方法创建草稿时生成的文件夹名称)
     */
    private String draftFileName;

    /**
     * 草稿的总的个数
     */
    private int draftCount;

    /**
     * 当前草稿索引
     */
    private int nowDraftIndex;

    /**
     * 当前的项目快照
     */

    private ProjectXMeo nowProjectMemento;

    private boolean isNoResource;

    private boolean isNameChange;

    @Deprecated
    private boolean isChecked = false;

    /**
     * Pads snapshot numbers to four digits, so 3 becomes 0003; this matches the width of the name
     * file and keeps every name parseable as an integer.
     */
    DecimalFormat format = new DecimalFormat("0000");


    /**
     * Fields are filled by create or open, so one of them must run before any other method.
     */
    protected ProjectDraftX() {
    }

    /**
     * 创建一个新的草稿文件夹
     */
    public static ProjectDraftX CreateDraft() {
        // A null prefix makes create fall back to a name built from the creation time.
        return new ProjectDraftX().create(null);
    }

    /**
     * 以指定名称创建一个新的草稿文件夹
     *
     * @param draftName 新建项目草稿的名称，为空时使用当前时间
     */
    public static ProjectDraftX CreateDraft(String draftName) {
        return new ProjectDraftX().create(draftName);
    }

    /**
     * 创建新的草稿
     *
     * @param namePrefix 新建项目草稿的名称
     */
    protected ProjectDraftX create(String namePrefix) {
        //在草稿根目录下创建一个以当前时间为名字的草稿文件夹
        draftFileName = "" + System.currentTimeMillis();
        // The folder name is the creation time in milliseconds. It later serves as the fallback
        // display name, so it must stay parseable as a long.
        ProjectDraftXManager projectDraftManager = ProjectDraftXManager.getInstance();
        draftPath = projectDraftManager.getDraftFolder() + "/" + draftFileName;
        if (projectDraftManager.getDraftBackupFolder() != null) {
            draftBackupPath = projectDraftManager.getDraftBackupFolder() + "/" + draftFileName;
        }

        // Both folders are created before writeDraftName runs, because it opens the name file
        // inside them.
        File file = new File(draftPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (draftBackupPath != null) {
            File backFile = new File(draftBackupPath);
            if (!backFile.exists()) {
                backFile.mkdirs();
            }
        }

        if (!TextUtils.isEmpty(namePrefix)) {
            draftName = namePrefix;
        } else {
            // The default name is month/day hour:minute of the folder's millisecond value,
            // formatted in the US locale.
            SimpleDateFormat newsTime = new SimpleDateFormat("MM/dd HH:mm", Locale.US);
            draftName = newsTime.format(Long.parseLong(draftFileName));
        }
        // Writes the name into 0000 in the draft folder and, when one is set, in the backup
        // folder.
        writeDraftName(draftName);
        return this;
    }


    /**
     * 构造草稿的管理机制打开路径为path的草稿
     *
     * @return 打开的草稿
     */
    public static ProjectDraftX OpenDraft(String path) {
        return new ProjectDraftX().open(path);
    }

    /**
     * The draft file name is taken as the last segment after a forward slash. draftBackupPath is
     * left unset here.
     */
    private ProjectDraftX open(String draftPath) {
        this.draftPath = draftPath;
        this.draftFileName = draftPath.substring(draftPath.lastIndexOf("/") + 1);
        // Counts the existing snapshots and places the index on the newest one. No snapshot is
        // read until getNowMemento or findMementoByIndex is called.
        iniDraftCount();
        return this;
    }

    /**
     * 删除一个草稿文件夹
     */

    public boolean delProjectDraft() {
        //删除本地文件
        delFolder(draftPath);

        //删除备份文件
        if (draftBackupPath != null) {
            // When a backup folder is known, the result is the outcome of deleting that folder;
            // the outcome of the local deletion is not returned.
            return delFolder(draftBackupPath);
        }

        //查找备份文件(本地未找到备份前)
        String backupRootPath = ProjectDraftXManager.getInstance().getDraftBackupFolder();
        if (backupRootPath != null) {
            // Opened drafts have no backup path yet, so it is rebuilt from the backup root and
            // this draft's folder name.
            draftBackupPath = backupRootPath + "/" + draftFileName;
            return delFolder(draftBackupPath);
        }
        return true;
    }


    /**
     * 通过草稿的路径获取草稿的最后修改日期
     */

    public String getFileLastModifiedTime(final String path) {
        File file = new File(path);
        Calendar cal = Calendar.getInstance();
        // File.lastModified returns 0 for a missing path, which formats as the epoch in the
        // default time zone and locale.
        long time = file.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }


    /**
     * 根据索引查找历史记录项目
     *
     * @param index 从1开始的索引
     * @return 没有则返回null
     */
    public ProjectXMeo findMementoByIndex(int index) {
        if (index > 0) {
            String[] fileNames;
            try {
                fileNames = getFileNames();
                if (fileNames == null || fileNames.length == 0) {
                    return null;
                }
                // Maps the 1-based index to a sorted position. With files 0000, 0001, 0002 and
                // index 2, the name file is skipped and position 2 (0002) is read; without a name
                // file, position 1 is read.
                int searchIndex = index - 1;
                if (DRAFT_NAME_FILE.equals(fileNames[0])) {
                    searchIndex = index;
                }
                if (fileNames.length <= searchIndex) {
                    return null;
                }
                // The loaded snapshot becomes the cached current one. ReadDraftFromPath returns
                // null on any read failure, and that null is cached too.
                nowProjectMemento = ReadDraftFromPath(draftPath + "/" + fileNames[searchIndex]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If an exception escapes before the read, the previously cached snapshot is returned
            // unchanged.
            return nowProjectMemento;
        } else {
            return null;
        }
    }


    /**
     * 获取历史草稿数量
     */
    public int getDraftCount() {
        return draftCount;
    }

    /**
     * 获取草稿文件路径
     */
    public String getDraftPath() {
        return draftPath;
    }


    /**
     * 获取当前草稿索引
     */
    public int getNowDraftIndex() {
        return nowDraftIndex;
    }

    /**
     * 获取当前草稿
     */
    public ProjectXMeo getNowMemento() {
        // Lazy load: when nothing is cached, the snapshot at nowDraftIndex is read from disk, and
        // an index of 0 yields null.
        if (nowProjectMemento == null) {
            findMementoByIndex(nowDraftIndex);
        }
        return nowProjectMemento;
    }

    public String getRealDraftName() {
        String filePath = getDraftPath() + "/" + DRAFT_NAME_FILE;
        File file = new File(filePath);

        // The lines of the name file are concatenated without separators.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            StringBuilder sb = new StringBuilder();
            String temp = null;
            while ((temp = reader.readLine()) != null) {
                sb.append(temp);
            }
            return sb.toString();
        } catch (IOException e) {
            // Without a readable name file, the name is rebuilt from the folder name, which must
            // parse as milliseconds or Long.parseLong throws.
            SimpleDateFormat newsTime = new SimpleDateFormat("MM/dd HH:mm", Locale.US);
            return newsTime.format(Long.parseLong(draftFileName));
        }
    }

    public String getDraftFileName() {
        return draftFileName;
    }

    public long getTime() {
        // This may read from disk through getNowMemento. It returns 0 when no snapshot or root
        // material is available.
        ProjectXMeo project = getNowMemento();
        if (project != null && project.getRootMaterialMeo() != null) {
            return project.getRootMaterialMeo().getEndTime();
        }
        return 0;
    }


    /**
     * 保存项目状态到本地缓存，即是常说的缓存快照
     *
     * @param nowProjectMemento
     */
    public void pushMemento(ProjectXMeo nowProjectMemento) {
        // Snapshots without root material are rejected before any file is touched.
        if (nowProjectMemento == null || nowProjectMemento.getRootMaterialMeo() == null)
            return;

        // After an undo the index is below the count, so the redo branch is dropped before
        // appending. With count 5 and index 3, the loop deletes 0004 and 0005 locally and in the
        // backup, then sets the count to 3.
        if (nowDraftIndex < draftCount) {
            String[] fileNames = getFileNames();
            if (fileNames == null || fileNames.length == 0) {
                return;
            }
            int searchIndex = nowDraftIndex;
            if (DRAFT_NAME_FILE.equals(fileNames[0])) {
                searchIndex = nowDraftIndex + 1;
            }
            for (int i = searchIndex; i >= 0 && i < fileNames.length; i++) {
                String filename = fileNames[i];
                File deleteFile = new File(draftPath + "/" + filename);
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }

                //删除备份文件
                if (draftBackupPath != null) {
                    deleteFile = new File(draftBackupPath + "/" + filename);
                    if (deleteFile.exists()) {
                        deleteFile.delete();
                    }
                }
            }
            draftCount = nowDraftIndex;
        }


        // The new file is numbered count plus 1, so in the example above it becomes 0004.
        String fileName = format.format(draftCount + 1);
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(draftPath + "/" + fileName));
            out.writeObject(nowProjectMemento);
            out.flush();
            // The counters and the cache advance only after the object has been written and
            // flushed; a failed write does not advance them.
            draftCount++;
            nowDraftIndex++;
            this.nowProjectMemento=nowProjectMemento;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //保存备份文件
        if (draftBackupPath != null) {
            // The backup copy is taken from the finished local file, and copyFile does nothing if
            // that file was never created.
            try {
                copyFile(new File(draftPath + "/" + fileName), new File(draftBackupPath + "/" + fileName));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 执行撤销操作，将项目的内容回退到上一步操作时的状态
     */


    public ProjectXMeo undoMemento() {
        // Index 1 is the floor, so undo never goes back past the first snapshot.
        if (nowDraftIndex > 1) {
            nowDraftIndex--;
            return findMementoByIndex(nowDraftIndex);
        }
        return null;
    }

    /**
     * 执行重做操作，将项目的内容恢复到下一步操作时的状态
     */

    public ProjectXMeo reUndoMemento() {
        // Redo is possible only while snapshots beyond the index still exist, that is, until the
        // next pushMemento truncates them.
        if (nowDraftIndex < getDraftCount()) {
            nowDraftIndex++;
            return findMementoByIndex(nowDraftIndex);
        }
        return null;
    }

    /**
     * 替换最后一个草稿
     */
    public void replaceLatestMemento(ProjectXMeo nowProjectMemento) {
        // Stepping back one lets pushMemento's truncation remove the current file and write the
        // new state under the same number. For example, count 3 and index 3 becomes index 2, 0003
        // is deleted and a new 0003 is written. At index 0 the state is simply appended.
        if (nowDraftIndex > 0) {
            nowDraftIndex--;
        }
        pushMemento(nowProjectMemento);
    }

    /**
     * Overwrites 0000 with the name bytes in the platform default charset, which is also the
     * charset getRealDraftName reads them back with through FileReader.
     */
    public void writeDraftName(String draftName) {
        String filePath = draftPath + "/" + DRAFT_NAME_FILE;
        File file = new File(filePath);
        FileOutputStream writer = null;
        try {
            writer = new FileOutputStream(file);
            writer.write(draftName.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //保存备份文件
        if (draftBackupPath == null) {
            // The backup folder is resolved lazily here, which is how opened drafts get one; the
            // folder itself is not created by this method.
            String backupRootPath = ProjectDraftXManager.getInstance().getDraftBackupFolder();
            if (backupRootPath != null) {
                draftBackupPath = backupRootPath + "/" + draftFileName;
            }
        }
        if (draftBackupPath != null) {
            String backupFilePath = draftBackupPath + "/" + DRAFT_NAME_FILE;
            File backupFile = new File(backupFilePath);
            writer = null;
            try {
                writer = new FileOutputStream(backupFile);
                writer.write(draftName.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null on any failure, whether a missing file, a stream or class error, or an object
     * that is not a ProjectXMeo; errors are only logged.
     */
    public static ProjectXMeo ReadDraftFromPath(String path) {
        ObjectInputStream in = null;
        FileInputStream fis = null;
        Object obj = null;
        try {
            fis = new FileInputStream(path);
            in = new ObjectInputStream(fis);
            obj = in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (obj instanceof ProjectXMeo) {
            return (ProjectXMeo) obj;
        }
        return null;
    }

    /**
     * Empties the folder recursively and then removes it. It reports false only when an exception
     * is thrown, since the boolean results of File.delete are ignored.
     */
    private boolean delFolder(String folderPath) {
        try {
            delAllFile(folderPath); //删除完里面所有内容
            java.io.File myFilePath = new java.io.File(folderPath);
            myFilePath.delete(); //删除空文件夹
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only if at least one subdirectory was found. A missing path or a plain file is
     * left alone and yields false.
     */
    private boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            // Subfolders are emptied first because File.delete removes only empty directories.
            if (temp.isDirectory()) {
                /* 先删除文件夹里面的文件 */
                delAllFile(path + "/" + tempList[i]);
                /* 再删除空文件夹 */
                delFolder(path + "/" + tempList[i]);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Copies the whole source through FileChannel.transferTo, replacing any existing content at
     * the destination; a missing source is a silent no-op.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        if (!sourceFile.exists()) {
            return;
        }
        FileInputStream in = new FileInputStream(sourceFile);
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(destFile);
        FileChannel inC = in.getChannel();
        FileChannel outC = out.getChannel();
        inC.transferTo(0, inC.size(), outC);
        in.close();
        out.close();
    }

    /**
     * The name file is counted in neither draftCount nor nowDraftIndex. The index starts at the
     * newest snapshot.
     */
    private void iniDraftCount() {
        // Example: files 0000, 0001, 0002, 0003 give four names, and after the name file is
        // subtracted both the count and the index become 3.
        String[] fileNames = getFileNames();
        draftCount = fileNames.length;
        nowDraftIndex = draftCount;

        if (fileNames.length > 0 && DRAFT_NAME_FILE.equals(fileNames[0])) {
            draftCount--;
            nowDraftIndex--;
        }
    }

    /**
     * 判断草稿数据是否损坏，草稿是否可用
     */
    public boolean checkDamage() {
        // A draft counts as damaged exactly when its current snapshot cannot be loaded, so this
        // check may read from disk.
        ProjectXMeo project = getNowMemento();
        if (project == null) {
            return true;
        } else {
            return false;
        }
    }


    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Returns an empty array rather than null when the folder is missing or empty.
     */
    private String[] getFileNames() {
        File file = new File(draftPath);
        String[] fileNames = file.list();
        if (fileNames == null || fileNames.length == 0) {
            return new String[0];
        }

        // Names compare by integer value, which puts 0000 first and 0010 after 0009. A pair where
        // either name is not an integer compares as equal.
        Arrays.sort(fileNames, (name1, name2) -> {
            try {
                Integer number1 = Integer.parseInt(name1);
                Integer number2 = Integer.parseInt(name2);
                return number1 - number2;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        });
        return fileNames;
    }

    /**
     * 删除过期草稿
     */

    public void deleteExpiredMeo() {
        // Keeps only the current snapshot, renames it to 0001 and resets the count and the index
        // to 1, which discards all undo and redo history.
        String[] fileNames = getFileNames();
        String filename;
        int lastMeo = nowDraftIndex;
        if (fileNames.length == 0 || (fileNames.length == 1 && DRAFT_NAME_FILE.equals(fileNames[0]))) return;
        // lastMeo is the sorted position of the current snapshot. With files 0000, 0001, 0002,
        // 0003 and index 2 it is 2, so 0001 and 0003 are deleted; without a name file it is the
        // index minus 1.
        int startIndex = 0;
        if (DRAFT_NAME_FILE.equals(fileNames[startIndex])) {
            startIndex = 1;
        } else {
            lastMeo = nowDraftIndex - 1;
        }
        for (int i = startIndex; i >= 0 && i < fileNames.length; i++) {
            if (i == lastMeo) {
                continue;
            }
            filename = fileNames[i];
            File deleteFile = new File(draftPath + File.separator + filename);
            if (deleteFile.isFile()) {
                deleteFile.delete();
            }

            // 删除备份文件
            if (draftBackupPath != null) {
                deleteFile = new File(draftBackupPath + File.separator + filename);
                if (deleteFile.exists() && deleteFile.isFile()) {
                    deleteFile.delete();
                }
            }
        }
        // The re-listed folder is sorted, so its last name is the kept snapshot, which is renamed
        // to 0001.
        fileNames = getFileNames();
        if (fileNames != null && fileNames.length > 0) {
            filename = fileNames[fileNames.length - 1];

            String oldName = draftPath + File.separator + filename;
            String newName = draftPath + "/" + format.format(1);
            File oldFile = new File(oldName);
            File newFile = new File(newName);
            if (oldFile.exists()) {
                oldFile.renameTo(newFile);
            }

            //改备份文件
            if (draftBackupPath != null) {
                oldName = draftBackupPath + File.separator + filename;
                oldFile = new File(oldName);
                newName = draftBackupPath + "/" + format.format(1);
                newFile = new File(newName);
                if (oldFile.exists()) {
                    oldFile.renameTo(newFile);
                }
            }
        }
        draftCount = 1;
        nowDraftIndex = 1;
    }

    public boolean isNameChange() {
        return isNameChange;
    }

    public void setNameChange(boolean nameChange) {
        isNameChange = nameChange;
    }

    public ProjectDraftX copyDraft() {
        // Requires a loaded current snapshot. The copy is named after the original plus .copy,
        // becomes the holder's draft and receives that snapshot as its only entry, 0001.
        if (nowProjectMemento==null)return null;
        String filePath = getDraftPath() + "/" + DRAFT_NAME_FILE;
        File file = new File(filePath);
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            StringBuilder sb = new StringBuilder();
            String temp = null;
            while ((temp = reader.readLine()) != null) {
                sb.append(temp);
            }
            ProjectDraftX draftX = ProjectDraftX.CreateDraft(sb.toString() + ".copy");
            ProjectDraftXHolder.SetProjectDraft(draftX);
            draftX.pushMemento(nowProjectMemento);
            return draftX;
        } catch (IOException e) {
            // Without a name file, the copy's name is built from this draft's millisecond folder
            // name instead.
            SimpleDateFormat newsTime = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US);
            ProjectDraftX draftX = ProjectDraftX.CreateDraft(new SimpleDateFormat("MM/dd HH:mm", Locale.US).format(Long.parseLong(draftFileName)) + ".copy");
            ProjectDraftXHolder.SetProjectDraft(draftX);
            draftX.pushMemento(nowProjectMemento);
            return draftX;
        }
    }
}
