/*
 * Maps one-letter allocation handling codes to constants. fromCode checks each constant through
 * matches, and toString gives the letter back.
 */
package CVS.fix.codes;

public enum AllocHandlInst {
    ALLOC_HANDL_INST_AVG_PRICE_TRANS("A"),
    ALLOC_HANDL_INST_GIVE_UP("G"),
    ALLOC_HANDL_INST_SGX_MUTUAL_OFFSET("S"),
    ;

    private String code;

    AllocHandlInst(String strCode) {
        this.code = strCode;
    }

    public boolean matches(String strCode) {
        return this.code.equals(strCode);
    }

    /**
     * Null or an unknown letter gives null; matching is case-sensitive, so "a" finds nothing.
     */
    public static AllocHandlInst fromCode(String strCode) {
        if (strCode == null) {
            return null;
        }

        AllocHandlInst[] values = values();
        for (AllocHandlInst value : values) {
            if (value.matches(strCode)) {
                return value;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return code;
    }
}
