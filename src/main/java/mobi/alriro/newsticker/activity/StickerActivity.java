package mobi.alriro.newsticker.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import billing.BillingController;
import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.widget.ShowBuyStickerDialog;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AdManger;
import mobi.alriro.newsticker.activity.adapter.StickerAdapter;
import mobi.alriro.newsticker.activity.adapter.StickerMenuAdapter;
import mobi.alriro.newsticker.resources.manager.MenuManager;
import mobi.alriro.newsticker.resources.res.BannerRes;
import mobi.alriro.newsticker.type.StickerTypeEnum;
import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.alriro.stickeremoji.resources.StickerImageRes;
import pa.StickerData;
import util.UnlockChecker;

/**
 * The sticker store, opened from MoreStickersActivity with the tapped category ("StickerTypeEnum",
 * "stickerIndex"). The category banners run on top and the stickers of the shown one below; taps
 * tick stickers, OK hands the ticked ones back through StickerData.stickers. A category stays
 * locked until it is unlocked (rewarded ad) or the user is VIP.
 */
public class StickerActivity extends FragmentActivityTemplate {

    /** Devices with a large heap decode sticker images at full size (see StickerImageRes). */
    public static boolean islargeMemoryDevice = false;
    /** Preferences file of the sticker marks (UnlockChecker). */
    public static String prefName = "sticker_pref";
    /** Preferences file in which an unlocked category's key is marked "1". */
    public static String unlockCategory = "sticker_unlock_category";

    private MenuManager menuManager;
    private StickerMenuAdapter menuAdapter;
    private StickerAdapter stickerAdapter;
    private View lockView;
    private StickerTypeEnum typeEnum;
    private int menuIndex;
    private final List<StickerImageRes> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        islargeMemoryDevice = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() > 128;
        setContentView(R.layout.activity_sticker);
        StickerData.stickers = new ArrayList<>();

        // The same banner list the menu adapter shows, read here to know each position's category.
        menuManager = new MenuManager(this, false, true);
        typeEnum = (StickerTypeEnum) getIntent().getSerializableExtra("StickerTypeEnum");
        menuIndex = indexOf(typeEnum);
        if (menuIndex < 0) {
            // No category the menu knows: the position given, within the menu.
            menuIndex = Math.min(getIntent().getIntExtra("stickerIndex", 0), menuManager.getCount() - 1);
            typeEnum = ((BannerRes) menuManager.getRes(menuIndex)).getTypeEnum();
        }

        RecyclerView menu = findViewById(R.id.sticker_store_menu);
        menu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        menuAdapter = new StickerMenuAdapter(this, false);
        menuAdapter.setSelectedIndex(menuIndex);
        menuAdapter.setOnItemClickListener((v, position) -> showCategory(position));
        menu.setAdapter(menuAdapter);

        GridView grid = findViewById(R.id.sticker_store_grid);
        stickerAdapter = new StickerAdapter(this, typeEnum);
        stickerAdapter.notifyStickerType(menuIndex, typeEnum);
        grid.setAdapter(stickerAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onStickerClick(position));

        lockView = findViewById(R.id.sticker_store_lock);
        lockView.setOnClickListener(v -> showUnlockDialog());
        findViewById(R.id.sticker_store_back).setOnClickListener(v -> finish());
        findViewById(R.id.sticker_store_ok).setOnClickListener(v -> done());
        updateLock();
    }

    /** The menu position of a category, -1 when the menu has none. */
    private int indexOf(StickerTypeEnum type) {
        for (int i = 0; type != null && i < menuManager.getCount(); i++) {
            if (((BannerRes) menuManager.getRes(i)).getTypeEnum() == type) {
                return i;
            }
        }
        return -1;
    }

    private void showCategory(int position) {
        menuIndex = position;
        typeEnum = ((BannerRes) menuManager.getRes(position)).getTypeEnum();
        stickerAdapter.notifyStickerType(position, typeEnum);
        updateLock();
    }

    /** A tap ticks or unticks a sticker of an unlocked category; in a locked one it offers the unlock. */
    private void onStickerClick(int position) {
        if (isLocked(this, typeEnum)) {
            showUnlockDialog();
            return;
        }
        StickerImageRes res = stickerAdapter.getItem(position);
        stickerAdapter.setSelected(menuIndex, position);
        // The adapter builds new items for each category change, so ticks are matched by name.
        for (Iterator<StickerImageRes> it = selected.iterator(); it.hasNext(); ) {
            if (it.next().getName().equals(res.getName())) {
                it.remove();
                return;
            }
        }
        selected.add(res);
    }

    /** Hands the ticked stickers back, counting their use in the history. */
    private void done() {
        StickerHistory history = StickerHistory.getInstance(this);
        for (StickerImageRes res : selected) {
            history.addSticker(res);
        }
        history.putHistory();
        StickerData.stickers = new ArrayList<>(selected);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void updateLock() {
        lockView.setVisibility(isLocked(this, typeEnum) ? View.VISIBLE : View.GONE);
    }

    /**
     * A store category is locked unless its key was marked unlocked or the user is VIP. The user's
     * own stickers (history, DIY) are never locked.
     */
    public static boolean isLocked(Context context, StickerTypeEnum type) {
        if (type == null || type == StickerTypeEnum.HISTORY || type == StickerTypeEnum.DIY) {
            return false;
        }
        if (BillingController.initInstance(context).isVipUser()) {
            return false;
        }
        return !UnlockChecker.isUnlocked(context, unlockCategory, type.getKey());
    }

    /** Offers a rewarded ad for this category or the Pro screen. */
    private void showUnlockDialog() {
        ShowBuyStickerDialog dialog = new ShowBuyStickerDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.ActionSheetDialogStyle);
        Bundle bundle = new Bundle();
        bundle.putString("buy_matieral_type", "WATCH_AD");
        bundle.putInt("itemCount", stickerAdapter.getCount());
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "unlock_sticker");
        dialog.setOnClickListener(new ShowBuyStickerDialog.OnClickListener() {
            @Override
            public void onWatchAdClick() {
                dialog.dismiss();
                final StickerTypeEnum type = typeEnum;
                // The category unlocks only once a rewarded ad was watched.
                AdManger.getInstance(getApplicationContext()).showMaterialAd(() -> unlock(type));
            }

            @Override
            public void onOpenVipClick() {
                dialog.dismiss();
                startActivity(new Intent().setClassName(StickerActivity.this, "mobi.alriro.collagequick.activity.RecommendProActivity"));
            }
        });
    }

    private void unlock(StickerTypeEnum type) {
        UnlockChecker.put(this, unlockCategory, type.getKey(), "1");
        updateLock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (stickerAdapter != null) {
            stickerAdapter.dispose();
        }
        if (menuAdapter != null) {
            menuAdapter.dispose();
        }
    }
}
