/*
 * Task that reruns BidAskChartPanel.refreshLayout, used to move that call onto the Swing event
 * thread.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.util.Objects;

class BidAskChartRefresh extends RunnableTask
{
  final BidAskChartPanel panel;

  BidAskChartRefresh(BidAskChartPanel chartPanel)
  {
    Objects.requireNonNull(chartPanel); this.panel = chartPanel;
  }

  @Override
  protected void execute()
  {
    panel.refreshLayout();
  }
}
