/*
 * Success result carrying the number and name of an identified account, with the fixed message
 * "Account identified".
 */
package CVS.marketmaker.orders;

import CVS.marketmaking.schedule.SuccessResult;

public class AccountIdentifiedEvent extends SuccessResult {
    private String accountNumber;
    private String accountName;

    public AccountIdentifiedEvent(String accountNumber, String accountName) {
        super("Account identified");
        this.accountNumber = accountNumber;
        this.accountName = accountName;
    }
}
