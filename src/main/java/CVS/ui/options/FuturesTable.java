/*
 * Displays futures quote rows in a Swing table and turns clicks on price cells into orders,
 * what-if positions or context menus. The constructor builds a fixed set of shared renderer
 * templates, and enableMultiSelect colors them from TableProperties. For every paint,
 * getCellRenderer and createCellRenderer pick one template from the column kind, the model's
 * highlight byte and the quote's net change. handleHeaderClick sends mouse input through the table
 * view, the what-if view, drag mode, order placement and popup menus, in that order. Font and
 * column-scale changes synchronize on a shared lock object, and dispose removes the listeners that
 * the constructor registered.
 */
package CVS.ui.options;

import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.dnd.ContractTable;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.tablecells.LabelCell;
import CVS.alarms.AlarmManager;
import CVS.alarms.AlarmMenu;
import CVS.alarms.EmailNotification;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.contract.Money;
import CVS.contract.QuotePrices;
import CVS.test.InstanceMonitor;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;
import CVS.quotes.QuoteModel;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.order.StopTrigger;
import CVS.whatif.WhatIfController;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry3.ClampedPopup;
import CVS.orderentry3.ColorSettings;
import CVS.orderentry3.GraphicalItem;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.options.chain.OrderEntryCellRenderer;
import CVS.orderentry3.OrderMenu;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.order.tooltip.Tooltip;
import CVS.order.tooltip.TooltipSettings;
import app.order.text.OrderStatusHelper;
import CVS.q.z.rfqdialog.PlaceRfqPanel;
import CVS.uds.ui.DragAndDropAdapter;
import CVS.uds.ui.UdsBuilder;
import CVS.uds.ui.DragSource2;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.action.Action2;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ModuleTrigger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table of futures quotes with drag support and a cell grid view. As DragSource2 it exposes itself
 * and the selected underlying, and as CellGrid it answers per-cell questions from the model's
 * single strike quote.
 */
public class FuturesTable extends ContractTable implements DragSource2, CellGrid 
{
    /**
     * Content pane that holds the table; rebuildContextMenu copies its popup menu,
     * createMarketMenu lets it add items, and the mouse handler receives it too.
     */
    private AbstractContentPane contrastColor;
    QuoteListener dataSource;
    /**
     * Built lazily as a copy of the content pane's popup menu on the first rebuild, then reused:
     * only its top items are swapped on later rebuilds. dispose sets it to null.
     */
    private JPopupMenu contextMenu;
   
    /**
     * Returns aColor unchanged when it contrasts enough with aBackground; otherwise asks ColorUtil
     * for a darker contrasting color, since lighten is false. Used for the override Ask and Bid
     * text colors.
     */
    private static final Color pickContrastColor(Color aColor, Color aBackground)
    {
        if (ColorUtil.lacksContrast(aColor, aBackground))
        {
            // There is not sufficient contrast so find one
            boolean lighten = false;
            aColor = ColorUtil.findContrastColor(aBackground, aColor, lighten);
        }
        return aColor;
    }
   
    /**
     * Kind of the last column clicked in handleHeaderClick; its value goes into the order event
     * text of each order sent.
     */
    private OptionColumn clickedColumn = null;
    private FuturesTableModel model;
    /**
     * Table properties read by enableMultiSelect, createCellRenderer, the font methods and the
     * column handlers; assigned in the constructor after the superclass constructor has run.
     */
    private TableProperties settings;
    /**
     * Returned by getFont when non-null, so every renderer and the label cell measure with it.
     */
    protected Font tableFont = null;
    /**
     * Current font size: set from the context in the constructor, then by applyFontSize and
     * resizeFont; resizeFont reads the previous value to scale column widths.
     */
    protected int fontSize2;
    protected int borderWidth;
    /**
     * Created only when an account is active; null otherwise, and createCellRenderer then falls
     * back to defaultRenderer for the order entry column.
     */
    OrderEntryCellRenderer orderEntryRenderer;
   
    // Templates for cell renderers
    protected PipTableCellRenderer defaultRenderer = null;
    /**
     * Returned for Net Change cells, and for Last cells when ncColorForLast is set, when the
     * quote's net change is above zero.
     */
    protected PipTableCellRenderer positiveRenderer = null;
    protected PipTableCellRenderer negativeRenderer = null;
    protected PipTableCellRenderer highlightRenderer = null;
    /**
     * Background alpha of the three highlight templates is derived from one setting in
     * updateHighlightColors, each step further from the base alpha.
     */
    protected PipTableCellRenderer highlightLevel2 = null;
    protected PipTableCellRenderer highlightLevel1 = null;
    protected PipTableCellRenderer highlightLastLevel3 = null;
    protected PipTableCellRenderer highlightLastLevel2 = null;
    protected PipTableCellRenderer highlightLastLevel1 = null;
    /**
     * Wraps a price renderer so that Bid, Ask and Last cells also show trading size; one instance
     * serves all cells.
     */
    protected LabelCell labelCell;

    protected PipTableCellRenderer askBidRenderer = null;
    protected PipTableCellRenderer overrideAskRenderer = null;
    protected PipTableCellRenderer overrideBidRenderer = null;
    /**
     * When true, Last cells use the positive or negative template by the sign of net change.
     */
    protected boolean ncColorForLast = false;
    private boolean editing = false;
    /**
     * While true, createCellRenderer skips every change highlight and chooses only among the base
     * templates.
     */
    private boolean locked = false;
    /**
     * Both trackers are registered on the row and column selection models in the constructor and
     * removed in dispose.
     */
    private SelectionIndexTracker rowSelectionListener;
    private SelectionIndexTracker columnSelectionListener;
    /**
     * Hover popup for order entry items; handleMouseHover expects it to be set, while
     * handleHeaderClick checks it for null.
     */
    ClampedPopup tooltip;
    /**
     * Item last hovered in the order entry column; seeded non-null in the constructor so
     * handleMouseHover can call equals on it.
     */
    private GraphicalItem hoverTarget;
    /**
     * Monitor for font and scale changes; never reassigned here, so the null branches in the font
     * methods only apply before field initializers have run.
     */
    private Object lock = new Object();
    /**
     * Supplies the contract for the contract items of the context menu; setContractSource must be
     * called before rebuildContextMenu(true) runs, or the getContract call fails.
     */
    private ContractField contractProvider;
    private DragAndDropAdapter cellListener;
    private JMenuItem alarmMenuItem;
    private AlarmMenu alarmItem;
    private JMenuItem rfqMenuItem;
    private AlarmManager alarmService;
    /**
     * Price, volume and trade-size alarm lists for the selected contract, reloaded each time the
     * context menu is built with contract items.
     */
    public ObjectListView alarmsForContract,
                     alarmsOfTypeB, alarmsOfTypeC;
    /**
     * Contract picked when the context menu was last built with contract items; addPriceAlert and
     * showContractDetails act on it.
     */
    private Contract selectedContract = null;
    /**
     * Together with hasRfqMenu, records which items the last rebuild inserted at the top of
     * contextMenu, so the next rebuild removes exactly those.
     */
    private boolean hasContractMenu = false;
    private boolean hasRfqMenu = false;
    private FuturesMouseHandler mouseHandler;
    /**
     * One listener shared by the three items that createMarketMenu adds.
     */
    private CachedFont menuActionListener;
    /**
     * Registered on the order entry settings in the constructor and removed in dispose.
     */
    private ContractResultTask marketListener;
    OptionsSettings marketDataHub;
    
