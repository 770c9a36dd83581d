package CVS.ComponentsV2;

/**
 * Check item contains checked state and value.
 */
class CheckItem
{
	/**
	 * Value rendered for this row.
	 */
	private Object value;
	/**
	 * Current checked state for {@link #value}.
	 */
	private boolean checked;

	/**
	 * Creates a checked item wrapper.
	 * 
	 * @param value
	 *            arbitrary object displayed in the list
	 * @param checked
	 *            initial checked state
	 */
	public CheckItem(Object value, boolean checked)
	{
		// value may be null; the renderer shows it as "null" through String.valueOf.
		this.value = value;
		this.checked = checked;
	}

	/**
	 * Returns the wrapped value.
	 * 
	 * @return the stored value object.
	 */
	public Object getValue()
	{
		return value;
	}

	/**
	 * Indicates whether this row is currently checked.
	 * 
	 * @return true when the row is checked
	 */
	public boolean isChecked()
	{
		return checked;
	}

	/**
	 * Toggles the current checked state.
	 */
	public void toggle()
	{
		// The state flips in place and nothing is notified, so the list has to repaint itself.
		checked = !checked;
	}
}
