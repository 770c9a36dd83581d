package CVS.workspace;

/**
 * Listener to frame state changes on a desktop.
 */
interface FrameStateListener2
{
   /**
    * Called to indicate a frame state change.
    */
   void onFrameStateChanged(boolean restore, WorkspaceDesktop desktop);
}
