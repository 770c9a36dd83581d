/*
 * Deferred unregistration that NewsApi2.scheduleUnregister posts to the news event bus; when
 * executed, it calls the API's unregister with the stored request and listener.
 */
package CVS.chart.news;

import CVS.util.RunnableTask;

import java.util.Objects;

class UnregisterTask extends RunnableTask {

  private NewsRequest key;
  private ChartListener listener;
  final NewsApi2 api;

  public UnregisterTask(NewsApi2 api, NewsRequest key, ChartListener listener) {
    Objects.requireNonNull(api);
    this.api = api;
    this.key = key;
    this.listener = listener;
  }

  @Override
  public void execute() {
    api.unregister(key, listener);
  }
}
