/*
 * Callback pair invoked by FrameRegistry when workspace frames are created or released.
 */
package CVS.workspace;

public interface FrameListener
{
    public void onFrameCreated(WorkspaceFrame frame);

    public void onFrameReleased(WorkspaceFrame frame);
}
