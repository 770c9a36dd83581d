package CVS.quotes;

import CVS.util.DateTime;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named fields of a quote, one map per kind, each in the order its names were first put. A
 * quote keeps its current values in one map and the fields changed since its listeners were last
 * told in another; a parser fills one with the fields of a single message.
 */
public class FieldMap implements DataSetFields {
	private final Map<String, DoubleField> prices = new LinkedHashMap<>();
	private final Map<String, DoubleField> decimals = new LinkedHashMap<>();
	private final Map<String, TimeValue2> times = new LinkedHashMap<>();
	private final Map<String, LongField> longs = new LinkedHashMap<>();
	private final Map<String, IntField> ints = new LinkedHashMap<>();
	private final Map<String, CharField> chars = new LinkedHashMap<>();
	private final Map<String, StringField> strings = new LinkedHashMap<>();
	private final Map<String, FlagField> flags = new LinkedHashMap<>();
	private final Map<String, DateField> dates = new LinkedHashMap<>();

	/**
	 * Files a field under its kind: a DoubleField is a price, a LongField a long, a TimeValue2 a
	 * timestamp, an IntField an int and a StringField a text.
	 */
	public void put(String name, Object field) {
		if (field instanceof DoubleField) {
			prices.put(name, (DoubleField) field);
		} else if (field instanceof LongField) {
			longs.put(name, (LongField) field);
		} else if (field instanceof TimeValue2) {
			times.put(name, (TimeValue2) field);
		} else if (field instanceof IntField) {
			ints.put(name, (IntField) field);
		} else if (field instanceof StringField) {
			strings.put(name, (StringField) field);
		} else if (field instanceof CharField) {
			chars.put(name, (CharField) field);
		} else if (field instanceof FlagField) {
			flags.put(name, (FlagField) field);
		} else if (field instanceof DateField) {
			dates.put(name, (DateField) field);
		} else {
			throw new IllegalArgumentException("not a field: " + field);
		}
	}

	void setPrice(String name, double value) {
		prices.computeIfAbsent(name, DoubleField::new).setValue(value);
	}

	void setDouble(String name, double value) {
		decimals.computeIfAbsent(name, DoubleField::new).setValue(value);
	}

	void setTimestamp(String name, long value) {
		times.computeIfAbsent(name, TimeValue2::new).setValue(value);
	}

	void setLong(String name, long value) {
		longs.computeIfAbsent(name, LongField::new).setValue(value);
	}

	void setInt(String name, int value) {
		ints.computeIfAbsent(name, IntField::new).setValue(value);
	}

	void setChar(String name, char value) {
		chars.computeIfAbsent(name, CharField::new).value = value;
	}

	void setString(String name, String value) {
		strings.computeIfAbsent(name, StringField::new).setValue(value);
	}

	void setBoolean(String name, boolean value) {
		flags.computeIfAbsent(name, FlagField::new).value = value;
	}

	void setDate(String name, DateTime value) {
		dates.computeIfAbsent(name, DateField::new).value = value;
	}

	/**
	 * Sets this map to the values of another, with fields of its own.
	 */
	void copyFrom(FieldMap other) {
		clear();
		other.prices.forEach((k, v) -> setPrice(k, v.getWeight()));
		other.decimals.forEach((k, v) -> setDouble(k, v.getValue()));
		other.times.forEach((k, v) -> setTimestamp(k, v.getTimestamp()));
		other.longs.forEach((k, v) -> setLong(k, v.getValue()));
		other.ints.forEach((k, v) -> setInt(k, v.getSize()));
		other.chars.forEach((k, v) -> setChar(k, v.value));
		other.strings.forEach((k, v) -> setString(k, v.getSecond()));
		other.flags.forEach((k, v) -> setBoolean(k, v.value));
		other.dates.forEach((k, v) -> setDate(k, v.value));
	}

	void clear() {
		prices.clear();
		decimals.clear();
		times.clear();
		longs.clear();
		ints.clear();
		chars.clear();
		strings.clear();
		flags.clear();
		dates.clear();
	}

	public void release() {
		clear();
	}

	@Override
	public Iterator booleanFieldIterator() {
		return prices.values().iterator();
	}

	@Override
	public Iterator charFieldIterator() {
		return chars.values().iterator();
	}

	@Override
	public Iterator doubleFieldIterator() {
		return decimals.values().iterator();
	}

	@Override
	public Iterator intFieldIterator() {
		return ints.values().iterator();
	}

	@Override
	public Iterator longFieldIterator() {
		return longs.values().iterator();
	}

	@Override
	public Iterator objectFieldIterator() {
		return flags.values().iterator();
	}

	@Override
	public Iterator stringFieldIterator() {
		return strings.values().iterator();
	}

	@Override
	public Iterator timeFieldIterator() {
		return times.values().iterator();
	}

	@Override
	public Iterator fieldIterator() {
		return dates.values().iterator();
	}

	@Override
	public NamedDouble2 getNumberField(String name) {
		return prices.get(name);
	}

	@Override
	public NamedTimestamp getStringField(String name) {
		return times.get(name);
	}

	@Override
	public NamedDouble getDecimalField(String name) {
		return decimals.get(name);
	}

	@Override
	public NamedLong getLongField(String name) {
		return longs.get(name);
	}

	@Override
	public LabeledInt getTimeField(String name) {
		return ints.get(name);
	}

	@Override
	public NamedChar getCharField(String name) {
		return chars.get(name);
	}

	@Override
	public StringPair getIntField(String name) {
		return strings.get(name);
	}

	@Override
	public NamedFlag getFlagField(String name) {
		return flags.get(name);
	}

	@Override
	public NamedObject getObjectField(String name) {
		return dates.get(name);
	}

	@Override
	public int getFieldCount() {
		return prices.size() + decimals.size() + times.size() + longs.size() + ints.size()
			+ chars.size() + strings.size() + flags.size() + dates.size();
	}

	/** A named character field, such as the price format ("pfi"). */
	static class CharField implements NamedChar {
		private final String name;
		private char value;

		CharField(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public char getCode() {
			return value;
		}
	}

	/** A named boolean field. */
	static class FlagField implements NamedFlag {
		private final String name;
		private boolean value;

		FlagField(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isActive() {
			return value;
		}
	}

	/** A named date field, such as the expiry ("dtexp"). */
	static class DateField implements NamedObject {
		private final String name;
		private DateTime value;

		DateField(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public DateTime getValue() {
			return value;
		}
	}
}
