/*
 * Lazily created singleton that builds SeriesDescriptor objects from a ChartKey, each wrapping a
 * new DataSource2. The key is tried as a contract, then as an expression, then as a spread, and
 * the first kind present decides the result: a ChartDescriptor for a contract, a SpreadDescriptor
 * for the other two. withStyle rebuilds an existing descriptor for a new key, while
 * createPrimitive builds one from a NamedItem's type and range plus optional roll settings.
 */
package CVS.chart;

import CVS.collections.ObjectListView;

class PrimitiveFactory {

	/**
	 * volatile so the double-checked lock in getInstance publishes a fully built instance to other
	 * threads.
	 */
	private static volatile PrimitiveFactory instance = null;

	public static PrimitiveFactory getInstance() {
		if (instance == null) {
			synchronized (PrimitiveFactory.class) {
				if (instance == null)
					instance = new PrimitiveFactory();
			}
		}
		return instance;
	}

	private PrimitiveFactory() {
	}

	/**
	 * A null primitive or key returns the input unchanged, but when no branch matches the result
	 * is null rather than the input.
	 */
	public SeriesDescriptor withStyle(SeriesDescriptor primitive, ChartKey key) {
		if (primitive == null)
			return primitive;

		if (key == null)
			return primitive;

		SymbolLabel contractKey = key.getContract();
		ChartDescriptor instance = primitive.getChartDescriptor();

		// Only the symbol comes from the new key; code, resolved range and limit are taken from
		// the existing chart descriptor.
		if (contractKey != null && instance != null) {
			// clone instance
			instance = new ChartDescriptor(contractKey.getSymbol(), instance.getCode(), instance.resolve(),
					instance.getLimit());
			return new SeriesDescriptor(instance, new DataSource2());
		}

		SpreadDescriptor primitiveI = primitive.getSpreadDescriptor();
		ExpressionContract expressionKey = key.getExpression();
		if (expressionKey != null && primitiveI != null) {
			primitiveI = primitiveI.withFormula(expressionKey.getExpression());

			return new SeriesDescriptor(primitiveI, new DataSource2());
		}

		Expression spreadKey = key.getSpread();
		if (spreadKey != null && primitiveI != null) {
			// The fresh spread keeps result type, range and limit, but its legs come only from the
			// key's terms, in term order.
			primitiveI = new SpreadDescriptor(primitiveI.getResType(), primitiveI.getResRange(), primitiveI.getLimit());

			// copy the legs of the spread
			ObjectListView terms = spreadKey.getTerms();
			for (int i = 0; i < terms.size(); i++) {
				Term t = (Term) terms.get(i);
				primitiveI.addLeg(t.getSymbol(), t.getCoefficient());
			}

			return new SeriesDescriptor(primitiveI, new DataSource2());
		}

		return null;
	}

	public SeriesDescriptor createPrimitive(ChartKey key, NamedItem item, ContinuationSettings fx) {
		if (key == null || item == null)
			return null;

		// The lookback limit is computed once from the item's type and range and is shared by
		// whichever descriptor gets built.
		LookbackLimit limit = ChartFactory.buildPeriod(item.getType(), item.getResRange());

		SymbolLabel contractKey = key.getContract();
		if (contractKey != null) {
			// build primitive from contract
			ChartDescriptor instance;
			if (fx != null) {
				instance = new ChartDescriptor(contractKey.getSymbol(), item.getType(), item.getResRange(), limit,
						fx);
			} else {
				instance = new ChartDescriptor(contractKey.getSymbol(), item.getType(), item.getResRange(), limit);
			}
			return new SeriesDescriptor(instance, new DataSource2());
		}

		ExpressionContract expressionKey = key.getExpression();
		if (expressionKey != null) {
			// build primitive from expression
			SpreadDescriptor primitive = new SpreadDescriptor(expressionKey.getExpression(), item.getType(),
					item.getResRange(), limit);
			if (fx != null) {
				primitive = primitive.withRollSettings(fx);
			}
			return new SeriesDescriptor(primitive, new DataSource2());
		}

		Expression spread = key.getSpread();
		if (spread != null) {
			// build primitive from spread
			SpreadDescriptor legs = new SpreadDescriptor(item.getType(), item.getResRange(), limit);

			// copy the legs of the spread
			ObjectListView terms = spread.getTerms();
			for (int i = 0; i < terms.size(); i++) {
				Term t = (Term) terms.get(i);
				legs.addLeg(t.getSymbol(), t.getCoefficient());
			}

			if (fx != null) {
				legs = legs.withRollSettings(fx);
			}

			return new SeriesDescriptor(legs, new DataSource2());
		}

		return null;
	}
}
