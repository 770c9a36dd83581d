/*
 * Runnable task that hands a name, an item list and a colour role to LadderTableModel.load when
 * executed.
 */
package CVS.contractview;

import java.util.Objects;

class LoadTask extends CVS.util.RunnableTask {
    private CVS.collections.ObjectList items;
    private ColorRole role;

    private String name;

    final LadderTableModel owner;

    public LoadTask(LadderTableModel owner, String name, CVS.collections.ObjectList items, ColorRole role) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.name = name;
        this.items = items;
        this.role = role;
    }

    /**
     * Performs the load with the values captured at construction, on whatever thread runs the
     * task.
     */
    @Override
    public void execute() {
        owner.load(name, items, role);
    }
}
