package CVS.quotes;

/**
 * A named text value of a field set: the first of the pair is the name, the second the value.
 */
public class StringField implements StringPair {
	private final String name;
	private String value;

	public StringField(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getFirst() {
		return name;
	}

	@Override
	public String getSecond() {
		return value;
	}
}
