package CVS.quotes;

/**
 * QuoteType is an enumeration of the price types a quote can designate, 
 * each with its code.
 */
public enum QuoteType { ASK("A"), BID("B"), TRADE(""), OPEN("I"), SETTLEMENT("S");
    /**
     * TRADE has an empty code, so TypedQuote adds no suffix for it.
     */
    private String code;

    QuoteType(String code) { this.code = code; }
    public String getCode() { return code; }
    }
