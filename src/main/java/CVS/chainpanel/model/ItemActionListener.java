package CVS.chainpanel.model;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Responds to actions of the radio.
 */
class ItemActionListener implements StringActionListener {

	/**
	 * The owner.
	 */
	final DropdownItemPad owner;

	/**
	 * Constructor.
	 * @param owner DropdownItemPad the owner.
	 */
	ItemActionListener(DropdownItemPad owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	/**
	 * Respond to an action.
	 * @param actionCommand String the action command.
	 */
	@Override
	public void actionPerformed(String actionCommand) {
		// The action command is ignored; onSelectionChanged compares the states itself.
		owner.onSelectionChanged();
	}

}
