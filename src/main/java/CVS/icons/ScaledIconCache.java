/*
 * Holds the icons scaled for one id, each with the width and height it was requested at. get scans
 * in insertion order and returns the first exact match, or null.
 */
package CVS.icons;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.Iterator;

import javax.swing.ImageIcon;

class ScaledIconCache extends LifecycleObject {

	private ObjectList scaledIcons;

	public ScaledIconCache() {
		scaledIcons = new ObjectList();
	}

	protected void release() {

		// Repeated release calls return early, so the list is released only once.
		if (this.isReleased2())
			return;

		scaledIcons.release();

		super.release();
	}

	public void add(ImageIcon icon, float width, float height) {
		scaledIcons.add(new ScaledIcon(this, width, height, icon));
	}

	public ImageIcon get(float width, float height) {
		ImageIcon result = null;
		for (Iterator it = scaledIcons.getView().iterator(); it.hasNext();) {
			ScaledIcon iter = (ScaledIcon) it.next();
			if (iter.width == width && iter.height == height) {
				result = iter.icon;
				break;
			}
		}
		return result;
	}
}
