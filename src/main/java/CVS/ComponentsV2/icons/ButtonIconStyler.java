/*
 * Gives a RadioButton six state icons plus padding, and resizes those icons to a font's size. Each
 * styler owns one instance of each icon, so every button it styles shares them, and one
 * applyStyle(Font) call resizes the icons of all those buttons. That call also makes the switch
 * variants rebuild their tinted image.
 */
package CVS.ComponentsV2.icons;

import CVS.ComponentsV2.ComponentStylable;
import CVS.ComponentsV2.RadioButton;

import java.awt.Font;

import javax.swing.BorderFactory;

public class ButtonIconStyler implements ComponentStylable {
	private final SwitchIcon switchOnIcon = new SwitchIcon();
	private final DotIcon dotIcon = new DotIcon();
	private final PaleDotIcon paleDotIcon;
	private final PaleSwitchIcon paleSwitchIcon;
	private final ActiveSwitchIcon activeSwitchIcon = new ActiveSwitchIcon();
	private final GreyDotIcon greyDotIcon = new GreyDotIcon();

	public ButtonIconStyler() {
		paleSwitchIcon = new PaleSwitchIcon();
		paleDotIcon = new PaleDotIcon();
	}

	@Override
	public void applyStyle(RadioButton b) {
		b.setSelectedIcon(switchOnIcon);
		b.setIcon(dotIcon);
		b.setRolloverIcon(greyDotIcon);
		b.setRolloverSelectedIcon(activeSwitchIcon);
		b.setDisabledIcon(paleDotIcon);
		b.setDisabledSelectedIcon(paleSwitchIcon);

		b.setOpaque(false);
		// Empty border of 3 pixels top, 2 left, 2 bottom and 3 right.
		b.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 3));
	}

	@Override
	public void applyStyle(Font font) {
		final int size = font.getSize();

		switchOnIcon.updateSize(size);
		dotIcon.updateSize(size);
		paleSwitchIcon.updateSize(size);
		activeSwitchIcon.updateSize(size);
		greyDotIcon.updateSize(size);
		paleDotIcon.updateSize(size);
	}
}
