/*
 * Forwards each model change to the owning field, which pulls in the model's text only while
 * unfocused.
 */
package CVS.quickentry;

import CVS.ComponentsV2.listener.SimpleListener;

import java.util.Objects;

class ModelRefreshListener implements SimpleListener {
	final QuickEntryField owner;
	
	ModelRefreshListener(QuickEntryField owner ){
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	public void onEvent() {
		this.owner.refreshFromModel();
	}
}
