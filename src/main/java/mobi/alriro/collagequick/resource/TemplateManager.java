/*
 * Builds a fixed list of twelve layout animation templates and serves them by index through the
 * WBManager interface. Each entry pairs a display name with normal and selected asset icons and a
 * LayoutTemplate.TemplateType. The private constructor creates the list once, and a lazily created
 * static instance shares it, so entries keep their construction order. getIndexByType maps a type
 * back to its list position, and dispose releases the bitmaps that entries may have cached.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.template.LayoutTemplate;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class TemplateManager implements WBManager{

	private List<TemplateRes> resList;
	/**
	 * The context is used only to read the localized name of the first entry; the other names are
	 * fixed strings.
	 */
	private TemplateManager(Context context){
		resList = new ArrayList<TemplateRes>();
		resList.add(initAssetsItem(context.getString(R.string.none), "layout_anim_icons/animation_0_a.png", "layout_anim_icons/animation_0_b.png", LayoutTemplate.TemplateType.NONE));
		resList.add(initAssetsItem("Order", "layout_anim_icons/animation_1_a.png", "layout_anim_icons/animation_1_b.png", LayoutTemplate.TemplateType.ORDER));
		resList.add(initAssetsItem("Random", "layout_anim_icons/animation_2_a.png", "layout_anim_icons/animation_2_b.png", LayoutTemplate.TemplateType.RANDOM_ORDER));
		resList.add(initAssetsItem("ZoomIn", "layout_anim_icons/animation_9_a.png", "layout_anim_icons/animation_9_b.png", LayoutTemplate.TemplateType.ZOOM_IN));
		resList.add(initAssetsItem("In 01", "layout_anim_icons/animation_10_a.png", "layout_anim_icons/animation_10_b.png", LayoutTemplate.TemplateType.ZOOM_IN_ORDER));
		resList.add(initAssetsItem("In 02", "layout_anim_icons/animation_11_a.png", "layout_anim_icons/animation_11_b.png", LayoutTemplate.TemplateType.ZOOM_IN_RANDOM));
		resList.add(initAssetsItem("ZoomOut", "layout_anim_icons/animation_6_a.png", "layout_anim_icons/animation_6_b.png", LayoutTemplate.TemplateType.ZOOM));
		resList.add(initAssetsItem("Out 01", "layout_anim_icons/animation_7_a.png", "layout_anim_icons/animation_7_b.png", LayoutTemplate.TemplateType.ZOOM_ORDER));
		resList.add(initAssetsItem("Out 02", "layout_anim_icons/animation_8_a.png", "layout_anim_icons/animation_8_b.png", LayoutTemplate.TemplateType.ZOOM_RANDOM));
		resList.add(initAssetsItem("Fade 01", "layout_anim_icons/animation_3_a.png", "layout_anim_icons/animation_3_b.png", LayoutTemplate.TemplateType.FADE));
		resList.add(initAssetsItem("Fade 02", "layout_anim_icons/animation_4_a.png", "layout_anim_icons/animation_4_b.png", LayoutTemplate.TemplateType.FADE_ORDER));
		resList.add(initAssetsItem("Fade 03", "layout_anim_icons/animation_5_a.png", "layout_anim_icons/animation_5_b.png", LayoutTemplate.TemplateType.FADE_RANDOM));
	}
	
	
	
	private static TemplateManager manager;
	
	/**
	 * Only the first call builds the instance, so the context passed to later calls is ignored.
	 */
	public static TemplateManager getSingletManager(Context context){
		if(manager == null){
			manager = new TemplateManager(context);
		}
		return manager;
	}
	/**
	 * Each entry gets the application context from CollageQuickApplication rather than the
	 * constructor's context. Its normal icon is loaded from assets, and the selected icon path is
	 * kept for TemplateRes.getSelectedIcon.
	 */
	private TemplateRes initAssetsItem(String name, String assetsUrl, String assetsSelectedUrl,
									   LayoutTemplate.TemplateType templateType) {
		TemplateRes res = new TemplateRes();
		res.setContext(CollageQuickApplication.context);
		res.setName(name);
		res.setIconType(WBRes.LocationType.ASSERT);
		res.setIconFileName(assetsUrl);

		res.setSelectedIconPath(assetsSelectedUrl);
		res.setTemplateType(templateType);
		return res;
	}
	/**
	 * Entries stay in the list after dispose; their bitmaps are reloaded the next time they are
	 * requested.
	 */
	public void dispose(){
		if(resList!=null){
			for(TemplateRes res : resList){
				res.dispose();
			}
		}
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(String name) {
		return null;
	}

	/**
	 * An index outside 0 to getCount()-1 makes List.get throw IndexOutOfBoundsException.
	 */
	@Override
	public TemplateRes getRes(int index) {
		return resList.get(index);
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}
	/**
	 * Returns the first matching position, or -1 when no entry has the type; e.g. ORDER gives 1.
	 */
	public int getIndexByType(LayoutTemplate.TemplateType type) {
		for (int i = 0; i < resList.size(); i++) {
			if(resList.get(i).getTemplateType() == type){
				return i;
			}
		}
		return -1;
	}
}
