/*
 * Shows a horizontally scrolling row of background category buttons and, when one is tapped,
 * replaces that row with a horizontal RecyclerView listing that category's images. Category
 * buttons go through initBtn to clickBtn, which finds or builds one BgImageListAdapter per
 * BgResType. The blur button goes through clickBlurBar, which uses a single BgImageBlurListAdapter
 * built on first tap. Both paths notify OnShowListListener, mark the current selectRes in the
 * adapter, install it and animate the list in, while hideList animates the buttons back. selectRes
 * is shared state: item clicks and setSelectRes write it, and each list opening reads it.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import mobi.alriro.lib.collage.create.LayoutPuzzle;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.BgResType;
import mobi.alriro.collagequick.view.CollageOperationView;
import mobi.alriro.collagequick.widget.adapters.BgImageBlurListAdapter;
import mobi.alriro.collagequick.widget.adapters.BgImageListAdapter;
import mobi.alriro.lib.instatextview.utils.SelectorImageView;
import mobi.alriro.lib.resource.WBRes;

/**
 * 显示图片列表的界面
 */
public class BgImageListView extends FrameLayout{
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BgImageManager bgImageManager;

    private BgItemClickListener clickListener;

    private BgImageListAdapter bgImageColorListAdapter;
    private BgImageListAdapter bgImageTileListAdapter;
    private BgImageListAdapter bgImageEasterListAdapter;
    private BgImageListAdapter bgImageChristmasListAdapter;
    private BgImageListAdapter bgImageLoveListAdapter;
    private BgImageListAdapter bgImageMouthListAdapter;
    private BgImageListAdapter bgImageTextureListAdapter;
    private BgImageListAdapter bgImageWatercolorListAdapter;
    private BgImageListAdapter bgImageKimoListAdapter;
    private BgImageListAdapter bgImageRushListAdapter;
    private BgImageListAdapter bgImageTriangleListAdapter;
    private BgImageListAdapter bgImageUnicornListAdapter;
    private BgImageListAdapter bgImageLovedayListAdapter;

    private BgImageBlurListAdapter bgImageBlurListAdapter;

    /**
     * Adapters created by clickBtn, one per category, reused on later taps so each keeps its own
     * state; emptied by dispose, after which taps build new ones.
     */
    private final Map<BgResType,BgImageListAdapter> builtAdapters=new HashMap<>();

    private SelectorImageView tileBtn;
    private SelectorImageView colorBtn;
    private SelectorImageView blurBtn;
    private SelectorImageView loveBtn;
    private SelectorImageView mouthBtn;
    private SelectorImageView textureBtn;
    private SelectorImageView watercolorBtn;
    private SelectorImageView kimoBtn;
    private SelectorImageView rushBtn;
    private SelectorImageView galleryBtn;
    private SelectorImageView triangleBtn;
    private SelectorImageView mothersBtn;
    private SelectorImageView unicornBtn;
    private SelectorImageView lovedayBtn;

    private View listLayout;
    private View btnsLayout;

    private CollageOperationView.CollageLoadingListener loadingListener;
    private LayoutPuzzle puzzle;
    /**
     * Last chosen background, set by a list item click or by setSelectRes; read whenever a list
     * opens to decide which item is marked selected.
     */
    private BgImageRes selectRes;


    /**
     * Minimum pixel width of the button row, 14 button widths; set in iniView and compared with
     * the screen width in onSizeChanged.
     */
    private int buttonWidth;

    private BgImageBlurListAdapter.ClickBlurListener clickBlurListener;

    public void setClickBlurListener(BgImageBlurListAdapter.ClickBlurListener clickBlurListener) {
        this.clickBlurListener = clickBlurListener;
    }

