/*
 * Origins of an order trigger, each with a readable label. toString returns that label, so string
 * concatenation and logging show the label instead of the constant name.
 */
package CVS.marketmaker.orders;

public enum TriggerSource {
	NOTIFIED_BY_API("Notified by API"),
	FIRED_BY_ORDERS_MONITOR("Fired by Orders Monitor"),
	FIRED_AT_STRATEGY_RESUME("Fired at Strategy Resume"),
	FIRED_AT_STRATEGY_CANCEL("Fired at Strategy Cancel"),
	FIRED_AT_UPDATE_FROM_CACHE("Fired at Update from Cache"),
	FIRED_AT_REPLACE_ACTION("Fired at Replace Action");

	private String label;

	private TriggerSource(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
