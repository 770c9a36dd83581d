/*
 * Default edit-button factory for EditorTheme, giving a "Show Swatches" IconItem whose icon is
 * loaded by name.
 */
package CVS.ComponentsV2.editors;

import CVS.IconLoader;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;

public class SwatchesButtonStyle implements EditButtonFactory {

    private static final Dimension ICON_SIZE = new Dimension(20, 20);

    @Override
    public IconItem createEditButton(Font font) {
        IconItem editItem = new IconItem("Show Swatches", getEditIcon(font));
        return editItem;
    }

    @Override
    public ImageIcon getEditIcon(Font font) {
        // The font is ignored here and in getEditSize, which always returns 20x20.
        ImageIcon clockIcon = IconLoader.loadIcon("v");
        return clockIcon;
    }

    @Override
    public Dimension getEditSize(Font font) {
        return ICON_SIZE;
    }
}
