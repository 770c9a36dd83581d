/*
 * Returns keyboard focus to the leg panel's contract field when run, using the focusable component
 * found for that field and doing nothing when none is found.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;
import CVS.util.SwingUtils2;

import java.awt.Component;
import java.awt.Window;
import java.util.Objects;

class FocusRestoreTask extends RunnableTask {

    final OrderLegPanel panel;

    FocusRestoreTask(OrderLegPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void execute() {
        Component source = SwingUtils2.findFocusableComponent(panel.contractField);
        if (source != null) {
            Window ancestor = (Window) panel.getTopLevelAncestor();
            // Focus is requested only while the panel's top-level window exists and is active, so
            // a window that is not active is left alone.
            if (ancestor != null && ancestor.isActive()) {
                source.requestFocus();
            }
        }
    }
}
