/*
 * Shows the device's photos grouped by folder in a tabbed pager, gathers picks from those pages
 * and from the camera into a horizontal strip, then hands the gathered URIs to an editor chosen by
 * the start-mode extra. onCreate reads the mode and pick limit from the launching Intent, and
 * initData scans MediaStore on a background thread before building one page per folder plus an
 * "all" page on the UI thread. The SelectionListener callbacks onHasSelected and onHasNoSelected
 * add to or react to uriList, the list that also backs the strip adapter, and show or hide the
 * Next button. Camera shots return through onActivityResult and join the same list, while
 * single-pick mode returns the first pick as an activity result instead.
 */
package mobi.alriro.collagequick.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import biz.renvania.sysadslib.lib.AdLoaderFactory;
import biz.renvania.sysadslib.lib.AdmobAdLoder;
import biz.renvania.sysadslib.lib.BannerNativeAD;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import com.google.gson.Gson;

import util.StatusBarUtil;
import util.UnlockChecker;
import util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.FileUtils;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.EventManager;
import mobi.alriro.collagequick.utils.IconBitmapPool;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.widget.PagerSlidingTabStrip;
import mobi.alriro.collagequick.widget.adapters.GallerySelectedListAdapter;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

import picker.ResultListener;
import picker.SelectionListener;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

/**
 * Implements three listener interfaces, but onBackStackChanged and onSuccess have empty bodies, so
 * the SelectionListener methods carry all the selection work.
 */
