/*
 * Keeps the chart's time window and a toolbar control in step in both directions. pullRange copies
 * RangeModel's absolute and visible time range into the control as its limits, a span value and a
 * step equal to the visible start; it runs on construction and on every setTimeBounds. pushRange
 * reads the control back as a start plus a span and writes it to the range when the control starts
 * or stops. The updating and syncing flags stop each direction from re-entering the other, and the
 * chart repaints after each pass.
 */
package CVS.forwardcurve;

import CVS.ComponentsV2.ToolbarPanel;
import CVS.ComponentsV2.listener.TimerListener;
import CVS.LifecycleObject;

class PriceAxisSync extends LifecycleObject implements TimerListener, BoundsListener {
  
  // ================================ fields
  
  private ChartHost chart;
  private ToolbarPanel model;
  private RangeModel range;
  /**
   * True while pushRange writes to range, so a resulting setTimeBounds does not pull the same
   * values back.
   */
  private boolean updating;
  /**
   * True while pullRange writes to the control, so a callback it triggers does not push them back.
   */
  private boolean syncing;
  
  // ================================ construction
  
  public PriceAxisSync(ChartHost chart, ToolbarPanel model, RangeModel range) {
    this.chart = chart;
    this.model = model;
    this.range = range;
    range.addListener(this);
    model.addValueListener(this);
    // Listeners are added first; the control is then initialised from the current range.
    pullRange();
  }
  @Override
  public void release() {
    if (isReleased2()) return;
    model.removeValueListener(this);
    range.removeListener(this);
    model = null;
    range = null;
    chart = null;
    super.release();
  }

  // ================================ BoundsListener

  @Override
  public void setValueBounds(double absMinValue, double absMaxValue, double minValue, double maxValue) {
    // ignoré
  }
  @Override
  public void setTimeBounds(long absMinTime, long absMaxTime, long minTime, long maxTime) {
    pullRange();
  }

  // ================================ TimerListener
  
  @Override
  public void onStart(long firstSource) {
    pushRange();
  }
  @Override
  public void onStop(long lastSource) {
    pushRange();
  }
  @Override
  public void onElapsed(long elapsedSeconds) {
    // ignoré
  }
  @Override
  public void onLevel(int percent) {
    // Level changes zoom the time range directly rather than going through pushRange.
    range.zoomTime(percent);
    chart.requestRepaint();
  }
  @Override
  public void onRange(int minPercent, int maxPercent) {
    // ignoré
  }
  
  // ================================ synchronization

  private void pullRange() {
    if (updating) return;
    syncing = true;
    model.setRange(range.getAbsMinTime(),range.getAbsMaxTime());
    model.setValue(range.getMaxTime()-range.getMinTime());
    model.setStep(range.getMinTime());
    syncing = false;
    chart.requestRepaint(); //toujours
  }
  
  private void pushRange() {
    if (syncing) return;
    updating = true;
    long minTime = model.getMinValue();
    // The control's max value is read as a span: a minimum of 1000 with a max of 500 gives the
    // window 1000..1500.
    long maxTime = minTime+model.getMaxValue();
    range.setTimeRange(minTime,maxTime);
    updating = false;
    chart.requestRepaint(); //toujours
  }
  
  // ================================ END OF CLASS
}
