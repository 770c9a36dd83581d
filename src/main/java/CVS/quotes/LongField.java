package CVS.quotes;

/**
 * A named long value of a field set, such as a size or a volume.
 */
public class LongField implements NamedLong {
	private final String name;
	private long value;

	public LongField(String name) {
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
	public long getValue() {
		return value;
	}
}
