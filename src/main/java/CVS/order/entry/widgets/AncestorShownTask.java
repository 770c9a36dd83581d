/*
 * This task belongs to AncestorShownListener: it reaches through the listener to its
 * PreviewEQTContent and applies that content's default focus.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class AncestorShownTask extends CVS.util.RunnableTask {
    final AncestorShownListener parent;

    AncestorShownTask(AncestorShownListener parent) {
        Objects.requireNonNull(parent);
        this.parent = parent;
    }

    @Override
    public void execute() {
        parent.context.applyDefaultFocus();
    }
}
