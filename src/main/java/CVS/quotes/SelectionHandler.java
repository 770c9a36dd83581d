/*
 * Forwards every list selection event, including those fired while a selection is still adjusting,
 * to the panel's onSourceChanged.
 */
package CVS.quotes;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Handle source changes.
 */
class SelectionHandler implements ListSelectionListener {

    final AlternativeDataPanel panel;

    /**
     * Construct selection listener.
     */
    SelectionHandler(AlternativeDataPanel n) {

        // Requires a non-null panel, since each event calls it.
        Objects.requireNonNull(n);
        panel = n;
    }

    /**
     * React to selection changes.
     */
    @Override
    public void valueChanged(ListSelectionEvent event) {

        panel.onSourceChanged();
    }
}
