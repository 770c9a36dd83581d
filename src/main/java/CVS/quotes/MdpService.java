/*
 * Per-strategy contract: get, start and stop a MarketDepthFeed and a book-side data set, build
 * parameter maps from response lists, and apply returned lists.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.contract.Strategy;

import java.util.HashMap;

public interface MdpService
{
  MarketDepthFeed getFeed(Strategy source);

  HashMap buildParams(ObjectListView responseList);

  HashMap buildHealth(ObjectListView responseList);

  void applyParams(ObjectListView throwable);

  void startFeed(Strategy source);

  ObservableDataSet getBookSide(Strategy source);

  HashMap buildStatus(ObjectListView fragmentList);

  HashMap buildStats(ObjectListView responseList);

  void applyStatusUpdate(ObjectListView actionList);

  void stopFeed(Strategy source);
}
