/*
 * Deferred task that asks the overlay held by the listener to take keyboard focus again.
 * OverlayMouseListener queues it after a click.
 */
package CVS.favoriteaccounts;

import CVS.util.RunnableTask;

import java.util.Objects;

class FocusOverlayTask extends RunnableTask
{
    final OverlayMouseListener listener;

    FocusOverlayTask(OverlayMouseListener lst)
    {
        super();
        Objects.requireNonNull(lst);
        listener = lst;
    }

    @Override
    public void execute()
    {
        listener.overlay.requestFocusInWindow();
    }

} // end : FocusOverlayTask
