package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

class ProductExpr implements ValueFunction {
	private AlgoDescriptor indexVar;
	private ValueFunction from;
	private ValueFunction to;
	private ValueFunction body;

	public ProductExpr(AlgoDescriptor indexVar, ValueFunction from, ValueFunction to, ValueFunction body) {
		this.indexVar = indexVar;
		this.from = from;
		this.to = to;
		this.body = body;
	}

	/**
	 * Bounds truncate to int and are swapped when reversed, so 5 to 3 multiplies the body at 3, 4
	 * and 5.
	 */
	public double evaluate(Object context) {
		int f = (int) from.evaluate(context);
		int e = (int) to.evaluate(context);
		final int s = (f <= e ? f : e);
		final int end = (f >= e ? f : e);
		double result = 1;
		for (int i = s; i <= end; i++) {
			// The index variable must be set before each body evaluation; it keeps the last index
			// after the loop.
			indexVar.setIndex(i);
			result *= body.evaluate(context);
		}
		return result;
	}

	public ValueFunction getIndexVar() {
		return indexVar;
	}

	public ValueFunction getFrom() {
		return from;
	}

	public ValueFunction getTo() {
		return to;
	}

	public ValueFunction getBody() {
		return body;
	}
}
