package CVS.orderentry3;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * Links or unlinks leg B's prices to leg A's when the "Match leg prices" box is toggled.
 */
class ExpiryInfo implements CheckListener
{
   final PairPricePanel panel;

   ExpiryInfo( PairPricePanel panel )
   {
      this.panel = Objects.requireNonNull( panel );
   }

   @Override
   public void checkPerformed( String name, boolean checked )
   {
      panel.setLegBLinked( checked );
   }
}
