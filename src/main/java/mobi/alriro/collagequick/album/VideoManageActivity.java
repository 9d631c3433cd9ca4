/*
 * Lets the user pick images from the device albums for a collage and keeps the picks in the static
 * videoManageSelect list, which MediaListFragment and PreviewAty also read. onCreate reads the
 * launch mode from the intent, binds views, builds the fragment with its callbacks, then sets up
 * adapters and data; the fragment is created in initListener, so that step has to come before
 * initAdapter attaches it. Each change to the selection updates pathList and feeds
 * AsyncAlumBitmapsCropCollage to make thumbnails, then setImage and addPuzzle rebuild the paged
 * layout templates in the horizontal list. Next, or a tap on a template, hands the paths and Uris
 * to the chosen editor, either by starting it or by returning a result.
 */
package mobi.alriro.collagequick.album;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import biz.renvania.sysadslib.lib.BannerNativeAD;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.MagzineActivity;
import mobi.alriro.collagequick.activity.ScrapBookActivity;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.activity.TemplateCollageActivity;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.CloseActivityEvent;
import mobi.alriro.collagequick.resource.LayoutPuzzleManage;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.utils.ImgUtils;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AdManger;
import mobi.alriro.lib.bill.BillHolder;
import mobi.alriro.lib.collage.CollageConfig;
import mobi.alriro.lib.collage.create.LayoutFactory;
import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.alriro.lib.collage.create.SampleLayoutBuilder;
import mobi.alriro.lib.collage.utils.ScaleConfig;
import mobi.alriro.collagequick.utils.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenAdaptationUtils;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频管理类
 */
public class VideoManageActivity extends FragmentActivityTemplate implements View.OnClickListener{
	private static final String TAG = "VideoManageActivity";
	private MaxHeightRecyclerview mediaFolderRecyclerViewPhoto;
	private Handler handler = new Handler();
	private MediaListFragment mediaListFragment;
	/**
	 * Snapshot of the fragment's media list, taken just before PreviewAty starts on a long press,
	 * so that screen can read the same items.
	 */
	public static List<MediaItemInfoHolder> mediaItemInfos;

	/**
	 * Static selection shared across screens; it outlives this activity until onDestroy or
	 * clearAllSelectPhoto clears it, and its size drives every limit check and the count label.
	 */
	public static List<MediaItemInfoHolder> videoManageSelect = new ArrayList<>();
	private List<MediaFolderBean> videoFolders;
	private MediaFolderAdapter photoMediaFolderAdapter;
	private ViewGroup layoutSelectMedia;
	private FrameLayout btnCameraPhoto;
	private TextView btnNext,tvSelectCount;
	private ImageView imgDownPhotos;
	private FrameLayout layoutPopu;
	private FrameLayout layoutSearch;
	private LinearLayout lin_clear_all;
	private FrameLayout layoutBack;
	private AlbumListAdapter albumListAdapter;
	private ViewPager viewPager;
	private LinearLayout btnTypePhotos;
	private TextView tvHint,tv_tip_hint;
	//选择图片去向参数
	public static final int TEMPLE_ADD_PHOTO = 100;
	public static final int STICKER_ADD_PHOTO = 101;
	public static final int MAGAZINE_ACTIVITY = 102;
	public static final int STICKER_ADD_MAGAZINE = 103;
	public static final int SCRAP_BOOK_ACTIVITY = 104;
	public static final int STICKER_ADD_SCRAP_BOOK = 105;
	public static final int REPLACE_PHOTO_TEMPLE = 106;
	public static final int REPLACE_PHOTO_MAGAZINE = 107;
	/**
	 * Request codes for startActivityForResult; onActivityResult matches them to tell a camera
	 * capture from a picked file.
	 */
	public static final int SELECT_SINGLE = 3;

	/**
	 * Request codes for startActivityForResult; onActivityResult matches them to tell a camera
	 * capture from a picked file.
	 */
	private static int CAMERA_PHOTO = 1213;
	private static int CAMERA_VIDEO = 1214;
	private static int SEARCH_VIDEO = 1215;
	private static int SEARCH_PHOTO = 1216;
	/**
	 * Target file of the pending camera capture; onActivityResult reads it and then sets it back
	 * to null, whatever the result.
	 */
	private File outputImage;
	private File outputVideo;

	private int timeSelectProgress = -1;
	/**
	 * Upper bound on selected items; 20 by default, 1 for single-pick modes and template editing,
	 * or the caller's max_select_pic_key for magazine and scrapbook.
	 */
	public int MAX_SELECT_NUMBER = 20;
	private final int SEARCH_FOLD_SUECCESS = 1;
	private RecyclerView selectRecyclerView;

	private FrameLayout adView;
	private AdView bannerAD1;
	private FrameLayout layoutSelectFolder;

	/**
	 * Paths of the selected items in selection order; cropTask works on the same list and
	 * addPuzzle uses its size to choose templates.
	 */
	private List<String> pathList;
	private List<String> projectSelectPath;
	/**
	 * Thumbnail bitmaps collected from cropTask callbacks in setImage.
	 */
	private List<Bitmap> result ;
	private AsyncAlumBitmapsCropCollage cropTask;
	private int sys_img_quality;
	private LoadMoreListener loadMoreListener;

	/**
	 * State for paging the template list: ress holds every template for the current count, and
	 * each page builds pageSize of them into LayoutPuzzle objects.
	 */
	private int magzineID = 0;
	private int totalPage = 1;
	private int totalSize = 0;
	private int currentPageNum = 1;
	private int pageSize = 10;
	private int currentPageSize = 0;

	/**
	 * Screen-width classes set once in onCreate; being static, a true value stays set for later
	 * instances in the same process.
	 */
	public static boolean isLowPhone = false;
	public static boolean isMediumPhone = false;
	private List<PuzzleRes> ress;
	//新类型编辑
	private ArrayList<LayoutPuzzle> puzzles;

	private BannerNativeAD galleryAD;
	private LinearLayout nativeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status bar from API 19; from API 28 the layout also extends into a display
		// cutout on the short edges.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (Build.VERSION.SDK_INT >= 28) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}

		setContentView(R.layout.aty_video_manage);
		EventBus.getDefault().register(this);
		// The application-wide context points at this activity; screen width and later helpers
		// read it.
		CollageQuickApplication.context = this;
		int width = ScreenInfoUtil.screenWidth(CollageQuickApplication.context);
		// Example: width 640 sets isLowPhone, 720 sets isMediumPhone, 1080 sets neither.
		if(width<=640){
			isLowPhone = true;
		}else if(width<=720){
			isMediumPhone = true;
		}


		addActivity(this);

		// showFlagState must run first: it sets mFlag, MAX_SELECT_NUMBER and projectSelectPath,
		// which initListener and the later checks read.
		showFlagState();
		initView();
		LayoutPuzzleManage.getSingletManager(this).removeOriginTemplate();
		// From Android 11 the file-search entry is hidden and the folder panel is fixed at 245x235
		// dp and centered horizontally; for a 1080 px screen at density 3 the panel is 735 px wide
		// and the left margin is (1080-735)/2 = 172.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){//针对安卓11的系统
			layoutSearch.setVisibility(View.GONE);
			layoutSearch.setEnabled(false);

