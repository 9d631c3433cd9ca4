/*
 * Builds the ordered list of materials the chooser may select, based on the project's touch mode.
 * Root children are scanned from the highest index down: PIP materials are kept unless their main
 * material reports that touch selection is disabled, and mask decors are kept too. Video layer
 * entries follow, either as whole children or one level deeper, depending on mode and freedom
 * layout. With no project set, or a mode other than LAYOUT, SCRAP or MATERIAL, the list is empty.
 */
package mobi.alriro.collagequick.view.materialtouch;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;

import java.util.ArrayList;
import java.util.List;

import app.material.PipMaterial;
import decor.MaskDecor;

import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.materials.MaterialTouchStatus;

import biz.renvania.ffplayerlibx.materials.utils.MaterialSequence;

public class MyMaterialSequence extends MaterialSequence {

    /**
     * Null until setMyProjectX, and onUpdateSequence returns an empty list while it is null.
     */
    private BaseProjectX myProjectX;

    @Override
    public List<BaseMaterial> onUpdateSequence() {

        List<BaseMaterial> sequence = new ArrayList<>();

        if (myProjectX != null) {

            MaterialGroup rootMaterial = myProjectX.getRootMaterial();

            // A project that is not a MyProjectX is treated as MATERIAL mode.
            MyProjectX.TouchMode touchMode = MyProjectX.TouchMode.MATERIAL;
            if (myProjectX instanceof MyProjectX) {
                touchMode = ((MyProjectX) myProjectX).getTouchMode();
            }

            if (touchMode == MyProjectX.TouchMode.LAYOUT || touchMode == MyProjectX.TouchMode.SCRAP) {

                int childSize = rootMaterial.getChildSize();
                // Root children are added from the highest index down.
                for (int i = childSize - 1; i >= 0; i--) {
                    BaseMaterial child = rootMaterial.getChild(i);
                    // A PipMaterial is skipped only when its main material implements
                    // MaterialTouchStatus and reports touch select disabled. A main material
                    // without that interface is always added.
                    if (child instanceof PipMaterial) {
                        BaseMaterial childMainMaterial = child.getMainMaterial();
                        if (childMainMaterial instanceof MaterialTouchStatus) {
                            if (((MaterialTouchStatus) childMainMaterial).isTouchSelectEnabled()) {
                                sequence.add(child);
                            }
                        }else {
                            sequence.add(child);
                        }
                    }
                    if(child instanceof MaskDecor){
                        sequence.add(child);
                    }
                }

                MaterialGroup videoLayer = myProjectX.getVideoLayer();
                childSize = videoLayer.getChildSize();
                // Stays false for projects that are not MyProjectX, so their video layer children
                // are added whole.
                boolean freedomLayout = false;
                if (myProjectX instanceof MyProjectX) {
                    freedomLayout = ((MyProjectX)myProjectX).isFreedomLayout();
                }
                // Video layer children are visited in ascending index order, unlike the root loop,
                // but the grandchildren inside each are added from the highest index down.
                for (int i = 0; i < childSize; i++) {
                    BaseMaterial child = videoLayer.getChild(i);

                    // In freedom layout, each child's own children are added instead of the child.
                    // In SCRAP mode only those that have children of their own are kept. For
                    // grandchildren A (two children) and B (none), SCRAP adds only A, while LAYOUT
                    // adds B then A.
                    if (freedomLayout) {

                        for (int j = child.getChildSize() - 1; j >= 0; j--) {

                            // 抠图拼图不获取图层
                            if (touchMode == MyProjectX.TouchMode.SCRAP) {
                                if (child.getChild(j).getChildSize() > 0) {
                                    sequence.add(child.getChild(j));
                                }
                            } else {
                                sequence.add(child.getChild(j));
                            }
                        }

                    } else {
                        sequence.add(child);
                    }
                }

            } else if (touchMode == MyProjectX.TouchMode.MATERIAL) {
                // MATERIAL mode repeats the root scan but always goes one level into the video
                // layer, whatever the freedom layout setting, and without the SCRAP filter.
                int childSize = rootMaterial.getChildSize();

                for (int i = childSize - 1; i >= 0; i--) {
                    BaseMaterial child = rootMaterial.getChild(i);
                    if (child instanceof PipMaterial) {
                        BaseMaterial childMainMaterial = child.getMainMaterial();
                        if (childMainMaterial instanceof MaterialTouchStatus) {
                            if (((MaterialTouchStatus) childMainMaterial).isTouchSelectEnabled()) {
                                sequence.add(child);
                            }
                        }else {
                            sequence.add(child);
                        }
                    }
                    if(child instanceof MaskDecor){
                        sequence.add(child);
                    }
                }
                MaterialGroup videoLayer = myProjectX.getVideoLayer();
                childSize = videoLayer.getChildSize();
                for (int i = 0; i < childSize; i++) {
                    BaseMaterial child = videoLayer.getChild(i);
                    for (int j = child.getChildSize() - 1; j >= 0; j--) {
                        BaseMaterial material = child.getChild(j);
                        sequence.add(material);
                    }
                }
            }


        }


        return sequence;
    }

    public void setMyProjectX(BaseProjectX myProjectX) {
        this.myProjectX = myProjectX;
    }
}
