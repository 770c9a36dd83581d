package CVS.ladder.view2;

/**
 * This class holds a price scale value and can compare values.
 */
class DefaultPriceScale implements ValueComparator 
{
	@Override
	public double getValue() 
	{
		// Fixed step used when no contract supplies a tick size.
		return 0.0001;
	}

	@Override
	public int compare(double a, double b) 
	{
		return Double.compare(a, b);
	}
}
