/*
 * Static helpers that convert between TT FIX fields and platform contracts. parseContract maps a
 * message's symbol, security type and maturity to a contract. scalePrice and formatPrice move
 * prices between TT and platform scale. formatMaturityLabel builds the month-year label that
 * lookupSecurityId matches against an XML list of security IDs, which one static field shares
 * across all callers and which is loaded on first lookup.
 */
package CVS.marketdata.cache;

import CVS.quotes.ServiceLocator;
import CVS.CVSApplication;
import CVS.AppVersion;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.PutOrCall;
import CVS.contract.PlatformCenturyRule;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionContract;
import CVS.contract.Security;
import CVS.contract.YearCode;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.math.BigDecimal;
import java.util.StringTokenizer;
import java.util.Vector;

public class TTSecurityUtils
{
    /**
     * Null until a load succeeds; lookupSecurityId loads it only while it is still null.
     */
    private static XmlNode securityIdList;
    
    public static Contract parseContract(FixResponse fixResponse)
    {
    	// Returns null when the symbol, the security type, a matching symbol record or the
    	// maturity is missing.
    	String symbol = fixResponse.getString( FixTag.TAG_SYMBOL );

    	if ( symbol == null )
    	    return null;
    	
    	String securityType = fixResponse.getString( FixTag.TAG_SECURITY_TYPE );
 
    	if ( securityType == null )
    	    return null;

    	TtSymbolRecord algoDef = OrderEntryConfig.lookupTtSymbol(symbol, securityType.equals("FUT") );
    	
    	if ( algoDef == null )
    	    return null;
      
        String maturity = fixResponse.getString( FixTag.TAG_MATURITY_MONTHYEAR );

        if ( maturity == null )
    	    return null;

        // Maturity must hold at least six characters, year then month, or substring throws; a
        // non-numeric part makes parseInt throw.
        String yearText = maturity.substring( 0, 4 );
        String monthText = maturity.substring( 4, 6 );

        int month = Integer.parseInt( monthText );
        int year = Integer.parseInt( yearText );

        // On ICE_IPE, options always move forward one month, while futures do so only for ESB, ESE
        // and ESF.
        if (algoDef.ttExchange.equalsIgnoreCase("ICE_IPE"))
        {
            boolean futureTenor = securityType.equals( "FUT" );
            boolean needsShift = true;
        	
            if ( futureTenor )
            {
            	needsShift = false;
           
            	if ( algoDef.cvsSymbol.equalsIgnoreCase("ESB" ) || 
                	algoDef.cvsSymbol.equalsIgnoreCase( "ESE" ) ||
                    algoDef.cvsSymbol.equalsIgnoreCase("ESF" ) )
            			needsShift = true;
            }

            // needsShift is true if we need to add a month to the contract month
            if ( needsShift )
            {
                month++;

                // Rolls the year over: a December maturity becomes January of the next year.
                if ( month == 13 )
                {
                    year++;
                    month = 1;
                }
            }
        }

    	Security product    = ExchangesData.getInstance().getProductById( algoDef.cvsSymbol );
    	PlatformCenturyRule chainInfo = new PlatformCenturyRule( product );
    	YearCode yearCode   = new YearCode( year, chainInfo );

    	FutureMonthCode monthCode = new FutureMonthCode( month );

    	String productCode = algoDef.cvsSymbol;
    	// The futures code is built first; for options it is replaced by an option code built from
    	// the same product, month and year.
    	String symbolCode = ContractFactory.getInstance().buildFuturesCode( productCode, monthCode.getCode(), yearCode.getYear() );
    	Contract contract = ContractFactory.getInstance().findContract( symbolCode );

    	if ( securityType.equals("OPT") )
    	{
	    	// Dividing by the strike conversion parameter reverses formatPrice.
	    	double strike = TTSecurityUtils.scalePrice( fixResponse.getDouble( FixTag.TAG_STRIKE_PRICE ), algoDef.strikeConversionParam );

	    	// Anything other than the exact CALL string counts as a put; a missing put/call tag
	    	// throws.
	    	boolean putContract = ( !fixResponse.getString( FixTag.TAG_PUT_CALL ).equals(PutOrCall.CALL.toString()) );
	    	String optionCode = ContractFactory.getInstance().buildOptionCode( productCode, monthCode.getCode(), yearCode.getYear(), putContract, strike );
	    	
	    	contract = ContractFactory.getInstance().findContract( optionCode );
    	}

    	return contract;
    }
    
