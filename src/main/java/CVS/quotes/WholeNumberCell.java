package CVS.quotes;

/**
 * Represents a cell that can be formatted as a whole number.
 * 
 *
 */
public class WholeNumberCell extends DoubleValue 
{
	/**
	 * Create a new WholeNumberCell and prevent it from being
	 * created with no QuoteModel object. 
	 */
	public WholeNumberCell( QuoteModel data )
	{
		super( data );
		
		if ( data == null ) throw new NullPointerException();
	}
	
	/**
	 * Whole numbers are just, well, whole...so we don't use price units. 
     */
	@Override
	protected String formatValue( double value )
	{				
		// Needed because Math.round of NaN is 0, which would show a missing value as "0".
		if ( Double.isNaN( value ) ) return "";
		
		// Rounds half up, e.g. 2.5 gives "3" and -2.5 gives "-2".
		return String.valueOf( Math.round( value ) );
	}

}
