package CVS.order.entry.widgets;

import CVS.contract.ProductContract;
import CVS.order.cxlr.OrderControlSubset;
import CVS.dom.connection.CVSOrder;
import CVS.r.order.MultiLegOrder;

/**
 * Panel that creates a {@link CurrencyValueRow} as its detail panel.
 */
public class OptionRowPanel extends CancelReplacePanel
{
  /**
   * Holds no resources of its own. All construction and release goes through CancelReplacePanel.
   */
  public OptionRowPanel(OrderControlSubset subset, CVSOrder owner, MultiLegOrder entry, boolean active)
  {
    super(subset, owner, entry, active);
  }


  /**
   * Releases all model resources.
   */
  @Override
  public void dispose()
  {
    if (canClose())
      return;

    super.dispose();
  }


  /**
   * Creates the detail panel for the specified contract.
   *
   * @param instr A contract.
   */
  @Override
  protected CurrencyValueRow createDetailPanel(ProductContract instr)
  {
    // Each call builds a new CurrencyValueRow for the given contract.
    return new CurrencyValueRow(instr);
  }
}
