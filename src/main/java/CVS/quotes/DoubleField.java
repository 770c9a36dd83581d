package CVS.quotes;

/**
 * A named double value of a field set: read as a price (NamedDouble2) or as a plain number
 * (NamedDouble), depending on the map it is filed under.
 */
public class DoubleField implements NamedDouble, NamedDouble2 {
	private final String name;
	private double value = Double.NaN;

	public DoubleField(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setValue(double value) {
		this.value = value;
	}

	@Override
	public double getValue() {
		return value;
	}

	@Override
	public double getWeight() {
		return value;
	}
}
