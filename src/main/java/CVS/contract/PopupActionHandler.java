/*
 * A Lifecycle listener that HistoryPanel registers on its popup. On selection (stop) it copies the
 * selected contract into the anchor field and fires the field's action listeners, and it does
 * nothing when no row is selected. On hide (reset) it refocuses the button and hides it.
 */
package CVS.contract;

import java.util.Objects;

class PopupActionHandler implements Lifecycle {
    final HistoryPanel owner;

    PopupActionHandler(HistoryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        Contract priceQuote = this.owner.popup.getSelectedValue();
        if (priceQuote == null) {
            return;
        }
        this.owner.anchor.setContract(priceQuote);
        this.owner.anchor.fireActionListeners();
    }

    @Override
    public void reset() {
        this.owner.requestFocusInWindow();
        this.owner.setVisible(false);
    }
}
