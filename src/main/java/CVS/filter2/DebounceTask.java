/*
 * Timer task that, through ThreadSupport.invokeLater, clears the debouncer's pending flag and has
 * its watcher report the text the field holds at that moment.
 */
package CVS.filter2;

import CVS.util.ThreadSupport;
import CVS.util.TimerTask;

import java.util.Objects;

class DebounceTask extends TimerTask {

    final FilterDebouncer debouncer;

    DebounceTask(FilterDebouncer debouncer) {
        this.debouncer = Objects.requireNonNull(debouncer);
    }

    @Override
    public void execute() {

        ThreadSupport.invokeLater(() -> {
            debouncer.pending = false;
            debouncer.owner.notifyCurrentText();
        });
    }
}
