/*
 * Builds a fixed, ordered catalogue of video transition entries and serves it through the
 * WBManager lookup methods. Each entry pairs a display name, an icon path, a group colour and a
 * GPUFilterType. A single shared instance is created lazily by getInstance, and its constructor
 * fills the list once through one of two initResItem overloads. Entries built with the
 * seven-argument overload also carry a purchase name and a buy material obtained from
 * BuyMaterialManager. An entry's position in the list is the index used by getRes(int) and
 * indexOf, so reordering the constructor calls changes what every index refers to.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterialManager;
import mobi.alriro.lib.resource.manager.WBManager;

public class TransitionManager implements WBManager {
    /**
     * Lazily created shared instance: getInstance sets it on the first call and returns it
     * unchanged afterwards.
     */
    private static TransitionManager transitionManager;
    /**
     * Prefix joined in front of every relative icon path by plain string concatenation, which is
     * why each path passed in starts with a slash.
     */
    private final String URL="https://resources.example/grid/trans";
    /**
     * Filled once in the constructor and never changed by this class, but getResList hands out
     * this same list object.
     */
    private final List<TransRes> transResList;

    /**
     * Entries are grouped by their last argument, and each group shares one colour; for example,
     * every "Movement" entry uses #C99463. Only the first two entries, none and shuffle, take
     * localized names from string resources, while the rest use fixed English names.
     */
    private TransitionManager(Context context) {
        transResList = new ArrayList<>();
        transResList.add(initResItem(context, context.getString(R.string.none), "/none.png", Color.parseColor("#3D3F42") ,GPUFilterType.NOFILTER,"NONE"));
        transResList.add(initResItem(context, context.getString(R.string.shuffle), "/shuffle.png", Color.parseColor("#3D3F42") ,GPUFilterType.SHUFFLE,"NONE"));
        transResList.add(initResItem(context, "Fade", "/movement/fade.gif", Color.parseColor("#C99463") ,GPUFilterType.FADE,"Movement"));
        transResList.add(initResItem(context, "Black", "/movement/black.gif", Color.parseColor("#C99463") ,GPUFilterType.GRADIENT_BLACK,"Movement"));
        transResList.add(initResItem(context, "White", "/movement/white.gif", Color.parseColor("#C99463") ,GPUFilterType.GRADIENT_WHITE,"Movement"));
        transResList.add(initResItem(context,"Enlarge" , "/movement/enlarge.gif", Color.parseColor("#C99463") ,GPUFilterType.ROTATE_SCALE,"Movement"));
        transResList.add(initResItem(context, "Waves", "/movement/waves.gif", Color.parseColor("#C99463") ,GPUFilterType.DIRECTION_ALWARP,"Movement") );
        transResList.add(initResItem(context,"Remove" , "/movement/remove.gif", Color.parseColor("#C99463") ,GPUFilterType.LINEAR_BLUR,"Movement"));
        transResList.add(initResItem(context, "Wave", "/movement/wave.gif", Color.parseColor("#C99463") ,GPUFilterType.DREAMY,"Movement"));
        transResList.add(initResItem(context, "Down", "/slideshow/down.gif", Color.parseColor("#707070") ,GPUFilterType.WIPE_DOWN,"Slideshow"));
        transResList.add(initResItem(context, "Left", "/slideshow/left.gif", Color.parseColor("#707070") ,GPUFilterType.WIPE_LEFT,"Slideshow"));
        transResList.add(initResItem(context,"Right" , "/slideshow/right.gif", Color.parseColor("#707070") ,GPUFilterType.WIPE_RIGHT,"Slideshow"));
        // Passing the group name twice selects the seven-argument overload, so this entry's
        // purchase name is "Slideshow" and its buy material is created from that same string.
        transResList.add(initResItem(context, "Up", "/slideshow/up.gif", Color.parseColor("#707070") ,GPUFilterType.WIPE_UP,"Slideshow","Slideshow"));
        transResList.add(initResItem(context, "Erase \u2160", "/slideshow/erase_01.gif", Color.parseColor("#707070") ,GPUFilterType.SLIDE_DOWN,"Slideshow"));
        transResList.add(initResItem(context,"Erase \u2161" , "/slideshow/erase_02.gif", Color.parseColor("#707070") ,GPUFilterType.SLIDE_LEFT,"Slideshow"));
        transResList.add(initResItem(context, "Erase \u2162", "/slideshow/erase_03.gif", Color.parseColor("#707070") ,GPUFilterType.SLIDE_RIGHT,"Slideshow"));
        transResList.add(initResItem(context, "Erase \u2163", "/slideshow/erase_04.gif", Color.parseColor("#707070") ,GPUFilterType.SLIDE_UP,"Slideshow","Slideshow") );
        transResList.add(initResItem(context, "Square", "/geometry/square.gif", Color.parseColor("#F35D7D") ,GPUFilterType.MOSAIC,"Geometry"));
        transResList.add(initResItem(context, "Shutters", "/geometry/shutters.gif", Color.parseColor("#F35D7D") ,GPUFilterType.WINDOW_SLICE,"Geometry"));
        transResList.add(initResItem(context, "Bow \u2160", "/geometry/bow_01.gif", Color.parseColor("#F35D7D") ,GPUFilterType.BOW_TIE_VERTICAL,"Geometry"));
        transResList.add(initResItem(context, "Bow \u2161", "/geometry/bow_02.gif", Color.parseColor("#F35D7D") ,GPUFilterType.BOW_TIE_HORIZONTAL,"Geometry"));
        transResList.add(initResItem(context, "Pinwheel", "/geometry/pinwheel.gif", Color.parseColor("#F35D7D") ,GPUFilterType.PINWHEEL,"Geometry","Geometry"));
        transResList.add(initResItem(context,"Lattice" , "/geometry/lattice.gif", Color.parseColor("#F35D7D")  ,GPUFilterType.SQUARES_WIRE,"Geometry","Geometry"));
        transResList.add(initResItem(context,"Star" , "/geometry/star.gif", Color.parseColor("#F35D7D") ,GPUFilterType.POLAR_FUNCTION,"Geometry","Geometry") );
        transResList.add(initResItem(context, "Film", "/lens/film.gif", Color.parseColor("#43B5FE") ,GPUFilterType.STEREO_VIEWER,"Lens","Lens"));
        transResList.add(initResItem(context, "Shoot", "/lens/shoot.gif", Color.parseColor("#43B5FE") ,GPUFilterType.CIRCLE_CROP,"Lens"));
        transResList.add(initResItem(context,"Grid" , "/lens/grid.gif", Color.parseColor("#43B5FE") ,GPUFilterType.GRID_FLIP,"Lens") );
        transResList.add(initResItem(context, "Shutter", "/lens/shutter.gif", Color.parseColor("#43B5FE") ,GPUFilterType.CIRCLE,"Lens") );
        transResList.add(initResItem(context,"Cube" , "/lens/cube.gif", Color.parseColor("#43B5FE") ,GPUFilterType.CUBE,"Lens","Lens") );
        transResList.add(initResItem(context, "Toggle", "/lens/toggle.gif", Color.parseColor("#43B5FE") ,GPUFilterType.DOOR_WAY,"Lens","Lens"));
        transResList.add(initResItem(context, "Swap", "/lens/swap.gif", Color.parseColor("#43B5FE") ,GPUFilterType.SWAP,"Lens","Lens") );
        transResList.add(initResItem(context, "Dots", "/base/dots.gif", Color.parseColor("#81A94A") ,GPUFilterType.POLKA_DOTS_CURTAIN,"Base"));
        transResList.add(initResItem(context, "Mask", "/base/mask.gif", Color.parseColor("#81A94A") ,GPUFilterType.CROSS_HATCH,"Base"));
        transResList.add(initResItem(context,"Scan I" , "/base/scan_01.gif", Color.parseColor("#81A94A"),GPUFilterType.RADIAL,"Base") );
        transResList.add(initResItem(context,"Scan \u2161" , "/base/scan_02.gif", Color.parseColor("#81A94A")  ,GPUFilterType.ANGULAR,"Base","Base"));
        transResList.add(initResItem(context, "Circle", "/base/circle.gif", Color.parseColor("#81A94A") ,GPUFilterType.CIRCLE_OPEN,"Base","Base"));
        transResList.add(initResItem(context, "Turn", "/classic/turn.gif", Color.parseColor("#FA4182") ,GPUFilterType.INVERTED_PAGE_CURL2,"Classic"));
        transResList.add(initResItem(context,"Kaleidos" , "/classic/kaleidos.gif", Color.parseColor("#FA4182") ,GPUFilterType.UNDULATING_BURN_OUT,"Classic") );
        transResList.add(initResItem(context, "Wind", "/classic/wind.gif", Color.parseColor("#FA4182") ,GPUFilterType.WIND,"Classic","Classic") );
        transResList.add(initResItem(context, "Press", "/classic/press.gif", Color.parseColor("#FA4182") ,GPUFilterType.SQUEEZE,"Classic") );
        transResList.add(initResItem(context,"Random" , "/classic/random.gif", Color.parseColor("#FA4182"),GPUFilterType.RANDOM_SQUARES,"Classic") );
    }
    /**
     * Only the first caller's context is used, and every item keeps that context. Later calls
     * return the existing instance and ignore their context argument.
     */
    public static TransitionManager getInstance(Context context) {
        if (transitionManager == null) {
            transitionManager = new TransitionManager(context);
        }
        return transitionManager;
    }
    /**
     * The icon location is marked as an asset type, while the file name is URL followed by the
     * given path; for example, "/movement/fade.gif" is appended directly after URL. No purchase
     * data is set on these entries.
     */
    private TransRes initResItem(Context context, String name, String iconFileName, int color, GPUFilterType type,String groupName) {
        TransRes item = new TransRes();
        item.setGroupName(groupName);
        item.setContext(context);
        item.setName(name);
        item.setColor(color);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setIconFileName(URL + iconFileName);
        item.setVideoTransType(type);
        return item;
    }
    /**
     * Sets the same fields as the six-argument version. It also stores buyId as the buy name and
     * uses it to create the entry's buy material.
     */
    private TransRes initResItem(Context context, String name, String iconFileName, int color,GPUFilterType type,String groupName, String buyId) {
        TransRes item = new TransRes();
        item.setGroupName(groupName);
        item.setContext(context);
        item.setName(name);
        item.setColor(color);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setIconFileName(URL+iconFileName);
        item.setVideoTransType(type);
        item.setBuyName(buyId);
        // Runs during construction, so BuyMaterialManager.getInstance() is first reached when the
        // first getInstance call builds the list.
        item.setBuyMaterial(BuyMaterialManager.getInstance().createBuyMaterial(buyId));
        return item;
    }
    /**
     * Membership is decided by TransRes equality as defined by that class.
     */
    public boolean contains(TransRes transRes) {
        return transResList.contains(transRes);
    }

    @Override
    public int getCount() {
        return transResList.size();
    }
    /**
     * Returns the internal list itself, so changes made by callers alter what getCount, getRes and
     * indexOf report.
     */
    public List<TransRes> getResList() {
        return transResList;
    }

    /**
     * Always returns false, whatever name is given.
     */
    @Override
    public boolean isRes(String name) {
        return false;
    }

    /**
     * Returns -1 when the entry is absent; otherwise it returns the position that getRes(int)
     * accepts for the same entry.
     */
    public int indexOf(TransRes transRes) {
        return transResList.indexOf(transRes);
    }

    /**
     * Throws IndexOutOfBoundsException for an index below zero or at or above getCount().
     */
    @Override
    public TransRes getRes(int index) {
        return transResList.get(index);
    }

    /**
     * Always returns null, so entries here can only be fetched by position.
     */
    @Override
    public TransRes getRes(String name) {
        return null;
    }
}
