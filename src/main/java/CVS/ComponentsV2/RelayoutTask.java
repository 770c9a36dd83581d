/*
 * Rebuilds a CollapsiblePanel's children and size after its expanded state changes.
 */
package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

class RelayoutTask
extends RunnableTask {

    final CollapsiblePanel owner;

    RelayoutTask(CollapsiblePanel owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        // Clearing first drops the content when collapsed, since layoutChildren adds it only when
        // expanded.
        owner.removeAll();
        owner.layoutChildren();
        owner.applySize();
    }

}