	/**
	 * scale alt prices
	 */ 
	public static String formatPrice(String symbol, double fp, String priceScale )
	{
		// An unparsable scale is printed and stays 1, so the point moves by no places.
		double scale = 1;
		try
		{
			scale = Double.parseDouble( priceScale );
		} 
		catch (Throwable e1) 
		{
			e1.printStackTrace();
		}
		
		double doubl = fp;
		BigDecimal decimal = BigDecimal.valueOf( doubl );
		// The rounded log10 of the scale gives the places the point moves: 1.25 with "100" moves 2
		// places to "125", while 3.0 with "1" stays "3.0" and its zero fraction is dropped below,
		// giving "3".
		int MaxFrac = ( int ) Math.round( Math.log10( scale ) );

		String frmtStr=decimal.movePointRight( MaxFrac ).toPlainString();
		
		StringTokenizer st = new StringTokenizer( frmtStr, "." );
		
		if (st.countTokens() == 2)
		{
			String frst = st.nextToken();
			String last = st.nextToken();
			
			if (last != null)
			{
				try
				{
					// A fraction too long for a long throws here and is swallowed, keeping the
					// string unchanged.
					long zero = Long.parseLong(last); 
					if (zero == 0) frmtStr = frst;
				} catch (Exception e2) {}
			}
		}
		
		return frmtStr;
	}
	
	/**
	 * Divides price by the parsed scale; 12345 with "100" gives 123.45, and an unparsable scale
	 * leaves the divisor at 1.
	 */
	public static double scalePrice( double price, String priceScale )
	{
		double pr = 0;
		double divisor = 1;
		
		try
		{
			divisor = Double.parseDouble( priceScale );
		}
		catch (Throwable e1) 
		{
			e1.printStackTrace();
		}

		try
		{
		 pr =  price / divisor;
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
		
		return pr;
	}
	
	public static String formatMaturityLabel( Contract contract, TtSymbolRecord algoDef )
	{
		if ( contract == null )
		    return "";

		String month;
		
		// Month numbers outside 1 to 12 give an empty month, so the label is just the short year.
		switch( contract.getPricing().getMonthNumber() )
		{
		    case 1:     month = "Jan";
		                break;
		    case 2:     month = "Feb";
		                break;
		    case 3:     month = "Mar";
		                break;
		    case 4:     month = "Apr";
		                break;
		    case 5:     month = "May";
		                break;
		    case 6:     month = "Jun";
		                break;
		    case 7:     month = "Jul";
		                break;
		    case 8:     month = "Aug";
		                break;
		    case 9:     month = "Sep";
		                break;
		    case 10:    month = "Oct";
		                break;
		    case 11:    month = "Nov";
		                break;
		    case 12:    month = "Dec";
		                break;
		    default:	month = "";
		    				
		}

		if ( contract.getSettings() == null )
		    return "";

		// Three-letter month followed directly by the settings' short year.
		String maturity = month + contract.getSettings().getShortYear();

		if ( contract instanceof OptionContract )
		{
		    // Options add a space, the option type, and the value of getTimestamp formatted with
		    // the strike conversion parameter.
		    maturity = maturity + " ";
		    maturity = maturity + ( ( OptionContract ) contract ).getOptionType();
		    maturity = maturity + TTSecurityUtils.formatPrice( algoDef.cvsSymbol, ( ( OptionContract ) contract).getTimestamp(), algoDef.strikeConversionParam );
		}

		return maturity;
	}
	
    /*
     * Loads Security ID list...
     */
    
    public static void loadSecurityIdList()
    {        
        // Development and test builds try the settings folder first; every build falls back to the
        // service locator copy while the list is still null.
        if ( AppVersion.isDevelOrTest() )
        {
            try
            {
                securityIdList = new XmlFile( CVSApplication.getWorkingFolder() + "settings" + File.separator + "security_id_list.xml" ).load();
            } 
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }        
        
        if ( securityIdList == null )
        {
            try
            {
                securityIdList = ServiceLocator.getInstance().loadXml( "OE/TT/security_id_list.xml", true );
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
    }
    
    public static boolean isSecurityIdListLoaded()
    {
        return ( securityIdList != null );
    }

    /*
     * returns TT Security ID for the contract ...
     */

    public static String lookupSecurityId( Contract contract )
    {
    	// Returns an empty string when the product has no symbol record, the list cannot be
    	// loaded, or no row matches.
    	TtSymbolRecord algoDef = OrderEntryConfig.lookupCvsSymbol( contract.getInstrument().getSymbolName() );
    	
    	if ( algoDef == null )
    	    return "";
    	
        if ( !isSecurityIdListLoaded() )
        {
            TTSecurityUtils.loadSecurityIdList();
            
            if ( securityIdList == null )
                return "";
        }

        // Rows match on the futures symbol for every contract kind plus the maturity label, both
        // case-insensitively; the first matching row with a securityId attribute wins.
        String symbol = algoDef.futuresSymbol;
        String altId = TTSecurityUtils.formatMaturityLabel( contract, algoDef );
        
        Vector<XmlNode> rows = securityIdList.getChildren();

        for (XmlNode row : rows )
        {
            if ( symbol.equalsIgnoreCase( row.getAttribute( "symbol" ) ) && 
                 altId.equalsIgnoreCase( row.getAttribute( "alternateSecurityId" ) ) )
            {
                if ( row.getAttribute( "securityId" ) != null )
                {
                    return row.getAttribute( "securityId" );
                } 
            }
        }

        return "";
    }
    
    public static SecurityIdSource getSecurityIdSource( String productId )
    {
        // Always SecurityName, whatever productId is passed.
        SecurityIdSource sourceType = SecurityIdSource.SecurityName;
        return sourceType;
    }
}
