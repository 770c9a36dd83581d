package CVS.volatility;

/**
 * One strike of the volatility chart: the strike key, the volatility of each series drawn for it,
 * and whether it is the at-the-money strike that the chart selects.
 */
class VolChartPoint {
	private final double strike;
	private final double currentVol;
	private final double settlementVol;
	private final double estimatedStVol;
	private final double interpolatedVol;
	private final double diffAtmVol;
	private final double diffClsVol;
	private final double estimatedVol;
	private final boolean selected;

	/**
	 * The values come in the order of the chart's series: current, settlement, estimated ST,
	 * interpolated, differential at-the-money, differential closer-to-target, estimated.
	 */
	VolChartPoint(double strike, double currentVol, double settlementVol, double estimatedStVol,
			double interpolatedVol, double diffAtmVol, double diffClsVol, double estimatedVol,
			boolean selected) {
		this.strike = strike;
		this.currentVol = currentVol;
		this.settlementVol = settlementVol;
		this.estimatedStVol = estimatedStVol;
		this.interpolatedVol = interpolatedVol;
		this.diffAtmVol = diffAtmVol;
		this.diffClsVol = diffClsVol;
		this.estimatedVol = estimatedVol;
		this.selected = selected;
	}

	public double getStrike() {
		return strike;
	}

	public double getCurrentVol() {
		return currentVol;
	}

	public double getSettlementVol() {
		return settlementVol;
	}

	public double getEstimatedStVol() {
		return estimatedStVol;
	}

	public double getInterpolatedVol() {
		return interpolatedVol;
	}

	public double getDiffAtmVol() {
		return diffAtmVol;
	}

	public double getDiffClsVol() {
		return diffClsVol;
	}

	public double getEstimatedVol() {
		return estimatedVol;
	}

	public boolean isSelected() {
		return selected;
	}
}
