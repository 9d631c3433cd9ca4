package mobi.alriro.collagequick.event;

/**
 * Collects what the user did in one editing session (collage, scrapbook, template) in plain
 * fields the screens set as they go, and reports it through EventStorage: single actions at once,
 * the session's choices when the screen is left for sharing, after which the fields start over.
 */
public class EventManager {

    // Start modes of the picker (GalleryActivity.COLLAGE_ACTIVITY, MAGZINE_ACTIVITY, SCRAP_ACTIVITY).
    private static final int COLLAGE_ACTIVITY = 1;
    private static final int MAGZINE_ACTIVITY = 2;
    private static final int SCRAP_ACTIVITY = 4;

    private static final EventManager instance = new EventManager();

    public boolean isTakePicture;
    public boolean isSelectChange;
    public boolean isTouchTextCollage;
    public boolean isTextClickCollage;
    public boolean isShadowClickCollage;
    public boolean isShadowTouchCollage;
    public String scaleType;
    public String filterNameCollage;
    public String borderNameCollage;
    public String bgGroupNameCollage;
    public String bgNameCollage;
    public boolean isScrapSelect;
    public boolean isTouchAdjustScrap;
    public boolean isAdjustScrap;
    public String bgGroupNameScrap;
    public String bgNameScrap;

    /** The one instance the screens share. */
    public static EventManager getEventManagerInstance() {
        return instance;
    }

    /** Reports how many pictures were imported into which editor, and whether the camera was used. */
    public void startActivityImported(int count, int activityType) {
        String content = String.valueOf(count);
        if (activityType == COLLAGE_ACTIVITY) {
            EventStorage.collageImportedPhoto(content);
            EventStorage.collageImportedCamera(isTakePicture);
        } else if (activityType == MAGZINE_ACTIVITY) {
            EventStorage.templateImportedPhoto(content);
            EventStorage.templateImportedCamera(isTakePicture);
        } else if (activityType == SCRAP_ACTIVITY) {
            EventStorage.scrapbookImportedPhoto(content);
            EventStorage.scrapbookImportedCamera(isTakePicture);
        }
        isTakePicture = false;
    }

    /** Reports the grid layout picked for the collage. */
    public void setCollageGridName(String name) {
        EventStorage.collageGrid(name);
    }

    /** Reports a sticker added to the collage. */
    public void collageStickers(String name) {
        EventStorage.collageStickers(name);
    }

    /** Reports the filter in use when the filter panel closes. */
    public void collageFilter() {
        if (filterNameCollage != null) {
            EventStorage.collageFilter(filterNameCollage);
        }
    }

    /** Reports the border in use when the border panel closes. */
    public void collageBorder() {
        if (borderNameCollage != null) {
            EventStorage.collageBorder(borderNameCollage);
        }
    }

    /** Reports the collage session when its screen is left for sharing, then starts over. */
    public void collageActivityClose() {
        EventStorage.collageSelect(isSelectChange);
        EventStorage.collageText(isTouchTextCollage || isTextClickCollage);
        EventStorage.collageShadow(isShadowClickCollage || isShadowTouchCollage);
        if (scaleType != null) {
            EventStorage.collageScale(scaleType);
        }
        if (bgNameCollage != null) {
            EventStorage.collageBackground((bgGroupNameCollage == null ? "" : bgGroupNameCollage) + bgNameCollage);
        }
        isSelectChange = false;
        isTouchTextCollage = false;
        isTextClickCollage = false;
        isShadowClickCollage = false;
        isShadowTouchCollage = false;
        scaleType = null;
        filterNameCollage = null;
        borderNameCollage = null;
        bgGroupNameCollage = null;
        bgNameCollage = null;
    }

    /** Reports that the scrapbook border panel was used. */
    public void scrapbookBorder() {
        EventStorage.scrapbookBorder("Yes");
    }

    /** Reports that a scrapbook picture was cut out. */
    public void scrapbookTailor() {
        EventStorage.scrapbookTailor(true);
    }

    /** Reports the scrapbook session when its screen is left for sharing, then starts over. */
    public void scrapActivityClose() {
        EventStorage.scrapbookSelect(isScrapSelect);
        EventStorage.scrapbookAdjust(isTouchAdjustScrap || isAdjustScrap);
        EventStorage.scrapbookText(isTouchTextCollage);
        if (bgNameScrap != null) {
            EventStorage.scrapbookBackground((bgGroupNameScrap == null ? "" : bgGroupNameScrap) + bgNameScrap);
        }
        isScrapSelect = false;
        isTouchAdjustScrap = false;
        isAdjustScrap = false;
        isTouchTextCollage = false;
        bgGroupNameScrap = null;
        bgNameScrap = null;
    }

    /** Reports the magazine template picked and how many pictures it holds. */
    public void template(String name, int imageNumber) {
        EventStorage.template(name + "_" + imageNumber);
    }

    public void templateSave(boolean isDo) {
        EventStorage.templateSave(isDo);
    }

    public void collageSave(boolean isDo) {
        EventStorage.collageSave(isDo);
    }

    public void scrapbookSave(boolean isDo) {
        EventStorage.scrapbookSave(isDo);
    }
}
