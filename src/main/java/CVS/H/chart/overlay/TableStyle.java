/*
 * Fonts, colors and opacity that TableOverlay paints with; a null composite means painting without
 * transparency.
 */
package CVS.H.chart.overlay;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;

class TableStyle {
    int fontSize;
    Font plainFont;
    Font boldFont;
    Color headerColor;
    Color backgroundColor;
    int opacity;
    Composite composite;

    TableStyle(TableOverlay overlay) {
    }
}
