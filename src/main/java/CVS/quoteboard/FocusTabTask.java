/*
 * Second deferred step after a tab change: looks up the page at the tab pane's index selected when
 * this task runs, and gives that page focus if it exists.
 */
package CVS.quoteboard;

import CVS.util.RunnableTask;

import java.util.Objects;

class FocusTabTask extends RunnableTask {

    final TabChangeTask parent;

    @Override
    public void execute() {
        QuoteBoard QuoteBoard1 = parent.listener.owner.getPage(parent.listener.owner.tabbedPane.getSelectedIndex());
        if (QuoteBoard1 != null) QuoteBoard1.requestFocus();
        return;
    }

    FocusTabTask(TabChangeTask tabchangetask) {
        super();
        Objects.requireNonNull(tabchangetask);
        parent = tabchangetask;
    }
}
