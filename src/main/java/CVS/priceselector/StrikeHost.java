package CVS.priceselector;

import CVS.contract.Contract;
import CVS.contract.OptionType;

/**
 * Provides information about the source of the strike and option side for the
 * order being handled.
 *
 */
public interface StrikeHost {
  /**
   * The current instrument for the order being handled by the request.
   */
  public Contract getInstrument();

  /**
   * The side of the option for the order being handled by this request.
   */
  public OptionType getOptionSide();
}
