package CVS.workspace;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

/**
 * Tells the content of an external frame window that the window was moved or resized, with the
 * window's new bounds.
 */
class FrameComponentListener extends ComponentAdapter {

    final WorkspaceFrame owner;

    FrameComponentListener(WorkspaceFrame owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void componentResized(ComponentEvent e) {
        notifyContent(e.getComponent());
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        notifyContent(e.getComponent());
    }

    private void notifyContent(Component window) {
        AbstractContentPane content = owner.getContent();
        if (content != null) {
            content.onResized(window.getX(), window.getY(), window.getWidth(), window.getHeight());
        }
    }
}
