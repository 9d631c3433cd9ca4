/*
 * Supplies the fixed list of FUNKY magazine templates, each built by iniItem from a name, an icon
 * asset path, a layout data JSON path and a trailing count. It fills the createPuzzleList hook of
 * the base manager with 14 entries, grouped by that count in ascending order: 2, 3, 4, then 5.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FunkyMagzinePuzzleManage extends MagzinePuzzleManage {


	/**
	 * Protected, so only this package or a subclass can create it; the context goes to the base
	 * class, and createPuzzleList reads it back from the inherited field.
	 */
	protected FunkyMagzinePuzzleManage(Context context) {
		super(context);
	}



	@Override
	protected List<PuzzleRes> createPuzzleList() {
		// The returned order is the order of the entries, not their names: mag_38 comes first and
		// points at the magzine_34 folder. Name numbers and folder numbers also differ by 4
		// throughout.
		List<PuzzleRes> list = new ArrayList<>();
		

		// Icon extensions mix .png and .jpg, so each path must match the asset file exactly.
		list.add(iniItem(context,"mag_38","magzines/magzine_34/icon.png", "magzines/magzine_34/magzinedata.json", 2));
		list.add(iniItem(context, "mag_32", "magzines/magzine_28/icon.png", "magzines/magzine_28/magzinedata.json", 2));
		list.add(iniItem(context, "mag_33", "magzines/magzine_29/icon.jpg", "magzines/magzine_29/magzinedata.json", 2));

		list.add(iniItem(context, "mag_39", "magzines/magzine_35/icon.png", "magzines/magzine_35/magzinedata.json", 3));
		list.add(iniItem(context, "mag_42", "magzines/magzine_38/icon.jpg", "magzines/magzine_38/magzinedata.json", 3));
		list.add(iniItem(context, "mag_43", "magzines/magzine_39/icon.jpg", "magzines/magzine_39/magzinedata.json", 3));
		list.add(iniItem(context, "mag_34", "magzines/magzine_30/icon.jpg", "magzines/magzine_30/magzinedata.json", 3));
		list.add(iniItem(context, "mag_35", "magzines/magzine_31/icon.jpg", "magzines/magzine_31/magzinedata.json", 3));

		list.add(iniItem(context, "mag_44", "magzines/magzine_40/icon.jpg", "magzines/magzine_40/magzinedata.json", 4));
		list.add(iniItem(context, "mag_30", "magzines/magzine_26/icon.jpg", "magzines/magzine_26/magzinedata.json", 4));
		list.add(iniItem(context, "mag_36", "magzines/magzine_32/icon.jpg", "magzines/magzine_32/magzinedata.json", 4));

		list.add(iniItem(context, "mag_40", "magzines/magzine_36/icon.png", "magzines/magzine_36/magzinedata.json", 5));
		list.add(iniItem(context, "mag_37", "magzines/magzine_33/icon.jpg", "magzines/magzine_33/magzinedata.json", 5));
		list.add(iniItem(context, "mag_31", "magzines/magzine_27/icon.jpg", "magzines/magzine_27/magzinedata.json", 5));



		return list;
	}

}
