/*
 * Tool button showing both a text and an icon, passed unchanged to AbstractToolButton.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.buttons.AbstractToolButton;

import javax.swing.ImageIcon;

/**
 * Item with text and icon
 */
public class IconItem extends AbstractToolButton
{
	public IconItem(String text, ImageIcon icon)
	{
		super(text, icon);
	}
}
