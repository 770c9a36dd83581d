/*
 * A Swing panel that keeps itself inside a shared ChartViewport rectangle. setViewport registers a
 * PanelBoundsListener on the viewport, so each viewport change runs keepInside, and the panel's
 * own setBounds calls run it too. keepInside moves the panel back within the viewport edges
 * without resizing it.
 */
package CVS.chart;

import java.awt.Rectangle;

import javax.swing.JPanel;

public class BoundedPanel
extends JPanel {
    private String title;
    private ChartViewport viewport;
    private PanelBoundsListener viewportListener;

    public String getTitle() {
        return this.title;
    }

    /**
     * A fresh listener is made for each attachment, so detachListener removes exactly the instance
     * that was added.
     */
    private void attachListener() {
        if (this.viewport == null) {
            return;
        }
        this.viewportListener = new PanelBoundsListener(this);
        this.viewport.addListener(this.viewportListener);
    }

    private void detachListener() {
        if (this.viewport == null) {
            return;
        }
        this.viewport.removeListener(this.viewportListener);
        this.viewportListener = null;
    }

    /**
     * Detaching first stops the old viewport from moving this panel. A null argument leaves the
     * panel unattached, and keepInside then does nothing.
     */
    public void setViewport(ChartViewport chartViewport) {
        if (this.viewport != null) {
            this.detachListener();
        }
        this.viewport = chartViewport;
        this.attachListener();
        this.keepInside();
    }

    final void keepInside() {
        if (this.viewport == null) {
            return;
        }
        Rectangle rectangle = this.getBounds();
        if (this.viewport.containsRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height)) {
            return;
        }
        int n = rectangle.x;
        int n2 = rectangle.y;
        // Right and bottom edges are clamped before left and top, so a panel larger than the
        // viewport ends up aligned to the viewport's left or top edge. Example: viewport x 0 width
        // 100 and panel x 80 width 50 give n = 50.
        if (n + rectangle.width > this.viewport.getX() + this.viewport.getWidth()) {
            n = this.viewport.getX() + this.viewport.getWidth() - rectangle.width;
        }
        if (n < this.viewport.getX()) {
            n = this.viewport.getX();
        }
        if (n2 + rectangle.height > this.viewport.getY() + this.viewport.getHeight()) {
            n2 = this.viewport.getY() + this.viewport.getHeight() - rectangle.height;
        }
        if (n2 < this.viewport.getY()) {
            n2 = this.viewport.getY();
        }
        // setLocation passes through setBounds and so through keepInside again. That second pass
        // finds the panel inside, or computes the same position, so it does not move the panel
        // again.
        if (n != rectangle.x || n2 != rectangle.y) {
            this.setLocation(n, n2);
        }
    }

    /**
     * Every move or resize made through Swing passes here, so the panel is pulled back inside
     * after each one.
     */
    @Override
    public void setBounds(int n, int n2, int n3, int n4) {
        super.setBounds(n, n2, n3, n4);
        this.keepInside();
    }
}
