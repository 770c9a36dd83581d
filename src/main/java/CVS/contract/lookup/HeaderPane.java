/*
 * Paints a gradient background into an off-screen image once and reuses that image on later
 * repaints, stretched to the current size. The image is rebuilt only after invalidateCache, which
 * runs on first paint and on right click, so a resize alone only rescales the old image. destroy
 * drops the image and clears the rebuild flag, so nothing is painted afterwards.
 */
package CVS.contract.lookup;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ErrorReporter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

class HeaderPane extends ComponentPanel {
    /**
     * True when the next paint must redraw the cached image; cleared at the start of each redraw.
     */
    private boolean needsRepaint = true;
    private BufferedImage cachedImage = null;

    public HeaderPane() {
    }

    @Override
    public void destroy() {
        if (this.canClose()) {
            return;
        }
        this.needsRepaint = false;
        this.cachedImage = null;
        super.destroy();
    }

    @Override
    protected void onFirstPaint() {
        this.invalidateCache();
    }

    @Override
    protected void onRightClick() {
        this.invalidateCache();
    }

    private void invalidateCache() {
        this.needsRepaint = true;
        this.cachedImage = null;
    }

    @Override
    public void paintComponent(Graphics g) {
        try {
            Dimension size = this.getSize();
            if (this.needsRepaint) {
                // The flag is cleared before drawing, so a failure here is not retried on each
                // paint; the next attempt waits for invalidateCache.
                this.needsRepaint = false;
                Color originalColor = this.getBackground();
                Color brightColor = originalColor.brighter();
                Color grayColor = new Color(200, 200, 200);
                // Halving uses integer division before widening to float, so a height of 25 puts
                // the gradient line at 12.
                GradientPaint horizontalGradient = new GradientPaint(0.0f, size.height / 2, brightColor, size.width, size.height / 2, grayColor);
                GradientPaint diagonalGradient = new GradientPaint(size.width / 2, 0.0f, originalColor, size.width / 2, size.height / 2, grayColor);
                Rectangle2D.Double topRightQuadrant = new Rectangle2D.Double(size.width / 2, 0.0, size.width, size.height / 2);
                Ellipse2D.Double ellipse = new Ellipse2D.Double(0.0, 0.0, size.width, size.height);
                // A zero width or height makes BufferedImage throw; the catch below reports it,
                // and nothing is painted until the cache is invalidated again.
                this.cachedImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_3BYTE_BGR);
                Graphics2D g2 = this.cachedImage.createGraphics();
                Object originalAntialiasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                if (horizontalGradient != null) {
                    g2.setPaint(horizontalGradient);
                    g2.fillRect(0, 0, size.width, size.height);
                }
                if (diagonalGradient != null) {
                    Shape originalClip = g2.getClip();
                    g2.setClip(topRightQuadrant);
                    g2.setPaint(diagonalGradient);
                    g2.fill(topRightQuadrant);
                    g2.setPaint(horizontalGradient);
                    g2.setStroke(new BasicStroke(3.0f));
                    g2.fill(ellipse);
                    g2.draw(ellipse);
                    g2.setClip(originalClip);
                }
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, originalAntialiasing);
                g2.dispose();
            }
            if (this.cachedImage != null) {
                // Drawn scaled to the current size, so a resize after caching stretches the old
                // image.
                g.drawImage(this.cachedImage, 0, 0, this.getWidth(), this.getHeight(), null);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "ContractLookup - HeaderPane - paint component");
        }
    }
}
