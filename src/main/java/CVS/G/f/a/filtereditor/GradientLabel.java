/*
 * Label that paints its background color as a horizontal gradient, dark to light, behind its text.
 * The top-right quarter gets a vertical highlight gradient, then the base gradient is filled again
 * inside an ellipse spanning the label. Opacity is on only while this background is drawn, so the
 * superclass adds just the text and icon.
 */
package CVS.G.f.a.filtereditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

import javax.swing.JLabel;

class GradientLabel extends JLabel {
    private boolean      initialized = true;
    private GradientPaint     basePaint;
    private GradientPaint     highlightPaint;
    private Rectangle2D       highlightRect;
    private Ellipse2D         ellipse;
    final FilterEditorPanel   p;

    public GradientLabel(final FilterEditorPanel p) {
        super();
        Objects.requireNonNull(p);
        this.p = p;
    }

    @Override
    public void paintComponent(final Graphics g) {
        setOpaque(true);
        Dimension d = getSize();
        // The paints and shapes are built once from the size at the first paint; later resizing
        // keeps that geometry.
        if (this.initialized) {
            this.initialized = false;
            Color bg = getBackground();
            this.basePaint = new GradientPaint(0, d.height / 2, bg.darker(), d.width, d.height / 2, bg.brighter());
            this.highlightPaint = new GradientPaint(d.width / 2, 0, bg, d.width / 2, d.height / 2, bg.brighter());
            this.highlightRect = new Rectangle2D.Double(d.width / 2, 0, d.width / 2, d.height / 2);
            this.ellipse = new Ellipse2D.Double(0, 0, d.width, d.height);
        }
        Graphics2D g2d = (Graphics2D)g;
        if (this.basePaint != null) {
            g2d.setPaint(this.basePaint);
            g2d.fillRect(0, 0, d.width, d.height);
        }
        if (this.highlightPaint != null) {
            Shape clip = g2d.getClip();
            g2d.setClip(this.highlightRect);
            g2d.setPaint(this.highlightPaint);
            g2d.fill(this.highlightRect);
            g2d.setClip(this.ellipse);
            g2d.setPaint(this.basePaint);
            g2d.fill(this.ellipse);
            g2d.setClip(clip);
        }
        setOpaque(false);
        super.paintComponent(g);
    }

    
}
