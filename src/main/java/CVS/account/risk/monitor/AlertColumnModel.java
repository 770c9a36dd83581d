/*
 * Column model for the triggered-alerts history table. Its constructor registers five named
 * columns whose identifier equals their header text, in the order Account, Trigger Column, Trigger
 * Value, Trigger Time, Rule.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.model.ManagedColumnModel;

import java.util.Objects;

class AlertColumnModel extends ManagedColumnModel {
	final TriggeredAlertsHistory owner;

	public AlertColumnModel(final TriggeredAlertsHistory history) {
		super();
		Objects.requireNonNull(history);
		this.owner=history;
		updateModelIndices();
	}
	
	@Override public void initialize() {
		// Guards against running the base initialization twice.
		if(isInitialized()) return;
		super.initialize();
	}
	
	private void updateModelIndices() 
	{
		addNamedColumn("Account", "Account");
		addNamedColumn("Trigger Column", "Trigger Column");
		addNamedColumn("Trigger Value", "Trigger Value");
		addNamedColumn("Trigger Time", "Trigger Time");
		addNamedColumn("Rule", "Rule");
	}
}
