package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.document.DecimalDocument;
import CVS.util.DoubleStrings;
import CVS.util.MathUtil;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

public class NumberTextField extends EditorField
{


	/**
	 * Maximum value permitted on this field
	 */
	private double maximum = Double.MAX_VALUE;

	/**
	 * Minimum value permitted on this field
	 */
	private double minimum = -Double.MAX_VALUE;

	/**
	 * Strict flag, always false
	 */
	private boolean strictMode = false;

	/**
	 * If range exceeded i.e. > max then wrap to min
	 */
	private boolean wrapAround = false;

	/**
	 * Decimal places
	 */
	private int decimals = 0;

	/**
	 * Key
	 * @param name
	 */
	public NumberTextField(String name)
	{
		this(name, Alignment2.RIGHT);
	}

	/**
	 * Key
	 * @param name
	 */
	public NumberTextField(String name, Alignment2 alignment)
	{
		super(name);
		this.setHorizontalAlignment(alignment.getValue());
		// wrapAround stays false here, so increment and decrement clamp rather than wrap.
		strictMode = false;
		wrapAround = false;
		minimum = -Double.MAX_VALUE;
		maximum = Double.MAX_VALUE;
		decimals = 0;
	}

	@Override
	protected EditorDocument createDocument()
	{
		// The document is created from inside the JTextField constructor, before this class's
		// fields are set.
		return new DecimalDocument();
	}

	/**
	 * Need to coerce the value - the input may exceed min/max because of paste etc
	 */
	@Override
	public void focusLost(FocusEvent fe)
	{
		// Pasted text may lie outside the range. It is clamped and reformatted before super fires
		// the commit change.
		clampAndShow(getValue()) ;
		super.focusLost(fe);
	}

	/**
	 * Need to increment the decimal places record
	 */
	@Override
	public void keyReleased(KeyEvent ke)
	{
		// decimals is updated before super fires the change, so listeners see the step size that
		// matches the typed text.
		updateDecimals();
		super.keyReleased(ke);
	}

	/**
	 * If value > max, make it the max
	 * @param maximum Will not exceed this value
	 */
	public void setMaximum(double maximum)
	{
		// weak type
		if (Double.isNaN(maximum))
			maximum = Double.MAX_VALUE;
		// cache
		this.maximum = maximum;
		// auto-correct
		if (rawValue() > this.maximum)
			setValue(this.maximum);
	}

	/**
	 * Getter
	 * @return
	 */
	public double getMaximum()
	{
		return maximum;
	}

	/**
	 * If value < min, make it the min
	 * @param minimum Will not be below this value
	 */
	public void setMinimum(double minimum)
	{
		// weak type
		if (Double.isNaN(minimum))
			minimum = -Double.MAX_VALUE;
		// cache
		this.minimum = minimum;
		// auto-correct
		if (rawValue() < this.minimum)
			setValue(this.minimum);
	}

	private double rawValue()
	{
		try
		{
			return Double.parseDouble(getText());
		}
		catch (NumberFormatException e)
		{
			return Double.NaN;
		}
	}

	/**
	 * Incase the value has increased in precision we need to loosen the decimal place rule
	 * @param value
	 */
	public void setValue(double value)
	{
		// sort out the decimals
		String valueText = String.valueOf(value);
		// decimals is taken from the text form of the value: 2.5 gives "2.5", so 1 place. 3.0 also
		// gives 1 place, from "3.0".
		int ix = valueText.indexOf('.');
		if (ix >= 0)
		{
			decimals = Math.max(1, new BigDecimal(valueText).stripTrailingZeros().scale());
		}

		// display value
		clampAndShow(value);
	}

	/**
	 * Set value with correct decimals
	 * @param value
	 * @param decimals
	 */
	public void setValue(double value, int decimals)
	{
		// sort out the decimals
		this.decimals = decimals;

		// display value
		clampAndShow(value);
	}

	private void clampAndShow(double value)
	{
		// The value is clamped to [minimum, maximum] before display. formatText then rewrites the
		// text with decimals places.
		if (value < minimum)
			value = minimum;
		if (value > maximum)
			value = maximum;
		setText(String.valueOf(value));
		formatText();
	}

	/**
	 * Convert value from text
	 * @return
	 */
	public double getValue()
	{
		double ret = Double.NaN;
		try
		{
			// Unparsable text returns NaN. A parsed value is always clamped into [minimum,
			// maximum].
			ret = Double.parseDouble(getText());
			if (ret > maximum)
				ret = maximum;
			if (ret < minimum)
				ret = minimum;
		}
		catch (Throwable fallThru)
		{
		}
		return ret;
	}

	/**
	 * Add number according to precision
	 */
	public void increment()
	{
		double value = getValue();
		// An empty or invalid field steps from 0.
		if (Double.isNaN(value))
			value = 0d;
		value = value + stepFor(decimals);
		// The value wraps only when wrapAround is set. Otherwise clampAndShow pins it at maximum.
		if (wrapAround && (value > maximum))
			value = minimum;
		clampAndShow(value);
	}

	/**
	 * Remove number according to precision
	 */
	public void decrement()
	{
		double value = getValue();
		if (Double.isNaN(value))
			value = 0d;
		value = value - stepFor(decimals);
		// Same as increment: it wraps to maximum only with wrapAround, and otherwise clamps at
		// minimum.
		if (wrapAround && (value < minimum))
			value = maximum;
		clampAndShow(value);
	}

	/**
	 * A step value based on the decimal place
	 * Given digits=0, returns 1
	 * Given digits=1, return 0.1
	 * Given digits=2, return 0.01
	 *
	 * @param digits
	 * @return
	 */
	public double stepFor(int digits)
	{
		String ret = "1";
		if (digits > 0)
		{
			// For digits = 3 the loop runs twice: "1" becomes "001", then "0.001", giving 0.001.
			// Zero or negative digits give 1.
			for (int i=0; i<digits-1; i++)
				ret = "0" + ret;
			ret = "0." + ret;
		}
		return Double.parseDouble(ret);
	}

	/**
	 * Format value - so if empty/zero we fill in to match the settings
	 */
	private void formatText()
	{
		String before = getText().trim();

		// validate
		try
		{
			Double.parseDouble(before);
		}
		catch (NumberFormatException e)
		{
			// Non-numeric text is shown as 0, subject to the range below.
			before = "0";
		}

		// check range
		double valueFirst = Double.NaN;
		try
		{
			valueFirst = Double.parseDouble(before);
		}
		catch (Throwable fallThru)
		{
		}

		// "NaN" parses without error, so it is mapped to minimum here.
		if (Double.isNaN(valueFirst))
			valueFirst = minimum;
		else if (valueFirst < minimum)
			valueFirst = minimum;
		else if (valueFirst > maximum)
			valueFirst = maximum;

		// format for decimals
		String formatted = DoubleStrings.formatDecimal(valueFirst, decimals);
		setText(formatted);
	}

	/**
	 * As user types into the field we need to increase the decimal place counter
	 */
	protected void updateDecimals()
	{
		double d = Double.NaN;
		try
		{
			d = Double.parseDouble(getText());
		}
		catch (NumberFormatException e)
		{
		}
		decimals = MathUtil.decimalPlaces(d);
	}


}
