/*
 * Supplies the time editor's edit button, labeled "Edit", with the "timeout" icon. Icon size and
 * button size both come from the font size through linearScale, with 12 and 28 for the icon and 16
 * and 32 for the square button, so they scale with the editor's font.
 */
package CVS.ComponentsV2.form;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ComponentsV2.editors.FullButtonStyle;
import CVS.ComponentsV2.editors.IconItem;
import CVS.util.SwingUtils2;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;

public class TimeoutEditItem extends SpinnerButtonFactory implements FullButtonStyle {
	@Override
	public IconItem createEditButton(Font font) {
		return new GlowIconButton("Edit", getEditIcon(font));
	}

	@Override
	public ImageIcon getEditIcon(Font font) {
		int iconSize = (int) SwingUtils2.linearScale(12, 28, font.getSize());
		return IconLoader.loadIconPixels("timeout", iconSize, iconSize, LayoutVersion.V2024);
	}

	@Override
	public Dimension getEditSize(Font font) {
		int fontSize = (int) SwingUtils2.linearScale(16, 32, font.getSize());
		return new Dimension(fontSize, fontSize);
	}
}
