/*
 * Value2 holding a long count; setValue requires a Long and stores only a changed value, and the
 * display shows "-" for zero, otherwise the decimal digits.
 */
package CVS.equivalents;

import java.util.Objects;

class LongValue implements Value2
{
	private long value;	
	@SuppressWarnings("unused")
	private String cachedText; /* presently has no usage */
	
	public LongValue(ValueTable t)
	{
		Objects.requireNonNull(t);
	}
	
	@Override
	public Object getValue()
	{
		return this.value;
	}
	
	@Override
	public void setValue(Object v)
	{
		long tmp = ((Long)v).longValue();
		if(value != tmp)
		{
			value = tmp;
			cachedText = null;
		}
	}

	@Override
	public String toDisplayString() {
		return value == 0 ? "-" : String.valueOf(this.value);
	}
}
