/*
 * Shows a depth-of-market ladder as a JTable and turns mouse actions on it into order requests.
 * DepthOfMarketTableModel supplies the bid and ask rows, and getCellRenderer picks a painter by
 * column name. Mouse handlers place orders on click, drag working orders to replace or cancel
 * them, and show tooltips and popups. While the pointer hovers or drags, the model is paused and
 * frozen so rows stay put, and release, exit or hover clearing resume it. The constructor wires
 * the listeners, renderers and tooltips and loads the layout, and dispose removes them again.
 */
package CVS.q.q.depthofmarket;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.Entitlements;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.WindowScope;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.font.FontUtils;
import CVS.alarms.EmailNotification;
import CVS.alarms.AlarmManager;
import CVS.alarms.AlarmMenu;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.excel.ExcelLinker;
import CVS.k.b.a.functions.dom.DomField;
import CVS.text.CellGrid;
import CVS.i18n.Messages;
import CVS.r.order.AdapterFeatures;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.r.order.Market;
import CVS.accounts.combo.PreviewMode;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.order.TradingMode;
import CVS.properties.PropertyContainer;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.ladder.view.CancelButtonRenderer;
import CVS.ladder.view.CancelOrderController;
import CVS.ladder.view.DuplicateOrderChecker;
import CVS.ladder.view.FamilyMapping;
import CVS.ladder.view.LadderColumnModel;
import CVS.ladder.view.LadderInteraction;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.ladder.view.OrderBookLabel;
import CVS.ladder.view.OrderNode;
import CVS.ladder.view.PlacingOrdersProxies;
import CVS.ladder.view.PopupWindow;
import CVS.ladder.view.QuantityOverrideController;
import CVS.ladder.view.SettingsListener;
import CVS.ladder.view.ViewListener;
import CVS.scalein.IcebergScaleInPlacer;
import CVS.scalein.ScaleInIceberg;
import CVS.scalein.ScaleInIcebergDialog;
import CVS.scalein.ScaleInLimitDialog;
import CVS.scalein.ScaleInOrderPlacer;
import CVS.scalein.ScaleInSettings;
import CVS.order.entry2.DefaultActionsController;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntryProxy;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.CVSOrder;
import CVS.order.action.CrossWarningsUtility;
import CVS.order.action.OrderActionFactory;
import CVS.contingency.OrderType;
import CVS.orderentry3.OrderAmendDialog;
import CVS.client.orderentry.entry.OrderBuilder;
import CVS.orderentry3.OrderDetailsPanel;
import CVS.orderentry3.OrderMenu;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.order.tooltip.CancelOrdersTooltip;
import CVS.order.tooltip.OrderTooltip;
import CVS.order.tooltip.CancelReplaceTooltip;
import CVS.order.tooltip.TooltipSettings;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.SwingUtils;
import CVS.action.Action2;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.KeyStrokes;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implements SettingsListener so the panel settings can push changes through onLoad and
 * onLoadField, and CellGrid so getChar, isOccupied and getCell can describe cells by row and
 * column.
 */
class DomTable extends JTable implements SettingsListener, CellGrid {
	/**
	 * Content pane used as the parent of dialogs and as the source of the shared popup items;
	 * dispose sets it to null.
	 */
	private AbstractContentPane panel;

	/**
	 * Last update mode handed to the model; setDataMode skips a value equal to this one.
	 */
	private DrawLayer dataMode = DrawLayer.FORE;
	/**
	 * Font size used for the last width scaling; -1 until applyFontSize first runs, which then
	 * adopts the current size so the first scale ratio is 1.
	 */
	private int lastFontSize = -1;

	/**
	 * Plain context menu used when trading is disabled; ensurePopupMenu creates it lazily and
	 * showContextMenu refills it on each show.
	 */
	private JPopupMenu popupMenu;

	/**
	 * The same quote feeds both mini charts and the model's high/low source, and getQuote reads it
	 * back from the model.
	 */
	public void setQuoteModel(QuoteModel bids) {
		askMiniChart.setSource(bids);
		bidMiniChart.setSource(bids);
		model.setHighLow(bids);
	}

	public QuoteModel getQuote() {
		return model.getHighLow();
	}