    public void setLoadingListener(CollageOperationView.CollageLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * puzzle may be null; it only supplies image layouts to the blur list. All views are looked up
     * and wired here, so setters such as setOnGalleryClickListener can be called right after
     * construction.
     */
    public BgImageListView(Context context, LayoutPuzzle puzzle) {
        super(context);
        this.puzzle=puzzle;
        iniView();
    }

    private void iniView(){
        LayoutInflater layoutInflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.view_bg_image_list,this,true);
        if(SysConfig.isMinScreen()){
            // Example: if dpToPx(56) returns 112, buttonWidth is 112*14 = 1568 px.
            buttonWidth=DensityUtils.dpToPx(getContext(),56)*14;//14个控件宽度
        }else{
            buttonWidth=DensityUtils.dpToPx(getContext(),90)*14;//14个控件宽度
        }

        bottomScroll= (HorizontalScrollView) findViewById(R.id.bottom_bar_scroll);
        // Both the scroll view and the row inside it get this minimum, so the row can extend past
        // a narrow screen and be scrolled.
        bottomScroll.setMinimumWidth(buttonWidth);
        btnsLayout=findViewById(R.id.bg_select_type_ll);
        btnsLayout.setMinimumWidth(buttonWidth);
        listLayout=findViewById(R.id.bg_select_layout);
        galleryBtn= (SelectorImageView) this.findViewById(R.id.btn_gallery_bg);
        blurBtn=(SelectorImageView) this.findViewById(R.id.btn_blur_bg);
        galleryBtn.setImgPath("bg_icons/img_gallery.png");
        galleryBtn.setImgPressedPath("bg_icons/img_gallery.png");
        blurBtn.setImgPath("bg_icons/img_blur.png");
        blurBtn.setImgPressedPath("bg_icons/img_blur.png");
        galleryBtn.loadImage();
        blurBtn.loadImage();

        setTextFace(R.id.btn_gallery_text);
        setTextFace(R.id.btn_blur_text);

        colorBtn= (SelectorImageView) this.findViewById(R.id.btn_color_bg);
        tileBtn= (SelectorImageView) this.findViewById(R.id.btn_tile_bg);
        watercolorBtn= (SelectorImageView) this.findViewById(R.id.btn_watercolor_bg);
        loveBtn= (SelectorImageView) this.findViewById(R.id.btn_love_bg);
        mouthBtn= (SelectorImageView) this.findViewById(R.id.btn_mouth_bg);
        textureBtn= (SelectorImageView) this.findViewById(R.id.btn_texture_bg);

        kimoBtn= (SelectorImageView) this.findViewById(R.id.btn_kimo_bg);
        rushBtn= (SelectorImageView) this.findViewById(R.id.btn_rush_bg);
        triangleBtn= (SelectorImageView) this.findViewById(R.id.btn_triangle_bg);
        unicornBtn= (SelectorImageView) this.findViewById(R.id.btn_unicorn_bg);
        lovedayBtn= (SelectorImageView) this.findViewById(R.id.btn_loveday_bg);

        // Blur goes through clickBlurBar rather than initBtn because its list uses
        // BgImageBlurListAdapter, built from the puzzle's image layouts.
        blurBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBlurBar();
            }
        });
        // The adapter arguments are null here, so clickBtn resolves each category's adapter from
        // builtAdapters by type.
        initBtn(colorBtn,"img_color.png",bgImageColorListAdapter,BgResType.COLOR,R.id.btn_color_text);
        initBtn(tileBtn,"img_pattern.png",bgImageTileListAdapter,BgResType.TILE,R.id.btn_tile_text);
        initBtn(watercolorBtn,"img_watercolor.png",bgImageWatercolorListAdapter,BgResType.WATERCOLOR,R.id.btn_watercolor_text);

        initBtn(mouthBtn,"img_mouth.png",bgImageMouthListAdapter,BgResType.MOUTH,R.id.btn_mouth_text);
        initBtn(textureBtn,"img_texture.png",bgImageTextureListAdapter,BgResType.TEXTURE,R.id.btn_texture_text);

        initBtn(kimoBtn,"img_kimo.png",bgImageKimoListAdapter,BgResType.KIMO,R.id.btn_kimo_text);
        initBtn(rushBtn,"img_rush.png",bgImageRushListAdapter,BgResType.RUSH,R.id.btn_rush_text);
        initBtn(triangleBtn,"img_triangle.png",bgImageTriangleListAdapter,BgResType.TRIANGLE,R.id.btn_triangle_text);
        initBtn(unicornBtn,"img_bg_icon_unicorn.png",bgImageUnicornListAdapter,BgResType.UNICORN,R.id.btn_unicorn_text);

        recyclerView= (RecyclerView) findViewById(R.id.recycler_view);
        // Horizontal so the list fills the same strip the button row occupied.
        layoutManager=new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        bgImageManager=BgImageManager.getInstance(getContext());
    }

    private void clickBlurBar() {
        // Built on first tap and reused until dispose; the puzzle and loadingListener held at that
        // moment are captured, so a listener set later is not seen by this adapter.
        if(bgImageBlurListAdapter==null){
            if(puzzle!=null){
                bgImageBlurListAdapter=new BgImageBlurListAdapter(getContext(),puzzle.getImageLayouts(),loadingListener);
            }else{
                bgImageBlurListAdapter=new BgImageBlurListAdapter(getContext(),null,loadingListener);
            }
        }
        if(onShowListListener!=null){
            onShowListListener.onShowList();
        }
        // A null selectRes leaves the blur list's previous mark; a selection of any type other
        // than IMAGE clears it with -1, while an IMAGE selection keeps the adapter's own mark.
        if(selectRes!=null){
            if(selectRes.getBgType()!=BgResType.IMAGE){
                bgImageBlurListAdapter.setSelectpos(-1);
            }
        }
        recyclerView.setAdapter(bgImageBlurListAdapter);
        showListLayout();

    }
    /**
     * Normal and pressed states use the same asset, so the picture does not change when pressed.
     * type is captured by the click listener and later keys builtAdapters.
     */
    private void initBtn(SelectorImageView selectorBtn, String imgPath, final BgImageListAdapter adapter, final BgResType type,int textId) {
        selectorBtn.setImgPath("bg_icons/"+imgPath);
        selectorBtn.setImgPressedPath("bg_icons/"+imgPath);
        selectorBtn.loadImage();
        selectorBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBtn(adapter,type);
            }
        });
        setTextFace(textId);
    }

    private void clickBtn(BgImageListAdapter adapter, final BgResType type) {
        // With no adapter passed in or kept, one is built here and kept until dispose. Its item
        // clicks resolve the position against BgImageManager for this category.
        if(adapter ==null){
            adapter =builtAdapters.get(type);
        }
        if(adapter ==null){
            adapter =new BgImageListAdapter(getContext(),type);
            builtAdapters.put(type,adapter);
            //add listener
            adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is used as an index into BgImageManager's list for this type, so
                    // the adapter and the manager must list items in the same order.
                    WBRes res=BgImageManager.getInstance(getContext()).getRes(position,type);
                    // selectRes changes only when a listener is set; without one the click has no
                    // effect.
                    if(clickListener!=null){
                        selectRes =(BgImageRes)res;
                        clickListener.onClickRes(selectRes);
                    }
                }
            });
        }
        // Called before the adapter swap, on every tap, including repeated taps on the same
        // category.
        if(onShowListListener!=null){
            onShowListListener.onShowList();
        }
        //set select pos
        int selectpos= selectRes !=null&& selectRes.getBgType()==type?bgImageManager.indexOf(selectRes,type):-1;
        adapter.setSelectPos(selectpos);

        recyclerView.setAdapter(adapter);
        showListLayout();
    }

    public void setOnGalleryClickListener(OnClickListener listener){
        // Replaces the listener; the gallery button opens no list here, so what a tap does is up
        // to the caller.
        galleryBtn.setOnClickListener(listener);
    }

    private void setTextFace(int id){
        TextView tv=(TextView)findViewById(id);
        // Applies the application-wide typeface to a label in view_bg_image_list.
        tv.setTypeface(CollageQuickApplication.TextFont);
    }

    /**
     * Disposes a category adapter and frees a button image, each only when non-null.
     */
    private void release(BgImageListAdapter adapter, SelectorImageView selectorBtn) {
        if(adapter !=null){
            adapter.dispose();
        }
        // some buttons are never bound to a view
        if(selectorBtn!=null){
            selectorBtn.releaseImage();
        }
    }

    public void dispose(){
        // Nulled so a blur tap after dispose builds a fresh adapter instead of reusing a disposed
        // one.
        if(bgImageBlurListAdapter!=null){
            bgImageBlurListAdapter.dispose();
            bgImageBlurListAdapter=null;
        }
        // Disposes adapters built by clickBtn; clearing the map afterwards makes later taps build
        // new ones.
        for(BgImageListAdapter adapter:builtAdapters.values()){
            adapter.dispose();
        }
        builtAdapters.clear();

        // Both are bound in iniView, so they are released directly without a null check.
        blurBtn.releaseImage();
        galleryBtn.releaseImage();

        release(bgImageColorListAdapter,colorBtn);
        release(bgImageTileListAdapter,tileBtn);
        release(bgImageWatercolorListAdapter,watercolorBtn);
        release(bgImageLoveListAdapter,loveBtn);
        release(bgImageMouthListAdapter,mouthBtn);
        release(bgImageTextureListAdapter,textureBtn);

        release(bgImageKimoListAdapter,kimoBtn);
        release(bgImageRushListAdapter,rushBtn);
        release(bgImageTriangleListAdapter,triangleBtn);
        release(bgImageUnicornListAdapter,unicornBtn);
        release(bgImageLovedayListAdapter,lovedayBtn);
        release(bgImageUnicornListAdapter,mothersBtn);

    }

    public void setBgItemClickListener(BgItemClickListener clickListener){
        this.clickListener=clickListener;
    }

    /**
     * Only swaps visibility back to the buttons; the RecyclerView keeps its adapter and selectRes
     * is unchanged.
     */
    public void hideList(){
        showBtnsLayout();
    }

    private void showListLayout(){
        // Both views have their animations cleared first so a half-run animation from an earlier
        // switch stops; only the view being shown gets the new one.
        Animation anim= AnimationUtils.loadAnimation(getContext(),R.anim.gallery_anim);
        listLayout.clearAnimation();
        listLayout.setAnimation(anim);
        btnsLayout.clearAnimation();
        listLayout.setVisibility(VISIBLE);
        btnsLayout.setVisibility(GONE);
    }
    private void showBtnsLayout(){
        // Mirror of showListLayout: the animation goes on the button row, which becomes visible
        // while the list is hidden.
        Animation anim= AnimationUtils.loadAnimation(getContext(),R.anim.gallery_anim);
        listLayout.clearAnimation();
        btnsLayout.clearAnimation();
        btnsLayout.setAnimation(anim);
        listLayout.setVisibility(GONE);
        btnsLayout.setVisibility(VISIBLE);
    }

    public interface BgItemClickListener{
        void onClickRes(BgImageRes res);
    }

    private OnShowListListener onShowListListener;

    public void setOnShowListListener(OnShowListListener onShowListListener) {
        this.onShowListListener = onShowListListener;
    }

    /**
     * Takes effect the next time a list opens; a list already showing keeps its current mark.
     */
    public void setSelectRes(BgImageRes selectRes){
        this.selectRes=selectRes;
    }

    public interface OnShowListListener{
        void onShowList();
    }


    private HorizontalScrollView bottomScroll;

    @Override
    protected void onSizeChanged(final int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Row width becomes the larger of screen width and buttonWidth: with a 1080 px screen and
        // buttonWidth 1568 the row is 1568 and scrolls; on a 1600 px screen it is 1600 and fills
        // it.
        if(DensityUtils.getScreenWidth(getContext())<buttonWidth) {
            btnsLayout.getLayoutParams().width=buttonWidth;
            btnsLayout.requestLayout();
        }else{
            btnsLayout.getLayoutParams().width=DensityUtils.getScreenWidth(getContext());
            btnsLayout.requestLayout();
        }
        if(SysConfig.isMinScreen()) {
            // Posted so the resize runs after onSizeChanged returns rather than changing layout
            // params during it; null buttons are skipped by changeSize.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int size=DensityUtils.dpToPx(getContext(),50);
                    changeSize(galleryBtn,size);
                    changeSize(blurBtn,size);
                    changeSize(colorBtn,size);
                    changeSize(tileBtn,size);
                    changeSize(watercolorBtn,size);
                    changeSize(loveBtn,size);

                    changeSize(mouthBtn,size);
                    changeSize(textureBtn,size);

                    changeSize(kimoBtn,size);
                    changeSize(rushBtn,size);
                    changeSize(triangleBtn,size);
                    changeSize(lovedayBtn,size);
                    changeSize(unicornBtn,size);
                    changeSize(mothersBtn,size);
                }
            });
        }
        // isScroll is static, so this scroll runs once per process, for the first instance to get
        // a size, not once per instance.
        if(isScroll&&bottomScroll!=null) {
            isScroll=false;
            // Scrolls forward after 1000 ms, then the second post scrolls back by the same
            // distance after 2300 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomScroll.smoothScrollBy(DensityUtils.dpToPx(getContext(), buttonWidth), 0);
                }
            }, 1000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomScroll.smoothScrollBy(-DensityUtils.dpToPx(getContext(), buttonWidth), 0);
                }
            }, 2300);
        }
    }
    /**
     * Created at field initialization, so it posts to the looper of the thread that constructs the
     * view.
     */
    private Handler handler=new Handler();
    private void changeSize(SelectorImageView iv,int size){
        if(iv==null){
            return;
        }
        // Assumes the button's parent is a LinearLayout; the cast throws for any other parent.
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width=size;
        layoutParams.height=size;
        iv.setLayoutParams(layoutParams);
    }
    private static boolean isScroll =true;
}
