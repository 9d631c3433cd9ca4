/*
 * A bottom-bar panel for picking a collage background: a row of category buttons that gives way to
 * a horizontal RecyclerView list of the items in the chosen category. Pressing a category button
 * records its label on the shared EventManager, gets or builds that category's BgImageListAdapter
 * (cached in typeAdapters), marks the current selection and swaps the button row for the list;
 * hideList swaps back. Item picks update selectRes and are passed on through BgItemClickListener,
 * the photo button goes to ScrapBgImageListener and blur items go to the blur listener. The host
 * calls dispose to free the adapters and button images.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.net.Uri;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.EventManager;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.BgResType;
import mobi.alriro.collagequick.widget.adapters.BgImageListAdapter;
import mobi.alriro.collagequick.widget.adapters.BlurListAdapter;
import mobi.alriro.lib.instatextview.utils.SelectorImageView;
import mobi.alriro.lib.resource.WBRes;

public class ScrapBgImageListView extends FrameLayout {

	private EventManager eventManager;
	/**
	 * Created on the constructing thread; used to defer the small-screen button resize and to run
	 * the one-time scroll of the button row.
	 */
	private Handler handler =new Handler();

	public enum ScrapBgImageBtns {
		PHOTO
	}

	private SelectorImageView colorBtn, tileBtn, watercolorBtn, rushBtn, textureBtn, mouthBtn, kimoBtn, triangleBtn, unicornBtn,photoBtn;
	private SelectorImageView blurBtn;
	private SelectorImageView  btn_sequins_bg ;
	private SelectorImageView autumnBtn,fallBtn,halloweenBtn;
	private SelectorImageView btn_lip_bg, btn_love_bg;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private BgImageListAdapter bgImageColorListAdapter;
	private BlurListAdapter blurListAdapter;
	private BgImageListAdapter bgImageTileListAdapter;
	private BgImageListAdapter bgImageWatercolorListAdapter;
	private BgImageListAdapter bgImageRushListAdapter;
	private BgImageListAdapter bgImageTextureListAdapter;
	private BgImageListAdapter bgImageKimoListAdapter;
	private BgImageListAdapter bgImageTriangleListAdapter;
	private BgImageListAdapter bgImageUnicornListAdapter;
	private BgImageListAdapter bgImageMouthListAdapter;
	private BgImageManager bgImageManager;
	private ScrapBgImageListener scrapBgImageListener;
	private BgItemClickListener clickListener;
	/**
	 * Most recently chosen background, set by item clicks or setSelectRes; each list compares its
	 * type against this to decide which entry shows as selected.
	 */
	private BgImageRes selectRes;
	private View btnsLayout, listLayout;
	private BgImageListAdapter bgImageLoveListAdapter;
	private BgImageListAdapter bgImageLoveListAdapter1;
	private BgImageListAdapter bgImagePumpkinListAdapter;
	private BgImageListAdapter bgImageEasterListAdapter;
	private BgImageListAdapter bgImageHW1ListAdapter;
	private BgImageListAdapter bgImageNewYearListAdapter;
	private BgImageListAdapter bgImageLovedayListAdapter;
	private BgImageListAdapter bgImageHW2ListAdapter;
	private BgImageListAdapter bgImageMomListAdapter;
	private BgImageListAdapter bgImageAutumnListAdapter;
	private BgImageListAdapter bgImageHalloweenListAdapter;
	private BgImageListAdapter bgImageFallListAdapter;
	private BgImageListAdapter bgImageChristmasListAdapter;
	/**
	 * One lazily built adapter per category, reused on later presses and disposed and emptied in
	 * dispose.
	 */
	private final Map<BgResType, BgImageListAdapter> typeAdapters = new HashMap<>();
	private OnShowListListener onShowListListener;
	private BlurListAdapter.OnItemClickListener itemClickListener;

	private HorizontalScrollView bottomScroll;
	/**
	 * Minimum width in pixels of the button row, worked out in iniView as 13 button slots.
	 */
	private int buttonWidth;
	/**
	 * Photos handed in by the two-argument constructor; the blur adapter is only built when this
	 * is non-null.
	 */
	private List<Uri> uriList;

	public ScrapBgImageListView(Context context) {
		super(context);
		iniView();
	}

	public ScrapBgImageListView(Context context,List<Uri> uriList) {
		super(context);
		this.uriList=uriList;
		iniView();
	}


	public void setBlurOnItemClickListener(BlurListAdapter.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Builds the blur adapter on first use, then shows it. If the view came from the one-argument
	 * constructor, uriList is null, no blur adapter is created and the list opens with a null
	 * adapter.
	 */
	private void clickBlurBar() {

		if (blurListAdapter == null&&uriList!=null) {
			blurListAdapter = new BlurListAdapter(getContext(),uriList);
			blurListAdapter.setOnItemClickListener(new BlurListAdapter.OnItemClickListener() {
				@Override
				public void itemClick(View view, int pos) {
					selectRes = bgImageManager.getRes(0);//默认模糊中相对应于0的图片做操作
					if (itemClickListener != null)
						itemClickListener.itemClick(view, pos);
				}
			});
		}
		// The host is notified before the list replaces the button row.
		if (onShowListListener != null) {
			onShowListListener.onShowList();
		}
		// The blur selection is cleared unless the current background is of type IMAGE, so a color
		// or pattern choice leaves no blur entry highlighted; setSelectpos is called on the class,
		// not on this adapter instance.
		if (selectRes==null||selectRes.getBgType() != BgResType.IMAGE) {
			BlurListAdapter.setSelectpos(-1);
		}
		recyclerView.setAdapter(blurListAdapter);
		showListLayout();

	}

	/**
	 * A non-null adapter argument takes priority; when it is null the cached one for the type is
	 * used, and only if neither exists is a new one created, cached and wired to item clicks.
	 */
	private void clickBtn(BgImageListAdapter adapter, final BgResType type) {
		if (adapter == null) {
			adapter = typeAdapters.get(type);
		}
		if (adapter == null) {
			adapter = new BgImageListAdapter(
					getContext(), type);
			typeAdapters.put(type, adapter);
			adapter.setItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView parent,
												View view, int position, long id) {
							// The clicked position is resolved against this category's resources
							// in the shared BgImageManager.
							WBRes res = BgImageManager.getInstance(
									getContext()).getRes(position,
									type);
							// Selection and the event name are only recorded while a
							// BgItemClickListener is set.
							if (clickListener != null) {
								BgImageRes bgRes = (BgImageRes) res;
								eventManager.bgNameScrap = "_" + bgRes.getName();
								 selectRes = bgRes;
								clickListener.onClickRes(bgRes);
							}
						}
					});
		}

		if (onShowListListener != null) {
			onShowListListener.onShowList();
		}
		// Only a stored choice from this same category is highlighted; for example with a COLOR
		// choice stored, opening the FOOD list passes -1.
		if (selectRes != null && selectRes.getBgType() == type) {
			adapter.setSelectPos(bgImageManager.indexOf(selectRes, type));
		} else {
			adapter.setSelectPos(-1);
		}
		recyclerView.setAdapter(adapter);
		showListLayout();
	}

	private void iniView() {
		eventManager=EventManager.getEventManagerInstance();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_scrap_bg_image_list,this, true);

		// Thirteen slots at 56dp on small screens or 90dp otherwise; if 56dp converts to 112px,
		// the row is at least 13 × 112 = 1456px wide.
		if (SysConfig.isMinScreen()){
			buttonWidth = 13 * DensityUtils.dip2px(getContext(), 56);
		}else {
			buttonWidth = 13 * DensityUtils.dip2px(getContext(), 90);
		}
		bottomScroll = (HorizontalScrollView) findViewById(R.id.bottom_bar_scroll);
		bottomScroll.setMinimumWidth(buttonWidth);
		btnsLayout = findViewById(R.id.bg_select_type_ll);
		btnsLayout.setMinimumWidth(buttonWidth);
		listLayout = findViewById(R.id.bg_select_layout);



		photoBtn = (SelectorImageView) findViewById(R.id.btn_photo_bg);
		blurBtn = (SelectorImageView) findViewById(R.id.btn_blur_bg);
		photoBtn.setImgPath("bg_icons/img_bg_gallery.png");
		photoBtn.setImgPressedPath("bg_icons/img_bg_gallery.png");
		blurBtn.setImgPath("bg_icons/img_blur.webp");
		blurBtn.setImgPressedPath("bg_icons/img_blur.webp");
		photoBtn.loadImage();
		blurBtn.loadImage();
		setTextFace(R.id.btn_photo_text);
		setTextFace(R.id.btn_blur_text);

		colorBtn = (SelectorImageView) findViewById(R.id.btn_color_bg);
		tileBtn = (SelectorImageView) findViewById(R.id.btn_tile_bg);
		watercolorBtn = (SelectorImageView) findViewById(R.id.btn_watercolor_bg);

		mouthBtn = (SelectorImageView) findViewById(R.id.btn_mouth_bg);
		textureBtn = (SelectorImageView) findViewById(R.id.btn_texture_bg);
		kimoBtn = (SelectorImageView) findViewById(R.id.btn_kimo_bg);

		rushBtn = (SelectorImageView) findViewById(R.id.btn_rush_bg);
		triangleBtn = (SelectorImageView) findViewById(R.id.btn_triangle_bg);
		unicornBtn = (SelectorImageView) findViewById(R.id.btn_unicorn_bg);
		autumnBtn = (SelectorImageView) findViewById(R.id.btn_autumn_bg);
		fallBtn = (SelectorImageView) findViewById(R.id.btn_fall_bg);
		halloweenBtn = (SelectorImageView) findViewById(R.id.btn_halloween_bg);
		btn_sequins_bg = (SelectorImageView) findViewById(R.id.btn_sequins_bg);
		btn_lip_bg = (SelectorImageView) findViewById(R.id.btn_lip_bg);
		btn_love_bg = (SelectorImageView) findViewById(R.id.btn_love_bg);


		// Unlike the photo button, the blur button records its group name even when no listener is
		// set.
		blurBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				eventManager.bgGroupNameScrap ="Blur";
				clickBlurBar();
			}
		});
		photoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (scrapBgImageListener != null) {
					eventManager.bgGroupNameScrap ="Photo";
					scrapBgImageListener.onClick(ScrapBgImageBtns.PHOTO);
				}
			}
		});


		// Each call ties a button to one BgResType and to the id of its text label; icon, field
		// name and type do not always match, so tileBtn opens FOOD and watercolorBtn opens
		// UNICORN.
		initBtn(colorBtn,"img_bg_color.webp",
				bgImageColorListAdapter,BgResType.COLOR,R.id.btn_color_text);
		initBtn(tileBtn,"img_bg_food.webp",
				bgImageTileListAdapter,BgResType.FOOD,R.id.btn_tile_text);
		initBtn(watercolorBtn,"img_bg_unicorn.webp",
				bgImageWatercolorListAdapter,BgResType.UNICORN,R.id.btn_watercolor_text);
		initBtn(btn_sequins_bg,"img_bg_memphis.webp",
				bgImageLoveListAdapter,BgResType.MEMPHIS,R.id.btn_sequins_text);
		initBtn(btn_lip_bg,"img_bg_polka.webp",
				bgImageLoveListAdapter,BgResType.POLKA,R.id.btn_lip_text);
		initBtn(btn_love_bg,"img_bg_black.webp",
				bgImageLoveListAdapter,BgResType.BLACK,R.id.btn_love_text);
		initBtn(mouthBtn,"img_bg_love.webp",
				bgImageMouthListAdapter,BgResType.LOVE,R.id.btn_mouth_text);
		initBtn(textureBtn,"img_bg_mouth.webp",
				bgImageTextureListAdapter,BgResType.MOUTH,R.id.btn_texture_text);
		initBtn(triangleBtn,"img_bg_triangle.webp",
				bgImageTriangleListAdapter,BgResType.TRIANGLE,R.id.btn_triangle_text);
		initBtn(unicornBtn,"img_bg_fire.webp",
				bgImageUnicornListAdapter,BgResType.FIRE,R.id.btn_unicorn_text);
		initBtn(autumnBtn,"img_2020_icon.webp",
				bgImageAutumnListAdapter,BgResType.NEW_YEAR_DAY,R.id.btn_autumn_text);
		initBtn(fallBtn,"love01_icon2.webp",
				bgImageFallListAdapter,BgResType.LOVE_01,R.id.btn_fall_text);
		initBtn(halloweenBtn,"valentine_icon2.webp",
				bgImageHalloweenListAdapter,BgResType.VALENTINE_1,R.id.btn_halloween_text);


		// The list and bgImageManager are set up last; nothing reads them until a button is
		// clicked, which happens after construction finishes.
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		bgImageManager = BgImageManager.getInstance(getContext());


	}
	/**
	 * Loads the same bg_icons file for the normal and pressed states and routes the click to
	 * clickBtn with the given type.
	 */
	private void initBtn(SelectorImageView btnBg,String imgName,
						 BgImageListAdapter bgImageListAdapter,final BgResType bgResType,final int textId){
		btnBg.setImgPath("bg_icons/"+imgName);

		btnBg.setImgPressedPath("bg_icons/"+imgName);

		btnBg.loadImage();

		btnBg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The label is read at click time, so the group name follows whatever text the
				// label shows then.
				TextView btn_text = (TextView) findViewById(textId);
				eventManager.bgGroupNameScrap =String.valueOf(btn_text.getText());

				clickBtn(bgImageListAdapter,bgResType);
			}
		});

		setTextFace(textId);
	}

	private void setTextFace(int textId){
		TextView text= (TextView) findViewById(textId);
		text.setTypeface(CollageQuickApplication.TextFont);
	}

	public void hideList() {
		showBtnsLayout();
	}

	/**
	 * Nulls the blur adapter so a later blur press would build a fresh one, releases the button
	 * images, and disposes and empties every cached category adapter.
	 */
	public void dispose() {
		if (blurListAdapter != null) {
			blurListAdapter.dispose();
			blurListAdapter = null;
		}

		blurBtn.releaseImage();
		photoBtn.releaseImage();
		release(bgImageColorListAdapter, colorBtn);
		release(bgImageTileListAdapter, tileBtn);
		release(bgImageWatercolorListAdapter, watercolorBtn);

		release(bgImageMouthListAdapter, mouthBtn);
		release(bgImageTextureListAdapter, textureBtn);
		release(bgImageKimoListAdapter, kimoBtn);

		release(bgImageRushListAdapter, rushBtn);
		release(bgImageTriangleListAdapter, triangleBtn);
		release(bgImageUnicornListAdapter, unicornBtn);
		release(bgImageAutumnListAdapter, autumnBtn);
		release(bgImageFallListAdapter, fallBtn);
		release(bgImageHalloweenListAdapter, halloweenBtn);
		release(null, btn_sequins_bg);
		release(null, btn_lip_bg);
		release(null, btn_love_bg);
		for (BgImageListAdapter adapter : typeAdapters.values()) {
			adapter.dispose();
		}
		typeAdapters.clear();


	}

	private void release(BgImageListAdapter bgImageListAdapter, SelectorImageView btn) {
		if (bgImageListAdapter != null) {
			bgImageListAdapter.dispose();
		}
		if (btn != null) {
			btn.releaseImage();
		}
	}

	public void setOnShowListListener(OnShowListListener onShowListListener) {
		this.onShowListListener = onShowListListener;
	}

	public void setSelectRes(BgImageRes selectRes) {
		this.selectRes = selectRes;
	}

	public void setBgItemClickListener(BgItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface BgItemClickListener {
		void onClickRes(BgImageRes res);
	}

	public interface OnShowListListener {
		void onShowList();
	}

	/**
	 * Both animations are cleared first so one still running on either layout does not carry over;
	 * only the layout being revealed gets gallery_anim.
	 */
	private void showBtnsLayout() {
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.gallery_anim);
		listLayout.clearAnimation();
		btnsLayout.clearAnimation();
		btnsLayout.setAnimation(animation);
		listLayout.setVisibility(GONE);
		btnsLayout.setVisibility(VISIBLE);
	}

	private void showListLayout() {
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.gallery_anim);
		listLayout.clearAnimation();
		listLayout.setAnimation(animation);
		btnsLayout.clearAnimation();
		listLayout.setVisibility(VISIBLE);
		btnsLayout.setVisibility(GONE);
	}

	public interface ScrapBgImageListener {
		void onClick(ScrapBgImageBtns btn);
	}

	public void setScrapBgImageListener(ScrapBgImageListener scrapBgImageListener) {
		this.scrapBgImageListener = scrapBgImageListener;
	}

	/**
	 * Static, so the scroll sequence below runs once per process across all instances, not once
	 * per view.
	 */
	private static boolean isScroll=true;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The button row takes the larger of the screen width and buttonWidth; on a 1080px screen
		// with a 1456px buttonWidth it gets 1456px and must scroll, while on a wider screen it
		// fills the screen.
		if (DensityUtils.getScreenWidth(getContext()) < buttonWidth) {
			btnsLayout.getLayoutParams().width = buttonWidth;
			btnsLayout.requestLayout();
		} else {
			btnsLayout.getLayoutParams().width = DensityUtils.getScreenWidth(getContext());
			btnsLayout.requestLayout();
		}

		// On small screens each button is made a 50dp square; posting to the handler runs the
		// resize after the current layout pass instead of inside onSizeChanged.
		if (SysConfig.isMinScreen()){
			handler.post(new Runnable() {
				@Override
				public void run() {
					int r=DensityUtils.dip2px(getContext(), 50);
							changeSize(photoBtn,r);
							changeSize(blurBtn,r);
							changeSize(colorBtn,r);
							changeSize(tileBtn,r);
							changeSize(watercolorBtn,r);

							changeSize(btn_sequins_bg,r);
							changeSize(btn_lip_bg,r);
							changeSize(btn_love_bg,r);
					changeSize(mouthBtn,r);
							changeSize(textureBtn,r);
							changeSize(kimoBtn,r);

							changeSize(rushBtn,r);
							changeSize(triangleBtn,r);
							changeSize(unicornBtn,r);

					changeSize(autumnBtn,r);
					changeSize(fallBtn,r);
					changeSize(halloweenBtn,r);
				}
			});
		}
		if(isScroll&&bottomScroll!=null){
			isScroll=false;
			// Scrolls the row forward after one second and back by the same amount after 2.3
			// seconds, so it ends where it started.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bottomScroll.smoothScrollBy(DensityUtils.dip2px(getContext(), buttonWidth),0);
				}
			},1000);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bottomScroll.smoothScrollBy(-DensityUtils.dip2px(getContext(), buttonWidth),0);
				}
			},2300);

		}
	}

	/**
	 * Sets the button to a size by size square. A missing button is skipped.
	 */
	private void changeSize(SelectorImageView button,int size) {
		// The cast requires the button's parent to be a LinearLayout.
		if(button!=null){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
			lp.width = size;
			lp.height = size;
			button.setLayoutParams(lp);
		}
	}
}
