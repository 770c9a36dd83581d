package CVS.whatif.plotter;

import CVS.contract.Contract;

/**
 *  <b> Value function for What if plotter </b>
 */
public interface ValueFunction {

  /** What if plotter - price function */

  /**
   * Evaluate contract or position at given point.
   *
   * @param    contract            contract to evaluat.
   * @param    price               Underlying price.
   * @param    now                 priced at now
   * @return    value
   */
  public double evaluate(Contract contract, double price, int now);

}
