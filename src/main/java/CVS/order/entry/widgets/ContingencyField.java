package CVS.order.entry.widgets;

import CVS.contract.FxContract;

class ContingencyField extends CurrencyValueRow
{
  /**
   * Constructs a new row for the specified contract.
   *
   * @param contract A contract.
   */
  public ContingencyField(FxContract contract)
  {
    super(contract);
  }
  
  
  /**
   * Releases the resources of this component.
   */
  @Override
  public void dispose()
  {
    // Superclass resources are released only when canClose() returns false.
    if (canClose())
      return;
    
    super.dispose();
  }
}
