/*
 * Pairs a StockInstrument with a display label for NamedSource users; getId returns that label,
 * not the bare id.
 */
package CVS.A.stock;

import CVS.contract.StockInstrument;
import CVS.quotes.NamedSource;

/**
 * Encapsulates the details of a stock instrument
 */
class SymbolEntry implements NamedSource
{
  private StockInstrument symbol;
  private String label;

  /** Constructor */
  SymbolEntry(StockInstrument symbol, String id, String exchangeTitle)
  {
    this.symbol = symbol;

    String exchangeLabel = "";
    // A null or blank exchange title adds nothing, so id X with title Y gives "X (Y)", and with no
    // title just "X".
    if(exchangeTitle != null && !exchangeTitle.isBlank())
      exchangeLabel = " (" + exchangeTitle + ")";
    label = id + exchangeLabel;
  }

  //NamedSource implementation
  @Override
  public String getId()
  {
    return label;
  }

  @Override
  public StockInstrument getSource()
  {
    return symbol;
  }
}
