/*
 * Adapts StringActionListener to a CVSEditor: each action string received is passed to the owner's
 * onAction, which subclasses override to dispatch on it.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class OwnerActionListener implements StringActionListener {
	final CVSEditor owner;

	OwnerActionListener(CVSEditor owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(String string) {
		owner.onAction(string);
	}
}
