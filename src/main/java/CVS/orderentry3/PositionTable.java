/*
 * Builds a single-selection table of positions with five fixed, localized columns: contract,
 * realized and unrealized P/L, market price and market value. Column widths are derived from the
 * header text. The headers and widths are handed to PositionTableModel, which also supplies the
 * column model.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.SortableTable;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import javax.swing.ListSelectionModel;

public class PositionTable
    extends SortableTable
{
   private CVS.collections.ObjectList headers;
   private CVS.collections.ObjectList columnWidths;
   private PositionTableModel model;

   public PositionTable( CVS.collections.ObjectListView positions )
   {
      super( null );

      Font font = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle( CVS.ComponentsV2.FontStyle.STYLE_PLAIN );
      FontMetrics metrics = CVS.ComponentsV2.FallbackFont.getMetrics( font );

      int width = 0;

      //Headers
      headers = new CVS.collections.ObjectList();
      headers.add( CVS.i18n.Messages.getMessage( "TableHeaders", "id_contract" ) );
      headers.add( CVS.i18n.Messages.getMessage( "TableHeaders", "id_realized_pl" ) );
      headers.add( CVS.i18n.Messages.getMessage( "TableHeaders", "id_unrealized_pl" ) );
      headers.add( CVS.i18n.Messages.getMessage( "TableHeaders", "id_mkt_price" ) );
      headers.add( CVS.i18n.Messages.getMessage( "TableHeaders", "id_mkt_value" ) );

      //Column widths
      columnWidths = new CVS.collections.ObjectList();
      for ( int i = 0; i < headers.size(); i++ )
      {
         // Each width is the header text plus 20 pixels plus two W widths; the two P/L columns get
         // only one W. A 60-pixel header with W at 10 gives 100, or 90 for a P/L column.
         width = metrics.stringWidth( (String)headers.get( i ) ) + 20;
         if( ( i != 1 ) && ( i != 2 ) )
         {
            columnWidths.add( Integer.valueOf( width
                                                            + metrics.stringWidth( "W" ) * 2 ) );
         }
         else
         {
            columnWidths.add( Integer.valueOf( width
                                                            + metrics.stringWidth( "W" ) ) );
         }
      }

      //Model
      model = new PositionTableModel( headers, columnWidths );
      model.setPositions( positions );
      setModel( model );
      setColumnModel( model.getColumnModel() );
      // One row can be selected at a time, and column reordering and sorting are turned off below.
      getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

      getTableHeader().setReorderingAllowed( false );
      setSortEnabled( false );

      setFontSize( font.getSize() );
      getTableHeader().setFont( font );

      // Row height is the font's line height plus 3 pixels of spacing.
      setRowHeight( metrics.getHeight() + 3 );

      setGridColor( CVS.ComponentsV2.ThemeColors.computeGridColor( Color.WHITE ) );
   }

   @Override
   public void dispose()
   {
      // A second dispose returns at once, so the headers, widths and model are released only once.
      if( isDisposed() )
      {
         return;
      }

      headers.release();
      columnWidths.release();

      model.dispose();

      super.dispose();
   }

   /**
    * Always returns the default plain font, the one measured in the constructor, whatever font was
    * set on the table.
    */
   @Override
   public Font getFont()
   {
      return CVS.ComponentsV2.FontFactory.getDefaultFontByStyle( CVS.ComponentsV2.FontStyle.STYLE_PLAIN );
   }
}
