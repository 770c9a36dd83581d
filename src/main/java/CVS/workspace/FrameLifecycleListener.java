/*
 * Receives callbacks when a workspace frame opens and when it closes.
 */
package CVS.workspace;

public interface FrameLifecycleListener
{
   void onFrameOpened(WorkspaceFrame frame);
   void onFrameClosed(WorkspaceFrame frame);
}
