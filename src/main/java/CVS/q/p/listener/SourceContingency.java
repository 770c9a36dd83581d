package CVS.q.p.listener;

import CVS.instrument.view.ColorRole;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Applies the foreground/background mode to the owner on the "Ins-QD" context.
 */
class SourceContingency extends RunnableTask {

    final QuoteTableModel owner;
    private final ColorRole mode;

    SourceContingency(QuoteTableModel owner, ColorRole mode) {
        this.owner = Objects.requireNonNull(owner);
        this.mode = mode;
    }

    @Override
    protected void execute() {
        owner.applyMode(mode);
    }
}
