/*
 * Extends the equity details model with helpers for a strike quote: series and expiration text
 * that fall back to "-" on null, and an exchange display name that adds a directory alias when one
 * exists.
 */
package CVS.derivatives;

import CVS.util.DateTime;
import CVS.contract.ExchangeDirectory;
import CVS.derivatives2.SettlementDate;
import CVS.derivatives2.StrikeQuote;

/**
 * <b>Title: </b>ProductDetailsModel</b>
 */
public class ProductDetailsModel extends EquityDetailsModel
{
	
    
	public ProductDetailsModel(StrikeQuote strikeQuote) 
    {
	    super(strikeQuote);
    }

	@Override
	public void release() 
    {
		super.release();
    }

	protected String getSeriesName(SettlementDate series) 
	{
		return series== null ? "-" : series.toLongString();
	}
	
	/**
	 * Format the expiration value
	 */
	protected String formatExpiration(DateTime expiry) 
	{
		return expiry == null ? "-" : formatContractCode(expiry);
	}
	
	/**
	 * A null code gives "-", a code without an alias gives the code itself, and a code with alias
	 * A gives "A (code)".
	 */
	protected String resolveDisplayName(String exchangeCode)
	{
		String localName = exchangeCode != null ? exchangeCode : "-";
		if (exchangeCode != null)
        {
            String alias = ExchangeDirectory.getInstance().getAlias(exchangeCode);
            if (alias != null)
                localName = alias + " (" + exchangeCode + ")";
        }
		return localName;
	}
}
