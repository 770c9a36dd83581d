/*
 * Lays out one leg contract of a pair as a horizontal row. The contract's name sits on the left,
 * and horizontal glue pushes an editable price field to the right, with 3-pixel margins at both
 * ends. The owning panel reads and writes the price through setPrice and getPrice, and attaches
 * its listener to the editor returned by getPriceField.
 */
package CVS.orderentry3;

import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;

class LegPriceRow
    extends CVS.ComponentsV2.ComponentPanel
{
   final PairPricePanel owner;
   private CVS.contract.Contract quote;
   private CVS.contract.PriceEditor priceField;

   public LegPriceRow( PairPricePanel owner, CVS.contract.Contract quote )
   {
      // A null owner is rejected when the row is constructed.
      Objects.requireNonNull( owner );
      this.owner = owner;
      this.quote = quote;

      CVS.ComponentsV2.AutoSizeLabel label = new CVS.ComponentsV2.AutoSizeLabel( quote.getName() );
      priceField = new CVS.contract.PriceEditor( "", quote.getPriceSymbol() );

      setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
      add( Box.createHorizontalStrut( 3 ) );
      add( label );
      add( Box.createHorizontalGlue() );
      add( priceField );
      add( Box.createHorizontalStrut( 3 ) );
   }

   @Override
   public void destroy()
   {
      if( canClose() )
      {
         return;
      }
      priceField.destroy();
      super.destroy();
   }

   public CVS.contract.Contract getQuote()
   {
      return quote;
   }

   public void setPrice( double price )
   {
      priceField.setValue( price );
   }

   public double getPrice()
   {
      return priceField.getValue();
   }

   public CVS.contract.PriceEditor getPriceField()
   {
      return priceField;
   }
}
