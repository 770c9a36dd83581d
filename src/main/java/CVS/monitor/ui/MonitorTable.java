/*
 * A sortable Swing table that shows one quote per row and lets clicks on bid, ask and last cells
 * start orders. Column identifiers such as "ask", "bid size" or "mini chart" are the shared key:
 * getCellRenderer picks a renderer by them, the mouse handlers switch on them, and the table model
 * reads cell values by them. The constructor builds plain renderers, wraps several in composite
 * renderers that draw and hit-test buttons, creates the filter header and registers the mouse
 * handler. handleMousePressed sets the pressed highlight and shows the cell popup for the order
 * columns. handleClick then places the buy or sell through BuySellRunner or opens the order menus.
 */
package CVS.monitor.ui;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.renderers.BuyOrdersCellRenderer;
import CVS.ComponentsV2.renderers.BuyQuantityRenderer;
import CVS.ComponentsV2.renderers.SellOrdersCellRenderer;
import CVS.ComponentsV2.renderers.SellQuantityPanelRenderer;
import CVS.ComponentsV2.renderers.SellQuantityRenderer;
import CVS.ComponentsV2.renderers.SparklineRenderer;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.collections.DoubleRingBuffer;
import CVS.collections.ObjectListView;
import CVS.content.pane.filter.GlobalFilterComponent;
import CVS.content.pane.filter.MonitorFilterComponent;
import CVS.equities.monitor.settings.ComponentsContingency;
import CVS.equities.monitor.settings.FilterSettings;
import CVS.equities.monitor.settings.LookSettings;
import CVS.filter.ui.PickerType;
import CVS.G.condition.FilterManager;
import CVS.instruments.InstrumentLabels;
import CVS.instruments.InstrumentUtils;
import CVS.monitor.model.quote.MonitorMouseHandler;
import CVS.options.chain.OrderEntryCellRenderer;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.table.renderers.LabelCellRenderer;
import CVS.table.renderers.LongCellRenderer;
import CVS.table.renderers.LongValueCellRenderer;
import CVS.table.renderers.NumericCellRenderer;
import CVS.table.renderers.ObjectCellRenderer;
import CVS.table.renderers.PercentCellRenderer;
import CVS.table.renderers.PlainCellRenderer;
import CVS.table.renderers.RightAlignedCellRenderer;
import CVS.table.renderers.TextCellRenderer;
import CVS.text.PipTableCellRenderer;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.PopupMenuContributor;
import app.filter.dialog.FilterTableHeader;
import ui.table.header.ColumnHeaderTable;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class MonitorTable extends SortableTable
	implements RecordListener
{
	/**
	 * Grid line colour, applied once in the constructor.
	 */
	private static final Color gridColor = new Color(234, 234, 234);

	/**
	 * Still null while the superclass constructor runs, which is why getModel and tableChanged
	 * check for null.
	 */
	final MonitorTableModel model;

	private final BuyOrdersCellRenderer buyOrdersRenderer;
	private final SellOrdersCellRenderer sellOrdersRenderer;

	private final OrderEntryCellRenderer orderEntryRenderer;

	private final RightAlignedCellRenderer   instrumentRenderer;
	private final NumericCellRenderer instrumentDescriptionRenderer;
	private final TextCellRenderer   askCellRenderer;
	private final ObjectCellRenderer bidCellRenderer;
	private final LongCellRenderer   askSizeRenderer;

	private final LongValueCellRenderer bidSizeRenderer;
	private final LabelCellRenderer lastRenderer;

	private final SparklineRenderer miniChartRenderer;

	/**
	 * Composite renderers draw the trade buttons and answer hit tests; each wraps one of the plain
	 * renderers above, which does the text drawing.
	 */
	private final SellQuantityPanelRenderer lastCellRenderer;
	private final BuyQuantityRenderer       askRenderer;
	private final SellQuantityRenderer       bidRenderer;

	private final PercentCellRenderer periodRenderer;

	private final PipTableCellRenderer netChangeRenderer;
	private final PlainCellRenderer changeRenderer;

	private final   MonitorTableMouseHandler mouseHandler;

	/**
	 * One runner per table; only handleClick uses it, after a renderer reports a button hit.
	 */
	private final BuySellRunner buySellRunner;

	/**
	 * Not final because createHeader replaces it, possibly again later through retryCreateHeader.
	 */
	private FilterTableHeader tableHeader;

	private final MonitorFilterComponent  columnHeaderController;

	/**
	 * orderPopup shows right-click menus on the order columns. selectionHandler is the cell popup
	 * shown on press in those columns and hidden on most other mouse activity.
	 */
	private final MonitorMouseHandler orderPopup;
	private final CellPopup selectionHandler;

	public MonitorTable( GlobalFilterComponent globalFilter, MonitorTableModel model, PopupMenuContributor store, DefaultTableColumnModel tableColumnModel )
	{
		// The superclass receives the model before this.model is assigned.
		super( model, tableColumnModel );

		this.model = model;

		// Must exist before createHeader runs below, because the header is built from this
		// component's filter manager.
		this.columnHeaderController = new MonitorFilterComponent( globalFilter, model.getQuoteData() );

		this.selectionHandler = new CellPopup( this );
		this.orderPopup = new MonitorMouseHandler( store, this );

		this.instrumentRenderer = new RightAlignedCellRenderer();
		this.instrumentDescriptionRenderer = new NumericCellRenderer();

		// create the cell renderers
		this.lastRenderer = new LabelCellRenderer();
		this.askCellRenderer = new TextCellRenderer();
		this.bidCellRenderer = new ObjectCellRenderer();
		this.bidSizeRenderer = new LongValueCellRenderer();
		this.askSizeRenderer = new LongCellRenderer();

		// create the composite renderers
		this.lastCellRenderer = new SellQuantityPanelRenderer();
		// Colours and fonts set later on the plain renderers reach the screen through these
		// composites.
		this.lastCellRenderer.setDelegate( lastRenderer );
		this.askRenderer = new BuyQuantityRenderer();

		this.askRenderer.setDelegate( askCellRenderer );
		this.bidRenderer = new SellQuantityRenderer();
		this.bidRenderer.setDelegate( bidCellRenderer );

		this.orderEntryRenderer = new OrderEntryCellRenderer();
		// The order-entry renderer pulls each cell's contract straight from the quote data through
		// this method reference.
		this.orderEntryRenderer.setModel( model.getQuoteData()::getCell );

		this.sellOrdersRenderer = new SellOrdersCellRenderer();
		this.sellOrdersRenderer.setCellSource( model.getQuoteData() );

		this.buyOrdersRenderer = new BuyOrdersCellRenderer();
		this.buyOrdersRenderer.setCellSource( model.getQuoteData() );

		// create the cell renderers
		this.miniChartRenderer = new SparklineRenderer();

		this.periodRenderer = new PercentCellRenderer();

		// The delegate supplies each row's format character, and drawing of the value itself is
		// passed to changeRenderer.
		this.netChangeRenderer = new PipTableCellRenderer( new MonitorTableDelegate( this ) );
		this.changeRenderer = new PlainCellRenderer();
		this.netChangeRenderer.setDelegate( changeRenderer );

		this.buySellRunner = new BuySellRunner();

		setGridColor( gridColor );
		setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

		// Runs after every renderer and the filter component exist; during construction the table
		// has no scroll pane yet, so the viewport step inside is skipped.
		createHeader();

		mouseHandler = new MonitorTableMouseHandler( this );
		addMouseListener( mouseHandler );
		addMouseMotionListener( mouseHandler );
		// Registers the table as its own record listener, so sort changes reach onRecord and are
		// forwarded to the filter component.
		addListener( this );

		// Calls the setFont override again now that the renderers are assigned, so row height,
		// bold fonts and column widths are applied even if an earlier call was cut short by its
		// null guard.
		setFont( getFont() );
	}

	@Override
	public void dispose()
	{
		// The isDisposed check makes teardown run once; a second call returns before touching the
		// released model or header.
		if( isDisposed() )
			return;

		// remove element renderer from receiving contents
		lastCellRenderer.dispose();
		askRenderer.dispose();
		bidRenderer.dispose();

		// release data
		model.releaseData();

		// clear out the filter header
		tableHeader.clear();

		// take down the selection handler
		selectionHandler.release();

		// remove the mouse listeners
		removeMouseListener( mouseHandler );
		removeMouseMotionListener( mouseHandler );

		super.dispose();
	}

	public void setWatchList( BidAskMode watchList )
	{
		model.setWatchList( watchList );
	}

	public void reload()
	{
		model.reloadData();
	}

	@Override
	public TableCellRenderer getCellRenderer( int row, int column )
	{
		// Chosen by column identifier. Identifiers not listed here fall back to the superclass
		// renderer.
		switch( getColumnIdentifier( column ) )
		{
			case "ask size": return askSizeRenderer;
			case "ask": return askRenderer;
			case "bid": return bidRenderer;
			case "bid size": return bidSizeRenderer;
			case "last": return lastCellRenderer;
			case "instrument": return instrumentRenderer;
			case "instrument description": return instrumentDescriptionRenderer;
			case "order entry": return orderEntryRenderer;
			case "buy orders": return buyOrdersRenderer;
			case "sell orders": return sellOrdersRenderer;
			case "mini chart":
			{
				// One sparkline instance serves every row, so the row's price history is loaded
				// into it each time, just before it is returned for painting.
				final DoubleRingBuffer history = model.getQuoteData().getQuote( row ).getPriceHistory();
				this.miniChartRenderer.loadSeries( history, history.capacity() );
				return miniChartRenderer;
			}

			// All six period columns share one percent renderer.
			case "this_month":
			case "one_month":
			case "three_months":
			case "six_months":
			case "this_year":
			case "one_year":
				return periodRenderer;

			case "net change":
			case "net change percent":
				return netChangeRenderer;

			default: return super.getCellRenderer( row, column );
		}
	}

	@Override
	public TableModel getModel()
	{
		// Returns the superclass model while this.model is still unassigned during construction.
		if( model == null ) return super.getModel();
		return this.model;
	}

	public void applyTheme( LookSettings monitorSetting )
	{
		// The theme colours come from the settings by key; the row colours set the even and odd
		// row backgrounds.
		setBackground( monitorSetting.getColor( "background" ) );
		setRowBackground( monitorSetting.getColor( "table even bg" ) );
		setAltRowBackground( monitorSetting.getColor( "table odd bg" ) );

		// set bid & ask colors
		setAskColor( monitorSetting.getColor( "table ask" ) );
		setBidColor( monitorSetting.getColor( "table bid" ) );

		// default text color
		final Color textColor = monitorSetting.getColor( "foreground" );

		// renderer text color
		instrumentRenderer.setTextColor( textColor );
		instrumentDescriptionRenderer.setTextColor( textColor );
		lastRenderer.setTextColor( textColor );
		askSizeRenderer.setTextColor( textColor );
		bidSizeRenderer.setTextColor( textColor );

		getTableHeader().setForeground( textColor );
	}

	public void applyColumnLayout( FilterSettings filterSetting )
	{
		// load the updated column list based on the settings
		final Vector<ComponentsContingency> columns = filterSetting.getColumnSettings().getColumns();

		// get the table's column model
		final TableColumnModel model = getColumnModel();

		// remove the existing columns
		while( model.getColumnCount() > 0 )
		{
			// Always removes index 0, because the remaining columns shift down after each removal.
			model.removeColumn( model.getColumn( 0 ) );
		}

		// write the columns to the table
		for( int i = 0; i < columns.size(); i++ )
		{
			final ComponentsContingency column = columns.get( i );

			// Width is the column weight times a range: 100·factor to 200·factor, scaled by font
			// size. For example, a factor of 1.5 gives a range of 150 to 300 and a maximum width
			// of 300.
			final float factor = InstrumentUtils.getColumnWeight( column.getKey() );
			final float minWidth = 100 * factor;
			final float maxWidth = 200 * factor;

			final int value = (int) SwingUtils2.linearScale( minWidth, maxWidth, getFont().getSize() );
			// Model index i ties this column to the i-th setting; the identifier set next is the
			// key that renderers, mouse handlers and cell lookup use.
			final TableColumn col = new TableColumn( i, value );

			col.setIdentifier( column.getKey() );      // key
			col.setHeaderValue( column.getLabel() );   // label

			col.setMaxWidth( (int) (200 * factor) );

			model.addColumn( col );
		}

		// The data model's filter is updated with the same settings after the visible columns are
		// rebuilt.
		this.model.applyColumnLayout( filterSetting );
	}

	private void setBidColor( Color color )
	{
		bidCellRenderer.setTextColor( color );
	}

	private void setAskColor( Color color )
	{
		askCellRenderer.setTextColor( color );
	}

	@Override
	public void setFont( Font font )
	{
		// Row height is scaled between 24 and 50 by the new font size.
		super.setFont( font );

		// row height
		int rh = (int) SwingUtils2.linearScale( 24.0, 50.0, font.getSize() );
		setRowHeight( rh );

		// Renderers are null when this runs before the constructor body assigns them; the
		// constructor's final setFont call covers that case.
		if( instrumentRenderer == null )
			return;

		// derive a bold font
		Font boldFont = FontFactory.deriveFontByStyle( font, FontStyle.STYLE_BOLD );

		// modify the cell renderer fonts
		instrumentRenderer.setBoldFont( boldFont );   // instrument
		instrumentDescriptionRenderer.setBoldFont( boldFont );   // instrument description
		bidCellRenderer.setBoldFont( boldFont );   // bid
		lastRenderer.setBoldFont( boldFont );
		askCellRenderer.setBoldFont( boldFont );   // ask

		orderEntryRenderer.setFont( font );        // order entry

		askSizeRenderer.setBoldFont( boldFont ); // ask sz
		bidSizeRenderer.setBoldFont( boldFont );     // bid sz

		periodRenderer.setBoldFont( boldFont );        // periods
		// changeRenderer gets the bold font both as its bold font and as its regular font.
		changeRenderer.setBoldFont( boldFont);
		changeRenderer.setFont( boldFont );

		buyOrdersRenderer.setFont( font );     // buy order
		sellOrdersRenderer.setFont( font );    // sell order
		miniChartRenderer.setFont( font );  // mini chart

		// resize the column widths
		final Enumeration<TableColumn> columns = getColumnModel().getColumns();
		while( columns.hasMoreElements() )
		{
			final TableColumn column = columns.nextElement();

			// Column identifiers must be Strings; this cast throws for any other identifier type.
			final String key = (String) column.getIdentifier();
			final float factor = InstrumentUtils.getColumnWeight( key );
			final float minWidth = 100 * factor;
			final float maxWidth = 200 * factor;

			final int value = (int) SwingUtils2.linearScale( minWidth, maxWidth, getFont().getSize() );
			column.setPreferredWidth( value );
			column.setWidth( value );
		}
	}

	private void createHeader()
	{
		// The old header is cleared before a new one replaces it.
		if( this.tableHeader != null )
		{
			this.tableHeader.clear();
		}

		// create the table header
		final FilterManager manager = this.columnHeaderController.getFilterManager();
		// retryCreateHeader is passed as the callback, so the header settings can ask for the
		// header to be rebuilt later.
		this.tableHeader = FilterHeaderSettings.getInstance().createTableHeader( this, manager, this::retryCreateHeader );
		this.tableHeader.setFont( getFont() );
		setTableHeader( tableHeader );

		// Only a ColumnHeaderTable header gets column formats; the instrument column, keyed by its
		// translated label, uses a text-field picker.
		if ( tableHeader instanceof ColumnHeaderTable  )
		{
			// set the table formats for filter popups
			final ColumnHeaderTable headerTable = (ColumnHeaderTable) tableHeader;
			final Map<String, PickerType> columnFormats = new HashMap<>();

			columnFormats.put( InstrumentLabels.translateHeader( "instrument" ), PickerType.TEXT_FIELD_CHOICE_PICKER );

			headerTable.setColumnFormats( columnFormats );
		}

		// Removing the table and setting it again as the viewport view makes an enclosing
		// JScrollPane pick up the new header; with no scroll pane this is skipped.
		Container scrollPane = SwingUtilities.getAncestorOfClass( JScrollPane.class, this );

		if( scrollPane != null )
		{
			scrollPane.remove( this );
			((JScrollPane) scrollPane).setViewportView( this );
			scrollPane.revalidate();
		}
	}

	public void retryCreateHeader()
	{
		// The header is only rebuilt on the event thread; from any other thread the call reposts
		// itself there.
		if( SwingUtils.isOnEventThread() )
		{
			createHeader();
		}
		else
		{
			SwingUtils.invokeLater( this::retryCreateHeader );
		}
	}

	void handleClick( MouseEvent e )
	{
		// Maps the click to a view row and column; clicks outside any column, or below the last
		// row, return early without hiding the popup.
		final Point point = e.getPoint();
		final int rowIndex = rowAtPoint( point );
		final TableColumnModel columnModel = getColumnModel();
		final int columnIndex = columnAtPoint( point );

		if ( columnIndex == -1 )
			return;

		final TableColumn column = columnModel.getColumn( columnIndex );
		final int modelIndex = column.getModelIndex();

		if( rowIndex < 0 || modelIndex < 0 )
			return;

		// The identifier is looked up through the column's model index, not its view position.
		final String columnName = getColumnIdentifier( modelIndex );
		final Rectangle cellBounds = getCellRect( rowIndex, columnIndex, true );

		switch( columnName )
		{
			case "ask":
			case "ask size":
			{
				// A click counts only when it lands on the renderer's button area, not just
				// anywhere in the cell.
				if( askRenderer.isHit( e, cellBounds ) )
				{
					// Rows with no quote present produce no order, because ifPresent skips them.
					model.getQuoteData().getQuote( rowIndex )
							.getOptionalQuote()
							.ifPresent( ( quote ) -> buySellRunner.placeBuyOrder( columnName, (QuoteModel) quote ) );
				}
				break;
			}

			case "bid":
			case "bid size":
			{
				if( bidRenderer.isHit( e, cellBounds ) )
				{
					model.getQuoteData().getQuote( rowIndex )
							.getOptionalQuote()
							.ifPresent( ( quote ) -> buySellRunner.placeSellOrder( columnName, (QuoteModel) quote ) );
				}
				break;
			}

			case "last":
			{
				// The secondary hit is tested first and places a sell; the primary hit places a
				// buy only when the secondary test fails.
				if( lastCellRenderer.isSecondaryHit( e, cellBounds ) )
				{
					model.getQuoteData().getQuote( rowIndex )
							.getOptionalQuote()
							.ifPresent( ( quote ) -> buySellRunner.placeSellOrder( columnName, (QuoteModel) quote ) );
				}
				else if( lastCellRenderer.isPrimaryHit( e, cellBounds ) )
				{
					model.getQuoteData().getQuote( rowIndex )
							.getOptionalQuote()
							.ifPresent( ( quote ) -> buySellRunner.placeBuyOrder( columnName, (QuoteModel) quote ) );
				}
				break;
			}

			// The three order columns react only to the right mouse button, each opening its own
			// menu.
			case "order entry":
			{
				// right click shows the menu
				if( SwingUtilities.isRightMouseButton( e ) )
				{
					orderPopup.showMenu( e );
				}

				break;
			}

			case "buy orders":
			{
				if( SwingUtilities.isRightMouseButton( e ) )
				{
					orderPopup.showBuyMenu( e );
				}
				break;
			}

			case "sell orders":
			{
				if( SwingUtilities.isRightMouseButton( e ) )
				{
					orderPopup.showSellMenu( e );
				}
				break;
			}
		}

		// The popup is hidden after every click that gets past the early returns, including clicks
		// on the order columns.
		selectionHandler.hidePopup();
	}

	void handleMousePressed( MouseEvent e )
	{
		final Point point = e.getPoint();
		final int rowIndex = rowAtPoint( point );
		final TableColumnModel columnModel = getColumnModel();
		final int columnIndex = columnAtPoint( point );

		if ( columnIndex == -1 )
			return;

		final TableColumn column = columnModel.getColumn( columnIndex );
		final int modelIndex = column.getModelIndex();

		if( rowIndex < 0 || modelIndex < 0 )
			return;

		final String columnName = getColumnIdentifier( modelIndex );
		final Rectangle cellBounds = getCellRect( rowIndex, columnIndex, true );

		// On press, the composite renderers record the pressed button so it can be drawn
		// highlighted. A hit stores (row, model column); a miss stores (-1, -1), which clears the
		// highlight. For example, a press on the ask button at row 3, model column 5 gives
		// setPadding(3, 5).
		switch( columnName )
		{
			case "ask":
			case "ask size":
			{
				final boolean buyHit = askRenderer.isHit( e, cellBounds );
				final int rowHit = buyHit? rowIndex: -1;
				final int columnHit = buyHit? modelIndex: -1;

				askRenderer.setPadding( rowHit, columnHit );
				repaint();
				break;
			}

			case "bid":
			case "bid size":
			{
				final boolean sellHit = bidRenderer.isHit( e, cellBounds );
				final int rowHit = sellHit? rowIndex: -1;
				final int columnHit = sellHit? modelIndex: -1;

				bidRenderer.setPadding( rowHit, columnHit );
				repaint();

				break;
			}

			case "last":
			{
				// The last cell tracks the buy highlight on its primary (right) button and the sell
				// highlight on its secondary (left) button, each set independently.
				final boolean buyHit = lastCellRenderer.isPrimaryHit( e, cellBounds );
				final int rowHit = buyHit? rowIndex: -1;
				final int columnHit = buyHit? modelIndex: -1;

				lastCellRenderer.setPrimaryPadding( rowHit, columnHit );

				final boolean sellHit = lastCellRenderer.isSecondaryHit( e, cellBounds );
				final int rowHit2 = sellHit? rowIndex: -1;
				final int columnHit2 = sellHit? modelIndex: -1;

				lastCellRenderer.setSecondaryPadding( rowHit2, columnHit2 );
				repaint();

				break;
			}

			case "order entry":
			case "buy orders":
			case "sell orders":
			{
				// A press in an order column shows the cell popup at the press point.
				selectionHandler.showPopupAt( columnName, e.getPoint() );
				break;
			}
		}

		// The popup stays visible only after a press in the three order columns; a press in any
		// other column hides it.
		if( !Objects.equals( columnName, "order entry" ) &&
			!Objects.equals( columnName, "buy orders" ) &&
			!Objects.equals( columnName, "sell orders" ) )
		{
			selectionHandler.hidePopup();
		}
	}

	void handleMouseMoved( MouseEvent ev )
	{
		// Any mouse motion over the table hides the cell popup.
		selectionHandler.hidePopup();
	}

	public void setRange( ObjectListView pool, ObjectListView instruments )
	{
		// set the cursors for the quote model
		model.getQuoteData().updateCursors( pool, instruments );
	}

	@Override
	public void onRecord( SortableTable table )
	{
		try
		{
			// read the first sort slot
			final String columnName = table.getSlotColumn( ColumnSlot.FIRST );
			final SortOrder3 sortDir = table.getSlotOrder( ColumnSlot.FIRST );

			this.columnHeaderController.setSort( columnName, sortDir );
		}
		catch( final Throwable ex )
		{
			ErrorReporter.report( ex, getClass(), "MonitorTable - sortDirectionChanged() - " + table );
		}
	}

	public void refreshMonitor()
	{
		columnHeaderController.refreshOutput();
	}

	@Override
	public String toString()
	{
		return new StringJoiner( ", ", MonitorTable.class.getSimpleName() + "[", "]" )
				.add( "model=" + model )
				.toString();
	}

	public MonitorTableModel getMonitorModel()
	{
		return this.model;
	}

	@Override
	public Object getValueAt( int row, int col )
	{
		// Row and column go straight to the model, without the view-to-model column conversion
		// that JTable.getValueAt normally applies.
		return model.getValueAt( row, col );
	}

	@Override
	public void tableChanged( TableModelEvent e )
	{
		// Superclass handling runs first; the extra step below applies only once the model is
		// assigned.
		super.tableChanged( e );

		final MonitorTableModel model = getMonitorModel();
		if( model == null )
			return;

		// Matches the event MonitorTableListener.onReset fires (rows 0 to the instrument count),
		// so a reset also resizes and repaints the table.
		if( e.getType() == TableModelEvent.UPDATE &&
			e.getLastRow() == model.getQuoteData().getInstrumentList().size() )
		{
			resizeAndRepaint();
		}
	}
}
