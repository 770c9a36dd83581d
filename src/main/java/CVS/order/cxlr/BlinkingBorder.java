/*
 * Draws a red border with chamfered corners that pulses by fading its alpha. The constructor
 * schedules a BlinkTask every 100 ms. Each run calls stepAlpha, which moves alpha by 0.1 and
 * rebuilds the composite, then repaints the component. paintBorder draws with that composite, and
 * stop() ends the task's repainting.
 */
package CVS.order.cxlr;

import CVS.util.TimerRegistry;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

import javax.swing.border.AbstractBorder;

class BlinkingBorder extends AbstractBorder {
    private AlphaComposite composite;
    private BlinkTask blinkTask;
    private Color color;
    private Stroke stroke;
    private float alpha;
    private float alphaStep;
    private boolean fadingOut;

    public BlinkingBorder(final Component component1) {
        super();
        this.alpha = 1.0f;
        this.alphaStep = 0.1f;
        this.fadingOut = true;
        this.color = Color.RED;
        // stepAlpha rebuilds this composite with derive, which accepts alpha only in 0..1.
        this.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.alpha);
        this.stroke = new BasicStroke(2.0f);
        this.blinkTask = new BlinkTask(this, component1);
        // Blinking starts as soon as the border is built, with a 100 ms delay and period; one fade
        // out and back takes about two seconds.
        TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(this.blinkTask, 100L, 100L);
    }

    public void stop() {
        this.blinkTask.cancelSafely();
    }

    /**
     * Moves alpha back and forth between 0 and 1. Falling from 1.0, once it drops below 0 it
     * restarts at 0.1 and rises; once it rises above 1 it restarts at 0.9 and falls. These resets
     * keep alpha inside the range derive accepts.
     */
    final void stepAlpha() {
        if (this.fadingOut) {
            this.alpha -= this.alphaStep;
            if (Float.compare(this.alpha, 0.0f) < 0) {
                this.fadingOut = false;
                this.alpha = this.alphaStep;
            }
        } else {
            this.alpha += this.alphaStep;
            if (Float.compare(this.alpha, 1.0f) > 0) {
                this.fadingOut = true;
                this.alpha = 1.0f - this.alphaStep;
            }
        }
        this.composite = this.composite.derive(this.alpha);
    }

    /**
     * Draws only on a Graphics2D. Composite, color, clip and stroke are saved first and restored
     * afterwards, even when drawing throws, because the catch swallows the error.
     */
    public void paintBorder(final Component component, final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        if (graphics instanceof Graphics2D) {
            final Graphics2D graphics2D = (Graphics2D) graphics;
            final Composite composite = graphics2D.getComposite();
            final Color color = graphics2D.getColor();
            final Shape clip = graphics2D.getClip();
            final Stroke stroke = graphics2D.getStroke();
            try {
                graphics2D.setComposite(this.composite);
                graphics2D.setColor(this.color);
                graphics2D.setStroke(this.stroke);
                // The outline sits 1 pixel inside the area with 2-pixel chamfers. For x=0, y=0,
                // w=100, h=40 the path starts at (3,1), runs to (96,1) and down the right edge at
                // x=98, then along the bottom at y=38.
                final int n5 = n2 + 1;
                final int n6 = n2 + n4 - 2;
                final int n7 = n + 1;
                final int n8 = n + n3 - 2;
                final GeneralPath generalPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
                generalPath.moveTo(n7 + 2, n5);
                generalPath.lineTo(n8 - 2, n5);
                generalPath.lineTo(n8, n5 + 2);
                generalPath.lineTo(n8, n6 - 2);
                generalPath.lineTo(n8 - 2, n6);
                generalPath.lineTo(n7 + 2, n6);
                generalPath.lineTo(n7, n6 - 2);
                generalPath.lineTo(n7, n5 + 2);
                generalPath.closePath();
                graphics2D.draw(generalPath);
            } catch (final Throwable t) {
            }
            graphics2D.setStroke(stroke);
            graphics2D.setColor(color);
            graphics2D.setComposite(composite);
            graphics2D.setClip(clip);
        }
    }

    /**
     * Fixed 3-pixel insets leave room for the 2-pixel stroke drawn 1 pixel in.
     */
    public Insets getBorderInsets(final Component component, final Insets insets) {
        insets.set(3, 3, 3, 3);
        return insets;
    }
}
