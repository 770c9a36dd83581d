package CVS.workspace;

/**
 * Interface that allows listeners to be notified when frames
 * are attached or detached from a workspace.
 */

public interface FrameStateChangeListener {

    /**
     *  A frame just added to the workspace.
     */
    void onFrameAttached(WorkspaceFrame wf);
    
    /**
     *  A frame just removed from the workspace.
     */
    void onFrameDetached(WorkspaceFrame wf);
}
