/*
 * Timer task for FilterDebouncer: when it fires, it moves to the Swing thread, clears the pending
 * flag, then applies the panel's filter.
 */
package CVS.filter.ui;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class DebounceTask extends ScheduledTask {

    final FilterDebouncer debouncer;

    DebounceTask(FilterDebouncer debouncer) {
        this.debouncer = Objects.requireNonNull(debouncer);
    }

    @Override
    public void execute() {
        SwingUtils.invokeLater(() -> {
            debouncer.pending = false;
            debouncer.panel.applyFilter();
        });
    }
}
