/*
 * Read-only snapshot of one triggered alert, built from an AlertEvent. It copies the account, rule
 * key and timestamp and formats the time as date plus time text. It looks up the header of the
 * trigger column and keeps both the value's text and, for known numeric types, its number.
 */
package CVS.account.risk.monitor;

import CVS.LifecycleObject;
import CVS.util.DateTime;

import java.util.Objects;

class AlertRow extends LifecycleObject {
	private String account;
	private String rule;
	private String timeText;
	private String valueText;
	private Object numericValue;
	private String triggerColumn;
	private long triggerTime;

	public AlertRow(final TriggeredAlertsHistory history, final AlertEvent event) 
	{
		super();
		Objects.requireNonNull(history);
		account=event.getAccount().toString();
		rule=event.getKey();
		triggerTime=event.getTimestamp();
		final DateTime date=new DateTime(triggerTime);
		timeText=date.getDateString()+" "+date.getTimeString();
		final String triggerId=event.getColumn().getKey();
		// The stored column is the header shown to the user, not the event's identifier.
		triggerColumn= history.definitions.getHeaderByIdentifier(triggerId);
		final Object value=event.getValue();
		valueText=value.toString();
		// Only MonetaryValue, Percentage and IntegerValue yield a number; any other type leaves it
		// null, so filtering on Trigger Value sees null for such rows.
		if(value instanceof MonetaryValue) numericValue=((MonetaryValue)value).getAmount();
		else if(value instanceof Percentage) numericValue=((Percentage)value).getValue();
		else if(value instanceof IntegerValue) numericValue=((IntegerValue)value).getValue();
	}

	@Override public void release() {
		// A second release returns at once.
		if( isReleased2()) return;
		account=null;
		rule=null;
		triggerTime=-1;
		timeText=null;
		super.release();
	}
	
	public String getAccount() {return account;}
	public String getRule() {return rule;}
	public String getTimeText() {return timeText;}
	public long getTriggerTime() {return triggerTime;}
	public Object getNumericValue() {return numericValue;}
	public String getValueText() {return valueText;}
	public String getTriggerColumn() {return triggerColumn;}
}
