package mobi.alriro.collagequick.materials.template;

import static org.junit.Assert.assertEquals;

import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import factory.LayoutApplier;

import mobi.alriro.collagequick.materials.MyLayoutMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The layout animation templates: the order template brings the cells in one after another and
 * sets the template's length; reverting it takes the delays and the cell animations off again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutTemplateTest {

    @Test
    public void orderTemplateStaggersCellsAndRevertRemovesIt() {
        MyLayoutMaterial layout = new MyLayoutMaterial();
        layout.setTemplate(new LayoutTemplate());
        for (int i = 0; i < 3; i++) {
            layout.addChild(new SpaceMaterial());
        }

        new LayoutApplier().with(new OrderBuilder(layout)).apply();

        // Three cells: 800 ms apart from 100 ms, and the template lasts 100 ms past the last step.
        assertEquals(100, space(layout, 0).getDelayUpdateTime());
        assertEquals(900, space(layout, 1).getDelayUpdateTime());
        assertEquals(1700, space(layout, 2).getDelayUpdateTime());
        assertEquals(2600, layout.getTemplate().getDuration());
        assertEquals(1, animations(space(layout, 2)));

        new LayoutApplier().with(new OrderBuilder(layout)).revert();

        for (int i = 0; i < 3; i++) {
            assertEquals(0, space(layout, i).getDelayUpdateTime());
            assertEquals(0, animations(space(layout, i)));
        }
    }

    private static SpaceMaterial space(MyLayoutMaterial layout, int index) {
        return (SpaceMaterial) layout.getChild(index);
    }

    private static int animations(BaseMaterial space) {
        int count = 0;
        for (int i = 0; i < space.getMaterialSize(); i++) {
            if (space.getMaterial(i) instanceof AnimateMaterial) count++;
        }
        return count;
    }
}
