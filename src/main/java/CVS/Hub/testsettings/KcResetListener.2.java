package CVS.hub.testsettings;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Listener that resets the KC fields when the reset button fires.
 */
class KcResetListener implements StringActionListener {
    
	final ProdSettingsPane owner;
	
	KcResetListener(ProdSettingsPane owner) {
		// A null owner is rejected here, so actionPerformed never dereferences null. The command
		// string is ignored.
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(String command) {
		owner.resetFields();
	}
}
