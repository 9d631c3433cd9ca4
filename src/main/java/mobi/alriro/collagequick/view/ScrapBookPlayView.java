/*
 * Swaps in a renderer whose draw actor paints a background for the scrapbook: DrawRenderer keeps
 * MyDrawRenderer's pause gating, and createDrawRenderer still queues the first-draw callback after
 * storing the renderer.
 */
package mobi.alriro.collagequick.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;

import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.view.ViewMaterialRenderer;
import biz.renvania.ffplayerlibx.view.MaterialGLRenderer;

import biz.renvania.ffplayerlibx.graphics.primitive.base.Primitive;

public class ScrapBookPlayView extends MyPlayView {
    public ScrapBookPlayView(Context context) {
        super(context);
    }

    @Override
    protected MaterialGLRenderer createDrawRenderer() {

        myDrawRenderer = new DrawRenderer(this);

        putFirstDrawCallBack();

        return myDrawRenderer;
    }

    public ScrapBookPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class DrawRenderer extends MyDrawRenderer {
        public DrawRenderer(GLSurfaceView glSurfaceView) {
            super(glSurfaceView);
        }

        @Override
        protected ViewMaterialRenderer createGLDrawActor() {
            return new ViewMaterialRenderer() {
                @Override
                public void onVideoLayerMaterial(VideoLayerMaterial videoMaterial) {
                    super.onVideoLayerMaterial(videoMaterial);
                    // After the superclass handles the layer, the canvas is cleared to opaque
                    // black, and when waiting background textures exist only the last one is
                    // drawn; with an empty list only the clear happens.
                    displayCanvas.clear(0, 0, 0, 1);

                    if (waitingBgList.size() > 0) {
                        Primitive glBg = waitingBgList.get(waitingBgList.size() - 1);
                        float[] chin = new float[16];
                        // Identity scaled by -1 on Y, flipping the texture vertically with no
                        // other change.
                        Matrix.setIdentityM(chin, 0);
                        // 实现上下镜像
                        Matrix.scaleM(chin, 0, 1, -1, 1);
                        glBg.setMatrix(chin);
                        displayCanvas.draw(glBg);
                    }
                }
            };
        }
    }
}
