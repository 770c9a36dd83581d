package CVS.quotes;

import CVS.util.DateTime;

/**
 * Caches the formatted label; a null label means it must be rebuilt from the contract on the next
 * getLabel call.
 */
public class ContractLabel 
{
	private DateTime contract;
	private String label;
	
	public ContractLabel(QuoteModel data)
	{
		if ( data == null ) throw new NullPointerException();
		contract = null;
	}
	
	/**
	 * Set the contract to the desired value. If the value does not change
	 * from current value then return.
	 * @param value
	 */
	public void setContract( DateTime value )
	{
		if ( this.contract == value ) return;
		// Two different DateTime objects for the same instant keep the cached label; any change to
		// or from null clears it.
		if ( this.contract == null || value == null || this.contract.getMillis() != value.getMillis() )
		{
			this.contract = value;
			this.label = null;	
		}		
	}		
	
	/**
	 * Get the current contract
	 */
	public DateTime getContract()
	{
		return contract;
	}
	
	/**
	 * Clear out the contract
	 */
	public void clearContract()
	{
		this.contract = null;
		this.label = null;
	}
	
	public String getLabel()
	{
		if ( label == null ) label = formatLabel( contract );
		return label;
	}

	/**
	 * Generate a formatted label from the contract
	 */
	protected String formatLabel( DateTime contract )
	{
		// No contract gives an empty label.
		if ( contract == null ) return "";
		return contract.getDateString();
	}
	
}
