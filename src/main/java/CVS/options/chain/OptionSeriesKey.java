/*
 * Identifies an option series by expiry month and year, option root and deliverable, together with
 * the instrument it belongs to. Month and year come from the underlying contract's pricing and
 * settings when it is an InstrumentHolder, or from the tick table of an OptionPosition; otherwise
 * they are 0. matches tests another option against the series fields only, while equals also needs
 * the same instrument object. Ordering is by year, month, deliverable day and then instrument
 * root, and days to expiry and the display label are computed lazily and cached.
 */
package CVS.options.chain;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.FutureMonthCode;
import CVS.contract.InstrumentHolder;
import CVS.contract.Maturity;
import CVS.contract.OptionPosition;
import CVS.contract.OptionRoot;
import CVS.contract.YearCode;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.order.entry3.ContractUtil;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * The class <code>OptionSeriesKey</code> is used as a key for identifying an option series.
 * We use the expiration month and year, the symbol, the deliverable and the instrument.
 */
class OptionSeriesKey  implements Comparable {
    
    /**
     * Compared by identity in equals and by type and root in compareTo.
     */
    private Contract instrument;    
    /**
     * 0 means the month could not be found; buildLabel then gives an empty label.
     */
    private int month;
    private int year;
    private OptionRoot symbol;
    private Maturity deliverable;
    /**
     * Built by toString on first use.
     */
    private String label;
    /**
     * Used as the quoted contract for days to expiry.
     */
    private ContractDetails option;    
    private int daysToExpiry;
    
    /**
	 * Constructor
     * @param instrument
	 * @param option
	 */
	public OptionSeriesKey(Contract instrument, ContractDetails option) {
		this.instrument = instrument;
        this.option = option;
        this.month = monthOf(option);
		this.year = yearOf(option);
		this.symbol = symbolOf(option);
		this.deliverable = deliverableOf(option);  
        // -1 marks days to expiry as not yet computed.
        this.daysToExpiry = -1;
	}

    private int monthOf(ContractDetails option) {
        Contract underlying = option.getContract2();
        // For underlyings held as instruments, the month comes from the future month code, or 0
        // when that is null.
        if (underlying instanceof InstrumentHolder) {
            FutureMonthCode monthCode = underlying.getPricing();
            return (monthCode == null ? 0 : monthCode.getMonthNumber());
        } else if (option instanceof OptionPosition) {
            try {
            OptionPosition op = (OptionPosition)option;
            return op.getTickTable().getMonth();
            } catch (Throwable t) {
                ErrorReporter.report(t, this.getClass(), "extract month from stock option: "+option);	
                return 0;      
            }
        }
        return 0;
    }
    
    private int yearOf(ContractDetails option) {
        Contract underlying = option.getContract2();
        if (underlying instanceof InstrumentHolder) {
            YearCode yearCode = underlying.getSettings();
            return (yearCode == null ? 0 : yearCode.getYear());
        } else if (option instanceof OptionPosition) {
            try {
            OptionPosition op = (OptionPosition)option;
            return op.getTickTable().getYear();
            } catch (Throwable t) {
                ErrorReporter.report(t, this.getClass(), "extract year from stock option: "+option);	
                return 0;	            
            }
        }
        return 0;
    }
    
    private OptionRoot symbolOf(ContractDetails option) {
        // The settlement root is used as the series symbol.
        return option.getSettlement();
    }
    
    private Maturity deliverableOf(ContractDetails option) {
        // The deliverable is the series returned by ContractUtil; it may be null.
        return ContractUtil.getSeries(option);
    }
    
    public int getDaysToExpiry() {
        // Computed once from a quote snapshot. If that fails, the value stays -1 and the next call
        // tries again.
        if (this.daysToExpiry < 0) {
            try {
            this.daysToExpiry = ServiceLocator.getInstance().getQuoteHandler().snapshotQuote((Contract)this.option, BidAskMode.NO_BID_ASK).getDaysUntilClose();
            // MAX_VALUE from the snapshot is stored as 0.
            if (this.daysToExpiry == Integer.MAX_VALUE) {
                this.daysToExpiry = 0;
            }
            } catch (Throwable t) {
                ErrorReporter.report(t, this.getClass(), "determine DTE for "+this.option);
            }
        }
        return this.daysToExpiry;
    }
    
	public Contract getInstrument() {
		return this.instrument;
	}
	
    /**
     * Compares the series fields of another option but not the instrument, so options of different
     * instruments can match.
     */
    public boolean matches(ContractDetails nextOption) {
        int optionMonth = monthOf(nextOption);
        int optionYear = yearOf(nextOption);
        OptionRoot optionSymbol = symbolOf(nextOption);
        Maturity optionDeliverable = deliverableOf(nextOption);
        // The cheap int comparisons run before the symbol and deliverable checks.
        if(year != optionYear) {
            return false;
        }
        if(month != optionMonth) {
            return false;
        }
		if(equalSymbols(symbol, optionSymbol) == false) {
			return false;
		}
        if(equalDeliverables(deliverable, optionDeliverable) == false) {
			return false;
		}
		return true;
    }
	
