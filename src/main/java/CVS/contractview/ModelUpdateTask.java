/*
 * Holds one FilterSettings.update call, with its key, rows and color role, so that it can run
 * later as a task. Only the settings object is checked for null.
 */
package CVS.contractview;

import java.util.Objects;

import CVS.collections.ObjectList;
import CVS.util.RunnableTask;

class ModelUpdateTask extends RunnableTask {
    private String key;
    private ObjectList rows;
    private ColorRole colorRole;
    final FilterSettings model;

    public ModelUpdateTask(FilterSettings product, String key, ObjectList rows, ColorRole colorRole) {
        Objects.requireNonNull(product);
        this.model = product;
        this.key = key;
        this.rows = rows;
        this.colorRole = colorRole;
    }

    @Override
    public void execute() {
        this.model.update(this.key, this.rows, this.colorRole);
    }
}
