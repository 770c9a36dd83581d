/*
 * Builds and runs a Swing panel that shows orders and positions from an OpmModel in a grouped
 * table. Around the table sit a foldable top area (optional give-up group controls, filter bar,
 * toolbar, view-account selector, volatility radio buttons) and a bottom strip of profit/loss
 * totals and per-tick-offset deviation cells. The constructor creates the components and the
 * model, lays them out, attaches listeners and resets the model, and destroy detaches and releases
 * the same pieces. Stored settings reach the view through applySettings on the event thread, and
 * saveSettings writes the fold state, filter and column order back. The view account flows from
 * refreshAccountView through updateOverrideAccount and ensureOverrideAccount, which refill the
 * account combo and queue an OverrideRefreshTask, while riskMonitorRegistered and
 * forceOverrideAccount switch between regular, risk and single-account behaviour.
 */
package CVS.positions.monitor;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CollapsiblePanel2;
import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.volatility.TickOffset;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Currencies;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.i18n.Messages;
import CVS.print.PageRenderer;
import CVS.print.Printer;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.themes.ModuleConfig;
import CVS.r.order.MessageView;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.FeedSource;
import CVS.order.OrderStatus;
import CVS.order.SelectionScope;
import CVS.order.TradingMode;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.AccountType;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.CurrencyLabel;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.NetPositionRegistry;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry3.HeaderPanel;
import CVS.orderentry3.InstrumentType;
import CVS.q.u.H.listener.Result;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderAction;
import CVS.order.entry2.OrderActionGroup;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.favorites.widgets.FavoriteAccountsBox;
import CVS.positions.PositionMonitor;
import CVS.order.columns.OpmPrintable;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.OrderSnapshot;
import CVS.order.columns.TableColumn2;
import CVS.orders.excel.OrderExportDialog;
import CVS.orders.excel.PlaceOrdersFromExcelPanel;
import CVS.q.u.v.bws.GroupControlsPanel;
import CVS.q.u.v.opm.DisplayMode;
import CVS.q.u.v.opm.OperationsListener;
import CVS.q.u.v.opm.OpmModel;
import CVS.q.u.v.opm.OrderPositionManager;
import CVS.q.u.v.opm.WorkItemNotifier;
import CVS.opm.estimations.EstimationExporter;
import CVS.opm.estimations.EstimationFileChooser;
import CVS.opm.estimations.EstimationTooltipController;
import CVS.opm.estimations.EstimationsAutosave;
import CVS.opm.estimations.EstimationsManager;
import CVS.opm.mmtooltip.MarkToMarketManager;
import CVS.opm.mmtooltip.MarkToMarketTooltip;
import CVS.orders.popup.ProfitLossTooltip;
import CVS.colors.ColorSettings;
import CVS.colors.OpmPropertiesPanel;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.deviations.table.CareGroup;
import CVS.deviations.table.CareRow;
import CVS.deviations.table.TreeLayout;
import CVS.deviations.table.OrderItem;
import CVS.deviations.table.OrderTable;
import CVS.deviations.table.OrderTableModel;
import CVS.deviations.table.OrdersGroup;
import CVS.deviations.table.PositionGroup;
import CVS.deviations.table.PositionItem;
import CVS.deviations.table.ScrollableOrderTable;
import CVS.deviations.table.TradesSummaryModel;
import CVS.deviations.table.TreeNode2;
import CVS.openpositions.OpenPositionsManager;
import CVS.trades.recap2.TradesRecapContext;
import CVS.trades.recap2.TradesRecapDisplayer;
import CVS.trades.recap2.TradesRecapContext2;
import CVS.clearing.firms.GiveUpManager;
import CVS.opm.tradesummary.Refreshable2;
import CVS.opm.tradesummary.TradeContext;
import CVS.opm.tradesummary.TradesSummaryDisplayer;
import CVS.util.ContextRegistry;
import CVS.util.FileUtils2;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.Sorter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.G.condition.FilterManager;
import app.filter.dialog.FilterTableHeader;
import CVS.G.condition.ui.FilterBar;
import CVS.workspace.ColorRole;
import CVS.workspace.AbstractContentPane;
import CVS.contentpanes.positions.monitor.OrdersPositionsFrame;
import CVS.workspace.UndoManager;
import CVS.workspace.WorkspaceFrame;
import load.descriptors.AccountLoadDescriptor;
import load.descriptors.ArmMode;
import load.descriptors.Descriptor;
import CVS.M.linked.LinkedGroup;
import CVS.M.undo.StringKeyUndoAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

/**
 * The pane registers itself as a listener with the inner order table (addListener), with the
 * model's orders and with PriceConverter's shared state. destroy removes the orders and
 * price-state registrations and resets the table.
 */
public class OpmContentPane extends ComponentPanel implements PriceModeListener, RecordListener, TradesRecapContext, Refreshable2, ReportActionsView, OperationsListener
{
	/**
	 * Default colours, copied into the instance colour fields in createComponents. Cells showing a
	 * profit/loss above zero use the green, below zero the red, and zero or NaN the black.
	 */
	private static final Color POSITIVE_COLOR = Color.GREEN.darker().darker();
	private static final Color NEGATIVE_COLOR = Color.RED;
	private static final Color NEUTRAL_COLOR = Color.BLACK;

	/**For give-up groups*/
	private GroupControlsPanel		giveUpPanel;
	/**
	 * Overwritten by the constructor argument. It decides whether giveUpPanel is created, whether
	 * the account change observer is registered, which menu mode the context menu uses, and
	 * whether adjustOverridePanel does anything.
	 */
	private boolean					giveUpEnabled = true;
	/**
	 * Wrapper around the OrderTable. The shared mouse handler is attached both to the wrapper and
	 * to its inner table, and the wrapper becomes the content pane of rootPane.
	 */
	ScrollableOrderTable				table;
	/**
	 * Holds the table as its content pane, so the wait and loading panels can be laid over it as
	 * glass panes without touching the table.
	 */
	private JRootPane				rootPane;
	private JPanel					loadingPanel;
	private JPanel					waitPanel;
	/**
	 * Created in createComponents as an OpmModel. printView, showWhatIf and the estimator getters
	 * cast it back to OpmModel.
	 */
	OrderPositionManager model;
	OrdersAndPositionsMonitorSettings settings;
	private OrdersPositionsFrame	frame;
	private String						frameName;
	private String						titleSuffix;
	/**
	 * Wraps topContainer. Its folded state is persisted under "Is Top Panel Folded", and its
	 * height is recomputed from topContainer whenever fonts or the override panel placement
	 * change.
	 */
	private CollapsiblePanel2		foldablePanel;
	private JPanel					topContainer;
	/**
	 * Shared by every add to topContainer. applySettings switches it to fill NONE and weight 0
	 * before adding the deviation container, and those values stay set for later adds.
	 */
	private GridBagConstraints		topConstraints;
	private JPanel					topContent;
	private GridBagConstraints		topContentConstraints;
	private JPanel					bottomPanel;
	private JPanel					summaryPanel;
	private JPanel					deviationPanel;
	/**
	 * Nine DeviationHeader cells for MINUS_1 to MINUS_9, in that order. findDeviationCell finds a
	 * cell by comparing each header's model with a TickOffset by identity.
	 */
	ObjectList					minusDeviations;
	/**
	 * Centre cell of the deviation strip. It is a plain HeaderPanel, so findDeviationCell never
	 * returns it, and updateSummaryValues relabels it as "Current P/L" or "Current delta".
	 */
	HeaderPanel					currentDelta;
	ObjectList					plusDeviations;
	/**
	 * Last cell of the deviation strip, filled with the worst-case value of the current deviation
	 * mode.
	 */
	HeaderPanel					worstCaseLoss;
	/**
	 * Instance copies of the colour constants, read whenever a profit/loss cell is coloured.
	 */
	private Color                   positiveColor;
	private Color                   negativeColor;
	private Color                   neutralColor;
	
	/**
	 * Holds a vertical separator and the volatility radio panel. applySettings adds it to
	 * topContainer only while standard deviations are shown.
	 */
	private JPanel					deviationContainer;
	
	/**
	 * The three buttons share volatilityListener and one RadioGroup. applySettings selects one of
	 * them from the "Volatility modifier" setting.
	 */
	private RadioButton volatilityUp;
	private RadioButton volatilityUnchanged;
	private RadioButton volatilityDown;
	private RadioGroup volatilityGroup;
	
	/**
	 * Filter bar bound to the trades filter manager. copyToClipboard passes its text to the
	 * copier.
	 */
	FilterBar		filterField;

	/**
	 * Deviation display-mode menu, built once by initAggregatePopup with one check item per
	 * DisplayMode.
	 */
	JPopupMenu						popupMenu;
	/**
	 * Order context menu, built once by initMenuBuilder and refilled from menuModel on each
	 * showContextMenu call.
	 */
	OrderEntryPopupMenu						menuPopup;
	private DefaultMenuModel				menuModel;
	/**
	 * One listener instance shared by the table, its inner table, all deviation cells and most
	 * summary labels. destroy removes it from each of these.
	 */
	private ViewMouseHandler		mouseHandler;
	
	/**
	 * Action handler given to menuPopup in initMenuBuilder.
	 */
	private AncestorWatcher popupListener;


	/**
	 * Summary labels filled by updateSummaryValues. applySettings shows or hides some of them
	 * according to settings.
	 */
	CurrencyLabel									futuresProfitLabel;
	CurrencyLabel									optionsProfitLabel;
	CurrencyLabel									stocksProfitLabel;
	HeaderPanel						orderBuysSellsLabel;
	HeaderPanel						totalBuysSellsLabel;
	CurrencyLabel									netProfitLabel;

	/**
	 * Tracks the inner table's selection. showContextMenu reads its selected rows, and
	 * reportActions is built over it.
	 */
	private SelectionMonitor				selectionModel;
	private TooltipManager		contractTooltip;
	private BidAskTooltipController		bidAskTooltip;
	private EstimationTooltipController	estimatedPriceTooltip;
	private MarkToMarketTooltip			mmPriceTooltip;
	private ProfitLossTooltip			profitLossTooltip;
	
	private JLabel						viewAccountLabel;
	/**
	 * Favourites filter over the override combo. It exists only while override is enabled outside
	 * risk mode and without a forced account; createOverrideFilter and releaseOverrideFilter keep
	 * it single.
	 */
	private FavoriteAccountsBox			overrideAccountFilter;
	private AccountsComboBox			overrideAccountCombo;
	private AccountSelectionListener	overrideAccountListener;
	/**
	 * Holds the "View account" label and the override combo. It lives either in the toolbar layout
	 * panel or inside overrideWestPanel below the toolbar.
	 */
	private JPanel					overrideAccountPanel;
	/**
	 * BorderLayout holder used when the override panel does not fit in the toolbar row;
	 * adjustOverridePanel moves the panel into its WEST slot.
	 */
	private JPanel overrideWestPanel;
	/**
	 * True while overrideAccountPanel sits in the toolbar layout panel and false while it sits in
	 * overrideWestPanel. Only adjustOverridePanel and layoutTopPanel change it.
	 */
	private boolean overridePanelAtTop = true;
	
	/**
	 * Cleared by ensureOverrideAccount while it refills the combo and set again at the end.
	 * updateOverrideAccount writes a user's selection to settings only while it is true, so
	 * programmatic refills do not overwrite stored accounts.
	 */
	private boolean					overrideInitialized	= false;
	/**
	 * Set by onRiskRegistrationChanged when any linked group's master frame has type "Account Risk
	 * Monitor". Many branches treat it like an enabled override setting.
	 */
	private boolean riskMonitorRegistered = false;
	
	/**when this is set, the override account selection is not displayed and the forced override account filter value is used
	 *  for regular trading/viewing  - this case is used when opening an ARM single account OPM*/
	private volatile boolean forceOverrideAccount = false;
	
	/**
	 * Created in the constructor over the quotes and the bid/ask estimator; setAutosave toggles
	 * it.
	 */
	private EstimationsAutosave			estimationAutosave;
	/**
	 * Registered only when give-up is disabled, on the quotes' OrderEntryAPI and on the
	 * OrderEntryController singleton.
	 */
	private OrderEventObserver				accountChangeListener;
	
	/**
	 * Four fixed decimals for delta values, e.g. 0.5 prints as "0.5000" and 1.23456 as "1.2346".
	 */
	private DecimalFormat			decimalFormat		= new DecimalFormat("0.0000");

	/**
	 * Attached both to the GiveUpManager setting "Enable Give-up orders" and to the settings'
	 * property changes. destroy detaches it from both.
	 */
	private GiveUpSettingListener	giveUpListener;														// this is a group give-up bound setting

	/**Trade summary results display*/
	private TradesSummaryDisplayer	tradesSummaryView;
	/**Trade recap results display*/
	private TradesRecapDisplayer	tradesRecapView;
	/**
	 * Decides whether the trades summary and recap actions are offered. showContextMenu,
	 * showTradesSummaryFor and showTradesRecap check isEnabled.
	 */
	private ReportActionsController			reportActions;
	/**Deferred processing task*/
	private ReloadScheduler			deferredRunner;
	/**Open positions display*/
	private OpenPositionsManager openPositionsDialog;
	/**
	 * Released and cleared in destroy like the other report dialogs.
	 */
	private WhatIfDialogController whatIfDialog;

	/**
	 * Starts as FORE. refresh and onRefresh consider the display controller's sleep state only
	 * when this is not FORE.
	 */
	private ColorRole				displayMode;
	/**
	 * Built in the constructor with the frame name and model. Its forced wakeup is started by
	 * refresh and onRefresh and stopped in onDataLoaded.
	 */
	private SleepController			displayController;
	
	/**
	 * Built over accountMonitor and the settings; destroy releases it.
	 */
	private CurrencyChangeController currencyController;
	/**
	 * updateOverrideAccount and applySettings keep it set to the currently selected view account.
	 */
	private AccountMonitor accountMonitor;
	/**
	 * Bold variant of the last font applied by applyFontSize, used for summary labels, deviation
	 * cells and volatility buttons.
	 */
	private Font boldFont;
	
	/**
	 * Built over the inner table and the model. getTableController returns its filter table
	 * header, which applySettings refreshes and applyFontSize re-fonts.
	 */
	private DeviationTablePanel tableController;
	/**
	 * Created last in createComponents, because layoutTopPanel places the override panel into its
	 * layout panel.
	 */
	FilterToolbar toolbar;
	/**
	 * Shared by the three volatility buttons and handed to the toolbar, so both report volatility
	 * selections through the same handler.
	 */
	private CommandHandler volatilityListener;
	
/*
 * the standard constructor creates the frame and all its components
 */
	public OpmContentPane(AbstractContentPane pane, OrdersAndPositionsMonitorSettings settings, boolean giveUpEnabled)
	{
		// Components must exist before they are laid out, and createComponents also creates the
		// model, so the display controller and everything else that takes the model comes after
		// both calls. refreshAccountView runs before the first model reset(), so the account
		// monitor and override combo are set up when data first loads.
		super();
		// set the frame settings
		this.frameName = pane.getSettings().getName();
		// Settings are stored before createComponents, which reads columns, font settings and
		// listeners from them.
		this.settings = settings;
		// The assert runs only with assertions enabled. Without them, a pane of another type fails
		// at the cast below with a ClassCastException.
		assert (pane instanceof OrdersPositionsFrame);
		this.frame = (OrdersPositionsFrame) pane;
		this.giveUpEnabled = giveUpEnabled;

		// Set before the display controller exists, because the controller receives it through
		// setGround right after construction.
		this.displayMode = ColorRole.FORE;

		createComponents();
		layoutComponents();

		// The controller takes the model, so it can only be built after createComponents has
		// created it.
		this.displayController = new SleepController(pane.getSettings().getName(), model);
		this.displayController.setGround(displayMode);
		
		this.accountMonitor = new AccountMonitor();
		this.currencyController = new CurrencyChangeController(accountMonitor, settings);
		
		// Without give-up, one observer listens on both the quotes data model's OrderEntryAPI and
		// the controller singleton. Either may be missing, hence the null checks; destroy removes
		// the observer from OrderEntryAPI.getInstance() and the controller.
		if (!this.giveUpEnabled)
		{
			this.accountChangeListener = new OrderEventObserver(this);
			OrderEntryAPI oea = model.getQuotes().getDataModel();
			if (oea != null)
			{
				oea.addListener(this.accountChangeListener);
			}
			OrderEntryController hoec = OrderEntryController.getInstance();
			if (hoec != null)
			{
				hoec.addListener(this.accountChangeListener);
			}
			
			// Fills the override combo and sets the account monitor before the first model reset
			// below.
			refreshAccountView(false);
		}
		
		model.reset();
		
		// Both are created after the first reset. The autosave uses the same estimator the
		// tooltips received, and the scheduler is built over the model's orders.
		this.estimationAutosave = new EstimationsAutosave(model.getQuotes(), getBidAskEstimator());
		this.deferredRunner = new ReloadScheduler(model.getOrders());
		// From here on, price display mode changes reach modeChanged, which rebuilds the rows.
		// destroy removes this registration first.
		PriceConverter.getState().addListener(this);
	}

