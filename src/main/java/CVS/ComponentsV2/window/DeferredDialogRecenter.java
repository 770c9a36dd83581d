package CVS.ComponentsV2.window;

import CVS.util.RunnableTask;

/**
 * Runnable object that performs a deferred recenter operation
 * on a dialog window on the swing event thread.
 */
class DeferredDialogRecenter extends RunnableTask
{
    final ContentDialog dialog;
    
    /**
     * Standard constructor fully sets immutable pointer.
     * @param cdialog
     */
    DeferredDialogRecenter(ContentDialog cdialog)
    {
        super();
        dialog = cdialog;
    }
    
    /**
     * Recenter the encapsulated dialog.
     */
    @Override
    public void execute()
    {
        // While the dialog is still hidden in DELAY_UNTIL_VISIBLE mode, recenter queues a new one
        // of these tasks.
        dialog.recenter();
    }
}
