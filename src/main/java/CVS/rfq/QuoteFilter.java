/*
 * Decides whether an RFQ passes the panel's filter. It copies the allow flags from an
 * AlgoStateStore once, at construction. accepts then checks the RFQ's origin or contract kind
 * against those flags and finally defers to the workspace's selection filter. Once the filter is
 * released nothing is accepted, and both methods synchronize on this object so a check and a
 * release cannot overlap.
 */
package CVS.rfq;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.quotes.Rfq;
import CVS.quotes.RfqOrigin;
import CVS.quotes.ServiceLocator;
import CVS.util.ObjectFilter;

import java.util.Objects;

class QuoteFilter extends LifecycleObject {
  final AlgoLoadResult model;

  private boolean allowGroups;
  private boolean allowFutures;
  private boolean allowSingles;
  private boolean allowMulti;
  private boolean allowPairs;
  private boolean ownOnly;

  public QuoteFilter(AlgoLoadResult model, AlgoStateStore params) {
    super();
    Objects.requireNonNull(model);
    this.model = model;
    // The flags are copied as primitives, so later changes to params do not reach this filter.
    // params must not be null.
    allowGroups = params.allowGroups();
    allowFutures = params.allowFutures();
    allowSingles = params.allowSingles();
    allowMulti = params.allowMulti();
    allowPairs = params.allowPairs();
    ownOnly = params.ownOnly();
  }

  @Override
  public synchronized void release() {
    if (isReleased2()) return;
    super.release();
  }

  public synchronized boolean accepts(Rfq quote) {
    if (isReleased2()) return false;
    boolean result = true;
    // Own only ?
    if (ownOnly) {
      // With ownOnly set, origin alone decides, and the contract-kind and selection checks are
      // skipped.
      result = ServiceLocator.getInstance().getRfqHandler().checkRfqOrigin(quote) == RfqOrigin.CURRENTUSER;
      return result;
    }
    Contract contract = quote.getContract();
    ContractFactory contractFactory = ContractFactory.getInstance();
    // Check for allow list
    if (contractFactory.isFuture(contract)) {
      // A future is rejected when allowGroups is off, and an option, below, when allowFutures is
      // off.
      result = allowGroups;
      if (!result) return result;
    }
    if (contractFactory.isOption(contract)) {
      result = allowFutures;
      if (!result) return result;
    }
    if (contractFactory.isStrategy(contract)) {
      ObjectList candidates = new ObjectList();
      Strategy strategy = (Strategy) contract;
      candidates.addAll(strategy.getLegs());
      // onlyFutures stays true unless some leg is an option, so a strategy with no legs counts as
      // futures-only.
      boolean onlyFutures = true;
      boolean packed = contractFactory.isPackedStrategy(strategy);
      for (Contract c : (Iterable<Contract>) candidates) {
        if (contractFactory.isOption(c)) onlyFutures = false;
      }
      // A packed strategy is rejected outright without allowPairs. With allowPairs set, failing
      // the singles or multi flag no longer rejects it, and only the selection filter decides.
      if (packed) {
        result = allowPairs;
        if (!result) return result;
      }
      if (onlyFutures) {
        result = allowSingles;
        if (!result && !packed) return result;
      }
      if (!onlyFutures) {
        result = allowMulti;
        if (!result && !packed) return result;
      }
    }
    // Every earlier outcome is overwritten here: a quote that passes the kind checks is accepted
    // only if the workspace selection filter exists and accepts it.
    ObjectFilter filter = this.model.owner.workspace.getSelectionHolder().getData();
    result = filter != null ? filter.accepts(quote) : false;
    return result;
  }
}
