/*
 * Lets the user pick one local audio track, from all music, favorites, a storage folder or the
 * system file picker, or by searching by name, and preview it in the embedded controller view.
 * onCreate runs initView, initData and initListener in that order, because each step uses the
 * fields the one before it set. Every library query goes through MusicLibraryModel with a callback
 * that posts its list through the handler before an adapter is touched. The flags isCollect,
 * isFolder and isRecording, together with folderName, decide which list onResume reloads through
 * findMusic. A confirmed track is stored as a MusicRes in FindOnlineMusicActivity's static field,
 * and the activity then finishes with result code 1.
 */
package mobi.alriro.collagequick.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.sysadslib.lib.MaxAdManger;

import com.fentalix.onlinemusic.FindOnlineMusicActivity;
import com.fentalix.onlinemusic.MusicConfig;
import com.fentalix.onlinemusic.localmusic.GridSpacingItemDecoration;
import com.fentalix.onlinemusic.localmusic.models.Music;
import com.fentalix.onlinemusic.localmusic.models.MusicLibraryModel;

import util.StatusBarUtil;
import util.DensityUtils;

import billing.BillingController;

import java.io.File;
import java.util.List;

import mobi.alriro.collagequick.MusicControllerView;
import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.adapter.FolderAdapter;
import mobi.alriro.collagequick.activity.adapter.MusicAdapter;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

/**
 * Extends FragmentActivityTemplate, and overrides its setTitleLocation and onMyBackPressedHandle
 * hooks further down.
 */
public class LocalMusicActivity extends FragmentActivityTemplate {

    private RecyclerView musicList;
    private RecyclerView musicFolderList;
    private View back;
    private FrameLayout adView;
    private String bannerAD;
    private View listTitle;
    private TextView listTitleTV;
    private EditText editText;
    private View clearBtn;
    private View cancel;
    private View collect;
    private View folder;
    private View system;
    private View searchMusicLayout;
    private View selectLayout;
    private RecyclerView searchMusicList;
    private MusicAdapter musicAdapter;
    private FolderAdapter folderAdapter;
    private MusicAdapter searchMusicAdapter;
    private LinearLayoutManager musicListLayoutManager;
    private LinearLayoutManager searchMusicListLayoutManager;
    private InputMethodManager inputMethodManager;
    /**
     * Created when the activity is constructed. Each async query callback posts through it, so
     * adapters are only updated from the handler's thread.
     */
    private Handler handler = new Handler();
    private MusicLibraryModel musicLibraryModel;
    /**
     * findMusic reads these mode flags in priority order. The collect and folder click handlers
     * clear each other's flag, so at most one of those two is set by them.
     */
    private boolean isCollect;
    private boolean isFolder;
    /**
     * findMusic checks this flag before any other. Both tab click handlers reset it to false.
     */
    private boolean isRecording;
    /**
     * Folder path relative to the external storage root, set when a folder is tapped. It is
     * cleared when the title returns the user to the folder grid, so findMusic then shows the grid
     * instead of that folder.
     */
    private String folderName;
    private ImageView collectImg;
    private ImageView folderImg;
    private ImageView systemImg;
    private ImageView albumsDown;
    private MusicControllerView musicControllerView;

