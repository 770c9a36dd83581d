/*
 * Turns MonetaryValue amounts into display text, using one Money formatter per currency that is
 * created on first use and kept in a list for the life of the shared instance. getFormatter is
 * synchronized because it both reads and grows that list and updates lastFormatter, the shortcut
 * for repeated lookups of the same currency. A blank or failed value is rendered as a single
 * space.
 */
package CVS.account.risk.monitor;

import CVS.collections.ObjectList;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.util.ErrorReporter;

/**
 * Formats monetary values using a cached formatter per currency.
 */
class MessageBuilder {

    /**
     * volatile is needed for the double-checked locking below, so other threads see a fully built
     * instance.
     */
    private static volatile MessageBuilder instance = null;

    public static MessageBuilder getInstance(){
        if(instance == null){
            synchronized(MessageBuilder.class){
                if(instance == null){
                    instance = new MessageBuilder();
                }
            }
        }

        return instance;
    }

    private ObjectList formatters;
    private Money lastFormatter;

    private MessageBuilder(){
        formatters = new ObjectList(5);
    }

    public String format(MonetaryValue amount){
        // A single space is returned for null or NaN amounts and when formatting throws;
        // MonetaryValue.parse maps this same " " back to its blank value.
        String value = " ";

        try{
    	    if(amount != null && !Double.isNaN(amount.getAmount())){
                value = getFormatter(amount.getCurrency()).format(amount.getAmount());
            }else{
                value = " ";
            }
    	}catch(Throwable t){
    		ErrorReporter.report(t, this.getClass(), "ARM - represent monetary value");
    	}

    	return value;
    }

    private synchronized Money getFormatter(CurrencyCode currency){
        Money formatter = null;

        if(currency == null){
            // A null currency falls back to USD, the same default MonetaryValue uses.
            currency = CurrencyCode.USD;
        }

        // Currencies are compared with ==, both for the cached shortcut and in the list search
        // below.
        if(lastFormatter == null || lastFormatter.getCurrency() != currency){
            //looking for the cached formatter for the given currency
            for(int i = 0; i < formatters.size(); i++){
                Money element = (Money)formatters.get(i);
                if(element.getCurrency() == currency){
                    formatter = element;
                    break;
                }
            }

            //if not found in cache, create and add the new formatter to the cache
            if(formatter == null){
                formatter = new Money(currency);
                formatters.add(formatter);
            }

            lastFormatter = formatter;
        }else{
            formatter = lastFormatter;
        }

        return formatter;
    }
}
