/*
 * Builds a fixed, ordered catalogue of puzzle templates and hands it out through one shared
 * instance. The constructor makes one OnLinePuzzleRes per template through the iniItem overloads.
 * Each call gives a group name, a template name, an icon path, a layout JSON path and an image
 * count. iniItem also derives an origin archive path from the icon path with getRealOriginUrl.
 * Callers get the object from getSingletManager and then read templates by position with getCount,
 * getPuzzleRes or getPuzzles. Positions follow the exact order of the add calls, so reordering or
 * inserting entries shifts the index of every entry after them.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * The WBManager lookups getRes and isRes return nothing here; templates are read only through the
 * position-based methods and the list accessor below.
 */
public class MagzinePuzzleManage implements WBManager {
    /**
     * The instance that getSingletManager creates on its first call and returns on every later
     * call, so all callers share one list.
     */
    private static MagzinePuzzleManage manage;
    /**
     * The Context given when the instance was built; the constructor passes it to every item it
     * creates.
     */
    protected Context context;
    /**
     * Holds the templates in insertion order; an item's index here is the position that
     * getPuzzleRes and getCount refer to.
     */
    private List<PuzzleRes> puzzles;

    /**
     * Protected, so other code outside this package reaches it only through getSingletManager or a
     * subclass. It fills the whole list at once, with no lazy loading.
     */
    protected MagzinePuzzleManage(Context context) {
        this.context = context;
        // The list must exist before the adds below; iniItem only builds items and never touches
        // this field.
        puzzles = new ArrayList<PuzzleRes>();
        //毕业海报
        puzzles.add(iniItem(context,"Graduation","mag_300","magzines/magzine_300/graduation_01.jpg","magzines/magzine_300/magzinedata.json",2));
        // The last argument goes to setImageNumber, and it differs from template to template:
        // mag_300 has 2, this one 4, and the next ones 1. The layout path always points to a
        // magzinedata.json in the same folder as the icon.
        puzzles.add(iniItem(context,"Graduation","mag_301","magzines/magzine_301/graduation_02.jpg","magzines/magzine_301/magzinedata.json",4));
        puzzles.add(iniItem(context,"Graduation","mag_302","magzines/magzine_302/graduation_03.jpg","magzines/magzine_302/magzinedata.json",1));
        puzzles.add(iniItem(context,"Graduation","mag_303","magzines/magzine_303/graduation_04.jpg","magzines/magzine_303/magzinedata.json",1));
        puzzles.add(iniItem(context,"Graduation","mag_304","magzines/magzine_304/graduation_05.jpg","magzines/magzine_304/magzinedata.json",1));

        //宝宝海报
        puzzles.add(iniItem(context,"Baby","mag_305","magzines/magzine_305/Baby_01.jpg","magzines/magzine_305/magzinedata.json",1));
        puzzles.add(iniItem(context,"Baby","mag_306","magzines/magzine_306/Baby_02.jpg","magzines/magzine_306/magzinedata.json",1));
        puzzles.add(iniItem(context,"Baby","mag_307","magzines/magzine_307/Baby_03.jpg","magzines/magzine_307/magzinedata.json",1));
        puzzles.add(iniItem(context,"Baby","mag_308","magzines/magzine_308/Baby_04.jpg","magzines/magzine_308/magzinedata.json",3));
        // Within a group, entries keep their written order, so this mag_309 entry is index 9 of
        // the whole list, counting from zero: five Graduation entries, then Baby entries at 5 to
        // 9.
        puzzles.add(iniItem(context,"Baby","mag_309","magzines/magzine_309/Baby_05.jpg","magzines/magzine_309/magzinedata.json",5));

        //爸爸海报
        puzzles.add(iniItem(context,"Dad","mag_310","magzines/magzine_310/Dad_01.jpg","magzines/magzine_310/magzinedata.json",3));
        // Group names are passed as plain strings on each call; entries with the same string sit
        // next to each other only because they are written next to each other.
        puzzles.add(iniItem(context,"Dad","mag_311","magzines/magzine_311/Dad_02.jpg","magzines/magzine_311/magzinedata.json",1));
        puzzles.add(iniItem(context,"Dad","mag_312","magzines/magzine_312/Dad_03.jpg","magzines/magzine_312/magzinedata.json",1));
        puzzles.add(iniItem(context,"Dad","mag_313","magzines/magzine_313/Dad_04.jpg","magzines/magzine_313/magzinedata.json",1));
        puzzles.add(iniItem(context,"Dad","mag_314","magzines/magzine_314/Dad_05.jpg","magzines/magzine_314/magzinedata.json",3));

        //Memorial Day
        puzzles.add(iniItem(context,"Memorial","mag_315","magzines/magzine_315/Memorial_01.jpg","magzines/magzine_315/magzinedata.json",1));
        puzzles.add(iniItem(context,"Memorial","mag_316","magzines/magzine_316/Memorial_02.jpg","magzines/magzine_316/magzinedata.json",2));
        puzzles.add(iniItem(context,"Memorial","mag_317","magzines/magzine_317/Memorial_03.jpg","magzines/magzine_317/magzinedata.json",3));
        puzzles.add(iniItem(context,"Memorial","mag_318","magzines/magzine_318/Memorial_04.jpg","magzines/magzine_318/magzinedata.json",2));
        puzzles.add(iniItem(context,"Memorial","mag_319","magzines/magzine_319/Memorial_05.jpg","magzines/magzine_319/magzinedata.json",1));

        //春季活动
        puzzles.add(iniItem(context,"Spring","mag_141","magzines/magzine_141/icon.webp","magzines/magzine_141/magzinedata.json",1));
        // Several templates share the icon file name icon.webp, so the folder is what tells them
        // apart. For this one, getRealOriginUrl yields "magzines/magzine_142.zip".
        puzzles.add(iniItem(context,"Spring","mag_142","magzines/magzine_142/icon.webp","magzines/magzine_142/magzinedata.json",1));
        puzzles.add(iniItem(context,"Spring","mag_143","magzines/magzine_143/icon.webp","magzines/magzine_143/magzinedata.json",1));
        puzzles.add(iniItem(context,"Spring","mag_144","magzines/magzine_144/icon.webp","magzines/magzine_144/magzinedata.json",1));
        puzzles.add(iniItem(context,"Spring","mag_145","magzines/magzine_145/icon.webp","magzines/magzine_145/magzinedata.json",1));
        puzzles.add(iniItem(context,"Spring","mag_146","magzines/magzine_146/icon.webp","magzines/magzine_146/magzinedata.json",1));
        puzzles.add(iniItem(context,"Spring","mag_147","magzines/magzine_147/icon.webp","magzines/magzine_147/magzinedata.json",1));
        puzzles.add(iniItem(context,"Spring","mag_148","magzines/magzine_148/icon.webp","magzines/magzine_148/magzinedata.json",1));
        puzzles.add(iniItem(context,"Spring","mag_149","magzines/magzine_149/icon.webp","magzines/magzine_149/magzinedata.json",1));
        // mag_150 passes 2 as its image count, unlike the 1 used by most of its Spring siblings.
        puzzles.add(iniItem(context,"Spring","mag_150","magzines/magzine_150/icon.webp","magzines/magzine_150/magzinedata.json",2));
        puzzles.add(iniItem(context,"Spring","mag_151","magzines/magzine_151/icon.webp","magzines/magzine_151/magzinedata.json",1));
        puzzles.add(iniItem(context,"Spring","mag_152","magzines/magzine_152/icon.webp","magzines/magzine_152/magzinedata.json",2));
        puzzles.add(iniItem(context,"Spring","mag_153","magzines/magzine_153/icon.webp","magzines/magzine_153/magzinedata.json",1));
        puzzles.add(iniItem(context,"Spring","mag_154","magzines/magzine_154/icon.webp","magzines/magzine_154/magzinedata.json",3));

        //Film Type
        puzzles.add(iniItem(context,"Film","mag_169","magzines/magzine_169/icon.webp","magzines/magzine_169/magzinedata.json",1));
        // Adding true as a seventh argument picks the overload that marks the item full screen.
        // The other Film entries without it use the six-argument form and do not set full screen.
        puzzles.add(iniItem(context,"Film","mag_170","magzines/magzine_170/icon.webp","magzines/magzine_170/magzinedata.json",3,true));
        puzzles.add(iniItem(context,"Film","mag_171","magzines/magzine_171/icon.webp","magzines/magzine_171/magzinedata.json",1));
        // Entries are not in numeric order: mag_167 and mag_168 come after mag_171. Position
        // lookups follow this written order, not the number in the name.
        puzzles.add(iniItem(context,"Film","mag_167","magzines/magzine_167/icon.webp","magzines/magzine_167/magzinedata.json",1));
        puzzles.add(iniItem(context,"Film","mag_168","magzines/magzine_168/icon.webp","magzines/magzine_168/magzinedata.json",3,true));
        puzzles.add(iniItem(context,"Film","mag_172","magzines/magzine_172/icon.webp","magzines/magzine_172/magzinedata.json",4));
        puzzles.add(iniItem(context,"Film","mag_173","magzines/magzine_173/icon.webp","magzines/magzine_173/magzinedata.json",2,true));
        puzzles.add(iniItem(context,"Film","mag_174","magzines/magzine_174/icon.webp","magzines/magzine_174/magzinedata.json",1,true));

        //Polaroid Type
        puzzles.add(iniItem(context,"Polaroid","mag_175","magzines/magzine_175/icon1.webp","magzines/magzine_175/magzinedata.json",1,true));
        // Polaroid icons are named icon1.webp. Only the folder part is used for the archive path,
        // so the result is still "magzines/magzine_176.zip".
        puzzles.add(iniItem(context,"Polaroid","mag_176","magzines/magzine_176/icon1.webp","magzines/magzine_176/magzinedata.json",1,true));
        puzzles.add(iniItem(context,"Polaroid","mag_177","magzines/magzine_177/icon1.webp","magzines/magzine_177/magzinedata.json",1));
        puzzles.add(iniItem(context,"Polaroid","mag_178","magzines/magzine_178/icon1.webp","magzines/magzine_178/magzinedata.json",3,true));
        puzzles.add(iniItem(context,"Polaroid","mag_179","magzines/magzine_179/icon1.webp","magzines/magzine_179/magzinedata.json",2));
        puzzles.add(iniItem(context,"Polaroid","mag_180","magzines/magzine_180/icon1.webp","magzines/magzine_180/magzinedata.json",1));
        puzzles.add(iniItem(context,"Polaroid","mag_181","magzines/magzine_181/icon1.webp","magzines/magzine_181/magzinedata.json",1));
        puzzles.add(iniItem(context,"Polaroid","mag_182","magzines/magzine_182/icon1.webp","magzines/magzine_182/magzinedata.json",1));

        //日历
        puzzles.add(iniItem(context,"Calendar","mag_155","magzines/magzine_155/icon.webp","magzines/magzine_155/magzinedata.json",1));
        // Calendar entries all pass an image count of 1 and use the six-argument overload, so none
        // is marked full screen.
        puzzles.add(iniItem(context,"Calendar","mag_156","magzines/magzine_156/icon.webp","magzines/magzine_156/magzinedata.json",1));
        puzzles.add(iniItem(context,"Calendar","mag_157","magzines/magzine_157/icon.webp","magzines/magzine_157/magzinedata.json",1));
        puzzles.add(iniItem(context,"Calendar","mag_158","magzines/magzine_158/icon.webp","magzines/magzine_158/magzinedata.json",1));
        puzzles.add(iniItem(context,"Calendar","mag_159","magzines/magzine_159/icon.webp","magzines/magzine_159/magzinedata.json",1));
        puzzles.add(iniItem(context,"Calendar","mag_160","magzines/magzine_160/icon.webp","magzines/magzine_160/magzinedata.json",1));
        puzzles.add(iniItem(context,"Calendar","mag_161","magzines/magzine_161/icon.webp","magzines/magzine_161/magzinedata.json",1));
        puzzles.add(iniItem(context,"Calendar","mag_162","magzines/magzine_162/icon.webp","magzines/magzine_162/magzinedata.json",1));
        puzzles.add(iniItem(context,"Calendar","mag_163","magzines/magzine_163/icon.webp","magzines/magzine_163/magzinedata.json",1));
        puzzles.add(iniItem(context,"Calendar","mag_164","magzines/magzine_164/icon.webp","magzines/magzine_164/magzinedata.json",1));
        puzzles.add(iniItem(context,"Calendar","mag_165","magzines/magzine_165/icon.webp","magzines/magzine_165/magzinedata.json",1));
        puzzles.add(iniItem(context,"Calendar","mag_166","magzines/magzine_166/icon.webp","magzines/magzine_166/magzinedata.json",1));

        //情人节
        puzzles.add(iniItem(context,"Heart","mag_116","magzines/magzine_116/valentine_01_icon.webp","magzines/magzine_116/magzinedata.json",1));
        puzzles.add(iniItem(context,"Heart","mag_117","magzines/magzine_117/valentine_02_icon.webp","magzines/magzine_117/magzinedata.json",1));
        // The icon's file name does not have to match the template name. mag_118 uses
        // valentine_03_icon.webp, yet its origin path is still built from the folder:
        // "magzines/magzine_118.zip".
        puzzles.add(iniItem(context,"Heart","mag_118","magzines/magzine_118/valentine_03_icon.webp","magzines/magzine_118/magzinedata.json",4));
        puzzles.add(iniItem(context,"Heart","mag_119","magzines/magzine_119/valentine_04_icon.webp","magzines/magzine_119/magzinedata.json",2));
        puzzles.add(iniItem(context,"Heart","mag_120","magzines/magzine_120/valentine_05_icon.webp","magzines/magzine_120/magzinedata.json",2));
        puzzles.add(iniItem(context,"Heart","mag_121","magzines/magzine_121/valentine_06_icon.webp","magzines/magzine_121/magzinedata.json",5));
        puzzles.add(iniItem(context,"Heart","mag_122","magzines/magzine_122/valentine_07_icon.webp","magzines/magzine_122/magzinedata.json",3));
        puzzles.add(iniItem(context,"Heart","mag_123","magzines/magzine_123/valentine_08_icon.webp","magzines/magzine_123/magzinedata.json",3));

        //Valentine's Day
        puzzles.add(iniItem(context,"Valentine's Day","mag_84","magzines/magzine_84/love_01.webp","magzines/magzine_84/magzinedata.json",2));
        puzzles.add(iniItem(context,"Valentine's Day","mag_85","magzines/magzine_85/love_02.webp","magzines/magzine_85/magzinedata.json",2));
        puzzles.add(iniItem(context,"Valentine's Day","mag_86","magzines/magzine_86/love_03.webp","magzines/magzine_86/magzinedata.json",1));
        // A group can mix icon naming styles: mag_76 uses icon.webp while the neighbouring entries
        // use love_0N.webp; getRealOriginUrl handles both the same way.
        puzzles.add(iniItem(context,"Valentine's Day","mag_76","magzines/magzine_76/icon.webp","magzines/magzine_76/magzinedata.json",3));
        // The space before true makes no difference; this is the same full-screen overload as the
        // Film entries.
        puzzles.add(iniItem(context,"Valentine's Day","mag_71","magzines/magzine_71/icon.webp","magzines/magzine_71/magzinedata.json",1, true));
        puzzles.add(iniItem(context,"Valentine's Day","mag_87","magzines/magzine_87/love_04.webp","magzines/magzine_87/magzinedata.json",2, true));

        //Love
        puzzles.add(iniItem(context,"Love","mag_53","magzines/magzine_53/icon.webp","magzines/magzine_53/magzinedata.json",1));
        puzzles.add(iniItem(context,"Love","mag_77","magzines/magzine_77/icon.webp","magzines/magzine_77/magzinedata.json",1));
        puzzles.add(iniItem(context,"Love","mag_9","magzines/magzine_9/icon.webp","magzines/magzine_9/magzinedata.json",5));
        puzzles.add(iniItem(context,"Love","mag_54","magzines/magzine_54/icon.webp","magzines/magzine_54/magzinedata.json",3));
        puzzles.add(iniItem(context,"Love","mag_7","magzines/magzine_7/icon.webp","magzines/magzine_7/magzinedata.json",4));
        puzzles.add(iniItem(context,"Love","mag_78","magzines/magzine_78/icon.webp","magzines/magzine_78/magzinedata.json",1));
        puzzles.add(iniItem(context,"Love","mag_79","magzines/magzine_79/icon.webp","magzines/magzine_79/magzinedata.json",1));

        //Magazine
        puzzles.add(iniItem(context,"Magazine","mag_91","magzines/magzine_91/magazine_04.webp","magzines/magzine_91/magzinedata.json",1, true));
        puzzles.add(iniItem(context,"Magazine","mag_88","magzines/magzine_88/magazine_01.webp","magzines/magzine_88/magzinedata.json",1, true));
        puzzles.add(iniItem(context,"Magazine","mag_89","magzines/magzine_89/magazine_02.webp","magzines/magzine_89/magzinedata.json",1));
        puzzles.add(iniItem(context,"Magazine","mag_90","magzines/magzine_90/magazine_03.webp","magzines/magzine_90/magzinedata.json",2));
        puzzles.add(iniItem(context,"Magazine","mag_100","magzines/magzine_100/trend_01.webp","magzines/magzine_100/magzinedata.json",2, true));
        puzzles.add(iniItem(context,"Magazine","mag_101","magzines/magzine_101/trend_02.webp","magzines/magzine_101/magzinedata.json",3, true));
        puzzles.add(iniItem(context,"Magazine","mag_102","magzines/magzine_102/trend_03.webp","magzines/magzine_102/magzinedata.json",1));
        puzzles.add(iniItem(context,"Magazine","mag_103","magzines/magzine_103/trend_04.webp","magzines/magzine_103/magzinedata.json",2));
        puzzles.add(iniItem(context,"Magazine","mag_105","magzines/magzine_105/trend_06.webp","magzines/magzine_105/magzinedata.json",2, true));
        puzzles.add(iniItem(context,"Magazine","mag_106","magzines/magzine_106/trend_07.webp","magzines/magzine_106/magzinedata.json",1));

        //Travel
        puzzles.add(iniItem(context,"Travel","mag_55","magzines/magzine_55/icon.webp","magzines/magzine_55/magzinedata.json",2));
        puzzles.add(iniItem(context,"Travel","mag_56","magzines/magzine_56/icon.webp","magzines/magzine_56/magzinedata.json",1));
        // mag_57 and mag_98 below pass 5 as the image count; the value is stored unchanged through
        // setImageNumber.
        puzzles.add(iniItem(context,"Travel","mag_57","magzines/magzine_57/icon.webp","magzines/magzine_57/magzinedata.json",5));
        puzzles.add(iniItem(context,"Travel","mag_58","magzines/magzine_58/icon.webp","magzines/magzine_58/magzinedata.json",3));
        puzzles.add(iniItem(context,"Travel","mag_59","magzines/magzine_59/icon.webp","magzines/magzine_59/magzinedata.json",4));
        puzzles.add(iniItem(context,"Travel","mag_60","magzines/magzine_60/icon.webp","magzines/magzine_60/magzinedata.json",4));
        puzzles.add(iniItem(context,"Travel","mag_61","magzines/magzine_61/icon.webp","magzines/magzine_61/magzinedata.json",2));
        puzzles.add(iniItem(context,"Travel","mag_74","magzines/magzine_74/icon.webp","magzines/magzine_74/magzinedata.json",2));
        puzzles.add(iniItem(context,"Travel","mag_96","magzines/magzine_96/travel_01.webp","magzines/magzine_96/magzinedata.json",1));
        puzzles.add(iniItem(context,"Travel","mag_97","magzines/magzine_97/travel_02.webp","magzines/magzine_97/magzinedata.json",4));
        puzzles.add(iniItem(context,"Travel","mag_98","magzines/magzine_98/travel_03.webp","magzines/magzine_98/magzinedata.json",5, true));
        puzzles.add(iniItem(context,"Travel","mag_99","magzines/magzine_99/travel_04.webp","magzines/magzine_99/magzinedata.json",1));

        //Unique
        puzzles.add(iniItem(context,"Unique","mag_104","magzines/magzine_104/trend_05.webp","magzines/magzine_104/magzinedata.json",1));
        // All Unique entries after mag_104 use the full-screen overload, so at most their image
        // count differs.
        puzzles.add(iniItem(context,"Unique","mag_107","magzines/magzine_107/trend_08.webp","magzines/magzine_107/magzinedata.json",2,true));
        puzzles.add(iniItem(context,"Unique","mag_108","magzines/magzine_108/trend_09.webp","magzines/magzine_108/magzinedata.json",2,true));
        puzzles.add(iniItem(context,"Unique","mag_109","magzines/magzine_109/trend_10.webp","magzines/magzine_109/magzinedata.json",1,true));
        puzzles.add(iniItem(context,"Unique","mag_110","magzines/magzine_110/trend_11.webp","magzines/magzine_110/magzinedata.json",1,true));
        puzzles.add(iniItem(context,"Unique","mag_111","magzines/magzine_111/trend_12.webp","magzines/magzine_111/magzinedata.json",1,true));
        puzzles.add(iniItem(context,"Unique","mag_112","magzines/magzine_112/trend_13.webp","magzines/magzine_112/magzinedata.json",1,true));
        puzzles.add(iniItem(context,"Unique","mag_113","magzines/magzine_113/trend_14.webp","magzines/magzine_113/magzinedata.json",1,true));
        puzzles.add(iniItem(context,"Unique","mag_114","magzines/magzine_114/trend_15.webp","magzines/magzine_114/magzinedata.json",2,true));
        puzzles.add(iniItem(context,"Unique","mag_115","magzines/magzine_115/trend_16.webp","magzines/magzine_115/magzinedata.json",1,true));

        //Mommy
        puzzles.add(iniItem(context,"Mommy","mag_11","magzines/magzine_11/icon.webp","magzines/magzine_11/magzinedata.json",3));
        puzzles.add(iniItem(context,"Mommy","mag_48","magzines/magzine_48/icon.webp","magzines/magzine_48/magzinedata.json",3));
        puzzles.add(iniItem(context,"Mommy","mag_24","magzines/magzine_24/icon.webp","magzines/magzine_24/magzinedata.json",3));
        puzzles.add(iniItem(context,"Mommy","mag_15","magzines/magzine_15/icon.webp","magzines/magzine_15/magzinedata.json",3));
        puzzles.add(iniItem(context,"Mommy","mag_47","magzines/magzine_47/icon.webp","magzines/magzine_47/magzinedata.json",3));
        puzzles.add(iniItem(context,"Mommy","mag_51","magzines/magzine_51/icon.webp","magzines/magzine_51/magzinedata.json",5));
        puzzles.add(iniItem(context,"Mommy","mag_52","magzines/magzine_52/icon.webp","magzines/magzine_52/magzinedata.json",1));
        puzzles.add(iniItem(context,"Mommy","mag_49","magzines/magzine_49/icon.webp","magzines/magzine_49/magzinedata.json",1));
        puzzles.add(iniItem(context,"Mommy","mag_72","magzines/magzine_72/icon.webp","magzines/magzine_72/magzinedata.json",5, true));
        puzzles.add(iniItem(context,"Mommy","mag_50","magzines/magzine_50/icon.webp","magzines/magzine_50/magzinedata.json",2));

        //圣诞节
        puzzles.add(iniItem(context,"Christmas","mag_221","magzines/magzine_221/christmas_01.webp","magzines/magzine_221/magzinedata.json",4));
        puzzles.add(iniItem(context,"Christmas","mag_223","magzines/magzine_223/christmas_03.webp","magzines/magzine_223/magzinedata.json",5));
        puzzles.add(iniItem(context,"Christmas","mag_225","magzines/magzine_225/christmas_05.webp","magzines/magzine_225/magzinedata.json",4));
        // The icon is 2023_04.webp inside folder magzine_214. Only the text before the last slash
        // is kept, so the origin path is "magzines/magzine_214.zip" whatever the file is called.
        puzzles.add(iniItem(context,"Christmas","mag_214","magzines/magzine_214/2023_04.webp","magzines/magzine_214/magzinedata.json",3));

        // Xmas
        puzzles.add(iniItem(context,"Xmas","mag_231","magzines/magzine_231/xmas_01.webp","magzines/magzine_231/magzinedata.json",5));
        puzzles.add(iniItem(context,"Xmas","mag_232","magzines/magzine_232/xmas_02.webp","magzines/magzine_232/magzinedata.json",5));
        // mag_234 passes 6, one of the two largest image counts in the list; Halloween's mag_207
        // passes 6 as well.
        puzzles.add(iniItem(context,"Xmas","mag_234","magzines/magzine_234/xmas_04.webp","magzines/magzine_234/magzinedata.json",6));

        //Football
        puzzles.add(iniItem(context,"Football","mag_244","magzines/magzine_244/football_04.webp","magzines/magzine_244/magzinedata.json",2));
        puzzles.add(iniItem(context,"Football","mag_242","magzines/magzine_242/football_02.webp","magzines/magzine_242/magzinedata.json",3));
        puzzles.add(iniItem(context,"Football","mag_243","magzines/magzine_243/football_03.webp","magzines/magzine_243/magzinedata.json",2));
        puzzles.add(iniItem(context,"Football","mag_245","magzines/magzine_245/football_05.webp","magzines/magzine_245/magzinedata.json",2));
        puzzles.add(iniItem(context,"Football","mag_247","magzines/magzine_247/football_07.webp","magzines/magzine_247/magzinedata.json",3));

        // Halloween
        puzzles.add(iniItem(context,"Halloween","mag_201","magzines/magzine_201/halloween_01.webp","magzines/magzine_201/magzinedata.json",1));
        puzzles.add(iniItem(context,"Halloween","mag_202","magzines/magzine_202/halloween_02.webp","magzines/magzine_202/magzinedata.json",4));
        puzzles.add(iniItem(context,"Halloween","mag_203","magzines/magzine_203/halloween_03.webp","magzines/magzine_203/magzinedata.json",1));
        puzzles.add(iniItem(context,"Halloween","mag_204","magzines/magzine_204/halloween_04.webp","magzines/magzine_204/magzinedata.json",4));
        puzzles.add(iniItem(context,"Halloween","mag_205","magzines/magzine_205/halloween_05.webp","magzines/magzine_205/magzinedata.json",2));
        puzzles.add(iniItem(context,"Halloween","mag_206","magzines/magzine_206/halloween_06.webp","magzines/magzine_206/magzinedata.json",3));
        puzzles.add(iniItem(context,"Halloween","mag_207","magzines/magzine_207/halloween_07.webp","magzines/magzine_207/magzinedata.json",6));
        // This is the last add. The list then holds 145 entries, so getCount returns 145 and the
        // valid indexes for getPuzzleRes run from 0 to 144, unless the list is later changed
        // through getPuzzles.
        puzzles.add(iniItem(context,"Halloween","mag_209","magzines/magzine_209/halloween_09.webp","magzines/magzine_209/magzinedata.json",3));
    }