    /**
     * Order matters here: the renderer templates and settings must exist before enableMultiSelect
     * colors them. orderEntryRenderer is created afterwards, so this first call skips it, and it
     * is only colored on a later call to enableMultiSelect.
     */
    public FuturesTable(final AbstractContentPane aContrastColor, final QuoteListener aSource, final FuturesTableModel aModel, final UdsBuilder aHolidayRules)
    {
    	super(aModel);
    	// Paired with finalize, which reports the release of this instance to the same monitor.
    	InstanceMonitor.getInstance().onInstanceCreated(getClass());
        contrastColor = aContrastColor;
        dataSource = aSource;
        model = aModel;
        editing = false;
        locked = false;
        // Selection is disabled for rows and columns, and the mode is single selection.
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        cellListener = new DragAndDropAdapter(aHolidayRules, this);
        
        alarmService = AlarmManager.getInstance();

        // The model supplies the column model, so view and model indices line up;
        // convertColumnIndexToModel and convertColumnIndexToView depend on this.
        setColumnModel(aModel.getColumnModel());
        defaultRenderer = new PipTableCellRenderer(this);
        positiveRenderer = new PipTableCellRenderer(this);
        negativeRenderer = new PipTableCellRenderer(this);
        highlightRenderer = new PipTableCellRenderer(this);
        highlightLevel2 = new PipTableCellRenderer(this);
        highlightLevel1 = new PipTableCellRenderer(this);
        highlightLastLevel3 = new PipTableCellRenderer(this);
        highlightLastLevel2 = new PipTableCellRenderer(this);
        highlightLastLevel1 = new PipTableCellRenderer(this);
        labelCell = new LabelCell(this);
        askBidRenderer = new PipTableCellRenderer(this);
        overrideAskRenderer = new PipTableCellRenderer(this);
        overrideBidRenderer = new PipTableCellRenderer(this);

        fontSize2 = model.getContext().getFontSize();
        // Initial font: the default plain font derived at the context's font size, later replaced
        // by applyFontSize or resizeFont.
        tableFont = CVS.ComponentsV2.FontFactory.deriveFontBySize(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), fontSize2);
        settings = model.getContext().getProperties();
        enableMultiSelect();
        menuActionListener = new CachedFont(this);
        mouseHandler = new FuturesMouseHandler(this, contrastColor);
        addMouseListener(mouseHandler);
        // The order entry renderer, hover target and mouse motion listener exist only with an
        // active account; dispose checks the same gate before tearing them down.
        if (FeatureGate.hasActiveAccount()) {
        	
        	orderEntryRenderer = new OrderEntryCellRenderer();
        	SwingUtils.invokeLater(new MouseHandler(this));
        	
        	// The renderer reads each cell's graphical content straight from the table model.
        	orderEntryRenderer.setModel(aModel::getCell);
        	
			// Seeded with a fresh order item so the first hover compares against a non-null
			// target.
			hoverTarget = new GraphicalOrder(new ColorSettings(), new TooltipSettings());
            addMouseMotionListener(mouseHandler);
		}
        
        
        rowSelectionListener = new SelectionIndexTracker();
        columnSelectionListener = new SelectionIndexTracker();
        // A failure to register the selection trackers is reported and does not stop construction.
        try 
        {
        	getSelectionModel().addListSelectionListener(rowSelectionListener);
        	getColumnModel().getSelectionModel().addListSelectionListener(columnSelectionListener);
        }
        catch (Throwable th)
        {
        	ErrorReporter.report(th, getClass(), "register selection observers");
        }
        
        // Binds F2 to the "none" action, so the usual JTable F2 binding does nothing in this
        // table.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F2"), "none");
        marketListener = new ContractResultTask(this);
        marketDataHub =  model.getContext().getConfigSource();
        marketDataHub.getOrderEntrySettings().addListener(marketListener);
        
