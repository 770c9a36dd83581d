package CVS.util.filter.common.values;

import CVS.G.f.c.expression.Literal;

/**
 * A range of values written low..high in a filter expression. Comparisons treat it as the range:
 * equal means low <= value <= high.
 */
public class DisplayValue
{
	private final Object low;
	private final Object high;

	public DisplayValue(Object low, Object high)
	{
		this.low = low;
		this.high = high;
	}

	public Object getLow()
	{
		return low;
	}

	public Object getHigh()
	{
		return high;
	}

	/**
	 * The range in the expression grammar's form, each bound written as its literal: 10..20.
	 */
	public String getDisplayText()
	{
		return new Literal(low).toExpression() + ".." + new Literal(high).toExpression();
	}

	@Override
	public String toString()
	{
		return getDisplayText();
	}
}
