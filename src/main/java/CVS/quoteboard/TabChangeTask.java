/*
 * First deferred step after a tab change: it only queues a FocusTabTask, so the focus request runs
 * one invokeLater hop later still.
 */
package CVS.quoteboard;

import CVS.util.RunnableTask;
import CVS.util.ThreadSupport;

import java.util.Objects;

class TabChangeTask extends RunnableTask {

    final TabChangeListener listener;

    @Override
    public void execute() {
        ThreadSupport.invokeLater(new FocusTabTask(this));
    }

    TabChangeTask(TabChangeListener tabchangelistener) {
        super();
        Objects.requireNonNull(tabchangelistener);
        listener = tabchangelistener;
    }
}
