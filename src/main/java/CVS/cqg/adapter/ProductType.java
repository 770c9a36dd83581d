/*
 * Lists product types, each with a short code and a description; toString returns the code, and
 * fromCode maps a code back to its type.
 */
package CVS.cqg.adapter;

public enum ProductType {
    /**
     * Future
     */
    FUTURE("F", "Future"),
    /**
     * Put option
     */
    OPTION_PUT("P", "Option Put"),
    /**
     * Call option
     */
    OPTION_CALL("C", "Option Call"),
    /**
     * Spread
     */
    SPREAD("SPREAD", "Spread"),
    /**
     * User-defined strategy
     */
    USER_DEFINED_STRATGEY("U", "User Defined Strategy"),
    /**
     * Cash Currency
     */
    CASH_CURRENCY("X", "Cache and Currency"),
    /**
     * Fixed Income
     */
    FIXED("T", "Fixed Income");


    ProductType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    private String description = null;
    String code;

    @Override
    public String toString() {
        return code;
    }

    /**
     * Linear search over values(); null or unknown codes give null. Example: "F" gives FUTURE, "Z"
     * gives null.
     */
    public static ProductType fromCode(String code) {
        for (ProductType type : values()) {
            if (type.code.equals(code))
                return type;
        }
        return null;
    }

    /**
     * Exact, case-sensitive comparison; a null argument gives false.
     */
    public boolean matchesCode(String code){
        if(this.code.equals(code))
            return true;
        return false;
    }
}
