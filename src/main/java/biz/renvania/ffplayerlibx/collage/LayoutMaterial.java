/*
 * Holds a collage layout as a material group: its horizontal, vertical and tilt control handles,
 * its layout lines, and the padding, rounding and blur settings applied to its SpaceMaterial
 * children. When the padded interior size changes, updateSpaceShape scales lines, space styles and
 * control rects by the ratio of new to old size. It then runs updateLineLayout, which refreshes
 * the lines, rebuilds polygon space paths and commits the lines. For mementos, controls and lines
 * are saved by name with their rects as strings, and restoreFromMemento rebuilds them and relinks
 * controls to children by name. The control and line lists are created in onIniMaterial or
 * clearAllControl, so one of these must run before any add method, scaling or memento call.
 */
package biz.renvania.ffplayerlibx.collage;

import android.graphics.Matrix;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.player.AppContext;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.HorizontalControlMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.LayoutLineMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.LayoutMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.TiltControlMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.VerticalControlMeo;
import biz.renvania.ffplayerlibx.mementos.utils.MementosUtils;
import biz.renvania.ffplayerlibx.view.ViewMaterialRenderer;
import mobi.alriro.lib.collage.core.LayoutBase;
import mobi.alriro.lib.collage.core.HorizontalControlLayout;
import mobi.alriro.lib.collage.core.LayoutLine;
import mobi.alriro.lib.collage.core.TiltControlLayout;
import mobi.alriro.lib.collage.core.VerticalControlLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.lib.collage.PuzzleExtras;

/**
 * 版面需要加载并恢复的东西
 *
 */
public class LayoutMaterial extends MaterialGroup {

    /**
     * Set through setSpaceBlurRadius, which rebuilds each space's shape after storing it.
     */
    private float spaceBlurRadius;  //空白区域模糊半径

    private List<HorizontalControlLayout> horControls;    //横向控制器
    private List<VerticalControlLayout> verControls;  //纵向控制器
    private List<TiltControlLayout> tiltControls; //倾斜控制器
    private List<LayoutLine> layoutLines;   //参与计算的线
    /**
     * Replaced as a whole in scalingToXY and stays null until that first runs, since onIniMaterial
     * and clearAllControl do not create it.
     */
    private List<LayoutLine> scaledLines;   //求交后的线

    /**
     * Stored in the memento as a Gson JSON string, not as an object.
     */
    private PuzzleExtras puzzleExtras; //拼图信息占位

    //最开始时候区域宽度
    private float paddingInteriorWidth = 2000;

    /**
     * Together with paddingInteriorWidth, this is the interior size minus twice layoutPadding that
     * lines and controls were last scaled to. The 2000 start means the first scaling maps from a
     * 2000 by 2000 frame: interior 1000x800 with padding 50 gives 900x700, so scale 0.45 by 0.35.
     */
    private float  paddingInteriorHeight = 2000;

    private float layoutPadding;    //区域与边框的间距
    private float spacePadding; //区域与区域间的间距
    private float spaceRound;   //模板的圆角

    private String name;

    /**
     * Set through setSpaceDrawing and reset to false when a ViewMaterialRenderer visits this
     * material.
     */
    private boolean isSpaceDrawing;

    public LayoutMaterial() {

    }

    /**
     * Applies one scale-only matrix to the layout lines, to each SpaceMaterial child's style and
     * to the rects of all three kinds of control, then refreshes lines and polygon spaces.
     */
    private void scalingToXY(float scaleX, float scaleY){
        // The same RectF is reused for every control: getLocationRect reads into it, mapRect
        // scales it in place, and setLocationRect writes it back.
        RectF rectF = new RectF();
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX,scaleY);
        // A fresh list, so scaled lines from an earlier resize are dropped rather than piling up.
        this.scaledLines = new ArrayList<>();
        for (LayoutLine line : layoutLines) {
            // Lines that PolygonSpace.isCompareLine reports as matching one already kept are
            // skipped. Those kept are scaled using the matrix and the current interior width and
            // height.
            if (!PolygonSpace.isCompareLine(this.scaledLines, line)) {
                this.scaledLines.add(PolygonSpace.scalingToLine(line, matrix, getInteriorWidth(), getInteriorHeight()));
            }
        }
        // Space styles get the same factors as lines, so shapes and lines stay in step.
        for (int i = 0; i  < getChildSize(); i++) {
            BaseMaterial baseMaterial = this.getChild(i);
            if (baseMaterial instanceof SpaceMaterial) {
                ((SpaceMaterial) baseMaterial).getSpaceStyle().scalingToXY(scaleX, scaleY);
            }
        }


