/*
 * Deferred step, queued by the combo for a later pass of the event queue, that highlights one
 * chosen element in its popup list and scrolls to it.
 */
package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

class SelectItemTask extends RunnableTask {
    /**
     * Element to highlight; the combo queues this task only while its filter model contains that
     * element.
     */
    final Object item;
    final SearchableComboBox combo;

    SelectItemTask(final SearchableComboBox combo, final Object item) {
        super();
        this.item = item;
        this.combo = Objects.requireNonNull(combo);

    }

    @Override
    protected void execute() {
        this.combo.getPopupList().setSelectedValue(this.item, true);
    }

}
