package CVS.notification.ui;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry2.OrderList;
import CVS.dom.connection.FilledOrder;
import CVS.order.ExecutionStatus;
import CVS.order.text.OeLogger;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;
import CVS.action.Action2;

import java.util.Objects;

// marking fills does not happen in the event thread.
// put it in a separate thread, which is created by the
// window class.
class MarkFillsReportedTask extends WorkerThread{

  /**
   * The checked fills passed in by markFillsReported.
   */
  final OrderList fills;

  MarkFillsReportedTask(FillNotificationWindow parent, String name, OrderList fills){
    super(name);
    this.fills = fills;
    // The parent is null-checked but not kept.
    Objects.requireNonNull(parent);
  }

  @Override
  protected void doWork() {
    OeLogger.logger.log("Start marking fills as reported (source= New Fill Popup)");
    OrderEntryAPI api = OrderEntryAPI.getInstance();
    try {
      // A failure on one fill is reported and the loop moves on; the outer catch covers errors
      // outside the per-fill try.
      for (int i = 0; i < fills.size(); i++) {
        FilledOrder fill = (FilledOrder)fills.get(i).getPayload();
        // if it has a status, check that it is not reported
        ExecutionStatus status = fill.getStatus2();
        // Fills with no status are still marked.
        if (status!=null && status.equals(ExecutionStatus.REPORTED)){
          OeLogger.logger.log("fill: " + fill + " is already reported");
          continue;
        }
        // if we get here then just go ahead and mark the fill as reported.
        try {
          // A null or non-Boolean result from execute throws and is reported as a failure for this
          // fill.
          Action2 reportFill = OrderActionFactory.createAction(
              fill,
              new OrderEvent(
                                fill.getContract(),
                                "New Fill Popup",
                                "user action",
                                "New Fill Popup"));

          ((Boolean)api.getSession().execute(reportFill)).booleanValue();

        }
        catch (Exception e) {
          ErrorReporter.report(e, FillNotificationWindow.class);
        }

      }
    }
    catch (Exception e) {
      ErrorReporter.report(e, FillNotificationWindow.class);
    }
  }
}
