/*
 * Timer callback of SearchDebouncer that moves onto the Swing event thread and then makes the
 * search panel rebuild the whole filter.
 */
package CVS.G.f.b.b.exchange;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class DebounceTask extends ScheduledTask {
    final SearchDebouncer debouncer;

    DebounceTask(final SearchDebouncer debouncer) {
        super();
        Objects.requireNonNull(debouncer);
        this.debouncer = debouncer;
    }

    @Override
    public void execute() {
        SwingUtils.invokeLater(() -> {
            // The flag is cleared before the filter is applied, so edits typed during the rebuild
            // can schedule another run.
            debouncer.pending = false;
            debouncer.owner.applyFilter();
        });
    }
}
