/*
 * Mouse listener that switches the help toggle button off when the pointer leaves it; every other
 * mouse event is ignored.
 */
package CVS.orderchart;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import CVS.ComponentsV2.buttons.ToggleButton;

class TooltipHoverListener implements MouseListener
{
    final ToggleButton tt;

    /**
     * The panel argument is accepted but not kept; only the button is stored.
     */
    TooltipHoverListener(ConditionEditorPanel panel, ToggleButton tt)
    {
	this.tt = tt;
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
	tt.setToggled(false);
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }
}