	private boolean equalSymbols(OptionRoot symbol1, OptionRoot symbol2) {
		// Null-safe equality: two nulls are equal, and one null against a value is not.
		if (symbol1 == symbol2) {
			return true;
		}
		if (symbol1 == null || symbol2 == null) {
			return false;
		}
		return symbol1.equals(symbol2);		
	}
	
	private boolean equalDeliverables(Maturity deliverableSource1, Maturity deliverableSource2) {
		if (deliverableSource1 == deliverableSource2) {
			return true;
		}
		if (deliverableSource1 == null || deliverableSource2 == null) {
			return false;
		}
		return deliverableSource1.equals(deliverableSource2);
	}

	@Override
	public int hashCode() {
        // Uses only year and month, which equals also requires to match, so equal keys share a
        // hash. For example, year 25 and month 3 give 25 * 32 + 3 = 803.
        return (year << 5) + month;
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof OptionSeriesKey) {
			OptionSeriesKey that = (OptionSeriesKey) other;
            // The instrument must be the same object, not merely an equal one.
            return ((this.instrument == that.instrument) && (this.month == that.month) && (this.year == that.year) && equalSymbols(this.symbol, that.symbol) && equalDeliverables(this.deliverable, that.deliverable));
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        // The label is built once and kept, since the fields it uses never change after
        // construction.
        if (this.label == null) {
            this.label = buildLabel();
        }
        return this.label; 
    }
    
	private String buildLabel() {
		FutureMonthCode futureMonth = (month == 0 ? null : new FutureMonthCode(month));
		YearCode yearCode = (year == 0 ? null : new YearCode(year));
		OptionRoot productSymbol = this.symbol;
		Maturity productDeliverable = this.deliverable;
		// No label without both a month and a year.
		if (futureMonth == null || yearCode == null) {
    		return "";
		}
		StringBuilder buffer = StringBuilderPool.borrow();
		// A deliverable adds its day in front, for example "17 " before the month name.
		if (productDeliverable != null) {
			buffer.append(productDeliverable.getDay());
			buffer.append(' ');
			}
        buffer.append(futureMonth.getMonthName());    
        buffer.append(" ");
		buffer.append(yearCode.getYear());
		// The root name is appended only when there is no deliverable.
		if (productDeliverable == null && productSymbol != null) {
		buffer.append(" ");
		buffer.append(productSymbol.getName());
		} 
		String result = buffer.toString();
        // The builder goes back to the pool only after its text has been copied out.
        StringBuilderPool.recycle(buffer);
		return result;
    }
    
    @Override
    public int compareTo(Object other) {
        if (other instanceof OptionSeriesKey) {
            OptionSeriesKey that = (OptionSeriesKey)other;
            int month1 = this.month;
            int year1 = this.year;
            int month2 = that.month;
            int year2= that.year;
            // Orders by year, then month, earliest first.
            if (year1 < year2) {
                return -1;
            } else if (year1 > year2) {
                return 1;
            } else if (month1 < month2) {
                return -1;
            } else if (month1 > month2) {
                return 1;
            }
			Maturity deliverable1 = this.deliverable;
			Maturity deliverable2 = that.deliverable;
			// The deliverable day breaks ties only when both keys have one.
			if (deliverable1 != null && deliverable2 != null) {
				if (deliverable1.getDay() < deliverable2.getDay()) {
					return -1;
				} else if (deliverable1.getDay() > deliverable2.getDay()) {
					return 1;
				}				
			}
            // Keys whose instrument is not ContractDetails sort before those whose instrument is.
            if (this.instrument instanceof ContractDetails == false && that.instrument instanceof ContractDetails) {
                return -1;
            } else if (this.instrument instanceof ContractDetails && that.instrument instanceof ContractDetails == false) {
                return 1;
            } else if (this.instrument instanceof ContractDetails == false && that.instrument instanceof ContractDetails == false) {
                // Two such keys compare as equal at this point.
                return 0;
            }
            ContractDetails thisOption = (ContractDetails)this.instrument;
            ContractDetails thatOption = (ContractDetails)that.instrument;
            OptionRoot thisSymbol = thisOption.getSettlement();
            OptionRoot thatSymbol = thatOption.getSettlement();
            // Same root object, or both null, compares as equal; a null root sorts first.
            if (thisSymbol == thatSymbol) {
                return 0;                
            } else if (thisSymbol == null) {
                return -1;
            } else if (thatSymbol == null) {
                return 1;
            }
            // Otherwise roots are ordered by their string form.
            return thisSymbol.toString().compareTo(thatSymbol.toString());
        } else {
            // Anything that is not an OptionSeriesKey is rejected.
            throw new ClassCastException(this.getClass().toString());
        }
    }
}
