package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.Alignment2;

public class FieldOptions
{
	/**
	 * Default 0
	 */
	private double value = 0d;
	/**
	 * Default -max
	 */
	private double minimum = -Double.MAX_VALUE;
	/**
	 * Default +max
	 */
	private double maximum = Double.MAX_VALUE;
	/**
	 * Default right
	 */
	private Alignment2 alignment = Alignment2.RIGHT;
	/**
	 * Default style is created on first access
	 */
	private ButtonStyle border = null;
	/**
	 * Value
	 * @return
	 */
	public double getValue()
	{
		// A FieldOptions is a chainable set of NumberEditor constructor settings. Every setter
		// returns this.
		return value;
	}
	/**
	 * Value
	 * @param value
	 */
	public FieldOptions setValue(double value)
	{
		this.value = value;
		return this;
	}
	/**
	 * Minimum
	 * @return
	 */
	public double getMinimum()
	{
		return minimum;
	}
	/**
	 * Minimum
	 * @param minimum
	 */
	public FieldOptions setMinimum(double minimum)
	{
		this.minimum = minimum;
		return this;
	}
	/**
	 * Maximum
	 * @return
	 */
	public double getMaximum()
	{
		return maximum;
	}
	/**
	 * Maximum
	 * @param maximum
	 */
	public FieldOptions setMaximum(double maximum)
	{
		this.maximum = maximum;
		return this;
	}
	/**
	 * Alignment
	 * @return
	 */
	public Alignment2 getAlignment()
	{
		return alignment;
	}
	/**
	 * Alignment
	 * @param alignment
	 */
	public FieldOptions setAlignment(Alignment2 alignment)
	{
		this.alignment = alignment;
		return this;
	}
	/**
	 * Border
	 * @return
	 */
	public ButtonStyle getBorder()
	{
		// A DefaultButtonStyle is created lazily and then kept, so repeated calls return the same
		// instance. Calling setBorder(null) makes the next call create a fresh one.
		if (border == null)
			border = new DefaultButtonStyle();
		return border;
	}
	/**
	 * Border
	 * @param border
	 */
	public FieldOptions setBorder(ButtonStyle border)
	{
		this.border = border;
		return this;
	}
}
