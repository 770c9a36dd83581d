/*
 * A clickable label that, when clicked, passes a fixed command string to a listener, and drops
 * that listener when it is released.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

class ActionArea extends ClickableArea {

    public ActionArea(final InfoOverlay parent, final String label, final String actionCmd, final StringActionListener l, final Font font, final Color color) {
        super(parent, label, font, color);
        Objects.requireNonNull(parent);

        actionText = actionCmd;
        action = l;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        // Clearing the listener before the base release means any later onClick call does nothing
        // instead of firing the command.
        action = null;
        super.release();
    }

    @Override
    protected void onClick() {
        if (action != null) {
            action.actionPerformed(actionText);
        }
    }

    private String actionText;
    private StringActionListener action;
}
