package CVS.quotes;

/**
 * onUpdated receives the previous change data and the new one together.
 */
public interface DepthListener
{
  void onStarted(MarketDepthFeed feed, QuoteChange data);

  void onStopped(MarketDepthFeed feed, QuoteChange data);

  void onError(MarketDepthFeed feed, QuoteChange data);

  void onUpdated(MarketDepthFeed feed, QuoteChange old, QuoteChange data);
}
