/*
 * Adapts a ModernPreviewContent controller to OrderContext. Each call reads the order, account
 * model, current contract or status bar directly from the controller, so results follow the
 * controller's current state. canTrade limits which fields can be traded for three feed providers.
 */
package CVS.order.entry.widgets;

import CVS.contract.Contract;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry5.OrderContext;
import CVS.order.cxlr.StatusMessagePanel;
import CVS.r.order.MultiLegOrder;
import CVS.order.FeedSource;

import java.util.Objects;

class ControllerContext implements OrderContext
{
  final ModernPreviewContent controller;
  
  
  ControllerContext(ModernPreviewContent controller)
  {
    Objects.requireNonNull(controller);
    this.controller = controller;
  }


  @Override
  public MultiLegOrder getOrder()
  {
    return this.controller.entry;
  }


  @Override
  public AccountDescription getPanel()
  {
    return this.controller.getModel();
  }


  @Override
  public Contract getContract()
  {
    return this.controller.entry.getCurrentLegSecurity();
  }


  @Override
  public StatusMessagePanel getOrderInfo()
  {
    return this.controller.statusBar;
  }


  @Override
  public boolean canTrade(String key)
  {
    // Starts as true, so a null key, a null account model or any other provider allows every
    // field.
    boolean can = true;

    AccountDescription panel = this.controller.getModel();
    if ((key != null) && (panel != null))
    {
      FeedSource provider = panel.getProvider();
      // For QOR, PTS and QST_FIX only the listed keys are tradable, matched exactly and
      // case-sensitively. For example, canTrade("Strike") is true there and canTrade("Price") is
      // false.
      if ((provider == FeedSource.QOR) ||
          (provider == FeedSource.PTS) ||
          (provider == FeedSource.QST_FIX))
      {
        if ("account".equals(key) ||
            "Quantity".equals(key) ||
            "Call".equals(key) ||
            "Put".equals(key) ||
            "Strike".equals(key) ||
            "Session".equals(key) ||
            "Open_Close".equals(key))
          can = true;
        else
          can = false;
      }
    }

    return can;
  }
}
