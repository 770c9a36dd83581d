/*
 * Builds the price entry for a pair of calendar spreads: one price row per leg of each strategy in
 * two columns, plus a checkbox row for matching the two strategies' prices. One listener on the
 * spread field and on every leg field routes edits to recalculate. Recalculate keeps each
 * strategy's second leg equal to its first leg minus the spread and, while matching is on, copies
 * the edited strategy's prices to the other. Construction ends by running a PairPanelListener
 * through ThreadSupport. Release detaches the listeners and destroys the rows.
 */
package CVS.orderentry3;

import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.util.ThreadSupport;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class PairPricePanel
    extends CVS.LifecycleObject
{
   private CVS.collections.ObjectList legARows;
   private CVS.collections.ObjectList legBRows;
   private BundleContract bundleListener;
   private ExpiryInfo checkListener;
   private Strategy legA;
   private Strategy legB;
   private CVS.contract.PriceEditor spreadField;
   private CVS.ComponentsV2.ComponentPanel legAColumn;
   private CVS.ComponentsV2.ComponentPanel legBColumn;
   private CVS.ComponentsV2.ComponentPanel linkRow;
   private CVSCheckBox matchCheckbox;

   /**
    * Returns null unless both strategies are calendar spreads, so callers must check the result.
    */
   public static PairPricePanel create( Strategy legA, Strategy legB, CVS.contract.PriceEditor spreadField )
   {
      if( legA.getCategory() == StrategyType.SPREAD_CALENDAR
          &&
          legB.getCategory() == StrategyType.SPREAD_CALENDAR )
      {
         return new PairPricePanel( legA, legB, spreadField );
      }
      return null;
   }

   private PairPricePanel( Strategy legA, Strategy legB, CVS.contract.PriceEditor spreadField )
   {
      this.legA = legA;
      this.legB = legB;
      this.spreadField = spreadField;

      //Create widgets
      matchCheckbox = new CVSCheckBox( "", "Match leg prices" );
      // Matching starts on, which fits setLegBLinked(true) below.
      matchCheckbox.setSelected( true );
      checkListener = new ExpiryInfo( this );
      matchCheckbox.addCheckListener( checkListener );

      linkRow = new CVS.ComponentsV2.ComponentPanel();
      linkRow.setLayout( new BoxLayout( linkRow, BoxLayout.X_AXIS ) );
      linkRow.add( matchCheckbox );
      linkRow.add( Box.createHorizontalGlue() );
      linkRow.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

      // One row per leg, in the strategy's leg order; recalculate later needs at least two rows
      // per strategy.
      CVS.collections.ObjectListView legAPrices = legA.getLegs();

      legARows = new CVS.collections.ObjectList( legAPrices.size() );
      for ( int i = 0; i < legAPrices.size(); i++ )
      {
         CVS.contract.Contract leg = (CVS.contract.Contract)legAPrices.get( i );
         LegPriceRow row = new LegPriceRow( this, leg );
         legARows.add( row );
      }

      CVS.collections.ObjectListView legBPrices = legB.getLegs();

      legBRows = new CVS.collections.ObjectList( legBPrices.size() );
      for ( int i = 0; i < legBPrices.size(); i++ )
      {
         CVS.contract.Contract leg = (CVS.contract.Contract)legBPrices.get( i );
         LegPriceRow row = new LegPriceRow( this, leg );
         legBRows.add( row );
      }

      legAColumn = buildLegColumn( legARows.getView() );
      legBColumn = buildLegColumn( legBRows.getView() );

      // One listener instance serves the spread field and every leg field; recalculate tells them
      // apart by the source editor.
      bundleListener = new BundleContract( this );
      spreadField.addPriceListener( bundleListener );

      for ( int i = 0; i < legARows.size(); i++ )
      {
         ( (LegPriceRow)legARows.get( i ) ).getPriceField().addPriceListener( bundleListener );
      }
      for ( int i = 0; i < legBRows.size(); i++ )
      {
         ( (LegPriceRow)legBRows.get( i ) ).getPriceField().addPriceListener( bundleListener );
      }

      // The second strategy's fields start disabled and mirror the first strategy's prices.
      setLegBLinked( true );

      // Runs last because its steps use the first rows, the checkbox and recalculate, which must
      // all exist by then.
      ThreadSupport.runLargeOperation( new PairPanelListener( this ) );
   }

   @Override
   public void release()
   {
      // Repeated calls do nothing.
      if( isReleased2() )
      {
         return;
      }

      // Listeners come off every editor before the rows are destroyed and the fields are cleared.
      spreadField.removePriceListener( bundleListener );
      for ( int i = 0; i < legARows.size(); i++ )
      {
         ( (LegPriceRow)legARows.get( i ) ).getPriceField().removePriceListener( bundleListener );
      }
      for ( int i = 0; i < legBRows.size(); i++ )
      {
         ( (LegPriceRow)legBRows.get( i ) ).getPriceField().removePriceListener( bundleListener );
      }
      bundleListener = null;

      for ( int i = 0; i < legARows.size(); i++ )
      {
         ( (LegPriceRow)legARows.get( i ) ).destroy();
      }
      legARows.release();

      for ( int i = 0; i < legBRows.size(); i++ )
      {
         ( (LegPriceRow)legBRows.get( i ) ).destroy();
      }
      legBRows.release();

      matchCheckbox.removeCheckListener( checkListener );
      matchCheckbox.dispose();
      legA = null;
      legB = null;
      spreadField = null;
      super.release();
   }

   /**
    * Stacks the rows vertically with 5 pixels above and below and 10 between rows; trailing glue
    * takes any extra height so the rows stay at the top.
    */
   private CVS.ComponentsV2.ComponentPanel buildLegColumn( CVS.collections.ObjectListView rows )
   {
      CVS.ComponentsV2.ComponentPanel column = new CVS.ComponentsV2.ComponentPanel();
      column.setLayout( new BoxLayout( column, BoxLayout.Y_AXIS ) );
      column.add( Box.createVerticalStrut( 5 ) );
      for ( int i = 0; i < rows.size(); i++ )
      {
         if( i > 0 )
         {
            column.add( Box.createVerticalStrut( 10 ) );
         }
         column.add( (LegPriceRow)rows.get( i ) );
      }
      column.add( Box.createVerticalStrut( 5 ) );
      column.add( Box.createVerticalGlue() );
      return column;
   }

   public CVS.ComponentsV2.ComponentPanel getLegAColumn()
   {
      return legAColumn;
   }

   public CVS.ComponentsV2.ComponentPanel getLegBColumn()
   {
      return legBColumn;
   }

   public CVS.ComponentsV2.ComponentPanel getLinkRow()
   {
      return linkRow;
   }

   public DoubleSeries getLegAPrices()
   {
      // A snapshot of the field values in leg order, taken in a fresh array on each call.
      double[] prices = new double[legARows.size()];
      for ( int i = 0; i < legARows.size(); i++ )
      {
         prices[i] = ( (LegPriceRow)legARows.get( i ) ).getPrice();
      }
      return new DoubleSeries( prices );
   }

   public DoubleSeries getLegBPrices()
   {
      double[] prices = new double[legBRows.size()];
      for ( int i = 0; i < legBRows.size(); i++ )
      {
         prices[i] = ( (LegPriceRow)legBRows.get( i ) ).getPrice();
      }
      return new DoubleSeries( prices );
   }

   /**
    * Only the first two rows of each strategy take part, and further legs are left untouched. The
    * source is matched by identity against each editor.
    */
   void recalculate( CVS.contract.PriceEditor source )
   {
      LegPriceRow aFirst = (LegPriceRow)legARows.get( 0 );
      LegPriceRow aSecond = (LegPriceRow)legARows.get( 1 );
      LegPriceRow bFirst = (LegPriceRow)legBRows.get( 0 );
      LegPriceRow bSecond = (LegPriceRow)legBRows.get( 1 );

      // Editing the spread recomputes both second legs from their first legs: a first leg of 100
      // with spread 2.5 gives 97.5.
      if( source == spreadField )
      {
         double spread = spreadField.getValue();
         aSecond.setPrice( aFirst.getPrice() - spread );
         bSecond.setPrice( bFirst.getPrice() - spread );
      }
      else if( source == aFirst.getPriceField() )
      {
         // Editing a first leg derives its second leg as price minus spread. With matching on, the
         // other strategy gets the same pair, for example 100 and 97.5 with spread 2.5.
         double spread = spreadField.getValue();
         double price = aFirst.getPrice();
         double adjusted = price - spread;
         aSecond.setPrice( adjusted );
         if( matchCheckbox.isSelected() )
         {
            bFirst.setPrice( price );
            bSecond.setPrice( adjusted );
         }
      }
      else if( source == aSecond.getPriceField() )
      {
         // Editing a second leg works backwards: 97.5 plus spread 2.5 sets the first leg to 100.
         double spread = spreadField.getValue();
         double price = aSecond.getPrice();
         double adjusted = price + spread;
         aFirst.setPrice( adjusted );

         if( matchCheckbox.isSelected() )
         {
            bFirst.setPrice( adjusted );
            bSecond.setPrice( price );
         }
      }
      else if( source == bFirst.getPriceField() )
      {
         // Same rules as for the first strategy, copied onto the first strategy when matching is
         // on.
         double spread = spreadField.getValue();
         double price = bFirst.getPrice();
         double adjusted = price - spread;
         bSecond.setPrice( adjusted );
         if( matchCheckbox.isSelected() )
         {
            aFirst.setPrice( price );
            aSecond.setPrice( adjusted );
         }
      }
      else if( source == bSecond.getPriceField() )
      {
         double spread = spreadField.getValue();
         double price = bSecond.getPrice();
         double adjusted = price + spread;
         bFirst.setPrice( adjusted );

         if( matchCheckbox.isSelected() )
         {
            aFirst.setPrice( adjusted );
            aSecond.setPrice( price );
         }
      }
   }

   /**
    * Linking disables every second-strategy field and copies the first strategy's price at the
    * same index, so the first strategy must have at least as many legs.
    */
   void setLegBLinked( boolean linked )
   {
      if( linked )
      {
         for ( int i = 0; i < legBRows.size(); i++ )
         {
            LegPriceRow row = (LegPriceRow)legBRows.get( i );
            row.getPriceField().setEnabled( false );
            row.setPrice( ( (LegPriceRow)legARows.get( i ) ).getPrice() );
         }
      }
      else
      {
         for ( int i = 0; i < legBRows.size(); i++ )
         {
            ( (LegPriceRow)legBRows.get( i ) ).getPriceField().setEnabled( true );
         }
      }
   }

   final void lockFirstRows()
   {
      ( (LegPriceRow)legARows.first() ).getPriceField().setEnabled( false );
      ( (LegPriceRow)legBRows.first() ).getPriceField().setEnabled( false );
   }

   /**
    * Looks up the first strategy's first leg with no bid/ask and puts its ps value into both
    * strategies' first rows; with no quote, both keep their current prices.
    */
   final void loadMarketPrices()
   {
      LegPriceRow aFirst = (LegPriceRow)legARows.first();
      LegPriceRow bFirst = (LegPriceRow)legBRows.first();

      QuoteModel quote = ServiceLocator.getInstance().getQuoteHandler().findQuote( aFirst.getQuote(), BidAskMode.NO_BID_ASK );
      if( quote != null )
      {
         double price = quote.getValueFor( "ps" );
         aFirst.setPrice( price );
         bFirst.setPrice( price );
      }
   }

   /**
    * Enables the first strategy's first field, and the second strategy's only when matching is
    * off. It then runs recalculate as if that field had been edited, so the second legs and
    * matched prices follow the loaded price.
    */
   final void enableFirstRow()
   {
      LegPriceRow aFirst = (LegPriceRow)legARows.first();
      aFirst.getPriceField().setEnabled( true );
      if( !matchCheckbox.isSelected() )
      {
         ( (LegPriceRow)legBRows.first() ).getPriceField().setEnabled( true );
      }
      recalculate( aFirst.getPriceField() );
   }
}
