/*
 * Holds a main colour and an optional list of extra colours, and recolours icons with them through
 * ImageTools.colorizeIcon. The manager passed in must not be null but is not kept.
 */
package CVS.image;

import CVS.icons.IconConfig;
import CVS.M.panels.LayoutVersion;
import CVS.util.ImageTools;

import java.awt.Color;
import java.util.Objects;

import javax.swing.ImageIcon;

public class ColorTheme {
    private Color color;
    private Color[] colors;

    public ColorTheme(ThemeManager manager, Color color) {
        this(manager, color, null);
    }

    public ColorTheme(ThemeManager manager, Color color, Color[] colors) {
        Objects.requireNonNull(manager);
        this.color = color;
        this.colors = colors;
    }

    public Color getColor() {
        return this.color;
    }

    public boolean isVersion2024() {
        // Reads the global icon configuration, not anything stored in this theme.
        return IconConfig.getInstance().getIconsTypeEnum() == LayoutVersion.V2024;
    }

    public ImageIcon tint(ImageIcon icon) {
        // The extra colour array is passed through as given, which is null for themes built with
        // the two-argument constructor.
        return ImageTools.colorizeIcon(icon, this.color, this.colors);
    }
}
