/*
 * Swing action the editors bind to Escape; it ignores the event and calls callback.onApply.
 */
package ui.filter.popup;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SubmitAction extends AbstractAction {
    private final FilterCallback callback;

    public SubmitAction(FilterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        callback.onApply();
    }
}
