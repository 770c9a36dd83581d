/*
 * Attaches a UAT watermark to a frame or dialog as soon as it is constructed: each constructor
 * creates a UatOverlayRenderer, wraps the window's root pane in a ShadeOverlayPanel and adds that
 * panel to the popup layer. The centered flag chooses one central label instead of two side by
 * side. dispose closes the panel, releases the renderer and marks the object closable.
 */
package CVS.M.overlay;

import CVS.WindowLifecycle;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Adds a watermark for the UAT environment to a frame or dialog.
 */
class UatFrameOverlay implements WindowLifecycle {
    private ShadeOverlayPanel panel;
    private UatOverlayRenderer renderer;
    private boolean disposed;

    UatFrameOverlay(JFrame frame) {
        this.renderer = new UatOverlayRenderer();
        this.panel = new ShadeOverlayPanel(frame.getRootPane(), this.renderer);
        panel.addToFrame();
    }

    UatFrameOverlay(JFrame frame, boolean centered) {
        this.renderer = new UatOverlayRenderer(centered);
        this.panel = new ShadeOverlayPanel(frame.getRootPane(), this.renderer);
        panel.addToFrame();
    }

    UatFrameOverlay(JDialog dialog) {
        this.renderer = new UatOverlayRenderer();
        this.panel = new ShadeOverlayPanel(dialog.getRootPane(), this.renderer);
        panel.addToFrame();
    }

    @Override
    public void dispose() {
        if (panel != null) {
            this.panel.close();
            this.panel = null;
        }
        if (renderer != null)
            this.renderer.release();
        this.disposed = true;
    }

    @Override
    public boolean canClose() {
        return disposed;
    }
}
