package CVS.workspace;

/**
 * Told when an internal frame is maximized or restored.
 */
public interface FrameStateListener
{
    void onFrameStateChange(ContentFrame frame, boolean maximum);
}
