/*
 * Panel that paints a vertical gradient from topColor to bottomColor across its full size before
 * its normal painting.
 */
package CVS.G.f.a.filtereditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Objects;

import javax.swing.JPanel;

class GradientPanel extends JPanel {
    private boolean      initialized = true;
    private GradientPaint     gp;
    private Color   topColor = new Color(247,247,247);
    private Color   bottomColor = new Color(228,228,228);
    final FilterEditorPanel   p;

    public GradientPanel(final FilterEditorPanel p) {
        super();
        Objects.requireNonNull(p);
        this.p = p;
    }

    @Override
    public void paintComponent(final Graphics g) {
        setOpaque(true);
        Dimension d = getSize();
        // The gradient is rebuilt whenever the panel height changes, so it always spans
        // the full height.
        if (this.initialized || this.gp.getPoint2().getY() != d.height) {
            this.initialized = false;
            this.gp = new GradientPaint(0, 0, topColor, 0, d.height, bottomColor);
        }
        Graphics2D g2d = (Graphics2D)g;
        if (this.gp != null) {
            g2d.setPaint(this.gp);
            g2d.fillRect(0, 0, d.width, d.height);
        }
        // Opacity is turned off before the superclass paints, so JPanel draws its children without
        // covering the gradient with a flat background.
        setOpaque(false);
        super.paintComponent(g);
    }
}
