/*
 * Callbacks BoundsTracker uses to reach its frame and report tracking, resize phases, maximize and
 * restore.
 */
package CVS.ladder.view2;

import CVS.workspace.WorkspaceFrame;

public interface ResizeHost {
    boolean isTracking();

    WorkspaceFrame getFrame();

    void onResizeStart();

    void onResizeTick();

    void onResizeEnd();

    void onMaximize();

    void onRestore();
}
