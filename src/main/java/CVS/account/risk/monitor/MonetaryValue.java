/*
 * Holds an amount in a currency for filter expressions, using NaN to mean blank and rounding the
 * amount to the currency's fraction digits whenever set is called. Display text comes from
 * MessageBuilder and is cached until the next set, and the hash is cached the same way. parse
 * turns display text back into a value, and getEvaluator routes comparisons to
 * MonetaryValueComparator.
 */
package CVS.account.risk.monitor;

import CVS.G.f.c.expression.EvaluatorProvider;
import CVS.G.f.c.expression.OperatorEvaluator;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.util.ErrorReporter;

/**
 * Monetary amount with its currency, usable in filter expressions.
 */
class MonetaryValue implements EvaluatorProvider {

    /**
     * Returns null when the text has no parsable amount or parsing throws; MonetaryValueComparator
     * treats null as the cue to fall back to plain number or text comparison.
     */
    public static MonetaryValue parse(String text){
    	MonetaryValue value = null;
    	
    	try{
            // A single space is exactly what MessageBuilder renders for a blank value, so it maps
            // back to the shared BLANK instance rather than a new object.
            if(" ".equals(text)){
                return BLANK;
            }
            
            double amount = Money.parseAmount(text);
            CurrencyCode currency = Money.findCurrencyByText(text);

            if(!Double.isNaN(amount)){
                value = new MonetaryValue();
                value.set(currency, amount);
            }
        }catch(Throwable t){
            ErrorReporter.report(t, MonetaryValue.class, "ARM - parse monetary value");
        }

        return value;
    }

    private static final CurrencyCode DEFAULT_CURRENCY = CurrencyCode.USD;
    /**
     * BLANK is the same object for every parse of " ", so calling set or clear on a parsed blank
     * value changes it for all holders.
     */
    private static final MonetaryValue BLANK = new MonetaryValue();

    static {
        // The null currency becomes USD inside set, so BLANK is a USD value with a NaN amount.
        BLANK.set(null, Double.NaN);
    }

    private double amount;
    private CurrencyCode currency;
    private String formatted;

    /**
     * Copy constructor.
     *
     * @param value data source for the new instance.
     */
    public MonetaryValue(final MonetaryValue value){
        if(value != null){
            amount = value.amount;
            currency = value.currency;
            formatted = value.formatted;
            // The cached hash is copied too, so the copy does not recompute it.
            hash = value.hash;
        }else{
            reset();
        }
    }

    public MonetaryValue(){
        reset();
    }

    private void reset(){
        amount = Double.NaN;
        formatted = null;
        // Starting blank in USD matches what set does for a null currency.
        currency = DEFAULT_CURRENCY;
    }

    public CurrencyCode getCurrency(){
        return currency;
    }

    public double getAmount(){
        return amount;
    }

    public void set(CurrencyCode currency, double amount){
        if(currency == null){
            currency = DEFAULT_CURRENCY;
        }

        this.currency = currency;
        // Rounding to the currency's fraction digits; with two digits, 12.3456 becomes
        // Math.round(1234.56) / 100 = 12.35, while NaN is left unchanged.
        this.amount = adjustValue(amount, currency);
        formatted = null;
        // Integer.MAX_VALUE marks the hash as stale so hashCode rebuilds it after the change.
        hash = Integer.MAX_VALUE;
    }

    private double adjustValue(double amount, CurrencyCode currency){
        try{
            if(!Double.isNaN(amount) && currency != null){
                long powerOf10 = (long)Math.pow(10, currency.getFractionDigits());
                amount = (double)Math.round(amount * powerOf10) / (double)powerOf10;
            }
        }catch(Throwable t){
            // If the currency lookup or rounding throws, the error is reported and the unrounded
            // amount is kept.
            ErrorReporter.report(t, this.getClass(), "exception for MonetaryValue.adjustValue()");
        }
        return amount;
    }
    
    public void clear(){
        set(currency, Double.NaN);
    }

    @Override
    public String toString() {
    	if(formatted == null){
    	    formatted = MessageBuilder.getInstance().format(this);
        }
    	return formatted;
    }

    @Override
    public OperatorEvaluator getEvaluator() {
        return MonetaryValueComparator.getInstance();
    }

    private int hash = Integer.MAX_VALUE;
    
    @Override
    public int hashCode(){
    	if(hash == Integer.MAX_VALUE){
	        final int prime = 31;
	        int result = 1;
	        result = prime * result + ((currency == null) ? 0 : currency.hashCode());
	        long temp;
	        // The bit pattern of the amount is hashed, matching the bit-pattern test in equals.
	        temp = Double.doubleToLongBits(amount);
	        result = prime * result + (int) (temp ^ (temp >>> 32));
	        hash = result;
    	}

        return hash;
    }

    @Override
    public boolean equals(Object obj){
        if(obj == null){
            return false;
        }else if(this == obj){
            return true;
        }else if(obj instanceof MonetaryValue){
            MonetaryValue other = (MonetaryValue)obj;
            // Comparing bit patterns makes two NaN amounts equal, so two blank values in the same
            // currency are equal, while 0.0 and -0.0 differ.
            return this.currency == other.currency
                && Double.doubleToLongBits(this.amount) == Double.doubleToLongBits(other.amount);
        }
        
        return false;
    }
}
