package CVS.ComponentsV2.editors;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;

/**
 * Factory for creating edit buttons (3rd button type).
 * Allows customization of a third button with "edit" functionality.
 */
public interface EditButtonFactory
{
	/**
	 * Each method takes the font so implementations can size the button to it.
	 */
	IconItem createEditButton(Font font);
	ImageIcon getEditIcon(Font font);
	Dimension getEditSize(Font font);
}
