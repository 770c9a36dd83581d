package load.descriptors;

/**
 * Implements a general descriptor.
 */
public abstract class Descriptor
{
	/** Descriptive suffix. */
	private String suffix;
	
	
	/**
	 * Changes the suffix value.
	 * 
	 * @param value  new value
	 */
	public void setSuffix(String value)
	{
		// A null or empty value keeps the previous suffix. Otherwise "x" is stored as " - x".
		if(value != null && value.length() > 0)
		{
			this.suffix = " - " + value;
		}
	}
	
	
	/**
	 * Returns the suffix value.
	 * 
	 * @return Suffix value.
	 */
	public String getSuffix()
	{
		return this.suffix;
	}
	
	
	@Override
	public String toString()
	{
		return this.getClass().getSimpleName();
	}
}
