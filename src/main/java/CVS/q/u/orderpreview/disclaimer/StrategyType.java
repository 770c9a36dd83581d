/*
 * Lists the two answers to whether the transaction is a strategy combination, each with a code
 * equal to its constant name. fromCode and toString convert between codes and values.
 */
package CVS.q.u.orderpreview.disclaimer;

public enum StrategyType {

    A_STRATEGY_COMBINATION("A_STRATEGY_COMBINATION"),
    NOT_A_STRATEGY_COMBINATION("NOT_A_STRATEGY_COMBINATION");

    private String code;

    /**
     * Get the enum from a code.
     *
     * @param code
     * @return StrategyType
     */
    public static StrategyType fromCode(String code) {
        // A null or unmatched code yields null rather than an exception;
        // fromCode("NOT_A_STRATEGY_COMBINATION") returns NOT_A_STRATEGY_COMBINATION.
        StrategyType returnValue = null;
        if (code != null) {
            StrategyType[] enumArray = StrategyType.values();
            for (int ii = 0; ii < enumArray.length; ii++) {
                StrategyType compareValue = enumArray[ii];
                if (compareValue.code.equals(code)) {
                    returnValue = compareValue;
                    break;
                }
            }
        }
        return returnValue;
    }

    private StrategyType(String code) {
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