	/**
	 * Tears down in roughly reverse order of construction: global listeners, the scheduler and
	 * dialogs first, then controllers, the model, table listeners, tooltips, the override combo
	 * and finally the header cells. Fields that are nulled here are not usable after destroy.
	 */
	@Override
	public void destroy()
	{
		PriceConverter.getState().removeListener(this);

		// The scheduler was built over model.getOrders(), so it is released while the model still
		// exists.
		deferredRunner.release();

		if (model != null)
		{
			model.getOrders().removeListener(this);
		}
		
		// Each dialog is released once and the field cleared, so a second destroy skips them.
		if (tradesSummaryView != null)
		{
			tradesSummaryView.release();
			tradesSummaryView = null;
		}
		if (tradesRecapView != null)
		{
			tradesRecapView.release();
			tradesRecapView = null;
		}
		if (openPositionsDialog != null)
		{
			openPositionsDialog.release();
			openPositionsDialog = null;
		}
		if (whatIfDialog != null)
		{
			whatIfDialog.release();
			whatIfDialog = null;
		}
		
		// giveUpPanel exists only when give-up is enabled, so it is unregistered under the same
		// flag.
		if (giveUpEnabled)
		{
			giveUpPanel.unregister();
		}
		
		// These five are created unconditionally by the constructor and createComponents, so they
		// are released without null checks.
		reportActions.release();
		selectionModel.release();
		currencyController.release();
		accountMonitor.release();
		estimationAutosave.release();
		displayController.release();
		
		if (model != null)
		{
			model.release();
		}
	
		// The handler was added both to the wrapper and to the inner table, as mouse and
		// mouse-motion listener, so all four registrations are removed.
		table.removeMouseListener(mouseHandler);
		table.getTable().removeMouseListener(mouseHandler);
		
		// Detached with the same key string used by attachSetting in createComponents.
		GiveUpManager.getInstance().detachSetting("Enable Give-up orders", giveUpListener);
		settings.getProperties().removeChangeListener(giveUpListener);
		giveUpListener = null;
		table.removeMouseMotionListener(mouseHandler);
		table.getTable().removeMouseMotionListener(mouseHandler);
		
		// Each tooltip is released only if it was created.
		if (contractTooltip != null)
		{
			contractTooltip.release();
		}
		if (bidAskTooltip != null)
		{
			bidAskTooltip.release();
		}
		if (estimatedPriceTooltip != null)
		{
			estimatedPriceTooltip.release();
		}
		if (mmPriceTooltip != null)
		{
			mmPriceTooltip.release();
		}
		if (profitLossTooltip != null)
		{
			profitLossTooltip.release();
		}
		
		table.reset();

		// The combo listener is removed before the combo is disposed, and both fields are cleared.
		if (overrideAccountCombo != null)
		{
			overrideAccountCombo.removeComboListener(overrideAccountListener);
			
			overrideAccountListener = null;
			overrideAccountCombo.dispose();
			overrideAccountCombo = null;
		}
		// Safe to call with no filter present; it releases only a non-null filter.
		releaseOverrideFilter();
		
		toolbar.dispose();
		OrderEntryAPI oea = OrderEntryAPI.getInstance();
		if (oea != null)
		{
			oea.removeListener(this.accountChangeListener);
		}
		OrderEntryController hoec = OrderEntryController.getInstance();
		if (hoec != null)
		{
			hoec.removeListener(this.accountChangeListener);
		}
		this.accountChangeListener = null;
		// Removes the handler from every deviation cell, matching the loops in createComponents.
		// The lists are released only after these loops, because the loops read them.
		for (int i = 0; i < minusDeviations.size(); i++)
		{
			((DeviationHeader)minusDeviations.get(i)).removeMouseListener(mouseHandler);
		}
		currentDelta.removeMouseListener(mouseHandler);
		for (int i = 0; i < plusDeviations.size(); i++)
		{
			((DeviationHeader)plusDeviations.get(i)).removeMouseListener(mouseHandler);
		}
		worstCaseLoss.removeMouseListener(mouseHandler);
		minusDeviations.release();
		plusDeviations.release();
		titleSuffix = null;
		tableController.release();
		// Marks the panel disposed, so tasks still queued for it do nothing.
		super.destroy();
	}

/*
 * createComponents creates all components for the monitor
 */
	private void createComponents()
	{

		// The mouse handler and popup listener come first, because the header cells and labels
		// created below are wired to the handler.
		this.mouseHandler = new ViewMouseHandler(this, this.frame);
		this.popupListener = new AncestorWatcher(this);
		
		this.deviationPanel = new JPanel();
		this.minusDeviations = new ObjectList();
		// Nine cells per side are created, but layoutComponents shows only three per side;
		// updateAggregateDeviation later picks the count from "deviations_count".
		this.minusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_1d"), TickOffset.MINUS_1));
		this.minusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_2d"), TickOffset.MINUS_2));
		this.minusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_3d"), TickOffset.MINUS_3));
		this.minusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_4d"), TickOffset.MINUS_4));
		this.minusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_5d"), TickOffset.MINUS_5));
		this.minusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_6d"), TickOffset.MINUS_6));
		this.minusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_7d"), TickOffset.MINUS_7));
		this.minusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_8d"), TickOffset.MINUS_8));
		this.minusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_9d"), TickOffset.MINUS_9));
		this.currentDelta = new HeaderPanel(Messages.getMessage("OrderEntry","id_current_delta"));
		this.plusDeviations = new ObjectList();
		this.plusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_1u"), TickOffset.PLUS_1));
		this.plusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_2u"), TickOffset.PLUS_2));
		this.plusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_3u"), TickOffset.PLUS_3));
		this.plusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_4u"), TickOffset.PLUS_4));
		this.plusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_5u"), TickOffset.PLUS_5));
		this.plusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_6u"), TickOffset.PLUS_6));
		this.plusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_7u"), TickOffset.PLUS_7));
		this.plusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_8u"), TickOffset.PLUS_8));
		this.plusDeviations.add(new DeviationHeader(this, Messages.getMessage("TableHeaders", "id_deviation_9u"), TickOffset.PLUS_9));
		this.worstCaseLoss = new HeaderPanel(Messages.getMessage("OrderEntry","id_dev_worst_case_loss"));
		
		// Colours are copied into instance fields; every later colouring reads the fields.
		this.positiveColor = POSITIVE_COLOR;
		this.negativeColor = NEGATIVE_COLOR;
		this.neutralColor = NEUTRAL_COLOR;
		
		this.volatilityListener = new CommandHandler(this);
		
		// The button texts double as the values applySettings compares against "Volatility
		// modifier" (case-insensitively); any other value selects Volatility Down.
		this.volatilityUp = new RadioButton("Volatility Up", "Volatility Up");
		this.volatilityUp.setFont(getFont().deriveFont(Font.BOLD));
		this.volatilityUp.addSelectionListener(this.volatilityListener);
		this.volatilityUnchanged = new RadioButton("Volatility unchanged", "Volatility unchanged");
		this.volatilityUnchanged.setFont(getFont().deriveFont(Font.BOLD));
		this.volatilityUnchanged.addSelectionListener(this.volatilityListener);
		this.volatilityDown = new RadioButton("Volatility Down", "Volatility Down");
		this.volatilityDown.setFont(getFont().deriveFont(Font.BOLD));
		this.volatilityDown.addSelectionListener(this.volatilityListener);
		// One group makes the three buttons mutually exclusive.
		this.volatilityGroup = new RadioGroup();
		this.volatilityGroup.add(this.volatilityUp);
		this.volatilityGroup.add(this.volatilityUnchanged);
		this.volatilityGroup.add(this.volatilityDown);
		
		// All deviation cells and the centre and worst-case cells report clicks to the same
		// handler as the table.
		for (int i = 0; i < minusDeviations.size(); i++)
		{
			((DeviationHeader)minusDeviations.get(i)).addMouseListener(mouseHandler);
		}
		currentDelta.addMouseListener(mouseHandler);
		for (int i = 0; i < plusDeviations.size(); i++)
		{
			((DeviationHeader)plusDeviations.get(i)).addMouseListener(mouseHandler);
		}
		worstCaseLoss.addMouseListener(mouseHandler);
		
		bottomPanel = new JPanel();
		summaryPanel = new JPanel();
		
		// Forex changes only the futures label text; the label and its position stay the same.
		if(FeatureGate.hasForex())
		{
			this.futuresProfitLabel = new CurrencyLabel(Messages.getMessage("OrderEntry","Futures/FX Profit/Loss"));
		}
		else
		{
			this.futuresProfitLabel = new CurrencyLabel(Messages.getMessage("OrderEntry","Futures Profit/Loss"));
		}
		this.optionsProfitLabel = new CurrencyLabel(Messages.getMessage("OrderEntry","Options Profit/Loss"));

		this.stocksProfitLabel = new CurrencyLabel(Messages.getMessage("OrderEntry","Stocks Profit/Loss"));
		this.orderBuysSellsLabel = new HeaderPanel(Messages.getMessage("OrderEntry","Order Buys/Sells"));
		this.totalBuysSellsLabel = new HeaderPanel(Messages.getMessage("OrderEntry","Total Buys/Sells"));
		this.netProfitLabel = new CurrencyLabel(Messages.getMessage("OrderEntry","Net Profit/Loss"));
		// Every summary label except orderBuysSellsLabel gets the shared mouse handler.
		this.futuresProfitLabel.addMouseListener(mouseHandler);
		this.optionsProfitLabel.addMouseListener(mouseHandler);
		this.stocksProfitLabel.addMouseListener(mouseHandler);
		this.totalBuysSellsLabel.addMouseListener(mouseHandler);
		this.netProfitLabel.addMouseListener(mouseHandler);

		// create the model and the monitor table
		OpmModel opmModel = new OpmModel(this);
		opmModel.setName(frameName);
		this.model = opmModel;
		// Columns from the settings are set and a structure change is fired before the table is
		// built on the model.
		model.getUpdates().setColumns(settings.getColumns());
		model.getUpdates().fireTableStructureChanged();

		// Loading and wait panels are prepared once and swapped in as the root pane's glass pane
		// by the glass methods.
		this.loadingPanel = new JPanel();
		AutoSizeLabel loadingLabel = new AutoSizeLabel("Loading data...");
		loadingLabel.setIcon(IconLoader.loadIcon("Preloader 2"));
		loadingLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		loadingLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		this.loadingPanel.add(loadingLabel, new GridBagConstraints());

		this.waitPanel = new JPanel();
		AutoSizeLabel waitLabel = new AutoSizeLabel("Please wait...");
		waitLabel.setIcon(IconLoader.loadIcon("Preloader 2"));
		waitLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		waitLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		this.waitPanel.add(waitLabel, new GridBagConstraints());

		// getTable().addListener(this) makes sort changes of the inner table call onRecord, which
		// stores them in settings.
		table = new ScrollableOrderTable(model);
		table.getTable().addListener(this);
		table.addMouseListener(mouseHandler);
		table.getTable().addMouseListener(mouseHandler);
		
		// The filter header, selection monitor and report actions all work on the inner table;
		// reportActions also reads the model's summaries.
		this.tableController = new DeviationTablePanel(table.getTable(), model);
		this.selectionModel = new SelectionMonitor(table.getTable());
		this.reportActions = new ReportActionsController(this, selectionModel, model.getSummaries());

		viewAccountLabel = new JLabel();
		overrideAccountPanel = new JPanel();
		overrideWestPanel = new JPanel();
		
		// The override combo is created in every case; whether it is seen is decided by
		// overrideAccountPanel's visibility.
		this.overrideAccountCombo = new AccountsComboBox("override view account", true, true);
		this.overrideAccountListener = new AccountSelectionListener(this);
		this.overrideAccountCombo.addComboListener(this.overrideAccountListener);
		
		// The tooltips receive whatever the getters return; each getter returns null if the model
		// is not an OpmModel or the lookup fails.
		EstimationsManager estimator = getBidAskEstimator();
		MarkToMarketManager mmEngine = getMmEngine();
		this.contractTooltip = new TooltipManager(table);
		this.bidAskTooltip = new BidAskTooltipController(table);
		this.estimatedPriceTooltip = new EstimationTooltipController(table, estimator);
		this.mmPriceTooltip = new MarkToMarketTooltip(table, mmEngine);
		this.profitLossTooltip = new ProfitLossTooltip(table, settings);
		
		table.getTable().addMouseMotionListener(mouseHandler);
		table.addMouseMotionListener(mouseHandler);

		// The panel height is computed here from an empty topContainer; applySettings and
		// applyFontSize recompute it after the content is in place.
		this.topContainer = new JPanel();
		this.topContent = new JPanel();
		this.foldablePanel = new CollapsiblePanel2(topContainer);
		topContainer.addMouseListener(new ContentMouseListener(this));
		this.foldablePanel.setPanelHeight(getTopPanelHeight());
		// giveUpPanel stays null when give-up is disabled; every later use is guarded by
		// giveUpEnabled.
		if (giveUpEnabled)
		{
			this.giveUpPanel = new GroupControlsPanel(this);
		}
		
		// One listener serves both sources; onPropertyChanged ignores every property except
		// "Enable Give-up orders".
		this.giveUpListener = new GiveUpSettingListener(this);
		
		// listen for changes to the give-up setting
		GiveUpManager.getInstance().attachSetting("Enable Give-up orders", giveUpListener);

		settings.getProperties().addChangeListener(giveUpListener);

		this.tradesSummaryView = new TradesSummaryDisplayer(this);
		this.tradesRecapView = new TradesRecapDisplayer(this, this);
		this.openPositionsDialog = new OpenPositionsManager();
		this.whatIfDialog = new WhatIfDialogController();
		// destroy removes this registration with removeListener(this).
		this.model.getOrders().addListener(this);
		
		// The toolbar is created last because it needs the model, settings and volatilityListener,
		// and layoutTopPanel uses its layout panel.
		this.toolbar = new FilterToolbar(settings, model, new CommandListener(this), volatilityListener, this);
	}

/*
 * layoutComponents adds components to the frame pane
 */
	private void layoutComponents()
	{
		// The top panel is built first; it needs the toolbar and combo created by
		// createComponents.
		layoutTopPanel();

		// With one row fixed, GridLayout derives the column count from the number of labels added,
		// so five or six labels fit.
		summaryPanel.setLayout(new GridLayout(1, 5, 0, 0));
		summaryPanel.add(futuresProfitLabel);
		// The options label is added only with the options feature. applySettings starts its
		// insertion index at 2 in that case and at 1 otherwise, matching this order.
		if(FeatureGate.hasOptions())
		{
			summaryPanel.add(optionsProfitLabel);
		}
		summaryPanel.add(stocksProfitLabel);
		summaryPanel.add(orderBuysSellsLabel);
		summaryPanel.add(netProfitLabel);
		summaryPanel.add(totalBuysSellsLabel);
		
     	// Initial strip shows three deviations per side around the centre cell;
     	// updateAggregateDeviation rebuilds it with the configured count.
     	this.deviationPanel.setLayout(new GridLayout(1, 8, 0, 0));
     	deviationPanel.add(findDeviationCell(TickOffset.MINUS_3));
     	deviationPanel.add(findDeviationCell(TickOffset.MINUS_2));
     	deviationPanel.add(findDeviationCell(TickOffset.MINUS_1));
     	deviationPanel.add(currentDelta);
     	deviationPanel.add(findDeviationCell(TickOffset.PLUS_1));
     	deviationPanel.add(findDeviationCell(TickOffset.PLUS_2));
     	deviationPanel.add(findDeviationCell(TickOffset.PLUS_3));
     	deviationPanel.add(worstCaseLoss);

		// One column: the summary row first. applySettings inserts deviationPanel at index 1,
		// below the summary.
		bottomPanel.setLayout(new GridLayout(0, 1));
		bottomPanel.add(summaryPanel);

		// set the frame pane layout
		rootPane = new JRootPane();
		// the table is the content pane; the loading and wait panels are shown as glass panes
		rootPane.setContentPane(table);
		// North holds the foldable top, centre the root pane with the table, south the totals.
		this.setLayout(new BorderLayout());
		add(foldablePanel, BorderLayout.NORTH);
		add(rootPane, BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
	}

	/**
	 * Fills topContainer, topContent and the override panel. It is called once, from
	 * layoutComponents, before any settings are applied.
	 */
	private void layoutTopPanel()
	{
		// The filter bar drives the same filter manager that applySettings and saveSettings read
		// and write.
		this.filterField = new FilterBar(model.getTrades().getTable());
		this.filterField.setOpaque(false);
		this.filterField.getManagerButton().setVisible(false);

		// Caps the height at 25 pixels so the bar does not stretch vertically; width stays
		// unbounded.
		this.filterField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));

		this.viewAccountLabel.setText(Messages.getMessage("OrderEntry", "id_view_account") + ":");
		this.viewAccountLabel.setFont(FontFactory.getDefault(FontStyle.STYLE_PLAIN));

		overrideAccountPanel.setLayout(new BoxLayout(overrideAccountPanel, BoxLayout.X_AXIS));
		overrideAccountPanel.add(Box.createHorizontalStrut(5));
		overrideAccountPanel.add(viewAccountLabel);
		overrideAccountPanel.add(Box.createHorizontalStrut(5));
		overrideAccountPanel.add(overrideAccountCombo);

