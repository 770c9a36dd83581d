package CVS.fix.codes;

/**
 * Used by field ExecTransType.
 */
public enum ExecTransType {
    // digital case
    EXEC_TRANS_NEW("0"),
    EXEC_TRANS_CANCEL("1"),
    EXEC_TRANS_CORRECT("2"),
    EXEC_TRANS_STATUS("3"),
    ;

    private String code;

    /**
     * Cached array of all enum values, to avoid creating a new array on every lookup.
     */
    public static ExecTransType[] allValues = values();

    ExecTransType(String strCode) {
        this.code = strCode;
    }

    public boolean matches(String strCode) {
        if (code.equals(strCode)) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return code;
    }
}
