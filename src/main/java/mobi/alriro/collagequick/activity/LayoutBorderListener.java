/*
 * Applies edits from the border panel to every space of the activity's layout material. Most edits
 * run as a disposeTack task with the same pattern. The task updates the project-level border
 * setting and walks the layout material's children. For each child whose main material is a
 * SpaceMaterial, it reuses the existing ColorBorderDraw or installs a new MyColorBorderDraw, then
 * changes one property. Afterwards it saves a memento and requests a render. The color, texture
 * and width tasks then sleep 60 ms. Lace borders skip the task and go straight through the
 * project.
 */
package mobi.alriro.collagequick.activity;

import android.graphics.Color;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.ColorBorderDraw;
import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import mobi.alriro.collagequick.materials.MyColorBorderDraw;
import mobi.alriro.collagequick.resource.ColorRes;
import mobi.alriro.collagequick.resource.LaceBorderRes;
import mobi.alriro.collagequick.widget.LayoutBorderView;
import mobi.alriro.lib.instatextview.resource.TextureRes;

class LayoutBorderListener implements LayoutBorderView.LayoutViewListener {
    private final CollageActivityX activity;
    private final MyProjectX projectX;

    LayoutBorderListener(CollageActivityX activity, MyProjectX projectX) {
        this.activity = activity;
        this.projectX = projectX;
    }

