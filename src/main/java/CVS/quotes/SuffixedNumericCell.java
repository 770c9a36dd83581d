package CVS.quotes;

/**
 * Implement a class that formats values with a suffix whenever getText() is called.
 * 
 *
 */
public class SuffixedNumericCell extends NumericCell 
{
    /**
     * Create a new suffixed numeric cell for the specified quote model context.
     */
	protected SuffixedNumericCell( QuoteModel data )
	{		
		super( data );
		
		if ( data == null ) throw new NullPointerException();
	}	
		
	/**
	 * Return a formatted string version of the value. 
	 */
	@Override
	protected String formatValue()
	{
		// If formatPrice gives "1.25" this shows "1.25 S"; a later F flag follows without a space,
		// as "1.25 SF".
		return super.formatValue() + " S";
	}
}
