/*
 * Failure result that keeps the account name and code that could not be found, and shows both in
 * its message.
 */
package CVS.marketmaker.orders;

import CVS.marketmaking.schedule.FailureResult;

public class AccountNotAvailableException extends FailureResult {
  private String accountName;
  private String accountCode;

  public AccountNotAvailableException(String accountName, String accountCode) {
    super("Account not available (" + accountName + ", " + accountCode + ")");
    this.accountName = accountName;
    this.accountCode = accountCode;
  }
}
