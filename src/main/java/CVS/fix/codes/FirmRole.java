/*
 * Maps the party roles a firm can play to numeric code strings. fromCode turns a received code
 * back into the role, and toString gives the code to send.
 */
package CVS.fix.codes;

public enum FirmRole {
    TAKEUP_TRADING_FIRM("96"),
    TAKEUP_CLEARING_FIRM("98"),
    ENTERING_FIRM("7"),
    CONTRA_FIRM("17"),
    CONTRA_CLEARING_FIRM("18"),
    CONTRA_TRADER("37"),
    SECONDARY_ACCOUNT_NUMBER("45"),
    CUSTOMER_ACCOUNT("24");

    private String code;

    FirmRole(String code) {
        this.code = code;
    }

    public String toString() {
        return code;
    }

    /**
     * Linear scan with exact string equality. For example "17" returns CONTRA_FIRM, while a null,
     * padded or unlisted code returns null.
     */
    public static FirmRole fromCode(String code) {
        if(code == null) {
            return null;
        } else {
            for(FirmRole firmRole : values()) {
                if (code.equals(firmRole.code)) {
                    return firmRole;
                }
            }
            return null;
        }
    }
}
