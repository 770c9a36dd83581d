/*
 * Maps firm information field identifiers to their code strings and back. toString returns the
 * code.
 */
package CVS.fix.codes;

public enum FirmInfoField {
    FULL_LEGAL_NAME_OF_FIRM("5"),
    CONTACT_NAME("9");

    private String code;

    FirmInfoField(String code) {
        this.code = code;
    }

    public String toString() {
        return code;
    }

    /**
     * Compares the code with each constant in declaration order. Null, or any code other than "5"
     * or "9", yields null.
     */
    public static FirmInfoField fromCode(String code) {
        if(code == null) {
            return null;
        } else {
            for(FirmInfoField firmInfoField : values()) {
                if (code.equals(firmInfoField.code)) {
                    return firmInfoField;
                }
            }
            return null;
        }
    }
}
