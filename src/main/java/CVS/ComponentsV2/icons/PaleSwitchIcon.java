/*
 * Switch icon with pale image tint and outline, for disabled-selected.
 */
package CVS.ComponentsV2.icons;

import java.awt.Color;

class PaleSwitchIcon extends SwitchIcon {
	private static final Color PALE_COLOR = new Color(215, 215, 215);

	PaleSwitchIcon() {
		super(PALE_COLOR, PALE_COLOR);
	}
}
