package CVS.options.allmonths;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;

import java.awt.Point;
import java.util.Objects;

/**
 * Ignores text drops; a dropped contract is added to the contracts of the instrument row, which
 * are then loaded.
 */
class ColumnMenuListener extends ContractDropHandler
{

  final AllMonthsPanel owner;

  ColumnMenuListener(AllMonthsPanel owner)
  {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void dropText(String text, Point source)
  {
  }

  @Override
  public void dropContract(ComponentStream stream, Point source)
  {
    owner.getInstrumentTable().addEntry(stream.lookupEntry());

    owner.getInstrumentTable().reload();

  }
}
