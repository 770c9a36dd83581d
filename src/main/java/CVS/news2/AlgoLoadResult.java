package CVS.news2;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Keys of the filter field: Enter confirms the filter when pressed, and every released key, once
 * the text holds it, filters again (Escape clears). The panel must not be null.
 */
class AlgoLoadResult extends KeyListenerAdapter {
    final FilterNewsPopupPanel owner;

    AlgoLoadResult(FilterNewsPopupPanel owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void handlePressed(KeyEvent e) {
        owner.onEnterKey(e);
    }

    @Override
    public void handleReleased(KeyEvent e) {
        owner.handleKey(e);
    }
}
