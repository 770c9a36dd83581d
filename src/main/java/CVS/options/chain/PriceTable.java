/*
 * Drives a Swing price table whose cells all read one quote snapshot from the model and whose
 * renderer is picked per cell from the column kind, the model's highlight code and the sign of the
 * net change. Display settings come in through refreshAppearance, which recolors and aligns every
 * renderer, resets the columns, font and row height, and fires a full data change. Font changes go
 * through setFontSize, or through setFontSize2, which also rescales the stored column widths; both
 * are serialized on a shared lock. Showing the popup menu rebuilds its top items for the
 * snapshot's contract and stores that contract for addPriceAlarm and openChart. Column moves and
 * resizes are written back to the settings, and the CellGrid methods report a format character,
 * occupancy and the underlying contract for each cell.
 */
package CVS.options.chain;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.alarms.AlarmManager;
import CVS.alarms.AlarmMenu;
import CVS.alarms.EmailNotification;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.dnd.ContractTable;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.tablecells.LabelCell;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.contract.QuotePrices;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.order.tooltip.TooltipSettings;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry3.ClampedPopup;
import CVS.orderentry3.ColorSettings;
import CVS.orderentry3.GraphicalItem;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.OrderMenu;
import CVS.q.z.rfqdialog.PlaceRfqPanel;
import CVS.quotes.QuoteModel;
import CVS.test.InstanceMonitor;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;
import CVS.ui.options.ContractCellEditor;
import CVS.ui.options.ItemRef;
import CVS.ui.options.OptionColumn;
import CVS.ui.options.SeriesKind;
import CVS.ui.options.TableProperties;
import CVS.ui.options.TokenKind;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ModuleTrigger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PriceTable extends ContractTable implements CellGrid
{
  /**
   * View hosting the table; its popup menu is copied into popupMenu, and it receives the
   * order-entry context menu built in initContextMenu.
   */
  private AbstractContentPane parentView;
  CellListener quoteSource;
  OrderEntryPopupMenu contextMenu;
  DefaultMenuModel tableSettings;
  JPopupMenu popupMenu;
  String pendingLabel = null;
  FuturesTableModel tableModel;
  private OptionsSettings displaySettings;
  protected Font tableFont = null;
  /**
   * Current font size in points; refreshAppearance reads it from settings, the font methods
   * overwrite it, and the step methods keep it between 9 and 36.
   */
  protected int fontSize3;
  protected int fontStyle;
  private OrderEntryCellRenderer orderEntryCell;
  /**
   * All renderers share this table; refreshAppearance sets their colors and alignment, and
   * chooseRenderer picks one per cell. The First, Second and Third highlight renderers get
   * backgrounds stepped away from the configured highlight color, with First stepped furthest.
   */
  protected PipTableCellRenderer defaultRenderer = null;
  protected PipTableCellRenderer positiveRenderer = null;
  protected PipTableCellRenderer negativeRenderer = null;
  protected PipTableCellRenderer highlightFirst = null;
  protected PipTableCellRenderer highlightSecond = null;
  protected PipTableCellRenderer highlightThird = null;
  protected PipTableCellRenderer lastHighlightFirst = null;
  protected PipTableCellRenderer lastHighlightSecond = null;
  protected PipTableCellRenderer lastHighlightThird = null;
  /**
   * Wraps another renderer for bid, ask and last cells when trading size is shown as a separate
   * token; getCellRenderer sets the inner renderer on each call.
   */
  private final LabelCell priceCellRenderer;
  protected boolean colorLastByNetChange = false;
  private boolean inCellRender;
  private boolean highlightDisabled;
  private SelectionIndexTracker selectionListener;
  private SelectionIndexTracker columnSelectionListener;
  ClampedPopup updater;
  GraphicalItem feedSource;
  /**
   * Serializes font and column-width changes. Its initializer runs only after the superclass
   * constructor, so any of these methods called from that constructor see it null and take the
   * unlocked branch.
   */
  private Object lock = new Object();
  private RendererSettings orderEntryContext;
  private JMenuItem addAlarmItem;
  private AlarmMenu alarmsMenuItem;
	private JMenuItem requestQuoteItem;
  private AlarmManager alarmManager;
  public ObjectListView priceAlarms;
  public ObjectListView quoteAlarms;
  public ObjectListView timeAlarms;
  /**
   * Contract stored by rebuildPopupMenu; addPriceAlarm and openChart act on whatever it last
   * stored and do nothing while it is null.
   */
  private Contract contract;
  /**
   * Record which items rebuildPopupMenu put at the top of popupMenu, so the next call knows how
   * many to remove.
   */
  private boolean hasAlarmMenu = false;
	private boolean hasQuoteMenu = false;
  private PriceTableMouseHandler mouseHandler;
  private ActionForwarder menuActionListener;
  
  public PriceTable(AbstractContentPane _parentView, CellListener _quoteSource, FuturesTableModel _tableModel, RendererSettings _olmRendererSettings)
  {
    super(_tableModel);
    parentView = _parentView;
    quoteSource = _quoteSource;
    // Counts live instances; finalize reports the matching release.
    InstanceMonitor.getInstance().onInstanceCreated(this.getClass());
    // Disable the F2 key binding.
    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F2"), "none");
    
    displaySettings = _tableModel.getOwner();
    orderEntryContext = _olmRendererSettings;
    tableModel = _tableModel;
    
    inCellRender = false;
    highlightDisabled = false;

    // With both selection kinds off, clicks do not highlight cells, and single selection limits
    // any programmatic selection to one index.
    setRowSelectionAllowed(false);
    setColumnSelectionAllowed(false);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    alarmManager = AlarmManager.getInstance();

    // The table and the model share one column model, so column changes made through the model
    // show up here directly.
    setColumnModel(_tableModel.getColumnModel());
    
    defaultRenderer = new PipTableCellRenderer(this);
    positiveRenderer = new PipTableCellRenderer(this);
    negativeRenderer = new PipTableCellRenderer(this);
    highlightFirst = new PipTableCellRenderer(this);
    highlightSecond = new PipTableCellRenderer(this);
    highlightThird = new PipTableCellRenderer(this);
    lastHighlightFirst = new PipTableCellRenderer(this);
    lastHighlightSecond = new PipTableCellRenderer(this);
    lastHighlightThird = new PipTableCellRenderer(this);

    priceCellRenderer = new LabelCell(this);


    // The font is built from Font_Size before refreshAppearance runs, because refreshAppearance
    // measures tableFont to size the trading-size column.
    fontSize3 = ((Integer)displaySettings.getValue("Font_Size")).intValue();
    tableFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), fontSize3 * 1.0f);
    setFont(tableFont);
    // tableFont is non-null by now, so applyFontSize replaces it with the effective font from the
    // settings' view helper and sets the row height from that font.
    setFontSize(fontSize3);

    refreshAppearance();

    menuActionListener = new ActionForwarder(this);
    mouseHandler = new PriceTableMouseHandler(this, parentView);
    addMouseListener(mouseHandler);

    // Order-entry rendering, graphical order items and mouse-motion tracking exist only with an
    // active account; otherwise orderEntryCell stays null and chooseRenderer uses the default
    // renderer for the order-entry column.
    if (FeatureGate.hasActiveAccount())
    {
      orderEntryCell = new OrderEntryCellRenderer();
      SwingUtils.invokeLater(new InitializeTask(this));
      orderEntryCell.setModel(_tableModel);
      feedSource = new GraphicalOrder(new ColorSettings(), new TooltipSettings());

      addMouseMotionListener(mouseHandler);
    }

    selectionListener = new SelectionIndexTracker();
    columnSelectionListener = new SelectionIndexTracker();
    // A failed registration is reported and swallowed, so construction still completes.
    try{
      getSelectionModel().addListSelectionListener(selectionListener);
      getColumnModel().getSelectionModel().addListSelectionListener(columnSelectionListener);
    }catch(Throwable t){
      ErrorReporter.report(t, getClass(), "register selection observers");
    }

    setDropTarget(new DropHandler(this));
  }

  @Override
  public void dispose(){
    // Undoes the constructor's registrations. The order-entry cleanup sits behind the same
    // FeatureGate check, so it mirrors what the constructor added.
    try{
      getSelectionModel().removeListSelectionListener(selectionListener);
      getColumnModel().getSelectionModel().removeListSelectionListener(columnSelectionListener);
    }catch(Throwable t){
      ErrorReporter.report(t, getClass(), "unregister selection observers");
    }

    removeMouseListener(mouseHandler);
    mouseHandler.release();

    if(contextMenu != null)
      contextMenu.dispose();

    if (FeatureGate.hasActiveAccount()){
      orderEntryCell = null;
      feedSource = null;
      if(updater != null)
        updater.clear();
      removeMouseMotionListener(mouseHandler);
    }

    // Clearing popupMenu makes the next rebuildPopupMenu copy a fresh menu from the parent view.
    popupMenu = null;
  }
  
  /**
   * @see java.lang.Object#finalize()
   */
  protected void finalize() throws Throwable {
    InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
    super.finalize();
  }

  /**
   * Reapplies every display setting: colors and alignment of all renderers, grid color, column
   * list, font size and weight, trading-size width and the underlying editor's colors, then fires
   * a full data change so every cell is redrawn. Only the default, net-change and order-entry
   * renderers get the odd-row background; updateHighlightColors sets the highlight backgrounds.
   */
  public void refreshAppearance(){
    defaultRenderer.setBackground(displaySettings.getColor("Odd_Background"));
    defaultRenderer.setForeground(displaySettings.getColor("Odd_Text"));
    int alignment = displaySettings.getIndex("Alignment_For_Prices");
    if(orderEntryCell != null){
      orderEntryCell.setBackground(displaySettings.getColor("Odd_Background"));
      orderEntryCell.setForeground(displaySettings.getColor("Odd_Text"));
      orderEntryCell.setHorizontalAlignment(alignment);
    }
    negativeRenderer.setBackground(displaySettings.getColor("Odd_Background"));
    negativeRenderer.setForeground(displaySettings.getColor("Odd_NC_Negative"));
    positiveRenderer.setBackground(displaySettings.getColor("Odd_Background"));
    positiveRenderer.setForeground(displaySettings.getColor("Odd_NC_Positive"));

    highlightFirst.setForeground(displaySettings.getColor("Highlight_Text"));
    highlightSecond.setForeground(displaySettings.getColor("Highlight_Text"));
    highlightThird.setForeground(displaySettings.getColor("Highlight_Text"));
    lastHighlightFirst.setForeground(displaySettings.getColor("Highlight_Last_Text"));
    lastHighlightSecond.setForeground(displaySettings.getColor("Highlight_Last_Text"));
    lastHighlightThird.setForeground(displaySettings.getColor("Highlight_Last_Text"));
    // Derives the backgrounds of the six highlight renderers from the two highlight background
    // settings.
    updateHighlightColors();

    defaultRenderer.setHorizontalAlignment(alignment);
    negativeRenderer.setHorizontalAlignment(alignment);
    positiveRenderer.setHorizontalAlignment(alignment);
    highlightFirst.setHorizontalAlignment(alignment);
    highlightSecond.setHorizontalAlignment(alignment);
    highlightThird.setHorizontalAlignment(alignment);
    lastHighlightFirst.setHorizontalAlignment(alignment);
    lastHighlightSecond.setHorizontalAlignment(alignment);
    lastHighlightThird.setHorizontalAlignment(alignment);
    
    colorLastByNetChange = displaySettings.isEnabled("NC_Color_For_Last");
    Color gridColor = displaySettings.getColor("Table Grid Color");
    setGridColor(gridColor);
    priceCellRenderer.setBorderColor(gridColor);
    // The column list from the settings is copied into a new Vector before the model receives it.
    tableModel.setColumns(new Vector(displaySettings.getOptionsVector()));
    fontSize3 = ((Integer)displaySettings.getValue("Font_Size")).intValue();
    // fontStyle holds the numeric style value, bold or plain, taken from the Bold setting.
    fontStyle = (((Boolean)displaySettings.getValue("Bold")).booleanValue()
              ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN).getValue();
    setFontSize(fontSize3);

    // The width reserved for trading size is measured with tableFont's metrics for the character
    // count allocated in the settings.
    priceCellRenderer.setColumnWidth(getFontMetrics(tableFont), 
                                     displaySettings.getOptionsStore().getTradingSizeAllocatedCharacters());

    // The underlying column's editor also renders that column, so it takes the default renderer's
    // colors as its selection colors and the table font.
    ContractCellEditor editor = tableModel.getRefresher();
    editor.setSelectionBackground(defaultRenderer.getBackground());
    editor.setSelectionForeground(defaultRenderer.getForeground());
    editor.setFont(getFont());
    
    ((FuturesTableModel) getModel()).fireTableDataChanged();
  }

  /**
   * Only columns whose header ItemRef has UNDERLYING_COLUMN as its parent are editable; the row is
   * ignored. Every header value must be an ItemRef, or the cast fails.
   */
  public boolean isCellEditable(int row, int column){
    TableColumn tColumn = columnModel.getColumn(column);
    ItemRef ref = (ItemRef)tColumn.getHeaderValue();

    if(ref.getParent() == OptionColumn.UNDERLYING_COLUMN){
      return true;
    }else{
      return false;
    }
  }

  /**
   * Underlying cells use the model's refresher as their editor; all other cells fall back to the
   * inherited editor lookup.
   */
  public TableCellEditor getCellEditor(int row, int column){
    TableColumn tColumn = columnModel.getColumn(column);
    ItemRef ref = (ItemRef)tColumn.getHeaderValue();

    if(ref.getParent() == OptionColumn.UNDERLYING_COLUMN){
      return tableModel.getRefresher();
    }else{
      return super.getCellEditor(row, column);
    }
  }


  /**
   * Bid, ask and last cells are wrapped in priceCellRenderer only when trading size is visible and
   * rendered as a SEPARATOR token. One LabelCell serves all such cells, because it is handed the
   * inner renderer each time. The local defaultRenderer hides the field of the same name.
   */
  public TableCellRenderer getCellRenderer(int row, int column) {

    TableColumn tColumn = columnModel.getColumn(column);
    ItemRef ref = (ItemRef)tColumn.getHeaderValue();

    TableCellRenderer defaultRenderer = chooseRenderer(row, column);
    OptionColumn refParent = ref.getParent();

    if(refParent == OptionColumn.BID_COLUMN
    || refParent == OptionColumn.ASK_COLUMN
    || refParent == OptionColumn.LAST_COLUMN){
      TableProperties props = displaySettings.getOptionsStore();
      boolean separated = (props.getTradingSizeRendering() == TokenKind.SEPARATOR);
      if(props.isTradingSizeVisible() && separated){
        priceCellRenderer.setRenderer(defaultRenderer);
        return priceCellRenderer;
      }
    }

    return defaultRenderer;
  }


  /**
   * Tries the rules in priority order: the refresher for the underlying column, then a highlight
   * renderer from the model's highlight code, then coloring by net change, and finally the default
   * renderer.
   */
  private TableCellRenderer chooseRenderer(int row, int column){
    TableColumn tColumn = columnModel.getColumn(column);
    ItemRef ref = (ItemRef)tColumn.getHeaderValue();

    if(ref.getParent() == OptionColumn.UNDERLYING_COLUMN){
      return tableModel.getRefresher();
    }
    
    // Code 3 maps to the First renderer, 2 to Second, and 1 or -1 to Third. Any other value
    // besides -2 skips the switch and goes on to the net-change checks.
    byte changed = tableModel.getHighlight(row, column);
    
    // -2 marks a cell without a highlight
    if(changed != -2)
    {
      // With highlighting disabled, the code is cleared and the cell goes on to the non-highlight
      // rules.
      if(highlightDisabled)
      {
        changed = -2;
      }
      else if(ref.getParent() != OptionColumn.LOW_COLUMN
        && ref.getParent() != OptionColumn.LAST_COLUMN
        && ref.getParent() != OptionColumn.HIGH_COLUMN)
      {
        // Low, last and high columns use the last-highlight renderers, which have their own
        // colors; other columns use the plain set. Example: code 2 in the bid column gives
        // highlightSecond, and in the high column it gives lastHighlightSecond.
        switch(changed)
        {
        case 3:
          return highlightFirst;
        case 2:
          return highlightSecond;
        case 1:
        case -1:
          return highlightThird;
        };
      }
      else
      {
        switch(changed)
        {
        case 3:
          return lastHighlightFirst;
        case 2:
          return lastHighlightSecond;
        case 1:
        case -1:
          return lastHighlightThird;
        };
      }
    }
    // Without a snapshot, no net-change rule can be checked, so the cell gets the default
    // renderer.
    QuoteModel quote = tableModel.getSnapshotOrNull();
    // quote can be null
    if(quote != null)
    {
      if(ref.getParent() == OptionColumn.ORDER_ENTRY_COLUMN)
      {
        if(orderEntryCell == null){
          return defaultRenderer;
        }else{
          // The order-entry renderer is merged with the shared RendererSettings on every call, so
          // setting changes take effect at the next paint.
          orderEntryCell.mergeSettings(orderEntryContext);
          return orderEntryCell;
        }
      }
      else if(ref.getParent() == OptionColumn.LAST_COLUMN)
      {
        // Last is colored only when NC_Color_For_Last is on. A zero net change, or NaN (which
        // fails both comparisons), keeps the default renderer.
        if(colorLastByNetChange)
        {
          double nc = quote.getValueFor("nc");
          if(nc > 0)
          {
            return positiveRenderer;
          }
          else if(nc < 0)
          {
            return negativeRenderer;
          }
        }
      }
      else if(ref.getParent() == OptionColumn.NET_CHANGE_COLUMN)
      {
        // Net change is always colored by its own sign; zero or NaN falls through to the default
        // renderer.
        double nc = quote.getValueFor("nc");
        if(nc > 0)
        {
          return positiveRenderer;
        }
        else if(nc < 0)
        {
          return negativeRenderer;
        }
      }
    }

    return defaultRenderer;
  }
  
  // Font Size handling
  
  public Font getFont()
  {
    // tableFont is null until the constructor sets it, including while the superclass constructor
    // runs, so the inherited font is returned until then.
    if(tableFont == null)
    {
      return super.getFont();
    }
    else
    {
      return tableFont;
    }
  }

  /**
   * Row height starts at size plus 5 with a floor of 20; for example, 12 gives 20 and 18 gives 23.
   * When tableFont exists, it is replaced by the effective font from the view helper, the header
   * gets a plain version of it, and the height becomes the font's line height plus 3, again at
   * least 20.
   */
  private void applyFontSize(int size)
  {
    fontSize3 = size;
    int rowHeight = Math.max(size + 5, 20);
    if (tableFont != null)
    {
      tableFont = FontUtils.getEffectiveFont(tableModel.getOwner().getOptionsStore().getViewHelper());
      Font headerFont = FontFactory.deriveFontByStyle(tableFont, FontStyle.STYLE_PLAIN);
      getTableHeader().setFont(headerFont);
      setFont(tableFont);
      rowHeight = Math.max(FallbackFont.getMetrics(tableFont).getHeight() + 3, 20);
    }
    setRowHeight(rowHeight);
  }

  /**
   * Sets the font size in points without rescaling the column widths.
   */
  @Override
  public void setFontSize(int size)
  {
    // The null branch covers calls made before field initializers have run; otherwise the change
    // is made under lock, so it cannot interleave with setFontSize2 or column scaling.
    if (lock == null)
    {
      applyFontSize(size);
    }
    else
    {
      synchronized(lock)
      {
        applyFontSize(size);
      }
    }
  }

	/**
	 * Unlike applyFontSize, this always replaces tableFont, also sets the refresher editor's font,
	 * and then scales column widths by new size over old size. Example: going from 12 to 13 scales
	 * the widths by 13/12, about 1.083. A previous size of 0 or less skips scaling, which avoids
	 * dividing by zero.
	 */
	private void updateFontSize(int size)
	{
    float savedFontSize3 = fontSize3;
    fontSize3 = size;
    tableFont = FontUtils.getEffectiveFont(tableModel.getOwner().getOptionsStore().getViewHelper());
    Font headerFont = FontFactory.deriveFontByStyle(tableFont, FontStyle.STYLE_PLAIN);
    getTableHeader().setFont(headerFont);

    setFont(tableFont);
    if (tableModel != null) 
    {
      tableModel.getRefresher().setFont(tableFont);
    }
    FontMetrics metrics = FallbackFont.getMetrics(tableFont);
    setRowHeight(Math.max(metrics.getHeight() + 3, 20));

    if(savedFontSize3 > 0.0f)
		{
    	// applyScaleLocked takes lock again while setFontSize2 already holds it; Java monitors are
    	// reentrant, so this does not block.
    	applyScaleLocked(size / savedFontSize3);
		}
	}

    /**
     * Sets the font size in points and rescales the column widths
     * by the ratio of the new size to the previous one.
     */
    public void setFontSize2(int size)
    {
    	if (lock == null)
    	{
    		updateFontSize(size);
    	}
    	else
    	{
    		synchronized(lock)
    		{
    			updateFontSize(size);
    		}
    	}
    }

    /**
     * Steps one point at a time within 9 to 36: at 9 the decrease does nothing, and at 36 the
     * increase does nothing. Both go through setFontSize2, so column widths rescale with every
     * step.
     */
    public void decreaseFontSize()
    {
      if(fontSize3 > 9)
      {
        setFontSize2(fontSize3 - 1);
      }
    }

    public void increaseFontSize()
    {
      if(fontSize3 < 36)
      {
        setFontSize2(fontSize3 + 1);
      }
    }

    /**
     * Sets any size through setFontSize2, without the 9 to 36 bounds kept by the step methods.
     */
    public void applyFontSizeValue(int fontSizePoints)
    {
      setFontSize2(fontSizePoints);
    }

    /**
     * Covers both the copied popup menu and the order-entry context menu; either may not have been
     * built yet.
     */
    public void applyFontToMenus(Font font)
    {
      if (font == null)
        return;
      SwingUtils2.applyFontToMenu(this.popupMenu, font);
      SwingUtils2.applyFontToMenu(this.contextMenu, font);
    }

  @Override
  public void setRowHeight(int rowheight)
  {
    // Adds the settings' inset value to every requested height, so callers pass only the content
    // height; for example, 20 with insets of 4 sets 24. Before displaySettings is assigned in the
    // constructor, the insets count as 0.
    int insets = 0;
    if(displaySettings != null && displaySettings.getOptionsStore() != null)
    {
      insets = displaySettings.getOptionsStore().getInsetsValue();
    }
    super.setRowHeight(rowheight + insets);
  }
  
  /**
   * Show contract details
   */
  public void showContractDetails()
  {
    // Uses the underlying contract of the model's current snapshot; with no snapshot or no
    // underlying, a warning is shown instead. The details dialog is disposed as soon as
    // showPopupTitled returns.
    QuoteModel quote = tableModel.getSnapshotOrNull();

    if(quote != null && quote.getUnderlying() != null)
    {
      Contract c = quote.getUnderlying();

      ContractDetailsDialog details = new ContractDetailsDialog(c);
      details.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                   c.getName(),
                   true);
      details.dispose();
    }
    else
    {
      String textMessage = "No contract selected";

      MessageWindow warMessage = new MessageWindow(textMessage,
                                                   MessageWindow.warningLevel);
      warMessage.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Invalid Contract", false);
    }
  }
  
    /********************************** Scaling methods *********************************************/
    private void applyScale(float scale) 
    {
    	// Widths in the settings are scaled first, and the scaled widths are then pushed from the
    	// options vector to the model's columns; in the other order, the old widths would be
    	// applied.
    	displaySettings.scaleColumnWidths(scale);
      tableModel.applyColumnWidths(displaySettings.getOptionsVector());
    }

    private void applyScaleLocked(float scale) 
    {
  	  if (lock == null)
  	  {
  		  applyScale(scale);
  	  }
  	  else
  	  {
  		  synchronized(lock)
  		  {
  			  applyScale(scale);
  		  }
  	  }
    }
    /**
     * Rebuilds the columns from the futures columns of the settings, with their stored widths,
     * then refreshes the renderers.
     */
    public void rebuildColumns()
    {
      Vector columns = displaySettings.getOptionsStore().getFuturesColumns();
      tableModel.setColumns(columns);
      tableModel.applyColumnWidths(columns);
      refreshAppearance();
    }

    /** Returns the offset within the column that lies the given distance from the first column. */
    private int findColumnAt(int position)
    {
      // Subtracts each column width in turn until the remainder fits inside a column. Example:
      // with widths 50 and 80, position 70 is not below 50, so 20 remains, which is below 80, and
      // 20 is returned. A position past every column returns its distance beyond the last one.
      TableColumnModel model = getColumnModel();
      for(int i = 0; i < model.getColumnCount(); i++)
      {
        int columnWidth = model.getColumn(i).getWidth();
        if(position < columnWidth)
        {
          return position; //found column
        }
        position -= columnWidth;
      }
      return position;
    }

    /** Returns the offset within the row that lies the given distance from the first row. */
    final int findRowAt(int position)
    {
      // Works like findColumnAt but with row heights. With rows 24 high, position 53 leaves 29 and
      // then 5, and 5 is returned. A negative position comes back unchanged.
      for(int i = 0; i < getRowCount(); i++)
      {
        int rowHeight = getRowHeight(i);
        if(position < rowHeight)
        {
          return position; //found row
        }
        position -= rowHeight;
      }
      return position;
    }

    /**
     * Updates the highlight colors based on user settings.
     */
    protected void updateHighlightColors()
    {
      // Builds three backgrounds from each base color by moving only its alpha, in steps of one
      // eighth of the room left: toward 255 when alpha is below 128, and toward 0 otherwise. Third
      // gets one step, Second two and First three, so highlight code 3 differs most from the base.
      Color highlightBase = displaySettings.getColor("Highlight_Background");
      int baseRed = highlightBase.getRed();
      int baseGreen = highlightBase.getGreen();
      int baseBlue = highlightBase.getBlue();
      int baseAlpha = highlightBase.getAlpha();
      int alphaDelta = 0;
      boolean addition = false;
      if(baseAlpha < 128)
      {
        addition = true;
        // Example: alpha 0 gives a step of 31 and alphas 31, 62 and 93; alpha 255 gives a step of
        // 31 and alphas 224, 193 and 162. Three steps always stay within 0 to 255.
        alphaDelta = (255-baseAlpha) >> 3;
      }
      else
      {
        alphaDelta = baseAlpha >> 3;
      }

      baseAlpha = addition ? baseAlpha + alphaDelta : baseAlpha - alphaDelta;
      Color nextColor = new Color(baseRed, baseGreen, baseBlue, baseAlpha);
      highlightThird.setBackground(nextColor);

      baseAlpha = addition ? baseAlpha + alphaDelta : baseAlpha - alphaDelta;
      nextColor = new Color(baseRed, baseGreen, baseBlue, baseAlpha);
      highlightSecond.setBackground(nextColor);

      baseAlpha = addition ? baseAlpha + alphaDelta : baseAlpha - alphaDelta;
      nextColor = new Color(baseRed, baseGreen, baseBlue, baseAlpha);
      highlightFirst.setBackground(nextColor);

      // The last-highlight set repeats the same stepping, starting from Highlight_Last_Background.
      highlightBase = displaySettings.getColor("Highlight_Last_Background");
      baseRed = highlightBase.getRed();
      baseGreen = highlightBase.getGreen();
      baseBlue = highlightBase.getBlue();
      baseAlpha = highlightBase.getAlpha();
      alphaDelta = 0;
      addition = false;
      if(baseAlpha < 128)
      {
        addition = true;
        alphaDelta = (255-baseAlpha) >> 3;
      }
      else
      {
        alphaDelta = baseAlpha >> 3;
      }

      if(addition)
      {
        baseAlpha += alphaDelta;
      }
      else
      {
        baseAlpha -= alphaDelta;
      }

      Color highlightedColor = new Color(baseRed, baseGreen, baseBlue, baseAlpha);
      lastHighlightThird.setBackground(highlightedColor);

      if(addition)
      {
        baseAlpha += alphaDelta;
      }
      else
      {
        baseAlpha -= alphaDelta;
      }

      highlightedColor = new Color(baseRed, baseGreen, baseBlue, baseAlpha);
      lastHighlightSecond.setBackground(highlightedColor);

      if(addition)
      {
        baseAlpha += alphaDelta;
      }
      else
      {
        baseAlpha -= alphaDelta;
      }

      highlightedColor = new Color(baseRed, baseGreen, baseBlue, baseAlpha);
      lastHighlightFirst.setBackground(highlightedColor);
    }


    /**
     * Takes into account reordering of the columns. Also updates the OptionsVector.
     */
    public void columnMoved(TableColumnModelEvent e){
        super.columnMoved(e);
        
        // Equal indices are ignored. Otherwise the model moves its highlight state, and the two
        // entries of the options vector are swapped so the vector keeps following the view order.
        // This relies on view and model indices being identical here.
        if(e.getFromIndex() !=  e.getToIndex()){
          //update the highlight columns
          tableModel.setHighlight(e.getFromIndex(), e.getToIndex());
          //update the options vector
          Vector optionsList = displaySettings.getOptionsVector();
          ItemRef fromValue = (ItemRef)optionsList.elementAt(e.getFromIndex());
          optionsList.setElementAt((ItemRef)optionsList.elementAt(e.getToIndex()), e.getFromIndex());
          optionsList.setElementAt(fromValue, e.getToIndex());

        }
    }

    /**
     * A width is saved only while the header reports a column being resized. It is stored under
     * that column's OptionColumn and SeriesKind.Futures, so margin changes from other causes are
     * not saved.
     */
    public void columnMarginChanged(ChangeEvent e) {
      TableColumn resizingColumn = null;
      super.columnMarginChanged(e);
      if ((tableHeader != null) && (tableHeader.getResizingColumn() != null)) {
        resizingColumn = tableHeader.getResizingColumn();
        ItemRef ref = (ItemRef)resizingColumn.getHeaderValue();
        displaySettings.setColumnWidth(null, SeriesKind.Futures, ref.getParent(), resizingColumn.getWidth());
      }
    }
    
    /**
     * View and model column indices are treated as identical, and columnMoved keeps the options
     * vector in view order to match.
     */
    public int convertColumnIndexToModel(int columnIndex)
    {
      return columnIndex;
    }
    
    public int convertColumnIndexToView(int columnIndex)
    {
      return columnIndex;
    }

    /**
     * Handles the menu item that was selected.
     *
     * "Depth Of Market" and "Price Ladder" trigger the matching module
     * for the target contract of the context menu.
     *
     * @param menuId               String representing the menu option chosen by the user.
     */
    @Override
    protected void handleSortAction(String menuId)
    {
      // The ids match the item labels set in initContextMenu. Depth Of Market and Price Ladder
      // pass the context menu's target contract to ModuleTrigger under that id.
      if(menuId.equals("Depth Of Market") || menuId.equals("Price Ladder"))
      {
        Contract underlying = contextMenu.getTarget();
        ModuleTrigger.getInstance().triggerWithData(menuId, underlying);
      }
      else if(menuId.equals("Show Monetary Value"))
      {
        // With no snapshot or no monetary amount, the action ends without showing any message.
        QuoteModel quote = tableModel.getSnapshotOrNull();
        if(quote == null)
        {
          return;
        }
        String lastPrice = QuotePrices.getLastPriceText(quote);
        Money rv = QuotePrices.getQuoteAmount(quote);
        if(rv == null)
        {
          return;
        }
        String messageText = "The monetary value for " + lastPrice + " is " + rv.toString();
        MessageWindow msg = new MessageWindow(messageText);
        msg.showPopupTitled(SwingUtils2.getAncestorOfType(this), "Monetary Value", false);
      }
      else
      {
        // Every other id is handled by ContractTable.
        super.handleSortAction(menuId);
      }
    }

    /**
     * Recreates the items at the top of popupMenu. It first removes what the previous call added.
     * Then, if reActivateAlarm is set, it stores the snapshot's underlying contract and adds an
     * alarm item plus, behind the isDevOrEclipseFeatureThree gate, a Request Quote item. The
     * parent view's items below them are kept.
     */
    private void rebuildPopupMenu (boolean reActivateAlarm)
    {

      // The menu is copied from the parent view once and reused until dispose clears it.
      if (popupMenu == null)
      {
        popupMenu = parentView.copyPopupMenu(parentView.getPopupMenu());
      }

      // Remove the alarm and quote items added by the previous call.
      if (hasAlarmMenu)
      {
    	  // The counts match what was added. Alarm with quote means alarm, quote and separator,
    	  // because the alarm's own separator is skipped under the gate that enables quotes. Alarm
    	  // alone, or quote alone, means one item plus its separator. Items are removed from the
    	  // highest index down, so the lower indices stay valid.
    	  if (hasQuoteMenu)
    	  {
    		  popupMenu.remove(2);
    		  popupMenu.remove(1);
    	      popupMenu.remove(0);
    		  hasAlarmMenu = false;
    		  hasQuoteMenu = false;
    	  }
    	  else
    	  {
    		  popupMenu.remove(1);
    	      popupMenu.remove(0);
    		  hasAlarmMenu = false;
    	  }
      }
	  else if (hasQuoteMenu)
	  {
		  popupMenu.remove(1);
	      popupMenu.remove(0);
		  hasQuoteMenu = false;
	  }

      if (reActivateAlarm) 
      {
        QuoteModel currentModel = tableModel.getSnapshotOrNull();
        if(currentModel != null)
        {
          contract = currentModel.getUnderlying();
        }
        else
        {
        	contract = null;
        }
		
        boolean isEclipse = FeatureGate.isDevOrEclipseFeatureThree();
		
        // Alarm items need a contract and the provisioning feature checked here; otherwise
        // hasAlarmMenu is cleared.
        if (contract != null && Provisioning.getInstance().hasFeature(6917529027641081860L))
        {
          // A contract that is not a future is rewrapped as a BookedContract from its instrument,
          // pricing and settings before the alarm lookup. The wrapped contract is what
          // addPriceAlarm and openChart later use.
          if (!ContractFactory.getInstance().isFuture(contract))
          {
            contract = new BookedContract(contract.getInstrument(), contract.getPricing(), contract.getSettings());
          }

          priceAlarms = alarmManager.getPriceAlarms(contract);
          quoteAlarms = alarmManager.getVolumeAlarms(contract);
          timeAlarms = alarmManager.getTradeSizeAlarms(contract);


          // If any of the three alarm lists for the contract is non-empty, an Alarms submenu
          // listing them goes on top; otherwise a single Add Alarm item does. Either way, a
          // separator follows unless the isEclipse gate is on.
          if((priceAlarms.size() > 0) || (quoteAlarms.size() > 0) || (timeAlarms.size() > 0) )
          {
            alarmsMenuItem = new AlarmMenu("Alarms",contract,priceAlarms,quoteAlarms,timeAlarms);
            alarmsMenuItem.setIcon(IconLoader.loadIcon("Chart Alarms Small"));
            alarmsMenuItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            popupMenu.add(alarmsMenuItem,0);
            if (!isEclipse)
            popupMenu.add(new JPopupMenu.Separator(),1);
          }
          else
          {
            QuoteMenuAction addAlarmAction = new QuoteMenuAction (this,"Add Alarm",
                                                                  null,
                                                                  null,
                                                                  null,
                                                                  "Add Alarm",
                                                                  null);
            addAlarmItem = new JMenuItem(addAlarmAction);
            addAlarmItem.setIcon(IconLoader.loadIcon("Chart Alarms Small"));
            addAlarmItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            popupMenu.add(addAlarmItem,0);
            if (!isEclipse)
            popupMenu.add(new JPopupMenu.Separator(),1);
          }
          hasAlarmMenu = true;
        }
        else
        {
			hasAlarmMenu = false;
        }
		
		// Request Quote goes just under the alarm item when there is one, otherwise at the top,
		// and brings its own separator.
		if(isEclipse)
		{

            if(contract != null)
            {
          	  if (hasAlarmMenu)
          	  {
              QuoteMenuAction requestQuoteAction = new QuoteMenuAction(this, "Request Quote", null, null, null, "Request Quote", null);
              requestQuoteItem = new JMenuItem(requestQuoteAction);
              requestQuoteItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
              popupMenu.add(requestQuoteItem, 1);
              popupMenu.add(new JPopupMenu.Separator(), 2);
          	  }
          	  else
          	  {
              	  QuoteMenuAction requestQuoteAction = new QuoteMenuAction(this, "Request Quote", null, null, null, "Request Quote", null);
              	  requestQuoteItem = new JMenuItem(requestQuoteAction);
              	  requestQuoteItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
              	  popupMenu.add(requestQuoteItem, 0);
              	  popupMenu.add(new JPopupMenu.Separator(), 1);
            	  } 
			  hasQuoteMenu = true;
          	}
			else
			{
            	hasQuoteMenu = false;
			}
		}
		else
		{
			hasQuoteMenu = false;
		}
      }

    }

    /**
     * Builds the order-entry context menu once; later calls return at once. If OrderEntryAPI has
     * no instance, nothing is built and contextMenu stays null, so a later call tries again. The
     * three added items send their actions to menuActionListener, and the finished menu is handed
     * to the parent view.
     */
    final void initContextMenu()
    {
      if (contextMenu != null)
      {
        return;
      }
      
      OrderEntryAPI api = OrderEntryAPI.getInstance();
      if (api != null)
      {
        ActionPermissionChecker checker = api.getOrdersManager();
        contextMenu = new OrderEntryPopupMenu(checker);
        contextMenu.addActionHandler(new OrderMenu());
        contextMenu.setKeepItems(true);
        contextMenu.setRemoveOnHide(false);
        tableSettings = new DefaultMenuModel("FuturesTable(Options/Basic)");
        tableSettings.setMode(MenuMode.QUOTES_MONITOR);
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        
        JMenuItem mValue = new JMenuItem("Show Monetary Value");
        mValue.setFont(font);
        
        JMenuItem menuItem2 = contextMenu.add(mValue);
        menuItem2.addActionListener(menuActionListener);
        contextMenu.addSeparator();

        ModuleTrigger timpl = ModuleTrigger.getInstance();
        
        JMenuItem menuItem1 = timpl.createMenuItem("Depth Of Market");
        menuItem1.setFont(font);
        menuItem1 = contextMenu.add(menuItem1);
        menuItem1.addActionListener(menuActionListener);
        
        JMenuItem menuItem = timpl.createMenuItem("Price Ladder");
        menuItem.setFont(font);
        menuItem = contextMenu.add(menuItem);
        menuItem.addActionListener(menuActionListener);
        
        contextMenu.setModelAndRefresh(tableSettings);
        parentView.contributePopupMenu(contextMenu);
      }
    }

    /**
     * Acts on the contract stored by the last rebuildPopupMenu. The alarm is marked as sent and
     * stored only when the dialog was accepted, and the dialog is disposed either way.
     */
    final void addPriceAlarm()
    {
      if (contract != null)
      {
        AlarmDialog dialog = new AlarmDialog(AlarmType.PRICE_ALARM);
        dialog.applyChanges(contract);
        dialog.showAtComponent(this, true);
        if (dialog.isAccepted()) {
          EmailNotification alarm = dialog.getAlarm();
          alarm.setSent(true);
          alarmManager.storeAlarm(alarm);
        }
        dialog.dispose();
      }
    }

  /**
   * Opens a PlaceRfqPanel for the stored contract, titled with the normalized contract's name; if
   * normalization returns null, nothing is shown.
   */
  final void openChart()
  {
    if (contract != null) 
    {
      Contract normalized = ContractFactory.getInstance().normalize(contract);
      if (normalized != null)
      {
        PlaceRfqPanel placer = new PlaceRfqPanel(contract);
        placer.showPopupTitled(SwingUtils2.getAncestorOfType(this), normalized.getName(), true);
      }
    }
  }

    @Override
    public void buildSortMenu(){
      super.buildSortMenu();
      clearSelection();
    }

    /**
     * Passes true, so the top items are always rebuilt for the current snapshot's contract before
     * the menu appears.
     */
    protected void showPopupMenu(Component component, int x, int y) {
        rebuildPopupMenu(true);
        popupMenu.show(component, x, y);
    }

  /**
   * Every cell reports the snapshot's format character whatever its row and column, and a space
   * when there is no model or snapshot.
   */
  @Override
  public char getChar(int row, int column)
  {
    char rv = ' ';
    if(tableModel != null)
    {
      QuoteModel snapshot = tableModel.getSnapshotOrNull();
      if(snapshot != null)
      {
        rv = snapshot.getFormatChar();
      }
    }
    
    return rv;
  }

  /**
   * Reports whether the cell's column holds a numeric value in the current snapshot. Out-of-range
   * coordinates, a missing model or snapshot, and unlisted columns give false. Columns are matched
   * by localized name, so the model's column names must equal OptionColumn's localized names.
   */
  @Override
  public boolean isOccupied(int row, int column)
  {
    if((column >= getColumnCount()) ||
       (row >= getRowCount()) ||
       (column < 0) ||
       (row < 0))
    {
      return false;
    }
    boolean rv = false;
    if(tableModel != null)
    {
      try
      {
        QuoteModel snapshot = tableModel.getSnapshotOrNull();
        if(snapshot != null)
        {
          String columnName = tableModel.getColumnName(column);
          if(columnName.equals(OptionColumn.BID_COLUMN.getLocalizedName()))
          {
            double bd = snapshot.getValueFor("bd");
            rv = snapshot.isNumber(bd);
          }
          else if(columnName.equals(OptionColumn.ASK_COLUMN.getLocalizedName()))
          {
            double ak = snapshot.getValueFor("ak");
            rv = snapshot.isNumber(ak);
          }
          else if(columnName.equals(OptionColumn.NET_CHANGE_COLUMN.getLocalizedName()))
          {
            double nc = snapshot.getValueFor("nc");
            rv = snapshot.isNumber(nc);
          }
          else if(columnName.equals(OptionColumn.LAST_COLUMN.getLocalizedName()))
          {
            // Last falls back to settlement and then to previous settlement, so the cell counts as
            // occupied if any one of the three is a number.
            double ls = snapshot.getValueFor("ls");
            if(!snapshot.isNumber(ls))
            {
              ls = snapshot.getValueFor("st");
            }
            if(!snapshot.isNumber(ls))
            {
              ls = snapshot.getValueFor("ps");
            }
            rv = snapshot.isNumber(ls);
          }
          else if(columnName.equals(OptionColumn.HIGH_COLUMN.getLocalizedName()))
          {
            double hg = snapshot.getValueFor("hg");
            rv = snapshot.isNumber(hg);
          }
          else if(columnName.equals(OptionColumn.LOW_COLUMN.getLocalizedName()))
          {
            double lw = snapshot.getValueFor("lw");
            rv = snapshot.isNumber(lw);
          }
          else if(columnName.equals(OptionColumn.CLOSE_COLUMN.getLocalizedName()))
          {
            double cl = snapshot.getValueFor("cl");
            rv = snapshot.isNumber(cl);
          }
          else if(columnName.equals(OptionColumn.OPEN_COLUMN.getLocalizedName()))
          {
            double op = snapshot.getValueFor("op");
            rv = snapshot.isNumber(op);
          }
          else if(columnName.equals(OptionColumn.SETTLEMENT_COLUMN.getLocalizedName()))
          {
            double st = snapshot.getValueFor("st");
            rv = snapshot.isNumber(st);
          }
          else if(columnName.equals(OptionColumn.PREV_SETTLEMENT_COLUMN.getLocalizedName()))
          {
            double ps = snapshot.getValueFor("ps");
            rv = snapshot.isNumber(ps);
          }
        }
      }
      catch(Throwable e)
      {
        // Any failure is reported, and the cell then counts as not occupied.
        ErrorReporter.report(e, getClass(), "Price Table Cell Renderer - Is price renderer enabled for cell");
      }
    }
    return rv;
  }

  /**
   * Every cell maps to the model's underlying contract whatever its row and column; null is
   * returned only when there is no model.
   */
  @Override
  public Contract getCell(int row,
                          int column)
  {
    if(tableModel == null)
    {
      return null;
    }
    return tableModel.getUnderlyingContract();
  }
}
