package CVS.order.entry4;

/**
 * Defines the supported price unit formats.
 */
enum PriceUnit
{
	/** Specifies that the price value measures ticks. */
	TICKS("ticks"),
	/** Specifies that the price value measures points. */
	POINTS("points"),
	/** Specifies that the price value is a currency value. */
	CURRENCY("currency"),
	/** Specifies that the price value is in percent. */
	PERCENTAGE("percentage");

	private String label;

	private PriceUnit(String label)
	{
		this.label = label;
	}
	
	/**
	 * Shows the lowercase label given to the constant rather than its name, so TICKS displays as
	 * "ticks".
	 */
	@Override
	public String toString()
	{
		return label;
	}
}
