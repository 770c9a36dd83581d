/*
 * Timer callback that runs a debounced panel refresh on the Swing event thread.
 */
package CVS.stocks.search;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class DebounceTask extends ScheduledTask {

    final DebouncedRefresh refresh;

    DebounceTask(DebouncedRefresh refresh) {
        this.refresh = Objects.requireNonNull(refresh);
    }

    @Override
    public void execute() {
        SwingUtils.invokeLater(() -> {
            // Cleared before onRefresh so that a schedule() call made during the refresh arms a
            // new timer instead of being ignored.
            refresh.scheduled = false;
            refresh.owner.onRefresh();
        });
    }

}
