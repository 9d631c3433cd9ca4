package mobi.alriro.lib.collage.create;

import java.util.ArrayList;
import java.util.List;

import collagecore.PaddingConfig;
import mobi.alriro.lib.collage.CollageView;
import mobi.alriro.lib.collage.PuzzleExtras;
import mobi.alriro.lib.collage.SwitchLedsLayout;
import mobi.alriro.lib.collage.core.BgImageLayout;
import mobi.alriro.lib.collage.core.HorizontalControlLayout;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.LayoutLine;
import mobi.alriro.lib.collage.core.StickerImageLayout;
import mobi.alriro.lib.collage.core.TiltControlLayout;
import mobi.alriro.lib.collage.core.VerticalControlLayout;

/**
 * Holds every part of one collage: image slots, layout lines, horizontal, vertical and tilt
 * controls, stickers and backgrounds. Every add method drops null, so the lists never hold null
 * entries.
 */
public class LayoutPuzzle implements PaddingConfig {
	private List<HorizontalControlLayout> horControls;
	private List<VerticalControlLayout> verControls;
	private List<TiltControlLayout> tiltControls;
	private List<ImageLayout> imageLayouts;
	private List<LayoutLine> layoutLines;
	private List<StickerImageLayout> stickerLayouts;
	private List<BgImageLayout> bgImageLayouts;
	/**
	 * Both flags start true; SampleLayoutBuilder turns both off for its fixed previews.
	 */
	private boolean adjustLayoutFlag=true;
	private CollageView collageView;
	private boolean touchLayoutFlag=true;
	private PuzzleExtras puzzleExtras;
	private String name;
	private float minRelativelySize;
	/** Cleared while a divider is dragged, so the cells don't pan their photos meanwhile. */
	private boolean imageTouchEnabled=true;
	/** Gap between cells and around the collage (template units), as the user set them. */
	private float padding;
	private float outerPadding;
	/** Colour shown at rounded cell corners; transparent lets the collage background through. */
	private int backgroundColor;

	public LayoutPuzzle() {
		horControls=new ArrayList<HorizontalControlLayout>();
		verControls=new ArrayList<VerticalControlLayout>();
		tiltControls=new ArrayList<TiltControlLayout>();
		imageLayouts=new ArrayList<ImageLayout>();
		layoutLines=new ArrayList<LayoutLine>();
		stickerLayouts=new ArrayList<StickerImageLayout>();
		bgImageLayouts=new ArrayList<BgImageLayout>();
	}

	/**
	 * 添加一个图片放置布局
	 * 
	 * @param layout
	 *            图片放置布局
	 */
	public void addImageLayout(ImageLayout layout) {
		if (layout != null) {
			imageLayouts.add(layout);
		}
	}

	/**
	 * 添加一个水平控制杆布局
	 * 
	 * @param layout
	 *            水平控制杆布局
	 */
	public void addHorizontalControlLayout(HorizontalControlLayout layout) {
		if (layout != null) {
			horControls.add(layout);
		}
	}

	/**
	 * 添加一个垂直控制杆布局
	 * 
	 * @param layout
	 *            垂直控制杆布局
	 */
	public void addVerticalControlLayout(VerticalControlLayout layout) {
		if (layout != null) {
			verControls.add(layout);
		}
	}
	/**
	 * 添加一个倾斜控制杆布局
	 * 
	 * @param layout
	 *            倾斜控制杆布局
	 */
	public void addTiltControlLayout(TiltControlLayout layout) {
		if (layout != null) {
			tiltControls.add(layout);
		}
	}
	/**
	 * 添加一个布局线布局
	 * 
	 * @param line
	 *            布局线布局
	 */
	public void addLayoutLine(LayoutLine line) {
		if (line != null) {
			layoutLines.add(line);
		}
	}

	/**
	 * 添加一个贴纸图片放置布局
	 * 
	 * @param layout
	 *            贴纸图片放置布局
	 */
	public void addStickerLayout(StickerImageLayout layout) {
		if (layout != null) {
			stickerLayouts.add(layout);
		}
	}

	public void addBgLayout(BgImageLayout layout) {
		if (layout != null) {
			bgImageLayouts.add(layout);
		}
	}
	public List<BgImageLayout> getBgImageLayouts() {
		return bgImageLayouts;
	}

	/**
	 * Getters hand out the live lists, not copies, so changes made through them change this
	 * puzzle.
	 */
	public List<ImageLayout> getImageLayouts() {
		return imageLayouts;
	}

	public List<LayoutLine> getLayoutLines() {
		return layoutLines;
	}

	public List<HorizontalControlLayout> getHorControls() {
		return horControls;
	}

