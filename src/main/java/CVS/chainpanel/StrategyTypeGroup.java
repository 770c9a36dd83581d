/*
 * Collects the strategies that share one strategy type. StrategyTypesSplitter creates the groups
 * and adds their items, while callers read the type and a view of the items.
 */
package CVS.chainpanel;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;

import java.util.Objects;

public class StrategyTypeGroup {

  private StrategyType type;
  private ObjectList items;


  StrategyTypeGroup(StrategyTypesSplitter splitter, StrategyType type) {
    super();
    Objects.requireNonNull(splitter);
    this.type = type;
    this.items = new ObjectList();
  }


  /**
   * Called for each group when the splitter is released.
   */
  final void clearItems() {
    this.items.release();
  }


  public StrategyType getType() {
    return this.type;
  }


  public ObjectListView getItems() {
    return this.items.getView();
  }


  final void addItem(Strategy item) {
    this.items.add(item);
  }
}
