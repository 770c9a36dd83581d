package CVS.workspace;

import java.util.Objects;

/**
 * Follows the frames of the workspace hosted by an external window, so the window's frame
 * toolbar always belongs to the active frame.
 */
class ExternalFrameListener implements FrameLifecycleListener {

    final ExternalWorkspace owner;

    ExternalFrameListener(ExternalWorkspace owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onFrameOpened(WorkspaceFrame frame) {
        if (frame instanceof ContentFrame)
            owner.loadFrameAsync((ContentFrame) frame);
    }

    @Override
    public void onFrameClosed(WorkspaceFrame frame) {
        if (frame instanceof ContentFrame)
            owner.swapFrameAsync((ContentFrame) frame);
    }

    /** Called by the desktop when one of its frames becomes the selected one. */
    void onFrameActivated(ContentFrame frame) {
        owner.loadFrameAsync(frame);
    }
}
