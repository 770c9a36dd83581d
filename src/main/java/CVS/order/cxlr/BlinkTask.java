/*
 * Repeating timer task that advances the border's alpha and then repaints the component it was
 * given. After cancelSafely drops the component, later runs still step the alpha but repaint
 * nothing.
 */
package CVS.order.cxlr;

import CVS.util.ScheduledTask;

import java.awt.Component;
import java.util.Objects;

class BlinkTask extends ScheduledTask {
    final BlinkingBorder border;
    private Component component;

    public BlinkTask(final BlinkingBorder border, final Component component) {
        super();
        this.border = Objects.requireNonNull(border);
        this.component = component;
    }

    @Override
    public void cancelSafely() {
        this.component = null;
    }

    @Override
    public void execute() {
        this.border.stepAlpha();
        if (this.component != null) {
            this.component.repaint();
        }
    }
}
