/*
 * Renders a Swing grid of market quotes and handles editing, row moves, export and printing for
 * it. For each cell, getCellRenderer calls selectRenderer, which picks one of many pre-built
 * renderer instances (title, row parity, up/down, highlight level, chart or order column) and
 * recolors it from TableProperties. getCellRenderer then adds UDS, drop, selection, drag-row,
 * bid/ask and implied-size decoration on top. These renderers are single shared instances
 * recolored for every cell, and activeFont, returned by getFont, carries the per-cell font from
 * selection to painting. applyTheme pushes settings into the renderers, fonts and model, and the
 * mouse handlers reorder rows between undo snapshots. dispose runs once at the end and detaches
 * listeners, helpers and the model.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractTable;
import CVS.ComponentsV2.dnd.ContractTransferable;
import CVS.ComponentsV2.dnd.StringTransferable;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.renderers.BuyOrdersCellRenderer;
import CVS.ComponentsV2.renderers.SellOrdersCellRenderer;
import CVS.ComponentsV2.renderers.SparklineRenderer;
import CVS.ComponentsV2.tablecells.HeaderCell;
import CVS.ComponentsV2.model.ExtendedTableModel;
import CVS.collections.ObjectList;
import CVS.properties.Property;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;

import CVS.quotes.RoundMode;
import CVS.dde.DdePriceServer;
import CVS.tooltip.Side;
import CVS.excel.ExcelLinker;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;
import CVS.print.PageRenderer;
import CVS.orders.ordertable.ContingentMarker;
import CVS.orders.ordertable.ContingentOrderRenderer;
import CVS.orders.ordertable.ContingentOrderRendererWithMarker;
import CVS.orders.ordertable.ContractCellRenderer;
import CVS.orders.ordertable.OrderBookCellRenderers;
import CVS.orders.ordertable.SelectionOutlinePainter;
import CVS.q.x.buysell.Alignment;
import CVS.q.x.buysell.BuySellController;
import CVS.undo3.TableStateAction;
import CVS.options.chain.OrderEntryCellRenderer;
import CVS.uds.ui.DragAndDropAdapter;
import CVS.uds.ui.DragSource2;
import CVS.uds.ui.UdsBuilder;
import CVS.test.InstanceMonitor;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.UndoManager;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * The table that is used to display quotes. It is responsible for much color
 * management as well as font management.
 * 
 */
