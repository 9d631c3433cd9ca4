/*
 * Turns template build callbacks into a Puzzle: lines, image layouts, background and sticker
 * layouts, and controls are created, scaled from template units through LayoutUtils, and added to
 * one Puzzle held for the builder's lifetime. setPuzzleExtras must run first, because it sets
 * LayoutUtils.baseSize, calls LayoutUtils.init with the aspect ratio, and stores the extras that
 * prepareHandlers reads. Lines go into publicLines or privateLines, which line-path layouts,
 * handlers and tilt controls search by name. Bindings search the layouts and controls already
 * added to the puzzle, so they must come after those builds. getPuzzle is called last to stamp the
 * smallest layout dimension as the cell size.
 */
package collage.puzzle.builder;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.Gravity;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import mobi.alriro.lib.collage.ImageExtras;
import collage.shape.LayoutDrawBorder;
import collage.shape.LayoutDrawMask;
import collage.shape.LayoutDrawShadow;
import collage.shape.LayoutUtils;
import mobi.alriro.lib.collage.PuzzleExtras;

import parser.PathParser;

import mobi.alriro.lib.collage.core.HorizontalControlLayout;
import mobi.alriro.lib.collage.core.LayoutBase;
import mobi.alriro.lib.collage.core.LayoutLine;
import mobi.alriro.lib.collage.core.ChangeLineHandler;
import mobi.alriro.lib.collage.core.ChangeLineHandler.ChangeMode;
import mobi.alriro.lib.collage.core.ShapeMaskHolder;
import mobi.alriro.lib.collage.core.TiltControlLayout;
import mobi.alriro.lib.collage.core.VerticalControlLayout;

