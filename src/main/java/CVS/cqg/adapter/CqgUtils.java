/*
 * Parses CQG symbol strings into CQGLongSymbol records, and builds synthetic fills and
 * price-symbol overrides for CQG orders. parseCqgSymbol reads a one-character product type, then
 * peels the rest of the symbol from the right. Futures are tried first as single outrights in the
 * order entry config, then as crack, crush, ratio and offset spreads. Options are split at the
 * rightmost month code, and cash symbols are looked up directly or as FX.
 * buildSynthDifferentialFill merges two leg fills into one strategy fill, and overridePFI picks a
 * reduced-tick price symbol when a price falls off the tick grid.
 */
package CVS.cqg.adapter;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionContract;
import CVS.contract.ContractDetails;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.order.text.OeLogger;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.math.BigDecimal;

/**
 * Collection of utility methods for working with CQG data.
 */
public class CqgUtils
{
	/**
   * Returns a two-digit year String representation from the contract symbol,
   * if the last two characters are numeric. 
   *
   *@return a string representation of the last two digits of the symbol
   *or null if not numeric
   */
	private static String lastTwoDigits(String symbol)
	{
    String ret = null;
    // Needs at least two characters; a shorter symbol throws here, and parseCqgSymbol's catch
    // turns that into null. For "ABCZ24" this returns "24"; for "ABCZ2A" it returns null.
    CharSequence two = symbol.subSequence(symbol.length() - 2, symbol.length());
    
    if (two != null && Character.isDigit(two.charAt(0)) && Character.isDigit(two.charAt(1)))
    {
      ret = two.toString();
    }
    
    return ret;
	}
  
  
  /**
   * Return a month code from the last character of a symbol if
   * the last two digits of the symbol are numeric
   *@param symbol a CQG futures symbol
   *@return the month code or null the symbol's last two digits are not numeric
   */
  private static String monthCodeFromSuffix(String symbol)
  {
    String ret = null;
    CharSequence two = symbol.subSequence(symbol.length() - 2, symbol.length());
    
    if (two != null && Character.isDigit(two.charAt(0)) && Character.isDigit(two.charAt(1)))
    {
      // After the two digits are dropped, the month is the character just before them: "ABCZ24"
      // gives "Z". The result is kept only if FutureMonthCode.isValidCode accepts it.
      symbol = symbol.substring(0, symbol.length()-2);
      ret = symbol.substring(symbol.length() - 1);
    }
    
    if (ret != null && FutureMonthCode.isValidCode(ret))
      return ret;
    else
      return null;
  }
  
  
  public static CQGLongSymbol parseCqgSymbol(String symbol)
  {
  	// Null or empty input returns null without reporting anything.
  	if (symbol == null || symbol.equals(""))
  		return null;
  	
  	CQGLongSymbol cqgSymbol = new CQGLongSymbol();
  	cqgSymbol.cqgSymbol = symbol;
  	
  	try
  	{
	  	cqgSymbol.contractType = ProductType.fromCode(symbol.substring(0, 1));
	  	
	  	// User-defined strategies keep the whole symbol and take their name from a contract the
	  	// resolver already has cached; no further parsing happens. Without a cached contract the
	  	// name stays null.
	  	if (cqgSymbol.contractType == ProductType.USER_DEFINED_STRATGEY)
	    {
	      String name = null;
	      
	      Contract c = UdsContractResolver.getInstance().resolveContract(symbol);
	      if (c != null)
	        name = c.getName();
	      
	      cqgSymbol.userDefinedName = name;
	      
	      return cqgSymbol;
	    }
	  	
	  	// Skips the type character and one separator, then takes the text up to the first dot as
	  	// the label: "t.LBL.REST" gives label "LBL" and leaves "REST". A symbol without a dot
	  	// throws and is reported as a parse failure.
	  	symbol = symbol.substring(2);
	  	cqgSymbol.label = symbol.substring(0, symbol.indexOf("."));
	    symbol = symbol.substring(symbol.indexOf(".") + 1);
	    
	    if (cqgSymbol.contractType.equals(ProductType.FUTURE))
	    {
	      // Year and month are filled only when both suffix checks pass; otherwise they stay null
	      // through the outright lookup below.
	      if ((CqgUtils.lastTwoDigits(symbol) != null) && (CqgUtils.monthCodeFromSuffix(symbol) != null))
	      {
	        cqgSymbol.year = lastTwoDigits(symbol);
	        cqgSymbol.monthCode = monthCodeFromSuffix(symbol);
	      }
	      
	      //check for single outright:
	      String prodCode = symbol.substring(0, symbol.length() - 3);
	      // The line above drops the last three characters (month letter plus two-digit year), so
	      // "ABCZ24" is looked up as "ABC". Shorter symbols throw there, and the whole parse
	      // yields null.
	      cqgSymbol.entry = CqgOrderEntryConfig.findByCqgSymbol(prodCode, true);
	      //also, check daily LME
	      if (cqgSymbol.entry == null) {
	        cqgSymbol.entry = CqgOrderEntryConfig.findLmeDailyByCqgSymbol(prodCode, true);
	      }
	      if (cqgSymbol.entry != null)
	      {
	        // For an outright, spreadCode ends up as the product code without month and year.
	        symbol = symbol.substring(0, symbol.length()-3);
	        
	        //treat every intercommodity spread as a SPREAD_INTERCOMMODITY regardless of ratio:
	        if (cqgSymbol.entry.side != null && cqgSymbol.entry.side.contains("_"))
	        {
	        	cqgSymbol.isSpread = true;
	        	cqgSymbol.spreadType = SpreadType.SPREAD_INTERCOMMODITY;
	        }
	        
	        cqgSymbol.spreadCode = symbol;
	        
	        return cqgSymbol;
	      }
	      else
	      {
	        // Anything not found as an outright is flagged as a spread from here on, even if a
	        // later check returns null.
	        cqgSymbol.isSpread = true;
	        
	        // Crack names reuse the month and year parsed above: a crack symbol ending in "Z24"
	        // becomes "ERBZ24:ECLZ24" or "EHOZ24:ECLZ24".
	        if (symbol.startsWith("RBECLE") || symbol.startsWith("HOECLE"))
	        {
	          cqgSymbol.isSpread = true;
	          cqgSymbol.spreadType = SpreadType.SPREAD_CRACK;
	          
	          if (symbol.startsWith("RBECLE"))
	            cqgSymbol.userDefinedName = "ERB";
	          else
	            cqgSymbol.userDefinedName = "EHO";
	          
	          // The builder comes from a shared pool and is handed back right after toString,
	          // before the name is returned.
	          StringBuilder f2 = StringBuilderPool.borrow();
	          f2.append(cqgSymbol.userDefinedName);
	          f2.append(cqgSymbol.monthCode);
	          f2.append(cqgSymbol.year);
	          f2.append(":");
	          f2.append("ECL");
	          f2.append(cqgSymbol.monthCode);
	          f2.append(cqgSymbol.year);
	          
	          cqgSymbol.userDefinedName = f2.toString();
	          StringBuilderPool.recycle(f2);
	          
	          return cqgSymbol;
	        }
	        else if(symbol.startsWith("IRBECLE") || symbol.startsWith("IHOECLE")) {
	          cqgSymbol.isSpread = true;
	          cqgSymbol.spreadType = SpreadType.SPREAD_CRACK;
	          
	          if (symbol.startsWith("IRBECLE"))
	            cqgSymbol.userDefinedName = "ERB";
	          else
	            cqgSymbol.userDefinedName = "EHO";
	          
	          StringBuilder f2 = StringBuilderPool.borrow();
	          f2.append(cqgSymbol.userDefinedName);
	          f2.append(cqgSymbol.monthCode);
	          f2.append(cqgSymbol.year);
	          f2.append(":");
	          f2.append("ECL");
	          f2.append(cqgSymbol.monthCode);
	          f2.append(cqgSymbol.year);
	          f2.append(".OTC");
	          
	          cqgSymbol.userDefinedName = f2.toString();
	          StringBuilderPool.recycle(f2);
	          
	          return cqgSymbol;
	        }
	        
	        
	        //Otherwise, parse out indivdual spread components and months:
	        
	        //get month and year:
	        String yrs = lastTwoDigits(symbol);
	        
	        // A non-numeric suffix makes yrs null, so this check throws; the outer catch then
	        // reports it and returns null.
	        if (Character.isDigit(yrs.charAt(0)) && Character.isDigit(yrs.charAt(1)))
	          cqgSymbol.year = yrs;
	        else
	          return null;
	        			        
	        // Strips the year, then the month letter. The spread layout read from the right is
	        // product code, type code, offset digits, an optional ratio label, month and year. For
	        // example, "ABCT3Z24" leaves "ABCT3" here.
	        symbol = symbol.substring(0, symbol.length()-2);
	        
	        //get month code:
	        String mnth = symbol.substring(symbol.length() - 1);
	        
	        if (FutureMonthCode.isValidCode(mnth))
	          cqgSymbol.monthCode = mnth;
	        else
	          return null;
	        
	        symbol = symbol.substring(0, symbol.length() - 1);
	        
	        
	        //special check for CRUSH:
	        String lookup =null;
	        
	        // Crush symbols skip ratio and offset parsing. The config entry is looked up under a
	        // fixed key, and spreadCode keeps the remaining text with month and year already
	        // removed.
	        if (symbol.startsWith("SOM0") || symbol.startsWith("SOMI0"))
	        {
	          cqgSymbol.spreadType = SpreadType.SPREAD_CRUSH;
	          lookup = "SOM";
	          cqgSymbol.entry = CqgOrderEntryConfig.findByCqgSymbol(lookup, true);
	          cqgSymbol.spreadCode = symbol;
	          
	          return cqgSymbol;
	        }
	        else if (symbol.startsWith("ISOM0") || symbol.startsWith("ISOMI0"))
	        {
	          cqgSymbol.spreadType = SpreadType.SPREAD_CRUSH;
	          lookup = "ISOM";
	          cqgSymbol.entry = CqgOrderEntryConfig.findByCqgSymbol(lookup, true);
	          cqgSymbol.spreadCode = symbol;
	          
	          return cqgSymbol;
	        }
	        
	        
	        //check for ratio spreads:
	        if (symbol.length() > 3)
	        {
	          String ratio = symbol.substring(symbol.length() - 1);
	          SpreadRatio r = SpreadRatio.fromLabel(ratio);
	          
	          if (r != null)
	          {
	            symbol = symbol.substring(0, symbol.length() - 1);
	            cqgSymbol.adjustment = r;
	          }
	        }
	        
	        
	        //get offset:
	        String digOff = symbol.substring(symbol.length() - 1);
	        
	        // At least one offset digit is required; up to three are taken from the right.
	        // Assuming "3" is not a ratio label, "ABCT3" gives offset 3 and leaves "ABCT", and
	        // "ABCT12" gives 12. A missing digit returns null.
	        if (Character.isDigit(digOff.charAt(0)))
	          ;
	        else
	          return null;
	        
	        symbol = symbol.substring(0, symbol.length() - 1);
	        
	        
	        String digOff1 = symbol.substring(symbol.length() - 1);
	        
	        if (Character.isDigit(digOff1.charAt(0)))
	        {
	          digOff = digOff1 + digOff;
	          symbol = symbol.substring(0, symbol.length() - 1);
	          
	          digOff1 = symbol.substring(symbol.length() - 1);
	          
	          if (Character.isDigit(digOff1.charAt(0)))
	          {
	            digOff = digOff1 + digOff;
	            symbol = symbol.substring(0, symbol.length() - 1);
	          }
	        }
	        
	        // With at most three digits the offset ranges from 0 to 999, so parseInt cannot
	        // overflow.
	        cqgSymbol.offset = Integer.parseInt(digOff);
	        
	        
	        //check for intercommodity type (product code OTR)
	        cqgSymbol.entry = CqgOrderEntryConfig.findByCqgSymbol(symbol, true);
	        // When the whole remaining text is configured with reference "OTR", it is taken as the
	        // product code, and no type code is stripped.
	        if (cqgSymbol.entry != null && cqgSymbol.entry.reference.equals("OTR"))
	        {
	        	cqgSymbol.spreadType = SpreadType.SPREAD_INTERCOMMODITY;
	        }
	        else
	        {
		        //get spread type:
		        int codeLength = 1;
		        // First tries a one-character type code with the rest as the product code. If the
		        // code is unknown or that product is not configured, it tries two characters
		        // instead.
		        cqgSymbol.spreadType = SpreadType.fromCode(symbol.substring(symbol.length() - codeLength));
		        
		        //check for standard single char exchange spread code:
		        lookup = symbol.substring(0, symbol.length() - codeLength);
		        
		        if (cqgSymbol.spreadType == null || (CqgOrderEntryConfig.findByCqgSymbol(lookup, true) == null))
		        {
		          //check two char spread :
		          codeLength = 2;
		          
		          if (symbol.length() > codeLength)
		          {
		            cqgSymbol.spreadType = SpreadType.fromCode(symbol.substring(symbol.length() - codeLength));
		            
		            lookup = symbol.substring(0, symbol.length() - codeLength);
		            
		            // For the reversed lagged intercommodity type, the product is looked up with a
		            // "!" prefix, while spreadCode keeps the unprefixed text.
		            if (cqgSymbol.spreadType == SpreadType.SPREAD_REVERSED_LAGGED_INTERCOMMODITY)
		              lookup = "!" + lookup;
		            
		            // When the two-character attempt also fails, the type is cleared and the
		            // symbol is rejected below.
		            if (cqgSymbol.spreadType == null || (CqgOrderEntryConfig.findByCqgSymbol(lookup, true) == null))
		            {
		              cqgSymbol.spreadType = null;
		            }
		          }
		        }
	        	
	        	if (cqgSymbol.spreadType == null)
	          {
	            return null;
	          }
	        	
	        	// Ratio adjustments survive only on butterflies; any other type drops the label
	        	// parsed above.
	        	if (SpreadType.SPREAD_BUTTERFLY != cqgSymbol.spreadType)
	        	{
	        		cqgSymbol.adjustment = null;
	        	}
	        	
		        // codeLength is the length of the code that matched, so "ABCT" with a
		        // one-character code leaves product code "ABC".
		        symbol = symbol.substring(0, symbol.length() - codeLength);
	        }
	        
	        cqgSymbol.spreadCode = symbol;
	        
	        return cqgSymbol;
	      }
	    }  
	    else if ((cqgSymbol.contractType.equals(ProductType.OPTION_CALL)) || (cqgSymbol.contractType.equals(ProductType.OPTION_PUT)))
	    {
	      // Scans right to left for the first month-code character, stopping before index 0. The
	      // text after it is read as month, two-digit year, then strike. For "ABCH24150", with "H"
	      // as the rightmost month code, this gives code "ABC", month "H", year "24" and strike
	      // "150".
	      int iter = symbol.length() - 1;
	      String pre = "";
	      String rest = "";
	      
	      int spreadCodeEnd = -1;
	      while (iter > 0)
	      {
	        CharSequence data = symbol.substring(iter, iter + 1);
	        if (!(FutureMonthCode.isValidCode(data.toString())))
	        {
	          iter--;
	          continue;
	        }
	        
	        //if data in position iter is a valid month code, we can strip off the rest to to rest...
	        rest = symbol.substring(iter);
	        
	        spreadCodeEnd = iter;
	        
	        cqgSymbol.spreadCode = symbol.substring(0, iter);
	        cqgSymbol.monthCode = rest.substring(0, 1);
	        // A tail shorter than three characters throws here, and the outer catch returns null.
	        // When no month code is found, the record keeps only its type and label.
	        cqgSymbol.year = rest.substring(1, 3);
	        cqgSymbol.strikePrice = rest.substring(3);
	        
	        cqgSymbol.entry = CqgOrderEntryConfig.findByCqgSymbol(cqgSymbol.spreadCode, false);
	        
	        break;
	      }
	      
	      //hack to split negative strike prices from coded instrument names
	      //eg "BCMFA175N11-1"
	      try {
	        // Applies only when the month came out as "N" and the parsed fields resolve to no
	        // contract. Only the next month-code position to the left is tried. That split
	        // replaces the first one only if it resolves to ContractDetails and the config marks
	        // its code as having negative strikes.
	        if (cqgSymbol.monthCode != null && cqgSymbol.monthCode.equals("N") && cqgSymbol.getCVSContract() == null)
	        {
	          CQGLongSymbol temp = new CQGLongSymbol(cqgSymbol);
	          
	          //if data in position iter is a valid month code, we can strip off the rest to to rest...
	          for (int i=spreadCodeEnd-1; i > 0; --i) {
	            CharSequence data = symbol.substring(i, i + 1);
	            if (!(FutureMonthCode.isValidCode(data.toString())))
	              continue;
	            
	            String rest2 = symbol.substring(i);
	            
	            temp.spreadCode = symbol.substring(0, i);
	            temp.monthCode = rest2.substring(0, 1);
	            temp.year = rest2.substring(1, 3);
	            temp.strikePrice = rest2.substring(3);
	            
	            temp.entry = CqgOrderEntryConfig.findByCqgSymbol(temp.spreadCode, false);
	            
	            if (temp.getCVSContract() instanceof ContractDetails
	                && CqgOrderEntryConfig.hasNegativeStrike(temp.spreadCode)) {
	              cqgSymbol = temp;
	            }
	            
	            break;
	          }
	        }
	      } catch (Exception e) {
	        // Failures in this retry are reported, and the first split is kept.
	        ErrorReporter.report(e, CqgUtils.class, "CQGUtils.parse(String) exception checking for a negative strike in cqg symbol: " + symbol);
	      }
	    }
	    
	    //check for generic user defined strategy denomination:
	    else if (cqgSymbol.contractType.equals(ProductType.USER_DEFINED_STRATGEY))
	    {
	    	//KEEP THIS IN THE FUTURE!
	    }
	    else if (cqgSymbol.contractType.equals(ProductType.CASH_CURRENCY))
	    {
	    	// Cash symbols use the text after the label; when no plain entry exists the FX table
	    	// is tried, and entry may still end up null.
	    	cqgSymbol.entry = CqgOrderEntryConfig.findByCqgSymbol(symbol, true);
	      
	      //check for FX
	      if (cqgSymbol.entry == null) {
	        cqgSymbol.entry = CqgOrderEntryConfig.findFxByCqgSymbol(symbol);
	      }
	    }
  	}
  	catch (Exception ex)
  	{
  		ErrorReporter.report(ex, CqgUtils.class, "Exception while parsing CQG symbol:" + symbol);
  		return null;
  	}
  	
  	// Options and cash symbols end here; the returned record may lack an entry, so callers must
  	// handle a null entry.
  	return cqgSymbol;
  }
  
  
  /**
   * For use when a CQG differential fill is seen.  Constructs a synthetic fill representing the differential,
   * using calculations based on the two associated fills.
   */
  public static CqgFill buildSynthDifferentialFill(ObjectListView two)
  {
  	// Same as the two-argument form, with no original strategy to fall back on.
  	return buildSynthDifferentialFill(two, null);
  }
  
  
  /**
   * For use when a CQG differential fill is seen.  Constructs a synthetic fill representing the differential,
   * using calculations based on the two associated fills.
   */
  public static CqgFill buildSynthDifferentialFill(ObjectListView two, Strategy original)
  {
    if (two == null || two.size() == 0) {
      return null;
    }
    
    try
    {
	    // The result starts from the first fill. With any size other than two, it is returned as
	    // built, with no differential computed.
	    CqgFill orderFill = new CqgFill((CqgFill) two.first());
	    CqgFill fill0 = null;
	    CqgFill fill1 = null;
	    
	    if (two.size() == 2)
	    {
	      double qty = 0;
	      CqgFill orderFillWithContract = null;
	      CqgFill secondFill = null;
	      
	      //Check order of fill prices to sort between acceptable vs. non-acceptable:
	      fill0 = (CqgFill) two.get(0);
	      fill1 = (CqgFill) two.get(1);
	      
	      boolean sorted = false;
	      
	      //Check buyer side first:
	      Contract contract0 = fill0.getPrice();
	      Contract contract1 = fill1.getPrice();
	      String symbolSuffix0 = "";
	      String symbolSuffix1 = "";
	      String venue0 = fill0.getVenue();
	      String venue1 = fill1.getVenue();
	      
	      if (contract0 != null)
	      {
	        symbolSuffix0 = contract0.getDisplayName();
	      }
	      
	      if (contract1 != null)
	      {
	        symbolSuffix1 = contract1.getDisplayName();
	      }
	      
	      Strategy strategy = null;
	      
	      // Joins the two fills' contract display names as "first:second" and keeps that order if
	      // it parses into a strategy with a category.
	      strategy = Strategies.parseGui(symbolSuffix0 + ":" + symbolSuffix1);
	      
	      if (strategy != null)
	      {
	      	strategy = ContractFactory.getInstance().toTypedStrategy(strategy);
			    if (strategy != null && strategy.getCategory() != null) {
			      sorted = true;
			      
			      orderFillWithContract = (CqgFill) two.get(0);
			      secondFill = (CqgFill) two.get(1);
			    }
	      }
	      
	      
	      //If they don't match up, check seller side; if this matches up, swap the two...
	      if (!sorted)
	      {
	        orderFillWithContract = (CqgFill) two.get(1);
	        secondFill = (CqgFill) two.get(0);
	        
          strategy = Strategies.parseGui(symbolSuffix1 + ":" + symbolSuffix0);
	        
	        if (strategy != null)
	        {
	        	strategy = ContractFactory.getInstance().toTypedStrategy(strategy);
				    if (strategy != null && strategy.getCategory() != null) {
	            sorted = true;
				    }
	        }
	      }
	      
	      // The venue lists both venues in input order, regardless of the swap.
	      orderFill.setVenue(venue0 + ":" + venue1);
	      
	      if (sorted)
        {
          try {
          	Contract testC = orderFillWithContract.getPrice();
          	
            // Applies when the leading fill is an option and its strategy's category is not
            // allowed as a spread leg. The caller's original strategy is used if its category is
            // allowed. Otherwise the first allowed strategy in the options cache built from the
            // same legs (two or more) is used. If neither is found, the parsed strategy is kept.
            if (testC instanceof OptionContract && !CqgOrderEntryConfig.isSpreadLegAllowed(strategy.getCategory()))
            {
            	Strategy newStrategy = null;

            	if (original != null && CqgOrderEntryConfig.isSpreadLegAllowed(original.getCategory()))
            	{
            		newStrategy = original;
            	}
            	else
            	{
            		//look up strategies built from the same legs and take the first with an allowed type
	            	ObjectListView sList = strategy.getLegs();
	          		ObjectList contracts = null;
	          		
	          		if (sList != null && sList.size() > 1)
	            	{
	          			contracts = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache().findStrategiesWithLegs(sList);
	          			if (contracts != null && contracts.size() > 0)
	            		{
	          				for (Object con : contracts)
	          				{
	          					Strategy strat = (Strategy) con;
	          					if (strat != null && strat.getCategory() != null)
	          					{
	          						if (CqgOrderEntryConfig.isSpreadLegAllowed(strat.getCategory()))
	          		      	{
	          							newStrategy = strat;
	          							break;
	          						}
	          					}
	          				}
	            		}
	            	}
            	}
            	
            	if (newStrategy != null)
            	{
            		strategy = newStrategy;
            	}
            }
          } catch (Throwable e) {
            // A failure while correcting the strategy is reported, and the parsed strategy is
            // still used.
            ErrorReporter.report(e, CqgUtils.class, "Exception trying to correct UDS contract for differential fill for: " + orderFill);
          }
          
          orderFill.setPrice(strategy);
          orderFill.setSide(orderFillWithContract.getSide());
          
          // The quantity is the leading fill's last price minus the second fill's: 101.5 and
          // 100.25 give 1.25.
          qty = orderFillWithContract.getLastPrice() - secondFill.getLastPrice();
          orderFill.setQuantity(qty);
        }
	      else
	      {
	        OeLogger.logger.log("CQG API ERROR - Unsupported contract - Differential fill cannot be computed in CQGUtils.buildSynthDifferentialFill method");
	        
	        return null;
	      }
	    }
	    
	    return orderFill;
    }
    catch (Exception e) {
      ErrorReporter.report(e, CqgUtils.class);
    }
    
    return null;
  }
  
  
  public static char overridePFI(double price, Contract contract)
	{
  	try
  	{
	  	// A blank character means no override; null contracts and strategies never get one.
	  	if (contract == null)
	  		return ' ';
	  	else if (contract instanceof Strategy)
	  		return ' ';
	  	
			double tickSize = contract.getTickSize();
			
			// Prices go through their decimal strings so the remainder is exact. A price of 1.3
			// with tick 0.25 leaves 0.05, while 0.3 with tick 0.1 leaves 0, where double
			// arithmetic would not. A zero tick size throws ArithmeticException, which is reported
			// and gives a blank.
			BigDecimal val1 = new BigDecimal(String.valueOf(price));
			BigDecimal val2 = new BigDecimal(String.valueOf(tickSize));
			
			BigDecimal rem = val1.remainder(val2);
			
			if (rem.compareTo(BigDecimal.ZERO) == 0)
				return ' ';
			else
			{
				// Off-grid prices take the configured reduced-tick symbol for the instrument,
				// unless none is configured (blank) or it equals the contract's current price
				// symbol.
				char newPfi = CqgOrderEntryConfig.findReducedTickPfi(contract.getInstrument().getSymbol());
				
				if (newPfi != ' ' && newPfi != contract.getPriceSymbol())
					return newPfi;
				else
					return ' ';
			}
  	}
  	catch (Throwable ex)
  	{
  		ErrorReporter.report(ex, CqgUtils.class, "CQGUtils.overridePFI(" + price + ", " + contract + ") exception");
  	}
  	
  	return ' ';
	}
}
