package CVS.ComponentsV2.editors;

import CVS.IconLoader;
import CVS.util.SwingUtils2;
import CVS.M.panels.LayoutVersion;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;

/**
 * Extended button styling that includes additional "Edit" button support.
 * Provides functionality for a third button type alongside increase/decrease.
 */
public class EditButtonStyle extends DefaultButtonStyle implements FullButtonStyle
{
    @Override
    public IconItem createEditButton(Font font)
    {
        return new IconItem("Edit", getEditIcon(font));
    }

    @Override
    public ImageIcon getEditIcon(Font font)
    {
		// The icon side length follows the font size through linearScale and is used for both
		// width and height.
		int size =(int)SwingUtils2.linearScale(12.0, 28.0, font.getSize());
        return IconLoader.loadIconForVersion("timeout",size,size, LayoutVersion.V2024);
    }

    @Override
    public Dimension getEditSize(Font font)
    {
        // Fixed 20 by 20 whatever the font.
        return new Dimension(20, 20);
    }
}
