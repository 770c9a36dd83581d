/*
 * Model listener the panel attaches to each table model: every change event marks the panel
 * modified and refreshes its button states.
 */
package CVS.i18n;

import CVS.ComponentsV2.listener.SimpleListener;

import java.util.Objects;

class SourceContingency implements SimpleListener {
	final AdvancedPanel owner;

	SourceContingency(AdvancedPanel owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void onEvent() {
		owner.modified = true;
		owner.updateButtonStates();
	}
}
