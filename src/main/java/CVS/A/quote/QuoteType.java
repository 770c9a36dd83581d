package CVS.A.quote;

/**
 * Each constant pairs an item code with a timestamp code, which is the item code with "ts"
 * appended.
 */
public enum QuoteType {

    // Quote definitions:
    // ------------------
    LS("ls", "lsts"),
    ST("st", "stts"),
    PS("ps", "psts"),
    HG("hg", "hgts"),
    LW("lw", "lwts"),
    BD("bd", "bdts"),
    AK("ak", "akts"),
    OP("op", "opts"),
    OP1("op1", "op1ts"),
    OP2("op2", "op2ts"),
    CL("cl", "clts"),
    CL1("cl1", "cl1ts"),
    CL2("cl2", "cl2ts");

    // <editor-fold defaultstate="collapsed" desc="Public properties">

    /**
     * Quote item code
     */
    public final String code;
    /**
     * CurrencyApi.quoteRate reads the "ls", "st" and "ps" codes as literal strings, so renaming a
     * code here does not reach it.
     */
    public final String timestampCode;

    // </editor-fold>




    /**
     * Private constructor for the enum
     *
     * @param code The quote item id code
     * @param timestampCode The quote item timestamp code
     */
    private QuoteType(String code, String timestampCode) {
        this.code = code;
        this.timestampCode = timestampCode;
    }
}
