/*
 * Shared colour constants for painting chart widgets; GripHandle fills with the two blues and
 * outlines with TEXT_COLOR.
 */
package CVS.chart;

import java.awt.Color;

class Colors {
    public static final Color PALETTE_BLUE = new Color(102, 153, 255);
    public static final Color TEXT_COLOR = Color.BLACK;
    public static final Color HOVER_BLUE = new Color(102, 165, 255);
    public static final Color BORDER_COLOR = Color.BLACK;
    public static final Color ERROR_COLOR = Color.RED;
}
