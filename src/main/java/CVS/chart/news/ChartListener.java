package CVS.chart.news;

import CVS.collections.ObjectListView;

/** Handler for <i>items</i> events of a registered news request. */
interface ChartListener {

  /**
   * The news items for submitted request enabled by the {@link NewsApi2#register(NewsRequest,
   * ChartListener)} method.
   *
   * @param items list of news items for the subscribed request.
   */
  void onItems(ObjectListView items);

  /**
   * The new news item for subscribed request enabled by the {@link NewsApi2#register(NewsRequest,
   * ChartListener)} method.
   *
   * @param item the news item for the subscribed request.
   */
  void onItem(NewsItem item);
}
