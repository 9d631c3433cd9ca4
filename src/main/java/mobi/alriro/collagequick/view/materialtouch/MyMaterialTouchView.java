/*
 * A touch view that builds MyMaterialChooser, gates incoming touches, and animates panel changes.
 * createMaterialChooser installs forwarding listeners that read this view's fields when an event
 * fires, so listeners set afterward still receive events. The exception is panelPostMovedListener,
 * which is passed as the value it holds at that moment. setNowPanel queues an outgoing
 * MainTransformPanel in hideAnimPanels, which onDraw keeps drawing until delHideAnimPanel removes
 * it. init creates that list, so setNowPanel and delHideAnimPanel depend on init having run.
 */
package mobi.alriro.collagequick.view.materialtouch;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.view.MaterialTouchView;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;
import biz.renvania.ffplayerlibx.view.panel.ChooserPanel;

import util.DensityUtils;

import player.PlayMatrix;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.activity.BaseProjectX;

public class MyMaterialTouchView extends MaterialTouchView {

    /**
     * Created at field initialisation, so runInMainAndRepaint posts to the looper of the thread
     * that constructed the view.
     */
    private Handler handler = new Handler();
    private PlayMatrix playMatrix;
    /**
     * Set in init. createMaterialChooser passes whatever value this holds when it runs.
     */
    private BaseProjectX myProjectX;

    private PIPTransformPanel.PIPPanelListener pipPanelListener;
    private TextTransformPanel.TextPanelListener textPanelListener;
    private LayoutPanel.LayoutPanelListener layoutPanelListener;
    private SpacePanel.SpacePanelListener spacePanelListener;
    private PanelPostMovedListener panelPostMovedListener;
    /**
     * While false, both dispatchTouchEvent and onTouchEvent return false without handling the
     * event.
     */
    private boolean isTouchEnable = true;

    /**
     * Null until init. onDraw guards against that, but setNowPanel and delHideAnimPanel do not.
     */
    private List<MainTransformPanel> hideAnimPanels;

    public MyMaterialTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMaterialTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyMaterialTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public ChooserPanel createMaterialChooser() {
        // Each wrapper null-checks the current field before forwarding, so an unset listener
        // silently drops the event.
        MyMaterialChooser myMaterialChooser = new MyMaterialChooser(myProjectX);
        myMaterialChooser.setPlayMatrix(playMatrix);
        myMaterialChooser.setPIPPanelListener(new PIPTransformPanel.PIPPanelListener() {
            @Override
            public void onClickCutButton(BaseMaterial material, TransPanelButton button) {

                if (pipPanelListener != null) {
                    pipPanelListener.onClickCutButton(material, button);
                }
            }

            @Override
            public void onClickDelButton(BaseMaterial material, TransPanelButton button) {
                if (pipPanelListener != null) {
                    pipPanelListener.onClickDelButton(material, button);
                }
            }

            @Override
            public void onDoubleTap(BaseMaterial material) {

                if (pipPanelListener != null) {
                    pipPanelListener.onDoubleTap(material);
                }
            }
        });


        myMaterialChooser.setTextPanelListener(new TextTransformPanel.TextPanelListener() {
            @Override
            public void onClickCopyButton(BaseMaterial material, TransPanelButton button) {
                if (textPanelListener != null) {
                    textPanelListener.onClickCopyButton(material, button);
                }
            }

            @Override
            public void onClickDelButton(BaseMaterial material, TransPanelButton button) {
                if (textPanelListener != null) {
                    textPanelListener.onClickDelButton(material, button);
                }
            }

            @Override
            public void onClickEditButton(BaseMaterial material, TransPanelButton button) {
                if (textPanelListener != null) {
                    textPanelListener.onClickEditButton(material, button);
                }
            }

            // Cut clicks from a text panel are not forwarded.
            @Override
            public void onClickCutButton(BaseMaterial material, TransPanelButton button) {
            }

            @Override
            public void onDoubleTap(BaseMaterial material) {
                if (textPanelListener != null) {
                    textPanelListener.onDoubleTap(material);
                }
            }
        });

        myMaterialChooser.setLayoutPanelListener(() -> {
            if (layoutPanelListener!= null) {
                layoutPanelListener.onCancelPanel();
            }
        });

        myMaterialChooser.setSpacePanelListener((panel, frameMaterial) -> {
            if (spacePanelListener != null) {
                spacePanelListener.onLongPress(panel, frameMaterial);
            }
        });
        // Passed by value: a listener set on this view after the chooser is created does not reach
        // it.
        myMaterialChooser.setPanelMoveListener(panelPostMovedListener);
        return myMaterialChooser;
    }

