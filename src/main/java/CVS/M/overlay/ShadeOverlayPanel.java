/*
 * A transparent panel that sits in a root pane's popup layer and hands its painting to an
 * OverlayRenderer. It listens to the root pane through ShadePanelResizeListener and resets its
 * bounds to cover the pane on each move or resize. It reports that it contains no points, so mouse
 * events reach the components beneath. addToFrame and removeFromFrame attach and detach it; close
 * detaches it and drops the listener and renderer.
 */
package CVS.M.overlay;

import CVS.ComponentsV2.TransparentPanel;
import CVS.util.ErrorReporter;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLayeredPane;
import javax.swing.JRootPane;

class ShadeOverlayPanel extends TransparentPanel {

    private ShadePanelResizeListener resizeListener;
    private JRootPane rootPane;
    private OverlayRenderer renderer;

    ShadeOverlayPanel(JRootPane rootPane, OverlayRenderer renderer) {
        setOpaque(false);
        this.rootPane = rootPane;
        this.resizeListener = new ShadePanelResizeListener(this);
        // The resize listener is attached at construction, before the panel is ever added, and is
        // removed only by close.
        this.rootPane.addComponentListener(resizeListener);
        this.renderer = renderer;
    }

    void updateBounds() {
        try {
            // Bounds are relative to the layered pane, so the origin is 0,0 and the size matches
            // the root pane.
            setBounds(0, 0, rootPane.getWidth(), rootPane.getHeight());
            revalidate();
            repaint();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ShadeOverlayPanel.eventFrameResized()");
        }
    }

    @Override
    protected void paintComponent(Graphics g1) {
        super.paintComponent(g1);
        // Renders on a copy so transforms and hints set by the renderer do not affect the rest of
        // painting, and a renderer failure is reported rather than breaking the paint.
        Graphics2D g = (Graphics2D) g1.create();

        try {
            if (renderer != null)
                renderer.render(g, getWidth(), getHeight());
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ShadeOverlayPanel - paintComponent()");
        }
        g.dispose();
    }

    void addToFrame() {
        try {
            // POPUP_LAYER places the panel above the default, palette and modal layers.
            // updateBounds follows because the layered pane has no layout manager to size the
            // panel.
            this.rootPane.getLayeredPane().add(this, JLayeredPane.POPUP_LAYER);
            this.setVisible(true);
            updateBounds();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ShadeOverlayPanel - addShadePanelToFrame()");
        }
    }

    void removeFromFrame() {
        this.setVisible(false);
        try {
            this.rootPane.getLayeredPane().remove(this);
            this.revalidate();
            this.repaint();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ShadeOverlayPanel - removeShadePanelFromFrame()");
        }
    }

    @Override
    public void close() {
        // When the inherited canClose reports true, close does nothing.
        if (canClose())
            return;

        removeFromFrame();
        rootPane.removeComponentListener(resizeListener);
        this.renderer = null;
        this.resizeListener = null;
    }

    // lets mouse events pass through to the frame beneath
    @Override
    public boolean contains(int x, int y) {
        return false;
    }
}
