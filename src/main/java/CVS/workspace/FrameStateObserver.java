package CVS.workspace;

/**
 * To notify observers that a frame state event has occurred.
 */
public interface FrameStateObserver
{
   /**
    * Clients must implement this method to handle notification.
    */
   void onFrameStateUpdated(boolean restoring, WorkspaceDesktop desktop);
}
