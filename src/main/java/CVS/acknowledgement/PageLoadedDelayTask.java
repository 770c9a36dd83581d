/*
 * Timer task that, after a page load, has the dialog widen its window by one pixel and restore it.
 */
package CVS.acknowledgement;

import CVS.util.ScheduledTask;

import java.util.Objects;

class PageLoadedDelayTask extends ScheduledTask
{
    final DialogBrowserListener owner;
    
    PageLoadedDelayTask(DialogBrowserListener owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute()
    {
        this.owner.dialog.applyResizePatch();
    }
}
