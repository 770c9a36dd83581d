package CVS.quotes;

/**
 * A named timestamp of a field set, in GMT milliseconds.
 */
public class TimeValue2 implements NamedTimestamp {
	private final String name;
	private long value;

	public TimeValue2(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setValue(long value) {
		this.value = value;
	}

	@Override
	public long getTimestamp() {
		return value;
	}
}
