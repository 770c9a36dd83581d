/*
 * Shows the OnTheMoneyPane price tooltip when the mouse enters the pane and removes it when the
 * mouse leaves, calling the owner directly.
 */
package CVS.options.view;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;

class ThermometerMouseListener extends MouseListenerAdapter
{
    final OnTheMoneyPane owner;

    ThermometerMouseListener(OnTheMoneyPane owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleExited(MouseEvent event)
    {
        owner.clearTooltip();
    }

    @Override
    public void handleEntered(MouseEvent event)
    {
        owner.updateTooltip();
    }
}
