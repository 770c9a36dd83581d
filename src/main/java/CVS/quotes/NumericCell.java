package CVS.quotes;

/**
 * Defines a class that represents an cell containing a numeric item.
 *
 */
public class NumericCell
{	
	/**
	 * The value holds context.nan() when missing, and text is null whenever the formatting must be
	 * rebuilt.
	 */
	private double value;
	private String text;	
	private boolean flagF;
	private boolean flagP;
	
	final QuoteModel context;
	
	/**
	 * Create a new NumericCell and prevent it from being
	 * created with no QuoteModel object. 
	 */
	public NumericCell( QuoteModel data )
	{				
		if ( data == null ) throw new NullPointerException();
		
		context = data;
		
		// Every new cell starts as missing.
		refresh();
	}
	
	/**
	 * This property is used to get the current value of the cell.
	 */
	public double getValue()
	{
		return value;
	}

    /**
     * This property is used to update the value of the Numeric Cell.
     * @param value The value to set the Numeric Cell to.
     */
	public synchronized void setValue( double value )
	{	
		// A non-number clears both flags even when the value itself is unchanged, so a missing
		// value never carries F or P.
		if ( context.isNumber( value ) == false )
		{					
			flagF = false;
			flagP = false;
		}
		
		// Double.compare treats NaN as equal to NaN, so storing missing twice keeps the cached
		// text.
		if ( Double.compare( this.value, value ) == 0 ) return;
		this.value = value;
		this.text = null;
	}

    /**
     * Update this cell from another NumericCell object.
     *
     * @param cell The cell that contains the new value. If null the old value will be replaced with a value that is considered to be missing.
     */
	public void copyFrom( NumericCell cell )
	{
		// ...if cell is null then default to missing...
		if ( cell == null )
		{
			this.setValue( context.nan() );
			return;
		}
		
		// ...copy the value...
		setValue( cell.getValue() );
		
		// ...copy flags...
		setFlagP( cell.isFlagP() );
		// Flags are copied after the value because the setters ignore them while the value is
		// missing; the reverse order would drop them.
		setFlagF( cell.isFlagF() );
	}
	
    /**
     * This forces the Numeric Cell object to initialize its value to what is considered to be missing.
     */
	public void refresh()
	{
		setValue( context.nan() );
	}
	
    /**
     * Use this property on the Numeric Cell object to find out whether the cell contains a valid value or not.
     *
     * @return True if the Cell contains a valid value, otherwise false - missing value.
     */
	public boolean isValid()
	{
		return context.isNumber( value );
	}  
	
	/**
	 * This property is used to return the formatted text of the Numeric Cell value.
	 */
	public synchronized String getText()
	{
		if ( text == null )
		{
			if ( isValid() == false )
			{
				text = "";
				
			} else {
				
				text = formatValue();
			
				// ...if it is an end of day value then suffix with 'F'...
				if ( text != null && text.length() > 0 && this.flagF )
				{
					// A space goes in only after a digit, e.g. "1.25" with both flags becomes
					// "1.25 FP", since P follows the letter F.
					if ( Character.isDigit( text.charAt( text.length() - 1 ) ) ) text += " ";
					text += 'F';
				}
						
				// ...if it is an previous close value then suffix with 'P'...
				if ( text != null && text.length() > 0 && this.flagP )
				{
					if ( Character.isDigit( text.charAt( text.length() - 1 ) ) ) text += " ";
					text += 'P';
				}			
			}			
		}
		
		return text;
	}	
	
	/**
	 * Return a formatted string version of the value.
	 */
	protected String formatValue()
	{
		return context.formatPrice( this.value );
	}
	
	/**
	 * This property is used to force the invalidation of the formatting for the value.
	 */
	protected void invalidateText()
	{
		text = null;
	}

    /**
     * This property is used to set a flag that indicates the data is looked up
     */
	public synchronized void setFlagF( boolean value )
	{
		// Flags cannot be set on a missing value; the call is silently ignored.
		if ( context.isNumber( this.value ) == false )
		{
			return;
		}
		
		if ( this.flagF == value ) return;
		
		this.flagF = value;
		text = null;
	}
	
	/**
	 * Does this cell contain end of day (requested) data?
	 */
	public boolean isFlagF()
	{
		return flagF;
	}	
	
	/**
	 * This property is used to set a flag that indicates the data is a previous close 
	 * for the last trading day
	 */
	public synchronized void setFlagP( boolean value )
	{
		if ( context.isNumber( this.value ) == false ) 
		{			
			return;
		}
		
		if ( this.flagP == value ) return;
		
		this.flagP = value;
		text = null;
	}
	
	/**
	 * Does this cell contain a previous close value?
	 */
	public boolean isFlagP()
	{
		return flagP;
	}						
}
