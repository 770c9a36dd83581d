/*
 * Receives start, stop, error and update events from a MarketDepthFeed with its data set; an
 * update carries both the old and the new data.
 */
package CVS.quotes;

public interface DepthListener
{
  void onStarted(MarketDepthFeed feed, DataSetFields data);

  void onStopped(MarketDepthFeed feed, DataSetFields data);

  void onError(MarketDepthFeed feed, DataSetFields data);

  void onUpdated(MarketDepthFeed feed, DataSetFields old, DataSetFields data);
}