    /**
     * Turns an icon path into the path of an archive named after the icon's folder. Example:
     * "magzines/magzine_300/graduation_01.jpg" is cut at its last slash to "magzines/magzine_300",
     * then ".zip" is appended, giving "magzines/magzine_300.zip".
     */
    private String getRealOriginUrl(String url) {
        // lastIndexOf finds the final slash, so any earlier folders stay in the result. With no
        // slash it returns -1, and substring(0, -1) throws StringIndexOutOfBoundsException. A null
        // url throws NullPointerException.
        String folderPath = url.substring(0, url.lastIndexOf("/"));
        StringBuffer sb = new StringBuffer(folderPath).append(".zip");
        return sb.toString();
    }

    /**
     * Lazily builds the shared instance. The Context from the first call is the one kept and given
     * to every item; later calls return the same object and do not use their argument.
     */
    public static MagzinePuzzleManage getSingletManager(Context context){
        // The instance is created only when none exists yet, so the 145 items are built once per
        // process, no matter how often this is called.
        if (manage==null) {
            manage = new MagzinePuzzleManage(context);
        }
        return manage;
    }


    /**
     * Returns the live list size, so it also shows any adds or removes made through the list from
     * getPuzzles.
     */
    public int getCount() {
        return puzzles.size();
    }

