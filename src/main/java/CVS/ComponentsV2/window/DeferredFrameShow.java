package CVS.ComponentsV2.window;

import CVS.util.RunnableTask;

/**
 * Runnable object that performs a deferred frame pack operation.
 */
class DeferredFrameShow extends RunnableTask
{
    final ContentFrame frame;
    
    /**
     * Standard constructor sets immutable pointer to notifying window.
     * @param cf
     */
    DeferredFrameShow(ContentFrame cf)
    {
        super();
        frame = cf;
    }
    
    /**
     * Show the frame for real.
     */
    @Override
    public void execute()
    {
        // showDeferred may queue another DeferredFrameShow, so this repeats until the frame is
        // visible.
        frame.showDeferred();
    }
}
