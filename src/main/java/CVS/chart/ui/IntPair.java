package CVS.chart.ui;

/**
 * Mutable pair; either value can be changed after construction.
 */
public class IntPair
{
	private int first;

	private int second;
	
	public IntPair( int first, int second )
	{
		this.first = first;
		
		this.second = second;
	}
	
	public void setFirst( int first )
	{
		this.first = first;
	}
	
	public int getFirst()
	{
		return first;
	}
	
	public void setSecond( int second )
	{
		this.second = second;
	}
	
	public int getSecond()
	{
		return second;
	}
	
	/** Same as getFirst(), the form the overlays call. */
	public int first()
	{
		return first;
	}

	/** Same as getSecond(), the form the overlays call. */
	public int second()
	{
		return second;
	}

}
