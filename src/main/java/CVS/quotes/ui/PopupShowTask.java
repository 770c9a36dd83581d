/*
 * Periodic task that shows its owner popup's window once showing is enabled, so a popup that
 * QuotePopup has filled appears on the next timer tick instead of at once.
 */
package CVS.quotes.ui;

import CVS.util.ScheduledTask;

import java.util.Objects;

class PopupShowTask extends ScheduledTask
{
    boolean visible;
    final QuotePopup owner;

    PopupShowTask (QuotePopup owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    public synchronized void enableShow ()
    {
        this.visible = true;
    }

    public synchronized void disableShow ()
    {
        this.visible = false;
    }

    @Override
    public synchronized void execute ()
    {
        if (this.visible && !this.owner.window.isVisible())
            this.owner.window.setVisible(true);
    }
}
