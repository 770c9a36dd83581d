/*
 * Immutable bundle describing one bar series: the contract, resolution, window, anchor, session
 * filter and two flags. The constructor rejects a null owner but does not store it. None of the
 * other values is checked, so any reference may be null.
 */
package CVS.quotes;

import CVS.contract.Contract;

import java.util.Objects;

class DefaultSeriesRequest implements SeriesRequest
{
   private Contract instrument;
   private Resolution2 resolution;
   private WindowSpec window;
   private AnchorRule anchor;
   private SessionFilter filter;
   private boolean includeCurrent;
   private boolean reverse;

   public DefaultSeriesRequest(ChartApi owner, Contract instrument, 
         Resolution2 resolution, WindowSpec window, AnchorRule anchor, 
         SessionFilter filter, boolean includeCurrent, boolean reverse)
   {
      super();
      Objects.requireNonNull(owner);
      this.instrument = instrument;
      // If a null resolution reaches a BarComparator, that comparator orders bars purely by open
      // time.
      this.resolution = resolution;
      this.window = window;
      // If a null anchor reaches a BarComparator, that comparator anchors intraday windows at the
      // session open.
      this.anchor = anchor;
      this.filter = filter;
      this.includeCurrent = includeCurrent;
      this.reverse = reverse;
   }

   @Override
   public Contract getInstrument()
   {
      return instrument;
   }

   @Override
   public Resolution2 getResolution()
   {
      return resolution;
   }

   @Override
   public WindowSpec getWindow()
   {
      return window;
   }

   @Override
   public AnchorRule getAnchor()
   {
      return anchor;
   }

   @Override
   public SessionFilter getFilter()
   {
      return filter;
   }

   @Override
   public boolean isIncludeCurrent()
   {
      return includeCurrent;
   }

   @Override
   public boolean isReverse()
   {
      return reverse;
   }
}
