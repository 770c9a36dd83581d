/*
 * On each tab change, refreshes the pane at once and queues a TabChangeTask that later focuses the
 * selected page. A Throwable from either step is reported, not thrown to the tabbed pane; if
 * refresh fails, nothing is queued.
 */
package CVS.quoteboard;

import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabChangeListener implements ChangeListener {

    final QuoteBoardPane owner;

    TabChangeListener(QuoteBoardPane quoteboardpane) {
        Objects.requireNonNull(quoteboardpane);
        owner = quoteboardpane;
    }

    @Override
    public void stateChanged(ChangeEvent changeevent) {
        try {
            owner.refresh();
            ThreadSupport.invokeLater(new TabChangeTask(this));
            return;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }
}
