package CVS.contract.lookup;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Hands the print button's commands and its menu choices to the print panel.
 */
class PrintMenuListener implements StringActionListener {
    final PrintPanel owner;

    PrintMenuListener(PrintPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String command) {
        this.owner.onAction(command);
    }
}
