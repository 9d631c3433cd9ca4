/*
 * Maps a Poster record into an OnLinePuzzleRes ready for listing and download. The category picks
 * the subtype. SVG posters become MakerPuzzleRes with a background name. Other posters get a
 * layout path derived from their internal name. The common fields follow: name, context, image
 * count, direct zip and cover URLs, availability and group.
 */
package mobi.alriro.collagequick.resource;

import biz.renvania.directuslib.directus.model.Poster;

import mobi.alriro.ffplayerlib.player.AppContext;

import java.util.List;

/**
 * Poster 到 PuzzleRes 的转换工具
 */
public class PosterConverter {
    
    // Category 类型常量
    public static final String CATEGORY_SVG_BUILDER = "SVG Bulider";
    /**
     * Compared with equals, so case and spelling must match the category text exactly.
     */
    public static final String CATEGORY_JSON_BUILDER = "Json Bulider";
    public static final String CATEGORY_DRAFT_BUILDER = "Draft Builder";
    
    /**
     * 将 Poster 转换为 PuzzleRes
     *
     * @param poster Directus 的模板数据
     * @return PuzzleRes 对象
     */
    public static OnLinePuzzleRes toPuzzleRes(Poster poster) {
        if (poster == null) {
            return null;
        }
        OnLinePuzzleRes puzzleRes;
        
        // SVG 类型使用 MakerPuzzleRes，其余类型使用 OnLinePuzzleRes 并按 internalName 设置排版路径
        if (CATEGORY_SVG_BUILDER.equals(poster.getCategory())) {
            // The object is created as MakerPuzzleRes and then cast, so one variable can serve
            // both branches.
            puzzleRes = new MakerPuzzleRes();
            MakerPuzzleRes svgPuzzleRes = (MakerPuzzleRes) puzzleRes;
            String internalNameSvg = poster.getInternalName();
            // getInternalName must be non-null here. Names containing "pip_01" use "bg_blur";
            // others use an asset path such as "magzines/src/<name>_bg.jpg".
            if(internalNameSvg.contains("pip_01")){
                svgPuzzleRes.setBgName("bg_blur");
            }else {
                svgPuzzleRes.setBgName("magzines/src/" + internalNameSvg + "_bg.jpg");
            }
        } else {
            puzzleRes = new OnLinePuzzleRes();
            String internalNameJson=poster.getInternalName();
            // The second "_" segment names the folder. For example, "poster_07" gives
            // "magzines/magzine_07/magzinedata.json". The name must contain at least one
            // underscore.
            String[] strings=internalNameJson.split("_");
            String zipName="magzine_"+strings[1]+"/magzinedata.json";
            puzzleRes.setLayoutPath("magzines/"+zipName);
        }
        
        // name 优先使用 internalName，否则使用 displayName
        puzzleRes.setName(poster.getInternalName() != null ? poster.getInternalName() : poster.getDisplayName());
        puzzleRes.setContext(AppContext.context);

        // 设置图片数量
        int imageCount = 1;
        // A null, zero or negative count falls back to 1.
        if (poster.getInputMediaCount() != null && poster.getInputMediaCount() > 0) {
            imageCount = poster.getInputMediaCount();
        }
        puzzleRes.setImageNumber(imageCount);

        // 设置下载 URL（zip_path）和图标（cover_path）
        String zipPath = poster.getZipPath();
        // Stored as direct values, so getOriginUrl and getIconUrl return them instead of
        // host-built URLs.
        puzzleRes.setZipUrl(zipPath);
        puzzleRes.setIconUrlDirect(poster.getCoverPath());

        puzzleRes.setCanUse(true);
        
        // 根据 tags 设置分组
        if (poster.getTags() != null) {
            List<String> tags = poster.getTags();
            if(!tags.isEmpty()){
                // Only the first tag becomes the group; with no tags the group stays null.
                puzzleRes.setGroupName(tags.get(0));
            }
        }

        return puzzleRes;
    }
    
}
