/*
 * Deferred step that moves keyboard focus into the filter panel's text field.
 * FilterNewsPopupPanel.requestTextFocus queues it through SwingUtils.invokeLater.
 */
package CVS.news2;

import CVS.util.RunnableTask;

import java.util.Objects;

class FilterFocusTask extends RunnableTask {
    final FilterNewsPopupPanel panel;

    FilterFocusTask(FilterNewsPopupPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    protected void execute() {
        panel.textField.requestFocus();
    }

}