public class GalleryActivity extends FragmentActivityTemplate implements SelectionListener, ResultListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Keys for launching Intent extras; of these, onCreate reads START_ACTIVITY_KEY,
     * MAX_SELECT_PIC_KEY, SELECT_ID_KEY and TEMPLATE_NUMBER_KEY.
     */
    public static final String SELECT_ID_KEY = "select_id_key";

    public static final String START_ACTIVITY_KEY = "start_activity_key";

    public static final String MAX_SELECT_PIC_KEY = "max_select_pic_key";

    public static final String TEMPLE_MODE_KEY = "temple_mode_key";

    public static final String MULTI_EDITING_MODE_KEY = "multi_editing_mode_key";

    public static final String SINGLE_EDIT_MODE_KEY = "single_edit_mode_key";

    public static final String MAGAZINE_MODE_KEY = "magazine_mode_key";

    public static final String SCRATCH_MODE_KEY = "scratch_mode_key";

    public static final String TEMPLATE_NUMBER_KEY = "template_number_key";

    public static final String AI_WHITE_CARTOON_MODE_KEY = "ai_white_cartoon_mode_key";

    public static final String AI_SUPER_RESOLUTION_MODE_KEY = "ai_super_resolution_mode_key";

    public static final String AI_MIRNET_MODE_KEY = "ai_mirnet_mode_key";

    public static final String AI_REMOVE_BACKGROUND_MODE_KEY = "ai_remove_background_mode_key";

    public static final String AI_GRID_MODE_KEY = "ai_grid_mode_key";

    public static final String AI_STYLIZE_MODE_KEY = "ai_stylize_mode_key";

    /**
     * Result extra written by onHasSelected in single-pick mode, holding the picked item's URI as
     * a string.
     */
    public static final String SELECT_SINGLE_RESULT_URI_KEY = "select_single_result_key";

    /**
     * Values for START_ACTIVITY_KEY; clickOkListener branches on 1, 2, 4 and 5, while
     * SELECT_SINGLE (3) is answered in onHasSelected by returning a result.
     */
    public static final int COLLAGE_ACTIVITY = 1;

    public static final int MAGZINE_ACTIVITY = 2;

    public static final int SELECT_SINGLE = 3;

    public static final int SCRAP_ACTIVITY = 4;

    public static final int COLLAGE_ACTIVITY_SELECT_TEMPLATE = 5;

    public static final String TEMPLE_PATH_KEY = "temple_path_key";

    /**
     * Fallback for selectSum when the launching Intent has no MAX_SELECT_PIC_KEY extra.
     */
    public static final int MAX_IMAGE_SUM = 20;

    /**
     * Request code passed by requestPermission for any permission it asks for, including CAMERA,
     * so onRequestPermissionsResult sees 10 for all of them.
     */
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10;

    /**
     * Created while the activity is constructed on the main thread, so every runnable posted
     * through it (toasts, delayed list updates, the keyBack timer) runs on the UI thread.
     */
    private Handler handler = new Handler();

    private PagerSlidingTabStrip tab;

    private ViewPager pager;

    private RecyclerView recyclerView;

    /**
     * Replaced by initData from a background thread, then read by the pager adapter; after the
     * scan, index 0 is always the literal "all" and the rest are folder paths.
     */
    private List<String> folderList = new ArrayList<>();

    /**
     * Every fragment the pager adapter creates is recorded here so onDestroy can call release on
     * each one.
     */
    private List<GalleryFragment> galleryFragments = new ArrayList<>();

    private TextView selectImageNum;

    private BannerNativeAD galleryAD;

    private FrameLayout nativeView;

    /**
     * Scratch copy of the latest batch passed to onHasSelected, cleared and refilled on each call.
     */
    private List<MediaItem> mediaItemList = new ArrayList<>();

    private int startActivtyType = COLLAGE_ACTIVITY;

    /**
     * Upper bound on how many photos uriList may hold; the 10 here is replaced in onCreate by the
     * extra, by MAX_IMAGE_SUM, or by 1 in single-pick mode.
     */
    private int selectSum = 10;

    private int magzineID = 0;

    private int templateNumber;

    private View okButtn;

    private View bottomBar;

    /**
     * Shared with each GallerySelectedListAdapter built here; removals always hit uriList and the
     * adapter at the same index so the strip and the list stay aligned.
     */
    private List<Uri> uriList = new ArrayList<>();

    private GallerySelectedListAdapter selectedListAdapter;

    /**
     * Set true 1500 ms after each onResume; until then onMyBackPressedHandle does not finish the
     * activity.
     */
    private boolean keyBack = false;

    private static final int CAMERA_PHOTO = 1213;

    /**
     * Read by deleteTemp and by the REQUEST_CAMERA result branch.
     */
    private Uri tempUri;
    /**
     * Target file for the external camera app; assigned in takePicture and reset to null when a
     * capture is cancelled.
     */
    private File outputImage;

    public static final int REQUEST_CAMERA = 6;

    private EventManager eventManager;

    /**
     * Builds a folder under the public DCIM directory named from the R.string.path text plus
     * "_Camera", creates it with parents when absent, and returns the File either way.
     */
    private File createSaveFolder() {

        File imgFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_DCIM) + File.separator + getString(R.string.path) + "_Camera");
        if(!imgFileDir.exists()){
            imgFileDir.mkdirs();
        }
        return imgFileDir;
    }

    /**
     * Makes the status_bar view visible and pads its top by the system status bar height, so the
     * title area is drawn below the system bar.
     */
    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();
        View statusBar = (FrameLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        statusBar.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }


    /**
     * Deletes the content entry behind tempUri through the ContentResolver when tempUri is set;
     * does nothing otherwise.
     */
    private void deleteTemp(){
        if(tempUri != null){
            getContentResolver().delete(tempUri, null, null);
        }
    }

    /**
     * Attached to the Next button whenever a photo joins uriList and detached when the list
     * empties; it turns the URIs into strings, logs the import, then launches the editor for the
     * current mode.
     */
    private View.OnClickListener clickOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores a rapid second tap so the editor is not launched twice.
            if (XClickUtil.isFastDoubleClick(v)) {
                return;
            }
            List<String> uriStringList = new ArrayList<>();
            for (Uri uri : uriList) {
                uriStringList.add(uri.toString());
            }

            // Logged with the count and mode before any branch runs, so it is sent even when
            // template mode rejects the count below.
            eventManager.startActivityImported(uriList.size(), startActivtyType);

            // The scrapbook editor reads the picked photos from the stored "Tag" entries, as the
            // media pickers leave them: a count, then one JSON entry per photo.
            if (startActivtyType == SCRAP_ACTIVITY) {
                UnlockChecker.putInt(GalleryActivity.this, "Tag", "gallery_video_info_number_key", uriList.size());
                for (int i = 0; i < uriList.size(); i++) {
                    ImageItemInfo info = new ImageItemInfo();
                    info.setPath(FileUtils.getRealPathFromURI(GalleryActivity.this, uriList.get(i)));
                    UnlockChecker.putString(GalleryActivity.this, "Tag", "gallery_select_video_info_key" + i, new Gson().toJson(info));
                }
            }
            
            // Collage mode passes the picks both as strings and as Parcelable URIs, and unlike
            // magazine mode it does not finish, so going back returns here with the picks intact.
            if (startActivtyType == COLLAGE_ACTIVITY) {


                Intent intent = new Intent(GalleryActivity.this, TemplateCollageActivity.class);
                intent.putStringArrayListExtra("uris", (ArrayList<String>) uriStringList);
                intent.putParcelableArrayListExtra("uriList", new ArrayList<>(uriList));
                intent.putExtra("image_Number", uriStringList.size());

                startActivity(intent);
            } else if (startActivtyType == MAGZINE_ACTIVITY) {

                Intent intent = new Intent(GalleryActivity.this, MagzineActivity.class);
                intent.putStringArrayListExtra("uris", (ArrayList<String>) uriStringList);
                intent.putExtra("magzine_id", magzineID);
                startActivity(intent);
                // Magazine mode closes the gallery after launching, so back from the editor does
                // not return here.
                finish();
            } else if (startActivtyType == SCRAP_ACTIVITY) {


                Intent intent = new Intent(GalleryActivity.this, ScrapBookActivity.class);
                intent.putStringArrayListExtra("uris", (ArrayList<String>) uriStringList);
                intent.putExtra("image_number", uriStringList.size());
                startActivity(intent);
            } else if (startActivtyType == COLLAGE_ACTIVITY_SELECT_TEMPLATE) {
                // Template mode needs exactly selectSum picks; for example with selectSum 4 and
                // three picks, nothing launches and a toast built from selected_left, 4 and
                // selected_right is shown instead.
                if (uriList.size() == selectSum) {


                    Intent intent = new Intent(GalleryActivity.this, TemplateCollageActivity.class);
                    intent.putStringArrayListExtra("uris", (ArrayList<String>) uriStringList);
                    intent.putParcelableArrayListExtra("uriList", new ArrayList<>(uriList));
                    intent.putExtra("image_Number", selectSum);
                    intent.putExtra("templateNumber", templateNumber);
                    intent.putExtra("isFunnyTemplate", true);
                    startActivity(intent);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CollageQuickApplication.context, getResources().getString(R.string.selected_left) +
                                    selectSum+
                                    getResources().getString(R.string.selected_right), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        }
    };

    /**
     * Returns the distinct parent folders of large-enough images, in order of each folder's newest
     * image, because rows arrive newest first and a folder is kept at its first appearance. For
     * example a DATA path ending in /DCIM/Camera/a.jpg yields the path up to /DCIM/Camera.
     */
    private List<String> findFolder() {

        List<String> folders = new ArrayList<>();
        String absolutePathOfImage = null;
        Uri uri;
        Cursor cursor;
        try {
            String[] projection = {MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DATA,
                    MediaStore.Images.Media.DATE_ADDED};

            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            // Only images whose SIZE column exceeds 100000 are counted, so folders holding only
            // smaller images get no tab.
            String whereClause = MediaStore.Images.Media.SIZE + ">?";

            String[] value = new String[]{"100000"};

            String orderBy = MediaStore.Images.Media.DATE_ADDED + " desc";

            cursor = getContentResolver().query(
                    uri,
                    projection,
                    whereClause,
                    value,
                    orderBy);

            if (cursor!=null){
                while (cursor.moveToNext()){
                    // Index 1 is the DATA column because of the projection order above; changing
                    // the projection would change what this reads.
                    absolutePathOfImage = cursor.getString(1);
                    // Requiring the last slash at index 1 or later skips paths with no slash or
                    // only a leading one, so the folder substring is never empty.
                    if (absolutePathOfImage!=null && absolutePathOfImage.lastIndexOf("/")>=1){

                        absolutePathOfImage = absolutePathOfImage.substring(0,absolutePathOfImage.lastIndexOf("/"));
                        if (!folders.contains(absolutePathOfImage)){
                            folders.add(absolutePathOfImage);
                        }
                    }

                }
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Move the first folder containing "DCIM" to the front
        int indexFolder = -1;
        for (String folder : folders) {
            if (folder.contains("DCIM")) {
                indexFolder = folders.indexOf(folder);
                break;
            }
        }
        // For example [A, B/DCIM/Camera, C] becomes [B/DCIM/Camera, A, C]; the match is
        // case-sensitive, and with no match the order is unchanged.
        if (indexFolder != -1) {
            folders.add(0, folders.remove(indexFolder));
        }

        return folders;
    }

    /**
     * Binds views and button listeners; runs from onCreate and again after a permission grant. The
     * delete handler uses recyclerView, which is only assigned later in showContentView.
     */
    private void iniActivity() {
        okButtn = findViewById(R.id.gallery_next);
        bottomBar = findViewById(R.id.gallery_bottom_bar);
        findViewById(R.id.btn_gallery_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestPermission returns false while it asks, so the first tap without
                // permission only prompts and the user has to tap again to open the camera.
                if (requestPermission(Manifest.permission.CAMERA)) {
                    // Opens the camera only while fewer than selectSum photos are collected;
                    // otherwise shows the limit toast.
                    if (uriList.size() < selectSum) {
                        try {
                            takePicture();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CollageQuickApplication.context, getResources().getString(R.string.selected_left) + "\t" +
                                        selectSum+
                                        "\t" +getResources().getString(R.string.selected_right), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

            }
        });
        TextView textView = (TextView) findViewById(R.id.app_logo_txt);
        selectImageNum =  (TextView) findViewById(R.id.gallery_num);
        TextView selectedText = (TextView) findViewById(R.id.tv_selected);

        // Loaded from the app's assets on each call; the other two labels use the font already
        // held by the application.
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Gotham.otf"));
        selectImageNum.setTypeface(CollageQuickApplication.TextFont);
        selectedText.setTypeface(CollageQuickApplication.TextFont);

        // Clears every pick and builds a fresh adapter over the same emptied list, with the same
        // remove-on-tap behaviour as in showContentView, then resets the count and lets
        // onHasNoSelected hide Next.
        findViewById(R.id.gallery_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uriList.size() > 0) {
                    uriList.clear();
                    selectedListAdapter = null;
                    selectedListAdapter = new GallerySelectedListAdapter(CollageQuickApplication.context, uriList);
                    selectedListAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Tapping a strip item removes it from uriList and the adapter at the
                            // same index, refreshes the count and calls onHasNoSelected, which
                            // acts only when the list is now empty.
                            if (uriList.size() > position) {
                                uriList.remove(position);
                                selectedListAdapter.removeData(position);
                                selectedListAdapter.setItemClickListener(this);
                                recyclerView.scrollToPosition(position - 1);
                                selectImageNum.setText("" + selectedListAdapter.getItemCount());
                                onHasNoSelected();
                            }
                        }
                    });
                    recyclerView.setAdapter(selectedListAdapter);
                    selectImageNum.setText("" + selectedListAdapter.getItemCount());
                    onHasNoSelected();
                }
            }
        });

        tab = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        pager = (ViewPager) findViewById(R.id.pager);
        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initAd(){
        nativeView = (FrameLayout) findViewById(R.id.admob_ad);
    }

    /**
     * The MediaStore scan runs off the main thread; showContentView touches views, so it is posted
     * back with runOnUiThread, and the pager has no pages until the scan finishes.
     */
    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                folderList = findFolder();
                // The "all" entry is inserted after the scan, so it is always the first tab ahead
                // of the DCIM folder moved to the front.
                folderList.add(0, "all");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showContentView();
                    }
                });

            }
        }).start();

    }

    /**
     * Returns early with no network or when the user is ad-free; otherwise shows nativeView and
     * loads a banner into it, with listener overrides that only call the base methods.
     */
    private void loadAdmobNormalAd(){
        if (!NetworkUtil.isNetworkAvailable(CollageQuickApplication.context)){
            return;
        }
        if (NetworkUtil.isAdFree(this)){
            return;
        }
        try {
            nativeView.setVisibility(View.VISIBLE);

            AdmobAdLoder admobAdLoder = AdLoaderFactory.getDefaultAdLoader();
            admobAdLoder.loadAdView(GalleryActivity.this,nativeView,SysConfig.admob_gallery_id);
            admobAdLoder.getAdView().setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires the folder pager to the tab strip and creates the selected-photo strip; it runs after
     * folderList is final because the adapter reads it directly.
     */
    private void showContentView() {

        TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tab.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.gallery_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CollageQuickApplication.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives uriList itself, so later additions to uriList are followed by
        // addData calls to show them.
        selectedListAdapter = new GallerySelectedListAdapter(CollageQuickApplication.context , uriList);
        selectedListAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (uriList.size() > position){
                    uriList.remove(position);
                    selectedListAdapter.removeData(position);
                    selectedListAdapter.setItemClickListener(this);
                    recyclerView.scrollToPosition(position - 1);
                    selectImageNum.setText("" + selectedListAdapter.getItemCount());
                    onHasNoSelected();
                }
            }
        });
        recyclerView.setAdapter(selectedListAdapter);
    }

    /**
     * One page per folderList entry; getCount and getPageTitle read folderList each time, so the
     * list must not change after the adapter is set.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return folderList.size();
        }

        @Override
        public Fragment getItem(int position) {

            // Each page starts with an empty preselection, multi-photo picking and no video,
            // whatever is already in uriList.
            MediaOptions options = new MediaOptions.Builder()
                    .canSelectMultiPhoto(true)
                    .canSelectMultiVideo(false)
                    .selectPhoto()
                    .setMediaListSelected(new ArrayList<>())
                    .build();

            // Each page gets its folder path, or "all" for the first page, plus the pick limit;
            // selectSum is already set from the Intent because this runs after onCreate returns.
            GalleryFragment fragment = GalleryFragment.newInstance(options, folderList.get(position),selectSum,null);
            galleryFragments.add(fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The title is the last path segment, so a folder ending in /DCIM/Camera is titled
            // Camera; "all" has no slash, lastIndexOf gives -1, and the whole word is kept.
            String folderName = folderList.get(position);
            folderName = folderName.substring(folderName.lastIndexOf("/") + 1, folderName.length());
            return folderName;
        }
    }

    /**
     * Marks the event manager as taking a picture, creates DCIM_<current millis>.jpg in the save
     * folder, wraps it in a FileProvider URI so the camera app may write it, and starts capture
     * under CAMERA_PHOTO. Any failure is only logged.
     */
    private void takePicture() {
        eventManager.isTakePicture = true;
        try {
            File saveFolder = createSaveFolder();
            outputImage = new File(saveFolder, "DCIM_" + new Date().getTime() + ".jpg");

            Uri uri = FileProvider.getUriForFile(getApplicationContext(), CollageQuickApplication.context.getPackageName() + ".fileprovider",
                    outputImage);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent,CAMERA_PHOTO);
        } catch (Exception e){
            e.printStackTrace();
            Log.e("takePicture", "msg=" + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case CAMERA_PHOTO:
                    if (outputImage!=null) {
                        outputImage.getAbsolutePath();
                        // The media scanner broadcast indexes the new file so it can show up in
                        // the MediaStore-backed folder pages.
                        final Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        // The URI added to uriList is a file URI built from outputImage, not the
                        // FileProvider URI handed to the camera.
                        final Uri uri = Uri.fromFile(outputImage);
                        scanner.setData(uri);
                        sendBroadcast(scanner);
                        // The list and strip are updated 200 ms later on the UI thread, and the
                        // Next button is shown and wired at the same time.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                okButtn.setVisibility(View.VISIBLE);
                                okButtn.setOnClickListener(clickOkListener);
                                uriList.add(uri);
                                // lastIndex points at the photo just appended: 0 for one item, 2
                                // for three. That index is what addData and scrollToPosition
                                // expect.
                                int lastIndex = 0;
                                if (uriList != null && uriList.size() > 1) {
                                    lastIndex = uriList.size() - 1;
                                }
                                selectedListAdapter.addData(lastIndex);
                                recyclerView.scrollToPosition(lastIndex);
                                selectImageNum.setText("" + selectedListAdapter.getItemCount());
                            }
                        }, 200);
                    }
                    break;
                case REQUEST_CAMERA:
                    // Adds tempUri as the newest pick only when the strip adapter exists and
                    // tempUri is set.
                    if (selectedListAdapter!=null&&tempUri!=null){
                        okButtn.setVisibility(View.VISIBLE);
                        okButtn.setOnClickListener(clickOkListener);
                        uriList.add(tempUri);
                        selectedListAdapter.addData(uriList.size()-1);
                        recyclerView.scrollToPosition(uriList.size()-1);
                        selectImageNum.setText("" + selectedListAdapter.getItemCount());
                    }
                    break;
            }
        }else if (resultCode == RESULT_CANCELED){
            if(outputImage != null && outputImage.exists()) {
                long size = outputImage.length();
                if(size == 0) {
                    outputImage.delete();
                }
            }
            outputImage = null;
        }
    }

    @Override
    public void onBackStackChanged() {


    }



    /**
     * iniActivity must run before initData, since showContentView uses the pager and tab found
     * there; the Intent extras are read before the posted showContentView can run, so the pages
     * see the final selectSum.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        eventManager = EventManager.getEventManagerInstance();
        iniActivity();
        initData();

        Intent intent = getIntent();
        if (intent!=null){
            startActivtyType = intent.getIntExtra(START_ACTIVITY_KEY,COLLAGE_ACTIVITY);
            // A missing limit extra falls back to MAX_IMAGE_SUM, so selectSum becomes 20.
            selectSum = intent.getIntExtra(MAX_SELECT_PIC_KEY,MAX_IMAGE_SUM);

            if (startActivtyType == MAGZINE_ACTIVITY){
                magzineID = intent.getIntExtra(SELECT_ID_KEY,0);
            }else if (startActivtyType == SELECT_SINGLE){
                // Single-pick mode forces a limit of 1 whatever the extra says.
                selectSum = 1;
            }else if (startActivtyType ==COLLAGE_ACTIVITY_SELECT_TEMPLATE){
                selectSum = intent.getIntExtra(MAX_SELECT_PIC_KEY,MAX_IMAGE_SUM);
                templateNumber = intent.getIntExtra(TEMPLATE_NUMBER_KEY,0);
            }

        }

        // Single-pick mode has no bottom bar, so it is hidden and the pager's bottom margin set to
        // 0 to fill the freed space.
        if (startActivtyType == SELECT_SINGLE){
            bottomBar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams pagerLayoutParam = (RelativeLayout.LayoutParams) pager.getLayoutParams();
            pagerLayoutParam.bottomMargin = 0;
            pager.setLayoutParams(pagerLayoutParam);
        }

        // Only finds the ad container here; onResume then hides it because galleryAD is null.
        initAd();
    }

    /**
     * Clears the shared icon bitmap pool and calls release on every page fragment the adapter
     * created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        IconBitmapPool.getSingleton().clear();
        if (galleryFragments!=null && galleryFragments.size()>0){
            for (GalleryFragment fragment : galleryFragments){
                if (fragment!=null){
                    fragment.release();
                }
            }
        }

    }

    /**
     * Makes the bottom bar visible, then adds the batch only while uriList holds fewer than
     * selectSum entries; at the limit nothing is added and a toast names the limit.
     */
    @Override
    public void onHasSelected(final List<MediaItem> selectedItems) {
        bottomBar.setVisibility(View.VISIBLE);
        if(uriList.size() < selectSum){
            mediaItemList.clear();
            for (MediaItem item : selectedItems){
                mediaItemList.add(item);
            }
            if (mediaItemList.size() > 0) {

                // Single-pick mode returns the first item's URI string under
                // SELECT_SINGLE_RESULT_URI_KEY and closes. If the item or its URI is null, the
                // activity stays open with no result set.
                if (startActivtyType == SELECT_SINGLE) {

                    Intent intent = new Intent();
                    MediaItem item = mediaItemList.get(0);
                    if (item != null && item.getUriOrigin() != null) {
                        intent.putExtra(SELECT_SINGLE_RESULT_URI_KEY,
                                item.getUriOrigin().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    // Multi-pick modes wire and show Next, append each item's original URI, and
                    // pass addData the index of the last appended URI.
                    okButtn.setOnClickListener(clickOkListener);
                    okButtn.setVisibility(View.VISIBLE);
                    if (selectedListAdapter!=null) {
                        for (MediaItem item : mediaItemList) {
                            uriList.add(item.getUriOrigin());
                        }
                        selectedListAdapter.addData(uriList.size()-1);
                        recyclerView.scrollToPosition(uriList.size()-1);
                        selectImageNum.setText("" + selectedListAdapter.getItemCount());
                    }
                }

            }
            // Moves the tab strip's dot marker to the page currently shown and redraws it.
            tab.setDotsPosition(pager.getCurrentItem());
            tab.invalidate();
        }else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CollageQuickApplication.context, getResources().getString(R.string.selected_left) + "\t" +
                            selectSum+
                            "\t" +getResources().getString(R.string.selected_right), Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    /**
     * Acts only when uriList is empty: Next is hidden and loses its listener, and -1 clears the
     * tab dot marker.
     */
    @Override
    public void onHasNoSelected() {
        if (uriList.size() == 0){
            okButtn.setOnClickListener(null);
            okButtn.setVisibility(View.GONE);
            tab.setDotsPosition(-1);
            tab.invalidate();
        }
    }

    @Override
    public void onSuccess(MediaItem m) {
    }

    /**
     * Returns false in both cases; the activity finishes only once keyBack has been set by the
     * onResume timer.
     */
    @Override
    protected boolean onMyBackPressedHandle() {

        if(keyBack){
            finish();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (galleryAD!=null){
            galleryAD.onPause();
        }


    }

    /**
     * A grant reruns iniActivity through the handler, rebinding the views and listeners; a denial
     * or an empty result finishes the activity. The case then falls through to default, which only
     * breaks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case EXTERNAL_STORAGE_REQ_CODE: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            iniActivity();
                        }
                    });
                }else {
                    finish();
                }
            }
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Redraws the strip when the activity comes back to the foreground with photos still
        // selected, for example after returning from the collage editor.
        if (uriList.size()>0) selectedListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (galleryAD!=null){
            galleryAD.onResume();
        }else {
            nativeView.setVisibility(View.GONE);
        }

        // Arms back-key finishing 1500 ms after each resume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                keyBack = true;
            }
        },1500);


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns true only when the permission is already granted; otherwise both branches make the
     * same request under EXTERNAL_STORAGE_REQ_CODE and return false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean requestPermission(String permission) {
        int permissionState = ContextCompat.checkSelfPermission(this,
                permission);
        if(permissionState != PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,permission)){
                ActivityCompat.requestPermissions(this,new String[]{permission},EXTERNAL_STORAGE_REQ_CODE);
            }else{
                ActivityCompat.requestPermissions(this,new String[]{permission},EXTERNAL_STORAGE_REQ_CODE);
            }
            return false;
        }else{
            return true;
        }
    }
}
