/*
 * Order component model shown as a label. Feature checks go through OrderEntryAPI using the
 * controller's current contract and selected account. refresh resizes the controller window,
 * notifies the host and updates the contingency editor's title color.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.ActionCallback;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.accounts.combo.DefaultOrderComponent;
import CVS.accounts.combo.DisplayMode2;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;

import java.util.Objects;

/**
 * Component model that is displayed as a label and checks
 * features against the selected account.
 */
class LabelCellSpec extends DefaultOrderComponent
{
  final ModernPreviewContent controller;
  
  
  LabelCellSpec(ModernPreviewContent controller)
  {
    Objects.requireNonNull(controller);
    this.controller = controller;
  }


  @Override
  public boolean supports(OrderFeature feature, OrderOrigin origin)
  {
    OrderEntryAPI api = OrderEntryAPI.getInstance();

    // The account is read on every call, so a change of selection takes effect immediately.
    AccountDescription account = this.controller.accountSelector.getSelectedAccount();
    return api.isActionAllowed(this.controller.entry.getCurrentLegSecurity(), account, feature, origin);
  }


  @Override
  public ActionCallback getPanel()
  {
    // The controller itself serves as the action callback.
    return this.controller;
  }


  @Override
  public void refresh()
  {
    this.controller.assureWindowDimension();
    this.controller.notifyHostResized();
    this.controller.contingencyEditor.updateTitleColor();
  }


  @Override
  public DisplayMode2 getDisplayMode()
  {
    return DisplayMode2.LABEL;
  }
}
