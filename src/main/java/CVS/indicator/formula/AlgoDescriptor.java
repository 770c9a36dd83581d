package CVS.indicator.formula;

import CVS.chart.ValueProvider;

/**
 * Index variable of a sum or product expression: the loop sets it before each evaluation of the
 * body, and the body reads it as a value.
 */
class AlgoDescriptor implements ValueProvider {
	private int index;

	public void setIndex(int index) {
		this.index = index;
	}

	public double valueOf(Object context) {
		return index;
	}
}
