/*
 * Turns one topic string into a ChartRequest on a worker context. A request with a non-empty error
 * message is only stored through addTopic so its error can be reported, and the rest are
 * subscribed. A null request is dropped.
 */
package CVS.excel.chart;

import CVS.util.RunnableTask;

import java.util.Objects;

class TopicTask extends RunnableTask
{
  private String topic;
  final ChartManager manager;


  public TopicTask(ChartManager owner, String topic)
  {
    super();

    Objects.requireNonNull(owner);
    manager = owner;
    this.topic = topic;
  }


  @Override
  protected void execute()
  {
    ChartRequest request = ChartRequestFactory.getInstance().createRequest(this.topic);
    if(request != null)
    {
      if(request.getErrorMessage() != null && !request.getErrorMessage().equals(""))
      {
        manager.addTopic(request);
      }
      else
      {
        manager.subscribe(request);
      }
    }
  }
}
