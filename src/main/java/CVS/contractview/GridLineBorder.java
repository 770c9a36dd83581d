/*
 * Paints a one-pixel frame on the top, right and bottom of a component and leaves the left edge
 * open. The insets reserve exactly those three pixels. The color is fixed at construction, so
 * StripScrollPane installs a new border whenever the grid color may have changed.
 */
package CVS.contractview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.border.AbstractBorder;

/* Border for the vertical scroll bar, drawn in the table's grid color */
public class GridLineBorder extends AbstractBorder {
    final StripScrollPane owner;
    private Color color;

    public GridLineBorder(StripScrollPane owner, Color c) {
        this.owner = Objects.requireNonNull(owner);
        this.color = c;
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(1, 0, 1, 1); // top, left, bottom, right
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.setColor(color);

        // top
        g.drawLine(x, y, x + width, y);

        // right
        g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);

        // bottom
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }

    @Override
    public boolean isBorderOpaque() {
        // Returns true because the three lines cover every inset pixel.
        return true;
    }
}
