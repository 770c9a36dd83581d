package CVS.ComponentsV2.window;

import CVS.util.RunnableTask;

/**
 * Runnable object used to recenter a frame on the swing event thread.
 */
class DeferredFrameRecenter extends RunnableTask
{
    final ContentFrame frame;
    
    DeferredFrameRecenter(ContentFrame cf)
    {
        super();
        frame = cf;
    }
    
    /**
     * Recenter the encapsulated frame.
     */
    @Override
    public void execute()
    {
        // This may queue another recenter while the frame is hidden.
        frame.recenter();
    }
}
