package CVS.G.condition.ui;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * 12 by 12 header icon of a sort key: one arrow for the first sort column, two for the second and
 * three for the third, pointing up when ascending and down when descending, in the component's
 * foreground color. Nothing is drawn for an unsorted key.
 */
public class SortKey implements Icon {
    private final SortOrder3 order;
    private final int level;

    public SortKey(ColumnSlot slot, SortOrder3 order) {
        this.order = order;
        this.level = slot == ColumnSlot.THIRD ? 2 : slot == ColumnSlot.SECOND ? 1 : 0;
    }

    public int getIconWidth() {
        return 12;
    }

    public int getIconHeight() {
        return 12;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (order != SortOrder3.ASCENDING && order != SortOrder3.DESCENDING) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(c.getForeground());
        // The stack is centred vertically: 1 arrow starts at y+5, 2 at y+3, 3 at y+1.
        int top = y + 5 - 2 * level;
        for (int i = 0; i <= level; i++) {
            // Ascending stacks widen downward, descending stacks narrow downward.
            int width = order == SortOrder3.ASCENDING ? 11 - 2 * (level - i) : 11 - 2 * i;
            g2.fillPolygon(arrow(x + (11 - width) / 2, top + 4 * i, width));
        }
    }

    private Polygon arrow(int x, int y, int width) {
        int height = width / 4 + 2;
        Polygon arrow = new Polygon();
        if (order == SortOrder3.ASCENDING) {
            arrow.addPoint(x, y + height);
            arrow.addPoint(x + width, y + height);
            arrow.addPoint(x + width / 2, y);
        } else {
            arrow.addPoint(x, y);
            arrow.addPoint(x + width, y);
            arrow.addPoint(x + width / 2, y + height);
        }
        return arrow;
    }
}