    @Override
    public void onPickSpaceTextureFromGallery() {
        // The stroke texture flag is cleared before the single-picture picker opens with code 8.
        // Any exception is only printed.
        try {
            activity.isStrokeViewTexturePick = false;
            activity.openMediaManageSinglePic(CollageActivityX.GALLERY_SPACE_BORDER_TEXTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSpaceColorBorder(ColorRes colorRes) {
        activity.disposeTack.runTask(() -> {
            // The child count is read once, before the loop starts.
            int size = activity.layoutMaterial.getChildSize();
            projectX.setSpaceBorderColor(colorRes.getColor());
            // Picking a color clears the project-level border texture.
            projectX.setSpaceBorderTexture(null);
            // This default width is used for any border whose width is not positive, and it is
            // used again for the padding check after the loop.
            float defaultWidth = activity.ensureSpaceBorderWidthForDecorate();
            // Space blur is switched off when a border is applied. collageUse is refreshed only
            // when the radius was actually non-zero.
            if (activity.layoutMaterial.getSpaceBlurRadius() != 0f) {
                activity.layoutMaterial.setSpaceBlurRadius(0f);
                activity.collageUse.updateData(activity.layoutMaterial);
            }
            int i = 0;
            while (i < size) {
                BaseMaterial spaceMaterial = activity.layoutMaterial.getChild(i);
                if (spaceMaterial != null && spaceMaterial.getMainMaterial() instanceof SpaceMaterial) {
                    SpaceMaterial mainMaterial = (SpaceMaterial) spaceMaterial.getMainMaterial();
                    // A color value of 0 removes the decorate from the space entirely instead of
                    // drawing a border.
                    if (colorRes.getColor() == 0) {
                        mainMaterial.setDecorate(null);
                    } else {
                        SpaceDrawDecorate drawDecorate = mainMaterial.getDecorate();
                        ColorBorderDraw colorBorderDraw;
                        // An existing ColorBorderDraw is reused, so its width, shadow and draw
                        // style carry over. Any other decorate is replaced.
                        if (!(drawDecorate instanceof ColorBorderDraw)) {
                            colorBorderDraw = new MyColorBorderDraw();
                            mainMaterial.setDecorate(colorBorderDraw);
                        } else {
                            colorBorderDraw = (ColorBorderDraw) drawDecorate;
                        }
                        // Only widths of zero or less are raised to the default. A border that is
                        // already visible keeps its width.
                        if (colorBorderDraw.getBorderWidth() <= 0f) {
                            colorBorderDraw.setBorderWidth(defaultWidth);
                        }
                        // The texture is cleared before the color is set, so the plain color is
                        // what gets drawn.
                        colorBorderDraw.setBorderTexture(null);
                        colorBorderDraw.setBorderColor(colorRes.getColor());
                    }
                }
                i++;
            }
            // Padding is checked against the default width after every space has been updated.
            activity.ensureSpacePaddingForBorderVisibility(defaultWidth);
            activity.putSaveMementos();
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
            try {
                // If this 60 ms pause is interrupted, the error is only printed. The texture and
                // width tasks rethrow it as a RuntimeException instead.
                Thread.sleep(60L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });

    }

    @Override
    public void onSpaceTextureBorder(TextureRes textureRes) {
        // Same flow as the color border, but the project color is left as it is. Each decorate
        // gets both the texture name and its local bitmap.
        activity.disposeTack.runTask(() -> {
            int size = activity.layoutMaterial.getChildSize();
            projectX.setSpaceBorderTexture(textureRes.getName());
            float defaultWidth = activity.ensureSpaceBorderWidthForDecorate();
            if (activity.layoutMaterial.getSpaceBlurRadius() != 0f) {
                activity.layoutMaterial.setSpaceBlurRadius(0f);
                activity.collageUse.updateData(activity.layoutMaterial);
            }
            int i = 0;
            while (i < size) {
                BaseMaterial spaceMaterial = activity.layoutMaterial.getChild(i);
                if (spaceMaterial != null && spaceMaterial.getMainMaterial() instanceof SpaceMaterial) {
                    SpaceMaterial mainMaterial = (SpaceMaterial) spaceMaterial.getMainMaterial();
                    SpaceDrawDecorate drawDecorate = mainMaterial.getDecorate();
                    ColorBorderDraw colorBorderDraw;
                    if (!(drawDecorate instanceof ColorBorderDraw)) {
                        colorBorderDraw = new MyColorBorderDraw();
                        mainMaterial.setDecorate(colorBorderDraw);
                    } else {
                        colorBorderDraw = (ColorBorderDraw) drawDecorate;
                    }
                    if (colorBorderDraw.getBorderWidth() <= 0f) {
                        colorBorderDraw.setBorderWidth(defaultWidth);
                    }
                    colorBorderDraw.setBorderTexture(textureRes.getName(), textureRes.getLocalImageBitmap());
                }
                i++;
            }
            activity.ensureSpacePaddingForBorderVisibility(defaultWidth);
            // In this path the render request comes before the memento is saved.
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
            activity.putSaveMementos();
            try {
                Thread.sleep(60L);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });

    }

    @Override
    public void onSpaceWidthBorder(float borderWidth) {
        activity.disposeTack.runTask(() -> {

            // The project width is set first, and each decorate then reads it back through
            // getSpaceBorderWidth.
            projectX.setSpaceBorderWidth(borderWidth);

            int size = activity.layoutMaterial.getChildSize();
            boolean createdDecorate = false;
            for (int i = 0; i < size; i++) {
                BaseMaterial spaceMaterial = activity.layoutMaterial.getChild(i);
                if (spaceMaterial != null && spaceMaterial.getMainMaterial() instanceof SpaceMaterial) {
                    SpaceMaterial mainMaterial = (SpaceMaterial) spaceMaterial.getMainMaterial();
                    SpaceDrawDecorate drawDecorate = mainMaterial.getDecorate();
                    ColorBorderDraw colorBorderDraw;
                    // A space without a border gets a new black border at this width.
                    if (!(drawDecorate instanceof ColorBorderDraw)) {
                        colorBorderDraw = new MyColorBorderDraw();
                        colorBorderDraw.setBorderColor(Color.BLACK);
                        mainMaterial.setDecorate(colorBorderDraw);
                        createdDecorate = true;
                    } else {
                        colorBorderDraw = (ColorBorderDraw) drawDecorate;
                    }
                    colorBorderDraw.setBorderWidth(projectX.getSpaceBorderWidth());
                }
            }
            // Padding is adjusted only when at least one new decorate was created. Spaces that
            // already had borders keep their current padding.
            if (createdDecorate) {
                activity.ensureSpacePaddingForBorderVisibility(borderWidth);
            }

            activity.putSaveMementos();
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
            try {
                Thread.sleep(60L);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });

    }

    @Override
    public void onChangeBorder(LaceBorderRes laceRes) {
        // Runs on the calling thread, not on disposeTack. The lace border is applied with the
        // current scale type, the change event is tagged "cancel_save_to_draft", and then the
        // memento is saved.
        projectX.setLaceBorder(laceRes, activity.collageUse.scaleType);
        projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
        activity.putSaveMementos();
    }

    @Override
    public void onSpaceEnableShadowBorder(boolean enableShadow) {
        activity.disposeTack.runTask(() -> {
            int size = activity.layoutMaterial.getChildSize();
            for (int i = 0; i < size; i++) {
                BaseMaterial spaceMaterial = activity.layoutMaterial.getChild(i);
                if (spaceMaterial != null && spaceMaterial.getMainMaterial() instanceof SpaceMaterial) {
                    SpaceMaterial mainMaterial = (SpaceMaterial) spaceMaterial.getMainMaterial();
                    SpaceDrawDecorate drawDecorate = mainMaterial.getDecorate();
                    ColorBorderDraw colorBorderDraw;
                    // Turning the shadow on or off for a space without a border also gives it a
                    // black border at the project width.
                    if (!(drawDecorate instanceof ColorBorderDraw)) {
                        colorBorderDraw = new MyColorBorderDraw();
                        colorBorderDraw.setBorderWidth(projectX.getSpaceBorderWidth());
                        colorBorderDraw.setBorderColor(Color.BLACK);
                        mainMaterial.setDecorate(colorBorderDraw);
                    } else {
                        colorBorderDraw = (ColorBorderDraw) drawDecorate;
                    }
                    colorBorderDraw.setEnableShadow(enableShadow);
                }
            }

            activity.putSaveMementos();
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
        });
    }

    @Override
    public void onSpaceDrawStyleBorder(int drawStyle) {
        activity.disposeTack.runTask(() -> {
            int size = activity.layoutMaterial.getChildSize();
            for (int i = 0; i < size; i++) {
                BaseMaterial spaceMaterial = activity.layoutMaterial.getChild(i);
                if (spaceMaterial != null && spaceMaterial.getMainMaterial() instanceof SpaceMaterial) {
                    SpaceMaterial mainMaterial = (SpaceMaterial) spaceMaterial.getMainMaterial();
                    SpaceDrawDecorate drawDecorate = mainMaterial.getDecorate();
                    ColorBorderDraw colorBorderDraw;
                    // As with the shadow, a space with no border gets a black one at the project
                    // width before the draw style is set. The drawStyle value is passed on
                    // unchanged.
                    if (!(drawDecorate instanceof ColorBorderDraw)) {
                        colorBorderDraw = new MyColorBorderDraw();
                        colorBorderDraw.setBorderWidth(projectX.getSpaceBorderWidth());
                        colorBorderDraw.setBorderColor(Color.BLACK);
                        mainMaterial.setDecorate(colorBorderDraw);
                    } else {
                        colorBorderDraw = (ColorBorderDraw) drawDecorate;
                    }
                    colorBorderDraw.setBorderDrawStyle(drawStyle);
                }
            }

            activity.putSaveMementos();
            projectX.notifyProjectEvent(ProjectX.ProjectEventType.REQUEST_RENDER);
        });
    }
}
