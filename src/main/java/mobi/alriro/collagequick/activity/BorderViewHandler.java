/*
 * Reacts to border-panel choices by changing how the collage's spaces are bordered. The lace
 * border goes straight to the project. Every space callback queues its work on the owner's
 * disposeTack. That work walks the children of the owner's layoutMaterial and edits the
 * ColorBorderDraw decorate of each child whose main material is a SpaceMaterial, creating a
 * MyColorBorderDraw where none exists. Each change is recorded with putSaveMementos, and the space
 * edits also send REQUEST_RENDER so the result is drawn.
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

class BorderViewHandler implements LayoutBorderView.LayoutViewListener {

    /**
     * Activity whose layoutMaterial, collageUse, disposeTack and memento saving every callback
     * relies on.
     */
    final CollageActivityX owner;
    final MyProjectX projectX;

    BorderViewHandler(CollageActivityX owner, MyProjectX projectX) {
        this.owner = owner;
        this.projectX = projectX;
    }

    @Override
    public void onChangeBorder(LaceBorderRes borderRes) {

        projectX.setLaceBorder(borderRes, owner.collageUse.scaleType);

        // The MATERIAL_CHANGE event is tagged cancel_save_to_draft. The memento is recorded after
        // setLaceBorder, so the saved state already holds the new lace border.
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));

        owner.putSaveMementos();
    }

    @Override
    public void onSpaceColorBorder(ColorRes colorRes) {
        owner.disposeTack.runTask(() -> {
            // The child count is read once, before any project settings change, and bounds the
            // loop below.
            int total = owner.layoutMaterial.getChildSize();

            // A plain color replaces any project-wide texture, so the texture is cleared at the
            // same time the color is stored.
            projectX.setSpaceBorderColor(colorRes.getColor());
            projectX.setSpaceBorderTexture(null);

            // This width serves two purposes: it seeds decorates that have no width yet, and it is
            // passed to the padding step after the loop.
            float borderWidth = owner.ensureSpaceBorderWidthForDecorate();
            // Blur and a color border are not kept together. A nonzero blur radius is reset to 0
            // and collageUse is refreshed with updateData. When the radius is already 0,
            // updateData is skipped.
            if (owner.layoutMaterial.getSpaceBlurRadius() != 0) {
                owner.layoutMaterial.setSpaceBlurRadius(0);
                owner.collageUse.updateData(owner.layoutMaterial);
            }

            for (int i = 0; i < total; i++) {
                BaseMaterial spaceMaterial = owner.layoutMaterial.getChild(i);
                if (spaceMaterial != null) {
                    if (spaceMaterial.getMainMaterial() instanceof SpaceMaterial) {
                        ColorBorderDraw draw;

                        SpaceMaterial material = (SpaceMaterial) spaceMaterial.getMainMaterial();

                        // Color 0, which is fully transparent in Android's ARGB ints, removes the
                        // decorate entirely instead of keeping an invisible border.
                        if (colorRes.getColor() == 0) {
                            material.setDecorate(null);
                        } else {
                            SpaceDrawDecorate spaceDrawDecorate = material.getDecorate();

                            // An existing ColorBorderDraw is reused, so its width, draw style and
                            // shadow carry over. Anything else, including null, is replaced with a
                            // new MyColorBorderDraw.
                            if (spaceDrawDecorate instanceof ColorBorderDraw){
                                draw = (ColorBorderDraw)spaceDrawDecorate;
                            }else {
                                draw = new MyColorBorderDraw();
                                material.setDecorate(draw);
                            }

                            // Only a draw whose width is 0 or negative takes the default. A width
                            // of 8 already set on the space stays 8.
                            if (draw.getBorderWidth() <= 0) {
                                draw.setBorderWidth(borderWidth);
                            }

                            // The per-space texture is cleared before the color is set, so the
                            // color shows instead of an earlier texture.
                            draw.setBorderTexture(null);

                            draw.setBorderColor(colorRes.getColor());
                        }
                    }
                }
            }

            // 确保项目有足够空间显示边框
            owner.ensureSpacePaddingForBorderVisibility(borderWidth);

            // The memento is taken only after every space and the padding are updated, so the
            // saved state holds the whole change.
            owner.putSaveMementos();

            projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);

            // The task pauses 60 ms after requesting the render. If interrupted, the exception is
            // only printed and the task ends normally.
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onSpaceDrawStyleBorder(int drawStyle) {
        // Unlike the color and texture paths, this one changes only the draw style. Project border
        // settings, blur and padding are left untouched.
        owner.disposeTack.runTask(() -> {
            int total = owner.layoutMaterial.getChildSize();

            for (int i = 0; i < total; i++) {
                BaseMaterial spaceMaterial = owner.layoutMaterial.getChild(i);
                if (spaceMaterial != null) {

                    if (spaceMaterial.getMainMaterial() instanceof SpaceMaterial) {
                        ColorBorderDraw draw;

                        SpaceMaterial material = (SpaceMaterial) spaceMaterial.getMainMaterial();

                        SpaceDrawDecorate spaceDrawDecorate = material.getDecorate();

                        // A space without a ColorBorderDraw gets a new one seeded with the
                        // project's space border width and black, so choosing a style alone gives
                        // it a border to style.
                        if (spaceDrawDecorate instanceof ColorBorderDraw){
                            draw = (ColorBorderDraw)spaceDrawDecorate;
                        }else {
                            draw = new MyColorBorderDraw();
                            draw.setBorderWidth(projectX.getSpaceBorderWidth());
                            draw.setBorderColor(Color.BLACK);
                            material.setDecorate(draw);
                        }

                        draw.setBorderDrawStyle(drawStyle);
                    }
                }
            }

            owner.putSaveMementos();

            projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
        });
    }

    @Override
    public void onSpaceEnableShadowBorder(boolean enableShadow) {
        // Same walk as the draw-style path, but only the shadow flag changes. Missing decorates
        // are created with the project width and black.
        owner.disposeTack.runTask(() -> {
            int total = owner.layoutMaterial.getChildSize();

            for (int i = 0; i < total; i++) {
                BaseMaterial spaceMaterial = owner.layoutMaterial.getChild(i);
                if (spaceMaterial != null) {

                    if (spaceMaterial.getMainMaterial() instanceof SpaceMaterial) {
                        ColorBorderDraw draw;

                        SpaceMaterial material = (SpaceMaterial) spaceMaterial.getMainMaterial();

                        SpaceDrawDecorate spaceDrawDecorate = material.getDecorate();

                        if (spaceDrawDecorate instanceof ColorBorderDraw){
                            draw = (ColorBorderDraw) spaceDrawDecorate;
                        }else {
                            draw = new MyColorBorderDraw();
                            draw.setBorderWidth(projectX.getSpaceBorderWidth());
                            draw.setBorderColor(Color.BLACK);
                            material.setDecorate(draw);
                        }

                        draw.setEnableShadow(enableShadow);
                    }
                }
            }

            owner.putSaveMementos();

            projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
        });
    }

    @Override
    public void onSpaceTextureBorder(TextureRes textureRes) {
        owner.disposeTack.runTask(() -> {
            int total = owner.layoutMaterial.getChildSize();

            // Only the project texture name is set here. The project border color set by the color
            // path is left as it is.
            projectX.setSpaceBorderTexture(textureRes.getName());

            float borderWidth = owner.ensureSpaceBorderWidthForDecorate();
            if (owner.layoutMaterial.getSpaceBlurRadius() != 0) {
                owner.layoutMaterial.setSpaceBlurRadius(0);
                owner.collageUse.updateData(owner.layoutMaterial);
            }

            for (int i = 0; i < total; i++) {
                BaseMaterial spaceMaterial = owner.layoutMaterial.getChild(i);
                if (spaceMaterial != null) {
                    if (spaceMaterial.getMainMaterial() instanceof SpaceMaterial) {
                        ColorBorderDraw draw;

                        SpaceMaterial material = (SpaceMaterial) spaceMaterial.getMainMaterial();

                        SpaceDrawDecorate spaceDrawDecorate = material.getDecorate();

                        if (spaceDrawDecorate instanceof ColorBorderDraw){
                            draw = (ColorBorderDraw) spaceDrawDecorate;
                        }else {
                            draw = new MyColorBorderDraw();
                            material.setDecorate(draw);
                        }

                        if (draw.getBorderWidth() <= 0) {
                            draw.setBorderWidth(borderWidth);
                        }

                        // Both the texture name and its local bitmap are handed to the draw. The
                        // color set earlier on the draw is not cleared.
                        draw.setBorderTexture(textureRes.getName(), textureRes.getLocalImageBitmap());
                    }
                }
            }
            // 确保项目有足够空间显示边框
            owner.ensureSpacePaddingForBorderVisibility(borderWidth);
            // Here the render is requested before the memento is saved, the reverse of the color
            // path. An interrupt during the 60 ms pause is rethrown as RuntimeException.
            projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);

            owner.putSaveMementos();

            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public void onSpaceWidthBorder(float value) {
        owner.disposeTack.runTask(() -> {
            // Becomes true only when some space had no ColorBorderDraw and got a new one.
            boolean needRefreshDecorate = false;

            // The width is stored on the project first, and each decorate then reads it back
            // through getSpaceBorderWidth, so every space ends up with the project's value.
            projectX.setSpaceBorderWidth(value);

            int total = owner.layoutMaterial.getChildSize();

            for (int i = 0; i < total; i++) {
                BaseMaterial spaceMaterial = owner.layoutMaterial.getChild(i);
                if (spaceMaterial != null) {
                    if (spaceMaterial.getMainMaterial() instanceof SpaceMaterial) {
                        ColorBorderDraw draw;

                        SpaceMaterial material = (SpaceMaterial) spaceMaterial.getMainMaterial();

                        SpaceDrawDecorate spaceDrawDecorate = material.getDecorate();

                        if (spaceDrawDecorate instanceof ColorBorderDraw){
                            draw = (ColorBorderDraw)spaceDrawDecorate;
                        }else {
                            draw = new MyColorBorderDraw();
                            draw.setBorderColor(Color.BLACK); //默认颜色
                            needRefreshDecorate = true;
                            material.setDecorate(draw);
                        }

                        // Existing draws always take the new width here, unlike the color and
                        // texture paths, which keep a positive width.
                        draw.setBorderWidth(projectX.getSpaceBorderWidth());
                    }
                }
            }
            // If every space already had a ColorBorderDraw, padding is not adjusted even when the
            // width grows.
            if (needRefreshDecorate) {
                owner.ensureSpacePaddingForBorderVisibility(value);
            }
            owner.putSaveMementos();
            projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public void onPickSpaceTextureFromGallery() {
        try {
            // The stroke-texture flag is reset before the picker opens with the space-border
            // request code. Any exception thrown while opening it is printed and swallowed.
            owner.isStrokeViewTexturePick = false;
            owner.openMediaManageSinglePic(CollageActivityX.GALLERY_SPACE_BORDER_TEXTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
