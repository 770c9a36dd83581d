package CVS.account.risk.monitor;

import CVS.contract.CurrencyCode;
import CVS.orderentry2.AccountDescription;

import java.util.function.Consumer;

/**
 * One triggered alert: the account and rule that fired, the column and value that hit, and when.
 * It passes through the popup, the email notifications and the history; each of them hands it on
 * with deliver() once done with it. Queued alerts come out oldest first.
 */
class AlertEvent implements Comparable {
	private final AccountDescription account;
	private final AccountRiskData riskData;
	private final String rule;
	private final ColumnItem2 column;
	private final Object value;
	private final CurrencyCode currency;
	private final long timestamp;
	private final Consumer handOn;

	/**
	 * @param rule the rule's description, the key alerts are grouped by
	 * @param column the column that hit, or null
	 * @param handOn gets the alert each time a stage is done with it
	 */
	AlertEvent(AccountDescription account, AccountRiskData riskData, String rule, ColumnItem2 column,
			Object value, CurrencyCode currency, long timestamp, Consumer handOn) {
		this.account = account;
		this.riskData = riskData;
		this.rule = rule;
		this.column = column;
		this.value = value;
		this.currency = currency;
		this.timestamp = timestamp;
		this.handOn = handOn;
	}

	AccountDescription getAccount() {
		return account;
	}

	AccountRiskData getRiskData() {
		return riskData;
	}

	/** The rule's description, e.g. "Rule [ColumnName = 10000]". */
	String getKey() {
		return rule;
	}

	/** The account the alert is about, as shown first in the popup. */
	Object getMessage() {
		return account;
	}

	ColumnItem2 getColumn() {
		return column;
	}

	Object getValue() {
		return value;
	}

	CurrencyCode getCurrency() {
		return currency;
	}

	/** When the alert triggered; 0 means unknown. */
	long getTimestamp() {
		return timestamp;
	}

	/** Hands the alert on: the current stage is done with it. */
	void deliver() {
		if (handOn != null)
			handOn.accept(this);
	}

	@Override
	public int compareTo(Object o) {
		return Long.compare(timestamp, ((AlertEvent) o).timestamp);
	}
}
