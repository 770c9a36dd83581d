/*
 * Value2 holding a double; setValue requires a Double, and the display shows "-" for zero,
 * otherwise PriceCodec.formatValue with a fixed format code.
 */
package CVS.equivalents;

import CVS.contract.PriceCodec;

import java.util.Objects;

class DoubleValue implements Value2
{
	private double value;
	
	public DoubleValue(ValueTable t)
	{
		Objects.requireNonNull(t);
	}

	@Override
	public Object getValue()
	{
		return value;
	}
	
	@Override
	public void setValue(Object v)
	{
		if(value != ((Double)v).doubleValue())
		{
			value = ((Double)v).doubleValue();
		}
	}

	@Override
	public String toDisplayString() {
		return value == 0 ? "-" : PriceCodec.formatValue('3', value);
	}

	
}
