/*
 * Produces the rows a monitor model displays. refreshOutput takes the model's instrument list and
 * narrows it with the global filter. It then applies the column filters held in the FilterManager,
 * sorts the result and writes it back as the model's selection. Column values reach the filter
 * manager through ColumnValueResolver. The output is rebuilt on construction, on setSort and when
 * the filter list reports a reset.
 */
package CVS.content.pane.filter;

import CVS.ComponentsV2.SortOrder3;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.instruments.InstrumentLabels;
import CVS.monitor.model.MonitorDataModel;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.util.filter.manager.expression.ValueType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MonitorFilterComponent extends LifecycleObject implements FilterApplyListener {

  public static final List FILTER_COLUMNS = Collections.unmodifiableList(
      Arrays.asList("instrument description", "instrument"));

  private final FilterManager filterManager;

  final MonitorDataModel model;

  private ObjectComparator sortStrategy;

  private final GlobalFilterComponent filterComponent;

  public MonitorFilterComponent(final GlobalFilterComponent filterComponent,
      final MonitorDataModel model) {
    this.filterComponent = filterComponent;
    this.model = model;
    this.filterManager = new FilterManager();
    // The resolver reads back through this component's model, so the model must be assigned before
    // this line.
    this.filterManager.setEvaluator(new ColumnValueResolver(this));
    this.filterManager.getFilters().addListener(this);
    updateFiltersFromColumns();
    refreshOutput();
  }

  @Override
  protected void release() {

    if (isReleased2())
      return;

    // Detaches the listener before resetting the manager.
    filterManager.getFilters().removeListener(this);
    filterManager.reset();

    super.release();
  }

  /**
   * Registers the translated instrument and description headers as string attributes, then calls
   * removeFilter for the instrument header. Errors are reported rather than thrown, so the
   * constructor still reaches refreshOutput.
   */
  public void updateFiltersFromColumns() {
    try {
      String instrumentHeader = InstrumentLabels.translateHeader("instrument");
      filterManager.addAttributeType(instrumentHeader, ValueType.STRING);

      instrumentHeader = InstrumentLabels.translateHeader("instrument description");
      filterManager.addAttributeType(instrumentHeader, ValueType.STRING);

      instrumentHeader = InstrumentLabels.translateHeader("instrument");

      filterManager.removeFilter(instrumentHeader);
    }
    catch (final Throwable e) {
      ErrorReporter.report(e, getClass(),
          "MonitorFilterComponent - updateFiltersManagerDefinitionsFromColumnsModel()");
    }
  }

  public FilterManager getFilterManager() {
    return filterManager;
  }

  @Override
  public void onReset() {
    refreshOutput();
  }

  public void setSort(final String column, final SortOrder3 order) {
    // A null column or UNSORTED clears the column sort, and so does an unknown column, because the
    // factory returns null for it. refreshOutput then falls back to the global description sort.
    sortStrategy = (column == null || order == SortOrder3.UNSORTED)
        ? null : SortStrategyFactory.create(column, order, model);
    refreshOutput();
  }

  public void refreshOutput() {

    final List list = model.getInstrumentList();

    final ObjectList filtered = filterComponent.filter(list);

    // The globally filtered list is handed to the manager as both the root node and the filter
    // source before it is evaluated.
    filterManager.setRootNode(filtered);

    filterManager.addFilters(filtered);

    final ObjectList result = filterManager.filter(filtered);

    // an explicit column sort wins over the sort chosen in the global filter
    if (sortStrategy != null) {
      Sorter.sort(result, sortStrategy);
    }
    else if (filterComponent.getSortStrategy(model).isPresent()) {
      Sorter.sort(result, (ObjectComparator) filterComponent.getSortStrategy(model).get());
    }
    // The model shows the result's view as its selection.
    model.setSelection(result.getView());
  }
}
