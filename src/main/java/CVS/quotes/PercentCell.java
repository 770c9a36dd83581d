package CVS.quotes;

/**
 * Represents a cell that can be formatted as a percentage.
 * 
 *
 */
public class PercentCell extends DoubleValue 
{
	/**
	 * Create a new PercentCell and prevent it from being
	 * created with no QuoteModel object. 
	 */
	protected PercentCell( QuoteModel data )
	{
		super( data );
		
		if ( data == null ) throw new NullPointerException();
	}	
	
	/**
	 * Get the value as a percentage, two decimal places.
     */
	@Override
	protected String formatValue( double value )
	{
		if ( Double.isNaN( value ) ) return "";
						
		// The value is not multiplied by 100 here, so callers pass percentage points.
		return CVS.contract.PriceCodec.formatValue( '2', value ) + "%";
	}

}
