/*
 * Per-item visual overrides; each method receives the renderer's default font or colour and
 * returns the value to use.
 */
package CVS.contract;

import java.awt.Color;
import java.awt.Font;

public interface PopupItemStyle {
	Font deriveFont(Font font);
	
	Color deriveForeground(Color defaultForeground);
	
	Color deriveSelectedForeground(Color defaultSelectedForeground);
	
	Color deriveSelectedBackground(Color defaultSelectedBackground);
}
