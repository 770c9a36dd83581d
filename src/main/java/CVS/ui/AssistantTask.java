/*
 * One poll of the Assistant: advance past an item whose value changed, refresh the view, and
 * repaint the view's host when pendingUpdate is set.
 */
package CVS.ui;

import CVS.ComponentsV2.display.Repaintable;
import CVS.util.ScheduledTask;

import java.util.Objects;

class AssistantTask extends ScheduledTask
{
    final Assistant owner;
    AssistantTask(Assistant owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner=owner;
    }

    @Override
    public void execute()
    {
        if (owner.hasValueChanged())
            {
                // Checked before update, so on the same tick the view already shows the next item.
                owner.next();
            }
        owner.update();
        if (owner.pendingUpdate)
            {
                owner.pendingUpdate=false;
                Repaintable rp=owner.view.getHost();
                if (rp != null)
                    {
                        rp.repaint();
                    }
            }
    }
}
