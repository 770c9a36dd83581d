/*
 * Declares two constants, TRADING_MONTHS and INDEX, with no further state or behavior.
 */
package CVS.contract;

public enum ContractType2 {
    TRADING_MONTHS,
    INDEX;
}
