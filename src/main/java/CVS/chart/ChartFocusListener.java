package CVS.chart;

import java.util.Objects;

/**
 * Gives the chart frame its focus back when its window is activated, and repaints the chart when
 * new settings are installed.
 */
class ChartFocusListener implements ChartLifecycleListener
{
  final ChartFrame frame;

  ChartFocusListener(ChartFrame frame)
  {
    this.frame = Objects.requireNonNull(frame);
  }

  @Override
  public void onFrameActivated()
  {
    frame.restoreFocus();
  }

  @Override
  public void onFrameDeactivated()
  {
    // Focus moves with the window that is activated next; nothing to hand back here.
  }

  @Override
  public void onConstraintsUpdated()
  {
    frame.refreshChart();
  }
}
