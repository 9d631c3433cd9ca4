package collage.puzzle.builder;

import android.graphics.Rect;

import java.util.List;

import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.PuzzleExtras;

/**
 * Receives build callbacks that assemble a puzzle. setPuzzleExtras comes first; lines before the
 * layouts and controls that use them. It is the collage library's LayoutBuilder (raw lists), so
 * LayoutFactory parses templates into these builders too.
 */
public interface LayoutBuilder extends mobi.alriro.lib.collage.create.LayoutBuilder {
	
	public void setPuzzleExtras(PuzzleExtras puzzleExtras);
	
	/**
	 * layout0s become top neighbours and layout1s bottom neighbours.
	 */
	public void buildHorizontalBinding(String name,List layout0s,List layout1s);
	
	/**
	 * layout0s become left neighbours and layout1s right neighbours.
	 */
	public void buildVerticalBinding(String name,List layout0s,List layout1s);
	
	public void buildPublicLine(String name,Rect rect,boolean horizontal,float start,float end);
	
	public void buildPrivateLine(String name,Rect rect);
	
	public void buildLayout(String name,Rect rect,ImageExtras imageExtras);
	
	public void buildBgImageLayout(String name,Rect rect, String path ,String layoutName);
	
	public void buildStickerImageLayout(String name,Rect rect,String path);
	
	public void buildHorizontalControl(String name,Rect rect);
	
	public void buildTiltControl(String name,Rect rect,String lineName);
	
	public void buildVerticalControl(String name,Rect rect);

}
