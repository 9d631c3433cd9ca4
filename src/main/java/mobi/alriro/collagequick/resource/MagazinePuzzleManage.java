/*
 * Builds and serves a fixed in-memory catalogue of collage layout entries, each tagged with a
 * display group such as "Heart" or "Travel". The constructor fills one list in a set order. Some
 * entries carry a JSON layout path and an icon path whose folder gives a zip origin; the others
 * are maker entries that carry a scale and, for some, a background name. After the entries are
 * added, the constructor removes one entry and overwrites scales by looking entries up by name, so
 * those lookups depend on the entries already being in the list. Callers get the shared instance
 * from getSingletManager and read entries by index or by name through the WBManager methods, where
 * insertion order is index order.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * Implements WBManager over a single ArrayList. Index access maps straight onto list positions.
 * Name access scans the list from the front, so the first entry with a given name always shadows
 * any later one with the same name.
 */
@Deprecated
public class MagazinePuzzleManage implements WBManager {

	/**
	 * Set only by the Context constructor; the no-argument constructor leaves it null. The same
	 * Context is also handed to every entry the constructor builds.
	 */
	protected Context context;
	/**
	 * Holds the instance created by the first getSingletManager call and keeps it for the life of
	 * the class.
	 */
	private static MagazinePuzzleManage manage;
	/**
	 * Insertion order defines every index returned by getRes(int), getPuzzleRes and getIndex.
	 * Duplicate names are allowed, and removing an entry shifts all later indices down by one.
	 */
	protected List<PuzzleRes> puzzles;

	/**
	 * Cuts the path at its last "/" and appends ".zip", so the result names the icon's folder
	 * rather than the icon. For example, "magzines/magzine_116/valentine_01_icon.webp" becomes
	 * "magzines/magzine_116.zip". The file extension plays no part. A path with no "/" makes
	 * lastIndexOf return -1, and substring(0, -1) then throws StringIndexOutOfBoundsException, so
	 * every icon path passed in here must contain a slash.
	 */
	private String getRealOriginUrl(String url) {
		String prex = url.substring(0, url.lastIndexOf("/"));
		return new StringBuffer(prex).append(".zip").toString();
	}

	/**
	 * Lazily creates the shared instance on the first call. Only the Context from that first call
	 * is kept; the argument of any later call is ignored and the existing instance is returned
	 * unchanged.
	 */
	public static MagazinePuzzleManage getSingletManager(Context context){
		if(manage == null)
			manage = new MagazinePuzzleManage(context);
		return manage;
	}

