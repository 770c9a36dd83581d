/*
 * Immutable pair of an account description and the currency that ArmDataCache converts its amounts
 * into.
 */
package CVS.account.risk.monitor;

import CVS.orderentry2.AccountDescription;
import CVS.contract.CurrencyCode;

class ArmDataSpec {

  private AccountDescription source;
  private CurrencyCode timeScale;

  public ArmDataSpec(AccountDescription source, CurrencyCode timeScale) {
    this.source = source;
    this.timeScale = timeScale;
  }

  public AccountDescription getSource() {
    return source;
  }

  public CurrencyCode getTimeScale() {
    return timeScale;
  }

}