        // With only scale in the matrix, a rect (100,0,200,50) scaled by 0.5 and 2 becomes
        // (50,0,100,100).
        for (HorizontalControlLayout horizontalControl : horControls) {
            horizontalControl.getLocationRect(rectF);
            matrix.mapRect(rectF);
            horizontalControl.setLocationRect(rectF);
        }
        for (VerticalControlLayout verticalControl : verControls) {
            verticalControl.getLocationRect(rectF);
            matrix.mapRect(rectF);
            verticalControl.setLocationRect(rectF);
        }
        for (TiltControlLayout tiltControl : tiltControls) {
            tiltControl.getLocationRect(rectF);
            matrix.mapRect(rectF);
            tiltControl.setLocationRect(rectF);
        }
        // Lines moved above must be refreshed and committed before spaces rebuild their paths from
        // them.
        updateLineLayout();
    }

    /**
     * Rebuilds each SpaceMaterial child's shape without rescaling anything. It is used when only
     * the gap between spaces changes, and at the end of updateSpaceShape.
     */
    private void updateAllSpacePadding() {
        for (int i = 0; i  < getChildSize(); i++) {
            BaseMaterial baseMaterial = this.getChild(i);
            if (baseMaterial instanceof SpaceMaterial) {
                ((SpaceMaterial) baseMaterial).getSpaceStyle().updateMaterialShape();
            }
        }
    }

    /**
     * Rescales only when the padded interior differs from the size last applied, then refreshes
     * all space shapes either way.
     */
    private void updateSpaceShape(){
        float newInteriorWidth = getInteriorWidth() - 2 * layoutPadding;
        float newInteriorHeight = getInteriorHeight() - 2 * layoutPadding;
        if(paddingInteriorWidth != newInteriorWidth || paddingInteriorHeight != newInteriorHeight){
            // Ratios are taken against the last applied size, so resizes chain: 2000 to 900 scales
            // by 0.45, then 900 to 1800 scales by 2.
            float scaleX = newInteriorWidth / paddingInteriorWidth;
            float scaleY = newInteriorHeight / paddingInteriorHeight;
            scalingToXY(scaleX, scaleY);
            // Stored only after scaling so the next call compares against the size now applied to
            // lines and controls.
            paddingInteriorWidth = newInteriorWidth;
            paddingInteriorHeight = newInteriorHeight;
        }
        updateAllSpacePadding();
    }


    /**
     * 添加水平控制器
     *
     * @param controlLayout 水平控制空间
     */
    public void addHorizontalControlLayout(HorizontalControlLayout controlLayout) {
        // A null control is ignored rather than added; the other add methods do the same.
        if (controlLayout == null) {
            return;
        }
        // horControls is null until onIniMaterial or clearAllControl has run.
        this.horControls.add(controlLayout);
    }

    /**
     * 添加运动线
     *
     * @param layoutLine 运动线
     */
    public void addLayoutLine(LayoutLine layoutLine) {
        if (layoutLine == null) {
            return;
        }
        this.layoutLines.add(layoutLine);
    }

    /**
     * 添加倾斜控制器
     *
     * @param controlLayout 倾斜控制器
     */
    public void addTiltControlLayout(TiltControlLayout controlLayout) {
        if (controlLayout == null) {
            return;
        }
        this.tiltControls.add(controlLayout);
    }

    /**
     * 添加垂直控制器
     *
     * @param controlLayout 垂直控制器
     */
    public void addVerticalControlLayout(VerticalControlLayout controlLayout) {
        if (controlLayout == null) {
            return;
        }
        this.verControls.add(controlLayout);
    }


    /**
     * Gives the four lists new empty instances and leaves scaledLines as it was; lists fetched
     * earlier through the getters keep their old contents.
     */
    public void clearAllControl() {
        this.horControls = new ArrayList<>();
        this.verControls = new ArrayList<>();
        this.tiltControls = new ArrayList<>();
        this.layoutLines = new ArrayList<>();
    }


    /**
     * The getters return the live lists, so a caller who edits them changes this material's state.
     */
    public List<HorizontalControlLayout> getHorControls() {

        return horControls;
    }

    public List<LayoutLine> getLayoutLines() {
        return layoutLines;
    }

    public float getLayoutPadding() {
        return layoutPadding;
    }

    public String getName() {
        return name;
    }

    /**
     * The padded interior size that the next updateSpaceShape compares against; see the field
     * comment for its starting value.
     */
    public float getPaddingInteriorHeight() {
        return paddingInteriorHeight;
    }

    public float getPaddingInteriorWidth() {
        return paddingInteriorWidth;
    }

    public PuzzleExtras getPuzzleExtras() {
        return puzzleExtras;
    }

    public List<LayoutLine> getScaledLines() {
        return scaledLines;
    }

    public float getSpaceBlurRadius() {
        return spaceBlurRadius;
    }

    public float getSpacePadding() {
        return spacePadding;
    }

    public float getSpaceRound() {
        return spaceRound;
    }

    public List<TiltControlLayout> getTiltControls() {
        return tiltControls;
    }

    public List<VerticalControlLayout> getVerControls() {
        return verControls;
    }

    /**
     * Supplies the empty LayoutMaterial into which onClone copies this material's fields.
     */
    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new LayoutMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new LayoutMaterialMeo();
    }

    public boolean isSpaceDrawing() {
        return isSpaceDrawing;
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 materialVisitor) {
        // Rendering through a ViewMaterialRenderer clears the space-drawing flag before the
        // visitor sees this material; other visitors leave it set.
        if (materialVisitor instanceof ViewMaterialRenderer) {
            isSpaceDrawing = false;
        }
        materialVisitor.onLayoutMaterial(this);
    }

    @Override
    protected void onClone(BaseMaterial clone) {
        // The lists are copied into new ArrayLists, so adding to or removing from a clone's list
        // leaves the source unchanged. The control and line objects inside, and puzzleExtras, are
        // shared between both. A null list in the source leaves the clone's field as it was, and
        // isSpaceDrawing is not copied.
        if (clone instanceof LayoutMaterial) {

            if (name != null) {
                ((LayoutMaterial) clone).name = this.name;
            }
            if (horControls != null) {
                ((LayoutMaterial) clone).horControls = new ArrayList<>(horControls);
            }
            if (verControls != null) {
                ((LayoutMaterial) clone).verControls = new ArrayList<>(verControls);
            }
            if (tiltControls != null) {
                ((LayoutMaterial) clone).tiltControls = new ArrayList<>(tiltControls);
            }
            if (layoutLines != null) {
                ((LayoutMaterial) clone).layoutLines = new ArrayList<>(layoutLines);
            }
            if (scaledLines != null) {
                ((LayoutMaterial) clone).scaledLines = new ArrayList<>(scaledLines);
            }

            ((LayoutMaterial) clone).puzzleExtras = this.puzzleExtras;
            ((LayoutMaterial) clone).paddingInteriorWidth = this.paddingInteriorWidth;
            ((LayoutMaterial) clone).paddingInteriorHeight = this.paddingInteriorHeight;
            ((LayoutMaterial) clone).layoutPadding = layoutPadding;
            ((LayoutMaterial) clone).spacePadding = spacePadding;
            ((LayoutMaterial) clone).spaceRound = spaceRound;
            ((LayoutMaterial) clone).spaceBlurRadius = spaceBlurRadius;
        }

        // Base class cloning runs after this material's own fields are set on the clone.
        super.onClone(clone);
    }

    /**
     * 创建备忘录
     * @param memento 备忘录 包含模板素材特有信息的备忘录
     */
    @Override
    protected void onCreateMemento(MaterialPartMeo memento) {
        // Base data is written first, and a memento of any other type gets only that base data.
        super.onCreateMemento(memento);
        if (!(memento instanceof LayoutMaterialMeo)) {
            return;
        }

        LayoutMaterialMeo layoutMaterialMeo = (LayoutMaterialMeo) memento;

        //水平控制器
        List<HorizontalControlMeo> horizontalControlMeos = new ArrayList<>();
        // Each control is saved by its name, rect and the names of the layouts on each side, so
        // restore can relink them by name to children.
        for (HorizontalControlLayout horizontalControl : horControls) {
            HorizontalControlMeo horizontalControlMeo = new HorizontalControlMeo();
            RectF rect = new RectF();
            horizontalControl.getLocationRect(rect);
            // Rects are saved in RectF.toShortString form and read back with
            // MementosUtils.setRectFFromShortString in restoreFromMemento; the two formats must stay
            // in step.
            horizontalControlMeo.setLocationRect(rect.toShortString());
            horizontalControlMeo.setName(horizontalControl.getName());

            List<String> topLayoutNames = new ArrayList<>();
            for (LayoutBase controlLayout : horizontalControl.getTopLayouts()) {
                topLayoutNames.add(controlLayout.getName());
            }
            horizontalControlMeo.setTopLayoutNames(topLayoutNames);

            List<String> bottomLayoutNames = new ArrayList<>();
            // This loop has no braces; only the add is its body.
            for (LayoutBase controlLayout : horizontalControl.getBottomLayouts()) 
                bottomLayoutNames.add(controlLayout.getName());
            horizontalControlMeo.setBottomLayoutNames(bottomLayoutNames);
            horizontalControlMeos.add(horizontalControlMeo);
        }
        layoutMaterialMeo.setHorizontalControlMeos(horizontalControlMeos);

        //垂直控制器
        List<VerticalControlMeo> verticalControlMeos = new ArrayList<>();
        for (VerticalControlLayout verticalControl : verControls) {
            VerticalControlMeo verticalControlMeo = new VerticalControlMeo();
            RectF rect = new RectF();
            verticalControl.getLocationRect(rect);
            verticalControlMeo.setLocationRect(rect.toShortString());
            verticalControlMeo.setName(verticalControl.getName());

            List<String> leftLayoutNames = new ArrayList<>();
            for (LayoutBase controlLayout : verticalControl.getLeftLayouts()) {
                leftLayoutNames.add(controlLayout.getName());
            }
            verticalControlMeo.setLeftLayoutNames(leftLayoutNames);

            List<String> rightLayoutNames = new ArrayList<>();
            for (LayoutBase controlLayout : verticalControl.getRightLayouts()) {
                rightLayoutNames.add(controlLayout.getName());
            }
            verticalControlMeo.setRightLayoutNames(rightLayoutNames);
            verticalControlMeos.add(verticalControlMeo);
        }
        layoutMaterialMeo.setVerticalControlMeos(verticalControlMeos);

        //斜线控制器信息
        List<TiltControlMeo> tiltControlMeos = new ArrayList<>();
        // A tilt control without a line leaves the line name unset, so restore finds no matching
        // line for it.
        for (TiltControlLayout tiltControl : tiltControls) {
            TiltControlMeo tiltControlMeo = new TiltControlMeo();
            RectF rect = new RectF();
            tiltControl.getLocationRect(rect);
            tiltControlMeo.setLocationRect(rect.toShortString());

            LayoutLine line = tiltControl.getLayoutLine();
            if (line != null) {
                tiltControlMeo.setLineName(line.getName());
            }
            tiltControlMeo.setName(tiltControl.getName());
            tiltControlMeos.add(tiltControlMeo);
        }

        //布局线信息
        List<LayoutLineMeo> layoutLineMeos = new ArrayList<>();
        // Points are stored as two-element x,y arrays, read back by index 0 and 1 in
        // restoreFromMemento.
        for (LayoutLine layoutLine : layoutLines) {
            LayoutLineMeo layoutLineMeo = new LayoutLineMeo();
            layoutLineMeo.setName(layoutLine.getName());
            layoutLineMeo.setPointStart(new float[]{layoutLine.getPointStart().x, layoutLine.getPointStart().y});
            layoutLineMeo.setPointEnd(new float[]{layoutLine.getPointEnd().x, layoutLine.getPointEnd().y});
            layoutLineMeo.setPublic(layoutLine.isPublic());
            layoutLineMeos.add(layoutLineMeo);
        }

        layoutMaterialMeo.setLayoutLineMeos(layoutLineMeos);
        layoutMaterialMeo.setTiltControlMeos(tiltControlMeos);
        layoutMaterialMeo.setName(name);

        /*拼图模板信息*/
        Gson gson = new Gson();
        // Gson writes a null puzzleExtras as the JSON text null, which fromJson reads back as
        // null.
        layoutMaterialMeo.setPuzzleExtras(gson.toJson(puzzleExtras));

        layoutMaterialMeo.setPaddingInteriorWidth(paddingInteriorWidth);
        layoutMaterialMeo.setPaddingInteriorHeight(paddingInteriorHeight);
        layoutMaterialMeo.setLayoutPadding(layoutPadding);
        layoutMaterialMeo.setSpacePadding(spacePadding);
        layoutMaterialMeo.setSpaceRound(spaceRound);
        layoutMaterialMeo.setSpaceBlurRadius(spaceBlurRadius);
    }

    @Override
    protected void onIniMaterial() {
        // Creates the four lists that the add methods, scaling and memento code iterate;
        // scaledLines is left null.
        this.horControls = new ArrayList<>();
        this.verControls = new ArrayList<>();
        this.tiltControls = new ArrayList<>();
        this.layoutLines = new ArrayList<>();
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo memento) {
        // Only the plain fields are restored here; lines and controls are rebuilt in
        // restoreFromMemento.
        super.onRestoreFromMemento(memento);

        if (!(memento instanceof LayoutMaterialMeo)) {
            return;
        }

        LayoutMaterialMeo layoutMaterialMeo = (LayoutMaterialMeo) memento;

        this.name = layoutMaterialMeo.getName();

        this.paddingInteriorWidth = layoutMaterialMeo.getPaddingInteriorWidth();
        this.paddingInteriorHeight = layoutMaterialMeo.getPaddingInteriorHeight();
        this.layoutPadding = layoutMaterialMeo.getLayoutPadding();
        this.spacePadding = layoutMaterialMeo.getSpacePadding();
        this.spaceRound = layoutMaterialMeo.getSpaceRound();
        this.spaceBlurRadius = layoutMaterialMeo.getSpaceBlurRadius();

        /*
        修复拼图模板信息备份
         */
        Gson gson = new Gson();
        // Parses the JSON written by onCreateMemento into a new PuzzleExtras, so the restored
        // object is not the one that was saved.
        this.puzzleExtras = gson.fromJson(layoutMaterialMeo.getPuzzleExtras(), PuzzleExtras.class);
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {

    }

    @Override
    protected void onUpdateShape() {
        // Base shape is updated first so getInteriorWidth and getInteriorHeight give current
        // values when updateSpaceShape reads them.
        super.onUpdateShape();
        updateSpaceShape();
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Lines are rebuilt before super.restoreFromMemento, and controls are rebuilt after it.
        // The control links look children up through getChild, so they run once the base restore
        // has run.
        boolean isLayoutMeo  = memento instanceof LayoutMaterialMeo;
        if(isLayoutMeo){
            // Because the list was just cleared, the name search below only finds lines added
            // earlier in this loop. If the memento holds two lines both named "a", one line is
            // kept and the second entry's points overwrite the first.
            layoutLines.clear();
            for (LayoutLineMeo layoutLineMeo : ((LayoutMaterialMeo) memento).getLayoutLineMeos()) {
                LayoutLine layoutLine = null;
                for (LayoutLine lineTemp : layoutLines) {
                    if (lineTemp.getName().equals(layoutLineMeo.getName())) {
                        layoutLine = lineTemp;
                        break;
                    }
                }
                if (layoutLine == null) {
                    layoutLine = new LayoutLine(layoutLineMeo.getName(), layoutLineMeo.getPointStart()[0], layoutLineMeo.getPointStart()[1], layoutLineMeo.getPointEnd()[0], layoutLineMeo.getPointEnd()[1]);

                    layoutLines.add(layoutLine);
                }else{
                    layoutLine.setPoints(layoutLineMeo.getPointStart()[0], layoutLineMeo.getPointStart()[1], layoutLineMeo.getPointEnd()[0], layoutLineMeo.getPointEnd()[1]);

                }

                layoutLine.setPublic(layoutLineMeo.isPublic());
            }
        }
        super.restoreFromMemento(memento);

        if(!isLayoutMeo){
            return;
        }

        LayoutMaterialMeo layoutMaterialMeo = (LayoutMaterialMeo) memento;
        //横向控制器
        List<HorizontalControlMeo> horizontalControlMeos = layoutMaterialMeo.getHorizontalControlMeos();
        // Cleared before the loop, so controls are rebuilt from the memento alone. Entries sharing
        // a name merge into one control, with the later rect replacing the earlier.
        horControls.clear();
        for (HorizontalControlMeo horizontalControlMeo : horizontalControlMeos) {
            HorizontalControlLayout horizontalControl = null;
            for (HorizontalControlLayout horizontalControlHor : horControls) {
                if (horizontalControlHor.getName().equals(horizontalControlMeo.getName())) {
                    horizontalControl = horizontalControlHor;
                    break;
                }
            }
            if (horizontalControl == null) {
                horizontalControl = new HorizontalControlLayout();
                horizontalControl.setName(horizontalControlMeo.getName());
                horControls.add(horizontalControl);
            }

            /*修复位置信息备份*/
            RectF rect = new RectF();
            // Parses the rect string that onCreateMemento produced with toShortString.
            MementosUtils.setRectFFromShortString(rect, horizontalControlMeo.getLocationRect());
            horizontalControl.setLocationRect(rect);

            /*修复依赖关系*/
            List<String> topLayoutNames = horizontalControlMeo.getTopLayoutNames();
            List<LayoutBase> topControlLayouts = horizontalControl.getTopLayouts();
            // A name already linked is skipped; otherwise the first LayoutBase child with that
            // name is appended. A name with no matching child is dropped without notice.
            for (String name : topLayoutNames) {
                boolean isExist = false;
                for (LayoutBase controlLayout : topControlLayouts) {
                    if (controlLayout.getName().equals(name)) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    continue;
                }

                for (int i = 0; i < getChildSize(); i++) {
                    BaseMaterial baseMaterial = getChild(i);
                    if (baseMaterial instanceof LayoutBase) {
                        if (((LayoutBase) baseMaterial).getName().equals(name)) {
                            topControlLayouts.add(((LayoutBase) baseMaterial));
                            break;
                        }
                    }
                }
            }

            // Same lookup as for the top side, against the bottom list.
            List<String> bottomLayoutNames = horizontalControlMeo.getBottomLayoutNames();
            List<LayoutBase> bottomControlLayouts = horizontalControl.getBottomLayouts();
            for (String name : bottomLayoutNames) {
                boolean isExist = false;
                for (LayoutBase controlLayout : bottomControlLayouts) {
                    if (controlLayout.getName().equals(name)) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    continue;
                }
                for (int i = 0; i < getChildSize(); i++) {
                    BaseMaterial baseMaterial = getChild(i);
                    if (baseMaterial instanceof LayoutBase) {
                        if (((LayoutBase) baseMaterial).getName().equals(name)) {
                            bottomControlLayouts.add(((LayoutBase) baseMaterial));
                            break;
                        }
                    }
                }
            }
        }

        // Vertical controls are rebuilt the same way as horizontal ones, with left and right
        // instead of top and bottom.
        List<VerticalControlMeo> verticalControlMeos = layoutMaterialMeo.getVerticalControlMeos();
        verControls.clear();
        for (VerticalControlMeo verticalControlMeo : verticalControlMeos) {
            VerticalControlLayout verticalControl = null;
            for (VerticalControlLayout verticalControlVer : verControls) {
                if (verticalControlVer.getName().equals(verticalControlMeo.getName())) {
                    verticalControl = verticalControlVer;
                    break;
                }
            }

            if (verticalControl == null) {
                verticalControl = new VerticalControlLayout();
                verticalControl.setName(verticalControlMeo.getName());
                verControls.add(verticalControl);
            }


            /*修复位置信息备份*/
            RectF rect = new RectF();
            MementosUtils.setRectFFromShortString(rect, verticalControlMeo.getLocationRect());
            verticalControl.setLocationRect(rect);

            /*修复依赖关系*/
            List<String> leftLayoutNames = verticalControlMeo.getLeftLayoutNames();
            List<LayoutBase> leftControlLayouts = verticalControl.getLeftLayouts();
            // Already linked names are skipped; the first LayoutBase child with a matching name is
            // appended, and unmatched names are dropped.
            for (String name : leftLayoutNames) {
                boolean isExist = false;
                for (LayoutBase controlLayout : leftControlLayouts) {
                    if (controlLayout.getName().equals(name)) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    continue;
                }
                for (int i = 0; i < getChildSize(); i++) {
                    BaseMaterial baseMaterial = getChild(i);
                    if (baseMaterial instanceof LayoutBase) {
                        if (((LayoutBase) baseMaterial).getName().equals(name)) {
                            leftControlLayouts.add(((LayoutBase) baseMaterial));
                            break;
                        }
                    }
                }
            }


            List<String> rightLayoutNames = verticalControlMeo.getRightLayoutNames();
            List<LayoutBase> rightControlLayouts = verticalControl.getRightLayouts();
            // Same lookup as for the left side, against the right list.
            for (String name : rightLayoutNames) {
                boolean isExist = false;
                for (LayoutBase controlLayout : rightControlLayouts) {
                    if (controlLayout.getName().equals(name)) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    continue;
                }
                for (int i = 0; i < getChildSize(); i++) {
                    BaseMaterial baseMaterial = getChild(i);
                    if (baseMaterial instanceof LayoutBase) {
                        if (((LayoutBase) baseMaterial).getName().equals(name)) {
                            rightControlLayouts.add(((LayoutBase) baseMaterial));
                            break;
                        }
                    }
                }
            }
        }

        // Tilt controls are rebuilt last because each one points at a layout line restored at the
        // start of this method.
        List<TiltControlMeo> tiltControlMeos = layoutMaterialMeo.getTiltControlMeos();
        tiltControls.clear();
        for (TiltControlMeo tiltControlMeo : tiltControlMeos) {
            TiltControlLayout tiltControl = null;

            for (TiltControlLayout tiltControlVer : tiltControls) {
                if (tiltControlVer.getName().equals(tiltControlMeo.getName())) {
                    tiltControl = tiltControlVer;
                    break;
                }
            }
            if (tiltControl == null) {
                // Unlike the other controls, a tilt control needs a Context, taken here from
                // AppContext.context.
                tiltControl = new TiltControlLayout(AppContext.context);
                tiltControl.setName(tiltControlMeo.getName());
                tiltControls.add(tiltControl);
            }

            //修复位置信息备份
            RectF rect = new RectF();
            MementosUtils.setRectFFromShortString(rect, tiltControlMeo.getLocationRect());
            tiltControl.setLocationRect(rect);


            // A line name missing from the restored lines, including an unset one, leaves the
            // control with a null line.
            String lineName = tiltControlMeo.getLineName();
            LayoutLine currentLine = null;
            for (LayoutLine layoutLine : layoutLines) {
                if (layoutLine.getName().equals(lineName)) {
                    currentLine = layoutLine;
                    break;
                }
            }
            tiltControl.setLayoutLine(currentLine);
        }

        /*修复线变化带来的变化*/
        for (int i = 0; i < getChildSize(); i++) {
            // Each polygon space is told to start its restore before updateLineLayout rebuilds its
            // path from the restored lines.
            BaseMaterial instance = getChild(i);
            if (instance instanceof  SpaceMaterial) {
                SpaceStyle spaceStyle = ((SpaceMaterial) instance).getSpaceStyle();
                if (spaceStyle instanceof PolygonSpace) {
                    ((PolygonSpace) spaceStyle).startRestoreFromMemento();
                }
            }
        }

        //修复拼图模板的线数据
        updateLineLayout();
    }

    /**
     * Rescales only on a real change: padding 0 to 50 on a 1000-wide interior moves the padded
     * width from 1000 to 900, a scale of 0.9.
     */
    public void setLayoutPadding(float layoutPadding) {
        if(this.layoutPadding != layoutPadding){
            this.layoutPadding = layoutPadding;
            updateSpaceShape();
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPuzzleExtras(PuzzleExtras puzzleExtras) {
        this.puzzleExtras = puzzleExtras;
    }

    /**
     * No change check here, so each call rebuilds every space. Polygon spaces rebuild their path
     * and other styles update their material shape.
     */
    public void setSpaceBlurRadius(float spaceBlurRadius) {
        this.spaceBlurRadius = spaceBlurRadius;
        for (int i = 0; i < getChildSize(); i++) {
            BaseMaterial baseMaterial = getChild(i);
            if (baseMaterial instanceof SpaceMaterial) {
                SpaceStyle spaceStyle = ((SpaceMaterial) baseMaterial).getSpaceStyle();
                if (spaceStyle instanceof PolygonSpace) {
                    ((PolygonSpace) spaceStyle).buildPath();
                }else{
                    ((SpaceMaterial) baseMaterial).getSpaceStyle().updateMaterialShape();
                }
            }
        }
    }

    /**
     * Cleared again on the next visit by a ViewMaterialRenderer.
     */
    public void setSpaceDrawing(boolean spaceDrawing) {
        isSpaceDrawing = spaceDrawing;
    }

    /**
     * Unlike layoutPadding, the gap between spaces rescales nothing; only the space shapes are
     * refreshed.
     */
    public void setSpacePadding(float spacePadding) {

        if(this.spacePadding != spacePadding){
            this.spacePadding = spacePadding;
            updateAllSpacePadding();
        }
    }

    /**
     * Like the blur radius setter, this rebuilds every space on each call, even when the value is
     * unchanged.
     */
    public void setSpaceRound(float spaceRound) {
        this.spaceRound = spaceRound;

        for (int i = 0; i < getChildSize(); i++) {
            BaseMaterial baseMaterial = getChild(i);
            if (baseMaterial instanceof SpaceMaterial) {
                SpaceStyle spaceStyle = ((SpaceMaterial) baseMaterial).getSpaceStyle();
                if (spaceStyle instanceof PolygonSpace) {
                    ((PolygonSpace) spaceStyle).buildPath();
                }else{
                    ((SpaceMaterial) baseMaterial).getSpaceStyle().updateMaterialShape();
                }
            }
        }
    }


    /**
     * Runs three passes in order: refresh every line, then have each polygon space reread line
     * data and rebuild its path, then commit every line. Spaces read the lines between refresh and
     * commit.
     */
    public void updateLineLayout(){
        for (LayoutLine layoutLine : layoutLines) {
            layoutLine.refresh();
        }
        /* 刷新空白区域（修正空白区域和线对应关系）*/
        for (int i = 0; i < getChildSize(); i++) {
            BaseMaterial instance = getChild(i);
            if (instance instanceof  SpaceMaterial) {
                SpaceStyle spaceStyle = ((SpaceMaterial) instance).getSpaceStyle();
                if (spaceStyle instanceof PolygonSpace) {
                    ((PolygonSpace) spaceStyle).changeLineData();

                    ((PolygonSpace) spaceStyle).buildPath();
                }
            }
        }

        for (LayoutLine layoutLine : layoutLines) {
            layoutLine.commit();
        }
    }

}