	/**
	 * The order of steps matters. First the entries are added group by group. Next pip_01_23 is
	 * removed and some pip scales are overridden, which needs those entries to exist. Then more
	 * groups are added, and finally the ratio name arrays are applied by name. Those arrays are
	 * instance field initializers, so Java has already filled them before this body runs.
	 */
	protected MagazinePuzzleManage(Context context) {
		this.context=context;
		puzzles=new ArrayList<PuzzleRes>();

		// Each entry uses the six-argument overload: group, name, icon path, layout JSON path and
		// image count. For mag_116 the origin becomes "magzines/magzine_116.zip". The image counts
		// differ per entry, for example 1 for mag_116 and 4 for mag_118.
		PuzzleRes puzzleRes=iniItem(context, "Heart","mag_116", "magzines/magzine_116/valentine_01_icon.webp", "magzines/magzine_116/magzinedata.json", 1);
		puzzles.add(puzzleRes);
		PuzzleRes puzzleRes2=iniItem(context, "Heart", "mag_117","magzines/magzine_117/valentine_02_icon.webp", "magzines/magzine_117/magzinedata.json", 1);
		puzzles.add(puzzleRes2);
		PuzzleRes puzzleRes3=iniItem(context, "Heart", "mag_118", "magzines/magzine_118/valentine_03_icon.webp", "magzines/magzine_118/magzinedata.json", 4);
		puzzles.add(puzzleRes3);
		PuzzleRes puzzleRes4=iniItem(context, "Heart", "mag_119", "magzines/magzine_119/valentine_04_icon.webp", "magzines/magzine_119/magzinedata.json", 2);
		puzzles.add(puzzleRes4);
		PuzzleRes puzzleRes5=iniItem(context, "Heart", "mag_120", "magzines/magzine_120/valentine_05_icon.webp", "magzines/magzine_120/magzinedata.json", 2);
		puzzles.add(puzzleRes5);
		PuzzleRes puzzleRes6=iniItem(context, "Heart", "mag_121", "magzines/magzine_121/valentine_06_icon.webp", "magzines/magzine_121/magzinedata.json", 5);
		puzzles.add(puzzleRes6);
		PuzzleRes puzzleRes7=iniItem(context, "Heart", "mag_122", "magzines/magzine_122/valentine_07_icon.webp", "magzines/magzine_122/magzinedata.json", 3);
		puzzles.add(puzzleRes7);
		PuzzleRes puzzleRes8=iniItem(context, "Heart", "mag_123", "magzines/magzine_123/valentine_08_icon.webp", "magzines/magzine_123/magzinedata.json", 3);
		puzzles.add(puzzleRes8);

		// The trailing boolean selects the seven-argument overload, which also marks the entry
		// full screen. mag_177 has no such flag, so it keeps the plain overload and is not marked
		// full screen.
		PuzzleRes puzzleRes9=iniItem(context, "Polaroid", "mag_175" , "magzines/magzine_175/icon1.webp", "magzines/magzine_175/magzinedata.json",1,true);
		puzzles.add(puzzleRes9);
		PuzzleRes puzzleRes10=iniItem(context, "Polaroid", "mag_176" , "magzines/magzine_176/icon1.webp", "magzines/magzine_176/magzinedata.json",1,true);
		puzzles.add(puzzleRes10);
		PuzzleRes puzzleRes11=iniItem(context, "Polaroid", "mag_177" , "magzines/magzine_177/icon1.webp", "magzines/magzine_177/magzinedata.json",1);
		puzzles.add(puzzleRes11);
		PuzzleRes puzzleRes12=iniItem(context, "Polaroid", "mag_178" , "magzines/magzine_178/icon1.webp", "magzines/magzine_178/magzinedata.json",3,true);
		puzzles.add(puzzleRes12);
		PuzzleRes puzzleRes13=iniItem(context, "Polaroid", "mag_179" , "magzines/magzine_179/icon1.webp", "magzines/magzine_179/magzinedata.json",2);
		puzzles.add(puzzleRes13);
		PuzzleRes puzzleRes14=iniItem(context, "Polaroid", "mag_180" , "magzines/magzine_180/icon1.webp", "magzines/magzine_180/magzinedata.json",1);
		puzzles.add(puzzleRes14);
		PuzzleRes puzzleRes15=iniItem(context, "Polaroid", "mag_181" , "magzines/magzine_181/icon1.webp", "magzines/magzine_181/magzinedata.json",1);
		puzzles.add(puzzleRes15);
		PuzzleRes puzzleRes16=iniItem(context, "Polaroid", "mag_182" , "magzines/magzine_182/icon1.webp", "magzines/magzine_182/magzinedata.json",1);
		puzzles.add(puzzleRes16);


		// Entries are added in this written order, not in numeric order. mag_91 therefore takes a
		// lower index than mag_88 and mag_89, and any screen listing by index shows it first
		// within this group.
		PuzzleRes puzzleRes17=iniItem(context, "Magazine", "mag_91", "magzines/magzine_91/magazine_04.webp", "magzines/magzine_91/magzinedata.json", 1,true);
		puzzles.add(puzzleRes17);

		PuzzleRes puzzleRes18=iniItem(context, "Magazine", "mag_88", "magzines/magzine_88/magazine_01.webp", "magzines/magzine_88/magzinedata.json", 1,true);
		puzzles.add(puzzleRes18);
		PuzzleRes puzzleRes19=iniItem(context, "Magazine", "mag_89", "magzines/magzine_89/magazine_02.webp", "magzines/magzine_89/magzinedata.json", 1);
		puzzles.add(puzzleRes19);


		PuzzleRes puzzleRes20=iniItem(context, "Magazine", "mag_90", "magzines/magzine_90/magazine_03.webp", "magzines/magzine_90/magzinedata.json", 2);
		puzzles.add(puzzleRes20);

		PuzzleRes puzzleRes21=iniItem(context, "Magazine", "mag_100", "magzines/magzine_100/trend_01.webp", "magzines/magzine_100/magzinedata.json", 2,true);
		puzzles.add(puzzleRes21);
		PuzzleRes puzzleRes22=iniItem(context, "Magazine", "mag_101", "magzines/magzine_101/trend_02.webp", "magzines/magzine_101/magzinedata.json", 3,true);
		puzzles.add(puzzleRes22);
		PuzzleRes puzzleRes23=iniItem(context, "Magazine", "mag_102", "magzines/magzine_102/trend_03.webp", "magzines/magzine_102/magzinedata.json", 1);
		puzzles.add(puzzleRes23);
		PuzzleRes puzzleRes24=iniItem(context, "Magazine", "mag_103", "magzines/magzine_103/trend_04.webp", "magzines/magzine_103/magzinedata.json", 2);
		puzzles.add(puzzleRes24);
		PuzzleRes puzzleRes25=iniItem(context, "Magazine", "mag_105", "magzines/magzine_105/trend_06.webp", "magzines/magzine_105/magzinedata.json", 2,true);
		puzzles.add(puzzleRes25);
		PuzzleRes puzzleRes26=iniItem(context, "Magazine", "mag_106", "magzines/magzine_106/trend_07.webp", "magzines/magzine_106/magzinedata.json", 1);
		puzzles.add(puzzleRes26);

		// The Spring entries mag_141 to mag_154 all use the plain overload. The later ratio passes
		// rescale some of them by name, such as mag_146 to mag_149 to 0.75 and mag_150 to mag_154
		// to 0.5625.
		PuzzleRes puzzleRes27=iniItem(context, "Spring", "mag_141", "magzines/magzine_141/icon.webp", "magzines/magzine_141/magzinedata.json", 1);
		puzzles.add(puzzleRes27);
		PuzzleRes puzzleRes28=iniItem(context, "Spring", "mag_142", "magzines/magzine_142/icon.webp", "magzines/magzine_142/magzinedata.json", 1);
		puzzles.add(puzzleRes28);
		PuzzleRes puzzleRes29=iniItem(context, "Spring", "mag_143", "magzines/magzine_143/icon.webp", "magzines/magzine_143/magzinedata.json", 1);
		puzzles.add(puzzleRes29);
		PuzzleRes puzzleRes30=iniItem(context, "Spring", "mag_144", "magzines/magzine_144/icon.webp", "magzines/magzine_144/magzinedata.json", 1);
		puzzles.add(puzzleRes30);
		PuzzleRes puzzleRes31=iniItem(context, "Spring", "mag_145", "magzines/magzine_145/icon.webp", "magzines/magzine_145/magzinedata.json", 1);
		puzzles.add(puzzleRes31);
		PuzzleRes puzzleRes32=iniItem(context, "Spring", "mag_146", "magzines/magzine_146/icon.webp", "magzines/magzine_146/magzinedata.json", 1);
		puzzles.add(puzzleRes32);
		PuzzleRes puzzleRes33=iniItem(context, "Spring", "mag_147", "magzines/magzine_147/icon.webp", "magzines/magzine_147/magzinedata.json", 1);
		puzzles.add(puzzleRes33);
		PuzzleRes puzzleRes34=iniItem(context, "Spring", "mag_148", "magzines/magzine_148/icon.webp", "magzines/magzine_148/magzinedata.json", 1);
		puzzles.add(puzzleRes34);
		PuzzleRes puzzleRes35=iniItem(context, "Spring", "mag_149", "magzines/magzine_149/icon.webp", "magzines/magzine_149/magzinedata.json", 1);
		puzzles.add(puzzleRes35);
		PuzzleRes puzzleRes36=iniItem(context, "Spring", "mag_150", "magzines/magzine_150/icon.webp", "magzines/magzine_150/magzinedata.json", 2);
		puzzles.add(puzzleRes36);
		PuzzleRes puzzleRes37=iniItem(context, "Spring", "mag_151", "magzines/magzine_151/icon.webp", "magzines/magzine_151/magzinedata.json", 1);
		puzzles.add(puzzleRes37);
		PuzzleRes puzzleRes38=iniItem(context, "Spring", "mag_152", "magzines/magzine_152/icon.webp", "magzines/magzine_152/magzinedata.json", 1);
		puzzles.add(puzzleRes38);
		PuzzleRes puzzleRes39=iniItem(context, "Spring", "mag_153", "magzines/magzine_153/icon.webp", "magzines/magzine_153/magzinedata.json", 1);
		puzzles.add(puzzleRes39);
		PuzzleRes puzzleRes40=iniItem(context, "Spring", "mag_154", "magzines/magzine_154/icon.webp", "magzines/magzine_154/magzinedata.json", 3);
		puzzles.add(puzzleRes40);

		// The Film entries go in as 169, 170, 171, 167, 168, 172, 173, 174. Their index order
		// follows these statements, not the numbers in the names.
		PuzzleRes puzzleRes45=iniItem(context, "Film", "mag_169", "magzines/magzine_169/icon.webp", "magzines/magzine_169/magzinedata.json", 1);
		puzzles.add(puzzleRes45);

		PuzzleRes puzzleRes46=iniItem(context, "Film", "mag_170", "magzines/magzine_170/icon.webp", "magzines/magzine_170/magzinedata.json", 3,true);
		puzzles.add(puzzleRes46);
		PuzzleRes puzzleRes47=iniItem(context, "Film", "mag_171", "magzines/magzine_171/icon.webp", "magzines/magzine_171/magzinedata.json", 1);
		puzzles.add(puzzleRes47);

		PuzzleRes puzzleRes48=iniItem(context, "Film", "mag_167", "magzines/magzine_167/icon.webp", "magzines/magzine_167/magzinedata.json", 1);
		puzzles.add(puzzleRes48);

		PuzzleRes puzzleRes49=iniItem(context, "Film", "mag_168", "magzines/magzine_168/icon.webp", "magzines/magzine_168/magzinedata.json", 3,true);
		puzzles.add(puzzleRes49);

		PuzzleRes puzzleRes51=iniItem(context, "Film", "mag_172", "magzines/magzine_172/icon.webp", "magzines/magzine_172/magzinedata.json", 4);
		puzzles.add(puzzleRes51);


		PuzzleRes puzzleRes50=iniItem(context, "Film", "mag_173", "magzines/magzine_173/icon.webp", "magzines/magzine_173/magzinedata.json", 2,true);
		puzzles.add(puzzleRes50);

		PuzzleRes puzzleRes52=iniItem(context, "Film", "mag_174", "magzines/magzine_174/icon.webp", "magzines/magzine_174/magzinedata.json", 1,true);
		puzzles.add(puzzleRes52);

		// These trend-icon entries sit in the "Unique" group, while mag_100 to mag_106 with
		// similar icon names are grouped under "Magazine". Grouping comes only from the first
		// argument.
		PuzzleRes puzzleRes41=iniItem(context, "Unique", "mag_104", "magzines/magzine_104/trend_05.webp", "magzines/magzine_104/magzinedata.json", 1);
		puzzles.add(puzzleRes41);
		PuzzleRes puzzleRes42=iniItem(context, "Unique", "mag_107", "magzines/magzine_107/trend_08.webp", "magzines/magzine_107/magzinedata.json", 2,true);
		puzzles.add(puzzleRes42);
		PuzzleRes puzzleRes43=iniItem(context, "Unique", "mag_108", "magzines/magzine_108/trend_09.webp", "magzines/magzine_108/magzinedata.json", 2,true);
		puzzles.add(puzzleRes43);
		PuzzleRes puzzleRes44=iniItem(context, "Unique", "mag_109", "magzines/magzine_109/trend_10.webp", "magzines/magzine_109/magzinedata.json", 1,true);
		puzzles.add(puzzleRes44);

		PuzzleRes puzzleRes53=iniItem(context, "Unique", "mag_110", "magzines/magzine_110/trend_11.webp", "magzines/magzine_110/magzinedata.json", 1,true);
		puzzles.add(puzzleRes53);
		PuzzleRes puzzleRes54=iniItem(context, "Unique", "mag_111", "magzines/magzine_111/trend_12.webp", "magzines/magzine_111/magzinedata.json", 1,true);
		puzzles.add(puzzleRes54);
		PuzzleRes puzzleRes55=iniItem(context, "Unique", "mag_112", "magzines/magzine_112/trend_13.webp", "magzines/magzine_112/magzinedata.json", 1,true);
		puzzles.add(puzzleRes55);
		PuzzleRes puzzleRes56=iniItem(context, "Unique", "mag_113", "magzines/magzine_113/trend_14.webp", "magzines/magzine_113/magzinedata.json", 1,true);
		puzzles.add(puzzleRes56);
		PuzzleRes puzzleRes57=iniItem(context, "Unique", "mag_114", "magzines/magzine_114/trend_15.webp", "magzines/magzine_114/magzinedata.json", 2,true);
		puzzles.add(puzzleRes57);
		PuzzleRes puzzleRes58=iniItem(context, "Unique", "mag_115", "magzines/magzine_115/trend_16.webp", "magzines/magzine_115/magzinedata.json", 1,true);
		puzzles.add(puzzleRes58);

		// Love and Travel entries use numbered folders whose icon is always icon.webp. The origin
		// is still derived from the folder, for example "magzines/magzine_53.zip".
		PuzzleRes puzzleRes63=iniItem(context, "Love", "mag_53", "magzines/magzine_53/icon.webp", "magzines/magzine_53/magzinedata.json", 1);
		puzzles.add(puzzleRes63);
		PuzzleRes puzzleRes64=iniItem(context, "Love", "mag_77", "magzines/magzine_77/icon.webp", "magzines/magzine_77/magzinedata.json", 1);
		puzzles.add(puzzleRes64);
		PuzzleRes puzzleRes65=iniItem(context, "Love", "mag_9", "magzines/magzine_9/icon.webp", "magzines/magzine_9/magzinedata.json", 5);
		puzzles.add(puzzleRes65);

		PuzzleRes puzzleRes66=iniItem(context, "Love", "mag_54", "magzines/magzine_54/icon.webp", "magzines/magzine_54/magzinedata.json", 3);
		puzzles.add(puzzleRes66);
		PuzzleRes puzzleRes67=iniItem(context, "Love", "mag_78", "magzines/magzine_78/icon.webp", "magzines/magzine_78/magzinedata.json", 1);
		puzzles.add(puzzleRes67);
		PuzzleRes puzzleRes68=iniItem(context, "Love", "mag_79", "magzines/magzine_79/icon.webp", "magzines/magzine_79/magzinedata.json", 1);
		puzzles.add(puzzleRes68);

		// mag_74 is added here and later gets its own single-name scale pass of 0.72164947. mag_97
		// and mag_99 later get 0.75, and mag_98 gets 0.5625.
		PuzzleRes puzzleRes69=iniItem(context, "Travel", "mag_55", "magzines/magzine_55/icon.webp", "magzines/magzine_55/magzinedata.json", 2);
		puzzles.add(puzzleRes69);
		PuzzleRes puzzleRes70=iniItem(context, "Travel", "mag_56", "magzines/magzine_56/icon.webp", "magzines/magzine_56/magzinedata.json", 1);
		puzzles.add(puzzleRes70);
		PuzzleRes puzzleRes71=iniItem(context, "Travel", "mag_57", "magzines/magzine_57/icon.webp", "magzines/magzine_57/magzinedata.json", 5);
		puzzles.add(puzzleRes71);
		PuzzleRes puzzleRes72=iniItem(context, "Travel", "mag_58", "magzines/magzine_58/icon.webp", "magzines/magzine_58/magzinedata.json", 3);
		puzzles.add(puzzleRes72);

		PuzzleRes puzzleRes73=iniItem(context, "Travel", "mag_59", "magzines/magzine_59/icon.webp", "magzines/magzine_59/magzinedata.json", 4);
		puzzles.add(puzzleRes73);




		PuzzleRes puzzleRes74=iniItem(context, "Travel", "mag_60", "magzines/magzine_60/icon.webp", "magzines/magzine_60/magzinedata.json", 4);
		puzzles.add(puzzleRes74);



		PuzzleRes puzzleRes75=iniItem(context, "Travel", "mag_61", "magzines/magzine_61/icon.webp", "magzines/magzine_61/magzinedata.json", 2);
		puzzles.add(puzzleRes75);



		PuzzleRes puzzleRes80=iniItem(context, "Travel", "mag_74", "magzines/magzine_74/icon.webp", "magzines/magzine_74/magzinedata.json", 2);
		puzzles.add(puzzleRes80);





		PuzzleRes puzzleRes81=iniItem(context, "Travel", "mag_96" , "magzines/magzine_96/travel_01.webp", "magzines/magzine_96/magzinedata.json",1);
		puzzles.add(puzzleRes81);
		PuzzleRes puzzleRes82=iniItem(context, "Travel", "mag_97" , "magzines/magzine_97/travel_02.webp", "magzines/magzine_97/magzinedata.json",4);
		puzzles.add(puzzleRes82);
		PuzzleRes puzzleRes83=iniItem(context, "Travel", "mag_98" , "magzines/magzine_98/travel_03.webp", "magzines/magzine_98/magzinedata.json",5,true);
		puzzles.add(puzzleRes83);
		PuzzleRes puzzleRes84=iniItem(context, "Travel", "mag_99" , "magzines/magzine_99/travel_04.webp", "magzines/magzine_99/magzinedata.json",1);
		puzzles.add(puzzleRes84);


		// Adds pip_01_14 through pip_01_32, which is 19 entries in group "Frame". Each one comes
		// from iniPIPItem with scale 1 and background "bg_blur". pip_01_23 is removed later in the
		// constructor, and several of the others get new scales once the list is complete.
		for(int i=14;i<=32;i++) {
			puzzles.add(iniPIPItem(context,"pip_01_"+i,"Frame",1));
		}
		// This overload takes the name first and the group second, the reverse of the online
		// overloads. "love_01_1" thus gets icon "magzines/love_01_1/icon.png", origin
		// "magzines/love_01_1/src.zip" and scale 1.
		PuzzleRes puzzleRes85=iniItem(context, "love_01_1", "Heart 2",1, 1f);
		puzzles.add(puzzleRes85);

		PuzzleRes puzzleRes86=iniItem(context, "love_01_2", "Heart 2",1, 1f);
		puzzles.add(puzzleRes86);

		PuzzleRes puzzleRes87=iniItem(context, "love_01_3", "Heart 2",1, 1f);
		puzzles.add(puzzleRes87);

		PuzzleRes puzzleRes88=iniItem(context, "love_01_4", "Heart 2",1, 0.7706147f);
		puzzles.add(puzzleRes88);

		PuzzleRes puzzleRes89=iniItem(context, "love_01_5", "Heart 2",1, 0.66666667f);
		puzzles.add(puzzleRes89);

		PuzzleRes puzzleRes90=iniItem(context, "love_01_6", "Heart 2",1, 1.5f);
		puzzles.add(puzzleRes90);

		PuzzleRes puzzleRes91=iniItem(context, "love_01_7", "Heart 2",1, 1.5f);
		puzzles.add(puzzleRes91);

		PuzzleRes puzzleRes92=iniItem(context, "love_01_8", "Heart 2",1, 0.66666667f);
		puzzles.add(puzzleRes92);

		PuzzleRes puzzleRes93=iniItem(context,"love_01_9", "Heart 2",1, 1f);
		puzzles.add(puzzleRes93);

		PuzzleRes puzzleRes94=iniItem(context, "love_01_10", "Heart 2",1, 1f);
		puzzles.add(puzzleRes94);

		PuzzleRes puzzleRes95=iniItem(context, "love_01_11", "Heart 2",1, 0.66666667f);
		puzzles.add(puzzleRes95);

		PuzzleRes puzzleRes96=iniItem(context, "love_01_12", "Heart 2",1, 1.4542152f);
		puzzles.add(puzzleRes96);

		PuzzleRes puzzleRes97=iniItem(context, "love_01_13", "Heart 2",1, 1f);
		puzzles.add(puzzleRes97);

		PuzzleRes puzzleRes98=iniItem(context, "love_01_14", "Heart 2",1, 1f);
		puzzles.add(puzzleRes98);

		PuzzleRes puzzleRes99=iniItem(context, "love_01_15", "Heart 2",1, 1f);
		puzzles.add(puzzleRes99);

		PuzzleRes puzzleRes100=iniItem(context, "love_01_16", "Heart 2",1, 1f);
		puzzles.add(puzzleRes100);

		PuzzleRes puzzleRes101=iniItem(context, "love_01_17", "Heart 2",1, 1.4542152f);
		puzzles.add(puzzleRes101);

		PuzzleRes puzzleRes102=iniItem(context, "love_01_18", "Heart 2",1, 0.56271863f);
		puzzles.add(puzzleRes102);

		PuzzleRes puzzleRes103=iniItem(context, "love_01_19", "Heart 2",1, 0.7916042f);
		puzzles.add(puzzleRes103);

		PuzzleRes puzzleRes104=iniItem(context, "love_01_20", "Heart 2",1, 1f);
		puzzles.add(puzzleRes104);

		// The love_02 series repeats the pattern with an image count of 2. Each entry's last
		// argument is its stored scale, for example 1.4542152 for love_02_4.
		PuzzleRes puzzleRes105=iniItem(context, "love_02_1", "Heart 2",2, 1f);
		puzzles.add(puzzleRes105);

		PuzzleRes puzzleRes106=iniItem(context, "love_02_2", "Heart 2",2, 1f);
		puzzles.add(puzzleRes106);

		PuzzleRes puzzleRes107=iniItem(context, "love_02_3", "Heart 2",2, 1f);
		puzzles.add(puzzleRes107);

		PuzzleRes puzzleRes108=iniItem(context, "love_02_4", "Heart 2",2, 1.4542152f);
		puzzles.add(puzzleRes108);

		PuzzleRes puzzleRes108_1=iniItem(context, "love_02_5", "Heart 2",2, 0.68765616f);
		puzzles.add(puzzleRes108_1);

		PuzzleRes puzzleRes109=iniItem(context, "love_02_6", "Heart 2",2, 1.5f);
		puzzles.add(puzzleRes109);

		PuzzleRes puzzleRes110=iniItem(context, "love_02_7", "Heart 2",2, 1.4542152f);
		puzzles.add(puzzleRes110);

		PuzzleRes puzzleRes111=iniItem(context, "love_02_8", "Heart 2",2, 1.4542152f);
		puzzles.add(puzzleRes111);

		PuzzleRes puzzleRes112=iniItem(context, "love_02_9", "Heart 2",2, 1f);
		puzzles.add(puzzleRes112);

		PuzzleRes puzzleRes113=iniItem(context, "love_02_10", "Heart 2",2, 0.80009997f);
		puzzles.add(puzzleRes113);

		PuzzleRes puzzleRes114=iniItem(context, "love_02_12", "Heart 2",2, 1f);
		puzzles.add(puzzleRes114);
		PuzzleRes puzzleRes115=iniItem(context, "love_02_13", "Heart 2",2, 1.4542152f);
		puzzles.add(puzzleRes115);
		PuzzleRes puzzleRes116=iniItem(context, "love_02_14", "Heart 2",2, 1f);
		puzzles.add(puzzleRes116);
		PuzzleRes puzzleRes117=iniItem(context, "love_02_15", "Heart 2",2, 1f);
		puzzles.add(puzzleRes117);
		PuzzleRes puzzleRes118=iniItem(context, "love_02_16", "Heart 2",2, 0.56271863f);
		puzzles.add(puzzleRes118);

		// Adds pip_01_1 through pip_01_13, which is 13 entries in group "Translucent". They come
		// after the "Frame" pips in index order even though their numbers are lower.
		for(int i=1;i<14;i++) {
			puzzles.add(iniPIPItem(context,"pip_01_"+i,"Translucent",1));
		}

		// These lovestory entries use the plain maker overload, so they get no background name.
		// lovestory_06_1 on the next line goes through iniBGItem and does get one.
		puzzles.add(iniItem(context, "lovestory_01_1", "Love story",1, 0.667f));
		puzzles.add(iniItem(context, "lovestory_01_2", "Love story",1, 0.8f));
		puzzles.add(iniItem(context, "lovestory_01_3", "Love story",1, 0.8f));
		puzzles.add(iniItem(context, "lovestory_01_4", "Love story",1, 1f));
		puzzles.add(iniItem(context, "lovestory_02_1", "Love story",2, 0.56f));

		// iniBGItem derives a background path from the name; "easter_01_1" yields
		// "magzines/src/easter_01_1_bg.jpg". The integer argument is the image count, for example
		// 3 for easter_03_1.
		puzzles.add(iniBGItem(context, "lovestory_06_1", "Love story",6, 0.56f));
		puzzles.add(iniBGItem(context, "easter_01_1", "Easter",1, 1f));
		puzzles.add(iniBGItem(context, "easter_01_2", "Easter",1, 0.763888f));
		puzzles.add(iniBGItem(context, "easter_02_1", "Easter",2, 0.5625f));
		puzzles.add(iniBGItem(context, "easter_03_1", "Easter",3, 1.54838f));
		puzzles.add(iniBGItem(context, "easter_03_2", "Easter",3, 0.625f));
		puzzles.add(iniBGItem(context, "easter_03_3", "Easter",3, 1.7777f));
		puzzles.add(iniBGItem(context, "holi_01_1", "Holi",1, 1f));
		puzzles.add(iniBGItem(context, "holi_01_2", "Holi",1, 0.5625f));
		puzzles.add(iniBGItem(context, "holi_02_1", "Holi",2, 0.625f));
		puzzles.add(iniBGItem(context, "holi_03_1", "Holi",3, 1f));
		puzzles.add(iniBGItem(context, "holi_03_2", "Holi",3, 0.763888f));
		puzzles.add(iniBGItem(context, "holi_04_1", "Holi",4, 1.54838f));



		// The code returns to online entries here. Their scales are not passed in; the later ratio
		// passes set them by name for those listed, such as mag_72 to 0.5625.
		PuzzleRes puzzleRes286=iniItem(context, "Mommy", "mag_11" , "magzines/magzine_11/icon.webp", "magzines/magzine_11/magzinedata.json",3);
		puzzles.add(puzzleRes286);
		PuzzleRes puzzleRes287=iniItem(context, "Mommy", "mag_48" , "magzines/magzine_48/icon.webp", "magzines/magzine_48/magzinedata.json",3);
		puzzles.add(puzzleRes287);
		PuzzleRes puzzleRes288=iniItem(context, "Mommy", "mag_24" , "magzines/magzine_24/icon.webp", "magzines/magzine_24/magzinedata.json",3);
		puzzles.add(puzzleRes288);
		PuzzleRes puzzleRes289=iniItem(context, "Mommy", "mag_15" , "magzines/magzine_15/icon.webp", "magzines/magzine_15/magzinedata.json",3);
		puzzles.add(puzzleRes289);
		PuzzleRes puzzleRes290=iniItem(context, "Mommy", "mag_47" , "magzines/magzine_47/icon.webp", "magzines/magzine_47/magzinedata.json",3);
		puzzles.add(puzzleRes290);
		PuzzleRes puzzleRes291=iniItem(context, "Mommy", "mag_51" , "magzines/magzine_51/icon.webp", "magzines/magzine_51/magzinedata.json",5);
		puzzles.add(puzzleRes291);
		PuzzleRes puzzleRes292=iniItem(context, "Mommy", "mag_52" , "magzines/magzine_52/icon.webp", "magzines/magzine_52/magzinedata.json",1);
		puzzles.add(puzzleRes292);
		PuzzleRes puzzleRes293=iniItem(context, "Mommy", "mag_49" , "magzines/magzine_49/icon.webp", "magzines/magzine_49/magzinedata.json",1);
		puzzles.add(puzzleRes293);
		PuzzleRes puzzleRes294=iniItem(context, "Mommy", "mag_72" , "magzines/magzine_72/icon.webp", "magzines/magzine_72/magzinedata.json",5,true);
		puzzles.add(puzzleRes294);
		PuzzleRes puzzleRes295=iniItem(context, "Mommy", "mag_50" , "magzines/magzine_50/icon.webp", "magzines/magzine_50/magzinedata.json",2);
		puzzles.add(puzzleRes295);

		PuzzleRes puzzleRes299=iniItem(context, "Valentine's Day", "mag_84", "magzines/magzine_84/love_01.webp", "magzines/magzine_84/magzinedata.json", 2);
		puzzles.add(puzzleRes299);
		PuzzleRes puzzleRes300=iniItem(context, "Valentine's Day", "mag_85", "magzines/magzine_85/love_02.webp", "magzines/magzine_85/magzinedata.json", 2);
		puzzles.add(puzzleRes300);
		PuzzleRes puzzleRes301=iniItem(context, "Valentine's Day", "mag_86", "magzines/magzine_86/love_03.webp", "magzines/magzine_86/magzinedata.json", 1);
		puzzles.add(puzzleRes301);
		PuzzleRes puzzleRes302=iniItem(context, "Valentine's Day", "mag_76", "magzines/magzine_76/icon.webp", "magzines/magzine_76/magzinedata.json", 3);
		puzzles.add(puzzleRes302);
		PuzzleRes puzzleRes303=iniItem(context, "Valentine's Day", "mag_71", "magzines/magzine_71/icon.webp", "magzines/magzine_71/magzinedata.json", 1,true);
		puzzles.add(puzzleRes303);
		PuzzleRes puzzleRes304=iniItem(context, "Valentine's Day", "mag_87", "magzines/magzine_87/love_04.webp", "magzines/magzine_87/magzinedata.json", 2,true);
		puzzles.add(puzzleRes304);


		// The Baby through Graduation entries use .jpg icons. Only the folder feeds the origin, so
		// "magzines/magzine_305/Baby_01.jpg" gives "magzines/magzine_305.zip" just as a .webp icon
		// would.
		PuzzleRes puzzleRes305=iniItem(context, "Baby", "mag_305" , "magzines/magzine_305/Baby_01.jpg", "magzines/magzine_305/magzinedata.json",1);
		puzzles.add(puzzleRes305);
		PuzzleRes puzzleRes306=iniItem(context, "Baby", "mag_306" , "magzines/magzine_306/Baby_02.jpg", "magzines/magzine_306/magzinedata.json",1);
		puzzles.add(puzzleRes306);
		PuzzleRes puzzleRes307=iniItem(context, "Baby", "mag_307" , "magzines/magzine_307/Baby_03.jpg", "magzines/magzine_307/magzinedata.json",1);
		puzzles.add(puzzleRes307);
		PuzzleRes puzzleRes308=iniItem(context, "Baby", "mag_308" , "magzines/magzine_308/Baby_04.jpg", "magzines/magzine_308/magzinedata.json",3);
		puzzles.add(puzzleRes308);
		PuzzleRes puzzleRes309=iniItem(context, "Baby", "mag_309" , "magzines/magzine_309/Baby_05.jpg", "magzines/magzine_309/magzinedata.json",5);
		puzzles.add(puzzleRes309);

		PuzzleRes puzzleRes310=iniItem(context, "Dad", "mag_310" , "magzines/magzine_310/Dad_01.jpg", "magzines/magzine_310/magzinedata.json",3);
		puzzles.add(puzzleRes310);
		PuzzleRes puzzleRes311=iniItem(context, "Dad", "mag_311" , "magzines/magzine_311/Dad_02.jpg", "magzines/magzine_311/magzinedata.json",1);
		puzzles.add(puzzleRes311);
		PuzzleRes puzzleRes312=iniItem(context, "Dad", "mag_312" , "magzines/magzine_312/Dad_03.jpg", "magzines/magzine_312/magzinedata.json",1);
		puzzles.add(puzzleRes312);
		PuzzleRes puzzleRes313=iniItem(context, "Dad", "mag_313" , "magzines/magzine_313/Dad_04.jpg", "magzines/magzine_313/magzinedata.json",1);
		puzzles.add(puzzleRes313);
		PuzzleRes puzzleRes314=iniItem(context, "Dad", "mag_314" , "magzines/magzine_314/Dad_05.jpg", "magzines/magzine_314/magzinedata.json",3);
		puzzles.add(puzzleRes314);

		PuzzleRes puzzleRes315=iniItem(context, "Memorial", "mag_315" , "magzines/magzine_315/Memorial_01.jpg", "magzines/magzine_315/magzinedata.json",1);
		puzzles.add(puzzleRes315);
		PuzzleRes puzzleRes316=iniItem(context, "Memorial", "mag_316" , "magzines/magzine_316/Memorial_02.jpg", "magzines/magzine_316/magzinedata.json",2);
		puzzles.add(puzzleRes316);
		PuzzleRes puzzleRes317=iniItem(context, "Memorial", "mag_317" , "magzines/magzine_317/Memorial_03.jpg", "magzines/magzine_317/magzinedata.json",3);
		puzzles.add(puzzleRes317);
		PuzzleRes puzzleRes318=iniItem(context, "Memorial", "mag_318" , "magzines/magzine_318/Memorial_04.jpg", "magzines/magzine_318/magzinedata.json",2);
		puzzles.add(puzzleRes318);
		PuzzleRes puzzleRes319=iniItem(context, "Memorial", "mag_319" , "magzines/magzine_319/Memorial_05.jpg", "magzines/magzine_319/magzinedata.json",1);
		puzzles.add(puzzleRes319);

		PuzzleRes puzzleRes320=iniItem(context, "Graduation", "mag_300" , "magzines/magzine_300/graduation_01.jpg", "magzines/magzine_300/magzinedata.json",2);
		puzzles.add(puzzleRes320);
		PuzzleRes puzzleRes321=iniItem(context, "Graduation", "mag_301" , "magzines/magzine_301/graduation_02.jpg", "magzines/magzine_301/magzinedata.json",4);
		puzzles.add(puzzleRes321);
		PuzzleRes puzzleRes322=iniItem(context, "Graduation", "mag_302" , "magzines/magzine_302/graduation_03.jpg", "magzines/magzine_302/magzinedata.json",1);
		puzzles.add(puzzleRes322);
		PuzzleRes puzzleRes323=iniItem(context, "Graduation", "mag_303" , "magzines/magzine_303/graduation_04.jpg", "magzines/magzine_303/magzinedata.json",1);
		puzzles.add(puzzleRes323);
		PuzzleRes puzzleRes324=iniItem(context, "Graduation", "mag_304" , "magzines/magzine_304/graduation_05.jpg", "magzines/magzine_304/magzinedata.json",1);
		puzzles.add(puzzleRes324);

		// Paris background entries. paris_06_1 carries an image count of 6 and a scale of 1.
		puzzles.add(iniBGItem(context,"paris_01_1","Paris",1,1f));
		puzzles.add(iniBGItem(context,"paris_02_1","Paris",2,0.73f));
		puzzles.add(iniBGItem(context,"paris_02_2","Paris",2,0.56f));
		puzzles.add(iniBGItem(context,"paris_03_1","Paris",3,0.75f));
		puzzles.add(iniBGItem(context,"paris_06_1","Paris",6,1f));

		// The Football entries are added as 244, 242, 243, 245, 247. The later passes set mag_244
		// and mag_243 to 0.75 and mag_245 and mag_247 to 1.3333334.
		PuzzleRes puzzleRes244=iniItem(context, "Football", "mag_244" ,"magzines/magzine_244/football_04.webp", "magzines/magzine_244/magzinedata.json",2);
		puzzles.add(puzzleRes244);
		PuzzleRes puzzleRes242=iniItem(context, "Football", "mag_242" ,"magzines/magzine_242/football_02.webp", "magzines/magzine_242/magzinedata.json",3);
		puzzles.add(puzzleRes242);
		PuzzleRes puzzleRes243=iniItem(context, "Football", "mag_243" ,"magzines/magzine_243/football_03.webp", "magzines/magzine_243/magzinedata.json",2);
		puzzles.add(puzzleRes243);

		PuzzleRes puzzleRes245=iniItem(context, "Football", "mag_245" ,"magzines/magzine_245/football_05.webp", "magzines/magzine_245/magzinedata.json",2);
		puzzles.add(puzzleRes245);

		PuzzleRes puzzleRes247=iniItem(context, "Football", "mag_247" ,"magzines/magzine_247/football_07.webp", "magzines/magzine_247/magzinedata.json",3);
		puzzles.add(puzzleRes247);

		// mag_209 belongs to this group, but its statement comes after the Creepy entries. It
		// therefore takes an index after them rather than next to mag_207.
		PuzzleRes puzzleRes201=iniItem(context, "Halloween", "mag_201" ,"magzines/magzine_201/halloween_01.webp", "magzines/magzine_201/magzinedata.json",1);
		puzzles.add(puzzleRes201);

		PuzzleRes puzzleRes202=iniItem(context, "Halloween", "mag_202" ,"magzines/magzine_202/halloween_02.webp", "magzines/magzine_202/magzinedata.json",4);
		puzzles.add(puzzleRes202);

		PuzzleRes puzzleRes203=iniItem(context, "Halloween", "mag_203" ,"magzines/magzine_203/halloween_03.webp", "magzines/magzine_203/magzinedata.json",1);
		puzzles.add(puzzleRes203);

		PuzzleRes puzzleRes204=iniItem(context, "Halloween", "mag_204" ,"magzines/magzine_204/halloween_04.webp", "magzines/magzine_204/magzinedata.json",4);
		puzzles.add(puzzleRes204);

		PuzzleRes puzzleRes205=iniItem(context, "Halloween", "mag_205" ,"magzines/magzine_205/halloween_05.webp", "magzines/magzine_205/magzinedata.json",2);
		puzzles.add(puzzleRes205);

		PuzzleRes puzzleRes206=iniItem(context, "Halloween", "mag_206" ,"magzines/magzine_206/halloween_06.webp", "magzines/magzine_206/magzinedata.json",3);
		puzzles.add(puzzleRes206);

		PuzzleRes puzzleRes207=iniItem(context, "Halloween", "mag_207" ,"magzines/magzine_207/halloween_07.webp", "magzines/magzine_207/magzinedata.json",6);
		puzzles.add(puzzleRes207);

		// The Creepy background entries sit between two Halloween online entries in index order.
		puzzles.add(iniBGItem(context,"creepy_01_1","Creepy",1,1f));
		puzzles.add(iniBGItem(context,"creepy_01_2","Creepy",1,0.58f));
		puzzles.add(iniBGItem(context,"creepy_01_3","Creepy",1,0.58f));
		puzzles.add(iniBGItem(context,"creepy_02_1","Creepy",2,0.58f));

		PuzzleRes puzzleRes209=iniItem(context, "Halloween", "mag_209" ,"magzines/magzine_209/halloween_09.webp", "magzines/magzine_209/magzinedata.json",3);
		puzzles.add(puzzleRes209);

		puzzles.add(iniBGItem(context,"2025_02_1","2025",2,1f));
		puzzles.add(iniBGItem(context,"2025_02_2","2025",2,1.778f));
		puzzles.add(iniBGItem(context,"2025_03_1","2025",3,0.5625f));
		puzzles.add(iniBGItem(context,"2025_04_1","2025",4,0.5625f));
		puzzles.add(iniBGItem(context,"2025_05_1","2025",5,0.75f));

		// A literal 1 in the scale position is widened to 1.0f, so jollysanta_02_1 and
		// jollysanta_04_1 have scale 1.
		puzzles.add(iniBGItem(context,"jollysanta_01_1","Jolly Santa",1,0.5625f));
		puzzles.add(iniBGItem(context,"jollysanta_01_2","Jolly Santa",1,0.75f));
		puzzles.add(iniBGItem(context,"jollysanta_01_3","Jolly Santa",1,0.5625f));
		puzzles.add(iniBGItem(context,"jollysanta_02_1","Jolly Santa",2,1));
		puzzles.add(iniBGItem(context,"jollysanta_04_1","Jolly Santa",4,1));

		// mag_234 takes 1.3333334 and mag_231 takes 0.5625 in the later ratio passes.
		PuzzleRes puzzleRes231=iniItem(context, "Xmas", "mag_231" , "magzines/magzine_231/xmas_01.webp", "magzines/magzine_231/magzinedata.json",5);
		puzzles.add(puzzleRes231);
		PuzzleRes puzzleRes232=iniItem(context, "Xmas", "mag_232" , "magzines/magzine_232/xmas_02.webp", "magzines/magzine_232/magzinedata.json",5);
		puzzles.add(puzzleRes232);
		PuzzleRes puzzleRes234=iniItem(context, "Xmas", "mag_234" , "magzines/magzine_234/xmas_04.webp", "magzines/magzine_234/magzinedata.json",6);
		puzzles.add(puzzleRes234);

		// These first copies of mag_223, mag_225 and mag_214 are the ones that getRes(String)
		// returns.
		PuzzleRes puzzleRes223=iniItem(context, "Christmas", "mag_223" , "magzines/magzine_223/christmas_03.webp", "magzines/magzine_223/magzinedata.json",5);
		puzzles.add(puzzleRes223);
		PuzzleRes puzzleRes225=iniItem(context, "Christmas", "mag_225" , "magzines/magzine_225/christmas_05.webp", "magzines/magzine_225/magzinedata.json",4);
		puzzles.add(puzzleRes225);
		PuzzleRes puzzleRes214=iniItem(context, "Christmas", "mag_214" , "magzines/magzine_214/2023_04.webp", "magzines/magzine_214/magzinedata.json",3);
		puzzles.add(puzzleRes214);

		// Names mag_223, mag_225 and mag_214 are added a second time here. Lookups by name and the
		// ratio passes reach only the earlier entries, so these copies get their scales set after
		// those passes, while index-based access still sees both copies.
		PuzzleRes puzzleRes269=iniItem(context, "Christmas", "mag_221" , "magzines/magzine_221/christmas_01.webp", "magzines/magzine_221/magzinedata.json",4);
		puzzles.add(puzzleRes269);
		PuzzleRes puzzleRes254=iniItem(context, "Christmas", "mag_223" , "magzines/magzine_223/christmas_03.webp", "magzines/magzine_223/magzinedata.json",5);
		puzzles.add(puzzleRes254);
		PuzzleRes puzzleRes255=iniItem(context, "Christmas", "mag_225" , "magzines/magzine_225/christmas_05.webp", "magzines/magzine_225/magzinedata.json",4);
		puzzles.add(puzzleRes255);
		PuzzleRes puzzleRes261=iniItem(context, "Christmas", "mag_214" , "magzines/magzine_214/2023_04.webp", "magzines/magzine_214/magzinedata.json",3);
		puzzles.add(puzzleRes261);


		// getRes returns the "Frame" entry named pip_01_23, and List.remove(Object) takes it out.
		// Every later entry then moves down one index. If the name were absent, remove(null) would
		// return false and leave the list unchanged.
		this.puzzles.remove(getRes("pip_01_23"));

		// Overrides the scale of 1 that iniPIPItem gave these Frame entries. getRes is
		// dereferenced directly, so each name must be in the list at this point; pip_01_23 is not
		// touched because it was just removed. The expression for pip_01_25 evaluates to 0.75 × 2
		// / 1 = 1.5.
		getRes("pip_01_21").setScale(1.58415f);
		getRes("pip_01_22").setScale(0.6666f);
		getRes("pip_01_25").setScale(0.75f*2/1);
		getRes("pip_01_27").setScale(0.667f);
		getRes("pip_01_28").setScale(0.8333f);
		getRes("pip_01_29").setScale(0.8333f);
		getRes("pip_01_30").setScale(1.24675f);
		getRes("pip_01_31").setScale(1.24675f);
		getRes("pip_01_32").setScale(0.66666f);


		// The 2026 and worldcup background entries are added after the pip overrides and carry
		// their own scales. None of their names appear in the ratio arrays, so those scales stay
		// as passed.
		puzzles.add(iniBGItem(context,"2026_01_1","2026",1,0.642f));
		puzzles.add(iniBGItem(context,"2026_01_2","2026",1,0.75f));
		puzzles.add(iniBGItem(context,"2026_01_3","2026",1,0.562f));
		puzzles.add(iniBGItem(context,"2026_03_1","2026",3,0.72f));
		puzzles.add(iniBGItem(context,"2026_03_2","2026",3,0.562f));
		puzzles.add(iniBGItem(context,"2026_04_1","2026",4,0.562f));


		puzzles.add(iniBGItem(context,"worldcup_01_1","worldcup",1,0.75f));
		puzzles.add(iniBGItem(context,"worldcup_02_1","worldcup",2,0.562f));
		puzzles.add(iniBGItem(context,"worldcup_02_2","worldcup",2,0.562f));
		puzzles.add(iniBGItem(context,"worldcup_03_1","worldcup",3,0.75f));



		// Each pass looks up a name and overwrites that entry's scale. The null check skips names
		// that no entry has, such as mag_155 to mag_166 in ratio75Names. Because getRes returns
		// the first match, a duplicated name reaches only its earliest entry. For example,
		// "mag_214" sets the first mag_214 to 0.5625.
		for (String name : ratio5625Names) {
			PuzzleRes res = getRes(name);
			if (res != null) {
				res.setScale(0.5625f);
			}
		}
		// The next two passes each carry a single name: mag_79 is set to 0.66785717 and mag_74 to
		// 0.72164947.
		for (String name : ratio66785717Names) {
			PuzzleRes res = getRes(name);
			if (res != null) {
				res.setScale(0.66785717f);
			}
		}
		for (String name : ratio72164947Names) {
			PuzzleRes res = getRes(name);
			if (res != null) {
				res.setScale(0.72164947f);
			}
		}
		// mag_182 appears twice in ratio75Names, so it is set to 0.75 twice with the same result.
		// mag_310 is set to 0.75 here too, but the pass below changes it again.
		for (String name : ratio75Names) {
			PuzzleRes res = getRes(name);
			if (res != null) {
				res.setScale(0.75f);
			}
		}
		// This pass runs last, so it decides any name listed in more than one array. mag_310
		// appears in both ratio75Names and ratio13333334Names and ends at 1.3333334.
		for (String name : ratio13333334Names) {
			PuzzleRes res = getRes(name);
			if (res != null) {
				res.setScale(1.3333334f);
			}
		}
		// The second copies of mag_223 and mag_225 (ratio75Names) and mag_214 (ratio5625Names)
		// take the same scales as their first copies.
		puzzleRes254.setScale(0.75f);
		puzzleRes255.setScale(0.75f);
		puzzleRes261.setScale(0.5625f);
	}