		// At construction riskMonitorRegistered is still false, so visibility follows the override
		// setting alone; applySettings and onRiskRegistrationChanged adjust it later.
		if (!settings.isOverrideEnabled() && !this.riskMonitorRegistered)
		{
			overrideAccountPanel.setVisible(false);
		}
		else
		{
			overrideAccountPanel.setVisible(true);
		}

		// The panel starts inside the toolbar row; adjustOverridePanel moves it below when the row
		// is too narrow.
		overridePanelAtTop = true;
		toolbar.getLayoutPanel().add(overrideAccountPanel);

		this.overrideWestPanel.setLayout(new BorderLayout());

		// topContent fills the width with weight 1, anchored to the left.
		this.topContainer.setLayout(new GridBagLayout());
		this.topConstraints = new GridBagConstraints();
		topConstraints.anchor = GridBagConstraints.WEST;
		topConstraints.weightx = 1.0;
		topConstraints.fill = GridBagConstraints.HORIZONTAL;

		// gridx 0 with the default relative gridy stacks each added row below the previous one;
		// insets.top 4 separates them.
		topContent.setLayout(new GridBagLayout());
		topContentConstraints = new GridBagConstraints();
		topContentConstraints.weightx = 1.0;
		topContentConstraints.fill = GridBagConstraints.HORIZONTAL;
		topContentConstraints.gridx = 0;
		topContentConstraints.insets.top = 4;
		// Row order is give-up controls (if any), filter bar, toolbar; adjustOverridePanel may
		// append overrideWestPanel as a further row.
		if (giveUpEnabled)
		{
			topContent.add(giveUpPanel, topContentConstraints);
		}
		topContent.add(filterField, topContentConstraints);
		topContent.add(toolbar, topContentConstraints);
		
		topContainer.add(topContent, topConstraints);
		
		// Built here but added to topContainer only by applySettings when standard deviations are
		// shown.
		deviationContainer = new JPanel();
		deviationContainer.setLayout(new BoxLayout(deviationContainer, BoxLayout.X_AXIS));
		
		JPanel volatilityPanel = new JPanel();
		volatilityPanel.setLayout(new GridLayout(3, 1));
		volatilityPanel.add(this.volatilityUp);
		volatilityPanel.add(this.volatilityUnchanged);
		volatilityPanel.add(this.volatilityDown);
		
		this.deviationContainer.add(new ToolsBarSeparator(Orientation.VERTICAL));
		this.deviationContainer.add(volatilityPanel);
	}

	/**
	 * Self-register to the table header record listener.
	 */
	@Override
	public void onRecord(SortableTable hc)
	{
		// update the monitor settings for all column slots to be in the same state 
		settings.setSortColumn(ColumnSlot.FIRST, hc.getSortColumn(ColumnSlot.FIRST));
		// Three sort slots are copied one by one; applySort then re-sorts the model from the
		// stored settings.
		settings.setSortDirection(ColumnSlot.FIRST, hc.getSortOrder(ColumnSlot.FIRST));
		settings.setSortColumn(ColumnSlot.SECOND, hc.getSortColumn(ColumnSlot.SECOND));
		settings.setSortDirection(ColumnSlot.SECOND, hc.getSortOrder(ColumnSlot.SECOND));
		settings.setSortColumn(ColumnSlot.THIRD, hc.getSortColumn(ColumnSlot.THIRD));
		settings.setSortDirection(ColumnSlot.THIRD, hc.getSortOrder(ColumnSlot.THIRD));

		model.applySort();
	}
	
	/**
	 * Returns the live settings object, not a copy, so callers' changes affect this pane.
	 */
	public OrdersAndPositionsMonitorSettings getSettings()
	{
		return this.settings;
	}

/**This method is used by the common tools.
 * 
 * @return The current filter manager*/
	public FilterManager getFilterModel()
	{
		// The same filter manager the filter bar and applySettings use.
		return model.getTrades().getTable();
	}

/*
 * getModel returns the table model
 */
	public OrderPositionManager getModel()
	{
		return this.model;
	}

/*
 * getTableView provides a hook to the order table
 */
	public SortableTable getTableView()
	{
		return table.getTable();
	}

/*
 * getTableController provides a hook to the table filter header
 */
	public FilterTableHeader getTableController()
	{
		// Returns the filter header owned by tableController, not the inner table's own header.
		return this.tableController.getTable();
	}

/*
 * viewContractDetails displays a detailed contract information dialog 
 */
	public void viewContractDetails()
	{
		// The selected view row index goes straight to the summaries' getItemAt. A selection of -1
		// or a null row does nothing, and rows without a contract open no dialog.
		TreeLayout omm = model.getSummaries();
		int selectedRow = table.getTable().getSelectedRow();
		if (selectedRow >= 0)
		{
			TreeNode2 row = omm.getItemAt(selectedRow);
			if (row == null)
			{
				return;
			}

			Contract contract = row.getContract();
			if (contract != null)
			{
				// The dialog is closed after showDialog returns.
				ContractDetailsDialog dialog2 = new ContractDetailsDialog(contract);
				dialog2.showDialog(this, contract.getDisplayName(), true);
				dialog2.close();
			}
		}
	}

	/**
	 * Copies the selected rows together with the filter bar text. Returns early when the table or
	 * the update model is missing.
	 */
	public void copyToClipboard()
	{
		if (table == null)
		{
			return;
		}
		// The local name shadows the model field; from here on "model" is the table's update
		// model.
		OrderTableModel model = this.model.getUpdates();
		if (model == null)
		{
			return;
		}
		String opmFilter = filterField.getFilterText();
		int[] rows = this.table.getTable().getSelectedRows();
		ClipboardCopier ecv = new ClipboardCopier(opmFilter, model, rows, settings);
		ecv.copyToClipboard();
		// The copier is released after each copy and not reused.
		ecv.release();
	}

/*
 * createSnapshot saves the current values in table including the current filter
 */
	public OrderSnapshot createSnapshot()
	{
		// Each half runs in its own try, so a failure copying rows still records the filter and
		// the reverse. The source settings are set even when the model is null.
		OrderSnapshot snapshot = new OrderSnapshot();

		if (model != null)
		{
			try
			{
				snapshot.setRows(model.getChangeTracker().getRoot().copyValues());
			}
			catch (Throwable e)
			{
				ErrorReporter.report(e, getClass(), "exception setting data for OPM snapshot");
			}
			try
			{
				// The filter's expression is treated as a column name; when its metadata value is
				// non-empty the result reads "column = value", e.g. "Price" and "100" give "Price
				// = 100", otherwise just the name.
				String column = model.getTrades().getTable().getExpression();
				String expr = model.getTrades().getTable().getAttributeMetadata().getValue(column);
				if ((expr != null) && (expr.length() > 0))
				{
					snapshot.setColumnFilters(column + " = " + expr);
				}
				else
				{
					snapshot.setColumnFilters(column);
				}
			}
			catch (Throwable e)
			{
				ErrorReporter.report(e, getClass(), "exception setting filter for OPM snapshot");
			}
		}

		snapshot.setSource(settings);
		return snapshot;
	}

/*
 * exportToExcel invokes the export file dialog
 */
	public void exportToExcel()
	{
		// Titles come from the view's column headers, skipping the "[Grouping]" column; the
		// alignments list holds each settings column's header.
		ArrayList titles = new ArrayList<>();
		ArrayList rowValues = new ArrayList<>();
		ArrayList selectedRows = new ArrayList<>();
		Vector sortedRows = new Vector<>();

		TableColumnModel headerModel = table.getTable().getColumnModel();
		for (int i = 0; i < headerModel.getColumnCount(); i++)
		{
			if (!"[Grouping]".equals(headerModel.getColumn(i).getHeaderValue().toString()))
			{
				titles.add(headerModel.getColumn(i).getHeaderValue().toString());
			}
		}
		ArrayList alignments = new ArrayList<>();
		for (int i = 0; i < settings.getColumns().size(); i++)
		{
			alignments.add(((TableColumn2) settings.getColumns().get(i)).getHeader());
		}

		// Fills three parallel lists with one entry per model row: cell values, tree node and
		// whether the row is selected.
		copySelectedRows(table.getTable(), rowValues, sortedRows, selectedRows);

		OrderExportDialog	dialog = new OrderExportDialog(titles, alignments, rowValues, sortedRows, selectedRows);
		dialog.showDialog(CVSApplication.getInstance().getMainFrame(), true);
		dialog.close();
	}

	/**
	 * Places, cancels or amends the orders of a spreadsheet file (as exported for import), over the
	 * headers of the monitor's columns.
	 */
	public void placeOrdersFromExcel()
	{
		// Column names are the headers of the settings columns, in settings order; no close()
		// follows showDialog here.
		ArrayList columnNames = new ArrayList<>();
		for (int i = 0; i < settings.getColumns().size(); i++)
		{
			columnNames.add(((TableColumn2) settings.getColumns().get(i)).getHeader());
		}
		new PlaceOrdersFromExcelPanel(columnNames).showDialog(CVSApplication.getInstance().getMainFrame(), false);
	}

/*
    copy the table values, row nodes and selection states to the given lists
 */
	private static void copySelectedRows(JTable table, ArrayList rowValues, Vector sortedRows, ArrayList selectedRows)
	{
		// Copies every model row, not only selected ones; selection is recorded per row as a
		// Boolean. The whole loop is in one try, so an exception stops copying and the lists keep
		// the rows already copied.
		try
		{
			for (int i = 0; i < table.getModel().getRowCount(); i++)
			{
				ArrayList rowList = new ArrayList<>();
				OrderTableModel model = (OrderTableModel) table.getModel();
				
				selectedRows.add(Boolean.valueOf(table.isRowSelected(i)));

				sortedRows.add(model.getGroupingModel().getItemAt(i));
				
				for (int ii = 0; ii < table.getModel().getColumnCount(); ii++)
				{
					// Grouping columns are skipped by view column name; the value is read through
					// the view-to-model column conversion.
					if (!"[Grouping]".equals(table.getColumnName(ii)))
					{
						rowList.add(model.getValueAt(i, table.convertColumnIndexToModel(ii)));
					}
				}
				rowValues.add(rowList);
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, OpmContentPane.class, "OPM - copy selected data");
		}
	}

	public void printView(String what)
	{
		// Prints the OpmModel with the settings in landscape; "what" is passed through to the
		// printable.
		Printer.getInstance().printDefault(new OpmPrintable((OpmModel) model, settings, what),
				Printer.landscape);
	}

	/**
	 * Stored for refresh and onRefresh, which check it before deferring work while the display
	 * sleeps.
	 */
	public void setColorRole(ColorRole mode)
	{
		this.displayMode = mode;
		displayController.setGround(mode);
	}

	/**
	 * Off the event thread the swap is posted as a task; on it, the wait panel becomes the visible
	 * glass pane.
	 */
	public void showWaitGlass()
	{
		if (!SwingUtils.isEventThread())
		{
			SwingUtils.invokeLater(new ShowWaitGlassTask(this));
		}
		else
		{
			rootPane.setGlassPane(waitPanel);
			waitPanel.setVisible(true);
		}
	}

	/**
	 * The wait panel is hidden before the swap, so it does not reappear when it becomes the glass
	 * pane again later.
	 */
	public void showLoadingGlass()
	{
		if (!SwingUtils.isEventThread())
		{
			SwingUtils.invokeLater(new ShowLoadingGlassTask(this));
		}
		else
		{
			waitPanel.setVisible(false);
			rootPane.setGlassPane(loadingPanel);
			loadingPanel.setVisible(true);
		}
	}

	/**
	 * Only the loading panel is hidden; the glass pane itself stays installed.
	 */
	public void hideLoadingGlass()
	{
		if (!SwingUtils.isEventThread())
		{
			SwingUtils.invokeLater(new HideLoadingGlassTask(this));
		}
		else
		{
			loadingPanel.setVisible(false);
		}
	}
	
	/**
	 * Pushes the stored settings into every part of the view. Off the event thread the call blocks
	 * in invokeAndWait until the update has run, and failures there are only reported. Does
	 * nothing while isDisposed() returns true.
	 */
	public void applySettings()
	{
		// Off the event thread the work is handed to a CommitSettingsTask and this thread waits
		// for it.
		if (!SwingUtils.isEventThread())
		{
			try
			{
				SwingUtils.invokeAndWait(new CommitSettingsTask(this));
			}
			catch (Throwable t)
			{
				ErrorReporter.report(t, getClass(), "OPMContentPane#commitSettings()");
			}
		}
		else
		{
			// The disposed check runs only on the event-thread branch.
			if (isDisposed())
			{
				return;
			}
			FilterManager opmFilter = model.getTrades().getTable();
			// Reads the "String Filter" property and passes setFilterEnabled true only when it
			// equals "Case Sensitive".
			boolean caseSensitivity = ((String) settings.getProperties().getProperty("String Filter").getValue()).equals("Case Sensitive");
			opmFilter.getFilters().setFilterEnabled(caseSensitivity);
			
			try
			{
				String userFilter = settings.getString("User filter");
				String expr;
				// Stored filters use column ids (saveSettings writes namesToIds). Frames with
				// translated filters get old names patched; others map ids back to names.
				if (frame.hasTranslatedFilters())
				{
					expr = OrderColumn.patchOldColumnNames(userFilter);
				}
				else
				{
					expr = OrderColumn.idsToNames(userFilter);
				}
				
				// An empty or missing expression is replaced by "none" before applying.
				if (expr == null || expr.isEmpty())
				{
					expr = "none";
				}
				
				opmFilter.applyExpression(expr);
			}
			catch (Throwable t1)
			{
				ErrorReporter.report(t1, getClass(), "Can't load filters from settings");
			}
			
			// Table settings and the filter header are refreshed before the fold state, so the
			// height computed next sees the current content.
			table.getTable().applySettings();
			tableController.getTable().refresh();

			// apply the state of the top panel
			if (settings.getBoolean("Is Top Panel Folded"))
			{
				foldablePanel.fold();
			}
			else
			{
				foldablePanel.unfold();
			}
			
			// The height is recomputed after fold or unfold from topContainer's preferred size
			// plus 10.
			foldablePanel.updatePanelHeight(getTopPanelHeight());

			// The model's mode comes from "Deviation content", while updateSummaryValues and
			// updateAggregateDeviation read "Aggregate deviation content".
			String content = settings.getString("Deviation content");
			this.model.setDisplayMode(DisplayMode.fromLabel(content));

			// apply the aggregate deviation volatility modifier
			String modifier = settings.getString("Volatility modifier");
			if (modifier.equalsIgnoreCase("Volatility Up"))
			{
				this.volatilityUp.setSelected(true);
			}
			else if (modifier.equalsIgnoreCase("Volatility unchanged"))
			{
				this.volatilityUnchanged.setSelected(true);
			}
			else
			{
				this.volatilityDown.setSelected(true);
			}

			// Three cases: override enabled, risk-registered without override, and neither. The
			// first two show the panel and reload the account view; the third hides it.
			if (settings.isOverrideEnabled())
			{
				overrideAccountPanel.setVisible(true);
				// In risk mode or with a forced single account, the favourites filter is removed;
				// otherwise a fresh one is created over the combo.
				if (riskMonitorRegistered  || this.forceOverrideAccount)
				{
					releaseOverrideFilter();
				}
				else
				{
					createOverrideFilter();
				}
				
				refreshAccountView(false);
			}
			else if (this.riskMonitorRegistered)
			{
				overrideAccountPanel.setVisible(true);
				releaseOverrideFilter();

				this.forceOverrideAccount = false;
				refreshAccountView(false);
			}
			else
			{
				// Cleanup happens only when the panel was visible before. A forced single-account
				// view is then dropped: risk mode off, paper and live override accounts cleared,
				// and the monitor set to the current account.
				boolean wasVisible = overrideAccountPanel.isVisible();
				overrideAccountPanel.setVisible(false);
				releaseOverrideFilter();
				if (wasVisible)
				{
					adjustOverridePanel();
					
					if (this.forceOverrideAccount)
					{
						this.forceOverrideAccount = false;
						if (model != null)
						{
							this.model.setRiskMode(false);
						}
						settings.setOverrideAccount(null, true);
						settings.setOverrideAccount(null, false);
						
						accountMonitor.setAccount(getSelectedAccount());
					}
				}
			}

			// The chips panel may be null, hence the check.
			FilterChipsPanel filterPanel = toolbar.getChipsPanel();
			if (filterPanel != null)
			{
				filterPanel.refresh();
			}

			// adjust the font size settings
			if (FontUtils.isFontModified(settings.getFontSettings(), getFont()))
			{
				Font font = FontUtils.getEffectiveFont(settings.getFontSettings());
				setFont(font);
				setFontSize(font.getSize2D());
				applyFontSize(font.getSize());
			}
			// Row height equals the configured font size, e.g. size 12 gives 12-pixel rows.
			setRowHeight(settings.getFontSettings().getSize());
			// Insert positions follow the initial layout. With options, stocks goes to 2, order
			// buys/sells to 3, the extra increment steps over the net label at 4, and total
			// buys/sells goes to 5. Adding a label already in the panel moves it, as AWT removes
			// it first.
			int index = 1;

			if (FeatureGate.hasOptions())
				index = 2;

			try
			{
				if (settings.getBoolean("Show Equities Profit/Loss"))
				{
					summaryPanel.add(stocksProfitLabel, index++);
				}
				else
				{
					summaryPanel.remove(stocksProfitLabel);
				}
			}
			catch (Throwable t)
			{
				ErrorReporter.report(t, OpmContentPane.class);
			}
			
			try
			{
				if (settings.getBoolean("Show Order Buys/Sells"))
				{
					summaryPanel.add(orderBuysSellsLabel, index++);
				}
				else
				{
					summaryPanel.remove(orderBuysSellsLabel);
				}
			}
			catch (Throwable t)
			{
				ErrorReporter.report(t, OpmContentPane.class);
			}
			index++;
			try
			{
				if (settings.getBoolean("Show Total Buys/Sells"))
				{
					summaryPanel.add(totalBuysSellsLabel, index++);
				}
				else
				{
					summaryPanel.remove(totalBuysSellsLabel);
				}
			}
			catch (Throwable t)
			{
				ErrorReporter.report(t, OpmContentPane.class);
			}
			
			try
			{
				// Shown only when the provisioning feature is granted and the setting is
				// Boolean.TRUE; a null or false setting hides the deviation parts.
				boolean show = Provisioning.getInstance().hasFeature(3458764513820606464L);
				if (show)
				{
					Boolean prop = settings.getBoolean("Show Standard Deviations");
					if (Boolean.TRUE != prop)
					{
						// the user doesn't want to see the aggregate deviation details
						show = false;
					}
				}
				if (show)
				{
					// The shared constraints switch to no fill and no weight, so the deviation
					// container keeps its preferred size beside topContent. The strip goes below
					// the summary row.
					topConstraints.fill = GridBagConstraints.NONE;
					topConstraints.weightx = 0.0;
					topContainer.add(this.deviationContainer, topConstraints);
					bottomPanel.add(this.deviationPanel, 1);
				}
				else
				{
					topContainer.remove(this.deviationContainer);
					bottomPanel.remove(this.deviationPanel);
				}
			}
			catch (Throwable t)
			{
				ErrorReporter.report(t, OpmContentPane.class);
			}

			// The model is reset after every setting is in place, and the account box and title
			// are refreshed last.
			model.reset();
			// refresh the account box content to make sure we use the current filter value
			toolbar.getMonitorModel().updateDataState();
			updateFrameTitle();
		}
	}

	/**
	 * Counterpart of applySettings for state the user changes directly in the view: fold state,
	 * the encoded filter and the column layout. Skipped while isDisposed() returns true.
	 */
	public void saveSettings()
	{
		// Reads back only what the user changes directly in the view; everything else is already
		// held in settings.
		if (isDisposed())
			return;

		settings.setBoolean("Is Top Panel Folded", Boolean.valueOf(foldablePanel.isFolded()));

		// The filter is stored with column names converted to ids, the form applySettings converts
		// back.
		String userFilter = OrderColumn.namesToIds(model.getTrades().getTable().getExpression());
		settings.setString("User filter", userFilter);

		settings.updateColumnOrder(table.getTable().getColumnModel());
	}

	/**
	 * saveSettings runs first so the dialog starts from the view's current state. The dialog is
	 * closed whether or not it was applied.
	 */
	public void editProperties()
	{
		saveSettings();
		OpmPropertiesPanel props = new OpmPropertiesPanel(settings, giveUpEnabled);
		HashMap map = new HashMap<>(1);
		map.put("frame", frame.getFrameTitle());
		props.setTitle(Messages.getMessage("Properties", "id_frame_properties", map));
		props.showDialog(this, true);
		
		if (props.isApplied())
		{
			// On apply, tooltips are reset, left/right lists are copied as displayed and hidden
			// columns and menu items, properties copied, and settings applied. Undo states are
			// taken before and after, keyed by frame name.
			resetTooltips();
			StringKeyUndoAction before = new StringKeyUndoAction(frameName);
			settings.setDisplayedColumns(props.getLeftColumns());
			settings.setHiddenColumns(props.getLeftWidths());
			settings.setMenuItems(props.getRightColumns());
			settings.setHiddenMenuItems(props.getRightWidths());
			settings.getProperties().copyFrom(props.getPropertyTable());
			applySettings();
			
			StringKeyUndoAction after = new StringKeyUndoAction(frameName);
			UndoManager.getInstance().addUndoable(before, after);
		}
		
		props.close();
	}

	public void applyTheme(ColorSettings theme)
	{
		try
		{
			// Current view state is saved first so the theme is applied over it; any failure is
			// reported and the view may be partly updated.
			saveSettings();

			settings.applyTheme(theme);
			
			applySettings();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "apply theme");
		}
	}
	
	/**
	 * The new theme starts as a copy of this pane's current properties.
	 */
	public ModuleConfig createThemeProperties(String id)
	{
		ColorSettings theme = new ColorSettings(id);
		bindTheme(theme);
		return theme;
	}
	
	private void bindTheme(ColorSettings theme)
	{
		PropertyContainer container = settings.getProperties();
		theme.getSettings().copyFrom(container);
	}

	/**
	 * Copies columns, menu items, properties and both override accounts (live, then paper) from
	 * another settings object, then applies them.
	 */
	public void applyFrom(OrdersAndPositionsMonitorSettings from)
	{
		settings.setDisplayedColumns(from.getDisplayedColumns());
		settings.setHiddenColumns(from.getHiddenColumns());
		settings.setMenuItems(from.getMenuItems());
		settings.setHiddenMenuItems(from.getHiddenMenuItems());
		settings.getProperties().copyFrom(from.getProperties());
		settings.setOverrideAccount(from.getOverrideAccount(false), false);
		settings.setOverrideAccount(from.getOverrideAccount(true), true);
		applySettings();
	}

	/**
	 * Notifies the group pane that a given group property has changed.
	 */
	void onPropertyChanged(Property property)
	{
		// Only "Enable Give-up orders" is handled. Settings are reapplied when it turns on and
		// give-up is enabled for this pane; turning it off changes nothing here.
		if (!"Enable Give-up orders".equals(property.getName()))
		{
			return;
		}
		if ((Boolean) property.getValue() && giveUpEnabled)
		{
			applySettings();
		}
	}

	/**
	 * When FontUtils reports no change, nothing is updated; otherwise the new size is applied to
	 * the table and components.
	 */
	public void increaseFontSize()
	{
		FontSettings fs = settings.getFontSettings();
		if (!FontUtils.increaseFontSize(fs))
		{
			return;
		}
		int fontSize = fs.getSize();
		setFontSize((float) fontSize);
		applyFontSize(fontSize);
	}

	public void decreaseFontSize()
	{
		FontSettings fs = settings.getFontSettings();
		if (!FontUtils.decreaseFontSize(fs))
		{
			return;
		}
		int fontSize = fs.getSize();
		setFontSize((float) fontSize);
		applyFontSize(fontSize);
	}

	/**
	 * The header font takes the size only. The table font becomes bold or plain per the font
	 * settings before the size is applied.
	 */
	public void setFontSize(float newFontSize)
	{
		// update the table header font
		table.getTable().getTableHeader().setFont(FontFactory.withSize(getFont(), newFontSize));

		// update the table font
		// the table renders bold when its font is bold
		table.getTable().setFont(settings.getFontSettings().isBold() ? getFont().deriveFont(Font.BOLD) : getFont().deriveFont(Font.PLAIN));
		table.getTable().applyFontSize(newFontSize);
	}

	public void setRowHeight(int height)
	{
		table.getTable().setRowHeight(height);
	}

	/**
	 * Proceeds only if FontUtils sees a change for the given font within the range width, e.g.
	 * limits 8 and 14 pass 6; the font is then scaled into the limits and applied.
	 */
	public void adjustFont(int minSize, int maxSize, Font font)
	{
		if (!FontUtils.isFontModifiedBy(settings.getFontSettings(), getFont(), font, (maxSize - minSize)))
		{
			return;
		}
		// apply new restrictions
		Font f = FontUtils.scaleFont(settings.getFontSettings(), font, minSize, maxSize);
		setFont(f);
		setFontSize(f.getSize2D());
		applyFontSize(f.getSize());
	}

