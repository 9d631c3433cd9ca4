package mobi.alriro.lib.collage.create;

import android.graphics.Rect;

import java.util.List;

import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.PuzzleExtras;

/**
 * 
 * Layout建造者接口
 *
 */
public interface LayoutBuilder {

	/**
	 * Call this first. DefaultLayoutBuilder creates the CollageConfig singleton here, and every
	 * build method reads it. Its build methods also convert the passed Rect to screen pixels in
	 * place, so a Rect should be handed over only once.
	 */
	public void setPuzzleExtras(PuzzleExtras puzzleExtras);

	/**
	 * 生成拼图中的选择框
	 * @param rect
	 * @param imageExtras
	 */
	public void buildLayout(final String name, Rect rect, final ImageExtras imageExtras);
	
	/**
	 * 生成水平控制条
	 * @param name
	 * @param rect
	 */
	public void buildHorizontalControl(final String name, Rect rect);
	
	/**
	 * 生成垂直控制条
	 * @param name
	 * @param rect
	 */
	public void buildVerticalControl(final String name, Rect rect);
	
	/**
	 * 生成倾斜控制条
	 * @param name
	 * @param rect
	 */
	public void buildTiltControl(final String name, Rect rect, String line_name);
	
	/**
	 * 生成公有通道直线
	 * @param name
	 * @param rect
	 */
	public void buildPublicLine(final String name, Rect rect, boolean borderFromY, float minBorder, float maxBorder);
	
	/**
	 * 生成私有通道直线
	 * @param name
	 * @param rect
	 */
	public void buildPrivateLine(final String name, Rect rect);
	
	/**
	 * 垂直绑定控制项与被控制项
	 * @param name
	 * @param reli
	 * @param rceli
	 */
	public void buildVerticalBinding(final String name, List<String> reli, List<String> rceli);
	
	/**
	 * 水平绑定控制项与被控制项
	 * @param name
	 * @param teli
	 * @param bceli
	 */
	public void buildHorizontalBinding(final String name, List<String> teli, List<String> bceli);
	
	/**
	 * 生成并绑定贴图
	 * @param name
	 * @param rect
	 * @param file
	 */
	public void buildStickerImageLayout(String name, Rect rect, String file);
	
	/**
	 * 生成并绑定背景库展示项目
	 * @param name
	 * @param rect
	 * @param file
	 */
	public void buildBgImageLayout(String name, Rect rect, String file,String layoutName);
	
}
