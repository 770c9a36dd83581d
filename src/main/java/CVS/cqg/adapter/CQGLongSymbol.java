/*
 * Converts between order-entry long symbols and the application's Contract objects, in both
 * directions. An instance holds the parsed pieces of one symbol (product type, spread code, month
 * code, two-digit year, strike, spread type, offset, ratio) and its SessionInfo config entry, and
 * getCVSContract turns them into one future, option, cash contract or strategy. The static
 * fromCVSToCQGContractWithFlag goes the other way, building the symbol text from a contract's legs
 * and its config entry. Both directions count steps through the configured trading-month letters
 * with monthsBetweenLegs, offsetContract and adjustNextYear, and scale strikes by the conversion
 * parameter.
 */
package CVS.cqg.adapter;

import CVS.collections.ObjectListView;
import CVS.contract.BookedContract;
import CVS.contract.Cadence;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.ContractConverter;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangeRegistry;
import CVS.contract.ExchangesData;
import CVS.contract.FutureMonthCode;
import CVS.contract.FxContract;
import CVS.contract.IndexContract;
import CVS.contract.Security;
import CVS.contract.OptionContract;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.contract.ContractType2;
import CVS.contract.YearCode;
import CVS.fix.codes.SessionInfo;
import CVS.table.ClippedDigits;
import CVS.table.PriceFraction;
import CVS.order.entry3.ContractUtil;
import CVS.r.api.ErrorCode;
import CVS.r.api.ErrorOrigin;
import CVS.r.api.SessionException;
import CVS.order.FeedSource;
import CVS.order.OptionRight;
import CVS.order.text.OeLogger;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.FeatureGate;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 *
 * This class translate from an order entry symbol to CQG.
 */
public class CQGLongSymbol 
{
	/**
	 * Raw symbol text; getCVSContract uses it only to detect the market-data FX prefix and in log
	 * messages.
	 */
	String cqgSymbol = null;
	
	public boolean enabled = true;
	/**
	 * Config entry for the product: its side holds the product short code, possibly ending in
	 * ".OTC", its timeInForce is the price conversion parameter, and its comment is the list of
	 * trading-month letters used when shifting crush legs.
	 */
	public SessionInfo entry;
	public ProductType contractType = null;
	public String label = null;
	public String spreadCode = null;
	/**
	 * Month letter, looked up by position inside the configured trading-month string, so it must
	 * be one of that string's letters for the spread paths.
	 */
	public String monthCode = null;
	/**
	 * Year as text that getCVSContract adds to 2000, so "5" and "05" both give 2005.
	 */
	public String year = null;
	/**
	 * Strike as text in the conversion-parameter scale; a leading N marks a negative value.
	 */
	public String strikePrice = null;
	
	public boolean isSpread = false;
	public SpreadType spreadType = null; 
	/**
	 * Leg distance whose unit depends on the spread type: trading months for calendars,
	 * butterflies and lagged spreads, a count of years for bundles, a count of months for strips.
	 */
	public int offset;
	/**
	 * Only read for butterflies, where its longQty and shortQty replace the plain offset when the
	 * wings are unequal.
	 */
	public SpreadRatio adjustment = null;
	public String userDefinedName = null;
	
	/**
	 * Result memo read first by getCVSContract; only the user-defined strategy and spread paths
	 * store into it, so single futures, cash contracts and options are looked up again on every
	 * call.
	 */
	private Contract cachedContract = null;
	
	public CQGLongSymbol()
	{
		super();
	}
	
	/**
	 * Copy constructor.
	 */
	public CQGLongSymbol(CQGLongSymbol symbol)
	{
		// Fields are copied by reference, so the copy shares the same SessionInfo, ratio and
		// cached contract as the source.
		this.cqgSymbol = symbol.cqgSymbol;
		this.enabled =  symbol.enabled;
		this.entry = symbol.entry;
		this.contractType = symbol.contractType;
		this.label = symbol.label;
		this.spreadCode = symbol.spreadCode;
		this.monthCode = symbol.monthCode;
		this.year = symbol.year;
		this.strikePrice = symbol.strikePrice;
		this.isSpread = symbol.isSpread;
		this.spreadType = symbol.spreadType;
		this.offset = symbol.offset;
		this.adjustment = symbol.adjustment;
		this.userDefinedName = symbol.userDefinedName;
		this.cachedContract = symbol.cachedContract;
	}
	
	
	/**
	 * Returns a CVS Contract object that corresponds with this symbol.
	 */

