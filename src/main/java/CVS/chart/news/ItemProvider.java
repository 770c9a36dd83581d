package CVS.chart.news;

import CVS.collections.ObjectListView;

/** The news item provider for the specific news listener. */
public interface ItemProvider {

  /**
   * Gets list of the news items.
   *
   * @return list of items.
   */
  ObjectListView getItems();
}
