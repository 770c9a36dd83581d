/*
 * Maps review outcomes to code strings: accepted as is, accepted with revisions, or rejected. Code
 * "5" is shared with AcceptanceStatus.REJECTED.
 */
package CVS.fix.codes;

public enum ReviewResult {
    ACCEPTED_AS_IS("1"),
    ACCEPTED_WITH_REVISIONS("2"),
    REJECTED("5");

    private String code;

    ReviewResult(String code) {
        this.code = code;
    }

    /**
     * Null is returned before the scan, and for any code that matches no constant.
     */
    public static ReviewResult fromCode(String code){
        if (code == null) {
            return null;
        }

        for (ReviewResult status : values()) {
            if (status.matchesCode(code)) {
                return status;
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
