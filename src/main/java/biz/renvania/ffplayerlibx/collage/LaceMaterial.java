/*
 * Loads a lace border outline from an SVG asset, scales it to the parent's interior, and paints it
 * into a canvas-backed texture. setLaceBorder reads the root width and height and the first path's
 * d attribute, and keeps the unscaled path. Only when a parent exists does it build the scaled
 * draw path and request a texture update, which runs drawBorder to clear and fill that path.
 * setParent reruns setLaceBorder, so a border chosen before attachment is scaled once the material
 * is attached. onIniMaterial must run before any update request because it creates the texture and
 * both paints.
 */
package biz.renvania.ffplayerlibx.collage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.LaceMaterialMeo;

import mobi.alriro.ffplayerlib.player.AppContext;

import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.Canvas2dTextureVir;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;

// 花边素材
public class LaceMaterial extends MaterialGroup {

    // 花边的svg路径数据
    private String laceSVGPath;

    // 花边的路径数据
    private Path laceBorderPath;

    // 花边绘制的路径数据
    private Path laceBorderDrawPath;

    // 花边贴图
    private Canvas2dTexture clipTexture;

    /**
     * Root width and height of the SVG, used as divisors when scaling to the parent interior.
     */
    private float svgWidth;
    private float svgHeight;


    // 剪裁画笔
    protected Paint clipPaint;

    /**
     * CLEAR paint that wipes the whole texture before each redraw.
     */
    private Paint clearPaint;