	/**
	 * Builds an online entry whose layout path points to the JSON layout and whose origin comes
	 * from getRealOriginUrl. The icon path must therefore contain a "/". No scale is set here;
	 * scales for these entries come only from the constructor's ratio passes.
	 */
	protected PuzzleRes iniItem(Context context, String groupName,String name,String iconUrl, String url, int imageNumber){
		OnLinePuzzleRes res=new OnLinePuzzleRes();
		res.setContext(context);
		res.setGroupName(groupName);
		res.setName(name);
		res.setImageNumber(imageNumber);
		res.setLayoutPath(url);
		res.setIconType(WBRes.LocationType.ONLINE);
		res.setIconType(WBRes.LocationType.ONLINE);
		res.setIconUrl(iconUrl);
		res.setOriginUrl(getRealOriginUrl(iconUrl));
		return res;
	}

	/**
	 * Builds the same fields as the six-argument overload and also calls setFullScreen(true).
	 * Every call in this file passes true as the last argument.
	 */
	protected PuzzleRes iniItem(Context context, String groupName,String name,String iconUrl, String url, int imageNumber,boolean isFull){
		OnLinePuzzleRes res=new OnLinePuzzleRes();
		res.setContext(context);
		res.setGroupName(groupName);
		res.setName(name);
		res.setImageNumber(imageNumber);
		res.setLayoutPath(url);
		res.setIconType(WBRes.LocationType.ONLINE);
		res.setIconType(WBRes.LocationType.ONLINE);
		res.setIconUrl(iconUrl);
		res.setOriginUrl(getRealOriginUrl(iconUrl));
		res.setFullScreen(true);
		return res;
	}

