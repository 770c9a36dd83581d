/*
 * Identifies one option series of an underlying by month, year, expiry root and series adjustment,
 * all extracted once from the option's ContractDetails at construction. matches tests other
 * details against these fields using the same extraction, and equals also requires the very same
 * underlying object. hashCode mixes only year and month, so keys that are equal always hash alike.
 * compareTo orders keys for display lists, toString caches a month-and-year label, and getDte
 * computes days to expiry lazily from the option.
 */
package CVS.ui.options;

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

class OptionKey implements Comparable{
        
        /* private reference to object that represents the underlying
         * contract (i.e. the object onto which the options are traded
         * - either a contract or a stock). */
        private Contract underlying;
    
        /* private references to both the month and the year number
         * of the underlying contract. */
        private int month, year;
        
        /** expiry, may be null
         */
        private OptionRoot expiry;
        
        /** series of the underlying, may be null
         */
        private Maturity adjustment;
        
        /** cached display label
         */
        private String label;

        /** days left until expiry, negative until determined
         */
        private int dte;
       
        /** option details, used for the quote lookup
         */
        private ContractDetails option;
        
        /**
         * Both references are kept as given. The four series fields are extracted here and never
         * reassigned, and dte starts at -1 so that getDte computes it on the first call.
         */
        public OptionKey(Contract underlying, ContractDetails option){
            this.underlying = underlying;
            this.option = option;
            this.month = extractMonth(option);
            this.year = extractYear(option);
            this.expiry = getExpiry(option);
            this.adjustment = getAdjustment(option);
            this.dte = -1;
        }
        
        /** Returns the month number */
        private int extractMonth(ContractDetails detail){
            Contract contract;
            
            contract = detail.getContract2();
            // The month comes from the contract's pricing code for an InstrumentHolder, or from
            // the tick table when the details are an OptionPosition. Any other case, a missing
            // pricing code, or a failure while reading the tick table gives 0, which buildLabel
            // treats as unknown.
            if(contract instanceof InstrumentHolder){
                FutureMonthCode m = contract.getPricing();
                return (m == null) ? 0 : m.getMonthNumber();
            }else if(detail instanceof OptionPosition){
                try{
                    OptionPosition option = 
                            (OptionPosition) detail;
                    return option.getTickTable().getMonth();
                }catch(Throwable e){
                    ErrorReporter.report(e,getClass(),
                            "extract month from stock option: " + detail);
                    return 0;
                }
            }else{
                return 0;
            }
        }
        
        /** Returns the year number */
        private int extractYear(ContractDetails detail){
            Contract contract;
            contract = detail.getContract2();
            // Mirrors extractMonth: the settings year code for an InstrumentHolder, the tick table
            // year for an OptionPosition, and 0 otherwise or on failure.
            if(contract instanceof InstrumentHolder){
                YearCode y = contract.getSettings();
                return (y == null) ? 0 : y.getYear();
            }else if(detail instanceof OptionPosition){
                try{
                    OptionPosition option = 
                            (OptionPosition) detail;
                    return option.getTickTable().getYear();
                }catch(Throwable e){
                    ErrorReporter.report(e,getClass(),
                            "extract year from stock option: " + detail);
                    return 0;
                }
            }else{
                return 0;
            }
        }

        /** Returns the optionroot of the contract */
        private OptionRoot getExpiry(ContractDetails detail){
            return detail.getSettlement();
        }
        
        /** Returns the series of the contract.
         */
        private Maturity getAdjustment(ContractDetails detail){
            return ContractUtil.getSeries(detail);
        }
        
        /** returns the underlying contract */
        public Contract getUnderlying(){ return underlying; }
        
        /**
         * Runs the same four extractions as the constructor on detail and compares them field by
         * field. Unlike equals it ignores the underlying, so details with the same month, year,
         * expiry and series match whatever they belong to.
         */
        public boolean matches(ContractDetails detail){
            int m, y;
            OptionRoot e;
            Maturity adjustment;
            
            m = extractMonth(detail);
            y = extractYear(detail);
            e = getExpiry(detail);
            adjustment = getAdjustment(detail);
            
            if(this.year != y) return false;
            if(this.month != m) return false;
            if(!sameExpiry(this.expiry,e)) return false;
            if(!sameAdjustment(this.adjustment,adjustment)) return false;
            
            return true;
        }
        
        /**
         * Null-tolerant equality: the same reference, including two nulls, counts as equal,
         * exactly one null counts as different, and otherwise equals decides.
         */
        private boolean sameExpiry(OptionRoot be1, OptionRoot be2){
            if(be1 == be2) return true;
            if((be1 == null) || (be2 == null)) return false;
            return be1.equals(be2);
        }
        
        /**
         * Same null rules as sameExpiry, applied to series adjustments.
         */
        private boolean sameAdjustment(Maturity bb1, Maturity bb2){
            if(bb1 == bb2) return true;
            if((bb1 == null) || (bb2 == null)) return false;
            return bb1.equals(bb2);
        }
        
        public int getMonth(){ return month; }
        public int getYear(){ return year; }
            
        /**
         * Year is shifted by five bits and month is added, e.g. year 24 and month 3 give 24 * 32 +
         * 3 = 771. Expiry and adjustment are left out, so keys differing only there share a hash
         * but stay unequal.
         */
        public int hashCode(){ return (year << 5) + month; }
        
        /**
         * The underlying is compared by reference, so two keys built from distinct but equal
         * contract objects are not equal.
         */
        public boolean equals(Object o){
            if(o instanceof OptionKey){
                OptionKey ok = (OptionKey) o;
                return(
                    (this.underlying == ok.underlying) &&
                    (this.month == ok.month) &&
                    (this.year == ok.year) &&
                    sameExpiry(this.expiry,ok.expiry)
                    &&
                    sameAdjustment(this.adjustment,ok.adjustment)
                );
            }else{
                return false;
            }
        }

