/*
 * Keeps the dialog's two column-limit spinners in order and saves each change into the settings.
 */
package CVS.account.risk.monitor;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ColumnLimitListener implements ChangeListener {
	final RiskMonitorPropertiesDialog owner;

    ColumnLimitListener(final RiskMonitorPropertiesDialog dialog) 
	{
    	super();
		Objects.requireNonNull(dialog);
    	this.owner=dialog;
    }

	/**
	 * @see
	 * 	javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override public void stateChanged(final ChangeEvent e) 
	{
		if(e.getSource()==owner.minLimitSpinner) {
			double value=(double)owner.minLimitSpinner.getValue();
			// Raising the minimum to or past the second limit pushes the second to one above it;
			// for example, min 5 with second 5 sets second to 6. That setValue fires this listener
			// again for the second spinner, which then stores 6.
			if(value>=(double)owner.secondLimitSpinner.getValue())
				owner.secondLimitSpinner.setValue(value+1d);
			owner.settings.setColumnLimit("Min Column Limit", value);
		} else if(e.getSource()==owner.secondLimitSpinner) {
			double value=(double)owner.secondLimitSpinner.getValue();
			if(value<=(double)owner.minLimitSpinner.getValue())
				owner.minLimitSpinner.setValue(value-1d);
			owner.settings.setColumnLimit("Second Column Limit", value);
		}
	}
}