    /**
     * Called once a hide animation has finished, so onDraw stops drawing that panel.
     */
    public void delHideAnimPanel(MainTransformPanel panel) {
        hideAnimPanels.remove(panel);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A single-finger down inside a 60 by 30 dp box at the bottom-right corner is refused. For
        // example, if hw is 180 px and hh is 90 px on a 1080 by 1920 view, a down at (950, 1850)
        // is dropped because 950 > 900 and 1920 - 1850 = 70 < 90. Returning false for ACTION_DOWN
        // means Android sends the rest of that gesture elsewhere. Only ACTION_DOWN is tested, so a
        // second finger landing there is not filtered.
        if (isTouchEnable) {

            // 忽略右下角区域内的单指按下
            float hw = DensityUtils.dpToPx(getContext(), 60);
            float hh = DensityUtils.dpToPx(getContext(), 30);
            if (ev.getAction() == MotionEvent.ACTION_DOWN
                    && ev.getPointerCount() == 1
                    && ev.getX() > getWidth() - hw
                    && getHeight() - ev.getY() < hh) {
                    return false;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }else {
            return false;
        }
    }

    @Override
    public void init(ProjectX projectX, int width, int height, int left, int top) {
        super.init(projectX, width, height, left, top);
        // The cast throws ClassCastException for a ProjectX that is not a BaseProjectX.
        myProjectX = (BaseProjectX) projectX;

        hideAnimPanels = new ArrayList<MainTransformPanel>();
    }

    public boolean isTouchEnable() {
        return isTouchEnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Panels that are still hiding are drawn after the base content, so they stay on top while
        // they animate out.
        super.onDraw(canvas);

        if (hideAnimPanels != null) {
            for (MainTransformPanel panel : hideAnimPanels) {
                panel.onDraw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTouchEnable) {
            // The repeater sees each event while touch is enabled, before super handles it and
            // whether or not super consumes it.
            if (touchEventRepeater != null) {
                touchEventRepeater.onTouchEvent(event);
            }
            return super.onTouchEvent(event);
        }else {
            return false;
        }

    }

    /**
     * Runs r on the handler's thread, then invalidates so the change is drawn.
     */
    public void runInMainAndRepaint(Runnable r) {
        handler.post(() -> {
            r.run();
            invalidate();
        });
    }

    public void setLayoutPanelListener(LayoutPanel.LayoutPanelListener layoutPanelListener) {
        this.layoutPanelListener = layoutPanelListener;
    }

    @Override
    public void setNowPanel(BasePanel nowPanel) {

        // The old panel must be captured before super replaces nowPanel.
        BasePanel oldPanel = this.nowPanel;

        super.setNowPanel(nowPanel);

        // Re-setting the same panel skips the hide animation, but the show animation below still
        // runs.
        if (oldPanel != nowPanel) {

            if (oldPanel instanceof MainTransformPanel) {
                // The outgoing panel stays in hideAnimPanels so onDraw can draw its hide
                // animation.
                hideAnimPanels.add((MainTransformPanel) oldPanel);
                ((MainTransformPanel) oldPanel).setEnableAnim(true);
                ((MainTransformPanel) oldPanel).animHidePanel();
            }

        }


        // Uses the field after super.setNowPanel, not the argument.
        if (this.nowPanel instanceof MainTransformPanel) {

            if (oldPanel != null) {
                BaseMaterial oldMaterial = oldPanel.getSelectMaterial();
                BaseMaterial material = this.nowPanel.getSelectMaterial();

                if (oldMaterial != null && material != null) {
                    // When both the old and new selections are children of a VideoLayerMaterial,
                    // the new panel appears without animation.
                    if (oldMaterial.getParent() instanceof VideoLayerMaterial) {
                        if (material.getParent() instanceof VideoLayerMaterial) {
                            ((MainTransformPanel) this.nowPanel).setEnableAnim(false);
                        }
                    }
                }
            }

            ((MainTransformPanel) this.nowPanel).animShowPanel();
        }
    }

    public void setPanelPostMovedListener(PanelPostMovedListener panelPostMovedListener) {
        this.panelPostMovedListener = panelPostMovedListener;
    }

    public void setPipPanelListener(PIPTransformPanel.PIPPanelListener pipPanelListener) {
        this.pipPanelListener = pipPanelListener;
    }

    public void setPlayMatrix(PlayMatrix playMatrix) {
        this.playMatrix = playMatrix;
    }


    public void setSpacePanelListener(SpacePanel.SpacePanelListener spacePanelListener) {
        this.spacePanelListener = spacePanelListener;
    }


    public void setTextPanelListener(TextTransformPanel.TextPanelListener textPanelListener) {
        this.textPanelListener = textPanelListener;
    }

    /**
     * Takes effect on the next event delivered to dispatchTouchEvent or onTouchEvent.
     */
    public void setTouchEnable(boolean touchEnable) {
        isTouchEnable = touchEnable;
    }

    private TouchEventRepeater touchEventRepeater;

    public void setTouchEventRepeater(TouchEventRepeater touchEventRepeater) {
        this.touchEventRepeater = touchEventRepeater;
    }

    /**
     * Receives each touch event that onTouchEvent sees while touch is enabled.
     */
    public  interface TouchEventRepeater {
        void onTouchEvent(MotionEvent event);
    }
}
