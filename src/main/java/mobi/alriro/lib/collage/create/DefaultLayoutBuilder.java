/*
 * Turns a collage template into one LayoutPuzzle. The caller calls setPuzzleExtras first, because
 * it sets the global layout size and creates the CollageConfig singleton that every build method
 * reads. It then calls the build methods and finally getResult. Each build method converts its
 * rectangle from layout units to screen units and adds the new layout, line or control to the
 * shared puzzle. Lines go into publicLines and privateLines, which image layouts, tilt controls
 * and change-line handlers read by name later, so lines must be built before whatever uses them.
 * Bindings link layouts and controls that have already been added, also by name.
 */
package mobi.alriro.lib.collage.create;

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

import javax.xml.parsers.DocumentBuilderFactory;

import mobi.alriro.lib.collage.CircularDrawExecutor;
import mobi.alriro.lib.collage.CollageConfig;
import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.MaskDrawExecutor;
import mobi.alriro.lib.collage.PuzzleExtras;
import mobi.alriro.lib.collage.ShapeRoundRectDrawExecutor;
import mobi.alriro.lib.collage.core.BgImageLayout;
import mobi.alriro.lib.collage.core.ChangeLineHandler;
import mobi.alriro.lib.collage.core.HorizontalControlLayout;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.LayoutBase;
import mobi.alriro.lib.collage.core.LayoutLine;
import mobi.alriro.lib.collage.core.LinePathImageLayout;
import mobi.alriro.lib.collage.core.ShapeMaskHolder;
import mobi.alriro.lib.collage.core.ShapePathImageLayout;
import mobi.alriro.lib.collage.core.SpecialShapePathImageLayout;
import mobi.alriro.lib.collage.core.StickerImageLayout;
import mobi.alriro.lib.collage.core.TiltControlLayout;
import mobi.alriro.lib.collage.core.VerticalControlLayout;
import mobi.alriro.lib.svg.SvgPathParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Every build method that takes a Rect overwrites that Rect's fields with screen coordinates. A
 * Rect passed in no longer holds layout units after the call, so it must not be passed again.
 */
public class DefaultLayoutBuilder implements LayoutBuilder {

    private Context context;

    /**
     * The one product of this builder. The constructor creates it, each build call adds to it, and
     * getResult returns this same object, so one builder serves one puzzle.
     */
    private LayoutPuzzle layoutPuzzle;

    /**
     * Smallest width or height, in layout units, seen across image layouts. It starts at the
     * global layout size and only ever decreases in buildLayout, and getResult passes it to the
     * puzzle.
     */
    private float minRelativelySize=CollageConfig.LayoutSize;
    private String originPath;

    /**
     * Public lines are handed out as the same instance to image layouts, tilt controls and
     * handlers, so moving one line affects every layout that holds it. Private lines are templates
     * that consumers receive only as clones.
     */
    private List<LayoutLine> publicLines = new ArrayList<>();
    private List<LayoutLine> privateLines = new ArrayList<>();

    /**
     * Only the context is stored here; the config singleton does not exist until setPuzzleExtras
     * runs.
     */
    public DefaultLayoutBuilder(Context context) {
        this.context = context;	//上下文
        layoutPuzzle = new LayoutPuzzle();
    }


    @Override
    public void setPuzzleExtras(PuzzleExtras puzzleExtras) {
        // The extras are stored on the puzzle first because getLineHandlers later reads scaleWH
        // back from it.
        layoutPuzzle.setPuzzleExtras(puzzleExtras);
        int size=puzzleExtras.gettWidth();
        if(size>0){
            // The chained assignment sets the global CollageConfig.LayoutSize and this builder's
            // floor together. For example, a width of 720 makes both 720.
            minRelativelySize=CollageConfig.LayoutSize=size;
        }else{
            // A width of zero or less resets the global size to 1000 but leaves minRelativelySize
            // at the LayoutSize value read when the builder was constructed.
            CollageConfig.LayoutSize=1000.0F;
        }
        // The singleton is created from the aspect ratio. Every build method below obtains its
        // config from getSingleton, which is why this call must come before them.
        CollageConfig.CreateSingleton(context,puzzleExtras.getScaleWH());
    }


