/*
 * Draws an image layout's bitmap clipped to a shape taken from the first path element of an SVG
 * file. The shape is loaded lazily on the first drawInView call, scaled so its bounds' width
 * matches the layout width, and cached in maskPath. drawInBitmap and isContainImage use that
 * cached path and do nothing, or return false, while it is still null. Both draw methods fill the
 * path in white inside an offscreen layer, then draw the bitmap with SRC_IN so only pixels under
 * the path remain.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.svg.SvgPathParser;

/**
 * 描述: 使用svg图形mask
 */

public class MaskDrawExecutor implements LayoutDrawInterface{

    /**
     * Supplies the context, size, bitmap, image matrices and the avoid/mask-color flags used by
     * every draw.
     */
    protected ImageLayout imageLayout;

    protected Context context;

    /**
     * Asset name, or a filesystem path when it contains "online_resource".
     */
    protected String maskPathString;

    /**
     * Cached mask in layout coordinates; stays null until loadMaskPath runs with a non-empty
     * maskPathString.
     */
    protected Path maskPath;

    public MaskDrawExecutor(ImageLayout imageLayout) {
        this.imageLayout = imageLayout;
        this.context = imageLayout.getContext();
    }

    public MaskDrawExecutor(ImageLayout imageLayout, String maskPathString) {
        this(imageLayout);
        this.maskPathString = maskPathString;
    }

