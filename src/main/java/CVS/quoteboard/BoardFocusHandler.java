/*
 * Recomputes the board's bounds whenever it gains or loses focus, so anything that depends on the
 * focus state is laid out again on both transitions.
 */
package CVS.quoteboard;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;
import java.util.Objects;

class BoardFocusHandler extends FocusListenerAdapter {

    final QuoteBoard board;

    BoardFocusHandler(QuoteBoard quoteboard) {
        Objects.requireNonNull(quoteboard);
        board = quoteboard;
    }

    @Override
    public void handleFocusGained(FocusEvent focusevent) {
        board.updateBounds();
    }

    @Override
    public void handleFocusLost(FocusEvent focusevent) {
        board.updateBounds();
    }
}
