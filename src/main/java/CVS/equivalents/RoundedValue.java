/*
 * Value2 holding a double displayed as a whole number: PriceFormatter.scaleByDigit scales it with
 * the owning table's type character and the result is rounded; zero or NaN shows "-".
 */
package CVS.equivalents;

import java.util.Objects;

class RoundedValue implements Value2
{
	private double value;
	
	final ValueTable owner;

	public RoundedValue(ValueTable t)
	{
		Objects.requireNonNull(t);
		this.owner = t;
	}

	public RoundedValue(ValueTable t, PriceFormatter pf)
	{
		Objects.requireNonNull(t);
		this.owner = t;
	}

	@Override
	public void setValue(Object v)
	{
		// Double.compare makes a repeated NaN a no-op.
		if(Double.compare(value, ((Double)v).doubleValue()) != 0)
		{
			value = (Double)v;
		}
	}

	@Override
	public Object getValue()
	{
		return value;
	}

	@Override
	public String toDisplayString() {
		return value == 0 || Double.isNaN(value) ? "-" : String.valueOf(Math.round(PriceFormatter.scaleByDigit(this.value, owner.type)));
	}	
}
