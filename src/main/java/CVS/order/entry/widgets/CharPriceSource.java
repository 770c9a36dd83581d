package CVS.order.entry.widgets;

import CVS.contract.Contract;
import CVS.text.PipLabel;

/**
 * Field that displays price information in labels created
 * from the field's mnemonic character.
 */
public class CharPriceSource extends PricedFieldBase
{
  /**
   * Constructs a new price source view using the specified contract.
   *
   * @param contract A contract.
   */
  public CharPriceSource(Contract contract)
  {
    super(contract);
  }


  @Override
  PipLabel createPrimaryView()
  {
    // Each call creates a new label from the current mnemonic, so the primary and secondary views
    // are separate instances.
    char hint = getMnemonic();
    return new PipLabel(hint);
  }


  @Override
  PipLabel createSecondaryView()
  {
    char hint = getMnemonic();
    return new PipLabel(hint);
  }
}
