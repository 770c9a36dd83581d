package CVS.ComponentsV2;

import java.awt.Font;

/**
	Interface notified of style updates for a text combo box and for fonts.
*/

public interface FontStylable
{
	/** Updates the specified text combo box. */
	 
	public void applyStyle(TextComboBox component);
	
	/** Applies the specified font. */
	 
	public void applyStyle(Font component);
}
