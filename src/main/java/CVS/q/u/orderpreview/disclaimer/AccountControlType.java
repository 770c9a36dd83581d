/*
 * Lists the two ways the declared accounts can relate to each other, each carrying a code string
 * equal to its constant name. fromCode turns a code back into a value, and toString gives the
 * code.
 */
package CVS.q.u.orderpreview.disclaimer;

public enum AccountControlType {

    ACCOUNT_DIFFERENT_OWNERS("ACCOUNT_DIFFERENT_OWNERS"),
    ACCOUNT_UNDER_SEPARATE_CONTROL("ACCOUNT_UNDER_SEPARATE_CONTROL");
    
    private String code;

    /**
     * Get the enum from a code.
     *
     * @param code
     * @return AccountControlType
     */
    public static AccountControlType fromCode(String code) {
        // Returns null for a null or unknown code. Matching is exact and case-sensitive, so
        // "account_different_owners" gives null.
        AccountControlType returnValue = null;
        if (code != null) {
            AccountControlType[] enumArray = AccountControlType.values();
            for (int ii = 0; ii < enumArray.length; ii++) {
                AccountControlType compareValue = enumArray[ii];
                if (compareValue.code.equals(code)) {
                    returnValue = compareValue;
                    break;
                }

            }
        }
        return returnValue;
    }

    private AccountControlType(String code) {
        this.code = code;
    }

    /**
     * returns the code of this value
     *
     * @return String
     */
    @Override
    public String toString() {
        return code;

    }
}
