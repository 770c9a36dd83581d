/*
 * Shared styling helpers: icon and dialog sizes scaled linearly from the font size through
 * SwingUtils2.linearScale, an accent color, a close icon loaded at a given width, and HTML
 * character references for comparison operators, which ColumnHeaderTable uses in its header
 * tooltips.
 */
package ui.table.header;

import CVS.IconLoader;
import CVS.util.SwingUtils2;
import CVS.G.f.c.expression.Operator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;

public class TableStyles {

    public static final Color ACCENT_COLOR = new Color(36, 70, 110);

    public static Dimension getIconSize(final Font font) {
        // The scaled value is truncated to int and used for both width and height, giving a square
        // icon.
        int size = (int) SwingUtils2.linearScale(14, 30, font.getSize());
        return new Dimension(size, size);
    }

    public static Dimension getLargeIconSize(final Font font) {
        int size = (int) SwingUtils2.linearScale(24, 46, font.getSize());
        return new Dimension(size, size);
    }

    public static Dimension getDialogSize(final Font font) {
        // Width and height are scaled separately from the same font size, each truncated to int.
        int wSize = (int) SwingUtils2.linearScale(300, 400, font.getSize());
        int hSize = (int) SwingUtils2.linearScale(25, 40, font.getSize());
        return new Dimension(wSize, hSize);
    }

    public static Dimension getSmallDialogSize(final Font font) {
        int wSize = (int) SwingUtils2.linearScale(150, 250, font.getSize());
        int hSize = (int) SwingUtils2.linearScale(25, 40, font.getSize());
        return new Dimension(wSize, hSize);
    }

    public static ImageIcon getCloseIcon(final Dimension d) {
        // Only the width of d is passed to the loader; the height is ignored.
        return IconLoader.loadIconScaled("Close cross", d.width);
    }

    /**
     * Less-or-equal, greater-or-equal, greater, less and not-equal map to numeric HTML character
     * references; any other operator falls back to its own expression text.
     */
    public static String toHtmlOperator(final Operator op) {
        if (op == Operator.LESS_EQUAL)
            return "&#8804;";
        if (op == Operator.GREATER_EQUAL)
            return "&#8805;";
        if (op == Operator.GREATER)
            return "&#62;";
        if (op == Operator.LESS)
            return "&#60;";
        if (op == Operator.NOT_EQUALS)
            return "&#8800;";
        return op.toExpression();
    }

}
