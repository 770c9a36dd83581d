package CVS.quotes;

import CVS.contract.StockInstrument;

/**
 * Instrument source with an id.
 */
public interface NamedSource {
   StockInstrument getSource();
   
   String getId();
}
