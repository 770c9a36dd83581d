/*
 * Keeps the news items for one contract's instrument by creating, on start, a CacheSubscription
 * keyed by a NewsRequest for that instrument, and answers time-range queries from that
 * subscription's item list. start must come before findItems, which returns null until a
 * subscription exists. release tears down the subscription and frees the listener list, after
 * which every public method returns early. NewsListeners added here receive the items passed to
 * dispatch.
 */
package CVS.chart.news;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;

/**
 * The class keeps all the news items for single contract (instrument).
 *
 * <p>Example of usage:
 *
 * <pre>
 *
 * NewsCache cache = new NewsCache(getContract());
 * cache.start();
 * ...
 * ObjectList news = cache.findItems(long start, long end);
 * </pre>
 */
public class NewsCache extends LifecycleObject {

  private Contract source;
  private CacheSubscription subscription;
  private ObjectList listeners;

  public NewsCache(Contract source) {
    this.source = source;
    listeners = new ObjectList(1);
    subscription = null;
  }

  public void release() {
    if (isReleased2()) return;
    super.release();
    synchronized (this) {
      if (subscription != null) {
        subscription.release();
        subscription = null;
      }
    }
    listeners.release();
  }

  public void start() {
    if (isReleased2()) return;
    synchronized (this) {
      if (subscription == null) {
        NewsRequest key = new NewsRequest(source.getInstrument());
        subscription = new CacheSubscription(this, key);
      }
    }
  }

  /**
   * Finds the first index whose end time is at least start and the last whose end time is at most
   * end, then copies that inclusive slice; items must be ordered by ascending end time. For end
   * times 10, 20, 30, 40 and the range 15 to 35, it returns the items at 20 and 30. An empty list
   * or a range with no matching items gives null, not an empty list.
   */
  public ObjectList findItems(long start, long end) {
    if (isReleased2()) return null;
    if (start > end) return null;
    CacheSubscription d = subscription;
    if (d == null) return null;
    ObjectListView items = d.getItems();
    // Holding the backing list's lock keeps indexes stable while both scans and the copy run.
    synchronized (items.getList()) {
      if (items.size() == 0) return null;
      if (((NewsItem) items.first()).getEndTime() > end) return null;
      if (((NewsItem) items.last()).getEndTime() < start) return null;
      int firstResult = -1, lastResult = -1;
      for (int i = 0; i < items.size(); i++) {
        NewsItem item = (NewsItem) items.get(i);
        if (item.getEndTime() >= start) {
          firstResult = i;
          break;
        }
      }
      for (int i = items.size() - 1; i >= 0; i--) {
        NewsItem item = (NewsItem) items.get(i);
        if (item.getEndTime() <= end) {
          lastResult = i;
          break;
        }
      }
      if (firstResult < 0 || lastResult < 0 || lastResult < firstResult) {
        return null;
      }
      ObjectList result = new ObjectList(lastResult - firstResult + 1);
      for (int i = firstResult; i <= lastResult; i++) {
        result.add(((NewsItem) items.get(i)));
      }
      return result;
    }
  }

  public void addListener(NewsListener l) {
    if (isReleased2()) return;
    listeners.add(l);
  }

  public void removeListener(NewsListener l) {
    if (isReleased2()) return;
    listeners.removeIdentity(l);
  }

  void dispatch(NewsItem item) {
    synchronized (listeners) {
      // Listeners are called while the listener list's lock is held.
      for (NewsListener l : (Iterable<NewsListener>) listeners) {
        l.onItem(item);
      }
    }
  }
}