    /**
     * Reads the d attribute of the first path element, parses it, and scales it uniformly. If
     * reading or parsing fails, dValue stays null and maskPath becomes an empty Path, so
     * drawInView stops reloading but nothing shows through the mask. With a null or empty string,
     * maskPath is left null.
     */
    private void loadMaskPath(){
        if(null != maskPathString && !maskPathString.equals("")) {
            InputStream input = null;
            Document document = null;
            String dValue = null;
            try {
                // Downloaded resources are opened from disk; anything else is opened from the
                // app's assets.
                if(maskPathString.contains("online_resource")){
                    input = new FileInputStream(maskPathString);
                }else {
                    input = context.getAssets().open(maskPathString);
                }
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // 禁止解析外部实体
                try {
                    // Turns off external entity resolution; a parser that rejects these features
                    // is still used, relying on setExpandEntityReferences alone.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                }
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                document = builder.parse(input);
                Element element = document.getDocumentElement();
                NodeList pathList = element.getElementsByTagName("path"); //path
                // Only the first path is used. If there is none, item(0) is null, the attribute
                // lookup throws, and the catch below leaves dValue null.
                Element pathElement = (Element) pathList.item(0);

                NamedNodeMap attributes = pathElement.getAttributes();
                Node dNode = attributes.getNamedItem("d");
                dValue = dNode.getNodeValue();

            } catch (Exception e) {
                // Every read or parse failure ends here and is only printed, so the method
                // continues with whatever dValue holds.
                e.printStackTrace();
            } finally {
                if (null != input) {
                    try {
                        input.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            SvgPathParser parser = new SvgPathParser();
            if (null != dValue && dValue.length() > 0) {
                try {
                    maskPath = parser.parsePath(dValue);
                } catch (ParseException e) {
                    e.printStackTrace();
                    maskPath = null;
                }

                // A path that fails to parse still yields an empty Path, not null, which stops
                // repeated loading.
                if (null == maskPath) {
                    maskPath = new Path();
                }

                RectF rectPath = new RectF();
                maskPath.computeBounds(rectPath, false);

                RectF layoutRect = new RectF();
                imageLayout.getLocationRect(layoutRect);

                Matrix m = new Matrix();
                // One factor taken from the widths scales both axes; e.g. path bounds 200 wide in
                // a 400-wide layout give scale 2, so the height doubles too, whatever the layout
                // height. The scale is about (0,0), not the path's own corner.
                float scale = layoutRect.width() / rectPath.width();

                m.setScale(scale, scale);
                maskPath.transform(m);
            }else {
                maskPath = new Path();
            }
        }
    }

    public String getMaskPathString() {
        return maskPathString;
    }

    /**
     * A new string has no effect once maskPath is loaded, because loadMaskPath only runs while
     * maskPath is null.
     */
    public void setMaskPathString(String maskPathString) {
        this.maskPathString = maskPathString;
    }

    /**
     * Expects ptX/ptY relative to the layout's top-left: the layout rect is shifted to the origin
     * first. E.g. a layout at (100,50) of size 300x200 becomes (0,0,300,200); point (120,80)
     * passes this box test and is then checked against the rasterized path region, with
     * coordinates truncated to int.
     */
    public boolean isContainImage(float ptX, float ptY) {
        if(null == maskPath) {
            return false;
        }

        RectF layoutRect = new RectF();
        imageLayout.getLocationRect(layoutRect);

        float dx = layoutRect.left;
        float dy = layoutRect.top;
        layoutRect.left -= dx;
        layoutRect.top -= dy;
        layoutRect.right -= dx;
        layoutRect.bottom -= dy;

        Region clicRegion = new Region();
        if(null != maskPath) {
            RectF rectPath = new RectF();
            if(layoutRect.contains(ptX, ptY) ) {
                maskPath.computeBounds(rectPath, true);
                clicRegion.setPath(maskPath,
                        new Region((int)rectPath.left, (int)rectPath.top,
                                (int)rectPath.right, (int)rectPath.bottom));
                return clicRegion.contains((int)ptX, (int)ptY);
            }
        }

        return false;
    }

    @Override
    public void drawInView(Canvas canvas) {

        // Lazy load on first draw; it stays null afterwards only when maskPathString is null or
        // empty.
        if(null == maskPath) {
            loadMaskPath();
            Log.e("loadMaskPath", "path=null");
        }else {
            Log.e("loadMaskPath", "path!=null");
        }
        if(null == maskPath) {
            return;
        }
        // Forces anti-aliasing and bitmap filtering on everything drawn to this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        //裁剪
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // The layer is the layout's size so that SRC_IN combines the bitmap with the mask alone,
        // not with what is already on the canvas.
        int sc = canvas.saveLayer(0, 0, imageLayout.getWidth(), imageLayout.getHeight(), null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        canvas.drawPath(maskPath, paint);

        Paint paint1 = new Paint();
        paint1.setStyle(Paint.Style.FILL);
        paint1.setAntiAlias(true);
        // SRC_IN keeps bitmap pixels only where the white mask was drawn.
        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap imageBitmap = imageLayout.getmBitmap();
        if(imageBitmap != null && !imageBitmap.isRecycled()) {
            canvas.drawBitmap(imageBitmap, imageLayout.getImageMatrix(), paint1);
        }
        // Composites the masked layer back onto the canvas; overlays below are drawn on top of the
        // result.
        canvas.restoreToCount(sc);
        if(imageLayout.isAvoid()){
            Paint paintAvoid=new Paint();
            paintAvoid.setStyle(Paint.Style.FILL);
            paintAvoid.setColor(Color.parseColor("#99B6FA2D"));
            canvas.drawPath(maskPath, paintAvoid);
        }

        // Fills the whole current clip, not just the mask shape.
        if(imageLayout.isMaskColor()){
            canvas.drawColor(imageLayout.getMaskColor());
        }

    }

    @Override
    public void drawInBitmap(Canvas canvas, int viewWidth, int viewHeight, int outWidth, int outHeight) {
        // Builds the output-sized shape from the cached mask and does nothing while maskPath is
        // null, i.e. before drawInView has loaded it. The layout's show rect is converted from
        // view coordinates to output coordinates with screen2out.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        RectF showRect = new RectF();
        imageLayout.getShowLocationRect(showRect);
        CollageConfig.getSingleton();
        RectF outRect = new RectF(CollageConfig.screen2out(showRect.left, viewWidth, outWidth),CollageConfig.screen2out(showRect.top, viewHeight, outHeight),
                CollageConfig.screen2out(showRect.right, viewWidth, outWidth),CollageConfig.screen2out(showRect.bottom, viewHeight, outHeight));

        FastBitmapDrawable bitmapDrawable = (FastBitmapDrawable) imageLayout.getDrawable();
        if(bitmapDrawable != null) {
            Bitmap imageBitmap = imageLayout.getmBitmap();
            if(imageBitmap != null && !imageBitmap.isRecycled()) {
                Matrix matrix = imageLayout.getImageViewMatrix();//图片截取的矩阵。
                Matrix matrix1=new Matrix();
                // A copy, so the post operations below leave the layout's own matrix unchanged.
                matrix1.set(matrix);//复制

                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);


                RectF rectF = new RectF();
                rectF.set(outRect);
                if (maskPath != null) {
                    RectF maskPathRect = new RectF();
                    maskPath.computeBounds(maskPathRect, false);
                    // E.g. mask bounds 400 wide and an output rect 800 wide give maskScale 2.
                    // Because the translate is post-applied, the path is scaled first and then
                    // moved to outRect's top-left.
                    float maskScale = rectF.width() / maskPathRect.width();
                    Path outputPath = new Path(maskPath);
                    Matrix scaleMatrix = new Matrix();
                    scaleMatrix.setScale(maskScale, maskScale);
                    scaleMatrix.postTranslate(outRect.left, outRect.top);
                    outputPath.transform(scaleMatrix);

                    // One ratio for both axes; e.g. view width 1080 and output width 2160 give
                    // 0.5. matrix1 becomes image matrix, then shift by the show position, then
                    // this scale.
                    float widthDiv = viewWidth * 1.0f / outWidth;
                    matrix1.postTranslate(showRect.left, showRect.top);
                    matrix1.postScale(widthDiv, widthDiv);
                    // The bitmap's corners, inset by one pixel and mapped through matrix1, bound
                    // the layer, so nothing outside the drawn image area survives.
                    float[]src = new float[]{1, 1,
                            imageBitmap.getWidth() - 1, imageBitmap.getHeight() - 1};
                    matrix1.mapPoints(src); // 对图片边角坐标进行运算得到新的坐标点数组src
                    int sc = canvas.saveLayer(src[0], src[1], src[2],
                            src[3], null,
                            Canvas.MATRIX_SAVE_FLAG |
                                    Canvas.CLIP_SAVE_FLAG |
                                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                    canvas.drawPath(outputPath, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                    canvas.drawBitmap(imageBitmap, matrix1, paint);
                    // Cleared before restoring so the paint carries no transfer mode.
                    paint.setXfermode(null);
                    canvas.restoreToCount(sc);
                }
            }
        }
    }


}
