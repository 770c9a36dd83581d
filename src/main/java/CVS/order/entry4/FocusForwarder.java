/*
 * Relays focus gained and lost events unchanged to the matching handlers of a non-null owning
 * ContingencyEntryPanel, so the panel handles them itself.
 */
package CVS.order.entry4;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

class FocusForwarder
    implements FocusListener {

    final ContingencyEntryPanel owner;

    FocusForwarder(ContingencyEntryPanel s) {
        Objects.requireNonNull(s);
        this.owner = s;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.onFocusGained(e);
    }

    @Override
    public void focusLost(FocusEvent e) {
        owner.onFocusLost(e);
    }
}