	/**
	 * offset of the X position inside the column under it
	 *
	 * @param x
	 *
	 * @return
	 */
	private int xToColumnOffset(int x) {
		// Walks the columns left to right, subtracting each width until x falls inside one. With
		// widths 60 and 80, x = 100 gives 100 - 60 = 40, which is below 80, so the result is 40.
		// Past the last column, the remainder beyond the total width is returned.
		TableColumnModel columnModel = getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			int columnWidth = columnModel.getColumn(i).getWidth();
			if (x < columnWidth) {
				return (x);
			}
			x -= columnWidth;
		}
		return (x);
	}

	/**
	 * offset of the Y position inside the row under it
	 *
	 * @param y
	 *
	 * @return
	 */
	private int yToRowOffset(int y) {
		// Same walk as xToColumnOffset, but over per-row heights. With rows 20 pixels high, y = 45
		// becomes 25 and then 5, so the result is 5.
		for (int row = 0; row < getRowCount(); row++) {
			if (y < getRowHeight(row)) {
				return (y);
			}
			y -= getRowHeight(row);
		}
		return (y);
	}

	/**
	 * Builds a 4-row grid of strings and writes it through ExcelLinker starting at cell (1,1). Row
	 * 0 column 0 holds the contract label, column 2 of each row holds that field's display header,
	 * and columns 3 onward hold one live formula per depth level. Any failure is reported and the
	 * method returns normally.
	 */
	public void exportToExcel(String frameName) {
		try {
			EventReporter.report("DoMTable - Build sheet for Live Link to Excel", this.getClass());

			//build the sheet
			int rows = 4;
			int columns = 10;

			// The first three sheet columns are reserved for labels, so depth level n lands in
			// sheet column 3 + n.
			int OB_COLUMN_OFFSET = 3; //for column headers

			int HEADER_REPLACE_OFFSET = OB_COLUMN_OFFSET - 1;
			String sheet[][] = new String[rows][columns + OB_COLUMN_OFFSET];

			//add contract
            String simpleName = "Contract: " + getQuote().getUnderlying().toString();
            sheet[0][0] = simpleName;

            //replace column headers
            TableColumnModel model = getColumnModel();
            // Maps each table column to its sheet row by header id, ignoring case. Columns with
            // any other id keep row -1 and are skipped.
            for (int j = 0; j < getColumnCount(); j++) {
                int row = -1;
                String columnHeader = null;
                String id = (String) model.getColumn(j).getHeaderValue();
                if ("bidSize".equalsIgnoreCase(id)) {
                    columnHeader = headerRenderer.getDisplayValue(getColumnName(j));
                    row = 0;
                } else if ("bid".equalsIgnoreCase(id)) {
                    columnHeader = headerRenderer.getDisplayValue(getColumnName(j));
                    row = 1;
                } else if ("ask".equalsIgnoreCase(id)) {
                    columnHeader = headerRenderer.getDisplayValue(getColumnName(j));
                    row = 2;
                } else if ("askSize".equalsIgnoreCase(id)) {
                    columnHeader = headerRenderer.getDisplayValue(getColumnName(j));
                    row = 3;
                }
                if (row >= 0 && row < getColumnCount()) {
                    sheet[row][HEADER_REPLACE_OFFSET] = columnHeader;
                }
            }

            String rfqSymbolName = getQuote().getUnderlying().getDisplayName();
            // rowId runs over the 10 depth levels held in columns, so the formulas fill sheet
            // columns 3 through 12, matching the array width of 13.
            for (int rowId = 0; rowId < columns; rowId++) {
                for (int columnId = 0; columnId < getColumnCount(); columnId++) {
                    String field = null;
                    int cellRow = -1;
                    String id = (String) model.getColumn(columnId).getHeaderValue();
                    if ("bidSize".equalsIgnoreCase(id)) {
                        field = DomField.BidSize.toString();
                        cellRow = 0;
                    }
                    else if ("bid".equalsIgnoreCase(id)) {
                        field = DomField.Bid.toString();
                        cellRow = 1;
                    }
                    else if ("ask".equalsIgnoreCase(id)) {
                        field = DomField.Ask.toString();
                        cellRow = 2;
                    }
                    else if ("askSize".equalsIgnoreCase(id)) {
                        field = DomField.AskSize.toString();
                        cellRow = 3;
                    }
                    if (field != null && cellRow >= 0 && cellRow < getColumnCount()) {
                        // One formula per symbol, field name and level index; for example, level 0
                        // of the bid lands in sheet[1][3].
                        String excelFormula = ExcelLinker.buildSimpleFormula(rfqSymbolName, field, rowId);
                        sheet[cellRow][OB_COLUMN_OFFSET + rowId] = excelFormula;
                    }
                }
            }

            //link the contract
            ExcelLinker.writeGridAgain(1, 1, sheet[0].length, sheet.length, sheet);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Exception while building excel sheet");
        }
	}

	/**
	 * Table model that owns the depth rows, the refresh timer and the paused/frozen state that the
	 * mouse handlers toggle.
	 */
	DepthOfMarketTableModel model;

	/**
	 * Receives the base font from setCellFont and is released in dispose.
	 */
	private CellStyler fontUpdater;

	/**
	 * Null until setContract; most mouse handlers return early while it is null.
	 */
	Contract contract;

	/**
	 * Order node under the last press or click; cancelDrag and the start of onMouseClicked clear
	 * it.
	 */
	OrderNode pendingOrder;
	/**
	 * Set when a press hits an order that can be modified or cancelled. Double-click amendment and
	 * the Show Details command require it to be set.
	 */
	private OrderNode selectedOrder;
	LadderInteraction dragHandler;

	PlacingOrdersProxies quoteState;
	/**
	 * Makes dispose run its cleanup only once.
	 */
	private boolean disposed;
	/**
	 * Order-entry popup, created by the first buildPopupMenu call when an order manager exists;
	 * otherwise it stays null and showPopup shows nothing.
	 */
	OrderEntryPopupMenu domPopup;
	DefaultMenuModel popupItems;

	private DomSettings settings;

	private VolumeLevelPainter askVolumeRenderer;
	private VolumeLevelPainter bidVolumeRenderer;

	private TradeLevelPainter askTicksRenderer;
	private TradeLevelPainter bidTicksRenderer;
	/**
	 * Where the last clicked price sits relative to the market; handleMenuCommand reuses it for
	 * popup orders.
	 */
	private StopTrigger marketPosition;

	/**
	 * Price of the last clicked bid or ask row; NaN when the click hit a column without a price,
	 * which stops order placement.
	 */
	private double clickedPrice;

	OrderEntryAPI orderManager;
	/**
	 * The three preview windows are created with a 1200 ms delay and popups disabled; only
	 * orderTooltip is re-enabled, by applyTooltipSettings.
	 */
	PopupWindow orderTooltip;
	PopupWindow replaceTooltip;
	PopupWindow cancelTooltip;


	private TooltipSettings tooltipStyle;

	private OrderNode lastTooltipOrder;
	FamilyMapping headerRenderer;
	private PriceCellRenderer defaultRenderer;
	/**
	 * Bounds used to classify a clicked price; while it is NaN, onMouseClicked takes a top-of-book
	 * snapshot instead.
	 */
	private double referencePrice = Double.NaN;

	private MiniChartRenderer askMiniChart;
	private MiniChartRenderer bidMiniChart;
	LadderSettings layoutSettings;
	private ScaleInSettings orderCache;
	/**
	 * True while a popup is open; it keeps depth paused in onMouseLeft so the rows under the menu
	 * do not shift.
	 */
	boolean popupShowing;

	private QuantityOverrideController quantityMode;
	private DuplicateOrderChecker duplicateOrderGuard;

	private JMenuItem addAlarmItem;
	private AlarmMenu alarmsMenu;
	private AlarmManager alarmManager;
	/**
	 * Alarm lists for the current contract; each menu build reloads them from the alarm manager.
	 */
	public ObjectListView askAlarms;
	public ObjectListView bidAlarms;
	public ObjectListView lastAlarms;

	/**
	 * Supplies the Market used for routing and scale-in dialogs; null after dispose, which the
	 * readers check.
	 */
	private KeyHandler selectSymbol;
	private WorkingOrdersCellRenderer orderCellRenderer;

	/**
	 * Setup order matters: the settings come before the renderers and the model, the model before
	 * the styler and renderers that take it, and headerRenderer before loadLayout, which reads it.
	 * orderMgrRef may be null; then no order events are observed and no order popup is built.
	 */
	public DomTable(AbstractContentPane pane,
	                OrderEntryAPI orderMgrRef,
	                LadderSettings settings,
	                QuantityOverrideController quantityMode,
	                OrderEntryProxy orderActivityRef,
	                FillGapsToggle selectionListener,
	                KeyHandler symbolRef) {
		panel = pane;
		selectSymbol = symbolRef;
		contentScale = selectionListener;
		disposed = false;
		homeKey = new InvalidConditionsMessage(this);
		systemKey = new FocusRefreshListener(this);
		configKey = new ConditionChangeListener(this, pane);
		networkRef = new RefreshHandler(this);
		orderManager = orderMgrRef;
		// Order events reach networkRef only when an order manager is given; dispose removes it
		// under the same check.
		if (orderMgrRef != null) {
			orderMgrRef.addEventListener(networkRef);
		}
		this.quantityMode = quantityMode;


		//set settings
		layoutSettings = settings;
		// The renderers, tooltips and model share these panel settings, not the whole
		// LadderSettings.
		this.settings = settings.getPanelSettings();
		// Shared scale-in settings acquired here must be handed back with ScaleInSettings.release,
		// which dispose does.
		orderCache = ScaleInSettings.acquire();
		dragHandler = new LadderInteraction();
		quoteState = new PlacingOrdersProxies();

		bidOrderModel = new OrderBookLabel(this.settings);
		askOrderModel = new OrderBookLabel(this.settings);

		alarmManager = AlarmManager.getInstance();

		orderTooltip = new PopupWindow(this);
		orderTooltip.setDelay(1200);
		orderTooltip.setPopupAllowed(false);
		replaceTooltip = new PopupWindow(this);
		replaceTooltip.setDelay(1200);
		replaceTooltip.setPopupAllowed(false);
		cancelTooltip = new PopupWindow(this);
		cancelTooltip.setDelay(1200);
		cancelTooltip.setPopupAllowed(false);
		tooltipStyle = new TooltipSettings();
		contract = null;
		// Registers for setting changes; dispose removes this listener before it sets settings to
		// null.
		this.settings.addListener((SettingsListener) this);

		//set behavior;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		//init the table model
		LadderColumnModel columnModel = new LadderColumnModel();
		// The ladder's own column model is installed before the data model. With auto-create
		// turned off afterwards, later model structure events do not rebuild the columns from the
		// model.
		setColumnModel(columnModel);
		model = new DepthOfMarketTableModel(this, this.settings, columnModel, orderActivityRef);
		this.setModel(model);
		this.addAncestorListener(model);
		setAutoCreateColumnsFromModel(false);
		// With auto-resize off, the widths set by loadLayout and applyFontSize stay as given
		// instead of being stretched to the viewport.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		//set columns behavior
		getTableHeader().setResizingAllowed(true);
		// Reordering is disabled because drag handling keeps a column index captured at press time
		// and later reads that column's header by index.
		getTableHeader().setReorderingAllowed(false);

		fontUpdater = new CellStyler(this.settings, model);

		//init table renders
		defaultRenderer = new PriceCellRenderer(model, dragHandler, this);
		orderCellRenderer = new WorkingOrdersCellRenderer(this, model,
		                                                  bidOrderModel,
		                                                  askOrderModel,
		                                                  dragHandler, quoteState, this.settings);

		askVolumeRenderer = new VolumeLevelPainter(model, this.settings);
		bidVolumeRenderer = new VolumeLevelPainter(model, this.settings);
		askTicksRenderer = new TradeLevelPainter(model, this.settings);
		bidTicksRenderer = new TradeLevelPainter(model, this.settings);
		askMiniChart = new MiniChartRenderer(model, this.settings);
		bidMiniChart = new MiniChartRenderer(model, this.settings);

		// Holds the bid/ask order-view state and level counts that loadLayout and saveLayout read
		// and write.
		headerRenderer = new FamilyMapping(pane, this);
		sharedKey = new StateSyncHandler(this);
		headerRenderer.addHeaderListener(sharedKey);
		getTableHeader().setDefaultRenderer(headerRenderer);

		//register event listeners
		addMouseListener(configKey);
		addMouseMotionListener(configKey);

		//apply the settings
		this.settings.applyProperties(this.settings.getProperties());
		loadLayout();
		applyTooltipSettings();

		tickerKey = new SelectionTracker(this);
		profitKey = new SelectionTracker(this);
		// Selection listener failures are reported instead of aborting construction.
		try {
			this.getSelectionModel().addListSelectionListener(tickerKey);
			this.getColumnModel().getSelectionModel().addListSelectionListener(profitKey);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "register selection observers");
		}

		//disable F2 key used by JTable editing cells
		this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F2"), "none");
		
		// Shift+Delete is also unbound when the key-stroke override feature is on.
		if(FeatureGate.isKeyStrokeOverrideEnabled()) {
			this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStrokes.shiftDelete, "none");
			
		}
		popupShowing = false;

		addFocusListener(systemKey);

		// These three helpers are created last and are released in dispose.
		orderAction = new CancelOrderController(pane);
		hoverHandler = new PriceSelectorController(this, model, layoutSettings);
		duplicateOrderGuard = new DuplicateOrderChecker();
	}


	/**
	 * Tears down what the constructor set up: listeners, popups, renderers, the model and the
	 * cached scale-in settings, then clears the settings and pane references. Only the first call
	 * does anything.
	 */
	public void dispose() {
		if (disposed) return;
		disposed = true;

		hoverHandler.release();

		orderAction.release();

		//release cached settings
		ScaleInSettings.release(orderCache);
		orderCache = null;

		//release observers
		removeFocusListener(systemKey);
		// domPopup exists only if buildPopupMenu ran with an order manager.
		if (domPopup != null) {
			domPopup.removePopupMenuListener(popupListener);
			domPopup.dispose();
		}
		domPopup = null;

		if (orderManager != null) {
                orderManager.removeEventListener(networkRef);

		}
		try {
			this.getSelectionModel().removeListSelectionListener(tickerKey);
			this.getColumnModel().getSelectionModel().removeListSelectionListener(profitKey);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "unregister selection observers");
		}

		if (popupMenu != null) popupMenu.removePopupMenuListener(popupListener);
		headerRenderer.removeHeaderListener(sharedKey);
		removeMouseListener(configKey);
		removeMouseMotionListener(configKey);
		configKey.release();

		//release renderers
		defaultRenderer.clearPaths();
		defaultRenderer = null;

		askMiniChart.dispose();
		bidMiniChart.dispose();
		orderCellRenderer.releaseResources();

		askVolumeRenderer.dispose();
		bidVolumeRenderer.dispose();
		askTicksRenderer.dispose();
		bidTicksRenderer.dispose();

		fontUpdater.release();


		//release table model and its observers
		removeAncestorListener(model);
		model.dispose();
		settings.removeListener(this);
		settings = null;
		layoutSettings = null;
		quantityMode = null;
		panel = null;
		selectSymbol = null;
		duplicateOrderGuard.release();
	}


	/**
	 * Index of the last component after the pane's items are added; the alarm entry is inserted
	 * there.
	 */
	int alarmsMenuIndex;


	/**
	 * Has two paths. If the popup exists, it trims the selection and adds the pane's items again.
	 * Otherwise, only when an order manager exists, it creates the popup with the three order
	 * commands and its listeners. Both paths then insert an alarm entry for a future, option or
	 * strategy contract when the provisioning feature is on. That entry is a single Add Alarm item
	 * when all three alarm lists are empty, and an Alarms submenu otherwise.
	 */
	final void buildPopupMenu() {
		if (domPopup != null) {
                // On a rebuild, items are removed on hide; at creation the popup is set to keep
                // them.
                domPopup.setRemoveOnHide(true);
                domPopup.trimSelectedPath();

			//append common items
			panel.contributePopupMenu(domPopup);

			alarmsMenuIndex = domPopup.getComponentCount() - 1;

			// normalize can yield null, for example with no contract set; then no alarm entry is
			// added.
			Contract c = ContractFactory.getInstance().normalize(contract);
			if (c != null) {
				if (Provisioning.getInstance().hasFeature(6917529027641081860L)) {
					if (ContractFactory.getInstance().isFuture(c) ||
					    ContractFactory.getInstance().isOption(c) || 
						ContractFactory.getInstance().isStrategy(c)){
						askAlarms = alarmManager.getPriceAlarms(c);
						bidAlarms = alarmManager.getVolumeAlarms(c);
						lastAlarms = alarmManager.getTradeSizeAlarms(c);
						// size() <= 0 on all three lists means no alarm of any kind exists for the
						// contract.
						if (askAlarms.size() <= 0 && bidAlarms.size() <= 0 && lastAlarms.size() <= 0) {
							AddAlarmAction act = new AddAlarmAction(this, Messages.getMessage("General", "Add Alarm"), null, null, null, "Add Alarm", null);
							addAlarmItem = new JMenuItem(act);
							addAlarmItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
							panel.insertMenuItem(domPopup, addAlarmItem, alarmsMenuIndex);
						}
						else {
							alarmsMenu = new AlarmMenu(Messages.getMessage("General", "Alarms"), c, askAlarms, bidAlarms, lastAlarms);
							alarmsMenu.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
							panel.insertMenuItem(domPopup, alarmsMenu, alarmsMenuIndex);
						}
					}
				}
			}

		}
		else if (orderManager != null) {
			// First build: the popup listener, model and popup are created together, and the order
			// commands go to homeKey and an OrderMenu handler.
			popupListener = new PopupStateListener(this);
                DefaultActionsController authenticationDelegate = orderManager.getOrdersManager();
                popupItems = new DefaultMenuModel("DoMTable");
			popupItems.setMode(MenuMode.MARKET_DEPTH);
			domPopup = new OrderEntryPopupMenu(authenticationDelegate);
			domPopup.setKeepItems(true);
			domPopup.setRemoveOnHide(false);

			domPopup.setModel(popupItems);
			domPopup.addActionHandler(new OrderMenu());
			domPopup.addActionListener(homeKey);
			domPopup.addPopupMenuListener(popupListener);

			// Command keys are fixed strings; onMouseClicked and showContextPopup enable or
			// disable them before each show, and handleMenuCommand matches on them.
			popupItems.addItem("Place Buy Order", Messages.getMessage("OrderEntry", "Place Buy Order"), IconLoader.loadIcon("oe buy order"));
			popupItems.addItem("Place Sell Order", Messages.getMessage("OrderEntry", "Place Sell Order"), IconLoader.loadIcon("oe sell order"));
			popupItems.addItem("Show Details", Messages.getMessage("OrderEntry", "Show Details"), IconLoader.loadIcon("Contract Details"));

            domPopup.trimSelectedPath();

			//append common items
			panel.contributePopupMenu(domPopup);
			alarmsMenuIndex = domPopup.getComponentCount() - 1;
			// Skips the alarm entry when the pane added no items, so the insert index is never -1.
			if (alarmsMenuIndex >= 0) { //ensure there are contributed popup menuItems
				Contract c = ContractFactory.getInstance().normalize(contract);
				if (c != null) {
					if (Provisioning.getInstance().hasFeature(6917529027641081860L)) {
						if (ContractFactory.getInstance().isFuture(c) ||
						    ContractFactory.getInstance().isOption(c) || 
							ContractFactory.getInstance().isStrategy(c)){
							askAlarms = alarmManager.getPriceAlarms(c);
							bidAlarms = alarmManager.getVolumeAlarms(c);
							lastAlarms = alarmManager.getTradeSizeAlarms(c);
							if (askAlarms.size() <= 0 && bidAlarms.size() <= 0 && lastAlarms.size() <= 0) {
								AddAlarmAction act = new AddAlarmAction(this, "Add Alarm", null, null, null, "Add Alarm", null);
								addAlarmItem = new JMenuItem(act);
								addAlarmItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
								panel.insertMenuItem(domPopup, addAlarmItem, alarmsMenuIndex);
							}
							else {
								alarmsMenu = new AlarmMenu("Alarms", c, askAlarms, bidAlarms, lastAlarms);
								alarmsMenu.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
								panel.insertMenuItem(domPopup, alarmsMenu, alarmsMenuIndex);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * popupListener is set by buildPopupMenu, so the listener attached here depends on whether
	 * that ran first.
	 */
	private void ensurePopupMenu() {
		if (popupMenu != null) return;
		popupMenu = new JPopupMenu();
		popupMenu.addPopupMenuListener(popupListener);

	}


	OrderBookLabel bidOrderModel;

	OrderBookLabel askOrderModel;

	/**
	 * Hands the contract to the model; the popup and alarm entries pick it up on their next build.
	 */
	public void setContract(Contract newContract) {
		contract = newContract;

		model.setMarket(newContract);
	}

	public CellStyler getCellStyler() {
		return fontUpdater;
	}

	/** The same styler as getCellStyler. */
	public CellStyler getFontUpdater() {
		return fontUpdater;
	}

	/** True while the table shows no depth rows. */
	public boolean isEmpty() {
		return model == null || model.getRowCount() == 0;
	}

	/** Takes the name and stores the table's layout in the settings. */
	public void saveName(String name) {
		setName(name);
		saveLayout();
	}

	/**
	 * Thin wrappers kept so callers can save or load widths without knowing the full layout
	 * routine.
	 */
	final void saveColumnWidthsToSettings() {
		saveLayout();
	}

	final void loadColumnWidthsFromSettings() {
		loadLayout();
	}

	/**
	 * Chooses the renderer by the column name for the view column; the row is not used. Names with
	 * no match, including all price and size columns, get the shared price renderer.
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		String columnName = getColumnName(column);
		if (columnName != null) {
			if (columnName.equals("bidOrders") || columnName.equals("askOrders")) {
				return orderCellRenderer;
			}
			if (columnName.equals("askVolume")) {
				return askVolumeRenderer;
			}
			if (columnName.equals("bidVolume")) {
				return bidVolumeRenderer;
			}
			if (columnName.equals("askTicks")) {
				return askTicksRenderer;
			}
			if (columnName.equals("bidTicks")) {
				return bidTicksRenderer;
			}
			if (columnName.equals("miniChartAsk")) {
				return askMiniChart;
			}
			if (columnName.equals("miniChartBid")) {
				return bidMiniChart;
			}
		}
		return defaultRenderer;
	}


	/**
	 * @return the size shown in the cell under the mouse
	 */
	final long getSizeForCellUnderMouse(MouseEvent e) {

		try {
			int row = (int) ((double) e.getY() / getRowHeight());
			if (row < 0 || row >= model.getRowCount()) return 0;
			int col = getColumnModel().getColumnIndexAtX(e.getX());
			if (col < 0) return 0;
			String id = (String) getColumnModel().getColumn(col).getHeaderValue();
			if (id == null) return 0;

			if (id.equals("askSize")) {
				return model.getAskSize(row);
			}
			else if (id.equals("bidSize")) {
				return model.getBidSize(row);
			}
			else if (id.equals("cumulativeAsk")) {
				return model.getCumulativeAsk(row);
			}
			else if (id.equals("cumulativeBid")) {
				return model.getCumulativeBid(row);
			}
			return 0;
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, this.getClass(), "DoMTable - table_getSizeForCellUnderMouse");
			return 0;
		}
	}


	/**
	 * Quantity rule: an active override in cell-size mode uses the passed quantity, while any
	 * other active override uses its own quantity and is then cleared, so it applies to one order.
	 * With no override the size stays 0 and the builder picks its default quantity. Errors are
	 * reported, not thrown.
	 */
	public void placeOrderAtPrice(AccountDescription account, StopTrigger marketPosition, Side side, Contract contract, double price, long quantity, OrderEvent event) {
		try {
			long size = 0;
			if (quantityMode.isQuantityOverridden()) {
				if (quantityMode.usesCellSizeQuantity()) {
					size = quantity;
				}
				else {
					size = quantityMode.getQuantity();
					quantityMode.clearOverride();
				}
			}
			MultiLegOrder ticket;
			if (size > 0) {
				ticket = OrderEntryFactory.buildOrder(account, marketPosition, side, (int) size, contract, price);
			}
			else {
				ticket = OrderEntryFactory.buildOrder(account, marketPosition, side, contract, price);
			}
			applyPriceSource(ticket);
			placeOrder(account, ticket, event);

			model.getRefreshTimer().scheduleRefresh();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "PL - place order at price");
		}
	}


	/**
	 * Stamps the market from the symbol handler onto the ticket; nothing happens when the ticket
	 * or the handler is null.
	 */
	private void applyPriceSource(MultiLegOrder ticket) {
		if (ticket != null) {
			KeyHandler selectSymbol = this.selectSymbol;
			if (selectSymbol != null) ticket.setRoutingPolicy(selectSymbol.getMarket());
		}
	}

	/**
	 * Sends a list of tickets as one custom-preview action without a completion callback.
	 */
	private void submitCustomOrder(ObjectListView orderTickets, OrderEvent event) {
		Action2 action = OrderActionFactory.createAction(orderTickets, PreviewMode.CUSTOM, event);
                orderManager.getSession().execute(action, null);
	}

	public void setDataMode(DrawLayer action) {
		if (action == null || dataMode == action) return;
		dataMode = action;
		model.setUpdateMode(action);
	}

	public FamilyMapping getHeaderRenderer() {
		return headerRenderer;
	}

	private PopupStateListener popupListener;


	private ConditionChangeListener configKey;

	private InvalidConditionsMessage homeKey;

	/**
	 * Press handler for the order columns. It returns false when trading is off, no contract is
	 * set, the point lies outside the rows or columns, or order permission is missing, and true
	 * otherwise even when no order is hit. A modifiable or cancellable order starts a drag and
	 * pauses and freezes depth until the drag ends.
	 */
	final boolean handleOrderCellClick(MouseEvent e) {
		if (!Entitlements.isTradingEnabled()) return false;
		if (contract == null) return false;

		int row = (int) ((double) e.getY() / getRowHeight());
		if (row < 0 || row >= getRowCount()) return false;

		int col = getColumnModel().getColumnIndexAtX(e.getX());
		if (col < 0) return false;

		String id = (String) getColumnModel().getColumn(col).getHeaderValue();

		boolean bidCol = id.equals("bidOrders");
		boolean askCol = id.equals("askOrders");

		boolean hasBids = bidCol && headerRenderer.getBidView() != 0;
		boolean hasAsks = askCol && headerRenderer.getAskView() != 0;
		if (hasBids || hasAsks) {
			if (!Entitlements.canPlaceOrders()) {
				Entitlements.showNoPermissionMessage();
				return false;
			}
			// The side flag picks the bid or ask order marker at that row.
			OrderNode order = model.getOrderMarker(row, hasBids);
			if (order != null && (order.canModify() || order.canCancel())) {
				pendingOrder = order;
				//init the drag and drop procedure
				dragHandler.start(order, (hasBids) ? model.getBidPrice(row) : model.getAskPrice(row), col, row);
				// The point stores the row as x and the column as y.
				pendingOrder.setPosition(new Point(row, col));
				selectedOrder = pendingOrder;
				model.pauseDepth();
				model.setFrozen(true);
			}
			else {
				selectedOrder = null;
			}
		}
		return true;
	}

	private CancelOrderController orderAction;
	private SelectionTracker tickerKey;
	private SelectionTracker profitKey;

	/**
	 * Rebuilds each order at the new price and pairs it with its original as Pair2(original, new
	 * ticket). Null entries and orders the builder cannot rebuild are skipped, so the result can
	 * be empty.
	 */
	private ObjectListView adjustOrdersToPrice(ObjectListView sourceOrders, double newPrice) {
		ObjectList list = new ObjectList();
		for (int i = 0; i < sourceOrders.size(); i++) {
			CVSOrder src = (CVSOrder) sourceOrders.get(i);
			if (src != null) {
				MultiLegOrder ticket = OrderBuilder.createOrder(src, newPrice);
				applyPriceSource(ticket);
				if (ticket != null) {
					list.add(new Pair2(src, ticket));
				}
			}
		}
		return list.getView();
	}

	// follows an order dragged over the ladder and shows the replace or cancel preview
	final void handleOrderDrag(MouseEvent e) {
		// Acts only during a drag of an active order, with trading enabled and a contract set.
		if (!Entitlements.isTradingEnabled()) return;
		if (contract == null) return;
		OrderNode order = dragHandler.getOrder();
		if (order == null) return;
		if (!order.isActive()) return;
		// ignore while the right button is held
		if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) return;

		// Each drag event keeps depth frozen and the order tooltip hidden so the preview is not
		// covered.
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		model.pauseDepth();
		model.setFrozen(true);
		orderTooltip.setVisible(false);
		dragHandler.beginDrag();

		// Same row formula as the press; a row above or below the table falls through to the
		// cancel preview at the end of the method.
		int row = (int) ((double) e.getY() / getRowHeight());
		if (row >= 0 && row < getRowCount()) {
			int col = getColumnModel().getColumnIndexAtX(e.getX());
			// Beyond the last column the drag is locked with no mouse cell, and a cancel preview
			// is shown.
			if (col < 0) {
				dragHandler.lock();
				dragHandler.updateMouseCell(-1, -1);
				showCancelTooltip(e.getX(), e.getY(), order);
				return;
			}
			String id = (String) getColumnModel().getColumn(col).getHeaderValue();
			dragHandler.updateMouseCell(col, row);
			// Continues only when the move is purely horizontal or purely vertical; a diagonal
			// move, or none, returns without updating the preview.
			if (!(dragHandler.isHorizontalMove() ^ dragHandler.isVerticalMove())) return;

			boolean bidCol = id.equals("bidOrders");
			boolean askCol = id.equals("askOrders");
			boolean hasBids = bidCol && headerRenderer.getBidView() != 0;
			boolean hasAsks = askCol && headerRenderer.getAskView() != 0;
			// Moved into a column that is not an order column, so the drop would cancel the
			// orders.
			if (!hasBids && !hasAsks) {
				showCancelTooltip(e.getX(), e.getY(), order);
			}
			else {
				double targetPrice;
				if (hasBids) {
					targetPrice = model.getBidPrice(row);
				}
				else {
					targetPrice = model.getAskPrice(row);
				}
				// A refresh is scheduled only when the target price changes, not on every pixel of
				// movement.
				if (dragHandler.getCursorPrice() != targetPrice) {
					model.getRefreshTimer().scheduleRefresh();
				}
				dragHandler.setCursorPrice(targetPrice);
				CancelReplaceTooltip tooltip = new CancelReplaceTooltip(contract, order.getPrice(), tooltipStyle);
				tooltip.update(hasBids, dragHandler.getCursorPrice(), referencePrice);
				tooltip.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
				replaceTooltip.setContent(tooltip);
				try {
					// The replace preview appears only for a numeric target different from the
					// start price; moving back to the start price hides it.
					if (dragHandler.getPrice() != dragHandler.getCursorPrice() && !Double.isNaN(dragHandler.getCursorPrice())) {
						Point p = getLocationOnScreen();
						replaceTooltip.showAt(p.x + e.getX() + 5, p.y + e.getY() + 5);
					}
					else {
						replaceTooltip.setVisible(false);
					}
				}
				catch (Throwable t) {
					ErrorReporter.report(t, this.getClass(), "show replace tooltip");
				}
				// getPriceRow is read here as a column index; if the drag started in an order
				// column, moves are allowed again.
				int startColumn = dragHandler.getPriceRow();
				String startId = (String) getColumnModel().getColumn(startColumn).getHeaderValue();
				if (startId.equals("bidOrders") || startId.equals("askOrders")) {
					dragHandler.unlock();
				}
				cancelTooltip.setVisible(false);
			}
			return;
		}
		// Pointer outside the table rows: lock the drag and show the cancel preview.
		dragHandler.lock();
		dragHandler.updateMouseCell(-1, -1);
		showCancelTooltip(e.getX(), e.getY(), order);
	}

	/**
	 * Ends a drag started by a press on a working order. Dropped on another price of the order
	 * columns, the dragged orders are replaced at that price; dragged out of the order columns, they
	 * are cancelled. Either way the previews close and depth moves again. Returns false when the
	 * orders were not moved, so the release counts as a click on them.
	 */
	final boolean finishOrderDrag() {
		// A replace needs a pending move, a numeric target and a price different from the start. A
		// cancel needs a NaN target, which showCancelTooltip sets on a horizontal move out, and a
		// cancelable drag. Any other case leaves dropped false.
		OrderNode order = dragHandler.getOrder();
		if (order == null) return false;
		boolean dropped = false;
		try {
			double targetPrice = dragHandler.getCursorPrice();
			if (dragHandler.isPendingMove() && !Double.isNaN(targetPrice) && Double.compare(dragHandler.getPrice(), targetPrice) != 0) {
				replaceOrdersAt(order, targetPrice);
				dropped = true;
			}
			else if (Double.isNaN(targetPrice) && dragHandler.isCancelable()) {
				orderAction.cancelOrder(order);
				dropped = true;
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "DOM - drop dragged order");
		}
		finally {
			cancelTooltip.setVisible(false);
			cancelDrag();
			model.resumeDepth();
			model.setFrozen(false);
			if (getCursor().getType() == Cursor.HAND_CURSOR) {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
		return dropped;
	}

	// sends one cancel/replace for the node's orders, each rebuilt at the new price
	private void replaceOrdersAt(OrderNode order, double newPrice) {
		// getPrice yields the node's orders here; an empty rebuilt list sends nothing.
		ObjectListView pairs = adjustOrdersToPrice(order.getPrice(), newPrice);
		if (pairs.size() == 0) return;
		MessageView account = OrderEntryController.getInstance().getCurrentAccount();
		// The event text records the price and count, for example "new price 101.5 -> size = 2".
		OrderEvent event = new OrderEvent(account, "DoM -> drag and drop -> new price " + newPrice + " -> size = " + pairs.size(),
		                                  "user action", "Depth Of Market");
		Action2 action = OrderActionFactory.createAction(PreviewMode.CUSTOM, pairs, event);
		orderManager.getSession().execute(action, new OptionalCompletionHandler(this, pairs));
	}

	/**
	 * A horizontal move sets the target price to NaN, which finishOrderDrag treats as a cancel,
	 * and shows the cancel preview near the pointer. Any other move clears the mouse cell and
	 * hides the preview.
	 */
	private void showCancelTooltip(int x, int y, OrderNode order) {
		replaceTooltip.setVisible(false);
		orderTooltip.setVisible(false);
		try {
			if (dragHandler.isHorizontalMove()) {
				dragHandler.setCursorPrice(Double.NaN);
				CancelOrdersTooltip tooltip = new CancelOrdersTooltip(order.getPrice(), tooltipStyle);
				tooltip.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
				cancelTooltip.setContent(tooltip);
				Point p = getLocationOnScreen();
				cancelTooltip.showAt(p.x + x + 5, p.y + y + 5);
			}
			else {
				dragHandler.updateMouseCell(-1, -1);
				cancelTooltip.setVisible(false);
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "show replace tooltip");
		}
	}


	/**
	 * Called when hover should end: resets the popup flag, hides the tooltip, resumes depth and
	 * dismisses the price selector.
	 */
	public void clearHover(int x, int y) {
		popupShowing = false;
		orderTooltip.setVisible(false);
		model.resumeDepth();
		model.setFrozen(false);
		hoverHandler.dismiss();
	}

	private PriceSelectorController hoverHandler;

	private RefreshHandler networkRef;

	/**
	 * Width that the header renderer computes for a given number of order levels.
	 */
	private int scaledWidth(byte levels) {
		return headerRenderer.getWidthFor(levels);
	}

	/**
	 * Same view and level restore as loadLayout, but only the two order columns get new widths;
	 * other columns and the font are left untouched.
	 */
	void loadDefaultLayout() {
		try {
			headerRenderer.setBidView(layoutSettings.getBidView());
			headerRenderer.setAskView(layoutSettings.getAskView());

			// An order column is at least as wide as its saved minimum. For example, computed 120
			// against saved 150 gives 150.
			int bidLower8ColumnWidth = Math.max(scaledWidth(layoutSettings.getBidPrevMaxView()), layoutSettings.getBidPrevMaxViewWidth());
			int askLower8ColumnWidth = Math.max(scaledWidth(layoutSettings.getAskPrevMaxView()), layoutSettings.getAskPrevMaxViewWidth());
			headerRenderer.setBidLevels(layoutSettings.getBidPrevMaxView(), bidLower8ColumnWidth);
			headerRenderer.setAskLevels(layoutSettings.getAskPrevMaxView(), askLower8ColumnWidth);
			TableColumnModel columnModel = getColumnModel();
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				TableColumn column = columnModel.getColumn(i);
				String id = (String) column.getHeaderValue();
				if (id.equals("bidOrders")) {
					int bidSideWidth = scaledWidth((byte) 0);
					if (headerRenderer.getBidView() != 0) {
						bidSideWidth = bidLower8ColumnWidth;
					}
					column.setPreferredWidth(bidSideWidth);
					column.setWidth(bidSideWidth);
				}
				else if (id.equals("askOrders")) {
					int askSideWidth = scaledWidth((byte) 0);
					if (headerRenderer.getAskView() != 0) {
						askSideWidth = askLower8ColumnWidth;
					}
					column.setPreferredWidth(askSideWidth);
					column.setWidth(askSideWidth);

				}
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "load default settings");
		}

	}

	/**
	 * Restores the bid/ask views and level counts from the settings, sizes the order columns from
	 * them and the other columns by stored width, then applies the font size.
	 */
	void loadLayout() {
		try {
			headerRenderer.setBidView(layoutSettings.getBidView());
			headerRenderer.setAskView(layoutSettings.getAskView());

			int bidLower8ColumnWidth = Math.max(scaledWidth(layoutSettings.getBidPrevMaxView()), layoutSettings.getBidPrevMaxViewWidth());
			int askLower8ColumnWidth = Math.max(scaledWidth(layoutSettings.getAskPrevMaxView()), layoutSettings.getAskPrevMaxViewWidth());
			headerRenderer.setBidLevels(layoutSettings.getBidPrevMaxView(), bidLower8ColumnWidth);
			headerRenderer.setAskLevels(layoutSettings.getAskPrevMaxView(), askLower8ColumnWidth);

			//set sizes according to display settings
			TableColumnModel columnModel = getColumnModel();
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				TableColumn column = columnModel.getColumn(i);
				String id = (String) column.getHeaderValue();

				// A column whose view is 0 gets the width computed for zero levels; otherwise it
				// gets the wider of the level width and the saved minimum.
				if (id.equals("askOrders")) {
					int w = scaledWidth((byte) 0);
					if (headerRenderer.getAskView() != 0) {
						w = askLower8ColumnWidth;
					}
					column.setPreferredWidth(w);
					column.setWidth(w);
				}
				else if (id.equals("bidOrders")) {
					int w = scaledWidth((byte) 0);
					if (headerRenderer.getBidView() != 0) {
						w = bidLower8ColumnWidth;
					}
					column.setPreferredWidth(w);
					column.setWidth(w);

				}
				else {

					// Every other column takes the width stored under its header id.
					int width = layoutSettings.getColumnWidth(id);
					column.setPreferredWidth(width);
					column.setWidth(width);
				}
			}
			// At construction lastFontSize is -1, so this first call scales widths by a ratio of
			// 1.
			applyFontSize();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "load from settings");
		}
	}

	/**
	 * Writes the views, level counts, minimum widths and column widths back to the settings. The
	 * order columns are skipped in the width loop because their widths are rebuilt from levels and
	 * minimums on load.
	 */
	void saveLayout() {
        try {
            layoutSettings.setBidView(headerRenderer.getBidView());
            layoutSettings.setAskView(headerRenderer.getAskView());
            layoutSettings.setBidPrevMaxView(headerRenderer.getBidLevels());
            layoutSettings.setAskPrevMaxView(headerRenderer.getAskLevels());
            layoutSettings.setBidPrevMaxViewWidth(headerRenderer.getBidMinWidth());
            layoutSettings.setAskPrevMaxViewWidth(headerRenderer.getAskMinWidth());

            //store column sizes.
            final TableColumnModel columnModel = getColumnModel();
            for (int col = 0; col < columnModel.getColumnCount(); col++) {
                TableColumn aColumn = columnModel.getColumn(col);
                Object header = aColumn.getHeaderValue();
                String id = (String) header;
                if (id.equals("askOrders")) continue;
                else if (id.equals("bidOrders")) continue;
                layoutSettings.setColumnWidth(id, aColumn.getWidth());
            }

        } catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "save to settings");
		}
	}

	/**
	 * Click handler. It works out the clicked side and price and classifies the price against the
	 * market. It then handles cancel buttons, order double-clicks and right-click popups in the
	 * order columns, and finally places an order, or opens a scale-in dialog, according to the
	 * click settings.
	 */
	final void onMouseClicked(MouseEvent e) {
		try {
			// Without trading only the popup is offered, and showPopup shows it only if the order
			// popup was already built.
			if (!Entitlements.isTradingEnabled()) {
				showPopup(e.getComponent(), e.getX(), e.getY());
				return;
			}
			if (contract == null) return;

			// The row is checked only for being negative here; columns without a price leave
			// clickedPrice as NaN below.
			pendingOrder = null;

			int row = (int) ((double) e.getY() / getRowHeight());
			int col = getColumnModel().getColumnIndexAtX(e.getX());
			if (col < 0 || row < 0) return;
			String id = (String) getColumnModel().getColumn(col).getHeaderValue();
			if (id == "askVolume" || id == "bidVolume" ||
			    id == "askTicks" || id == "bidTicks" || id == "miniChartAsk" || id == "miniChartBid") return;


			clickedPrice = Double.NaN;
			boolean isBidColumn = false;
			boolean isAskColumn = false;

			// Bid-side ids take the bid price at the row and ask-side ids the ask price; any other
			// id leaves the price NaN, which blocks placement further down.
			if (!id.equals("bid") && !id.equals("bidSize") && !id.equals("cumulativeBid") &&
			    !id.equals("bidOrders") && !id.equals("bidPL")) {
				if (id.equals("ask") || id.equals("askSize") || id.equals("cumulativeAsk") ||
				    id.equals("askOrders") || id.equals("askPL")) {
					clickedPrice = model.getAskPrice(row);
					isAskColumn = true;
				}
			}
			else {
				clickedPrice = model.getBidPrice(row);
				isBidColumn = true;
			}
			// The market bounds are the reference price, or, while that is NaN, a top-of-book
			// snapshot with bd as the low and ak as the high.
			double lowest = referencePrice;
			double highest = referencePrice;
			if (Double.isNaN(lowest)) {
				//retrieve top of book
               QuoteModel inter= ServerAPI.getInstance().getQuoteHandler().snapshotQuote(contract, BidAskMode.TOP_BID_ASK);
				if (inter != null) {
                    lowest = inter.getValueFor("bd");
                    highest = inter.getValueFor("ak");
				}
			}

			if (Double.isNaN(clickedPrice)) {
				marketPosition = (isBidColumn) ? StopTrigger.BELOW_MARKET : StopTrigger.ABOVE_MARKET;
			}

			// Above the high is ABOVE_MARKET, below the low is BELOW_MARKET, and anything else is
			// AT_MARKET. With a low of 99.5 and a high of 100, a click at 101 is above and 99.75
			// is at market.
			if (clickedPrice > highest) {
				marketPosition = StopTrigger.ABOVE_MARKET;
			}
			else if (clickedPrice < lowest) {
				marketPosition = StopTrigger.BELOW_MARKET;
			} else {
                marketPosition = StopTrigger.AT_MARKET;
            }

			PropertyContainer container = OrderEntrySettings.getInstance().getSettings();

			// Both click modes are read as Booleans from the order-entry settings and unboxed.
			boolean isOneCick = (Boolean) container.getProperty("Place order by single-clicking").getValue();
			boolean isDblClk = (Boolean) container.getProperty("Place order by double-clicking").getValue();

			// Pixel offsets inside the clicked cell, used to hit-test order markers and the cancel
			// button.
			int orderPriWindowX = xToColumnOffset(e.getX());
			int orderPriWindowY = yToRowOffset(e.getY());

			OrderNode order = null;
			if (id.equals("bidOrders") || id.equals("askOrders")) {
				boolean isBid = id.equals("bidOrders");
				order = model.getOrderMarker(row, isBid);
				pendingOrder = order;
			}


			boolean hitOrder = (order != null && order.hitTest(orderPriWindowX, orderPriWindowY));

			if (!id.equals("bidOrders") && !id.equals("askOrders")) {
				// Outside the order columns a right click opens the popup when the user cannot
				// place orders or neither click mode is on.
				if ((!Entitlements.canPlaceOrders() || !isOneCick && !isDblClk) && e.getButton() == MouseEvent.BUTTON3) {
					showPopup(e.getComponent(), e.getX(), e.getY());
				}
			}
			else {

				// A visible cancel button that contains the point takes priority over the order
				// hit; only a left click cancels, but any button consumes the event.
				boolean cancelClicked = false;
				if (order != null) {
					CancelButtonRenderer renderer = orderCellRenderer.getCancelOrderButton(this, row, col);
					if (renderer != null && renderer.isVisible()) {
						cancelClicked = renderer.contains(orderPriWindowX, orderPriWindowY);
					}
				}

				if (cancelClicked) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						orderAction.cancelOrder(order);
					}
					e.consume();
				}
				else if (hitOrder) {
					// Double-click amendment needs selectedOrder, which the earlier press sets.
					if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 && row >= 0 && selectedOrder != null) {
						Point p = e.getPoint();
						int column = columnAtPoint(p);
						doubleClickOrder(row, column);
					}
					if (e.getButton() == MouseEvent.BUTTON3) {
						buildPopupMenu();
						if (domPopup != null) {
							// The popup's value becomes the clicked node's orders, and all three
							// commands are enabled.
							popupItems.setValue(pendingOrder.getPrice());
							popupItems.setCommandEnabled("Place Buy Order", true);
							popupItems.setCommandEnabled("Place Sell Order", true);
							popupItems.setCommandEnabled("Show Details", true);

							domPopup.trimSelectedPath();
						}
						showPopup(e.getComponent(), e.getX(), e.getY());
						return;
					}
					e.consume();
				}
			}

			int clicks = e.getClickCount();

			// In a click mode that would place an order, a user without order permission gets the
			// message instead.
			if (!Entitlements.canPlaceOrders() && ((isOneCick && clicks == 1) ||
			    (isDblClk && clicks == 2))) {
				Entitlements.showNoPermissionMessage();
				return;
			}

			// An even click count counts as a double click, so 2 or 4 clicks qualify and 3 does
			// not.
			boolean isDbl = isDblClk && clicks % 2 == 0;


			// A click on an order picked by the press never places a new order.
			if (hitOrder && selectedOrder != null) {
				return;
			}

			// Single-click mode places on every click count; otherwise only double clicks
			// continue.
			if (!isOneCick && !isDbl) return;

			if (!Double.isNaN(clickedPrice)) {

				int button = e.getButton();

				//swap order sides on the ask columns
				if (settings.isFlagEnabled("Use left click limit order, right click stop order")) {
					if (button == MouseEvent.BUTTON1) {
						if (isAskColumn) button = MouseEvent.BUTTON3;
					}
					else if (button == MouseEvent.BUTTON3 && isAskColumn) {
						button = MouseEvent.BUTTON1;
					}
				}

				// BUTTON1 buys and every other button sells.
				Side side = button == MouseEvent.BUTTON1 ? Side.BUY : Side.SELL;


				// With account selection on, the request carries the ladder's paper or live
				// account before the default account is resolved.
				OrderRequest orq = new OrderRequest(contract, marketPosition);
				if (layoutSettings.getPanelSettings().isAccountSelectionEnabled()) {
					boolean paper = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
					orq.setOrderFrom(layoutSettings.getAccountRef(paper));
				}

				AccountDescription target = OrderEntrySettings.getInstance().resolveDefaultAccount(orq);
				MessageView ref = target != null ? target.getDescriptor() : null;

				// The When Click Place value picks a direct order, a scale-in limit dialog or a
				// scale-in iceberg dialog; any other value places nothing.
				boolean isMarketExecution = settings.getProperties().getProperty("When Click Place").getValue().equals("Place Orders");
				boolean isLimitMode = settings.getProperties().getProperty("When Click Place").getValue().equals("Place Scale-In Limit Orders");
				boolean isIcebergMode = settings.getProperties().getProperty("When Click Place").getValue().equals("Place Scale-In Iceberg Orders");

				if (isMarketExecution) {
					MultiLegOrder ticket = buildOrder(target, marketPosition, side, contract, clickedPrice);

					if (ticket != null) {
						placeOrder(target, ticket, new OrderEvent(ref, "DoM -> " + id + " column at row " + row, "user action", "Depth Of Market"));
					}
				}
				else if (isLimitMode) {
					showScaleInLimitDialog(side, clickedPrice);
				}
				else if (isIcebergMode) {
					showScaleInIcebergDialog(side, clickedPrice);
				}
			}

		}
		catch (Throwable ex) {
			ErrorReporter.report(ex, this.getClass(), "DOM - mouse clicked on the table");
		}
	}

	/**
	 * Menu for when trading is off, emptied and refilled on every show. The alarm item or submenu
	 * goes to the top with a separator after it.
	 */
	final void showContextMenu( final java.awt.Component parent, int x, int y) {
		ensurePopupMenu();
		popupMenu.removeAll();

		//common action for all contract
		panel.contributePopupMenu(popupMenu);

		Contract c = ContractFactory.getInstance().normalize(contract);
		if (c != null) {
			if (Provisioning.getInstance().hasFeature(6917529027641081860L)) {
				if (ContractFactory.getInstance().isFuture(c) ||
				    ContractFactory.getInstance().isOption(c)  || 
					ContractFactory.getInstance().isStrategy(c)){
					askAlarms = alarmManager.getPriceAlarms(c);
					bidAlarms = alarmManager.getVolumeAlarms(c);
					lastAlarms = alarmManager.getTradeSizeAlarms(c);
					if (askAlarms.size() <= 0 && bidAlarms.size() <= 0 && lastAlarms.size() <= 0) {
						AddAlarmAction act = new AddAlarmAction(this, "Add Alarm", IconLoader.loadIcon("Chart Alarms Small"), null, null, "Add Alarm", null);
						addAlarmItem = new JMenuItem(act);
						addAlarmItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
						popupMenu.add(addAlarmItem, 0);
						popupMenu.add(new JPopupMenu.Separator(), 1);
					}
					else {
						alarmsMenu = new AlarmMenu("Alarms", c, askAlarms, bidAlarms, lastAlarms);
						alarmsMenu.setIcon(IconLoader.loadIcon("Chart Alarms Small"));
						alarmsMenu.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
						// The separator is appended at the end before the submenu is inserted at
						// index 0.
						popupMenu.addSeparator();
						popupMenu.add(alarmsMenu, 0);
						popupMenu.add(new JPopupMenu.Separator(), 1);
					}

				}
			}
		}
		popupMenu.show(parent, x, y);
	}

	/**
	 * popupShowing stays true only when the order popup exists; the popup is rebuilt before each
	 * show.
	 */
	final void showPopup(Component parent, int x, int y) {
		popupShowing = true;
		if (domPopup != null) {
                buildPopupMenu();
            domPopup.show(parent, x, y);
		}
		else {
			popupShowing = false;
		}
	}

	//event fired when the order from the position is double clicked
	void doubleClickOrder(final int row, final int column) {
		//execute this on the event thread
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new DoubleClickTask(this, row, column));
			return;
		}
		try {
			if (selectedOrder == null) return;
			// The node's getPrice yields its orders, which are iterated as CVSOrder.
			for (CVSOrder o : (Iterable<CVSOrder>) selectedOrder.getPrice()) {
				//make a copy of the order to issue changes based on
				CVSOrder src = null;
				try {
                    MessageView ref = o.getAccount();
                    CVSOrder olv = OrderEntryAPI.getInstance().getOrderEntry(ref, ref.getTradingMode(), o.getThisOrderId());
					// The amendment works on a copy of the cached order, not on the ladder's
					// entry.
					if (olv != null) src = new CVSOrder(olv);
				}
				catch (Exception e) {
					ErrorReporter.report(e, this.getClass());
				}

				// An order missing from the cache gets an error window and is skipped; the
				// remaining orders are still processed.
				if (src == null) {
					ErrorReporter.report(new Exception("can't find order " + o + " in the OE cache"), this.getClass());
					MessageWindow window = new MessageWindow("Can't find order in cache: " + o, MessageWindow.errorLevel);
					window.showWithTitle(panel, "Error", true);
					window.destroy();
					continue;
				}

				OrderAmendDialog dialog = new OrderAmendDialog(src);

				//Show modal dialog to confirm action
				dialog.show(WindowScope.FRAME, panel, true);
				if (dialog.isApproved()) {
					AccountDescription account = src.getAccountDescription();
					MessageView acc = account != null ? account.getDescriptor() : null;
					boolean isSelected = true;

					// The trading mode comes from the order's account, or from the controller when
					// the account has none.
					TradingMode mmode = acc != null ? acc.getTradingMode() : null;
					if (mmode == null) mmode = OrderEntryController.getInstance().getTradingMode();
					if (mmode == TradingMode.LIVE)
						isSelected = CrossWarningsUtility.checkCrossWarnings(account, dialog.newTicket(), src, null);
					if (isSelected) {
						OrderEvent trace = new OrderEvent(acc, "DOM -> order double click = " +
                                                                                src.getThisOrderId() + " at row " + row + " column " + column + " size = 1", "user action", "Depth Of Market");

						trace.setPayload(dialog);
						Action2 req = OrderActionFactory.createAction(account, dialog.getOrderId(), dialog.newTicket(), trace, null);
                        orderManager.getSession().execute(req, null);
					}
				}
				dialog.destroy();
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "DOM - Event order double clicked");
		}
	}

	/**
	 * Over the displayed price, size and P/L columns depth is paused and frozen; over other
	 * columns it resumes. Over an order column with its view on, the price selector and the order
	 * tooltip follow the pointer.
	 */
	final void onMouseMoved(MouseEvent e) {
		int col = getColumnModel().getColumnIndexAtX(e.getX());
		if (col < 0) return;
		String id = (String) getColumnModel().getColumn(col).getHeaderValue();
		if (isDisplayedColumn(id)) {
			model.pauseDepth();
			model.setFrozen(true);
		}
		else {
			model.resumeDepth();
			model.setFrozen(false);
		}
		boolean isBidCol = id.equals("bidOrders");
		boolean isAskCol = id.equals("askOrders");


		boolean hasBids = isBidCol && headerRenderer.getBidView() != 0;
		boolean hasAsks = isAskCol && headerRenderer.getAskView() != 0;
		if (hasBids || hasAsks) {
			int row = (int) ((double) e.getY() / getRowHeight());
			hoverHandler.showPriceSelector(row, col);

			// show the tooltip view
			boolean isBid = id.equals("bidOrders");

			OrderNode order = model.getOrderMarker(row, isBid);
			if (order == null) {
				orderTooltip.setVisible(false);
				return;
			}
			// Moving within the same order node does not rebuild a tooltip that is already
			// visible.
			boolean sameOrder = lastTooltipOrder == order;
			lastTooltipOrder = order;

			if (sameOrder) {
				if (orderTooltip.isVisible()) return;
			}


			// With account selection on, the displayed account replaces the current one; a
			// currency id is passed only for an account group.
			AccountDescription account = OrderEntryController.getInstance().getCurrentAccountState();

			if (layoutSettings.getPanelSettings().isAccountSelectionEnabled()) {
				boolean paper = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
				account = orderManager.getAccountForRef(layoutSettings.getDisplayAccountRef(paper));
			}
			String currencyType = null;
			if (account instanceof AccountGroup2) 
				currencyType = account.getId();
			OrderTooltip tt = new OrderTooltip(order.getPrice(), currencyType, tooltipStyle);
			tt.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
			orderTooltip.setContent(tt);
			try {
				Point p = getLocationOnScreen();
				orderTooltip.showAt(p.x + e.getX() + 5, p.y + e.getY() + 5);
			}
			catch (Throwable t) {
				ErrorReporter.report(t, this.getClass(), "show tooltip");
			}
			cancelTooltip.setVisible(false);
		}
		else {

			// Off the order columns the previews close; the cancel preview closes only on a
			// vertical move.
			if (dragHandler.isVerticalMove()) {
				cancelTooltip.setVisible(false);
			}
			orderTooltip.setVisible(false);
			replaceTooltip.setVisible(false);
			hoverHandler.dismiss();

		}
	}


	/**
	 * While a popup is open, depth stays paused so the menu's rows do not move.
	 */
	final void onMouseLeft(MouseEvent e) {
		orderTooltip.setVisible(false);

		if (popupShowing) return;
		model.resumeDepth();
		if (model.isFrozen()) model.setFrozen(false);
		hoverHandler.dismiss();
	}


	/**
	 * Restores live depth and the default cursor when the pointer leaves, but only with trading on
	 * and a contract set.
	 */
	final void onMouseExited(MouseEvent e) {
		if (!Entitlements.isTradingEnabled()) return;
		if (contract == null) return;
		model.resumeDepth();
		model.setFrozen(false);
		if (getCursor().getType() == Cursor.HAND_CURSOR) {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * With trading on, the order popup shows with its three commands disabled and the contract as
	 * its value; otherwise the plain context menu is used.
	 */
	protected void showContextPopup(Component parent, int x, int y) {
		if (Entitlements.isTradingEnabled()) {
			buildPopupMenu();
			if (domPopup != null) {
				popupItems.setValue(contract);
				popupItems.setCommandEnabled("Place Buy Order", false);
				popupItems.setCommandEnabled("Place Sell Order", false);
				popupItems.setCommandEnabled("Show Details", false);
				domPopup.trimSelectedPath();
			}
			showPopup(parent, x, y);
		}
		else {
			showContextMenu(parent, x, y);
		}
	}

	/**
	 * The buy and sell commands reuse clickedPrice and marketPosition from the last click; Show
	 * Details acts only on an active selected order.
	 */
	void handleMenuCommand(String command) {
		if (command.equals("Place Buy Order")) {
			OrderRequest orq = new OrderRequest(contract);
			if (layoutSettings.getPanelSettings().isAccountSelectionEnabled()) {
				boolean paper = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
				orq.setOrderFrom(layoutSettings.getAccountRef(paper));
			}
			AccountDescription target = OrderEntrySettings.getInstance().resolveDefaultAccount(orq);
			MessageView ref = target != null ? target.getDescriptor() : null;
			MultiLegOrder ticket = buildOrder(target, marketPosition, Side.BUY, contract, clickedPrice);
			if (ticket != null) {
				placeOrder(target, ticket, new OrderEvent(ref, "DoM -> " + command, "user action", "Depth Of Market"));
			}
		}
		else if (command.equals("Place Sell Order")) {
			OrderRequest orq = new OrderRequest(contract);
			if (layoutSettings.getPanelSettings().isAccountSelectionEnabled()) {
				boolean paper = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
				orq.setOrderFrom(layoutSettings.getAccountRef(paper));
			}
			AccountDescription target = OrderEntrySettings.getInstance().resolveDefaultAccount(orq);
			MessageView ref = target != null ? target.getDescriptor() : null;
			MultiLegOrder ticket = buildOrder(target, marketPosition, Side.SELL, contract, clickedPrice);
			if (ticket != null) {
				placeOrder(target, ticket, new OrderEvent(ref, "DoM -> " + command, "user action", "Depth Of Market"));
			}
		}
		else if (command.equals("Show Details") && selectedOrder != null && selectedOrder.isActive()) {
			showOrderTooltip(selectedOrder);
		}
	}

	/**
	 * Same quantity rule as placeOrderAtPrice, except that cell-size mode reads the size under the
	 * mouse from the mouse listener.
	 */
	private MultiLegOrder buildOrder(AccountDescription account, StopTrigger position, Side side, Contract target, double price) {
		long size = 0L;
		if (quantityMode.isQuantityOverridden()) {
			if (quantityMode.usesCellSizeQuantity()) {
				size = getSizeUnderMouse();
			}
			else {
				size = quantityMode.getQuantity();
				quantityMode.clearOverride();
			}
		}
		MultiLegOrder ticket;
		if (size > 0L) {
			ticket = OrderEntryFactory.buildOrder(account, position, side, (int) size, target, price);
		}
		else {
			ticket = OrderEntryFactory.buildOrder(account, position, side, target, price);
		}
		applyPriceSource(ticket);
		return ticket;
	}

	public long getSizeUnderMouse() {
		return configKey.getSizeUnderMouse();
	}

	/**
	 * Skips a ticket the duplicate checker flags while that setting is on. The Place Order setting
	 * chooses no preview, preview, or custom for any other value, and a refresh is scheduled after
	 * sending.
	 */
	private void placeOrder(AccountDescription account, MultiLegOrder ticket, OrderEvent event) {
		if (ticket == null) return;
		if (settings.isFlagEnabled("Prevent Duplicate Orders") && duplicateOrderGuard.isDuplicate(ticket)) {
			EventReporter.report("Place order from DOM", this.getClass(),
			                     "Skipped order placement: duplicate of ticket [" + ticket.toString()
			                     + "] detected within 1 second interval.");
			return;
		}
		CompletionHandler callback = new CompletionHandler(this, ticket);
		String placeMode = (String) settings.getProperties().getProperty("Place Order").getValue();
		if (placeMode.equals("Enter the order immediately")) {
			Action2 action = OrderActionFactory.createAction(PreviewMode.NO_PREVIEW, account, ticket, null, event);
			orderManager.getSession().execute(action, callback);
		}
		else if (placeMode.equals("Preview the order")) {
			Action2 action = OrderActionFactory.createAction(PreviewMode.PREVIEW, account, ticket, null, event);
			orderManager.getSession().execute(action, callback);
		}
		else {
			Action2 action = OrderActionFactory.createAction(PreviewMode.CUSTOM, account, ticket, null, event);
			orderManager.getSession().execute(action, callback);
		}
		model.getRefreshTimer().scheduleRefresh();
	}

	/**
	 * Runs on the event thread, rescheduling itself if needed. After confirmation it sends server
	 * iceberg orders when the account's adapter supports them natively, otherwise client iceberg
	 * orders when the client side is enabled. If only the server side is enabled, it warns
	 * instead; with neither enabled, it sends nothing.
	 */
	void showScaleInIcebergDialog(final Side side, final double clickedPrice) {
		try {
			if (SwingUtils.isOnEventThread()) {
				final ScaleInSettings cache = orderCache;
				AccountDescription targetAccount = null;

				if (layoutSettings.getPanelSettings().isAccountSelectionEnabled()) {
					boolean paper = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
					targetAccount = orderManager.getAccountForRef(layoutSettings.getAccountRef(paper));
				}
				Market market = Market.DEFAULT;
				KeyHandler selectSymbol = this.selectSymbol;
				if (selectSymbol != null) market = selectSymbol.getMarket();

				ScaleInIcebergDialog dialog = new ScaleInIcebergDialog(targetAccount, contract, side, clickedPrice, market, cache);
				dialog.show(panel, true);
				if (dialog.isConfirmed()) {
					AccountDescription account = dialog.getAccount();
                    
                    boolean isOk = isClientIcebergEnabled();
					boolean isServerOk = isServerIcebergEnabled();

					boolean isICebergSupported = false;
					if (isServerOk) {
						//determine if iceberg feature is native
                        AdapterFeatures caps = orderManager.getAccountRecord(account);
                        if (caps != null && caps.supports(OrderFeature.ICEBERG, OrderOrigin.SERVER)) {
							isICebergSupported = true;
						}
					}

					if (isICebergSupported) {
						ObjectList orderSendRequest = dialog.createServerOrders();
						new ScaleInIceberg(panel, account, orderSendRequest.getView()).placeScaleInOrders();
						orderSendRequest.release();
					}
					else if (isOk) {
						ObjectList orderSendRequest = dialog.createClientOrders();
						new IcebergScaleInPlacer(panel, account, orderSendRequest.getView()).placeOrders();
						orderSendRequest.release();
					}
					else if (isServerOk && !isICebergSupported && !isOk) {
						String message = "The adapter for account " + account + " does not allow server side iceberg orders." +
								" Please enable client side contingencies and try again.";
						MessageWindow messageWindow = new MessageWindow(message, MessageWindow.warningLevel);
						messageWindow.buildContent(this, true);
						messageWindow.destroy();
					}
				}
				dialog.destroy();
			}
			else {
				SwingUtils.invokeNowOrLater(new ScaleInIcebergTask(this, side, clickedPrice));
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "DOM - Failed to show scale in iceberg dialog");
		}
	}


	/**
	 * Client icebergs need scale-in permission, the client iceberg entitlement when the iceberg
	 * type is scaled, and contingent orders enabled; any exception yields false.
	 */
	private boolean isClientIcebergEnabled() {
		try {
			if (!Entitlements.isScaleInAllowed()) return false;
			if (OrderType.isScaled(OrderType.ICEBERG)) {
				if (!Entitlements.isClientIcebergAllowed()) return false;
			}
			if (Boolean.valueOf((Boolean) OrderEntrySettings.getInstance().getValue("Enable contingent orders")).booleanValue())
				return true;
			return false;
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "DOM - exception testing for client side iceberg enablements");
			return false;
		}
	}

	/**
	 * Server icebergs need scale-in permission and hidden-quantity placement enabled; any
	 * exception yields false.
	 */
	private boolean isServerIcebergEnabled() {
		try {
			if (!Entitlements.isScaleInAllowed()) return false;
			if (Boolean.valueOf((Boolean) OrderEntrySettings.getInstance().getValue("Enable Hidden Quantity Order Placement")).booleanValue()) {
				return true;
			}
			return false;
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "DOM - exception testing for server side iceberg enablements");
			return false;
		}
	}


	/**
	 * Runs on the event thread, rescheduling itself if needed; a confirmed dialog's limit tickets
	 * are placed for the account chosen in the dialog.
	 */
	void showScaleInLimitDialog(final Side side, final double clickedPrice) {
		try {
			if (SwingUtils.isOnEventThread()) {
				final ScaleInSettings cache = orderCache;
				AccountDescription targetAccount = null;
				if (layoutSettings.getPanelSettings().isAccountSelectionEnabled()) {
					boolean paper = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
					targetAccount = orderManager.getAccountForRef(layoutSettings.getAccountRef(paper));
				}
				Market market = Market.DEFAULT;
				KeyHandler selectSymbol = this.selectSymbol;
				if (selectSymbol != null) market = selectSymbol.getMarket();

				ScaleInLimitDialog dialog = new ScaleInLimitDialog(targetAccount, contract, side, clickedPrice, market, cache);
				dialog.show(panel, true);
				if (dialog.isConfirmed()) {
					AccountDescription account = dialog.getSelectedAccount();
					ObjectList orderSendRequest = dialog.getLimitTickets();
					new ScaleInOrderPlacer(panel, account, orderSendRequest.getView()).placeOrders();
					orderSendRequest.release();
				}
				dialog.destroy();
			}
			else {
				SwingUtils.invokeNowOrLater(new ScaleInLimitTask(this, side, clickedPrice));
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "DOM - Failed to show scale in limit dialog");
		}
	}


	/**
	 * Reports the model's frozen state.
	 */
	public boolean isLoaded() {
		return model.isFrozen();
	}

	/**
	 * Resets only an active drag: it hides the replace preview, clears the stored cell of the
	 * pressed order and schedules a repaint.
	 */
	final void cancelDrag() {
		try {
			if (dragHandler != null && dragHandler.getOrder() != null) {
				dragHandler.reset();
				replaceTooltip.setVisible(false);
				pendingOrder.setPosition((Point) null);
				pendingOrder = null;

				model.getRefreshTimer().scheduleRefresh();
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass());
		}
	}

	public void setDisplayListener(ViewListener v) {
		model.addListener(v);
	}

	/**
	 * A confirmed price alarm is marked as sent and then stored; with no normalizable contract
	 * nothing opens.
	 */
	final void showAddAlarmDialog() {
		Contract c = ContractFactory.getInstance().normalize(contract);
		if (c != null) {
			AlarmDialog dialog = new AlarmDialog(AlarmType.PRICE_ALARM);
			dialog.applyChanges(c);
			dialog.showAtComponent(this, true);
			if (dialog.isAccepted()) {
				EmailNotification alarm = dialog.getAlarm();
				alarm.setSent(true);
				alarmManager.storeAlarm(alarm);
			}
			dialog.dispose();
		}
	}

	// true when the column's header is listed among the displayed columns
	private boolean isDisplayedColumn(String id) {
		// Matches the id against the localized header names in the displayed-columns list; askPL
		// and bidPL share one entry, and unknown ids give false.
		if (id.equals("ask")) {
			if (layoutSettings.getDisplayedColumns().indexOf(Messages.getMessage("TableHeaders", "id_ask")) > -1) {
				return true;
			}
			return false;
		}
		if (id.equals("bid")) {
			if (layoutSettings.getDisplayedColumns().indexOf(Messages.getMessage("TableHeaders", "id_bid")) > -1) {
				return true;
			}
			return false;
		}
		if (id.equals("askSize")) {
			if (layoutSettings.getDisplayedColumns().indexOf(Messages.getMessage("TableHeaders", "id_ask_size")) > -1) {
				return true;
			}
			return false;
		}
		if (id.equals("bidSize")) {
			if (layoutSettings.getDisplayedColumns().indexOf(Messages.getMessage("TableHeaders", "id_bid_size")) > -1) {
				return true;
			}
			return false;
		}
		if (id.equals("cumulativeAsk")) {
			if (layoutSettings.getDisplayedColumns().indexOf(Messages.getMessage("TableHeaders", "id_cumulative_ask")) > -1) {
				return true;
			}
			return false;
		}
		if (id.equals("cumulativeBid")) {
			if (layoutSettings.getDisplayedColumns().indexOf(Messages.getMessage("TableHeaders", "id_cumulative_bid")) > -1) {
				return true;
			}
			return false;
		}
		if (!id.equals("askPL") && !id.equals("bidPL")) {
			return false;
		}
		if (layoutSettings.getDisplayedColumns().indexOf(Messages.getMessage("TableHeaders", "id_offset_pl")) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * After dispose the settings are null, so the cancel button is hidden and the font size is
	 * left as is.
	 */
	public void refreshHeaders() {
		try {
			boolean showCancel = false;
			if (settings != null) {
				showCancel = settings.isFlagEnabled("Show Cancel Button in Orders Column");
				headerRenderer.setFontSize(settings.getFontSize());
			}
			headerRenderer.setCancelButtonVisible(showCancel);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "DoMTable - update header width");
		}
	}

	private StateSyncHandler sharedKey;

	FillGapsToggle contentScale;
	private FocusRefreshListener systemKey;

	@Override
	public void onLoad(MarketDepthPreferences preferences) {
		applyFontSize();
        applyTooltipSettings();
        refreshHeaders();
    }

	/**
	 * Rescales each non-order column by the ratio of the new font size to the last one; a width of
	 * 80 going from size 10 to 12 becomes round(80 × 1.2) = 96. The row height is the font height
	 * plus 5, plus the insets added in setRowHeight.
	 */
	private void applyFontSize() {
		int action = settings.getFontSize();
		if (lastFontSize < 0) lastFontSize = action;
		try {
			Font primary = FontUtils.getEffectiveFont(settings.getFontSettings());
			Font heading = FontFactory.deriveFontByStyle(primary, FontStyle.STYLE_PLAIN);

			setCellFont(primary);
			setRowHeight(getFontMetrics(primary).getHeight() + 5);
			this.getTableHeader().setFont(heading);

			TableColumnModel columnModel = getColumnModel();
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				TableColumn col = columnModel.getColumn(i);
				String columnId = (String) col.getHeaderValue();
				if (columnId.equals("askOrders") || columnId.equals("bidOrders")) {
					continue;
				}
				int updatedWidth = (int) Math.round(col.getWidth() * ((double) action / lastFontSize));
				col.setPreferredWidth(updatedWidth);
				col.setWidth(updatedWidth);
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "font size updated");
		}
		lastFontSize = action;
		headerRenderer.setFontSize(action);
	}

	@Override
	public void setRowHeight(int rowHeight) {
		int insets = 0;
		if (settings != null) {
			insets = settings.getRowInsets();
		}
		super.setRowHeight(rowHeight + insets);
	}

	@Override
	public void onLoadField(MarketDepthPreferences p, String field) {
		if (field.equals("font size")) {
			applyFontSize();
		}
		else if (field.equals("table grid color")) {
			setGridColor(p.getColor(field));
		}

                applyTooltipSettings();
                refreshHeaders();
	}

    /**
     * Turns the order tooltip on or off and copies the tooltip box and text colours into the
     * shared tooltip style.
     */
    private void applyTooltipSettings() {
        DomSettings settings = this.settings;
        if (settings == null) return;
		boolean flag = settings.isFlagEnabled("enable order tooltip");
        orderTooltip.setPopupAllowed(flag);
        PropertyContainer container = tooltipStyle.getSettings();
        container.getProperty("Tooltip BG").setValue(settings.getColor("tooltip box color"));
        container.getProperty("Tooltip FG").setValue(settings.getColor("tooltip text color"));
	}

	/**
	 * Opens a modal order details panel for the node's orders; an empty node shows nothing.
	 */
	private void showOrderTooltip(OrderNode orderNode) {
		if (orderNode == null) return;
		ObjectListView orders = orderNode.getPrice();
		if (orders.size() == 0) return;

		new OrderDetailsPanel(orders).show(CVSApplication.getInstance().getActiveWindow2(), true);

	}

	@Override
	public char getChar(int row, int column) {
		char c = ' ';
		if (model != null) {
			QuoteModel quote = model.getHighLow();
			if (quote != null) {
				c = quote.getFormatChar();
			}
		}
		return c;
	}

	@Override
	public boolean isOccupied(int row, int column) {
		if (model == null) {
			return false;
		}
		if (row >= 0 && column >= 0 && row < model.getRowCount() && column < model.getColumnCount()) {
			boolean marked = false;
			String columnName = model.getColumnName(column);
			QuoteModel quote = model.getHighLow();
			if (quote != null && columnName != null) {
				double price = Double.NaN;
				if (columnName.equals("ask")) {
					price = model.getAskPrice(row);
				}
				else if (columnName.equals("bid")) {
					price = model.getBidPrice(row);
				}
				marked = quote.isNumber(price);
			}
			return marked;
		}
		return false;
	}

	@Override
	public Contract getCell(int row, int column) {
		if (model != null) {
			QuoteModel quote = model.getHighLow();
			if (quote != null) {
				return quote.getUnderlying();
			}
		}
		return null;
	}

	/**
	 * Only the styler receives the font; the table's own font is not changed here.
	 */
	public void setCellFont(Font font) {
		if (fontUpdater != null) {
			fontUpdater.setBaseFont(font);
		}
	}

}
