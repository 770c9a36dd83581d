package CVS.chart.news;

import CVS.collections.ObjectListView;

import java.util.Objects;

/**
 * A news cache's registration with the news API: gives the cache the items of its request and
 * passes each new item on to the cache's listeners. Releasing it schedules the unregistration.
 */
class CacheSubscription implements ChartListener {

  final NewsCache cache;
  private final NewsRequest key;
  private ItemProvider provider;

  CacheSubscription(NewsCache cache, NewsRequest key) {
    Objects.requireNonNull(cache);
    this.cache = cache;
    this.key = key;
    this.provider = NewsApi2.getInstance().register(key, this);
  }

  ObjectListView getItems() {
    ItemProvider p = provider;
    return p == null ? null : p.getItems();
  }

  @Override
  public void onItems(ObjectListView items) {
    // The initial items are read through getItems; only items arriving later are dispatched.
  }

  @Override
  public void onItem(NewsItem item) {
    cache.dispatch(item);
  }

  void release() {
    if (provider != null) {
      provider = null;
      NewsApi2.getInstance().scheduleUnregister(key, this);
    }
  }
}