	public List<VerticalControlLayout> getVerControls() {
		return verControls;
	}

	public List<TiltControlLayout> getTiltControls() {
		return tiltControls;
	}

	public List<StickerImageLayout> getStickerLayouts() {
		return stickerLayouts;
	}

	/**
	 * Only the adjust flag is read and written under this object's lock; the touch flag and the
	 * other fields are not.
	 */
	public synchronized boolean isAdjustLayoutFlag() {
		return adjustLayoutFlag;
	}

	public synchronized void setAdjustLayoutFlag(boolean adjustLayoutFlag) {
		this.adjustLayoutFlag = adjustLayoutFlag;
	}

	public CollageView getCollageView() {
		return collageView;
	}

	public void setCollageView(CollageView collageView) {
		this.collageView = collageView;
	}
	/**
	 * Needs collageView to be set first, or this throws. The switch layout is cloned from the
	 * current state before the bitmap is cleared, so keep that order. Afterwards the slot has no
	 * bitmap and is redrawn empty.
	 */
	public void startSwitchLeds(ImageLayout layout) {
		SwitchLedsLayout switchLedsLayout=layout.clonetoSwitchLeds();
		collageView.setSwitchLayout(switchLedsLayout);
		layout.setImageBitmap(null);
		layout.invalidate();
	}

	public boolean isTouchLayoutFlag() {
		return touchLayoutFlag;
	}

	/**
	 * 是否允许从界面调整布局
	 * 
	 * @param touchLayoutFlag
	 *            如果是Ture，则可以响应触屏，如果没False，不响应触屏
	 */
	public void setTouchLayoutFlag(boolean touchLayoutFlag) {
		this.touchLayoutFlag = touchLayoutFlag;
	}

	public PuzzleExtras getPuzzleExtras() {
		return puzzleExtras;
	}

	public void setPuzzleExtras(PuzzleExtras puzzleExtras) {
		this.puzzleExtras = puzzleExtras;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Stays 0 until set.
	 */
	public float getMinRelativelySize() {
		return minRelativelySize;
	}

	public void setMinRelativelySize(float minRelativelySize) {
		this.minRelativelySize = minRelativelySize;
	}

	/** The names the collage views read the cells, controls and name under. */
	public List<ImageLayout> getLayouts() {
		return getImageLayouts();
	}

	public List<TiltControlLayout> getTiltLayouts() {
		return getTiltControls();
	}

	public String getTemplateName() {
		return getName();
	}

	/** Corner size of the cells (template units), from the template's extras. */
	public float getRoundSize() {
		return puzzleExtras == null ? 0f : puzzleExtras.getLayoutRound();
	}

	/** The names the collage view reads the dividers under. */
	public List<HorizontalControlLayout> getSwitchableLayouts() {
		return getHorControls();
	}

	public List<VerticalControlLayout> getDetectorLayouts() {
		return getVerControls();
	}

	/** The tilt controls, whose lines the cells' shapes are found from again after a move. */
	public List<TiltControlLayout> getLayoutGroups() {
		return getTiltControls();
	}

	/** Whether the collage view handles divider drags (the touch flag). */
	public boolean isInterceptTouch() {
		return isTouchLayoutFlag();
	}

	public void setImageTouchEnabled(boolean imageTouchEnabled) {
		this.imageTouchEnabled = imageTouchEnabled;
	}

	public boolean isChildTouchEnabled() {
		return imageTouchEnabled;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/** The model is its own spacing settings; only an adjustable one takes new values. */
	public PaddingConfig getPaddingConfig() {
		return this;
	}

	@Override
	public boolean isAdjustable() {
		return isAdjustLayoutFlag();
	}

	@Override
	public void setPadding(float padding) {
		this.padding = padding;
	}

	@Override
	public void setOuterPadding(float outerPadding) {
		this.outerPadding = outerPadding;
	}

	/** Hands every cell the listener told when it is selected (the collage view showing it). */
	public void setSelectedLayoutListener(ImageLayout.LayoutSelectedListener listener) {
		for (ImageLayout layout : imageLayouts) {
			layout.setSelectedLayoutListener(listener);
		}
	}

	/** The name the editors read the extras under. */
	public PuzzleExtras getExtras() {
		return getPuzzleExtras();
	}

	/** The names the editors start dragging a cell's photo onto another cell under. */
	public void swapLayout(ImageLayout layout) {
		startSwitchLeds(layout);
	}

	public void swapImage(ImageLayout layout) {
		startSwitchLeds(layout);
	}

	public void swapImageLayout(ImageLayout layout) {
		startSwitchLeds(layout);
	}
}