    /**
     * Texture canvas callback: it clears first, so with a null draw path the texture ends up fully
     * transparent.
     */
    public void drawBorder(Canvas texCanvas){
        texCanvas.drawPaint(clearPaint);
        if(laceBorderDrawPath!=null){
            texCanvas.drawPath(laceBorderDrawPath, clipPaint);
        }
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new LaceMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new LaceMaterialMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof LaceMaterialMeo)) {
            return;
        }
        LaceMaterialMeo laceMaterialMeo = (LaceMaterialMeo) materialPartMeo;
        laceMaterialMeo.setLaceSVGPath(laceSVGPath);
        laceMaterialMeo.setSvgWidth(svgWidth);
        laceMaterialMeo.setSvgHeight(svgHeight);
    }

    /**
     * Paths are copied into new Path objects so the clone never shares them with this material.
     */
    @Override
    protected void onClone(BaseMaterial destMaterial) {
        super.onClone(destMaterial);
        if (!(destMaterial instanceof LaceMaterial)) {
            return;
        }

        LaceMaterial laceMaterial = (LaceMaterial) destMaterial;

        if (laceSVGPath != null) {
            laceMaterial.laceSVGPath = new String(laceSVGPath);
        }
        if(laceBorderPath!=null){
            laceMaterial.laceBorderPath = new Path(laceBorderPath);
        }
        if(laceBorderDrawPath!=null){
            laceMaterial.laceBorderDrawPath = new Path(laceBorderDrawPath);
        }
        laceMaterial.svgWidth = svgWidth;
        laceMaterial.svgHeight = svgHeight;
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);
        if (!(materialPartMeo instanceof LaceMaterialMeo)) {
            return;
        }
        LaceMaterialMeo laceMaterialMeo = (LaceMaterialMeo) materialPartMeo;
        String memberLaceSVGPath = laceMaterialMeo.getLaceSVGPath();
        if(memberLaceSVGPath!=null&&!memberLaceSVGPath.equals(laceSVGPath)){
            if(getParent()!=null){
                setLaceBorder(memberLaceSVGPath);
                return;
            }
        }
        if(memberLaceSVGPath==null&&laceBorderDrawPath!=null){
            setLaceBorder(null);
            // Auto update is off and setLaceBorder(null) requests nothing, so the cleared texture
            // must be requested here explicitly.
            clipTexture.requestUpdate(System.currentTimeMillis());
        }
        laceSVGPath = memberLaceSVGPath;
        svgWidth = laceMaterialMeo.getSvgWidth();
        svgHeight = laceMaterialMeo.getSvgHeight();
    }

    @Override
    protected void onIniMaterial() {
        // The texture redraws only on requestUpdate, calling drawBorder on its canvas.
        Canvas2dTextureVir texture = new Canvas2dTextureVir(() -> RenderManager.getInstance().getDstManager());
        // 关闭自动运行
        texture.setAutoUpdate(false);
        texture.setCanvasCallBack(this::drawBorder);
        this.clipTexture = texture;

        clipPaint = new Paint();
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setAlpha(0);
        clipPaint.setColor(Color.BLACK);
        // 抗锯齿
        clipPaint.setAntiAlias(true);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {

    }

    public float getSvgWidth() {
        return svgWidth;
    }

    public void setSvgWidth(float svgWidth) {
        this.svgWidth = svgWidth;
    }

    public float getSvgHeight() {
        return svgHeight;
    }

    public void setSvgHeight(float svgHeight) {
        this.svgHeight = svgHeight;
    }

    public Path getLaceBorderDrawPath() {
        return laceBorderDrawPath;
    }

    public void setLaceBorderDrawPath(Path laceBorderDrawPath) {
        this.laceBorderDrawPath = laceBorderDrawPath;
    }

    public Path getLaceBorderPath() {
        return laceBorderPath;
    }

    public void setLaceBorderPath(Path laceBorderPath) {
        this.laceBorderPath = laceBorderPath;
    }

    public String getLaceSVGPath() {
        return laceSVGPath;
    }

    public void setLaceSVGPath(String laceSVGPath) {
        this.laceSVGPath = laceSVGPath;
    }

    public Canvas2dTexture getClipTexture() {
        return clipTexture;
    }

    /**
     * A null path clears only the draw path; the stored SVG path, size and raw path are left as
     * they were.
     */
    public void setLaceBorder(String svgPath){
        if(svgPath==null){
            setLaceBorderDrawPath(null);
            return;
        }
        Path borderPath;
        float w;
        float h;

        // The path is resolved against the app's assets.
        try (InputStream svg = AppContext.context.getAssets().open(svgPath)) {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Element rootElement = db.parse(svg).getDocumentElement();
            String wStr = rootElement.getAttribute("width");
            String hStr = rootElement.getAttribute("height");

            // Only a "px" suffix is stripped; any other unit makes parseFloat throw, and the catch
            // leaves all state unchanged.
            wStr = wStr.replace("px", "");
            hStr = hStr.replace("px", "");

            w = Float.parseFloat(wStr);
            h = Float.parseFloat(hStr);

            // Only the first path element's d attribute is used.
            String d = rootElement.getElementsByTagName("path").item(0).getAttributes().getNamedItem("d").getNodeValue();
            borderPath = new mobi.alriro.lib.svg.SvgPathParser().parsePath(d);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A non-positive width or height discards the parsed result silently.
        if(w>0&&h>0){
            setSvgWidth(w);
            setSvgHeight(h);
            setLaceBorderPath(borderPath);
            setLaceSVGPath(svgPath);

            Path drawPath = new Path(borderPath);
            Matrix scaleMatrix = new Matrix();
            BaseMaterial parent =  getParent();

            if(parent!=null){
                // Axes are scaled independently, so an SVG of 100x50 on an 800x600 parent interior
                // is scaled by 8 and 12.
                scaleMatrix.postScale(parent.getInteriorWidth()/w, parent.getInteriorHeight()/h);
                drawPath.transform(scaleMatrix);
                setLaceBorderDrawPath(drawPath);

                clipTexture.requestUpdate(System.currentTimeMillis());
            }
        }
    }

    @Override
    protected void setParent(BaseMaterial parent) {
        // Re-running setLaceBorder after the parent is set builds the scaled draw path for the new
        // parent size.
        super.setParent(parent);
        if(laceSVGPath!=null){
            setLaceBorder(laceSVGPath);
        }
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {
        visitor.onLaceMaterial(this);
    }
}