public class QuoteTable extends ContractTable implements DragSource2,
		SelectionModel, CellGrid, PageRenderer, MouseListener,
		MouseMotionListener {

	// Editor field used for free-text rows
	private FreeTextField textField;
	/**
	 * Built from the order-entry settings in the main constructor and released in dispose; the
	 * ExtendedTableModel constructor never builds it, which dispose's null check allows for.
	 */
	SpreadLeggerOrder spreadOrder;

	/**
	 * Defers the message to the Swing event thread by handing a QuotesWarningTask to invokeLater,
	 * so the caller's thread never touches the UI here.
	 */
	protected void showWarning(String message){
		SwingUtils.invokeLater(new QuotesWarningTask(this, message));
	}
	
	/**
	 * Chooses the maximum-rows message key by the model's mobile flag: the mobile key when
	 * isMobile is true, the in-frame key otherwise.
	 */
	protected String getMaxRowsMessageKey(){
		if (model.isMobile()){
			return "id_maximum_row_number_mobile";
		} else {
			return "id_maximum_row_in_frame";
		}
	}

	/**
	 * Editor for pinned rows, wrapping textField; nullInputListener is attached to textField's
	 * submit events in the main constructor.
	 */
	private TableCellEditor2 textCellEditor;
	private NullInputListener nullInputListener;

	/**
	 * One listener registered for all three font size properties in the main constructor; dispose
	 * removes it by property name before nulling the field, since after nulling only null could be
	 * passed to removePropertyListener.
	 */
	private PatternText fontSizeListener;
	/**
	 * Editor component for contract cells; getCellEditor loads the row's quote and a font into it
	 * before each edit, and getEditorComponent hands it out.
	 */
	ContractEditorField contractField;

	private ContractCellEditor contractCellEditor;

	/**
	 * A single editor shared by the AUTO_BUY and AUTO_SELL columns; getCellEditor reconfigures it
	 * with the side and the row on every call.
	 */
	private AutoOrderCellEditor autoOrderEditor;
	private ContractEditorListener contractEditorListener;

	/**
	 * Returned by getCellRenderer for selected cells after it takes its border color from the base
	 * renderer's background.
	 */
	private SelectionOutlinePainter selectionPainter;

	/**
	 * Added to the row selection model in initFonts and removed again in dispose.
	 */
	private SelectionChangeHandler selectionHandler;
	/**
	 * Created in initFonts, so both constructors can register it as a focus listener once
	 * initFonts has run.
	 */
	private TableFocusLostListener focusLostListener;

	/**
	 * Fields whose cells selectRenderer sends through buildTextRenderer to the contract cell
	 * renderers instead of the odd/even quote renderers; membership is tested with List.contains
	 * on the column's QuoteField.
	 */
	protected final static List summaryColumns = Arrays.asList(new QuoteField[] {
			QuoteField.CONTRACT, QuoteField.CONTRACT_MONTH,
			QuoteField.CONTRACT_DESCRIPTION, QuoteField.QUOTED_INSTRUMENT,
			QuoteField.SHORT_INSTRUMENT, QuoteField.SECURITY_STATUS,
			QuoteField.NOTES, QuoteField.ROW_LABEL, QuoteField.EXPIRATION_DATE });

	/**
	 * Null in the ExtendedTableModel constructor; mouseClicked calls it only for a multi-click
	 * while drag mode is active.
	 */
	private final MouseActionHandler mouseActionHandler;
	/**
	 * Never assigned by the ExtendedTableModel constructor and nulled by dispose; the model ==
	 * null guards in several methods cover both states.
	 */
	QuoteTableModel model;
	private TradeTicketFilter tradeTicketFilter;
	/**
	 * Source of every color, font, alignment and flag used here; setSettings replaces it and
	 * reapplies the theme, and dispose nulls it.
	 */
	TableProperties settings;
	private ColorScheme colorScheme;
	/**
	 * In each renderer pair the plain-named instance carries Even_* colors and the Alt instance
	 * Odd_* colors, as applyTheme and the build methods assign them.
	 */
	protected OrderEntryCellRenderer orderEntryRenderer,
			orderEntryAltRenderer;
	protected ChartCellRenderer netPositionRenderer, netPositionAltRenderer;
	protected DefaultTableCellRenderer placeholderRenderer;
	protected DefaultTableCellRenderer titleRenderer;
	/**
	 * Fallback renderers for ordinary quote cells; printComponent and printPage also read their
	 * backgrounds to decide whether a printout is inverted.
	 */
	protected ContingentOrderRenderer oddRenderer, evenRenderer;
	protected ContractCellRenderer oddContractRenderer,
			evenContractRenderer;
	/**
	 * Up renderers take the positive net-change foreground and down renderers the negative one;
	 * the build methods return them for cells colored by sign.
	 */
	protected PipTableCellRenderer oddUpRenderer, oddDownRenderer,
			evenUpRenderer, evenDownRenderer;
	protected TrendBarRenderer oddTrendRenderer, evenTrendRenderer;
	protected SparklineRenderer oddSparkline, evenSparkline;
	protected RangeBarRenderer oddPressureRenderer, evenPressureRenderer;
	/**
	 * Flash renderers: One, Two and Three serve highlight levels 1 (and -1), 2 and 3; the Last set
	 * does the same for LAST, LOW, HIGH and formula rows, and changeHighlight serves the
	 * net-change columns and LAST shown as net change. applyColorSettings assigns their base
	 * colors.
	 */
	protected ContingentOrderRendererWithMarker highlightThree,
			highlightTwo, highlightOne, highlightLastThree,
			highlightLastTwo, highlightLastOne, changeHighlight;

	protected BuyOrdersCellRenderer buyOrdersRenderer, buyOrdersAltRenderer;
	protected SellOrdersCellRenderer sellOrdersRenderer,
			sellOrdersAltRenderer;

	/**
	 * Supplies separator-style renderers for BID, ASK and LAST when trading size is shown as
	 * SEPARATOR; applyImpliedSizes and applyTitleFont size it from quoteFont metrics.
	 */
	protected OrderBookCellRenderers orderBookRenderers;

	/**
	 * Wraps renderers with implied-size display whenever hasValue reports a value for the cell;
	 * font metrics reach it through applyImpliedSizes and applyTitleFont, and getRowsRenderer
	 * exposes it.
	 */
	protected BuySellController impliedSizeRenderer;

	private ImpliedSizeController impliedSizeController;

	/**
	 * Set by countPages and read by printPage, so a page can only be painted after countPages has
	 * run.
	 */
	private ColumnPager printLayout;
	/**
	 * While true, column resizes and moves are written back to settings and the model; set by
	 * enableColumnSync and cleared by disableColumnSync.
	 */
	private boolean columnSyncEnabled;
	/**
	 * Copied from settings in applyTheme; the first colors LAST cells by the sign of net change,
	 * the second by the quote's up/down direction.
	 */
	protected boolean showNetChangeAsValue, showNetChangeAsArrow;
	/**
	 * Font chosen for the cell being rendered; selectRenderer and the build methods set it and
	 * getFont returns it, so it must be assigned before the renderer reads the table font. Null
	 * makes getFont fall back to the component font.
	 */
	protected Font activeFont = null;
	protected Font quoteFont, boldFont, defaultCellFont;
	protected Font titleFont;
	/**
	 * True only while printPage or printComponent paints; buildHighlightRenderer then returns
	 * null, so printouts show plain row colors without flash highlights.
	 */
	private boolean painting;
	private boolean disposed;
	private boolean printing;
	/**
	 * Font for blinking override cells; selectRenderer replaces it with the cell's own font when
	 * it finds one, and applyOverrideFontSize rebuilds it from settings.
	 */
	private Font overrideFont;
	protected int overrideFontStyle;
	AbstractContentPane contentPane;
	/**
	 * -1 when no row is marked; otherwise getCellRenderer paints that row in selection colors
	 * while row drag-and-drop is enabled.
	 */
	private int dragRow = -1;
	/**
	 * Recorded on press and release; rebuildOverrides uses it to find the clicked cell when drag
	 * mode is not active.
	 */
	private Point lastMousePoint;
	private UdsBuilder udsBuilder;
	private DragAndDropAdapter dragAndDropAdapter;
	private ColorPalette colorPalette;
	/**
	 * Copied from settings by applyColorSettings; the enable flags turn flashing on for general
	 * and for LAST/LOW/HIGH cells, and the in-sync flags make the flash colors follow net change.
	 */
	protected boolean enableHighlight = true,
			enableHighlightLast = true, highlightInSync = false,
			highlightLastInSync = false;

	/**
	 * Row and column layout snapshots taken at press and release; they are paired into one undo
	 * step only when a row actually moved.
	 */
	private TableStateAction pressState, releaseState;

	/**
	 * Row under the pointer at press time, kept because dragFromRow changes while the row travels.
	 */
	private int pressRow;

	/**
	 * Maps table rows and columns to QuoteModel, QuoteField, override cell and row parity; it is
	 * shared with the BuySellController and order-book renderers built in initFonts.
	 */
	TableRowLookup rowCache;

	/**
	 * Wires the table to its model, settings and helpers. The fields must be assigned before
	 * initFonts, which reads settings and builds rowCache from model; the renderers it creates
	 * must exist before the setModel and setCellSource calls below. The column model comes from
	 * the quote model so both share one column order, and applyTheme at the end pushes colors,
	 * fonts and layout into everything created here.
	 */
	public QuoteTable(QuoteTableModel model, TableProperties settings,
			AbstractContentPane contentPane, TradeTicketFilter tradeTicketFilter, UdsBuilder udsBuilder,
			MouseActionHandler mouseActionHandler) {
		super(model);
		this.model = model;
		this.settings = settings;
		this.contentPane = contentPane;
		this.tradeTicketFilter = tradeTicketFilter;
		this.udsBuilder = udsBuilder;
		this.mouseActionHandler = mouseActionHandler;

		// dispose releases this helper; it shares udsBuilder with the UDS coloring in
		// getCellRenderer.
		dragAndDropAdapter = new DragAndDropAdapter(udsBuilder, this);
		
		// The custom UI stays for the table's lifetime because updateUI is overridden to do
		// nothing.
		setUI(new GridTableUI(this));
		initFonts();

		spreadOrder = new SpreadLeggerOrder(settings.getOrderEntry(), settings.getOrderEntrySettings());

		// Lets a keystroke start an edit and hand focus to the editor component.
		setSurrendersFocusOnKeystroke(true);

		setColumnModel(model.getTableColumnModel());

		orderEntryRenderer.setModel(model);
		orderEntryAltRenderer.setModel(model);
		netPositionRenderer.setDataModel(model);
		netPositionAltRenderer.setDataModel(model);
		buyOrdersRenderer.setCellSource(model);
		buyOrdersAltRenderer.setCellSource(model);
		sellOrdersRenderer.setCellSource(model);
		sellOrdersAltRenderer.setCellSource(model);

		contractField = new ContractEditorField(this);
		contractCellEditor = new ContractCellEditor(this, contractField);
		contractEditorListener = new ContractEditorListener(this,
				contractField);

		autoOrderEditor = new AutoOrderCellEditor(this);

		fontSizeListener = new PatternText(this);

		textField = new FreeTextField();
		textCellEditor = new TableCellEditor2(this, textField);
		nullInputListener = new NullInputListener(this);
		// Submits from the free-text editor go to nullInputListener.
		textField.addSubmitListener(nullInputListener);
		// The same PatternText instance listens to all three font size properties.
		settings.addPropertyListener("Font_Size_Quote", fontSizeListener);
		settings.addPropertyListener("Font_Size_Title", fontSizeListener);
		settings.addPropertyListener("Font_Size_Override", fontSizeListener);

		addMouseMotionListener(this);
		addMouseListener(this);
		// Focus is not requested on click through the standard path; mouseClicked calls
		// requestFocusInWindow itself.
		setRequestFocusEnabled(false);
		setCellSelectionEnabled(false);

		setSelectionBackground(ThemeColors.SELECTION_BG);
		setSelectionForeground(ThemeColors.TEXT_COLOR);
		// Binds F2 to the action name "none" in the ancestor-of-focused map, so F2 from a child
		// component does not reach the table's editing action.
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F2"), "none");

		applyTheme();
		// Paired with onInstanceReleased in finalize so live tables can be counted.
		InstanceMonitor.getInstance()
				.onInstanceCreated(getClass());
		addFocusListener(focusLostListener);
		// A second row selection listener, alongside selectionHandler added in initFonts.
		getSelectionModel().addListSelectionListener(
				new TableSelectionListener(this));
	}

	/**
	 * Builds a table over a plain ExtendedTableModel with default TableProperties. The model field
	 * stays null, so the renderer setModel calls receive null, and methods that check model
	 * (isSpecialRow, isRowPinned, isCellEditable, syncColumnWidths, createContractTransferable)
	 * treat the table as having no quote rows. Editors, UDS and drag-and-drop helpers are not
	 * built in this form.
	 */
	public QuoteTable(ExtendedTableModel tableModel) {
		super(tableModel);
		settings = new TableProperties();
		mouseActionHandler = null;
		setUI(new GridTableUI(this));
		initFonts();
		orderEntryRenderer.setModel(model);
		orderEntryAltRenderer.setModel(model);
		netPositionRenderer.setDataModel(model);
		netPositionAltRenderer.setDataModel(model);
		buyOrdersRenderer.setCellSource(model);
		buyOrdersAltRenderer.setCellSource(model);
		sellOrdersRenderer.setCellSource(model);
		sellOrdersAltRenderer.setCellSource(model);
		setRequestFocusEnabled(false);
		InstanceMonitor.getInstance()
				.onInstanceCreated(getClass());
		addFocusListener(focusLostListener);
		getSelectionModel().addListSelectionListener(
				new TableSelectionListener(this));
	}

	/**
	 * Creates the renderers, listeners and fonts used by the table.
	 * 
	 */
	private void initFonts() {

		// ColorScheme comes first because the ColorPalette built below wraps it; both read the
		// settings the constructor has already stored.
		colorScheme = new ColorScheme(settings);

		selectionPainter = new SelectionOutlinePainter(this, this);
		
		// Each cell kind gets separate instances per row parity, since one renderer holds only one
		// set of colors at a time.
		orderEntryRenderer = new OrderEntryCellRenderer();
		orderEntryAltRenderer = new OrderEntryCellRenderer();
		netPositionRenderer = new ChartCellRenderer();
		netPositionAltRenderer = new ChartCellRenderer();
		titleRenderer = new ContingentOrderRenderer(this, this);
		placeholderRenderer = new ContingentOrderRenderer(this, this);
		oddRenderer = new ContingentOrderRenderer(this, this);
		evenRenderer = new ContingentOrderRenderer(this, this);
		oddContractRenderer = new ContractCellRenderer(this);
		evenContractRenderer = new ContractCellRenderer(this);
		oddTrendRenderer = new TrendBarRenderer();
		evenTrendRenderer = new TrendBarRenderer();
		oddSparkline = new SparklineRenderer();
		evenSparkline = new SparklineRenderer();
		oddPressureRenderer = new RangeBarRenderer();
		evenPressureRenderer = new RangeBarRenderer();
		oddUpRenderer = new ContingentOrderRenderer(this, this);
		oddDownRenderer = new ContingentOrderRenderer(this, this);
		evenUpRenderer = new ContingentOrderRenderer(this, this);
		evenDownRenderer = new ContingentOrderRenderer(this, this);
		highlightThree = new ContingentOrderRendererWithMarker(this, this);
		highlightTwo = new ContingentOrderRendererWithMarker(this, this);
		highlightOne = new ContingentOrderRendererWithMarker(this, this);
		highlightLastThree = new ContingentOrderRendererWithMarker(this, this);
		highlightLastTwo = new ContingentOrderRendererWithMarker(this, this);
		highlightLastOne = new ContingentOrderRendererWithMarker(this, this);

		changeHighlight = new ContingentOrderRendererWithMarker(this, this);

		// The plain order renderers take Even_* colors and the Alt ones Odd_* colors.
		buyOrdersRenderer = new BuyOrdersCellRenderer();
		buyOrdersAltRenderer = new BuyOrdersCellRenderer();
		sellOrdersRenderer = new SellOrdersCellRenderer();
		sellOrdersAltRenderer = new SellOrdersCellRenderer();

		// Built here rather than in the constructors so both constructors can register it after
		// this method returns.
		focusLostListener = new TableFocusLostListener(this);
		selectionHandler = new SelectionChangeHandler(this);
		getSelectionModel().addListSelectionListener(selectionHandler);

		colorPalette = new ColorPalette(colorScheme);

		// quoteFont is also the base for the bold contract font and the plain editor font;
		// defaultCellFont is its bold form.
		quoteFont = FontUtils.getEffectiveFont(settings.getQuoteSizes());
		boldFont = FontFactory.deriveFontByStyle(quoteFont,
				FontStyle.STYLE_BOLD);
		defaultCellFont = boldFont;
		titleFont = FontUtils.getEffectiveFont(settings.getTitleSizes());
		// overrideFontStyle starts at 0 (Font.PLAIN); the override font pairs the settings' style
		// with the override size as a float point size, and selectRenderer later swaps in per-cell
		// fonts.
		int overrideSize = settings.getOverrideFontSize();
		overrideFontStyle = 0;
		overrideFont = FontFactory.deriveFontBySize(FontFactory
				.fontForStyle(FontStyle.fromValue(settings.getFontStyle())), overrideSize * 1.0f );
		// rowCache must exist before BuySellController and OrderBookCellRenderers, which both take
		// it.
		rowCache = new TableRowLookup(model);

		impliedSizeController = new ImpliedSizeController(settings);
		impliedSizeRenderer = new BuySellController(this, tradeTicketFilter, settings, this,
				rowCache, impliedSizeController);
		orderBookRenderers = new OrderBookCellRenderers(this, this,
				rowCache, impliedSizeController,settings);
	}

	/**
	 * Reports the release to InstanceMonitor when the object is garbage collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
	}

	/**
	 * Releases the listeners and renderers held by the table.
	 * 
	 */
	@Override
	public void dispose() {
		// A second call returns at once, so every release below runs only once.
		if (disposed) {
			return;
		}
		disposed = true;
		impliedSizeController.release();
		impliedSizeRenderer.release();

		tradeTicketFilter = null;
		
		// Listeners are removed by name before fontSizeListener is nulled.
		settings.removePropertyListener("Font_Size_Title",
				fontSizeListener);
		settings.removePropertyListener("Font_Size_Quote",
				fontSizeListener);
		settings.removePropertyListener("Font_Size_Override",
				fontSizeListener);
		fontSizeListener = null;
		// An empty default model replaces the quote model so the table stops reading quote rows
		// before the references below are dropped.
		setModel(createDefaultDataModel());

		getSelectionModel().removeListSelectionListener(selectionHandler);
		selectionHandler = null;

		removeMouseMotionListener(this);
		removeMouseListener(this);

		removeFocusListener(focusLostListener);

		// Helpers are checked for null because the ExtendedTableModel constructor never creates
		// them.
		if (autoOrderEditor != null) {
			autoOrderEditor.cleanup();
		}
		if (contractEditorListener != null) {
			contractEditorListener.release();
		}
		if (contractField != null) {
			contractField.cleanup();
		}
		if (spreadOrder != null) {
			spreadOrder.release();
		}
		if (dragAndDropAdapter != null) {
			dragAndDropAdapter.release();
		}

		udsBuilder=null;
		
		model = null;
		contentPane = null;
		settings = null;

		orderEntryRenderer = null;
		orderEntryAltRenderer = null;
		netPositionRenderer = null;
		netPositionAltRenderer = null;
		placeholderRenderer = null;
		titleRenderer = null;
		oddRenderer = null;
		evenRenderer = null;
		oddUpRenderer = null;
		oddDownRenderer = null;
		evenUpRenderer = null;
		evenDownRenderer = null;
		highlightThree = null;
		highlightTwo = null;
		highlightOne = null;
		highlightLastThree = null;
		highlightLastTwo = null;
		highlightLastOne = null;
		changeHighlight = null;
		oddTrendRenderer = null;
		evenTrendRenderer = null;
		buyOrdersRenderer = null;
		buyOrdersAltRenderer = null;
		sellOrdersRenderer = null;
		sellOrdersAltRenderer = null;

		// Released after the renderer fields are nulled; the orderBookRenderers reference itself
		// is kept.
		orderBookRenderers.release();

		if (pressState != null) {
			pressState.release();
			pressState = null;
		}
		if (releaseState != null) {
			releaseState.release();
			releaseState = null;
		}

		// A failure while clearing the UI's model is reported and the remaining steps still run.
		try {
			((GridTableUI)getUI()).clearModel();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Table - release()");
		}
		if (colorScheme!=null){
			colorScheme.release();
		}
		// Removing the UI last stops further painting through GridTableUI.
		setUI(null);
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {

		TableCellEditor toReturn = null;

		// The header value is a CellData whose QuoteField picks the editor; the quote is loaded
		// into contractField for every column, not only the contract column.
		CellData headerValue = (CellData) getColumnModel().getColumn(
				column).getHeaderValue();
		QuoteModel quote = rowCache.getRow(row);

		contractField.setValue(quote);

		// With a stored override the editor takes that cell's font; otherwise it gets a plain form
		// of quoteFont, so a font from an earlier edit does not carry over.
		CellFontStyle cell = rowCache.findCell(row, column);
		if (cell != null) {
			Font value = cell.getFont();
			if (headerValue.getValue() == QuoteField.CONTRACT) {
				contractField.setFont(value);
			} else if (isRowPinned(row)) {
				textField.setFont(value);
			}
		} else {
			// Reset the font of the editor
			
			Font font = FontFactory.deriveFontByStyle(quoteFont,
					FontStyle.STYLE_PLAIN);
			if (headerValue.getValue() == QuoteField.CONTRACT) {
				contractField.setFont(font);
			} else if (isRowPinned(row)) {
				textField.setFont(font);
			}
		}
		// Title rows edit their text in contractField with a plain title font, replacing the font
		// chosen above.
		if (isSpecialRow(row)) {
			Font font = FontFactory.deriveFontByStyle(titleFont,
					FontStyle.STYLE_PLAIN);
			contractField.setFont(font);
		}

		// Checked in this order: the contract column first, so a pinned row's contract cell still
		// gets the contract editor; then pinned rows, then the auto-order columns, then JTable's
		// default by column class.
		if (headerValue.getValue() == QuoteField.CONTRACT) {
			toReturn = contractCellEditor;
		} else if (isRowPinned(row)) {
			toReturn = textCellEditor;
		} else if (headerValue.getValue() == QuoteField.AUTO_BUY
				|| headerValue.getValue() == QuoteField.AUTO_SELL) {
			// true configures the buy side; the only other column reaching here is AUTO_SELL.
			autoOrderEditor.configure(headerValue.getValue() == QuoteField.AUTO_BUY,
					row);
			toReturn = autoOrderEditor;
		} else {
			toReturn = super.getCellEditor(row, column);
		}

		return toReturn;
	}

	public Component getEditorComponent() {
		return contractField;
	}

	/**
	 * The renderer to use to display a given cell.
	 * 
	 * @param row
	 *            The row in the table.
	 * @param col
	 *            The column in the table.
	 * @return The table cell renderer to use.
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int col) {
		// The cast lets colors be set on the chosen base renderer; renderer2 starts as the same
		// object and is replaced when a wrapper is added below.
		DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) selectRenderer(
				row, col);
		TableCellRenderer renderer2= renderer;
		try {
			QuoteModel quote = rowCache.getRow(row);
			QuoteField attributeName = rowCache.getColumn(col);
			
			// While the UDS builder is active, contract cells take the builder's color for the
			// underlying contract, unless that color is black, with the builder's plain color as
			// text.
			if (udsBuilder != null && udsBuilder.isActive()
					&& attributeName == QuoteField.CONTRACT&& quote!=null) {
				Contract contract = quote.getUnderlying();
				if (!Color.BLACK.equals(udsBuilder.colorFor(contract))) {
					renderer.setBackground(udsBuilder.colorFor(contract));
					renderer.setForeground(udsBuilder.getPlainColor());
				}
			}

			// The drop target row skips all other decoration: the base renderer becomes the
			// delegate of the inherited drop renderer.
			if (row == dropRow) {
				super.renderer.setDelegate(renderer);
				return super.renderer;
			}
			// Selected cells are drawn by selectionPainter, outlined in the base renderer's
			// background, and none of the later color rules apply to them.
			if (isCellSelected(row, col)) {
				selectionPainter.setBorderColor(renderer.getBackground());
				selectionPainter.setHighlightCell(row, col);
				return selectionPainter;
			}
			// The marked drag row takes selection colors, or the override selected colors when
			// enabled; while a drag is active the mark is cleared instead. ContingentMarker
			// renderers keep their own colors.
			if ((row) == getDragRow() && !settings.isDisableRowsDragAndDrop()) {
				if (isDragActive()) {
					setDragRow(-1);
				} else {
					if (!(renderer instanceof ContingentMarker)) {
						if (settings
								.isOverrideSelectedColors()) {
							renderer
									.setForeground(settings
											.getColor("Override_Foreground_Selected_Color"));
							renderer
									.setBackground(settings
											.getColor("Override_Background_Selected_Color"));
						} else {
							renderer.setForeground(ThemeColors.TEXT_COLOR);
							renderer.setBackground(ThemeColors.SELECTION_BG);
						}
					}
				}
			}

			// Bid and ask cells may take override colors; a quote flagged bid- or ask-highlighted
			// then takes the at-order-price colors, which win because they are set last.
			if (!(renderer instanceof ContingentMarker)) {
				if (attributeName == QuoteField.BID) {
					if (settings.isOverrideBidColors()) {
						renderer
								.setForeground(settings
										.getColor("Override_Foreground_Bid_Color"));
						renderer
								.setBackground(settings
										.getColor("Override_Background_Bid_Color"));
					}
					if (quote != null && quote.isBidHighlighted()) {
						renderer
								.setForeground(settings
										.getColor("Override_Foreground_Bid_Ask_At_Order_Price"));
						renderer
								.setBackground(settings
										.getColor("Override_Background_Bid_Ask_At_Order_Price"));
					}
				} else if (attributeName == QuoteField.ASK) {
					if (settings.isOverrideAskColors()) {
						renderer
								.setForeground(settings
										.getColor("Override_Foreground_Ask_Color"));
						renderer
								.setBackground(settings
										.getColor("Override_Background_Ask_Color"));
					}
					if (quote != null && quote.isAskHighlighted()) {
						renderer
								.setForeground(settings
										.getColor("Override_Foreground_Bid_Ask_At_Order_Price"));
						renderer
								.setBackground(settings
										.getColor("Override_Background_Bid_Ask_At_Order_Price"));
					}
				}
			}

			Alignment alignment = null;

			// Implied-size decoration takes priority; only without it, and with trading size shown
			// in SEPARATOR style on BID, ASK or LAST, is the base renderer placed inside an
			// order-book cell renderer.
			if (impliedSizeRenderer.hasValue(attributeName, quote)) {
				renderer2 = impliedSizeRenderer.decorateRenderer(renderer2, attributeName,
						quote, row, col);
				alignment = impliedSizeRenderer.getAlignment(attributeName);
			} else if (quote != null
					&& settings.isTradingSizeVisible()
					&& (attributeName == QuoteField.ASK
							|| attributeName == QuoteField.BID || attributeName == QuoteField.LAST)
					&& settings.getTradingSizeRendering() == TokenKind.SEPARATOR) {

				HeaderCell cellRenderer = orderBookRenderers
						.getCellRenderer(row, col);
				cellRenderer.setRenderer(renderer);
				renderer2 = cellRenderer;
			}

			// The controller's own implied decoration is added when the implied renderer is
			// disabled and trading size is either hidden or not in SEPARATOR style; alignment is
			// whatever the first branch stored, or null if it did not run.
			boolean parts = settings.getTradingSizeRendering() == TokenKind.SEPARATOR;

			if ((!settings.isTradingSizeVisible() && !impliedSizeRenderer.isEnabled())
					|| (settings.isTradingSizeVisible() && !parts && !impliedSizeRenderer.isEnabled())) {
				if (impliedSizeController.isImplied(attributeName, quote)) {
					CVS.quotes.monitor.Alignment style = impliedSizeController.alignmentFor(alignment);
					renderer2 = impliedSizeController.decorate(renderer2, style);
				}
			} 

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"QM - get Cell Renderer for a specified cell");
		}

		return renderer2;

	}

	private TableCellRenderer selectRenderer(int row, int column) {

		TableCellRenderer renderer = null;

		// Title rows use the title renderer and title font whatever the column.
		if (model.isTitleRow(row)) {
			activeFont = titleFont;
			renderer = titleRenderer;
		} else {
			activeFont = quoteFont;

			boolean cargo = false;
			boolean flag = false;
			Color color = null;
			Color color2 = null;

			// A stored override for this cell supplies colors when highlighted and a font when
			// blinking; the blinking font is written into overrideFont and activeFont.
			CellFontStyle cell = rowCache.findCell(row, column);

			if (cell != null) {
				cargo = cell.highlighted;
				flag = cell.blinking;
				if (cargo) {
					color = cell.getForeground();
					color2 = cell.getBackground();
				}
				Font font;
				if (flag) {
					font = cell.getFont();
					overrideFontStyle = cell.getFont().getStyle();
					overrideFont = font;
					activeFont = overrideFont;
				}
			}

			boolean flag2 = false;
			// s collects the text to show for formula cells and stays empty when the cell holds no
			// text.
			String s = ""; //$NON-NLS-1$
			String columnName = rowCache.getColumn(column).getFieldId();
			// with the column name, we get the cell from QuoteRow

			QuoteRow quoteRow = model.getRows().elementAt(row);
			CellValue cell2 = quoteRow.getCell(columnName);
			String s2;
			QuoteModel value;

			if (cell2 != null) { // if the cell is non-null, get a String
									// representing its value
				s2 = cell2.getText();

				if (s2 != null) {
					if (s2.trim().isEmpty()) { // value is just empty
												// spaces... simply show
												// the empty spaces
						s = s2;
					} else {
						// Formula text is replaced by the referenced quote's last value ("ls")
						// formatted with that quote's format char, or with '0' when the formula is
						// an INT aggregate; an unresolved reference shows "N/A".
						if (s2.startsWith("=")) { //$NON-NLS-1$
							// value is a formula
							flag2 = true;
							// First get the QuoteModel referenced by the
							// formula's row:
							value = cell2.getReferencedQuote();
							if (value != null) {
								// we have valid QouteModel obj, so get the
								// char representing its Format
								char c2 = s2.startsWith("=" //$NON-NLS-1$
										+ AggregateType.INT.getName() + "(") ? '0' : value.getFormatChar(); //$NON-NLS-1$
								double value2 = value.getValueFor("ls"); //$NON-NLS-1$
								s = PriceCodec.formatValue(c2, value2);
							} else {
								s = "N/A"; //$NON-NLS-1$
							}
						} else {
							s = s2;
						}
					}
				}
				// else s remains set to ""
			}

			CellData headerValue = (CellData) getColumnModel()
					.getColumn(column).getHeaderValue();

			value = model.getQuote(row);

			// Flash renderers take precedence over everything else; null means this cell has no
			// active highlight.
			renderer = buildHighlightRenderer(row, column, flag2, s,
					value, headerValue, quoteRow);
			if (renderer != null) {
				return renderer;
			} else { // renderer is still null, so we need to build
						// another
				int i = row - model.getTitleRowsBefore(row);
				boolean j = (i >> 1 << 1) == i;
				QuoteField attributeName = headerValue.getValue();
				// Summary columns (contract, descriptions, notes, labels and similar) go to the
				// contract cell renderers, which add load-state coloring.
				if (summaryColumns.contains(attributeName)) {
					renderer = buildTextRenderer(j, cargo, color2, value,
							headerValue, color, flag, flag2, s);
				} else if (j) {
					renderer = buildOddRenderer(cargo, color2, value,
							headerValue, color, quoteRow, flag, flag2, s);
				} else {
					renderer = buildEvenRenderer(cargo, color2, value,
							headerValue, color, quoteRow, flag, flag2, s);
				}

			}
		}

		return renderer;
	}
	
	
	private TableCellRenderer buildTextRenderer(boolean flag6,
			boolean cargo, Color color, GridState value, CellData headerValue,
			Color color2, boolean flag, boolean flag2, String s) {
		Color color3;
		Color textColor;
		Font font;

		// A highlighted override replaces both background and text color; otherwise the parity's
		// settings colors apply.
		if (cargo) {
			color3 = color;
		} else if (flag6) {
			color3 = settings.getColor("Odd_Background");
		} else {
			color3 = settings.getColor("Even_Background");
		}
		
		if (cargo) {
			textColor = color2;
		} else if (flag6) {
			textColor = settings.getColor("Odd_Text");
		} else {
			textColor = settings.getColor("Even_Text");
		}
		// Blinking overrides use overrideFont; every other text cell uses the bold default font.
		if (flag) {
			font = overrideFont;
		} else {
			font = defaultCellFont;
		}
		activeFont = font;
		ContractCellRenderer renderer = flag6 ? oddContractRenderer
				: evenContractRenderer;

		renderer.setBackground(color3);

		// Rows without a quote get only the plain text color.
		if (value == null) {
			renderer.setForeground(textColor);
			return renderer;
		}
		
		// The contract cell shows the quote's load state: loading and unknown quotes get their own
		// colors.
		if (headerValue.getValue() == QuoteField.CONTRACT) {
			if (value.getSelectedItem() == LoadState.LOADING) {
				renderer.setForeground(settings
						.getColor("loadingQuoteColor"));
			} else if (value.getSelectedItem() == LoadState.UNKNOWN) {
				renderer.setForeground(settings
						.getColor("unknownQuoteColor"));
			} else {
				renderer.setForeground(textColor);
			}
		} else {
			renderer.setForeground(textColor);
		}

		// Only formula cells get their computed text as display value; other cells pass null.
		renderer.setDisplayValue(flag2 ? s : null);
		
		return renderer;
		
	}
	
	private ContingentOrderRendererWithMarker buildHighlightRenderer(int row, int column, boolean cargo, 
			String s, GridState value, CellData headerValue, QuoteRow quoteRow){
	
		// Level supplied by the model for this cell; -2 and 4 yield no highlight renderer, and
		// neither does painting for print. -1 is handled like 1 throughout.
		byte byte0 = model.getHighlightLevel(row, column);

		if (byte0 != -2 && !painting) {
			// The Last renderers' display values are cleared first so a formula value from an
			// earlier cell does not linger on them.
			highlightLastOne.setDisplayValue((String) null);
			highlightLastTwo.setDisplayValue((String) null);
			highlightLastThree.setDisplayValue((String) null);
			// Formula rows get a renderer only for formula cells (cargo): levels -1 and 1 return
			// highlightLastOne, 2 returns highlightLastTwo, and 3 reaches highlightLastThree after
			// the switch. A non-formula cell clears the values, passes through and ends with null;
			// any other level returns null.
			if (quoteRow.isFormulaRow()) {
				if (byte0 != 4) {
					switch (byte0) {
					case -1:
					case 1:
						highlightLastOne.setDisplayValue(cargo ? s : null);
						if (cargo) {
							return highlightLastOne;
						}
					case 2:
						highlightLastTwo.setDisplayValue(cargo ? s : null);
						if (cargo) {
							return highlightLastTwo;
						}
						break;
					case 3:
						break;
					default:
						return null;
					}
					highlightLastThree.setDisplayValue(cargo ? s : null);
					if (cargo) {
						return highlightLastThree;
					}
				}
			} else {
				QuoteField attributeName = headerValue.getValue();
				// LAST shown as net change value or arrow uses changeHighlight. In sync mode
				// levels -1 to 3 fall through to a net-change blend background and every level
				// then gets the net-change foreground; otherwise the background is copied from the
				// matching Last level renderer.
				if (attributeName == QuoteField.LAST && (showNetChangeAsValue || showNetChangeAsArrow)
						&& enableHighlightLast) {

						if (byte0 != 4) {
							if (highlightLastInSync) {
								Color color12 = null;
								color12 = getNetChangeColor(row, value,
										byte0);
								switch (byte0) {
								case -1: {
								}
								case 1: {
								}
								case 2: {
								}
								case 3: {
									changeHighlight.setBackground(color12);
								}
								default: {
									changeHighlight
											.setForeground(getNetChangeForeground(
													row, value));
									break;
								}
								}
							}
							else {
								// copyOfQuoteTextColor is the fallback getDirectionColor returns
								// for a neutral direction; levels outside 1 to 3 use the row text
								// color and leave changeHighlight's background as it was.
								Color copyOfQuoteTextColor = null;
								switch (byte0) {
								case -1: {
								}
								case 1: {
									copyOfQuoteTextColor = highlightLastOne.getForeground();
									changeHighlight
											.setBackground(highlightLastOne.getBackground());
									break;
								}
								case 2: {
									copyOfQuoteTextColor = highlightLastTwo.getForeground();
									changeHighlight
											.setBackground(highlightLastTwo.getBackground());
									break;
								}
								case 3: {
									copyOfQuoteTextColor = highlightLastThree.getForeground();
									changeHighlight.setBackground(highlightLastThree
											.getBackground());
									break;
								}
								default: {
									copyOfQuoteTextColor = getRowTextColor(row);
									break;
								}
								}
								Color color13 = null;
								// With value display the color follows the sign of net change;
								// with arrow display it follows the quote's up/down direction.
								if (showNetChangeAsValue) {
									color13 = getNetChangeTextColor(row,
											value);
								} else {

									color13 = getDirectionColor(row,
											value,
											copyOfQuoteTextColor);
								}
								changeHighlight.setForeground(color13);
							}
							return changeHighlight;
						}
					}
				 else if ((attributeName == QuoteField.LAST
						|| attributeName == QuoteField.LOW || attributeName == QuoteField.HIGH)
						&& enableHighlightLast) {

						if (byte0 != 4) {
							if (highlightLastInSync) {
								Color color8 = null;
								Color color10 = null;
								color8 = getNetChangeColor(row, value,
										byte0);
								color10 = getNetChangeForeground(row,
										value);
								switch (byte0) {
								case -1: {
								}
								case 1: {
									highlightLastOne.setBackground(color8);
									highlightLastOne.setForeground(color10);

									return highlightLastOne;
								}
								case 2: {
									highlightLastTwo.setBackground(color8);
									highlightLastTwo.setForeground(color10);

									return highlightLastTwo;
								}

								case 3: {
									highlightLastThree.setBackground(color8);
									highlightLastThree.setForeground(color10);
									return highlightLastThree;
								}
								}
							}

							else {
								switch (byte0) {
								case -1: {
								}
								case 1: {
									return highlightLastOne;
								}
								case 2: {
									return highlightLastTwo;
								}
								case 3: {
									return highlightLastThree;
								}

								}
							}
						}

					}

					else if (attributeName == QuoteField.NET_CHANGE) {
					if (enableHighlight) {
						if (byte0 != 4) {
							if (highlightInSync) {
								Color syncBackground = getNetChangeColor(row, value, byte0);
								// Sync backgrounds follow the net change colour blended for the level; the
								// foreground follows the sign of the net change.
								switch (byte0) {
								case -1: {
								}
								case 1: {
									changeHighlight.setBackground(syncBackground);
									break;
								}
								case 2: {
									changeHighlight.setBackground(syncBackground);
									break;
								}
								case 3: {
									changeHighlight.setBackground(syncBackground);
									break;
								}
								}
								changeHighlight
										.setForeground(getNetChangeForeground(
												row, value));
							} else {
								Color color1 = getNetChangeTextColor(row,
										value);

								switch (byte0) {
								case -1: {
								}
								case 1: {
									changeHighlight
											.setBackground(highlightOne.getBackground());
									break;
								}
								case 2: {
									changeHighlight
											.setBackground(highlightTwo.getBackground());
									break;
								}
								case 3: {
									changeHighlight.setBackground(highlightThree
											.getBackground());
									break;
								}
								}
								changeHighlight.setForeground(color1);
							}
							return changeHighlight;
						}

					}
				} 

				else if (attributeName == QuoteField.BEST_NET_CHANGE) {
					if (enableHighlight) {
						if (byte0 != 4) {
							if (highlightInSync) {
								Color color8 = null;
								Color color10 = null;
								color8 = getNetChangeColor(row, value,
										byte0);
								switch (byte0) {
								case -1: {
								}
								case 1: {
								}
								case 2: {
								}
								case 3: {
									changeHighlight.setBackground(color8);
								}

								default:
									color10 = getNetChangeForeground(row,
											value);
									changeHighlight.setForeground(color10);
								}
							} else {
								switch (byte0) {
								case -1: {
								}
								case 1: {
									changeHighlight
											.setBackground(highlightOne.getBackground());
									break;
								}

								case 2: {
									changeHighlight
											.setBackground(highlightTwo.getBackground());
									break;
								}

								case 3: {
									changeHighlight.setBackground(highlightThree
											.getBackground());
								}
								}
								Color color1 = getNetChangeTextColor(row,
										value);
								changeHighlight.setForeground(color1);
							}
							return changeHighlight;
						}
					}
				} 

				else if (attributeName == QuoteField.NET_CHANGE_PERCENT) {
					if (enableHighlight) {
						if (byte0 != 4) {
							if (highlightInSync) {

								Color syncBackground = getNetChangeColor(row, value, byte0);
								switch (byte0) {
								case -1: {
								}
								case 1: {
									changeHighlight.setBackground(syncBackground);
									break;
								}
								case 2: {
									changeHighlight.setBackground(syncBackground);
									break;
								}
								case 3: {
									changeHighlight.setBackground(syncBackground);
								}
								}
								changeHighlight
										.setForeground(getNetChangeForeground(
												row, value));
							} else {

								Color color1 = getNetChangeTextColor(row,
										value);

								switch (byte0) {
								case -1: {
								}
								case 1: {
									changeHighlight
											.setBackground(highlightOne.getBackground());
									break;
								}
								case 2: {
									changeHighlight
											.setBackground(highlightTwo.getBackground());
									break;
								}
								case 3: {
									changeHighlight.setBackground(highlightThree
											.getBackground());
								}
								}

								changeHighlight.setForeground(color1);
							}
							return changeHighlight;
						}
					}
				} 

				else if (attributeName == QuoteField.THIS_MONTH_PRICE_GROWTH
						|| attributeName == QuoteField.ONE_MONTH_PRICE_GROWTH
						|| attributeName == QuoteField.THREE_MONTHS_PRICE_GROWTH
						|| attributeName == QuoteField.SIX_MONTHS_PRICE_GROWTH
						|| attributeName == QuoteField.THIS_YEAR_PRICE_GROWTH
						|| attributeName == QuoteField.ONE_YEAR_PRICE_GROWTH
						|| attributeName == QuoteField.TICK
						|| attributeName == QuoteField.PRESSURE
						|| attributeName == QuoteField.MINI_CHART) {
					return null;
				}

				else {
					// Every other column uses the general level renderers, recolored with
					// net-change colors in sync mode; enableHighlight off or an unlisted level
					// gives null.
					if (enableHighlight) {
						if (byte0 != 4) {
							if (highlightInSync) {
								Color color8 = null;
								Color color10 = null;
								color8 = getNetChangeColor(row, value,
										byte0);
								color10 = getNetChangeForeground(row,
										value);
								switch (byte0) {
								case -1: {
								}
								case 1: {
									highlightOne.setBackground(color8);
									highlightOne.setForeground(color10);
									return highlightOne;
								}

								case 2: {
									highlightTwo.setBackground(color8);
									highlightTwo.setForeground(color10);
									return highlightTwo;
								}

								case 3: {
									highlightThree.setBackground(color8);
									highlightThree.setForeground(color10);
									return highlightThree;

								}
								}
							} else {
								switch (byte0) {
								case -1: {
								}
								case 1:
									return highlightOne;
								case 2:
									return highlightTwo;
								case 3:
									return highlightThree;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
		

	private DefaultTableCellRenderer buildEvenRenderer(boolean cargo, Color color,
			GridState value, CellData headerValue, Color color2, QuoteRow quoteRow,
			boolean flag,boolean flag2, String s) {
		
		// Used for rows with an odd parity index and Even_* keys; a highlighted override's colors
		// replace the settings colors throughout. evenRenderer's background is set first because
		// many branches fall through to it.
		evenRenderer.setBackground((cargo) ? color : settings
				.getColor("Even_Background"));
		if (value != null) {

			// LAST colored as value uses the sign of "nc", as arrow the quote's RoundMode; zero or
			// a neutral direction falls through to evenRenderer.
			if (headerValue.getValue() == QuoteField.LAST) {
				if (showNetChangeAsValue) {
					double netChange = value.getValueFor("nc"); //$NON-NLS-1$
					if (netChange > 0.0d) {
						evenUpRenderer
								.setForeground((cargo) ? color2
										: settings
												.getColor("Even_NC_Positive"));
						evenUpRenderer.setBackground((cargo) ? color
								: settings
										.getColor("Even_Background"));
						return evenUpRenderer;
					} else if (netChange < 0.0d) {
						evenDownRenderer
								.setForeground((cargo) ? color2
										: settings
												.getColor("Even_NC_Negative"));
						evenDownRenderer.setBackground((cargo) ? color
								: settings
										.getColor("Even_Background"));
						return evenDownRenderer;
					}
				} else if (showNetChangeAsArrow) {
					RoundMode px = value.getCellFormat();
					if (px == RoundMode.UP) {
						evenUpRenderer
								.setForeground((cargo) ? color2
										: settings
												.getColor("Even_NC_Positive"));
						evenUpRenderer.setBackground((cargo) ? color
								: settings
										.getColor("Even_Background"));
						return evenUpRenderer;
					} else if (px == RoundMode.DOWN) {
						evenDownRenderer
								.setForeground((cargo) ? color2
										: settings
												.getColor("Even_NC_Negative"));
						evenDownRenderer.setBackground((cargo) ? color
								: settings
										.getColor("Even_Background"));
						return evenDownRenderer;
					}
				} else {
					evenRenderer.setForeground((cargo) ? color2
							: settings
									.getColor("Even_Text"));
				}
			} else if ((headerValue.getValue() != QuoteField.NET_CHANGE)
					&& (headerValue.getValue() != QuoteField.NET_CHANGE_PERCENT)) {

				// Growth text such as "-1.25%" loses its percent sign and is parsed: -1.25 returns
				// evenDownRenderer, while blank text or 0 falls through to evenRenderer.
				// Non-numeric text throws NumberFormatException, which getCellRenderer catches and
				// reports.
				if (headerValue.getValue() == QuoteField.THIS_MONTH_PRICE_GROWTH) {

					String growth = quoteRow.getThisMonthPriceGrowth();
					if (growth != null && !growth.isEmpty()) {
						String growthString = growth.replace("%", "");
						double p9 = Double.parseDouble(growthString);
						if (p9 > 0.0d) {

							evenUpRenderer
									.setForeground((cargo) ? color2
											: settings
													.getColor("Even_NC_Positive"));
							evenUpRenderer.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
							return evenUpRenderer;
						} else if (p9 < 0.0d) {

							evenDownRenderer
									.setForeground((cargo) ? color2
											: settings
													.getColor("Even_NC_Negative"));
							evenDownRenderer.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
							return evenDownRenderer;
						}
					}
				} else if (headerValue.getValue() == QuoteField.ONE_MONTH_PRICE_GROWTH) {

					String growth = quoteRow.getOneMonthPriceGrowth();
					if (growth != null && !growth.isEmpty()) {
						String growthString = growth.replace("%", "");
						double p9 = Double.parseDouble(growthString);
						if (p9 > 0.0d) {

							evenUpRenderer
									.setForeground((cargo) ? color2
											: settings
													.getColor("Even_NC_Positive"));
							evenUpRenderer.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
							return evenUpRenderer;
						} else if (p9 < 0.0d) {

							evenDownRenderer
									.setForeground((cargo) ? color2
											: settings
													.getColor("Even_NC_Negative"));
							evenDownRenderer.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
							return evenDownRenderer;
						}
					}
				} else if (headerValue.getValue() == QuoteField.THREE_MONTHS_PRICE_GROWTH) {

					String growth = quoteRow.getThreeMonthsPriceGrowth();
					if (growth != null && !growth.isEmpty()) {
						String growthString = growth.replace("%", "");
						double p9 = Double.parseDouble(growthString);
						if (p9 > 0.0d) {

							evenUpRenderer
									.setForeground((cargo) ? color2
											: settings
													.getColor("Even_NC_Positive"));
							evenUpRenderer.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
							return evenUpRenderer;
						} else if (p9 < 0.0d) {

							evenDownRenderer
									.setForeground((cargo) ? color2
											: settings
													.getColor("Even_NC_Negative"));
							evenDownRenderer.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
							return evenDownRenderer;
						}
					}
				} else if (headerValue.getValue() == QuoteField.SIX_MONTHS_PRICE_GROWTH) {

					String growth = quoteRow.getSixMonthsPriceGrowth();
					if (growth != null && !growth.isEmpty()) {
						String growthString = growth.replace("%", "");
						double p9 = Double.parseDouble(growthString);
						if (p9 > 0.0d) {

							evenUpRenderer
									.setForeground((cargo) ? color2
											: settings
													.getColor("Even_NC_Positive"));
							evenUpRenderer.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
							return evenUpRenderer;
						} else if (p9 < 0.0d) {

							evenDownRenderer
									.setForeground((cargo) ? color2
											: settings
													.getColor("Even_NC_Negative"));
							evenDownRenderer.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
							return evenDownRenderer;
						}
					}
				} else if (headerValue.getValue() == QuoteField.THIS_YEAR_PRICE_GROWTH) {

					String growth = quoteRow.getThisYearPriceGrowth();
					if (growth != null && !growth.isEmpty()) {
						String growthString = growth.replace("%", "");
						double p9 = Double.parseDouble(growthString);
						if (p9 > 0.0d) {

							evenUpRenderer
									.setForeground((cargo) ? color2
											: settings
													.getColor("Even_NC_Positive"));
							evenUpRenderer.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
							return evenUpRenderer;
						} else if (p9 < 0.0d) {

							evenDownRenderer
									.setForeground((cargo) ? color2
											: settings
													.getColor("Even_NC_Negative"));
							evenDownRenderer.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
							return evenDownRenderer;
						}
					}
				} else if (headerValue.getValue() == QuoteField.ONE_YEAR_PRICE_GROWTH) {

					String growth = quoteRow.getOneYearPriceGrowth();
					if (growth != null && !growth.isEmpty()) {
						String growthString = growth.replace("%", "");
						double p9 = Double.parseDouble(growthString);
						if (p9 > 0.0d) {

							evenUpRenderer
									.setForeground((cargo) ? color2
											: settings
													.getColor("Even_NC_Positive"));
							evenUpRenderer.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
							return evenUpRenderer;
						} else if (p9 < 0.0d) {

							evenDownRenderer
									.setForeground((cargo) ? color2
											: settings
													.getColor("Even_NC_Negative"));
							evenDownRenderer.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
							return evenDownRenderer;
						}
					}
				} else if (headerValue.getValue() == QuoteField.BEST_NET_CHANGE) {
					// Best net change takes its sign from "ncbest".
					double bestNetChange = value.getValueFor("ncbest"); //$NON-NLS-1$
					if (bestNetChange > 0.0d) {
						evenUpRenderer
								.setForeground((cargo) ? color2
										: settings
												.getColor("Even_NC_Positive"));
						evenUpRenderer.setBackground((cargo) ? color
								: settings
										.getColor("Even_Background"));
						return evenUpRenderer;
					} else if (bestNetChange < 0.0d) {
						evenDownRenderer
								.setForeground((cargo) ? color2
										: settings
												.getColor("Even_NC_Negative"));
						evenDownRenderer.setBackground((cargo) ? color
								: settings
										.getColor("Even_Background"));
						return evenDownRenderer;
					}
				} else if (headerValue.getValue() == QuoteField.ORDER_ENTRY) {
					orderEntryRenderer
							.setForeground((cargo) ? color2
									: settings
											.getColor("Even_Text"));
					orderEntryRenderer
							.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
					return orderEntryRenderer;
				} else if (headerValue.getValue() == QuoteField.BUY_ORDERS) {
					buyOrdersRenderer
							.setForeground((cargo) ? color2
									: settings
											.getColor("Even_Text"));
					buyOrdersRenderer
							.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
					return buyOrdersRenderer;
				} else if (headerValue.getValue() == QuoteField.SELL_ORDERS) {
					sellOrdersRenderer
							.setForeground((cargo) ? color2
									: settings
											.getColor("Even_Text"));
					sellOrdersRenderer
							.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
					return sellOrdersRenderer;
				} else if (headerValue.getValue() == QuoteField.NET_POSITION) {
					netPositionRenderer
							.setForeground((cargo) ? color2
									: settings
											.getColor("Even_Text"));
					netPositionRenderer
							.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
					return netPositionRenderer;
				} else if (headerValue.getValue() == QuoteField.TICK) {
					evenTrendRenderer.setTrendsFromBuffer(value.getFormat(), value.getSortKey());
					evenTrendRenderer
							.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
					return evenTrendRenderer;
				} else if (headerValue.getValue() == QuoteField.PRESSURE) {

					evenPressureRenderer.setRange(value.getAlignment());
					evenPressureRenderer
							.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
					return evenPressureRenderer;
				} else if (headerValue.getValue() == QuoteField.MINI_CHART) {
					evenSparkline.loadSeries(value.getFormat(), value.getRowHeight());
					evenSparkline
							.setForeground((cargo) ? color2
									: settings
											.getColor("Even_Text"));
					evenSparkline
							.setBackground((cargo) ? color
									: settings
											.getColor("Even_Background"));
					return evenSparkline;
				} else if (headerValue.getValue() == QuoteField.CONTRACT) {
					activeFont = flag ? overrideFont : defaultCellFont;
					if (value.getSelectedItem() == LoadState.LOADING) {
						evenRenderer.setForeground(settings
								.getColor("loadingQuoteColor"));
					} else if (value.getSelectedItem() == LoadState.UNKNOWN) {
						evenRenderer.setForeground(settings
								.getColor("unknownQuoteColor"));
					} else {
						evenRenderer.setForeground((cargo) ? color2
								: settings
										.getColor("Even_Text"));
					}

				}

				else if (headerValue.getValue() == QuoteField.BID) {
					// Bid and ask show the estimation color while the model's monitor holds an
					// estimate for that side of the quote; this applies only when the value is a
					// QuoteModel.
					if (value instanceof QuoteModel) {
						if (model.getMonitor().hasEstimate( ((QuoteModel)value), Side.BID)) {
							evenRenderer
									.setForeground((cargo) ?
											color2
											: settings
											.getColor("Estimations Foreground Color"));

						} else {
							evenRenderer
							.setForeground((cargo) ?
									color2
									: settings
											.getColor("Even_Text"));

					
						}
					}
				}

				else if (headerValue.getValue() == QuoteField.ASK) {
					if (value instanceof QuoteModel) {
						if (model.getMonitor().hasEstimate(((QuoteModel) value), Side.ASK)) {
							evenRenderer
									.setForeground((cargo) ?
											color2
											: settings
											.getColor("Estimations Foreground Color"));

						} else {
							evenRenderer
							.setForeground((cargo) ?
									color2
									: settings
											.getColor("Even_Text"));

					
						}
					}
				} else {
					evenRenderer.setForeground((cargo) ? color2
							: settings
									.getColor("Even_Text"));
				}
			} else {
				double netChange = value.getValueFor("nc"); //$NON-NLS-1$
				if (netChange > 0.0d) {
					evenUpRenderer
							.setForeground((cargo) ? color2
									: settings
											.getColor("Even_NC_Positive"));
					evenUpRenderer.setBackground((cargo) ? color
							: settings
									.getColor("Even_Background"));
					return evenUpRenderer;
				} else if (netChange < 0.0d) {
					evenDownRenderer
							.setForeground((cargo) ? color2
									: settings
											.getColor("Even_NC_Negative"));
					evenDownRenderer.setBackground((cargo) ? color
							: settings
									.getColor("Even_Background"));
					return evenDownRenderer;
				}

			}

		} else {
			evenRenderer
					.setForeground((cargo) ? color2
							: settings
									.getColor("Even_Text"));
		}

		// Formula text is shown only on formula cells; other cells pass null.
		evenRenderer.setDisplayValue(flag2 ? s : null);
		return evenRenderer;
		
	}

	private DefaultTableCellRenderer buildOddRenderer(boolean cargo, Color color2, GridState value, CellData headerValue,
			 Color color, QuoteRow quoteRow, boolean flag, boolean flag2, String s) {
		// Mirror of buildEvenRenderer for rows with an even parity index, using Odd_* keys and the
		// Alt order renderers; in this method color2 is the override background and color the
		// override text.
		oddRenderer.setBackground((cargo) ? color2 : settings
				.getColor("Odd_Background"));
		DefaultTableCellRenderer renderer;
		
		if (value != null) {
			// LAST follows the same value or arrow rule as on even rows, with the Odd_NC colors.
			if (headerValue.getValue() == QuoteField.LAST) {
				if (showNetChangeAsValue) {
					double netChange = value.getValueFor("nc"); //$NON-NLS-1$
					if (netChange > 0.0d) {
						oddUpRenderer
								.setForeground((cargo) ? color
										: settings
												.getColor("Odd_NC_Positive"));
						oddUpRenderer.setBackground((cargo) ? color2
								: settings
										.getColor("Odd_Background"));
						return oddUpRenderer;
					} else if (netChange < 0.0d) {
						oddDownRenderer
								.setForeground((cargo) ? color
										: settings
												.getColor("Odd_NC_Negative"));
						oddDownRenderer.setBackground((cargo) ? color2
								: settings
										.getColor("Odd_Background"));
						return oddDownRenderer;
					}

				} else if (showNetChangeAsArrow) {
					RoundMode px = value.getCellFormat();
					if (px == RoundMode.UP) {
						oddUpRenderer
								.setForeground((cargo) ? color
										: settings
												.getColor("Odd_NC_Positive"));
						oddUpRenderer.setBackground((cargo) ? color2
								: settings
										.getColor("Odd_Background"));
						return oddUpRenderer;
					} else if (px == RoundMode.DOWN) {
						oddDownRenderer
								.setForeground((cargo) ? color
										: settings
												.getColor("Odd_NC_Negative"));
						oddDownRenderer.setBackground((cargo) ? color2
								: settings
										.getColor("Odd_Background"));
						return oddDownRenderer;
					}
				} else {
					oddRenderer.setForeground((cargo) ? color
							: settings
									.getColor("Odd_Text"));
				}
			} else if ((headerValue.getValue() != QuoteField.NET_CHANGE)
					&& (headerValue.getValue() != QuoteField.NET_CHANGE_PERCENT)) {

				// Growth columns are parsed after removing "%" exactly as on even rows; 0 and
				// blank text fall through to oddRenderer.
				if (headerValue.getValue() == QuoteField.THIS_MONTH_PRICE_GROWTH) {

					String growth = quoteRow.getThisMonthPriceGrowth();
					if (growth != null && !growth.isEmpty()) {
						String growthString = growth.replace("%", "");
						double p10 = Double.parseDouble(growthString);
						if (p10 > 0.0d) {

							oddUpRenderer
									.setForeground((cargo) ? color
											: settings
													.getColor("Odd_NC_Positive"));
							oddUpRenderer.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
							return oddUpRenderer;
						} else if (p10 < 0.0d) {

							oddDownRenderer
									.setForeground((cargo) ? color
											: settings
													.getColor("Odd_NC_Negative"));
							oddDownRenderer.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
							return oddDownRenderer;
						}
					}
				} else if (headerValue.getValue() == QuoteField.ONE_MONTH_PRICE_GROWTH) {

					String growth = quoteRow.getOneMonthPriceGrowth();
					if (growth != null && !growth.isEmpty()) {
						String growthString = growth.replace("%", "");
						double p10 = Double.parseDouble(growthString);
						if (p10 > 0.0d) {

							oddUpRenderer
									.setForeground((cargo) ? color
											: settings
													.getColor("Odd_NC_Positive"));
							oddUpRenderer.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
							return oddUpRenderer;
						} else if (p10 < 0.0d) {

							oddDownRenderer
									.setForeground((cargo) ? color
											: settings
													.getColor("Odd_NC_Negative"));
							oddDownRenderer.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
							return oddDownRenderer;
						}
					}
				} else if (headerValue.getValue() == QuoteField.THREE_MONTHS_PRICE_GROWTH) {

					String growth = quoteRow.getThreeMonthsPriceGrowth();
					if (growth != null && !growth.isEmpty()) {
						String growthString = growth.replace("%", "");
						double p10 = Double.parseDouble(growthString);
						if (p10 > 0.0d) {

							oddUpRenderer
									.setForeground((cargo) ? color
											: settings
													.getColor("Odd_NC_Positive"));
							oddUpRenderer.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
							return oddUpRenderer;
						} else if (p10 < 0.0d) {

							oddDownRenderer
									.setForeground((cargo) ? color
											: settings
													.getColor("Odd_NC_Negative"));
							oddDownRenderer.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
							return oddDownRenderer;
						}
					}
				} else if (headerValue.getValue() == QuoteField.SIX_MONTHS_PRICE_GROWTH) {

					String growth = quoteRow.getSixMonthsPriceGrowth();
					if (growth != null && !growth.isEmpty()) {
						String growthString = growth.replace("%", "");
						double p10 = Double.parseDouble(growthString);
						if (p10 > 0.0d) {

							oddUpRenderer
									.setForeground((cargo) ? color
											: settings
													.getColor("Odd_NC_Positive"));
							oddUpRenderer.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
							return oddUpRenderer;
						} else if (p10 < 0.0d) {

							oddDownRenderer
									.setForeground((cargo) ? color
											: settings
													.getColor("Odd_NC_Negative"));
							oddDownRenderer.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
							return oddDownRenderer;
						}
					}
				} else if (headerValue.getValue() == QuoteField.THIS_YEAR_PRICE_GROWTH) {

					String growth = quoteRow.getThisYearPriceGrowth();
					if (growth != null && !growth.isEmpty()) {
						String growthString = growth.replace("%", "");
						double p10 = Double.parseDouble(growthString);
						if (p10 > 0.0d) {

							oddUpRenderer
									.setForeground((cargo) ? color
											: settings
													.getColor("Odd_NC_Positive"));
							oddUpRenderer.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
							return oddUpRenderer;
						} else if (p10 < 0.0d) {

							oddDownRenderer
									.setForeground((cargo) ? color
											: settings
													.getColor("Odd_NC_Negative"));
							oddDownRenderer.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
							return oddDownRenderer;
						}
					}
				} else if (headerValue.getValue() == QuoteField.ONE_YEAR_PRICE_GROWTH) {

					String growth = quoteRow.getOneYearPriceGrowth();
					if (growth != null && !growth.isEmpty()) {
						String growthString = growth.replace("%", "");
						double p10 = Double.parseDouble(growthString);
						if (p10 > 0.0d) {

							oddUpRenderer
									.setForeground((cargo) ? color
											: settings
													.getColor("Odd_NC_Positive"));
							oddUpRenderer.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
							return oddUpRenderer;
						} else if (p10 < 0.0d) {

							oddDownRenderer
									.setForeground((cargo) ? color
											: settings
													.getColor("Odd_NC_Negative"));
							oddDownRenderer.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
							return oddDownRenderer;
						}
					}
				} else if (headerValue.getValue() == QuoteField.BEST_NET_CHANGE) {
					// Best net change takes its sign from "ncbest".
					double bestNetChange = value.getValueFor("ncbest"); //$NON-NLS-1$
					if (bestNetChange > 0.0d) {
						oddUpRenderer
								.setForeground((cargo) ? color
										: settings
												.getColor("Odd_NC_Positive"));
						oddUpRenderer.setBackground((cargo) ? color2
								: settings
										.getColor("Odd_Background"));
						return oddUpRenderer;
					} else if (bestNetChange < 0.0d) {
						oddDownRenderer
								.setForeground((cargo) ? color
										: settings
												.getColor("Odd_NC_Negative"));
						oddDownRenderer.setBackground((cargo) ? color2
								: settings
										.getColor("Odd_Background"));
						return oddDownRenderer;
					}
				} else if (headerValue.getValue() == QuoteField.ORDER_ENTRY) {
					orderEntryAltRenderer
							.setForeground((cargo) ? color
									: settings
											.getColor("Odd_Text"));
					orderEntryAltRenderer
							.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
					return orderEntryAltRenderer;
				} else if (headerValue.getValue() == QuoteField.BUY_ORDERS) {
					buyOrdersAltRenderer
							.setForeground((cargo) ? color
									: settings
											.getColor("Odd_Text"));
					buyOrdersAltRenderer
							.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
					return buyOrdersAltRenderer;
				} else if (headerValue.getValue() == QuoteField.SELL_ORDERS) {
					sellOrdersAltRenderer
							.setForeground((cargo) ? color
									: settings
											.getColor("Odd_Text"));
					sellOrdersAltRenderer
							.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
					return sellOrdersAltRenderer;
				} else if (headerValue.getValue() == QuoteField.NET_POSITION) {
					netPositionAltRenderer
							.setForeground((cargo) ? color
									: settings
											.getColor("Odd_Text"));
					netPositionAltRenderer
							.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
					return netPositionAltRenderer;
				} else if (headerValue.getValue() == QuoteField.TICK) {
					oddTrendRenderer.setTrendsFromBuffer(value.getFormat(), value.getSortKey());
					oddTrendRenderer
							.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
					return oddTrendRenderer;
				} else if (headerValue.getValue() == QuoteField.PRESSURE) {
					oddPressureRenderer.setRange(value.getAlignment());
					oddPressureRenderer
							.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
					return oddPressureRenderer;
				} else if (headerValue.getValue() == QuoteField.MINI_CHART) {
					oddSparkline.loadSeries(value.getFormat(), value.getRowHeight());
					oddSparkline
							.setForeground((cargo) ? color
									: settings
											.getColor("Odd_Text"));
					oddSparkline
							.setBackground((cargo) ? color2
									: settings
											.getColor("Odd_Background"));
					return oddSparkline;
				}else if (headerValue.getValue()== QuoteField.BID)
				{
					
					// Bid and ask switch to the estimation color while an estimate exists for that
					// side.
					if (value instanceof QuoteModel) {
						if (model.getMonitor().hasEstimate((QuoteModel)value, Side.BID)) {
							oddRenderer
									.setForeground((cargo) ?
											color 
											:settings
											.getColor("Estimations Foreground Color"));
							
					
						} else {
							oddRenderer
									.setForeground((cargo) ?
											color 
											:settings
											.getColor("Odd_Text"));

					
						}
					}
				} 
				
				else if (headerValue.getValue()== QuoteField.ASK)
				{
					
					if (value instanceof QuoteModel) {
						if (model.getMonitor().hasEstimate((QuoteModel)value, Side.ASK)) {
							oddRenderer
									.setForeground((cargo) ?
											color 
											:settings
											.getColor("Estimations Foreground Color"));

						} else {
							oddRenderer
									.setForeground((cargo) ?
											color 
											:settings
											.getColor("Odd_Text"));

					
						}
					}
				}
				
				
				
				else {
					oddRenderer.setForeground((cargo) ? color
							: settings
									.getColor("Odd_Text"));
				}
			} else {
				double netChange = value.getValueFor("nc"); //$NON-NLS-1$
				if (netChange > 0.0d) {
					oddUpRenderer
							.setForeground((cargo) ? color
									: settings
											.getColor("Odd_NC_Positive"));
					oddUpRenderer.setBackground((cargo) ? color2
							: settings
									.getColor("Odd_Background"));
					return oddUpRenderer;
				} else if (netChange < 0.0d) {
					oddDownRenderer
							.setForeground((cargo) ? color
									: settings
											.getColor("Odd_NC_Negative"));
					oddDownRenderer.setBackground((cargo) ? color2
							: settings
									.getColor("Odd_Background"));
					return oddDownRenderer;
				}
			}
		} else {
			oddRenderer.setForeground((cargo) ? color
					: settings
							.getColor("Odd_Text"));
		}

		// renderer only holds oddRenderer for the return.
		oddRenderer.setDisplayValue(flag2 ? s : null);
				
		renderer=oddRenderer;
		return renderer;
		
	}

	/**
	 * Returns the cell override stored for the anchor cell of the selection,
	 * or null if there is none.
	 * 
	 */
	public CellFontStyle getAnchorRowObject() {
		// Anchors come from the column and row selection models, so the result follows the most
		// recent selection point rather than the first selected cell.
		int anchorCol = getColumnModel().getSelectionModel()
				.getAnchorSelectionIndex();
		int anchorRow = getSelectionModel().getAnchorSelectionIndex();

		Vector cellOverrides = model.getCellOverrides();
		for (int i = 0; i < cellOverrides.size(); i++) {
			CellFontStyle cellObj = (CellFontStyle) cellOverrides
					.get(i);

			// Entries match when getSize() equals the anchor row and the name equals the anchor
			// column's name; the first match is returned.
			if (cellObj.getSize() == anchorRow) {
				if (getColumnName(anchorCol).equals(cellObj.getName())) {
				return cellObj;
				}
			}
		}

		return null;
	}

	/**
	 * Rebuilds the internal vector that is used to store and highlight font
	 * color changes.
	 * 
	 */
	public void rebuildOverrides() {
		// Get the selected columns
		int[] cols = getSelectedColumns();

		// Get the selected rows
		int[] rows = getSelectedRows();

		// Get the storage vector
		Vector overrides = model.getCellOverrides();

		// Outside drag mode only the cell under the last mouse press is updated; in drag mode
		// every selected cell is.
		if (!isDragActive()) {

			// Get the editing row and column
			int zeroIndex1 = columnAtPoint(lastMousePoint);
			int zeroIndex0 = rowAtPoint(lastMousePoint);

			// Create a new attributes object

			FontSettings settings = this.settings.getOverrideSizes();
			// The new override copies the current override colors and font settings; when
			// background and foreground are equal, the foreground becomes
			// ColorUtil.chooseAdjustedColor of it.
			CellFontStyle attr = new CellFontStyle(
					getColumnName(zeroIndex1),
					zeroIndex0,
					this.settings.getColor("Override_Background"),
					this.settings
							.getColor("Override_Background").equals(
									this.settings
									.getColor("Override_Foreground")) ? ColorUtil
							.chooseAdjustedColor(this.settings
									.getColor("Override_Foreground"))
							: this.settings
									.getColor("Override_Foreground"),
					settings.isOverrideSize(),
					settings.getSize(),
					settings.isBold(),
					settings.isOverrideFamily(),
					settings.getFamily(),
					this.settings.isOverrideColorsEnabled(),
					this.settings.isOverrideFontEnabled());

			// See if we need to replace any items
			int index = -1;
			// An existing entry for the same row and column name is removed and its position
			// remembered.
			for (int i = 0; i < overrides.size(); i++) {
				if (((CellFontStyle) overrides.elementAt(i)).getSize() == zeroIndex0) {
					if (((CellFontStyle) overrides.elementAt(i)).getName().equals(
							getColumnName(zeroIndex1))) {
						overrides.remove(i);
						index = i;
						break;
					}
				}
			}

			// The new entry is stored only if highlighted or blinking is set on it, so otherwise
			// the removal alone resets the cell. A remembered position above 0 reinserts it there;
			// position 0 or no match appends it at the end.
			if (attr.highlighted || attr.blinking) {
				if (index > 0) {
					overrides.insertElementAt(attr, index);
				} else {
					overrides.add(attr);
				}
			}
		} else {

			// Each selected cell is visited by row and column index; isCellSelected filters the
			// pairs, since the two index arrays alone do not say which pairs are selected.
			for (int in0 = 0; in0 < rows.length; in0++) {
				int zeroIndex0 = rows[in0];

				// Iterate over all the selected columns
				for (int in1 = 0; in1 < cols.length; in1++) {

					int zeroIndex1 = cols[in1];

					// If the current cell is highlighted
					if (isCellSelected(zeroIndex0,zeroIndex1)) {

						// If we are reseting the color, drop the first matching override
						if (!this.settings.isOverrideColorsEnabled()&&
								!this.settings.isOverrideFontEnabled()) {
							for (int ix = 0; ix < overrides.size(); ix++) {
								if (((CellFontStyle) overrides
										.elementAt(ix)).getSize() == zeroIndex0) {
									if (((CellFontStyle) overrides
											.elementAt(ix)).getName()
											.equals(
													getColumnName(zeroIndex1))) {
										overrides.remove(ix);
										break;
									}
								}
							}
							continue;
						}

						// Replace any items on the same row and column
						int index = -1;
						for (int i = 0; i < overrides.size(); i++) {
							if (((CellFontStyle) overrides
									.elementAt(i)).getSize() == zeroIndex0) {
								if (((CellFontStyle) overrides
										.elementAt(i)).getName().equals(
										getColumnName(zeroIndex1))) {
									overrides.remove(i);
									index = i;
									break;
								}
							}
						}

						// Create a new attributes object

						FontSettings settings = this.settings
								.getOverrideSizes();
						CellFontStyle newAttr = new CellFontStyle(
								getColumnName(zeroIndex1),
								zeroIndex0,
								this.settings
										.getColor("Override_Background"),
								this.settings
										.getColor("Override_Background")
										.equals(
												this.settings
														.getColor("Override_Foreground")) ? ColorUtil
										.chooseAdjustedColor(this.settings
												.getColor("Override_Foreground"))
										: this.settings
												.getColor("Override_Foreground"),
								settings.isOverrideSize(),
								settings.getSize(),
								settings.isBold(),
								settings.isOverrideFamily(),
								settings.getFamily(),
								this.settings.isOverrideColorsEnabled(),
								this.settings.isOverrideFontEnabled());
						// Same positioning as above: an index of 0 or -1 appends.
						if (index > 0) {
							overrides.insertElementAt(newAttr, index);
						} else {
							overrides.add(newAttr);
						}

					}
				}
			}
		}
		// The edited vector is passed back to the model through setCellOverrides.
		model.setCellOverrides(overrides);
	}

	//
	// =========== Methods to get the various colors =============
	//

	private Color getNetChangeColor(int row, GridState quote, byte byte0) {
		// Picks the palette blend for the highlight level by row parity and net-change sign.
		// Double.compare ranks NaN above zero and -0.0 below it, so NaN takes the positive blend
		// and -0.0 the negative one; an exact 0.0 gets the plain row background, and a null quote
		// gives black.
		if (quote != null) {
			double nc = quote.getValueFor("nc");//netChange
        boolean odd = rowCache.isOddRow(row);
	
			if (odd && Double.compare(nc, 0) > 0) {
				return colorPalette.getHighlightBlendColor(byte0);
			} else if (odd && Double.compare(nc,0) < 0) {
				return colorPalette.getOddNegBlendColor(byte0);
			} else if (!odd && Double.compare(nc,0) > 0) {
				return colorPalette.getEvenPosBlendColor(byte0);

			} else if (!odd && Double.compare(nc,0) < 0) {
				return colorPalette.getEvenNegBlendColor(byte0);
			} else if (odd) {
				return settings
						.getColor("Odd_Background");
			} else if (!odd) {
				return settings
						.getColor("Even_Background");
			}
		}
		return Color.BLACK;
	}

	/**
	 * 
	 * Returns the NetChangeForeground color which is dependent on whether the
	 * netchange is positive or negative.
	 * 
	 */
	private Color getNetChangeForeground(int row, GridState quote) {
		if (quote != null) {
			double nc = quote.getValueFor("nc");

        boolean odd = rowCache.isOddRow(row);

			// Positive net change picks the palette's value text color and negative its alternate
			// one, both by parity; zero or a null quote gives white, and NaN counts as positive
			// through Double.compare.
			if (Double.compare(nc, 0) > 0) {
				return colorPalette.getValueTextColor(odd);

			} else if (Double.compare(nc,0) < 0) {
				return colorPalette.getAltValueTextColor(odd);

			}
		}
		return Color.WHITE;
	}

	/**
	 * 
	 * Returns the QuoteRowTextColor
	 * 
	 */
	private Color getRowTextColor(int row) {
        // Parity comes from rowCache, consistent with the other color helpers.
        if (rowCache.isOddRow(row)) {
			return settings
					.getColor("Odd_Text");
		}
		return settings
				.getColor("Even_Text");
	}

	/**
	 * 
	 * This returns the Net Change Text Color which is used when Net Change is
	 * selected in Show Last as.
	 * 
	 */
	private Color getNetChangeTextColor(int row, GridState quote) {
		if (quote != null) {
			double nc = quote.getValueFor("nc");
        boolean odd = rowCache.isOddRow(row);

			// Uses plain < and >, unlike getNetChangeColor, so NaN and zero both fall back to the
			// row text color.
			if (odd
					&& nc > 0) {
				return settings
						.getColor("Odd_NC_Positive");
			} else if (odd
					&& nc < 0) {
				return settings
						.getColor("Odd_NC_Negative");
			} else if (!odd
					&& nc > 0) {
				return settings
						.getColor("Even_NC_Positive");
			} else if (!odd
					&& nc < 0) {
				return settings
						.getColor("Even_NC_Negative");
			} else if (odd) {
				return settings
						.getColor("Odd_Text");
			} else if (!odd) {
				return settings
						.getColor("Even_Text");
			}
		}
		return Color.BLACK;
	}

	/**
	 * 
	 * This returns the Direction Color which is used when Up/Down is selected
	 * in Show Last as.
	 * 
	 */
	private Color getDirectionColor(int row, GridState quote, Color copyColor) {
		if (quote != null) {
			RoundMode px = quote.getCellFormat();
			
        boolean odd = rowCache.isOddRow(row);

			// Direction comes from the quote's RoundMode; anything but UP or DOWN returns
			// copyColor, and a null quote gives black.
			if (odd
					&& px == RoundMode.UP) {
				return settings
						.getColor("Odd_NC_Positive");
			} else if (odd
					&& px == RoundMode.DOWN) {
				return settings
						.getColor("Odd_NC_Negative");
			} else if (!odd
					&& px == RoundMode.UP) {
				return settings
						.getColor("Even_NC_Positive");
			} else if (!odd
					&& px == RoundMode.DOWN) {
				return settings
						.getColor("Even_NC_Negative");
			} else {
				return copyColor;
			}
		}
		return Color.BLACK;
	}

	/**
	 * Finds the row at the upper left of the visible rectanlge
	 * 
	 * @param visibleRect
	 *            The visible rectangle
	 * @param direction
	 *            The scroll orientation; for horizontal scrolling title rows
	 *            are skipped
	 * @return int The row at the upper left of the visible rect
	 */
	private int findRow(Rectangle visibleRect, int direction) {
		Point upperLeft;

		// In right-to-left layouts the first visible column sits at the right edge, so the probe
		// is the top-right pixel.
		if (this.getComponentOrientation().isLeftToRight()) {
			upperLeft = new Point(visibleRect.x, visibleRect.y);
		} else {
			upperLeft = new Point(visibleRect.x + visibleRect.width - 1,
					visibleRect.y);
		}

		int rowIndex0 = rowAtPoint(upperLeft);
		// For horizontal scrolling, title rows are skipped by probing one row height lower per
		// title row, because title cells are widened to the full table width by getCellRect and
		// give no column bounds.
		if (direction == SwingConstants.HORIZONTAL) {
			while (isSpecialRow(rowIndex0)) {
				upperLeft.setLocation(upperLeft.x, upperLeft.y + rowHeight);
				rowIndex0++;
			}
		}
		return rowAtPoint(upperLeft);
	}

	private int findColumn(Rectangle visibleRect) {
		Point upperLeft;

		if (this.getComponentOrientation().isLeftToRight()) {
			upperLeft = new Point(visibleRect.x, visibleRect.y);
		} else {
			upperLeft = new Point(visibleRect.x + visibleRect.width - 1,
					visibleRect.y);
		}

		return columnAtPoint(upperLeft);
	}

	private int getScrollOrigin(Rectangle visibleRect, int direction) {
		// Vertical scrolling measures from the top, horizontal from the leading edge: x in
		// left-to-right, x + width in right-to-left.
		if (direction == SwingConstants.VERTICAL) {
			return visibleRect.y;
		} else if (this.getComponentOrientation().isLeftToRight()) {
			return visibleRect.x;
		} else {
			// right to left
			return visibleRect.x + visibleRect.width;
		}
	}

	@Override
	public Font getFont() {
		// activeFont holds the font picked for the cell now being rendered, so renderers that take
		// the table font get the per-cell font.
		if (activeFont == null) {
			return super.getFont();
		}
		return activeFont;
	}

	/**
	 * Returns True if there is data for the column otherwise returns false
	 * 
	 */
	public static boolean isExportable(QuoteField column) {
		// These columns hold charts, alarms, order controls or positions rather than a quoted
		// value, and false keeps them out of exportToSheetFile.
		if (column == QuoteField.PRESSURE
				|| column == QuoteField.MINI_CHART
				|| column == QuoteField.TICK
				|| column == QuoteField.ALARM_HIGH
				|| column == QuoteField.ORDER_ENTRY
				|| column == QuoteField.NET_POSITION
				|| column == QuoteField.ALARM_LOW
				|| column == QuoteField.AUTO_BUY
				|| column == QuoteField.AUTO_SELL) {
			return false;
		}
		return true;
	}

	/**
	 * Exports the quotes as spreadsheet cell formulas.
	 * 
	 * @param sheetFileName
	 *            The new Sheet's name.
	 */
	public void exportToSheetFile(String sheetFileName) {

		ObjectList err = new ObjectList();

		try {

			int row;
			int col;

			// determine the required sheet size
			Vector vec = new Vector();
			// Only visible, exportable columns are written, in settings order.
			Vector z5 = settings.getVisibleColumns();
			for (int in0 = 0; in0 < z5.size(); in0++) {
				CellData cs = (CellData) z5.get(in0);

				if (isExportable(cs.getValue()
						)) {
					vec.add(cs);
				}
			}

			// create array
			String data[][] = new String[vec.size()][getRowCount() + 1];

			// export column headers
			try {
				for (int in0 = 0; in0 < vec.size(); in0++) {
					String s = ((CellData) vec.get(in0)).getText();

					data[in0][0] = s;
				}
			} catch (Exception ex) {
			}

			// export data
			for (row = 0; row < getRowCount(); row++) {

				// A title row writes its text into the first column only.
				if (model.isTitleRow(row)) {
					// export title line
					data[0][row + 1] = model.getValueAt(row, 0).toString();
					continue;
				}

				QuoteModel quote = rowCache.getRow(row);
				if (quote != null) {

					// store the contract name
					String displayRow = quote.getUnderlying().toString();
					err.add(displayRow);

					// resolve the base contract
					Contract baseContract = ContractFactory
							.getInstance().normalize(quote.getUnderlying());
					if (baseContract != null) {

						// check if it is a valid record
						String csvContract = baseContract.getName();
						if (csvContract.indexOf('-') <= -1) {
							// columnsData
							for (col = 0; col < vec.size(); col++) {
								CellData cs = (CellData) vec.get(col);

								// The contract column gets the plain name; every other column gets
								// a live formula from the name and the column's lookup code mapped
								// through DdePriceServer.mapSecType.
								if (cs.getValue() == QuoteField.CONTRACT) {
									data[col][row + 1] = csvContract;
								} else {

									// write tickerprice
									String tickedPrice = ExcelLinker
											.buildCellFormula(
													csvContract,
													DdePriceServer
															.mapSecType(cs
																	.getValue()
																	.getLookupCode()));
									data[col][row + 1] = tickedPrice;
								}
							}
						}
					}
				}
			}

			// write the grid
			ExcelLinker.writeGridAgain(1, 1, data[0].length, data.length, data);
		} catch (Exception e) {
			// Failures are reported instead of being thrown to the caller.
			ErrorReporter.report(e, getClass(),
					"Exception while building sheet"); //$NON-NLS-1$
		}
	}

	/**
	 * Writes the tables content into the given sheet.
	 * 
	 * @param sheet
	 *            A POI sheet.
	 */
	public void writeToSheet(Sheet sheet) {

		// Header and data rows use the same visible-column list, so sheet columns line up with it
		// rather than with the table's current view order.
		Vector<CellData> columnsData = settings.getVisibleColumns();

		// Write column names
		writeHeaderRow(sheet, columnsData);

		// Write data rows
		writeRows(sheet, columnsData);
	}

	private void writeHeaderRow(Sheet sheet, Vector columnsData) {
		try {
			// Header cells come from CellData.toString, one per visible column, in sheet row 0; an
			// error is reported and may leave the header row partly written.
			Row columnTitleRow = sheet.createRow(0);

			for (int col = 0; col < columnsData.size(); col++) {
				CellData cellData = (CellData) columnsData.elementAt(col);

				Cell cell = columnTitleRow.createCell(col);
				cell.setCellValue(cellData.toString());
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Add column names to Excel sheet");
		}
	}

	private void writeRows(Sheet sheet, Vector columnsData) {
		// Table row r becomes sheet row r + 1, leaving row 0 for the headers.
		for (int row = 0; row < getRowCount(); row++) {

			if (model.isTitleRow(row)) { // merged row for a titled line
				writeSummaryRow(sheet, row);
				continue;
			}

			writeDataRow(sheet, columnsData, row);
		}
	}

	/**
	 * Writes a title row into the sheet and adds a merge region to spawn over
	 * all columns.
	 * 
	 * @param sheet
	 *            The sheet to write into.
	 * @param row
	 *            The current row within the table to process.
	 */
	private void writeSummaryRow(Sheet sheet, int row) {
		Row titleLineRow = sheet.createRow(row + 1);

		String titleString = model.getValueAt(row, 0).toString();

		// Only one cell in TitledRow
		Cell titleLineCell = titleLineRow.createCell(0);
		titleLineCell.setCellValue(titleString);

		// The merge spans every table column: with 8 columns, table row 4 becomes sheet row 5
		// merged over columns 0 to 7.
		int lastCol = getColumnCount() - 1;
		sheet.addMergedRegion(new CellRangeAddress(row + 1, row + 1, 0, lastCol));
	}

	/**
	 * Writes a normal quote row into the sheet.
	 * 
	 * @param sheet
	 *            The sheet to write into.
	 * @param row
	 *            The current row within the table to process.
	 */
	private void writeDataRow(Sheet sheet, Vector columnsData, int row) {
		Row dataRow = sheet.createRow(row + 1);

		QuoteModel quote = rowCache.getRow(row);

		for (int col = 0; col < columnsData.size(); col++) {

			CellData cellData = (CellData) columnsData.get(col);

			// Rows without a quote still get one cell per column, holding an empty string.
			String textValue = "";
			if (quote != null) {
				textValue = model.formatCellText(row, cellData.getValue(), true);
			}

			Cell cell = dataRow.createCell(col);
			cell.setCellValue(textValue);
		}
	}

	protected void applyColorSettings() {
		// The scheme is refreshed first, then levels run from strongest blend to weakest: level
		// one gets the 75 blend, two the 50, three the 25, for both the general and the Last
		// renderers. Inside applyTheme this runs after the Highlight_Text foregrounds are set, so
		// these scheme text colors replace them.
		colorScheme.refresh();

		highlightOne.setBackground(colorScheme.getHighlightBlend75());
		highlightOne.setForeground(colorScheme.getHighlightText1());

		highlightTwo.setBackground(colorScheme.getHighlightBlend50());
		highlightTwo.setForeground(colorScheme.getHighlightText2());

		highlightThree.setBackground(colorScheme.getHighlightBlend25());
		highlightThree.setForeground(colorScheme.getHighlightText3());

		highlightLastOne.setBackground(colorScheme.getLastBlend75());
		highlightLastOne.setForeground(colorScheme.getLastText1());

		highlightLastTwo.setBackground(colorScheme.getLastBlend50());
		highlightLastTwo.setForeground(colorScheme.getLastText2());

		highlightLastThree.setBackground(colorScheme.getLastBlend25());
		highlightLastThree.setForeground(colorScheme.getLastText3());
		// These four flags are what buildHighlightRenderer reads on each cell.
		enableHighlight = settings.isEnableHighlight();
		highlightInSync = settings.isHighlightInSyncWithNc();
		enableHighlightLast = settings.isEnableHighlightLast();
		highlightLastInSync = settings.isHighlightLastInSync();
	}

	public boolean isSpecialRow(int row) {
		// A null model (after dispose or in the ExtendedTableModel form) reports no title rows.
		if (model != null) {
			return model.isTitleRow(row);
		}
		return false;
	}

	public boolean isRowPinned(int row) {
		if (model != null) {
			return model.isRowPinned(row);
		}
		return false;
	}

	/**
	 * -1 when no row move is in progress; mouseDragged moves the row at this index and updates it
	 * as the row travels.
	 */
	private int dragFromRow = -1; 
	/**
	 * Top pixel of the row last moved to, or -1; an event at that same y is skipped, and a larger
	 * y means moving down.
	 */
	private int lastDragY = -1;
	private boolean contractHovered;
	/**
	 * True between the block in mousePressed and the unblock in mouseReleased, which keeps block
	 * and unblock paired even when two presses arrive without a release.
	 */
	private boolean undoBlocked;

	@Override
	public synchronized void mouseDragged(MouseEvent e) {
		if (isMultiSelectEnabled()) {// disable drag&drop on the table if the
			// multi select mode is on
			return;
		}
		if (isDragActive()) {// disable drag&drop on the table if the drag mode
			// is on
			return;
		}

		if (udsBuilder.isActive()) {
			return;
		}
		// isInDragMode is true while row drag-and-drop is not disabled; row moving here is then
		// off and its state is reset.
		if (isInDragMode()) {
			dragFromRow = -1;
			lastDragY = -1;
			return;
		}
		try {
			// Nothing moves unless mousePressed stored a row.
			if (dragFromRow < 0) {
				return;
			}

			int newDragFromRow = rowAtPoint(e.getPoint());

			int yPos = e.getY();
			if (yPos == lastDragY) {
				return; // still in same row
			}

			// Downward, rows are swapped one step at a time until the moving row sits just above
			// the pointer's row, then swapped with it. Example: from row 2 with the pointer over
			// row 5, swaps 2-3 and 3-4 reach row 4, then swapping 5 and 4 leaves it at 5. A
			// pointer below the last row targets the last row.
			if (yPos > lastDragY) {
				// Dragging downward
				if (newDragFromRow < 0) {
					newDragFromRow = model.getRowCount() - 1;
				}

				while (dragFromRow < newDragFromRow - 1) {
					// Call model to shift rows
					model.swapRows(dragFromRow, dragFromRow + 1);

					dragFromRow++;
				}

				if (dragFromRow < model.getRowCount() - 1 && newDragFromRow != dragFromRow) {
					model.swapRows(newDragFromRow, dragFromRow);
					dragFromRow = newDragFromRow;
				}
			} else {

				// Dragging upward
				if (newDragFromRow < 0) {
					newDragFromRow = 0;
				}

				while (dragFromRow > newDragFromRow + 1) {
					// Call model to shift rows
					model.swapRows(dragFromRow - 1, dragFromRow);

					dragFromRow--;
				}

				if (dragFromRow > 0 && newDragFromRow != dragFromRow) {
					model.swapRows(newDragFromRow, dragFromRow);
					dragFromRow = newDragFromRow;
				}

			}

			// Remember where for next time, and also reset selection
			lastDragY = dragFromRow * rowHeight;
			// The selection follows the moved row.
			getSelectionModel().setSelectionInterval(dragFromRow, dragFromRow);

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Kept current on every motion event.
		contractHovered = isOverContractColumn(e);
	}

	private boolean isOverContractColumn(MouseEvent e) {
		int i = getColumnModel().getColumnIndexAtX(e.getX());
		String columnTitle = getColumnName(i);
		// Matches by header text at the pointer's x rather than by QuoteField.
		if (columnTitle.equals(QuoteField.CONTRACT
				.getHeader())) {
			return true;
		}
		return false;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (isMultiSelectEnabled()) {
			// In multi-select mode a click carrying any modifier bit above BUTTON1_MASK is
			// ignored; a plain button-one click restores the selection first.
			if (e.getModifiers() > InputEvent.BUTTON1_MASK) {
				return;
			} else {
				restoreSelection();
			}

		}
		// While drag mode is active a plain left click clears the selection, and a double click
		// goes to mouseActionHandler.
		if (isDragActive() && e.getButton() == MouseEvent.BUTTON1) {
			// allow selection on button one except when a modifier is pressed
			if (e.getModifiers() <= InputEvent.BUTTON1_MASK) {
				clearSelection();
			}

			// if drag mode is on allow double click editing
			if (e.getClickCount() > 1) {
				mouseActionHandler.onMouse(e);
			}
		}

		try {
			// Every click that gets this far pulls focus back to the table and removes any open
			// editor.
			if (KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.getFocusOwner() != QuoteTable.this) {
				this.requestFocusInWindow();
			}
			removeEditor();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// With row drag-and-drop enabled, a press on a contract row clears the drag row mark;
		// mouseReleased sets it again.
		if (!settings.isDisableRowsDragAndDrop()) {
			Contract targetContract = findContract(e);
			if (targetContract != null) {// if there is a contract disable the
											// drag row
				setDragRow(-1);
			}
		}
		// remember the current position of mouse
		lastMousePoint = e.getPoint();

		// Pressing an already selected cell in drag or multi-select mode clears the selection and
		// consumes the event, except for the right button.
		if (isDragActive() || isMultiSelectEnabled()) {
			int colIndex = columnAtPoint(e.getPoint());

			if (isCellSelected(rowAtPoint(e.getPoint()),
					colIndex)) {
				if (e.getButton() != MouseEvent.BUTTON3) {
					clearSelection();
					e.consume();
				}
			}

		}
		if (isInDragMode()) {// disable drag&drop on the table if the drag mode
								// is on
			dragFromRow = -1;
			lastDragY = -1;
			return;
		}

		// Monitor is blocked and a rows/columns snapshot taken before any row moves. mouseReleased
		// takes the second snapshot and unblocks on every path.
		if (!undoBlocked) {
			UndoManager.getInstance().block();
			undoBlocked = true;
		}
		// Snapshot taken before any row moves; each press replaces the previous one.
		String displayRow=model.getLayoutState().getRowsState();
		String columnsData=model.getLayoutState().getColumnsState();
		pressState = new TableStateAction(displayRow, columnsData);

		try {
			// dragFromRow changes while the row moves, so pressRow keeps the start row for the
			// comparison in mouseReleased.
			dragFromRow = rowAtPoint(e.getPoint()); // Determines which row to
													// move
			pressRow = dragFromRow;
			if (dragFromRow < 0) {

				return; // Clicked outside drag area
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Cleared first so a snapshot from an earlier release is never paired with this press.
		releaseState = null;
		lastMousePoint = e.getPoint();
		// Releasing over a contract row marks it as the drag row and repaints only when the mark
		// moved.
		if (!settings.isDisableRowsDragAndDrop()) {
			Contract currentContract = findContract(e);
			if (currentContract != null) {// if there is a contract enable the
											// drag row
				int dragRow = rowAtPoint(lastMousePoint);
				if (getDragRow() != dragRow) {// the drag position changed
					setDragRow(dragRow);
					repaint();
				}

			}
		}
		// In drag-active mode no row move is recorded, so only the undo block is lifted.
		if (isDragActive()) {
			unblockUndo();
			return;
		}
		try {
			// When the last row is not pinned, insertRow(-1) is called on the model on each
			// release that reaches here.
			if (!model.isRowPinned(model.getRowCount() - 1)) {
				model.insertRow(-1);
			}
			// An undo step is added only when the row ended somewhere other than its press row,
			// pairing the press and release snapshots.
			if (dragFromRow >= 0) {
				model.fireTableRowsUpdated(dragFromRow, dragFromRow);
				String displayRow=model.getLayoutState().getRowsState();
				String columnsData=model.getLayoutState().getColumnsState();
				releaseState = new TableStateAction(displayRow, columnsData);
				unblockUndo();
				if (dragFromRow != pressRow) {
					if (pressState != null && releaseState != null) {
						UndoManager.getInstance().addUndoable(
								pressState, releaseState);
					}
				}
			}

			// Both are reset so the next drag must start with a new press.
			dragFromRow = -1;
			lastDragY = -1;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		} finally {
			// unblockUndo checks undoBlocked, so calling it again here after an earlier call does
			// nothing more.
			unblockUndo();
		}

	}

	private void unblockUndo() {
		// The flag stops a second unblock from reaching the undo manager for a single block.
		if (undoBlocked) {
			undoBlocked = false;
			UndoManager.getInstance().unblock();
		}
	}

	private int getDragRow() {
		return dragRow;
	}

	private void setDragRow(int dragRow) {
		this.dragRow = dragRow;
	}

	/**
	 * Checks the global dragMode.
	 * 
	 */
	public boolean isInDragMode() {
		// True when the Disable rows drag-and-drop setting is off.
		return !settings.isDisableRowsDragAndDrop();
	}

	/**
	 * Returns the QuoteTable's Settings Object
	 * 
	 */
	public TableProperties getSettings() {
		return settings;
	}

	public void resizeMiniChartColumns() {
		try {
			// JTable.getColumn throws IllegalArgumentException when no column has that identifier,
			// so a hidden column is skipped through the catch.
			TableColumn miniChartColumn = getColumn(QuoteField.MINI_CHART);
			if (miniChartColumn != null) {
				// The model gets half the inner width and the renderers width - 2: a column 81
				// pixels wide gives (81 - 1) >> 1 = 40 and 79; a zero width clamps the half to 0.
				int sparklineWidth = ((miniChartColumn.getWidth() - 1) >> 1);
				if (sparklineWidth < 0) {
					sparklineWidth = 0;
				}
				evenSparkline.setWidth(miniChartColumn.getWidth() - 2);
				oddSparkline.setWidth(miniChartColumn.getWidth() - 2);
				model.setSparklineWidth
						(sparklineWidth);
			}
		} catch (IllegalArgumentException iae) {
		}

		try {
			TableColumn pressureColumn = getColumn(QuoteField.PRESSURE);
			if (pressureColumn != null) {
				evenPressureRenderer.setWidth(pressureColumn.getWidth());
				oddPressureRenderer.setWidth(pressureColumn.getWidth());
			}
		} catch (IllegalArgumentException iae) {
		}
	}

	public synchronized void applyTheme() {
		// Off the event thread, a TableRefreshTask is handed to invokeLater and nothing is changed
		// on the calling thread.
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new TableRefreshTask(this));
			return;
		}
		
		titleRenderer
				.setBackground(settings
						.getColor("Title_Background"));
		titleRenderer
				.setForeground(settings
						.getColor("Title_Text"));

		// Even colors are applied first and odd colors second; bg and fg are reused for both
		// passes.
		Color bg = settings.getColor("Even_Background");
		orderEntryRenderer.setBackground(bg);
		Color fg = settings.getColor("Even_Text");
		orderEntryRenderer.setForeground(fg);
		netPositionRenderer.setBackground(bg);
		netPositionRenderer.setForeground(fg);
		buyOrdersRenderer.setBackground(bg);
		buyOrdersRenderer.setForeground(fg);
		sellOrdersRenderer.setBackground(bg);
		sellOrdersRenderer.setForeground(fg);
		evenRenderer.setBackground(bg);
		evenRenderer.setForeground(fg);
		evenContractRenderer.setBackground(bg);
		evenContractRenderer.setForeground(fg);
		evenDownRenderer.setBackground(bg);
		evenDownRenderer
				.setForeground(settings
						.getColor("Even_NC_Negative"));
		evenUpRenderer.setBackground(bg);
		evenUpRenderer
				.setForeground(settings
						.getColor("Even_NC_Positive"));
		evenTrendRenderer.setBackground(bg);
		// Trend bars use the positive, negative and text colors of their parity.
		evenTrendRenderer.setBarColors(settings
				.getColor("Even_NC_Positive"),

		settings
				.getColor("Even_NC_Negative"),
				fg);
		evenPressureRenderer.setBackground(bg);
		evenPressureRenderer.setBorderColor(fg);
		evenPressureRenderer.setMarkerColor(settings
				.getColor("evenopenColor"));
		evenPressureRenderer.setUpColor(settings
				.getColor("evenLowToLastColor"));
		evenPressureRenderer.setDownColor(settings
				.getColor("evenLastToHighColor"));
		evenSparkline.setBackground(bg);
		evenSparkline.setForeground(fg);

		bg = settings.getColor("Odd_Background");
		orderEntryAltRenderer.setBackground(bg);
		fg = settings.getColor("Odd_Text");
		orderEntryAltRenderer.setForeground(fg);
		netPositionAltRenderer.setBackground(bg);
		netPositionAltRenderer.setForeground(fg);
		buyOrdersAltRenderer.setBackground(bg);
		buyOrdersAltRenderer.setForeground(fg);
		sellOrdersAltRenderer.setBackground(bg);
		sellOrdersAltRenderer.setForeground(fg);
		oddRenderer.setBackground(bg);
		oddRenderer.setForeground(fg);
		oddContractRenderer.setBackground(bg);
		oddContractRenderer.setForeground(fg);
		oddDownRenderer.setBackground(bg);
		oddDownRenderer
				.setForeground(settings
						.getColor("Odd_NC_Negative"));
		oddUpRenderer.setBackground(bg);
		oddUpRenderer
				.setForeground(settings
						.getColor("Odd_NC_Positive"));
		oddTrendRenderer.setBackground(bg);
		oddTrendRenderer.setBarColors(settings
				.getColor("Odd_NC_Positive"),

		settings
				.getColor("Odd_NC_Negative"),
				fg);
		oddPressureRenderer.setBackground(bg);
		oddPressureRenderer.setBorderColor(fg);
		oddPressureRenderer.setMarkerColor(settings
				.getColor("oddopenColor"));
		oddPressureRenderer.setUpColor(settings
				.getColor("oddLowToLastColor"));
		oddPressureRenderer.setDownColor(settings
				.getColor("oddLastToHighColor"));
		oddSparkline.setBackground(bg);
		oddSparkline.setForeground(fg);
		// The grid color is also handed to the order-book and implied renderers by applySettings
		// below.
		setGridColor(settings.getColor("table grid color"));

		// These foregrounds are replaced by applyColorSettings a few steps later.
		highlightThree.setForeground(settings
				.getColor("Highlight_Text"));
		highlightTwo.setForeground(settings
				.getColor("Highlight_Text"));
		highlightOne.setForeground(settings
				.getColor("Highlight_Text"));
		highlightLastThree.setForeground(settings
				.getColor("Highlight_Last_Text"));
		highlightLastTwo.setForeground(settings
				.getColor("Highlight_Last_Text"));
		highlightLastOne.setForeground(settings
				.getColor("Highlight_Last_Text"));

		// The palette takes the four sign colors that getNetChangeColor and getNetChangeForeground
		// blend from.
		colorPalette.setColors(settings
				.getColor("Odd_NC_Positive"),

		settings
				.getColor("Odd_NC_Negative"),
				settings
						.getColor("Even_NC_Positive"),

				settings
						.getColor("Even_NC_Negative"));

		applyColorSettings();

		// One alignment applies to quote lines, another to title rows and a third to contract and
		// other text cells.
		int alignment = settings
				.getAlignment("Quote_Lines_Alignment"); //$NON-NLS-1$
		evenRenderer.setHorizontalAlignment(alignment);
		evenDownRenderer.setHorizontalAlignment(alignment);
		evenUpRenderer.setHorizontalAlignment(alignment);
		evenTrendRenderer.setHorizontalAlignment(alignment);

		oddRenderer.setHorizontalAlignment(alignment);
		oddDownRenderer.setHorizontalAlignment(alignment);
		oddUpRenderer.setHorizontalAlignment(alignment);
		oddTrendRenderer.setHorizontalAlignment(alignment);

		changeHighlight.setHorizontalAlignment(alignment);

		highlightThree.setHorizontalAlignment(alignment);
		highlightTwo.setHorizontalAlignment(alignment);
		highlightOne.setHorizontalAlignment(alignment);

		highlightLastThree.setHorizontalAlignment(alignment);
		highlightLastTwo.setHorizontalAlignment(alignment);
		highlightLastOne.setHorizontalAlignment(alignment);

		orderEntryRenderer.setHorizontalAlignment(alignment);
		orderEntryAltRenderer.setHorizontalAlignment(alignment);
		netPositionRenderer.setHorizontalAlignment(alignment);
		netPositionAltRenderer.setHorizontalAlignment(alignment);

		selectionPainter.setHorizontalAlignment(alignment);
		
		buyOrdersRenderer.setHorizontalAlignment(alignment);
		buyOrdersAltRenderer.setHorizontalAlignment(alignment);
		sellOrdersRenderer.setHorizontalAlignment(alignment);
		sellOrdersAltRenderer.setHorizontalAlignment(alignment);

		((JLabel) getTableHeader().getDefaultRenderer())
				.setHorizontalAlignment(alignment);

		// alignment titles
		int align = settings
				.getAlignment("Titled_Lines_Alignment"); //$NON-NLS-1$
		titleRenderer.setHorizontalAlignment(align);

		// alignment Contract Cell
		int cellAlign = settings
				.getAlignment("Text_Lines_Alignment"); //$NON-NLS-1$
		oddContractRenderer.setHorizontalAlignment(cellAlign);
		evenContractRenderer.setHorizontalAlignment(cellAlign);

		showNetChangeAsValue = settings
				.isNcColorForLast();
		showNetChangeAsArrow = settings
				.isPrevColorForLast();

		// The model receives a copy of the visible columns for its layout, then the tick count,
		// the tick direction and the column widths.
		model.applyLayout(new Vector(settings.getVisibleColumns()));
		model.setTickCount(settings.getTickLength());
		model.applyLayout(settings.getTickDirection());
		model.applyColumnSizes(settings.getVisibleColumns());

		evenTrendRenderer.setBarCount(settings.getTickLength());
		oddTrendRenderer.setBarCount(settings.getTickLength());

		// Fonts are applied before the mini chart columns are resized, and both before the row
		// drag setting.
		applyFontSettings();
		resizeMiniChartColumns();
		// Table Settings:
		Boolean disableDrag = Boolean
				.valueOf(settings.getProperties().getProperty(
						"Disable_rows_drag_and_drop").getValue().toString());
		if (disableDrag != null) {
			super.setDragEnabled(disableDrag);
		}

		applySettings(settings);
		
		// The model refresh runs last, after every renderer and font has been updated.
		model.refreshAll();
	}

	void applySettings(TableProperties settings) {
		// The same marker flag and grid color go to both the order-book renderers and the
		// implied-size controller before sizes are recomputed.
		boolean enableIS = settings.getBooleanProperty("Show_Implied_Size_Marker");
		orderBookRenderers.setAllEnabled(enableIS);
		impliedSizeRenderer.setShowImpliedSizeMarker(enableIS);

		Color gridColor = settings.getColor("table grid color");
		orderBookRenderers.setAllColors(gridColor);
		impliedSizeRenderer.setColor(gridColor);

		applyImpliedSizes(settings);
	}

	protected void applyImpliedSizes(TableProperties settings) {
		// Measured widths go into the bid, ask and neutral sizes and measured heights into the
		// implied sizes, each as a Dimension with height 0; with implied size off all six are
		// nulled and the order-book renderers take their fonts from quoteFont metrics.
		int horizontalSpace = settings.getSeparatorAllocatedCharacters();

		this.impliedSizeRenderer.updateCharWidth(getFontMetrics(quoteFont), horizontalSpace);
		this.impliedSizeRenderer.updateRowHeight(getFontMetrics(quoteFont), horizontalSpace);

		if (this.impliedSizeRenderer.isEnabled()) {
			int bidHeight = this.impliedSizeRenderer
					.measureHeight(quoteFont, QuoteField.BID);

			int askHeight = this.impliedSizeRenderer
					.measureHeight(quoteFont, QuoteField.ASK);

			int bidWidth = impliedSizeRenderer.measureWidth(quoteFont, QuoteField.BID);
			int askWidth = impliedSizeRenderer.measureWidth(quoteFont, QuoteField.ASK);

			int lastWidth = impliedSizeRenderer.measureWidth(quoteFont, QuoteField.LAST);
			int lastHeight = impliedSizeRenderer.measureHeight(quoteFont, QuoteField.LAST);

			this.orderBookRenderers.setBidSize(new Dimension(bidWidth, 0));
			this.orderBookRenderers.setAskSize(new Dimension(askWidth, 0));
			this.orderBookRenderers.setNeutralSize(new Dimension(lastWidth, 0));
			this.orderBookRenderers.setImpliedBidSize(new Dimension(bidHeight, 0));
			this.orderBookRenderers.setImpliedAskSize(new Dimension(askHeight, 0));
			this.orderBookRenderers.setImpliedNeutralSize(new Dimension(lastHeight, 0));

		} else {
			this.orderBookRenderers.setImpliedBidSize(null);
			this.orderBookRenderers.setImpliedAskSize(null);
			this.orderBookRenderers.setBidSize((Dimension) null);
			this.orderBookRenderers.setAskSize(null);
			this.orderBookRenderers.setNeutralSize(null);
			this.orderBookRenderers.setImpliedNeutralSize(null);
			this.orderBookRenderers.applyNonImpliedFonts(getFontMetrics(quoteFont),
					horizontalSpace);

			this.orderBookRenderers.applyImpliedFonts(getFontMetrics(quoteFont),
					horizontalSpace);
		}

	}

	private void applyFontSettings() {
		// Quote fonts are set first, then the title font, then the override font, and each may
		// reset the row height.
		applyTitleFont();
		applyQuoteFont();
		applyOverrideFontSize(settings.getOverrideFontSize());
	}

	protected synchronized void setSettings(TableProperties t) {
		// The synchronized method and the settings locks in the font methods serialize this swap
		// with font rebuilding.
		settings = t;
		applyTheme();
	}

	private void applyTitleFont() {
		// Rebuilds quoteFont, its bold form and defaultCellFont from the quote sizes under the
		// settings lock.
		synchronized (settings) {
			quoteFont = FontUtils.getEffectiveFont((settings
					.getQuoteSizes()));
			boldFont = FontFactory.deriveFontByStyle(quoteFont,
					FontStyle.STYLE_BOLD);
			defaultCellFont = boldFont;

			// Only the largest of the three font sizes sets the row height. Example: quote 14,
			// title 12, override 10 gives a maximum of 14, so only this method resets the height,
			// to the font height + 5.
			if (quoteFont.getSize() == computeMaxFontSize(true)) {
				setRowHeight(getFontMetrics(quoteFont).getHeight() + 5);
			}

		}
		int horizontalSpace = settings.getSeparatorAllocatedCharacters();
		// The implied-size and order-book sizing is refreshed with the same width and height
		// mapping as applyImpliedSizes.
		impliedSizeRenderer.updateFont(getFontMetrics(quoteFont),
				horizontalSpace);
		if (impliedSizeRenderer.isEnabled()) {
			int bidHeight = impliedSizeRenderer.measureWidth(quoteFont, QuoteField.BID);
			int askHeight = impliedSizeRenderer.measureWidth(quoteFont, QuoteField.ASK);
			int lastHeight = impliedSizeRenderer.measureWidth(quoteFont, QuoteField.LAST);
			orderBookRenderers.setBidSize(new Dimension(bidHeight, 0));
			orderBookRenderers.setAskSize(new Dimension(askHeight, 0));
			orderBookRenderers.setNeutralSize(new Dimension(lastHeight, 0));

			int bidWidth = impliedSizeRenderer.measureHeight(quoteFont, QuoteField.BID);
			int askWidth = impliedSizeRenderer.measureHeight(quoteFont, QuoteField.ASK);
			int lastWidth = impliedSizeRenderer.measureHeight(quoteFont, QuoteField.LAST);
			orderBookRenderers.setImpliedBidSize(new Dimension(bidWidth, 0));
			orderBookRenderers.setImpliedAskSize(new Dimension(askWidth, 0));
			orderBookRenderers.setImpliedNeutralSize(new Dimension(lastWidth, 0));

		} else {
			orderBookRenderers.setBidSize((Dimension) null);
			orderBookRenderers.setAskSize(null);
			orderBookRenderers.setNeutralSize(null);
			orderBookRenderers.applyNonImpliedFonts(getFontMetrics(quoteFont),
					horizontalSpace);
			orderBookRenderers.setImpliedBidSize(null);
			orderBookRenderers.setImpliedAskSize(null);
			orderBookRenderers.setImpliedNeutralSize(null);

			orderBookRenderers.applyImpliedFonts(getFontMetrics(quoteFont),
					horizontalSpace);
		}
	}

	private void applyQuoteFont() {

		synchronized (settings) {
			// Rebuilds titleFont and gives the header its plain form.
			titleFont = FontUtils.getEffectiveFont((settings.getTitleSizes()));
			if (titleFont.getSize() == computeMaxFontSize(true)) {
				setRowHeight(getFontMetrics(titleFont).getHeight() + 5);
			}
			getTableHeader().setFont(
					FontFactory.deriveFontByStyle(titleFont,
							FontStyle.STYLE_PLAIN));
		}
	}

	/**
	 * Apply the override Font size changes to the table.
	 * 
	 */
	private void applyOverrideFontSize(int fontSize) {
		synchronized (settings) {
			// The override font keeps the family and style of the override sizes but takes the
			// given point size.
			overrideFont = FontFactory.deriveFontBySize(FontUtils
					.getEffectiveFont((settings.getOverrideSizes())),
					fontSize);
			if (fontSize == computeMaxFontSize(true)) {
				setRowHeight(getFontMetrics(overrideFont).getHeight() + 5);
			}
		}
	}

	private int computeMaxFontSize(boolean applyOverride) {
		// Returns the largest of the quote and title sizes, plus the override size when
		// applyOverride is true; the -1 start cannot win because a font size is never negative.
		int qf_Size = FontUtils.getEffectiveFont(settings
				.getQuoteSizes()).getSize();
		int tf_Size = FontUtils.getEffectiveFont(settings.getTitleSizes()).getSize();

		Vector v = new Vector();
		v.add(Integer.valueOf(qf_Size));
		v.add(Integer.valueOf(tf_Size));

		if (applyOverride) {
			v.add(Integer.valueOf(settings.getOverrideFontSize()));
		}
		int item = -1;
		for (Integer in : (Vector<Integer>) v) {
			if (in > item) {
				item = in;
			}
		}
		return item;
	}

	@Override
	public void setRowHeight(int h) {
		// Every height gets the row inset from settings. Example: a font height of 17 + 5 = 22
		// plus an inset of 2 gives 24; pressure renderers get 24 and sparklines 22. Renderer null
		// checks allow calls made before initFonts has run.
		int rh = 0;
		if (settings != null) {
			rh = settings.getRowInsetsSize();
		}
		h += rh;
		super.setRowHeight(h);

		if (oddPressureRenderer != null) {
			oddPressureRenderer.setHeight(h);
		}
		if (evenPressureRenderer != null) {
			evenPressureRenderer.setHeight(h);
		}
		if (oddSparkline != null) {
			oddSparkline.setHeight(h - 2);
		}
		if (evenSparkline != null) {
			evenSparkline.setHeight(h - 2);
		}
	}

	private void syncColumnWidths() {
		// A preview table (PreviewTable) has no quotes model whose columns take the widths.
		if (model == null) {
			return;
		}
		// Column widths from settings are applied to the model under the settings lock.
		synchronized (settings) {
			Vector cd = settings.getVisibleColumns();
			model.applyColumnSizes(cd);
		}
	}

	public void enableColumnSync() {
		columnSyncEnabled = true;
		// The model is told to start syncing as well, so table and model switch together.
		model.startColumnSync();
	}

	public void disableColumnSync() {
		columnSyncEnabled = false;
		model.stopColumnSync();
	}

	@Override
	public Rectangle getCellRect(int row, int col, boolean z0) {
		// Title rows are widened to the whole table width, so they paint as one span across all
		// columns.
		Rectangle retValue = super.getCellRect(row, col, z0);
		if (isSpecialRow(row)) {
			retValue.x = 0;
			retValue.width = getWidth();
		}

		return retValue;
	}

	/**
	 * Returns the cell rectangle as computed by JTable, without the
	 * full-width widening applied to title rows.
	 * 
	 * @param row
	 * @param col
	 * @return
	 */
	public Rectangle getCellRectNoClip(int row, int col) {
		return super.getCellRect(row, col, true);
	}

	/**
	 * Returns the model value of the given cell.
	 * 
	 * @param row
	 *            int row position
	 * @param col
	 *            int col position
	 * @return Object object on given cell
	 */
	@Override
	public Object getValueAt(int row, int col) {
		return getModel().getValueAt(row, col);
	}

	/**
	 * Clears the drag row when an empty value is set on it.
	 * 
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		if (!settings.isDisableRowsDragAndDrop()) {
			if (row == getDragRow()) { // only if is the drag and drop row
				// Writing an empty string into the marked drag row clears the mark, as long as row
				// drag-and-drop is enabled.
				if (value != null && value.equals("")) {
					setDragRow(-1);
				}
			}
		}
		getModel().setValueAt(value, row, col);
	}

	/**
	 * While the UDS builder is active, contract cells are editable only on
	 * pinned or title rows; otherwise the model decides.
	 * 
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
		if (model == null) {
			return false;
		}
		// While the UDS builder is active, a cell the model calls editable stays editable except
		// contract cells on ordinary quote rows; without UDS the model's answer stands.
		boolean retValue = model.isCellEditable(row, col);
		if (retValue && udsBuilder.isActive()) {
			if (rowCache.getColumn(col) == QuoteField.CONTRACT) {
				if ((!model.isRowPinned(row)&& !model.isTitleRow(row))) {
					return false;
				}
			}
			return true;
		} // return true if uds is active
		return retValue; // if no uds, just return model's value
	}

	@Override
	public String getColumnName(int col) {
		return getModel().getColumnName(col);
	}

	@Override
	public Class getColumnClass(int col) {
		return getModel().getColumnClass(col);
	}

	/**
	 * View and model column indexes are the same for this table.
	 * 
	 */
	@Override
	public int convertColumnIndexToModel(int col) {
		// rowCache.getColumn and the column model are indexed by view position throughout this
		// class, and columnMoved mirrors header moves into the model while sync is on.
		return col;
	}

	/**
	 * View and model column indexes are the same for this table.
	 * 
	 */
	@Override
	public int convertColumnIndexToView(int col) {
		return col;
	}

	@Override
	public void editingStopped(ChangeEvent e) {
		// After an edit the selection moves to the next row before JTable ends editing;
		// selectRowSafely ignores a row past the end.
		setSelectedRow(editingRow + 1);
		super.editingStopped(e);
	}

	/**
	 * Overriden version of the JTable method that alters behavior in cases
	 * where the row/column under the first pixel of the view is clamped, or
	 * partially clamped, to the edge of the scroll pane. This allows smooth
	 * vertical/horizintal scrolling even when there are title-row cells in
	 * the way.
	 * 
	 * @param visibleRect
	 *            The view area visible within the viewport
	 * @param orientation
	 *            Either SwingConstants.VERTICAL or SwingConstants.HORIZONTAL.
	 * @param direction
	 *            Less than zero to scroll up/left, greater than zero for
	 *            down/right.
	 * @return The "unit" increment for scrolling in the specified direction.
	 *         This value should always be positive.
	 * @see Scrollable#getScrollableUnitIncrement
	 */
	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		try {
			int rowIndex0 = findRow(visibleRect, orientation);
			int columnIndex = findColumn(visibleRect);
			// With no row or column under the probe, vertical scrolling moves one row height and
			// horizontal scrolling a fixed 100 pixels.
			if (orientation == SwingConstants.VERTICAL && rowIndex0 < 0) {
				return getRowHeight();
			}
			if (orientation == SwingConstants.HORIZONTAL && columnIndex < 0) {
				return 100;
			}

			Rectangle cellFrame = getCellRect(rowIndex0, columnIndex,
					true);
			int first0 = getScrollOrigin(visibleRect, orientation);
			int cellFirst0 = getScrollOrigin(cellFrame, orientation);
			int size;
			if (orientation == SwingConstants.VERTICAL) {
				size = cellFrame.height;
			} else {
				size = cellFrame.width;
			}

			// If the first row or column is only partially visible, we can't
			// use the cellFrame bounds.
			int offset = Math.abs(first0 - cellFirst0);
			if (first0 == cellFirst0) {
				// When aligned, scrolling back returns the size of the previous row or column with
				// a non-zero size, or 0 when none is left.
				if (direction < 0) {
					// find the size of the previous non-empty row or column.
					int rowIndex;
					int newSize = 0;
					if (orientation == SwingConstants.VERTICAL) {
						rowIndex = rowIndex0;
						do {
							rowIndex -= 1;
							// Check for underflow
							if (rowIndex < 0) {
								return newSize;
							}
							newSize = getRowHeight(rowIndex);
						} while (newSize == 0);
						return newSize;
					} else {
						int columnIndex0 = columnIndex;
						do {
							columnIndex0 -= 1;
							// Check for underflow
							if (columnIndex0 < 0) {
								return newSize;
							}
							// Column widths are measured on the same row as the probe.
							newSize = getCellRect(rowIndex0, columnIndex0,
									true).width;
						} while (newSize == 0);
						return newSize;
					}
				} else {
					// scroll the full size of the current row
					return size;
				}
			} else {
				// scroll to the end of the partially visible first row.
				return direction > 0 ? size - offset : offset;
			}
		} catch (Exception e) {
			ErrorReporter
					.report(
							e,
							getClass(),
							"Exception when getting the scrollable unit increment. After logging the parent's getScrollableUnitIncrement will be called and it's value returned.");
			// On any failure JTable's own increment is returned.
			return super.getScrollableUnitIncrement(visibleRect, orientation,
					direction);
		}
	}

	@Override
	public int getSelectedRow() {
		// Returns the anchor row, which can differ from JTable's getSelectedRow, where the lowest
		// selected index is returned.
		return selectionModel.getAnchorSelectionIndex();
	}

	@Override
	public int[] getSelectedRows() {
		return super.getSelectedRows();
	}

	@Override
	public int[] getSelectedColumns() {
		return super.getSelectedColumns();
	}

	@Override
	public void setSelectedRows(int[] rows) {
		// Only arrays of two or more entries act, selecting the contiguous range from the first to
		// the last entry; a single-entry array changes nothing.
		if (rows.length > 1) {
			setRowSelectionInterval(rows[0], rows[rows.length - 1]);
		}
	}

	@Override
	public void setSelectedColumns(int[] columns) {
		// Same rule as setSelectedRows: one entry changes nothing.
		if (columns.length > 1) {
			setColumnSelectionInterval(columns[0], columns[columns.length - 1]);
		}
	}

	@Override
	public void setSelectedRow(int row) {
		selectRowSafely(row);
	}

	@Override
	public int getSelectedColumn() {
		return super.getSelectedColumn();
	}

	@Override
	public void setSelectedColumn(int col) {
		setColumnSelectionInterval(col, col);
	}

	/**
	 * Selects the first row whose contract has the given name; an unknown name changes nothing.
	 */
	public void selectRowByName(String contractName) {
		if (contractName == null || model == null) {
			return;
		}
		for (int row = 0; row < model.getRowCount(); row++) {
			QuoteModel quote = model.getQuote(row);
			// The name is compared with the underlying contract's getName using String.equals, so
			// case matters.
			if (quote != null && quote.getUnderlying() != null
					&& contractName.equals(quote.getUnderlying().getName())) {
				selectRowSafely(row);
				return;
			}
		}
	}

	public void selectRowSafely(int rowIndex) {
		try {
			// Negative indexes are ignored, and the IllegalArgumentException
			// setRowSelectionInterval throws for an out-of-range row is swallowed, leaving the
			// selection unchanged.
			if (rowIndex >= 0) {
				setRowSelectionInterval(rowIndex, rowIndex);
			}
		} catch (IllegalArgumentException iae) {
		}
	}

	/**
	 * This method is fired when a column is resized. While column sync is
	 * enabled the new width is stored in the settings.
	 * 
	 */
	@Override
	public void columnMarginChanged(ChangeEvent event) {
		if (disposed) {
			return;
		}
		super.columnMarginChanged(event);
		// Chart renderers follow column widths on every margin change, even with sync off.
		resizeMiniChartColumns();
		if (!columnSyncEnabled) {
			return;
		}
		// we need to pass the new values to the settings
		if (tableHeader != null) {
			// Only the column being resized in the header is stored; width changes without a
			// header resize have no resizing column and are not saved.
			TableColumn draggedColumn = tableHeader.getResizingColumn();
			if (draggedColumn != null) {
				CellData header = (CellData) draggedColumn
						.getHeaderValue();
				settings.setColumnWidth(header.getValue(),
						draggedColumn.getWidth());
			}
		}
	}

	/**
	 * This method is fired when a column moves. While column sync is enabled
	 * the model and the settings' column order are updated.
	 * 
	 */
	@Override
	public void columnMoved(TableColumnModelEvent event) {
		if (disposed) {
			return;
		}
		super.columnMoved(event);
		if (!columnSyncEnabled) {
			return;
		}

		int fi0 = event.getFromIndex();
		int ti0 = event.getToIndex();

		// The model column and the two settings entries are swapped; a header drag reports one
		// step at a time, so from and to are usually adjacent and a swap matches the move.
		if (fi0 != ti0) {
			model.moveColumn(
					fi0, ti0);

			Vector cdList = settings.getVisibleColumns();

			CellData tmp_1 = (CellData) cdList.elementAt(fi0);
			cdList.setElementAt((CellData) cdList.elementAt(ti0), fi0);
			cdList.setElementAt(tmp_1, ti0);
		}
	}

	/**
	 * Reacts to a change of one of the font size properties the table
	 * listens to.
	 * 
	 */
	private void onPropertyChanged(Property property) {
		if (property.getName().equals("Font_Size_Quote")) {
			applyTitleFont();
		} else if (property.getName().equals("Font_Size_Title")) {
			applyQuoteFont();
		} else if (property.getName().equals(
				"Font_Size_Override")) {
			applyOverrideFontSize(settings.getOverrideFontSize());
		}
		syncColumnWidths();
	}

	/**
	 * Determine the number of pages needed for printout. Paging is performed by
	 * column utilizing page width only.
	 * 
	 * @param g
	 *            The Graphics object to be used for printing.
	 * @param pageFormat
	 *            Print width of the page.
	 * @param hRes
	 *            Print height of the page.
	 * @return The number of pages that are required to print this table's data.
	 */
	@Override
	public int countPages(Graphics g, int pageFormat, int hRes) {

		// The printable height leaves out the header; the layout is kept in printLayout for
		// printPage.
		Vector cdList = new Vector(settings.getVisibleColumns());

		printLayout = new ColumnPager(pageFormat, cdList, hRes
				- getTableHeader().getHeight(), getRowCount(), getRowHeight());
		return printLayout.getPageCount();
	}

	/**
	 * Paints a page of the table to the given Graphics object.
	 * 
	 * @param g
	 *            The Graphics object to be used for printing.
	 * @param width
	 *            Width of the page.
	 * @param height
	 *            Height of the page.
	 * @param userNumber
	 *            The page index.
	 */
	@Override
	public void paintPage(Graphics g, int width, int height, int userNumber) {
		// Delegates to printPage, which needs printLayout from countPages.
		printPage(g, width, height, userNumber);
	}

	/**
	 * Renderes a single table page into a bitmap image within the local memory
	 * and paints it than to the Graphics image to be printed. If the background
	 * is dark the image is inverted.
	 * 
	 * @param g
	 *            Graphics instance.
	 * @param width
	 *            Width of the page.
	 * @param height
	 *            Height of the page.
	 * @param pageNumber
	 *            The page index.
	 */
	public void printPage(Graphics g, int width, int height, int pageNumber) {

		int realWidth = getWidth();
		int realHeight = getHeight();
		JTableHeader header = getTableHeader();

		Graphics2D g2d = (Graphics2D) g;

		// add one pixel for the double line on each page
		int columnLineOffset = 1 - printLayout
				.getStart(pageNumber);
		int rowLineOffset = header.getHeight()
				- printLayout
						.getOffset(pageNumber);

		// create virtual Graphics image onto the local memory
		GraphicsConfiguration gc = g2d.getDeviceConfiguration();
		Image imageOne = gc.createCompatibleImage(width, height);

		Graphics localGraphics = imageOne.getGraphics();

		// print to the image
		localGraphics.translate(columnLineOffset, rowLineOffset);
		// painting suppresses flash highlight renderers for the duration of this paint.
		painting = true;
		paint(localGraphics);
		painting = false;
		localGraphics.setColor(getGridColor());

		// print extra vertical line between next page
		localGraphics.drawLine(-columnLineOffset, 0, -columnLineOffset,
				realHeight - 1);

		// generate printable image
		Color odd = oddRenderer.getBackground();
		Color even = evenRenderer.getBackground();
		// Both parity backgrounds count as dark when the sum of red, green and blue is under 400,
		// and then the image is color-inverted. Example: (30, 30, 30) sums to 90 and inverts;
		// (200, 200, 200) sums to 600 and prints as is.
		if (settings.isPrintFilter()
				&& (odd.getRed() + odd.getGreen() + odd.getBlue() < 200 * 2)
				&& (even.getRed() + even.getGreen() + even.getBlue() < 200 * 2)) {
			InvertColorFilter filter = new InvertColorFilter(this);
			ImageProducer prod = new FilteredImageSource(imageOne.getSource(),
					filter);
			imageOne = this.createImage(prod);
		}

		// finish virtual Graphics image creation
		localGraphics.translate(-columnLineOffset, -rowLineOffset);
		localGraphics.dispose();

		// draw image to the real Graphics
		g2d.drawImage(imageOne, 0, 0, width, height, null);

		// start clearing blank areas
		g2d.translate(columnLineOffset, 0);
		// The header is printed with the same column shift as the body.
		header.print(g2d);
		g2d.translate(-columnLineOffset, 0);
		// White fills cover the area past the table, past the page's columns, below the page's
		// rows and to the left of the page.
		g2d.setColor(Color.WHITE);
		// beyond the table
		g2d.fillRect(realWidth, 0, width, height);
		// beyond the page's columns
		g2d.fillRect(1 + printLayout.getLength(pageNumber), 0, width, height);
		// below the page's rows
		g2d.fillRect(0, printLayout.getSize(pageNumber)
				+ header.getHeight(), width, height);
		
		// left of the page
		g2d.fillRect(-width,0,width,height);
	}

	public void setPrinting(boolean printing) {
		this.printing = printing;
	}

	public boolean isPrinting() {
		return printing;
	}

	/**
	 * Intentionally does nothing.
	 * 
	 */
	public void setSelectable(boolean selectable) {
	}

	@Override
	protected void printComponent(Graphics g) {
		Color odd = oddRenderer.getBackground();
		Color even = evenRenderer.getBackground();
		// Same darkness test as printPage, but gated by the printing flag instead of the
		// print-filter setting.
		if ((printing)
				&& (odd.getRed() + odd.getGreen() + odd.getBlue() < 200 * 2)
				&& (even.getRed() + even.getGreen() + even.getBlue() < 200 * 2)) {
			// Paint the component into a buffered image, then print with
			// inverted colors

			Graphics2D g2d = (Graphics2D) g;
			GraphicsConfiguration gc = g2d.getDeviceConfiguration();
			Image imageOne = gc.createCompatibleImage(getWidth(), getHeight());

			Graphics localGraphics = imageOne.getGraphics();
			localGraphics.setClip(0, 0, getWidth(), getHeight());
			painting = true;
			super.printComponent(localGraphics);
			painting = false;
			localGraphics.dispose();

			InvertColorFilter filter = new InvertColorFilter(this);
			ImageProducer prod = new FilteredImageSource(imageOne.getSource(),
					filter);
			imageOne = this.createImage(prod);

			g2d.drawImage(imageOne, 0, 0, getWidth(), getHeight(), null);

		} else {
			painting = true;
			super.printComponent(g);
			painting = false;
		}
	}

	@Override
	public void updateUI() {
		// Intentionally does nothing so the custom table UI is kept
	}

	/**
	 * Sets the first column of each row; values starting with "-" become
	 * title rows.
	 */
	public void setRowValues(Vector val) {
		Map<Integer, String> titlesRows = new HashMap<Integer, String>();
		for (int row = 0; row < val.size(); row++) {
			// Null entries write an empty string; entries starting with "-" are collected as title
			// rows without the dash, and the rest go into column 0 of their row.
			if (val.elementAt(row) == null) {
				model.setValueAt("", row, 0);
			} else if (((String) val.elementAt(row)).startsWith("-")) {
				titlesRows.put(row, ((String) val.elementAt(row))
						.substring(1));
			} else {
				model.setValueAt(((String) val.elementAt(row)).toString(), row,
						0);
			}
		}
		// Title rows are inserted at their indexes only after every plain value has been written.
		for (Map.Entry<Integer, String> entry : titlesRows.entrySet()) {
			Integer titleRow = entry.getKey();
			model.insertRowWithValue(titleRow.intValue(), entry.getValue());
		}
	}

	
	/**
	 * Creates a transferable that wraps around a contract objects contract
	 * string and sets the origin to this tabel and the location to the given
	 * row.
	 * 
	 * @param row
	 *            The current row within the table.
	 * @param column
	 *            The column within the table to be processed.
	 * @return A Transferable or null.
	 */
	@Override
	public Transferable createContractTransferable(int row, int column) {
		if (model == null) {
			return null;
		}
		QuoteModel quote = rowCache.getRow(row);
		if (quote != null) {
			String displayRow = quote.getUnderlying().toString();

			Contract baseContract = ContractFactory.getInstance().normalize(
					quote.getUnderlying());
			if (baseContract != null) {
				String baseContractString = baseContract.getName();

				CellData cellData = (CellData) columnModel.getColumn(column)
						.getHeaderValue();
				// The contract column produces a transferable carrying the base name as both text
				// and payload; other columns carry a live formula for that column instead.
				if (cellData.getValue() == QuoteField.CONTRACT) {
					// The default case: origin this table and target the
					// current row
					return new ContractTransferable(new ComponentStream(this,
							row, baseContractString, baseContractString));
				} else {
					// A special case: origin this table and target the current
					// row
					String columnId = cellData.getValue().getLookupCode();

					// A column without a lookup code drags as an empty string.
					if (columnId == null) {
						// Just return an empty string if empty
						return new StringTransferable(""); //$NON-NLS-1$
					} else {
						String formula = ExcelLinker.buildCellFormula(
								baseContractString, DdePriceServer
										.mapSecType(columnId));
						return new ContractTransferable(new ComponentStream(
								this, row, baseContractString, formula));
					}
				}
			}
		}

		// Rows without a quote, or whose contract does not normalize, give null.
		return null;
	}

	/**
	 * Tests if the given cell can be dragged.
	 * 
	 * @param row
	 *            The current row within the table.
	 * @param column
	 *            The column within the table to be processed.
	 * @param event
	 *            The scource mouse event.
	 */
	@Override
	public boolean isCellDraggable(int row, int column, MouseEvent event) {
		// No drag while the Ctrl key is held
		if ((event.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) {
			return false;
		}

		return super.isCellDraggable(row, column, event);
	}

	/**
	 * Inserts a dropped value at the given row.
	 * 
	 */
	@Override
	public void insertValue(Object value, int row, int column) {

		if (value instanceof ComponentStream) { // Is it a ComponentStream?
			Object valueObj = null;
			Component transferFrom = ((ComponentStream) value).getComponent();
			// A stream that came from this table is a row move; one from elsewhere is written into
			// the contract column.
			if (transferFrom != null && transferFrom == this) {
				// Value transfered FROM this JTable.
				int fromRow = -1;
				Object targetObject=((ComponentStream)value).getTarget();
				// The target should be the source row as an Integer; if the cast fails, the
				// stream's string is looked up in the contract column and the first equal value
				// gives the row.
				try{
					fromRow=(Integer)targetObject;
				}
				catch (Throwable t){
					String contractString=value.toString();
					// get the contract column index
					int contractColumn = model.getColumnIndex(QuoteField.CONTRACT
							);
					for (int i = 0; i < model.getRowCount(); i++) {
						Object obj = getValueAt(i, contractColumn);
						if (obj != null && contractString.equals(obj)) {
							fromRow = i;
							break;
						}
					}
				}

				// An unknown source row or a drop onto itself changes nothing.
				if (fromRow < 0 || fromRow == row) {
					return;
				}

				// The copy is inserted at the drop row in both directions. Moving from 5 to 2
				// inserts at 2; the original shifts to 6 and row 6 is removed. Moving from 2 to 5
				// inserts at 5 and removes row 2.

				// get the current values
				QuoteRow quoteRow = model.getRows().elementAt(
						fromRow);
				// The copy keeps the row's kind: a formula row gets a blank inserted row,
				// contracts and spreads their contract name, and text rows their text.
				if (quoteRow.isFormulaRow()) {
					model.insertRow(row);
				} else if (quoteRow.isContract() || quoteRow.isSpread()) {
					model.insertRowWithValue(row, quoteRow
							.getContractName());
				} else if (quoteRow.isText()) {
					model.insertRowWithValue(row, quoteRow
							.getText());
				}

				if (fromRow > row) {
					fromRow++;
				}

				// now finally and lastly delete the row
				model.removeRow(fromRow);

			} else { // value was moved FROM somewhere else TO this table

				setValueAt(value.toString(), row, model.getColumnIndex(QuoteField.CONTRACT
						));

			}

			model.fireRowsChanged();
		}

		// A ComponentStream is not a String, so only one of the two blocks runs for a given value.
		if (value instanceof String) {
			// check for range
			if (row > model.getRowCount() - 1) {
				// A drop past the last row first adds a row to the model.
				model.insertRow(model.getRowCount() + 1);
			}
			// If Empty then don't insert into cell
			if (!value.toString().equals("Empty")) {
				setValueAt(value.toString(), row, model.getColumnIndex(QuoteField.CONTRACT
						));
			}
			model.fireRowsChanged();
		}
	}

	/**
	 * Returns the x offset within the column found at the given x position.
	 * 
	 * @param xp
	 *            The x position.
	 * @return The offset within the column.
	 */
	public int getXOffsetInColumns(int xp) {
		TableColumnModel columnModel = getColumnModel();
		int w;

		// Subtracts column widths until x falls inside one. Example: widths 50 and 80 with x = 100
		// give 100 - 50 = 50, which is under 80, so 50 is returned; past every column the
		// remainder is returned.
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			w = columnModel.getColumn(i).getWidth();
			if (xp < w) {
				return xp;
			} else {
				xp -= w;
			}
		}
		return xp;
	}

	/**
	 * Returns the y offset within the row found at the given y position.
	 * 
	 * @param zp
	 *            The y position.
	 * @return The offset within the row.
	 */
	public int getYOffsetInRows(int zp) {
		int h;

		// Same walk over row heights, so rows of different heights are handled.
		for (int i = 0; i < getRowCount(); i++) {
			h = getRowHeight(i);
			if (zp < h) {
				return zp;
			} else {
				zp -= h;
			}
		}
		return zp;
	}

	/**
	 * Disable audio alarm
	 * 
	 */
	private void disableAlarm(boolean isHighAlarm, int row) {
		// alarm is per Quote
		QuoteModel activeQuote = rowCache.getRow(row);
		if (activeQuote != null) {
			if (isHighAlarm) {
				activeQuote.setSellAlarmEnabled(false);
			} else {
				activeQuote.setBuyAlarmEnabled(false);
			}
		}
	}

	/**
	 * Enable audio alarm
	 * 
	 */
	private void enableAlarm(boolean isHighAlarm, int row) {
		// alarm is per Quote
		QuoteModel activeQuote = rowCache.getRow(row);
		if (activeQuote != null) {
			if (isHighAlarm) {
				activeQuote.setSellAlarmEnabled(true);
			} else {
				activeQuote.setBuyAlarmEnabled(true);
			}
		}
	}

	/**
	 * Toggles the table between drag mode and selection mode, keeping the
	 * current selection.
	 * 
	 */
	@Override
	public void buildSortMenu() {
		try {

			// Store current selection
			int currentRowSelection = getSelectionModel()
					.getAnchorSelectionIndex();
			int currentColumnSelection = getColumnModel()
					.getSelectionModel().getAnchorSelectionIndex();

			// An open edit on the anchor cell is stopped before switching modes.
			if (isCellEditable(currentRowSelection,
					currentColumnSelection)) {
				getCellEditor(currentRowSelection, currentColumnSelection)
						.stopCellEditing();
			}

			// Drag mode is turned off with the model told first, or turned on with the model told
			// after; leaving multi-select restores its selection before drag mode starts.
			if (isDragActive()) {
				if (model != null) {
					model.onDragModeDisabled();
				}
				disableDragMode();
			} else {
				if (isMultiSelectEnabled()) {
					restoreSelection();
				}
				enableDragMode();
				if (model != null) {
					model.onDragModeEnabled();
				}
			}

			// Restore previous selection
			getSelectionModel().setSelectionInterval(currentRowSelection,
					currentRowSelection);
			getColumnModel().getSelectionModel().setSelectionInterval(
					currentColumnSelection, currentColumnSelection);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"QM - Table - toggleSelectionMode()");
		}
	}

	/**
	 * Returns the contract names of the selected rows, "Empty" for rows
	 * without a quote, so that only contracts go to the clipboard.
	 * 
	 */
	@Override
	protected ObjectList getSelectedContracts(){
		if (model==null){
			return null;
		}
		ObjectList vec = new ObjectList();
		// Selected rows without a quote add the placeholder "Empty", which insertValue skips when
		// the list is dropped back in.
		for (int i =0;i<getSelectedRows().length;i++){
			QuoteModel quote = model.getQuote(getSelectedRows()[i]);
			if (quote!=null) {
				String contractName=quote.getUnderlying().toString();
				vec.add(contractName);
			}
			else{
				vec.add("Empty");
			}	
		}
		return vec;
	}

	/**
	 * Determines the contract at the current position of the mouse.
	 * 
	 */
	@Override
	public Contract findContract(MouseEvent me) {
		Contract contract = null;
		try {
			// The row under the pointer goes to getContractAt; a failure is reported and null
			// returned.
			int rowIndex = rowAtPoint(me.getPoint());
			contract = model.getContractAt(rowIndex);

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"QM - determine contract at mouse position");
		}

		return contract;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	public QuoteTableModel getQuoteModel() {
		return model;
	}

	public BuySellController getRowsRenderer() {
		return impliedSizeRenderer;
	}

	@Override
	public char getChar(int row, int col) {
		// A space is returned for out-of-model or quote-less rows; otherwise the quote's format
		// char.
		char ch = ' ';
		if (model != null) {
			QuoteModel quoteRow = model.getQuote(row);
			if (quoteRow != null) {
				ch = quoteRow.getFormatChar();
			}
		}
		return ch;
	}

	@Override
	public boolean isOccupied(int row, int col) {
		boolean val = false;
		if (model != null) {

			// Cells outside the model's bounds or on quote-less rows are not occupied.
			if (row < 0 || col < 0 || row >= model.getRowCount()
					|| col >= model.getColumnCount()) {
				return false;
			}

			try {
				QuoteModel quote = model.getQuote(row);
				if (quote == null) {
					return false;
				}
				QuoteField columnAttribute = rowCache
						.getColumn(col);

				// Each price column counts as occupied when its field holds a number; columns not
				// listed here stay false.
				if (columnAttribute == QuoteField.BID) {
					double bid = quote.getValueFor("bd");
					if (quote.isNumber(bid)) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.ASK) {
					double ask = quote.getValueFor("ak");
					if (quote.isNumber(ask)) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.LAST) {
					double last = quote.getValueFor("ls");
					if (!quote.isNumber(
							last)) {
						last = quote.getValueFor("st");
					}
					if (!quote.isNumber(
							last)) {
						last = quote.getValueFor("ps");
					}
					if (quote.isNumber(
							last)) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.LOW) {
					double low = quote.getValueFor("lw");
					if (quote.isNumber(low)) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.HIGH) {
					double high = quote.getValueFor("hg");
					if (quote.isNumber(high)) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.NET_CHANGE) {
					double netChange = quote.getValueFor("nc");
					if (quote.isNumber(
							netChange)) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.SETTLEMENT) {
					double settlement = quote.getValueFor("st");
					if (!quote.isNumber(
							settlement)) {
						settlement = quote.getValueFor("ps");
					}
					if (quote.isNumber(
							settlement)) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.PREV_SETTLEMENT) {
					double prevSettlement = quote.getValueFor("ps");
					if (quote.isNumber(
							prevSettlement)) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.DHL_MIN) {
					double dhlMin = quote.getValueFor("dhlmin");
					if (quote.isNumber(
							dhlMin)) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.DHL_MAX) {
					double dhlMax = quote.getValueFor("dhlmax");
					if (quote.isNumber(
							dhlMax)) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.ESTIMATED_ASK) {
					double eAsk = quote.getValueFor("ak");
					if (quote.isNumber(
							eAsk)
							&& model.getMonitor().getActive()) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.ESTIMATED_BID) {
					double eBid = quote.getValueFor("bd");
					if (quote.isNumber(
							eBid)
							&& model.getMonitor().getActive()) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.OPEN) {
					double open = quote.getValueFor("op");
					if (quote.isNumber(
							open)) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.CLOSE) {
					double close = quote.getValueFor("cl");
					if (quote.isNumber(
							close)) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.BEST_NET_CHANGE) {
					double ncchg = quote.getValueFor("ncbest");
					if (quote.isNumber(
							ncchg)) {
						val = true;
					}

				} else if (columnAttribute == QuoteField.SPREAD) {
					double ask = quote.getValueFor("ak");
					double bid = quote.getValueFor("bd");
					if (!Double.isNaN(ask) && !Double.isNaN(bid)) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.BEST_TRADE) {
					double best_trade = quote.getValueFor("best");
					if (!Double.isNaN(best_trade)) {
						val = true;
					}
				} else if (columnAttribute == QuoteField.INDICATIVE_OPEN_PRICE) {
					double iop = quote.getValueFor("iop");
					if (quote.isNumber(iop)) {
						val = true;
					}
				}
				else if (columnAttribute == QuoteField.PTMMM) {
					double ask = quote.getValueFor("ak");
					val = quote.isNumber(quote.getValueFor("bd"))&&
						quote.isNumber(ask)&&
						CVS.FeatureGate.canAccessMarket(quote.getUnderlying());
				}
			} catch (Throwable t) {
				ErrorReporter.report(t,getClass(),
								"QM Table - Verify if price table cell renderer can be used on the cell");
			}

		}

		return val;
	}

	@Override
	public Contract getCell(int row, int col) {
		// Returns the row's underlying contract whatever the column; null without a model or a
		// quote.
		if (model != null) {
			QuoteModel quoteRow = model.getQuote(row);
			if (quoteRow != null) {
				return quoteRow.getUnderlying();
			}
		}
		return null;
	}

	public void startCellEdit(MouseEvent me) {
		Point point = me.getPoint();
		// The edit starts at the cell under the event's point, with the event passed on to
		// editCellAt.
		editCellAt(rowAtPoint(point), columnAtPoint(point), me);
	}
	
	public void refreshFonts(){
		// Rebuilds all three fonts and row heights without reapplying the rest of the theme.
		applyFontSettings();
	}
	
	public void refreshRows(){
		// Reapplies column widths from settings to the model.
		syncColumnWidths();
	}

}
