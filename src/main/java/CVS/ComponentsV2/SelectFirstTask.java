/*
 * Deferred step, queued by the combo for a later pass of the event queue, that highlights the
 * first filtered element in its popup list.
 */
package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

class SelectFirstTask extends RunnableTask {

    final SearchableComboBox combo;

    SelectFirstTask(final SearchableComboBox combo) {
        super();
        this.combo = Objects.requireNonNull(combo);
    }

    @Override
    protected void execute() {
        // Passing true also scrolls the list so that element is visible.
        this.combo.getPopupList().setSelectedValue(this.combo.filterModel.getElementAt(0), true);
    }

}