	public Contract getCVSContract()
	{
		// A non-null cache short-circuits all parsing, including for a copy made after the source
		// was resolved.
		if (cachedContract != null) return cachedContract;
		try
		{
			// Single contracts and spreads follow separate paths; only the spread path ends with
			// the common typing and OTC step near the end.
			if(!this.isSpread)
			{
				if (this.contractType==ProductType.USER_DEFINED_STRATGEY)
				{
					// A user-defined strategy is found by its name alone; without a name there is
					// nothing to look up.
					if (this.userDefinedName == null) return null;
					try
					{
						cachedContract = ContractFactory.getInstance().findContract(this.userDefinedName);
						return cachedContract;
					}
					catch (Exception e) 
					{
						OeLogger.logger.log("CQGLongSymbol: exception when parsing UDS " + cqgSymbol + ";  " + e.getMessage() );
						return null; 
					}
				}
				else
				{
					// Without a config entry there is no product short code, so the symbol cannot
					// be resolved.
					if(entry==null) return null; 
					
					// Convert symbol to a CVS Contract key:
					String shortCode = entry.side;
					Contract contract = null;
					YearCode year = null;
					FutureMonthCode month = null;
					OptionRight optionRight = null;
					boolean isOTC = false;
					
					// The OTC suffix is removed so product lookups and code building see the base
					// code, then appended again to the built code before the final lookup.
					if (shortCode.endsWith(".OTC")) 
				    {
						isOTC = true;
						shortCode = shortCode.replace(".OTC", "");
				    }
					
					if(contractType==ProductType.CASH_CURRENCY)
					{
						String code = null;
						// Market-data FX symbols map to "FX.<code>.MD"; other cash products get a
						// Y suffix when their trading type is TRADING_MONTHS and keep the plain
						// code otherwise.
						if (!cqgSymbol.startsWith("X.US.MD"))
						{
							if (ContractConverter.tradingTypeOf(ExchangesData.getInstance().getProductById(shortCode))
									== ContractType2.TRADING_MONTHS)
								code = shortCode + "Y";
							else
								code = shortCode;
						
							if (isOTC) code += ".OTC";
						}
						else 
							code = "FX." + shortCode + ".MD";

						contract = ContractFactory.getInstance().findContract(code);
						
					}
					else
					{
						try
						{
							// Year and month parse failures are only logged, leaving the value
							// null for the code-building step below.
							year = new YearCode(2000 + Integer.parseInt( this.year ));
						}
						catch (Exception ex)
						{
							OeLogger.logger.log("CQGLongSymbol: exception when parsing year from " + cqgSymbol + ";  " + ex.getMessage() );
						}
						try
						{
							month = new FutureMonthCode( this.monthCode );
						}
						catch (Exception ex)
						{
							OeLogger.logger.log("CQGLongSymbol: exception when parsing month from " + cqgSymbol + ";  " + ex.getMessage() );
						}
						YearCode fullYear = year;
						// Options also come through here, so the underlying future code is built
						// first even when only the option is returned.
						String code = ContractFactory.getInstance().buildFuturesCode(shortCode, month.getCode(), fullYear.getYear());
						if (isOTC) code += ".OTC";
						contract = ContractFactory.getInstance().findContract(code);
					}

					// Any type that does not match the put or call code ends here with the future
					// or cash contract.
					if (!(contractType.matchesCode("P") || contractType.matchesCode("C")))
						return contract;
					
					boolean isPut = true;
					if (contractType.matchesCode("C")) isPut = false;
					
					// Negative strikes arrive with an N prefix, for example "N50", which becomes
					// "-50" before parsing.
					String strikePrice = this.strikePrice;
					
					//Handle negative strikes
					if (strikePrice.startsWith("N"))
						strikePrice = strikePrice.replaceFirst("N", "-");

					try
					{
						 // When the product has a clipped-digits rule, the strike is shifted right
						 // by the adjustment digits so the clipped digits sit in the fraction,
						 // restored by ClippedDigits, then shifted back; with 2 digits "12345" is
						 // handled as about 123.45 and scaled by 100 again.
						 PriceFraction priceFraction = CqgOrderEntryConfig.findClippedDigitsRule(entry.side);
				         if (priceFraction!=null&&!priceFraction.equals(PriceFraction.NO_RULE))
				         {
				            int adjDigits = CqgOrderEntryConfig.findAdjustmentDigits(entry.side);
				            strikePrice = applyPriceAdjustment(adjDigits, strikePrice);    //shift decimal part of the price to move clipped digits into the fractional part
				            strikePrice = ClippedDigits.restorePrice(strikePrice, priceFraction);
				            strikePrice = applyPriceAdjustment(-adjDigits, strikePrice);  //restore the decimal shift
				         }
					}
					catch (Exception ex)
					{
						// A failed adjustment is reported and the unadjusted strike text is used
						// as it is.
						ErrorReporter.report(ex, CQGLongSymbol.class, "Exception in CQGLongSymbol when adjusting quarter strike.");
					}
					
					// The strike is divided by the conversion parameter held in timeInForce, so
					// "1250" with "100" becomes 12.5.
					double strike = fromCQGPriceToCVS( Double.parseDouble(strikePrice), entry.timeInForce);
					
					
					// The option code is built from the put flag and the converted strike; a code
					// with no match leaves contract null.
					String optionCode = ContractFactory.getInstance().buildOptionCode(shortCode, month.getCode(), year.getYear(), isPut,strike);
					contract = ContractFactory.getInstance().findContract(optionCode);
					
					return contract;
				}
			}
			else
			{
				// handle spreads
				Strategy strategy = null;
				// Set when the product side carries an OTC suffix; the typed strategy is then
				// swapped for its ".OTC" counterpart.
				boolean isOTC = false;
				// Crack spreads carry their full strategy text in userDefinedName and are parsed
				// directly, without a config lookup.
				if(this.spreadType==SpreadType.SPREAD_CRACK)
				{
					strategy = Strategies.parseGui(userDefinedName);
				}
				else
				{
					// Full four-digit year shared by all later branches that build leg codes.
					int fullYear = 2000 + Integer.parseInt(this.year);

					if(spreadType==SpreadType.SPREAD_CRUSH)
					{
						if(this.entry!=null&&this.entry.side!=null)
						{
							// Crush sides hold three product codes joined by underscores; the OTC
							// suffix is cut off before splitting so the last code stays clean.
							String[] sides = entry.side.split("_");
							if (entry.side.endsWith(".OTC")) 
								{
								isOTC = true;
								String sideWoutOTC = entry.side.substring(0,entry.side.length()-".OTC".length());
								sides = sideWoutOTC.split("_");
								}
							
							//Set crush offset
							int charpos = spreadCode.length();

							// The spread code must be one of the four crush prefixes followed by
							// exactly one more character, which is the leg offset; for example
							// "SOM03" gives offset 3.
							if ((spreadCode.startsWith("SOM0") && charpos == ("SOM0".length()+1)) ||
								(spreadCode.startsWith("SOMI0") && charpos == ("SOMI0".length()+1)) ||
							    (spreadCode.startsWith("ISOM0") && charpos == ("ISOM0".length()+1)) ||
							    (spreadCode.startsWith("ISOMI0") && charpos == ("ISOMI0".length()+1)))
							{
							    String soffset = spreadCode.charAt(charpos-1)+"";
							    if (Character.isDigit(soffset.charAt(0)))
							    {	
	 						    	int offset = Integer.parseInt(soffset);

							    	// Offset 0 puts all three legs in the base month and year.
							    	if (offset == 0)
							    	{
							    		//All Futures at Front Month
							    		sides[0] = sides[0] + this.monthCode + this.year;
								    	sides[1] = sides[1] + this.monthCode + this.year;
								    	sides[2] = sides[2] + this.monthCode + this.year;
							    	}
							    	else if (offset > 0)
							    	{
							    		// For a positive offset the first two legs stay at the
							    		// base month, and the third leg's month and year come from
							    		// shifting the first leg by that many trading months.
							    		sides[0] = sides[0] + this.monthCode + this.year;
							    		sides[1] = sides[1] + this.monthCode + this.year;
							    		
							        	Contract con1 = ContractFactory.getInstance().findContract(sides[0]);
							        	// The "I" variants shift in the opposite direction by
							        	// negating the offset.
							        	int sign = 1;
							    		if (spreadCode.startsWith("SOMI0")) sign = -1;
							    		else if (spreadCode.startsWith("ISOMI0")) sign = -1;
							        	con1 = offsetContract(con1,sign*offset, entry.comment);
							        	
							        	if (con1 != null)
							        	{
							        		// The third leg's code is rebuilt from the shifted
							        		// contract's month letter and year; when no shifted
							        		// contract is found the third side keeps only its
							        		// product code.
							        		String contractsymbol = ContractFactory.getInstance().buildFuturesCode(sides[2],con1.getPricing().getCode(),con1.getSettings().getYear());
							        		sides[2] = contractsymbol;
							        	}
							    	}
							    }
							}
								
							// When the spread code matches none of the four patterns, the three
							// sides are joined without month or year.
							strategy = Strategies.parseGui(sides[0]+":"+sides[1]+":"+sides[2]);
			    			if (strategy!=null&&strategy.getCategory()==null)
			    					strategy = ContractFactory.getInstance().toTypedStrategy(strategy);		    			
						    // An OTC crush resolves to the strategy named with an ".OTC" suffix
						    // only for users not restricted by FeatureGate; restricted users get
						    // null.
						    if (isOTC&&strategy instanceof Strategy) 
						    {
						    	if(FeatureGate.isNotRestrictedUser())
						    		return ContractFactory.getInstance().findStrategy(strategy.getName() + ".OTC");
						    	else
						    		strategy = null;
						    }
							return strategy;
						}
					}
					else if (spreadType == SpreadType.SPREAD_REVERSED_LAGGED_INTERCOMMODITY)
					{
					    // The reversed lagged config entries are keyed with a leading "!", so the
					    // field itself is changed before the lookup; the "!" is stripped from
					    // info.side again in the reversed lagged branch.
					    spreadCode = "!" + spreadCode;
						
					}
					
					SessionInfo info = null;
					// The second argument tells the lookup whether this symbol's product type is a
					// future.
					if(this.contractType!=null&&this.spreadCode!=null)
						info = CqgOrderEntryConfig.findByCqgSymbol(spreadCode, ProductType.FUTURE.matchesCode(this.contractType.code));
	    	    	Contract con1 = null;
					// No config entry for the spread code means the spread cannot be resolved;
					// null is returned without caching.
					if(info==null) return null;
					
					//Remove OTC
					if (info.side != null && info.side.endsWith(".OTC")) 
				    {
						// The suffix is stripped from info.side itself so the product lookup and
						// the leg codes built below use the base symbol.
						isOTC = true;
				    	info.side = info.side.replace(".OTC", "");
				    }
					
					// The product is used by the calendar, reverse and butterfly branches for its
					// symbol.
					Security inst = ExchangesData.getInstance().getProductById(info.side);
					
				    if(this.spreadType==SpreadType.SPREAD_PACK)
				    {
						// A pack is one year of contracts starting at the given month, written as
						// "<side><month><year>:1Y" with the PACKS type in brackets.
						String packCode = info.side + monthCode + year;
						
						strategy = Strategies.parseGui(packCode+":1Y"+"["+StrategyType.PACKS+"]");	
						
				    }
				    else if (this.spreadType==SpreadType.SPREAD_PACK_SPREAD)
				    {
				    	ContractDetails con2 = null;
				    	
			    		// A pack spread is two one-year packs, the second starting offset trading
			    		// months after the first.
			    		String fullCode = info.side + monthCode + year;
				    	
				    	con1 = ContractFactory.getInstance().findContract(fullCode);
				    	
				    	String strategyName1 = fullCode+":1Y";
				    	
				    	Contract leg2 = offsetContract(con1,offset,info.comment);
				    	
				    	int longYear = leg2.getSettings().getYear();

				    	// Leg codes here use two-digit years, so 2026 becomes 26.
				    	if (longYear > 2000) longYear -= 2000;
				    	
				    	fullCode = info.side + leg2.getPricing().getCode() + longYear;
				    	
				    	String strategyName2 = fullCode+":1Y";
				    	
				    	strategy = Strategies.parseGui( strategyName1 + "|" + strategyName2);
						
						if (strategy!=null&&strategy.getCategory()==null)
		    					strategy = ContractFactory.getInstance().toTypedStrategy(strategy);
				    }
				    else if(this.spreadType==SpreadType.SPREAD_BUNDLE)
				    {
						// A bundle spans offset years from the start month, for example
						// "<side>H5:3Y" for offset 3.
						String fullCode = info.side + monthCode + year;
						strategy = Strategies.parseGui(fullCode+":"+offset+"Y");
				    }
				    else if(this.spreadType==SpreadType.SPREAD_CALENDAR || spreadType == SpreadType.SPREAD_REDUCED_TICK_CALENDAR)
				    {
				    	// Calendars need the trading-month list to find the second leg; either leg
				    	// missing makes the whole result null.
				    	if(info.comment==null||info.comment.length()==0) return null;
				    	String codeA = ContractFactory.getInstance().buildFuturesCode(inst.getSymbol(), monthCode, fullYear);
				    	con1 = ContractFactory.getInstance().findContract(codeA);
				    	if(con1==null) return null;
				    	Contract con2 = offsetContract(con1,offset, info.comment);
				    	if(con2==null) return null;
				    	
				        strategy = Strategies.parseGui(con1.getDisplayName()+":"+con2.getDisplayName());
				    	
				    }
				    else if(this.spreadType==SpreadType.SPREAD_REVERSE)
				    {
				    	Contract con2 = null;

				    	// For a reverse spread the contract at the given month becomes the second
				    	// leg and the shifted one the first leg.
				    	String codeA = ContractFactory.getInstance().buildFuturesCode(inst.getSymbol(), monthCode, fullYear);
				    	con2 = ContractFactory.getInstance().findContract(codeA);
				    	con1 = offsetContract(con2,offset, info.comment);
				    	
				    	if(con1==null||con2==null) return null;
				        
				        strategy = Strategies.parseGui(con1.getDisplayName()+":"+con2.getDisplayName());
				        if (strategy!=null&&strategy.getCategory()==null)
		    					strategy = ContractFactory.getInstance().toTypedStrategy(strategy);
				        // When typing the first leg order yields no category, the legs are tried
				        // in the opposite order.
				        if (strategy!=null&&strategy.getCategory()==null)
				        {
				        	Strategy temp2 = Strategies.parseGui(con2.getDisplayName()+":"+con1.getDisplayName());
		    				strategy = ContractFactory.getInstance().toTypedStrategy(temp2);
				        }
				    }
				    else if(this.spreadType==SpreadType.SPREAD_BUTTERFLY)
				    {
				        String e1str = null;
				        String e2str = null;

					    if(info.comment==null||info.comment.length()==0) return null;
					    
				        // The two wing months are found by stepping through the trading-month
				        // string: e1 lies offset letters after the base, or offset plus longQty
				        // when a ratio is set, and e2 lies the same way after e1 using shortQty.
				        final String baseMonth = monthCode;
				        int curIdx = info.comment.indexOf(monthCode);
				        int toIdx = curIdx + offset;

					    int fyear = fullYear;
				    	if(adjustment!=null)
					    	  toIdx = info.comment.indexOf(monthCode) + offset + adjustment.longQty;
				    	// Indexes past the end wrap around the month list; with "HMUZ", base "U"
				    	// and offset 1, e1 is Z and e2 wraps to H.
				    	if(toIdx!=toIdx%info.comment.length())
			    	         toIdx = toIdx%info.comment.length();

					    e1str = info.comment.substring(toIdx, toIdx+1);
					    
				    	// Each leg's year advances whenever stepping from the previous leg wraps
				    	// the list, so the example above gives U2025, Z2025 and H2026.
				    	int longYear = adjustNextYear(fyear,info.comment,baseMonth,offset);
				    	
				    	final String baseMonth1 = e1str;
				    	curIdx = toIdx;
				    	toIdx = curIdx+offset;
				    	
					    if(adjustment!=null)
						      toIdx = info.comment.indexOf(e1str) + offset + adjustment.shortQty;
					    if(toIdx!=toIdx%info.comment.length())
				    	    toIdx = toIdx%info.comment.length();
					    
					    e2str = info.comment.substring(toIdx, toIdx+1);
					    
				    	int shortYear = adjustNextYear(longYear,info.comment,baseMonth1,offset);
					    
					    String codeA = inst.getSymbol() + baseMonth + fullYear;
					    String codeB = inst.getSymbol() + e1str + longYear;
					    String codeC = inst.getSymbol() + e2str + shortYear;
					    
					    strategy = Strategies.parseGui(codeA+":"+codeB+":"+codeC);
		    			strategy = ContractFactory.getInstance().toTypedStrategy(strategy);
				    }
				    else if(this.spreadType==SpreadType.SPREAD_DOUBLE_BUTTERFLY)
				    {
				        String e1str = null;
				        String e2str = null;
				        String e3str = null;

					    if(info.comment==null||info.comment.length()==0) return null;
					    
				    	// A double butterfly takes three equal steps of offset letters from the
				    	// base month, with no ratio adjustment.
				    	int toIdx = 0;
				        final String baseMonth = monthCode;
				        int curIdx = info.comment.indexOf(monthCode);

				    	toIdx = curIdx+offset;
				        int fyear = fullYear;
				    	
					    if(toIdx!=toIdx%info.comment.length())
				    	  toIdx = toIdx%info.comment.length();
					    
					    e1str = info.comment.substring(toIdx, toIdx+1);
					    
				    	int longYear = adjustNextYear(fyear,info.comment,baseMonth,offset);
				    	
				    	final String baseMonth1 = e1str;
				    	curIdx = toIdx;
				    	toIdx = curIdx+offset;
				    	
					    if(toIdx!=toIdx%info.comment.length())
				            toIdx = toIdx%info.comment.length();
					    	
					    e2str = info.comment.substring(toIdx, toIdx+1);
	    				
				    	int secondYear = adjustNextYear(longYear,info.comment,baseMonth1,offset);
				    	
				    	final String baseMonth2 = e2str;
				    	curIdx = toIdx;
				    	toIdx = curIdx+offset;
				    	
					    if(toIdx!=toIdx%info.comment.length())
					         toIdx = toIdx%info.comment.length();
					    	
					    e3str = info.comment.substring(toIdx, toIdx+1);
	    				
				    	int thirdYear = adjustNextYear(secondYear,info.comment,baseMonth2,offset);

				    	String codeA = inst.getSymbol() + baseMonth + fullYear;
				    	String codeB = inst.getSymbol() + e1str + longYear;
				    	String codeC = inst.getSymbol() + e2str + secondYear;
				    	String codeD = inst.getSymbol() + e3str + thirdYear;
				    	
				    	strategy = Strategies.parseGui(codeA+":"+codeB+":"+codeC+":"+codeD);
		    			strategy = ContractFactory.getInstance().toTypedStrategy(strategy);
				    }
				    else if(this.spreadType==SpreadType.SPREAD_STRIP)
				    {
						// A strip spans offset months from the start month, for example
						// "<side>H5:4M".
						String fullCode = info.side + monthCode + year;
				        strategy = Strategies.parseGui(fullCode+":"+offset+"M");
				    }
				    else if(this.spreadType==SpreadType.SPREAD_INTERCOMMODITY)
				    {
				    	try
				    	{
    				    	// An intercommodity side of the form "A_B" names both products; a side
    				    	// without an underscore is parsed as a single future.
    				    	if (info.side.contains("_"))
    				    	{
    				    		String s1 = info.side.substring(0,info.side.indexOf("_"));
    				    		String s2 = info.side.substring(info.side.indexOf("_")+1);
    				    		String secondMonth = monthCode;
    				    		
    				    		//Compute Second Month
    				    		if (info.reference.equals("OTR"))
    				    		{
    				    			// With the OTR reference the second leg's month is the first
    				    			// leg's month shifted by offset trading months; otherwise both
    				    			// legs share the month, and both always use fullYear.
    				    			String fullCode = ContractFactory.getInstance().buildFuturesCode(s1, this.monthCode,fullYear);
    				    			Contract con2 = ContractFactory.getInstance().findContract(fullCode);
    				    			con1 = offsetContract(con2, offset, info.comment);
    				    			if (con1 != null) secondMonth = con1.getPricing().getCode();
    				    		}
    				    		
        				    	String codeA = ContractFactory.getInstance().buildFuturesCode(s1, this.monthCode,fullYear);
        				    	String codeB = ContractFactory.getInstance().buildFuturesCode(s2, secondMonth,fullYear);
        				    	strategy = Strategies.parseGui(codeA+":"+codeB);
        				    	strategy = ContractFactory.getInstance().toTypedStrategy(strategy);
    				    	}
    				    	else
    				    	{
    				    		strategy = Strategies.parseGui(ContractFactory.getInstance().buildFuturesCode(info.side, this.monthCode,fullYear));
    				    	}
				    	}
				    	catch (Exception ex)
				    	{
				    		// Failures are logged and leave strategy null, so the cached result
				    		// becomes null.
				    		OeLogger.logger.log("CQGLongSymbol: exception when parsing Intercomodity Spread: " + cqgSymbol + ";  " + ex.getMessage() );
				    	}
				    }
				    else if (this.spreadType==SpreadType.SPREAD_LAGGED_INTERCOMMODITY)
				    {
				    	try
				    	{
						    if (info.side.contains("_"))
				    		{
				    			String s1 = info.side.substring(0,info.side.indexOf("_"));
				    			String s2 = info.side.substring(info.side.indexOf("_")+1);
				    			
				    			int baseMonthYear,laggedMonthYear;
				    			String secondMonth = monthCode;
				    			// The second product is placed at the contract offset trading
				    			// months after the first leg, taking that contract's own month and
				    			// year.
				    			Contract con2 = ContractFactory.getInstance().findContract(ContractFactory.getInstance().buildFuturesCode(s1, monthCode,fullYear));
				    			Contract lagged = offsetContract(con2, offset, info.comment);

				    			// The thrown exception is caught just below and only logged.
				    			if (lagged == null)
				    				throw new Exception("could not compute leg2 monthCode");
				    			
				    			secondMonth = lagged.getPricing().getCode();
				    			baseMonthYear = con2.getSettings().getYear();
				    			laggedMonthYear = lagged.getSettings().getYear();
				    			
                                   String structure = ContractFactory.getInstance().buildFuturesCode(s1, monthCode, baseMonthYear);
                                   structure += ":";
                                   structure += ContractFactory.getInstance().buildFuturesCode(s2, secondMonth, laggedMonthYear);
                                   
								strategy = Strategies.parseGui(structure);
				    			strategy = ContractFactory.getInstance().toTypedStrategy(strategy);
				    		}
				    		else
				    		{
				    			strategy = Strategies.parseGui(ContractFactory.getInstance().buildFuturesCode(info.side, this.monthCode,fullYear));
				    		}
				    	}
				    	catch (Exception ex)
				    	{
				    		OeLogger.logger.log("CQGLongSymbol: exception when parsing Lagged Intercomodity Spread: " + cqgSymbol + ";  " + ex.getMessage() );
				    	}
				    }
				    else if (this.spreadType==SpreadType.SPREAD_REVERSED_LAGGED_INTERCOMMODITY)
				    {
				    	try
						{
				    		// Reversed lagged sides carry the "!" added earlier; here the second
				    		// product stays at the given month and the first product takes the
				    		// shifted month, listed first.
				    		if (info.side.contains("_") && info.side.startsWith("!"))
						    {
				    			info.side = info.side.substring("!".length());
						    	String s1 = info.side.substring(0,info.side.indexOf("_"));
						    	String s2 = info.side.substring(info.side.indexOf("_")+1);
						    	
						    	int baseMonthYear,laggedMonthYear;
						    	String firstMonth = monthCode;
						    	Contract con2 = ContractFactory.getInstance().findContract(ContractFactory.getInstance().buildFuturesCode(s2, monthCode,fullYear));
						    	Contract lagged = offsetContract(con2, offset, info.comment);
						    				
						    	if (lagged == null)
						    		throw new Exception("could not compute leg1 monthCode");
												    			
						    	firstMonth = lagged.getPricing().getCode();
						    	laggedMonthYear = lagged.getSettings().getYear();
						    	baseMonthYear = con2.getSettings().getYear();

                               String baseCode = ContractFactory.getInstance().buildFuturesCode(s2, monthCode, baseMonthYear);
                               String structure = ContractFactory.getInstance().buildFuturesCode(s1, firstMonth, laggedMonthYear);
                               structure += ":";
                               structure += baseCode;

							strategy = Strategies.parseGui(structure);

				    			strategy = ContractFactory.getInstance().toTypedStrategy(strategy);
						    }
				    		else
				    		{
				    			strategy = Strategies.parseGui(ContractFactory.getInstance().buildFuturesCode(info.side, this.monthCode,fullYear));
				    		}
				    	}
						catch (Throwable t)
				    	{
				    		OeLogger.logger.log("CQGLongSymbol: exception when parsing Reversed Lagged Intercomodity Spread: " + cqgSymbol + ";  " + t.getMessage() );
				    	}
				    }		    	
				}
				
				// Any strategy still without a category is typed once more before the OTC swap.
				if (strategy!=null&&strategy.getCategory()==null)
					strategy = ContractFactory.getInstance().toTypedStrategy(strategy);
				// Restricted users get null for OTC spreads; others get the strategy registered
				// under the ".OTC" name.
				if(isOTC&&strategy instanceof Strategy) 
				{
			    	if(FeatureGate.isNotRestrictedUser())
			    		strategy = ContractFactory.getInstance().findStrategy(strategy.getName() + ".OTC");
			    	else
			    		strategy = null;
				}
				// The result is stored even when null, which the cache check treats as not
				// resolved.
				cachedContract = strategy;
			}
		}
		catch(Exception e)
		{
			// Any failure in the chain is logged and reported, and whatever is already cached,
			// possibly null, is returned.
			OeLogger.logger.log("CQGLongSymbol: exception when converting CQG symbol: " + cqgSymbol + " to CVS symbol;  " + e.getMessage() );
			ErrorReporter.report(e, getClass(), "CQGLongSymbol.getCVSContract(): exception converting CQG symbol: "+cqgSymbol);
		}			
		
		return cachedContract;
	}

