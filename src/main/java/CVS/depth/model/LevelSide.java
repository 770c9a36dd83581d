/*
 * One side of a depth level: a value, a volume and a second count figure, plus the volume as text,
 * built lazily and cached until the volume or the count changes.
 */
package CVS.depth.model;

class LevelSide
{
	private double value;
	private long volume;
	private long count;
	private String text;

	// ==========================================================================
	public LevelSide()
	{
		this.reset();
	}

	// ==========================================================================
	public void reset()
	{
		this.value = Double.NaN;
		this.volume = 0;
		this.count = 0;
		this.text = null;
	}

	// ==========================================================================
	public void set(long volume, long count)
	{
		// Unchanged figures keep the cached text and any change drops it; for example set(5, 2)
		// then getText gives "5", and set(5, 3) clears the text even though it would read the
		// same.
		if (this.volume == volume && this.count == count)
			return;

		this.volume = volume;
		this.count = count;
		this.text = null;
	}

	// ==========================================================================
	public long getVolume()
	{
		return this.volume;
	}

	// ==========================================================================
	public long getCount()
	{
		return this.count;
	}

	// ==========================================================================
	public String getText()
	{
		// Built from the volume alone; the count never appears in the text.
		if (this.text == null)
			this.text = String.valueOf(this.volume);

		return this.text;
	}

	// ==========================================================================
	public void setValue(double value)
	{
		// The value is not part of the text, so the cached text is kept.
		this.value = value;
	}

	// ==========================================================================
	public double getValue()
	{
		return this.value;
	}
}
