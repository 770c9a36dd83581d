package CVS.chart;

import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractComparator;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.FutureMonthCode;
import CVS.contract.InstrumentType;
import CVS.contract.Security;
import CVS.i18n.Messages;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ContinuationUtils {
	
	/**
	 *  @param instr contract to check; if it has a pair contract, the pair is used
	 */	
    static Contract adjustContract(ContinuationSettings settings, Contract instr) {
		// sanity checks
		if (settings == null || instr == null) return instr;
		// -------------------------------
		// 1a. nth-day continuation: needs an enabled setting, a number of days and an exchange date
		// -------------------------------
		boolean usedNthDayContinuation = false;
		// This step runs only when continuation is enabled with a positive day count. With 0 days
		// it falls straight to the by-month or roll step.
		if (settings.isEnableAdjustment() && settings.getAdjustDays() > 0) {
			ServerAPI serverApi = ServerAPI.getInstance();
			QuoteModel exchangeQuote = serverApi.getQuoteHandler().getExchangeQuote(instr, BidAskMode.NO_BID_ASK);
			if (exchangeQuote != null) {
				DateTime exchangeDate = exchangeQuote.getDate("dttd");
				if (exchangeDate != null) {
			        // The day difference below is measured from the exchange date to the
			        // contract's expiration time.
			        long NrDaysMargin = instr.getExpiryTime();
			        long nthDayTime = exchangeDate.getMillis();
			        // This is one day in milliseconds (24 * 60 * 60 * 1000).
			        long million = 86400000;
			    	long serverTime = exchangeQuote.getTimestamp("clsts");
			    	// The time of day is refined only when the quote carries a positive "clsts"
			    	// value. Otherwise nthDayTime keeps the exchange date's own time of day.
			    	if (serverTime > 0) {
				        // synch with server time ( refine the hh:mm:ss part of the nth-rollover time ) 
						CalendarClock cal = CalendarClock.obtain();				                				
						// The calendar comes from a pool and must be released below. Keep the
						// release after every use of cal.
						cal.setTimeInMillis(serverTime);
						// save (only) server clock info on cal
		    			int ms = cal.get(Calendar.MILLISECOND);
		    			// The calendar date comes from the exchange date and the clock fields come
		    			// from the server time. Copy all four fields, or a leftover field would
		    			// shift the result.
		    			int sec = cal.get(Calendar.SECOND);
		    			int min = cal.get(Calendar.MINUTE);
		    			int hh = cal.get(Calendar.HOUR_OF_DAY);				            				
						// set time on previous cal
						cal.setTimeInMillis(nthDayTime);
						// restore server clock info
		    			cal.set(Calendar.HOUR_OF_DAY,hh);
		    			cal.set(Calendar.MINUTE,min);
		    			cal.set(Calendar.SECOND,sec);
		    			cal.set(Calendar.MILLISECOND,ms);
			            // get our refined nth-day time
		    			nthDayTime = cal.getTimeInMillis();
		    			// Don't touch cal after this line; the pooled instance may be handed out
		    			// again.
		    			CalendarClock.release(cal);
			    	}	        	
			        // compare the day difference with the configured number of days
			        usedNthDayContinuation = ((NrDaysMargin-nthDayTime) / million ) < settings.getAdjustDays();
			        // Integer division truncates toward zero. With nrDays 3, a gap of 60 hours
			        // gives 2, which is below 3 and rolls the contract. A gap of 72 hours gives 3
			        // and does not roll.
			        if ( usedNthDayContinuation ) {
						// request an earlier contract of the chain
			        	instr = ContractFactory.getInstance().getPreviousContract(instr,2);
			        	// check if contracts retrieval failed;
			        	if (instr != null) return instr; 
			        }
				}
			}	
		}
			        
		// -------------------------------
		// 1b. by-month continuation, otherwise the default roll of the instrument
        // -------------------------------
		FutureMonthCode month = continuationMonth(settings,instr);   
		// This is reached when the nth-day step did not apply or its lookup returned null. In the
		// null case instr is null here, and both branches then return null.
		if (month == null) {
            return rollContract(settings,instr);    
		} else {
            return contractForMonth(instr,month);    
		}
	}  
    
	/**
	 * Searches the chain of a contract for the contract of a month.  
	 * @param aContract contract whose chain is searched
	 * @param aFutureMonthCode month code for contract which needs to be retrieved
	 * @return contract for the specified month, or aContract if none was found
	 */      
    private static Contract contractForMonth(Contract aContract, FutureMonthCode aFutureMonthCode) {
		// Any failure is reported and the contract passed in is returned unchanged.
		ServerAPI serverApi = null;
		try {
			serverApi = ServerAPI.getInstance();
	        // The chain is searched only when the top quote is valid. Otherwise aContract comes
	        // back as is.
	        QuoteModel topModel = serverApi.getQuoteHandler().getQuote(aContract, BidAskMode.NO_BID_ASK);
			// check if valid quote retrieval is OK...
	        if (OrderEntryUtilities.isValidQuote(topModel)) {
				// retrieve chain of the symbol
			    Security chainSymbol = aContract.getInstrument();
				ObjectListView chain = serverApi.getContractsHandler().getChainFor(chainSymbol);
				if (chain != null && chain.size() > 0) {
					// create a (private) sorted copy of the chain
				    ObjectList newChain = new ObjectList(chain.size());
				    newChain.addAll(chain);
				    Sorter.sort(newChain, new ContractComparator());				    
					// search for contract for month
					Iterator iter = newChain.iterator();
					// The first contract in ContractComparator order with a matching month wins.
					// Later contracts with the same month are ignored.
					Contract c;
					while (iter.hasNext()) {
						c = (Contract) iter.next();
						if (c.getMonthCode().equals(aFutureMonthCode)) {
							aContract = c;
							break;
						}
					}
					// release the temporary chain
					newChain.release();
				}				
	        }	        
		} catch (Throwable t) {
	        ErrorReporter.report(t,ContinuationUtils.class,"ContinuationUtils - getContinuationContractForMonth() - contract: " + aContract.getDisplayName() 
			        + " month: " + aFutureMonthCode); 
		}
		// return contract for month ( or aContract if contract was not found in the search process )
	    return aContract;
	}   
    
    /**
	 *  @param aContract contract to check; if it has a pair contract, 
	 *  the pair is used when continuation is disabled
     */ 
    static Contract rollContract(ContinuationSettings settings, Contract aContract) {
		// sanity checks
		if (settings == null || aContract == null) return aContract;
	    // A linked contract is resolved first, so the pair and continuation checks below apply to
	    // its target.
	    ContractFactory factory = ContractFactory.getInstance();
        if (factory.isOtc(aContract)) {
	    	aContract = factory.asOtc(aContract).getUnderlying3();
	    }        
	    if (!settings.isEnableAdjustment()) {
	        // With continuation off, the pair contract stands in for the contract when one exists.
	        if (factory.isRolling(aContract)) {
	        	aContract = factory.toNearestExpiry(aContract);
	        }
	    } else {
	    	// With continuation on, the result is always a continuation contract. One that already
	    	// is a continuation is kept as is.
	    	if (!factory.isContinuation(aContract)) {
	    		aContract = factory.toContinuation(aContract);
	    	}	            	
	    }
	    return aContract;
    }
	
    /**
	 * @param instr contract to check; if it has a pair contract, the pair is used
	 * @return month of the contract if by-month continuation is enabled, null otherwise
	 */
	static FutureMonthCode continuationMonth(ContinuationSettings settings, Contract instr) {
		// sanity checks
		if (settings == null || instr == null) return null;
		// The result is null unless continuation is both enabled and by-month.
		boolean isEnabled = settings.isEnableAdjustment();
		boolean isByMonth = settings.isAdjustByMonth();
		if ( !isEnabled ) return null;
		if ( !isByMonth ) return null;
		
		ContractFactory factory = ContractFactory.getInstance();
		// check for rollover via pair contract
        if (factory.isRolling(instr)) {
        	// The month is taken from the pair contract when one exists.
        	instr = factory.toNearestExpiry(instr);
        }                	

		return (instr == null) ? null : instr.getMonthCode();
    }
	
	/**
	 * When presentation is true the text comes from localized messages, otherwise fixed English is
	 * used. For example, 5 days with by-month and equalize gives "5 Days Adj, by Month " plus the
	 * month code plus ", EQ". A null month leaves the code empty. Null settings give null.
	 */
	static String describeContinuation(ContinuationSettings settings, FutureMonthCode month, boolean presentation) {
		if ( settings == null ) return null;
		
		boolean isEnabled = settings.isEnableAdjustment();
		boolean isByMonth = settings.isAdjustByMonth();
		boolean isEqual   = settings.isEqualizeCloses();
		if ( !isEnabled ) {
			return (presentation ? Messages.getMessage("Charts","CONT:No Cont") : "No Cont");
		}
		
		StringBuffer s = new StringBuffer();
		if ( presentation ) {

			HashMap env = new HashMap(1);
			env.put("nr_days", String.valueOf(settings.getAdjustDays()));
			s.append(Messages.getMessage("Charts", "CONT:# Days Adj", env));
			
		} else {
			s.append(settings.getAdjustDays()).append(" Days Adj");
		}
		
		if ( isByMonth ) {
			s.append(", ");

			if ( presentation ) {
				HashMap env = new HashMap(1);
				env.put("month",  (month == null) ? "" : month.getCode());
				s.append(Messages.getMessage("Charts", "CONT:by Month #", env));
			} else {
				s.append("by Month ");
				if (month != null) s.append(month.getCode());
			}
		}

		if ( isEqual ) {
			s.append(", ");

			if ( presentation ) {
				s.append(Messages.getMessage("Charts", "CONT:EQ"));
			} else {				
				s.append("EQ");
			}
		}
		
		return s.toString();
	}
	
	// presentation - if true then the output will be in the active locale
	// show_total   - if true, all months are listed and the number of days is shown only when not by month
	static String describeContinuationMonths(ContinuationSettings settings, FutureMonthCode[] months, boolean presentation, boolean show_total) {
		// With show_total, by-month settings drop the day count and list every month. Otherwise
		// the day count is always shown and only the first month appears.
		if ( settings == null ) return null;

		boolean isEnabled = settings.isEnableAdjustment();
		boolean isByMonth = settings.isAdjustByMonth();
		boolean isEqual   = settings.isEqualizeCloses();
		if ( !isEnabled ) {
			return (presentation ? Messages.getMessage("Charts","CONT:No Cont") : "No Cont");
		}
		
		StringBuffer s = new StringBuffer();

		if ( show_total ) {
			if (!isByMonth) {
				if ( presentation ) {					
					HashMap env = new HashMap(1);
					env.put("nr_days", String.valueOf(settings.getAdjustDays()));
					s.append(Messages.getMessage("Charts", "CONT:# Days Adj", env));					
				} else {
					s.append(settings.getAdjustDays()).append(" Days Adj");
				}
			}
		} else {
			if ( presentation ) {								
				HashMap env = new HashMap(1);
				env.put("nr_days", String.valueOf(settings.getAdjustDays()));
				s.append(Messages.getMessage("Charts", "CONT:# Days Adj", env));								
			} else {
				s.append(settings.getAdjustDays()).append(" Days Adj");				
			}
		}
			
		if ( isByMonth ) {
			
			if ( !show_total ) {
				s.append(", ");
				
				// NB - only the first month is shown
				FutureMonthCode uniqueMonth = (months == null) ? null : months[0];
				// months[0] is read without a length check, so a non-null array must hold at least
				// one entry.
				if ( presentation ) {
					HashMap env = new HashMap(1);
					env.put("month",  (uniqueMonth == null) ? "" : uniqueMonth.getCode());
					s.append(Messages.getMessage("Charts", "CONT:by Month #", env));
				} else {
					s.append("by Month ");
					if (uniqueMonth != null) s.append(uniqueMonth.getCode());
				}
			} else {
				// This prefix is fixed English even when presentation is true.
				s.append("by Month ");
				try {
					// Months are joined with " and ". A null entry throws; the exception is
					// reported below and the text built so far is kept.
					if ( months != null ) {
						for ( int i = 0, nMonths = months.length; i < nMonths; i++ ) {
							s.append(months[i].getCode());
							if ( i < nMonths - 1 ) {
								s.append(" and ");
							}
						}
					}
				} catch ( Throwable t ) {
					ErrorReporter.report(t,ContinuationUtils.class,"ContinuationUtils - getContinuationRepr() - exception when processing month vector");
				}
			}
		}

		if ( isEqual ) {
			s.append(", ");

			if ( presentation ) {				
				s.append(Messages.getMessage("Charts", "CONT:EQ"));
			} else {
				s.append("EQ");
			}
		}
		
		return s.toString();
	}	
	
	/**
	 * Month codes are returned only for spreads under enabled by-month settings. Otherwise the
	 * result is null.
	 */
	static FutureMonthCode[] continuationMonths(ContinuationSettings settings, Contract instr) {
		// sanity checks
		if (settings == null || instr == null) return null;
		boolean isEnabled = settings.isEnableAdjustment();
		boolean isByMonth = settings.isAdjustByMonth();
		if ( !isEnabled ) return null;
		if ( !isByMonth ) return null;
		
		// The array is created inside the loop, so a spread with no legs also yields null.
		FutureMonthCode[] codes = null;
		
		ContractFactory factory = ContractFactory.getInstance();
		// check for rollover via pair contract
        if (factory.isRolling(instr)) {
        	instr = factory.toNearestExpiry(instr);
        }                	

		try {
			if (instr != null && factory.isFormula(instr)) {
				// retrieve legs
				ObjectListView legs = factory.asFormula(instr).getContracts();				 
				for (int i = 0; i < legs.size(); i++) {
					// The array has one slot per leg, in leg order. A slot stays null for a null
					// leg or a leg without a month.
					if (codes == null) codes = new FutureMonthCode[legs.size()];
					Contract leg = (Contract) legs.get(i);
					if (leg != null) {
						codes[i] = continuationMonth(settings,leg);					
					}
				} 
			}
		} catch (Throwable t) {
			ErrorReporter.report(t,ContinuationUtils.class,"ContinuationUtils - getContinuationMonths() - exception when obtaining continuation months for spread contract: " + instr);
		}

		return codes;
	}	
	
	// resets the settings for a period when the provisioning check fails
	static ContinuationSettings adjustForPeriod(String period, ContinuationSettings settings) {
		// Settings are rewritten only when provisioning denies continuation. Otherwise they are
		// returned unchanged.
		if ( !isContinuationEnabled() && settings != null ) {
			boolean isEnabled = false;
			int     numDays   = 0;
			boolean byMonth   = false;
			boolean equalize  = false;
			
			// A week, month, quarterly or yearly period gives plain continuation. "day" keeps the
			// enabled flag. Any other non-null period turns continuation off. Every result has 0
			// days, no by-month and no equalize.
			if ( period != null ) {
		   		if ( period.equals("week")      || 
	    			 period.equals("month")     ||
	    			 period.equals("quarterly") ||
	    			 period.equals("yearly")    ) {
		   			isEnabled = true;
		   			numDays   = 0;
		   			byMonth   = false;
		   			equalize  = false;
		   		} else
		   		if ( period.equals("day") ) {
		   			isEnabled = settings.isEnableAdjustment();
		   			numDays   = 0;
		   			byMonth   = false;
		   			equalize  = false;
		   		}
			} else {
				isEnabled = settings.isEnableAdjustment();
				numDays   = 0;
				byMonth   = false;
				equalize  = false;
			}
			
			return new ContinuationSettings(isEnabled, numDays, byMonth, equalize);
		}
		return settings;
	}
	
	// resets the settings for the instrument type of a symbol when the provisioning check fails
	static ContinuationSettings adjustForSymbol(String period, ContinuationSettings settings, String symbol) {
		// By-month settings are replaced by the defaults for the symbol's instrument type.
		// Otherwise only the enabled flag survives.
		if ( !isContinuationEnabled() && settings != null ) {
			Contract instr = ContractFactory.getInstance().findContract(symbol);
			InstrumentType type = ContractFactory.getInstance().getContractType(instr);
			boolean isEnabled = false;
			int     numDays   = 0;
			boolean byMonth   = false;
			boolean equalize  = false;
			
			if ( settings != null ) {
				if ( settings.isAdjustByMonth() ) {
					return specForFormula(period, type);
				}
				isEnabled = settings.isEnableAdjustment();
			}
			
			return new ContinuationSettings(isEnabled, numDays, byMonth, equalize);
		}
		return settings;
	}
	
	// resets by-month settings for a period when the provisioning check fails
	static ContinuationSettings adjustByMonthForPeriod(String period, ContinuationSettings settings, boolean reset) {
		// period must be non-null when settings are by-month and reset is false.
		if ( !isContinuationEnabled() && settings != null ) {
			boolean isEnabled = false;
			int     numDays   = 0;
			boolean byMonth   = false;
			boolean equalize  = false;
			
			if ( settings != null ) {
				if ( settings.isAdjustByMonth() ) {
					// For by-month settings, reset or a "day" period turns continuation off.
					// Longer periods give plain continuation, and any other period keeps only the
					// enabled flag.
					if ( reset ) {
						return new ContinuationSettings(false, 0, false, false);
					}
					if ( period.equals("day") ) {
						return new ContinuationSettings(false, 0, false, false);
					}
			   		if ( period.equals("week")      || 
		    			 period.equals("month")     ||
		    			 period.equals("quarterly") ||
		    			 period.equals("yearly")    ) {
						return new ContinuationSettings(true, 0, false, false);
					}
				}
				isEnabled = settings.isEnableAdjustment();
			}
			
			return new ContinuationSettings(isEnabled, numDays, byMonth, equalize);
		}
		return settings;
	}
	
	// provisioning check for continuation
	static boolean isContinuationEnabled() {
		// Every adjust method and the allowed checks depend on this flag.
		return Provisioning.getInstance().isAllowed(6917529027641606144L);
	}
	
	static boolean isContinuationPeriod(String period) {
		if ( period == null ) return false;
		return	( period.equals("day")       ||	
				  period.equals("week")      ||
				  period.equals("month")     ||
				  period.equals("quarterly") ||
				  period.equals("yearly")    );
	}
	
	// @param period - not null
	static boolean isPeriodAllowed(ContinuationSettings settings, String period) {
		// period must be non-null or this throws.
		if ( settings == null ) return false;
		
		// For DAY base - simply use adjusted continuation flag
		if ( period.equals("day") ) {	
			// Days follow the settings, longer periods are always allowed, and any other period is
			// refused.
			return settings.isEnableAdjustment();			  
		}
		// For all other - enable continuation
		if ( period.equals("week")      ||
			 period.equals("month")     ||
			 period.equals("quarterly") ||
			 period.equals("yearly")    ) {			
			return true;			
		}
		return false;
	}

	
	// @param properties - not null
	// @param period     - not null
	static boolean isPeriodAllowedFor(ContinuationSettings2 properties, String period) {
		return isPeriodAllowed(ContinuationUtils.fromProperties(properties), period);
	}	
	
	/**
	 *  @param instr  instrument contract to be checked;
	 *                if it has a pair contract, the pair is checked
	 */	
	static boolean isContinuationAllowed(Contract instr, String period) {
		try {			
			if (instr == null || period == null) return false;
			// quick check if continuation is enabled and the period is supported
	        if (!isContinuationEnabled() || !isContinuationPeriod(period)) return false;			        
			ContractFactory factory = ContractFactory.getInstance();
			// The pair contract, when present, replaces the contract before the type checks.
			if (factory.isRolling(instr)) {
				instr = factory.toNearestExpiry(instr);
			}
	        
	        // A formula instrument is allowed only if every leg is allowed. Legs are checked
	        // through this method, so nested formulas recurse.
	        if (instr instanceof FormulaInstrument) {
	        	return isSpreadContinuationAllowed((FormulaInstrument) instr, period);
	        } else {
				// simply allow continuation for anything but SPOT or FX
				if (factory.isSpot(instr) || factory.isRate(instr)) { 
					// Spot and forex never allow continuation. Any exception gives false.
					return false;
				} else {
					return true;
				}
	        }	        
		} catch (Throwable t) {
	        ErrorReporter.report(t,ContinuationUtils.class,"ContinuationUtils - isContinuationAllowed");
		}
		return false;
	}
	
	// @param symbol - not-null
	// @param period - not-null
	static boolean isSymbolContinuationAllowed(String symbol, String period) {
		if (symbol == null || period == null) return false;
		// quick check if continuation is enabled and the period is supported
        if (!isContinuationEnabled() || !isContinuationPeriod(period)) return false;
		return isContinuationAllowed(ContractFactory.getInstance().findContract(symbol),period);
	}
	
	/**
	 * @param spread - not null
	 * @param period - not-null
	 * @return - true if continuation is allowed for ALL legs of the spread; false otherwise
	 */
	static boolean isSpreadContinuationAllowed(FormulaInstrument spread, String period) {
		if (spread == null || period == null) return false;
		// quick check if continuation is enabled and the period is supported
        if (!isContinuationEnabled() || !isContinuationPeriod(period)) return false;		
			
		// A spread with no legs passes.
		for ( Contract leg:(Iterable<Contract>) spread.getOrderedLegs() ) {
			if ( !isContinuationAllowed(leg,period) ) return false;
		}
		// Reached here - no leg failed the test
		return true;
	}
	
	/**
	 * properties must be non-null. These keys must stay the same as in storeContinuationSettings.
	 */
	static void applyPeriodDefaults(ContinuationSettings2 properties, String period, InstrumentType type) {
		if (period == null || type == null) return ;
		// Same-symbol formulas and strategies are never adjusted, whatever the period.
		if ((type.equals(InstrumentType.SAME_SYMBOL_FORMULA) || 		  
			 type.equals(InstrumentType.SAME_SYMBOL_STRATEGY) || 	  
			 type.equals(InstrumentType.PACKED_STRATEGY)) 		  && 
			 (period.equals("day")       || 		  			  
			  period.equals("week")      || 		  			  
			  period.equals("month")     || 		  			  
			  period.equals("quarterly") || 				  
			  period.equals("yearly")    )				       ) {			
			// NEVER adjust same symbol series/spread instruments 
			properties.setFlag("Adjusted Continuation", false);
			properties.setFlag("Adjusted: By same month", false);
			properties.setFlag("Adjusted: Equalize closes", false);
			properties.setCount("Adjusted: Nr days", 0);
			return;
		}
   		if (period.equals("day")) {
   			// ( NO adjustments )
   			properties.setFlag("Adjusted Continuation", false);
   			properties.setFlag("Adjusted: By same month", false);
			properties.setFlag("Adjusted: Equalize closes", false);
			properties.setCount("Adjusted: Nr days", 0);
		}
		// Periods outside day, week, month, quarterly and yearly leave properties untouched.
		if (period.equals("week")      || 
			period.equals("month")     ||
			period.equals("quarterly") ||
			period.equals("yearly")    ) {	        
			properties.setFlag("Adjusted Continuation", true);
			properties.setFlag("Adjusted: By same month", false);
			properties.setFlag("Adjusted: Equalize closes", false);
			properties.setCount("Adjusted: Nr days", 0);
		}
	}
	
	static void storeContinuationSettings(ContinuationSettings2 properties, ContinuationSettings settings) {
		if ( properties == null || settings == null ) return;
		
		properties.setFlag("Adjusted Continuation", settings.isEnableAdjustment());
		properties.setFlag("Adjusted: By same month", settings.isAdjustByMonth());
		properties.setFlag("Adjusted: Equalize closes", settings.isEqualizeCloses());
		properties.setCount("Adjusted: Nr days", settings.getAdjustDays());		
	}		
	

	/**
	 * A null or unknown period gives disabled settings with 0 days.
	 */
	static ContinuationSettings parsePeriod(String period) {
		boolean isEnabled = false;
		boolean byMonth   = false;
		boolean equalize  = false;
		int     numDays   = 0;	
		
		if ( period != null ) {
			// reset
	   		if ( period.equals("week")      || 
    			 period.equals("month")     ||
    			 period.equals("quarterly") ||
    			 period.equals("yearly")    ) {
	   			isEnabled = true;
	   			byMonth   = false;
	   			numDays   = 0;
	   			equalize  = false;
				
	   		} else
	   		if ( period.equals("day") ) {
	   			isEnabled = false;
	   			byMonth   = false;
	   			numDays   = 0;
	   			equalize  = false;
	   		}
		}
		
		return new ContinuationSettings(isEnabled, numDays, byMonth, equalize);
	}
	
	static ContinuationSettings specForFormula(String period, InstrumentType type) {
		boolean isEnabled = false;
		boolean byMonth   = false;
		boolean equalize  = false;
		int     numDays   = 0;		
		
   		// Both values must be set; otherwise the result is disabled.
   		if ( period == null || type == null ) return new ContinuationSettings(isEnabled, numDays, byMonth, equalize);
   		
		// Same-symbol types are always disabled. All other types get plain continuation for week,
		// month, quarterly and yearly, and stay disabled for "day" or any other period.
		if ((type.equals(InstrumentType.SAME_SYMBOL_FORMULA) || 		  
			 type.equals(InstrumentType.SAME_SYMBOL_STRATEGY) || 	  
			 type.equals(InstrumentType.PACKED_STRATEGY)) 		  && 
			 (period.equals("day")       || 		  			  
			  period.equals("week")      || 		  			  
			  period.equals("month")     || 		  			  
			  period.equals("quarterly") || 				  
			  period.equals("yearly")    )				       ) {			
			// NEVER adjust same symbol series/spread instruments
	   		// ( NO adjustments )
			isEnabled = false;
			byMonth   = false;
			numDays   = 0;
			equalize  = false;
			
		} else 
		if ((type.equals(InstrumentType.DIFFERENT_SYMBOL_FORMULA) || 
			 type.equals(InstrumentType.DIFFERENT_SYMBOL_STRATEGY))) { 
			// reset
	   		if ( period.equals("week")      || 
    			 period.equals("month")     ||
    			 period.equals("quarterly") ||
    			 period.equals("yearly")    ) {
	   			isEnabled = true;
	   			byMonth   = false;
	   			numDays   = 0;
				equalize  = false;        
	        }
	   		
	   		if ( period.equals("day") ) {
	   			isEnabled = false;
	   			byMonth   = false;
	   			numDays   = 0;
				equalize  = false;        
	        }
		} else {
			// reset
	   		if ( period.equals("week")      || 
    			 period.equals("month")     ||
    			 period.equals("quarterly") ||
    			 period.equals("yearly")    ) {
				isEnabled = true;
	   			byMonth   = false;
	   			numDays   = 0;
	   			equalize  = false;
	   		}
		}
				
		return new ContinuationSettings(isEnabled, numDays, byMonth, equalize); 
	}
	
	static ContinuationSettings fromProperties(ContinuationSettings2 properties) {
		return new ContinuationSettings(properties);
	}
	
	/**
	 * Null settings give properties with nothing stored.
	 */
	static ContinuationSettings2 toProperties(ContinuationSettings settings) {
		ContinuationSettings2 properties = new ContinuationSettings2();
		storeContinuationSettings(properties, settings);
		return properties;
	}
	
	/**
	 * The default is disabled, 0 days, no by-month and no equalize.
	 */
	static ContinuationSettings defaultContinuation() {
		return new ContinuationSettings(false, 0, false, false);
	}
}
