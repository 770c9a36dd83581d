/*
 * Pairs one ParamsIndicator with one of its component names, so valueFor asks that indicator for
 * the named component's value on a given bar. The creator argument is not kept.
 */
package CVS.algo;

class IndicatorComponent {
	/* Indicator and its component name for this object.
	 */
	private ParamsIndicator indicator;
	private String componentName;

	public IndicatorComponent(IndicatorComponents creator, ParamsIndicator ind, String name) {
		super();
		this.indicator = ind;
		this.componentName = name;
	}

	public ParamsIndicator indicator() {
		return this.indicator;
	}

	public String componentName() {
		return this.componentName;
	}

	public double valueFor(PriceBar bar) {
		double value = indicator.calculateValue(componentName, bar);
		return value;
	}

} /* IndicatorComponent */
