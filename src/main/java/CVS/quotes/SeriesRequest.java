package CVS.quotes;

import CVS.contract.Contract;

/**
 * Read-only description of a bar series: contract, resolution, window, anchor, session filter, and
 * include-current and reverse flags.
 */
public interface SeriesRequest
{
   public Contract getInstrument();

   public Resolution2 getResolution();

   public WindowSpec getWindow();

   public AnchorRule getAnchor();

   public SessionFilter getFilter();

   public boolean isIncludeCurrent();

   public boolean isReverse();
}
