package CVS.order.entry.widgets;

import CVS.app.orderentry.positions.AccountListener;
import CVS.orderentry2.ContractProfitEngine;
import CVS.util.SwingUtils;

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
   * SwingUtils.invokeNowOrLater.
   */
  @Override
  public void onMarketPriceUpdated(ContractProfitEngine event)
  {
    SwingUtils.invokeNowOrLater(new UpdateFieldsTask(this));
  }


  @Override
  public void onPositionsSetUpdated(ContractProfitEngine event)
  {
    SwingUtils.invokeNowOrLater(new RefreshChartTask(this));
  }
}
