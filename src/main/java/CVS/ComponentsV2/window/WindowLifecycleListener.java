package CVS.ComponentsV2.window;

/**
 * Interface to listen to opened/closed lifecycles of windows.
 */
public interface WindowLifecycleListener
{
    /**
     * Called when this window has just been opened.
     */
    public void onOpened();
    
    /**
     * Called when this window is in the process of closing.
     */
    public void onClosed();
}
