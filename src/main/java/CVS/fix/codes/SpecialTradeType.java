/*
 * Maps special trade kinds to code strings: block, EFP and EFR. Codes 3 to 10 are not defined.
 */
package CVS.fix.codes;

public enum SpecialTradeType {
    BLOCK("1"),
    EFP("2"),
    EFR("11");

    private String code;

    SpecialTradeType(String code) {
        this.code = code;
    }

    public String toString() {
        return code;
    }

    public boolean matchesCode(String code){
        return this.code.equals(code);
    }

    /**
     * A null code returns null at once. Otherwise each constant is tested in declaration order, so
     * "11" returns EFR and "3" returns null.
     */
    public static SpecialTradeType fromCode(String code){

        if (code==null) {
            return null;
        }

        for (SpecialTradeType specialTradeType : values()) {
            if(specialTradeType.matchesCode(code)) {
                return specialTradeType;
            }
        }

        return null;
    }
}
