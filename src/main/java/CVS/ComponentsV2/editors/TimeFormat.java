package CVS.ComponentsV2.editors;

/**
 * Time format
 */
public enum TimeFormat
{
	DATE(5),
	/**HH:MM:SS*/TIME_HH_MM_SS(11),
	/**HH:MM*/TIME_HH_MM(11),
	;
	/**
	 * Each constant carries a width, read back through getWidth.
	 */
	private TimeFormat(int width)
	{
		this.width = width;
	}
	/**
	 * Width
	 * @return
	 */
	int getWidth()
	{
		return width;
	}
	private int width;
}
