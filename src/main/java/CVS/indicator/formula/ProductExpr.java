/*
 * Multiplies the body's results over an integer range, publishing each index through a shared
 * variable that the body reads.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

class ProductExpr implements ValueProvider {
	private ConstantFunction indexVar;
	private ValueProvider from;
	private ValueProvider to;
	private ValueProvider body;

	public ProductExpr(ConstantFunction indexVar, ValueProvider from, ValueProvider to, ValueProvider body) {
		this.indexVar = indexVar;
		this.from = from;
		this.to = to;
		this.body = body;
	}

	public double valueOf(Object context) {
		int f = (int) from.valueOf(context);
		int e = (int) to.valueOf(context);
		// Both bounds are truncated to int and swapped when reversed, so 4 to 2 runs 2, 3, 4
		// inclusive, and at least one index always runs.
		final int s = (f <= e ? f : e);
		final int end = (f >= e ? f : e);
		// Starts at 1, the multiplicative identity, so a single index returns that one body value.
		double result = 1;
		for (int i = s; i <= end; i++) {
			// indexVar must be the same object the body reads; it is not restored afterwards and
			// keeps the last index.
			indexVar.setValue(i);
			result *= body.valueOf(context);
		}
		return result;
	}

	public ValueProvider getIndexVar() {
		return indexVar;
	}

	public ValueProvider getFrom() {
		return from;
	}

	public ValueProvider getTo() {
		return to;
	}

	public ValueProvider getBody() {
		return body;
	}
}
