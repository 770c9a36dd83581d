/*
 * Maps the single-digit codes "0" to "5" to kinds of account update and back. fromCode scans the
 * cached value array for an exact code match, and toString returns the code.
 */
package CVS.fix.codes;

public enum AccountUpdateType {

    ACCOUNT_DELETED("0"),
    ACCOUNT_ADDED("1"),
    ACCOUNT_UPDATED("2"),
    ACCOUNT_LINKED("3"),
    ACCOUNT_UNLINKED("4"),
    ACCOUNT_BALANCE("5"),
    ;

    private String code;

    /**
     * Cached array of all enum values, to avoid creating a new array on every lookup.
     */
    public static AccountUpdateType[] allValues = values();

    AccountUpdateType(String strCode) {
        this.code = strCode;
    }

    /**
     * An unknown code gives null, and so does a null code, because equals on a stored code is
     * false for null.
     */
    public static AccountUpdateType fromCode(String strCode){
        for(int iIter = 0; iIter < allValues.length; iIter++){
            if ( allValues[iIter].code.equals(strCode) ){
                return allValues[iIter];
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return code;
    }
}
