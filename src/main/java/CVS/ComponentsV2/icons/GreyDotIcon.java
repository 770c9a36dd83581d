/*
 * Dot icon with a grey outline, used for the rollover state.
 */
package CVS.ComponentsV2.icons;

import java.awt.Color;

class GreyDotIcon extends DotIcon {
	static final Color GREY_COLOR = new Color(141, 141, 141);

	GreyDotIcon() {
		super(GREY_COLOR);
	}
}
