/*
 * Orders trade-summary rows by their "Contract" value: the text is resolved to a Contract through
 * ContractFactory, and the two contracts are compared. Strategies are compared leg by leg through
 * recursion. Plain contracts are compared by instrument name, then year, then month, then type,
 * with futures before options before the rest and options ordered by expiration timestamp. Rows
 * whose contract cannot be resolved sort after all others.
 */
package CVS.opm.tradesummary;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

/**
 * Sorts contracts in the contract column. Strategies are 
 * flattened and their component comparison is done.
 */
class ContractComparator implements ObjectComparator {

    /**
     * Returns <0 if row1 is less than row2;
     *          =0 if row1 equals row2;
     *         >0 if row1 is greater than row2;.
     */
    public int compareRows(RowData row1, RowData row2) {

        int ret = 0;
        
        try {
            Object value1 = row1.getValue("Contract");
            Object value2 = row2.getValue("Contract");
    
            ContractFactory factory = ContractFactory.getInstance();
            // A null value, or a text that findContract does not resolve, gives null, which
            // compareContracts places last.
            Contract c1 = value1 == null ? null : factory.findContract( value1.toString() ); 
            Contract c2 = value2 == null ? null : factory.findContract( value2.toString() ); 
    
            ret = compareContracts(c1, c2);
        } catch (Throwable e) {
            // Failures are reported, and the two rows are treated as equal.
            ErrorReporter.report(e, this.getClass(), "OPM - trades summary - sort");
        }
        return ret;
    }

    private int compareContracts(Contract c1, Contract c2) {
        
        int ret = 0;
        
        try {
            // Both are null
            if( c1 == null && c2 == null) {
                return 0;
            }
            // One of them is null
            if (c1 == null) {
                // Null contracts go after non-null ones, unlike null years and months below, which
                // go first.
                return 1;
            } else if (c2 == null) {
                return -1;
            }
            
            ContractFactory factory = ContractFactory.getInstance();
            boolean isStrategy1 = factory.isStrategy(c1);
            boolean isStrategy2 = factory.isStrategy(c2);
    
            // Check strategies first.
            if (isStrategy1 && isStrategy2) {
                Strategy s1 = factory.asStrategy( c1 );
                Strategy s2 = factory.asStrategy( c2 );
                
                ObjectListView legs1 = s1.getLegs();
                ObjectListView legs2 = s2.getLegs();
    
                // Legs are compared pairwise only up to the length of the shorter list, and the
                // first unequal pair decides. If all compared legs are equal, the leg counts
                // decide: two legs against three gives -1.
                for (int i = 0; i < legs1.size() && i < legs2.size(); i++) {
                    ret = this.compareContracts((Contract) legs1.get(i), (Contract) legs2.get(i));
                    if (ret != 0) {
                        return ret;
                    }
                }
                
                // Strategy with less legs is always less.
                return legs1.size() - legs2.size();    
            } else if (isStrategy1) {
                
                Strategy s1 = factory.asStrategy( c1 );
                ObjectListView legs = s1.getLegs();
                // A strategy is placed by its first leg against the plain contract. If that first
                // leg equals c2, the result here is 0, which becomes 1 so that the strategy
                // follows the contract.
                ret = this.compareContracts( (Contract) legs.first(), c2);
                
                // In case legs equal to contract, strategy is always greater.
                return ret == 0 ? 1 : ret;
            } else if (isStrategy2) {
                Strategy s2 = factory.asStrategy( c2 );
                ObjectListView legs = s2.getLegs();
                // In the mirror case, equality with the first leg becomes -1, which again puts the
                // strategy after the plain contract.
                ret = this.compareContracts( c1, (Contract) legs.first());
                
                // In case legs equal to contract, strategy is always greater.
                return ret == 0 ? -1 : ret;
            }
            
            // Sort by names
            ret = this.compareNames( c1.getInstrument(), c2.getInstrument() );
            // Instruments are told apart by name, so contracts of different instruments never
            // reach the year, month or type checks.
            if (ret != 0) {
                return ret;
            }
            // THEN sort by years.
            ret = this.compareIndexes( c1.getSettings(), c2.getSettings() );
            if (ret != 0) {
                return ret;
            }
            // THEN sort by months
            ret = this.compareCounts( c1.getPricing(), c2.getPricing() );
            if (ret != 0) {
                return ret;
            }
            
            // Then futures
            boolean isFuture1 = factory.isFuture(c1);
            // Futures come before non-futures that have the same instrument, year and month; two
            // futures fall back to their toString text.
            boolean isFuture2 = factory.isFuture(c2);
            if( isFuture1 && isFuture2 ) {
                // THEN sort by names.
                return c1.toString().compareTo( c2.toString() );
            } else if ( isFuture1 ) {
                return -1;
            } else if ( isFuture2 ) {
                return 1;
            }
            
            // Then options.
            boolean isOption1 = factory.isOption(c1);
            // Options come before contracts that are neither futures nor options. Two options
            // compare by expiration timestamp, earlier first, and by text when the expirations
            // tie.
            boolean isOption2 = factory.isOption(c2);
            if (isOption1 && isOption2) {
                // Options sorted by expiration date.
                ContractDetails o1 = factory.asOption( c1 );
                ContractDetails o2 = factory.asOption( c2 );
                long exp1 = o1.getTimestamp();
                long exp2 = o2.getTimestamp();
                if( exp1 == exp2) {
                    return c1.toString().compareTo( c2.toString() );
                } else if (exp1 < exp2) {
                    return -1;
                } else {
                    return 1;
                }
            } else if ( isOption1 ) {
                return -1;
            } else if ( isOption2 ) {
                return 1;
            }
            
            // No other differences
            ret = c1.getName().compareTo( c2.getName() );
        } catch (Throwable e) {
            // At every point where a call can throw, ret is still 0, so a failure is reported and
            // the pair is treated as equal.
            ErrorReporter.report(e, this.getClass(), "OPM - trades summary - sort");
        }
        return ret;
    }

    private int compareNames(Security sec1, Security sec2) {
        
        // In case sec1 and sec2 are the same instance.
        if( sec1 == sec2 ) {
            return 0;
        }
        // Two distinct Security instances with the same name compare equal here.
        return sec1.getName().compareTo( sec2.getName() );
    }

    private int compareIndexes(YearCode y1, YearCode y2) {
        // Both this method and compareCounts put a missing year or month before a present one and
        // then compare the numbers; for example, months 3 and 6 give -1.
        if( y1 == null && y2 == null) {
            return 0;
        }
        if (y1 == null) {
            return -1;
        } else if (y2 == null) {
            return 1;
        }
        
        int v1 = y1.getYear();
        int v2 = y2.getYear();
        
        if( v1 == v2 ) {
            return 0;
        } else if ( v1 < v2) {
            return -1;
        }
        return 1;
    }

    private int compareCounts(FutureMonthCode m1, FutureMonthCode m2) {
        
        if( m1 == null && m2 == null) {
            return 0;
        }
        if (m1 == null) {
            return -1;
        } else if (m2 == null) {
            return 1;
        }
        
        int v1 = m1.getMonthNumber();
        int v2 = m2.getMonthNumber();
        
        if( v1 == v2 ) {
            return 0;
        } else if ( v1 < v2) {
            return -1;
        }
        return 1;
    }

    /* (non-Javadoc)
     * @see CVS.util.ObjectComparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object o1, Object o2) {
        return this.compareRows( (RowData)o1, (RowData)o2); 
    }
}