    @Override
    public void buildLayout(final String name,Rect rect, final ImageExtras imageExtras) {
        CollageConfig config=CollageConfig.getSingleton();

        // These two min calls run before the conversion below, so the floor is tracked in layout
        // units. For example, with a floor of 1000, a 400x600 rect lowers it to 400 and a later
        // 300x1000 rect lowers it to 300.
        minRelativelySize=Math.min(rect.width(),minRelativelySize);
        minRelativelySize=Math.min(rect.height(),minRelativelySize);

        // Each edge goes through layout2screen and is then cast to int, which drops the fraction.
        // For example, 333.7 becomes 333, so adjacent rects can lose up to a pixel at their shared
        // edge.
        rect.left=(int)config.layout2screen(rect.left);
        rect.right=(int)config.layout2screen(rect.right);
        rect.top=(int)config.layout2screen(rect.top);
        rect.bottom=(int)config.layout2screen(rect.bottom);

        ImageLayout imageLayout=null;
        if(imageExtras.isPathMaskFlag()){

            // The mask type picks the subclass. "special_shape" and "shape" load SVG masks through
            // parsePathData, and any other value builds a line-bounded layout from the named
            // lines.
            if("special_shape".equals(imageExtras.getPathMaskType())){
                SpecialShapePathImageLayout shapePathImageLayout=new SpecialShapePathImageLayout(context);
                imageLayout=shapePathImageLayout;
                parsePathData(imageExtras,shapePathImageLayout,rect);

                imageLayout.setName(name);
            } else if("shape".equals(imageExtras.getPathMaskType())){
                ShapePathImageLayout shapePathImageLayout=new ShapePathImageLayout(context);
                imageLayout=shapePathImageLayout;
                imageLayout.setName(name);

                parsePathData(imageExtras,shapePathImageLayout,rect);

            }else{
                // The outline of this layout comes from lines that were built earlier. It also
                // gets handlers that add or remove lines, and a padding-orientation map.
                LinePathImageLayout linePathImageLayout = new LinePathImageLayout(context); //线，通道，封装类
                imageLayout = linePathImageLayout;
                imageLayout.setName(name);//名字

                // Lines are collected in the order listed here. A name is looked up among public
                // lines first, then among private ones. The probe holds only the name, so the
                // lookup relies on LayoutLine equality matching by name. Names found in neither
                // list are skipped; both lists start empty, so lines not built yet are not found.
                String[] linesOrder = imageExtras.getLineOrder().split(",");

                //线，通道
                List<LayoutLine> layoutLines = new ArrayList<>();
                for (String orderName : linesOrder) {
                    //公有
                    LayoutLine probe = new LayoutLine(orderName, 0, 0, 0, 0);
                    int publicIndex = publicLines.indexOf(probe);
                    if (publicIndex != -1) {
                        layoutLines.add(publicLines.get(publicIndex));
                    } else {
                        //私有
                        int privateIndex = privateLines.indexOf(probe);
                        if (privateIndex != -1) {
                            try {
                                // A private line is cloned for each image layout, so moving one
                                // layout's copy leaves the template and other layouts unchanged.
                                // If the clone throws, that line is left out of the list.
                                layoutLines.add(privateLines.get(privateIndex).clone());
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Each handler keeps a reference to this layout, so the layout must exist before
                // its handlers are built.
                List<ChangeLineHandler> changeLineHandlers = getLineHandlers(linePathImageLayout, imageExtras);
                linePathImageLayout.setLineList(layoutLines);
                linePathImageLayout.setHandlers(changeLineHandlers); //封装处理控制线工具
                // The map comes from strings such as "name-side"; see getPaddingOrientationMap.
                linePathImageLayout.setPaddingOrientation(getPaddingOrientationMap(imageExtras));
            }
        }else{

            // When there is no path mask, a plain ImageLayout is used and no line or mask data is
            // read.
            imageLayout=new ImageLayout(context);

        }
        // When more than one flag is set, setLayoutDraw is called once for each flag in this
        // order: circular, then round rect, then mask.
        if(imageExtras.isCircular()){
            imageLayout.setLayoutDraw(new CircularDrawExecutor(imageLayout));
        }
        if(imageExtras.isShapeRoundRect()){
            imageLayout.setLayoutDraw(new ShapeRoundRectDrawExecutor(imageLayout,imageExtras.getShapeRadius()));
        }
        if(imageExtras.isMaskLayout()){
            imageLayout.setLayoutDraw(new MaskDrawExecutor(imageLayout,imageExtras.getMaskPath()));
        }

        // The location is built from the converted int Rect, so it already holds screen
        // coordinates with whole-pixel edges.
        imageLayout.setLocationRect(new RectF(rect));

        imageLayout.setName(name);
        imageLayout.setLayoutPuzzle(layoutPuzzle);

        imageLayout.setImageExtras(imageExtras);

        // The layout is added to the puzzle only after its name, extras and location are set.
        layoutPuzzle.addImageLayout(imageLayout);
    }

    @Override
    public void buildHorizontalControl(final String name, Rect rect) {
        CollageConfig config=CollageConfig.getSingleton();

        rect.left=(int)config.layout2screen(rect.left);
        rect.right=(int)config.layout2screen(rect.right);
        // The band is widened by 36 layout units above and below before conversion. For example, a
        // line with top and bottom at 500 becomes 464 to 536, and then both edges are scaled.
        rect.top=(int)config.layout2screen(rect.top-36);
        rect.bottom=(int)config.layout2screen(rect.bottom+36);

        HorizontalControlLayout controlLayout=new HorizontalControlLayout();
        controlLayout.setName(name);

        controlLayout.setLocationRect(new RectF(rect));
        layoutPuzzle.addHorizontalControlLayout(controlLayout);
    }

    @Override
    public void buildVerticalControl(final String name, Rect rect) {
        CollageConfig config=CollageConfig.getSingleton();

        // This is the same widening as the horizontal control, applied to the left and right
        // edges. For example, left and right at 250 become 214 to 286 before scaling.
        rect.left=(int)config.layout2screen(rect.left-36);
        rect.right=(int)config.layout2screen(rect.right+36);
        rect.top=(int)config.layout2screen(rect.top);
        rect.bottom=(int)config.layout2screen(rect.bottom);

        VerticalControlLayout controlLayout=new VerticalControlLayout();
        controlLayout.setName(name);

        controlLayout.setLocationRect(new RectF(rect));
        layoutPuzzle.addVerticalControlLayout(controlLayout);
    }

    @Override
    public void buildTiltControl(final String name, Rect rect, String line_name) {
        CollageConfig config=CollageConfig.getSingleton();

        rect.left=(int)config.layout2screen(rect.left);
        rect.right=(int)config.layout2screen(rect.right);
        rect.top=(int)config.layout2screen(rect.top);
        rect.bottom=(int)config.layout2screen(rect.bottom);

        TiltControlLayout controlLayout=new TiltControlLayout(context);
        controlLayout.setName(name);

        controlLayout.setLocationRect(new RectF(rect));

        // The named line must already be a public line. The control holds that same instance, not
        // a clone, so it moves the line that image layouts share. If the name is missing, indexOf
        // gives -1 and get throws.
        int lineIndex=publicLines.indexOf(new LayoutLine(line_name,0,0,0,0));
        LayoutLine line=publicLines.get(lineIndex);
        controlLayout.setLine(line);

        layoutPuzzle.addTiltControlLayout(controlLayout);
    }

    @Override
    public void buildPublicLine(final String name, Rect rect, boolean borderFromY, float minBorder, float maxBorder) {
        CollageConfig config=CollageConfig.getSingleton();

        rect.left=(int)config.layout2screen(rect.left);
        rect.right=(int)config.layout2screen(rect.right);
        rect.top=(int)config.layout2screen(rect.top);
        rect.bottom=(int)config.layout2screen(rect.bottom);

        LayoutLine line=new LayoutLine(name,rect.left,rect.top,rect.right,rect.bottom);
        line.setPublic(true);
        line.setBorderFromY(borderFromY);
        // The border limits go through the same layout2screen conversion as the rect, so they are
        // compared in screen units.
        line.setMinBorder(config.layout2screen(minBorder));
        line.setMaxBorder(config.layout2screen(maxBorder));

        // The same instance goes into both the lookup list and the puzzle, so lookups by name
        // return the object the puzzle holds.
        publicLines.add(line);
        layoutPuzzle.addLayoutLine(line);
    }

    @Override
    public void buildPrivateLine(final String name, Rect rect) {
        CollageConfig config=CollageConfig.getSingleton();

        rect.left=(int)config.layout2screen(rect.left);
        rect.right=(int)config.layout2screen(rect.right);
        rect.top=(int)config.layout2screen(rect.top);
        rect.bottom=(int)config.layout2screen(rect.bottom);

        LayoutLine line=new LayoutLine(name,rect.left,rect.top,rect.right,rect.bottom);
        // Only this template is stored. Consumers in buildLayout and getLineHandlers receive
        // clones of it.
        privateLines.add(line);
        layoutPuzzle.addLayoutLine(line);
    }

    @Override
    public void buildVerticalBinding(final String name, List<String> reli,
                                     List<String> rceli) {
        // Every vertical control whose name matches is bound, not only the first. Each name in
        // reli is then searched among image layouts, horizontal controls and vertical controls in
        // that order. Each match becomes a left layout, and names with no match are ignored, so
        // the named layouts must already have been built.
        for(LayoutBase layoutBase : layoutPuzzle.getVerControls()){
            if(layoutBase.getName().equals(name)){
                for(String li:reli){//左
                    for(LayoutBase l : layoutPuzzle.getImageLayouts()){
                        if(l.getName().equals(li)){
                            layoutBase.addLeftLayout(l);
                        }
                    }
                    for(LayoutBase l : layoutPuzzle.getHorControls()){
                        if(l.getName().equals(li)){
                            layoutBase.addLeftLayout(l);
                        }
                    }
                    for(LayoutBase l : layoutPuzzle.getVerControls()){
                        if(l.getName().equals(li)){
                            layoutBase.addLeftLayout(l);
                        }
                    }
                }

                // Names in rceli are resolved the same way and added as right layouts. A name that
                // matches in more than one collection is added once for each match.
                for(String ri:rceli){//右
                    for(LayoutBase l : layoutPuzzle.getImageLayouts()){
                        if(l.getName().equals(ri)){
                            layoutBase.addRightLayout(l);
                        }
                    }
                    for(LayoutBase l : layoutPuzzle.getHorControls()){
                        if(l.getName().equals(ri)){
                            layoutBase.addRightLayout(l);
                        }
                    }
                    for(LayoutBase l : layoutPuzzle.getVerControls()){
                        if(l.getName().equals(ri)){
                            layoutBase.addRightLayout(l);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void buildHorizontalBinding(final String name, List<String> teli,
                                       List<String> bceli) {
        // This mirrors buildVerticalBinding with top and bottom sides. The search order here is
        // image layouts, vertical controls, then horizontal controls.
        for(LayoutBase layoutBase : layoutPuzzle.getHorControls()){
            if(layoutBase.getName().equals(name)){

                for(String li:teli){//上
                    for(LayoutBase l : layoutPuzzle.getImageLayouts()){
                        if(l.getName().equals(li)){
                            layoutBase.addTopLayout(l);
                        }
                    }
                    for(LayoutBase l : layoutPuzzle.getVerControls()){
                        if(l.getName().equals(li)){
                            layoutBase.addTopLayout(l);
                        }
                    }
                    for(LayoutBase l : layoutPuzzle.getHorControls()){
                        if(l.getName().equals(li)){
                            layoutBase.addTopLayout(l);
                        }
                    }
                }

                // Names in bceli become bottom layouts. Unknown names are skipped without any
                // error.
                for(String ri:bceli){//下
                    for(LayoutBase l : layoutPuzzle.getImageLayouts()){
                        if(l.getName().equals(ri)){
                            layoutBase.addBottomLayout(l);
                        }
                    }
                    for(LayoutBase l : layoutPuzzle.getVerControls()){
                        if(l.getName().equals(ri)){
                            layoutBase.addBottomLayout(l);
                        }
                    }
                    for(LayoutBase l : layoutPuzzle.getHorControls()){
                        if(l.getName().equals(ri)){
                            layoutBase.addBottomLayout(l);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void buildStickerImageLayout(String name, Rect rect, String file) {
        CollageConfig config=CollageConfig.getSingleton();

        rect.left=(int)config.layout2screen(rect.left);
        rect.right=(int)config.layout2screen(rect.right);
        rect.top=(int)config.layout2screen(rect.top);
        rect.bottom=(int)config.layout2screen(rect.bottom);

        // A sticker takes only a name, an asset file and a location. It gets no ImageExtras, draw
        // executor or lines.
        StickerImageLayout imageLayout=new StickerImageLayout(context);

        imageLayout.setName(name);
        imageLayout.setImagePathFile(file);
        imageLayout.setLocationRect(new RectF(rect));

        layoutPuzzle.addStickerLayout(imageLayout);

    }

    @Override
    public void buildBgImageLayout(String name, Rect rect, String file,String layoutName) {
        CollageConfig config=CollageConfig.getSingleton();

        rect.left=(int)config.layout2screen(rect.left);
        rect.right=(int)config.layout2screen(rect.right);
        rect.top=(int)config.layout2screen(rect.top);
        rect.bottom=(int)config.layout2screen(rect.bottom);

        // A background layout also records layoutName alongside its file, and it is stored in the
        // puzzle's background list, apart from the image layouts.
        BgImageLayout imageLayout=new BgImageLayout(context);

        imageLayout.setName(name);
        imageLayout.setLayoutName(layoutName);
        imageLayout.setImagePathFile(file);
        imageLayout.setLocationRect(new RectF(rect));

        layoutPuzzle.addBgLayout(imageLayout);

    }

    public LayoutPuzzle getResult() {
        // The floor is copied into the puzzle only here, so any buildLayout call made after
        // getResult does not reach the returned puzzle's value.
        layoutPuzzle.setMinRelativelySize(minRelativelySize);
        return layoutPuzzle;
    }

    /**
     * pathMaskData is a JSON array of objects. Each object names an SVG asset in PathMaskPath and
     * may carry PathMaskGravity, and each one becomes one ShapeMaskHolder, added in array order.
     */
    private void parsePathData(ImageExtras imageExtras,SpecialShapePathImageLayout shapePathImageLayout,Rect rect) {
        try {
            JSONArray jsonArray = new JSONArray(imageExtras.getPathMaskData());
            for(int i = 0;i < jsonArray.length(); i ++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String pathData = null;
                // Only the "d" attribute of the first path element in the document is read. If the
                // asset fails to open or parse, the exception is printed and pathData stays null.
                try (InputStream in = context.getAssets().open(jsonObject.getString("PathMaskPath"))) {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                    pathData = doc.getDocumentElement().getElementsByTagName("path").item(0).getAttributes().getNamedItem("d").getNodeValue();
                } catch (Exception e){
                    e.printStackTrace();
                }
                SvgPathParser svgPathParser = new SvgPathParser();
                Path shapePath = null;
                try {
                    shapePath = svgPathParser.parsePath(pathData);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // This is the screen-per-layout-unit factor, measured over 1000 units to keep
                // precision. For example, if layout2screen(1000) returns 540, the scale is 0.54.
                float scale = CollageConfig.getSingleton().layout2screen(1000) / 1000;
                ShapeMaskHolder shapeMaskHolder = new ShapeMaskHolder();
                shapeMaskHolder.iniPathRecord(shapePath,scale);
                // If the key is missing or null, setShapeGravity is never called. Strings outside
                // the six listed also map to NO_GRAVITY.
                if(!jsonObject.isNull("PathMaskGravity")){
                    String gravity = jsonObject.getString("PathMaskGravity");
                    int gravityResult = Gravity.NO_GRAVITY;
                    if("bottom".equals(gravity)) {
                        gravityResult = Gravity.BOTTOM;
                    } else if("top".equals(gravity)) {
                        gravityResult = Gravity.TOP;
                    } else if("right".equals(gravity)){
                        gravityResult = Gravity.RIGHT;
                    } else if("left".equals(gravity)){
                        gravityResult = Gravity.LEFT;
                    } else if("center".equals(gravity)){
                        gravityResult = Gravity.CENTER;
                    } else if("no_gravity".equals(gravity)){
                        gravityResult = Gravity.NO_GRAVITY;
                    }
                    shapeMaskHolder.setShapeGravity(gravityResult);
                }
                shapePathImageLayout.addMaskHolder(shapeMaskHolder);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These are the same steps as the overload above, for ShapePathImageLayout targets.
     */
    private void parsePathData(ImageExtras imageExtras,ShapePathImageLayout shapePathImageLayout,Rect rect) {
        try {
            JSONArray jsonArray = new JSONArray(imageExtras.getPathMaskData());
            for(int i = 0;i < jsonArray.length(); i ++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String pathData = null;
                try (InputStream in = context.getAssets().open(jsonObject.getString("PathMaskPath"))) {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                    pathData = doc.getDocumentElement().getElementsByTagName("path").item(0).getAttributes().getNamedItem("d").getNodeValue();
                } catch (Exception e){
                    e.printStackTrace();
                }
                SvgPathParser svgPathParser = new SvgPathParser();
                Path shapePath = null;
                try {
                    shapePath = svgPathParser.parsePath(pathData);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // This factor is measured the same way, so both overloads scale their masks
                // identically.
                float scale = CollageConfig.getSingleton().layout2screen(1000) / 1000;
                ShapeMaskHolder shapeMaskHolder = new ShapeMaskHolder();
                shapeMaskHolder.iniPathRecord(shapePath,scale);
                if(!jsonObject.isNull("PathMaskGravity")){
                    String gravity = jsonObject.getString("PathMaskGravity");
                    int gravityResult = Gravity.NO_GRAVITY;
                    if("bottom".equals(gravity)) {
                        gravityResult = Gravity.BOTTOM;
                    } else if("top".equals(gravity)) {
                        gravityResult = Gravity.TOP;
                    } else if("right".equals(gravity)){
                        gravityResult = Gravity.RIGHT;
                    } else if("left".equals(gravity)){
                        gravityResult = Gravity.LEFT;
                    } else if("center".equals(gravity)){
                        gravityResult = Gravity.CENTER;
                    } else if("no_gravity".equals(gravity)){
                        gravityResult = Gravity.NO_GRAVITY;
                    }
                    shapeMaskHolder.setShapeGravity(gravityResult);
                }
                shapePathImageLayout.addMaskHolder(shapeMaskHolder);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each JSON entry becomes one handler, in order. An entry names a public line to move and may
     * add a threshold, change modes and private lines to insert. A null array gives an empty list.
     */
    private List<ChangeLineHandler> getLineHandlers(LinePathImageLayout linePathImageLayout ,ImageExtras imageExtras) {
        JSONArray jsonArray = imageExtras.getChangeLinesJSON();
        List<ChangeLineHandler> handlerList = new ArrayList<ChangeLineHandler>();
        if(jsonArray == null) {
            return handlerList;
        }
        CollageConfig config=CollageConfig.getSingleton();
        try {
            for(int i = 0;i < jsonArray.length(); i ++){
                ChangeLineHandler changeLineHandler = new ChangeLineHandler();
                changeLineHandler.setLayout(linePathImageLayout);
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LayoutLine moveLine = new LayoutLine(jsonObject.getString("name"), 0, 0, 0, 0);
                // The named line must already be public. The handler holds that shared instance,
                // so its moves affect every layout that holds the line.
                changeLineHandler.setMoveLine(publicLines.get(publicLines.indexOf(moveLine)));
                if(!jsonObject.isNull("limit")){

                    String vlimit=jsonObject.getString("limit");
                    float ratio=layoutPuzzle.getPuzzleExtras().getScaleWH();
                    // The limit arrives as a string in layout units. With scaleWH below 1, it is
                    // scaled down, and the compound assignment truncates to int. For example, 300
                    // with a ratio of 0.75 gives 225, which is then converted to screen units.
                    int limit_x=Integer.valueOf(vlimit);

                    if(ratio<1) {
                        limit_x*=layoutPuzzle.getPuzzleExtras().getScaleWH();
                    }

                    int ilimit=(int) config.layout2screen(limit_x);
                    Log.e("MM","ilimit="+ilimit);
                    changeLineHandler.setThreshold(ilimit);
                }

                // limit_y is read after limit, so when both keys are present the second
                // setThreshold call carries the limit_y value and also marks the threshold as
                // measured along Y.
                if(!jsonObject.isNull("limit_y")){
                    String vlimit=jsonObject.getString("limit_y");
                    float ratio=layoutPuzzle.getPuzzleExtras().getScaleWH();
                    int limitY=Integer.valueOf(vlimit);

                    // With scaleWH above 1, the Y limit is divided instead. For example, 300 with
                    // a ratio of 1.5 gives 200 before conversion.
                    if(ratio>1) {
                        limitY/= layoutPuzzle.getPuzzleExtras().getScaleWH();
                    }

                    int ilimit=(int) config.layout2screen(limitY);

                    changeLineHandler.setThreshold(ilimit);
                    changeLineHandler.setThresholdFromY(true);
                }
                if(!jsonObject.isNull("greater_than")){
                    String changeMode = jsonObject.getString("greater_than");
                    // Only "add" and "del" are recognized. Any other value leaves the mode at
                    // whatever ChangeLineHandler starts with.
                    if("add".equals(changeMode)) {
                        changeLineHandler.setGreaterThan(ChangeLineHandler.ChangeMode.ADD);
                    } else if("del".equals(changeMode)){
                        changeLineHandler.setGreaterThan(ChangeLineHandler.ChangeMode.DEL);
                    }
                }
                if(!jsonObject.isNull("less_than")){
                    String changeMode = jsonObject.getString("less_than");
                    if("add".equals(changeMode)) {
                        changeLineHandler.setLessThan(ChangeLineHandler.ChangeMode.ADD);
                    } else if("del".equals(changeMode)){
                        changeLineHandler.setLessThan(ChangeLineHandler.ChangeMode.DEL);
                    }
                }
                if(!jsonObject.isNull("padding_change")){
                    String changeMode = jsonObject.getString("padding_change");
                    if("add".equals(changeMode)) {
                        changeLineHandler.setPaddingMode(ChangeLineHandler.ChangeMode.ADD);
                    } else if("del".equals(changeMode)){
                        changeLineHandler.setPaddingMode(ChangeLineHandler.ChangeMode.DEL);
                    }
                }
                if(!jsonObject.isNull("add_lines")){
                    JSONArray add_lines = jsonObject.getJSONArray("add_lines");
                    List<LayoutLine> layoutLines = new ArrayList<LayoutLine>();
                    for(int t = 0;t < add_lines.length(); t ++){
                        JSONObject lineJson = add_lines.getJSONObject(t);
                        LayoutLine layoutLine = new LayoutLine(lineJson.getString("name"), 0, 0, 0, 0);
                        // Each added line must be a private line, and it is cloned so every
                        // handler inserts its own copy.
                        layoutLine = privateLines.get(privateLines.indexOf(layoutLine));
                        try {
                            layoutLine = layoutLine.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        LayoutLine previousLine = new LayoutLine(lineJson.getString("previous"), 0, 0, 0, 0);

                        // The "previous" name is resolved like the order lookup in buildLayout: a
                        // public line is shared, a private one is cloned, and if the name matches
                        // neither, the previous line is null.
                        int publicIndex = publicLines.indexOf(previousLine);
                        LayoutLine pre = null;
                        if(publicIndex != -1){
                            pre = publicLines.get(publicIndex);
                        } else {
                            int privateIndex = privateLines.indexOf(previousLine);
                            if(privateIndex != -1){
                                try {
                                    pre = privateLines.get(privateIndex).clone();
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        layoutLine.setPreviousLine(pre);
                        layoutLines.add(layoutLine);
                    }
                    changeLineHandler.setChangeLine(layoutLines);
                }
                handlerList.add(changeLineHandler);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return handlerList;
    }

    /**
     * Each entry is a string split on "-". For example, "line1-left" maps "line1" to "left", and
     * "a-b-c" keeps only "b". A repeated key keeps the later value, and a null array gives an
     * empty map.
     */
    private Map<String, String> getPaddingOrientationMap(ImageExtras imageExtras) {
        JSONArray jsonArray = imageExtras.getPaddingOrientationJSON();
        Map<String, String> paddingOrientationMap = new HashMap<String, String>();
        if(jsonArray == null) {
            return paddingOrientationMap;
        }
        try {
            for(int i = 0;i < jsonArray.length(); i ++){
                String json = jsonArray.getString(i);
                String[] keyValue = json.split("-");
                paddingOrientationMap.put(keyValue[0], keyValue[1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paddingOrientationMap;
    }
}
