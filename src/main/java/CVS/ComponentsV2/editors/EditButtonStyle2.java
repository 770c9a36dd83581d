/*
 * Button style that supplies an "Edit" IconItem whose calendar icon scales with the font, while
 * the size it reports stays fixed.
 */
package CVS.ComponentsV2.editors;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.util.SwingUtils2;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;

public class EditButtonStyle2 extends DefaultButtonStyle implements FullButtonStyle {

    private static final Dimension ICON_SIZE = new Dimension(20, 20);

    @Override
    public IconItem createEditButton(Font font) {
        IconItem editItem = new IconItem("Edit", getEditIcon(font));
        return editItem;
    }

    @Override
    public ImageIcon getEditIcon(Font font) {
        // The icon side comes from SwingUtils2.linearScale with the constants 12 and 28 and the
        // font size, and the same value is used for width and height.
        int size = (int) SwingUtils2.linearScale(12.0, 28.0, font.getSize());
        ImageIcon clockIcon = IconLoader.loadIconForVersion("Pocket Calendar Small", size, size, LayoutVersion.V2024);
        return clockIcon;
    }

    @Override
    public Dimension getEditSize(Font font) {
        // Always 20x20, whatever the font or the icon size getEditIcon returns.
        return ICON_SIZE;
    }

}
