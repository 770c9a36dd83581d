/*
 * Gives the filter engine a typed value for one cell. It maps the header title to a column
 * identifier through the filter model, then reads the matching AlertRow field. Text and time are
 * converted to filter values.
 */
package CVS.account.risk.monitor;

import CVS.util.DateTime;
import CVS.pricing.ValueConverter;
import CVS.G.filter.manager.ValueExtractor;

import java.util.Objects;

class AlertValueGetter implements ValueExtractor {
	final AlertHistoryTableModel model;

    AlertValueGetter(final AlertHistoryTableModel model) 
	{
    	super();
		Objects.requireNonNull(model);
    	this.model=model;
    }

	@Override
	public Object extract(Object row, final String columnTitle) 
	{
		if(row==null) return null;
		final String columnId=model.translateColumn(columnTitle);
		// Null rows and unknown titles give null, as does any identifier outside the five columns.
		if(columnId==null) return null;
		final AlertRow delegate=(AlertRow)row;
		if(columnId.equals("Account")) return ValueConverter.toText(delegate.getAccount());
        if(columnId.equals("Rule")) return ValueConverter.toText(delegate.getRule());
        if(columnId.equals("Trigger Time")) return ValueConverter.toTime(new DateTime(delegate.getTriggerTime()));
        // Trigger Value passes the raw number through, which is null for non-numeric alert values.
        if(columnId.equals("Trigger Value")) return delegate.getNumericValue();
        if(columnId.equals("Trigger Column")) return ValueConverter.toText(delegate.getTriggerColumn());
	    return null;
	}
}
