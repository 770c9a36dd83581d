/*
 * Forwards each header command string to the owning CollapsiblePanel, which toggles its expanded
 * state only on the "Change Status" command.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class HeaderActionListener
implements StringActionListener {

    final CollapsiblePanel owner;

    HeaderActionListener(CollapsiblePanel owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(String command) {
        owner.onHeaderAction(command);
    }

}
