/*
 * Decides whether an option contract belongs to a set of underlyings and, where set, matches a
 * settlement root, a pricing code and a settings code. One constructor takes many underlyings and
 * sets no filters. The other takes one underlying plus the filters. accepts checks the cheap
 * filters first, then underlying membership, then resolves the settlement root, asking the
 * perpetual mapper when the contract carries none.
 */
package CVS.whatif;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionRoot;
import CVS.contract.YearCode;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ServerAPI;

import java.util.Iterator;

class OptionFilter implements ContractFilter
{
  private OptionRoot accountFilter;
  private FutureMonthCode sideFilter;
  private YearCode typeFilter;
  private ObjectList securities;
  
  /**
   * Every filter stays null here, so accepts only checks underlying membership and that a
   * settlement root can be resolved.
   */
  public OptionFilter(ObjectListView positions) {
    int size = positions.size();
    this.securities = new ObjectList(size);
    this.securities.addAll(positions);
  }
  
  public OptionFilter(
                      Contract underLying,
                      OptionRoot accountFilter,
                      FutureMonthCode sideFilter,
                      YearCode typeFilter) {
    // A single underlying; any filter passed as null accepts every value.
    this.securities = new ObjectList(1);
    this.securities.add(underLying);
    this.accountFilter = accountFilter;
    this.sideFilter = sideFilter;
    this.typeFilter = typeFilter;
  }
  
  public OptionRoot getAccountFilter() {
    return this.accountFilter;
  }
  
  @Override
  public boolean accepts(ContractDetails details) {
    // A null filter lets any value through; a set filter must equal the contract's value.
    if (this.sideFilter != null) {
      FutureMonthCode side = details.getContract2().getPricing();
      if (!this.sideFilter.equals(side))
        return false;
    }
    if (this.typeFilter != null) {
      YearCode type = details.getContract2().getSettings();
      if (!this.typeFilter.equals(type))
        return false;
    }
    // Membership uses equality, not identity, so an equal but distinct underlying object still
    // matches.
    if (this.securities.indexOfEqual(details.getUnderlying()) < 0)
      return false;
    OptionRoot settlement = details.getSettlement();
    // Fallback order: the chain option the contract resolves to (or the contract itself when it
    // resolves to none), then that contract's settlement, then the details of its chain entry.
    if (settlement == null) {
      // The cast assumes every ContractDetails passed in is also a Contract; if it is not, a
      // ClassCastException leaves accepts.
      Contract contract = (Contract) details;
      Contract primary = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper()
        .resolveToChainOption(contract);
      if (primary == null)
        primary = contract;
      settlement = ((ContractDetails) primary).getSettlement();
      if (settlement == null) {
        OrderCodeEntry ocs = ServerAPI.getInstance().getContractsHandler()
          .getPerpetualMapper().getChainOf(primary);
        if (ocs != null)
          settlement = ocs.getDetails();
      }
    }
    // A contract whose settlement root can't be resolved by any route is always rejected, even
    // when no account filter is set.
    if (settlement == null)
      return false;
    if (this.accountFilter != null) {
      // Compared by reference, so an equal but distinct OptionRoot is rejected.
      if (this.accountFilter != settlement)
        return false;
    }
    return true;
  }
  
  /**
   * The account filter is compared by reference. Side and type must both be null or be equal.
   * Securities are compared by size and membership, ignoring order.
   * A null or foreign argument ends in the catch and returns false.
   */
  @Override
  public boolean equals(Object obj) {
    try {
      OptionFilter filter = (OptionFilter)obj;
      if (filter.accountFilter != this.accountFilter)
        return false;
      if (filter.sideFilter == null ? this.sideFilter != null :
          !filter.sideFilter.equals(this.sideFilter))
        return false;
      if (filter.typeFilter == null ? this.typeFilter != null :
          !filter.typeFilter.equals(this.typeFilter))
        return false;
      if (filter.securities.size() != this.securities.size())
        return false;
      for (Iterator iter = this.securities.iterator(); iter.hasNext();) {
        Contract contract = (Contract)iter.next();
        if (filter.securities.indexOfEqual(contract) < 0)
          return false;
      }
      return true;
    }
    catch (Throwable thrown) {
      return false;
    }
  }
}
