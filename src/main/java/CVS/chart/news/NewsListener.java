package CVS.chart.news;

/** NewsListener is notified whenever a new news (item) arrives. */
public interface NewsListener {

  /**
   * Specifies action to perform when a new news (item) arrives.
   *
   * @param item the news item that has been received.
   */
  void onItem(NewsItem item);
}
