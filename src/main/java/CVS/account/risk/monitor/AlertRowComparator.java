/*
 * Orders AlertRow objects by one named column for the history table's sort and flips the result
 * for a descending order.
 */
package CVS.account.risk.monitor;

import static CVS.ComponentsV2.SortOrder3.DESCENDING;
import static CVS.ComponentsV2.SortOrder3.UNSORTED;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ObjectComparator;

import java.util.Objects;

class AlertRowComparator implements ObjectComparator 
{
	private String columnName;
	private SortOrder3 sortOrder;
	
	public AlertRowComparator(final TriggeredAlertsHistory owner, final String columnName, final SortOrder3 sortOrder) {
		super();
		Objects.requireNonNull(owner);
		this.columnName=columnName;
		this.sortOrder=sortOrder;
	}

	public int compareRows(final AlertRow o1, final AlertRow o2) 
	{
		// A missing column or an unsorted order makes all rows compare equal.
		if(columnName==null) return 0;
		if(sortOrder==UNSORTED) return 0;
		int result=0;
		if(columnName.equals("Account"))
        	result=o1.getAccount().compareTo(o2.getAccount());
		else if(columnName.equals("Rule"))
        	result=o1.getRule().compareTo(o2.getRule());
		else if(columnName.equals("Trigger Column"))
			result=o1.getTriggerColumn().compareTo(o2.getTriggerColumn());
        else if(columnName.equals("Trigger Time"))
			result=Long.compare(o1.getTriggerTime(), o2.getTriggerTime());
		else if(columnName.equals("Trigger Value"))
			result=o1.getValueText().compareTo(o2.getValueText());
		// An unknown column name leaves result at 0; any order other than DESCENDING stays
		// ascending.
		if(sortOrder==DESCENDING) result=-result;
		return result;
	}

	@Override
	public int compare(final Object o1, final Object o2) {
		return compareRows((AlertRow)o1, (AlertRow)o2);
	}
}
