/*
 * Defines the two acceptance outcomes and their wire code strings. fromCode returns the constant
 * with an exactly equal code, or null for null or unknown input, and toString gives the code back.
 */
package CVS.fix.codes;

public enum AcceptanceStatus {
    ACCEPTED("0"),
    REJECTED("5");

    private String code;

    AcceptanceStatus(String code){
        this.code=code;
    }

    public static AcceptanceStatus fromCode(String code) {
        if (code == null) {
            return null;
        }

        for (AcceptanceStatus status : values()) {
            if (status.matchesCode(code)) {
                return status;
            }
        }

        return null;
    }

    public boolean matchesCode(String code) {
        return this.code.equals(code);
    }

    public String toString() {
        return code;
    }
}