/*
 *  applyFontSize changes the UI components font
 */
	private void applyFontSize(int fontSize)
	{
		// Builds a plain font at the given size and a bold variant, then pushes them to every
		// component. One try covers all steps, so a failure leaves later components on their old
		// font.
		try
		{
			// update the labels, menus, buttons etc
			Font newFont = FontFactory.derive(getFont(), fontSize, FontStyle.STYLE_PLAIN);
			boldFont = FontFactory.withStyle(newFont, FontStyle.STYLE_BOLD);
			if(giveUpEnabled)
			{
				giveUpPanel.applyFont(newFont);
			}

			// The pane's own font, which setFontSize and the table read, follows the bold setting.
			if (settings.getFontSettings().isBold())
			{
				setFont(boldFont);
			}
			else
			{
				setFont(newFont);
			}

			toolbar.setFont(newFont);
			futuresProfitLabel.setFont(boldFont);
			optionsProfitLabel.setFont(boldFont);
			stocksProfitLabel.setFont(boldFont);
			orderBuysSellsLabel.setFont(boldFont);
			totalBuysSellsLabel.setFont(boldFont);
			netProfitLabel.setFont(boldFont);			
		
			for (int i = 0; i < minusDeviations.size(); i++)
			{
				((DeviationHeader)minusDeviations.get(i)).setFont(boldFont);
			}
			for (int i = 0; i < plusDeviations.size(); i++)
			{
				((DeviationHeader)plusDeviations.get(i)).setFont(boldFont);
			}
			
			currentDelta.setFont(boldFont);
			worstCaseLoss.setFont(boldFont);
			
			viewAccountLabel.setFont(newFont);
			AccountsComboBox combo = this.overrideAccountCombo;
			if (combo != null)
			{
				// The combo width depends on font metrics, so it is resized after its font
				// changes.
				combo.setFont(newFont);
				resizeOverrideCombo(combo);
			}

			filterField.applyFont(newFont);
			
			this.volatilityUp.setFont(boldFont);
			this.volatilityUnchanged.setFont(boldFont);
			this.volatilityDown.setFont(boldFont);
			
			// The top height and override placement depend on the new font sizes, so both are
			// recomputed last.
			foldablePanel.updatePanelHeight(getTopPanelHeight());
			if (settings.isOverrideEnabled() || this.riskMonitorRegistered)
			{
				adjustOverridePanel();
			}

			tableController.getTable().setFont(newFont);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - update components font");
		}
	}
	
	/**
	 * Preferred height plus a 10-pixel margin, e.g. 60 gives 70.
	 */
	private int getTopPanelHeight()
	{
		return topContainer.getPreferredSize().height + 10;
	}

	/**
	 * Fills the summary labels from the model summary in the currency named by "dc", USD when
	 * unset. Does nothing while isDisposed() returns true.
	 */
	public void updateSummaryValues()
	{
		// Currency comes from "dc", USD when unset. The three model totals feed the futures,
		// options and stocks labels, and net is their sum, e.g. 100 + (-40) + 15 = 75.
		if (isDisposed())
		{
			return;
		}

		final String currencyName = settings.getString("dc");
		CurrencyCode selectedCurrency = CurrencyCode.USD;
		if (currencyName != null)
		{
			selectedCurrency = CurrencyCode.findByCode(currencyName);
		}

		Money agentFuturesProfitLoss = new Money(selectedCurrency, model.getPositions().getPlainTotal());
		Money agentOptionsProfitLoss = new Money(selectedCurrency, model.getPositions().getFlaggedTotal());
		Money agentStocksProfitLoss = new Money(selectedCurrency, model.getPositions().getMarginTotal());
		Money agentNetProfitLoss = new Money(selectedCurrency, model.getPositions().getPlainTotal()
				+ model.getPositions().getFlaggedTotal() + model.getPositions().getMarginTotal());
		this.futuresProfitLabel.setValue(agentFuturesProfitLoss);
		this.optionsProfitLabel.setValue(agentOptionsProfitLoss);
		this.stocksProfitLabel.setValue(agentStocksProfitLoss);
		this.netProfitLabel.setValue(agentNetProfitLoss);
		String buys = OrderEntryUtilities.representQuantity(model.getPositions().getBuyTotal());
		String sells = OrderEntryUtilities.representQuantity(model.getPositions().getSellTotal());
		// Shown as "buys/sells" with each side formatted by OrderEntryUtilities.
		this.totalBuysSellsLabel.setValue(buys + "/" + sells);
		
		DisplayMode deviationMode = DisplayMode.fromLabel(settings.getString("Aggregate deviation content"));
		// In profit/loss mode the centre cell shows net P/L: neutral colour for zero or NaN,
		// positive colour above zero, negative below; e.g. 75 is positive.
		if (deviationMode == DisplayMode.PROFIT_LOSS)
		{
			this.currentDelta.setName("Current P/L");
			this.currentDelta.setValue(agentNetProfitLoss.toString());
			if (Double.isNaN(agentNetProfitLoss.getAmount()) || agentNetProfitLoss.getAmount() == 0.0)
			{
				this.currentDelta.setValueColor(neutralColor);
			}
			else
			{
				this.currentDelta.setValueColor(Double.compare(agentNetProfitLoss.getAmount(), 0.0) > 0 ? positiveColor : negativeColor);
			}
		}
		else if (deviationMode == DisplayMode.TICKS)
		{
			// the current cell is hidden in this mode
		}
		else if (deviationMode == DisplayMode.PRICE)
		{
			// the current cell is hidden in this mode
		}
		else if (deviationMode == DisplayMode.DELTA)
		{
			// Delta mode shows the model's total delta with four decimals, or "N/A" for NaN,
			// always in black.
			this.currentDelta.setName("Current delta");
			this.currentDelta.setValue(formatValue(model.getTotalDelta()));
			this.currentDelta.setValueColor(Color.BLACK);
		}
		// the aggregate deviation cells follow the same totals
		scheduleRefresh();
	}

	/**
	 * Starts from the controller's current account and trading mode. With override or risk mode
	 * and a combo selection, that account's book and trading mode replace them; the window itself
	 * is built later on the event thread.
	 */
	void showProfitLossDetails(final String accountID, InstrumentType ip)
	{
		try
		{
			OrderEntryController hoec = OrderEntryController.getInstance();
			MessageView book = hoec.getCurrentAccount();
			TradingMode tradingMode = hoec.getTradingMode();		
			if (settings.isOverrideEnabled() || this.riskMonitorRegistered)
			{
				AccountDescription sAccount = null;
				if (overrideAccountCombo != null)
				{
					sAccount = (AccountDescription) overrideAccountCombo.getSelectedItem();	
				}
	
				if (sAccount != null)
				{
					book = sAccount.getBook();
					tradingMode = book.getTradingMode();
				}
			}			
			String filterExpression = model.getTrades().getTable().getExpression();
			String currencyName = getSettings().getString("dc");
			CurrencyCode currencyCode = CurrencyCode.USD;
			if (currencyName != null)
			{
				currencyCode = CurrencyCode.findByCode(currencyName);
			}

			NetPositionRegistry positionRegistry = model.getPositions().getSummary();
		
			SwingUtils.invokeLater(new PlDetailsTask(frame, table, accountID, ip, filterExpression, currencyCode, book, tradingMode, positionRegistry));
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - display the PL details window");
		}
	}
	
	/*
	 * scheduleRefresh starts the internal task for refreshing data
	 */
		public void scheduleRefresh()
		{
			// Deviation values are refreshed through a scheduled task rather than inline.
			SwingUtils.schedule(new DeviationRefreshTask(this));
		}

