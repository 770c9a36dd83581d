/*
 * Holds the positions list and the five filter values that a positions editor works from.
 * setPositions copies the given view into a list this object owns and clears every filter, so
 * setFilters has to be called after it for any filter to survive. release frees the list once.
 */
package CVS.whatif;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionRoot;
import CVS.contract.YearCode;

class EditorState extends CVS.LifecycleObject {
  /**
   * Owned copy of the positions; callers only ever get a view of it through getPositions.
   */
  private ObjectList positions;
  private Contract security;
  private OptionRoot accountFilter;
  private FutureMonthCode sideFilter;
  private YearCode typeFilter;
  private PositionResolver strategyFilter;
        
  public EditorState(PositionsEditor editor) {
    super();
    this.positions = new ObjectList(1);
  }

  @Override
  public void release() {
    // The guard turns a second release into a no-op instead of releasing the list twice.
    if (isReleased2())
      return;
    this.positions.release();
    super.release();
  }
        
  public ObjectListView getPositions() {
    return this.positions.getView();
  }
        
  public void setPositions(ObjectListView positions) {
    // Clearing first makes this a replacement rather than an append.
    this.positions.clear();
    this.positions.addAll(positions);
    // Filters set earlier belonged to the previous positions, so all five are reset to null here.
    this.security = null;
    this.accountFilter = null;
    this.sideFilter = null;
    this.typeFilter = null;
    this.strategyFilter = null;
  }
        
  public void setFilters(
                         Contract contract,
                         OptionRoot accountFilter,
                         FutureMonthCode sideFilter,
                         YearCode typeFilter,
                         PositionResolver strategyFilter ) {
    this.security = contract;
    this.accountFilter = accountFilter;
    this.sideFilter = sideFilter;
    this.typeFilter = typeFilter;
    this.strategyFilter = strategyFilter;
  }
        
  public Contract getSecurity() {
    return this.security;
  }
        
  public OptionRoot getAccountFilter() {
    return this.accountFilter;
  }
        
  public FutureMonthCode getSideFilter() {
    return this.sideFilter;
  }
        
  public YearCode getTypeFilter() {
    return this.typeFilter;
  }
        
  public PositionResolver getStrategyFilter() {
    return this.strategyFilter;
  }
}
