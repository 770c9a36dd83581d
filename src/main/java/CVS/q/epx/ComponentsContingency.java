package CVS.q.epx;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

/**
 * Reapplies the stored divider percentages whenever the outer split pane is resized or shown.
 */
class ComponentsContingency extends ComponentAdapter
{
    final EpxContentPane2 owner;

    ComponentsContingency(EpxContentPane2 owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
        owner.applyDividers();
    }

    @Override
    public void componentShown(ComponentEvent e)
    {
        owner.applyDividers();
    }
}
