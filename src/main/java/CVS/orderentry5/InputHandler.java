package CVS.orderentry5;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.orderentry.StringListener;

import java.util.Objects;

/**
 * Hands the commands of the ticket's fields, buttons and account combo to the panel's
 * handleAction. The quick entry field reports its id on each change, and Enter in it submits.
 */
class InputHandler implements StringActionListener, StringListener, ValueListener {

    final OrderEntryPanel owner;

    InputHandler(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(String command) {
        owner.handleAction(command);
    }

    @Override
    public void fieldUpdated(String fieldId) {
        owner.handleAction(fieldId);
    }

    @Override
    public void fieldSubmitted(String fieldId) {
        owner.handleAction("Submit");
    }

    /**
     * A new selection in the account combo, named by the combo's id ("Account Field").
     */
    @Override
    public void putObject(String name, Object value) {
        owner.handleAction(name);
    }

    /**
     * Text typed into the combo only filters its list; the account changes on selection.
     */
    @Override
    public void putString(String name, String value) {
    }

    /**
     * Opening or closing the combo's popup changes nothing on the ticket.
     */
    @Override
    public void putBoolean(String name, boolean value) {
    }
}