			int width1= ScreenInfoUtil.dip2px(this,245);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width1,ScreenInfoUtil.dip2px(this,235));

			layoutParams.setMargins((ScreenInfoUtil.screenWidth(CollageQuickApplication.context)-width1)/2,0,0,0);
			layoutSelectFolder.setLayoutParams(layoutParams);
		}
		setTextTypeface();
		// Order matters: initListener creates mediaListFragment, initAdapter puts it in the
		// ViewPager, and initData builds albumListAdapter, pathList and cropTask, which the click
		// handlers use later.
		initListener();
		initAdapter();
		initData();
		// Ads load only for users who are not VIP; onResume hides the ad container when bannerAD1
		// was never created.
		if (!BillHolder.getInstance(CollageQuickApplication.context).isVipUser()){
			initAd();
		}


	}
	/**
	 * Creates a banner in the native-ad container and asks the shared AdManger to load it along
	 * with the gallery ad.
	 */
	private void initAd(){
		bannerAD1 = new AdView(activity);
		bannerAD1.setAdUnitId(SysConfig.admob_gallery_native_id);
		nativeView.addView(bannerAD1);
		AdManger.getInstance(this).loadBanner(bannerAD1);
		AdManger.getInstance(this).loadGalleryAd();
	}

	private void initListener() {
		// An empty listener makes the selection bar consume taps, so they do not reach the views
		// behind it.
		layoutSelectMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		tvTypePhoto.setOnClickListener(this);
		layoutBack.setOnClickListener(this);
		layoutPopu.setOnClickListener(this);
		btnTypePhotos.setOnClickListener(this);
		btnCameraPhoto.setOnClickListener(this);
		layoutSearch.setOnClickListener(this);
		lin_clear_all.setOnClickListener(this);
		btnNext.setOnClickListener(this);

		// Callbacks from the media grid that keep videoManageSelect, pathList, cropTask and the
		// grid's check marks in step.
		MediaListFragment.MediaListFragmentListener listener = new MediaListFragment.MediaListFragmentListener(){
			@Override
			public void onItemClick(View view, MediaItemInfoHolder itemInfo, int position) {

				// A width of zero or less is read as an unreadable or missing file, and the item
				// is not selected.
				if(ImgUtils.getBitmapWidth(itemInfo.getPath())<=0){
					Toast.makeText(VideoManageActivity.this, R.string.file_is_not_exists, Toast.LENGTH_LONG).show();
					return;
				}

				// In template-edit mode a tap opens the editor at once with this one item, unless
				// XClickUtil reports a fast repeated click.
				if(isTemplateEdit){
					if(!XClickUtil.isFastDoubleClick(-1)){
						startVideoActivity(itemInfo);
						return;
					}
				}

				//如果选中的图片 + 临时文件中的图片 等于要的最大图片数  则不能继续添加
				int imageCount = videoManageSelect.size();
				// With the default limit of 20, items already held by BitmapPool count against it
				// too; e.g. 15 selected plus 5 in the pool gives 20, and the tap is refused.
				if(MAX_SELECT_NUMBER==20){
					imageCount = videoManageSelect.size() + BitmapPool.getSingleton().getLayoutCount();
				}
				if( imageCount >= MAX_SELECT_NUMBER){
					if(MAX_SELECT_NUMBER==20){
						Toast.makeText(VideoManageActivity.this, R.string.max_select_number, Toast.LENGTH_LONG).show();
					}else{
						// For a custom limit the stock message is reused by swapping its "20" for
						// the actual limit, e.g. 9.
						String toast_string = getResources().getString(R.string.max_select_number);
						String src_number = "20";
						String dst_number = String.valueOf(MAX_SELECT_NUMBER);
						toast_string = toast_string.replace(src_number,dst_number);
						Toast.makeText(VideoManageActivity.this, toast_string, Toast.LENGTH_LONG).show();
					}
					return;
				}
				// Type 2 switches the lower list from its initial type 1, which also lets
				// LoadMoreListener page in more templates.
				albumListAdapter.setType(2);

				itemInfo.setTotalNumber();
				addMediaItemInfo(itemInfo);

				mediaListFragment.refreshSelectAll(position);
				mediaListFragment.notifyItemChanged(position);
				mediaListFragment.notifyAllSelectItemChanged();
				updateNextButtonState();
				// pathList is only null before initData runs; after that every added path also
				// goes to cropTask, and setImage rebuilds thumbnails and templates.
				if(pathList!=null){
					pathList.add(itemInfo.getPath());
					cropTask.addPath(itemInfo.getPath());
					cropTask.addExecute();
					setImage();
				}


			}

			@Override
			public void onItemLongClick(View view, int position) {
				// Before the preview opens, the on-screen positions of the grid cells and the list
				// data are saved as JSON in preferences, and the list is also put in the static
				// mediaItemInfos.
				layoutBack.setVisibility(View.INVISIBLE);
				List<ViewLocationBean> mViewLocationBeanList = mediaListFragment.getItemViewLocation();
				Gson gson = new Gson();
				PreferencesUtil.save(VideoManageActivity.this,"Tag","item_view_locations_key",gson.toJson(mViewLocationBeanList));
				PreferencesUtil.save(VideoManageActivity.this,"Tag","item_view_data_key",gson.toJson(mediaListFragment.getMediaBeanList()));

				Intent intent = new Intent(VideoManageActivity.this,PreviewAty.class);
				int width = view.getWidth();
				intent.putExtra("viewWidth",width);
				intent.putExtra("position",position);

				mediaItemInfos = mediaListFragment.getMediaBeanList();
				startActivity(intent);
			}

			@Override
			public void onHeadItemClick(int position) {
				if (mFlag == 23) {
					return;
				}
				// The header's current state decides the direction: if all are selected, the tap
				// removes them, otherwise it adds the unselected ones.
				boolean isSelect = mediaListFragment.isSelectAll(position);

				MediaItemInfoHolder keyItem = mediaListFragment.getMediaBeanList().get(position);
				String key = keyItem.getDate();  //获取该日期修改时间，作为条件
				// startSelect and endSelect mark the first and last matching positions handled,
				// for the range refresh below.
				int startSelect = -1;
				int endSelect = -1;

				for (int i = 0; i < mediaListFragment.getMediaBeanList().size(); i++) {
					MediaItemInfoHolder itemInfo = mediaListFragment.getMediaBeanList().get(i);
					if (TextUtils.equals(key, itemInfo.getDate())) {
						if (startSelect == -1) {
							startSelect = i;    //记录第一个满足条件的位置
						}
						if (isSelect) {
							//删除满足条件的项
							removeMediaItemInfo(itemInfo, true);
							pathList.remove(itemInfo.getPath());
							cropTask.setPath(itemInfo.getPath());
							cropTask.delExecute();
						} else {
							// Example with the limit 20: 18 already selected and a date group at
							// positions 3 to 6, none selected; 3 and 4 are added, at 5 the size is
							// 20, so a toast shows, endSelect becomes 5 and the loop stops.
							if (!itemInfo.isSelect()) {
								if (videoManageSelect.size() >= MAX_SELECT_NUMBER) {
									showToast(videoManageSelect.size());
									endSelect = i;
									break;
								}
								addMediaItemInfo(itemInfo);
								albumListAdapter.setType(2);
								pathList.add(itemInfo.getPath());
								cropTask.addPath(itemInfo.getPath());
								cropTask.addExecute();
							}
						}
						//点击了勾号 or 点击了item总选中状态的item
						itemInfo.setSelect(!isSelect);
						endSelect = i;
					}
				}
				setImage();
				// Scrolls the strip of selected items to its end so the newest pick can be seen.
				selectRecyclerView.scrollToPosition(videoManageSelect.size());
				mediaListFragment.refreshSelectAll(position);
				mediaListFragment.notifyItemRangeChanged(startSelect, endSelect);
				tvSelectCount.setText(""+videoManageSelect.size());
				updateNextButtonState();
			}

			@Override
			public void onRemoveItem(MediaItemInfoHolder itemInfo) {
				// Removes by object identity from the selection, then drops the path from pathList
				// and cropTask and rebuilds thumbnails and templates.
				videoManageSelect.remove(itemInfo);
				updateNextButtonState();
				pathList.remove(itemInfo.getPath());
				cropTask.setPath(itemInfo.getPath());
				cropTask.delExecute();
				setImage();
			}

			// Finds selection entries with the same path; with isHead true it collects every
			// duplicate, otherwise it stops at the first match.
			private void removeMediaItemInfo(MediaItemInfo itemInfo, boolean isHead) {
				List<Integer> removes = new ArrayList<>();
				for (int i = 0; i < videoManageSelect.size(); i++) {
					if (TextUtils.equals(itemInfo.getPath(), videoManageSelect.get(i).getPath())) {
						removes.add(i);
						if (!isHead) {
							break;
						}
					}
				}

				// Removing from the highest index down keeps the lower indices valid; matches at 1
				// and 4 are removed as 4, then 1.
				Collections.reverse(removes);
				if (removes.size() > 0) {
					for (int i = 0; i < removes.size(); i++) {
						// intValue() picks remove(int) over remove(Object), so the entry is taken
						// out by position.
						MediaItemInfoHolder remove = videoManageSelect.remove(removes.get(i).intValue());
						if (remove != null) {
							remove.setSelect(false);
						}
					}
				}
			}

		};
		// The fragment is created with the listener above and projectSelectPath, which mode 21
		// loads from preferences.
		mediaListFragment = MediaListFragment.newInstance(projectSelectPath,listener);
	}

	private void initData() {
		// Sets CollageConfig's maximum display size from the screen width and a height of 200 dp.
		int mScreenWidth = ScreenInfoUtil.screenWidth(this);
		int mScreenHeight = ScreenInfoUtil.dip2px(CollageQuickApplication.context,200);
		CollageConfig.InitMaxShowSize(mScreenWidth, mScreenHeight);
		pathList = new ArrayList<>();

		// Rebuilds pathList from any selection still held in the static list.
		for(int i=0;i<videoManageSelect.size();i++){
			pathList.add(videoManageSelect.get(i).getPath());
		}
		sys_img_quality = SysConfig.getImageQuality();

		albumListAdapter = new AlbumListAdapter(this);
		albumListAdapter.setType(1);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		selectRecyclerView.setLayoutManager(layoutManager);
		selectRecyclerView.setAdapter(albumListAdapter);
		loadMoreListener = new LoadMoreListener(layoutManager);
		selectRecyclerView.addOnScrollListener(loadMoreListener);
		// A tap on a template starts the editor with that template number; onOriginAlumClick shows
		// the short tip.
		albumListAdapter.setOnAlumSelectPosition(new AlbumListAdapter.OnAlumSelectPosition() {
			@Override
			public void onClickPosition(int position) {
				startVideoActivity(position);
			}

			@Override
			public void onOriginAlumClick() {
				originState();
			}
		});


		// The crop size depends on how many items are selected when this runs; setImage recomputes
		// it on every change.
		int iconSize = getIconCollageCropSize(sys_img_quality, videoManageSelect.size());
		cropTask = new AsyncAlumBitmapsCropCollage(CollageQuickApplication.context, pathList, iconSize);
		result = new ArrayList<>();
	}

	private void initAdapter() {
		viewPager.setCurrentItem(0);
		viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), mediaListFragment));
		mediaFolderRecyclerViewPhoto.setLayoutManager(new LinearLayoutManager(this));
		mediaFolderRecyclerViewPhoto.addItemDecoration(new ItemDecoration());
		// The wrapper made here is never attached to a view, so this line changes no layout.
		new LinearLayoutManagerWrapper(this).setOrientation(LinearLayoutManager.HORIZONTAL);
		// A pool limit of 0 for view type 0 keeps the strip of selected items from reusing
		// recycled views of that type.
		selectRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
		startHint();
	}

	private void initView() {
		mediaFolderRecyclerViewPhoto = findViewById(R.id.rec_folder_list_photo);
		selectRecyclerView = findViewById(R.id.select_recycler_view);//初始化展示选中项的RecyclerView
		viewPager = findViewById(R.id.view_pager);
		tvTypePhoto = findViewById(R.id.tv_type_photos);
		layoutSelectFolder = findViewById(R.id.layout_select_folder_rand);
		((MyFrameLayout)layoutSelectFolder).setRoundRadius(4);
		layoutPopu = findViewById(R.id.layout_popu);
		layoutBack = findViewById(R.id.btn_set_back);
		layoutSelectMedia = findViewById(R.id.select_list_bar);
		btnNext = findViewById(R.id.btn_next);
		tvHint = findViewById(R.id.tv_hint);
		tv_tip_hint = findViewById(R.id.tv_tip_hint);
		tvSelectCount = findViewById(R.id.txt_select_count);
		btnTypePhotos = findViewById(R.id.btn_type_photos);
		imgDownPhotos = findViewById(R.id.img_down_photos);
		btnCameraPhoto = findViewById(R.id.btn_camera_photo);
		layoutSearch = findViewById(R.id.layout_search);
		lin_clear_all = findViewById(R.id.lin_clear_all);
		nativeView = findViewById(R.id.admob_ad);
		CollageQuickApplication.setBoldFont(btnNext);


	}
	/**
	 * Cuts a value to one decimal place, rounding toward negative infinity: 2.57 gives 2.5 and
	 * -1.23 gives -1.3.
	 */
	public static Double saveOneBitOne(Double bitNum){
		BigDecimal bigDecimal = new BigDecimal(bitNum);
		bitNum = bigDecimal.setScale(1, BigDecimal.ROUND_FLOOR).doubleValue();
		return bitNum;
	}


	/**
	 * Shrinks thumbnail size as the selection grows (integer division); with quality 1500, five
	 * items give 1500/5/3 = 100 and two items give 1500/2/5 = 150. A count of 0 returns 0 before
	 * any division by zero.
	 */
	private int getIconCollageCropSize(int image_Quality, int image_count) {
		if(image_count == 0) return 0;
		int iconSize;
		if(image_count>=4){
			iconSize = image_Quality/image_count/3;
		}else{
			iconSize = image_Quality/image_count/5;
		}
		return iconSize;
	}

	/**
	 * Builds the next page of templates from ress, from currentPageSize up to the next bound; with
	 * 23 templates, page 1 covers 0 to 9, page 2 covers 10 to 19, and the last page covers 20 to
	 * 22.
	 */
	private void loadNextPageData(){
		ArrayList<LayoutPuzzle> puzzles = new ArrayList<>();
		//取下一页的数据
		//第一页：从0取10
		//第二页:从10开始取10
		//第三页:从20取10
		int startSize = currentPageSize;  //记录当前已经读取的开始位置
		// On the last page the bound is totalSize, so a short final page never reads past the end
		// of ress.
		if (totalPage<=currentPageNum){
			//说明到最后一页
			currentPageSize = totalSize;  //设置当前读取的总数值
		}else {
			currentPageSize =currentPageSize+ pageSize;
		}
		LayoutFactory factory = new LayoutFactory();
		Log.e("loadNextPageDloadNeata","totalSize="+totalSize+"--------currentPage="+currentPageNum+"-------------startSize="+startSize+"------currentPageSize="+currentPageSize);
		for(int i=startSize;i<currentPageSize;i++){
			PuzzleRes puzzleRes = ress.get(i);
			// Cell size and spacing are smaller on minimum-size screens: 55 and 7 instead of 120
			// and 14.
			SampleLayoutBuilder builder = new SampleLayoutBuilder(this, (SysConfig.isMinScreen() ? 55 : 120), SysConfig.isMinScreen() ? 7f : 14f);
			factory.buildLayouts(puzzleRes.getJsonObject(), builder);
			puzzles.add(builder.getResult());
		}
	    // Page 1 replaces the adapter's templates; later pages are appended.
	    if (currentPageNum==1){
			//当前是第一页
			albumListAdapter.refresh(puzzles);
		}else {
			albumListAdapter.addTemples(puzzles);
		}
	}

	/**
	 * Resets paging for the templates that match the current number of selected paths and loads
	 * the first page.
	 */
	private void addPuzzle() {
		puzzles = new ArrayList<>();
		ress = LayoutPuzzleManage.getSingletManager(this).getPuzzleRess(pathList.size());

		totalSize = ress.size();
		pageSize = 10;
		currentPageNum = 1;
		currentPageSize = 0;

		//计算分成几页进行加载
		totalPage = totalSize / pageSize + (totalSize % pageSize == 0 ? 0 : 1);

		Log.e("addPuzzle", "totalPage=" + totalPage);
		loadNextPageData();
	}

	/**
	 * Opens the folder pop-up with fade and arrow animations; the adapter is made only on the
	 * first call, and later calls just show the panel again.
	 */
	private void addSelectFolderLayout() {
		fadeShowView(layoutSelectFolder,true);
		rotateView(imgDownPhotos, true);
		layoutPopu.setVisibility(View.VISIBLE);
		layoutSelectFolder.setVisibility(View.VISIBLE);
		videoFolders = new ArrayList<>();
		videoFolders.clear();
		mediaFolderRecyclerViewPhoto.setVisibility(View.VISIBLE);
		if(null != photoMediaFolderAdapter){
			return;
		}
		photoMediaFolderAdapter = new MediaFolderAdapter(this, videoFolders,false);
		mediaFolderRecyclerViewPhoto.setAdapter(photoMediaFolderAdapter);
		mediaFolderRecyclerViewPhoto.scrollToPosition(photoMediaFolderAdapter.getSelectPosition());
		photoMediaFolderAdapter.setOnMediaFolderListener(new MediaFolderAdapter.OnMediaFolderListener() {
			@Override
			public void onItemClick(View view,final MediaFolderBean folder) {
				// The folder choice is applied 150 ms later, after the panel starts closing; the
				// "recent" entry becomes an empty MediaFolderBean, which the fragment gets as its
				// folder request.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						delSelectFolderLayout();
						MediaFolderBean bean = folder;
                        if (TextUtils.equals(folder.getName(),getString(R.string.recent))) {
                            bean = new MediaFolderBean();
                        }
						mediaListFragment.requestMediaFile(bean);
					}
				}, 150);
			}
		});
		// Folders are listed off the main thread, and the adapter is refreshed on the UI thread
		// once the scan ends.
		new Thread(){
			@Override
			public void run() {
				ArrayList<MediaFolderBean> allFolder = new ArrayList<>();
				MediaInfoProvider.initAlbum(CollageQuickApplication.context, allFolder);
				videoFolders = new ArrayList<>();
				videoFolders.clear();
				videoFolders.addAll(allFolder);
				runOnUiThread(() -> {
					if (photoMediaFolderAdapter!=null){
						photoMediaFolderAdapter.refresh(videoFolders);
					}
				});
			}
		}.start();
	}

	/**
	 * Hands the whole selection to the target of the current mode; isStarting blocks repeated
	 * starts until onStart resets it.
	 */
	private void startVideoActivity() {
		 if (isStarting) return;
		isStarting = true;
		Gson gson = new Gson();
		// Saves the count and each item as JSON under indexed keys, e.g. key ...info_key0 for the
		// first item, for the next screen to read.
		PreferencesUtil.save(this,"Tag","gallery_video_info_number_key",videoManageSelect.size());
		ArrayList<String> uris = new ArrayList<>();
		ArrayList<Uri> uriList = new ArrayList<>();
		for(int i=0;i<videoManageSelect.size();i++){
			MediaItemInfo videoInfo = videoManageSelect.get(i).getMediaItemInfo();
			String videoInfos = gson.toJson(videoInfo);
			PreferencesUtil.save(this,"Tag","gallery_select_video_info_key"+i,videoInfos);
			uris.add(videoInfo.getPath());
			uriList.add(videoInfo.getUri());
		}
		LayoutPuzzleManage.getSingletManager(this).removeOriginTemplate();
		Intent intent;
		// Modes 0 and 18 start the template editor and clear the selection 500 ms later, once it
		// has launched; magazine and scrapbook start their editors; the add and replace modes
		// return a result and finish.
		switch (mFlag) {
			case 0:
			case 18:
				intent = new Intent(this, TemplateCollageActivity.class);
				intent.putStringArrayListExtra("uris",uris);
				intent.putExtra("uriList",uriList);
				intent.putExtra("image_Number", uris.size());
				intent.putExtra("project_type_key", 5);
				intent.putExtra("template_edit_key", isTemplateEdit);
				startActivity(intent);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						clearAllSelectPhoto();
					}
				}, 500);
				break;
			case MAGAZINE_ACTIVITY:
				intent = new Intent(this, MagzineActivity.class);
				intent.putStringArrayListExtra("uris", uris);
				intent.putExtra("uriList", uriList);
				intent.putExtra("magzine_id", magzineID);
				startActivity(intent);
				finish();
				break;
			case SCRAP_BOOK_ACTIVITY:
				intent = new Intent(this, ScrapBookActivity.class);
				intent.putStringArrayListExtra("uris", uris);
				intent.putExtra("uriList", uriList);
				intent.putExtra("image_number", uris.size());
				startActivity(intent);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						clearAllSelectPhoto();
					}
				}, 500);
				break;

			case TEMPLE_ADD_PHOTO:
				intent = new Intent(this,TemplateCollageActivity.class);
				intent.putStringArrayListExtra("uris", uris);
				intent.putExtra("uriList", uriList);
				setResult(100, intent);
				finish();
				break;
			case STICKER_ADD_PHOTO:
				intent = new Intent(this,TemplateCollageActivity.class);
				// Single-pick modes read index 0 only; showFlagState limits these modes to one
				// item.
				intent.putExtra("path", uris.get(0));
				intent.putExtra("uri", uriList.get(0));
				intent.putExtra("width", videoManageSelect.get(0).getWidth());
				intent.putExtra("height", videoManageSelect.get(0).getHeight());
				setResult(100, intent);
				finish();
				break;
			case REPLACE_PHOTO_TEMPLE:
				intent = new Intent(this,TemplateCollageActivity.class);
				intent.putExtra("uri", uriList.get(0));
				intent.putExtra("path", uris.get(0));
				// -1 is Activity.RESULT_OK; the sticker modes for collage and magazine return 100
				// instead.
				setResult(-1, intent);
				finish();
				break;
			case REPLACE_PHOTO_MAGAZINE:
				intent = new Intent(this,MagzineActivity.class);
				intent.putExtra("uri", uriList.get(0));
				intent.putExtra("path", uris.get(0));
				setResult(-1, intent);
				finish();
				break;
			case STICKER_ADD_MAGAZINE:
				intent = new Intent(this,MagzineActivity.class);
				intent.putExtra("path", uris.get(0));
				intent.putExtra("uri", uriList.get(0));
				intent.putExtra("width", videoManageSelect.get(0).getWidth());
				intent.putExtra("height", videoManageSelect.get(0).getHeight());
				setResult(100, intent);
				finish();
				break;
			case STICKER_ADD_SCRAP_BOOK:
				intent = new Intent(this,ScrapBookActivity.class);
				intent.putExtra("path", uris.get(0));
				intent.putExtra("uri", uriList.get(0));
				intent.putExtra("width", videoManageSelect.get(0).getWidth());
				intent.putExtra("height", videoManageSelect.get(0).getHeight());
				setResult(-1, intent);
				finish();
				break;
		}
	}

	private boolean isTemplateEdit = false;

	/**
	 * Opens the template editor with one item; in template-edit mode the original-ratio scale is
	 * set to width/height first, e.g. 1080x1920 gives 0.5625 (the float cast avoids integer
	 * division, which would give 0).
	 */
	private void startVideoActivity(MediaItemInfoHolder itemInfo) {
		Uri uri = Uri.fromFile(new File(itemInfo.getPath()));
		Log.e("startVideoActivity","path="+itemInfo.getPath()+"----uri="+uri);
		ArrayList<String> uris = new ArrayList<>();
		ArrayList<Uri> uriList = new ArrayList<>();
		uris.add(itemInfo.getPath());
		uriList.add(itemInfo.getUri());
		LayoutPuzzleManage.getSingletManager(this).removeOriginTemplate();
		Intent intent = new Intent(this, TemplateCollageActivity.class);
		intent.putStringArrayListExtra("uris",uris);
		intent.putExtra("uriList",uriList);
		intent.putExtra("image_Number", uris.size());
		if (isTemplateEdit) {
			ScaleConfig.SCALE_BY_ORIGINAL_0.scale = (float)itemInfo.getWidth() / itemInfo.height;
			LayoutPuzzleManage.getSingletManager(this).addOriginTemplate();
		}
		intent.putExtra("project_type_key", 5);
		intent.putExtra("template_edit_key", isTemplateEdit);
		startActivity(intent);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clearAllSelectPhoto();
			}
		}, 500);
	}

	/**
	 * Opens the template editor with the chosen template number; only modes 0 and 18 do anything
	 * here.
	 */
	private void startVideoActivity(int templateNumber) {
		if (isStarting) return;
		isStarting = true;
		Gson gson = new Gson();
		if(mFlag==0 || mFlag==18){
			PreferencesUtil.save(this,"Tag","gallery_video_info_number_key",videoManageSelect.size());
			ArrayList<String> uris = new ArrayList<>();
			ArrayList<Uri> uriList = new ArrayList<>();
			for(int i=0;i<videoManageSelect.size();i++){
				MediaItemInfo videoInfo = videoManageSelect.get(i).getMediaItemInfo();
				String videoInfos = gson.toJson(videoInfo);
				PreferencesUtil.save(this,"Tag","gallery_select_video_info_key"+i,videoInfos);
				uris.add(videoInfo.getPath());
				uriList.add(videoInfo.getUri());
			}
			Intent intent = new Intent(this, TemplateCollageActivity.class);
			intent.putStringArrayListExtra("uris",uris);
			intent.putExtra("uriList",uriList);
			intent.putExtra("image_Number", uris.size());
			intent.putExtra("templateNumber", templateNumber);
			intent.putExtra("project_type_key", 5);
			startActivity(intent);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					clearAllSelectPhoto();
				}
			}, 500);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that XClickUtil reports as fast repeats are dropped before any branch runs.
		if(XClickUtil.isFastDoubleClick(v)){
			return;
		}

		if (v.getId() == R.id.tv_type_photos || v.getId() == R.id.btn_type_photos) {
			if (layoutPopu.getVisibility() == View.VISIBLE) {
				delSelectFolderLayout();
			} else {
				addSelectFolderLayout();
			}
			mediaListFragment.stopRecyclerView();
		}else if(v.getId() == R.id.btn_set_back){
			// Modes 21, 23 and 24 just close; the others first open the activity class passed as
			// gallery_back_activity, if there is one.
			if( mFlag == 21 || mFlag == 24 || mFlag == 23){
				finish();
			}else{
				Class<?> cls = (Class<?>) getIntent().getSerializableExtra("gallery_back_activity");
				if(cls!=null){
					Intent intent = new Intent(this,cls);
					startActivity(intent);
				}
				finish();
			}
		}else if(v.getId() == R.id.layout_popu){
			delSelectFolderLayout();
			delLayoutCamera();
		}else if(v.getId() == R.id.btn_next) {
			// With nothing selected, Next only shows the short tip; mode 21 saves the selection
			// under its own keys and returns result 100 to the caller.
			if(videoManageSelect.size()<=0){
				originState();
			}else{
				if(mFlag == 21){
					showProcessDialog();
					Gson gson = new Gson();
					PreferencesUtil.save(this,"Tag","gallery_video_info_number_key_1_",videoManageSelect.size());
					for(int i=0;i<videoManageSelect.size();i++){
						MediaItemInfo videoInfo = videoManageSelect.get(i).getMediaItemInfo();
						String videoInfos = gson.toJson(videoInfo);
						PreferencesUtil.save(this,"Tag","gallery_select_video_info_key_1"+i,videoInfos);
					}
					setResult(100);
					finish();
				}else{
					startVideoActivity();
				}
			}

		}else if(v.getId() == R.id.btn_camera_photo){
			takePhoto();
			delLayoutCamera();
		}else if(v.getId() == R.id.layout_search){
			//如果选中的图片已经达到能选图片的最大数量 则不再能选图片
			if(videoManageSelect.size()>=MAX_SELECT_NUMBER){
				showToast(videoManageSelect.size());
				return;
			}
			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");//限制文件类型
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, SEARCH_PHOTO);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this,"Please install a File Manager！",Toast.LENGTH_SHORT).show();
			}
			delSelectFolderLayout();
		}else if(v.getId() == R.id.lin_clear_all){
			clearAllSelectPhoto();
		}
	}

	private void delLayoutCamera() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				layoutPopu.setVisibility(View.GONE);
			}
		},300);
	}

	/**
	 * Opens the camera to save a new JPEG in the app's DCIM folder; the same limit check as a grid
	 * tap runs first, but here the pool's bitmap list is counted.
	 */
	public void takePhoto() {

		//如果选中的图片 + 临时文件中的图片 等于要的最大图片数  则不能继续添加
		int imageCount = videoManageSelect.size();
		if(MAX_SELECT_NUMBER==20){
			imageCount = videoManageSelect.size() + BitmapPool.getSingleton().getBitmapList().size();
		}
		if( imageCount >= MAX_SELECT_NUMBER){
			showToast(imageCount);
			return;
		}

		Uri uri;
		try {
			File savePath = createSaveFolder();
			// The file name carries the current time in milliseconds, e.g. DCIM_<millis>.jpg, so
			// each capture gets a new file.
			outputImage = new File(savePath, "DCIM_" + new Date().getTime() + ".jpg");
			// From API 24 the camera gets a FileProvider content Uri, since file Uris passed to
			// other apps are refused there.
			if (Build.VERSION.SDK_INT >= 24){
				uri = FileProvider.getUriForFile(getApplicationContext(), CollageQuickApplication.context.getPackageName() + ".fileprovider", outputImage);
			} else {
				uri = Uri.fromFile(outputImage);
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, CAMERA_PHOTO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the folder panel only if it is open and its adapter exists; the views are hidden
	 * after 300 ms, the length of the fade.
	 */
	private void delSelectFolderLayout() {
		MediaFolderAdapter adapter = photoMediaFolderAdapter;
		if(layoutSelectFolder.getVisibility()==View.VISIBLE && adapter!=null) {
			rotateView(imgDownPhotos, false);
			fadeShowView(layoutSelectFolder,false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					layoutSelectFolder.setVisibility(View.GONE);
					layoutPopu.setVisibility(View.GONE);
				}
			}, 300);
		}
	}
	/**
	 * The arrow turns to 180 on open and to 360 on close, then resets to 0, so the next open turns
	 * from 0 again.
	 */
	private void rotateView(View view, final boolean isPop){
		view.animate().rotation(isPop ? 180 : 360).setDuration(300).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(!isPop) view.setRotation(0);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		}).start();
	}
	private void fadeShowView(View view, final boolean isShow){
		// The start alpha is set first so each fade runs its full range even if a previous one was
		// stopped midway.
		view.setAlpha(isShow ? 0 : 1);
		view.animate().alpha(isShow ? 1 : 0).setDuration(300).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == CAMERA_PHOTO) {
				// The path is read before outputImage is set to null at the end of this method,
				// since the delayed runnable uses it later.
				if (outputImage != null) {
					final String path = outputImage.getAbsolutePath();
					// Asks the media scanner to index the new photo; 200 ms later the grid reloads
					// the recent folder and the photo is added as selected.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri;
					uri = Uri.fromFile(outputImage);
					intent.setData(uri);
					sendBroadcast(intent);
					final Uri finalUri = uri;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							MediaFolderBean folderBean =  new MediaFolderBean();
							mediaListFragment.requestMediaFile(folderBean);
							MediaItemInfoHolder imgBaseBean = addImagePath(path, finalUri);
							if(imgBaseBean != null){
								mediaListFragment.addImageData(imgBaseBean);
								updateNextButtonState();
								if (isTemplateEdit) {
									startVideoActivity(imgBaseBean);
								} else {
									albumListAdapter.setType(2);
									if (pathList != null) {
										pathList.add(path);
										cropTask.addPath(path);
										cropTask.addExecute();
										setImage();
									}
								}
							}
						}
					},200);
				}
			} else if (requestCode == CAMERA_VIDEO) {

				if (outputVideo != null) {
					String path = outputVideo.getAbsolutePath();
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(outputVideo));
					sendBroadcast(intent);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mediaListFragment.refreshData();
						}
					},200);
				}
			} else if (requestCode == SEARCH_VIDEO || requestCode ==  SEARCH_PHOTO){
				// A content Uri is turned into a file path (a different helper up to API 19); a
				// file Uri gives its path directly.
				final Uri uri = data.getData();
				String scheme = uri.getScheme();
				String path = null;
				if ("content".equals(scheme)) {
					if (Build.VERSION.SDK_INT <= 19) {
						path = FileUtils.getRealPathFromURI(CollageQuickApplication.context, uri);
					} else {
						try {
							path = FileUtils.getPath(this, uri);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
				} else if ("file".equals(scheme)){
					path = uri.getPath();
				}
				if(!TextUtils.isEmpty(path)){
					// The file is added only when it is an image file and
					// mediaListFragment.isNewImage accepts the path.
					if(FileUtils.isImageFile(path) && mediaListFragment.isNewImage(path)){
						MediaItemInfoHolder imgBaseBean = addImagePath(path,uri);
						if(imgBaseBean!=null){
							mediaListFragment.addImageData(imgBaseBean);
							updateNextButtonState();
							albumListAdapter.setType(2);

							if(pathList!=null){
								pathList.add(path);
								cropTask.addPath(path);
								cropTask.addExecute();
								setImage();
							}
						}
					}
				}
			}
		}else if(resultCode==RESULT_CANCELED){
			// On cancel, a capture file of zero length is deleted so empty files are not left in
			// the folder.
			if (outputVideo!=null){
				if (outputVideo.exists()&&outputVideo.length() == 0){
					outputVideo.delete();
				}
			}

			if (outputImage!=null){
				if (outputImage.exists()&&outputImage.length()==0){
					outputImage.delete();
				}
			}
		}
		// Cleared on every result, so a later result never reads an older capture's file.
		outputImage = null;
		outputVideo = null;
	}

	/**
	 * Decodes the file to get its width and height, then builds a selected holder and appends it
	 * to videoManageSelect; returns null when decoding fails, and callers then skip it.
	 */
	private  MediaItemInfoHolder addImagePath(final String path,Uri uri){
		Bitmap bm = FileUtils.getLocalBitmap(path);
		if(bm != null){
			ImageItemInfo itemInfo = new ImageItemInfo();
			itemInfo.setType(1);
			itemInfo.setId(itemInfo.hashCode());
			itemInfo.setWidth(bm.getWidth());
			itemInfo.setHeight(bm.getHeight());
			itemInfo.setPath(path);
			itemInfo.setUri(uri);
			itemInfo.setAddedTime(String.valueOf(new File(path).lastModified()));
			// The bitmap served only to get the dimensions and is recycled right away.
			bm.recycle();
			outputImage = null;
			MediaItemInfoHolder holder = new MediaItemInfoHolder(itemInfo);
			holder.setSelect(true);
			holder.setTotalNumber();
			videoManageSelect.add(holder);
			int index = videoManageSelect.size();
			return holder;
		}
		return null;
	}

	private boolean isStarting;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open pop-up first and stays on this screen; otherwise it leaves the same
		// way as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layoutPopu.getVisibility() == View.VISIBLE) {
				delSelectFolderLayout();
				delLayoutCamera();
				return false;
			}else if (mFlag == 21
					||mFlag == 24
					||mFlag == 23) {
				finish();
			}else {
				Class<?> cls = (Class<?>) getIntent().getSerializableExtra("gallery_back_activity");
				if(cls!=null){
					Intent intent = new Intent(this,cls);
					startActivity(intent);
				}
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Allows the next start of an editor once this screen is visible again.
		isStarting = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		layoutBack.setVisibility(View.VISIBLE);
		updateNextButtonState();
		// VIP users never see the ad container; for others a banner is resumed if one exists,
		// otherwise the container is hidden.
		if (BillHolder.getInstance(CollageQuickApplication.context).isVipUser()) {
			nativeView.setVisibility(View.GONE);
		} else {
			if (bannerAD1!=null){
				bannerAD1.resume();
			}else {
				if (nativeView!=null){
					nativeView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(bannerAD1!=null)bannerAD1.pause();
	}

	/**
     * 相册打开类型，取自 gallery_type_key
     */
    private int mFlag;

	/**
	 * Reads the mode and template-edit flag from the intent and adjusts limits and views; it runs
	 * before initView, so it finds views directly.
	 */
	private void showFlagState() {
		mFlag  = getIntent().getIntExtra("gallery_type_key",0);
		isTemplateEdit = getIntent().getBooleanExtra("template_edit_key", false);
		switch (mFlag){
			case 21:
				// Mode 21 starts from a path list saved in preferences as JSON, which the fragment
				// uses for what is already selected.
				projectSelectPath = new Gson().fromJson(PreferencesUtil.get(this, "Tag", "selection_paths_key"),
						new TypeToken<List<String>>() {}.getType());
				break;
			case 23: {
				findViewById(R.id.layout_photo).setVisibility(View.GONE);
				// 此时 initView 尚未执行，直接查找 ViewPager
				ViewPager pager = findViewById(R.id.view_pager);
				// Mode 23 hides the photo bar and removes the pager's bottom margin so the grid
				// reaches the bottom.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pager.getLayoutParams();
				layoutParams.bottomMargin = 0;
				pager.setLayoutParams(layoutParams);
				break;
			}
			case TEMPLE_ADD_PHOTO: //拼图添加贴纸
				findViewById(R.id.select_recycler_view).setVisibility(View.GONE);
				break;
			case STICKER_ADD_PHOTO: //拼图贴纸添加贴纸
			case STICKER_ADD_MAGAZINE: //杂志贴纸添加贴纸
			case STICKER_ADD_SCRAP_BOOK: //拼贴贴纸添加贴纸
			case REPLACE_PHOTO_TEMPLE: //拼图更换照片
			case REPLACE_PHOTO_MAGAZINE: //杂志更换照片
				MAX_SELECT_NUMBER = 1;
				findViewById(R.id.select_recycler_view).setVisibility(View.GONE);
				break;
			case MAGAZINE_ACTIVITY: //杂志添加贴纸
				// A missing max_select_pic_key gives a limit of 0, and every add is then refused.
				MAX_SELECT_NUMBER = getIntent().getIntExtra("max_select_pic_key", 0);
				magzineID = getIntent().getIntExtra("select_id_key",0);
				findViewById(R.id.select_recycler_view).setVisibility(View.GONE);
				break;
			case SCRAP_BOOK_ACTIVITY: //拼贴添加贴纸
				MAX_SELECT_NUMBER = getIntent().getIntExtra("max_select_pic_key", 0);
				findViewById(R.id.select_recycler_view).setVisibility(View.GONE);
				break;
		}
		// Template editing overrides the mode: one item only, no Next button and no selection
		// strip.
		if(isTemplateEdit){
			findViewById(R.id.btn_next).setVisibility(View.GONE);
			MAX_SELECT_NUMBER = 1;
			findViewById(R.id.select_recycler_view).setVisibility(View.GONE);
		}
	}

	private TextView tvTypePhoto,tv_my_folder;

	/**
	 * 短暂显示提示文字
	 */
	private void originState() {
		// Shows the tip 300 ms after the call and hides it 3 s later; the sleeps run on a worker
		// thread and the view changes go through hintHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
					hintHandler.post(new Runnable() {
						@Override
						public void run() {
							if (tvHint!=null){
								setShowAnimToView(tv_tip_hint);
								tv_tip_hint.setVisibility(View.VISIBLE);
							}
						}
					});
					Thread.sleep(3 * 1000);
					hintHandler.post(new Runnable() {
						@Override
						public void run() {
							if (tvHint!=null) {
								setHideAnimToView(tv_tip_hint);
								tv_tip_hint.setVisibility(View.GONE);
							}
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 有刘海屏时调整标题栏位置
	 */
	@Override
	public void setNotchParams() {
		Window window = getWindow();
		final View decorView = window.getDecorView();
		if (decorView != null) {
			// 获取刘海屏信息需要在主线程中进行
			decorView.post(new Runnable() {
				@Override
				public void run() {
					WindowInsets windowInsets = decorView.getRootWindowInsets();
					if (windowInsets != null) {
						DisplayCutout displayCutout = windowInsets.getDisplayCutout();
						if (null == displayCutout) return;
						List<Rect> boundingRects = displayCutout.getBoundingRects();
						// 如果boundingRects没有值的话，则说明没有刘海
						if (null != boundingRects && boundingRects.size() != 0) {
							setTitleLocation();
						}
					}
				}
			});
		}
	}

	@Override
	public void setTitleLocation() {
		FrameLayout statusBar = findViewById(R.id.status_bar);
		statusBar.setVisibility(View.VISIBLE);
		// The status-bar spacer is shown and padded by the status-bar height so the title sits
		// below it.
		statusBar.setPadding(0, ScreenAdaptationUtils.getStatusBarHeight(this), 0, 0);
	}

	private void setTextTypeface(){
		tvTypePhoto.setTypeface(CollageQuickApplication.BoldFont);
		btnNext.setTypeface(CollageQuickApplication.BoldFont);
		tvSelectCount.setTypeface(CollageQuickApplication.MediumFont);
		tvHint.setTypeface(CollageQuickApplication.MediumFont);
		tv_my_folder = findViewById(R.id.tv_my_folder);
		tv_my_folder.setTypeface(CollageQuickApplication.MediumFont);
	}

	private void setTypefaceTextFont(TextView tv_txt){
		tv_txt.setTypeface(CollageQuickApplication.TextFont);
	}

	@Override
	protected void onDestroy() {
		// Unregisters from EventBus and clears the static selection and folder positions so the
		// next screen starts with nothing selected.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		videoManageSelect.clear();
		if(bannerAD1!=null){
			bannerAD1.destroy();
			bannerAD1 = null;
		}

		MediaFolderAdapter.vSelectPosition = 0;
		MediaFolderAdapter.aSelectPosition = 0;
		VideoIconPool.getSingleton().release();
	}

	/**
	 * Any CloseActivityEvent on the default bus closes this screen on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CloseActivityEvent event) {
		finish();
	}

	private void setShowAnimToView(View view){
		if(view!=null){
			Animation alp = AnimationUtils.loadAnimation(this, R.anim.show_anim);
			view.clearAnimation();
			view.setAnimation(alp);
		}
	}

	private void setHideAnimToView(View view){
		if(view!=null){
			Animation alp = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
			view.clearAnimation();
			view.setAnimation(alp);
		}
	}

	/**
	 * Created on the main thread during construction, so runnables posted from worker threads run
	 * on the UI thread.
	 */
	private Handler hintHandler = new Handler();
	private void startHint(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// On first launch the counter is reset once; after that each opening adds one, and
				// the long-press hint shows only while the count is at most 5, so the sixth
				// opening gets none.
				if(PreferencesUtil.getInt(CollageQuickApplication.context, "TAG", "first_launch_media_manage")!=2){
					PreferencesUtil.save(CollageQuickApplication.context,"TAG","first_launch_media_manage",2);
					PreferencesUtil.save(CollageQuickApplication.context,"TAG","media_select_long_press_hint_key",0);//设置提示次数重置
				}
				int hintCount = PreferencesUtil.getInt(CollageQuickApplication.context, "TAG", "media_select_long_press_hint_key") + 1;
				PreferencesUtil.save(CollageQuickApplication.context,"TAG","media_select_long_press_hint_key",hintCount);
				if (hintCount > 5) {
					return;
				}
				try {
					// Shows the hint after 1 s and hides it 5 s later.
					Thread.sleep(1000);
					hintHandler.post(new Runnable() {
						@Override
						public void run() {
							if (tvHint!=null) {
								setShowAnimToView(tvHint);
								tvHint.setVisibility(View.VISIBLE);
							}
						}
					});
					Thread.sleep(5000);
					hintHandler.post(new Runnable() {
						@Override
						public void run() {
							if (tvHint!=null) {
								setHideAnimToView(tvHint);
								tvHint.setVisibility(View.GONE);
							}
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 清除所有图片
	 */
	public void clearAllSelectPhoto() {
		// Clears every piece of selection state together: paths, thumbnails, crop work, the static
		// list, the strip, the grid marks and the folder positions.
		if (pathList!=null) {
			pathList.clear();
		}
		if(result!=null){
			result.clear();
		}
		if(cropTask!=null){
			cropTask.clear();
		}
		videoManageSelect.clear();
		albumListAdapter.onDestroy();
		mediaListFragment.refreshAdapter();
		List<MediaItemInfoHolder> videoInfos = mediaListFragment.getMediaBeanList();
		if(videoInfos!=null){
			for(int i=0;i<videoInfos.size();i++){
				videoInfos.get(i).setTotalNumberAll();
			}
		}
		MediaFolderAdapter.vSelectPosition = 0;
		MediaFolderAdapter.aSelectPosition = 0;
		VideoIconPool.getSingleton().release();
		updateNextButtonState();
	}

	/**
	 * 更新选择照片数量
	 */
	private void updateNextButtonState(){
		// The label always shows the selection size; the button gets the dimmed background when
		// the selection is empty and the state-based one otherwise.
		tvSelectCount.setText(""+videoManageSelect.size());
		if(videoManageSelect.size()<=0){
			GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.btn_gallery_next_gone);
			gradientDrawable.setColor(Color.parseColor("#80B6FA2D"));
			btnNext.setBackground(gradientDrawable);
		}else{
			btnNext.setBackground(getGalleryNextBg());
			tvSelectCount.setText(""+videoManageSelect.size());
		}

	}
	/**
	 * StateListDrawable uses the first state set that matches, so pressed or focused while enabled
	 * come first and the empty set last as the fallback.
	 */
	private StateListDrawable getGalleryNextBg(){
		GradientDrawable selectedBackground = (GradientDrawable) getResources().getDrawable(R.drawable.shape_gallery_next_sel);
		selectedBackground.setColor(Color.parseColor("#80B6FA2D"));
		GradientDrawable defaultBackground =
				(GradientDrawable) getResources().getDrawable(R.drawable.shape_gallery_next_def);
		defaultBackground.setColor(Color.parseColor("#B6FA2D"));

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, selectedBackground);
		drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, selectedBackground);


		drawable.addState(new int[]{android.R.attr.state_enabled}, defaultBackground);
		drawable.addState(new int[]{android.R.attr.state_focused}, selectedBackground);
		drawable.addState(new int[]{android.R.attr.state_window_focused}, selectedBackground);

		drawable.addState(new int[]{}, defaultBackground);
		return drawable;
	}

	/**
	 * 添加到集合中
	 */
	private int addMediaItemInfo(MediaItemInfoHolder mediaItemInfo){
		videoManageSelect.add(mediaItemInfo);
		mediaItemInfo.setSelect(true);
		return videoManageSelect.size()-1;
	}

	private void showToast(int size){
		// The message shows only at or above the limit; for a limit other than 20, its "20" is
		// swapped for the real limit.
		if(size >= MAX_SELECT_NUMBER){
			if(MAX_SELECT_NUMBER==20){
				Toast.makeText(this, R.string.max_select_number, Toast.LENGTH_LONG).show();
			}else{
				String toast_string = getResources().getString(R.string.max_select_number);
				String src_number = String.valueOf(20);
				String dst_number = String.valueOf(MAX_SELECT_NUMBER);
				toast_string = toast_string.replace(src_number,dst_number);
				Toast.makeText(this, toast_string, Toast.LENGTH_LONG).show();
			}
		}
	}

	private File createSaveFolder() {
		// Camera photos go to a folder under DCIM named from the path string resource plus
		// "_Camera"; it is created if missing.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator+getString(R.string.path)+ "_Camera");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Runs after every change to the selection: it resets the strip's paging listener, sizes crops
	 * for the new count, rebinds the crop callbacks to result, and reloads templates for the new
	 * count.
	 */
	private void setImage(){

		loadMoreListener.initData();
		cropTask.setMaxSize(getIconCollageCropSize(sys_img_quality, videoManageSelect.size()));
		cropTask.setOnBitmapCropListener(new AsyncAlumBitmapsCropCollage.OnBitmapCropListener() {
			@Override
			public void onBitmapAdd(Bitmap bitmap) {
				result.add(bitmap);
				albumListAdapter.setImages();
			}

			@Override
			public void onBitmapReduce(List<Bitmap> bitmaps) {
				// After a removal the whole bitmap list is replaced; if it is empty, the strip's
				// adapter is torn down instead.
				result.clear();
				int count = bitmaps.size();
				if( count>0 ){
					result.addAll(bitmaps);
					albumListAdapter.setImages();
				}else{
					albumListAdapter.onDestroy();
				}
			}

		});

		addPuzzle();
	}

	/**
	 * Replaces the held folder list with a copy of the given one; the adapter is not refreshed
	 * here.
	 */
	public void setAddFolderList(List<MediaFolderBean> photoFolders) {
		videoFolders = new ArrayList<>();
		videoFolders.clear();
		videoFolders.addAll(photoFolders);
	}



	/**
	 * Loads the next page of templates when the strip scrolls near its end, but only once the
	 * adapter type has left the initial type 1; each call raises currentPageNum and loads only
	 * while it is within totalPage.
	 */
	private class LoadMoreListener extends LoadMoreOnScrollListener{
		public LoadMoreListener(LinearLayoutManager layoutManager) {
			super(layoutManager);
		}
		@Override
		public void onLoadMore(int currentPage) {
			Log.e("onLoadMore","currentPage="+currentPage);
			if (albumListAdapter.getType() != 1) {
				currentPageNum++;
				if (currentPageNum<=totalPage) {//当前加载的页数比总页数小的时候进行加载
					loadNextPageData();
				}
			}
		}
	}
}
