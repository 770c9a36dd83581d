/*
 * Task that calls refreshLayout() on its panel; refreshLayout posts it with SwingUtils.invokeLater
 * when called off the event thread.
 */
package CVS.q.u.crossorder;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask {
    final CrossOrderPanel panel;

    RefreshTask(CrossOrderPanel panel) {
        super();

        Objects.requireNonNull(panel);

        this.panel = panel;
    }

    @Override
    protected void execute() {
        panel.refreshLayout();
    }
}
