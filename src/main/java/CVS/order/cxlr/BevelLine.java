/*
 * Two-pixel-high horizontal rule drawn as a bevel, with a darker line on row 0 and a brighter line
 * on row 1. Both colors are taken once from the background at construction, so later background
 * changes do not recolor it.
 */
package CVS.order.cxlr;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Objects;

class BevelLine extends ComponentPanel {
    final CancelReplaceOrderPreview owner;
    private Color lighterColor;
    private Color darkerColor;

    public BevelLine(final CancelReplaceOrderPreview owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
        this.setHeight2(2);
        final Color background = this.getBackground();
        this.lighterColor = background.brighter();
        this.darkerColor = background.darker();
    }

    @Override
    public void paintComponent(final Graphics g) {
        g.setColor(this.darkerColor);
        g.drawLine(0, 0, this.getWidth() - 1, 0);
        g.setColor(this.lighterColor);
        g.drawLine(1, 1, this.getWidth(), 1);
    }
}
