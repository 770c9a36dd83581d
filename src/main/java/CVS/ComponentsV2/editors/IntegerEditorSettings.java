package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.Alignment2;

/**
 * Configuration settings for integer editors.
 *
 *
 */
public class IntegerEditorSettings
{
    /**
     * Current integer value.
     */
    private int value = 0;

    /**
     * Minimum allowed value.
     */
    private int minimum = Integer.MIN_VALUE;

    /**
     * Maximum allowed value.
     */
    private int maximum = Integer.MAX_VALUE;

    /**
     * Step size for increment/decrement.
     */
    private int step = 1;

    /**
     * Text alignment within the field.
     */
    private Alignment2 alignment = Alignment2.RIGHT;

    /**
     * Button styling configuration.
     */
    private ButtonStyle buttonStyle = null;

    /**
     * Returns the current value.
     *
     * @return the integer value
     */
    public int getValue()
    {
	return value;
    }

    /**
     * Sets the current value.
     *
     * @param value the integer value to set
     */
    public IntegerEditorSettings setValue(int value)
    {
	this.value = value;
	// Setters return this so calls can be chained, for example
	// setMinimum(0).setMaximum(100).setStep(5).
	return this;
    }

    /**
     * Returns the minimum allowed value.
     *
     * @return the minimum integer value
     */
    public int getMinimum()
    {
	return minimum;
    }

    /**
     * Sets the minimum allowed value.
     *
     * @param minimum the minimum integer value
     */
    public IntegerEditorSettings setMinimum(int minimum)
    {
	// Nothing checks minimum against maximum here; the values reach the IntegerEditor constructor
	// exactly as set.
	this.minimum = minimum;
	return this;
    }

    /**
     * Returns the maximum allowed value.
     *
     * @return the maximum integer value
     */
    public int getMaximum()
    {
	return maximum;
    }

    /**
     * Sets the maximum allowed value.
     *
     * @param maximum the maximum integer value
     */
    public IntegerEditorSettings setMaximum(int maximum)
    {
	this.maximum = maximum;
	return this;
    }

    /**
     * Returns the step size for increments/decrements.
     *
     * @return the step value
     */
    public int getStep()
    {
	return step;
    }

    /**
     * Sets the step size for increments/decrements.
     *
     * @param step the step value
     */
    public IntegerEditorSettings setStep(int step)
    {
	this.step = step;
	return this;
    }

    /**
     * Returns the text alignment within the field.
     *
     * @return the alignment setting
     */
    public Alignment2 getAlignment()
    {
	return alignment;
    }

    /**
     * Sets the text alignment within the field.
     *
     * @param alignment the alignment to set
     */
    public IntegerEditorSettings setAlignment(Alignment2 alignment)
    {
	this.alignment = alignment;
	return this;
    }

    /**
     * Returns the button styling configuration.
     *
     * @return the button style, never null
     */
    public ButtonStyle getButtonStyle()
    {
	// Created lazily and stored, so later calls return the same instance; after
	// setButtonStyle(null) the next call creates a fresh default.
	if (this.buttonStyle == null)
	{
	    this.buttonStyle = new DefaultButtonStyle();
	}
	return buttonStyle;
    }

    /**
     * Sets the button styling configuration.
     *
     * @param buttonStyle the button style to apply
     */
    public IntegerEditorSettings setButtonStyle(ButtonStyle buttonStyle)
    {
	this.buttonStyle = buttonStyle;
	return this;
    }
}
