/*
 * This task belongs to OpenWindowListener: when it executes, it asks the listener's
 * PreviewStocksContent to focus its default component.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class OpenWindowTask extends CVS.util.RunnableTask {
    final OpenWindowListener parent;

    OpenWindowTask(OpenWindowListener parent) {
        Objects.requireNonNull(parent);
        this.parent = parent;
    }

    @Override
    public void execute() {
        parent.context.focusDefaultComponent();
    }
}
