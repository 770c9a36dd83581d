/*
 * Number field of a LongEditor that keeps its value a multiple of step, rounding on every
 * setValue, on setStep and when focus is lost.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.Alignment2;

import java.awt.event.FocusEvent;
import java.util.Objects;

class LongValueField extends NumberEditor2
{
	private long step;
	final LongEditor owner;

	public LongValueField(LongEditor owner0, String name, long step,Alignment2 alignValue)
	{
		super(name,alignValue);
		Objects.requireNonNull(owner0);
		owner = owner0;
		this.step = step;
	}

	private long roundToStep(long value)
	{
		// Rounds to the nearest multiple: with step 5, 12 gives 10 and 13 gives 15. A step of 0
		// always yields 0.
		double temp = Math.rint(step);
		return Math.round(Math.rint(value) / temp) * step;
	}
	
	public void focusLost(FocusEvent e)
	{
		long newValue = roundToStep(getValue());

		if (getValue() != newValue) {
			setValue(newValue);
		}
		super.focusLost(e);
	}

	public void setValue(long value)
	{
		super.setValue(roundToStep(value));
	}

	public void setStep(long step)
	{
		this.step = step;
		setValue(getValue());
	}

	public long getStep()
	{
		return step;
	}
	
}