    /**
     * Reads straight from the list with no range check. pos must be between 0 and getCount() - 1,
     * or ArrayList.get throws IndexOutOfBoundsException.
     */
    public PuzzleRes getPuzzleRes(int pos){
        return puzzles.get(pos);
    }

    /**
     * Returns the internal list itself rather than a copy. Changes made through it change what
     * getCount and getPuzzleRes see for every user of the shared instance.
     */
    public List<PuzzleRes> getPuzzles() {
        return puzzles;
    }

    /**
     * Always returns null, whatever the position; callers that need a template must use
     * getPuzzleRes instead.
     */
    @Override
    public WBRes getRes(int pos) {
        return null;
    }

    /**
     * Always returns null; no lookup by name is done on the list.
     */
    public WBRes getRes(String name) {
        return null;
    }

    /**
     * Always returns false, whatever name is passed.
     */
    @Override
    public boolean isRes(String name) {
        return false;
    }

    /**
     * Builds one online puzzle item from the arguments. The icon path is stored as given, and the
     * origin path is derived from it by getRealOriginUrl. The image count and layout path are
     * stored unchanged, with no check on their range or on whether they exist.
     */
    protected PuzzleRes iniItem(Context context, String groupName, String name, String iconUrl, String laoutPath, int imageNumber){
        OnLinePuzzleRes p = new OnLinePuzzleRes();
        p.setContext(context);
        p.setGroupName(groupName);
        p.setName(name);
        p.setImageNumber(imageNumber);
        p.setLayoutPath(laoutPath);
        p.setIconType(WBRes.LocationType.ONLINE);
        p.setIconType(WBRes.LocationType.ONLINE);
        p.setIconUrl(iconUrl);
        // The origin path is derived here, so a change to the icon path format also changes the
        // archive path each item points to.
        p.setOriginUrl(getRealOriginUrl(iconUrl));

        return p;
    }

