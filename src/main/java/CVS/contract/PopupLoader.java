package CVS.contract;

import CVS.collections.ObjectList;
import CVS.util.SwingUtils;

import java.util.LinkedList;
import java.util.Objects;

/**
 * Runs the history popup's show and hide requests on the event thread. After cancel, nothing
 * more reaches the popup.
 */
class PopupLoader {
    final ValuePopup popup;
    private volatile boolean cancelled;

    PopupLoader(ValuePopup popup) {
        this.popup = Objects.requireNonNull(popup);
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Shows the history entries, most recent first as the history keeps them.
     */
    public void loadFromHistory(LinkedList history) {
        if (cancelled)
            return;
        final ObjectList values = new ObjectList(history == null ? 0 : history.size());
        if (history != null)
            values.addAll(history.iterator());
        SwingUtils.invokeLater(() -> {
            try {
                if (!cancelled) {
                    popup.hidePopup();
                    if (values.size() > 0)
                        popup.setValues(values.getView());
                }
            } finally {
                values.release();
            }
        });
    }

    /**
     * Hides the popup.
     */
    public void clear() {
        if (cancelled)
            return;
        SwingUtils.invokeLater(() -> {
            if (!cancelled)
                popup.hidePopup();
        });
    }

    /**
     * Shows the popup again with the whole current history.
     */
    public void loadAll() {
        loadFromHistory(popup.owner.getHistory());
    }
}
