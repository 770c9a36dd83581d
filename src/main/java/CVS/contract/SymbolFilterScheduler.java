package CVS.contract;

import CVS.collections.ObjectList;
import CVS.util.ContextRegistry;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Matches the typed text against the symbols off the event thread and shows the matches in the
 * completion's popup. Only the latest text is matched: text typed while a match runs replaces the
 * text still waiting. cancel drops what is waiting or running and hides the popup.
 */
class SymbolFilterScheduler extends RunnableTask {
    final SymbolCompletion owner;
    private String pending;
    private boolean queued;
    private int generation;
    private volatile boolean disposed;

    SymbolFilterScheduler(SymbolCompletion owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    public void applyFilter(String filter) {
        if (filter == null || disposed) {
            return;
        }
        synchronized (this) {
            pending = filter;
            if (queued) {
                return;
            }
            queued = true;
        }
        ContextRegistry.getOrCreateInstance().getDefaultContext().submit(this);
    }

    public void cancel() {
        synchronized (this) {
            pending = null;
            generation++;
        }
        SwingUtils.invokeLater(() -> owner.hidePopup());
    }

    public void dispose() {
        disposed = true;
    }

    @Override
    protected void execute() {
        String text;
        final int started;
        synchronized (this) {
            started = generation;
            text = pending;
            pending = null;
            queued = false;
        }
        if (text == null || disposed) {
            return;
        }
        final ObjectList matches = owner.matchSymbols(text);
        SwingUtils.invokeLater(() -> {
            try {
                boolean current;
                synchronized (this) {
                    current = started == generation;
                }
                if (!disposed && current) {
                    owner.setItems(matches.getView());
                }
            } finally {
                matches.release();
            }
        });
    }
}
