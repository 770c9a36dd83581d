/*
 * Routes pointer entry, exit and motion over the pad's anchor component to
 * PopupPad.updateVisibility, which shows or hides the popup from the pointer position; drag events
 * are ignored.
 */
package CVS.ComponentsV2.listener;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Objects;

class PadMouseListener implements MouseOverListener, MouseMotionListener
{
    final PopupPad pad;

    PadMouseListener(PopupPad pad)
    {
        Objects.requireNonNull(pad);
        this.pad = pad;
    }

    @Override
    public void onEntered()
    {
        pad.updateVisibility();
    }

    @Override
    public void onExited()
    {
        pad.updateVisibility();
    }

    @Override
    public void mouseDragged(MouseEvent event)
    {

    }

    @Override
    public void mouseMoved(MouseEvent event)
    {
        pad.updateVisibility();
    }
}
