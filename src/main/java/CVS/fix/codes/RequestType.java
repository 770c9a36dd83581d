/*
 * Maps request kinds to code strings: new, cancel, replace, and a status request coded "101".
 */
package CVS.fix.codes;

public enum RequestType {
    NEW("0"),
    CANCEL("1"),
    REPLACE("2"),
    STATUS("101");

    private String code;

    RequestType(String code) {
        this.code = code;
    }

    public String toString() {
        return code;
    }

    /**
     * Exact, case-sensitive match on the code. For example "101" returns STATUS, and null or
     * unlisted codes return null.
     */
    public static RequestType fromCode(String code) {
        if (code == null) {
            return null;
        } else {
            for (RequestType statusRequestType : values()) {
                if (code.equals(statusRequestType.code)) {
                    return statusRequestType;
                }
            }
            return null;
        }
    }
}
