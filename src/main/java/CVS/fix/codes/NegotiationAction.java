/*
 * Maps negotiation actions to their code strings. Codes 4 and 5 are unassigned, so they decode to
 * null.
 */
package CVS.fix.codes;

public enum NegotiationAction {
    SUBMIT("0"),
    ALLEGED("1"),
    ACCEPT("2"),
    DECLINE("3"),
    CANCEL("6");

    private String code;

    NegotiationAction(String code) {
        this.code = code;
    }

    public String toString() {
        return code;
    }

    public boolean matchesCode(String code){
        return this.code.equals(code);
    }

    /**
     * Null is rejected first, then each constant is tried in declaration order. For example "6"
     * returns CANCEL.
     */
    public static NegotiationAction fromCode(String code){

        if (code==null) {
            return null;
        }

        for (NegotiationAction negotiationAction : values()) {
            if(negotiationAction.matchesCode(code)) {
                return negotiationAction;
            }
        }

        return null;
    }
}
