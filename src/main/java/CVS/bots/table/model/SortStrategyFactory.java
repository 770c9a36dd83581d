/*
 * Chooses a row comparator by column key: long, string and double columns get their typed
 * strategies, and any other key falls back to ordering by sort key.
 */
package CVS.bots.table.model;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ObjectComparator;

class SortStrategyFactory {
  static ObjectComparator createSortStrategy(String attribute, SortOrder3 order, BotsTableModel model) {
    ObjectComparator result;
    // attribute must not be null, since a switch on a null String throws; setSortOrder only gets
    // here with a non-null attribute. E.g. "monetary" gets DoubleSortStrategy and "commands" gets
    // the default.
    switch (attribute) {
      case "startup":
      case "id_from":
      case "id_to":
        result = new LongSortStrategy(attribute, order, model);
        break;
      case "instrument":
      case "account":
      case "chart":
      case "name":
        result = new StringSortStrategy(attribute, order, model);
        break;
      case "profit/loss":
      case "monetary":
      case "id_progress":
        result = new DoubleSortStrategy(attribute, order, model);
        break;
      default:
        result = createDefaultSortStrategy(model);
        break;
    } 
    return result;
  }

  static ObjectComparator createDefaultSortStrategy(BotsTableModel model) {
    return new DefaultSortStrategy(model);
  }
}
