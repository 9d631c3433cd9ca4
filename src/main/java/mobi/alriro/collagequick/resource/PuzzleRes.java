/*
 * Base template resource holding the group, image count, scale flags, layout path and parsed
 * layout JSON. loadDataFromFile parses the asset file at layoutPath once and caches the result in
 * jsonObject. Subclasses such as OnLinePuzzleRes fill the same field from storage instead. The
 * context inherited from WBRes must be set before asset loading.
 */
package mobi.alriro.collagequick.resource;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import mobi.alriro.lib.resource.WBRes;

import org.json.JSONObject;

public class PuzzleRes extends WBRes {

    private String groupName;

    /**
     * Protected so subclass loaders can store their parsed layout here.
     */
    protected JSONObject jsonObject;

    /**
     * Defaults: scaling on, full screen off, scale 1.0.
     */
    private boolean isNeedScale = true;

    private boolean isFullScreen = false;

	/**
	 * 排版lalot路径
	 */
	private String layoutPath;

	/**
	 * 使用此模板的图片数量
	 */
	private int imageNumber;
	/**
	 * 缩放系数
	 */
	private float scale =1.0f;

    private boolean isCanUse;

    /**
     * 获取本模板的组名称
     * @return 组名称
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * 使用此模板的图片数量
     * @return 图片数量
     */
    public int getImageNumber() {
        return imageNumber;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * 获取排版lalot路径
     */
    public String getLayoutPath() {
        return layoutPath;
    }

    public float getScale() {
        return scale;
    }

	public boolean isCanUse() {
		return isCanUse;
	}

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public boolean isNeedScale() {
        return isNeedScale;
    }

    /**
     * 从assets中的lalot文件解析本模板的排版数据，存入jsonObject
     */
    public void loadDataFromFile() {
        if (layoutPath != null && layoutPath != "") {
            // Once parsed, later calls skip reading; setJsonObject(null) allows a reload.
            if(jsonObject==null){
            AssetManager asset = context.getAssets();
            InputStream in = null;
            try {
                StringBuilder sb = new StringBuilder();
                in = asset.open(layoutPath);
                // Lines are concatenated without newlines before parsing.
                BufferedReader bin = new BufferedReader(new InputStreamReader(in), 4*1024);
                String line = bin.readLine();
                while (line != null) {
                    sb.append(line);
                    line = bin.readLine();
                }
                jsonObject =  new JSONObject(sb.toString());
            }  catch (Exception e) {
                // On failure jsonObject stays null, so a later call tries again.
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            }
        }
    }

	public void setCanUse(boolean isCanUse) {
		this.isCanUse = isCanUse;
	}

    /**
     * @param isFullScreen the isFullScreen to set
     */
    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * @param imageNumber the imageNumber to set
     */
    public void setImageNumber(int imageNumber) {
        this.imageNumber = imageNumber;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
    /**
     * 设置排版lalot路径
     * @param lalotPath
     */
    public void setLayoutPath(String lalotPath) {
        this.layoutPath = lalotPath;
    }

    public void setNeedScale(boolean isNeedScale) {
        this.isNeedScale = isNeedScale;
    }
    public void setScale(float scale) {
        this.scale = scale;
    }

}
