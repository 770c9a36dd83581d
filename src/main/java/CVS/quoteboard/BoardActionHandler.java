/*
 * Forwards each event from a SimpleListener source to the owning QuoteBoardPane, which refreshes
 * itself; the pane must be non-null at construction.
 */
package CVS.quoteboard;

import CVS.ComponentsV2.listener.SimpleListener;

import java.util.Objects;

class BoardActionHandler implements SimpleListener {

    final QuoteBoardPane owner;

    @Override
    public void onEvent() {
        owner.refresh();
    }

    BoardActionHandler(QuoteBoardPane quoteboardpane) {
        Objects.requireNonNull(quoteboardpane);
        owner = quoteboardpane;
    }
}
