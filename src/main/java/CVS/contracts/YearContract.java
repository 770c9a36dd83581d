package CVS.contracts;

import CVS.contract.BaseContract;
import CVS.contract.YearCode;

/**
 * Adds no state or behaviour to SpreadLeg; the type alone marks year legs.
 */
class YearContract extends SpreadLeg {

  public YearContract(BaseContract code, YearCode account) {
    super(code, account);
  }
}
