/*
 * Forwards sort commands from menu items to the owning table, whether they arrive as a plain
 * command string or inside an ActionEvent; both paths pass the same command text to
 * handleSortAction.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.ActionListenerAdapter;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.event.ActionEvent;
import java.util.Objects;

class MenuActionListener extends ActionListenerAdapter implements StringActionListener {
	final StrikesTable owner;

    MenuActionListener(final StrikesTable owner) {
        Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
    public void actionPerformed(final String command) {
		owner.handleSortAction(command);
	}

	@Override
    public void handleAction(final ActionEvent event) {
		owner.handleSortAction(event.getActionCommand());
	}

}
