package CVS.contra.orders;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

import java.awt.Font;
import java.awt.Point;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class OrderTable extends SortableTable implements RecordListener {

  /**
   * The handler for mouse events, dispatches these to the actual row when needed.
   */
  private Instrument mouseHandler;

  /**
   * THis is the cell renderer for the table.
   */
  private ContraOrderCellRenderer renderer;

  /**
   * The renderer for the match marker column.
   */
  private MatchMarkerRenderer markerRenderer;

  /**
   * The table model at hand. Used for accessing the orders of the rows.
   */
  private ContraOrdersModel model;


  /**
   * The settings of this table, must not be null.
   */
  private ContraTableSettings settings;

  /**
   * The tooltip controller of this table.
   */
  ContraTooltipController cellEditor;

  /**
   * The action handler, for the popup menu and double clicks. 
   */
  private ContraOrderActions actionHandler;

  /**
   * The popup menu that is shown on a right click on a row.
   */
  private OrderPopupMenu popupMenu;

  /**
   * Allocate a new data table.
   * @param c THe data model that this table should display.
   * @param m The table header that should be used, this must match the order.
   * @param s The settings that this table should use.
   */
  public OrderTable ( ContraOrdersModel c, ManagedColumnModel m, ContraTableSettings s ) { 
    super( c, m );
    model = c;
    settings = s;
    renderer = new ContraOrderCellRenderer( settings );
    // The marker renderer gets the model directly so it can read each row's match index.
    markerRenderer = new MatchMarkerRenderer( c, s );
    cellEditor = new ContraTooltipController( this );
    actionHandler = new ContraOrderActions( this );
    // The popup and the double click share one action handler.
    popupMenu = new OrderPopupMenu( this, actionHandler );

    //
    //  Fonts
    Font f = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
    setFont( f );
    getTableHeader().setFont( f );

    //
    //  Set the table to show the custom renderer.
    setCustomRenderer( true );
    setSlotCount( 1 );

    setCellSelectionEnabled( true );
    // Columns keep their preferred widths instead of being squeezed to the table width, so the
    // font scaling in setFontSize has a visible effect.
    setAutoResizeMode( JTable.AUTO_RESIZE_OFF ); 
    // Reordering is off, so column positions stay in the order the header model defines.
    getTableHeader().setReorderingAllowed( false );

    //
    //  The record handler for mouse events  
    mouseHandler = new Instrument( this );
    addMouseListener( mouseHandler );
    addMouseMotionListener( mouseHandler );
    
    //
    //  Listen to the sort changes of this table.
    addListener( this ); 
  }
  
  @Override
  public void dispose(){
	  // A second dispose returns at once.
	  if ( isDisposed() ) {
	      return;
	    }
	    // Listeners are removed before the fields are nulled, so a late event cannot reach a null
	    // mouseHandler or model.
	    removeListener( this ); 
	    removeMouseListener( mouseHandler );
	    removeMouseMotionListener( mouseHandler );
	    mouseHandler = null; 
	    model = null;
	    // The popup is released before its action handler, which it still references.
	    popupMenu.release( );
	    actionHandler.release( );
	    // cellEditor is package-visible, hence the null check.
	    if ( cellEditor != null ) {
	      cellEditor.release( );
	    }
	    settings = null;
	    super.dispose();
	  
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isCellEditable ( int row, int index ) {
     
    //
    //  No cell of this table is editable
    return false; 
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public TableCellRenderer getCellRenderer ( int x, int y ) {
    //
    //  The column of the match marker is usually zero, but this could change. Say we add other columns infront
    if ( model.getColumnIdentifier( y ) == "MatchingMarker" ) {
      return markerRenderer;
    }
    return renderer;
  }

  /**
   * Handle the double click on the given table position. The order under the given point is claimed
   * through the action handler.
   * @param p The point at which the event happens, in relative terms to the parent component.
   */
  void handleDoubleClick ( Point p ) {

    try {
  
      //
      //  Get the row under the point
      int pos = rowAtPoint( p );
      // rowAtPoint and columnAtPoint return -1 outside the cells, so clicks on empty space do
      // nothing.
      if ( pos < 0 ) {
        return;
      }
      int column = columnAtPoint( p );
      if ( column < 0 ) {
        return;
      }
  
      //
      //  The order of the row
      ContraOrderRow o = model.getOrder( pos );
      if ( o == null ) {
        return;
      }
  
      //
      //Delegate work to the handler
      ContraOrderAction a = actionHandler.createClaimAction( o );
      actionHandler.dispatchAction( a );
    } catch ( Throwable t ) {
      ErrorReporter.report( t, getClass(), "COM - double click on table" );
    }
  }

  /**
   * Process the right click ont he table.
   * @param p The point at which the event happens, in relative terms to the parent component.
   */
  void handleRightClick ( Point p ) {

    try {
  
      //
      //  Get the row under the point, none if not
      int pos = rowAtPoint( p );
      if ( pos < 0 ) {
        return;
      }
      int column = columnAtPoint( p );
      if ( column < 0 ) {
        return;
      } 
      //
      //  The order of the row
      ContraOrderRow o = model.getOrder( pos );
      if ( o == null ) {
        return;
      }
      // The popup remembers this row. Its actions apply to the last row it was shown for.
      popupMenu.show( o, p.x, p.y );
    } catch ( Throwable t ) {
      ErrorReporter.report( t, getClass(), "COM - right click on table" );
    }
  }
   
  //
  //  ------------------------------------------------------------------------
  //  Table sort order listener
  //  ------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  public void onRecord ( SortableTable o ) { 
    
    try {
      //
      //  Retrieve the sort columns and directions of the slots
      String groups1 = o.getSlotColumn( ColumnSlot.FIRST );
      String groups2 = o.getSlotColumn( ColumnSlot.SECOND );
      String groups3 = o.getSlotColumn( ColumnSlot.THIRD );
      SortOrder3 orders1 = o.getSlotOrder( ColumnSlot.FIRST ); 
      SortOrder3 orders2 = o.getSlotOrder( ColumnSlot.SECOND ); 
      SortOrder3 orders3 = o.getSlotOrder( ColumnSlot.THIRD ); 

      //
      //  No sort columns, turn off sorting all together.
      if ( groups1 == null && groups2 == null && groups3 == null ) {
        model.setComparator( null );
        return;
      }
      //  Nothing sorted, turn off sorting all together.
      if ( orders1.equals( SortOrder3.UNSORTED ) && orders2.equals( SortOrder3.UNSORTED ) && orders3.equals( SortOrder3.UNSORTED ) ) {
        model.setComparator( null );
        return;
      }
    
      //
      //  The column model that uses the data model, these map to the identifiers...
      OrderTableHeader columns = model.getColumnModel();
      // Null slot columns stay null, and compareOrders skips those levels.
      String column1 = columns.getColumnKey( groups1 );
      String column2 = columns.getColumnKey( groups2 );
      String column3 = columns.getColumnKey( groups3 );
        
      //
      //  Create the description of the comparator
      ObjectComparator comparator = new OrderComparator( column1, column2, column3, orders1, orders2, orders3  );
          
      model.setComparator( comparator );
    } catch ( Throwable t ) {
      ErrorReporter.report( t, getClass(), "COM - sort direction changed" ); 
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setFontSize ( int j ) { 

    //
    //  See if the font size has changed or not, then call the super
    int lastFontSize = super.getFontSize();
    if ( lastFontSize != j ) {
      // This is the ratio of the new font size to the old one. For example, going from 12 to 15
      // gives 1.25, so a width of 150 becomes 187.5 and rounds to 188.
      float change = (float)j / (float)lastFontSize;

      //
      //  Scale the preferred widths of the columns with the font size.
      for ( int i = 0; i < getColumnCount(); i++ ) {
        TableColumn column = getColumnModel().getColumn( i ); 
        column.setPreferredWidth( Math.round( column.getPreferredWidth() * change ) );
      }

      // The super call happens only when the size changed, so an unchanged size leaves the widths
      // alone.
      super.setFontSize( j );
    }
  }
  @Override
  public void setRowHeight(int rowHeight) {
	  // JTable's own constructor calls setRowHeight before settings is assigned, so the inset is
	  // only added once settings exists.
	  if(settings!=null){
		  rowHeight += settings.getRowInsetsHeight();
	  }
	  super.setRowHeight(rowHeight);
  }
}
