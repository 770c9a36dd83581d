package CVS.workspace;

import java.util.Objects;

/**
 * Keeps the frame count on the auto-arrange button and the frame actions of the main window up
 * to date as frames are created and released.
 */
class FrameCountListener implements FrameListener {

    final WorkspacesFrame frame;

    FrameCountListener(WorkspacesFrame frame) {
        this.frame = Objects.requireNonNull(frame);
    }

    @Override
    public void onFrameCreated(WorkspaceFrame created) {
        frame.updateArrangeIcon();
        frame.updateWorkspaceActions();
    }

    @Override
    public void onFrameReleased(WorkspaceFrame released) {
        frame.updateArrangeIcon();
        frame.updateWorkspaceActions();
    }
}
