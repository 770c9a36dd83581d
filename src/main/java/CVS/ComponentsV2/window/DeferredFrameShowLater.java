package CVS.ComponentsV2.window;

import CVS.util.RunnableTask;

/**
 * Runnable command to show our window later on the event thread.
 */
class DeferredFrameShowLater extends RunnableTask
{
    final ContentFrame frame;
    
    public DeferredFrameShowLater(ContentFrame cf)
    {
        super();
        frame = cf;
    }
    
    /**
     * Actual invoking of the method on the command of an event thread.
     */
    @Override
    public void execute()
    {
        // This is the same call DeferredFrameShow makes; showLater queues this one.
        frame.showDeferred();
    }
}
