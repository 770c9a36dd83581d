package CVS.fix.codes;

public enum OrderFlag{

    ICEBERG("i"),
    AON("G"),
    QTS("q"),
    PARKED("S"),
    UNPARK_ORDER("g"),
    FUNARI("f"),
    MIT("t"),
    MARKET_LIMIT("l"), //market limited order
    UPDATE_ORDER_COMMENT("c"),
    UPDATE_ORDER_CHECK_MARK("m"),
    // trailing flag
    TRAILING("R"),
    ;

    private String code;

    /**
     * Cached array of all enum values, to avoid creating a new array on every lookup.
     */
    public static OrderFlag[] allValues = values();

    OrderFlag(String strCode){
        this.code = strCode;
    }

    public static OrderFlag fromCode(String strCode){
        for(int iIter = 0; iIter < allValues.length; iIter++){
            if ( allValues[iIter].code.equals(strCode) ){
                return allValues[iIter];
            }
        }

        return null;
    }

    public boolean matches(String strCode){
        if ( code.equals(strCode) ){
            return true;
        }

        return false;
    }

    @Override
    public String toString(){
        return code;
    }
}