    //data
    private void  initData(){

        // musicAdapter and searchMusicAdapter are separate instances, so search results never
        // replace the main list's contents or its highlighted row.
        musicLibraryModel = new MusicLibraryModel(this);
        musicAdapter = new MusicAdapter();
        searchMusicAdapter = new MusicAdapter();
        musicListLayoutManager = new LinearLayoutManager(LocalMusicActivity.this);
        setupRecyclerView(musicList, musicAdapter, musicListLayoutManager);

        folderAdapter = new FolderAdapter();
        // Three-column folder grid. The 20dp item spacing is converted to pixels for the current
        // screen density.
        GridLayoutManager folderGridLayoutManager = new GridLayoutManager(LocalMusicActivity.this, 3);
        setupRecyclerView(musicFolderList, folderAdapter, folderGridLayoutManager);
        musicFolderList.addItemDecoration(new GridSpacingItemDecoration(DensityUtils.dp2px(this, 20.0F)));

        searchMusicListLayoutManager = new LinearLayoutManager(LocalMusicActivity.this);
        setupRecyclerView(searchMusicList, searchMusicAdapter, searchMusicListLayoutManager);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


        bannerAD = MusicConfig.MaxBannerAD;


        // VIP users get the ad container hidden and no ad request. Everyone else goes through
        // loadAD.
        if (BillingController.getInstance().isVipUser()) {
            findViewById(R.id.rl_ad).setVisibility(View.GONE);
        } else {
            loadAD();
        }

    }

    /**
     * Looks up every view field. It must run before initData and initListener, which dereference
     * these fields without null checks.
     */
    private void initView(){
        musicList = findViewById(R.id.music_list);
        musicFolderList = findViewById(R.id.folder_list);
        back = findViewById(R.id.img_back);
        adView =  findViewById(R.id.rl_ad);
        listTitle = findViewById(R.id.list_title);
        listTitleTV = findViewById(R.id.list_title_tv);
        editText = findViewById(R.id.edit_text);
        editText.setTextColor(Color.parseColor("#FFFFFF"));
        // The field starts non-focusable, so the first tap reaches the click listener instead of
        // focusing it. That listener turns focus on, which triggers the focus listener that enters
        // search mode.
        editText.setFocusable(false);
        clearBtn = findViewById(R.id.clear_btn);
        cancel = findViewById(R.id.cancel);
        collect = findViewById(R.id.collect);
        folder = findViewById(R.id.folder);
        system = findViewById(R.id.system);
        collectImg = findViewById(R.id.collect_img);
        folderImg = findViewById(R.id.folder_img);
        systemImg = findViewById(R.id.system_img);
        albumsDown = findViewById(R.id.albums_down);

        searchMusicLayout = findViewById(R.id.search_music_layout);
        searchMusicList = findViewById(R.id.search_music_list);
        selectLayout = findViewById(R.id.select_layout);
        musicControllerView = findViewById(R.id.music_controller_view);



    }

