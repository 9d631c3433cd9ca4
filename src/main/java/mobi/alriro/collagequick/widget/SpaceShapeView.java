/*
 * Shows a panel for choosing how a collage space material is clipped: by one of a list of SVG
 * shapes, by a freehand drawing saved as a PNG, or by neither. iniView inflates the layout and
 * wires the shape list, the PNG list, the invert switch and the padding seek bar. iniShapeView
 * then binds the project, the material and a DisposeTack runner. It parses every shape's SVG on
 * the runner and posts the list rebuild back to the UI thread. Picking a shape submits updateSpace
 * to the runner, while picking a PNG calls applyDrawingToSpace directly. Both save the material's
 * first style as its original style so the "none" item can restore it, and each list clears the
 * other's selection. setPlayView and setRootLayout must be called before the drawing board is
 * opened, and iniShapeView must run before a shape click, because the click goes through the
 * runner it stores.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.DrawingSpace;
import biz.renvania.ffplayerlibx.collage.ShapeSpace;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceStyle;

import mobi.alriro.ffplayerlib.player.AppContext;

import util.DensityUtils;
import mobi.alriro.collagequick.tracks.DisposeTack;

import drawing.pen.DrawingController;
import drawing.DrawingResult;

import image.AssetBitmapLoader;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import mobi.alriro.lib.collage.core.ShapeMaskHolder;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

import biz.renvania.ffplayerlibx.materials.utils.SvgPathShape;

public class SpaceShapeView extends FrameLayout {

    /**
     * Bound of the drawing padding in pixels. The seek bar's 0..200 progress maps linearly to
     * -60..+60 px, and iniShapeView maps a stored padding back to progress with the same constant.
     */
    private static final float DRAW_PADDING_MAX_PX = 60f;

    /**
     * Called when the panel should close: on a click on this view itself, and from the ll_back
     * gesture handler in iniView.
     */
    public interface ClickBackListener {
        void onBack();
    }

    /**
     * 形状列表的 item 点击回调，position 为 viewList 中的索引（0 为「无形状」选项）。
     */
    public interface OnItemClickListener {
        void itemClick(int position);
    }

    private BaseProjectX baseProjectX;
    private ClickBackListener clickBackListener;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Package-private so the PNG adapter's click handler and showDrawing can clear the shape
     * selection with setSelectPos(-1).
     */
    ShapeAdapter shapeAdapter;

    /**
     * Process-wide singleton. getInstance rebuilds the local SVG entries on every call after the
     * first one.
     */
    private GridShapeManager shapeManager;
    /**
     * Material being edited. It is null until iniShapeView, and while it is null the update
     * methods change nothing on it.
     */
    private MySpaceMaterial space;
    /**
     * Shape item views, built once in iniShapeView and handed to the adapter as they are. After
     * the rebuild, index 0 is the "none" view and index i + 1 is the shape from manager entry i.
     */
    private List<PathDrawView> viewList;
    /**
     * Set in iniView. Every shape click is routed through it to updateSpace on disposeTack.
     */
    private OnItemClickListener listener;

    /**
     * Non-null while the drawing board is open. hideDrawing sets it to null, so the next
     * showDrawing builds a new controller.
     */
    private DrawingController drawingManager;
    private VideoPlayViewX playView;
    private RelativeLayout rootLayout;

    /**
     * Runner for SVG parsing and for updateSpace. It stays null until iniShapeView, so a shape
     * click before then cannot be dispatched.
     */
    private DisposeTack disposeTack;

    /**
     * Vertical drag distance in raw pixels, not scaled by screen density, beyond which the back
     * gesture fires.
     */
    private int mTouchSlop = 50;
    private int mLastMotionY = 0;
    /**
     * Set once onBack has fired for the current gesture, so ACTION_UP does not fire it a second
     * time.
     */
    private boolean mBackFired = false;

    public SpaceShapeView(Context context) {
        super(context);
        iniView();
    }

    public SpaceShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * The invert flag and padding last chosen by the user. They are copied into every new
     * DrawingSpace, and the switch and seek bar update them even when the current style is not a
     * drawing.
     */
    private boolean invertMaskEnabled = false;
    private float drawPaddingValue = 0f;

    /**
     * Wraps the PNG in a new DrawingSpace carrying the remembered invert and padding values. The
     * material's rect and original style are kept, and the clip shape name is cleared so no shape
     * item counts as selected. A missing file, or a null material, leaves the space as it was.
     */
    final void applyDrawingToSpace(File pngFile) {
        if (pngFile == null || !pngFile.exists()) {
            return;
        }

        DrawingSpace drawingSpace = new DrawingSpace();
        drawingSpace.initDrawingBitmap(pngFile.getAbsolutePath());
        drawingSpace.setInvertMaskEnabled(invertMaskEnabled);
        drawingSpace.setDrawPadding(drawPaddingValue);

        if (baseProjectX instanceof MyProjectX) {
            MyProjectX myProjectX = (MyProjectX) baseProjectX;
            // In the SCRAP and LAYOUT touch modes the drawing style gets free location, matching
            // what updateSpace copies from the previous style.
            if (myProjectX.getTouchMode() == MyProjectX.TouchMode.SCRAP
                    || myProjectX.getTouchMode() == MyProjectX.TouchMode.LAYOUT) {
                drawingSpace.setFreedomLocation(true);
            }
        }

        if (space != null) {
            // The rect is read before the style swap and written back after it, so the space keeps
            // the same placement under the new style.
            RectF rectF = new RectF();
            space.getLocationRect(rectF);

            SpaceStyle oriSpaceStyle = space.getOriSpaceStyle();
            SpaceStyle currentSpaceStyle = space.getSpaceStyle();

            // Only the first replacement records the original style. Switching from shape to
            // drawing to shape keeps that first style, so "none" returns to the state from before
            // any clip.
            if (oriSpaceStyle == null) {
                space.setOriSpaceStyle(currentSpaceStyle);
            }
            space.setSpaceStyle(drawingSpace);
            space.setLocationRect(rectF);
            space.setClipShapeName(null);

            // Deferred with post so the switch and seek bar, which are shown only for a
            // DrawingSpace, update after this call has finished changing the style.
            post(() -> updateDrawingControlsVisibility());

            if (baseProjectX != null) {
                baseProjectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
            }
        }
    }

    /**
     * Asks for confirmation before deleting a saved drawing, then rescans the directory. A space
     * already using that PNG is not changed here.
     */
    private void confirmDeleteDrawingPng(final File pngFile) {
        if (pngFile == null) return;

        new AlertDialog.Builder(getContext())
                .setTitle("删除")
                .setMessage("是否删除该 png 文件？")
                .setPositiveButton("删除", (dialog, which) -> {
                    try {
                        if (pngFile.exists()) {
                            // The rescan lists whatever remains on disk, so the list follows the
                            // directory's actual contents after the attempt.
                            pngFile.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    refreshDrawingPngList();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Subfolder of the app's external Pictures directory where drawings are saved and listed. It
     * is created on demand, and the result of mkdirs is not checked.
     */
    final File getDrawingPngDir() {
        File baseDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File dir = new File(baseDir, "shape_mosaic_drawings");
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Closes the board in two stages. The controller reference and the touch view are cleared at
     * once, so a new showDrawing starts fresh. The slate removal and the hiding of the bottom bar
     * run 100 ms later on the captured controller. A call while no board is open does nothing.
     */
    final void hideDrawing() {
        if (drawingManager != null) {
            ViewGroup touch = playView.findViewById(R.id.drawing_touch_view);
            // Captured because the field is set to null on the next lines, before the delayed
            // runnable uses the controller.
            final DrawingController closing = drawingManager;
            View bottom = drawingManager.getBottomContainer();
            drawingManager = null;
            touch.setVisibility(View.GONE);
            postDelayed(() -> {
                closing.removeSlate();
                if (bottom != null) {
                    bottom.setVisibility(View.GONE);
                }
            }, 100);
        }
    }

    /**
     * Horizontal list of saved drawings, preceded by the create button. It is filled by
     * refreshDrawingPngList.
     */
    private void initDrawingPngList(View root) {
        drawingPngList = root.findViewById(R.id.drawing_png_list);

        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        drawingPngList.setLayoutManager(lm);

        drawingPngAdapter = new DrawingPngAdapter();
        drawingPngList.setAdapter(drawingPngAdapter);
    }

    private static boolean isExternalSvgPath(String imageFileName) {
        if (imageFileName == null || imageFileName.length() == 0) {
            return false;
        }
        String lower = imageFileName.toLowerCase(Locale.US);
        if (!lower.endsWith(".svg")) {
            return false;
        }
        File f = new File(imageFileName);
        if (f.isAbsolute()) {
            return true;
        }
        if (imageFileName.startsWith("file://")) {
            return true;
        }
        return false;
    }

    DrawingPngAdapter drawingPngAdapter;
    private RecyclerView drawingPngList;

    /**
     * Lists only "sticker_drawing_*.png" files, newest first by modification time. The directory
     * is scanned on the calling thread, which may be the runner, and the list update and adapter
     * notification are posted to the UI thread.
     */
    final void refreshDrawingPngList() {
        File dir = getDrawingPngDir();
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname != null
                        && pathname.isFile()
                        && pathname.getName() != null
                        && pathname.getName().startsWith("sticker_drawing_")
                        && pathname.getName().endsWith(".png");
            }
        });

        final List<File> sorted = new ArrayList<>();
        if (files != null && files.length > 0) {
            // Arrays.asList is backed by the array, so the sort works in place. Comparing b before
            // a orders newest first: times 300, 100, 200 become 300, 200, 100.
            List<File> list = Arrays.asList(files);
            Collections.sort(list, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            sorted.addAll(list);
        }

        // The shared list is replaced only inside this posted runnable, so the adapter reads it
        // and is notified on the UI thread even when the scan ran on the runner.
        post(() -> {
            drawingPngFiles.clear();
            drawingPngFiles.addAll(sorted);
            if (drawingPngAdapter != null) {
                drawingPngAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Files shown by DrawingPngAdapter. File index i is adapter position i + 1, because position 0
     * is the create button.
     */
    final List<File> drawingPngFiles = new ArrayList<>();

    // -------------------------------------------------------------------------
    // DrawingPngAdapter
    //   viewType 0  : 列表第一项，「画图」入口按钮（打开 DrawingController 画板）
    //   viewType 1  : 每张已保存的 PNG 图片，选中时叠加高亮色
    // -------------------------------------------------------------------------
    class DrawingPngAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_CREATE_BTN = 0;
        private static final int TYPE_NORMAL_ITEM = 1;

        /**
         * Adapter position of the highlighted PNG, not a file index. -1 means no PNG is selected.
         */
        private int selectedPos = -1;

        private DrawingPngAdapter() {
        }

        @Override
        public int getItemCount() {
            // One extra row for the create button, so an empty directory still shows one item.
            return drawingPngFiles.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_CREATE_BTN;
            }
            return TYPE_NORMAL_ITEM;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CreateBtnHolder) {
                ((CreateBtnHolder) holder).bind();
            } else if (holder instanceof DrawingPngHolder) {
                // Shifted by one to skip the create button at position 0.
                File item = drawingPngFiles.get(position - 1);
                ((DrawingPngHolder) holder).bind(item, position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both view types inflate the same layout. Each holder's bind shows one of its two
            // containers and hides the other.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_drawing_png, parent, false);
            if (viewType == TYPE_CREATE_BTN) {
                return new CreateBtnHolder(view);
            }
            return new DrawingPngHolder(view);
        }

        /**
         * Rebinds only the previous and the new row, which reapplies or clears the tint in
         * DrawingPngHolder.bind. Passing the current value does nothing, and -1 only clears the
         * old row.
         */
        public void setSelectedPos(int pos) {
            if (pos != selectedPos) {
                int oldPos = selectedPos;
                selectedPos = pos;
                if (oldPos >= 0) notifyItemChanged(oldPos);
                if (selectedPos >= 0) notifyItemChanged(selectedPos);
            }
        }

        class CreateBtnHolder extends RecyclerView.ViewHolder {
            CreateBtnHolder(@NonNull View itemView) {
                super(itemView);
            }

            void bind() {
                itemView.findViewById(R.id.item_create_btn_container).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.item_normal_container).setVisibility(View.GONE);
                View btn = itemView.findViewById(R.id.btn_create_draw);
                btn.setOnClickListener(v -> showDrawing());
            }
        }

        class DrawingPngHolder extends RecyclerView.ViewHolder {
            ImageView thumb;

            DrawingPngHolder(@NonNull View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.iv_thumb);
            }

            /**
             * Loads the thumbnail through Glide. When the bitmap arrives, the tint is chosen by
             * comparing this row's position with selectedPos at that moment. A later
             * setSelectedPos triggers a rebind and a new load, which refreshes the tint.
             */
            void bind(File item, int position) {
                itemView.findViewById(R.id.item_normal_container).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.item_create_btn_container).setVisibility(View.GONE);

                //noinspection rawtypes,unchecked
                com.bumptech.glide.Glide.with(itemView.getContext())
                        .asBitmap()
                        .load(item)
                        .placeholder(android.R.color.darker_gray)
                        .error(android.R.color.darker_gray)
                        .into(new com.bumptech.glide.request.target.CustomTarget() {
                            // Typed overload without an override mark. It is reached through the
                            // raw-typed override below.
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition transition) {
                                thumb.setImageBitmap(resource);
                                if (selectedPos == position) {
                                    thumb.setColorFilter(
                                            Color.parseColor("#B6FA2D"),
                                            PorterDuff.Mode.MULTIPLY);
                                } else {
                                    thumb.clearColorFilter();
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                thumb.setImageDrawable(placeholder);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                thumb.setImageDrawable(errorDrawable);
                            }

                            @Override
                            public void onResourceReady(@NonNull Object resource, @Nullable com.bumptech.glide.request.transition.Transition transition) {
                                onResourceReady((Bitmap) resource, transition);
                            }
                        });

                // Selecting a drawing clears the shape selection and applies the PNG right away on
                // the UI thread, unlike shape clicks, which go through disposeTack.
                itemView.setOnClickListener(v -> {
                    setSelectedPos(position);
                    shapeAdapter.setSelectPos(-1);
                    applyDrawingToSpace(item);
                });

                // Returning true consumes the long press, so the click listener does not also
                // apply the file.
                itemView.setOnLongClickListener(v -> {
                    confirmDeleteDrawingPng(item);
                    return true;
                });
            }
        }
    }

    /**
     * showDrawing()
     * <p>
     * 初始化 DrawingController（若尚未初始化），打开画板，
     * 然后通过 post() 显示工具栏底栏容器。
     * <p>
     * 回调行为：
     * - onCloseDrawing()    → 关闭画板、隐藏底栏、重置 drawingManager
     * - onDrawingToSticker  → 将 bitmap 写 PNG → 刷新列表 → applyDrawingToSpace → 关闭画板
     */
    private void showDrawing() {
        // Needs playView (for the touch view) and rootLayout set beforehand. An existing
        // controller is reused, and only the board setup below runs again.
        ViewGroup touch = playView.findViewById(R.id.drawing_touch_view);

        if (drawingManager == null) {
            drawingManager = new DrawingController(touch, rootLayout, disposeTack, new DrawingController.DrawingListener() {
                @Override
                public void onCloseDrawing() {
                    hideDrawing();
                }

                @Override
                public void onDrawingToSticker(DrawingResult result) {
                    // With nothing to save, the board is closed on the UI thread and the space is
                    // left unchanged.
                    if (result == null || result.bitmap == null) {
                        post(() -> hideDrawing());
                        return;
                    }

                    // The prefix and ".png" suffix match the refreshDrawingPngList filter, and the
                    // millisecond timestamp gives each save its own name.
                    File out = new File(getDrawingPngDir(), "sticker_drawing_" + System.currentTimeMillis() + ".png");
                    // try-with-resources closes the stream in every case. On an IOException the
                    // board closes and the drawing is not applied.
                    try (FileOutputStream fos = new FileOutputStream(out)) {
                        // 以 100 质量保存 PNG
                        result.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        post(() -> hideDrawing());
                        return;
                    }

                    // Queues the list update before the runnable below is posted, so the list
                    // holds the new file when that runnable runs.
                    refreshDrawingPngList();
                    post(() -> {
                        applyDrawingToSpace(out);
                        hideDrawing();
                        shapeAdapter.setSelectPos(-1);
                        // refreshDrawingPngList sorts files newest first, and the new file carries
                        // the latest timestamp, so it lands at list index 0. That is adapter
                        // position 1, after the create button. The refresh posts its list update
                        // before this runnable is posted, so the index is already valid.
                        drawingPngAdapter.setSelectedPos(1);
                    });
                }
            });

        }

        drawingManager.setShowBottomControls(false).createSlate().showDefault().setSlateBackground(Color.parseColor("#33000000"));
        final View bottom = drawingManager.getBottomContainer();
        // Posted on the bottom container, so it becomes visible on a later pass of the message
        // queue, after the slate setup above.
        bottom.post(() -> bottom.setVisibility(View.VISIBLE));
    }

    /**
     * Shows the invert switch, the padding seek bar and the label only while the current style is
     * a DrawingSpace, and hides them otherwise or when no material is set.
     */
    private void updateDrawingControlsVisibility() {
        int visibility = (space != null && space.getSpaceStyle() instanceof DrawingSpace)
                ? View.VISIBLE
                : View.GONE;
        if (invertMaskSwitch != null) {
            invertMaskSwitch.setVisibility(visibility);
        }
        if (drawPaddingSeekBar != null) {
            drawPaddingSeekBar.setVisibility(visibility);
        }
        // 同步控制标签的显隐
        findViewById(R.id.switch_invert_mask_txt).setVisibility(visibility);
    }

    /**
     * updateSpace()
     * <p>
     * 根据 viewList 中 position 对应的项更新当前 space 的形状样式。
     * <p>
     * 「无形状」项：
     * - 还原 OriSpaceStyle，清除 ClipShapeName 与 OriSpaceStyle。
     * 具体形状：
     * - 用该形状的路径创建 ShapeSpace，替换当前样式。
     * <p>
     * 每次变更后通过 post() 在 UI 线程调用 updateDrawingControlsVisibility()
     * 并发出 MATERIAL_CHANGE 事件。
     */
    private void updateSpace(int position) {
        // position indexes viewList: 0 is the "none" item and i + 1 is shape i. This method is
        // reached through disposeTack from a shape click.
        if (space != null) {

            PathDrawView shapeView = viewList.get(position);
            RectF rectF = new RectF();
            space.getLocationRect(rectF);

            SpaceStyle spaceStyle = null;

            // "None" restores the saved original style and clears the saved style and the clip
            // name. If no original was saved, spaceStyle stays null, so nothing is replaced and no
            // event is sent.
            if (shapeView.isNone) {
                spaceStyle = space.getOriSpaceStyle();
                space.setClipShapeName(null);
                space.setOriSpaceStyle(null);
            } else {
                SpaceStyle oriSpaceStyle = space.getOriSpaceStyle();
                SpaceStyle currentSpaceStyle = space.getSpaceStyle();

                // First replacement only, as in applyDrawingToSpace, so the saved style is the one
                // from before any clip.
                if (oriSpaceStyle == null) {
                    space.setOriSpaceStyle(currentSpaceStyle);
                }

                space.setClipShapeName(shapeView.name);

                Path path = shapeView.maskPath;

                spaceStyle = new ShapeSpace();
                // The free-location flag carries over from the current style, so a space switching
                // between shapes keeps its placement mode.
                spaceStyle.setFreedomLocation(currentSpaceStyle.isFreedomLocation());

                List<ShapeMaskHolder> shapeMasks = new ArrayList<>();
                RectF pathRect = new RectF();
                // Bounds of the untransformed mask path in the SVG's own coordinates, not the 36
                // dp icon copy. They go to ShapeMaskHolder with the path text and its "file" or
                // "asset" type.
                path.computeBounds(pathRect, false);

                ShapeMaskHolder shapeMask = ShapeMaskHolder.create(AppContext.context,
                        shapeView.getPathString(),
                        shapeView.getPathType(),
                        pathRect.left,
                        pathRect.top,
                        pathRect.width(),
                        pathRect.height(), 2000);

                shapeMask.setMode(18);
                shapeMasks.add(shapeMask);
                ((ShapeSpace) spaceStyle).setShapes(shapeMasks);
            }

            if (spaceStyle != null) {
                space.setSpaceStyle(spaceStyle);
                space.setLocationRect(rectF);
                // Called after the rect is restored, so the material refills the same area with
                // the new style.
                space.autoFillSpace();

                // Posted because this method runs through disposeTack rather than directly from
                // the click, while the calls below touch views.
                post(() -> {
                    updateDrawingControlsVisibility();
                });

                if (baseProjectX != null) {
                    baseProjectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                }
            }

        }

    }

    /**
     * iniShapeView()
     * <p>
     * 设置 projectX / space / disposeTack 之后的二次初始化。
     * - 当前样式为 DrawingSpace 时读取其反转与偏移量参数，并同步到开关与进度条。
     * - 在 disposeTack 中解析全部形状路径，刷新 PNG 列表，并选中与当前 DrawingSpace 对应的 PNG。
     * - 「无形状」选项位于形状列表首位（索引 0），其后依次追加各形状。
     * - 控件操作通过 post() 在 UI 线程执行。
     */
    public void iniShapeView(BaseProjectX projectX, MySpaceMaterial spaceMaterial, DisposeTack runner) {
        this.baseProjectX = projectX;
        this.space = spaceMaterial;
        this.disposeTack = runner;

        // 初始化反转与偏移量参数
        if (space != null && space.getSpaceStyle() instanceof DrawingSpace) {
            DrawingSpace drawingSpace = (DrawingSpace) space.getSpaceStyle();
            // Each getter is guarded separately, so a failure in one falls back to its default
            // without losing the other value.
            try {
                invertMaskEnabled = drawingSpace.isInvertMaskEnabled();
            } catch (Throwable ignored) {
                invertMaskEnabled = false;
            }
            try {
                drawPaddingValue = drawingSpace.getDrawPadding();
            } catch (Throwable ignored) {
                drawPaddingValue = 0f;
            }
        } else {
            invertMaskEnabled = false;
            drawPaddingValue = 0f;
        }

        // 将 UI 更新逻辑 post 到 UI 线程执行
        post(() -> {
            if (invertMaskSwitch != null) {
                invertMaskSwitch.setChecked(invertMaskEnabled);
            }
            if (drawPaddingSeekBar != null) {
                // 映射到: 0->(-60px), 100->(0px), 200->(+60px)
                int mappedProgress = Math.round((drawPaddingValue / DRAW_PADDING_MAX_PX) * 100f + 100f);
                mappedProgress = Math.max(0, Math.min(200, mappedProgress));
                drawPaddingSeekBar.setProgress(mappedProgress);
            }
            updateDrawingControlsVisibility();
        });

        // Parsing runs on the runner. The three lists are filled in the same loop, one entry per
        // manager item, so they stay aligned by index.
        runner.execute(() -> {

            final List<SvgPathShape> pathShapeList = new ArrayList<>();
            final List<String> pathNames = new ArrayList<>();
            final List<String> pathTypes = new ArrayList<>();

            for (int i = 0; i < shapeManager.getCount(); i++) {
                WBImageRes image = shapeManager.getRes(i);
                // 存入ImageFileName
                String imageFileName = image.getImageFileName();
                pathNames.add(imageFileName);
                pathTypes.add(isExternalSvgPath(imageFileName) ? "file" : "asset");

                SvgPathShape pathShape = new SvgPathShape(getContext(), imageFileName);
                pathShape.parse();
                pathShapeList.add(pathShape);
            }

            // Posts the PNG list update before the two runnables below are posted, so both see the
            // filled drawingPngFiles.
            refreshDrawingPngList();

            post(() -> {
                File drawingRes = null;
                if (space != null && space.getSpaceStyle() instanceof DrawingSpace) {
                    DrawingSpace ds = (DrawingSpace) space.getSpaceStyle();
                    // The PNG is matched by absolute path against the bitmap path stored in the
                    // DrawingSpace. The list is already filled because this runs after the update
                    // that refreshDrawingPngList posted.
                    for (File f : drawingPngFiles) {
                        // A drawing whose PNG has been deleted finds no match, and then no PNG is
                        // highlighted.
                        if (f.getAbsolutePath().equals(ds.getDrawingBitmapPath())) {
                            drawingRes = f;
                            break;
                        }
                    }
                }

                if (drawingRes != null) {
                    shapeAdapter.setSelectPos(-1);
                    // File index plus one for the create button. The shape selection is cleared
                    // first, so only one list shows a selection.
                    drawingPngAdapter.setSelectedPos(drawingPngFiles.indexOf(drawingRes) + 1);
                }
            });

            post(() -> {

                Iterator<String> iterator = pathNames.iterator();

                Iterator<String> pathTypeIterator = pathTypes.iterator();

                int width = DensityUtils.dpToPx(getContext(), 60);
                int padding = DensityUtils.dpToPx(getContext(), 5);

                // The "none" item is added first, so it sits at index 0 and the shapes start at
                // index 1.
                PathDrawView nullView = new PathDrawView(getContext());
                nullView.setNone();

                RecyclerView.LayoutParams nullLp = new RecyclerView.LayoutParams(width, width);
                nullLp.leftMargin = padding;
                nullLp.rightMargin = padding;
                nullView.setLayoutParams(nullLp);
                viewList.add(nullView);

                // Set directly without redrawing, because the views are created here and drawn
                // after the notify below. A matching shape overwrites this below.
                shapeAdapter.selectPos = 0;

                for (SvgPathShape svgPath : pathShapeList) {

                    PathDrawView imageRoot = new PathDrawView(getContext());
                    // The iterators advance once per parsed shape, in the same order the names and
                    // types were added, so each view gets its own name and tag.
                    String name = iterator.next();
                    imageRoot.iniPath(name,
                            svgPath.getPath(),
                            svgPath.getWidth(),
                            svgPath.getHeight(),
                            svgPath.getX(),
                            svgPath.getY());
                    imageRoot.setPathString(svgPath.getPathString());
                    String pathType = pathTypeIterator.hasNext() ? pathTypeIterator.next() : "asset";
                    imageRoot.setPathType(pathType);
                    imageRoot.setUseAltIconColor("file".equals(pathType));

                    // The shape whose name equals the stored clip name starts selected. Its index
                    // is offset by one for the "none" item.
                    if (imageRoot.name.equals(space.getClipShapeName())) {
                        imageRoot.setSelect(true);
                        shapeAdapter.selectPos = pathShapeList.indexOf(svgPath) + 1;
                    }

                    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, width);
                    lp.leftMargin = padding;
                    lp.rightMargin = padding;

                    imageRoot.setLayoutParams(lp);
                    viewList.add(imageRoot);
                }

                // Nested post, so the adapter is notified one queue pass after the view list is
                // complete.
                post(() -> {
                    shapeAdapter.notifyDataSetChanged();
                });

            });

        });

    }

    private Switch invertMaskSwitch;
    private SeekBar drawPaddingSeekBar;

    /**
     * iniView()
     * <p>
     * 加载 R.layout.view_space_shape，初始化所有视图组件：
     * - ll_back 触摸监听：按下记录位置，抬起或纵向滑动超过 mTouchSlop 时回调 onBack()。
     * - GridShapeManager 形状列表 + 水平 LayoutManager + ShapeAdapter。
     * - PNG 画图列表。
     * - invertMaskSwitch：直接写 drawingSpace 的 invertMaskEnabled 并 autoFillSpace()。
     * - drawPaddingSeekBar：调整 drawingSpace 的偏移量。
     */
    public void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_space_shape, this, true);

        findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
        // A click on the panel's own background closes it.
        setOnClickListener(v -> {
            if (clickBackListener != null) {
                clickBackListener.onBack();
            }
        });

        //      粗体
        CollageQuickApplication.setBoldFont((TextView) findViewById(R.id.tv_title));

        findViewById(R.id.ll_back).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An ACTION_UP, or a vertical move of more than mTouchSlop (50px) from the down
                // point, calls onBack once per gesture.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Distance from the ACTION_DOWN point. For example, a down at y = 100 and
                        // a move to y = 160 gives 60, which is over the 50 px slop and fires
                        // onBack.
                        int deltaY = (int) (event.getY() - mLastMotionY);
                        if (!mBackFired && Math.abs(deltaY) > mTouchSlop) {
                            mBackFired = true;
                            if (clickBackListener != null) {
                                clickBackListener.onBack();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        mLastMotionY = (int) event.getY();
                        mBackFired = false;
                        return true;

                    case MotionEvent.ACTION_UP:
                        if (!mBackFired && clickBackListener != null) {
                            clickBackListener.onBack();
                        }
                        return true;
                }
                return false;
            }
        });

        // The empty listener makes this container consume taps, so they do not fall through to the
        // panel's own click listener that calls onBack.
        findViewById(R.id.fl_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The first call builds the list, and later calls refresh only the local SVG entries.
        shapeManager = GridShapeManager.getInstance(getContext());
        viewList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        shapeAdapter = new ShapeAdapter();
        recyclerView.setAdapter(shapeAdapter);
        recyclerView.setRecycledViewPool(null);

        // Shape clicks are submitted to disposeTack, which is set only by iniShapeView.
        listener = position -> {
            disposeTack.submit(() -> updateSpace(position));
        };

        initDrawingPngList(this);

        invertMaskSwitch = findViewById(R.id.switch_invert_mask);
        invertMaskSwitch.setChecked(invertMaskEnabled);
        // Writes the flag to the remembered field and, when the current style is a drawing, also
        // to that DrawingSpace, then refills the space and reports the change. For other styles
        // the flag only waits for the next drawing.
        invertMaskSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            invertMaskEnabled = isChecked;
            if (space != null && space.getSpaceStyle() instanceof DrawingSpace) {
                DrawingSpace drawingSpace = (DrawingSpace) space.getSpaceStyle();
                drawingSpace.setInvertMaskEnabled(isChecked);
                space.autoFillSpace();

                if (baseProjectX != null) {
                    baseProjectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                }
            }
        });

        drawPaddingSeekBar = findViewById(R.id.seekbar_draw_padding);
        // Range 0..200 with 100 as zero offset. Setting progress 100 fires onProgressChanged once,
        // which resets drawPaddingValue to 0, since no material is bound yet.
        drawPaddingSeekBar.setMax(200);
        drawPaddingSeekBar.setProgress(100);
        drawPaddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 将 0~200 的进度映射到 -60px ~ +60px 的偏移量
                // 进度条中间是 100，代表 0 偏移量
                float actualOffset = ((float) (progress - 100)) / 100f * DRAW_PADDING_MAX_PX;
                drawPaddingValue = actualOffset;

                if (space != null && space.getSpaceStyle() instanceof DrawingSpace) {
                    DrawingSpace ds = (DrawingSpace) space.getSpaceStyle();
                    ds.setDrawPadding(actualOffset);
                    // 拖动时请求重新渲染
                    if (baseProjectX != null) {
                        // While dragging, only a render is requested. There is no autoFillSpace or
                        // MATERIAL_CHANGE as with the invert switch.
                        baseProjectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // No material is bound yet, so the drawing controls start hidden.
        updateDrawingControlsVisibility();

    }

    /**
     * setClickBackListener()  设置返回上一级面板的回调。
     */
    public void setClickBackListener(ClickBackListener clickBackListener) {
        this.clickBackListener = clickBackListener;
    }

    /**
     * setPlayView()         传入 VideoPlayViewX，供 showDrawing() 查找
     *                        R.id.drawing_touch_view。
     * setRootLayout()       传入 RelativeLayout，showDrawing() 将其交给
     *                        DrawingController 使用。
     */
    public SpaceShapeView setPlayView(VideoPlayViewX playView) {
        // Returns this so it can be chained with setRootLayout.
        this.playView = playView;
        return this;
    }

    public SpaceShapeView setRootLayout(RelativeLayout rootLayout) {
        this.rootLayout = rootLayout;
        return this;
    }

    public void dispose() {

    }

    /**
     * Serves the prebuilt PathDrawViews. The view type equals the position, so each position
     * creates a holder around its own view in viewList.
     */
    class ShapeAdapter extends RecyclerView.Adapter<MyViewHolder> {

        /**
         * Index into viewList of the highlighted shape. -1 means none, as set when a PNG is
         * chosen.
         */
        private int selectPos;

        public ShapeAdapter() {
        }

        @Override
        public int getItemCount() {
            return viewList.size();
        }

        /**
         * Clears the old view's highlight and sets the new one directly on the views, redrawing
         * them with invalidate. Indexes outside viewList, such as -1, are skipped.
         */
        public void setSelectPos(int selectPos) {
            int oldPos = this.selectPos;
            this.selectPos = selectPos;
            // 安全检查：位置必须大于等于0且小于列表大小
            if (oldPos >= 0 && oldPos < viewList.size()) {
                PathDrawView view = viewList.get(oldPos);
                view.setSelect(false);
                view.invalidate();
            }
            if (this.selectPos >= 0 && this.selectPos < viewList.size()) {
                PathDrawView view = viewList.get(this.selectPos);
                view.setSelect(true);
                view.invalidate();
            }
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            ShapeAdapter adapter = this;
            // A click highlights this shape, clears the PNG highlight, then hands the position to
            // listener, which updates the space on disposeTack.
            holder.itemView.setOnClickListener(v -> {
                adapter.setSelectPos(position);
                drawingPngAdapter.setSelectedPos(-1);
                listener.itemClick(position);
            });

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the position (see getItemViewType), so this picks that position's own
            // view from viewList.
            return new MyViewHolder(viewList.get(viewType));
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

    }

    /**
     * Shape catalogue backing the shape list. On first creation it adds local SVGs, then 63
     * built-in asset shapes in six groups named a, f, b, c, d and e. A reload removes local
     * entries and appends them again, so after that they follow the built-ins.
     */
    public static class GridShapeManager implements WBManager {

        private static GridShapeManager shapeManager = null;

        public static GridShapeManager getInstance(Context context) {
            if (shapeManager == null) {
                shapeManager = new GridShapeManager(context);
            } else {
                shapeManager.reloadLocalSvgShapes(context);
            }
            return shapeManager;
        }

        private List<WBImageRes> resList = new ArrayList<>();

        /**
         * Marks entries created from local SVG files, so reloadLocalSvgShapes can find and remove
         * them.
         */
        private static final String LOCAL_SHAPE_NAME_PREFIX = "local_svg_";

        private GridShapeManager(Context context) {

            reloadLocalSvgShapes(context);
            /* 拼接10张老格子图   */
            for (int i = 1; i <= 10; i++) {
                // The first group uses unpadded numbers ("1.webp", "1.xml"), while the other
                // groups use two-digit numbers ("01.svg").
                String iconPath = String.format("shape/path/%d.webp", i);
                String imagePath = String.format("shape/path/%d.xml", i);
                WBImageRes item = initResItem(context, "a" + i, iconPath, imagePath);
                resList.add(item);
            }

            for (int i = 1; i <= 10; i++) {
                String iconPath = String.format("grid_shape/shape_5/%02d.webp", i);
                String imagePath = String.format("grid_shape/shape_5/%02d.svg", i);
                WBImageRes item = initResItem(context, "f" + i, iconPath, imagePath);
                resList.add(item);
            }

            //拼接16张新格子图
            for (int i = 1; i <= 16; i++) {
                String iconPath = String.format("grid_shape/shape1/%02d.webp", i);
                String imagePath = String.format("grid_shape/shape1/%02d.svg", i);
                WBImageRes item = initResItem(context, "b" + i, iconPath, imagePath);
                resList.add(item);
            }

            //拼接5张新格子图
            for (int i = 1; i <= 5; i++) {
                String iconPath = String.format("grid_shape/shape_2/%02d.webp", i);
                String imagePath = String.format("grid_shape/shape_2/%02d.svg", i);
                WBImageRes item = initResItem(context, "c" + i, iconPath, imagePath);
                resList.add(item);
            }

            //拼接10张新格子图
            for (int i = 1; i <= 10; i++) {
                String iconPath = String.format("grid_shape/shape_3/%02d.webp", i);
                String imagePath = String.format("grid_shape/shape_3/%02d.svg", i);
                WBImageRes item = initResItem(context, "d" + i, iconPath, imagePath);
                resList.add(item);
            }

            for (int i = 1; i <= 12; i++) {
                String iconPath = String.format("grid_shape/shape_4/%02d.webp", i);
                String imagePath = String.format("grid_shape/shape_4/%02d.svg", i);
                WBImageRes item = initResItem(context, "e" + i, iconPath, imagePath);
                resList.add(item);
            }

        }

        @Override
        public boolean isRes(String str) {
            return false;
        }

        /**
         * Both locations are marked as asset, including local entries, whose image name is an
         * absolute path and whose icon is null. isExternalSvgPath later tells those apart.
         */
        private WBImageRes initResItem(Context context, String name, String iconFileName,
                                       String imageFileName) {
            WBImageRes item = new WBImageRes();
            item.setContext(context);
            item.setIconType(WBRes.LocationType.ASSERT);
            item.setImageType(WBRes.LocationType.ASSERT);
            item.setName(name);
            item.setIconFileName(iconFileName);
            item.setImageFileName(imageFileName);
            return item;
        }

        /**
         * Removes every local entry, walking backwards so each removal doesn't shift entries not
         * yet visited. It then adds the current SVGs from the DCIM folder, but only in
         * TemplateMaker create mode; otherwise local shapes stay removed.
         */
        private void reloadLocalSvgShapes(Context context) {
            for (int i = resList.size() - 1; i >= 0; i--) {
                WBRes original = resList.get(i);
                if (original != null && original.getName() != null
                        && original.getName().startsWith(LOCAL_SHAPE_NAME_PREFIX)) {
                    resList.remove(i);
                }
            }

            if (!TemplateMaker.isCreateMode) {
                return;
            }

            File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File dir = new File(baseDir.getAbsolutePath() + "/Quick Grid/" + TemplateMaker.PosterAssetsFolder);
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname != null
                            && pathname.isFile()
                            && pathname.getName() != null
                            && pathname.getName().toLowerCase(Locale.US).endsWith(".svg");
                }
            });
            if (files == null || files.length == 0) {
                return;
            }

            // Sorted case-insensitively by file name, so local shapes appear in a stable order.
            List<File> fileList = Arrays.asList(files);
            Collections.sort(fileList, new java.util.Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });

            for (File svgFile : fileList) {
                // The name is prefix + file name + "_" + the absolute value of the path's hash.
                // For "heart.svg" it is "local_svg_heart.svg_" followed by that number, so
                // same-named files in different paths get different names.
                String localName = LOCAL_SHAPE_NAME_PREFIX
                        + svgFile.getName()
                        + "_"
                        + Math.abs(svgFile.getAbsolutePath().hashCode());
                WBImageRes item = initResItem(context, localName, null, svgFile.getAbsolutePath());
                resList.add(item);
            }
        }

        @Override
        public int getCount() {
            return resList.size();
        }

        @Override
        public WBImageRes getRes(int location) {
            return resList.get(location);
        }

        /**
         * Linear scan that returns the first entry whose name matches exactly, or null when no
         * entry matches.
         */
        @Override
        public WBImageRes getRes(String name) {
            for (int i = 0; i < resList.size(); i++) {
                WBImageRes item = resList.get(i);
                if (item.getName().compareTo(name) == 0) {
                    return item;
                }
            }
            return null;
        }
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Item view for the shape list. It draws a 56 dp rounded background and, when selected, a
     * border. Inside it draws either the shape scaled into a centered 36 dp box or, for the "none"
     * item, a bitmap in that box.
     */
    class PathDrawView extends View {

        private static final int DEFAULT_ICON_COLOR = Color.WHITE;
        /**
         * Icon color used for shapes tagged "file", so local SVGs stand apart from asset shapes.
         */
        private final int ALT_ICON_COLOR = Color.parseColor("#8FE5FF");
        /**
         * Icon copy of the shape, moved and scaled to fit the view. maskPath keeps the original
         * SVG coordinates for the mask.
         */
        public Path path;
        public String name;
        public String pathString;
        public String pathType = "asset";
        public boolean useAltIconColor = false;
        public Path maskPath;
        public Paint pathPaint;
        public Paint bgPaint;
        public Paint selectPaint;
        public RectF rect;
        public Bitmap noneBitmap;//特殊
        public Bitmap noneBitmapSelected;
        public RectF selectRect;
        public Rect noneRect;
        public Rect bitmapRect;
        public boolean isSelect;
        boolean isNone;
        public float width;
        public float height;
        public float x;
        public float y;
        public float round;

        public PathDrawView(Context context) {
            super(context);
            pathPaint = new Paint();
            pathPaint.setColor(Color.parseColor("#e0e0e0"));
            pathPaint.setStyle(Paint.Style.FILL);
            pathPaint.setAntiAlias(true);
            bgPaint = new Paint();
            bgPaint.setColor(Color.parseColor("#464646"));
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setAntiAlias(true);
            float strokeWidth = DensityUtils.dpToPx(getContext(), 1.5f);
            selectPaint = new Paint();
            selectPaint.setColor(Color.parseColor("#B6FA2D"));
            selectPaint.setStyle(Paint.Style.STROKE);
            selectPaint.setAntiAlias(true);
            selectPaint.setStrokeWidth(strokeWidth);
            int width = DensityUtils.dpToPx(context, 56);
            rect = new RectF(0, 0, width, width);
            // Inset by half the stroke width, so the whole border stroke lies inside the 56 dp
            // square instead of being clipped at the edges.
            selectRect = new RectF(strokeWidth / 2f, strokeWidth / 2f,
                    width - strokeWidth / 2f, width - strokeWidth / 2f);
            round = DensityUtils.dpToPx(context, 4);
        }

        public String getPathString() {
            return pathString;
        }

        public String getPathType() {
            return pathType;
        }

        /**
         * Builds the icon path: move the shape's origin by (-offsetX, -offsetY), scale its longer
         * side to 36 dp, then center it. At 3x density the view is 168 px and the icon box 108 px,
         * so a 200 x 100 shape gets scale 0.54, becomes 108 x 54, and is placed at left 30, top
         * 57.
         */
        public void iniPath(String name, Path path, float width, float height, float offsetX, float offsetY) {
            this.name = name;
            this.maskPath = path;
            this.width = width;
            this.height = height;
            this.x = offsetX;
            this.y = offsetY;

            int viewSize = DensityUtils.dpToPx(getContext(), 56);
            int iconSize = DensityUtils.dpToPx(getContext(), 36);
            this.path = new Path();

            Matrix matrix = new Matrix();
            float scale = iconSize / Math.max(width, height);
            float[] scaledSize = new float[]{width * scale, height * scale};

            Rect rect = new Rect(0, 0, viewSize, viewSize);
            Rect drawRect = new Rect();
            Gravity.apply(Gravity.CENTER, (int) scaledSize[0], (int) scaledSize[1], rect, drawRect);

            matrix.setTranslate(-offsetX, -offsetY);
            matrix.postScale(scale, scale);
            matrix.postTranslate(drawRect.left, drawRect.top);
            // addPath copies into the new path, so the transform below leaves maskPath untouched
            // for updateSpace.
            this.path.addPath(path);
            this.path.transform(matrix);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.drawRoundRect(rect, round, round, bgPaint);

            // Selection recolors the icon to the border color, and otherwise the color depends on
            // the "file" tag.
            if (isSelect) {
                canvas.drawRoundRect(selectRect, round, round, selectPaint);
                pathPaint.setColor(Color.parseColor("#B6FA2D"));
            } else {
                pathPaint.setColor(useAltIconColor ? ALT_ICON_COLOR : DEFAULT_ICON_COLOR);
            }

            if (path != null) {
                canvas.drawPath(path, pathPaint);
            }
            // The "none" view has no path, so only its bitmap is drawn, chosen by selection state
            // and skipped if missing or recycled.
            if (isNone && noneRect != null) {
                if (isSelect && noneBitmapSelected != null && !noneBitmapSelected.isRecycled()) {
                    canvas.drawBitmap(noneBitmapSelected, null, noneRect, pathPaint);
                } else if (!isSelect && noneBitmap != null && !noneBitmap.isRecycled()) {
                    canvas.drawBitmap(noneBitmap, null, noneRect, pathPaint);
                }
            }
        }

        /**
         * Marks the view as the "none" item and loads its normal and selected bitmaps. The final
         * noneRect is a centered 36 dp box, the same box the shape icons use, and the bitmaps are
         * scaled into it.
         */
        public void setNone() {
            noneBitmap = AssetBitmapLoader.loadBitmap(getResources(), "layout_anim_icons/animation_0_a.png");
            noneBitmapSelected = AssetBitmapLoader.loadBitmap(getResources(), "layout_anim_icons/animation_0_b.png");
            bitmapRect = new Rect();
            noneRect = new Rect();
            if (noneBitmap != null && !noneBitmap.isRecycled()) {
                noneRect.set(0, 0, noneBitmap.getWidth(), noneBitmap.getHeight());
            }

            int viewSize = DensityUtils.dpToPx(getContext(), 56);
            int iconSize = DensityUtils.dpToPx(getContext(), 36);
            Rect rect = new Rect(0, 0, viewSize, viewSize);
            Rect drawRect = new Rect();
            Gravity.apply(Gravity.CENTER, iconSize, iconSize, rect, drawRect);
            noneRect = drawRect;

            isNone = true;
        }

        public void setPathString(String pathString) {
            this.pathString = pathString;
        }

        public void setPathType(String pathType) {
            this.pathType = pathType;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public void setUseAltIconColor(boolean useAltIconColor) {
            this.useAltIconColor = useAltIconColor;
        }
    }

}
