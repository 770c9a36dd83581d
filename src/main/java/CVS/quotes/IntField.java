package CVS.quotes;

/**
 * A named int value of a field set, such as the trade day ("td") or a count.
 */
public class IntField implements LabeledInt {
	private final String name;
	private int value;

	public IntField(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public int getSize() {
		return value;
	}
}