    private void initListener() {
        // Both adapters ask the one shared controller view whether it is playing, so row play
        // icons in either list reflect the same player.
        musicAdapter.setGetPlayStatusListener(new MusicAdapter.GetPlayStatusListener() {
            @Override
            public boolean isPlaying() {
                return musicControllerView.isPlaying();
            }
        });
        searchMusicAdapter.setGetPlayStatusListener(new MusicAdapter.GetPlayStatusListener() {
            @Override
            public boolean isPlaying() {
                return musicControllerView.isPlaying();
            }
        });

        musicControllerView.setOnClickListener(v -> {

        });

        // Finishes first, then stops playback, so nothing keeps playing after leaving with the
        // back button.
        back.setOnClickListener(v -> {
            finish();
            musicControllerView.stop();
        });
        cancel.setOnClickListener(v -> {
            // Restore default state
            selectLayout.setVisibility(View.VISIBLE);
            searchMusicLayout.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.requestFocus();
            editText.clearFocus();
            // Clearing non-empty text fires the watcher below, which pauses playback and empties
            // the search adapter.
            editText.getText().clear();
            collect.setSelected(false);
            folder.setSelected(false);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            setSelectedState(folder, folderImg, isFolder);
            setSelectedState(collect, collectImg, isCollect);

            // Find the playing music position
            Music music = null;
            if (musicControllerView != null)
                music = musicControllerView.getPlayingMusic();

            // Re-syncs the main list's highlighted row with whatever track may have been started
            // from search results. Example: selectedPosition 2 with the playing track at index 5
            // redraws rows 2 and 5. If the track is absent, index is -1 and only row 2 is redrawn.
            // If both are equal, nothing changes.
            int position = -1;
            List<Music> musicList = musicAdapter.getMusicList();
            if (musicList != null) {
                position = musicAdapter.selectedPosition;

                int index = -1;
                for (int i = 0; i < musicList.size(); i++) {
                    if (musicList.get(i).equals(music)) {
                        index = i;
                        break;
                    }
                }

                if (position == index)
                    return;

                musicAdapter.selectedPosition = index;
                if (position != -1)
                    musicAdapter.notifyItemChanged(position);
                if (index != -1)
                    musicAdapter.notifyItemChanged(index);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            // Length is captured before every edit, so onTextChanged pauses playback only when the
            // length changes. Replacing one character with another of the same length leaves it
            // playing.
            int textLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textLength != s.length()) {
                    musicControllerView.pauseMusic();
                }
                // A name query starts on every non-empty change. An empty field clears the results
                // instead of querying.
                if (!TextUtils.isEmpty(s)) {
                    findMusicByName(s.toString());
                } else {
                    searchMusicAdapter.clearMusicList();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.GONE);
                }
            }
        });
        editText.setOnClickListener(v -> {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            inputMethodManager.showSoftInput(editText, 0);
        });

        // The search key reruns the query for the current text and hides the keyboard. Returning
        // true consumes that action, and any other action returns false so the default handling
        // still happens.
        editText.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        // Gaining focus enters search mode and empties stale results. Losing focus does nothing
        // here; only cancel restores the normal layout.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (musicControllerView != null)
                    musicControllerView.pauseMusic();
                selectLayout.setVisibility(View.GONE);
                searchMusicLayout.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                searchMusicAdapter.clearMusicList();
            }
        });

        clearBtn.setOnClickListener(v -> {
            editText.getText().clear();
            searchMusicAdapter.clearMusicList();
            if (musicControllerView != null)
                musicControllerView.pauseMusic();
        });

        // Toggles the favorites tab. If that toggle leaves collect, folder and system images all
        // unselected, ifNoNeedFindAllMusic has already started loading all music, so the title
        // reverts to "all" and isCollect stays false. Example: clicking collect while it is
        // highlighted clears it, loads all music and shows "all".
        collect.setOnClickListener(v -> {
            isRecording = false;
            isFolder = false;
            setSelectedState(collect, collectImg, !collectImg.isSelected());
            setSelectedState(folder, folderImg, false);
            setVisibleState(View.VISIBLE, View.GONE, View.GONE);
            listTitleTV.setText(getText(R.string.collect));
            if (ifNoNeedFindAllMusic()) {
                findFavoriteMusicList();
                isCollect = true;
            } else {
                listTitleTV.setText(getText(R.string.all));
                isCollect = false;
            }
            if (musicControllerView != null)
                musicControllerView.pauseMusic();
        });

        // Toggles the folder tab, showing the folder grid with the arrow rotated 180. Toggling it
        // off switches back to the plain list, which ifNoNeedFindAllMusic has started filling with
        // all music.
        folder.setOnClickListener(v -> {
            isCollect = false;
            isRecording = false;
            setSelectedState(folder, folderImg, !folderImg.isSelected());
            setSelectedState(collect, collectImg, false);
            setVisibleState(View.GONE, View.VISIBLE, View.VISIBLE);
            listTitleTV.setText(getText(R.string.folder));
            albumsDown.setRotation(180);
            if (ifNoNeedFindAllMusic()) {
                findMusicFolders();
                isFolder = true;
            } else {
                setVisibleState(View.VISIBLE, View.GONE, View.GONE);
                listTitleTV.setText(getText(R.string.all));
                isFolder = false;
            }
            if (musicControllerView != null)
                musicControllerView.pauseMusic();
        });

        // Opens any app that can pick an openable audio file. Request code 1 is handled in
        // onActivityResult. If no app handles the intent, startActivityForResult throws and a
        // toast is shown instead.
        system.setOnClickListener(v -> {
            if (musicControllerView != null)
                musicControllerView.pauseMusic();
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Please install a File Manager！", Toast.LENGTH_SHORT).show();
            }
        });
        // Favorite toggles are saved asynchronously. Playing a row reveals the controller, which
        // stays hidden until a track is first played.
        musicAdapter.setListener(new MusicAdapter.MusicLocalListener() {
            @Override
            public void cancelFavoriteMusic(Music music) {
                musicLibraryModel.cancelFavoriteMusicAsync(music);
            }

            @Override
            public void favoriteMusic(Music music) {
                musicLibraryModel.insertFavoriteMusicAsync(music);
            }

            @Override
            public void playMusic(Music music) {
                musicControllerView.setVisibility(View.VISIBLE);
                musicControllerView.playMusic(music);
            }
        });
        searchMusicAdapter.setListener(new MusicAdapter.MusicLocalListener() {
            @Override
            public void cancelFavoriteMusic(Music music) {
                musicLibraryModel.cancelFavoriteMusicAsync(music);
            }

            @Override
            public void favoriteMusic(Music music) {
                musicLibraryModel.insertFavoriteMusicAsync(music);
            }

            @Override
            public void playMusic(Music music) {
                musicControllerView.setVisibility(View.VISIBLE);
                musicControllerView.playMusic(music);
                // The search list also hides the keyboard when a row is played.
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        // Tapping a folder remembers its path and shows that folder's songs in place of the grid.
        // The arrow stays visible, and rotation 360 looks the same as 0, undoing the grid's 180.
        folderAdapter.setFolderListener(folderPath -> {
            folderName = folderPath;
            setVisibleState(View.VISIBLE, View.GONE, View.VISIBLE);
            listTitleTV.setText(folderPath);
            albumsDown.setRotation(360);
            findMusicByFolder(folderPath);
        });
        listTitle.setOnClickListener(v -> {
            // contentEquals compares text content whatever CharSequence type the title holds. Any
            // title other than the folder label, including "all" or a folder path, switches to the
            // folder grid. When the grid is already shown, the tap does nothing.
            if (!getString(R.string.folder).contentEquals(listTitleTV.getText())) {
                albumsDown.setRotation(180);
                listTitleTV.setText(getString(R.string.folder));
                setVisibleState(View.GONE, View.VISIBLE, View.VISIBLE);
                findMusicFolders();
                if (musicControllerView != null)
                    musicControllerView.pauseMusic();
                folderName = null;
            }
        });
        // Called when a previewed track is confirmed. It records the track as recent and builds a
        // MusicRes spanning the whole track, from 0 to its duration. The MusicRes is handed over
        // through the static field, and the activity finishes with result code 1, which is not
        // RESULT_OK (-1).
        musicControllerView.setListener(music -> {
            // The used song goes into the history (recently used) of the music database.
            musicLibraryModel.insertRecentMusicAsync(music);
            MusicRes musicRes = new MusicRes();
            musicRes.setMusicName(music.getTitle());
            musicRes.setMusicNativePath(music.getLocalPath());
            musicRes.setMusicAuthor(music.getArtist());
            musicRes.setStartTime(0);
            musicRes.setEndTime(music.getDuration());
            FindOnlineMusicActivity.musicRes = musicRes;
            Intent intent = new Intent();
            setResult(1, intent);
            finish();
            musicControllerView.stop();
        });
        // The adapter is chosen each time the controller asks, so it follows switches in and out
        // of search mode.
        musicControllerView.setGetMusicControllerListener(() -> {
            //The select layout is hidden while searching, so the search list is used
            if (selectLayout.getVisibility() == View.GONE) {
                return searchMusicAdapter;
            } else {
                return musicAdapter;
            }
        });

    }



    /**
     * Has a side effect. When no tab image is selected, it starts loading all music and returns
     * false. Otherwise it returns true, and the caller loads its own list.
     */
    private boolean ifNoNeedFindAllMusic() {
        if (!collectImg.isSelected() && !folderImg.isSelected() && !systemImg.isSelected()) {
            findAllMusic();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Keeps the image and its container in the same selected state. Later clicks read the image's
     * state to decide the toggle.
     */
    private void setSelectedState(View view, ImageView image, boolean isSelected) {
        image.setSelected(isSelected);
        view.setSelected(isSelected);
    }

    /**
     * Sets, in one call, the visibility of the song list, the folder grid and the dropdown arrow.
     */
    private void setVisibleState(int listVisibility, int folderVisibility, int arrowVisibility) {
        musicList.setVisibility(listVisibility);
        musicFolderList.setVisibility(folderVisibility);
        albumsDown.setVisibility(arrowVisibility);
    }


    /**
     * Reloads the list for the current mode in this order: recordings, favorites, an opened
     * folder, the folder grid, then all music. Example: isFolder true with folderName "Music"
     * reloads that folder's songs; with folderName null it shows the grid.
     */
    private void findMusic() {
        if (isRecording) {
            // This is the only branch that shows the progress dialog. findLocalRecordings
            // dismisses it in its callback.
            showProcessDialog();
            findLocalRecordings();
        } else if (isCollect) {
            findFavoriteMusicList();
        } else if (isFolder && !TextUtils.isEmpty(folderName)) {
            findMusicByFolder(folderName);
        } else if (isFolder) {
            findMusicFolders();
        } else {
            findAllMusic();
        }

    }


    /**
     * Runs when the search key is pressed. Empty text clears the results instead of querying.
     */
    private void performSearch() {
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            findMusicByName(editText.getText().toString());
        } else {
            searchMusicAdapter.clearMusicList();
        }
    }


    /**
     * This overload always creates a new LinearLayoutManager. initData uses the three-argument
     * form so it can keep its layout managers for scrolling.
     */
    private void setupRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }


    private void setupRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }



    /**
     * Handles the file picker started with request code 1. The chosen Uri is resolved to Music
     * asynchronously, and only the first entry is used. It is handed back the same way as a
     * confirmed preview, but the controller is not stopped here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                Uri result = data.getData();
                if (result != null && musicLibraryModel != null) {
                    musicLibraryModel.findMusicByUriAsync(result, (List<Music> musics) -> {
                        Music music = musics.get(0);
                        // A null first entry leaves the activity open with no result set.
                        if (music == null) {
                            return;
                        }
                        musicLibraryModel.insertRecentMusicAsync(music);

                        MusicRes musicRes = new MusicRes();
                        musicRes.setMusicName(music.getTitle());
                        musicRes.setMusicNativePath(music.getLocalPath());
                        musicRes.setMusicAuthor(music.getArtist());
                        musicRes.setStartTime(0);
                        musicRes.setEndTime(music.getDuration());
                        FindOnlineMusicActivity.musicRes = musicRes;

                        Intent intent = new Intent();
                        setResult(1, intent);
                        finish();
                    });
                }
            }
        }
    }

    /**
     * The folder list is posted to the handler before it reaches the grid adapter.
     */
    private void findMusicFolders() {
        musicLibraryModel.findMusicFoldersAsync(musicFolders ->
                handler.post(() -> folderAdapter.setFolderList(musicFolders))
        );
    }

    private void findMusicByFolder(String folder) {
        // The folder is resolved against the external storage root. For example, "Music" becomes
        // the root path, then File.separator, then "Music".
        musicLibraryModel.findMusicByFolderAsync(Environment.getExternalStorageDirectory() + File.separator + folder,
                list -> handler.post(() -> {
                    resetMusicList(list, musicAdapter);
                    if (!list.isEmpty())
                        scrollToTop();
                })
        );
    }

    private void findAllMusic() {
        musicLibraryModel.findAllMusicAsync(list -> handler.post(() -> {
            resetMusicList(list, musicAdapter);

            if (!list.isEmpty())
                scrollToTop();
        }));
    }

    /**
     * Computes the highlighted row before setting the new list, matching by Music.equals against
     * the playing track. Example: the playing track at index 3 gives selectedPosition 3; no
     * playing track, or one missing from the list, gives -1.
     */
    private void resetMusicList(List<Music> list, MusicAdapter adapter) {
        Music music = null;
        if (musicControllerView != null)
            music = musicControllerView.getPlayingMusic();

        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(music)) {
                index = i;
                break;
            }
        }

        adapter.selectedPosition = index;
        adapter.setMusicList(list);
    }

    private void findLocalRecordings() {
        musicLibraryModel.findLocalRecordingsAsync(list -> handler.post(() -> {
            resetMusicList(list, musicAdapter);
            // Closes the dialog that findMusic opened before starting this query.
            dismissProcessDialog();

            if (!list.isEmpty())
                scrollToTop();
        }));
    }

    /**
     * Ignores empty names. Results scroll the search list's own layout manager back to the top,
     * not the main list's.
     */
    private void findMusicByName(String name) {
        if (TextUtils.isEmpty(name))
            return;

        musicLibraryModel.findMusicByNameAsync(name, list -> handler.post(() -> {
            resetMusicList(list, searchMusicAdapter);

            if (!list.isEmpty() && searchMusicListLayoutManager != null)
                searchMusicListLayoutManager.scrollToPositionWithOffset(0, 0);
        }));
    }

    private void findFavoriteMusicList() {
        musicLibraryModel.findFavoriteMusicListAsync(list -> handler.post(() -> {
            resetMusicList(list, musicAdapter);

            if (!list.isEmpty())
                scrollToTop();
        }));
    }

    /**
     * Runs after onCreate and on every return to the foreground, so the current mode's list is
     * reloaded each time, for example after the file picker closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        findMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (musicControllerView != null)
            musicControllerView.pauseMusic();
    }

    public interface GetMusicControllerListener {
        MusicControllerView.MusicControllerListener getMusicControllerListener();
    }

    /**
     * The order of the three init calls matters: views, then adapters and data, then listeners
     * that use both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);
        initView();
        initData();
        initListener();

    }

    /**
     * Releases the controller's player when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicControllerView != null)
            musicControllerView.release();
    }

    /**
     * Shows the status bar placeholder and pads it by the system status bar height, so the content
     * below starts under the system bar.
     */
    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();
        FrameLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        statusBar.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }

    /**
     * Stops playback before the template handles the back press, then returns true to it.
     */
    @Override
    protected boolean onMyBackPressedHandle() {
        if (musicControllerView != null)
            musicControllerView.stop();
        return true;
    }


    /**
     * A missing MaxAdManger instance means no ad is loaded. The first callback given to the native
     * ad call starts a banner load into the same container, and the banner's callback hides the
     * container. The second callback shows the container. Each callback checks isDestroyed, so one
     * that arrives late leaves a destroyed activity's views untouched.
     */
    private void loadAD() {
        MaxAdManger instance = MaxAdManger.getInstance();
        if (instance == null) return;


        instance.loadMaxEditNativeAd(adView, this, () -> instance.loadMaxBannerAd(bannerAD, adView, -1, -1, getResources().getColor(R.color.vlogu_ad_bg_color), () -> {
            if (!isDestroyed()) {
                adView.setVisibility(View.GONE);
            }

        }), () -> {
            if (!isDestroyed()) {
                adView.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Scrolls only the main song list. Search results use searchMusicListLayoutManager instead.
     */
    private void scrollToTop() {
        if (musicListLayoutManager != null)
            musicListLayoutManager.scrollToPositionWithOffset(0, 0);
    }

}