/*
 * convertCurrency converts an amount form one currency to another
 */
	private double convertCurrency(double amount, CurrencyCode from, CurrencyCode to)
	{
		// Conversion happens only when the currencies differ; otherwise the amount is returned as
		// given.
		if (from != to)
		{
			amount = Currencies.convertAmount(from, amount, to);
		}
		return amount;
	}

	/**
	 * Refresh the aggregate deviation values
	 */
	final void updateAggregateDeviation()
	{
		// Rebuilds the deviation strip: negative offsets, the centre cell, positive offsets, then
		// worst case. Values are then filled for the current mode, and any failure is only
		// reported, leaving the strip as far as it got.
		try
		{
			DisplayMode mode = DisplayMode.fromLabel(settings.getString("Aggregate deviation content"));
			int deviationsToShow = (Integer) settings.getProperties().getProperty("deviations_count").getValue();
			
			this.deviationPanel.removeAll();
			// Columns are (count + 1) * 2, e.g. count 3 gives 8 cells: three negative, centre,
			// three positive, worst case.
			this.deviationPanel.setLayout(new GridLayout(1, (deviationsToShow + 1)*2, 0, 0));
			
			// The offsets are sorted with ValueComparator, and negative and positive ones are
			// added in separate passes. Offsets without a matching header are skipped.
			TickOffset [] allDevsToShow = TickOffset.valuesForRange(deviationsToShow);
			ObjectList allSignedDevsToShow = new ObjectList(allDevsToShow.length);
	     	for (int i = 0; i < allDevsToShow.length; i++)
	     	{
	     		allSignedDevsToShow.add(allDevsToShow[i]);
	     	}
	     	
	     	Sorter.sort(allSignedDevsToShow, new ValueComparator());
	     	
	     	for (int i = 0; i < allSignedDevsToShow.size(); i++)
	     	{
	     		TickOffset o = (TickOffset) allSignedDevsToShow.get(i);
	     		if (o.getValue() < 0)
	     		{
	     	     	DeviationHeader header = findDeviationCell(o);
	     			if (header != null)
	     			{
	     				this.deviationPanel.add(header);
	     			}
	     		}
	     	}
	     	this.deviationPanel.add(this.currentDelta);
	     	for (int i = 0; i < allSignedDevsToShow.size(); i++)
	     	{
	     		TickOffset o = (TickOffset) allSignedDevsToShow.get(i);
	     		if (o.getValue() > 0)
	     		{
	     	     	DeviationHeader header = findDeviationCell(o);
	     			if (header != null)
	     			{
	     				this.deviationPanel.add(header);
	     			}
	     		}
	     	}
	     	this.deviationPanel.add(this.worstCaseLoss);
	     	this.deviationPanel.revalidate();
	     	
	     	// All colours return to black here; only the profit/loss branch recolours them.
	     	for (int i = 0; i < minusDeviations.size(); i++)
	     	{
	     		((DeviationHeader)minusDeviations.get(i)).setValueColor(Color.BLACK);
	     	}
	     	for (int i = 0; i < plusDeviations.size(); i++)
	     	{
	     		((DeviationHeader)plusDeviations.get(i)).setValueColor(Color.BLACK);
	     	}
	     	this.worstCaseLoss.setValueColor(Color.BLACK);

			// The centre cell's expected index equals the count, e.g. count 3 places it at index 3
			// after cells 0 to 2, provided each negative offset found its header.
			int currentIndex = deviationsToShow;
			// the center delta cell is after the minus deviations
			boolean deltaCellPresent = this.deviationPanel.getComponent(currentIndex) == this.currentDelta;
			if (mode == DisplayMode.PROFIT_LOSS)
			{
				// add the current pl if it's missing
				if (!deltaCellPresent)
				{
					this.deviationPanel.add(this.currentDelta, currentIndex);
				}

				final String currencyName = settings.getString("dc");
				CurrencyCode selectedCurrency = CurrencyCode.USD;
				if (currencyName != null)
				{
					selectedCurrency = CurrencyCode.findByCode(currencyName);
				}
				// Model values are in this currency and are converted to the selected one only
				// when they differ.
				CurrencyCode orderCurrency = model.getDisplaySettings();
				
				Money baseCurrency = new Money(selectedCurrency);
				for (int i = 0; i < allDevsToShow.length; i++)
				{
					TickOffset o = allDevsToShow[i];
					DeviationHeader header = findDeviationCell(o);
					if (header != null)
					{
						double profitLoss = model.getProfitLoss(o);
						// convert the profit loss to the user selected currency
						if (orderCurrency != selectedCurrency)
						{
							profitLoss = convertCurrency(profitLoss, orderCurrency, selectedCurrency);
						}
						header.setValue(baseCurrency.format(profitLoss));
						// Same colour rule as the centre cell, e.g. -250 is negative, NaN or zero
						// neutral.
						if (Double.isNaN(profitLoss) || profitLoss == 0.0)
						{
							header.setValueColor(neutralColor);
						}
						else
						{
							header.setValueColor(Double.compare(profitLoss, 0.0) > 0 ? positiveColor : negativeColor);
						}
					}
				}
				double profitLoss = model.getWorstCaseProfitLoss();
				// convert the profit loss to the user selected currency
				if (orderCurrency != selectedCurrency)
				{
					profitLoss = convertCurrency(profitLoss, orderCurrency, selectedCurrency);
				}
				this.worstCaseLoss.setValue(baseCurrency.format(profitLoss));
				if (Double.isNaN(profitLoss) || profitLoss == 0.0)
				{
					this.worstCaseLoss.setValueColor(neutralColor);
				}
				else
				{
					this.worstCaseLoss.setValueColor(Double.compare(profitLoss, 0.0) > 0 ? positiveColor : negativeColor);
				}
			}
			else if (mode == DisplayMode.TICKS)
			{
				// hide the current profit loss for a different mode
				if (deltaCellPresent)
				{
					this.deviationPanel.remove(this.currentDelta);
				}
				// Tick mode hides the centre cell. Casting to int maps NaN to 0 and values at or
				// above Integer.MAX_VALUE to that value, which prints as "-".
				for (int i = 0; i < allDevsToShow.length; i++)
				{
					TickOffset o = allDevsToShow[i];
					DeviationHeader header = findDeviationCell(o);
					if (header != null)
					{
						int ticks = (int) model.getTicks(o);
						header.setValue(ticks == Integer.MAX_VALUE ? "-" : String.valueOf(ticks));
					}
				}
				String value;
				if (model.getWorstCaseTicks() == Integer.MAX_VALUE)
				{
					value = "-";
				}
				else
				{
					value = String.valueOf(model.getWorstCaseTicks());
				}
				this.worstCaseLoss.setValue(value);
			}
			else if (mode == DisplayMode.PRICE)
			{
				// hide the current profit loss for a different mode
				if (deltaCellPresent)
				{
					this.deviationPanel.remove(this.currentDelta);
				}
				
				// Prices are formatted with the contract of the first position record; an empty
				// list throws and is reported by the catch below.
				Contract aContract = ((PositionItem) model.getPositionBook().getRecords(true).get(0)).getContract();
				for (int i = 0; i < allDevsToShow.length; i++)
				{
					TickOffset o = allDevsToShow[i];
					DeviationHeader header = findDeviationCell(o);
					if (header != null)
					{
						double price = model.getPrice(o);
						header.setValue(Double.isNaN(price) ? "-" : PriceConverter.formatPrice(aContract, price));
					}
				}
				double price = model.getWorstCasePrice();
				String value = Double.isNaN(price) ? "-" : PriceConverter.formatPrice(aContract, price);
				this.worstCaseLoss.setValue(value);
			}
			else if (mode == DisplayMode.DELTA)
			{
				// Delta mode restores the centre cell and shows each delta with four decimals or
				// "N/A".
				if (!deltaCellPresent)
				{
					this.deviationPanel.add(this.currentDelta, currentIndex);
				}
				
				for (int i = 0; i < allDevsToShow.length; i++)
				{
					TickOffset o = allDevsToShow[i];
					DeviationHeader header = findDeviationCell(o);
					if (header != null)
					{
						header.setValue(formatValue(model.getDelta(o)));
					}
				}
				this.worstCaseLoss.setValue(formatValue(model.getWorstCaseDelta()));
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - update aggregate deviation values");
		}
	}
	
	/**
	 * Negative offsets are searched in minusDeviations, zero and positive ones in plusDeviations.
	 * Matching is by identity with each header's model; null means no cell exists for that offset.
	 */
	private DeviationHeader findDeviationCell(TickOffset o)
	{
		if (o.getValue() < 0)
		{
			for (int i = 0; i < minusDeviations.size(); i++)
			{
				DeviationHeader header = (DeviationHeader)minusDeviations.get(i);
				if (header.getModel() == o)
				{
					return header;
				}
			}
		}
		else
		{
			for (int i = 0; i < plusDeviations.size(); i++)
			{
				DeviationHeader header = (DeviationHeader)plusDeviations.get(i);
				if (header.getModel() == o)
				{
					return header;
				}
			}
		}
		return null;
	}

	/**
	 * NaN prints as "N/A"; everything else uses the four-decimal format.
	 */
	private String formatValue(double value)
	{
		if (Double.isNaN(value))
		{
			return "N/A";
		}

		return decimalFormat.format(value);
	}

/*
 * refreshDeviations retrieves the values from the OrderPositionManager and updates the display
 */
	public void refreshDeviations()
	{
		// Skipped while isDisposed() returns true.
		if (isDisposed())
			return;
	
		updateAggregateDeviation();
	}

	/**
	 * Builds the order menu once. The mode is set to orders-and-positions, then overridden with
	 * the broker workstation mode when give-up is enabled.
	 */
	private void initMenuBuilder()
	{
		if (menuPopup != null)
			return;

		OrderEntryAPI oea = OrderEntryAPI.getInstance();
		menuPopup = new OrderEntryPopupMenu(oea.getMenuFactory());
		menuPopup.setRemoveOnHide(true);
		menuPopup.addActionHandler(this.popupListener);

		menuModel = new DefaultMenuModel("OPM content pane");
		menuModel.setMode(MenuMode.MONITOR_ORDERS_AND_POSITIONS);
		if (giveUpEnabled)
		{
			menuModel.setMode(MenuMode.MONITOR_BROKER_WORKSTATION);
		}
	}
	
	private void initAggregatePopup()
	{
		if (this.popupMenu != null)
		{
			return;
		}

		// The item texts are the DisplayMode names, which updateAggregateMenu compares against.
		this.popupMenu = new JPopupMenu();
		ModeActionListener listener = new ModeActionListener(this);
		JMenuItem item;
		item = new JCheckBoxMenuItem(DisplayMode.PROFIT_LOSS.toString());
		popupMenu.add(item);
		item.addActionListener(listener);
		item = new JCheckBoxMenuItem(DisplayMode.TICKS.toString());
		popupMenu.add(item);
		item.addActionListener(listener);
		item = new JCheckBoxMenuItem(DisplayMode.PRICE.toString());
		popupMenu.add(item);
		item.addActionListener(listener);
		item = new JCheckBoxMenuItem(DisplayMode.DELTA.toString());
		popupMenu.add(item);
		item.addActionListener(listener);
	}

	void updateAggregateMenu(boolean fromViewUpdate)
	{
		initAggregatePopup();

		// Each item is checked only if its text equals the model's display mode (view updates) or
		// the "Aggregate deviation content" setting; with no match, none is checked.
		for (int i = 0; i < popupMenu.getSubElements().length; i++)
		{
			JCheckBoxMenuItem item = (JCheckBoxMenuItem) popupMenu.getSubElements()[i];
			if (fromViewUpdate)
			{
				item.setSelected(item.getText().equals(model.getDisplayMode().toString()));
			}
			else
			{
				item.setSelected(item.getText().equals(settings.getString("Aggregate deviation content")));
			}
		}
	}
	
	/**
	 * Display the view menu.
	 */
	void showContextMenu(MouseEvent me, boolean fromViewUpdate)
	{
		// Two menus: clicks outside the inner JTable get a short view menu, clicks on the table
		// get the order menu for the selected rows. Any failure is reported and no menu is shown.
		try
		{
			initMenuBuilder();

			if (!(me.getSource() instanceof JTable))
			{
				// The view menu has report items only when the table has rows. The spreadsheet
				// import item depends only on its feature flag, and the clicked component becomes
				// the menu value.
				menuModel.clearItems();
				if (table.getTable().getRowCount() > 0)
				{
					if(FeatureGate.hasExcelExport())
					{
						menuModel.addItem("Export to Excel File", Messages.getMessage("General", "Export to Excel File"), IconLoader.loadIcon("XLS"));
					}
					menuModel.addItem("Copy to clipboard", Messages.getMessage("General", "Copy to clipboard"), IconLoader.loadIcon("Copy to clipboard"));
					if (reportActions.isEnabled())
					{
						menuModel.addItem("Trades summary for the current account", Messages.getMessage("PositionMonitor", "id_action_trades_summary"), IconLoader.loadIcon("Chart Tabelar Data"));
						menuModel.addItem("Trades recap for the current account", Messages.getMessage("PositionMonitor", "id_action_trades_recap"), IconLoader.loadIcon("Trades Recap Small"));
					}
					 
					if (FeatureGate.hasOpenPositions())
					{
						menuModel.addItem("Open positions for the current account",
								Messages.getMessage("PositionMonitor", "id_action_open_positions"), IconLoader.loadIcon("Open positions small"));
					}
				}
				if (FeatureGate.hasFlagSeven())
				{
					menuModel.addItem("Orders from Excel File", Messages.getMessage("OrderEntry", "id_orders_excel_file"), IconLoader.loadIcon("XLS"));
				}

				menuModel.setValue(me.getSource());
				menuPopup.setModelAndRefresh(menuModel);
				frame.showPopup(menuPopup);
				return;
			}
			
			JTable tableView = (JTable) me.getSource();

			// An empty table shows no menu.
			if (tableView.getRowCount() <= 0)
			{
				return;
			}
			int[] rows = selectionModel.getSelectedRows();
			
			ObjectList facilities = new ObjectList();
			ObjectList nodes = new ObjectList();
			Object target = null;
			for (int i = 0; i < rows.length; i++)
			{
				TreeNode2 node = ((OrderTableModel) tableView.getModel()).getGroupingModel().getItemAt(rows[i]);
				
				// Order items contribute their value directly.
				if (node instanceof OrderItem)
				{
					facilities.add(node.getValue());
				}
				else if (node != null)
				{
					// A single selected position group with a contract uses its net position as
					// target and stops. Without a net position, its leaves are collected and the
					// loop stops.
					if(rows.length == 1 && node instanceof PositionGroup && ((PositionGroup)node).getContract() != null)
				 	{
						NetPosition position = node.getCommonGroup();
						if(position != null)
						{
							target = position;
							break;
						}
						else
						{
							// a root node; add its children
							int size = TreeNode2.countLeaves(node);
							nodes.ensureCapacity(nodes.size() + size);		
							TreeNode2.addLeavesTo(node, nodes);
							
							break;
						}
				 	}
					// A single care group adds its recalculated totals row; the leaf collection
					// below still runs for it.
					if(rows.length == 1 && node instanceof CareGroup careNode)
					{
						CareRow care = careNode.recalculateTotals();
						if(care != null)
						{
							nodes.add(care);
						}
					}
					else if(rows.length == 1 && node instanceof OrdersGroup)
					{
						// A single orders group with a composite id that is non-empty and has no
						// "N/A" adds its children whose order state is not CANCELED.
						String compositeId = ((OrdersGroup)node).getText(OrderColumn.ORDER_GROUP_ID);
						if((compositeId != null) && (compositeId.length() > 0) &&  !compositeId.contains("N/A"))
						{
							// add all the child orders that are not canceled
							OrdersGroup ordersNode = (OrdersGroup) node;
							for (int ii = 0; ii < ordersNode.getChildCount(); ii++) 
							{
								TreeNode2 fill = ordersNode.getChild(ii);
								if (fill != null) 
								{
									Object obj = fill.getValue();
									if((obj != null) && (obj instanceof CVSOrder)&&
										 (OrderStatus.CANCELED != ((CVSOrder)obj).getState()))
									{
										nodes.add(fill);
									}
								}
							 }
						}	
					}
					
					int size = TreeNode2.countLeaves(node);
					nodes.ensureCapacity(nodes.size() + size);
					TreeNode2.addLeavesTo(node, nodes);
				}
			}
			
			// Unless a net position was picked, the target is a view over the values of all
			// collected order items and leaves.
			if(target == null)
			{
				for (TreeNode2 node2 : (Iterable<TreeNode2>) nodes)
				{
					facilities.add(node2.getValue());
				}
				target = facilities.getView();
			}
			
			// release the nodes list
			nodes.release();
			
			// Rules are reset, then each command is enabled only if the settings' menu items
			// contain a PositionMonitor built from its name.
			menuModel.resetRules();
			menuModel.setCommandGroupEnabled(OrderActionGroup.CANCEL, settings.getMenuItems().contains(new PositionMonitor("Cancel")));
			menuModel.setCommandGroupEnabled(OrderActionGroup.REPLACE, settings.getMenuItems().contains(new PositionMonitor("Cancel / Replace")));
			menuModel.setCommandGroupEnabled(OrderActionGroup.REPLACE_AT_MARKET, settings.getMenuItems().contains(new PositionMonitor("Cancel / Replace Market")));
			menuModel.setCommandEnabledFor(OrderAction.NET_SUMMARY, settings.getMenuItems().contains(new PositionMonitor("NetSummary")));
			menuModel.setCommandEnabledFor(OrderAction.OFFSET, settings.getMenuItems().contains(new PositionMonitor("Offset")));
			menuModel.setOptionGroupEnabled(OrderActionGroup.OFFSET, settings.getMenuItems().contains(new PositionMonitor("Offset")));
			menuModel.setCommandGroupEnabled(OrderActionGroup.OFFSET, settings.getMenuItems().contains(new PositionMonitor("Offset")));
			menuModel.setCommandEnabledFor(OrderAction.REVERSE, settings.getMenuItems().contains(new PositionMonitor("Reverse")));
			menuModel.setOptionGroupEnabled(OrderActionGroup.REVERSE, settings.getMenuItems().contains(new PositionMonitor("Reverse")));
			menuModel.setCommandGroupEnabled(OrderActionGroup.REVERSE, settings.getMenuItems().contains(new PositionMonitor("Reverse")));
			menuModel.setCommandEnabledFor(OrderAction.EXERCISE_OPTION, settings.getMenuItems().contains(new PositionMonitor("Exercise Option")));
			menuModel.setCommandEnabledFor(OrderAction.EXERCISE_OPTION_AND_OFFSET, settings.getMenuItems().contains(new PositionMonitor("Exercise and Offset Against")));
			menuModel.setCommandEnabledFor(OrderAction.MARK_AS_REPORTED, settings.getMenuItems().contains(new PositionMonitor("Mark Fill as Reported")));
			menuModel.setOptionGroupEnabled(OrderActionGroup.MARK_AS_REPORTED, settings.getMenuItems().contains(new PositionMonitor("Mark Fill as Reported")));
			menuModel.setCommandGroupEnabled(OrderActionGroup.MARK_AS_REPORTED, settings.getMenuItems().contains(new PositionMonitor("Mark Fill as Reported")));
			menuModel.setCommandEnabled("Export to Excel File", settings.getMenuItems().contains(new PositionMonitor("Export to Excel File")));			
			menuModel.setCommandEnabledFor(OrderAction.REFRESH_THIS_ORDER, settings.getMenuItems().contains(new PositionMonitor("Refresh this order")));			
			menuModel.setCommandEnabledFor(OrderAction.RESUBMIT_ORDER, settings.getMenuItems().contains(new PositionMonitor("Resubmit Order")));			
			menuModel.setCommandEnabledFor(OrderAction.DUPLICATE, settings.getMenuItems().contains(new PositionMonitor("Duplicate")));			
			menuModel.setCommandEnabledFor(OrderAction.ACCEPT_CARE_ORDER, settings.getMenuItems().contains(new PositionMonitor("Accept Care Order")));			
			menuModel.setCommandEnabledFor(OrderAction.REJECT_CARE_ORDER, settings.getMenuItems().contains(new PositionMonitor("Reject Care Order")));
			menuModel.setCommandEnabledFor(OrderAction.ADD_EXECUTION_ORDER, settings.getMenuItems().contains(new PositionMonitor("Add Execution Order")));
			menuModel.setCommandEnabledFor(OrderAction.ROLLOVER_MENU, settings.getMenuItems().contains(new PositionMonitor("Rollover")));
			menuModel.setOptionEnabledFor(OrderAction.ROLLOVER_MENU, settings.getMenuItems().contains(new PositionMonitor("Rollover")));
			menuModel.setOptionGroupEnabled(OrderActionGroup.ROLLOVER_MENU, settings.getMenuItems().contains(new PositionMonitor("Rollover")));
			menuModel.setCommandGroupEnabled(OrderActionGroup.ROLLOVER_MENU, settings.getMenuItems().contains(new PositionMonitor("Rollover")));			
			menuModel.setCommandEnabledFor(OrderAction.ADD_TO_POSITION, settings.getMenuItems().contains(new PositionMonitor("Add to Position")));
			menuModel.setOptionGroupEnabled(OrderActionGroup.ACTIVATE, settings.getMenuItems().contains(new PositionMonitor("Activate")));			
			menuModel.setCommandGroupEnabled(OrderActionGroup.ACTIVATE, settings.getMenuItems().contains(new PositionMonitor("Activate")));			
			menuModel.setOptionGroupEnabled(OrderActionGroup.PARK_ORDER, settings.getMenuItems().contains(new PositionMonitor("Park Order")));			
			menuModel.setCommandGroupEnabled(OrderActionGroup.PARK_ORDER, settings.getMenuItems().contains(new PositionMonitor("Park Order")));			
			// Broker workstation commands are configured only for give-up panes.
			if (giveUpEnabled)
			{
				menuModel.setCommandEnabledFor(OrderAction.BW_CROSS, settings.getMenuItems().contains(new PositionMonitor("Cross")));
				menuModel.setCommandEnabledFor(OrderAction.BW_RECALL_FROM_EXCHANGE, settings.getMenuItems().contains(new PositionMonitor("Recall from Xchg")));
				menuModel.setCommandEnabledFor(OrderAction.BW_REJECT, settings.getMenuItems().contains(new PositionMonitor("Reject")));
				menuModel.setCommandEnabledFor(OrderAction.BW_SEND_TO_EXCHANGE, settings.getMenuItems().contains(new PositionMonitor("Send to Xchg")));
				menuModel.setCommandEnabledFor(OrderAction.BW_TAKE, settings.getMenuItems().contains(new PositionMonitor("Take")));
			}

			menuModel.setOptionGroupEnabled(OrderActionGroup.CROSS_ORDERS, settings.getMenuItems().contains(new PositionMonitor("Cross")));
			menuModel.setCommandGroupEnabled(OrderActionGroup.CROSS_ORDERS, settings.getMenuItems().contains(new PositionMonitor("Cross")));
			menuModel.setCommandEnabledFor(OrderAction.TAKE, settings.getMenuItems().contains(new PositionMonitor("Take")));
			menuModel.setCommandEnabledFor(OrderAction.RECALL, settings.getMenuItems().contains(new PositionMonitor("Recall")));
			menuModel.setOptionGroupEnabled(OrderActionGroup.CROSS_ORDERS, settings.getMenuItems().contains(new PositionMonitor("Cross")));
			menuModel.setCommandGroupEnabled(OrderActionGroup.CROSS_ORDERS, settings.getMenuItems().contains(new PositionMonitor("Cross")));

			// Items are cleared but the rules just set stay in effect.
			menuModel.clearItems();

			JTable jtable = table.getTable();
			// The column under the mouse is converted to its model name. Contract details are
			// offered on the contract or contract description column, or on the grouping column
			// when the first grouping is CONTRACT.
			String modelColumnName = jtable.getModel().getColumnName(jtable.convertColumnIndexToModel(jtable.columnAtPoint(me.getPoint())));

			if (modelColumnName.equals(OrderColumn.CONTRACT.getHeader()) || modelColumnName.equals(OrderColumn.CONTRACT_DESCRIPTION.getHeader())
					|| (modelColumnName.equals(OrderColumn.GROUPING.getHeader()) && settings.getGroupingColumns()[0] == OrderColumn.CONTRACT))
			{
				menuModel.addItem("Contract Details", Messages.getMessage("Options", "Contract Details"), IconLoader.loadIcon("Contract Details"));
			}

			if(FeatureGate.hasExcelExport())
			{
				menuModel.addItem("Export to Excel File", Messages.getMessage("General", "Export to Excel File"), IconLoader.loadIcon("XLS"));
			}
			menuModel.addItem("Copy to clipboard", Messages.getMessage("General", "Copy to clipboard"), IconLoader.loadIcon("Copy to clipboard"));

			if (reportActions.isEnabled())
			{
				menuModel.addItem("Trades summary for the current account", Messages.getMessage("PositionMonitor", "id_action_trades_summary"), IconLoader.loadIcon("Chart Tabelar Data"));
				menuModel.addItem("Trades recap for the current account", Messages.getMessage("PositionMonitor", "id_action_trades_recap"), IconLoader.loadIcon("Trades Recap Small"));
			}
			menuModel.setValue(target);
			menuPopup.setModelAndRefresh(menuModel);
			frame.showPopup(menuPopup);

		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - update menu items");
		}
	}

	/**
	 * Row and column must lie inside the model's counts. The column is looked up in settings by
	 * view header text; an unknown column or the grouping column hides all tooltips.
	 */
	void updateTooltip(Point point)
	{
		final int row = table.getTable().rowAtPoint(point);
		final int col = table.getTable().columnAtPoint(point);
		final OrderTableModel tableModel = table.getTable().getTableModel();
		if (row >= 0 && col >= 0 && row < tableModel.getRowCount() && col < tableModel.getColumnCount())
		{
			String cname = (String) (table.getTable().getColumnModel().getColumn(col)).getHeaderValue();
			TableColumn2 tc = settings.getColumn(cname);
			if (tc == null || tc.getColumn() == null || tc == settings.groupingColumn)
			{
				hideTooltips();
				return;
			}

			OrderColumn roc = tc.getColumn();
			
			// Contract, special instructions, last tick and price tooltips each depend on a
			// settings switch. Estimated price, mark-to-market price and the four profit/loss
			// columns always show theirs.
			if(OrderColumn.CONTRACT == roc)
			{
				if (settings.getBoolean("Show Contract Description tooltip"))
				{
					showTooltip(contractTooltip, row, col, OrderColumn.CONTRACT);
				}
				else
				{
					hideTooltips();
				}
			}
			else if(OrderColumn.SPECIAL_INSTRUCTIONS == roc)
			{
				if (settings.getBoolean("Show Special Instructions tooltip"))
				{
					showTooltip(contractTooltip, row, col, OrderColumn.SPECIAL_INSTRUCTIONS);
				}
				else
				{
					hideTooltips();
				}
			}
			else if (OrderColumn.LAST_TICK == roc)
			{
				if (settings.getBoolean("Show Bid/Ask tooltip"))
				{
					showTooltip(bidAskTooltip, row, col, roc);
				}
				else
				{
					hideTooltips();
				}
			}
			else if (OrderColumn.PRICE == roc)
			{
				if (settings.getBoolean("Show Bid/Ask tooltip"))
				{
					showTooltip(bidAskTooltip, row, col, roc);
				}
				else
				{
					hideTooltips();
				}
			}
			else if (OrderColumn.ESTIMATED_PRICE == roc)
			{
				showTooltip(estimatedPriceTooltip, row, col, roc);
			}
			else if (OrderColumn.MM_PRICE == roc)
			{
				showTooltip(mmPriceTooltip, row, col, roc);
			}
			else if (OrderColumn.OPTIONS_PROFIT_LOSS == roc || OrderColumn.FUTURES_PROFIT_LOSS == roc
					|| OrderColumn.STOCKS_PROFIT_LOSS == roc || OrderColumn.TODAY_PROFIT_LOSS == roc)
			{
				showTooltip(profitLossTooltip, row, col, roc);
			}
			else
			{
				hideTooltips();
			}
		}
		else
		{
			this.hideTooltips();
		}
	}

	/**
	 * Hides all five tooltips; each is assumed to exist, as createComponents creates them all.
	 */
	final void hideTooltips()
	{
		contractTooltip.hide();
		bidAskTooltip.hideTooltip();
		estimatedPriceTooltip.hideTooltip();
		mmPriceTooltip.hideTooltip();
		profitLossTooltip.hideTooltip();
	}
	
	/**
	 * Clears the tooltips' cached state; editProperties calls it before applying new settings.
	 */
	private void resetTooltips()
	{
		contractTooltip.resetKey();
		bidAskTooltip.clearState();
		estimatedPriceTooltip.reset();
		mmPriceTooltip.reset();
		profitLossTooltip.reset();
	}

	/**
	 * Every other tooltip is hidden (matched by identity) before the chosen one is shown, so at
	 * most one is visible.
	 */
	private void showTooltip(TooltipDisplay tooltip, int row, int col, OrderColumn roc)
	{
		if (this.contractTooltip != tooltip)
		{
			this.contractTooltip.hide();
		}
		
		if (this.bidAskTooltip != tooltip)
		{
			this.bidAskTooltip.hideTooltip();
		}
		if (this.estimatedPriceTooltip != tooltip)
		{
			this.estimatedPriceTooltip.hideTooltip();
		}
		if (this.mmPriceTooltip != tooltip)
		{
			this.mmPriceTooltip.hideTooltip();
		}
		if (this.profitLossTooltip != tooltip)
		{
			this.profitLossTooltip.hideTooltip();
		}
		 
		tooltip.show(row, col, roc);
	}
	
	final void refreshAccountView(boolean fromUser)
	{
		// Passes fromViewUpdate false, so the same-account shortcut in updateOverrideAccount never
		// applies to these calls.
		updateOverrideAccount(fromUser, false);
	}

	/**
	 * The account monitor is updated first in every case. Then, with override or risk mode, the
	 * combo is refilled unless the change came from the user, settings are updated, a refresh task
	 * is queued and the title is refreshed.
	 */
	private void updateOverrideAccount(final boolean byUser, final boolean fromViewUpdate)
	{
		if (isDisposed())
			return;
		
		try
		{
			this.accountMonitor.setAccount(getSelectedAccount());
			if (!settings.isOverrideEnabled() && !this.riskMonitorRegistered)
			{
				// nothing else needs to be done if the OPM is bound to other trading account groups 
				return;
			}
			// Tooltips are hidden before the view account changes.
			hideTooltips();
			// grab the selected account descriptor 
			AccountDescription selectedDescription = null;
			TradingMode selectedTradingMode = null;
			AccountsComboBox combo = this.overrideAccountCombo;
			
			if(combo != null)
			{
				selectedDescription  = (AccountDescription) combo.getSelectedItem();
				if(selectedDescription != null && selectedDescription.getBook() != null)
				{
					selectedTradingMode = selectedDescription.getBook().getTradingMode();
				}				
			}
				
			// A user's own selection is kept; only programmatic updates rebuild the combo from
			// settings.
			if (!byUser)
			{
				ensureOverrideAccount();
			}
			
			AccountDescription resultingSelectedDescription = null;
			AccountsComboBox resultingCombo = this.overrideAccountCombo;
			if(resultingCombo != null)
			{
				// The combo is resized later on the event thread, after its content has changed.
				resultingSelectedDescription  = (AccountDescription) resultingCombo.getSelectedItem();
				// re-size
				SwingUtils.invokeLater(new OverrideAccountUpdater(this, resultingCombo));
			}
			
			TradingMode newMode = OrderEntryController.getInstance().getTradingMode();
			// nothing to reload when the very same account is still selected
			if (fromViewUpdate && !byUser && resultingSelectedDescription != null && newMode == selectedTradingMode && resultingSelectedDescription == selectedDescription)
			{
				return;
			}
			
			boolean paperMode = (newMode == TradingMode.PAPER);
			
			// The pooled builder is released right after its text is taken.
			StringBuilder b = StringBuilderPool.acquire();
			b.append("OPM view account selected (byUser=").append(byUser).append(", ");
			b.append("fromViewUpdated=").append(fromViewUpdate).append("): ");
			b.append(resultingSelectedDescription != null ? resultingSelectedDescription.getDisplayName() : "null");
			b.append(paperMode ? ", Paper Trading Mode, " : ", Live Trading Mode, ");
			b.append(model.getDescription());
			String logEntry = b.toString();
			StringBuilderPool.release(b);
			EventReporter.log(logEntry, OpmContentPane.class);

			// update the settings only for user initiated filter changes
			if (overrideInitialized && byUser)
			{
				if (resultingSelectedDescription != null)
				{
					settings.setOverrideAccount(resultingSelectedDescription.getBook(), paperMode);
				}
				else
				{
					settings.setOverrideAccount(null, paperMode);
				}
			}

			AccountDescription newDescription = null;
			if (settings.isOverrideEnabled() || this.riskMonitorRegistered)
			{
				if(resultingCombo != null)
				{
					newDescription = (AccountDescription) resultingCombo.getSelectedItem();
				}
				
				// In risk mode the current selection is stored for the current mode whether or not
				// the user made it; a missing selection stores null.
				if (this.riskMonitorRegistered)
				{
					if (newDescription != null)
					{
						settings.setOverrideAccount(newDescription.getBook(), paperMode);
					}
					else
					{
						settings.setOverrideAccount(null, paperMode);
					}
					
				}
			}			
			
			// The reload runs on the "OPM_OVR" queue with the selected account, which is null when
			// nothing is selected; the title is updated at once.
			ContextRegistry.getInstance().getQueue("OPM_OVR").submit(new OverrideRefreshTask(this, newDescription));
			updateFrameTitle();			
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - update after account changed");
		}
	}
	
	/**
	 * Width is the widest account text plus 20, plus 6% of that width, plus the combo's own extra,
	 * e.g. 300 + 20 + 18 + 30 = 368. It is capped at 80% of the screen width and raised to at
	 * least 200; height is the font height plus 6.
	 */
	void resizeOverrideCombo(AccountsComboBox overrideAccountCombo)
	{
		if (overrideAccountCombo == null)
		{
			return;
		}
		
		ObjectListView accounts = overrideAccountCombo.getAccountList();
		if (accounts == null)
		{
			return;	
		}
	
		try
		{
			Font fontCombo = overrideAccountCombo.getFont();
			if(fontCombo != null)
			{
				FontMetrics fontMetrics = this.getFontMetrics(fontCombo);

				int max = 0;
				for (int i = 0; i < accounts.size(); i++)
				{
					AccountDescription ac = (AccountDescription) accounts.get(i);
					if (ac != null)
						max = Math.max(max, fontMetrics.stringWidth(ac.toString()));
				}
				// 6% width as reserve plus the combo box button
				int width = max + (20 + (max * 6) / 100) + overrideAccountCombo.computeAdditionalWidth();
								
				Dimension screen = ScreenHelper.getInstance().getScreenSize(this.getGraphicsConfiguration());
				if (screen.width > 0)
				{
					width = Math.min(width, (int) (0.8 * screen.width));
				}
				
				// current font height plus a margin
				int rowHeight = FallbackFont.getMetrics(fontCombo).getHeight() + 6;
				
				Dimension prefferedDim = new Dimension(Math.max(200, width), rowHeight);
				
				overrideAccountCombo.applySize(prefferedDim);
				overrideAccountCombo.setSize(prefferedDim);			
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "update override combo size and position");
		}
		// The panel placement is updated even when sizing failed, but not when the combo or its
		// account list is missing.
		adjustOverridePanel();
	}
	
	/**
	 * Refills the override combo for the current trading mode and selects the account stored in
	 * settings. Nothing happens unless override is enabled or the pane is risk-registered.
	 */
	private void ensureOverrideAccount()
	{
		try
		{
			if (!settings.isOverrideEnabled() && !this.riskMonitorRegistered)
			{
				//nothing else needs to be done if the OPM is bound to other trading account groups 
				return;
			}
			
			OrderEntryAPI oea = model.getQuotes().getDataModel();
			TradingMode newMode = OrderEntryController.getInstance().getTradingMode();
			boolean paperTradingMode = (newMode == TradingMode.PAPER);
			// note: this call might return a null descriptor
			MessageView currentBook = settings.getOverrideAccount(paperTradingMode);
			FeedSource selectedSource = (currentBook != null ? currentBook.getAccount() : null);
			boolean isViewAccount = FeedSource.PTS == selectedSource;
			AccountDescription selectedDescription = null;
			// A descriptor is looked up only with no stored book, or when the book's PTS source
			// matches paper mode; e.g. paper mode with a non-PTS book leaves the selection null.
			if (oea != null && (selectedSource == null || isViewAccount == paperTradingMode))
			{
				selectedDescription = oea.getAccountForRefMode(currentBook, newMode);
				
				// A group selection is kept only when it is an entire book.
				if (selectedDescription != null && (selectedDescription instanceof AccountGroup2 && !(((AccountGroup2) selectedDescription).isEntireBook())))
				{
					// retain only the EntireBook group
					selectedDescription = null;
				}
			}
			
			AccountsComboBox overrideAccountCombo = this.overrideAccountCombo;
			// do not update the settings when setting the override combo content
			overrideInitialized = false;
			if (oea != null)
			{
				ObjectListView accountList = oea.getAccounts(newMode);
				// A missing or empty account list empties the combo.
				if (accountList != null && accountList.size() != 0)
				{
					// Risk mode lists every account plus the entire-book groups found by
					// findAccounts that have a group and are not yet listed. A failed search is
					// reported and the list is used as it is.
					if (isRiskMode())
					{
						ObjectList tmpAccountList = new ObjectList(accountList.size());
						tmpAccountList.addAll(accountList);
						// add the missing entire book groups 
						try
						{
							for (AccountDescription accountDescription : (Iterable<AccountDescription>) oea.findAccounts(null, newMode, new AccountType[] {AccountType.ENTIRE_BOOK})) 
							{
								if (accountDescription != null && accountDescription.getGroup() != null 
										&& tmpAccountList.indexOf(accountDescription) < 0)
								{
									tmpAccountList.add(accountDescription);
								}
							}
						}
						catch (Throwable t)
						{
							ErrorReporter.report(t, getClass(), "exception searching for all EntireBook groups to be added to the riskOPM");
						}						
						if (overrideAccountCombo != null)
						{
							overrideAccountCombo.setAccountsWithMode(tmpAccountList.getView(), selectedDescription, CVS.orderentry.DisplayMode.RISK);						
						}						
					}
					else
					{
						// With a forced single account, the combo holds only the selected
						// descriptor, which may be null.
						if (this.forceOverrideAccount)
						{
							// an override account is already forced; keep it and ignore the entire book selection
							if (overrideAccountCombo != null)
							{
								ObjectList tmpAccountList = new ObjectList(1);
								tmpAccountList.add(selectedDescription);
								overrideAccountCombo.setAccounts(tmpAccountList.getView(), selectedDescription);						
							}														
						}
						else
						{
							// it's a regular trading or viewing account book
							if (overrideAccountCombo != null)
							{
								overrideAccountCombo.setAccountsWithMode(accountList, selectedDescription, CVS.orderentry.DisplayMode.TRADING_OR_CARE_OR_EFP_OR_VIEW);
							}						
						}
					}
				}
				else
				{
					if (overrideAccountCombo != null)
					{
						overrideAccountCombo.removeAllItems();
					}
				}
			}
			else
			{
				if (overrideAccountCombo != null)
				{
					overrideAccountCombo.removeAllItems();
				}
			}
			// Re-enables saving of user selections once the combo content is set.
			overrideInitialized = true;
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - assure override account");
		}
	}
		
	/** Places the override account panel in the toolbar or below it, depending on the available width; must be invoked after a font size was updated */
	public void adjustOverridePanel()
	{
		try
		{
			// Give-up panes keep their layout and skip placement.
			if(giveUpEnabled)
			{
				 return;
			}
			
			// The panel moves below the toolbar when frame width minus panel width is less than
			// 100 plus the toolbar parts and any shown deviation container. E.g. 900 - 250 = 650 <
			// 700 moves it below.
			int space = frame.getWidth();
			int overriderComboWidth = 0;
			int displayWidth = 0;
			int overrideComboHeight = 0;
			int defaultWidth = 10;
			boolean overrideVisible = settings.isOverrideEnabled() || this.riskMonitorRegistered;
			
			if (overrideVisible)
			{
				overriderComboWidth = overrideAccountPanel.getPreferredSize().width;
				overrideComboHeight = overrideAccountPanel.getPreferredSize().height;
				int deviationWidth = 0;
				Boolean prop = settings.getBoolean("Show Standard Deviations");
				if (prop != null && prop)
				{
					// the deviation panel is shown
					deviationWidth += this.deviationContainer.getWidth();
				}
				// 100 pixels minimum plus the toolbar content
				displayWidth = 100 + toolbar.getMonitorModel().getView().getPreferredSize().width
						+ toolbar.getFilterSummary().getPreferredSize().width
						+ toolbar.getChipsPanel().getPreferredSize().width
						+ toolbar.getManagerButton().getPreferredSize().width + deviationWidth;
			}
			
			int topHeight = getTopPanelHeight();
			// check whether the panel fits within the toolbar or has to be moved below it
			if (overrideVisible && (space - overriderComboWidth) < displayWidth)
			{
				if (overridePanelAtTop)
				{
					toolbar.getLayoutPanel().remove(overrideAccountPanel);
					this.overrideWestPanel.add(overrideAccountPanel, BorderLayout.WEST);
					topContent.add(this.overrideWestPanel, topContentConstraints);

					overridePanelAtTop = false;
				}
				
				// Below the toolbar, a folded panel gets height 10, otherwise combo height + top
				// height + 10, e.g. 24 + 70 + 10 = 104.
				if (foldablePanel.isFolded())
				{
					foldablePanel.setPanelHeight(defaultWidth);
					foldablePanel.fold();
				}
				else
				{
					foldablePanel.setPanelHeight(overrideComboHeight + (topHeight + defaultWidth));
					foldablePanel.unfold();
				}
			}
			else
			{
				// Moving back into the toolbar happens only when the panel is currently below; the
				// height returns to the top height, or 10 when folded.
				if (!overridePanelAtTop)
				{
					toolbar.getLayoutPanel().add(overrideAccountPanel);

					overrideWestPanel.removeAll();
					topContent.remove(overrideWestPanel);
					
					foldablePanel.setPanelHeight(topHeight);
					
					if (foldablePanel.isFolded())
					{
						foldablePanel.setPanelHeight(defaultWidth);
						foldablePanel.fold();
					}
					else
					{
						foldablePanel.unfold();
					}
					overridePanelAtTop = true;
				}
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "exception adjusting the OPM override account panel location");
		}
	}
	
/**
 * A different row filter, tailored to each individual view will be applied
 */	
	public void applyViewMode(MonitorType viewMode)
	{
		// Default mode changes nothing. The orders monitor enables the six order-state rows and
		// disables fills, start-of-day positions and open and closed trades; the positions monitor
		// does the reverse.
		if (viewMode == MonitorType.DEFAULT)
			return;
		try
		{
			// sets the window title to type specific value 
			updateWindowTitle(viewMode);

			boolean ignorePreviousDayRows = false;
			if (viewMode == MonitorType.ORDERS_MONITOR)
			{
				ignorePreviousDayRows = true;
			}
			else if (viewMode == MonitorType.POSITIONS_MONITOR)
			{
				ignorePreviousDayRows = false;
			}
			
			PropertyContainer container = settings.getProperties();
			Property property = container.getProperty("Show Fills Today");
			// Missing properties are skipped; the rest take the mode's value.
			if(property != null)
			{
				property.setValue(Boolean.valueOf(!ignorePreviousDayRows));
			}
			property = container.getProperty("Show Start-Of-Day Positions");
			if(property != null)
			{
				property.setValue(Boolean.valueOf(!ignorePreviousDayRows));
			}
			property = container.getProperty("Show Open Trades");
			if(property != null)
			{
				property.setValue(Boolean.valueOf(!ignorePreviousDayRows));
			}
			property = container.getProperty("Show Closed Trades");
			if(property != null)
			{
				property.setValue(Boolean.valueOf(!ignorePreviousDayRows));
			}
			property = container.getProperty("Show Working Orders");
			if(property != null)
			{
				property.setValue(Boolean.valueOf(ignorePreviousDayRows));
			}
			property = container.getProperty("Show Rejected Orders");
			if(property != null)
			{
				property.setValue(Boolean.valueOf(ignorePreviousDayRows));
			}
			property = container.getProperty("Show Canceled Orders");
			if(property != null)
			{
				property.setValue(Boolean.valueOf(ignorePreviousDayRows));
			}
			property = container.getProperty("Show Cancel/Replaced Orders");
			if(property != null)
			{
				property.setValue(Boolean.valueOf(ignorePreviousDayRows));
			}
			property = container.getProperty("Show Suspended Orders");
			if(property != null)
			{
				property.setValue(Boolean.valueOf(ignorePreviousDayRows));
			}
			property = container.getProperty("Show Expired Orders");
			if(property != null)
			{
				property.setValue(Boolean.valueOf(ignorePreviousDayRows));
			}
			// apply the update to the filter panel and the model
			toolbar.getChipsPanel().refresh();
			model.reset();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Change row filters");
		}
	}
	
/*
 * updateWindowTitle call to update the window title
 */
	private void updateWindowTitle(MonitorType mode)
	{
		// Titles are changed only when buildWindowTitle returns one; failures are reported.
		try
		{
			// get the title for given mode
			String title = buildWindowTitle(mode);
			if (title != null)
			{
				frame.getFrameReference().setTitle(title);
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Change title");
		}
	}

/*
 * buildWindowTitle returns an unused localized title for the view mode 
 */
	private String buildWindowTitle(MonitorType mode)
	{
		// Appends the first number from 1 that gives an unused title, e.g. with "Name 1" and "Name
		// 2" taken it returns "Name 3". Errors and the default mode return null.
		if (mode == MonitorType.DEFAULT)
		{
			return null;
		}
		try
		{
			String name = null;
			if (mode == MonitorType.ORDERS_MONITOR)
			{
				name = Messages.getMessage("MenuItems", MonitorType.ORDERS_MONITOR.toString());
			}
			else if (mode == MonitorType.POSITIONS_MONITOR)
			{
				name = Messages.getMessage("MenuItems", MonitorType.POSITIONS_MONITOR.toString());
			}

			int i = 1;
			ObjectListView frames = CVSModulesFactory.getInstance().getFrames();
			
			String newTitle;
			do
			{
				newTitle = name + " " + String.valueOf(i);
				i++;
			}
			while (isTitleInUse(newTitle, frames));
			return newTitle;
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Get Unused title");
			return null;
		}
	}
	
	/**
	 * Compares with each frame's title by exact, case-sensitive equality.
	 */
	private boolean isTitleInUse(String title, ObjectListView frames)
	{
		for (WorkspaceFrame mFrame: (Iterable<WorkspaceFrame>) frames)
		{
			if (mFrame.getTitle().equals(title))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Initializes the dialog for the currently selected account. Invoked by the accountbook load action listener to be executed from the events thread
	 * in ARM.
	 * */
	void forceOverrideForAccountLoad(AccountLoadDescriptor b)
	{
		// Turns on "Override Default Account" and stores the account's book for the current mode.
		// For a single-account load it forces the account, refills the combo and applies the
		// account key to the model; other modes clear the force flag. The combo then selects the
		// account.
		try
		{
			AccountDescription s = b.getAccount();
			ArmMode mode = b.getContext();
			// enable the override feature
			settings.getProperties().getProperty("Override Default Account").setValue(Boolean.valueOf(true));
			// select the given account group - a null filter value will select the entire account book
			boolean paperTradingMode = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
			settings.setOverrideAccount((s != null ? s.getBook() : null), paperTradingMode);
			if (mode == ArmMode.ARM_SINGLE_ACCOUNT)
			{
				this.forceOverrideAccount = true;
				this.ensureOverrideAccount();
				// force apply the descriptor
				if (model != null && s != null)
				{
					this.model.applyAccount(s.getAccountKey());
				}
				
				EventReporter.report("Open single account OPM from ARM", getClass(), model.getDescription() + " override account is " + s);
			}
			else
			{
				this.forceOverrideAccount = false;
			}
			
			if (overrideAccountCombo != null)
			{
				overrideAccountCombo.setSelectedItem(s);
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPMContentPane.forceOverrideForAccountLoad() for " + b);
		}
	}

	/**
	 * Reconfigures the OPM Content Panel to reflect changes on the frame registration. If the frame is linked to the Account Risk Monitor,
	 * the favorite accounts filter is released and the override account selection is kept visible.
	 */
	public void onRiskRegistrationChanged(boolean active)
	{
		// Risk registration is recomputed from the frame's linked groups: true if any master frame
		// has type "Account Risk Monitor", false when frame, reference or groups are missing. Only
		// Exception is caught here.
		try
		{
			boolean previousState = this.riskMonitorRegistered;
			if (frame != null && frame.getFrameReference() != null)
			{
				ObjectListView linkedGroups = frame.getFrameReference().getGroupList();
				if (linkedGroups != null)
				{
					riskMonitorRegistered = false;
					for (Iterator iterator = linkedGroups.iterator(); iterator.hasNext();)
					{
						WorkspaceFrame master = ((LinkedGroup) iterator.next()).getMasterFrame();
						if (master != null && "Account Risk Monitor".equals(master.getFrameType()))
						{
							riskMonitorRegistered = true;
							break;
						}
					}
				}
				else
				{
					riskMonitorRegistered = false;
				}
			}
			else
			{
				riskMonitorRegistered = false;
			}
			
			// force a reset to the 'regular' entire account book behavior
			this.forceOverrideAccount = false;
			this.model.setRiskMode(riskMonitorRegistered);
			
			if(settings.isOverrideEnabled())
			{				
				this.overrideAccountPanel.setVisible(true);				
				if (this.riskMonitorRegistered)
				{
					this.releaseOverrideFilter();
				}
				else
				{
					// Outside risk mode the favourites filter returns. Leaving risk mode with a
					// non-standard selected account clears both stored override accounts.
					this.createOverrideFilter();
					if(previousState && !OrderEntryUtilities.isStandardAccount(getSelectedAccount()))
					{
						// not allowed; remove the settings
						settings.setOverrideAccount(null, true);
						settings.setOverrideAccount(null, false);
					}
				}
				
				this.refreshAccountView(false);
			}
			else if(this.riskMonitorRegistered)
			{
				this.overrideAccountPanel.setVisible(true);
				this.releaseOverrideFilter();

				this.refreshAccountView(false);
			}
			else
			{
				// With neither override nor risk, the panel is hidden, the model reset and the
				// toolbar state refreshed; placement is redone only if the panel was visible.
				boolean panelAlreadyVisible = this.overrideAccountPanel.isVisible();
				this.overrideAccountPanel.setVisible(false);
				this.releaseOverrideFilter();
				this.model.reset();
				this.toolbar.getMonitorModel().updateDataState();
				
				if (panelAlreadyVisible)
				{
					this.adjustOverridePanel();
				}
				
				updateFrameTitle();
			}
			
			// Logged only when the registration actually changed.
			if(previousState != riskMonitorRegistered)
			{
				EventReporter.log(this.frameName + (riskMonitorRegistered? " registered " : " unregistered ") + "to frames group as riskOPM ",this.getClass());
			}
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, getClass(), "Event frame registered");
		}
	}
	
	public boolean isRiskMode()
	{
		return riskMonitorRegistered;
	}
	
	/**
	 * An existing filter is released first so only one filter box is bound to the combo.
	 */
	private void createOverrideFilter()
	{
		if(overrideAccountFilter != null)
		{
			releaseOverrideFilter();
		}
		
		if(overrideAccountCombo != null)
		{
			this.overrideAccountFilter = new FavoriteAccountsBox(overrideAccountCombo);
		}
	}
	
	private void releaseOverrideFilter()
	{
		if(this.overrideAccountFilter != null)
		{
			overrideAccountFilter.release();
			overrideAccountFilter = null;
		}
	}

	/**
	 * Returns null when the model is null, not an OpmModel, or the lookup fails; callers handle
	 * null.
	 */
	private EstimationsManager getBidAskEstimator()
	{
		EstimationsManager ea = null;
		
		try
		{
			if (model != null && model instanceof OpmModel)
			{
				ea = ((OpmModel) model).getBidAskEstimator();
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - fetch the bid/ask estimator");
		}
		
		return ea;
	}
	
	/**
	 * Same null cases as getBidAskEstimator.
	 */
	private MarkToMarketManager getMmEngine()
	{
		MarkToMarketManager mmm = null;
		
		try
		{
			if (model != null && model instanceof OpmModel)
			{
				mmm = ((OpmModel) model).getMmEngine();
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - fetch the MM engine");
		}
		
		return mmm;
	}
	
	/**
	 * A missing estimator shows a message and stops. Otherwise the estimations are dumped, saved
	 * and opened when the user picks a file, and the exporter is released either way.
	 */
	public void saveEstimationDetails()
	{
		try
		{
			EstimationsManager est = this.getBidAskEstimator();
			if (est == null)
			{
				MessageWindow message = new MessageWindow("The bid / ask estimator is not available!");
				message.showDialog(this, true);
				message.close();
				return;
			}
			
			EstimationExporter exporter =  est.dumpEstimations();
			File selectedFile = EstimationFileChooser.getInstance().chooseFile(this);
			if (selectedFile != null)
			{
				exporter.saveToFile(selectedFile);
				FileUtils2.openFile(selectedFile);
			}
			exporter.release();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - save estimations details");
		}
	}
	
	public void setAutosave(boolean autosave)
	{
		try
		{
			this.estimationAutosave.setEnabled(autosave);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - autosave estimations details:" + (autosave ? "ON" : "OFF"));
		}
	}
	
	final void onCurrencyChanged()
	{
		try
		{
			// The rows are built again, in the new currency, from the positions and orders already held.
			model.refresh();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - currency changed");
		}
	}
	
	/**
	 * Summary and recap windows refresh only if showing, the toolbar state is updated, and any
	 * forced wakeup started by refresh or onRefresh is stopped.
	 */
	@Override
	public void onDataLoaded()
	{
		// refresh the trade summaries
		refreshTradesSummary();
		refreshTradesRecap();
		toolbar.getMonitorModel().updateDataState();
			
		try
		{
			if (this.displayController.isForcedWakeup())
			{
				this.displayController.stopForcedWakeup();
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - data loaded - go back to sleep");
		}		
	}
	
	/**
	 * Uses the same action keys as the menu items for the trades summary and recap.
	 */
	@Override
	public void enableActions()
	{
		try
		{
			frame.setMenuActionEnabled("Trades summary for the current account", true);
			frame.setMenuActionEnabled("Trades recap for the current account", true);
			frame.setToolbarActionEnabled("Trades summary for the current account", true);
			frame.setToolbarActionEnabled("Trades recap for the current account", true);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - enable report actions");
		}
	}
	
	@Override
	public void disableActions()
	{
		try
		{
			frame.setMenuActionEnabled("Trades summary for the current account", false);
			frame.setMenuActionEnabled("Trades recap for the current account", false);
			frame.setToolbarActionEnabled("Trades summary for the current account", false);
			frame.setToolbarActionEnabled("Trades recap for the current account", false);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - disable report actions");
		}
	}
	
	/**
	 * Display the trade summary for the Orders and Positions Monitor.
	 */
	public void showTradesSummary(Result e)
	{
		showTradesSummaryFor(e, false);
	}

	/**
	 * Precision is read first. Unless bid/ask is being updated, disabled report actions stop here.
	 * A right-click account gives an account-only context; otherwise the table decides between
	 * selection and whole view.
	 */
	private void showTradesSummaryFor(final Result e, boolean updateBidAsk)
	{
		try
		{
			int  precision =(Integer) settings.getProperties().getProperty("Average price precision").getValue();
			if(!updateBidAsk && !reportActions.isEnabled())
			{
				// nothing has to be done
				return;
			}
			
			AccountDescription baseAccount = getSelectedAccount();
			final String currencyName = getSettings().getString("dc");
			CurrencyCode currencyCode = CurrencyCode.USD;
			if (currencyName != null)
			{
				currencyCode = CurrencyCode.findByCode(currencyName);
			}
			
			TradesSummaryModel summaryModel = null;
			
			AccountDescription right = null;
			if (e != null)
			{
				// right-click 
				right = getAccountFromSelection(e);
				EventReporter.report("Show Trades Summary from " + this.frame.getFrameTitle() + " " + baseAccount + " - right click", getClass(), e.getValue() + " resulting account " + right);
			}
			
			TradeContext context;
			if (right != null)
			{
				//construct a trades request for this account only
				context = TradeContext.forAccount(right, this.frame.getFrameTitle(), currencyCode);
			}
			else
			{
				// The table-based model is released once the window has taken its context.
				summaryModel = new TradesSummaryModel(table, updateBidAsk);
				if(!summaryModel.hasSelection())
				{
					context = TradeContext.forOpmView(baseAccount, this.frame.getFrameTitle(), currencyCode, summaryModel);
				}
				else
				{
					context = TradeContext.forSelection(baseAccount, this.frame.getFrameTitle(), currencyCode, summaryModel);
				}
			}
			
			tradesSummaryView.setPricePrecision(precision);
			tradesSummaryView.show(this, context);
			if(summaryModel != null)
			{
				summaryModel.release();
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - show trades summary");
		}
	}

/*
 * refresh reloads the trades summary, deferred while the display controller is sleeping
 */
	@Override
	public void refresh()
	{
		// While not in the foreground and sleeping, it only wakes the display when the summary
		// window is showing; otherwise a reload task is scheduled.
		if (displayMode != ColorRole.FORE && this.displayController.isSleeping())
		{
			try
			{
				// check whether the view is active
				if (tradesSummaryView.isShowing())
				{
					displayController.startForcedWakeup();
				}
			}
			catch (Throwable t)
			{
				ErrorReporter.report(t, getClass(), "OPM - update trades summary");
			}
		}
		else
		{
			deferredRunner.scheduleReload(new TradesSummaryRefreshTask(this));
		}
	}
	
	/**
	 * Account and selection scopes just refresh their own content. The view scope is rebuilt from
	 * the current table, account and currency.
	 */
	final void refreshTradesSummary()
	{
		try
		{
			// check whether the view is active
			if (!tradesSummaryView.isShowing())
			{
				return;
			}
			// update the precision
			int  precision =(Integer) settings.getProperties().getProperty("Average price precision").getValue();
			tradesSummaryView.setPricePrecision(precision);
			
			SelectionScope scope = tradesSummaryView.getMode();
			if(scope == SelectionScope.ACCOUNT)
			{
				tradesSummaryView.refresh();
				return;				
			}			
			if (scope == SelectionScope.OPM_SELECTION)
			{
				tradesSummaryView.refresh();
				return;
			}
			
			final AccountDescription baseAccount = getSelectedAccount();
			final CurrencyCode currencyCode = getCurrency();

			TradesSummaryModel summaryModel = new TradesSummaryModel(table, true);
			final TradeContext context = TradeContext.forOpmView(baseAccount, this.frame.getFrameTitle(), currencyCode, summaryModel);
			tradesSummaryView.update(context);
			summaryModel.release();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - update trades summary");
		}
	}
	
	/**
	 * Display the trade recap for the Orders and Positions Monitor.
	 */
	public void showTradesRecap(Result e)
	{
		// Disabled report actions show nothing; otherwise the recap opens for the selected
		// account.
		try
		{
			if(!reportActions.isEnabled())
			{
				return;
			}

			showTradesRecapFor(e, getSelectedAccount(), model.getAccountSelector().isMultiCurrencyView(), true);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - show trades recap");
		}
	}
	
	/**
	 * A null account gives an account-less context. A right-click account gives an account-only
	 * context. Otherwise trades come from the selection or all model leaves; useContext chooses
	 * between show and update.
	 */
	private void showTradesRecapFor(final Result e, final AccountDescription accountSelection, boolean multiCurrencyView, boolean useContext)
	{
		int precision = (Integer) settings.getProperties().getProperty("Average price precision").getValue();
		tradesRecapView.setPricePrecision(precision);

		if(accountSelection == null)
		{
			TradesRecapContext2 context = TradesRecapContext2.forAccount(null, this.frame.getFrameTitle());
			if(useContext)
			{
				tradesRecapView.show(context, true);
			}
			else
			{
				tradesRecapView.update(context);
			}
			
			return;
		}
		
		AccountDescription rightClickAccount = null;
		if (e != null)
		{
			rightClickAccount = getAccountFromSelection(e);
			
			if(useContext)
			{
				EventReporter.report("Show Trades Recap from " + this.frame.getFrameTitle() + " " + accountSelection + " - right click", getClass(), e.getValue() + " resulting account " + rightClickAccount);
			}
		}
		
		if (rightClickAccount != null)
		{
			//construct a trades request for this account only
			TradesRecapContext2 context = TradesRecapContext2.forAccount(rightClickAccount, this.frame.getFrameTitle());

			if(useContext)
			{
				tradesRecapView.show(context, true);
			}
			else
			{
				tradesRecapView.update(context);
			}

			return;
		}

		// take the trades from the table selection or from the model leaves
		final HashSet trades = new HashSet<>();
		boolean contractSelection = false;
		OrderTable ot = table.getTable();
		int [] rows = ot.getSelectedRows();
		// Selected position items add their filled orders and selected position groups add those
		// of their leaves; the set drops duplicates.
		if(useContext && rows != null && rows.length > 0)
		{
			contractSelection = true;
			for (int i = rows.length - 1; i >= 0; i--)
			{
				int rowIndex = rows[i];
				TreeNode2 tableNode = ot.getGroupingModel().getItemAt(rowIndex);
				
				if (tableNode instanceof PositionItem)
				{
					if (tableNode.getValue() instanceof FilledOrder)
					{
						trades.add((FilledOrder) tableNode.getValue());
					}	
				}
				else if (tableNode instanceof PositionGroup)
				{
					final int size = TreeNode2.countLeaves(tableNode);
					ObjectList nodes = new ObjectList(size);
					TreeNode2.addLeavesTo(tableNode, nodes);
					for (TreeNode2 node : (Iterable<TreeNode2>) nodes)
					{
						if (node.getValue() instanceof FilledOrder)
						{
							trades.add((FilledOrder) node.getValue());
						}						
					}
					nodes.release();
				}
			}
		}
		else
		{
			// Without a selection, or when only updating, every filled order among the model's
			// leaves is used.
			List l = model.getChangeTracker().getLeaves();
			if (l != null && l.size() > 0)
			{
				for (TreeNode2 node : (List<TreeNode2>) l)
				{
					if(node.getValue() instanceof FilledOrder)
					{
						trades.add((FilledOrder) node.getValue());	
					}					
				}
			}
		}
		
		TradesRecapContext2 context = null;
		if (contractSelection)
		{
			context = TradesRecapContext2.forOpmSelection(accountSelection, trades, this.frame.getFrameTitle());
		}		
		
		if(context == null)
		{
			context = TradesRecapContext2.forOpmView(accountSelection, trades, this.frame.getFrameTitle());
		}
		if(useContext)
		{
			tradesRecapView.show(context, true);
		}
		else
		{
			tradesRecapView.update(context);
		}		
	}
	
	@Override
	public void onRefresh()
	{
		// Same rule as refresh, for the recap window.
		if (displayMode != ColorRole.FORE && this.displayController.isSleeping())
		{
			try
			{
				// check whether the view is active
				if (tradesRecapView.isShowing())
				{
					displayController.startForcedWakeup();
				}
			}
			catch (Throwable t)
			{
				ErrorReporter.report(t, getClass(), "OPM - request trades recap reload");
			}
		}
		else
		{
			deferredRunner.scheduleReload(new TradesRecapRefreshTask(this));
		}
	}

	/**
	 * Precision is read before the try. Account scope refreshes, selection scope is left
	 * unchanged, and the view scope is rebuilt from all model leaves.
	 */
	final void refreshTradesRecap()
	{
		int precision = (Integer) settings.getProperties().getProperty("Average price precision").getValue();
		try
		{
			// check whether the view is active
			if (!tradesRecapView.isShowing())
			{
				return;
			}
			tradesRecapView.setPricePrecision(precision);
			
			SelectionScope scope = tradesRecapView.getSourceType();
			if(scope == SelectionScope.ACCOUNT)
			{
				tradesRecapView.refresh();
				return;				
			}			
			if (scope == SelectionScope.OPM_SELECTION)
			{
				return;
			}
			
			final AccountDescription baseAccount = getSelectedAccount();
			final HashSet trades = new HashSet<>();

			List l = model.getChangeTracker().getLeaves();
			if (l != null && l.size() > 0)
			{
				for (TreeNode2 node : (List<TreeNode2>) l)
				{
					if(node.getValue() instanceof FilledOrder)
					{
						trades.add((FilledOrder) node.getValue());	
					}					
				}
			}

			final TradesRecapContext2 context = TradesRecapContext2.forOpmView(baseAccount, trades, this.frame.getFrameTitle());
			tradesRecapView.update(context);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - update trades recap");
		}
	}
	
	/**
	 * Display the open positions dialog for the selected account.
	 */
	public void showOpenPositions(Result event)
	{
		try
		{
			// Risk-registered panes open the dialog in RISK mode; others use the trading, care,
			// EFP or view mode.
			AccountDescription baseAccount = getSelectedAccount();
			CVS.orderentry.DisplayMode mode = CVS.orderentry.DisplayMode.TRADING_OR_CARE_OR_EFP_OR_VIEW;
			if(isRiskMode())
			{
				mode = CVS.orderentry.DisplayMode.RISK;
			}
			
			openPositionsDialog.show(baseAccount, settings, mode);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - show Open Positions dialog");
		}
	}
	
	public void showWhatIf()
	{
		try
		{
			WorkItemNotifier whatIfData = ((OpmModel) model).getWhatIfData();
			this.whatIfDialog.show(this.frame.getFrameTitle(), whatIfData);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - show What-If dialog");
		}
	}
	
	/**
	 * Works only for a single selected row. Order entries and orders give their account; a
	 * position group gives the common account of its order-entry leaves, e.g. A, A, B gives null.
	 * Failures return null.
	 */
	private AccountDescription getAccountFromSelection(Result e)
	{
		AccountDescription baseAccount = null;
		 
		try
		{
			OrderTable ot = table.getTable();
			final int[] rows = ot.getSelectedRows();
			if (rows != null && rows.length == 1)
			{
				int rowIndex = rows[0];
				final TreeNode2 tableNode = ot.getGroupingModel().getItemAt(rowIndex);
				if (tableNode.getValue() instanceof OrderEntry)
				{
					baseAccount = ((OrderEntry) tableNode.getValue()).getAccount();
				}
				else if (tableNode.getValue() instanceof CVSOrder)
				{
					baseAccount = ((CVSOrder) tableNode.getValue()).getAccountDescription();
				}
				else if (tableNode instanceof PositionGroup)
				{
					// take the account from the first row and return none when the positions belong to different accounts
					AccountDescription tmpDescriptor = null;
					final int size = TreeNode2.countLeaves(tableNode);
					ObjectList nodes = new ObjectList(size);
					TreeNode2.addLeavesTo(tableNode, nodes);
					for (TreeNode2 node : (Iterable<TreeNode2>) nodes)
					{
						if (!(node.getValue() instanceof OrderEntry))
						{
							continue;
						}
						baseAccount = ((OrderEntry) node.getValue()).getAccount();
						if (tmpDescriptor == null)
						{
							tmpDescriptor = baseAccount;
							continue;
						}
						if (!tmpDescriptor.equals(baseAccount))
						{
							baseAccount = null;
							break;
						}
					}
					nodes.release();
					return baseAccount;
				}
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - Trades Summary/Trades Recap - get account from selection at right click");
		}
		return baseAccount;
	}

	/**
	 * The view account comes from the quotes; failures are reported and give null.
	 */
	AccountDescription getSelectedAccount()
	{
		AccountDescription baseAccount = null;
		try
		{
			// use the view account from the selector
			baseAccount = model.getQuotes().currentAccount();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - get account");
		}
		return baseAccount;
	}
	
	/**
	 * Uses "dc" like the other currency reads, falling back to USD when unset or on failure.
	 */
	private CurrencyCode getCurrency()
	{
		CurrencyCode currencyCode = CurrencyCode.USD;
		
		try
		{
			final String currencyName = getSettings().getString("dc");
			if (currencyName != null)
			{
				currencyCode = CurrencyCode.findByCode(currencyName);
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - get currency");
		}
		
		return currencyCode;
	}
	
	public void onNumericUpdate(double last, double previous)
	{
		// The two values are passed to a scheduled task rather than handled inline.
		SwingUtils.schedule(new PriceRangeTask(this, last, previous));
	}

	/**
	 * Null descriptors are ignored; otherwise the suffix is kept for later title updates.
	 */
	public void setDescriptor(Descriptor b)
	{
		if(b == null)
		{
			return;
		}
		this.titleSuffix = b.getSuffix();
		updateFrameTitle();
	}
	
	/**
	 * The account is appended only with override or risk mode and a folded top panel, e.g. " -
	 * ACC" plus a suffix " (X)" gives " - ACC (X)". With neither, the title suffix is set to null.
	 */
	public void updateFrameTitle()
	{
		if(frame == null)
		{
			return;
		}
		
		final WorkspaceFrame titleBar = frame.getFrameReference();
		if (titleBar == null)
			return;
		try
		{
			String appended = null;
			if(getSelectedAccount() != null && (settings.isOverrideEnabled() || this.riskMonitorRegistered) && foldablePanel.isFolded())
			{
				appended = " - " + getSelectedAccount();
			}
			
			String defaultTitle = null;
			if (appended != null)
			{
				defaultTitle = appended;
			}
			if(titleSuffix != null)
			{
				if (defaultTitle == null)
				{
					defaultTitle = titleSuffix;
				}
				else
				{
					defaultTitle = defaultTitle + titleSuffix;
				}
			}
			
			titleBar.setTitleSuffix(defaultTitle);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - change the displayed title for the frame");			
		}
	}
	
	@Override
	public void modeChanged(boolean useDecimals)
	{
		try
		{
			// The rows are built again, with the prices in the new mode, from the positions and orders already held.
			model.refresh();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OPM - use decimals changed");
		}
	}
}