	/**
	 * Builds a maker entry whose icon and origin paths both come from the name. For "holi_01_1"
	 * the icon is "magzines/holi_01_1/icon.png" and the origin is "magzines/holi_01_1/src.zip". It
	 * returns the concrete MakerPuzzleRes type so iniBGItem and iniPIPItem can call setBgName on
	 * the result.
	 */
	protected MakerPuzzleRes iniItem(Context context, String name,String groupName, int imageNumber,float scale){
		MakerPuzzleRes res=new MakerPuzzleRes();
		res.setContext(context);
		res.setName(name);
		res.setImageNumber(imageNumber);
		res.setGroupName(groupName);
		res.setIconType(WBRes.LocationType.ONLINE);
		res.setIconType(WBRes.LocationType.ONLINE);
		res.setIconUrl("magzines/"+name+"/icon.png");
		res.setOriginUrl("magzines/"+name+"/src.zip");
		res.setScale(scale);
		return res;
	}

	/**
	 * Adds the background path "magzines/src/<name>_bg.jpg" on top of the maker entry.
	 * "paris_01_1" gives "magzines/src/paris_01_1_bg.jpg".
	 */
	protected PuzzleRes iniBGItem(Context context, String name,String groupName, int imageNumber,float scale){
		MakerPuzzleRes res=iniItem(context, name,groupName, imageNumber,scale);
		res.setBgName("magzines/src/"+name+"_bg.jpg");
		return res;
	}

