package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Scrolls the strikes, calls and puts tables one page up.
 */
class PageUpAction extends RunnableTask {

    final OptionsView view;

    PageUpAction(OptionsView view) {
        Objects.requireNonNull(view);
        this.view = view;
    }

    @Override
	public void execute() {
        int rowHeight = this.view.strikesTable.getRowHeight();
        int value = this.view.strikesScrollModel.getValue();
         // go one page
        int visibleRowCount = (int) this.view.strikesTable.getVisibleRect().getHeight() / rowHeight;
        // new scroll value
        value -= (rowHeight * visibleRowCount);
         // BEGIN calls
        int rowHeightCalls = this.view.callsTable.getRowHeight();
        int valueCalls = this.view.callsScrollModel.getValue();
         // go one page
        int visibleRowCountCalls = (int) this.view.callsTable.getVisibleRect().getHeight() / rowHeightCalls;
        // new scroll value
        valueCalls -= (rowHeightCalls * visibleRowCountCalls);
        // END calls
        // BEGIN puts
        int rowHeightPuts = this.view.putsTable.getRowHeight();
        int valuePuts = this.view.putsScrollModel.getValue();
         // go one page
        int visibleRowCountPuts = (int) this.view.putsTable.getVisibleRect().getHeight() / rowHeightPuts;
        // new scroll value
        valuePuts -= (rowHeightPuts * visibleRowCountPuts);
        // END puts
        // set the values, eventually causing pages to scroll
        this.view.strikesScrollModel.setValue(value);
        this.view.callsScrollModel.setValue(valueCalls);
        this.view.putsScrollModel.setValue(valuePuts);
        view.updateScrollButtons();
    }
}
