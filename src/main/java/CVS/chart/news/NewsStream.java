/*
 * Holds one news request's item list and listeners for NewsApi2. It registers a handler with the
 * shared ChartNewsService on the first subscribe and unregisters it on release. StreamState guards
 * that setup: only the subscriber that finds IDLE runs initialize, while later ones wait for it to
 * finish. Initial items reach listeners as one batch through onItems; later items arrive singly
 * through onItem as addItem appends them.
 */
package CVS.chart.news;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class NewsStream extends LifecycleObject implements ItemProvider {

  private NewsRequest key;
  private ObjectList listeners;
  private ObjectList items;
  private volatile StreamState state;
  private ChartNewsService service;
  private StreamItemListener handler;
  private NewsLog log;

  public NewsStream(NewsRequest key, ChartNewsService service, NewsLog log) {
    this.key = key;
    this.service = service;
    this.log = log;
    items = new ObjectList();
    listeners = new ObjectList(1);
    state = StreamState.IDLE;
  }

  /**
   * The service returns its current items once. They are copied into this stream's list, reversed
   * relative to the service's order and sent to all listeners, and then the service's list is
   * released.
   */
  private void initialize() {
    handler = new StreamItemListener(this);
    ObjectList news = service.register(key, handler);
    if (news != null) {
      items.ensureCapacity(news.size());
      items.addAll(news.getView());
      items.reverse();
      notifyBatch(items.getView());
      news.release();
    }
  }

  public void release() {
    if (isReleased2()) return;
    // State moves to RELEASING before the lists are freed and the handler unregistered, and to
    // RELEASED afterwards.
    state = StreamState.RELEASING;
    listeners.release();
    items.release();
    if (service != null) {
      service.unregister(key, handler);
      service = null;
      handler = null;
    }
    super.release();
    state = StreamState.RELEASED;
    log = null;
  }

  public ObjectListView getItems() {
    return items.getView();
  }

  public boolean hasListeners() {
    return listeners.size() > 0;
  }

  /**
   * The listener is added before the state check so the initializing caller receives the batch
   * sent by initialize. A caller that finds INITIALIZING polls every millisecond until the state
   * changes, and an interrupt ends that wait early.
   */
  public void subscribe(ChartListener l) {
    listeners.add(l);
    boolean init;
    synchronized (listeners) {
      init = state == StreamState.IDLE;
      if (init) {
        state = StreamState.INITIALIZING;
      }
    }
    if (init) {
      initialize();
      state = StreamState.INITIALIZED;
    } else if (state == StreamState.INITIALIZING) {
      // waits until the stream initialized by another caller is ready
      while (state == StreamState.INITIALIZING) {
        try {
          Thread.sleep(1);
        } catch (Throwable t) {
          break;
        }
      }
    }
    // Only later subscribers get the current items here, and only once initialization has
    // completed; a wait cut short leaves them without a batch.
    if (!init && state == StreamState.INITIALIZED) {
      l.onItems(items.getView());
    }
  }

  public void unsubscribe(ChartListener l) {
    listeners.removeIdentity(l);
  }

  private void notifyBatch(ObjectListView items) {
    synchronized (listeners) {
      for (int i = 0; i < listeners.size(); i++) {
        ((ChartListener) listeners.get(i)).onItems(items);
      }
    }
  }

  private void notifyItem(NewsItem item) {
    synchronized (listeners) {
      for (int i = 0; i < listeners.size(); i++) {
        ((ChartListener) listeners.get(i)).onItem(item);
      }
    }
  }

  void addItem(NewsItem item) {
    items.add(item);
    notifyItem(item);
  }

  public LoadResult request(NewsItem item) {
    Object res = null;
    // Reads the service once into a local, since release may set the field to null at any moment.
    ChartNewsService current = service;
    if (current != null) {
      return current.load(item);
    } else {
      return new LoadResult("Service not available!");
    }
  }
}
