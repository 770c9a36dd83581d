/*
 * Check box that, while its outline flag is set, paints a one-pixel rectangle in its foreground
 * colour around its whole area after the normal painting. showOutline and rolloverOff only flip
 * the flag and do not repaint.
 */
package CVS.contract.lookup;

import CVS.ComponentsV2.CVSCheckBox;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Objects;

class OutlineLabel extends CVSCheckBox {
    private boolean outlined;
    final ItemRenderer owner;

    public OutlineLabel(ItemRenderer renderer) {
        super("", "");
        this.owner = Objects.requireNonNull(renderer);
    }

    public void showOutline() {
        outlined = true;
    }

    public void rolloverOff() {
        outlined = false;
    }

    @Override
    public void paintComponent(Graphics g1) {
        super.paintComponent(g1);

        if (outlined) {
            Dimension size = getSize();

            g1.setColor(getForeground());
            g1.drawRect(0, 0, size.width - 1, size.height - 1);
        }
    }
}
