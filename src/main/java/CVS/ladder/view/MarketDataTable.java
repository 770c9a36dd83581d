package CVS.ladder.view;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.LifecycleObject;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

/**
 * Coalesces refresh requests for a table data model: a repeating timer task checks
 * for a pending request and queues a single data-changed notification on the UI.
 */
public class MarketDataTable
extends LifecycleObject {
  private BaseTableModel tableModel;

  private boolean refreshPending;
  private ScheduledRefreshTask refreshTask;
  private UiRefreshTask uiRefreshTask;

  /* construction */

  /**
   * Creates a market data table component.
   * 
   * @param model table model
   * @param granularity delay and period of the refresh timer task
   */
  public MarketDataTable (BaseTableModel model, long granularity) {
    // With granularity 250, pending requests are checked every 250 timer units, so at most one
    // refresh is queued per period.
    this.tableModel = model;

    // create refresh tasks
    uiRefreshTask = new UiRefreshTask(this);
    refreshTask = new ScheduledRefreshTask(this);
    
    // start task
    TimerRegistry.getInstance().getGroup("MD-Disp").attachRepeating(refreshTask, granularity, granularity);
  }
  
  /**
   * Cancelling stops new checks; a refresh already queued on the UI may still run.
   */
  @Override
  public void release () {
    if (isReleased2()) return;
    
    // release task
    refreshTask.cancel();
    super.release();
  }

  /* public methods */

  /**
   * Signals the table that refresh is required. The refresh is queued on the next run
   * of the timer task.
   */
  public void scheduleRefresh () {
    refreshTask.markPending();
  }

  /* internal methods */

  final void queueUiRefresh () {
    // cancel if queued already
    if (refreshPending) return;
    
    // mark as queued and queue refresh
    refreshPending = true;
    // refreshPending keeps at most one UI task queued until fireRefresh runs.
    SwingUtils.invokeLater(uiRefreshTask);
  }

  /**
   * The mark is cleared before firing, so a request made during the notification queues another
   * refresh.
   */
  final void fireRefresh () {
    // clear queued mark
    refreshPending = false;

    // notify table that contents have changed
    tableModel.fireTableDataChanged();
  }

}
