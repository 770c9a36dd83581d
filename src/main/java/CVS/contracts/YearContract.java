/*
 * A SpreadLeg for a whole year, built from a security and a YearCode.
 */
package CVS.contracts;

import CVS.contract.Security;
import CVS.contract.YearCode;

class YearContract extends SpreadLeg {

  public YearContract(Security code, YearCode account) {
    super(code, account);
  }
}
