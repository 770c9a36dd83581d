/*
 * Dot icon with a pale outline, used for the disabled state.
 */
package CVS.ComponentsV2.icons;

import java.awt.Color;

class PaleDotIcon extends DotIcon {
	private static final Color PALE_COLOR = new Color(215, 215, 215);

	PaleDotIcon() {
		super(PALE_COLOR);
	}
}
