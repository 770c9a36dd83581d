package CVS.contractdetails;

/**
 * The lifetime high and low that a HighLowPane loads from monthly bars.
 */
class ChartHost {

	final HighLowPane owner;
	private final double high;
	private final double low;

	ChartHost(HighLowPane owner, double high, double low) {
		this.owner = owner;
		this.high = high;
		this.low = low;
	}

	public double getHigh() {
		return high;
	}

	public double getLow() {
		return low;
	}
}
