package CVS.chart;

/**
 * A stored custom interval of one kind: its bar count and the label its menu item shows.
 */
public class IntervalOption implements Comparable<IntervalOption> {
	private final String label;
	private final int value;

	public IntervalOption(String label, int value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public int getValue() {
		return value;
	}

	@Override
	public int compareTo(IntervalOption other) {
		return Integer.compare(value, other.value);
	}

	@Override
	public String toString() {
		return label;
	}
}
