/*
 * Defines one preview row whose cell texts and colors are fixed by an index from 0 to 7. Its
 * colors are looked up in the owner's settings when the row is built. Indices 0 to 2 use group
 * colors for the row itself, while 3 to 7 each read a background and foreground pair stored under
 * named keys. getText reads the stored texts back by column.
 */
package CVS.colors;

import CVS.deviations.table.NullOrderItem;
import CVS.order.columns.OrderColumn;

import java.awt.Color;
import java.util.Objects;

class
OrderRow
extends NullOrderItem
{
  /**
   * OrderBuilder sets this for the six rows it inserts directly; the two leaf rows keep the
   * default 0.
   */
  int rowIndex;

	public
	OrderRow(
		OrderBuilder owner,
		String	orderNr,
    int       index )
	{
		super( orderNr );
		// A null owner fails here, before any of its settings are read.
		Objects.requireNonNull( owner );
		setEditor( owner.columns );
    // Without an editor the row keeps no texts or colors.
    if( editor == null ) {
      return;
    }

    // An index outside 0 to 7 matches no case, leaving the row blank and uncolored.
    switch( index ) {
    case 0: {
        // The result for true becomes the background and the result for false the foreground, both
        // computed for this row.
        Color g2BgColor = editor.getGroupColor( true, this );
        Color g2FgColor = editor.getGroupColor( false, this);
        setText( OrderColumn.CONTRACT, "ESZ10" );
        setText( OrderColumn.SIDE, "Buy" );
        setText( OrderColumn.ORDER_NR, orderNr );
        setText( OrderColumn.PRICE, "10^4" );
        metrics.setBackground( g2BgColor );
        metrics.setForeground( g2FgColor );
      } break;
    case 1: {
        setText( OrderColumn.CONTRACT, "ESZ10" );
        setText( OrderColumn.SIDE, "Buy" );
        setText( OrderColumn.ORDER_NR, orderNr );
        setText( OrderColumn.PRICE, "10^4" );
        Color g2BgColor = editor.getGroupColor( true, this );
        Color g2FgColor = editor.getGroupColor( false, this);
        metrics.setBackground( g2BgColor );
        metrics.setForeground( g2FgColor );
      } break;
    case 2: {
        setText( OrderColumn.CONTRACT, "ESZ10" );
        setText( OrderColumn.SIDE, "Buy" );
        setText( OrderColumn.ORDER_NR, orderNr );
        setText( OrderColumn.PRICE, "10^4" );
        Color g2BgColor = editor.getGroupColor( true, this );
        Color g2FgColor = editor.getGroupColor( false, this);
        metrics.setBackground( g2BgColor );
        metrics.setForeground( g2FgColor );

      } break;
    case 3: {
        setText( OrderColumn.CONTRACT, "ZSK11" );
        setText( OrderColumn.SIDE, "Buy" );
        setText( OrderColumn.ORDER_NR, orderNr );
        setText( OrderColumn.PRICE, "1933.00" );
        // The first key fills the background and the second the foreground; no two of indices 3 to
        // 7 share a key.
        Color g2BgColor2 = editor.getColorSetting( "P1B" );
        Color g2FgColor = editor.getColorSetting( "P1F" );
        metrics.setBackground( g2BgColor2 );
        metrics.setForeground( g2FgColor );
      } break;
    case 4: {
        setText( OrderColumn.CONTRACT, "ESZ10" );
        setText( OrderColumn.SIDE, "Sell" );
        setText( OrderColumn.ORDER_NR, orderNr );
        setText( OrderColumn.PRICE, "988.3" );
        Color g2BgColor2 = editor.getColorSetting( "P2B" );
        Color g2FgColor = editor.getColorSetting( "P2F" );
        metrics.setBackground( g2BgColor2 );
        metrics.setForeground( g2FgColor );
      } break;
    case 5: {
        setText( OrderColumn.CONTRACT, "EDZ10" );
        setText( OrderColumn.SIDE, "Buy" );
        setText( OrderColumn.ORDER_NR, orderNr );
        setText( OrderColumn.PRICE, "10^4.2" );
        Color g2BgColor2 = editor.getColorSetting( "P3B" );
        Color g2FgColor = editor.getColorSetting( "P3F" );
        metrics.setBackground( g2BgColor2 );
        metrics.setForeground( g2FgColor );
      } break;
    case 6: {
        setText( OrderColumn.CONTRACT, "ESZ10" );
        setText( OrderColumn.SIDE, "Buy" );
        setText( OrderColumn.ORDER_NR, orderNr );
        setText( OrderColumn.PRICE, "10^4" );
        Color g2BgColor2 = editor.getColorSetting( "FSB" );
        Color g2FgColor = editor.getColorSetting( "FSF" );
        metrics.setBackground( g2BgColor2 );
        metrics.setForeground( g2FgColor );
      } break;
    case 7: {
        setText( OrderColumn.CONTRACT, "ESZ10" );
        setText( OrderColumn.SIDE, "Buy" );
        setText( OrderColumn.ORDER_NR, orderNr );
        setText( OrderColumn.PRICE, "10^4" );
        Color g2BgColor2 = editor.getColorSetting( "FBB" );
        Color g2FgColor = editor.getColorSetting( "FBF" );
        metrics.setBackground( g2BgColor2 );
        metrics.setForeground( g2FgColor );
      }
    }
	}

  @Override
	public
	String
	getText( OrderColumn column )
	{
		// The assert runs only when assertions are enabled; otherwise a null column fails on the
		// next line.
		assert column != null;
		// Cells are indexed by the column's getWidth value; an unset cell returns null rather than
		// an empty string.
		Object t = texts[ column.getWidth() ];
		return( (t == null) ? null : t.toString() );
	}
} // class OrderRow
