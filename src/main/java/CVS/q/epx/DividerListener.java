package CVS.q.epx;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Stores the split pane dividers as percentages once the user lets go of a divider, so a later
 * resize puts them back at the same share of the width.
 */
class DividerListener extends MouseAdapter
{
    final EpxContentPane2 owner;

    DividerListener(EpxContentPane2 owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        owner.captureDividers();
    }
}
