/*
 * A Sticker built from a resource id that also carries a selected flag, which starts false and is
 * set and read by callers.
 */
package mobi.alriro.collagequick.widget;

import mobi.alriro.lib.sticker.core.Sticker;

public class ImageSticker extends Sticker {

	private boolean isSelect;

	public ImageSticker(int resource) {
		super(resource);
	}

	public void setIsSelect(boolean select) {
		isSelect = select;
	}

	public boolean isSelect() {
		return isSelect;
	}
}
