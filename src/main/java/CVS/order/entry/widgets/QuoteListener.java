package CVS.order.entry.widgets;

import CVS.order.entry.accounts.AccountListener;
import CVS.orderentry2.ContractProfitEngine;
import CVS.util.SwingInvoker;

import java.util.Objects;

class QuoteListener implements AccountListener
{
  final ModernPreviewContent controller;


  QuoteListener(ModernPreviewContent controller)
  {
    Objects.requireNonNull(controller);
    this.controller = controller;
  }


  /**
   * Added positions update the fields, and removed positions refresh the chart. Both are handed to
   * SwingInvoker.invokeNowOrLater.
   */
  @Override
  public void onPositionsAdded(ContractProfitEngine event)
  {
    SwingInvoker.invokeNowOrLater(new UpdateFieldsTask(this));
  }


  @Override
  public void onPositionsRemoved(ContractProfitEngine event)
  {
    SwingInvoker.invokeNowOrLater(new RefreshChartTask(this));
  }
}
