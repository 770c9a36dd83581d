/*
 * Carries the replacement option picked by validateOption and its cached underlying, which may be
 * null. The owner must be non-null.
 */
package CVS.quotes;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;

class OptionRedirectException extends Exception {
  private ContractDetails option;
  private Contract underlying;
  final UnderlyingResolver owner; /** @link aggregation*/

  public OptionRedirectException(UnderlyingResolver owner, ContractDetails option, Contract underlying) {
    super();

    if (owner == null) throw new NullPointerException();

    this.owner = owner;

    this.option = option;
    this.underlying = underlying;
  }

  public ContractDetails getOption() {
    return option;
  }

  public Contract getUnderlying() {
    return underlying;
  }
}
