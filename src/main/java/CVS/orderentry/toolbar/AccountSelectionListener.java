/*
 * Bridges string action events to the toolbar: each command string is passed unchanged to the
 * toolbar's execute method.
 */
package CVS.orderentry.toolbar;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class AccountSelectionListener
    implements StringActionListener
{
    AccountSelectionListener(OrderEntryToolbar toolbar) {
        this.toolbar=Objects.requireNonNull(toolbar);
    }

    @Override
    public void actionPerformed(String command) {
        toolbar.execute(command);
    }

    final OrderEntryToolbar toolbar;
}
