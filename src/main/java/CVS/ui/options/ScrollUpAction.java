/*
 * Adds each table's row height to its scroll model's value and then updates the scroll buttons.
 * For example, a value of 100 with 20-pixel rows becomes 120, so the strikes, calls and puts
 * tables each advance by one row.
 */
package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Scrolls the strikes, calls and puts tables by one row.
 */
class ScrollUpAction extends RunnableTask {

    final OptionsView view;

    ScrollUpAction(OptionsView view) {
        Objects.requireNonNull(view);
        this.view = view;
    }

    @Override
	public void execute() {
        // Each table uses its own row height, so tables whose row heights differ still move by one
        // row each.
        int rowHeight = view.strikesTable.getRowHeight();
        int value = view.strikesScrollModel.getValue();
        int callsRowHeight = view.callsTable.getRowHeight();
        int callsValue = view.callsScrollModel.getValue();
        int putsRowHeight = view.putsTable.getRowHeight();
        int putsValue = view.putsScrollModel.getValue();
        // set the value, eventually causing page to scroll
        int scrollString = value + rowHeight;
        int scrollCalls = callsValue + callsRowHeight;
        int scrollPuts = putsValue + putsRowHeight;
        this.view.strikesScrollModel.setValue(scrollString);
        this.view.callsScrollModel.setValue(scrollCalls);
        this.view.putsScrollModel.setValue(scrollPuts);
        view.updateScrollButtons();
    }
}