	/**
	 * Multiply or divide a price by an integer power of 10 the value of which is identified by the digits parameter.
	 * @param digits identifies the exponent
	 *               the value of this param = 0 means the price will not change
	 *               the value of this param > 0 means the price will be divided by 10^digits
	 *		         the value of this param < 0 means the price will be multiplied by 10^-digits 
	 * @param price price to be multiplied or divided
	 * @return a String representation of the price after the operation has been performed
	 */
	private static String applyPriceAdjustment(int digits, String price)
	{
		try
		{
	        // The price goes through a double, so digits beyond double precision are not kept.
	        BigDecimal val = BigDecimal.valueOf(Double.parseDouble(price));
			if(digits>0)
		    {
		        while(digits!=0)
		        {
		        	digits--;
		        	// Dividing by ten always has an exact decimal result, so this BigDecimal
		        	// division without a rounding context never throws.
		        	val = val.divide(BigDecimal.valueOf(10));
		        }
		        return String.valueOf(val);
		    }
		    else
		    {
		    	if(digits<0)
		        {
		        	while(digits!=0)
		        	{
		        		digits += 1;
		        		val = val.multiply(new BigDecimal(10));
		        	}
		        	return String.valueOf(val);
		        }
		        else
		            return price;
		    }
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, CQGLongSymbol.class, "Exception in CQGLongSymbol when applying or restoring adjustment digit for price: "+price);
			return price;
		}
	}	
	
	/**
	 * Finds the year in which expiration occurs based on expiration month code.
	 * @param curYear   the year to be adjusted
	 * @param dMonths   a list of the expiration month codes
	 * @param expMonth  current expiry month (FIRST leg expiry month in the case of spreads)
	 * @param offset    offset from the current expiry month
	 * @return curYear increased by the number of times advancing offset months from expMonth wraps past the end of dMonths
	 */
	private static int adjustNextYear(final int curYear, final String dMonths, final String expMonth, final int offset)
	{
		// An expiry month missing from the list gives index -1, so the walk starts just before the
		// first letter.
		int startDevFromIndexMin1 = dMonths.indexOf(expMonth);
		int retYear = curYear;

		//each wrap past the end of the month list moves into the next year
		for(int i=startDevFromIndexMin1; i<=startDevFromIndexMin1+offset; i++)
		{
			// Every index that lands on a multiple of the list length, other than zero, marks a
			// wrap into a new year; with "HMUZ", start "Z" and offset 1 the walk visits 3 and 4,
			// so the year rises by one. A negative offset makes the loop empty and keeps the year.
			if(i!=0 && i%dMonths.length()==0) 
				retYear++;
		}
		return retYear;
	}

	/**
	 * Returns the contract lying offset trading months after the given one, or null if no trading months are given.
	 */
	private static Contract offsetContract(Contract contract,int offset, String dMonths)
	{
		// Without a trading-month list no target month can be found.
		if(dMonths==null||dMonths.length()==0) return null;

		String curMonth = contract.getPricing().getCode();
		int devMonth1 = dMonths.indexOf(curMonth);
		int devMonth2 = 0;
		int year = contract.getSettings().getYear();
		int nextYear = year;
		
		nextYear = adjustNextYear(year,dMonths,curMonth,offset);
		
		// With "HMUZ", contract Z2025 and offset 1, the new index is 4 mod 4 = 0, giving H, and
		// the year becomes 2026.
		devMonth2 = (devMonth1+offset)%dMonths.length();
		curMonth = dMonths.substring(devMonth2, devMonth2+1);
		
		// The looked-up code is the product symbol, month letter and four-digit year joined
		// together; a missing contract returns null.
		return ContractFactory.getInstance().findContract(contract.getInstrument().getSymbol()+curMonth+nextYear);
	}
	
	/**
	 * Translate a CVS Contract to a CQG-style order entry symbol, e.g. F.US.CLK0
	 */	
	public static String fromCVSToCQGContract(Contract contract) 
	{
		// The form without separators, for example a month letter followed directly by the short
		// year.
		return fromCVSToCQGContractWithFlag(contract, false);
	}
	
	/**
	 * Translate a CVS Contract to a CQG-style order entry symbol, e.g. F.US.CLK0
	 * 
	 * @param includeSeparator whether a "." is put before the month code and the strike
	 */	
	public static String fromCVSToCQGContractWithFlag(Contract contract,boolean includeSeparator) 
	{
		try {
		String seperator="";
		if(contract==null) return null;
		
		// Option contracts are first converted to their symbol form so the option branch below can
		// read strike and right.
		if(contract instanceof OptionContract)
			contract = ContractConverter.fromChainTypeToSymbol((ComContract)contract);
		
		boolean isfuture= false; 
		boolean isoption = false; 
		boolean isstrategy = false;
		boolean isFX = false;
		if(includeSeparator)
			seperator = ".";
		String type = ""; 
		// The contract's class picks the type prefix; any class not listed leaves the type empty.
		if(contract instanceof BookedContract)
		{
			type = ProductType.FUTURE.toString();
			isfuture=true;
		}
		else if(contract instanceof ContractDetails)
		{
			isoption=true;
			type = ContractUtil.getOptionType(contract) == OptionRight.PUT ? "P" : "C";
		}
		else if(contract instanceof Strategy)
		{
			isstrategy=true;
			type = ProductType.FUTURE.toString();
		}
		else if (contract instanceof IndexContract || contract instanceof FxContract)
		{
			isFX=true;
			type = ProductType.CASH_CURRENCY.toString();
		}
		
		// Strategies are encoded from their first leg, their spread type and the leg distance;
		// other contracts are encoded from their own product entry.
		if(contract instanceof Strategy)
		{
			Strategy strategy = (Strategy)contract;
			ObjectListView ovf = strategy.getLegs();
			Contract c1 = (Contract) ovf.first();
			Contract c2 = null, c3 = null;
			if(c1==null)
				throw new SessionException(ErrorCode.INVALID_CONTRACT, "Unsupported contract: "+strategy);
			// For nested strategies such as pack spreads, the first leg of the inner strategy is
			// used.
			if(c1 instanceof Strategy)
			{
				Strategy s1 = (Strategy)c1;
				c1 = (Contract) s1.getLegs().first();
			}
			// Default year for the suffix; the reverse and flipped cases replace it with the
			// second leg's year.
			int year = c1.getSettings().getYear(); 
			boolean isFlipped = false;
			
			int offset = -1;
			StrategyType type2 = strategy.getCategory();
			// Untyped strategies are typed here, because the spread type and OTC check both depend
			// on the category.
			if (type2 == null)
			{
				strategy = ContractFactory.getInstance().toTypedStrategy(strategy);
				type2 = strategy.getCategory();
			}
			
			//OTC Strategy Check
			if (ContractFactory.getInstance().isOtc(contract))
			{
				// OTC strategies are allowed only when typed and when their type code is enabled
				// in the config.
				if (type2 == null)
					throw new SessionException(ErrorOrigin.ADAPTER, FeedSource.CQG, ErrorCode.NOT_SUPPORTED, "OTC strategy orders not allowed on untyped spreads.");
				
				if (!(CqgOrderEntryConfig.isOtcStrategyTypeAllowed(type2.getCode())))
					throw new SessionException(ErrorOrigin.ADAPTER, FeedSource.CQG, ErrorCode.NOT_SUPPORTED, "OTC strategy orders not allowed on ["+type2.getCode()+"] spread type.");

			}
			
			String symbol = "";
			// Two-product spreads are keyed by both product symbols joined with "_".
			if(type2 == StrategyType.TREASURY_SPREAD||type2 == StrategyType.INTER_COMMODITY_SPREAD)
			{
				try
				{
					c2 = (Contract) ovf.get(1);
					symbol = c1.getInstrument().getSymbol()+"_"+c2.getInstrument().getSymbol();
					
					try
					{
						isFlipped = false;
						YearCode y1 = c1.getSettings();
						YearCode y2 = c2.getSettings();
						FutureMonthCode fm1 = c1.getPricing();
						FutureMonthCode fm2 = c2.getPricing();
						// The spread counts as flipped when the first leg expires later, by year
						// and then month number; for example H2026 against Z2025 is flipped and
						// the key gets a leading "!".
						if (y1.getYear() > y2.getYear()) isFlipped = true;
						else if (y1.getYear() == y2.getYear())
						{
							if (fm1.getMonthNumber() > fm2.getMonthNumber()) isFlipped = true;
						}
						else isFlipped = false;
						
						if (isFlipped) symbol = "!"+symbol;
					}
					catch (Throwable t) 
					{
						ErrorReporter.report(t, CQGLongSymbol.class, "Exception for ReversedICS check for "+contract);
					}
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex, CQGLongSymbol.class, "Cannot translate contract "+contract);
					throw new SessionException(ErrorCode.INVALID_CONTRACT, "Cannot translate contract "+contract);
				}
			}
			else if (type2 == StrategyType.SOYBEAN_INTER_COMMODITY)
			{
				try
				{
					// Crush spreads need exactly three legs; a missing leg fails the get and
					// becomes INVALID_CONTRACT.
					c2 = (Contract) ovf.get(1);
					c3 = (Contract) ovf.get(2);
					symbol = c1.getInstrument().getSymbol()+"_"+c2.getInstrument().getSymbol()+"_"+c3.getInstrument().getSymbol();
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex, CQGLongSymbol.class, "Cannot translate contract "+contract);
					throw new SessionException(ErrorCode.INVALID_CONTRACT, "Cannot translate contract "+contract);
				}
			}
			else symbol = c1.getInstrument().getSymbol();

			// The OTC suffix is added before the config lookup because OTC products have their own
			// entries.
			if (ContractFactory.getInstance().isOtc(contract)) symbol+=".OTC";
			SessionInfo entry = CqgOrderEntryConfig.findByCvsSymbol(symbol);
			
			if(entry==null)
			{
				OeLogger.logger.log("Exceptionn: - Cannot translate contract " + contract + "; CQGLongSymbol.fromEntryToCQGLongSymbol");
				throw new SessionException(ErrorCode.INVALID_CONTRACT, "Cannot translate contract "+contract);
			}
			// The country part defaults to "US"; the type becomes "<type>.<country>." and prefixes
			// the final code.
			String countryId = "US";
			if(entry.country!=null&&entry.country.length()>0) countryId = entry.country;
			type += ".";
			type += countryId;
			type += ".";

			// A configured override wins over the fixed strategy-type mapping; a null result
			// reaches the final else and is rejected.
			SpreadType sType = getSpreadType(type2,symbol);
			SpreadRatio ratio = null;
			String code;
			// Crack codes join the exchange fields of both legs' entries and carry no offset.
			if(sType==SpreadType.SPREAD_CRACK)
			{
				c2 = (Contract) ovf.get(1);
				SessionInfo entry2 = CqgOrderEntryConfig.findByCvsSymbol(c2.getInstrument().getSymbol());
				if(entry2==null)
				{
					OeLogger.logger.log("Exceptionn: - Cannot translate contract " + contract + "; CQGLongSymbol.fromEntryToCQGLongSymbol");
					throw new SessionException(ErrorCode.INVALID_CONTRACT, "Cannot translate contract "+contract);
				}
				code = entry.exchange + entry2.exchange;
			}
			else if(sType==SpreadType.SPREAD_CALENDAR||sType==SpreadType.SPREAD_REDUCED_TICK_CALENDAR)
			{
				// Calendar offset is counted from the first leg to the last.
				code = entry.exchange;
				c2 = (Contract) ovf.last();
				offset = monthsBetweenLegs(c1,c2, entry, false);
			}
			else if(sType==SpreadType.SPREAD_BUTTERFLY)
			{
				code = entry.exchange;
				// The butterfly offset is the distance from the first leg to the middle leg.
				offset = monthsBetweenLegs(c1,(Contract) ovf.get(1), entry, true);
				
				//check if broken butterfly
				try
				{
					c2 = (Contract) ovf.get(1);
					int mb = monthsBetweenLegs(c2, (Contract) ovf.get(2), entry, true);
					
					// Unequal wing distances make a broken butterfly; the ratio records both and
					// offset keeps the smaller, so distances 1 and 2 give offset 1 with ratio
					// fromRatio(1, 2).
					if (offset != mb)
					{	
						ratio = SpreadRatio.fromRatio(offset, mb);
						if (mb < offset) offset = mb;
					}
				}
				catch (Throwable t) 
				{
					ErrorReporter.report(t, CQGLongSymbol.class, "exception in CQGLongSymbol.fromCVSToCQGContract("+contract+", "+Boolean.toString(includeSeparator)+") when checking if the contract is a broken butterfly strategy.");
				}
			}
			else if(sType==SpreadType.SPREAD_DOUBLE_BUTTERFLY)
			{
				code = entry.exchange;
				offset = monthsBetweenLegs(c1,(Contract) ovf.get(1), entry, true);
			}		
			else if(sType==SpreadType.SPREAD_PACK)
			{
				code = entry.exchange;
				//offset counts the years from the current one
				int thisYear = Calendar.getInstance().get(Calendar.YEAR);
				// Offset counts years from the current calendar year plus one, so it depends on
				// the system clock; a first leg in 2026 gives 2 during 2025.
				offset = c1.getSettings().getYear() - thisYear + 1;
			}
			else if(sType==SpreadType.SPREAD_PACK_SPREAD)
			{
				code = entry.exchange;
				// The second leg of a pack spread is itself a strategy, whose first leg gives the
				// start month.
				c2 = (Contract) ((Strategy)ovf.get(1)).getLegs().first();
				offset = monthsBetweenLegs(c1,c2, entry, false);
			}
			else if(sType==SpreadType.SPREAD_BUNDLE)
			{
				code = entry.exchange;
				// Bundles and strips encode their cadence count, or 0 when no cadence is found.
				Cadence cadence = Strategies.getSession(strategy); 
				offset = (cadence==null?0:cadence.getCount());
			}
			else if(sType==SpreadType.SPREAD_REVERSE)
			{
				// For future calendar spreads and unlisted types the distance runs from the second
				// leg to the first and the year comes from the second leg; equity calendars keep
				// leg order.
				if( type2 == StrategyType.FUTURE_CALENDAR_SPREAD)
				{
					c2 = (Contract) ovf.get(1);
					year = c2.getSettings().getYear(); 
					code = entry.exchange;
					offset = monthsBetweenLegs(c2, c1, entry, false);
				}
				else if( type2 == StrategyType.EQUITY_CALENDAR)
				{
					c2 = (Contract) ovf.get(1);
					code = entry.exchange;
					offset = monthsBetweenLegs(c1,c2, entry, false);
				}
				else
				{
					c2 = (Contract) ovf.get(1);
					year = c2.getSettings().getYear(); 
					code = entry.exchange;
					offset = monthsBetweenLegs(c2, c1, entry, false);
				}
			}
			else if(sType==SpreadType.SPREAD_STRIP)
			{
				code = entry.exchange;
				Cadence cadence = Strategies.getSession(strategy); 
				offset = (cadence==null?0:cadence.getCount());
			}
			else if(sType==SpreadType.SPREAD_INTERCOMMODITY)
			{
				code = entry.exchange;
				c2 = (Contract) ovf.get(1);
				
				// Plain intercommodity spreads keep offset at -1, which is allowed because the
				// offset suffix is skipped for them.
				if (!(c1.getPricing().equals(c2.getPricing()) && c1.getSettings().getYear() == c2.getSettings().getYear()))
				{
					throw new SessionException(ErrorCode.INVALID_CONTRACT, "Only intercommodity spreads having the same month and year on both legs are supported.");
				}
				
			}
			else if(sType==SpreadType.SPREAD_LAGGED_INTERCOMMODITY)
			{
				code = entry.exchange;
				c2 = (Contract) ovf.get(1);
				offset = monthsBetweenLegs(c1,c2, entry, false);
				
			}
			else if(sType==SpreadType.SPREAD_REVERSED_LAGGED_INTERCOMMODITY)
			{
				code = entry.exchange;
				
				// When not flipped, offset stays -1 and the check below rejects the contract with
				// INVALID_CONTRACT.
				if (isFlipped)
				{
					if (code.startsWith("!")) code = code.substring("!".length());
					year = c2.getSettings().getYear(); 
					offset = monthsBetweenLegs(c2, c1, entry, false);
				}
				
			}
			else if(sType == SpreadType.SPREAD_CRUSH)
			{
				// Crush codes are finished and returned here without the common suffix logic: "00"
				// when all three legs share month and year, otherwise "I0n" or "0n" for the signed
				// distance from the first to the third leg, then the first leg's month and
				// two-digit year.
				code = type + entry.exchange;
				
				if (c1.getPricing().equals(c2.getPricing()) && c2.getPricing().equals(c3.getPricing())&&
					c1.getSettings().equals(c2.getSettings()) && c2.getSettings().equals(c3.getSettings()))
					code = code+"00";
				else
				{				
				   offset = monthsBetweenLegs(c1,c3,entry,false);
            
				   if (offset<0)
                      code = code + "I0" + Math.abs(offset);
				   else if (offset > 0) 
					  code = code + "0" + offset;
				}
				
				code += c1.getPricing().getCode();
				
				int leg1Year = c1.getSettings().getYear();
				
				
				// Years 2000 to 2009 get a leading zero, so 2005 becomes "05".
				if(leg1Year <2010) code+="0";
                code += (leg1Year-2000);
                
				return code;
			}
			else throw new SessionException(ErrorCode.INVALID_CONTRACT, "Unsupported contract.");
			
			// The "<type>.<country>." prefix goes in front of the exchange code.
			code = type + code;
			// All spread types except crack and intercommodity append their type code and offset,
			// and -1 means the leg distance was not found; crack and intercommodity append the leg
			// distance only when the entry's reference is "OTR".
			if(sType!=SpreadType.SPREAD_CRACK&&sType!=SpreadType.SPREAD_INTERCOMMODITY)
			{
				if (offset == -1)
					throw new SessionException(ErrorCode.INVALID_CONTRACT, "Cannot translate contract "+contract);
				code = code + sType.code + offset;
				if(SpreadType.SPREAD_BUTTERFLY==sType && ratio!=null)
					code += ratio.toString();
			}
			else if (entry.reference.equals("OTR"))
				code += monthsBetweenLegs(c1, c2, entry, false);
			
			// The month suffix comes from the second leg for reverse spreads other than equity
			// calendars and for flipped spreads, otherwise from the first leg.
			if(sType == SpreadType.SPREAD_REVERSE)
				if(type2 == StrategyType.EQUITY_CALENDAR)
					code += c1.getPricing().getCode();
				else
					code += c2.getPricing().getCode();
			else if(isFlipped)
			{
				year = c2.getSettings().getYear();
				code += c2.getPricing().getCode();
			}
			else
			{
				code += c1.getPricing().getCode();
			}
			
			// Years before 2000 append nothing; others append a two-digit year, so 2025 gives
			// "25".
			if (year >= 2000) 
			{
				if(year <2010) code+="0";
				code += (year-2000);
			}
			
			return code;
		} 
		else
		{
			String fullCode = "";
						
			// Normalized, non-rolling contracts are keyed as "<symbol>.<short code>"; an OTC
			// contract always uses "<symbol>.OTC" instead.
			if (ContractFactory.getInstance().isNormalized(contract) && !ContractFactory.getInstance().isRolling(contract) )
				fullCode = contract.getInstrument().getSymbol()+ "."+contract.getInstrument().getShortCode(); 
			else
				fullCode = contract.getInstrument().getSymbol(); 
			
			if (ContractFactory.getInstance().isOtc(contract))
				fullCode = contract.getInstrument().getSymbol()+".OTC";

			// When the direct lookup fails, market-data FX contracts and products with the literal
			// short code checked below each have their own fallback lookup.
			SessionInfo entry = CqgOrderEntryConfig.findByCvsSymbol(fullCode);
			
			//FX market data configuration
			if(entry==null&&contract instanceof FxContract&&CqgOrderEntryConfig.isMarketData(contract.getInstrument().getShortCode()))
				entry = CqgOrderEntryConfig.findFxByCvsContract(contract); 
			else if(entry==null && contract.getInstrument().getShortCode().equals("LME"))
				entry = CqgOrderEntryConfig.findLmeDailyByCvsSymbol(fullCode);
			
			// A product without a config entry is refused rather than sent with a guessed code.
			if(entry==null) 
			{
				throw new SessionException(ErrorCode.INVALID_COMMODITY,
				"Symbol "+fullCode+" not defined in order_entry_config.xml.\n"+
				"Order not placed.");
			}
			
			String countryId = "US";
			if(entry.country!=null&&entry.country.length()>0) countryId = entry.country;
			type += ".";
			type += countryId;
			type += ".";
			
			// Futures, strategies and cash contracts use the entry's exchange field, and options
			// use its routeId.
			if(isfuture||isstrategy||isFX)
			{
				fullCode = type + entry.exchange;
			}
			else
			{
				fullCode = type + entry.routeId;
			}
			
			// Cash contracts carry no month or year.
			if(!isFX)
			{
				fullCode += seperator;
				fullCode += contract.getPricing().getCode();
				fullCode += contract.getSettings().getShortYear();
			}
			if(isoption)
			{
				fullCode += seperator;
				// The strike is scaled by the conversion parameter, its fraction dropped and a
				// minus sign turned into N, the reverse of the parsing in getCVSContract; for
				// example 12.5 with "100" gives "1250".
				String strikePrice = fromCVSToCQGPrice(ContractUtil.getStrike(contract), entry.timeInForce);
				//drop the fractional part
				if (strikePrice.indexOf(".")!=-1)
					strikePrice = strikePrice.substring(0, strikePrice.indexOf("."));
				//handle negative strikes
				if (strikePrice.startsWith("-"))
					strikePrice = strikePrice.replaceFirst("-", "N");
				
				fullCode+=strikePrice;
			}
			
			return fullCode;
			}
		}
		catch( Throwable t )
		{
			// Checked exceptions such as SessionException leave through sneakyThrow even though
			// the method declares none.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Determines the CQG-style spread code by CVS StrategyType and symbol.
	 */		
	public static SpreadType getSpreadType(StrategyType strategyType, String spreadSymbolCandidate)
	{
		if(spreadSymbolCandidate==null) return null;
		
		// A config entry matching the symbol and strategy code stores the spread type code in its
		// note field.
		OrderBase spreadSym = CqgOrderEntryConfig.findSpreadType(spreadSymbolCandidate, strategyType.getCode());
		
		if(spreadSym!=null)
		{
			return SpreadType.fromCode(spreadSym.note);
		}
		
		// Fallback mapping by strategy type; any type not listed gives null.
		SpreadType ss = null;
		if( strategyType == StrategyType.SPREAD_CALENDAR) ss = SpreadType.SPREAD_CALENDAR; 
		else if( strategyType == StrategyType.REDUCED_TICK) ss = SpreadType.SPREAD_REDUCED_TICK_CALENDAR; 
		else if( strategyType == StrategyType.FUTURE_CALENDAR_SPREAD) ss = SpreadType.SPREAD_REVERSE;
		else if( strategyType == StrategyType.EQUITY_CALENDAR) ss = SpreadType.SPREAD_REVERSE;
		else if( strategyType == StrategyType.CRACK_1_1) ss = SpreadType.SPREAD_CRACK;
		else if( strategyType == StrategyType.CRUDE_OIL_CRACK) ss = SpreadType.SPREAD_CRACK;
		else if( strategyType == StrategyType.BUTTERFLY_BF) ss = SpreadType.SPREAD_BUTTERFLY;
		else if( strategyType == StrategyType.DOUBLE_BUTTERFLY) ss = SpreadType.SPREAD_DOUBLE_BUTTERFLY;
		else if( strategyType == StrategyType.PACKS) ss = SpreadType.SPREAD_PACK;
		else if( strategyType == StrategyType.PACK_SPREAD) ss = SpreadType.SPREAD_PACK_SPREAD;
		else if( strategyType == StrategyType.FUTURE_BUNDLE) ss = SpreadType.SPREAD_BUNDLE;
		else if( strategyType == StrategyType.STRIP) ss = SpreadType.SPREAD_STRIP;
		else if( strategyType == StrategyType.FLEXIBLE_STRIP) ss = SpreadType.SPREAD_STRIP;
		else if( strategyType == StrategyType.TREASURY_SPREAD) ss = SpreadType.SPREAD_INTERCOMMODITY;
		else if( strategyType == StrategyType.INTER_COMMODITY_SPREAD) ss = SpreadType.SPREAD_INTERCOMMODITY;
		else if( strategyType == StrategyType.SOYBEAN_INTER_COMMODITY) ss = SpreadType.SPREAD_CRUSH;
		return ss;
	}
	
	/**
	 * Counts the trading months between the expiries of the two legs, or returns -1 if they cannot be compared.
	 */
	static int monthsBetweenLegs(Contract l1, Contract l2, SessionInfo entry, boolean skipSpreadCheck) throws SessionException
	{	
		// Spreads are allowed only when the entry's isHidden flag is true.
		if (!entry.isHidden) throw new SessionException(null,"Spread orders are not enabled for this contract");
		
		String months = entry.comment;
		
		if (months == null || months.equals("")) throw new SessionException(null,"Trading months for this spread are not configured");
		
		// Null legs yield -1, which callers treat as an unknown distance.
		if (l1 == null || l2 == null) return -1;
		
		String leg1Month = l1.getPricing().getCode();
		int leg1Year = l1.getSettings().getYear();
		
		String leg2Month = l2.getPricing().getCode();  
		int leg2Year =  l2.getSettings().getYear();
		
		int offset = 0;
		
		// A first leg in a later year than the second is logged and yields -1 instead of a
		// negative count.
		if (leg1Year>leg2Year)
		{
			ConsoleLogger.println("CQGLongSymbol: Years seems to have an incorrect sequence: " +
					               l1.getName() + " : " + l2.getName());
			return -1;
		}
		
		// Both month letters must be in the list, otherwise it throws; within one year the result
		// is the difference of their positions and may be negative.
		if (months.contains(leg1Month) && months.contains(leg2Month))
		{
			if (leg1Year == leg2Year)
				offset = months.indexOf(leg2Month)+1-(months.indexOf(leg1Month)+1);
			else
				for (int year = leg1Year; year <= leg2Year; year++)
				{
					// Across years, the count is the letters left after leg one, plus a full list
					// per middle year, plus the position of leg two; with "HMUZ", U2024 to M2026
					// gives 1 + 4 + 2 = 7.
					if (year == leg1Year)
						offset = months.length() - (months.indexOf(leg1Month)+1);
					else if(year == leg2Year)
						offset += months.indexOf(leg2Month)+1;
					else
						offset += months.length();
				}
		}
		else throw new SessionException(null, "Incorrect trading months");
		
		return offset;
	}
	
    /**
    * Convert a CVS price to an CQG price.
    *
    * @param cVSPrice value to be converted.
    * @param ccp the conversion parameter.
    * @return converted value.
    */      
   public static String fromCVSToCQGPrice(double cVSPrice, String ccp)
   {         
	   // An unparseable conversion parameter is reported and the factor 1 is kept.
	   double convertParam = 1;
	   try
	   {
		   convertParam = Double.parseDouble(ccp);
	   }
	   catch(Throwable t) 
	   {
		   ErrorReporter.report(t, CQGLongSymbol.class, "CQGLongSymbol - fromCVSpriceToCQG exception for conversion param: " + ccp);
	   }
	   
	   double value = cVSPrice;
	   // Only the nearest power of ten is used, so "100" shifts the decimal point two places
	   // right.
	   int decs = (int)Math.round(Math.log10(convertParam));
	   BigDecimal bd = BigDecimal.valueOf(value).movePointRight(decs);
	   String retval = bd.toPlainString();
	   
	   // A fraction made only of zeros is dropped, so "12.0" becomes "12"; a fraction too long to
	   // parse as a long is left in place.
	   StringTokenizer toks = new StringTokenizer(retval, ".");
	   if (toks.countTokens() == 2)
	   {
		   String whole = toks.nextToken();
		   String frac = toks.nextToken();
		   
		   try
		   {
			   if (frac!=null && Long.parseLong(frac) == 0) retval = whole;
		   }
		   catch(Exception e)
		   {}
	   }
	   
	   return retval;
   }
   

   /**
    * Convert a CQG price to a CVS price.
    *
    * @param cqgPrice value to be converted
    * @param ceonversionParamCqg the conversion parameter.
    * @return converted value.
    */
   public static double fromCQGPriceToCVS(double cqgPrice, String ceonversionParamCqg)
   {
      double result = 0;
      double ccp = 1.0;
      
	  // A null, empty or unparseable parameter leaves the divisor at 1.
	  if (ceonversionParamCqg != null && ceonversionParamCqg.length()>0)
	  	try
	  	{
		  ccp = Double.parseDouble(ceonversionParamCqg);
	  	}
		catch(Throwable t) 
		{
 		  ErrorReporter.report(t, CQGLongSymbol.class, "CQGLongSymbol - fromCQGtoCVSprice exception for conversion param: " + ceonversionParamCqg);
		}
      
      try
      {
         result = cqgPrice / (ccp);
      } catch(Throwable t)
      {
      	ConsoleLogger.println(t);
      }
      return result;
   }

   /**
    * Resolves a symbol of the form "<type letter>.<country>.<code>" to its product: futures and
    * cash products by their config entry, options by side and type, and any other type or any
    * failure gives null.
    */
   public static Security parseCQGSymbol(String symbol)
   {
	   if (symbol == null) return null;
	   try
		{
		   String instTypeCode = symbol.substring(0, 1);
		   
		   // Skips the type letter and its dot, then everything up to the next dot, so "F.US.XYZ"
		   // leaves "XYZ".
		   String restSymbol = symbol.substring(2);
		   restSymbol = restSymbol.substring(restSymbol.indexOf(".") +1);
		   
		   ProductType type = ProductType.fromCode(instTypeCode);
		   SessionInfo entry = null;
		   // Futures fall back to the daily-contract lookup and cash products to the FX lookup; a
		   // market-data FX entry returns the registry contract instead of a product.
		   if(type==ProductType.FUTURE||type==ProductType.CASH_CURRENCY)
		   {
			   entry = CqgOrderEntryConfig.findByCqgSymbol(restSymbol, true);
			   if(type==ProductType.FUTURE&&entry==null)
				   entry = CqgOrderEntryConfig.findLmeDailyByCqgSymbol(restSymbol, true);
			   if(type==ProductType.CASH_CURRENCY&&entry==null)
			   {
				   entry = CqgOrderEntryConfig.findFxByCqgSymbol(restSymbol);

				   if(entry != null && CqgOrderEntryConfig.isMarketData(entry.symbol))
					   return ExchangeRegistry.getInstance().findContract(entry.side);
			   }
			   if(entry==null)
				   return null;
			   return ExchangesData.getInstance().getProductById(entry.side);
		   }
		   if(type!=ProductType.OPTION_CALL&&type!=ProductType.OPTION_PUT)
			   return null;
		   // Options are looked up with the future flag false and resolved by side and the put or
		   // call type text.
		   entry = CqgOrderEntryConfig.findByCqgSymbol(restSymbol, false);
		   if(entry==null)
			   return null;
		   return ExchangesData.getInstance().getProductBySide(entry.side, type.toString());
		}catch (Exception ex)
		{
			return null;
		}
   }

   /**
    * Rethrows any throwable without declaring it.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
	   // Erasure turns the cast to T into a no-op, so any throwable, checked or not, is rethrown
	   // unchanged; callers write "throw sneakyThrow(t)" so the compiler sees the path end.
	   throw (T) thrown;
   }
}
