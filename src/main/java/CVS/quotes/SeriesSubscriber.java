package CVS.quotes;

import CVS.collections.ObjectListView;

/**
 * Adds or removes interest in a list of instruments for one BidAskMode.
 */
public interface SeriesSubscriber
{
  /**
   * Method subscribe
   *
   * @param instruments
   * @param pool
   */
  public void subscribe(ObjectListView instruments, BidAskMode pool);

  /**
   * Method unsubscribe
   *
   * @param instruments
   * @param pool
   */
  public void unsubscribe(ObjectListView instruments, BidAskMode pool);
}
