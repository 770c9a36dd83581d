package CVS.q.epx;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Passes button presses, releases and clicks on the quote tables on to the pane, whose own mouse
 * listeners (the frame's popup menu among them) would otherwise not see them over a table.
 */
class TableMouseListener extends MouseAdapter
{
    final EpxContentPane2 owner;

    TableMouseListener(EpxContentPane2 owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    private void forward(MouseEvent e)
    {
        owner.dispatchEvent(SwingUtilities.convertMouseEvent(e.getComponent(), e, owner));
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        forward(e);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        forward(e);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        forward(e);
    }
}