        /**
         * The label is built once and reused. Every field it reads is assigned only in the
         * constructor, so the cached text cannot go stale.
         */
        public String toString(){
            if(label == null)
                label = buildLabel();
            return label;
        }

        private String buildLabel(){
            FutureMonthCode m;
            YearCode y;
            OptionRoot e;
            Maturity adjustment;
            
            // A month or year of 0 is the unknown result of the extract methods and yields an
            // empty label.
            m = month == 0 ? null : new FutureMonthCode(month);
            y = year == 0 ? null : new YearCode(year);
            e = expiry;
            adjustment = this.adjustment;
            
            if((m == null) || (y == null)){
                return "";
            }else{
                StringBuilder buf;
                String s;
                
                // The builder is borrowed from a shared pool and recycled right after its text is
                // copied out. With an adjustment, the label is the adjustment day, month name and
                // year; without one, the expiry name is appended when present.
                buf = StringBuilderPool.borrow();
                
                if(adjustment != null){
                    buf.append(adjustment.getDay());
                    buf.append(' ');
                }
                buf.append(m.getMonthName());
                buf.append(" "); buf.append(y.getYear());
                if(adjustment == null && e != null){
                    buf.append(" "); buf.append(e.getName());
                }

                s = buf.toString();
                StringBuilderPool.recycle(buf);

                return s;
            }
        }

        /**
         * Keys are ordered by year, then month, then adjustment day when both keys have one. Next,
         * keys whose underlying is not a ContractDetails come first. Last, expiries are compared,
         * with null first and otherwise by their text.
         */
        public int compareTo(Object o){
            if(o instanceof OptionKey){
                OptionKey k1, k2;
                Maturity adjustment1, adjustment2;

                // get reference to other
                OptionKey other = (OptionKey) o;

                k1 = this; k2 = other;

                int m1, y1, m2, y2;

                m1 = k1.month;
                y1 = k1.year;
                m2 = k2.month;
                y2 = k2.year;

                if(y1 < y2)
                    return -1;
                else if(y1 > y2)
                    return 1;

                if(m1 < m2)
                    return -1;
                else if(m1 > m2)
                    return 1;

                adjustment1 = k1.adjustment;
                adjustment2 = k2.adjustment;

                // If either adjustment is null the day test is skipped. For two
                // non-ContractDetails underlyings, the key without an adjustment then sorts first
                // at the check below.
                if((adjustment1 != null) && (adjustment2 != null)){
                    if(adjustment1.getDay() < adjustment2.getDay())
                        return -1;
                    else if(adjustment1.getDay() > adjustment2.getDay())
                        return 1;
                }

                boolean option1, option2;

                // instanceof is false for a null underlying, so a key without an underlying counts
                // as a non-option and sorts before option underlyings.
                option1 = k1.underlying instanceof ContractDetails;
                option2 = k2.underlying instanceof ContractDetails;

                /* if k1 is not an option, then it should appear
                 * first in the sorted list. */
                if(!(option1) && option2)
                    return -1;
                else if(option1 && !(option2))
                    return 1;
                else if(!(option1) && !(option2)){
                    if((adjustment1 == null) != (adjustment2 == null))
                        return (adjustment1 == null) ? -1 : 1;
                }

                ContractDetails o1,o2;
                OptionRoot e1, e2;

                o1 = option1 ? (ContractDetails) k1.underlying : null;
                o2 = option2 ? (ContractDetails) k2.underlying : null;

                e1 = k1.expiry;
                e2 = k2.expiry;

                // Identical expiry references, both null included, compare as 0. Otherwise
                // toString texts are compared by character codes, so for example "10" sorts before
                // "9".
                if(e1 == e2){
                    return 0;
                }else if(e1 == null){
                    return -1;
                }else if(e2 == null){
                    return 1;
                }else{
                    // literal string comparison of the expiry labels
                    return e1.toString().compareTo(e2.toString());
                }

            }else{
                // Anything that is not an OptionKey, null included, raises a ClassCastException
                // carrying this class's description.
                throw (
                    new ClassCastException(
                        getClass().toString()
                    )
                );
            }
        }

        /**
         * Days to expiry are computed from the option's expiry on first use. After a failure dte
         * stays negative, so the next call tries again.
         */
        public int getDte(){
            // Any result of 0 or more is kept for the life of the key. Later calls therefore
            // return the days counted at the first successful call rather than a fresh count.
            if(dte < 0)
                try{
                    // The option details are cast to Contract. If they are not a Contract, the
                    // cast fails and is reported like any other fetch failure. The days left
                    // come from the contract's expiry; an unknown expiry counts as 0.
                    long expiry = ((Contract) option).getExpiryTime();
                    // Whole days are the truncated quotient of the milliseconds left over
                    // 86400000, one day. For example, 36 hours left gives 129600000 / 86400000 =
                    // 1, and an expiry already passed is clamped to 0.
                    dte = expiry <= 0 ? 0 : (int) Math.max(0L, (expiry - System.currentTimeMillis()) / 86400000L);

                    if(dte == Integer.MAX_VALUE)
                        dte = 0;
                }catch(Throwable e){

                    // After a reported failure the method returns -1, so in BY_DTE mode
                    // OptionKeyComparator sorts such keys before any key with known days.
                    ErrorReporter.report(e,getClass(),
                        "determine DTE for " + option);
                }
            return dte; 
        }
    } // end of class: Option Key
