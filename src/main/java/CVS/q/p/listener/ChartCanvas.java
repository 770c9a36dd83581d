/*
 * Paints the owning panel's chart view across this panel's whole area on every repaint, after the
 * transparent superclass paints.
 */
package CVS.q.p.listener;

import CVS.ComponentsV2.TransparentPanel;

import java.awt.Graphics;
import java.util.Objects;

class ChartCanvas extends TransparentPanel {

    final ChartPanel owner;

    ChartCanvas(ChartPanel owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        owner.chartView.paint(g, 0, 0, getWidth(), getHeight());
    }
}
