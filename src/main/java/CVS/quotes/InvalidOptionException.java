/*
 * Signals that validateOption found no replacement for an option without a timestamp; the owner
 * must be non-null.
 */
package CVS.quotes;

import CVS.contract.ContractDetails;

class InvalidOptionException extends Exception {
  private ContractDetails options;
  final UnderlyingResolver owner; /** @link aggregation*/

  public InvalidOptionException(UnderlyingResolver owner, ContractDetails options) {
    super();

    if (owner == null) throw new NullPointerException();

    this.owner = owner;
    this.options = options;
  }
}
