/*
 * Builds Swing borders that draw thin lines along a panel's bottom or right edge. The static
 * presets stack four 1-pixel gray lines into one 4-pixel edge. accentBorder returns either that
 * preset (for white) or a 3-pixel colored line outside a 1-pixel LookSettings.LIGHT_GRAY line, so
 * both choices take the same 4 pixels and swapping them does not move a panel's content. The
 * preset instances are shared by every caller.
 */
package CVS.ui.format;

import CVS.look.settings.LookSettings;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

/**
 * Predefined borders for panels.
 */
public class BorderPresets {

    // --- Bottom Borders ---
    private static final MatteBorder bottomLine212 = BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(212, 212, 212));
    private static final MatteBorder bottomLine220 = BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(220, 220, 220));
    /**
     * createCompoundBorder puts its first argument outside, so the 220 line lies at the outer edge
     * and the 212 line just inside it.
     */
    private static final CompoundBorder bottomLines220Over212 = BorderFactory.createCompoundBorder(bottomLine220, bottomLine212);

    private static final MatteBorder bottomLine233 = BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(233, 233, 233));
    private static final MatteBorder bottomLine244 = BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(244, 244, 244));
    private static final CompoundBorder bottomLines244Over233 = BorderFactory.createCompoundBorder(bottomLine244, bottomLine233);

    /**
     * Four 1-pixel bottom lines, from the outer edge inward: 244, 233, 220, 212, giving a bottom
     * inset of 4.
     */
    public static final CompoundBorder bottomStackedBorder =
            BorderFactory.createCompoundBorder(bottomLines244Over233, bottomLines220Over212);

    // --- Right Borders ---
    private static final MatteBorder rightLineTheme = BorderFactory.createMatteBorder(0, 0, 0, 1, LookSettings.LIGHT_GRAY);
    private static final MatteBorder rightLine237 = BorderFactory.createMatteBorder(0, 0, 0, 1, new Color(237, 237, 237));
    private static final CompoundBorder rightStack237Theme = BorderFactory.createCompoundBorder(rightLine237, rightLineTheme);

    private static final MatteBorder rightLine244 = BorderFactory.createMatteBorder(0, 0, 0, 1, new Color(244, 244, 244));
    private static final MatteBorder rightLine253 = BorderFactory.createMatteBorder(0, 0, 0, 1, new Color(253, 253, 253));
    private static final CompoundBorder rightStack253Over244 = BorderFactory.createCompoundBorder(rightLine253, rightLine244);

    /**
     * Four 1-pixel right lines, outer to inner: 253, 244, 237, then LIGHT_GRAY, giving a right
     * inset of 4.
     */
    public static final CompoundBorder rightStackedBorder =
            BorderFactory.createCompoundBorder(rightStack253Over244, rightStack237Theme);


    /**
     * Generates a compound accent border for a given color and orientation.
     *
     * @param color      the accent color
     * @param orientation SwingConstants.RIGHT or SwingConstants.BOTTOM
     * @return a compound border, or an empty border for any other orientation
     */
    public static Border accentBorder(Color color, int orientation) {
        if (orientation == SwingConstants.RIGHT) {
            // White skips the accent and reuses the shared gray stack; color must not be null
            // here, since equals is called on it.
            if (color.equals(Color.WHITE)) return rightStackedBorder;

            MatteBorder coloredRight = BorderFactory.createMatteBorder(0, 0, 0, 1, LookSettings.LIGHT_GRAY);
            MatteBorder accentRight = BorderFactory.createMatteBorder(0, 0, 0, 3, color);

            // Accent outside, gray line inside: 3 + 1 = 4 pixels, the same width as
            // rightStackedBorder.
            return BorderFactory.createCompoundBorder(accentRight, coloredRight);
        }

        if (orientation == SwingConstants.BOTTOM) {
            if (color.equals(Color.WHITE)) return bottomStackedBorder;

            MatteBorder coloredBottom = BorderFactory.createMatteBorder(0, 0, 1, 0, LookSettings.LIGHT_GRAY);
            MatteBorder accentBottom = BorderFactory.createMatteBorder(0, 0, 3, 0, color);

            // Same layering as the right case, on the bottom edge, matching the 4-pixel
            // bottomStackedBorder.
            return BorderFactory.createCompoundBorder(accentBottom, coloredBottom);
        }

        // Any other orientation gets no border
        return BorderFactory.createEmptyBorder();
    }
}
