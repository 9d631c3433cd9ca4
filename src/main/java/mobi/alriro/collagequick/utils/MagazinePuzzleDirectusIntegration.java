/*
 * Reads every puzzle resource held by MagazinePuzzleManage and turns each into a
 * PosterUploader.PosterData record, which the Directus poster uploader then sends to the CMS.
 * extractPuzzleData walks the manager by index and calls convertResourceToPosterData for each
 * entry. That method gives each resource a running number within its group, kept in groupCountMap.
 * uploadAllPuzzles and uploadPuzzle do the same conversion on a new background thread and hand the
 * result to the uploader. Every conversion shares groupCountMap, so a display name depends on how
 * many resources of that group were converted since extractPuzzleData last reset the counts.
 */
package mobi.alriro.collagequick.utils;

import android.content.Context;
import android.util.Log;

import biz.renvania.directuslib.directus.Directus;
import biz.renvania.directuslib.directus.uploader.PosterUploader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.collagequick.resource.MagazinePuzzleManage;
import mobi.alriro.collagequick.resource.MakerPuzzleRes;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.resource.PuzzleRes;

/**
 * 海报上传工具类
 * 负责将 MagazinePuzzleManage 中的海报资源上传到 Directus CMS
 */
public class MagazinePuzzleDirectusIntegration {

    private static final String TAG = "MagazinePuzzleDirectus";
    /**
     * MakerPuzzleRes entries use the SVG id and name pair. OnLinePuzzleRes entries keep the JSON
     * pair set as the default below.
     */
    private static final String SVG_CATEGORY_ID = "SVG Bulider";
    private static final String SVG_CATEGORY_NAME = "SVG Bulider";
    private static final String JSON_CATEGORY_ID = "Json Bulider";
    private static final String JSON_CATEGORY_NAME = "Json Bulider";

    private Context context;
    private Directus directus;
    private MagazinePuzzleManage puzzleManage;
    // 用于管理相同 groupName (type) 的按顺序递增编号
    Map<String, Integer> groupCountMap = new HashMap<>();

    /**
     * 构造函数
     * @param context Android Context
     */
    public MagazinePuzzleDirectusIntegration(Context context, String apiUrl) {
        // apiUrl is only passed to Directus.getInstance; this class keeps no copy of it.
        this.context = context;
        this.puzzleManage = MagazinePuzzleManage.getSingletManager(context);
        this.directus = Directus.getInstance(context, apiUrl);
    }

    /**
     * 将 PuzzleRes 转换为 PosterData
     * MakerPuzzleRes 使用 SVG Builder 分类，OnLinePuzzleRes 使用 JSON Builder 分类
     */
    private synchronized PosterUploader.PosterData convertResourceToPosterData(PuzzleRes resource) {
        try {
            String internalName = resource.getName();
            // A null group becomes "def", so all ungrouped resources share one "def 1", "def 2",
            // ... sequence.
            String typeName     = resource.getGroupName() != null ? resource.getGroupName() : "def";

            // Scale and image count are copied unchanged from the resource.
            float scale       = resource.getScale();
            int imageNumber   = resource.getImageNumber();
            String coverPath = null;
            String zipPath = null;
            // Only the MakerPuzzleRes branch replaces this default.
            String categoryId = JSON_CATEGORY_ID; // 默认为 OnLine (JSON Builder)
            String categoryName = JSON_CATEGORY_NAME;

            // 根据资源类型设置不同的分类和路径
            if (resource instanceof MakerPuzzleRes) {
                // SVG 素材制作器上传的海报
                coverPath = ((MakerPuzzleRes) resource).getIconUrl();
                zipPath = ((MakerPuzzleRes) resource).getOriginUrl();
                categoryId = SVG_CATEGORY_ID;
                categoryName = SVG_CATEGORY_NAME;

            } else if (resource instanceof OnLinePuzzleRes) {
                // JSON 模板在线海报
                coverPath = ((OnLinePuzzleRes) resource).getIconUrl();
                zipPath = ((OnLinePuzzleRes) resource).getOriginUrl();
            }

            // 检查必要的路径
            if (coverPath == null || zipPath == null) {
                // Any PuzzleRes that is neither MakerPuzzleRes nor OnLinePuzzleRes leaves both
                // paths null, so it always ends here and is skipped.
                Log.w(TAG, "资源缺少封面或压缩包路径: " + resource.getName());
                return null;
            }

            // 获取序号（1,2,3...）
            int index = groupCountMap.getOrDefault(typeName, 0) + 1;
            // The counter is stored only after the path check above, so a rejected resource uses
            // no number. extractPuzzleData resets the counts each time it runs.
            groupCountMap.put(typeName, index);

            // displayName 改成：type + 空格 + 编号
            String displayName = typeName + " " + index;

            // The preview folder is never set here, so uploadPuzzle passes whatever
            // getPreviewFolder returns for a fresh PosterData.
            PosterUploader.PosterData posterData = new PosterUploader.PosterData();
            posterData.setInternalName(internalName);
            posterData.setDisplayName(displayName);
            posterData.setGroupName(typeName);
            posterData.setScale(scale);
            posterData.setImageNumber(imageNumber);
            posterData.setCoverPath(coverPath);
            posterData.setZipPath(zipPath);
            posterData.setCategoryId(categoryId);
            posterData.setCategoryName(categoryName);

            return posterData;

        } catch (Exception e) {
            // Any exception from the resource getters becomes a null result, so one bad resource
            // does not stop extractPuzzleData.
            Log.w(TAG, "无法转换资源: " + resource.getName(), e);
            return null;
        }
    }

