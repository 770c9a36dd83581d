package CVS.contract.lookup;

import CVS.ComponentsV2.toolbar.TextAcceptor;

import java.util.Objects;

/**
 * Tells the symbol group panel which group its shortcuts bar now shows.
 */
class SymbolGroupBarListener implements TextAcceptor
{
  final SymbolGroupPanel owner;

  SymbolGroupBarListener(SymbolGroupPanel owner)
  {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void accept(String category)
  {
    this.owner.onBarChanged(category);
  }
}
