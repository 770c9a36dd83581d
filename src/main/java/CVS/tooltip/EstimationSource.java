/*
 * Declares the contract for a source of an estimate: its underlying contract, its estimate text
 * layer, and quotes stored and checked per side.
 */
package CVS.tooltip;

import CVS.cache.TextLayer;
import CVS.contract.Contract;

public interface EstimationSource {

   public Contract getUnderlying();

   public TextLayer getEstimate();

   public void setQuote(final Side side, final double price);

   public boolean hasQuote(final Side side);

}
