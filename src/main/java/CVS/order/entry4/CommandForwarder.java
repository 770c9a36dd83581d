/*
 * Passes each string command it receives to the owning ContingencyEntryPanel's onTextChanged; the
 * owner must be non-null at construction.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class CommandForwarder
    implements StringActionListener {

    final ContingencyEntryPanel owner;

    CommandForwarder(ContingencyEntryPanel s) {
        Objects.requireNonNull(s);
        this.owner = s;
    }

    @Override
    public void actionPerformed(String command) {
        owner.onTextChanged(command);
    }
}