        // Drop target for drag and drop onto the table.
        final DropTarget dt = new ColorScheme(this);
        setDropTarget(dt);
   }   
    

	 /**
	  * Returns at once when already disposed, so repeated calls are harmless; otherwise it
	  * removes, in turn, the selection trackers, the mouse handler, the account-only parts, the
	  * settings listener and the drag adapter.
	  */
	 @Override
	 public void dispose()
	    {
	        if (isDisposed())
	        {
	            return;
	        }

	        super.dispose();
	        try
	        {
	        	// Failure to unregister is reported; cleanup then goes on with the remaining
	        	// steps.
	        	getSelectionModel().removeListSelectionListener(rowSelectionListener);
	        	getColumnModel().getSelectionModel().removeListSelectionListener(columnSelectionListener);
	        }
	        catch (Throwable th)
	        {
	        	ErrorReporter.report(th, getClass(), "unregister selection observers");
	        }
	        removeMouseListener(mouseHandler);
	        mouseHandler.release();
	        
	        if (FeatureGate.hasActiveAccount()) 
		    {
	        	// marketMenu exists only if an order-entry right-click created it.
	        	if (marketMenu != null)
	        		marketMenu.dispose();

	        	orderEntryRenderer = null;
	        	hoverTarget = null;
				tooltip.clear();
	            removeMouseMotionListener(mouseHandler);
	        }
	        
	        contextMenu = null;
	        marketDataHub.getOrderEntrySettings().removeListener(marketListener);
	        marketListener = null;
	        
	        cellListener.release();
	    }


     /**
      * Reports the release to InstanceMonitor, matching the creation call in the constructor.
      */
     @Override
     protected void finalize() throws Throwable {
 		InstanceMonitor.getInstance().onInstanceReleased(getClass());
     	super.finalize();
     }   
	 

     
     /**
      * Reapplies every table property: renderer template colors and alignment, grid color, border
      * width, font size, editor colors, label-cell width, the column list and the bid/ask flag. It
      * can be called again after the properties change; it ends with a repaint.
      */
     public void enableMultiSelect()
     {
         defaultRenderer.setBackground(settings.getColor("Odd_Background"));
         defaultRenderer.setForeground(settings.getColor("Odd_Text"));
        
         // One alignment setting serves every price template and the order entry renderer.
         final int rendererAlignment = settings.getAlignment("Alignment_For_Prices");
         if (orderEntryRenderer != null) {
	         orderEntryRenderer.setBackground(settings.getColor("Odd_Background"));
	         orderEntryRenderer.setForeground(settings.getColor("Odd_Text"));
	         orderEntryRenderer.setHorizontalAlignment(rendererAlignment);
         }
         negativeRenderer.setBackground(settings.getColor("Odd_Background"));
         negativeRenderer.setForeground(settings.getColor("Odd_NC_Negative"));
         positiveRenderer.setBackground(settings.getColor("Odd_Background"));
         positiveRenderer.setForeground(settings.getColor("Odd_NC_Positive"));
         highlightRenderer.setForeground(settings.getColor("Highlight_Text"));
         highlightLevel2.setForeground(settings.getColor("Highlight_Text"));
         highlightLevel1.setForeground(settings.getColor("Highlight_Text"));
         highlightLastLevel3.setForeground(settings.getColor("Highlight_Last_Text"));
         highlightLastLevel2.setForeground(settings.getColor("Highlight_Last_Text"));
         highlightLastLevel1.setForeground(settings.getColor("Highlight_Last_Text"));
        
         askBidRenderer.setForeground(settings.getColor("Highlight Ask Bid Text"));

         // Override Ask and Bid templates each take their own background, and their text color is
         // checked for contrast against that background, not against the odd-row one.
         final Color aBackground = settings.getColor("Override Ask Background Color");
         overrideAskRenderer.setBackground(aBackground);
         Color fg = settings.getColor("Override Ask Text Color");
         fg = pickContrastColor(fg, aBackground);
         overrideAskRenderer.setForeground(fg);

         final Color abBackground = settings.getColor("Override Bid Background Color");
         overrideBidRenderer.setBackground(abBackground);
         Color bfg = settings.getColor("Override Bid Text Color");
         bfg = pickContrastColor(bfg, abBackground);
         overrideBidRenderer.setForeground(bfg);
        
         // Highlight backgrounds are computed after the foregrounds; they depend only on their own
         // background settings.
         updateHighlightColors();
        
         defaultRenderer.setHorizontalAlignment(rendererAlignment);
         negativeRenderer.setHorizontalAlignment(rendererAlignment);
         positiveRenderer.setHorizontalAlignment(rendererAlignment);
         highlightRenderer.setHorizontalAlignment(rendererAlignment);
         highlightLevel2.setHorizontalAlignment(rendererAlignment);
         highlightLevel1.setHorizontalAlignment(rendererAlignment);
         highlightLastLevel3.setHorizontalAlignment(rendererAlignment);
         highlightLastLevel2.setHorizontalAlignment(rendererAlignment);
         highlightLastLevel1.setHorizontalAlignment(rendererAlignment);
       
         askBidRenderer.setHorizontalAlignment(rendererAlignment);
         overrideAskRenderer.setHorizontalAlignment(rendererAlignment);
         overrideBidRenderer.setHorizontalAlignment(rendererAlignment);

         ncColorForLast = settings.getBoolean("NC_Color_For_Last");
         final Color borderColor = settings.getColor("Table Grid Color");
         setGridColor(borderColor);
         labelCell.setBorderColor(borderColor);
         // Bold value from the properties is kept as border width.
         borderWidth = settings.getBoldValue();
         // setFontSize sets row height to size + 5 plus the insets value from setRowHeight.
         setFontSize(settings.getFontSize());
        
         // The model's subscriptions object, which edits and renders the underlying column,
         // follows the default template's colors and the table font.
         final ContractCellEditor subscriptions = model.getSubscriptions();
         subscriptions.setSelectionBackground(defaultRenderer.getBackground());
         subscriptions.setSelectionForeground(defaultRenderer.getForeground());
        
         final Font f = getFont();
         subscriptions.setFont(f);
        
         // Label cell width for trading size is sized from the table font metrics and the
         // configured character count.
         labelCell.setColumnWidth(getFontMetrics(f), settings.getTradingSizeAllocatedCharacters());
        
         // Model receives a new Vector holding the configured futures columns, not the settings'
         // own list.
         model.setColumns(new Vector<ItemRef> (settings.getFuturesColumns()));

         model.setShowBidAskQuotes(settings.getBoolean("greeks_bid_ask_futures"));
         
         model.applyProperties(settings);
         
         repaint();
     }

    /**
     * Side flags set together with the selected view's flags by the content pane.
     */
    private boolean leftFrozen;
    private boolean rightFrozen;

    public void setLeftFrozen(boolean frozen) {
        leftFrozen = frozen;
    }

    public boolean isLeftFrozen() {
        return leftFrozen;
    }

    public void setRightFrozen(boolean frozen) {
        rightFrozen = frozen;
    }

    public boolean isRightFrozen() {
        return rightFrozen;
    }

    /**
     * Drops every underlying from the model, which leaves the table empty.
     */
    public void resetData()
    {
        if (model == null)
        {
            return;
        }
        model.setUnderlyings(null);
        refreshRows();
    }

    /**
     * Fires one update event over all rows and columns; for five rows it covers rows 0 to 4. With
     * no model or no rows nothing is fired.
     */
    public void refreshRows()
    {
        if (model == null || model.getRowCount() == 0)
        {
            return;
        }
        model.fireTableChanged(new TableModelEvent(model, 0, model.getRowCount() - 1,
                TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
    }

    /**
     * Only cells in the underlying column are editable; every column header value must be an
     * ItemRef, or the cast throws.
     */
    @Override
    public boolean isCellEditable(final int rowIndex, final int vColIndex)
    {
        final TableColumn col = columnModel.getColumn(vColIndex);
        final ItemRef item = (ItemRef) col.getHeaderValue();
        if (item.getParent() == OptionColumn.UNDERLYING_COLUMN)
        {
            return true;
        }
        return false;
    }

    /**
     * Underlying column cells are edited by the model's subscriptions object, which also renders
     * them in getCellRenderer.
     */
    @Override
    public TableCellEditor getCellEditor(final int rowIndex, final int vColIndex)
    {
        final TableColumn col = columnModel.getColumn(vColIndex);
        final ItemRef item = (ItemRef) col.getHeaderValue();
        if (item.getParent() == OptionColumn.UNDERLYING_COLUMN)
        {
            return model.getSubscriptions();
        }
        return super.getCellEditor(rowIndex, vColIndex);
    }

    /**
     * Underlying cells get the subscriptions object; other cells get the template from
     * createCellRenderer, and Bid, Ask and Last may wrap it in labelCell.
     */
    @Override
    public TableCellRenderer getCellRenderer(final int rowIndex, final int columnIndex)
    {
        final TableColumn col = columnModel.getColumn(columnIndex);
        final ItemRef item = (ItemRef) col.getHeaderValue();
        final OptionColumn column = item.getParent();
        if (column == OptionColumn.UNDERLYING_COLUMN)
        {
        	return model.getSubscriptions();
        }
       
        final DefaultTableCellRenderer renderer = createCellRenderer(rowIndex, columnIndex);

        if ((column == OptionColumn.BID_COLUMN || column == OptionColumn.ASK_COLUMN || column == OptionColumn.LAST_COLUMN))
        {
        	// only show trading sizes in Bid/Ask/Last prices when they are rendered with a separator
        	boolean supportedDepth = settings.getTradingSizeRendering() == TokenKind.SEPARATOR;
        	if (settings.isTradingSizeVisible() && supportedDepth)
        	{
        		labelCell.setRenderer(renderer);
                return labelCell;
        	}
        }
        
        return renderer;
    }

    /**
     * Chooses a shared template in two stages. A change highlight comes first, when the model's
     * byte for the cell is not -2 and the table is not locked; otherwise, or when the byte or
     * flags select no highlight, the base choice follows the column kind and the strike quote.
     */
    private DefaultTableCellRenderer createCellRenderer(final int rowIndex, final int columnIndex)
    {
        final TableColumn column = columnModel.getColumn(columnIndex);
        final ItemRef cur = (ItemRef) column.getHeaderValue();
        final byte changeStatus = model.getHighlight(rowIndex, columnIndex);
        
        if ((changeStatus != -2) && !locked)
        {
            // Low, Last and High share the last-price highlight set; Bid and Ask share one ask/bid
            // template; all other columns use the general highlight set.
            if ((cur.getParent() != OptionColumn.LOW_COLUMN) && (cur.getParent() != OptionColumn.LAST_COLUMN) && (cur.getParent() != OptionColumn.HIGH_COLUMN))
            {
            	if (( cur.getParent() != OptionColumn.BID_COLUMN) && (cur.getParent() != OptionColumn.ASK_COLUMN) )
            	{
            		if(settings.isHighlightEnabled())
            		{
            			// -1 and 1 both map to level 1. Example: byte 2 on a column outside Low,
            			// Last, High, Bid and Ask, with highlighting on, returns highlightLevel2.
            			// Any other byte falls through to the base choice.
            			switch (changeStatus)
		                {
		                case -1:
		                case 1:
		                        return highlightLevel1;
		                case 2:
		                        return highlightLevel2;
		                case 3:
		                        return highlightRenderer;
		                }
            		}
                }
            	else
            	{	//Ask/Bid highlighting
            		if(settings.isHighlightAskBidEnabled())
                    {
		                return askBidRenderer;
                    }
            	}             
            	
            }
            else
            {
            	if(settings.isHighlightLastEnabled())
                {
            		// Example: byte 3 on Last with last highlighting on returns
            		// highlightLastLevel3, whose alpha is three ticks from the base.
            		switch (changeStatus)
            		{
	            		case -1:
	            		case 1:
	            			return highlightLastLevel1;
	            		case 2:
	            			return highlightLastLevel2;
	            		case 3:
	            			return highlightLastLevel3;
            		}
                }
            }
        }

    	// One strike quote drives the base choice, so every row gets the same template for a given
    	// column.
    	final QuoteModel curQuote = model.getStrikeData();
        
    	if (null != curQuote) {
            
    		if (cur.getParent() == OptionColumn.ORDER_ENTRY_COLUMN)
            {
        		return (orderEntryRenderer == null) ? defaultRenderer : orderEntryRenderer;
            }

        	else if (cur.getParent() == OptionColumn.LAST_COLUMN)
            {
            	// Net change of zero or NaN fails both comparisons and leaves the default
            	// template.
            	if (ncColorForLast) {
            		final double nc = curQuote.getValueFor("nc");
            		if (nc > 0.) {
            			return positiveRenderer;
            		} else if (nc < 0.) {
            			return negativeRenderer;
            		}
            	}
        	}
            else if (cur.getParent() == OptionColumn.NET_CHANGE_COLUMN)
            {
                final double nc = curQuote.getValueFor("nc");
                if (nc > 0.)
                {
                    return positiveRenderer;
                }
                else if (nc < 0.)
                {
                    return negativeRenderer;
                }
            } 
            else if ((cur.getParent() == OptionColumn.ASK_COLUMN))
            {
            	// Override templates apply only when their setting is on; otherwise Ask and Bid
            	// fall to the default template.
            	if ( settings.isOverrideAskColorsEnabled()) {
            		return (overrideAskRenderer);
            	}
            } 
            else if ((cur.getParent() == OptionColumn.BID_COLUMN))
            {        	
            	if ( settings.isOverrideBidColorsEnabled()) {
            		return (overrideBidRenderer);
            	}
            }
        }

        return defaultRenderer;
    }

    /**
     * Falls back to the inherited font only while tableFont is unset.
     */
    @Override
    public Font getFont()
    {
        if (tableFont == null) {
            return super.getFont();
        }
        else {
        	return tableFont;
        }
    }

    /**
     * Adds the insets value to every requested height; settings is still null during the
     * superclass constructor, so no inset is added then. Example: 17 with insets 2 gives 19.
     */
    @Override
    public void setRowHeight(final int rowHeight)
    {
    	final int res = (settings == null) ? 0 : settings.getInsetsValue();
        super.setRowHeight(rowHeight + res );
    }

    /**
     * Refreshes tableFont from the settings' view helper only when a table font already exists,
     * then sets row height to size + 5; size 12 asks for 17 before insets.
     */
    private void applyFontSize(final int size)
    {
        fontSize2 = size;
        if (tableFont != null) {
            tableFont = FontUtils.getEffectiveFont(settings.getViewHelper());
        	getTableHeader().setFont(tableFont);
        }
        
        setRowHeight(size+5);
    }

    /**
     * Applies the size under lock, so it does not interleave with setTableFontSize or column
     * scaling.
     */
    @Override
    public void setFontSize(final int size)
    {
        if (lock == null) {
            applyFontSize(size);
        } else {
            synchronized (lock) {
                applyFontSize(size);
            }
        }
    }
    
    /**
     * Rebuilds the font from the settings' view helper; the argument only feeds fontSize2 and the
     * width scale. Row height becomes the larger of the font height plus 3 and 20: height 15 gives
     * 20, height 22 gives 25.
     */
    private void resizeFont(int tableFontSize)   
    {
    	// store previous font size for later
    	float oldFontSize = fontSize2;
    	
    	// create tableFont with specific styling
    	fontSize2 = tableFontSize;
    	tableFont = FontUtils.getEffectiveFont(settings.getViewHelper());
    	Font headerFont = FontFactory.deriveFontByStyle(tableFont, FontStyle.STYLE_PLAIN);
    	getTableHeader().setFont(headerFont);

        if (model != null) {
        	model.getSubscriptions().setFont(tableFont);
        }
        
        // adjust row height
        int fontSize = FallbackFont.getMetrics(tableFont).getHeight();
        int padding = 3;
        int rowLimit = 20; 
        int rowHeight = Math.max(fontSize + padding, rowLimit);
        setRowHeight(rowHeight);
        

        // adjust column widths
        if (oldFontSize > 0) {
        	float widthScale = tableFontSize / oldFontSize;
        	setScaleSynced(widthScale);
        }
        
    }
    
    
    public void setTableFontSize(int tableFontSize)   
    {
        if (lock == null) {
            resizeFont(tableFontSize);
        } else {
            synchronized (lock) {
                resizeFont(tableFontSize);
            }
        }
    }
    
    /**
     * A null font is ignored; otherwise the font goes to both the context menu and the market
     * menu.
     */
    public void updatePopupFont(final Font f) 
    {
        if (f == null) {
            return;
        }
        SwingUtils2.applyFontToMenu(contextMenu,f);
        SwingUtils2.applyFontToMenu(marketMenu,f);
    }
    
    /**
     * Scales the stored column widths in settings, then pushes the scaled futures columns to the
     * model.
     */
    private void setScale(final float widthScaleF)
    {
        settings.scaleColumnWidths(widthScaleF);
        model.setColumnWidths(settings.getFuturesColumns());
    }

    private void setScaleSynced(final float widthScale)
    {
        if (lock == null)
        {
            setScale(widthScale);
        } else {
            synchronized (lock) {
                setScale(widthScale);
            }
        }
    }
    
    /**
     * Turns a table x coordinate into an x inside the column under it by subtracting column widths
     * in order. With widths 50 and 80, x 70 gives 20; past the last column the leftover beyond all
     * columns is returned.
     */
    private int columnOffset(final int xPosition)
    {
    	final TableColumnModel col = getColumnModel();
    	int columns = col.getColumnCount();
    	int n = xPosition;
    	for (int i = 0; i < columns; ++i) {
    		final TableColumn c = col.getColumn(i);
    		int w = c.getWidth();
    		if (n < w) {
    			return n;
    		} else {
    			n -= w;
    		}
    	}
    	return n;
    }
    
    /**
     * Same walk down the row heights: with rows of 20, y 45 gives 5. findItemAt receives these
     * in-cell offsets.
     */
    private int rowOffset(final int yPosition)
    {
    	int rows = getRowCount();
    	int n = yPosition;
    	for (int i = 0; i < rows; ++i) {
    		int h = getRowHeight(i);
    		if (n < h) {
    			return n;
    		} else {
    			n -= h;
    		}
    	}
    	return n;
    }
    
    /**
     * When main highlight background changes use this to re-compute color
     * variants.
     *
     */
    protected void updateHighlightColors()
    {
        // Each background's alpha is stepped by an eighth of its distance to the far end. Below
        // 128 the steps go toward opaque, otherwise toward transparent. Three steps never leave
        // the 0..255 range, so the Color constructors never throw.
        final Color highlightBackground = settings.getColor("Highlight_Background");
        
        final int highlightred = highlightBackground.getRed();
        final int highlightgreen = highlightBackground.getGreen();
        final int highlightblue = highlightBackground.getBlue();
        final int alpha = highlightBackground.getAlpha();

        final boolean darkOn = alpha < 128;
        // Example: alpha 200 gives delta 200 and tick 25, so level 1 is 175, level 2 is 150 and
        // the top highlight is 125. Alpha 64 gives tick 23 and 87, 110, 133.
        final int delta = (darkOn ? 255 - alpha : alpha);
        final int tick = delta >> 3;
        final int alpha1 = (darkOn ? alpha + tick : alpha - tick);
        final int alpha2 = (darkOn ? alpha1 + tick : alpha1 - tick);

        Color hlc = new Color(highlightred, highlightgreen, highlightblue, alpha1);
        highlightLevel1.setBackground(hlc);
       
        hlc = new Color(highlightred, highlightgreen, highlightblue, alpha2);
        highlightLevel2.setBackground(hlc);
       
        hlc = new Color(highlightred, highlightgreen, highlightblue, (darkOn ? alpha2 + tick : alpha2 - tick));
        highlightRenderer.setBackground(hlc);
        
        final Color highlightLastBG = settings.getColor("Highlight_Last_Background");
        
        final int highlightLastRed = highlightLastBG.getRed();
        final int highlightLastGreen = highlightLastBG.getGreen();
        final int highlightLastBlue = highlightLastBG.getBlue();
        final int highlightLastAlpha = highlightLastBG.getAlpha();

        final boolean darkLastOn = highlightLastAlpha < 128;
        final int deltaLastNew = (darkLastOn ? 255 - highlightLastAlpha : highlightLastAlpha);
        final int tickLast = deltaLastNew >> 3;
        
        // Last templates step one, two and three ticks from the base: alpha 255 gives tick 31 and
        // 224, 193, 162 for levels 1, 2, 3.
        if(darkLastOn)
        {
            	final int alphaLast3 = highlightLastAlpha + tickLast;
            	final int alphaLast2 = alphaLast3 + tickLast;
            	final int alphaLast1 = alphaLast2 + tickLast;
                
            	Color highlightLastLevel = new Color(highlightLastRed, highlightLastGreen, highlightLastBlue, alphaLast3);
            	highlightLastLevel1.setBackground(highlightLastLevel);       
            	highlightLastLevel = new Color(highlightLastRed, highlightLastGreen, highlightLastBlue, alphaLast2);
            	highlightLastLevel2.setBackground(highlightLastLevel);
            	highlightLastLevel = new Color(highlightLastRed, highlightLastGreen, highlightLastBlue, alphaLast1);
                    highlightLastLevel3.setBackground(highlightLastLevel);
        }
        else
        {
        	    final int alphaLast4Dec = highlightLastAlpha - tickLast;
        		final int alphaLast5Dec = alphaLast4Dec - tickLast;
        		final int alphaLast6Dec = alphaLast5Dec - tickLast;
                
        		Color highlightLastLevel = new Color(highlightLastRed, highlightLastGreen, highlightLastBlue, alphaLast4Dec);
                highlightLastLevel1.setBackground(highlightLastLevel);       
                highlightLastLevel = new Color(highlightLastRed, highlightLastGreen, highlightLastBlue, alphaLast5Dec);
            	highlightLastLevel2.setBackground(highlightLastLevel);
            	highlightLastLevel = new Color(highlightLastRed, highlightLastGreen, highlightLastBlue,alphaLast6Dec);
                    highlightLastLevel3.setBackground(highlightLastLevel);
        }
        
        final Color highlightAskBidBG = settings.getColor("Highlight Ask Bid Background");
        
        final int highlightAskBidRed = highlightAskBidBG.getRed();
        final int highlightAskBidGreen = highlightAskBidBG.getGreen();
        final int highlightAskBidBlue = highlightAskBidBG.getBlue();
        final int askBidRenderAlpha = highlightAskBidBG.getAlpha();

        
        // Ask/Bid template is one tick from its base alpha, toward opaque below 128 and toward
        // transparent otherwise.
        final boolean darkAskBidOn = askBidRenderAlpha < 128;
        final int deltaNew = (darkAskBidOn ? 255 - askBidRenderAlpha : askBidRenderAlpha);
        final int tickLast2 = deltaNew >> 3;
        
        if(darkAskBidOn)
        {
        	Color highlightAskBid = new Color(highlightAskBidRed, highlightAskBidGreen, highlightAskBidBlue, askBidRenderAlpha + tickLast2);
            askBidRenderer.setBackground(highlightAskBid);
        }
        else
        {
        	Color highlightAskBid = new Color(highlightAskBidRed, highlightAskBidGreen, highlightAskBidBlue, askBidRenderAlpha - tickLast2);
            askBidRenderer.setBackground(highlightAskBid);
        }
        
    }

    /**
     * <p>Trap that we are using to move a column.</p>
     * 
     */
    @Override
    public void columnMoved(final TableColumnModelEvent e)
    {
        // After the superclass handles the move, a real move tells the model the two indices and
        // swaps the two entries in the settings' futures column list. Example: from 2 to 3 swaps
        // elements 2 and 3, so the stored order follows the view.
        super.columnMoved(e);
        final int fromIndex = e.getFromIndex();
        final int toIndex = e.getToIndex();
       
        if (fromIndex != toIndex)
        {
            model.setHighlight(fromIndex, toIndex);
           
            final Vector<ItemRef> futuresColumns = settings.getFuturesColumns();
            final ItemRef newCol = futuresColumns.elementAt(fromIndex);
            final ItemRef oldCol = futuresColumns.elementAt(toIndex);
           
            futuresColumns.setElementAt(oldCol, fromIndex);
            futuresColumns.setElementAt(newCol, toIndex);
        }
    }

    /**
     * This trap monitors column width changes and stores the new width.
     * 
     */
    @Override
    public void columnMarginChanged(ChangeEvent e)
    {
        super.columnMarginChanged(e);

        // Stores a width only while a header drag is resizing a column, keyed by its column kind
        // in the Futures series; other margin changes store nothing.
        if (tableHeader != null)
        {
            final TableColumn resizingColumn = tableHeader.getResizingColumn();

            if (resizingColumn != null)
            {
                final ItemRef ir = (ItemRef) resizingColumn.getHeaderValue();
                settings.setColumnWidth(null, SeriesKind.Futures, ir.getParent(), resizingColumn.getWidth());
            }
        }
    }
    
    @Override
    public int convertColumnIndexToModel(final int viewColumnIndex)
    {
        // View and model column indices are identical.
        return viewColumnIndex;
    }
   
    @Override
    public int convertColumnIndexToView(final int modelColumnIndex)
    {
        // View and model column indices are identical.
        return modelColumnIndex;
    }
   
    public void setEditing(final boolean editState)
    {
        editing = editState;
    }
   
    public boolean isEditingEnabled()
    {
        return editing;
    }
   
    /**
     * While true, createCellRenderer uses no change highlights.
     */
    public void setLocked(final boolean state)
    {
        locked = state;
    }

    
    
    public void setContractSource(final ContractField aSource)
    {
        contractProvider = aSource;
    }
    
    /**
     * Depth Of Market and Price Ladder trigger a module with the market menu's target, so the
     * market menu must already exist. Show monetary value shows the last price and quote amount in
     * a dialog, and returns silently when the quote or the amount is null. Any other action goes
     * to the superclass.
     */
    @Override
    protected void handleSortAction(final String action) {
    	if (action.equals("Depth Of Market") || action.equals("Price Ladder") ) {
    		final Contract item = marketMenu.getTarget();
    		ModuleTrigger.getInstance().triggerWithData(action, item);
    	} else if (action.equals("Show monetary value")) {
    		final QuoteModel quoteModel = model.getStrikeData();
    		if (null == quoteModel) { return; }
    		String price = QuotePrices.getLastPriceText(quoteModel);
    		Money quoteAmount = QuotePrices.getQuoteAmount(quoteModel);
    		if (null == quoteAmount) { return; }
    		String message = "The monetary value for " + price + " is " + quoteAmount.toString();
    		MessageWindow dialog = new MessageWindow(message);
    		dialog.display(SwingUtils2.getAncestorOfType(this), "Monetary Value", false);
    	} else {
    		super.handleSortAction(action);
    	}
    }
    
    /**
     * Handles mouse clicks in stages, each ending in a return once it has acted. First, with the
     * table view active, a click on the underlying column buys (left) or sells (right) the
     * underlying. Next, with the what-if view ready, it adds or removes a position. Then drag
     * mode, then no quote, then trading clicks or menus. Errors in the first two stages are
     * reported and fall through to the next stage.
     */
    @Override
    protected void handleHeaderClick(final MouseEvent e) {
    	try {
	    	final UdsBuilder holidayRules = model.getContext().getTableView();
	    	if (holidayRules.isActive()) {
	    		final int row = rowAtPoint(e.getPoint());
	    		final int col = columnAtPoint(e.getPoint());
	    		final TableColumn column = model.getColumnModel().getColumn(col);
	    		final ItemRef item = (ItemRef)column.getHeaderValue();
	    		if (item != null && item.getParent() == OptionColumn.UNDERLYING_COLUMN) {
	    			final QuoteModel data = model.getStrikeData();
	    			final Contract underlying = data == null? null : data.getUnderlying();
	    			if (underlying != null) {
	    				if (e.getButton() == MouseEvent.BUTTON1) {
	    					holidayRules.buy(underlying);
	    				} else if (e.getButton() == MouseEvent.BUTTON3) {
	    					holidayRules.sell(underlying);
	    				}
	    				// Repaints the clicked cell so it shows the new state.
	    				model.fireTableCellUpdated(row, col);
	    				return;
	    			}
	    		}
	    	}
    	} catch (Throwable th) {
    		ErrorReporter.report(th, getClass(), "AO: click in the underlying table");
    	}

    	try {
	    	final WhatIfController whatIf = model.getContext().getGreeksView();
	    	if (whatIf.isReady()) {
	    		final int row = rowAtPoint(e.getPoint());
	    		final int col = columnAtPoint(e.getPoint());
	    		final TableColumn column = model.getColumnModel().getColumn(col);
	    		final ItemRef item = (ItemRef)column.getHeaderValue();
	    		if (item != null && item.getParent() == OptionColumn.UNDERLYING_COLUMN) {
	    			final QuoteModel data = model.getStrikeData();
	    			final Contract underlying = data == null? null : data.getUnderlying();
	    			if (underlying != null) {
	    				if (e.getButton() == MouseEvent.BUTTON1) {
	    					whatIf.addPosition(underlying);
	    				} else if (e.getButton() == MouseEvent.BUTTON3) {
	    					whatIf.removePosition(underlying);
	    				}
	    				model.fireTableCellUpdated(row, col);
	    				return;
	    			}
	    		}
	    	}
    	} catch (Throwable th) {
    		ErrorReporter.report(th, getClass(), "AO: click in the underlying table");
    	}

    	// While a drag is active, a right-click opens the menu with contract items and a
    	// left-click does nothing more.
    	if (isDragActive() && e.getButton() == MouseEvent.BUTTON3) {
			rebuildContextMenu(true);
			contextMenu.show(this, e.getX(), e.getY());
			return;
    	}
    	if (isDragActive() && e.getButton() == MouseEvent.BUTTON1) {
    		return;
    	}
    		
		// the tooltip may not have been created
		if (tooltip != null) {
			tooltip.setVisible(false);
		}
		
        final QuoteModel quoteModel = model.getStrikeData();
        // With no strike quote only a right-click does anything: it opens the menu without
        // contract items.
        if (quoteModel == null) {
        	if (e.getButton() == MouseEvent.BUTTON3) {
                rebuildContextMenu(false);
                contextMenu.show(this, e.getX(), e.getY());
            }
            return;
        }

        final int row = rowAtPoint(e.getPoint());
        // Text for the mouse button, written into the order event: "leftClick", "rightClick" or
        // the button number.
        final String mouseButtonDescription = e.getButton() == MouseEvent.BUTTON1 ? 
        		"leftClick" : e.getButton() == MouseEvent.BUTTON3 ? 
        				"rightClick" : String.valueOf(e.getButton());
        
        final int columnIndex = getColumnModel().getColumnIndexAtX(e.getX());
        // A click past the last column gives -1 and is ignored.
        if (columnIndex < 0) {
        	return;
        }	
        
        // Without an active account there is no trading; only a right-click acts, opening the menu
        // with contract items.
        if (!FeatureGate.hasActiveAccount()) {
        	if (e.getButton() == MouseEvent.BUTTON3) {
            	rebuildContextMenu(true);
            	contextMenu.show(this, e.getX(), e.getY());
        	}
        }	
    	else {
            final PropertyContainer cn = OrderEntrySettings.getInstance().getSettings();
            // Both order entry properties must exist and hold Boolean values, since the casts and
            // unboxing below need non-null values.
            final Boolean singleClickTrade = (Boolean)cn.getProperty("Place order by single-clicking").getValue();
            final Boolean doubleClickTrade = (Boolean)cn.getProperty("Place order by double-clicking").getValue();
            final ItemRef ir = (ItemRef) getColumnModel().getColumn(columnIndex).getHeaderValue();
            clickedColumn = ir.getParent();
            if (clickedColumn == OptionColumn.LAST_COLUMN) {
            	// without the trading feature a trading click shows the upgrade dialog instead
            	if ( !FeatureGate.isPaperTradingPlus() ) {
            		if ((singleClickTrade && e.getClickCount() == 1) || (doubleClickTrade && e.getClickCount() == 2)) {
            			FeatureGate.showUpgradeDialog();
            			return;
            		}
            	}
            	// Only left and right buttons can trade; the button is passed to buildOrder with
            	// the trigger and price.
            	if (e.getButton() != MouseEvent.BUTTON1 && e.getButton() != MouseEvent.BUTTON3) { return; }
            	final int count = e.getClickCount();
                // Placing needs the click count to match an enabled mode: one click with
                // single-click trading, two with double-click trading.
                final boolean singleClick = (singleClickTrade.booleanValue()) && (count == 1);
                final boolean doubleClick = (doubleClickTrade.booleanValue()) && (count == 2);
                if (singleClick || doubleClick)
                {
                	// Tries the quote keys "ls", "st" and "ps" in turn, taking the first that is
                	// not NaN.
                	double optionPrice = quoteModel.getValueFor("ls");
                	if ( Double.isNaN(optionPrice) ) {
                		optionPrice = quoteModel.getValueFor("st");
                	}
                	if ( Double.isNaN(optionPrice) ) {
                		optionPrice = quoteModel.getValueFor("ps");
                	}
                	Contract underlying = quoteModel.getUnderlying();
        			
            		OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
            		// Default account is resolved for this quote and the Last trigger; without an
            		// account the event recipient is null.
            		AccountDescription accountDescriptor 	= OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(quoteModel, StopTrigger.ON_LAST));
            		final MultiLegOrder order 	= OrderEntryFactory.buildOrder(accountDescriptor, StopTrigger.ON_LAST, e.getButton(), underlying, optionPrice);
            		final MessageView recipient = (accountDescriptor != null ? accountDescriptor.getDescriptor() : null);
            				
            		// When the factory returns no order nothing is sent.
            		if (order != null)
            		{
            			final Action2 action = OrderActionFactory.createAction(accountDescriptor,
            			order,
            			new OrderEvent(recipient, "Options -> FuturesTables -> column: "+clickedColumn+", mouse: "+mouseButtonDescription
            			, "user action", "Options"));
            			
            			orderEntry.getSession().send(action, null);
            		}
            	}
            }
            else if (clickedColumn == OptionColumn.BID_COLUMN || clickedColumn == OptionColumn.ASK_COLUMN) {
            	// without the trading feature a trading click shows the upgrade dialog instead
            	if ( !FeatureGate.isPaperTradingPlus() ) {
	            	if ((singleClickTrade && e.getClickCount() == 1) || (doubleClickTrade && e.getClickCount() == 2)) {
	            		FeatureGate.showUpgradeDialog();
	            		return;
	            	}
            	}
            	if (e.getButton() != MouseEvent.BUTTON1 && e.getButton() != MouseEvent.BUTTON3) { return; }

            	final int count = e.getClickCount();
                final boolean singleClick = (singleClickTrade.booleanValue()) && (count == 1);
                final boolean doubleClick = (doubleClickTrade.booleanValue()) && (count == 2);
            
                if (singleClick || doubleClick)  {
                	// Bid clicks price from key "bd" with the Bid trigger; Ask clicks use key "ak"
                	// with the Ask trigger. Otherwise the flow matches Last.
                	if (clickedColumn == OptionColumn.BID_COLUMN) {
                		double optionPrice 	= quoteModel.getValueFor("bd");
	        			Contract underlying 	= quoteModel.getUnderlying();
	        		
	            		OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
	            		AccountDescription accountDescriptor 	= OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(quoteModel, StopTrigger.ON_BID));
	            		final MultiLegOrder order 	= OrderEntryFactory.buildOrder(accountDescriptor, StopTrigger.ON_BID, e.getButton(), underlying, optionPrice);
	            		final MessageView recipient = (accountDescriptor != null ? accountDescriptor.getDescriptor() : null);

	            		if (order != null)
	            		{
	            			final Action2 action = OrderActionFactory.createAction(accountDescriptor,
	            			order,
	            			new OrderEvent(recipient, "Options -> FuturesTable -> column: "+clickedColumn+", mouse: "+mouseButtonDescription
	            			, "user action", "Options"));
	            			
	            			orderEntry.getSession().send(action, null);

	            		}
            		}
                	else
            		{
                		double optionPrice 	= quoteModel.getValueFor("ak");
	        			Contract underlying 	= quoteModel.getUnderlying();
	        		
	            		OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
	            		AccountDescription accountDescriptor 	= OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(quoteModel, StopTrigger.ON_ASK));
	            		final MultiLegOrder order 	= OrderEntryFactory.buildOrder(accountDescriptor, StopTrigger.ON_ASK, e.getButton(), underlying, optionPrice);
	            		final MessageView recipient = (accountDescriptor != null ? accountDescriptor.getDescriptor() : null);
	            				
	            		if (order != null)
	            		{
	            			final Action2 action = OrderActionFactory.createAction(accountDescriptor,
	            			order,
	            			new OrderEvent(recipient, "Options -> FuturesTable -> column: "+clickedColumn+", mouse: "+mouseButtonDescription
	            			, "user action", "Options"));
	            			
	            			orderEntry.getSession().send(action, null);
	            		}
	            	}
                }
            }
            else {
            	
				final int columnIndex2 = getColumnModel().getColumnIndexAtX(e.getX());

				final TableColumn column = getColumnModel().getColumn(columnIndex);
				final ItemRef cur = (ItemRef) column.getHeaderValue();
				clickedColumn = cur.getParent();
				// In the order entry column only a right-click acts: it finds the graphical item
				// under the pointer from in-cell offsets and opens the market menu for it.
				if (clickedColumn == OptionColumn.ORDER_ENTRY_COLUMN) {
					
					try {
						if (e.getButton() == MouseEvent.BUTTON3) {
							GraphicalItem hoverItem = model.getCell(row, columnIndex2).findItemAt(columnOffset(e.getX()), rowOffset(e.getY()));
			        		NetPosition target = null;
			        		ObjectList activeOrders = new ObjectList();
			        		
			        		// A position item targets the model's theoretical quote; an order item
			        		// targets the list of live orders.
			        		if (hoverItem instanceof GraphicalPosition) {
								target = model.buildTheoreticalQuote();
							} else if (hoverItem instanceof GraphicalOrder) {
								ObjectListView orders = model.buildQuoteSnapshot();
			                    // First snapshot keeps orders that are pending-or-active or
			                    // pending; the second keeps only pending-or-active ones.
			                    for (int i=0; i<orders.size(); i++) {
			                    	CVSOrder order = (CVSOrder)orders.get(i);
			                    	//  include active & pending status
			                    	if (OrderStatusHelper.isPendingOrActive(order) ||
			                    			OrderStatusHelper.isPending(order)) {
			                    		activeOrders.add(order);
			                    	}
			                    }
			                    ObjectListView orders2 = model.buildMonetarySnapshot();
			                    for (int i=0; i<orders2.size(); i++) {
			                    	CVSOrder order = (CVSOrder)orders2.get(i);
			                    	if (OrderStatusHelper.isPendingOrActive(order)) {
			                    		activeOrders.add(order);
			                    	}
			                    }
							}
			        			
			        		// Target defaults to the selected underlying and is replaced by the
			        		// position or, when non-empty, the live order list.
			        		LifecycleObject item = model.getSelectedUnderlying();
			        		if (target != null)
			        			item = target;
			        		else if (activeOrders.size() > 0)
			        			item = activeOrders.getView();
			        			
			        		// Market menu is built once, then reused; only its model value changes
			        		// per click.
			        		createMarketMenu();
			        		menuModel.setValue(item);
			        		marketMenu.trimSelectedPath();
			        		marketMenu.setItemEnabled("Depth Of Market", true);
			        		marketMenu.setItemEnabled("Price Ladder", true);
			        		
			        		marketMenu.show(e.getComponent(), e.getX(), e.getY());
			        		return;
                    	}
					} catch (Throwable th) {
                    	// An error here is reported, and a right-click then falls through to the
                    	// context menu below.
                    	ErrorReporter.report(th, getClass());
                    }
				}

				// For any other column, and for an order entry right-click that fails, a
				// right-click opens the menu with contract items.
				if (e.getButton() == MouseEvent.BUTTON3) {
                rebuildContextMenu(true);
                contextMenu.show(this, e.getX(), e.getY());
            	}
            }
        
    	}
    }

   /**
    * Shows the hover popup for the order entry item under the pointer and hides it in every other
    * case. tooltip must be set before this runs.
    */
   void handleMouseHover(final MouseEvent e)
    {
        final int mouseX = e.getX();
        final int mouseY = e.getY();

        final int clicks = e.getClickCount();
        // Any click count hides the popup, so it does not cover a click.
        if (clicks > 0)
        {
            tooltip.setVisible(false);
            return;
        }
 
        final int columnIndex = getColumnModel().getColumnIndexAtX(e.getX());
        final int rowIndex = rowAtPoint(e.getPoint());
        if (columnIndex < 0) {
        	return;
        }
        
        final OptionColumn column = ((ItemRef) getColumnModel().getColumn(columnIndex).getHeaderValue()).getParent();
        if (column == OptionColumn.ORDER_ENTRY_COLUMN) {

	        // An empty cell, or no item at the pointer's in-cell offset, hides the popup.
	        if (model.getCell(rowIndex, columnIndex) == null  || model.getCell(rowIndex, columnIndex).findItemAt(columnOffset(mouseX), rowOffset(mouseY)) == null) {
	        	tooltip.setVisible(false);
	        	return;
	        }
	        	
	        final GraphicalItem hover  = model.getCell(rowIndex, columnIndex).findItemAt(columnOffset(mouseX), rowOffset(mouseY));
	        		
	        if (hover != null) {
		        
		        // Same item while the popup is visible: nothing is redrawn. hoverTarget is updated
		        // either way.
		        final boolean isEquivalent = hoverTarget.equals(hover);
		        hoverTarget = hover;

		        if (isEquivalent && tooltip.isVisible()) {
		        	return;
		        }

		        final Tooltip renderer = hover.getRenderer();
		        if (renderer != null) {
		            tooltip.setContent(renderer);
		            try {
			            Point location = getLocationOnScreen();
			            // Popup is placed 5 pixels right of and below the pointer in screen
			            // coordinates; a failure to get the screen location is reported.
			            tooltip.showAt(location.x + e.getX() + 5, location.y + e.getY() + 5);
		            } catch (Throwable th) {
		            	ErrorReporter.report(th, getClass(), "show tooltip");
		            }
		        }
		        else {
		            tooltip.setVisible(false);
		        }
	        }
	        else {
	            tooltip.setVisible(false);
		       }
        } else {
           tooltip.setVisible(false);
        }

    
    }
	
    /**
     * Brings the top of the reused popup to its new state. First it removes the items the last
     * call inserted, as the two flags record, then, when contractMenu is true, it inserts an alarm
     * item and a request-for-quote item for the provider's contract. With contractMenu false the
     * flags are left as set by the removal and nothing is added.
     */
    private void rebuildContextMenu(final boolean contractMenu)
	{  
		if ( contextMenu == null )
		{
		    contextMenu = contrastColor.copyPopupMenu(contrastColor.getPopupMenu());
		}
	    
	    if ( hasContractMenu )
	    {
	    	// Both present means alarm at 0, request for quote at 1 and separator at 2. Removal
	    	// goes from the highest index down so lower indices stay valid.
	    	if ( hasRfqMenu )
	    	{
	    		// Has Alarms menu (line + sep) and request for quote menu (line + sep)
	    		contextMenu.remove(2);
	    		contextMenu.remove(1);
		    	contextMenu.remove(0);
	    		hasContractMenu = false;
	    		hasRfqMenu = false;
	    	}
	    	else
	    	{
		    	// Has Alarms menu (line + sep)
		    	contextMenu.remove(1);
		    	contextMenu.remove(0);
		    	hasContractMenu = false;
	    	}
	    }
	    else
	    {
	    	if ( hasRfqMenu )
	    	{
	    		// Has request for quote menu (line + sep)
	        	contextMenu.remove(1);
	    		contextMenu.remove(0);
		        hasRfqMenu = false;
	    	}
	    }
	    
        if (contractMenu)
        {
        	// A contract that is not a future is rebuilt as a BookedContract from its instrument,
        	// pricing and settings.
        	selectedContract = contractProvider.getContract();
        	
        	// With this flag the alarm item gets no separator, because the request-for-quote item
        	// and its separator follow at 1 and 2.
        	boolean graduation = FeatureGate.isDevOrEclipseFeatureThree();
        	if ( selectedContract != null )
        	{
        		if ( !ContractFactory.getInstance().isFuture(selectedContract) )
        			selectedContract = new BookedContract(selectedContract.getInstrument(), selectedContract.getPricing(), selectedContract.getSettings() );
        		
	        	// Alarm items appear only with this provisioning feature; otherwise no contract
	        	// item is added.
	        	if ( selectedContract != null  && Provisioning.getInstance().hasFeature(6917529027641081860L) ) {
	        		
					alarmsForContract = alarmService.getPriceAlarms(selectedContract);
					alarmsOfTypeB     = alarmService.getVolumeAlarms(selectedContract);
					alarmsOfTypeC     = alarmService.getTradeSizeAlarms(selectedContract);

					// Existing alarms of any of the three kinds give an Alarms submenu listing
					// them; with none, a single add-alarm action is shown.
					if (alarmsForContract.size() > 0 || alarmsOfTypeB.size() > 0 || alarmsOfTypeC.size() > 0) {
						alarmItem  = new AlarmMenu( "Alarms",
																			selectedContract,
																			alarmsForContract,
								alarmsOfTypeB,
								alarmsOfTypeC );
						alarmItem.setIcon( IconLoader.loadIcon("Chart Alarms Small") );
						alarmItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
						contextMenu.add(alarmItem,0);
						if ( !graduation )
							contextMenu.add(new JPopupMenu.Separator(), 1);
					}
					else
					{
					  final Action action = new DisposableBase(this, Messages.getMessage("MenuItems", "id_add_alarm"), null, null, null, "id_add_alarm", null);

					  alarmMenuItem = new JMenuItem(action);
					  alarmMenuItem.setIcon( IconLoader.loadIcon("Chart Alarms Small") );
					  alarmMenuItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

					  contextMenu.add(alarmMenuItem,0);
					  if ( !graduation )
							contextMenu.add(new JPopupMenu.Separator(), 1);
					}
	        		hasContractMenu = true;
	        	}
	        	else 
	        	{
	        		hasContractMenu = false;
	        	}
        	}
        	else 
        	{
        		hasContractMenu = false;
        	}
    		
        	// Request-for-quote item goes below the alarm item when one was added, else at the
        	// top, with a separator after it.
        	if ( graduation && selectedContract != null )
        	{
				if ( hasContractMenu )
				{
					final Action rfqAction = new DisposableBase(this, Messages.getMessage("MenuItems", "id_place_rfq"), null, null, null, "id_place_rfq", null);
					rfqMenuItem = new JMenuItem(rfqAction);
					rfqMenuItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
					contextMenu.add(rfqMenuItem,1);
					contextMenu.add(new JPopupMenu.Separator(),2);
				}
				else
				{
					final Action rfqAction = new DisposableBase(this, Messages.getMessage("MenuItems", "id_place_rfq"), null, null, null, "id_place_rfq", null);
					rfqMenuItem = new JMenuItem(rfqAction);
					rfqMenuItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
					contextMenu.add(rfqMenuItem,0);
					contextMenu.add(new JPopupMenu.Separator(),1);
				}
				hasRfqMenu = true;
			}
			else
			{
				hasRfqMenu = false;
			}
        }
    }
	
	/**
	 * Both are created by createMarketMenu on the first order entry right-click; marketMenu is
	 * disposed in dispose.
	 */
	private OrderEntryPopupMenu marketMenu;
	private DefaultMenuModel menuModel;
    
    /**
     * Returns at once if the menu exists. Otherwise it builds it with the orders manager as
     * permission checker (null without an OrderEntryAPI instance) and sets the quotes monitor
     * mode. It then appends monetary value, a separator, Depth Of Market and Price Ladder, all on
     * menuActionListener, and lets the content pane add its items.
     */
    private void createMarketMenu(){

		if (marketMenu != null) {
			return;
		}
		Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		OrderEntryAPI apiInstance = OrderEntryAPI.getInstance();
		ActionPermissionChecker checker = null;
		if (apiInstance != null) {
			checker = apiInstance.getOrdersManager(); 
		}
		marketMenu = new OrderEntryPopupMenu(checker);
		marketMenu.addActionHandler(new OrderMenu());
		
		menuModel = new DefaultMenuModel("FuturesTable/Options");
    	menuModel.setMode(MenuMode.QUOTES_MONITOR);
    	marketMenu.setKeepItems(true);
    	marketMenu.setRemoveOnHide(false);
    	marketMenu.setModelAndRefresh(menuModel);
    	

    	JMenuItem addItem = new JMenuItem(Messages.getMessage("MenuItems", "Show monetary value"));
        addItem.setFont(f);
        JMenuItem gotoItem = marketMenu.add(addItem);
    	gotoItem.addActionListener(menuActionListener);
        marketMenu.addSeparator();
    	
        JMenuItem theDepthOfMarket = new JMenuItem(Messages.getMessage("MenuItems", "Depth Of Market"));
        theDepthOfMarket.setFont(f);
        JMenuItem depthOfMarket = marketMenu.add(theDepthOfMarket);
        
        depthOfMarket.addActionListener(menuActionListener);
        
        JMenuItem thePriceLadder = new JMenuItem(Messages.getMessage("MenuItems", "Price Ladder"));
        thePriceLadder.setFont(f);
        JMenuItem priceLadder = marketMenu.add(thePriceLadder);
        priceLadder.addActionListener(menuActionListener);
        
        contrastColor.contributePopupMenu(marketMenu);
	}

	/**
	 * Acts only when the last contract menu build picked a contract. An accepted dialog's alarm is
	 * marked sent and stored; the dialog is closed either way.
	 */
	final void addPriceAlert() 
	{
		if ( selectedContract != null )
		{
			final AlarmDialog dialog = new AlarmDialog(AlarmType.PRICE_ALARM);
			dialog.applyChanges(selectedContract);
			dialog.show(this, true);
			if ( dialog.isAccepted() )
			{
				final EmailNotification alarm = dialog.getAlarm();
				alarm.setSent(true);
				alarmService.storeAlarm(alarm);
			}
			dialog.close();
		}
	}
	
	/**
	 * Opens the request-for-quote panel for the selected contract.
	 */
    final void showContractDetails() {
		if ( selectedContract != null )
		{
			 // Nothing opens when normalizing gives null; the title comes from the normalized
			 // contract, while the panel receives the selected one.
			 final Contract future = ContractFactory.getInstance().normalize(selectedContract);
			 if ( future != null ) {
				 final PlaceRfqPanel dialog = new PlaceRfqPanel(selectedContract);
				 final String title = future.getName();
				 dialog.show(SwingUtils2.getAncestorOfType(this), title, true);
			 }
		}
	}
    
	@Override
	public void buildSortMenu()
	{
		// Selection is cleared after the superclass builds the sort menu.
		super.buildSortMenu();
		
        clearSelection();
    }
	
	/**
	 * Always includes the contract items at the top.
	 */
	protected void showContextMenu(final Component parent, final int x, final int y)
	{
		rebuildContextMenu(true);
        contextMenu.show(parent, x, y);
	}

	@Override
	public JComponent getComponent() {
		return this;
	}
	
	/**
	 * Ignores the pointer position and returns the selected underlying; an error is reported and
	 * gives null.
	 */
	@Override
	public Contract findContract(final MouseEvent e) {
		Contract simulated = null;
		try {
	        simulated = model.getSelectedUnderlying();
		} catch (Throwable th) {
        	ErrorReporter.report(th, getClass(), "AO - futures table determine contract at mouse position");
		}
        
        return simulated;
	}
	
	
	// CellGrid interface methods to implement "Tabular Data Mode"
	//--------------------------------------------------------------------------
	@Override
	public char getChar(int row, int column) {
		char c = ' ';
        if (model != null) {
        	QuoteModel quote = model.getStrikeData();
        	if (quote != null) {
        		c = quote.getFormatChar();
        	}
        }
        return c;
	}
	
	@Override
	public boolean isOccupied(int row, int column) {
		boolean isValid = false;
		if (model != null) {
			if (column < 0 || row < 0 || column >= model.getColumnCount() || row >= model.getRowCount()) {
				return false;
			}
    		try {
    			QuoteModel strikeData = model.getStrikeData();
    			if (strikeData != null) {
	    		    final TableColumn col = columnModel.getColumn(column);
	                final ItemRef item = (ItemRef) col.getHeaderValue();
	    			final OptionColumn optionColumn = item.getParent();
	    			
	                TablesManager context = model.getContext();
	                if (context != null) {
	                	isValid = context.isColumnValid(strikeData, optionColumn);
	                }
    			}
    		} catch (Throwable th) {
            	ErrorReporter.report(th, getClass(), "Price Table Cell Renderer - Is price renderer enabled for cell");
    		}
    	}
		return isValid;
	}
	
	@Override
	public Contract getCell(int row, int column) {
		return (model == null) ? null : model.getSelectedUnderlying();
	}
	//--------------------------------------------------------------------------

}
