/*
 * Paints two icons in one fixed 20 by 12 area, the first moved two pixels left and three up, the
 * second eight pixels right of the origin.
 */
package CVS.G.condition.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class CompositeIcon implements Icon {
    private Icon first;
    private Icon second;


    public CompositeIcon(Icon first, Icon second) {
        this.first = first;
        this.second = second;
    }

    public int getIconWidth() {
        return 20;
    }

    public int getIconHeight() {
        return 12;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D)g;
        first.paintIcon(c, g2, x - 2, y - 3);
        second.paintIcon(c, g2, x + 8, y);
    }
}
