/*
 * Turns single left-button presses on the owner's bevel or icon buttons into owner commands and
 * drops any press within one second of the last accepted one. An accepted press starts the owner's
 * refresh timer before its command runs.
 */
package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.util.EventReporter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class ClickFilter extends MouseListenerAdapter {
    /**
     * Milliseconds of the last accepted press; starting at zero lets the first press through.
     */
    private long lastClickTime = 0;
    final DepthOfMarketPanel owner;
    
    ClickFilter(DepthOfMarketPanel owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void handlePressed(MouseEvent e) 
    {
        if (e.getButton() != MouseEvent.BUTTON1) 
        {
            return;
        }
        if (e.getClickCount() != 1) 
        {
            return;
        }

        // Ignore clicks within one second of the previous accepted click
        if ((System.currentTimeMillis() - lastClickTime) <= 1000) 
        {
            EventReporter.report("DoM Flat/Rev MKT", getClass(), "Left click ignored because of the 1 second limit");
            return;
        }
        // Recorded only for accepted presses, so a dropped press does not move the window: after a
        // press accepted at 5000 ms, one at 5800 is dropped and one at 6001 is accepted.
        lastClickTime = System.currentTimeMillis();
        if (e.getSource() instanceof BevelButton) 
        {
            final BevelButton b = (BevelButton) e.getSource();
            final String command = b.getCommand();

            owner.startRefreshTimer();
            // A button with no command sends an empty string instead of null.
            owner.executeCommand((command != null) ? command : "");
        } 
        else if (e.getSource() instanceof IconButton) 
        {
            final IconButton b = (IconButton) e.getSource();
            final String command = b.getCommand();

            owner.startRefreshTimer();
            owner.executeCommand((command != null) ? command : "");
        }
    }
}
