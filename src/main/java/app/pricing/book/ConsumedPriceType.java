package app.pricing.book;

import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

/**
 * Enum-type providing services that define the methods to calculate the consumed price.
 * The identifiers of ConsumedPrice have short code representations
 * which can be accessed publicly.
 * 
 * @see PriceSourcePolicy
 */
public enum ConsumedPriceType {
    
    /**
     * Identifies the "Weighted Average" pricing model
     * for the consumed price.
     */
    WEIGHTED_AVERAGE("WA", "id_weighted_average"),
    
    /**
     * Identifies the "Estimated" pricing model
     * for the consumed price.
     */
    ESTIMATED("EST", "id_estimated");
    
    /**
     * The short code is the constant identifier that fromCode matches. toString is localized and
     * varies with the message bundle.
     */
    private String shortCode;
    private String idKey;
    
    private ConsumedPriceType(String shortCode, String idKey) {
        this.shortCode = shortCode;
        this.idKey = idKey;
    }
    
    /**
     * Retrieves the short code representation
     * of the ConsumedPrice identifier.
     *
     * @return the short-code of this object
     */
    public String getCode() {
        return shortCode;
    }
    
    /**
     * Retrieves the localized name representation
     * of the ConsumedPrice identifier.
     *
     * @return the localized name of this identifier
     */
    @Override
    public String toString() {
        // Looked up in the OrderEntry message bundle by idKey on every call.
        return Messages.getMessage("OrderEntry", idKey);
    }
    
    /**
     * Retrieves the ConsumedPrice identifier corresponding
     * to the specified code.
     *
     * @param code the short-code representation of an identifier
     * @return the ConsumedPrice corresponding to the specified code
     */
    public static ConsumedPriceType fromCode(String code) {
        // Matching is exact and case-sensitive. A null or unknown code returns null rather than a
        // default, so callers must handle null.
        ConsumedPriceType out = null;
        
        try {
            // Filter the current values
            ConsumedPriceType[] values = ConsumedPriceType.values();
            ConsumedPriceType value;
            
            for(int index=0; index < values.length; index++) {
                value = values[index];
                
                if(value.getCode().equals(code))
                    return value;
            }
        } catch(Throwable thr) {
            ErrorReporter.report(thr, ConsumedPriceType.class, "MM - consumed price identifier");
        }
        
        return out;
    }
    
}
