/*
 * Describes a position by its instrument together with month-code and year-code accessors.
 */
package CVS.ui.options;

import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.YearCode;

public interface Position2 {

  /**
   * the selected instrument
   */
  Contract getInstrument();

  FutureMonthCode getSettings();

  YearCode getMarketData();

}
