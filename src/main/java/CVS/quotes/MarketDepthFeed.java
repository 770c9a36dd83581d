/*
 * Depth data-set provider that accepts DepthListeners, exposes a TimeWindow and can be halted.
 */
package CVS.quotes;

public interface MarketDepthFeed extends DataSetProvider
{
  void addListener(DepthListener listener);

  void removeListener(DepthListener listener);

  TimeWindow getThread();

  void halt();

  boolean checkFormatChanged();
}
