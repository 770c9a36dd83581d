/*
 * Base for a table's filter and sort logic. It listens to the table model and to the filter
 * manager, and re-runs refresh whenever either reports a change or the sort order is set. The sort
 * strategy starts as the default one and is replaced through setSortOrder. Subclasses define the
 * filters, the strategies and refresh itself.
 */
package CVS.bots.table.model;

import CVS.LifecycleObject;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.SortOrder3;
import CVS.util.ObjectComparator;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.G.filter.manager.ValueExtractor;

public abstract class TableFilterComponent extends LifecycleObject implements FilterApplyListener, ValueExtractor {
  private final TableChangeListener tableListener;
  
  private final FilterManager filterManager;
  
  private final SortableTable model;
  
  private ObjectComparator sortStrategy;
  
  private ObjectComparator defaultSortStrategy;

  public TableFilterComponent(SortableTable model) {
    // the model must be set first: the sort strategies are built from it
    this.model = model;
    this.defaultSortStrategy = createDefaultSortStrategy();
    this.sortStrategy = this.defaultSortStrategy;
    this.tableListener = new TableChangeListener(this);
    this.model.getModel().addTableModelListener(this.tableListener);
    this.filterManager = new FilterManager();
    // The manager reads row values through this component's ValueExtractor methods.
    this.filterManager.setEvaluator(this);
    this.filterManager.getFilters().addListener((FilterApplyListener) this);
    // initFilters, refresh and createDefaultSortStrategy run inside this constructor, so subclass
    // overrides run before the subclass's own fields are initialized.
    initFilters();
    refresh();
  }

  protected void release() {
    // A second release does nothing; the first unregisters both listeners and resets the manager.
    if (isReleased2())
      return; 
    this.model.getModel().removeTableModelListener(this.tableListener);
    this.filterManager.getFilters().removeListener(this);
    this.filterManager.reset();
    super.release();
  }

  protected abstract ObjectComparator createDefaultSortStrategy();

  public FilterManager getFilterManager() {
    return this.filterManager;
  }

  public void onReset() {
    // A filter reset re-runs refresh so the visible rows follow the reset filters.
    refresh();
  }

  public abstract void initFilters();

  public void setSortOrder(String attribute, SortOrder3 order) {
    boolean unsorted = ((attribute == null || order == SortOrder3.UNSORTED));
    // E.g. ("name", ASCENDING) builds a string strategy, while a null attribute or UNSORTED
    // restores the default.
    this.sortStrategy = unsorted ? this.defaultSortStrategy : createSortStrategy(attribute, order);
    refresh();
  }

  protected abstract ObjectComparator createSortStrategy(String attribute, SortOrder3 order);

  protected SortableTable getModel() {
    return this.model;
  }

  protected ObjectComparator getDefaultSortStrategy() {
    // Returns the strategy now in effect, which may be a column strategy set by setSortOrder
    // rather than the default.
    return this.sortStrategy;
  }

  public abstract void refresh();
}
