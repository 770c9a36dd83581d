/*
 * Quote fields, each carrying a short code that toString returns, so logging and string
 * concatenation show the code: "updated: " plus LAST prints "updated: LS". name() still returns
 * the constant name.
 */
package CVS.excel.rtd;

public enum QuoteField {
    ASK("AK"),
    ASK_SIZE("ASZ"),
    BID("BD"),
    BID_SIZE("BSZ"),
    HIGH("HG"),
    LAST("LS"),
    LAST_SIZE("LSZ"),
    LAST_TS("LTS"),
    LOW("LW"),
    NET_CHANGE("NC"),
    OPEN("OP"),
    CLOSE("CL"),
    PREV_SETTLEMENT("PS"),
    SETTLEMENT("ST"),
    OPEN_INTEREST("OI"),
    VOLUME("VL"),
    TIMESTAMP("TS"),
    EXP_DATE("EXP");
    
    private String code;

    private QuoteField(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return this.code;
    }
}
