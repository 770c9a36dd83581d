/*
 * Filter model for the alert history. It declares the value type of each column attribute and
 * installs an AlertValueGetter to read those values from rows. It also maps header titles to
 * column identifiers through the column model.
 */
package CVS.account.risk.monitor;

import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;

import java.util.Objects;

class AlertHistoryTableModel extends FilterManager {
	private AlertColumnModel columnModel;

	AlertHistoryTableModel(final TriggeredAlertsHistory history, final AlertColumnModel columnModel) 
	{
		super();
		Objects.requireNonNull(history);
		this.columnModel=columnModel;
		addAttributeType("Account", ValueType.STRING);
		addAttributeType("Rule", ValueType.STRING);
		addAttributeType("Trigger Time", ValueType.TIME);
		addAttributeType("Trigger Value", ValueType.NUMBER);
		addAttributeType("Trigger Column", ValueType.STRING);
		setEvaluator(new AlertValueGetter(this));
	}
	
	final String translateColumn(final String title) {
		// Returns null when no column model was supplied.
		return columnModel==null?null:columnModel.getIdentifierByHeader(title);
	}
}
