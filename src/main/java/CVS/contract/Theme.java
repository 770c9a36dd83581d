package CVS.contract;

import java.awt.Font;

import javax.swing.ImageIcon;

import CVS.ComponentsV2.buttons.IconButton;

/**
 A theme that can be applied to components.
 */
public interface Theme
{
	
	/**
	 * Both the button and the icon are built for a given font.
	 */
	IconButton createFontStyle(Font font);
	
	ImageIcon createIcon(Font font);

	void apply(ContractField component);
	
	/**
	 * Row height depends on the font, so callers pass the font in use.
	 */
	int getRowHeight(Font font);

}
