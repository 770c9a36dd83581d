/*
 * Picks the comparator for a column key: string order for the two instrument columns, double order
 * for ask, bid and last, and size order for the two size columns.
 */
package CVS.content.pane.filter;

import CVS.ComponentsV2.SortOrder3;
import CVS.monitor.model.MonitorDataModel;
import CVS.util.ObjectComparator;

public class SortStrategyFactory {

  public SortStrategyFactory() {

  }

  public static ObjectComparator create(final String column,
      final SortOrder3 sortOrder, final MonitorDataModel model) {

    switch (column) {

      case "instrument": {
        return new SortStrategy(column, sortOrder, model);
      }
      case "instrument description": {
        return new SortStrategy(column, sortOrder, model);
      }
      case "ask": {
        return new DoubleSortStrategy(column, sortOrder, model);
      }
      case "bid": {
        return new DoubleSortStrategy(column, sortOrder, model);
      }
      case "last": {
        return new DoubleSortStrategy(column, sortOrder, model);
      }
      case "ask size": {
        return new LongSortStrategy(column, sortOrder, model);
      }
      case "bid size": {
        return new LongSortStrategy(column, sortOrder, model);
      }
    }

    // An unknown key returns null, which callers treat as no sort. A null column throws
    // NullPointerException from the string switch.
    return null;
  }
}
