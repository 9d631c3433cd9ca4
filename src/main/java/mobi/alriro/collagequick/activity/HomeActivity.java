package mobi.alriro.collagequick.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import biz.renvania.directuslib.directus.DirectusClient;
import biz.renvania.directuslib.directus.model.HomePageContent;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.directuslib.directus.repository.HomeContentRepository;
import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.adapter.HomePosterCardAdapter;
import mobi.alriro.collagequick.activity.fragment.AiToolsBottomSheetFragment;
import mobi.alriro.collagequick.activity.fragment.PosterListBottomSheetFragment;
import mobi.alriro.collagequick.activity.fragment.TemplatesFragment;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.album.PhotoManageActivity;
import mobi.alriro.collagequick.mementos.ProjectDraftX;
import mobi.alriro.collagequick.mementos.ProjectDraftXHolder;
import mobi.alriro.collagequick.mementos.ui.ProjectsFragment;
import mobi.alriro.collagequick.resource.CurrentPuzzleResHolder;
import mobi.alriro.collagequick.resource.OnLinePuzzleRes;
import mobi.alriro.collagequick.resource.PosterConverter;
import mobi.alriro.collagequick.tracks.DisposeTack;

/**
 * Entry activity: the home screen. It shows the start page, the home buttons (collage, single-photo
 * edit, batch edit, slices, scrapbook, slideshow, magazine, sticker store, templates, my projects,
 * AI tools, settings) and the CMS sections of the home
 * page, and takes what its fragments hand back: a poster, a draft, a restore folder, an AI tool.
 */
public class HomeActivity extends AppCompatActivity implements AiToolsBottomSheetFragment.OnAiToolClickListener {

    private static final String TAG = "HomeActivity";

    /** Request code of the storage/media permission asked before a new collage. */
    public static final int REQUEST_PERMISSION_COLLAGE = 1;
    /** Request code of the storage/media permission asked before restoring drafts. */
    public static final int REQUEST_PERMISSION_RESTORE = 17;
    /** Request code of the folder picker ProjectsFragment opens to restore drafts from. */
    public static final int REQUEST_RESTORE_FOLDER = 19;

    /** The CMS page whose sections the home lists, and the CMS address (TemplatesFragment's). */
    private static final String HOME_PAGE_ID = "quick grid templates home";
    private static final String DIRECTUS_BASE_URL = "https://material.example/";

    /** One background runner for the draft list work of the hosted fragments. */
    private final DisposeTack disposeTack = new DisposeTack();

