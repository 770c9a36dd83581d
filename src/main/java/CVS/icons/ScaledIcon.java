/*
 * Record of one scaled icon and the float width and height it was requested at.
 */
package CVS.icons;

import javax.swing.ImageIcon;

class ScaledIcon {

	float width;
	float height;
	ImageIcon icon;

	ScaledIcon(ScaledIconCache owner, float width, float height, ImageIcon icon) {
		this.width = width;
		this.height = height;
		this.icon = icon;
	}
}
