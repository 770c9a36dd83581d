/*
 * Paints an OverlayRenderer over the whole area of a borderless window, and syncWithFrame copies a
 * host frame's on-screen location and size onto it. dispose clears the renderer, detaches the
 * frame listener and the frame, then disposes the window, after which canClose reports true.
 */
package CVS.M.overlay;

import CVS.WindowLifecycle;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JFrame;
import javax.swing.JWindow;

/**
 * A window placed over a host frame that follows the frame's location and size and paints an overlay renderer.
 */
class OverlayWindow extends JWindow implements WindowLifecycle {
    private JFrame frame;

    private OverlayRenderer renderer;
    private OverlayFrameListener listener;
    private boolean disposed;

    final void syncWithFrame() {
        if (frame != null) {
            // Screen coordinates are used because a JWindow is positioned on the screen, not
            // inside the frame; the frame must be showing, or getLocationOnScreen throws.
            setLocation(frame.getLocationOnScreen());
            setSize(frame.getSize());
        }
    }

    void hideWindow() {
        setVisible(false);
    }

    @Override
    public void dispose() {
        this.renderer = null;
        this.disposed = true;

        if (this.frame != null && this.listener != null)
            frame.removeComponentListener(this.listener);
        if (this.frame != null)
            this.frame = null;
        super.dispose();
    }

    @Override
    public boolean canClose() {
        return disposed;
    }

    public void paint(Graphics g1) {
        super.paint(g1);
        // Paints on a copy of the Graphics so the renderer's changes do not leak back into Swing's
        // context, and the copy is disposed afterwards.
        Graphics2D g = (Graphics2D) g1.create();
        if (renderer != null)
            renderer.render(g, getWidth(), getHeight());
        g.dispose();
    }
}
