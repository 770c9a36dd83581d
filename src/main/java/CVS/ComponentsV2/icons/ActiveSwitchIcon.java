/*
 * Switch icon with a brighter green image tint and a grey outline, which ButtonIconStyler sets as
 * the rollover-selected icon.
 */
package CVS.ComponentsV2.icons;

import java.awt.Color;

class ActiveSwitchIcon extends SwitchIcon {
	private static final Color GREEN_COLOR2 = new Color(54, 182, 29);
	static final Color GREY_COLOR2 = new Color(141, 141, 141);

	ActiveSwitchIcon() {
		super(GREEN_COLOR2, GREY_COLOR2);
	}
}
