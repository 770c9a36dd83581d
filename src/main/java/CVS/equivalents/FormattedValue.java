/*
 * Value2 holding a double that is formatted through the owning table's formatter each time it is
 * displayed; zero and NaN show as "-".
 */
package CVS.equivalents;

import java.util.Objects;

class FormattedValue implements Value2
{
	private double value;
	
	final ValueTable owner;

	public FormattedValue(ValueTable t, PriceFormatter pf)
	{
		Objects.requireNonNull(t);
		this.owner = t;
	}
	
	@Override
	public void setValue(Object v)
	{
		// Double.compare treats NaN as equal to NaN, so storing NaN again changes nothing.
		if(Double.compare(value, ((Double)v).doubleValue()) != 0)
		{
			value = ((Double)v).doubleValue();
		}
	}
	
	@Override
	public Object getValue()
	{
		return value;
	}

	@Override
	public String toDisplayString() {
		return value == 0 || Double.isNaN(value) ? "-" : owner.formatter.formatPrice(value);
	}

	
}