import mobi.alriro.lib.collage.core.BgImageLayout;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.LinePathImageLayout;
import mobi.alriro.lib.collage.core.ShapePathImageLayout;
import mobi.alriro.lib.collage.core.SpecialShapePathImageLayout;
import mobi.alriro.lib.collage.core.StickerImageLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PuzzleLayoutBuilder implements LayoutBuilder{

	/**
	 * The single result object; every build method adds to it and getPuzzle hands it out.
	 */
	private Puzzle puzzle;
	/**
	 * Public and private line lists, filled by buildPublicLine and buildPrivateLine. Line-based
	 * layouts, handlers and tilt controls look names up here, so their lines must be built first.
	 */
	private List publicLines = new ArrayList<LayoutLine>();
	private List privateLines = new ArrayList<LayoutLine>();

	private Context context;
	/**
	 * Starts at the static base size and only shrinks in buildLayout, so it ends as the smallest
	 * width or height of any image layout, measured in unscaled template units.
	 */
	private float cellSize = LayoutUtils.baseSize;

	public PuzzleLayoutBuilder(Context context){
		this.context = context;
		puzzle = new Puzzle();
	}

	@Override
	public void buildLayout(String name, Rect locationRect, ImageExtras imageExtras) {
		LayoutUtils utils = LayoutUtils.getInstance();
		// Measured before scaling. For example, rects of 400x300 and 500x250 with a base size of
		// 1000 leave cellSize at 250.
		cellSize = Math.min(locationRect.width(), cellSize);
		cellSize = Math.min(locationRect.height(), cellSize);

		// Each edge goes through LayoutUtils.scale and is truncated to int. This overwrites the
		// passed Rect, so the caller must not reuse it expecting template units.
		locationRect.left = (int) utils.scale(locationRect.left);
		locationRect.right = (int) utils.scale(locationRect.right);
		locationRect.top = (int) utils.scale(locationRect.top);
		locationRect.bottom = (int) utils.scale(locationRect.bottom);

		ImageLayout imageLayout = null;

		// Path layouts split three ways on the shape type: "special_shape" and "shape" read SVG
		// masks, and any other value builds a polygon from named lines.
		if (imageExtras.isPathLayout()) {
			if("special_shape".equals(imageExtras.getShapeType())){
				imageLayout = new SpecialShapePathImageLayout(context);
				prepareSpecialShapeExtras(imageExtras,(SpecialShapePathImageLayout)imageLayout,locationRect);
				imageLayout.setName(name);
			}else if("shape".equals(imageExtras.getShapeType())){
				ShapePathImageLayout shapePathImageLayout = new ShapePathImageLayout(context);
				imageLayout = shapePathImageLayout;

				imageLayout.setName(name);
				prepareShapeExtras(imageExtras, shapePathImageLayout,locationRect);
			} else {
				imageLayout = new LinePathImageLayout(context);
				imageLayout.setName(name);
				// Line names are comma separated. Each name becomes a probe line with zero
				// coordinates for indexOf. Public lines are searched first and shared by
				// reference, so moving one moves every layout that uses it. Names found in neither
				// list are skipped.
				String linesPath = imageExtras.getLines();
				String[] names = linesPath.split(",");
				List<LayoutLine> lines = new ArrayList<LayoutLine>();
				for(String n : names){
					LayoutLine line = new LayoutLine(n,0,0,0,0);
					int index = publicLines.indexOf(line);
					if(index != -1){
						lines.add((LayoutLine) publicLines.get(index));
					}else{
						index = privateLines.indexOf(line);
						if(index != -1){
							// Private lines are cloned so each layout owns its copy. If cloning
							// throws, that line is left out of the list.
							try {
								lines.add((LayoutLine) (((LayoutLine)privateLines.get(index)).clone()));
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Handlers are built before the line list is set. They look up public lines by
				// name and do not read the layout's own lines.
				List handlers = prepareHandlers((LinePathImageLayout)imageLayout,imageExtras);
				((LinePathImageLayout) imageLayout).setLineList(lines);
				((LinePathImageLayout)imageLayout).setHandlers(handlers);
				((LinePathImageLayout)imageLayout).setPaddingOrientation(preparePaddingOrientation(imageExtras));
			}
		}else{
			imageLayout = new ImageLayout(context);
		}

		// Border, mask and shadow are checked in that order, and each one present is passed to
		// setLayoutDraw.
		if(imageExtras.hasBorder()){
			LayoutDrawBorder layoutDrawBorder = new LayoutDrawBorder(imageLayout);
			imageLayout.setLayoutDraw(layoutDrawBorder);
		}

		if(imageExtras.hasMask()){
			LayoutDrawMask layoutDrawMask = new LayoutDrawMask(imageLayout,imageExtras.getMask());
			imageLayout.setLayoutDraw(layoutDrawMask);
		}

		if(imageExtras.hasShadow()){
			LayoutDrawShadow layoutDrawShadow = new LayoutDrawShadow(imageLayout,imageExtras.getShadow());
			imageLayout.setLayoutDraw(layoutDrawShadow);
		}

		// The name is set again here so the plain ImageLayout branch, which never set it above,
		// also gets it.
		imageLayout.setLocationRect(new RectF(locationRect));
		imageLayout.setName(name);
		imageLayout.setLayoutPuzzle(puzzle);
		imageLayout.setImageExtras(imageExtras);
		puzzle.addImageLayout(imageLayout);
	}
	
	// Entries are written as "key-orientation".
	private Map preparePaddingOrientation(ImageExtras extras){
		JSONArray array = extras.getPaddingOrientations();
		Map orientationMap = new HashMap();
		// A null array gives an empty map.
		if(array!=null){
			try {
				for(int i =0;i<array.length();i++){
					String value = array.getString(i);
					// The text before the first dash is the key and the next piece is the value,
					// so "a-b" maps a to b. An entry with no dash throws
					// ArrayIndexOutOfBoundsException, which the JSONException catch does not
					// handle.
					String[] ss = value.split("-");
					orientationMap.put(ss[0],ss[1]);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return orientationMap;
	}

	private List prepareHandlers(LinePathImageLayout imageLayout,
			ImageExtras imageExtras) {
		JSONArray array = imageExtras.getHandlers();
		List handlers = new ArrayList();
		if(array != null){
			LayoutUtils utils = LayoutUtils.getInstance();
			try {
				for(int i =0;i<array.length();i++){
					ChangeLineHandler lineHandler = new ChangeLineHandler();
					lineHandler.setLayout(imageLayout);
					JSONObject jsonObject = array.getJSONObject(i);
					String name = jsonObject.getString("name");
					// The named line must already be public; if indexOf returns -1, get throws
					// IndexOutOfBoundsException.
					int index = publicLines.indexOf(new LayoutLine(name,0,0,0,0));
					LayoutLine line = (LayoutLine) publicLines.get(index);
					lineHandler.setLine(line);
					// A portrait puzzle (ratio below 1) shrinks the limit by the ratio before
					// scaling. For example, limit 100 with ratio 0.75 gives 75, and a ratio of 1
					// or more keeps 100. Needs setPuzzleExtras to have run, since it reads the
					// stored extras.
					if(!jsonObject.isNull("limit")){
						String limit = jsonObject.getString("limit");
						float scale = puzzle.getPuzzleExtras().getAspectRatio();
						int limitValue = Integer.valueOf(limit);
						if(scale < 1){
							limitValue = (int) (limitValue * puzzle.getPuzzleExtras().getAspectRatio());
						}
						int ilimit = (int) utils.scale(limitValue);
						Log.e("MM", "ilimit="+ilimit);
						lineHandler.setLimit(ilimit);
					}
					
					// A landscape puzzle (ratio above 1) divides instead. For example, 100 with
					// ratio 2 gives 50. This shares setLimit with "limit", so when both keys
					// appear, limit_y wins and also sets the Y flag.
					if(!jsonObject.isNull("limit_y")){
						String limitf = jsonObject.getString("limit_y");
						float scale = puzzle.getPuzzleExtras().getAspectRatio();
						int limit = Integer.valueOf(limitf);
						if(scale > 1f){
							limit = (int) (limit / puzzle.getPuzzleExtras().getAspectRatio());
						}
						int ilimit = (int) utils.scale(limit);
						lineHandler.setLimit(ilimit);
						lineHandler.setLimitY(true);
					}

					// Only "add" and "del" are recognised here; any other value leaves the mode
					// unset, and the same holds for less_than and padding_change below.
					if(!jsonObject.isNull("greater_than")){
						String greater_than = jsonObject.getString("greater_than");
						if("add".equals(greater_than)){
							lineHandler.setGreaterThan(ChangeMode.ADD);
						}else if("del".equals(greater_than)){
							lineHandler.setGreaterThan(ChangeMode.DEL);
						}
					}
					
					if(!jsonObject.isNull("less_than")){
						String less_than = jsonObject.getString("less_than");
						if("add".equals(less_than)){
							lineHandler.setLessThan(ChangeMode.ADD);
						}else if("del".equals(less_than)){
							lineHandler.setLessThan(ChangeMode.DEL);
						}
					}
					
					if(!jsonObject.isNull("padding_change")){
						String padding_change = jsonObject.getString("padding_change");
						if("add".equals(padding_change)){
							lineHandler.setPaddingChange(ChangeMode.ADD);
						}else if("del".equals(padding_change)){
							lineHandler.setPaddingChange(ChangeMode.DEL);
						}
					}

					// Each entry names a private line, which must exist or get(-1) throws, and a
					// "previous" line that the clone is chained to.
					if(!jsonObject.isNull("add_lines")){
						JSONArray addLinesJsonArray = jsonObject.getJSONArray("add_lines");
						List lineToAdds = new ArrayList();
						for(int j=0;j<addLinesJsonArray.length();j++){
							JSONObject obj = addLinesJsonArray.getJSONObject(j);
							String ln = obj.getString("name");
							LayoutLine lineToAdd = (LayoutLine) privateLines.get(privateLines.indexOf(new LayoutLine(ln,0,0,0,0)));
							// If cloning fails, the shared private line itself is used instead of
							// a copy.
							LayoutLine lineToAddClone = lineToAdd;
							try {
								lineToAddClone = lineToAdd.clone();
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
							String previousName = obj.getString("previous");
							// The previous line is searched in the public list first and taken by
							// reference; otherwise a private match is cloned. If the name is in
							// neither list, previous stays null.
							int previousIndex = publicLines.indexOf(new LayoutLine(previousName,0,0,0,0));
							LayoutLine previousLine = null;
							if(previousIndex != -1){
								previousLine = (LayoutLine) publicLines.get(previousIndex);
							}else{
								previousIndex = privateLines.indexOf(new LayoutLine(previousName,0,0,0,0));
								if(previousIndex!=-1){
									try {
										previousLine = ((LayoutLine) privateLines.get(previousIndex)).clone();
									} catch (CloneNotSupportedException e) {
										e.printStackTrace();
									}
								}
							}
							lineToAddClone.setPrevious(previousLine);
							lineToAdds.add(lineToAddClone);
							
						}
						lineHandler.setAddLines(lineToAdds);
					}

					handlers.add(lineHandler);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return handlers;
	}

	/**
	 * Reads a JSON array from the extras' path masks. For each entry it loads an asset XML file,
	 * takes the d attribute of its first path element, parses it into a Path, and adds it as a
	 * ShapeMaskHolder with optional gravity to the layout.
	 */
	private void prepareSpecialShapeExtras(ImageExtras extras,SpecialShapePathImageLayout layout,Rect rect){
		final String specialShapesPathMaskText = extras.getPathMasks();
		try {
			JSONArray jsonArray = new JSONArray(specialShapesPathMaskText);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String d = null;
				try {
					// Any failure while opening or reading the asset is printed and leaves d null;
					// the loop still goes on to parse and add a holder.
					String path = jsonObject.getString("PathMaskPath");
					try (InputStream is = context.getAssets().open(path)) {
						DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document document = builder.parse(is);
						Element documentElement = document.getDocumentElement();
						NodeList pathElList = documentElement.getElementsByTagName("path");
						d = pathElList.item(0).getAttributes().getNamedItem("d").getNodeValue();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Path p = null;
				PathParser pathParser = new PathParser();
				try {
					p = pathParser.parse(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				LayoutUtils utils = LayoutUtils.getInstance();
				// Converts template units to screen units as the ratio of scale(1000) to 1000. For
				// example, if scale(1000) returns 540, path coordinates are multiplied by 0.54.
				float scale = utils.scale(1000) / 1000;
				ShapeMaskHolder pathLayoutHelper = new ShapeMaskHolder();
				pathLayoutHelper.setPath(p,scale);

				// If the key is absent, setGravity is not called. An unrecognised value sets
				// NO_GRAVITY.
				if(!jsonObject.isNull("PathMaskGravity")){
					String gravity = jsonObject.getString("PathMaskGravity");
					int g = Gravity.NO_GRAVITY;
					if("bottom".equals(gravity)){
						g = Gravity.BOTTOM;
					}else if("top".equals(gravity)){
						g = Gravity.TOP;
					}else if("right".equals(gravity)){
						g = Gravity.RIGHT;
					}else if("left".equals(gravity)){
						g = Gravity.LEFT;
					}else if("center".equals(gravity)){
						g = Gravity.CENTER;
					}else if("no_gravity".equals(gravity)){
						g = Gravity.NO_GRAVITY;
					}
					pathLayoutHelper.setGravity(g);
				}
				layout.addPathLayoutHelper(pathLayoutHelper);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as prepareSpecialShapeExtras: one asset path per entry, scaled by the same ratio
	 * and given optional gravity, but added to a ShapePathImageLayout.
	 */
	private void prepareShapeExtras(ImageExtras extras,ShapePathImageLayout layout,Rect rect){
		final String specialShapesPathMaskText = extras.getPathMasks();
		try {
			JSONArray jsonArray = new JSONArray(specialShapesPathMaskText);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String d = null;
				try {
					String path = jsonObject.getString("PathMaskPath");
					try (InputStream is = context.getAssets().open(path)) {
						DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document document = builder.parse(is);
						Element documentElement = document.getDocumentElement();
						NodeList pathElList = documentElement.getElementsByTagName("path");
						d = pathElList.item(0).getAttributes().getNamedItem("d").getNodeValue();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Path p = null;
				PathParser pathParser = new PathParser();
				try {
					p = pathParser.parse(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				LayoutUtils utils = LayoutUtils.getInstance();
				float scale = utils.scale(1000) / 1000;
				ShapeMaskHolder pathLayoutHelper = new ShapeMaskHolder();
				pathLayoutHelper.setPath(p,scale);

				if(!jsonObject.isNull("PathMaskGravity")){
					String gravity = jsonObject.getString("PathMaskGravity");
					int g = Gravity.NO_GRAVITY;
					if("bottom".equals(gravity)){
						g = Gravity.BOTTOM;
					}else if("top".equals(gravity)){
						g = Gravity.TOP;
					}else if("right".equals(gravity)){
						g = Gravity.RIGHT;
					}else if("left".equals(gravity)){
						g = Gravity.LEFT;
					}else if("center".equals(gravity)){
						g = Gravity.CENTER;
					}else if("no_gravity".equals(gravity)){
						g = Gravity.NO_GRAVITY;
					}
					pathLayoutHelper.setGravity(g);
				}
				layout.addPathLayoutHelper(pathLayoutHelper);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void buildBgImageLayout(String name,Rect rect,String path,String layoutName) {
		LayoutUtils utils = LayoutUtils.getInstance();
		rect.left = (int) utils.scale(rect.left);
		rect.right = (int) utils.scale(rect.right);
		rect.top = (int) utils.scale(rect.top);
		rect.bottom = (int) utils.scale(rect.bottom);
		BgImageLayout bgImageLayout = new BgImageLayout(context);
		bgImageLayout.setName(name);
		bgImageLayout.setLayoutName(layoutName);
		bgImageLayout.setImagePathFile(path);
		RectF r = new RectF(rect);
		bgImageLayout.setLocationRect(r);
		puzzle.addBgImageLayout(bgImageLayout);
	}

	@Override
	public void buildStickerImageLayout(String name, Rect rect, String path) {
		LayoutUtils utils = LayoutUtils.getInstance();
		rect.left = (int) utils.scale(rect.left);
		rect.right = (int) utils.scale(rect.right);
		rect.top = (int) utils.scale(rect.top);
		rect.bottom = (int) utils.scale(rect.bottom);
		StickerImageLayout stickerImageLayout = new StickerImageLayout(context);
		stickerImageLayout.setName(name);
		stickerImageLayout.setImagePathFile(path);
		RectF r = new RectF(rect);
		stickerImageLayout.setLocationRect(r);
		puzzle.addStickerImageLayout(stickerImageLayout);
	}

	@Override
	public void buildHorizontalControl(String name, Rect locationRect) {
		LayoutUtils utils = LayoutUtils.getInstance();
		locationRect.left = (int) utils.scale(locationRect.left);
		locationRect.right = (int) utils.scale(locationRect.right);
		// The strip is stretched 36 template units above and below before scaling, making it 72
		// units taller than the template line. For example, top=bottom=300 becomes 264 to 336.
		locationRect.top = (int) utils.scale(locationRect.top - 36);
		locationRect.bottom = (int) utils.scale(locationRect.bottom + 36);
		HorizontalControlLayout control = new HorizontalControlLayout();
		control.setName(name);
		control.setLocationRect(new RectF(locationRect));
		puzzle.addHorizontalControl(control);
	}

	@Override
	public void buildTiltControl(String name, Rect locationRect,String lineName) {
		LayoutUtils utils = LayoutUtils.getInstance();
		locationRect.left = (int) utils.scale(locationRect.left);
		locationRect.right = (int) utils.scale(locationRect.right);
		locationRect.top = (int) utils.scale(locationRect.top);
		locationRect.bottom = (int) utils.scale(locationRect.bottom);
		TiltControlLayout control = new TiltControlLayout(context);
		control.setName(name);
		control.setLocationRect(new RectF(locationRect));
		// The line must be public and already built, or get(-1) throws.
		int index = publicLines.indexOf(new LayoutLine(lineName,0,0,0,0));
		control.setLine((LayoutLine) publicLines.get(index));
		puzzle.addTiltControl(control);
	}

	@Override
	public void buildVerticalControl(String name, Rect locationRect) {
		LayoutUtils utils = LayoutUtils.getInstance();
		// Mirrors the horizontal control: 36 template units are added on the left and right before
		// scaling.
		locationRect.left = (int) utils.scale(locationRect.left - 36);
		locationRect.right = (int) utils.scale(locationRect.right + 36);
		locationRect.top = (int) utils.scale(locationRect.top);
		locationRect.bottom = (int) utils.scale(locationRect.bottom);
		VerticalControlLayout control = new VerticalControlLayout();
		control.setName(name);
		control.setLocationRect(new RectF(locationRect));
		puzzle.addVerticalControl(control);
	}
	
	@Override
	public void buildHorizontalBinding(String name,List layoutNames, List layouts) {
		List<LayoutBase> hcList = puzzle.getHorizontalControls();
		for(LayoutBase cl : hcList){
			if(cl.getName().equals(name)){
				List<String> tops = layoutNames;
				for(String top : tops){
					List<LayoutBase> bgList = puzzle.getLayouts();
					for(LayoutBase bg : bgList){
						if(bg.getName().equals(top)){
							cl.addTopLayout(bg);
						}
					}
					List<LayoutBase> vbcList = puzzle.getVerticalControls();
					for(LayoutBase vbc : vbcList){
						if(vbc.getName().equals(top)){
							cl.addTopLayout(vbc);
						}
					}
					List<LayoutBase> il = puzzle.getHorizontalControls();
					for(LayoutBase i : il){
						if(i.getName().equals(top)){
							cl.addTopLayout(i);
						}
					}
				}
				
				List<String>bottoms = layouts;
				for(String bottom : bottoms){
					List<LayoutBase> bgList = puzzle.getLayouts();
					for(LayoutBase bg : bgList){
						if(bg.getName().equals(bottom)){
							cl.addBottomLayout(bg);
						}
					}
					List<LayoutBase> vbcList = puzzle.getVerticalControls();
					for(LayoutBase vbc : vbcList){
						if(vbc.getName().equals(bottom)){
							cl.addBottomLayout(vbc);
						}
					}
					List<LayoutBase> il = puzzle.getHorizontalControls();
					for(LayoutBase i : il){
						if(i.getName().equals(bottom)){
							cl.addBottomLayout(i);
						}
					}
				}
			}
		}
	}
	

	@Override
	public void buildVerticalBinding(String name, List layoutNames,List layouts) {
		List<LayoutBase> vbcList = puzzle.getVerticalControls();
		for(LayoutBase cl : vbcList){
			if(cl.getName().equals(name)){
				List<String> lefts = layoutNames;
				for(String left : lefts){
					List<LayoutBase> bgList = puzzle.getLayouts();
					for(LayoutBase bg : bgList){
						if(bg.getName().equals(left)){
							cl.addLeftLayout(bg);
						}
					}
					
					List<LayoutBase> il = puzzle.getHorizontalControls();
					for(LayoutBase i : il){
						if(i.getName().equals(left)){
							cl.addLeftLayout(i);
						}
					}
					
					List<LayoutBase> vbc = puzzle.getVerticalControls();
					for(LayoutBase i : vbc){
						if(i.getName().equals(left)){
							cl.addLeftLayout(i);
						}
					}
				}
				
				List<String>rights = layouts;
				for(String right : rights){
					List<LayoutBase> bgList = puzzle.getLayouts();
					for(LayoutBase bg : bgList){
						if(bg.getName().equals(right)){
							cl.addRightLayout(bg);
						}
					}
					
					List<LayoutBase> il = puzzle.getHorizontalControls();
					for(LayoutBase i : il){
						if(i.getName().equals(right)){
							cl.addRightLayout(i);
						}
					}
					
					List<LayoutBase> vbc = puzzle.getVerticalControls();
					for(LayoutBase i : vbc){
						if(i.getName().equals(right)){
							cl.addRightLayout(i);
						}
					}
				}
			}
		}
	}

	@Override
	public void buildPrivateLine(String name, Rect rect) {
		LayoutUtils utils = LayoutUtils.getInstance();
		rect.left = (int) utils.scale(rect.left);
		rect.right = (int) utils.scale(rect.right);
		rect.top = (int) utils.scale(rect.top);
		rect.bottom = (int) utils.scale(rect.bottom);
		// The scaled rect corners become the line's endpoints: left,top to right,bottom.
		LayoutLine layoutLine = new LayoutLine(name, rect.left, rect.top, rect.right, rect.bottom);
		privateLines.add(layoutLine);
		puzzle.addLine(layoutLine);
	}

	@Override
	public void buildPublicLine(String name, Rect rect, boolean horizontal,
			float start, float end) {
		LayoutUtils utils = LayoutUtils.getInstance();
		rect.left = (int) utils.scale(rect.left);
		rect.right = (int) utils.scale(rect.right);
		rect.top = (int) utils.scale(rect.top);
		rect.bottom = (int) utils.scale(rect.bottom);
		LayoutLine layoutLine = new LayoutLine(name, rect.left, rect.top, rect.right, rect.bottom);
		layoutLine.setPublic(true);
		layoutLine.setHorizontal(horizontal);
		layoutLine.setStart(utils.scale(start));
		layoutLine.setEnd(utils.scale(end));
		publicLines.add(layoutLine);
		puzzle.addLine(layoutLine);
	}

	/**
	 * Call after all build callbacks, because cellSize only reaches its final value once every
	 * buildLayout has run. With no image layouts it stays at the base size.
	 */
	public Puzzle getPuzzle(){
		puzzle.setCellSize(cellSize);
		return puzzle;
	}

	@Override
	public void setPuzzleExtras(PuzzleExtras puzzleExtras) {
		puzzle.setPuzzleExtras(puzzleExtras);
		int gCellSize = puzzleExtras.getLayoutSize();
		// A positive layout size sets both the static base and this builder's cellSize. Otherwise
		// the base falls back to 1000 and cellSize keeps its constructor value.
		if(gCellSize > 0){
			LayoutUtils.baseSize = cellSize =  gCellSize;
		}else{
			LayoutUtils.baseSize = 1000;
		}
		LayoutUtils.init(context, puzzleExtras.getAspectRatio());
	}

}
