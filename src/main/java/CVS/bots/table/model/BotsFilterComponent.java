/*
 * Connects the bot table to a FilterManager: it registers the filterable columns with their value
 * types, answers the manager's value requests per row, and rebuilds the visible rows on each
 * refresh. A refresh takes every row key, filters them, sorts the result with the current strategy
 * and hands the view back to the table. Comparators come from SortStrategyFactory.
 */
package CVS.bots.table.model;

import CVS.ComponentsV2.SortOrder3;
import CVS.algo.ui2.Translations;
import CVS.bots.table.ActionTable;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;
import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;

public abstract class BotsFilterComponent extends TableFilterComponent {
  public BotsFilterComponent(ActionTable model) {
    super(model);
  }

  public void initFilters() {
    try {
      FilterManager fm = getFilterManager();
      // Attributes are registered under translated header names; getFilterValue maps them back
      // with reverseTranslate.
      fm.addAttributeType(Translations.translateHeader("name"), ValueType.STRING);
      fm.addAttributeType(Translations.translateHeader("account"), ValueType.STRING);
      fm.addAttributeType(Translations.translateHeader("instrument"), ValueType.STRING);
      fm.addAttributeType(Translations.translateHeader("chart"), ValueType.STRING);
      fm.addAttributeType(Translations.translateHeader("profit/loss"), ValueType.PRICE);
      fm.addAttributeType(Translations.translateHeader("monetary"), ValueType.PRICE);
    } catch (Throwable e) {
      // Failures are reported, not thrown, since this runs from the superclass constructor.
      ErrorReporter.report(e, getClass(), "ABotsTableFilterComponent - updateFiltersManagerDefinitionsFromColumnsModel()");
    }
  }

  public void refresh() {
    ActionTable model = (ActionTable) getModel();
    ObjectList items = model.getTableModel().getRowKeys();
    FilterManager fm = getFilterManager();
    // Uses all keys, not only the currently shown rows, so rows hidden by an earlier filter can
    // return.
    fm.setRootNode(items);
    fm.addFilters(items);
    ObjectList filtered = fm.filter((Iterable) items);
    ObjectComparator sort = getDefaultSortStrategy();
    // A null strategy leaves the filtered order as the manager returned it.
    if (sort != null)
      Sorter.sort(filtered, sort); 
    model.addFilter(filtered.getView());
  }

  public Object getFilterValue(RowKey rowKey, String column) {
    Object result;
    String attribute = Translations.reverseTranslate(column);
    // A column with no known key gives null rather than a value.
    if (attribute == null)
      return null; 
    ActionTable table = (ActionTable) getModel();
    // Grouping matches SortStrategyFactory; e.g. "profit/loss" before any stats arrive gives
    // Double NaN, and "startup" gives -1 from the bots data model.
    switch (attribute) {
      case "instrument":
      case "account":
      case "chart":
      case "name":
        result = table.getTableModel().getStringValue(rowKey, attribute);
        break;
      case "profit/loss":
      case "monetary":
      case "id_progress":
        result = Double.valueOf(table.getTableModel().getDoubleValue(rowKey, attribute));
        break;
      case "startup":
      case "id_from":
      case "id_to":
        result = Long.valueOf(table.getTableModel().getLongValue(rowKey, attribute));
        break;
      default:
        result = table.getTableModel().getStringValue(rowKey, attribute);
        break;
    } 
    return result;
  }

  protected ObjectComparator createDefaultSortStrategy() {
    return SortStrategyFactory.createDefaultSortStrategy(((ActionTable) getModel()).getTableModel());
  }

  protected ObjectComparator createSortStrategy(String column, SortOrder3 order) {
    return SortStrategyFactory.createSortStrategy(column, order, ((ActionTable) getModel()).getTableModel());
  }

  public Object extract(Object o, String id) {
    // Called through the ValueExtractor role, since this component is the manager's evaluator; o
    // must be a RowKey.
    return getFilterValue((RowKey) o, id);
  }
}