    /**
     * Same as the six-argument form, but the item is also marked full screen. Choosing this
     * overload is what sets that mark, and every call in the constructor passes true.
     */
    protected PuzzleRes iniItem(Context context, String groupName, String name, String iconUrl, String laoutPath, int imageNumber,boolean  isFull){
        OnLinePuzzleRes p = new OnLinePuzzleRes();
        p.setContext(context);
        p.setGroupName(groupName);
        p.setName(name);
        p.setImageNumber(imageNumber);
        p.setLayoutPath(laoutPath);
        p.setIconType(WBRes.LocationType.ONLINE);
        p.setIconType(WBRes.LocationType.ONLINE);
        p.setIconUrl(iconUrl);
        p.setOriginUrl(getRealOriginUrl(iconUrl));
        // Called before the item is returned, so callers always get it already marked full screen.
        p.setFullScreen(true);
        return p;
    }

    /**
     * Like the six-argument form, but also attaches a BuyMaterial built from the given string.
     * None of the constructor's entries call this overload.
     */
    protected PuzzleRes iniItem(Context context, String groupName, String name, String iconUrl, String laoutPath, int imageNumber, String Material){
        OnLinePuzzleRes p = new OnLinePuzzleRes();
        p.setContext(context);
        p.setGroupName(groupName);
        p.setName(name);
        p.setImageNumber(imageNumber);
        p.setLayoutPath(laoutPath);
        p.setIconType(WBRes.LocationType.ONLINE);
        p.setIconType(WBRes.LocationType.ONLINE);
        p.setIconUrl(iconUrl);
        // A new BuyMaterial is made for each item, so items built this way never share one
        // instance, even if they are given the same string.
        p.setBuyMaterial(new BuyMaterial(Material));
        p.setOriginUrl(getRealOriginUrl(iconUrl));

        return p;
    }

    /**
     * Combines the two previous variants: the item is marked full screen, and a BuyMaterial is
     * built from the string argument.
     */
    protected PuzzleRes iniItem(Context context, String groupName, String name, String iconUrl, String laoutPath, int imageNumber, boolean  isFull, String Material){
        OnLinePuzzleRes p = new OnLinePuzzleRes();
        p.setContext(context);
        p.setGroupName(groupName);
        p.setName(name);
        p.setImageNumber(imageNumber);
        p.setLayoutPath(laoutPath);
        p.setIconType(WBRes.LocationType.ONLINE);
        p.setIconType(WBRes.LocationType.ONLINE);
        p.setIconUrl(iconUrl);
        // Full screen is set before the purchase data and the origin path. These setters take
        // independent values, and the resulting item is the same whatever order they run in.
        p.setFullScreen(true);
        p.setBuyMaterial(new BuyMaterial(Material));
        p.setOriginUrl(getRealOriginUrl(iconUrl));
        return p;
    }
}
