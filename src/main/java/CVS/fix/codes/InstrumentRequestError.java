/*
 * Lists the reasons an instrument request can fail, each with a code string. fromCode turns a
 * received code into the constant, matchesCode tests one constant, and toString gives the code
 * back.
 */
package CVS.fix.codes;

public enum InstrumentRequestError {
    INVALID_INSTRUMENT_REQUESTED("1"),
    INSTRUMENT_ALREADY_EXISTS("2"),
    REQUEST_TYPE_NOT_SUPPORTED("3"),
    SYSTEM_UNAVAILABLE_FOR_INSTRUMENT_CREATION("4"),
    INELIGIBLE_INSTRUMENT_GROUP("5"),
    INSTRUMENT_ID_UNAVAILABLE("6"),
    INVALID_OR_MISSING_DATA_ON_OPTION_LEG("7"),
    INVALID_OR_MISSING_DATA_ON_FUTURE_LEG("8"),
    /**
     * No constant uses code "9", so fromCode("9") falls through to null like any unknown code.
     */
    INVALID_OR_MISSING_DATA_ON_FX_LEG("10"),
    INVALID_LEG_PRICE_SPECIFIED("11"),
    INVALID_INSTRUMENT_STRUCTURE_SPECIFIED("12"),
    OTHER("99");

    private String code;

    InstrumentRequestError(String code) {
        this.code=code;
    }

    /**
     * Null is checked here because matchesCode would accept null and simply return false. Unknown
     * codes also return null, not OTHER.
     */
    public static InstrumentRequestError fromCode(String code){
        if (code==null) {
            return null;
        }

        for (InstrumentRequestError errorCode : values()) {
            if (errorCode.matchesCode(code)) {
                return errorCode;
            }
        }

        return null;
    }

    public boolean matchesCode(String code) {
        return this.code.equals(code);
    }

    public String toString(){
        return code;
    }
}
