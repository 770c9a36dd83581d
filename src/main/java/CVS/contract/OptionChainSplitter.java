/*
 * Groups a list of options into chains keyed by underlying, second contract and the given option
 * root. A group is created the first time its key appears, and later options with that key are
 * appended to it. The groups are exposed as a list view and cleared on release. Grouping runs
 * once, in the constructor, so the result reflects only the options passed there.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

/**
 * Splitter created to group options into common chains.
 */
class OptionChainSplitter extends LifecycleObject {
  /** Split results */
  private ObjectList pending;

  /**
   * Create a new OptionChainSplitter instance.
   * 
   * @param options  options set to process
   * @param settlement  option root of the created groups
   */
  public OptionChainSplitter(final ObjectListView options, final OptionRoot settlement) {
    pending = new ObjectList(1);
    
    try {
      for (int n = 0; n < options.size(); n++) {
        ContractDetails option = (ContractDetails)options.get(n);
        
        // This is a linear search over the groups found so far. For example, three options on two
        // underlyings give two groups, and the later option on the first underlying joins the
        // first group.
        OptionChainGroup chain = findGroup(option.getUnderlying(), option.getContract2(), settlement);
        if (chain == null) chain = createGroup(option.getUnderlying(), option.getContract2(), settlement);
        
        chain.add(option);
      }
    } catch (Throwable exc) {
      ErrorReporter.report(exc, getClass(), "QCCB - option chains splitter - init");
    }
  }
  
  @Override
  public void release() {
    // A second call to release does nothing.
    if (isReleased2()) return;
    
    try {
      // Each group's item list is released before the group list itself, all while holding the
      // group list's lock.
      synchronized (pending) {
        for (int n = 0; n < pending.size(); n++) {
          OptionChainGroup chain = (OptionChainGroup)pending.get(n);
          chain.clear();
        }
        
        pending.release();
      }
    } catch (Throwable exc) {
      ErrorReporter.report(exc, getClass(), "QCCB - option chains splitter - release");
    }
    
    super.release();
  }
  
  public ObjectListView getChains() {
    return pending.getView();
  }
  
  private OptionChainGroup findGroup(final Contract underlying, final Contract market, final OptionRoot settlement) {
    OptionChainGroup match = null;
    
    for (int n = 0; n < pending.size(); n++) {
      OptionChainGroup candidate = (OptionChainGroup)pending.get(n);
      
      // The option root is compared by identity, while both contracts are compared with equals.
      if (candidate.getType() != settlement) continue;
      if (!candidate.getSecond().equals(market)) continue;
      if (!candidate.getFirst().equals(underlying)) continue;
      
      match = candidate;
      break;
    }
    
    return match;
  }
  
  private OptionChainGroup createGroup(final Contract underlying, final Contract market, final OptionRoot settlement) {
    OptionChainGroup group = new OptionChainGroup(this, underlying, market, settlement);
    pending.add(group);
  
    return group;
  }
  
}