    /** The projects page while it is shown; it gets the restore folder and permission answers. */
    private ProjectsFragment projectsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (savedInstanceState == null) {
            // StartPageFragment is a framework fragment, so it goes through the framework manager.
            getFragmentManager().beginTransaction()
                    .add(R.id.home_start_page, new StartPageFragment()).commit();
        } else {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ProjectsFragment) {
                    projectsFragment = (ProjectsFragment) fragment;
                }
            }
        }
        findViewById(R.id.btn_home_collage).setOnClickListener(v -> {
            if (requestPermission(REQUEST_PERMISSION_COLLAGE)) {
                clickCollage();
            }
        });
        // The editor's own modes that the picker or the editor reads from the intent: one photo
        // edited alone (the picker hands a tapped photo straight to the editor), several photos
        // edited one project each (flag 18 shows the picker's batch toggle), and slices (the
        // editor opens empty; its scratch bar asks the picker for the photos).
        findViewById(R.id.btn_home_edit).setOnClickListener(v ->
                startActivity(new Intent(this, MediaManageActivity.class)
                        .putExtra(GalleryActivity.SINGLE_EDIT_MODE_KEY, true)));
        findViewById(R.id.btn_home_batch).setOnClickListener(v ->
                startActivity(new Intent(this, MediaManageActivity.class).putExtra("gallery_type_key", 18)));
        findViewById(R.id.btn_home_slices).setOnClickListener(v ->
                startActivity(new Intent(this, CollageActivityX.class)
                        .putExtra(GalleryActivity.SCRATCH_MODE_KEY, true)));
        findViewById(R.id.btn_home_scrapbook).setOnClickListener(v ->
                startActivity(new Intent(this, MediaManageActivity.class)
                        .putExtra("gallery_type_key", MediaManageActivity.SCRAP_BOOK_ACTIVITY)));
        // A slideshow holds at most 100 pictures (SlideActivity's limit).
        findViewById(R.id.btn_home_slideshow).setOnClickListener(v ->
                startActivity(new Intent(this, PhotoManageActivity.class)
                        .putExtra("gallery_type_key", PhotoManageActivity.SLIDE_ACTIVITY)
                        .putExtra("max_select_pic_key", 100)));
        // The magazine templates by group (NewSelectMagazineActivity, on the media picker and the
        // editor's magazine mode); the widget's template shortcut keeps the older SelectMagzineActivity.
        findViewById(R.id.btn_home_magazine).setOnClickListener(v ->
                startActivity(new Intent(this, NewSelectMagazineActivity.class)));
        // The sticker store: a pack picked there opens a scrapbook with its stickers.
        findViewById(R.id.btn_home_stickers).setOnClickListener(v ->
                startActivity(new Intent(this, MoreStickersActivity.class)));
        findViewById(R.id.btn_home_templates).setOnClickListener(v -> showPage(new TemplatesFragment()));
        findViewById(R.id.btn_home_projects).setOnClickListener(v -> showPage(ProjectsFragment.newInstance()));
        findViewById(R.id.btn_home_ai_tools).setOnClickListener(v ->
                AiToolsBottomSheetFragment.newInstance()
                        .show(getSupportFragmentManager(), AiToolsBottomSheetFragment.TAG));
        findViewById(R.id.btn_home_settings).setOnClickListener(v ->
                startActivity(new Intent(this, SettingActivity.class)));
        // The sections stay hidden under a page (templates, projects) and come back with it gone.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            boolean home = getSupportFragmentManager().getBackStackEntryCount() == 0;
            ((View) findViewById(R.id.home_sections).getParent()).setVisibility(home ? View.VISIBLE : View.GONE);
            if (home) {
                projectsFragment = null;
            }
        });
        loadSections();
    }

    /** Shows a page (templates, projects) over the home sections; back or its back button removes it. */
    private void showPage(Fragment page) {
        if (page instanceof ProjectsFragment) {
            projectsFragment = (ProjectsFragment) page;
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.home_content, page)
                .addToBackStack(null)
                .commit();
    }

    /** The runner the projects list loads, selects and restores drafts on. */
    public DisposeTack getDisposeTack() {
        return disposeTack;
    }

    /**
     * The storage permissions of this Android version: the media ones from 13 on, external
     * storage before.
     */
    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * True when the storage/media permissions are held. Otherwise asks for them under the given
     * request code and returns false; the answer arrives in onRequestPermissionsResult.
     */
    public boolean requestPermission(int requestCode) {
        String[] permissions = storagePermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    /** Once granted, goes on with what asked: a new collage (1) or the draft restore (17). */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (requestCode == REQUEST_PERMISSION_COLLAGE) {
            clickCollage();
        } else if (requestCode == REQUEST_PERMISSION_RESTORE && projectsFragment != null) {
            projectsFragment.clickRestore();
        }
    }

    /** The folder picked to restore drafts from goes to the projects page (request 19). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESTORE_FOLDER && resultCode == RESULT_OK && data != null
                && data.getData() != null && projectsFragment != null) {
            projectsFragment.runCropDraft(data.getData(), false);
        }
    }

    /** A new collage: the media picker with no flag, which opens the collage editor. */
    public void clickCollage() {
        startActivity(new Intent(this, MediaManageActivity.class));
    }

    /**
     * A poster template picked on the home, the templates page or a section's sheet: its puzzle
     * is held for the editor and the picker asks for as many pictures as it has (magazine mode).
     */
    public void onPosterSelected(Poster poster) {
        OnLinePuzzleRes puzzleRes = PosterConverter.toPuzzleRes(poster);
        if (puzzleRes == null) {
            return;
        }
        CurrentPuzzleResHolder.set(puzzleRes);
        startActivity(new Intent(this, MediaManageActivity.class)
                .putExtra("max_select_pic_key", puzzleRes.getImageNumber())
                .putExtra("gallery_type_key", MediaManageActivity.MAGAZINE_ACTIVITY));
    }

    /** A draft tapped in my projects: the holder keeps it and the editor opens it. */
    public void toClickDraftEdit(ProjectDraftX draft) {
        ProjectDraftXHolder.SetProjectDraft(draft);
        startActivity(new Intent(this, CollageActivityX.class)
                .putExtra("project_type_key", CollageActivityX.PROJECT_FROM_DRAFT));
    }

    /**
     * An AI tool picked on the sheet: the photo picker in that tool's mode. The single-photo tools
     * take one picture, the AI collage up to nine (the collage picker's default).
     */
    @Override
    public void onAiToolSelected(int toolType) {
        int flag;
        switch (toolType) {
            case AiToolsBottomSheetFragment.TOOL_ART_EFFECT:
                flag = PhotoManageActivity.AI_STYLIZE_ACTIVITY;
                break;
            case AiToolsBottomSheetFragment.TOOL_ENHANCE:
                flag = PhotoManageActivity.AI_SR_ACTIVITY;
                break;
            case AiToolsBottomSheetFragment.TOOL_LOW_LIGHT:
                flag = PhotoManageActivity.AI_MIRNET_ACTIVITY;
                break;
            case AiToolsBottomSheetFragment.TOOL_AI_COLLAGE:
                flag = PhotoManageActivity.AI_GRID_ACTIVITY;
                break;
            case AiToolsBottomSheetFragment.TOOL_REMOVE_BG:
                flag = PhotoManageActivity.AI_REMOVE_BG_ACTIVITY;
                break;
            case AiToolsBottomSheetFragment.TOOL_CARTOON:
                flag = PhotoManageActivity.AI_CARTOON_ACTIVITY;
                break;
            default:
                return;
        }
        startActivity(new Intent(this, PhotoManageActivity.class)
                .putExtra("gallery_type_key", flag)
                .putExtra("max_select_pic_key", flag == PhotoManageActivity.AI_GRID_ACTIVITY ? 9 : 1));
    }

    /** Loads the home page's sections from the CMS off the UI thread, then lists them. */
    private void loadSections() {
        DirectusClient client = new DirectusClient(getApplicationContext(), DIRECTUS_BASE_URL);
        HomeContentRepository repository = new HomeContentRepository(client);
        disposeTack.execute(() -> {
            try {
                HomePageContent content = repository.loadHomeContent(HOME_PAGE_ID);
                runOnUiThread(() -> {
                    if (!isDestroyed()) {
                        showSections(content.getSections());
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Failed to load home sections: " + e.getMessage());
            }
        });
    }

    /**
     * One row per section: its title, a "see more" link where the section has one (it opens the
     * section's posters in PosterListBottomSheetFragment), and its posters in a horizontal list.
     */
    private void showSections(List<HomePageContent.Section> sections) {
        LinearLayout list = findViewById(R.id.home_sections);
        list.removeAllViews();
        if (sections == null) {
            return;
        }
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (HomePageContent.Section section : sections) {
            LinearLayout header = new LinearLayout(this);
            header.setPadding(pad, pad, pad, 0);
            TextView title = new TextView(this);
            title.setText(section.getTitle());
            title.setTextSize(18);
            header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            if (section.isSeeMoreButton()) {
                TextView more = new TextView(this);
                more.setText(R.string.home_see_more);
                more.setOnClickListener(v -> sectionSheet(section)
                        .show(getSupportFragmentManager(), "PosterListBottomSheet"));
                header.addView(more);
            }
            list.addView(header);
            RecyclerView posters = new RecyclerView(this);
            posters.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            posters.setAdapter(new HomePosterCardAdapter(this, new ArrayList<>(section.getPosters()), this::onPosterSelected));
            list.addView(posters);
        }
    }

    /** The sheet of all the section's posters, by the section's poster source (latest, tag, its own). */
    private PosterListBottomSheetFragment sectionSheet(HomePageContent.Section section) {
        if ("latest".equals(section.getPosterSource())) {
            return PosterListBottomSheetFragment.newInstanceLatest(section);
        }
        if ("tag".equals(section.getPosterSource())) {
            return PosterListBottomSheetFragment.newInstanceWithTag(section, section.getTag());
        }
        List<String> ids = new ArrayList<>();
        for (Poster poster : section.getPosters()) {
            ids.add(poster.getId());
        }
        return PosterListBottomSheetFragment.newInstanceManual(section, ids);
    }
}