    /**
     * 从 MagazinePuzzleManage 中提取所有海报资源并转换为 PosterData
     * @return 转换后的 PosterData 列表
     */
    public synchronized List<PosterUploader.PosterData> extractPuzzleData() {
        List<PosterUploader.PosterData> posterDataList = new ArrayList<>();
        groupCountMap.clear();
        // Null entries and failed conversions are dropped, so the returned list can be shorter
        // than count.
        int count = puzzleManage.getCount();
        for (int i = 0; i < count; i++) {
            PuzzleRes resource = puzzleManage.getRes(i);
            if (resource != null) {
                PosterUploader.PosterData posterData = convertResourceToPosterData(resource);
                if (posterData != null) {
                    posterDataList.add(posterData);
                }
            }
        }

        return posterDataList;
    }

    /**
     * 获取 Directus 实例，用于进一步的配置
     * @return Directus 实例
     */
    public Directus getDirectus() {
        return directus;
    }

    /**
     * 更新 API 认证令牌
     * @param token 认证令牌
     * @param type 令牌类型
     */
    public void updateAuthToken(String token, String type) {
        // Forwards the token and its type to the client of the same Directus instance that both
        // upload methods use.
        directus.getClient().setAuthToken(token, type);
    }

    /**
     * 上传所有海报到 Directus
     * 这是异步上传，会在后台线程中执行
     */
    public void uploadAllPuzzles() {
        // Each call starts its own thread and returns at once. Two quick calls run in parallel,
        // and results are reported only to the log.
        new Thread(() -> {
            try {
                List<PosterUploader.PosterData> posters = extractPuzzleData();
                directus.getPosterUploader().uploadPosters(posters);
                Log.d(TAG, "所有海报上传完成");
            } catch (Exception e) {
                Log.e(TAG, "上传失败", e);
            }
        }).start();
    }

    /**
     * 上传单个海报到 Directus
     * @param resourceName 资源名称
     */
    public void uploadPuzzle(String resourceName) {
        new Thread(() -> {
            try {
                // Looks up the resource by name. An unknown name or a failed conversion ends the
                // thread without a log line.
                PuzzleRes resource = puzzleManage.getRes(resourceName);
                if (resource != null) {
                    PosterUploader.PosterData posterData = convertResourceToPosterData(resource);
                    if (posterData != null) {
                        // Sends the fields one by one instead of passing the PosterData object as
                        // uploadAllPuzzles does.
                        directus.getPosterUploader().uploadPoster(
                                posterData.getInternalName(),
                                posterData.getDisplayName(),
                                posterData.getGroupName(),
                                posterData.getScale(),
                                posterData.getImageNumber(),
                                posterData.getCoverPath(),
                                posterData.getZipPath(),
                                posterData.getPreviewFolder(),
                                posterData.getCategoryId(),
                                posterData.getCategoryName()
                        );
                        Log.d(TAG, "海报上传成功: " + resourceName);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "上传海报失败: " + resourceName, e);
            }
        }).start();
    }
}