	/**
	 * Fixes the scale at 1 and sets the background name to "bg_blur" rather than a per-name path.
	 * The constructor can later change the scale through setScale.
	 */
	protected PuzzleRes iniPIPItem(Context context, String name,String groupName, int imageNumber){
		MakerPuzzleRes res=iniItem(context, name,groupName, imageNumber,1f);
		res.setBgName("bg_blur");
		return res;
	}

	/**
	 * Leaves context null and the list empty, with no entries added. getSingletManager never calls
	 * it; only code that constructs the class directly, such as a subclass, can reach it.
	 */
	protected MagazinePuzzleManage(){
		puzzles=new ArrayList<PuzzleRes>();
	}

	/**
	 * Counts every list entry, duplicates included, so the second copies of mag_223, mag_225 and
	 * mag_214 each add one.
	 */
	@Override
	public int getCount() {
		return puzzles.size();
	}

	/**
	 * Scans from the front and stops at the first entry whose name equals the argument. A null
	 * argument matches nothing and returns false.
	 */
	@Override
	public boolean isRes(String name) {
		Iterator<PuzzleRes>  iterator=puzzles.iterator();
		while(iterator.hasNext()){
			PuzzleRes puzzleRes=iterator.next();
			if(puzzleRes.getName().equals(name)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads straight from the list. An index below 0 or at or above getCount throws
	 * IndexOutOfBoundsException.
	 */
	@Override
	public PuzzleRes getRes(int index) {
		return puzzles.get(index);
	}

	/**
	 * Returns the first entry with an equal name, or null when there is none. The constructor
	 * relies on this null to skip ratio-array names that have no entry.
	 */
	@Override
	public PuzzleRes getRes(String name) {
		Iterator<PuzzleRes>  iterator=puzzles.iterator();
		while(iterator.hasNext()){
			PuzzleRes puzzleRes=iterator.next();
			if(puzzleRes.getName().equals(name)){
				return puzzleRes;
			}
		}
		return null;
	}

	/**
	 * Delegates to List.indexOf and returns -1 when no entry matches.
	 */
	public int getIndex(PuzzleRes puzzleRes){
		return puzzles.indexOf(puzzleRes);
	};

	/**
	 * Gives the same result as getRes(int) for the same index.
	 */
	public PuzzleRes getPuzzleRes(int index){
		return puzzles.get(index);
	}

	/**
	 * Returns the field itself, so any change a caller makes through it changes what getCount,
	 * getRes and getIndex see.
	 */
	public List<PuzzleRes> getPuzzles() {
		return puzzles;
	}



	/**
	 * Read by the first scale pass, which sets 0.5625. As an instance field initializer it is
	 * assigned before the constructor body runs, which is why the constructor can loop over it.
	 */
	String[] ratio5625Names={
			"mag_110","mag_111","mag_112","mag_113","mag_115",
			"mag_109","mag_114","mag_205","mag_170","mag_154","mag_168","mag_178",
			"mag_122","mag_123",

			"mag_101","mag_214","mag_206","mag_207","mag_121",
			"mag_98",
			"mag_231",
			"mag_202",

			"mag_87","mag_88","mag_100",
			"mag_105","mag_107",
			"mag_108",
			"mag_151","mag_150","mag_152",
			"mag_153",
			"mag_71","mag_72",
			"mag_174",
			"mag_175","mag_176",
			"mag_91",
			"mag_173",
			"mag_120",
			"mag_76"
	};

	/**
	 * Read by the pass that sets 0.66785717; its only name is mag_79.
	 */
	String[] ratio66785717Names={
			"mag_79"
	};

	/**
	 * Read by the pass that sets 0.72164947; its only name is mag_74.
	 */
	String[] ratio72164947Names={
			"mag_74"
	};

	/**
	 * Read by the pass that sets 0.75. It holds names no entry has, such as mag_155 to mag_166,
	 * which the null check skips. It also lists mag_182 twice.
	 */
	String[] ratio75Names={
			"mag_203",
			"mag_302","mag_306","mag_307","mag_311","mag_313",

			"mag_146","mag_147","mag_148","mag_149",

			"mag_169",
			"mag_171",
			"mag_182",

			"mag_155","mag_156", "mag_159", "mag_160", "mag_161", "mag_162", "mag_163", "mag_164", "mag_165", "mag_166",
			"mag_86","mag_89",
			"mag_99",
			"mag_104",
			"mag_119",
			"mag_182",
			"mag_310",
			"mag_179",
			"mag_85",
			"mag_90",
			"mag_118",
			"mag_97",
			"mag_225",
			"mag_301","mag_157","mag_158","mag_308","mag_314","mag_317",
			"mag_309",
			"mag_223",
			"mag_244",
			"mag_243"
	};

	/**
	 * Read by the last pass, which sets 1.3333334. Its entry for mag_310 overrides the 0.75 that
	 * ratio75Names gave that name.
	 */
	String[] ratio13333334Names={
			"mag_303",
			"mag_318",
			"mag_319",
			"mag_234",
			"mag_247",
			"mag_245",
			"mag_204",
			"mag_310",
			"mag_201",
	};
}
