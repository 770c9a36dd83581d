package CVS.chart.news;

import CVS.chart.details.NewsEventBus;
import CVS.util.ErrorReporter;

import java.util.Hashtable;

/**
 * The news API allows:
 *
 * <ul>
 * <li>Registering a listener for receiving news items.
 * <li>Scheduling a removal of the listener.
 * <li>Loading news content separately.
 * </ul>
 *
 * To get access to the API use the {@link #getInstance()} method.
 *
 * <p>The {@link NewsLog} records diagnostics of the news API.
 */
public class NewsApi2 {

  /**
   * volatile so that the double-checked creation in getInstance publishes a fully built instance
   * to other threads.
   */
  private volatile static NewsApi2 instance = null;

  /**
   * Maps each request to its one shared stream; register adds entries, unregister removes a stream
   * once it has no listeners.
   */
  private Hashtable streams = new Hashtable();
  private volatile boolean connected;
  private ChartNewsService service;
  private NewsLog log;

  /**
   * Gets instance of the News API.
   *
   * <b>Always use API by this way:</b>
   *
   * <pre>
   * NewsApi2 api = NewsApi2.getInstance();
   * ...
   * provider = api.register(key, listener);
   * ...
   * api.scheduleUnregister(key, listener);
   * ...
   * api.load(item);
   * </pre>
   *
   * @return instance of News API.
   */
  public static NewsApi2 getInstance() {
    if (instance == null) {
      synchronized (NewsApi2.class) {
        if (instance == null) {
          instance = new NewsApi2();
        }
      }
    }
    return instance;
  }

  /** Prevents instantiation of the News API from an outside class. */
  private NewsApi2() {}

  /**
   * Registers a news listener (enables receiving news items for specified request).
   *
   * @param key the request for which news are requested.
   * @param listener the listener of the news items.
   * @return provider of the news items for the request.
   */
  public ItemProvider register(NewsRequest key, ChartListener listener) {
    NewsStream stream = null;
    try {
      // The first registration creates the log and the service; the class lock lets only one
      // caller run connect.
      if (connected == false) {
        synchronized (NewsApi2.class) {
          if (connected == false) {
            connect();
            connected = true;
          }
        }
      }
      log.info("API register: " + key);
      stream = (NewsStream) streams.get(key);
      // Checked again under the streams lock so two callers for the same request share one stream.
      if (stream == null) {
        synchronized (streams) {
          stream = (NewsStream) streams.get(key);
          if (stream == null) {
            stream = new NewsStream(key, service, log);
            streams.put(key, stream);
          }
        }
      }
      // May wait while another caller initializes this stream, then hands the listener the current
      // items.
      stream.subscribe(listener);
      boolean removed;
      synchronized (streams) {
        removed = streams.get(key) != stream;
      }
      if (removed) {
        return register(key, listener);
      }
    } catch (Throwable t) {
      // Failures are reported, not thrown, so the caller can get null or a stream it is not
      // subscribed to.
      ErrorReporter.report(t, getClass(), "Chart News API - register");
    }
    return stream;
  }

  /**
   * Schedules unregistration (removal) of already registered news listener and news provider
   * associated with the listener.
   *
   * @param key the request for which news registration should be cancelled.
   * @param listener the listener that should be unregistered.
   */
  public void scheduleUnregister(NewsRequest key, ChartListener listener) {
    log.info("API schedule unregister: " + key);
    // Removal is posted to the news event bus as a task; unregister does the actual work when it
    // runs.
    NewsEventBus.getInstance().post(new UnregisterTask(this, key, listener));
  }

  final void unregister(NewsRequest key, ChartListener listener) {
    try {
      log.info("API unregister: " + key);
      NewsStream stream = (NewsStream) streams.get(key);
      if (stream != null) {
        stream.unsubscribe(listener);
        synchronized (streams) {
          if (stream.hasListeners() == false) {
            streams.remove(key);
            stream.release();
          }
        }
      } else {
        log.info("API error - stream not found for: " + key);
      }
      // Once the last stream is gone the service and log are released; the next register connects
      // again.
      if (streams.size() == 0) {
        synchronized (NewsApi2.class) {
          if (streams.size() == 0) {
            if (connected == true) {
              connected = false;
              disconnect();
            }
          }
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "Chart News API - unregister");
    }
  }

  private void connect() {
    if (log == null) log = new NewsLog();
    log.info("API connect");
    if (service == null) service = new ChartNewsService(log);
  }

  private void disconnect() {
    if (service != null) {
      service.release();
      service = null;
    }
    if (log != null) {
      log.info("API disconnect");
      log.release();
      log = null;
    }
  }

  /**
   * Loads news content for specified news item.
   *
   * @param item {@link NewsItem}.
   * @return result of the load.
   */
  public LoadResult load(NewsItem item) {
    NewsLog log = this.log;
    if (log != null) log.info("API load: " + item);
    Object result = null;
    NewsRequest key = item.getStreamKey();
    NewsStream stream = (NewsStream) streams.get(key);
    LoadResult res;
    if (stream == null) {
      // An item whose stream was already removed gets an error result rather than null.
      res = new LoadResult("Stream not available!");
    } else {
      res = stream.request(item);
    }
    if (log != null) log.info("API result: " + res);
    return res;
  }

  public NewsLog getLog() {
    if (log == null) {
      log = new NewsLog();
    }
    return log;
  }
}
