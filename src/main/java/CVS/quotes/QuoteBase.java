package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.util.DateTime;

/**
 * Base of the quote data sets: the contract and data source, the current value of each named
 * field (getFields), and the fields set since the listeners were last told (getChange). Each
 * setter stores the value and records it in the change; clearChanges empties the change once the
 * listeners have it.
 */
public class QuoteBase extends LifecycleObject {
	private final Contract contract;
	private final DataSource2 source;
	private final FieldMap fields = new FieldMap();
	private final FieldMap change = new FieldMap();

	protected QuoteBase(Contract contract, DataSource2 source) {
		this.contract = contract;
		this.source = source;
	}

	/**
	 * A copy holds the same values and pending change as the original, in fields of its own.
	 */
	protected QuoteBase(QuoteBase other) {
		this.contract = other.contract;
		this.source = other.source;
		this.fields.copyFrom(other.fields);
		this.change.copyFrom(other.change);
	}

	@Override
	protected void release() {
		if (isReleased2()) {
			return;
		}
		fields.release();
		change.release();
		super.release();
	}

	public Contract getContract() {
		return contract;
	}

	public DataSource2 getSource() {
		return source;
	}

	/**
	 * The current value of every field set so far.
	 */
	public FieldMap getFields() {
		return fields;
	}

	/**
	 * The fields set since the last clearChanges, with their new values.
	 */
	public FieldMap getChange() {
		return change;
	}

	protected void clearChanges() {
		change.clear();
	}

	/**
	 * Drops every value and the pending change, as before a full reload.
	 */
	protected void resetState() {
		fields.clear();
		change.clear();
	}

	/** A price; read through getNumberField and booleanFieldIterator. */
	protected void setPrice(String name, double value) {
		fields.setPrice(name, value);
		change.setPrice(name, value);
	}

	/** A plain number such as a tick size; read through getDecimalField and doubleFieldIterator. */
	protected void setDouble(String name, double value) {
		fields.setDouble(name, value);
		change.setDouble(name, value);
	}

	/** A time in GMT milliseconds; read through getStringField and timeFieldIterator. */
	protected void setTimestamp(String name, long value) {
		fields.setTimestamp(name, value);
		change.setTimestamp(name, value);
	}

	/** A size, volume or other long; read through getLongField and longFieldIterator. */
	protected void setLong(String name, long value) {
		fields.setLong(name, value);
		change.setLong(name, value);
	}

	/** An int such as the trade day "td"; read through getTimeField and intFieldIterator. */
	protected void setInt(String name, int value) {
		fields.setInt(name, value);
		change.setInt(name, value);
	}

	/** A character such as the price format "pfi"; read through getCharField and charFieldIterator. */
	protected void setChar(String name, char value) {
		fields.setChar(name, value);
		change.setChar(name, value);
	}

	/** A text; read through getIntField and stringFieldIterator. */
	protected void setString(String name, String value) {
		fields.setString(name, value);
		change.setString(name, value);
	}

	/** A flag; read through getFlagField and objectFieldIterator. */
	protected void setBoolean(String name, boolean value) {
		fields.setBoolean(name, value);
		change.setBoolean(name, value);
	}

	/** A date such as the expiry "dtexp"; read through getObjectField and fieldIterator. */
	protected void setDate(String name, DateTime value) {
		fields.setDate(name, value);
		change.setDate(name, value);
	}
}
