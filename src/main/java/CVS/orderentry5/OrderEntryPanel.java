/*
 * Builds and drives a Swing order ticket: four leg panels, session, order-type, limit and lifetime
 * controls, an account combo, a quick-entry field, a give-up editor, a preview grid and a drawer
 * of template and order-grid tabs. The quick-entry field's OrderTicket is the shared model:
 * loadTicketData copies its fields into the widgets, and saveToTicket writes the checked legs and
 * controls back, also into the toolbar's ticket when canTradeInternal is true. Listener events
 * reach handleAction as command strings, and each ends with updateSubmitState. Submits are
 * deferred, checked by validateOrder and confirmAndValidate, and sent by placeOrder; the state
 * byte set by the show* methods picks caption, account and event flags.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CollapsiblePanel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontScaleManager;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceAdjustmentTracker;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.r.order.MultiLegOrder;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.order.TradingMode;
import CVS.priceselector.PriceStepper;
import CVS.properties.PropertyContainer;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderTicket;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry.PathLabelPanel;
import CVS.orderentry.VirtualPLEngine;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.order.cxlr.OrderTextInput;
import CVS.q.u.orderpreview.disclaimer.DisclaimerPanel;
import CVS.order.entry.widgets.OptionQuoteCache;
import CVS.order.entry.widgets.PriceLegPanel;
import CVS.quickentry.QuickEntryField;
import CVS.quickentry.QuickEntrySource;
import CVS.order.session.GiveUpEditor;
import CVS.order.session.OrderLifetimeEditor;
import CVS.order.session.OrderSessionEditor;
import CVS.orderentry.grid.GridActionListener;
import CVS.orderentry.grid.GridDataModel;
import CVS.orderentry.grid.OrderGridPanel;
import CVS.orderentry.grid.SettingsVisitor;
import CVS.orderentry.toolbar.OrderEntryToolbar;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.shapes.ColoredBorder;
import CVS.order.OrderFeature;
import CVS.clearing.firms.GiveUpManager;
import CVS.clearing.firms.OrderItem;
import CVS.orderentry.grid.OrdersGridUtil;
import CVS.util.ThreadSupport;
import CVS.CVSApplication;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.accounts.combo.PreviewMode;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.order.OrderType;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderTicketField;
import CVS.order.action.OrderActionFactory;
import CVS.clearing.firms.FirmCache;
import CVS.q.u.orderpreview.disclaimer.LayoutOrientation;
import CVS.order.entry3.OrderEntryUtil;
import CVS.util.OperationCancelledException;
import CVS.action.Action2;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.contract.ContractFactory;
import CVS.contract.Security;
import CVS.util.EventReporter;
import CVS.order.FeedSource;
import CVS.order.text.codec.BuySellCodec;
import CVS.workspace.MaximizedState;
import CVS.workspace.WorkspaceFrame;
import CVS.ComponentsV2.FontFamily;
import CVS.GeneralSettings;
import CVS.orderentry.OrderTypeSettings;
import CVS.orderentry.PriceNormalizer;
import CVS.contract.DecimalFormatter;
import CVS.contract.PriceCodec;
import CVS.quotes.PriceConverter;
import CVS.util.ColorUtil;
import CVS.orderentry.OrderFactory;
import CVS.dom.connection.OrderEntry;
import CVS.clearing.firms.Firm;
import CVS.q.u.orderpreview.disclaimer.AccountControlType;
import CVS.q.u.orderpreview.disclaimer.StrategyType;
import CVS.order.text.OeDefaults;
import CVS.xml.XmlNode;
import CVS.FeatureGate;
import CVS.orderentry.DisplayMode;
import CVS.orderentry2.AccountGroup2;
import CVS.clearing.firms.ClearingException;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.r.order.OrderRequest;
import CVS.util.MathUtil;
import CVS.util.SwingUtils2;
import CVS.action.ResultListener;
import CVS.quotes.ServiceLocator;
import CVS.quotes.LoadKey;
import CVS.contract.ContractUtils;
import CVS.contract.FormulaInstrument;
import CVS.util.ContextRegistry;
import CVS.util.StringBuilderPool;
import CVS.contract.UnderlyingResolver;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;
import java.awt.Color;
import java.awt.Font;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.border.CompoundBorder;
import java.awt.FontMetrics;
import java.util.Date;
import java.awt.Component;
import java.awt.event.KeyEvent;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class OrderEntryPanel extends ComponentPanel
        implements QuickEntrySource, LegsSource, GridActionListener, SettingsVisitor, LegContainer, LegStateView{

	private final long REFRESH_INTERVAL_MS = 2000L;
	/**
	 * Time in milliseconds of the last Submit that handleAction accepted. Another Submit up to
	 * 2000 ms later is dropped. It is volatile, so a write made on one thread is seen by reads on
	 * another.
	 */
	volatile long lastChangeTime = 0;

	/**
	 * Ticket mode. showSubmitted sets 0, showPositionEntry 1, showPositionReplace 2,
	 * setOriginalOrder 3, showRejected 4, showPositionClose 5, showPositionDuplicate 6,
	 * showPositionAdd 7 and showExecutionOrder 8. getActiveAccount, updateSubmitState (caption),
	 * submitOrder (event flags) and placeOrder (3 sends a replace) all branch on it.
	 */
	private byte state = 0;
	/**
	 * Working order being replaced in state 3. placeOrder passes it to OrderActionFactory, and
	 * clearOriginalOrder sets it back to null.
	 */
	private CVSOrder orderSource = null;
	/**
	 * Points to the same PathLabelPanel as originalPanel. The show* methods fill it with the
	 * original order or position and make it visible.
	 */
	private PathLabelPanel account;

	/**
	 * Titled border whose text the show* methods switch between "Original order" and "Original
	 * position".
	 */
	private TitledBorder originalBorder;

	private boolean destroyed; // set once destroy() has run

	/**
	 * When true, rebuildButtons adds cancelButton2 to the button row. Only setCareEnabled sets it.
	 */
	private boolean cancelled;
	/**
	 * Park option computed by updateParkCareEnablement. It decides whether the park button is laid
	 * out and whether it can be enabled.
	 */
	private volatile boolean parkOrderVisible;
	/**
	 * Care option computed by updateParkCareEnablement from the account's manual-order support.
	 * isCareEnabledFlag returns it.
	 */
	private volatile boolean busy;
	/**
	 * True for a PNT-eligible account outside state 8. rebuildButtons leaves the care button out
	 * while it is set, and a Submit passes it as the care flag unless the session is an EFP type.
	 */
	private volatile boolean confirmOnSubmit;
	private AccountsComboBox accountCombo;
	/**
	 * Account id taken from the ticket text. loadTicketData keeps it only when findOrderById
	 * resolves it. While non-null it overrides the combo in findSelectedAccount and isSelected,
	 * and placeOrder checks it against the current account list. resetTicket and EFP/EFR/ENLT
	 * loads clear it.
	 */
	private String accountName;
	QuickEntryField quickEntryField;
	/**
	 * The quick-entry field's own ticket, so typing in the field and editing the legs change the
	 * same object.
	 */
	OrderTicket orderModel;

	/**
	 * buyLeg1 and legTwo start as buys and legThree and legFour as sells. legList holds them in
	 * the order buyLeg1, legThree, legTwo, legFour, so legList index 1 is the first sell leg.
	 */
	private OrderLegPanel buyLeg1;
	private OrderLegPanel legTwo;
	private OrderLegPanel legThree;
	private OrderLegPanel legFour;

	/**
	 * Buy and sell columns side by side. It is visible only in the SIDEBYSIDE layout.
	 */
	private ComponentPanel orderSidesPanel;

	/**
	 * Holds the legs stacked for the one-to-four-leg layouts. loadTicketData also reads its
	 * visibility to decide whether entries map to legs by index or by side.
	 */
	private ComponentPanel contractPanel;
	private ComponentPanel buyColumn;
	private ComponentPanel sellColumn;
	/**
	 * Preview of the order. gridController refreshes it after each save or load.
	 */
	private OrderPreviewPanel gridPanel;
	private PreviewUpdater gridController;

	ColoredButton submitButton;

	private ColoredButton resetButton;
	private ColoredButton cancelButton;
	private ColoredButton parkButton;
	private ColoredButton careButton;
	private ColoredButton addToGridButton;
	private ComponentPanel buttonPane;

	private JLabel limitLabel;

	/**
	 * Limit, or EFP offset, price editor shared by all legs. updateLimitPrice and updateLimitLabel
	 * decide its price code, label and enablement.
	 */
	PriceEditor limitField;

	/**
	 * Session editor (electronic, pit, EFP, EFR, ENLT) that also holds the counterparty firm,
	 * contra account and contract number.
	 */
	OrderSessionEditor orderTypeModel;
	OrderTypePane orderTypeSelector;
	/**
	 * The four leg panels in index order. Loops, saves and quote rows all use this order.
	 */
	ObjectList legList;
	/**
	 * Template manager. Its ticket panel lists the templates, and flushDispatch refocuses that
	 * panel.
	 */
	private TemplateManager orderDispatcher;
	/**
	 * While true, flushDispatch does nothing. The constructor and addLeg set it around their bulk
	 * updates.
	 */
	private boolean suppressEvents;

	/**
	 * API object passed in by the owner. It supplies account lists, open/close support, give-up
	 * rules and the dispatcher, and destroy sets it to null.
	 */
	private OrderEntryAPI openCloseValidator;
	/**
	 * Set by the show* methods. After a successful submit, placeOrder then resets the owner's
	 * order-entry settings and marks the window to close on submit.
	 */
	boolean hasOriginal;
	/**
	 * Owning content pane. It supplies the workspace frame, frame name and grid listener, and it
	 * takes layout-change requests.
	 */
	TicketEntryContentPane accountSource;

	/**
	 * Collapsible drawer with the template and order-grid tabs. setBusy and isBusy write and read
	 * its expansion, and setOriginalOrder hides it.
	 */
	CollapsiblePanel amendCheckBox;

	/**
	 * Top row with the account combo, the quick-entry field or the ENLT name field.
	 * rebuildTopPanel fills it, and it is visible for external frames or ENLT sessions.
	 */
	private ComponentPanel buyFormTop;

	/**
	 * Account override row for internal frames. buildAccountTopPanel fills it when the settings
	 * allow overriding the account.
	 */
	private ComponentPanel accountTopPanel;
	private ComponentPanel legsPanel;

	/**
	 * Shared toolbar acquired in the constructor and released in destroy. When canTradeInternal is
	 * true, saveToTicket also writes into its model.
	 */
	OrderEntryToolbar mirrorTicket;

	/**
	 * Set by placeOrder before dispatching. While true, Submit, sendOrders and parkOrders are
	 * ignored. handleAction clears it when pendingTicketId no longer matches the ticket text.
	 */
	volatile boolean awaitingOrderNotification = false;

	/**
	 * Ticket text that the awaited order notification belongs to. null means the wait is not tied
	 * to a ticket.
	 */
	String pendingTicketId = null;

	/**
	 * P/L engine over the ticket's order. saveToTicket calls entryUpdated, and notifyPriceEngine
	 * schedules updates.
	 */
	VirtualPLEngine plEngine;

	/**
	 * One bid and one ask label per legList index, set through setQuoteText.
	 */
	private JLabel[] bidLabels;
	private JLabel[] askLabels;

	/**
	 * Per-leg holders for the PriceLegPanel that refreshLevelDisplay creates, indexed like
	 * legList.
	 */
	private TransparentPanel[] legContainers;

	/**
	 * Holds the limit field and each leg's price and strike fields. validateOrder commits them
	 * through it before any price check.
	 */
	private PriceAdjustmentTracker priceVerifier;

	/**
	 * Special-instructions field. Its text is saved as SPECIAL_INSTRUCTIONS, and side-by-side mode
	 * shows it alone in its own row.
	 */
	SpecialInstructionsField accountBinding;

	private JLabel accountLabel2;

	private AutoSizeLabel accountLabel;
	private JLabel orderTypeLabel;

	private TitledBorder templatesBorder;

	private OrderEntryPanel2 secondaryEntryPanel;

	boolean bulkChange; // true when trading in paper mode

	private GiveUpEditor giveUpEditor;

	/**
	 * Components registered here are rescaled together by applyFontSize. destroy releases it.
	 */
	private FontScaleManager contentPanel;
	private Color background = Color.WHITE;
	/**
	 * Current leg layout. SIDEBYSIDE shows buy and sell columns; OneLeg to FourLegs stack the legs
	 * beside a chart. Only setLegsLayout changes it.
	 */
	private LegCount layoutMode = LegCount.SIDEBYSIDE;

	/**
	 * ENLT disclaimer inside headerPanel. Both its account type and strategy type must be chosen
	 * before an ENLT submit, and saveToTicket records them.
	 */
	private DisclaimerPanel disclaimerPanel;

	private TransparentPanel headerPanel;
	/**
	 * Set when adjustWindowBounds has grown an external frame for the ENLT header. It lets the
	 * shrink happen once and only after a grow. frameResized2 plays the same role for
	 * updateFrameHeight.
	 */
	private boolean frameResized;
	private boolean frameResized2;

	/**
	 * ENLT omnibus client name. rebuildTopPanel shows it for ENLT, and it is saved as
	 * ENLT_OMNIBUS.
	 */
	private OrderTextInput enltOmnibusField;

	private TransparentPanel nameContainer;

	/* Panel holding the lifetime selector */
	LifetimePane contractHolder;

	/**
	 * Set by refresh() and cleared by endLegsConfig. While set, saveToTicket writes into the
	 * quick-entry model even during an edit.
	 */
	private boolean legsConfiguring;

	/**
	 * Price code chosen by updateLimitPrice before any display override. saveToTicket formats
	 * LIMIT and OFFSET with it.
	 */
	private char decimalSeparator;
	/**
	 * True while handleAction rebuilds the legs from the quick-entry text. saveToTicket then
	 * leaves the quick-entry model alone so it does not overwrite what is being typed.
	 */
	private boolean editing;

	/**
	 * Account of the original position or order set by the show* methods. getActiveAccount returns
	 * it in states 1, 2 and 5 to 8.
	 */
	private AccountDescription originalPosition;

	/**
	 * Information pane fed by setInfoText. A visible summary blocks Submit, and its height drives
	 * updateFrameHeight.
	 */
	AdditionalInfoPane errorDialog;

	private JLayeredPane layeredPane;
	/**
	 * Order-grid tab. It stays null when the order grid is not available, so each use checks for
	 * null.
	 */
	private OrderGridPanel buttonListener;

	/**
	 * Set by the Add To Grid command. confirmAndValidate consumes it, and cancelAddToGrid drops
	 * it.
	 */
	private boolean addToGridPending;

	/**
	 * Model of the orders in the grid. It is saved and loaded under gridName, and this panel
	 * observes it.
	 */
	private GridDataModel contraPartyHandler;

	private CloseAndMaxTabbedPane tabsControl;

	/**
	 * File base name "OrdersGrid_" plus the frame name, or a fixed name for external frames.
	 */
	private String gridName;

	private OptionQuoteCache quoteCache;

	private AutoSizeLabel askHeader;
	private AutoSizeLabel bidHeader;

	private PriceLegPanel priceLegPanel;
	/**
	 * Chart beside the form in the multi-leg layouts. SIDEBYSIDE disposes it.
	 */
	BidAskChartManager chartManager;

	private ComponentPanel bottomLayer;
	private ComponentPanel centerPanel;
	private TransparentPanel topLayer;
	private ComponentPanel belowPanel;

	private TransparentPanel orderGridContainer;
	private InputHandler inputListener;

	////////////// Event Listeners ////////////////////
	private SubmitHandler submitHandler;
	private OrderEntryChangeListener toolbarListener;
	private AncestorFocusListener ancestorListener;
	private OrderEntryEventHandler orderEntryListener;
	private SelectedOrderProvider selectedOrderProvider;

	private PriceStepper priceStepper;

	private ActivationListener activationListener;

	private LegListener legListener;

	private PriceUpdateListener priceUpdateListener;

	private PlEngineListener plListener;

	ChartInteraction chartInteraction;

	/**
	 * Created on the first bindSubmitKey call. The same action serves the Enter key of every bound
	 * field.
	 */
	private ControlAction submitAction;

	private ActionTrigger actionTrigger;

	////////////// PROPERTY CHANGE LISTENER ////////////////////
	private PropertyChangeHandler propertyHandler;

	private StartStopListener startStopListener;

	/**
	 * Listens to the drawer's expand and collapse. destroy removes it.
	 */
	private ExternalWindowResizer drawerListener;

	private boolean ticketFlag;

	/**
	 * Builds collaborators and listener objects first, then the legs and shared controls, then
	 * buildLayout. buildLayout lays everything out and also creates giveUpEditor, errorDialog,
	 * gridPanel and gridController, which the later steps use. Listeners are attached after that,
	 * and the ticket starts disabled until a leg is checked.
	 */
	public OrderEntryPanel(TicketEntryContentPane accountSource, OrderEntryAPI openCloseValidator) {
		setBackground(background);

		propertyHandler = new PropertyChangeHandler(this);

		startStopListener = new StartStopHandler(this);
		this.openCloseValidator = openCloseValidator;

		this.accountSource = accountSource;
		hasOriginal = false;
		priceVerifier = new PriceAdjustmentTracker();
		contentPanel = new FontScaleManager();
		// Opens a silent update that endSilentUpdate closes below. In between, flushDispatch does
		// nothing, so building the controls does not refocus the template panel.
		beginSilentUpdate();
		destroyed = false;
		inputListener = new InputHandler(this);
		submitHandler = new SubmitHandler(this);
		activationListener = new ActivationListener(this);

		legListener = new LegListener(this);
		ancestorListener = new AncestorFocusListener(this);
		toolbarListener = new OrderEntryChangeListener(this);
		orderEntryListener = new OrderEntryEventHandler(this);
		actionTrigger = new ActionTrigger(this);
		chartInteraction = new ChartInteraction(this);
		mirrorTicket = OrderEntryToolbar.acquire();
		orderDispatcher = new TemplateManager(this, contentPanel);
		contraPartyHandler = new GridDataModel();
		contraPartyHandler.addObserver(this);
		contraPartyHandler.addListener(accountSource.getGridListener());
		accountCombo = new AccountsComboBox("Account Field");

		// Needs openCloseValidator, assigned above, to list the accounts. It runs before the combo
		// listener is added, so filling the combo does not reach inputListener.
		reloadAccounts();

		accountCombo.addComboListener((ValueListener) inputListener);

		accountName = null;
		quickEntryField = new QuickEntryField("Quick Entry Field", this);

		accountCombo.setOwnerComponent(quickEntryField);
		// The field's model is the ticket every later load and save works on.
		orderModel = quickEntryField.getModel();

		submitButton = new ColoredButton("Submit");
		submitButton.setCaption(Messages.getMessage("OrderEntry", "SUBMIT"));
		// Starts disabled. updateSubmitState enables it once a leg is checked or several templates
		// are selected.
		submitButton.setEnabled(false);

		Font fontPlain = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		Font fontBold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

		// Four rows, one per legList index. Bid labels are bold and registered with an offset; ask
		// labels are plain.
		bidLabels = new JLabel[4];
		askLabels = new JLabel[4];
		legContainers = new TransparentPanel[4];
		for (int i = 0; i < 4; i++) {
			bidLabels[i] = new JLabel("", JLabel.LEFT);
			bidLabels[i].setFont(fontBold);
			contentPanel.addComponentWithOffset(bidLabels[i], 0, true);
			askLabels[i] = new JLabel("", JLabel.RIGHT);
			askLabels[i].setFont(fontPlain);
			contentPanel.addComponent(askLabels[i]);
			legContainers[i] = new TransparentPanel();
			legContainers[i].setLayout(new BoxLayout(legContainers[i], BoxLayout.X_AXIS));
			contentPanel.addComponent(legContainers[i]);
		}

		// askHeader shows "Bid/Ask" and bidHeader shows "Last". createPriceGrid puts "Last" in
		// column 1 and "Bid/Ask" in column 2.
		askHeader = new AutoSizeLabel("Bid/Ask");
		askHeader.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		bidHeader = new AutoSizeLabel("Last");
		bidHeader.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

		plEngine = new VirtualPLEngine(orderModel.getSessionManager().getOrder(), true, false);

		priceUpdateListener = new PriceUpdateListener(this);

		// The first leg of each side gets contract editing and the spread listener; legTwo and
		// legFour do not.
		buyLeg1 = new OrderLegPanel(this, startStopListener, orderModel, Side.BUY,
				ThemeColors.STEEL_BLUE, contentPanel);
		buyLeg1.setContractEnabled(true);
		buyLeg1.addSpreadListener(actionTrigger);
		legTwo = new OrderLegPanel(this, startStopListener, orderModel, Side.BUY,
				ThemeColors.STEEL_BLUE, contentPanel);
		legTwo.setContractEnabled(false);
		legThree = new OrderLegPanel(this, startStopListener, orderModel, Side.SELL,
				ThemeColors.SOFT_RED, contentPanel);
		legThree.setContractEnabled(true);
		legThree.addSpreadListener(actionTrigger);
		legFour = new OrderLegPanel(this, startStopListener, orderModel, Side.SELL,
				ThemeColors.SOFT_RED, contentPanel);
		legFour.setContractEnabled(false);
		// Insertion order sets the indices: 0 buyLeg1, 1 legThree, 2 legTwo, 3 legFour.
		legList = new ObjectList();
		legList.add(buyLeg1);
		legList.add(legThree);
		legList.add(legTwo);
		legList.add(legFour);

		limitLabel = new JLabel(Messages.getMessage("OrderEntry", "Limit"));
		limitField = new PriceEditor("Limit");
		limitField.setPadding(5);
		limitLabel.setFont(fontPlain);
		contentPanel.addComponent(limitLabel);
		contentPanel.addComponent(limitField);

		//price stepper
		selectedOrderProvider = new SelectedOrderProvider(this);
		// Steps the limit field's price, using selectedOrderProvider to reach the current order.
		priceStepper = new PriceStepper(selectedOrderProvider, limitField);
		priceStepper.setEnabled(true);

		MultiLegOrder order = quickEntryField.getModel().getSessionManager().getOrder();
		AccountDescription accDesc = getActiveAccount();
		// Session editor for the ticket's order and the account active at construction.
		orderTypeModel = new OrderSessionEditor(order, accDesc, "Session");
		orderTypeModel.setLabelSpacing(10, 3, 3, 3, 3);

		orderTypeLabel = new JLabel(Messages.getMessage("OrderEntry", "Order Type"));

		orderTypeSelector = new OrderTypePane("Order Type");
		orderTypeSelector.setSelection(accDesc);
		orderTypeSelector.setContract(order.getCurrentLegSecurity());
		orderTypeSelector.setSpacing(10);

		resetButton = new ColoredButton("Reset");
		parkButton = new ColoredButton("Park");
		careButton = new ColoredButton("Care");
		cancelButton = new ColoredButton("Cancel");
		// Second cancel button. It is shown only while cancelled is true, which setCareEnabled
		// sets.
		cancelButton2 = new ColoredButton("Cancel");
		addToGridButton = new ColoredButton("Add To Grid");
		addToGridPending = false;
		accountBinding = new SpecialInstructionsField();
		accountBinding.updateAccount(accDesc);

		contractHolder = new LifetimePane(fontPlain, contentPanel);

		OrderLifetimeEditor lifetimeSelector = contractHolder.getLifetimeInput();
		lifetimeSelector.setAccount(accDesc);

		plListener = new PlEngineListener(this);
		plEngine.addListener(plListener);

		buttonPane = new TransparentPanel();

		quoteCache = new OptionQuoteCache();

		chartManager = new BidAskChartManager();
		// layoutMode is SIDEBYSIDE at this point, so no chart is made here. setLegsLayout creates
		// it on the first multi-leg layout.
		if (layoutMode != LegCount.SIDEBYSIDE) {
			chartManager.createChart(order, orderTypeModel.getSessionType(), getDefaultPrice(order));
		}

		// Must exist before buildLayout, whose AdditionalInfoPane takes it.
		context = new OrderEntryContext(this);
		buildLayout();
		// Computes the park and care flags, lays out the button row from them, then shows or hides
		// each leg's open/close control.
		updateParkCareEnablement();
		rebuildButtons();
		updateOpenClose();
		// Default lifetime setting: exactly "GTC" gives GTC. Any other value, or missing settings,
		// gives DAY.
		OrderEntrySettings settings = OrderEntrySettings.getInstance();
		if (settings != null) {
			if (((String) settings.getValue("Default Order Lifetime")).equals("GTC")) {
				lifetimeSelector.setLifetime(TimeInForce.GTC);
			} else {
				lifetimeSelector.setLifetime(TimeInForce.DAY);
			}
		} else {
			lifetimeSelector.setLifetime(TimeInForce.DAY);
		}
		endSilentUpdate();
		// After the silent update, selects session index 1 and locks the editor. applySession
		// unlocks it when the legs allow a choice.
		orderTypeModel.selectSessionIndex(1);

		orderTypeModel.setEnabled(false);

		// Binds Enter on every component of all four legs and on the limit field. A failure is
		// reported and construction continues.
		try {
			for (int i = 0; i < 4; i++) {
				ObjectListView components = getLeg(i).getAllComponents();
				for (int j = 0; j < components.size(); j++) {
					bindSubmitKey((JComponent) components.get(j));
				}
			}
			bindSubmitKey((JComponent) limitField);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}

		// Labels number legs from 1 by legList index. For example, index 1, legThree, is
		// registered as Price[2] and Strike[2].
		priceVerifier.register(limitField, Messages.getMessage("OrderEntry", "Limit"));
		for (int i = 0; i < 4; i++) {
			OrderLegPanel cpl = getLeg(i);
			priceVerifier.register(cpl.getPriceField(), Messages.getMessage("OrderEntry", "Price") + "[" + (i + 1) + "]");
			priceVerifier.register(cpl.getStrikeField(), Messages.getMessage("OrderEntry", "Strike") + "[" + (i + 1) + "]");
		}

		// Each listener added from here on has a matching removal in destroy.
		openCloseValidator.addListener(orderEntryListener);
		OrderEntryController oec = OrderEntryController.getInstance();
		oec.addListener(orderEntryListener);

		// Paper mode is read once, at construction.
		bulkChange = oec.getTradingMode() == TradingMode.PAPER;

		quickEntryField.addListener(inputListener);
		quickEntryField.addAncestorListener(ancestorListener);

		submitButton.addActionListener(submitHandler);
		submitButton.addMouseListener(submitHandler);

		plEngine.addListener(priceUpdateListener);

		buyLeg1.addActionListener(inputListener);
		buyLeg1.addContractListener(activationListener);
		legTwo.addActionListener(inputListener);
		legTwo.addContractListener(activationListener);
		legThree.addActionListener(inputListener);
		legThree.addContractListener(activationListener);
		legFour.addActionListener(inputListener);
		legFour.addContractListener(activationListener);

		limitField.addListener(inputListener);

		buyLeg1.addLegListener(legListener);
		legTwo.addLegListener(legListener);
		legThree.addLegListener(legListener);
		legFour.addLegListener(legListener);
		lifetimeSelector.addActionListener(inputListener);

		orderTypeModel.addActionListener(inputListener);
		orderTypeSelector.addListener(inputListener);

		resetButton.addActionListener(inputListener);

		parkButton.addActionListener(inputListener);
		careButton.addActionListener(inputListener);

		cancelButton.addActionListener(inputListener);
		cancelButton2.addActionListener(inputListener);
		addToGridButton.addActionListener(inputListener);
		giveUpEditor.addGiveUpListener(inputListener);

		mirrorTicket.addListener(toolbarListener);

		// Scales each leg's quantity for the ticket's account.
		resetAccount();

		// destroy removes the same three property listeners.
		PropertyContainer pc = OrderEntrySettings.getInstance().getSettings();
		pc.getProperty("Place Group Orders when in Group View").addChangeListener(propertyHandler);
		pc.getProperty("Op Buy Button BG").addChangeListener(propertyHandler);
		pc.getProperty("Op Sell Button BG").addChangeListener(propertyHandler);

		// All ticket controls start disabled. updateSubmitState enables them once a leg is
		// checked.
		setControlsEnabled(false);
		setOrderTypeEnabled(false);
	}

	/**
	 * Called when a bid or ask price of the given contract changes.
	 *
	 * @param price
	 *            The new bid or ask price
	 * @param contract
	 *            The contract whose price has changed.
	 */
	final void onPriceChanged(final double price, final Contract contract) {
		try {
			// no updates in the side-by-side view
			if (layoutMode != LegCount.SIDEBYSIDE && chartManager != null) {
				// ENLT charts one point per matching leg; every other session moves the single
				// chart price.
				final boolean chain = orderTypeModel.getSessionType() == TradeType.ENLT;
				if (chain) {
					updatePriceLevels(price, contract);
				} else {
					chartManager.setPrice(price);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "OETicketContentPane - eventPriceChanged() " + price + " for contract: "
					+ contract);
		}

	}

	/**
	 * Updates the chart point of every leg whose contract name matches the
	 * given contract and whose price equals the given price.
	 *
	 * @param price
	 * @param contract
	 */
	private void updatePriceLevels(double price, Contract contract) {
		// legIndex is the legList index, so the chart point for legThree is 1.
		for (int legIndex = 0; legIndex < legList.size(); legIndex++) {
			OrderLegPanel leg = (OrderLegPanel) legList.get(legIndex);
			if (leg == null) {
				continue;
			}
			Contract contract2 = leg.getContract();

			// Matches on contract name and exact price equality. For example, legThree on contract
			// X priced 101.5, with an incoming 101.5 for X, calls setPoint(1, 101.5, NaN, NaN);
			// 101.25 would not match.
			if (contract2 != null && contract2.getName().equals(contract.getName())) {
				double price2 = leg.getPrice();
				if (price2 == price) {
					chartManager.setPoint(legIndex, price, Double.NaN, Double.NaN);
				}
			}

		}
	}

	/**
	 * If {@link #hasLegs()} is false, returns the price of the first leg that
	 * has one; otherwise NaN.
	 *
	 * @param order
	 * @return
	 */
	final double getDefaultPrice(MultiLegOrder order) {
		// ENLT (hasLegs true) gets NaN. Otherwise the first leg in legList order with a price
		// wins: prices NaN, 99.25, 100 give 99.25 from legThree.
		double price = Double.NaN;
		if (!hasLegs()) {
			for (int i = 0; i < 4; i++) {
				OrderLegPanel leg = getLeg(i);
				if (leg != null && !Double.isNaN(leg.getPrice())) {
					return leg.getPrice();
				}
			}
			return price;
		} else {
			return price;
		}

	}

	/**
	 * Off the event thread, it hands the work to RefreshLevelDisplayTask and returns. On the
	 * thread, it empties the leg's quote container, shows both headers when any leg is enabled,
	 * and puts a fresh PriceLegPanel for the contract in the container of an enabled leg.
	 */
	final void refreshLevelDisplay(OrderLegPanel leg, Contract contract) {
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeNowOrLater(new RefreshLevelDisplayTask(this, leg, contract));
			return;
		}
		int legNo = legList.indexOf(leg);
		legContainers[legNo].removeAll();
		boolean enableHeader = false;
		for (int i = 0; i < legList.size(); i++) {
			OrderLegPanel leg2 = (OrderLegPanel) legList.get(i);
			if (leg2.isEnabled())
				enableHeader = true;
		}
		askHeader.setVisible(enableHeader);
		bidHeader.setVisible(enableHeader);

		if (leg.isEnabled() && contract != null) {
			askHeader.setVisible(true);
			if (legNo > -1) {
				// priceLegPanel keeps only the panel created last.
				priceLegPanel = new PriceLegPanel(contract, 0, quoteCache.getQuote(contract));
				legContainers[legNo].add(priceLegPanel);
			}
		}
	}

	/**
	 * Picks the account for the current ticket. The stored original account is used in the
	 * position and order modes, the combo when a visible account row offers it, and the
	 * controller's current account otherwise.
	 */
	final AccountDescription getActiveAccount() {
		AccountDescription desc;

		// states 1, 2, 5, 6, 7 and 8 use the stored account
		if (getStateValue() == 1 || getStateValue() == 2 ||
				getStateValue() == 5 || getStateValue() == 6 || getStateValue() == 7) {
			desc = this.originalPosition;
		} else if (getStateValue() == 8) {
			desc = this.originalPosition;
		} else if (((buyFormTop != null && buyFormTop.isVisible()) &&
				isExternalAccount())
				|| (accountTopPanel != null && accountTopPanel.isVisible())) {
			// The combo is read when the top row is shown in an external frame, or when the
			// internal account override row is shown.
			desc = (AccountDescription) accountCombo.getSelectedItem();
		} else {
			desc = OrderEntryController.getInstance().getCurrentAccountState();
		}
		return desc;
	}

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	@Override
	public void destroy() {
		// Runs only once, and destroyed is set before any teardown so a nested call returns at
		// once.
		if (isDestroyed()) {
			return;
		}
		destroyed = true;
		dispose(); // canClose(), which saveToTicket and loadTicketData read

		// Removes the three property listeners the constructor added.
		PropertyContainer pc = OrderEntrySettings.getInstance().getSettings();
		pc.getProperty("Place Group Orders when in Group View").removeChangeListener(propertyHandler);
		pc.getProperty("Op Buy Button BG").removeChangeListener(propertyHandler);
		pc.getProperty("Op Sell Button BG").removeChangeListener(propertyHandler);

		// Must run before legList.clear() below, because getLeg reads legList.
		try {
			for (int i = 0; i < 4; i++) {
				ObjectListView components = getLeg(i).getAllComponents();
				for (int j = 0; j < components.size(); j++) {
					unbindSubmitKey((JComponent) components.get(j));
				}
			}

			unbindSubmitKey(limitField);

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}

		plEngine.removeListener(priceUpdateListener);
		plEngine.release();
		plListener = null;
		openCloseValidator.removeListener(orderEntryListener);
		OrderEntryController.getInstance().removeListener(orderEntryListener);

		mirrorTicket.removeListener(toolbarListener);
		OrderEntryToolbar.releaseInstance(mirrorTicket);
		priceVerifier.unregister(limitField);
		// Unregisters the same fields the constructor registered, also before legList is cleared.
		for (int i = 0; i < 4; i++) {
			OrderLegPanel cpl = getLeg(i);
			priceVerifier.unregister(cpl.getPriceField());
			priceVerifier.unregister(cpl.getStrikeField());
		}

		if (quoteCache != null) {
			quoteCache.release();
		}

		accountCombo.dispose();
		orderDispatcher.release();

		orderTypeModel.removeActionListener(inputListener);
		resetButton.removeActionListener(inputListener);
		resetButton.destroy();

		parkButton.removeActionListener(inputListener);
		parkButton.destroy();
		careButton.removeActionListener(inputListener);
		careButton.destroy();
		cancelButton.removeActionListener(inputListener);
		cancelButton.destroy();

		addToGridButton.removeActionListener(inputListener);
		addToGridButton.destroy();
		if (buttonListener != null) {
			buttonListener.removeGridListener(this);
			buttonListener.destroy();
		}

		orderTypeSelector.removeListener(inputListener);
		giveUpEditor.removeGiveUpListener(inputListener);

		buyLeg1.removeActionListener(inputListener);
		legTwo.removeActionListener(inputListener);
		legThree.removeActionListener(inputListener);
		legFour.removeActionListener(inputListener);

		buyLeg1.removeContractListener(activationListener);
		legTwo.removeContractListener(activationListener);
		legThree.removeContractListener(activationListener);
		legFour.removeContractListener(activationListener);

		buyLeg1.removeLegListener(legListener);
		legTwo.removeLegListener(legListener);
		legThree.removeLegListener(legListener);
		legFour.removeLegListener(legListener);

		buyLeg1.destroy();
		legTwo.destroy();
		legThree.destroy();
		legFour.destroy();
		// Clears legList after the last getLeg call in this method. Later use of getLeg on this
		// panel fails.
		legList.clear();
		priceStepper.release();

		limitField.removeListener(inputListener);
		limitField.destroy();

		submitButton.removeActionListener(submitHandler);
		submitButton.removeMouseListener(submitHandler);
		submitButton.destroy();

		quickEntryField.removeListener(inputListener);
		quickEntryField.removeAncestorListener(ancestorListener);
		quickEntryField.dispose();

		if (disclaimerPanel != null) {
			disclaimerPanel.destroy();
		}
		if (headerPanel != null) {
			headerPanel.destroy();
			headerPanel = null;
		}
		if (enltOmnibusField != null) {
			enltOmnibusField.destroy();
			enltOmnibusField = null;
		}
		if (nameContainer != null) {
			nameContainer.destroy();
			nameContainer = null;
		}

		contractHolder.getLifetimeInput().removeActionListener(inputListener);
		contractHolder.destroy();

		orderTypeModel.destroy();
		orderTypeSelector.destroy();
		giveUpEditor.destroy();

		// Releases the preview controller before destroying the grid it refreshes.
		gridController.release();
		gridPanel.destroy();
		priceVerifier.release();
		orderModel = null;
		inputListener = null;
		openCloseValidator = null;

		errorDialog.destroy();
		if (contraPartyHandler != null) {
			contraPartyHandler.removeObserver(this);
			contraPartyHandler.release();
		}
		// Releases the font scaler after all registered components have been destroyed or unbound.
		contentPanel.release();

		amendCheckBox.removeActionListener(drawerListener);

		originalPosition = null;

		if (quoteCache != null) {
			quoteCache.release();
		}

		legsPanel.destroy();
		centerPanel.destroy();
		topLayer.destroy();
		previewContainer.destroy();
		bottomLayer.destroy();

	}

    private PathLabelPanel originalPanel;

    private boolean modified;

    private JLabel quickEntryLabel;

    private OrderEntryPanel2 templatePanel;

    private boolean compactMode;

    private TransparentPanel previewContainer;

    private ComponentPanel orderPanel;

    private OrderEntryContext context;

    private boolean refreshPending;


    /**
     * Builds every container once. The legs go into buy and sell columns, the controls into the
     * order panel, the price grid, preview, give-up editor and info pane into centerPanel, and the
     * button row and drawer into the bottom layer of a layered pane.
     */
    private void buildLayout() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        accountLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Account") + ":");
        accountLabel.setFont(font);
        
        accountCombo.setFont(font);
        // Fixed combo height is the font height plus 6; a 16 px font gives 22 px.
        accountCombo.setFixedHeight(FallbackFont.getMetrics(font).getHeight() + 6);
        
        contentPanel.addComponent(accountLabel);
        contentPanel.addComponent(accountCombo);
        
        // Creates the ENLT name field that rebuildTopPanel places later.
        initNameField();
        
        // Quick entry label and field
        quickEntryLabel = new JLabel(Messages.getMessage("OrderEntry", "Quick Entry") + ":");
        quickEntryLabel.setFont(font);
        contentPanel.addComponent(quickEntryLabel);
        contentPanel.addComponent(quickEntryField);
        
        buyFormTop = new TransparentPanel();
        buyFormTop.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        accountTopPanel = new TransparentPanel();
        accountTopPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // ===== BUY SECTION =====
        JLabel buyLabel = new JLabel(Messages.getMessage("OrderEntry", "BUY"), SwingConstants.CENTER);
        // Side headers are 32 pt bold and coloured like their legs.
        buyLabel.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 32F));
        buyLabel.setForeground(ThemeColors.STEEL_BLUE);
        contentPanel.addComponentWithOffset(buyLabel, 20, false);
        
        // Buy column content
        buyColumn = new TransparentPanel();
        buyColumn.setLayout(new BoxLayout(buyColumn, BoxLayout.Y_AXIS));
        buyColumn.add(Box.createVerticalStrut(10));
        buyColumn.add(buyLeg1);
        buyColumn.add(Box.createVerticalStrut(10));
        buyColumn.add(legTwo);
        buyColumn.add(Box.createVerticalStrut(30));
        
        // Buy section with border
        ComponentPanel buyLabelWrap = new TransparentPanel();
        buyLabelWrap.setLayout(new BorderLayout());
        buyLabelWrap.add(buyLabel, BorderLayout.CENTER);
        
        ComponentPanel buyBox = new TransparentPanel();
        buyBox.setBorder(new ColoredBorder(ThemeColors.STEEL_BLUE, 3, (byte) 15));
        buyBox.setLayout(new BoxLayout(buyBox, BoxLayout.Y_AXIS));
        buyBox.add(Box.createVerticalStrut(10));
        buyBox.add(buyLabelWrap);
        buyBox.add(Box.createVerticalStrut(10));
        
        // Columns never scroll vertically; a horizontal bar appears only when a leg panel is wider
        // than the box.
        JScrollPane buyScroll = new JScrollPane(buyColumn, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        buyScroll.getViewport().setBackground(background);
        buyBox.add(buyScroll);
        buyBox.add(Box.createVerticalStrut(0));
        
        ComponentPanel buyRow = new TransparentPanel();
        buyRow.setLayout(new BoxLayout(buyRow, BoxLayout.X_AXIS));
        buyRow.add(buyBox);
        buyRow.add(Box.createHorizontalGlue());
        
        // ===== SELL SECTION =====
        JLabel sellLabel = new JLabel(Messages.getMessage("OrderEntry", "SELL"), SwingConstants.CENTER);
        sellLabel.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 32F));
        sellLabel.setForeground(ThemeColors.SOFT_RED);
        contentPanel.addComponentWithOffset(sellLabel, 20, false);
        
        // Sell column content
        sellColumn = new TransparentPanel();
        sellColumn.setLayout(new BoxLayout(sellColumn, BoxLayout.Y_AXIS));
        sellColumn.add(Box.createVerticalStrut(10));
        sellColumn.add(legThree);
        sellColumn.add(Box.createVerticalStrut(10));
        sellColumn.add(legFour);
        sellColumn.add(Box.createVerticalStrut(30));
        
        // Sell section with border
        ComponentPanel sellLabelWrap = new TransparentPanel();
        sellLabelWrap.setLayout(new BorderLayout());
        sellLabelWrap.add(sellLabel, BorderLayout.CENTER);
        
        ComponentPanel sellBox = new TransparentPanel();
        sellBox.setBorder(new ColoredBorder(ThemeColors.SOFT_RED, 3, (byte) 15));
        sellBox.setLayout(new BoxLayout(sellBox, BoxLayout.Y_AXIS));
        sellBox.add(Box.createVerticalStrut(10));
        sellBox.add(sellLabelWrap);
        sellBox.add(Box.createVerticalStrut(10));
        
        JScrollPane sellScroll = new JScrollPane(sellColumn, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sellScroll.getViewport().setBackground(background);
        sellBox.add(sellScroll);
        sellBox.add(Box.createVerticalStrut(0));
        
        ComponentPanel sellRow = new TransparentPanel();
        sellRow.setLayout(new BoxLayout(sellRow, BoxLayout.X_AXIS));
        sellRow.add(sellBox);
        sellRow.add(Box.createHorizontalGlue());
        
        // Combine Buy and Sell side by side
        orderSidesPanel = new TransparentPanel();
        // One row and two columns, so the buy and sell boxes get equal widths.
        orderSidesPanel.setLayout(new GridLayout(1, 2, 10, 10));
        orderSidesPanel.add(buyRow);
        orderSidesPanel.add(sellRow);
        orderSidesPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        // Hidden contract panel
        contractPanel = new TransparentPanel();
        contractPanel.setVisible(false);
        
        // Arguments map to the parameters in order, so the session editor, order-type label and
        // selector, limit label and field, and lifetime pane land in the row built there.
        orderPanel = buildOrderPanel(orderTypeModel, orderTypeLabel, orderTypeSelector, limitLabel, limitField, font, contentPanel, contractHolder);
        
        originalPanel = new PathLabelPanel();
        originalPanel.setVisible(false);
        account = originalPanel;  // the original order's path, as the show* methods name it
        originalBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Original"));
        originalBorder.setTitleFont(font);
        // Every action button is 22 pt bold and 200 by 60, and all but cancelButton2 are
        // registered for font scaling.
        resetButton.setCaption(Messages.getMessage("OrderEntry", "Reset"));
        resetButton.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 22F));
        resetButton.setButtonSize(200, 60);
        resetButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
        contentPanel.addComponentWithOffset(resetButton, 10, true);
        parkButton.setCaption(Messages.getMessage("OrderEntry", "park_order"));
        parkButton.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 22F));
        parkButton.setButtonSize(200, 60);
        parkButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
        contentPanel.addComponentWithOffset(parkButton, 10, true);
        careButton.setCaption(Messages.getMessage("OrderEntry", "id_care_order"));
        careButton.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 22F));
        careButton.setButtonSize(200, 60);
        careButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
        contentPanel.addComponentWithOffset(careButton, 10, true);
        submitButton.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 22F));
        submitButton.setButtonSize(200, 60);
        submitButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
        contentPanel.addComponentWithOffset(submitButton, 10, true);
        cancelButton.setCaption(Messages.getMessage("OrderEntry", "Cancel"));
        cancelButton.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 22F));
        cancelButton.setButtonSize(200, 60);
        cancelButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
        contentPanel.addComponentWithOffset(cancelButton, 10, true);
        // Not registered with contentPanel, so applyFontSize does not rescale it. It takes
        // cancelButton's font once, here.
        cancelButton2.setCaption(Messages.getMessage("OrderEntry", "Cancel"));
        cancelButton2.setFont(cancelButton.getFont());
        cancelButton2.setButtonSize(200, 60);
        cancelButton2.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
        addToGridButton.setCaption(Messages.getMessage("OrderEntry", "Add To Grid"));
        addToGridButton.setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), 22F));
        addToGridButton.setButtonSize(200, 60);
        addToGridButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
        contentPanel.addComponentWithOffset(addToGridButton, 10, true);
        
        accountBinding.setFont(font);
        contentPanel.addComponent(accountBinding);
        
        // Create the price grid
        legsPanel = createPriceGrid(bidLabels, askLabels, font, contentPanel);
        
        initDisclaimerPanel();
        // The disclaimer header shows only for ENLT sessions.
        setSummaryVisible(orderTypeModel.getSessionType() == TradeType.ENLT);
        
        errorDialog = new AdditionalInfoPane(context);
        gridPanel = new OrderPreviewPanel(this);
        previewContainer = new TransparentPanel();
        previewContainer.setLayout(new BorderLayout());
        previewContainer.add(gridPanel, BorderLayout.CENTER);
        // The preview controller watches the order-type selector, the limit field and a view of
        // legList.
        gridController = new PreviewUpdater(gridPanel, orderTypeSelector, limitField, legList.getView());
        giveUpEditor = new GiveUpEditor("Give-up Editor", false);
        Contract contract = orderModel.getSessionManager().getOrder().getCurrentLegSecurity();
        // The give-up editor shows only when give-ups are enabled and allowed for the current
        // contract and account.
        boolean showGiveUp = GiveUpManager.getInstance().isGiveUpEnabled() && openCloseValidator.isGiveUpAllowed(contract, getActiveAccount());
        if (showGiveUp) {
            // The account label is widened to the give-up editor's mode minus 15 when that is
            // larger. A label 60 px wide with mode 120 gets 105.
            int giveUpWidth = giveUpEditor.getGiveUpMode() - 15;
            int labelWidth = FallbackFont.getMetrics(accountLabel.getFont())
                    .stringWidth(accountLabel.getText());
            accountLabel.setFixedWidth(Math.max(labelWidth, giveUpWidth));
            giveUpEditor.setVisible(true);
            giveUpEditor.autoSelectGiveUp();
            MultiLegOrder ticket = orderModel.getSessionManager().getOrder();
            // An order already carrying a give-up has its matching item preselected when the
            // manager finds one.
            if (ticket.hasFeature(OrderFeature.GIVE_UP)) {
                OrderItem giveUpItem = GiveUpManager.getInstance().findItem(ticket.getExternalRef(), ticket.getStagingId(), ticket.getCurrentLegSecurity());
                if (giveUpItem != null) {
                    giveUpEditor.selectGiveUp();
                    giveUpEditor.setCounterpart(giveUpItem);
                }
            }
        } else {
            giveUpEditor.setVisible(false);
        }
        // Replaces the info pane created above with one that has a bottom margin. This instance is
        // the one rebuildFormPanel adds.
        errorDialog = new AdditionalInfoPane(context);
        errorDialog.setBorder(BorderFactory.createEmptyBorder(0, 5, 10, 5));
        
        centerPanel = new TransparentPanel();
        
        // This relies on centerPanel, legsPanel, previewContainer, giveUpEditor, errorDialog and
        // headerPanel being built above, since it fills centerPanel from them.
        rebuildFormPanel(layoutMode != LegCount.SIDEBYSIDE);
        // The template panel. legCount refers to the same object, and its selected-row count
        // decides between a single submit and a batch.
        templatePanel = orderDispatcher.getTicket();
        legCount = templatePanel;
        templatesBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Templates"));
        templatesBorder.setTitleFont(font);
        templatePanel.setBorder(templatesBorder);
        ComponentPanel tabsHolder = new ComponentPanel();
        tabsHolder.setLayout(new BoxLayout(tabsHolder, BoxLayout.Y_AXIS));
        // Tab 0 is Template. Tab 1 is Order Grid when available, which applySettings relies on.
        tabsControl = new CloseAndMaxTabbedPane(true, 1);
        tabsControl.setScrollButtonsVisible(false);
        tabsControl.addPage("Template", templatePanel);
        // The grid tab and the add-to-grid button appear only when the order grid is available.
        // Otherwise buttonListener stays null, and the button's visibility is left as it was.
        if (OrdersGridUtil.isAvailable()) {
            addToGridButton.setVisible(true);
            buttonListener = new OrderGridPanel(contentPanel, contraPartyHandler);
            buttonListener.addGridListener(this);
            tabsControl.addPage("Order Grid", buttonListener);
        }
        tabsHolder.add(tabsControl);
        // Drawer holding the tabs. It starts collapsed.
        amendCheckBox = new CollapsiblePanel(tabsHolder, (byte) 0);
        amendCheckBox.setBackground(background);
        amendCheckBox.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        amendCheckBox.setExpanded(false);
        drawerListener = new ExternalWindowResizer(this);
        amendCheckBox.addActionListener(drawerListener);
        amendCheckBox.setExpandedTooltip(Messages.getMessage("OrderEntry", "Hide Order Entry Templates"));
        amendCheckBox.setCollapsedTooltip(Messages.getMessage("OrderEntry", "Show Order Entry Templates"));
        // Centres the button row between glue.
        ComponentPanel topBar = wrapCentered(buttonPane);
        topBar.setBorder(new EmptyBorder(10, 0, 0, 0));
        // Bottom layer: the button row above the collapsible templates
        bottomLayer = new ComponentPanel();
        bottomLayer.setLayout(new BorderLayout(5, 5));
        bottomLayer.setBackground(background);
        bottomLayer.add(topBar, BorderLayout.NORTH);
        bottomLayer.add(amendCheckBox, BorderLayout.SOUTH);
        
        topLayer = new TransparentPanel();
        topLayer.setLayout(new GridBagLayout());
        
        // Main content in the top layer
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new java.awt.Insets(0, 0, 0, 0);
        topLayer.add(centerPanel, c);
        
        // Stack the top and bottom layer
        layeredPane = new JLayeredPane();
        layeredPane.setLayer(topLayer, 0);
        layeredPane.setLayer(bottomLayer, 1);
        layeredPane.setLayout(new BorderLayout(5,5));
        layeredPane.add(topLayer,BorderLayout.NORTH);
        layeredPane.add(bottomLayer, BorderLayout.SOUTH);
        setLayout(new BorderLayout());
        add(layeredPane, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Runs last because it reads the preferred sizes of both finished layers.
        assureWindowDimension();
    }

    
    /**
     * Rebuilds the form column for the given layout mode
     */
    private void rebuildFormPanel(boolean isSideBySide) {
        // Refills centerPanel in a fixed order. When isSideBySide is false, the limit row and
        // preview are stacked below the form; when true, only the special-instructions row stays,
        // and refreshLayout puts the price grid and preview beside and under the chart. Adding a
        // component to a new container removes it from its old one, so shared parts move.
        centerPanel.removeAll();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        centerPanel.add(Box.createVerticalStrut(0));
        centerPanel.add(buyFormTop);
        centerPanel.add(Box.createVerticalStrut(5));
        centerPanel.add(accountTopPanel);
        centerPanel.add(Box.createVerticalStrut(5));
        centerPanel.add(giveUpEditor);
        centerPanel.add(Box.createVerticalStrut(5));
        centerPanel.add(orderSidesPanel);
        centerPanel.add(contractPanel);
        centerPanel.add(Box.createVerticalStrut(10));
        centerPanel.add(orderPanel);
        centerPanel.add(Box.createVerticalStrut(10));
        centerPanel.add(headerPanel);
        centerPanel.add(Box.createVerticalStrut(10));
        centerPanel.add(errorDialog);
        centerPanel.add(Box.createVerticalGlue());
        centerPanel.add(Box.createVerticalStrut(10));
        
        // Reached from buildLayout with the initial SIDEBYSIDE layout, and from refreshLayout when
        // no chart exists.
        if (!isSideBySide) {
            // Top-Bottom mode: everything vertical
            centerPanel.add(createLimitRow());
            centerPanel.add(Box.createVerticalStrut(30));
            centerPanel.add(previewContainer);
            centerPanel.add(Box.createVerticalStrut(10));
            centerPanel.add(Box.createVerticalGlue());
        } else {
            // SideBySide mode: only the account row stays in the form column
            TransparentPanel accountRow = new TransparentPanel();
            accountRow.setLayout(new BoxLayout(accountRow, BoxLayout.X_AXIS));
            accountRow.add(accountBinding);
            accountRow.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 0));
            centerPanel.add(accountRow);
            centerPanel.add(Box.createVerticalGlue());
        }
        
        centerPanel.revalidate();
        centerPanel.repaint();
    }

    
    /**
     * Refreshes the layout when switching modes
     */
    final void refreshLayout() {
        // Off the event thread, it posts CloseAction and returns. Otherwise it rebuilds
        // centerPanel and top layer from whether a chart currently exists, not from layoutMode.
        if (!ThreadSupport.isOnEventThread()) {
            ThreadSupport.invokeNowOrLater(new CloseAction(this));
            return;
        }
        topLayer.removeAll();
        // The chart exists only in the multi-leg layouts, so this is true there.
        boolean isSideBySide = chartManager != null && chartManager.getChart() != null;
        rebuildFormPanel(isSideBySide);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        topLayer.add(centerPanel, gbc);
        
        // Grid layout: form at (0,0), chart at (1,0) with 40 px right inset, price grid at (1,1),
        // and preview spanning both columns at row 2 with a 30 px bottom inset. The same
        // constraints and insets are reused, so each step resets what the previous set.
        if (isSideBySide) {
            // Chart to the right of the form
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.VERTICAL;
            gbc.weighty = 0.0;
            gbc.weightx = 0.0;
            gbc.insets.right = 40;
            gbc.insets.left = 5;
            topLayer.add(chartManager.getChart(), gbc);
            // Price grid below the chart
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.insets.right = 0;
            gbc.insets.left = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            topLayer.add(legsPanel, gbc);
            // Order preview spans both columns at the bottom
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = 2;
            gbc.insets.bottom = 30;
            topLayer.add(previewContainer, gbc);
        }
        topLayer.revalidate();
        topLayer.repaint();
    }

    
    /**
     * Creates the row with the account field and the price grid
     */
    private ComponentPanel createLimitRow() {
        // Two columns of weight 0.5 each split the spare width equally between the special
        // instructions and the price grid.
        ComponentPanel limitRow = new TransparentPanel();
        limitRow.setBorder(new EmptyBorder(0, 5, 0, 5));
        limitRow.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Add accountBinding in first column
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0.5;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new java.awt.Insets(5, 0, 5, 5);
        limitRow.add(accountBinding, gbc);
        // Add the legs panel in the second column
        gbc.gridx = 1;
        gbc.insets.left = 10;
        gbc.weightx = 0.5;
        gbc.anchor = GridBagConstraints.CENTER;
        limitRow.add(legsPanel, gbc);

        return limitRow;
    }

    
    // Sizes the layered pane to the wider layer and leaves out the collapsed templates drawer
    void assureWindowDimension() {
        // Width is the wider of the two layers. Height is the panel's preferred height, less the
        // drawer's height when it is collapsed: layers 900 and 700 wide, panel 800 high and a
        // collapsed 200 px drawer give 900 by 600.
        try {
            // check to see if the main form is wider than the button row.
            Dimension topSize = topLayer.getPreferredSize();
            Dimension bottomSize = bottomLayer.getPreferredSize();
            int width = Math.max(topSize.width, bottomSize.width);
            int height = getPreferredSize().height;
            if (false == amendCheckBox.isExpanded()) {
                Dimension drawerSize = amendCheckBox.getPreferredSize();
                height = getPreferredSize().height - drawerSize.height;
            }
            Dimension size = new Dimension(width, height);

            layeredPane.setPreferredSize(size);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "ModernPreviewContent.assureWindowDimension()");
        }
    }


    @Override
    public Dimension getPreferredSize() {
        // Before buildLayout creates the layered pane, a fixed 1180 by 650. After that, the
        // layered pane's size with 50 px of extra height.
        if (layeredPane == null) {
            return new Dimension(1180, 650);
        }
        int width = layeredPane.getPreferredSize().width;
        int height = layeredPane.getPreferredSize().height + 50;
        return new Dimension(width, height);
    }


    /**
     * Creates a 3-column price grid layout with bid/ask headers
     */
    private ComponentPanel createPriceGrid(JLabel[] bidLabels, JLabel[] askLabels, Font font, FontScaleManager mgr) {
        // Row 0 holds the headers in columns 1 and 2. Rows 1 to 4 follow legList order, with bid
        // label, ask label and quote container in columns 0 to 2.
        ComponentPanel panel = new TransparentPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        // Headers first
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.5;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new java.awt.Insets(20, 0, 0, 0);
        panel.add(bidHeader, c);
        c.gridx = 2;
        c.weightx = 0.5;
        panel.add(askHeader, c);

        // Add the price GUI controls
        int gridY = c.gridy;
        // gridY starts at the header row, so leg i lands on row i+1.
        for (int i = 0; i < bidLabels.length; i++) {
            gridY++;
            c.gridx = 0;
            c.gridy = gridY;
            c.weightx = 1.0;
            c.insets.top = 5;
            c.insets.bottom = 5;
            panel.add(bidLabels[i], c);
            c.gridx = 1;
            panel.add(askLabels[i], c);
            c.gridx = 2;
            panel.add(legContainers[i], c);
        }

        return panel;
    }

    private final long updateDelay = 2000L;

    volatile long lastUpdate = 0L;

    private TicketEntryContentPane ticketContext;

    private TitledBorder titledBorder;

    private boolean active;

    private OrderLegPanel currentLeg;

    private JLabel infoLabel;

    private OrderEntryPanel2 legCount;

    boolean editable;

    private boolean expanded;

    private boolean flagP;


    /**
     * Parameters are used as they are named. buyLeg2 is the session editor, buyLeg3 and buyLeg1
     * are the order-type label and selector, buyLeg4 and limitField form the limit column, and
     * topPanel is the lifetime pane.
     */
    private ComponentPanel buildOrderPanel(OrderSessionEditor buyLeg2, JLabel buyLeg3, OrderTypePane buyLeg1,
                                            JLabel buyLeg4, PriceEditor limitField,
                                            Font ef, FontScaleManager fscm, ComponentPanel topPanel) {
        ComponentPanel tp =
                new TransparentPanel();
        tp.setLayout(new BorderLayout());
        tp.add(buyLeg2, BorderLayout.NORTH);
        fscm.addComponent(buyLeg2);

        try {
            MultiLegOrder order = orderModel.getSessionManager().getOrder();
            TradeType firstSessionType = OrderEntryUtilities.resolveSessionType(order.getCurrentLegSecurity());

            // An order already flagged EFP, EFR or ENLT keeps that session, checked in that order,
            // and restores its counterparty firm, contra account and contract number. Otherwise
            // the session is derived from the current leg's security.
            if (order.hasAccount(OrderFeature.EFP) || order.hasAccount(OrderFeature.EFR) ||
                order.hasAccount(OrderFeature.ENLT)) {

                TradeType sessionType = firstSessionType;
                if (order.hasAccount(OrderFeature.EFP)) {
                    sessionType = TradeType.EFP;
                } else if (order.hasAccount(OrderFeature.EFR)) {
                    sessionType = TradeType.EFR;
                } else if (order.hasAccount(OrderFeature.ENLT)) {
                    sessionType = TradeType.ENLT;
                }

                buyLeg2.setSessionType(sessionType);
                String ctpRef = order.getReference();
                // The firm lookup uses the selected account's settings when there is an account,
                // or null settings otherwise.
                AccountDescription selectedAccount = findSelectedAccount(order.getCurrentLegSecurity());
                AccountSettings settings = (selectedAccount != null) ? selectedAccount.getSettings() : null;
                buyLeg2.setCounterparty(FirmCache.getInstance().findFirm(settings, ctpRef));
                buyLeg2.setContraAccount(order.getMemo());
                buyLeg2.setContractNumber(order.getRouteCode());
            } else {
                buyLeg2.setSessionType(firstSessionType);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, OrderEntryPanel.class);
        }

        ComponentPanel leftPanel =
                new TransparentPanel();
        buyLeg3.setFont(ef);
        fscm.addComponent(buyLeg3);
        // The selector's exec type follows the session so it offers only order types that session
        // allows.
        buyLeg1.setExecType(buyLeg2.getSessionType());
        buyLeg1.onAction();
        fscm.addComponent(buyLeg1);
        leftPanel.setLayout(new BorderLayout());
        ComponentPanel p4 =
                new TransparentPanel();
        p4.setLayout(new GridLayout(2, 1));
        p4.add(buyLeg3);
        p4.add(buyLeg1);
        leftPanel.add(p4, BorderLayout.NORTH);

        ComponentPanel rightPanel =
                new TransparentPanel();
        rightPanel.setLayout(new GridLayout(2, 1));
        rightPanel.add(buyLeg4);
        rightPanel.add(limitField);

        ComponentPanel p5 =
                new TransparentPanel();
        p5.setLayout(new BorderLayout());
        p5.add(rightPanel, BorderLayout.NORTH);
        ComponentPanel p6 =
                new TransparentPanel();
        p6.setLayout(new BorderLayout());
        p6.add(topPanel, BorderLayout.NORTH);

        // Left to right: session editor, order type, limit, lifetime, with 5 or 10 px struts
        // between.
        ComponentPanel tp2 = new TransparentPanel();
        tp2.setLayout(new BoxLayout(tp2, BoxLayout.X_AXIS));
        tp2.add(Box.createHorizontalStrut(5));
        tp2.add(tp);
        tp2.add(Box.createHorizontalStrut(10));
        tp2.add(leftPanel);
        tp2.add(Box.createHorizontalStrut(10));
        tp2.add(p5);
        tp2.add(Box.createHorizontalStrut(5));
        tp2.add(p6);
        tp2.add(Box.createHorizontalStrut(5));
        return tp2;
    }


    /**
     * Glue on both sides centres p in the row.
     */
    private ComponentPanel wrapCentered(ComponentPanel p) {
        ComponentPanel cp = new TransparentPanel();
        cp.setLayout(new BoxLayout(cp, BoxLayout.X_AXIS));
        cp.add(Box.createHorizontalGlue());
        cp.add(p);
        cp.add(Box.createHorizontalGlue());
        return cp;
    }


    /**
     * Label and field for the ENLT omnibus client name.
     */
    private void initNameField() {
        JLabel label = new JLabel("Name or account of TP\ufffds client if account is omnibus");
        label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        enltOmnibusField = new OrderTextInput();
        nameContainer = new TransparentPanel();
        nameContainer.setLayout(new BorderLayout(5, 5));
        nameContainer.add(label, BorderLayout.NORTH);
        nameContainer.add(enltOmnibusField, BorderLayout.CENTER);
    }


    /**
     * Header with the disclaimer, framed by a 5 px side margin and an etched line.
     */
    private void initDisclaimerPanel() {
        CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5), BorderFactory.createEtchedBorder());
        disclaimerPanel = new DisclaimerPanel(LayoutOrientation.HORIZONTAL);
        headerPanel = new TransparentPanel();
        headerPanel.setLayout(new BorderLayout(5, 5));
        headerPanel.setBorder(border);
        headerPanel.add(disclaimerPanel, BorderLayout.CENTER);
    }


    /**
     * flagP marks a bulk update. loadTicketData, saveToTicket and addLeg begin it only if it is
     * not already set, and end it only if they began it, so nested calls keep the outer bracket.
     */
    final boolean isSubmitting() {
        return flagP;
    }


    final void beginSubmit() {
        flagP = true;
    }


    final void endSubmit() {
        flagP = false;
    }


    /**
     * Checks run in order and stop at the first failure with an OperationCancelledException:
     * multi-leg confirmation, leg sessions, price commits, each checked leg's price and strike,
     * then the limit. The ticket is then saved with the PARK and CARE flags and validated with its
     * own checks.
     */
    final void validateOrder(boolean park, boolean care) throws OperationCancelledException {
        if (!validateMultiLeg()) {
            throw new OperationCancelledException("the user canceled the order placement");
        }
        if (!validateLegSessions()) {
            throw new OperationCancelledException("fail to check session at submit");
        }
        if (!priceVerifier.commitChanges()) {
            throw new OperationCancelledException("fail to assure prices");
        }

        // ENLT (hasLegs true) rejects an empty leg price; other sessions accept it. Strikes and
        // the limit accept empty text.
        boolean multiLeg = hasLegs();
        for (int i = 0; i < legList.size(); i++) {
            OrderLegPanel olp = (OrderLegPanel) legList.get(i);
            if (olp.isChecked()) {
                boolean valid;
                valid = validatePrice(olp.getPriceField(), multiLeg);
                if (!valid) {
                    throw new OperationCancelledException("fail to verify price field for leg[" + i + "]");
                }
                valid = validatePrice(olp.getStrikeField(), false);
                if (!valid) {
                    throw new OperationCancelledException("fail to verify strike field for leg[" + i + "]");
                }
            }
        }
        boolean valid;
        valid = validatePrice(limitField, false);
        if (!valid) {
            throw new OperationCancelledException("fail to verify limit field");
        }
        // Saving before validate() lets the ticket's checks see the current widgets and the park
        // and care flags.
        saveToTicket(orderModel);
        orderModel.setField(OrderTicketField.PARK, park ? "true" : "false");
        orderModel.setField(OrderTicketField.CARE, care ? "true" : "false");
        if (!orderModel.validate()) {
            throw new OperationCancelledException("fail to check order");
        }
        if (!orderModel.checkPrices()) {
            throw new OperationCancelledException("fail to check price fields");
        }
    }


    /**
     * True when the order falls outside the single-leg range or the price band.
     */
    final boolean needsConfirmation() {
        return (!OrderEntryUtil.isWithinSingleLegRange(orderModel.getSessionManager().getOrder()) || !OrderEntryUtil.isWithinPriceBand(orderModel.getSessionManager().getOrder()));
    }


    /**
     * Asks for confirmation when the price is outside the threshold, then checks the typed
     * account, the ticket snapshot, the ENLT disclaimer, the give-up target, open/close
     * consistency and the EFP, EFR and ENLT counterparties. Each check that fails shows its
     * message.
     */
    final void confirmAndValidate(boolean priceOutsideThreshold) throws OperationCancelledException {
        if (priceOutsideThreshold) {
            int priceTolerancePercent = OrderEntryUtil.getTolerance(orderModel.getSessionManager().getOrder());
            // The tolerance fills the threshold placeholder; a tolerance of 5 passes "5".
            HashMap map = new HashMap(1);
            String key = "threshold";
            String val = String.valueOf(priceTolerancePercent);
            map.put(key, val);
            String msg = Messages.getMessage("OrderEntry", "price threshold message", map);
            msg += "\n";
            String recheckMessage = Messages.getMessage("OrderEntry", "Are you sure you want to continue?");
            msg += recheckMessage;
            ConfirmationDialog confirmationDialog = new ConfirmationDialog(msg, true);
            confirmationDialog.setButtonLabels("Ok", "Yes");
            confirmationDialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Warning"), true);
            if (!confirmationDialog.wasConfirmed()) {
                refreshAsync();
                throw new OperationCancelledException("refuse to continue when the price is not within the threshold");
            }
        }
        final AccountDescription selectedAccount;
        boolean validAccount;
        // A typed account must equal one of the accounts listed for the current trading mode, or
        // the submit is cancelled with an error naming it.
        if (accountName != null) {
            OrderEntryAPI ob = OrderEntryAPI.getInstance();
            selectedAccount = OrderEntryUtilities.findOrderById(accountName);
            ObjectListView ol = ob.getCurrentOrders(OrderEntryController.getInstance().getTradingMode());
            Iterator it = ol.iterator();
            validAccount = false;
            while (it.hasNext()) {
                final AccountDescription next = (AccountDescription) it.next();
                if (next.equals(selectedAccount)) {
                    validAccount = true;
                    break;
                }
            }
            if (!validAccount) {
                HashMap map = new HashMap(1);
                String key = "account";
                String val = accountName;
                map.put(key, val);
                String msg = Messages.getMessage("OrderEntry", "invalid account message", map);
                MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                en.finish();
                throw new OperationCancelledException("the account is invalid");
            }
        }
        // A ticket without a snapshot is treated as having no account.
        if (orderModel.getSnapshot() == null) {
            /**
             * not a valid account
             */
            MessageWindow en = new MessageWindow("Missing account", MessageWindow.errorLevel);
            en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            en.finish();
            throw new OperationCancelledException("the account is invalid");
        }

        // Validate the Disclaimer mandatory input fields
        try {
            // Any exception in these checks is reported and the next check still runs.
            if (orderTypeModel.getSessionType() == TradeType.ENLT) {
                if (disclaimerPanel.getAccountType() == null || disclaimerPanel.getStrategyType() == null) {
                    MessageWindow en = new MessageWindow(
                        "Please read the Disclaimer and choose one option from each section before submit.",
                        MessageWindow.errorLevel);

                    String title = Messages.getMessage("OrderEntry", "Order Entry Error");
                    en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), title, true);
                    return;
                }
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // Validate a give-up target
        if (giveUpEditor.isGiveUpSelected() && giveUpEditor.hasNoCounterparts()) {
            // A selected give-up with no counterparts cannot be submitted.
            MessageWindow en = null;
            String msg = Messages.getMessage("OrderEntry", "invalid_giveup");
            en = new MessageWindow(msg, MessageWindow.errorLevel);
            en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                               Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            return;
        }

        // Display error if leg info doesn't complete for open/close field
        final boolean errorDuringOpenCloseCheck = displayOpenCloseError();
        // Mixed open and close legs on a QOR multi-leg order stop the submit.
        if (errorDuringOpenCloseCheck) {
            String msg = Messages.getMessage("OrderEntry", "open_close_multileg_check");
            final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
            en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                               Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            return;
        }
        // Validate counterparty for EFP order
        try {
            if (orderTypeModel.getSessionType() == TradeType.EFP && !orderTypeModel.isCounterpartyValid()) {
                String msg = Messages.getMessage("OrderEntry", "missing_efp_contrafirm");
                final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                   Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                return;
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // Validate counterparty for EFR order
        try {
            if (orderTypeModel.getSessionType() == TradeType.EFR && !orderTypeModel.isCounterpartyValid()) {
                String msg = Messages.getMessage("OrderEntry", "missing_efr_contrafirm");
                final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                   Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                return;
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // Validate contraFirm and contraAccount for ENLT
        try {
            if (orderTypeModel.getSessionType() == TradeType.ENLT) {
                if (!orderTypeModel.isCounterpartyValid()) {
                    String msg = Messages.getMessage("OrderEntry", "missing_enlt_contrafirm");
                    final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                    en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                       Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                    return;
                }
                final String contraAccount = orderTypeModel.getContraAccount();
                // Orders that are already routed may leave the contra account empty.
                if (!orderModel.getSessionManager().getOrder().isRouted()) {
                    if (contraAccount == null || contraAccount.isEmpty()) {
                        String msg = Messages.getMessage("OrderEntry", "missing_enlt_contraaccount");
                        final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                        en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                           Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                        return;
                    }
                }
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // The checks above that fail return before this point, so the order is added to the grid
        // only when all of them pass. The grid receives a new MultiLegOrder built from the current
        // one, with the active account.
        if (addToGridPending) {
            MultiLegOrder order = new MultiLegOrder(orderModel.getSessionManager().getOrder());
            contraPartyHandler.addOrder(order, getActiveAccount(), getActiveAccount().getDescriptor());
            addToGridPending = false;
        }
    }


    /**
     * Repeats the threshold, account and session checks of confirmAndValidate. It then replaces
     * the working order in state 3, or sends the current ticket, or sends the selected templates
     * as a batch.
     */
    final void placeOrder(boolean priceOutsideThreshold) throws OperationCancelledException {
        if (priceOutsideThreshold) {
            int priceTolerancePercent = OrderEntryUtil.getTolerance(orderModel.getSessionManager().getOrder());
            HashMap map = new HashMap(1);
            String key = "threshold";
            String val = String.valueOf(priceTolerancePercent);
            map.put(key, val);
            String msg = Messages.getMessage("OrderEntry", "price threshold message", map);
            msg += "\n";
            String recheckMessage = Messages.getMessage("OrderEntry", "Are you sure you want to continue?");
            msg += recheckMessage;
            ConfirmationDialog confirmationDialog = new ConfirmationDialog(msg, true);
            confirmationDialog.setButtonLabels("Ok", "Yes");
            confirmationDialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Warning"), true);
            if (!confirmationDialog.wasConfirmed()) {
                refreshAsync();
                throw new OperationCancelledException("refuse to continue when the price is not within the threshold");
            }
        }
        final AccountDescription selectedAccount;
        boolean validAccount;
        if (accountName != null) {
            OrderEntryAPI ob = OrderEntryAPI.getInstance();
            selectedAccount = OrderEntryUtilities.findOrderById(accountName);
            ObjectListView ol = ob.getCurrentOrders(OrderEntryController.getInstance().getTradingMode());
            Iterator it = ol.iterator();
            validAccount = false;
            while (it.hasNext()) {
                final AccountDescription next = (AccountDescription) it.next();
                if (next.equals(selectedAccount)) {
                    validAccount = true;
                    break;
                }
            }
            if (!validAccount) {
                HashMap map = new HashMap(1);
                String key = "account";
                String val = accountName;
                map.put(key, val);
                String msg = Messages.getMessage("OrderEntry", "invalid account message", map);
                MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                en.finish();
                throw new OperationCancelledException("the account is invalid");
            }
        }

        // Validate the Disclaimer mandatory input fields
        try {
            if (orderTypeModel.getSessionType() == TradeType.ENLT) {
                if (disclaimerPanel.getAccountType() == null || disclaimerPanel.getStrategyType() == null) {
                    MessageWindow en = new MessageWindow(
                        "Please read the Disclaimer and choose one option from each section before submit.",
                        MessageWindow.errorLevel);

                    String title = Messages.getMessage("OrderEntry", "Order Entry Error");
                    en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), title, true);
                    return;
                }
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // Validate a give-up target
        if (giveUpEditor.isGiveUpSelected() && giveUpEditor.hasNoCounterparts()) {
            MessageWindow en = null;
            String msg = Messages.getMessage("OrderEntry", "invalid_giveup");
            en = new MessageWindow(msg, MessageWindow.errorLevel);
            en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                               Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            return;
        }

        // Display error if leg info doesn't complete for open/close field
        final boolean errorDuringOpenCloseCheck = displayOpenCloseError();
        if (errorDuringOpenCloseCheck) {
            String msg = Messages.getMessage("OrderEntry", "open_close_multileg_check");
            final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
            en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                               Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            return;
        }

        // Validate counterparty for EFP order
        try {
            if (orderTypeModel.getSessionType() == TradeType.EFP && !orderTypeModel.isCounterpartyValid()) {
                String msg = Messages.getMessage("OrderEntry", "missing_efp_contrafirm");
                final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                   Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                return;
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // Validate counterparty for EFR order
        try {
            if (orderTypeModel.getSessionType() == TradeType.EFR && !orderTypeModel.isCounterpartyValid()) {
                String msg = Messages.getMessage("OrderEntry", "missing_efr_contrafirm");
                final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                   Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                return;
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // Validate contraFirm and contraAccount for ENLT
        try {
            if (orderTypeModel.getSessionType() == TradeType.ENLT) {
                if (!orderTypeModel.isCounterpartyValid()) {
                    String msg = Messages.getMessage("OrderEntry", "missing_enlt_contrafirm");
                    final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                    en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                       Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                    return;
                }
                final String contraAccount = orderTypeModel.getContraAccount();
                if (!orderModel.getSessionManager().getOrder().isRouted()) {
                    if (contraAccount == null || contraAccount.isEmpty()) {
                        String msg = Messages.getMessage("OrderEntry", "missing_enlt_contraaccount");
                        final MessageWindow en = new MessageWindow(msg, MessageWindow.errorLevel);
                        en.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                           Messages.getMessage("OrderEntry", "Order Entry Error"), true);
                        return;
                    }
                }
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass());
        }

        // State 3 sends a replace of orderSource, built with the CUSTOM preview mode, through the
        // session, then refreshes and saves the ticket and returns without the normal submit.
        if (getStateValue() == 3) {
            AccountDescription selectedAcct = getActiveAccount();
            if (accountName != null) {
                selectedAcct = OrderEntryUtilities.findOrderById(accountName);
            }
            final MessageView mv = selectedAcct == null ? null : selectedAcct.getDescriptor();
            Action2 action = OrderActionFactory.
                             createAction(PreviewMode.CUSTOM, orderSource, new MultiLegOrder(orderModel.getSessionManager().
                    getOrder()), false, new OrderEvent(mv, this, "Order Ticket", "user action", "Ticket Entry"));
            openCloseValidator.getSession().submit(action, null);
            updateLegs();
            updateLimitPrice();
            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }

            // After the replace, a leg with a price moves a non-limit routing to LIMIT, as the
            // leg-edit branch of handleAction does.
            int lastLeg = -1;
            for (int i = 0; i < legList.size(); i++) {
                OrderLegPanel ol = (OrderLegPanel) legList.get(i);
                if (!Double.isNaN(ol.getPrice())) {
                    lastLeg = i;
                }
            }
            if (lastLeg >= 0 && !OrderEntryUtilities.isLimitType(orderModel.getSessionManager().getOrder().getRouting())) {
                orderTypeSelector.setOrderType(OrderType.LIMIT);
            }
            enableRefresh();
            clearSnapshot();
            return;
        }

        // Marks the submit in progress and waits for the notification before dispatch, so a second
        // Submit in the meantime is ignored.
        beginSubmit();
        awaitingOrderNotification = true;
        // Zero or one selected template sends the current ticket. Two or more send the templates
        // instead.
        if (legCount.getSelectedRowCount() <= 1) {
            submitOrder(new MultiLegOrder(orderModel.getSessionManager().getOrder()),
                        new QuoteSelectListener(OrderEntryPanel.this));
            if (hasOriginal) {
                accountSource.resetOrderEntrySettings();
                setCloseOnAction(true);
            }
        }
        if (legCount.getSelectedRowCount() > 1) {
            ObjectList accountList = new ObjectList();
            // One scratch ticket is reused. Each template's detail text is set into it, special
            // instructions and park/care are copied from the live ticket, and a MultiLegOrder
            // built from its order is added to the list.
            final OrderTicket newTicket = new OrderTicket(OrderEntryPanel.this);
            Vector t = legCount.getSelectedTemplates();
            StyledTextPanel stp = new StyledTextPanel();

            for (int i = 0; i < t.size(); i++) {
                LabelledText lt = (LabelledText) t.elementAt(i);
                newTicket.setText(lt.getDetail());
                newTicket.setField(OrderTicketField.SPECIAL_INSTRUCTIONS, accountBinding.getText());

                // Copy "Park" option value
                if (orderModel != null) {
                    newTicket.setField(OrderTicketField.PARK, orderModel.getField(OrderTicketField.PARK));
                }

                // Copy "Care" option value
                if (orderModel != null) {
                    newTicket.setField(OrderTicketField.CARE, orderModel.getField(OrderTicketField.CARE));
                }

                accountList.add(new MultiLegOrder(newTicket.getSessionManager().getOrder()));
                String detail = lt.getDetail();
                stp.startBlock((byte) 1);
                stp.appendText(" " + detail);
            }

            // "Enter the order immediately" sends the batch at once. Any other setting first shows
            // the templates in PlaceOrdersDialog.
            String selectedOption = (String) OrderEntrySettings.getInstance().getSettings().getProperty("Place Order").
                    getValue();

            if (selectedOption.equals("Enter the order immediately")) {
                submitOrders(accountList, new QuoteSelectRefreshListener(OrderEntryPanel.this));
                if (hasOriginal) {
                    accountSource.resetOrderEntrySettings();
                    setCloseOnAction(true);
                }
            }
            else {
                PlaceOrdersDialog pod = new PlaceOrdersDialog(OrderEntryPanel.this, stp);
                pod.showDialog(this, true);
                boolean isConfirmed = pod.isConfirmed();
                if (isConfirmed) {
                    submitOrders(accountList, new QuoteSelectCopyListener(OrderEntryPanel.this));
                    if (hasOriginal) {
                        accountSource.resetOrderEntrySettings();
                        setCloseOnAction(true);
                    }
                }
                else {
                    // Declining the dialog restores the buttons so the user can try again.
                    submitButton.setEnabled(true);
                    addToGridButton.setEnabled(true);
                    parkButton.setEnabled(isParkEnabled());
                    careButton.setEnabled(isCareEnabledFlag());
                }
            }
            endSubmit();
        }
    }


    /**
     * Defers the check to the event queue through AlertSettings with the given flags. Add To Grid
     * uses it with both flags false.
     */
    private void scheduleValidation(boolean park, boolean care) {
        SwingUtils.invokeLater(new AlertSettings(this, park, care));
    }


    /**
     * A cancelled check drops the pending add-to-grid request, so a later submit does not add.
     */
    final void cancelAddToGrid() {
        addToGridPending = false;
    }


    /**
     * Defers the send to the event queue through ActivationMode with the park and care flags.
     */
    private void scheduleOrderSend(boolean park, boolean care) {
        SwingUtils.invokeLater(new ActivationMode(this, park, care));
    }


    private boolean eventPending;


    private boolean legPanelToggling;


    /**
     * Handles every command string from the ticket's listeners. Field changes refresh quotes and
     * the info pane; Park, Care and Submit are deferred; the other commands update the dependent
     * controls and save the ticket. Every command that gets past canClose() ends with
     * updateSubmitState.
     */
    final void handleAction(String cmd) {
        if (cmd.equals("Contract") ||
                cmd.equals("Put") ||
                cmd.equals("Call") ||
                cmd.equals("Strike") ||
                cmd.equals("all fields") ||
                cmd.equals("Open_Close") ||
                cmd.equals("Session")) {
            // Contract, put/call, strike, open/close, session and full-text changes refresh
            // quotes, the info pane and the frame height before anything else.
            notifyPriceEngine();
            setInfoText(cmd);
            updateFrameHeight();
        }

        // make sure the awaitingOrderNotification is not affecting our order ticket because
        // the user working on a different ticket.
        if (null != pendingTicketId && !pendingTicketId.equals(orderModel.getText())) {
            // A wait for an order on a different ticket should not block this one.
            awaitingOrderNotification = false;
            pendingTicketId = null;
        }

        // When canClose() is true, nothing below runs, including the Submit checks.
        if (canClose()) {
            return;
        }

        // Park and Care skip the 2-second and notification checks that Submit applies.
        if (cmd.equals("Park")) {
            scheduleOrderSend(true, false);
            return;
        }

        if (cmd.equals("Care")) {
            scheduleOrderSend(false, true);
            return;
        }

        // A submit is ignored within 2 seconds of the last accepted one and while
        // an order notification is still awaited.
        if (cmd.equals("Submit")) {

            // Refuses to submit while the info pane reports an error.
            if (errorDialog != null && errorDialog.isVisible()) {
                // A visible error summary is shown again, with the error and line separator filled
                // into the message.
                String error = errorDialog.getSummary();
                if (error != null) {
                    HashMap params = new HashMap(2);
                    params.put("error", error);
                    params.put("lineSeparator", "\n");
                    String msg = Messages.getMessage("OrderEntry", "id_correct_error", params);
                    new CVS.ComponentsV2.dialogs.MessageWindow(msg,MessageWindow.errorLevel).showPopupTitled(this, Messages.getMessage("OrderEntry", "Error"), true);
                    return;
                }
            }

            // Example: accepted at 10,000 ms, Enter at 11,500 gives 1,500 and is ignored; at
            // 12,100 it gives 2,100 and is accepted. Exactly 2,000 is still ignored.
            long timeLapse = System.currentTimeMillis() - lastChangeTime;
            if (timeLapse <= 2000) {
                EventReporter.report("Order Ticket", getClass(),
                        "Consecutive Enter ignored" +
                                " because of the 2 seconds limit");
                return;
            }
            // We do not want the user to send a new order until the old
            // one notifications arrive.
            if (awaitingOrderNotification) {
                EventReporter.report("Order Ticket", getClass(),
                        "Submit ignored while waiting for order notification");
                return;
            }
            // Set only after the checks pass, so rejected attempts do not restart the 2-second
            // window.
            lastChangeTime = System.currentTimeMillis();
            /**
             * Doing no go-ahead dialog for EFP orders
             */
            boolean _needGoAhead = confirmOnSubmit;
            // confirmOnSubmit is passed as the care flag below. EFP session types force it to
            // false.
            if (orderTypeModel != null && OrderEntryUtilities.isEfpSessionType(orderTypeModel.getSessionType())) {
                _needGoAhead = false;
            }
            scheduleOrderSend(false, _needGoAhead);
            return;
        }

        // Only sets the flag here. The grid add happens in confirmAndValidate once the deferred
        // checks pass.
        if (cmd.equals("Add To Grid")) {
            // this should add to grid
            addToGridPending = true;
            scheduleValidation(false, false);
        } else if (cmd.equals("Limit")) {
            // loadTicketData returns early while refresh is off, so any reload triggered by this
            // save cannot overwrite the limit being edited.
            disableRefresh();
            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }
            updateLimitLabel(false);
            enableRefresh();
        } else if (cmd.equals("Session")) {
            // Writes the new session and, for EFP, EFR and ENLT, the counterparty fields into the
            // ticket before the controls that depend on them are refreshed.
            TradeType session = orderTypeModel.getSessionType();
            orderModel.setField(OrderTicketField.SESSION,
                    BuySellCodec.encodeSession(session));

            // EFP, EFR and ENLT orders carry the counterparty fields.
            if (TradeType.EFP == session || TradeType.EFR == session || TradeType.ENLT == session) {
                Firm counterparty = orderTypeModel.getCounterparty();
                if (counterparty != null) {
                    orderModel.setField(OrderTicketField.CONTRA_FIRM_ID,
                            counterparty.getId());
                }
                if (orderTypeModel.getContraAccount() != null) {
                    orderModel.setField(OrderTicketField.CONTRA_ACCOUNT, orderTypeModel.getContraAccount());
                }
                if (orderTypeModel.getContractNumber() != null) {
                    orderModel.setField(OrderTicketField.CONTRACT_NO, orderTypeModel.getContractNumber());
                }
            }

            if (canTradeInternal()) {
                mirrorTicket.getOrderEntryModel().setField(OrderTicketField.SESSION, BuySellCodec.encodeSession(session));
            }

            // Decides what order types can be active for the new session type.
            orderTypeSelector.setExecType(session);

            // setExecType may change the allowed order types, so the order type is re-encoded
            // after it.
            OrderType orderType = orderTypeSelector.getOrderType();
            orderModel.setField(OrderTicketField.ORDER_TYPE, orderType != null ? BuySellCodec.encodeOrderType(orderType) : null);

            // QOR accounts in EFP, EFR or ENLT keep their leg contracts unchanged.
            boolean allowChangingSession = true;

            // QOR accounts keep the leg contracts for EFP, EFR and ENLT sessions.
            if (TradeType.EFP == session || TradeType.EFR == session || TradeType.ENLT == session) {
                AccountDescription account = getActiveAccount();
                if (account != null && account.getProvider() == FeedSource.QOR) {
                    allowChangingSession = false;
                }
            }

            // determine wether it is needed to reset prices because the combo precision has changed
            boolean resetPrices = false;

            if (allowChangingSession) {
                // Target precision: ELECTRONIC 2, PIT_TRADED 1, EFP, EFR and ENLT 1, any other
                // session 0. A checked leg with a non-zero precision that differs is converted
                // with applyMode. For example, a precision-2 contract under PIT_TRADED becomes
                // applyMode(contract, 1).
                byte after = 0;
                if (session == TradeType.ELECTRONIC) {
                    after = 2;
                } else if (session == TradeType.PIT_TRADED) {
                    after = 1;
                } else if (session == TradeType.EFP || session == TradeType.EFR || session == TradeType.ENLT) {
                    after = 1;
                }
                ContractFactory factory = ContractFactory.getInstance();
                for (int i = 0; i < legList.size(); i++) {
                    OrderLegPanel row = (OrderLegPanel) legList.get(i);
                    if (row.isChecked()) {
                        Contract contract = row.getContract();
                        if (contract != null) {
                            Security sec = contract.getInstrument();
                            byte before = sec.getPrecision();

                            // Modify the contract security to match the session.
                            if (before != 0 && before != after) {
                                Contract newContract = factory.applyMode(contract, after);
                                if (newContract != null) {
                                    row.setContract(newContract);
                                    resetPrices = true;
                                }
                            }
                        }
                    }
                }
            }

            // Fire a change only if prices for any leg are reseted
            if (resetPrices) {
                // Quotes are refreshed only when some leg's contract was replaced.
                notifyPriceEngine();
            }

            // Dependent state in order: lifetime and limit label, leg prices, preview, ENLT
            // header, open/close, ticket save, top row, then frame size.
            onAccountChanged();
            updateLegs();
            gridController.refresh();

            // The disclaimer header follows the session directly here, which also skips the
            // adjustWindowBounds call that setSummaryVisible makes; the call comes below.
            headerPanel.setVisible(TradeType.ENLT == session);

            updateOpenClose();

            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }

            refreshTopPanel();

            // Runs after the header's visibility is set, because it grows or shrinks the frame by
            // the header's height.
            adjustWindowBounds();

            // Move the chart basing on session when session changes
            if (layoutMode != LegCount.SIDEBYSIDE && chartManager != null) {
                try {
                    // ENLT charts several panes, one per leg; other sessions use one pane.
                    PaneMode panelMode = TradeType.ENLT == session ? PaneMode.MULTIPLE_PANES : PaneMode.SINGLE_PANE;

                    MultiLegOrder state = orderModel.getSessionManager().getOrder();

                    chartManager.updateChart(state, session, getDefaultPrice(state));
                    chartManager.setLayout(panelMode);
                }
                catch (Throwable t) {
                    ErrorReporter.report(t, getClass(), "OETicketContentPane - ticket_actionPerformed() for: " + cmd);
                }
            }
        } else if (cmd.equals("Order Type")) {
            // A non-limit type clears every leg's price and the chart price. Stop-with-limit types
            // enable the limit field; others disable it.
            OrderType orderType = orderTypeSelector.getOrderType();
            // Cleans up prices when the order type is not a limit type.
            if (!OrderEntryUtilities.isLimitType(orderType)) {
                // Every leg's price is cleared, checked or not, and so is the chart price while
                // the chart manager is live.
                for (int i = 0; i < legList.size(); ++i) {
                    OrderLegPanel row = (OrderLegPanel) legList.get(i);
                    row.setPrice(Double.NaN);
                }
                updateLegs();

                if (chartManager != null && !chartManager.isReleased2()) {
                    chartManager.setPrice(Double.NaN);
                }
            }
            if (OrderEntryUtilities.isStopWithLimitType(orderType)) {
                setLimitPriceEnabled(true);
            } else {
                setLimitPriceEnabled(false);
            }
            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }
            updateLimitPrice();
            updateLimitLabel(false);
            // The lifetime editor receives the order type so it can offer the lifetimes allowed
            // for it.
            contractHolder.getLifetimeInput().setOrderType(orderType);
            clearSnapshot();
        } else if (cmd.equals("Contract") ||
                cmd.equals("Strike")) {
            // The session is captured first so a change made by the account or the legs can be
            // handled by the Session branch at the end.
            TradeType session = orderTypeModel.getSessionType();
            Contract contract = getLegCompleteContract();
            AccountDescription account = getActiveAccount();
            if (account != null) {// Update the session field based on the selected account
                // An account that cannot trade may switch the session to EFP or ENLT.
                updateSessionFromAccount(account, contract);
                setSummaryVisible(TradeType.ENLT == orderTypeModel.getSessionType());
            }

            orderTypeModel.setAccount(contract);
            orderTypeModel.setOrder(account);

            orderTypeSelector.setExecType(orderTypeModel.getSessionType());

            // update all visible legs (not only the first leg)
            updateLegs();

            // calculate the default price for the limit pane or for item pricing tool
            updateLimitPrice();

            // The first checked contract goes to the order-type selector and the lifetime editor.
            pushContract();
            pushContractToHolder();
            TradeType newSession = orderTypeModel.getSessionType();
            applySession(newSession);

            if (giveUpEditor != null) {
                Contract ct = getLegContract();
                if (ct != null) {
                    giveUpEditor.setSearchText(ct.getInstrument().getShortCode());
                }
            }
            refreshGiveUp();

            updateOpenClose();

            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }

            onAccountChanged();

            // Choosing an option contract asks the owner for the options leg layout.
            if (ContractFactory.getInstance().isOption(contract)) {
                accountSource.requestLegsType(LegType.OPTIONS);
            }

            // Re-enters handleAction so the session change gets the full Session handling.
            if (newSession != session) {
                handleAction("Session");
            }
        } else if (cmd.equals("Reset")) {
            // Resets the legs and controls, saves the empty ticket and returns focus to the
            // quick-entry field.
            resetTicket();
            updateOpenClose();
            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }

            // Clears the chart
            if (chartManager != null && layoutMode != LegCount.SIDEBYSIDE) {
                // In the chart layouts, the chart is redrawn with no price.
                MultiLegOrder state = orderModel.getSessionManager().getOrder();
                chartManager.updateChart(state, orderTypeModel.getSessionType(), Double.NaN);
            }
            clearSnapshot();
            // Focus goes back to the quick-entry field after the reset.
            quickEntryField.requestFocusInWindow();
        } else if (cmd.equals("Quick Entry Field")) {
            // Rebuilds the ticket from the quick entry field.
            editing = true;
            // editing keeps saveToTicket off the quick-entry model while its text is turned back
            // into legs by loadTicketData.
            disableOrderUpdates();

            // reset order and it's fields to empty
            orderModel.getSessionManager().reset();

            // repaint with new order
            loadTicketData();

            pushContract();

            pushContractToHolder();

            refreshGiveUp();
            updateOpenClose();

            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }
            updateLegs();

            enableOrderUpdates();
            editing = false;

            clearSnapshot();
        } else if (cmd.equals("Lifetime")) {
            // A lifetime change only needs the ticket save.
            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }
            clearSnapshot();
        } else if (cmd.equals("Account Field")) {
            Contract contract = getLegCompleteContract();
            TradeType session = orderTypeModel.getSessionType();
            // Account changes flow to the session, order types, lifetime, special instructions and
            // quantities, then re-run Session handling if the session changed.
            AccountDescription account = (AccountDescription) accountCombo.getSelectedItem();

            if (account != null) {
                updateSessionFromAccount(account, contract);
                setSummaryVisible(TradeType.ENLT == orderTypeModel.getSessionType());
            }

            orderTypeSelector.setSelection(account);

            contractHolder.getLifetimeInput().setAccount(account);

            orderTypeModel.setAccount(contract);
            orderTypeModel.setOrder(account);

            orderTypeSelector.setExecType(orderTypeModel.getSessionType());
            accountBinding.updateAccount(account);

            // A typed account is replaced by the newly selected account's id; with no typed
            // account, the combo alone decides.
            if (accountName != null) {
                accountName = (account != null ? account.getId() : null);
            }

            // Quantities are rescaled for the new account when group orders are enabled.
            updateQuantities(account);
            saveToTicket(orderModel);
            refreshGiveUp();
            updateParkCareEnablement();
            updateOpenClose();

            if (orderTypeModel.getSessionType() != session) {
                handleAction("Session");
            }
            onAccountChanged();
        } else if (cmd.equals("Give-up Editor")) {
            // A give-up change only rewrites the ticket's give-up field.
            refreshGiveUp();
        } else {
            // Every other command, such as Side, Quantity, Check, Put, Call or Open_Close, saves
            // the legs with refresh off and then checks whether the order type must become LIMIT.
            disableRefresh();
            // When the ticket holds a single entry without a side, its fields are
            // copied to the first enabled leg.
            if (orderModel.entryCount() == 1) {
                // Example: the quick text gives one entry with quantity, contract and price but no
                // B or S. The first enabled leg takes those values, and the loop stops after it
                // whether or not the copy succeeded.
                String buySell =
                        orderModel.getEntryField(0, OrderTicketField.BUY_SELL);
                if (buySell == null ||
                        buySell.trim().length() == 0) {
                    for (int i = 0; i < legList.size(); ++i) {
                        OrderLegPanel row = ((OrderLegPanel) legList.get(i));
                        if (row.isEnabled()) {
                            try {
                                row.setQuantityFromText(
                                        orderModel.getEntryField(0, OrderTicketField.QUANTITY));
                                row.setContractSymbol(orderModel.getEntryField(0, OrderTicketField.CONTRACT));
                                row.setStrikeText(orderModel.getEntryField(0, OrderTicketField.STRIKE));
                                row.setPutCall(orderModel.getEntryField(0, OrderTicketField.PUT_CALL));
                                row.setPriceText(orderModel.getEntryField(0, OrderTicketField.PRICE));
                                row.setOpenClose(orderModel.getEntryField(0, OrderTicketField.OPEN_CLOSE_POSITION));
                                break;
                            } catch (Throwable e) {
                                // we've done all we can.
                                break;
                            }
                        }
                    }
                }
            }

            // Re-applies the one-price rule and recomputes the limit's price code after the leg
            // edit.
            updateLegs();

            // calculate the default price for the limit pane or for item pricing tool
            updateLimitPrice();

            pushContract();

            pushContractToHolder();

            refreshGiveUp();

            saveToTicket(orderModel);
            if (canTradeInternal()) {
                saveToTicket(mirrorTicket.getOrderEntryModel());
            }

            // If a leg has a price, the order type is set to limit unless it already is a limit type.
            int index = -1;
            // Keeps the last priced index. Any priced leg turns a non-limit routing into LIMIT.
            for (int i = 0; i < legList.size(); ++i) {
                if (!Double.isNaN(((OrderLegPanel) legList.get(i)).getPrice())) {
                    index = i;
                }
            }

            if (index >= 0 && !OrderEntryUtilities.isLimitType(orderModel.getSessionManager().getOrder().getRouting())) {
                orderTypeSelector.setOrderType(OrderType.LIMIT);
            }

            enableRefresh();
            clearSnapshot();
        }

        if (cmd.equals("Account Field") ||
                cmd.equals("Quick Entry Field") ||
                cmd.equals("Lifetime") ||
                cmd.equals("Order Type") ||
                cmd.equals("Side") ||
                cmd.equals("Quantity") ||
                cmd.equals("Check")) {
            // These commands also update the info pane and frame height once handled.
            setInfoText(cmd);
            updateFrameHeight();
        }

        // Refresh the chartManager when we have other layouts.
        if (layoutMode != LegCount.SIDEBYSIDE) {
            if (cmd.equals("Side") ||
                    cmd.equals("Quantity") ||
                    cmd.equals("Contract") ||
                    cmd.equals("Strike") ||
                    cmd.equals("Quick Entry Field")) {
                try {
                    // Redrawn only when the chart manager accepts the ticket's order.
                    if (chartManager != null && chartManager.hasValidOrder(orderModel)) {
                        MultiLegOrder state = orderModel.getSessionManager().getOrder();
                        chartManager.updateChart(state, orderTypeModel.getSessionType(), getDefaultPrice(state));
                    }
                }
                catch (Throwable t) {
                    ErrorReporter.report(t, getClass(), "OETicketContentPane - ticket_actionPerformed for: " + cmd);
                }
            }
        }

        // Every command that gets past canClose() re-derives the caption, colours and button
        // states.
        updateSubmitState(false);

        if (cmd.equals("Cancel")) {
            // Cancel marks the window to close on cancel.
            setCloseOnAction(false);
        }

        // Submit and Cancel do not flush the dispatch thread.
        if (cmd.equals("Submit") ||
                cmd.equals("Cancel")) {
            // Do nothing.
        } else {
            // Every other command refocuses the template panel unless a silent update is running.
            flushDispatch();
        }
    }


    /**
     * Grows an external frame when the ENLT header is shown and shrinks it back when the header is hidden.
     */
    private void adjustWindowBounds() {
        // Resizes only external, non-maximised frames. Showing the ENLT header grows the frame
        // once, centred, by the header's height plus 70 and by 150 in width; hiding it undoes that
        // grow.
        try {
            WorkspaceFrame frame = accountSource.getFrame();
            if (frame == null) {
                // The ticket is not embedded in a workspace.
                return;
            }

            if (!frame.getFrameType().equals("external")) {
                // Only external frames are resized.
                return;
            }

            if (frame.getMaximizedState() == MaximizedState.MAXIMIZED_BOTH || frame.getMaximizedState() == MaximizedState.MAXIMIZED_HEIGHT) {
                // Do nothing, allow the user to size the frame as he wants.
                return;
            }

            int curHeight = frame.getSize().height;
            int curWidth = frame.getSize().width;
            int headerHeight = headerPanel.getPreferredSize().height;
            // Example: an 800 by 600 frame with a 120 px header becomes 950 by 790, moved left by
            // 75 and up by 95, with each clamped at 0. It grows only if 790 is under the usable
            // screen height.
            int vGAP = 70;
            int hGAP = 150;
            int sHeight = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration()).height;

            if ((orderTypeModel.getSessionType() == TradeType.ENLT)) { // if header row is visible
                int newHeight = (curHeight + headerHeight + vGAP);
                int newWidth = curWidth + hGAP;

                // Aim to resize the window only for the first time.
                if (!frameResized && newHeight < sHeight) {
                    int xPos = frame.getX();
                    int yPos = frame.getY();

                    int width = newWidth;
                    int height = newHeight;

                    int heightDelta = newHeight - curHeight;
                    int widthDelta = newWidth - curWidth;
                    yPos = Math.max(0, yPos - heightDelta / 2);
                    xPos = Math.max(0, xPos - widthDelta / 2);

                    frame.setBounds(xPos, yPos, width, height);
                    frameResized = true; // but do not grow the window again
                }
            } else {
                int newHeight = (curHeight - headerHeight - vGAP);
                int newWidth = (curWidth - hGAP);
                // Shrinks only after a grow by this method, moving the frame back by half of each
                // difference.
                if (frameResized) {
                    int xPos = frame.getX();
                    int yPos = frame.getY();
                    int width = newWidth;
                    int height = newHeight;
                    int heightDelta = curHeight - newHeight;
                    int widthDelta = curWidth - newWidth;
                    yPos = Math.max(0, yPos + heightDelta / 2);
                    xPos = Math.max(0, xPos + widthDelta / 2);
                    frame.setBounds(xPos, yPos, width, height);
                    frameResized = false;
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }
    }


    // Validates if the value of the price is a Valid value on the PriceEditor.
    // An empty field is only rejected when unarmedButtons is set.
    private boolean validatePrice(PriceEditor priceEdit, boolean unarmedButtons) {
        // The typed text is committed before any check, even when validation is skipped.
        priceEdit.commitText();
        if (!priceEdit.isVisible() || !priceEdit.isEnabled()) {// Skip validation.
            return true;
        }

        // skip the validation if the field is empty
        String price = priceEdit.getText();
        // An empty field passes unless unarmedButtons is true.
        if (!unarmedButtons && (price == null || price.length() <= 0)) {
            return true;
        }
        // Text that does not parse gives NaN. For example, "abc" shows the invalid-price message
        // quoting "abc", and the check fails.
        if (Double.isNaN(priceEdit.getValue())) {// Invalid
            HashMap params = new HashMap(1);
            params.put("price", "\"" + priceEdit.getText() + "\"");
            String msg = Messages.getMessage("OrderEntry", "invalid price message", params) + "\n"
                    + Messages.getMessage("OrderEntry", "Please correct it.");
            new CVS.ComponentsV2.dialogs.MessageWindow(msg,MessageWindow.errorLevel).showPopupTitled(this, Messages.getMessage("OrderEntry", "Error"), true);
            return false;
        }
        return true;
    }


    /**
     * Checks that no checked leg's contract conflicts with the combo session. A pit-traded leg
     * under an electronic session, or an electronic leg under a pit-traded one, shows an error and
     * returns false.
     */
    private boolean validateLegSessions() {
        boolean hasPitTradedLegs = false, hasEletronicLegs = false;
        for (int i = 0; i < legList.size(); ++i) {
            OrderLegPanel row = ((OrderLegPanel) legList.get(i));

            if (row.isChecked()) {
                Contract contract = row.getContract();

                if (contract != null) {
                    Security security = contract.getInstrument();

                    if (security != null) {
                        byte precision = security.getPrecision();

                        if (precision == 1) { // 1 is Pit Traded
                            hasPitTradedLegs = true;
                        } else if (precision == 2) { // 2 is electronic
                            hasEletronicLegs = true;
                        }
                    }
                }
            }
        }

        // Sessions other than ELECTRONIC and PIT_TRADED accept any mix of legs.
        TradeType secType = orderTypeModel.getSessionType();

        if (secType == TradeType.ELECTRONIC && hasPitTradedLegs) {
            HashMap params = new HashMap(1);
            params.put("separator", "\n");
            String msg = Messages.getMessage("OrderEntry", "order ticket: pit-traded leg session vs electronic combo session",
                    params);
            MessageWindow messageWin = new CVS.ComponentsV2.dialogs.MessageWindow(msg,MessageWindow.errorLevel);
            messageWin.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                    Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            messageWin.disposeWindow();
            return false;
        }

        if (secType == TradeType.PIT_TRADED && hasEletronicLegs) {
            HashMap params = new HashMap(1);
            params.put("separator", "\n");
            String msg = Messages.getMessage("OrderEntry", "order ticket: electronic leg session vs pit-traded combo session",
                    params);
            MessageWindow messageWin = new CVS.ComponentsV2.dialogs.MessageWindow(msg,MessageWindow.errorLevel);
            messageWin.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                    Messages.getMessage("OrderEntry", "Order Entry Error"), true);
            messageWin.disposeWindow();
            return false;
        }

        return true;
    }


    /**
     * Only an account that cannot trade directly changes the session. A session that is already an
     * allowed EFP, EFR or ENLT is kept; otherwise EFP is chosen when allowed, else ENLT. If
     * neither is allowed, the session stays as it is.
     */
    private void updateSessionFromAccount(AccountDescription account, Contract contract) {
        if (account != null && contract != null) {
            // Update the session field based on the selected account
            try {
                if (!account.canTrade()) {
                    boolean isEFPAllowed = OrderEntryAPI.getInstance().isEfpAllowed(account, contract);
                    boolean isENLTAllowed = OrderEntryAPI.getInstance().isEnltAllowed(account, contract);

                    boolean sessionIsVariation = (isENLTAllowed && orderTypeModel.getSessionType() == TradeType.ENLT) ||
                            (isEFPAllowed && (orderTypeModel.getSessionType() == TradeType.EFP || orderTypeModel.getSessionType() == TradeType.EFR));

                    if (!sessionIsVariation) {
                        if (isEFPAllowed) {
                            orderTypeModel.setSessionType(TradeType.EFP);
                        } else if (isENLTAllowed) {
                            orderTypeModel.setSessionType(TradeType.ENLT);
                        }
                    }
                }
            }
            catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "TE - update the session field based on the selected account");
            }
        }
    }


    /**
     * Derives the session from the checked legs' contract precisions, lets an EFP, EFR or ENLT
     * request in secType override it, then pushes the session into the editor, order types,
     * header, ticket and toolbar ticket.
     */
    private void applySession(TradeType secType) {
        beginSubmit();

        boolean isEnabled = true;  // whether user is allowed to modify the session_type
        TradeType session;

        boolean hasPitTrdLegs = false;
        boolean hasElecLegs = false;
        boolean hasUndetLegs = false;
        // Precision 0 marks a leg whose session is undetermined.
        for (int i = 0; i < legList.size(); ++i) {
            OrderLegPanel row = ((OrderLegPanel) legList.get(i));

            if (row.isChecked() && row.getContract() != null) {
                byte precision = row.getContract().getInstrument().getPrecision();

                if (precision == 1) { // 1 is Pit Traded
                    hasPitTrdLegs = true;
                } else if (precision == 2) { // 2 is electronic
                    hasElecLegs = true;
                } else if (precision == 0) {
                    hasUndetLegs = true;
                }
            }
        }

        // Mixed legs let the user choose. Electronic or pit with undetermined legs picks that
        // session, editable. Only undetermined legs, or none, give the default session, editable.
        // Purely electronic or purely pit legs lock the editor.
        if (hasElecLegs && hasPitTrdLegs) {
            isEnabled = true;
            session = OrderEntrySettings.getInstance().getDefaultSession();
        } else if (hasElecLegs && hasUndetLegs) {
            isEnabled = true;
            session = TradeType.ELECTRONIC;
        } else if (hasPitTrdLegs && hasUndetLegs) {
            isEnabled = true;
            session = TradeType.PIT_TRADED;
        } else if (hasUndetLegs) {
            isEnabled = true;
            session = OrderEntrySettings.getInstance().getDefaultSession();
        } else if (hasElecLegs) {
            isEnabled = false;
            session = TradeType.ELECTRONIC;
        } else if (hasPitTrdLegs) {
            isEnabled = false;
            session = TradeType.PIT_TRADED;
        } else {
            isEnabled = true;
            session = OrderEntrySettings.getInstance().getDefaultSession();
        }

        // Locate the first selected leg and the first populated leg, these two
        // may not be the same.

        int firstLeg = -1;
        int firstPopulatedLeg = -1;

        Contract contract = null;

        // The contract comes from the first checked leg, or from the first checked leg with a
        // price when there is one. It decides the account used below.
        for (int i = 0; i < legList.size(); ++i) {
            OrderLegPanel row = ((OrderLegPanel) legList.get(i));
            if (row.isChecked()) {
                if (firstLeg < 0) {
                    firstLeg = i;
                    contract = row.getCompleteContract();
                }
                if (!Double.isNaN(row.getPrice())) {
                    firstPopulatedLeg = i;
                    contract = row.getCompleteContract();
                    break;
                }
            }
        }

        AccountDescription account = findSelectedAccount(contract);

        // Reset account information
        orderTypeModel.setAccount(contract);
        orderTypeModel.setOrder(account);

        // EFP, EFR and ENLT requested by the caller always win.
        if (TradeType.EFP == secType) {
            // The caller's EFP, EFR or ENLT request wins over the leg-derived session and is
            // always editable.
            session = TradeType.EFP;
            isEnabled = true;
        }
        if (TradeType.EFR == secType) {
            session = TradeType.EFR;
            isEnabled = true;
        }
        if (TradeType.ENLT == secType) {
            session = TradeType.ENLT;
            isEnabled = true;
        }

        // Editable state follows the rules above, with EFP, EFR and ENLT always editable.
        orderTypeModel.setSessionType(session);
        orderTypeModel.setEnabled(isEnabled);

        // Sets (de)active options on the orderTypeSelector
        orderTypeSelector.setExecType(session);

        setSummaryVisible(TradeType.ENLT == session);

        orderModel.setField(OrderTicketField.SESSION, BuySellCodec.encodeSession(session));

        if (canTradeInternal()) {
            mirrorTicket.getOrderEntryModel().setField(OrderTicketField.SESSION, BuySellCodec.encodeSession(session));
        }
        endSubmit();

        // The session may have shown or hidden the ENLT header, so the frame size is rechecked.
        adjustWindowBounds();
    }


    /**
     * Shows or hides the give-up editor and keeps the ticket's give-up field in step with it. A
     * selected give-up with no counterparts leaves the field unchanged.
     */
    final void refreshGiveUp() {
        beginSubmit();

        if (shouldShowGiveUp()) {
            giveUpEditor.setVisible(true);

            Contract contract = getLegContract();
            if (contract != null && contract.getInstrument() != null) {
                giveUpEditor.setSearchText(contract.getInstrument().getShortCode());
            }

            // Not selected clears the field. Selected with counterparts writes the chosen
            // counterpart's text.
            if (!giveUpEditor.isGiveUpSelected()) {
                orderModel.setField(OrderTicketField.GIVEUP_ITEM, null);
            } else if (!giveUpEditor.hasNoCounterparts()) {
                OrderItem counterpart = giveUpEditor.getCounterpart();

                if (counterpart != null) {
                    orderModel.setField(OrderTicketField.GIVEUP_ITEM, counterpart.getText());
                }
            }
        } else {
            // Hiding also clears the search text and the give-up choice, so none carries over.
            giveUpEditor.setVisible(false);
            giveUpEditor.setSearchText("");
            giveUpEditor.clearGiveUp();// Close and cleanup
        }
        endSubmit();
    }


    /**
     * Decides whether the give-up editor is shown in the OrderEntryPanel.
     */
    private boolean shouldShowGiveUp() {
        // Shown when the API allows a give-up for the first checked contract and active account,
        // give-ups are enabled or on by default, and the session is not EFP, EFR or ENLT.
        AccountDescription account = getActiveAccount();
        if (OrderEntryAPI.getInstance().isGiveUpAllowed(getLegContract(), account) &&
                (GiveUpManager.getInstance().isGiveUpEnabled()||giveUpEditor.isDefaultOn()) &&
                orderTypeModel != null &&
                orderTypeModel.getSessionType() != TradeType.EFP &&
                orderTypeModel.getSessionType() != TradeType.EFR &&
                orderTypeModel.getSessionType() != TradeType.ENLT
                ) {
            return true;
        }
        return false;
    }

    private boolean statusFlag;


    /**
     * Applies the one-price rule and the price labels to all legs, bracketing each leg's updates
     * between startUpdate and endUpdate.
     */
    final void updateLegs() {
        int lastPricedIndex = -1;
        int legCount = 0;

        for (int i = 0; i < this.legList.size(); ++i) {
            OrderLegPanel panel = (OrderLegPanel)this.legList.get(i);
            panel.startUpdate();
            if (panel.isEnabled()) {
                ++legCount;
            }

            if (!Double.isNaN(panel.getPrice())) {
                lastPricedIndex = i;
            }
        }

        // With no priced leg, every price field is open. ENLT keeps the prices of checked legs.
        // Otherwise only the last priced leg keeps its price: prices NaN, 5, 7, NaN clear index 1
        // and keep index 2.
        if (lastPricedIndex < 0) {
            for (int i = 0; i < this.legList.size(); ++i) {
                ((OrderLegPanel)this.legList.get(i)).enablePrice();
            }
        } else if (this.hasLegs()) {
            for (int i = 0; i < this.legList.size(); ++i) {
                OrderLegPanel panel = (OrderLegPanel)this.legList.get(i);
                if (panel.isChecked()) {
                    panel.enablePrice();
                } else {
                    panel.clearPrice();
                }
            }
        } else {
            for (int i = 0; i < this.legList.size(); ++i) {
                OrderLegPanel panel = (OrderLegPanel)this.legList.get(i);
                if (i == lastPricedIndex) {
                    panel.enablePrice();
                } else {
                    panel.clearPrice();
                }
            }
        }

        // Several enabled legs outside ENLT are labelled Premium instead of Price.
        boolean usePremium = legCount > 1 && !this.hasLegs();

        for (int i = 0; i < this.legList.size(); ++i) {
            OrderLegPanel panel = (OrderLegPanel)this.legList.get(i);
            String text;
            if (usePremium) {
                text = Messages.getMessage("OrderEntry", "Premium");
            } else {
                text = Messages.getMessage("OrderEntry", "Price");
            }

            panel.setPriceLabelText(text);
            panel.refreshAll();
            panel.endUpdate();
        }
    }


    /**
     * Returns the legs and controls to their defaults. Side-by-side only unchecks the legs, while
     * stacked layouts reset each leg fully. The typed account is dropped.
     */
    private void resetTicket() {
        OrderLifetimeEditor lifetimeEditor = this.contractHolder.getLifetimeInput();
        lifetimeEditor.resetExpiry();
        this.bidHeader.setVisible(false);
        this.askHeader.setVisible(false);
        if (this.layoutMode == LegCount.SIDEBYSIDE) {
            for (int i = 0; i < this.legList.size(); ++i) {
                this.getLeg(i).setChecked(false);
                this.refreshLevelDisplay(this.getLeg(i), this.getLeg(i).getCompleteContract());
            }
        } else {
            for (int i = 0; i < this.legList.size(); ++i) {
                this.getLeg(i).reset();
                this.refreshLevelDisplay(this.getLeg(i), this.getLeg(i).getCompleteContract());
            }
        }

        // Defaults: first order type, the configured lifetime (GTC or DAY), session index 1
        // locked, and empty special instructions.
        this.orderTypeSelector.setSelectedIndex(0);
        OrderEntrySettings orderSettings = OrderEntrySettings.getInstance();
        if (orderSettings != null) {
            String defaultLifetime = (String)orderSettings.getValue("Default Order Lifetime");
            if (defaultLifetime.equals("GTC")) {
                lifetimeEditor.setLifetime(TimeInForce.GTC);
            } else {
                lifetimeEditor.setLifetime(TimeInForce.DAY);
            }
        } else {
            lifetimeEditor.setLifetime(TimeInForce.DAY);
        }

        this.orderTypeModel.selectSessionIndex(1);
        this.orderTypeModel.setEnabled(false);
        this.accountBinding.setText("");
        this.notifyPriceEngine();
        if (this.errorDialog != null) {
            this.errorDialog.clearValues();
        }

        this.accountName = null;
    }


    /**
     * Sets the submit button's caption, colours and enablement and the other controls' enablement
     * from the selected templates, the checked legs' sides and the state byte. clearAll disables
     * everything when no template is selected, and otherwise falls back to the normal path.
     */
    final void updateSubmitState(boolean clearAll) {
        if (this.submitButton != null) {
            if (clearAll) {
                // With no template selected, side-by-side legs are unchecked and every control is
                // disabled with a neutral SUBMIT caption.
                if (this.legCount.getSelectedRowCount() < 1) {
                    if (this.layoutMode == LegCount.SIDEBYSIDE) {
                        if (this.buyLeg1.isChecked()) {
                            this.buyLeg1.setChecked(false);
                        }

                        if (this.legTwo.isChecked()) {
                            this.legTwo.setChecked(false);
                        }

                        if (this.legThree.isChecked()) {
                            this.legThree.setChecked(false);
                        }

                        if (this.legFour.isChecked()) {
                            this.legFour.setChecked(false);
                        }
                    }

                    this.cancelButton.setEnabled(true);
                    this.addToGridButton.setEnabled(true);
                    this.accountBinding.setEnabled(false);
                    this.setControlsEnabled(false);
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "SUBMIT"));
                    this.submitButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
                    this.legCount.setButtonStates(false, false);
                    this.submitButton.setEnabled(false);
                    this.parkButton.setEnabled(false);
                    this.careButton.setEnabled(false);
                    this.addToGridButton.setEnabled(false);
                } else {
                    clearAll = false;
                }
            }

            if (!clearAll) {
                boolean hasBuy = false;
                boolean hasSell = false;
                // Several selected templates uncheck the side-by-side legs so only the templates
                // are sent. Otherwise, the buttons follow whether any leg is checked.
                if (this.legCount.getSelectedRowCount() > 1) {
                    if (this.layoutMode == LegCount.SIDEBYSIDE) {
                        if (this.buyLeg1.isChecked()) {
                            this.buyLeg1.setChecked(false);
                        }

                        if (this.legTwo.isChecked()) {
                            this.legTwo.setChecked(false);
                        }

                        if (this.legThree.isChecked()) {
                            this.legThree.setChecked(false);
                        }

                        if (this.legFour.isChecked()) {
                            this.legFour.setChecked(false);
                        }
                    }

                    this.legCount.setButtonStates(false, true);
                } else {
                    for (int i = 0; i < this.legList.size(); i++) {
                        OrderLegPanel leg = (OrderLegPanel)this.legList.get(i);
                        if (leg.isChecked()) {
                            if (leg.getSide() == Side.BUY) {
                                hasBuy = true;
                            } else {
                                hasSell = true;
                            }
                        }
                    }

                    boolean hasLegs = hasBuy || hasSell;
                    this.submitButton.setEnabled(hasLegs);
                    this.parkButton.setEnabled(hasLegs && this.isParkEnabled());
                    this.careButton.setEnabled(hasLegs && this.isCareEnabledFlag());
                    this.addToGridButton.setEnabled(hasLegs);
                }

                // The state captions come before the side checks, so in states 1 to 3 and 5 to 8
                // the caption names the operation rather than the side.
                if (this.getStateValue() == 3) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "REPLACE"));
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    this.accountBinding.setEnabled(false);
                    this.setControlsEnabled(true);
                } else if (this.getStateValue() == 1) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "OFFSET"));
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                } else if (this.getStateValue() == 2) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "REVERSE"));
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                } else if (this.getStateValue() == 5) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "ADDTOPOSITION"));
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    // The button is sized to the ADDTOPOSITION caption in 22 pt bold Verdana plus
                    // 30 px of padding.
                    Font buttonFont = FontFactory.getFontByFamily(
                        FontFamily.FAMILY_VERDANA,
                        22.0F,
                        FontStyle.STYLE_BOLD
                    );
                    FontMetrics metrics = FallbackFont.getMetrics(buttonFont);
                    int width = metrics.stringWidth(Messages.getMessage("OrderEntry", "ADDTOPOSITION")) + 30;
                    this.submitButton.setFixedWidth(width);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                } else if (this.getStateValue() == 7) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "id_rollover_uppercase"));
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    this.cancelButton.setEnabled(true);
                    this.accountBinding.setEnabled(true);
                    // rollovers are always day orders
                    if (this.contractHolder.getLifetimeInput().getLifetime() != TimeInForce.DAY) {
                        // The rollover state forces the lifetime to DAY.
                        this.contractHolder.getLifetimeInput().setLifetime(TimeInForce.DAY);
                    }

                    this.setControlsEnabled(true);
                } else if (this.getStateValue() == 6) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "DUPLICATE"));
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    this.cancelButton.setEnabled(true);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                } else if (this.getStateValue() == 8) {
                    String addExecutionCaption = Messages.getMessage("OrderEntry", "ADD_EXECUTION_ORDER");
                    this.submitButton.setCaption(addExecutionCaption);
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    // Width is the caption length times the width of "W"; 19 characters at 15 px
                    // give 285 px.
                    FontMetrics metrics = FallbackFont.getMetrics(this.submitButton.getFont());
                    int widthW = metrics.stringWidth("W");
                    int width = addExecutionCaption.length() * widthW;
                    this.submitButton.setFixedWidth(width);
                    this.cancelButton.setEnabled(true);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                } else if (hasBuy && !hasSell) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "BUY"));
                    Color buyBg = (Color)OrderEntrySettings.getInstance().getValue("Op Buy Button BG");
                    if (buyBg == null) {
                        buyBg = ThemeColors.STEEL_BLUE;
                    }

                    Color buyFg = ColorUtil.isDark(buyBg) ? Color.WHITE : Color.BLACK;
                    this.submitButton.setColors(buyBg, buyFg);
                    this.cancelButton.setEnabled(true);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                    if (this.legCount.getSelectedRowCount() < 1) {
                        this.legCount.setButtonStates(true, false);
                    } else {
                        this.legCount.setButtonStates(true, true);
                    }
                } else if (hasSell && !hasBuy) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "SELL"));
                    Color sellBg = (Color)OrderEntrySettings.getInstance().getValue("Op Sell Button BG");
                    if (sellBg == null) {
                        sellBg = ThemeColors.SOFT_RED;
                    }

                    Color sellFg = ColorUtil.isDark(sellBg) ? Color.WHITE : Color.BLACK;
                    this.submitButton.setColors(sellBg, sellFg);
                    this.cancelButton.setEnabled(true);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                    if (this.legCount.getSelectedRowCount() < 1) {
                        this.legCount.setButtonStates(true, false);
                    } else {
                        this.legCount.setButtonStates(true, true);
                    }
                } else if (!hasSell && !hasBuy) {
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "SUBMIT"));
                    // With nothing checked, several selected templates can still be submitted.
                    // Otherwise the ticket is disabled.
                    if (this.legCount.getSelectedRowCount() > 1) {
                        this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                        this.legCount.setButtonStates(false, true);
                        this.submitButton.setEnabled(true);
                        this.parkButton.setEnabled(this.isParkEnabled());
                        this.careButton.setEnabled(this.isCareEnabledFlag());
                        this.cancelButton.setEnabled(true);
                        this.accountBinding.setEnabled(true);
                        this.setControlsEnabled(false);
                        this.addToGridButton.setEnabled(true);
                        this.legCount.setButtonStates(false, true);
                    } else {
                        this.submitButton.setColors(ThemeColors.ON_ACCENT_TEXT, ThemeColors.FOREGROUND_BLACK);
                        this.submitButton.setEnabled(false);
                        this.parkButton.setEnabled(false);
                        this.careButton.setEnabled(false);
                        this.legCount.setButtonStates(false, false);
                        this.cancelButton.setEnabled(false);
                        this.accountBinding.setEnabled(false);
                        this.setControlsEnabled(false);
                        this.addToGridButton.setEnabled(false);
                        this.legCount.setButtonStates(false, false);
                    }
                } else {
                    // Both sides checked gives a green SUBMIT.
                    this.submitButton.setCaption(Messages.getMessage("OrderEntry", "SUBMIT"));
                    this.submitButton.setColors(ThemeColors.MEDIUM_GREEN, ThemeColors.ON_MEDIUM_GREEN_TEXT);
                    this.cancelButton.setEnabled(true);
                    this.accountBinding.setEnabled(true);
                    this.setControlsEnabled(true);
                    if (this.legCount.getSelectedRowCount() < 1) {
                        this.legCount.setButtonStates(true, false);
                    } else {
                        this.legCount.setButtonStates(true, true);
                    }
                }
            }
        }
    }


    /**
     * The lifetime editor is not switched by state. updateTimeInForce decides it from the session.
     */
    private void setControlsEnabled(boolean state) {
        this.orderTypeModel.setEnabled(state);
        this.orderTypeLabel.setEnabled(state);
        this.setOrderTypeEnabled(state);
        this.updateTimeInForce();
        this.limitLabel.setEnabled(state);
    }


    private void setOrderTypeEnabled(boolean state) {
        this.orderTypeSelector.setEnabled(state);
    }


    private void setLimitPriceEnabled(boolean state) {
        this.limitField.setEnabled(state);
    }


    /**
     * EFP, EFR and ENLT lock the lifetime. Other sessions follow the order-type settings.
     */
    private void updateTimeInForce() {
        OrderLifetimeEditor lifetimeEditor = this.contractHolder.getLifetimeInput();
        if (this.orderTypeModel.getSessionType() != TradeType.EFP
                && this.orderTypeModel.getSessionType() != TradeType.EFR
                && this.orderTypeModel.getSessionType() != TradeType.ENLT) {
            OrderTypeSettings lifetimeSettings = OrderTypeSettings.getInstance();
            lifetimeEditor.setEnabled(lifetimeSettings.isLifetimeEnabled());
        } else {
            lifetimeEditor.setEnabled(false);
        }
    }


    public OrderTicket getOrderContext() {
        return this.orderModel;
    }


    /**
     * Picks the price code and reference value for the limit field from one leg. It enables and
     * reformats the field for PNT-eligible accounts or EFP offsets, clears and disables it
     * otherwise, and sets the Limit or EFP Offset label.
     */
    private void updateLimitPrice() {
        char currency = ' ';
        double refPrice = Double.NaN;
        int legIndex = -1;

        // The first enabled leg is chosen, unless a leg has a price; then the last priced leg
        // wins.
        for (int i = 0; i < this.legList.size(); i++) {
            OrderLegPanel leg = (OrderLegPanel)this.legList.get(i);
            if (legIndex < 0 && leg.isEnabled()) {
                legIndex = i;
            }

            if (!Double.isNaN(leg.getPrice())) {
                legIndex = i;
            }
        }

        Contract contract = null;
        double contractStrike = Double.NaN;
        if (legIndex >= 0) {
            contract = ((OrderLegPanel)this.legList.get(legIndex)).getContract();
            contractStrike = ((OrderLegPanel)this.legList.get(legIndex)).getStrike();
        }

        Security base;
        // A leg with a strike uses the yield code and value, one without uses the rate code and
        // value. With no contract, the code stays blank and the value comes from PriceCodec's
        // unit.
        if (contract != null && (base = contract.getInstrument()) != null) {
            currency = base.getYieldCode();
            refPrice = base.getYieldValue();
            if (Double.isNaN(contractStrike)) {
                currency = base.getRateCode();
                refPrice = base.getRateValue();
            }
        } else {
            refPrice = PriceCodec.getUnit(currency);
        }

        // Stored before the decimal-display override below, so saved prices keep the contract's
        // own code.
        this.decimalSeparator = currency;

        if (PriceConverter.isDecimal()) {
            char displayChar = PriceConverter.getPriceFormatChar(contract);
            if (displayChar != currency) {
                currency = displayChar;
            }
        }

        // An EFP order with a position turns the limit into an offset that defaults to 0.
        boolean isEfpOffset = OrderEntryUtilities.isEfpOrderWithPosition(
            this.getActiveAccount(),
            this.orderModel.getSessionManager().getOrder()
        );
        if (OrderEntryUtilities.isPntEligible(this.getActiveAccount()) || isEfpOffset) {
            this.limitField.setEnabled(true);
            if (Double.isNaN(this.limitField.getValue()) && isEfpOffset) {
                this.limitField.setValue(0.0);
            }

            // When the code changes, the current value is formatted with the old code and
            // re-applied with implied decimals, and the value survives the switch except in offset
            // mode, where only NaN becomes 0.
            if (this.limitField.getCurrencyChar() != currency) {
                boolean useImpliedDecimals = GeneralSettings.getInstance().isImpliedDecimalsEnabled();
                String rawText = this.limitField.getText();
                String newText = rawText.length() == 0
                    ? ""
                    : PriceCodec.formatValue(this.limitField.getCurrencyChar(), this.limitField.getValue());
                if (useImpliedDecimals && newText.trim().length() > 0) {
                    boolean autoappend = GeneralSettings.getInstance().isImpliedDecimalsAppend();
                    if (autoappend) {
                        newText = PriceNormalizer.normalizePrice(currency, newText);
                    } else {
                        newText = DecimalFormatter.formatByCode(currency, newText);
                    }
                }

                this.limitField.setText(newText);
                double priceVal = this.limitField.getValue();
                this.limitField.setPriceCode(currency);
                this.limitField.setPriceValue(refPrice);
                if (!isEfpOffset) {
                    this.limitField.setValue(priceVal);
                } else if (Double.isNaN(priceVal)) {
                    this.limitField.setValue(0.0);
                }
            }

            if (this.limitField.getRoundedValue() != refPrice) {
                this.limitField.setPriceValue(refPrice);
            }

            if (isEfpOffset) {
                this.updateLimitLabel(false);
            }
        } else {
            // Accounts without PNT and without an EFP offset get no limit.
            this.limitField.setValue(Double.NaN);
            this.limitField.setEnabled(false);
        }

        // A known code adds its price pattern to the label, for example "Limit( <pattern> )". An
        // offset label replaces it.
        if (currency != ' ') {
            this.limitLabel.setText(
                Messages.getMessage("OrderEntry", "Limit")
                    + "( "
                    + PriceConverter.getPricePattern(currency)
                    + " )"
            );
        } else {
            this.limitLabel.setText(Messages.getMessage("OrderEntry", "Limit"));
        }

        if (isEfpOffset) {
            this.limitLabel.setText(Messages.getMessage("OrderEntry", "EFP Offset"));
        }
    }


    /**
     * Asks the owner for the layout matching the number of ticket entries, except in side-by-side
     * mode or when the layout already matches. 0 or 1 entries give OneLeg, 2 to 4 give that many
     * legs, and more than 4 give SIDEBYSIDE.
     */
    private void setLayoutForLegs(int legs) {
        try {
            if (this.layoutMode != LegCount.SIDEBYSIDE) {
                if (this.layoutMode == LegCount.OneLeg && legs == 1) {
                    return;
                }

                if (this.layoutMode == LegCount.TwoLegs && legs == 2) {
                    return;
                }

                if (this.layoutMode == LegCount.ThreeLegs && legs == 3) {
                    return;
                }

                if (this.layoutMode == LegCount.FourLegs && legs == 4) {
                    return;
                }

                LegCount newLayout = LegCount.SIDEBYSIDE;
                if (legs != 0 && legs != 1) {
                    if (legs == 2) {
                        newLayout = LegCount.TwoLegs;
                    } else if (legs == 3) {
                        newLayout = LegCount.ThreeLegs;
                    } else if (legs == 4) {
                        newLayout = LegCount.FourLegs;
                    }
                } else {
                    newLayout = LegCount.OneLeg;
                }

                // The owner performs the change; setLegsLayout is expected to follow.
                this.accountSource.requestLegsNumber(newLayout);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Trade Ticket - assure layout for: " + legs);
        }
    }

    private boolean stateFlag;

    private ColoredButton cancelButton2;


    /**
     * Copies the ticket into the widgets: resets them, maps each entry to a leg, restores the
     * limit or offset, then applies the session, order type, counterparty, give-up, lifetime and
     * special instructions.
     */
    final void loadTicketData() {
        if (canClose()) {
            return;
        }
        // A save can change the ticket while refresh is off; skipping the reload keeps the field
        // being edited.
        if (!this.isRefreshEnabled()) {
            return;
        }
        // Turns saveToTicket off while the widgets are filled, so each widget change does not
        // rewrite the ticket being read.
        this.disableOrderUpdates();
        int started = !this.isSubmitting() ? 1 : 0;
        if (started != 0) {
            this.beginSubmit();
        }
        // Both implied-decimal settings are read once for the whole load.
        boolean impliedDecimals = (Boolean) GeneralSettings.getInstance().getProperties().getProperty("Use Implied Decimals for Price Entry").getValue();
        boolean appendDecimals = GeneralSettings.getInstance().isImpliedDecimalsAppend();
        try {
            this.resetTicket();
            // A typed account is kept only if it resolves to a known account.
            String accountText = orderModel.getField(OrderTicketField.ACCOUNT);
            if (accountText != null && OrderEntryUtilities.findOrderById(accountText) != null) {
                accountName = accountText;
            }
            resetAccount();
            Contract activeContract = null;
            int entryCount = orderModel.entryCount();
            // Requests the layout for the entry count before legs are assigned.
            setLayoutForLegs(entryCount);
            int buyCount = 0;
            int sellCount = 0;
            char pfi = OrderEntryUtil.getEntryPfi(this.orderModel);
            Contract firstContract = null;
            for (int i = 0; i < entryCount; ++i) {
                Side defaultSide = Side.BUY;
                String sideText = orderModel.getEntryField(i, OrderTicketField.BUY_SELL);
                OrderLegPanel leg = null;
                // Stacked layouts map entry i to legList index i and set its side, with anything
                // other than "B" becoming SELL.
                if (this.contractPanel.isVisible()) {
                    Side side;
                    if ("B".equals(sideText)) {
                        side = Side.BUY;
                    } else {
                        side = Side.SELL;
                    }
                    leg = (OrderLegPanel) legList.get(i);
                    leg.setSide(side);
                } else if (sideText != null) {
                    if (sideText.equals("B")) {
                        leg = this.getBuyLeg(buyCount);
                    } else if (sideText.equals("S")) {
                        leg = this.getSellLeg(sellCount);
                    }
                }
                // The per-side counters advance only for an entry that found a leg.
                if (leg != null) {
                    if (layoutMode == LegCount.SIDEBYSIDE) {
                        leg.setChecked(true);
                    }
                    String qtyText = orderModel.getEntryField(i, OrderTicketField.QUANTITY);
                    if (qtyText != null) {
                        // Quantity text that does not parse leaves the leg's quantity unchanged.
                        try {
                            leg.setQuantity(Integer.parseInt(qtyText));
                        }
                        catch (Throwable ex) {
                            // empty catch block
                        }
                    }
                    String contractText = orderModel.getEntryField(i, OrderTicketField.CONTRACT);
                    Contract contract = null;
                    if (contractText != null) {
                        try {
                            contract = ContractFactory.getInstance().findContract(contractText);
                            leg.setContract(contract);
                            // The contract of the ticket's selected entry is used to parse the
                            // limit below.
                            if (orderModel.getSelectedIndex() == i) {
                                activeContract = contract;
                            }
                        }
                        catch (Throwable ex) {
                            // empty catch block
                        }
                        if (firstContract == null) {
                            firstContract = contract;
                        }
                    }
                    String priceText = orderModel.getEntryField(i, OrderTicketField.PRICE);
                    // With implied decimals and a known price code, the price text is normalised
                    // or formatted by that code before it is set.
                    if (impliedDecimals && contract != null && priceText != null && pfi != ' ') {
                        if (appendDecimals) {
                            priceText = PriceNormalizer.normalizePrice(pfi, priceText);
                        } else {
                            priceText = DecimalFormatter.formatByCode(pfi, priceText);
                        }
                    }
                    String putCallText = orderModel.getEntryField(i, OrderTicketField.PUT_CALL);
                    // A missing put/call counts as a call; any other value than "C" counts as a
                    // put.
                    if (putCallText != null && !putCallText.equals("C")) {
                        leg.setPutCall("P");
                    } else {
                        leg.setPutCall("C");
                    }
                    String strikeText = orderModel.getEntryField(i, OrderTicketField.STRIKE);
                    if (impliedDecimals && contract != null) {
                        char strikeChar = contract.getInstrument().getPriceCode();
                        if (appendDecimals) {
                            strikeText = PriceNormalizer.normalizePrice(strikeChar, strikeText);
                        } else {
                            strikeText = DecimalFormatter.formatByCode(strikeChar, strikeText);
                        }
                    }
                    // No strike text gives a NaN strike, and no price text gives a NaN price.
                    if (strikeText != null) {
                        leg.setStrikeText(strikeText);
                    } else {
                        leg.setStrike(Double.NaN);
                    }
                    if (priceText != null) {
                        leg.setPriceText(priceText);
                    } else {
                        leg.setPrice(Double.NaN);
                    }
                    leg.setOpenClose(this.orderModel.getEntryField(i, OrderTicketField.OPEN_CLOSE_POSITION));
                    // Counts by the side text, so a non-"B" entry counts as a sell.
                    if ("B".equals(sideText)) {
                        ++buyCount;
                    } else {
                        ++sellCount;
                    }
                }
            }
            String orderTypeText = this.orderModel.getField(OrderTicketField.ORDER_TYPE);
            OrderType orderType = OeDefaults.BuySellCodec.parseOrderType(orderTypeText);
            boolean activeAccountMatch = OrderEntryUtilities.isHodLodOrQorMoc(orderType, this.getActiveAccount());
            // The limit is kept only for stop-with-limit orders or HOD/LOD/QOR MOC orders; those
            // read OFFSET instead of LIMIT.
            if (!OrderEntryUtilities.isStopWithLimitType(orderType) && !activeAccountMatch) {
                limitField.setValue(Double.NaN);
                limitField.setEnabled(false);
            } else {
                String limitText = this.orderModel.getField(OrderTicketField.LIMIT);
                if (activeAccountMatch) {
                    limitText = this.orderModel.getField(OrderTicketField.OFFSET);
                }
                if (impliedDecimals) {
                    if (appendDecimals) {
                        limitText = PriceNormalizer.normalizePrice(pfi, limitText);
                    } else {
                        limitText = DecimalFormatter.formatByCode(pfi, limitText);
                    }
                }
                if (limitText != null) {
                    try {
                        // Parsed with the rate code, or the yield code when the selected entry has
                        // a strike, and the contract's tick size is applied. A failure here leaves
                        // the limit field as it was.
                        char decimal = activeContract.getInstrument().getRateCode();
                        String strikeText = orderModel.getEntryField(orderModel.getSelectedIndex(), OrderTicketField.STRIKE);
                        if (strikeText != null && strikeText.trim().length() != 0) {
                            decimal = activeContract.getInstrument().getYieldCode();
                        }
                        double price = PriceCodec.parseValue(decimal, limitText);
                        limitField.setPriceCode(decimal);
                        limitField.setPriceValue(activeContract.getTickSize());
                        limitField.setValue(price);
                        limitField.setEnabled(true);
                    }
                    catch (Throwable ex) {
                        // empty catch block
                    }
                } else {
                    limitField.setValue(Double.NaN);
                }
            }
            String sessionText = orderModel.getField(OrderTicketField.SESSION);
            TradeType sessionType = OeDefaults.BuySellCodec.parseTradeType(sessionText);
            // Applies the saved session, which also locks or unlocks the session editor from the
            // legs.
            this.applySession(sessionType);
            // Ticket notifications stay off while the order type, counterparty and give-up are
            // restored.
            this.orderModel.disableNotify();
            if (orderType != null) {
                orderTypeSelector.setOrderType(orderType);
            } else {
                orderTypeSelector.setOrderType(OrderType.LIMIT);
            }
            // EFP, EFR and ENLT orders restore their counterparty fields and omnibus name and drop
            // the typed account.
            if (TradeType.EFP == sessionType || TradeType.EFR == sessionType || TradeType.ENLT == sessionType) {
                String contraFirmId = orderModel.getField(OrderTicketField.CONTRA_FIRM_ID);
                AccountDescription selected = this.findSelectedAccount(activeContract);
                AccountSettings settings = selected != null ? selected.getSettings() : null;
                Firm firm = FirmCache.getInstance().findFirm(settings, contraFirmId);
                orderTypeModel.setCounterparty(firm);
                orderTypeModel.setContraAccount(orderModel.getField(OrderTicketField.CONTRA_ACCOUNT));
                orderTypeModel.setContractNumber(orderModel.getField(OrderTicketField.CONTRACT_NO));
                this.enltOmnibusField.setValue(orderModel.getField(OrderTicketField.ENLT_OMNIBUS));
                accountName = null;
            }
            // A known give-up label reselects that item. A read-only editor with no label clears
            // its give-up.
            if (giveUpEditor != null) {
                String giveUpLabel = orderModel.getField(OrderTicketField.GIVEUP_ITEM);
                OrderItem giveUpItem = GiveUpManager.getInstance().findItemByLabel(giveUpLabel);
                if (giveUpItem != null) {
                    giveUpEditor.selectGiveUp();
                    giveUpEditor.setCounterpart(giveUpItem);
                } else if (giveUpEditor.isReadOnly() && giveUpLabel == null) {
                    giveUpEditor.clearGiveUp();
                }
            }
            orderModel.enableNotify();
            String lifetimeText = orderModel.getField(OrderTicketField.LIFETIME);
            TimeInForce timeInForce = OeDefaults.BuySellCodec.parseTimeInForce(lifetimeText);
            OrderLifetimeEditor lifetime = contractHolder.getLifetimeInput();
            lifetime.setLifetime(timeInForce);
            String specialText = orderModel.getField(OrderTicketField.SPECIAL_INSTRUCTIONS);
            accountBinding.setText(specialText);
            new Date().getTime();
            TimeInForce timeInForce2 = timeInForce;
            // GTD restores the expiry time. FAK restores a minimum quantity between 1 and
            // Integer.MAX_VALUE - 1.
            if (timeInForce2 == TimeInForce.GTD) {
                lifetime.setDateMillis(orderModel.getSessionManager().getOrder().getExpireTime());
            } else if (timeInForce2 == TimeInForce.FAK) {
                int minQuantity = orderModel.getSessionManager().getOrder().getMinQuantity();
                if (minQuantity > 0 && minQuantity < Integer.MAX_VALUE) {
                    lifetime.setMinQty(minQuantity);
                }
            }
        }
        catch (Throwable ex2) {
            ErrorReporter.report(ex2, getClass());
        }
        // The try above reports any failure and abandons the rest of the load. These steps still
        // run, so the submit bracket and the update lock are released either way.
        this.updateLimitPrice();
        this.gridController.refresh();
        if (started != 0) {
            this.endSubmit();
        }
        this.updateSubmitState(false);
        this.enableOrderUpdates();
    }


    /**
     * Writes the checked legs and the shared controls into the given ticket, or does nothing when
     * canClose() is true or while order updates are off (the legs being loaded or saved).
     */
    private void saveToTicket(OrderTicket ticket) {
        if (canClose() || !isOrderUpdatesEnabled()) {
            return;
        }
        OrderTicket target = ticket;
        // While the quick-entry text is being turned into legs, writing into that same model would
        // overwrite the text being parsed, unless a legs configuration is running.
        if (ticket == this.quickEntryField.getModel() && this.editing && !this.legsConfiguring) {
            return;
        }
        this.disableOrderUpdates();
        int started = !this.isSubmitting() ? 1 : 0;
        if (started != 0) {
            this.beginSubmit();
        }
        target.disableNotify();
        // The target is rebuilt from scratch each time, with notifications off until the end.
        target.reset();
        // Per-entry prices are used only in ENLT.
        target.setPerEntryPrice(this.hasLegs());
        target.setField(OrderTicketField.ACCOUNT, this.accountName);
        int legCount = 0;
        // Counts checked legs first so the entry count is known before the entries are written.
        for (int i = 0; i < this.legList.size(); ++i) {
            OrderLegPanel leg = (OrderLegPanel) this.legList.get(i);
            if (!leg.isChecked()) continue;
            ++legCount;
        }
        target.setEntryCount(legCount);
        int selectedIndex = -1;
        int entry = 0;
        // Checked legs become entries in legList order. With buyLeg1 and legTwo checked, entry 0
        // is buyLeg1 and entry 1 is legTwo.
        for (int i = 0; i < this.legList.size(); ++i) {
            OrderLegPanel leg = (OrderLegPanel) this.legList.get(i);
            if (!leg.isChecked()) continue;
            if (selectedIndex < 0) {
                selectedIndex = entry;
            }
            // Each of the four legs writes "B" or "S" from its own side.
            if (leg == this.buyLeg1) {
                String sideText = this.buyLeg1.getSide() == Side.BUY ? "B" : "S";
                target.setEntryField(entry, OrderTicketField.BUY_SELL, sideText);
            } else if (leg == this.legTwo) {
                String sideText = this.legTwo.getSide() == Side.BUY ? "B" : "S";
                target.setEntryField(entry, OrderTicketField.BUY_SELL, sideText);
            } else if (leg == this.legThree) {
                String sideText = this.legThree.getSide() == Side.BUY ? "B" : "S";
                target.setEntryField(entry, OrderTicketField.BUY_SELL, sideText);
            } else if (leg == this.legFour) {
                String sideText = this.legFour.getSide() == Side.BUY ? "B" : "S";
                target.setEntryField(entry, OrderTicketField.BUY_SELL, sideText);
            }
            String qtyText = String.valueOf(leg.getQuantity());
            target.setEntryField(entry, OrderTicketField.QUANTITY, qtyText);
            String contractText = "";
            if (leg.getContract() != null) {
                contractText = leg.getContract().toString();
            }
            target.setEntryField(entry, OrderTicketField.CONTRACT, contractText);
            // The selected entry is the first checked one, moved to the last entry whose price is
            // set and editable. A price is written only in that case, formatted with the leg's
            // price code.
            if (!Double.isNaN(leg.getPrice()) && leg.getPriceField().isEnabled()) {
                String priceText = "";
                priceText = leg.getPriceText().length() == 0 ? "" : PriceCodec.formatValue(leg.getPriceCode(), leg.getPrice());
                target.setEntryField(entry, OrderTicketField.PRICE, priceText);
                selectedIndex = entry;
            }
            String putCallText = leg.getPutCall();
            target.setEntryField(entry, OrderTicketField.PUT_CALL, putCallText);
            double strike = leg.getStrike();
            String strikeText = leg.getStrikeText();
            // A NaN strike writes no strike, as the quick entry's parser leaves it: the ticket's
            // order then keeps the leg's own contract (an empty strike made it the option's future).
            if (Double.isNaN(strike)) {
                strikeText = null;
            }
            target.setEntryField(entry, OrderTicketField.STRIKE, strikeText);
            String openCloseText = leg.getOpenClose();
            target.setEntryField(entry, OrderTicketField.OPEN_CLOSE_POSITION, openCloseText);
            ++entry;
        }
        // The selected index is written only when it differs, to avoid a needless change.
        if (selectedIndex >= 0 && selectedIndex != target.getSelectedIndex()) {
            target.setSelectedIndex(selectedIndex);
        }
        TradeType sessionType = this.orderTypeModel.getSessionType();
        target.setField(OrderTicketField.SESSION, OeDefaults.BuySellCodec.formatTradeType(sessionType));
        // Counterparty, omnibus and disclaimer fields are written for EFP, EFR and ENLT and
        // cleared for every other session.
        if (sessionType == TradeType.EFP || sessionType == TradeType.EFR || sessionType == TradeType.ENLT) {
            Firm counterparty = this.orderTypeModel.getCounterparty();
            if (counterparty != null) {
                target.setField(OrderTicketField.CONTRA_FIRM_ID, counterparty.getId());
            }
            target.setField(OrderTicketField.CONTRA_ACCOUNT, this.orderTypeModel.getContraAccount());
            target.setField(OrderTicketField.CONTRACT_NO, this.orderTypeModel.getContractNumber());
            target.setField(OrderTicketField.ENLT_OMNIBUS, this.enltOmnibusField.getValue());
            AccountControlType accountType = this.disclaimerPanel.getAccountType();
            String disclaimerAccount = accountType == null ? null : accountType.toString();
            target.setField(OrderTicketField.ENLT_DISCLAIMER_ACCOUNT, disclaimerAccount);
            StrategyType strategyType = this.disclaimerPanel.getStrategyType();
            String disclaimerStrategy = strategyType == null ? null : strategyType.toString();
            target.setField(OrderTicketField.ENLT_DISCLAIMER_STRATEGY, disclaimerStrategy);
        } else {
            target.setField(OrderTicketField.CONTRA_FIRM_ID, null);
            target.setField(OrderTicketField.CONTRA_ACCOUNT, null);
            target.setField(OrderTicketField.CONTRACT_NO, null);
            target.setField(OrderTicketField.ENLT_OMNIBUS, null);
            target.setField(OrderTicketField.ENLT_DISCLAIMER_ACCOUNT, null);
            target.setField(OrderTicketField.ENLT_DISCLAIMER_STRATEGY, null);
        }
        // A selected give-up writes its counterpart's text, or null when none is chosen.
        if (this.giveUpEditor.isGiveUpSelected()) {
            OrderItem giveUpItem = this.giveUpEditor.getCounterpart();
            if (giveUpItem != null) {
                target.setField(OrderTicketField.GIVEUP_ITEM, giveUpItem.getText());
                // A counterpart not found by its display label is put on the order directly as a
                // give-up feature, with its account and firm id.
                if (GiveUpManager.getInstance().findItemByLabel(giveUpItem.getDisplayText()) == null) {
                    target.getSessionManager().getOrder().addFeature(OrderFeature.GIVE_UP);
                    target.getSessionManager().getOrder().setNltClientName(giveUpItem.getAccount());
                    target.getSessionManager().getOrder().setEfpContractNo(giveUpItem.getFirmId());
                }
            } else {
                target.setField(OrderTicketField.GIVEUP_ITEM, null);
            }
        } else {
            target.setField(OrderTicketField.GIVEUP_ITEM, null);
        }
        OrderType orderType = this.orderTypeSelector.getOrderType();
        target.setField(OrderTicketField.ORDER_TYPE, orderType != null ? OeDefaults.BuySellCodec.formatOrderType(orderType) : null);
        OrderLifetimeEditor lifetime = this.contractHolder.getLifetimeInput();
        TimeInForce timeInForce = lifetime.getLifetime();
        String lifetimeText = OeDefaults.BuySellCodec.formatTimeInForce(timeInForce);
        target.setField(OrderTicketField.LIFETIME, lifetimeText);
        TimeInForce timeInForce2 = timeInForce;
        // GTD adds the expiry in milliseconds. FAK adds a minimum quantity when it is above zero.
        if (timeInForce2 == TimeInForce.GTD) {
            target.setField(OrderTicketField.EXPIRATION_DATE, String.valueOf(lifetime.getDateMillis()));
        } else if (timeInForce2 == TimeInForce.FAK && lifetime.getMinQtyWidth() > 0) {
            target.setField(OrderTicketField.MIN_QTY, "" + lifetime.getMinQtyWidth());
        }
        // LIMIT and OFFSET both receive the limit value formatted with decimalSeparator, or empty
        // text when the field is empty.
        String limitText = this.limitField.getText();
        String limitValue = limitText.length() == 0 ? "" : PriceCodec.formatValue(this.decimalSeparator, this.limitField.getValue());
        target.setField(OrderTicketField.LIMIT, limitValue);
        String offsetValue = limitText.length() == 0 ? "" : PriceCodec.formatValue(this.decimalSeparator, this.limitField.getValue());
        target.setField(OrderTicketField.OFFSET, offsetValue);
        // HOD/LOD/QOR MOC orders carry no leg price, so the ticket price is emptied and each
        // checked leg's price cleared.
        if (OrderEntryUtilities.isHodLodOrQorMoc(orderType, this.getActiveAccount())) {
            for (int j = 0; j < this.legList.size(); ++j) {
                OrderLegPanel leg = (OrderLegPanel) this.legList.get(j);
                if (!leg.isChecked()) continue;
                target.setField(OrderTicketField.PRICE, "");
                leg.getPriceField().setValue(Double.NaN);
            }
        }
        String specialInstructions = this.accountBinding.getText();
        target.setField(OrderTicketField.SPECIAL_INSTRUCTIONS, specialInstructions);
        // Notifications resume and one change event is fired, so listeners see a single update for
        // the whole rewrite.
        target.enableNotify();
        target.fireChanged();
        this.quickEntryField.forceRefresh();
        this.gridController.refresh();
        this.plEngine.entryUpdated();
        if (started != 0) {
            this.endSubmit();
        }
        this.enableOrderUpdates();
    }


    private void beginSilentUpdate() {
        this.suppressEvents = true;
    }


    private void endSilentUpdate() {
        this.suppressEvents = false;
    }


    /**
     * Refreshes the template panel unless a silent update is in progress.
     */
    final void flushDispatch() {
        if (this.suppressEvents) {
            return;
        }
        this.orderDispatcher.getTicket().refocus();
    }


    /**
     * Applies a template. The spread is loaded into the ticket, the widgets are filled from it,
     * the leg contracts are normalised, and the result is saved back. A null template clears the
     * ticket's controls.
     */
    @Override
    public void addLeg(LabelledText labelled) {
        if (labelled != null) {
            this.beginSilentUpdate();
            int started = !this.isSubmitting() ? 1 : 0;
            if (started != 0) {
                this.beginSubmit();
            }
            SpreadTemplate template = (SpreadTemplate) labelled;
            // populateView fills the ticket from the template's spread, and loadTicketData then
            // fills the widgets from the ticket.
            this.orderModel.getSessionManager().populateView(template.getSpread());
            this.loadTicketData();
            this.pushContract();
            this.pushContractToHolder();
            this.refreshGiveUp();
            this.updateOpenClose();
            if (this.canTradeInternal()) {
                this.saveToTicket(this.mirrorTicket.getOrderEntryModel());
            }
            // Each leg's contract is normalised by the factory when it can be resolved, keeping
            // the original when normalising returns null.
            for (int i = 0; i < this.legList.size(); ++i) {
                OrderLegPanel leg = (OrderLegPanel) this.legList.get(i);
                Contract contract = leg.getContract();
                if (contract == null || !ContractFactory.getInstance().canResolve(contract)) continue;
                Contract resolved = ContractFactory.getInstance().normalize(contract);
                if (resolved == null) {
                    resolved = contract;
                }
                leg.setContract(resolved);
            }
            this.updateLimitPrice();
            this.updateLegs();
            this.updateSubmitState(false);
            this.saveToTicket(this.orderModel);
            if (this.canTradeInternal()) {
                this.saveToTicket(this.mirrorTicket.getOrderEntryModel());
            }
            if (started != 0) {
                this.endSubmit();
            }
            this.endSilentUpdate();
            this.clearSnapshot();
        } else {
            // A null template goes through updateSubmitState(true), which disables the ticket when
            // no template row is selected.
            this.updateSubmitState(true);
        }
        this.setInfoText("");
        this.updateFrameHeight();
    }


    /**
     * Loads the template and submits it at once. The Submit goes through the same 2-second and
     * pending-notification checks.
     */
    @Override
    public void removeLeg(LabelledText labelled) {
        if (labelled != null) {
            this.addLeg(labelled);
            this.handleAction("Submit");
        }
    }


    /**
     * Wraps a new MultiLegOrder built from the current order as a template.
     */
    @Override
    public LabelledText getSelectedLeg() {
        MultiLegOrder multiLeg = new MultiLegOrder(this.orderModel.getSessionManager().getOrder());
        return new SpreadTemplate(multiLeg);
    }


    /**
     * File that stores this ticket's templates.
     */
    @Override
    public String getTemplateFileName() {
        return "ticket_entry_templates.xml";
    }


    /**
     * Template name comes from the node's name attribute.
     */
    @Override
    public LabelledText toLeg(XmlNode xmlNode) {
        LabelledText labelled = SpreadTemplate.load(xmlNode);
        if (labelled != null) {
            labelled.setText(xmlNode.getAttribute("name"));
        }
        return labelled;
    }


    /**
     * Saves the template and stores its text as the node's name attribute.
     */
    @Override
    public XmlNode toKey(LabelledText labelled) {
        XmlNode node = SpreadTemplate.save(labelled);
        node.setAttribute("name", labelled.getText());
        return node;
    }


    /**
     * Hides the original order's path and drops the order being replaced.
     */
    final void clearOriginalOrder() {
        this.account.setPath((MultiLegOrder) null);
        this.orderSource = null;
        this.account.setVisible(false);
        this.updateSubmitState(false);
    }


    /**
     * Replace mode (state 3). All leg fields are locked, the lifetime and session are fixed,
     * cancel, add-to-grid and the drawer are unavailable, and the quick-entry text is read-only.
     */
    public void setOriginalOrder(CVSOrder order, MultiLegOrder multiLeg) {
        this.hasOriginal = true;
        this.setState((byte) 3);
        this.orderSource = order;
        this.originalBorder.setTitle(Messages.getMessage("OrderEntry", "Original order"));
        this.account.setPath(OrderFactory.fromState(order));
        this.account.setVisible(true);
        this.orderModel.getSessionManager().populateView(multiLeg);
        for (int i = 0; i < this.legList.size(); ++i) {
            ((OrderLegPanel) this.legList.get(i)).lockAllFields();
        }
        this.contractHolder.getLifetimeInput().setEnabled(false);
        this.orderTypeModel.setEnabled(false);
        this.cancelButton.setEnabled(false);
        this.addToGridButton.setEnabled(false);
        this.quickEntryField.setEditable(false);
        this.amendCheckBox.setVisible(false);
    }


    /**
     * State 1 from a position. The position's account becomes the original account, give-ups are
     * prepared, the order is loaded, and only the contract fields are locked.
     */
    public void showPositionEntry(OrderEntry position, MultiLegOrder multiLeg) {
        this.hasOriginal = true;
        this.amendCheckBox.setExpanded(true);
        this.setState((byte) 1);
        this.originalPosition = position.getAccount();
        this.originalBorder.setTitle(Messages.getMessage("OrderEntry", "Original position"));
        this.account.setPath(position);
        this.account.setVisible(true);
        this.autoCreateTickets(multiLeg);
        this.orderModel.getSessionManager().populateView(multiLeg);
        for (int i = 0; i < this.legList.size(); ++i) {
            ((OrderLegPanel) this.legList.get(i)).lockContractFields();
        }
    }


    public void showPositionReplace(OrderEntry position, MultiLegOrder multiLeg) {
        this.hasOriginal = true;
        this.amendCheckBox.setExpanded(true);
        this.setState((byte) 2);
        this.originalPosition = position.getAccount();
        this.originalBorder.setTitle(Messages.getMessage("OrderEntry", "Original position"));
        this.account.setPath(position);
        this.account.setVisible(true);
        this.autoCreateTickets(multiLeg);
        this.orderModel.getSessionManager().populateView(multiLeg);
        for (int i = 0; i < this.legList.size(); ++i) {
            ((OrderLegPanel) this.legList.get(i)).lockContractFields();
        }
    }


    /**
     * Entry (state 1) and replace (state 2) from a filled order: the original account is the
     * fill's, and the path label shows the multi-leg order.
     */
    public void showPositionEntry(CVSOrder fill, MultiLegOrder multiLeg) {
        showPositionFrom(fill, multiLeg, (byte) 1);
    }


    public void showPositionReplace(CVSOrder fill, MultiLegOrder multiLeg) {
        showPositionFrom(fill, multiLeg, (byte) 2);
    }


    /**
     * Shared by the fill-based entry and replace. The account comes from the fill and the path
     * shows the multi-leg order.
     */
    private void showPositionFrom(CVSOrder fill, MultiLegOrder multiLeg, byte state) {
        this.hasOriginal = true;
        this.amendCheckBox.setExpanded(true);
        this.setState(state);
        this.originalPosition = fill.getAccountRef();
        this.originalBorder.setTitle(Messages.getMessage("OrderEntry", "Original position"));
        this.account.setPath(multiLeg);
        this.account.setVisible(true);
        this.autoCreateTickets(multiLeg);
        this.orderModel.getSessionManager().populateView(multiLeg);
        for (int i = 0; i < this.legList.size(); ++i) {
            ((OrderLegPanel) this.legList.get(i)).lockContractFields();
        }
    }


    /**
     * State 5. A null position keeps the previous original account, while the path is still set
     * from it.
     */
    public void showPositionClose(OrderEntry position, MultiLegOrder multiLeg) {
        this.hasOriginal = true;
        this.amendCheckBox.setExpanded(true);
        this.setState((byte) 5);
        if (position != null) {
            this.originalPosition = position.getAccount();
        }
        this.originalBorder.setTitle(Messages.getMessage("OrderEntry", "Original position"));
        this.account.setPath(position);
        this.account.setVisible(true);
        this.autoCreateTickets(multiLeg);
        this.orderModel.getSessionManager().populateView(multiLeg);
        for (int i = 0; i < this.legList.size(); ++i) {
            ((OrderLegPanel) this.legList.get(i)).lockContractFields();
        }
    }


    public void showPositionAdd(OrderEntry position, MultiLegOrder multiLeg) {
        this.hasOriginal = true;
        this.amendCheckBox.setExpanded(true);
        this.setState((byte) 7);
        this.originalPosition = position.getAccount();
        this.originalBorder.setTitle(Messages.getMessage("OrderEntry", "Original position"));
        this.account.setPath(position);
        this.account.setVisible(true);
        this.autoCreateTickets(multiLeg);
        this.orderModel.getSessionManager().populateView(multiLeg);
        for (int i = 0; i < this.legList.size(); ++i) {
            ((OrderLegPanel) this.legList.get(i)).lockContractFields();
        }
    }


    /**
     * State 6. With no position, the original account is looked up from the order's pricing
     * reference and the path is left unchanged.
     */
    public void showPositionDuplicate(OrderEntry position, MultiLegOrder multiLeg) {
        try {
            this.hasOriginal = true;
            this.amendCheckBox.setExpanded(true);
            this.setState((byte) 6);
            if (position == null) {
                this.originalPosition = OrderEntryAPI.getInstance().getAccountForRef(multiLeg.getPricing());
            } else {
                this.originalPosition = position.getAccount();
                this.account.setPath(position);
            }
            this.originalBorder.setTitle(Messages.getMessage("OrderEntry", "Original position"));
            this.account.setVisible(true);
            this.autoCreateTickets(multiLeg);
            this.orderModel.getSessionManager().populateView(multiLeg);
            for (int i = 0; i < this.legList.size(); ++i) {
                ((OrderLegPanel) this.legList.get(i)).lockContractFields();
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "TE - duplicate action");
        }
    }


    /**
     * State 8 from an execution. The drawer is collapsed, park and care are recomputed (state 8
     * turns them off), an external frame's account combo is disabled, and all leg fields are
     * locked.
     */
    public void showExecutionOrder(CVSOrder order, MultiLegOrder multiLeg) {
        try {
            this.hasOriginal = true;
            this.amendCheckBox.setExpanded(false);
            this.setState((byte) 8);
            if (order == null) {
                this.originalPosition = OrderEntryAPI.getInstance().getAccountForRef(multiLeg.getPricing());
            } else {
                this.originalPosition = order.getAccountRef();
            }
            this.originalBorder.setTitle(Messages.getMessage("OrderEntry", "Original order"));
            this.account.setPath(multiLeg);
            this.account.setVisible(true);
            this.autoCreateTickets(multiLeg);
            this.orderModel.getSessionManager().populateView(multiLeg);
            this.updateParkCareEnablement();
            if (this.isExternalAccount() && this.accountCombo != null) {
                this.accountCombo.setEnabled(false);
            }
            for (int i = 0; i < this.legList.size(); ++i) {
                ((OrderLegPanel) this.legList.get(i)).lockAllFields();
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "TE - add execution order action");
        }
    }

  private boolean initialized;

  /**
   * Cleared by disableOrderUpdates during loads and saves. saveToTicket does nothing while it is
   * false.
   */
  private boolean orderUpdatesEnabled = true;

  /**
   * Cleared around edits. loadTicketData does nothing while it is false.
   */
  boolean refreshEnabled = true;

  /**
   * Cached focus order from getEnabledComponents. clearSnapshot drops it.
   */
  private ObjectListView snapshot = null;


  /**
   * Prepares the give-up editor for an existing order: read-only, with its search text set to the
   * contract's short code. A give-up order selects its matching item, or a newly created default
   * when none matches.
   */
  private void autoCreateTickets(MultiLegOrder order) {
    GiveUpEditor ge = this.giveUpEditor;

    if (ge == null) {
      return;
    }

    if (order.getCurrentLegSecurity() != null) {
      ge.setSearchText(order.getCurrentLegSecurity().getInstrument().getShortCode());
    }

    ge.setReadOnly(true);

    if (order.hasAccount(OrderFeature.GIVE_UP)) {
      String staging = order.getStagingId();
      String externalRef = order.getExternalRef();
      Contract contract = order.getCurrentLegSecurity();
      OrderItem item = GiveUpManager.getInstance().findItem(externalRef, staging, contract);

      // A matching item also turns the give-up on by default, which shouldShowGiveUp accepts.
      if (item != null) {
        ge.setDefaultOn(true);
        ge.selectGiveUp();
        ge.setCounterpart(item);
      } else {
        // create default
        try {
          // A ClearingException from creating the default is reported and the editor keeps no
          // counterpart.
          OrderItem def = GiveUpManager.getInstance().createItem(order.getExternalRef(), order.getStagingId(),
              order.getCurrentLegSecurity());

          if (def != null) {
            ge.selectGiveUp();
            ge.addCounterpart(def);
          }
        } catch (ClearingException ex) {
          ErrorReporter.report(ex, this.getClass(),
              "exception at give-up auto-create for ticket operations for entry " + order);
        }
      }
    }
  }


  /**
   * show submitted
   * 
   * @param order2 order2
   */
  public void showSubmitted(MultiLegOrder order2) {
    hasOriginal = true;
    amendCheckBox.setExpanded(true);
    // State 0 hides the original path; the ticket then shows the submitted order.
    setState((byte) 0);
    account.setVisible(false);

    if (giveUpEditor != null && order2.getCurrentLegSecurity() != null) {
      giveUpEditor.setSearchText(order2.getCurrentLegSecurity().getInstrument().getShortCode());
    }

    orderModel.getSessionManager().populateView(order2);
  }


  /**
   * show rejected
   * 
   * @param order2 order2
   */
  public void showRejected(MultiLegOrder order2) {
    hasOriginal = true;
    amendCheckBox.setExpanded(true);
    // State 4 hides the path and reloads the rejected order with its give-up.
    setState((byte) 4);
    account.setVisible(false);
    autoCreateTickets(order2);
    orderModel.getSessionManager().populateView(order2);
  }


  /**
   * description: request buy sell
   */
  public void requestBuySell() {
    // Empties entry 0's side. A single entry without a side is what the catch-all branch of
    // handleAction copies into the first enabled leg.
    orderModel.setEntryField(0, OrderTicketField.BUY_SELL, "");
  }


  /**
   * get state value
   * 
   * @return return value
   */
  private byte getStateValue() {
    return state;
  }


  /**
   * set state
   * 
   * @param v new state
   */
  private void setState(byte v) {
    state = v;
  }


  /**
   * set busy
   * 
   * @param flag flag
   */
  protected void setBusy(boolean flag) {
    // Busy maps to the drawer's expansion.
    amendCheckBox.setExpanded(flag);
  }


  /**
   * Returns true while the amend panel is expanded.
   * 
   * @return status
   */
  protected boolean isBusy() {
    return amendCheckBox.isExpanded();
  }


  /**
   * set account mode
   * 
   * @param v new mode
   */
  protected void setAccountMode(boolean v) {
    // Rebuilds the top row and reselects the active account in the combo.
    rebuildTopPanel(v);
    AccountDescription str = getActiveAccount();
    accountCombo.setSelectedItem(str);
  }


  /**
   * refresh top panel
   */
  final void refreshTopPanel() {
    // Only an external frame shows the account combo in the top row.
    if (accountSource.getFrame() != null) {
      rebuildTopPanel(accountSource.getFrame().getFrameType().equals("external"));
    } else {
      rebuildTopPanel(false);
    }
  }


  /**
   * rebuild top panel
   * 
   * @param externalAccount external account
   */
  final void rebuildTopPanel(boolean externalAccount) {
    // Off the event thread, it hands the rebuild to GroupViewTask. Otherwise it fills the top row:
    // account and name field for external ENLT, account and quick entry for external, name only
    // for ENLT, and nothing for internal non-ENLT.
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeNowOrLater(new GroupViewTask(this, externalAccount));
      return;
    }

    try {
      final boolean external = externalAccount;
      final boolean enlt = (orderTypeModel != null && orderTypeModel.getSessionType() == TradeType.ENLT);

      // The row is visible only for external frames or ENLT.
      if (!external && !enlt) {
        buyFormTop.setVisible(false);
      } else {
        buyFormTop.setVisible(true);
      }

      buyFormTop.removeAll();

      if (external && enlt) {
        ComponentPanel p1 = new TransparentPanel();
        p1.setLayout(new BorderLayout(5, 5));
        p1.add(accountLabel, BorderLayout.NORTH);
        p1.add(accountCombo, BorderLayout.CENTER);
        buyFormTop.setLayout(new GridLayout(1, 2, 10, 10));
        buyFormTop.add(p1);
        buyFormTop.add(nameContainer);
      } else if (external) {
        ComponentPanel p1 = new TransparentPanel();
        p1.setLayout(new BorderLayout(5, 5));
        p1.add(accountLabel, BorderLayout.NORTH);
        p1.add(accountCombo, BorderLayout.CENTER);
        ComponentPanel p2 = new TransparentPanel();
        p2.setLayout(new BorderLayout(5, 5));
        p2.add(quickEntryLabel, BorderLayout.NORTH);
        p2.add(quickEntryField, BorderLayout.CENTER);
        buyFormTop.setLayout(new GridLayout(1, 2, 10, 10));
        buyFormTop.add(p1);
        buyFormTop.add(p2);
      } else if (enlt) { // ENLT has no account combo, only the name
        buyFormTop.setLayout(new GridLayout(1, 1, 10, 10));
        buyFormTop.add(nameContainer);
      }

      // Moving components between rows changes the form, so the whole layout is refreshed.
      refreshLayout();
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "TE - rebuild top panel");
    }
  }


  /**
   * tj true shows the account label and combo in the override row; false hides and empties it.
   */
  void buildAccountTopPanel(boolean tj) {
    try {
      if (tj) {
        accountTopPanel.setVisible(true);
      } else {
        accountTopPanel.setVisible(false);
      }

      accountTopPanel.removeAll();

      if (tj) {
        final ComponentPanel p1 = new TransparentPanel();
        p1.setLayout(new BorderLayout(5, 5));
        p1.add(accountLabel, BorderLayout.NORTH);
        p1.add(accountCombo, BorderLayout.CENTER);
        accountTopPanel.setLayout(new GridLayout(1, 1, 10, 10));
        accountTopPanel.add(p1);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "OETicketContentPane - build account top panel");
    }
  }


  /**
   * enable order updates
   */
  private void enableOrderUpdates() {
    orderUpdatesEnabled = true;
  }


  /**
   * disable order updates
   */
  private void disableOrderUpdates() {
    orderUpdatesEnabled = false;
  }


  /**
   * is order updates enabled
   * 
   * @return status
   */
  final boolean isOrderUpdatesEnabled() {
    return orderUpdatesEnabled;
  }


  /**
   * enable refresh
   */
  final void enableRefresh() {
    refreshEnabled = true;
  }


  /**
   * disable refresh
   */
  final void disableRefresh() {
    refreshEnabled = false;
  }


  /**
   * refresh enabled
   * 
   * @return status
   */
  private boolean isRefreshEnabled() {
    return refreshEnabled;
  }


  /**
   * find selected account
   * 
   * @return selection
   * @param con contract
   */
  private AccountDescription findSelectedAccount(Contract con) {
    // Account for a submit or session decision: the combo when a visible account row offers it,
    // otherwise the default account for the contract. A typed account overrides all of these.
    AccountDescription ret = null;

    if (buyFormTop.isVisible() && isExternalAccount()) {
      ret = (AccountDescription) accountCombo.getSelectedItem();
    } else if (accountTopPanel.isVisible()) {
      ret = (AccountDescription) accountCombo.getSelectedItem();
    } else {
      ret = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(con));
    }

    // The typed account goes through resolveAccount, unlike getActiveAccount, which uses it only
    // when selecting.
    if (accountName != null) {
      ret = OrderEntrySettings.getInstance().resolveAccount(OrderEntryUtilities.findOrderById(accountName));
    }

    return ret;
  }


  /**
   * is external account
   * 
   * @return status
   */
  private boolean isExternalAccount() {
    // True only for a frame whose type is "external".
    boolean ctabs = false;

    if (accountSource.getFrame() != null) {
      ctabs = accountSource.getFrame().getFrameType().equals("external");
    }

    return ctabs;
  }


  /**
   * submit entry
   * 
   * @param order order
   * @param l listener
   */
  private void submitOrder(MultiLegOrder order, ResultListener l) {
    // Sends one order. The event is flagged from the state byte, and the preview mode is
    // NO_PREVIEW, PREVIEW when the extended feature is on, or CUSTOM in an internal frame, which
    // wins.
    final AccountDescription account = findSelectedAccount(order.getCurrentLegSecurity());
    final MessageView view = (account != null) ? account.getMessageView() : null;
    OrderEvent ee = new OrderEvent(view, this, "Order Ticket", "user action", "Ticket Entry");

    // States 1, 2, 5, 6, 7 and 8 each set a different event flag. Other states set none.
    if (getStateValue() == 1) {
      ee.setApproved(true);
    } else if (getStateValue() == 2) {
      ee.setCancelled(true);
    } else if (getStateValue() == 5) {
      ee.setConfirmed(true);
    } else if (getStateValue() == 6) {
      ee.setRejected(true);
    } else if (getStateValue() == 7) {
      ee.setPending(true);
    } else if (getStateValue() == 8) {
      ee.dismiss(true);
    }

    PreviewMode mode = PreviewMode.NO_PREVIEW;

    if (FeatureGate.isExtendedFeatureOn()) {
      mode = PreviewMode.PREVIEW;
    }

    TicketEntryContentPane source = this.accountSource;
    WorkspaceFrame w = (source == null) ? null : source.getFrame();

    if (w != null && w.getFrameType().equals("internal")) {
      mode = PreviewMode.CUSTOM;
    }

    final Action2 action = OrderActionFactory.createAction(mode, account, order, null, ee);
    // The listener receives the result of the dispatched action.
    openCloseValidator.getDispatcher().execute(action, l);
  }


  /**
   * submit entries
   * 
   * @param orders orders
   * @param l listener
   */
  private void submitOrders(ObjectList orders, ResultListener l) {
    // Each order gets the account resolved for its own contract. The batch of ticket/account
    // pairs is placed without a preview, with an event with no state flags.
    ObjectList lst = new ObjectList();

    // Each order gets the account resolved for its own first contract.
    for (int q = 0; q < orders.size(); q++) {
      final AccountDescription account = findSelectedAccount(((MultiLegOrder) orders.get(q)).getCurrentLegSecurity());
      lst.add(new TicketAccountPair((MultiLegOrder) orders.get(q), account));
    }

    Action2 action = OrderActionFactory.createAction(lst.getView(),
        new OrderEvent(null, this, "Order Ticket", "user action", "Ticket Entry"), null);
    openCloseValidator.getDispatcher().execute(action, l);
  }


  /**
   * get enabled components
   * 
   * @return components
   */
  public ObjectListView getEnabledComponents() {
    // The focus order is built once and cached in snapshot. After any change to visibility or
    // enablement, call clearSnapshot, or the stale order is returned.
    ObjectListView ret = this.snapshot;

    // Order: quick entry, legs, lifetime, cancel, session editor, order-type combos, limit,
    // special instructions, then park, care, submit, second cancel and add-to-grid when enabled.
    if (ret == null) {
      final ObjectList lst = new ObjectList();

      if (quickEntryField.isVisible()) {
        lst.add(quickEntryField);
      }

      for (int q = 0; q < legList.size(); q++) {
        OrderLegPanel panel = (OrderLegPanel) legList.get(q);

        // A disabled leg still contributes its first component, so it can be reached to enable it.
        if (!panel.isEnabled()) {
          lst.add((Component) panel.getEnabledComponents().get(0));
        } else {
          lst.addAll(panel.getEnabledComponents());
        }
      }

      // ADD TIF
      OrderLifetimeEditor tif = contractHolder.getLifetimeInput();

      if (tif.isEnabled()) {
        lst.addAll(tif.getState());
      }

      lst.add(cancelButton);

      if (orderTypeModel.isEnabled()) {
        ObjectListView ot = orderTypeModel.getFocusableComponents();

        if (ot != null) {
          lst.addAll(ot);
        }
      }

      for (int q = 0; q < orderTypeSelector.getComponentCount(); q++) {
        Component c = orderTypeSelector.getComponent(q);

        if (c instanceof JComboBox) {
          lst.add(c);
        }
      }

      if (limitField.isEnabled()) {
        lst.add(SwingUtils2.findFocusableComponent(limitField));
      }

      lst.add(accountBinding);

      if (parkButton.isEnabled()) {
        lst.add(parkButton);
      }

      if (careButton.isEnabled()) {
        lst.add(careButton);
      }

      if (submitButton.isEnabled()) {
        lst.add(submitButton);
      }

      if (cancelButton2.isEnabled()) {
        lst.add(cancelButton2);
      }

      if (addToGridButton.isEnabled()) {
        lst.add(addToGridButton);
      }

      ret = lst.getView();
      snapshot = ret;
    }

    return ret;
  }


  /**
   * reset snapshot
   */
  final void clearSnapshot() {
    snapshot = null;
  }


  /**
   * set care enabled
   * 
   * @param r status
   */
  void setCareEnabled(boolean r) {
    // Sets cancelled, which decides whether rebuildButtons lays out cancelButton2, and enables
    // that button.
    cancelled = r;
    cancelButton2.setEnabled(r);
    rebuildButtons();
  }


  /**
   * bind submit key
   * 
   * @param c component
   */
  private void bindSubmitKey(JComponent c) {
    // Maps Enter to submitAction on the first text field found in c. A component with no text
    // field throws inside the try, and nothing is bound.
    if (submitAction == null) {
      submitAction = new ControlAction(this);
    }

    try {
      JComponent j = findTextField(c);
      j.getActionMap().put("Submit", submitAction);
      j.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Submit");
    } catch (Throwable t) {
      return;
    }
  }


  /**
   * unbind submit key
   * 
   * @param c component
   */
  private void unbindSubmitKey(JComponent c) {
    // Removes the action and the first keystroke mapped to "Submit". Any failure is swallowed.
    try {
      JComponent j = findTextField(c);
      j.getActionMap().remove("Submit");
      InputMap mp = j.getInputMap(JComponent.WHEN_FOCUSED);
      KeyStroke[] arr = mp.allKeys();

      for (int q = 0; q < arr.length; q++) {
        String action = (String) mp.get(arr[q]);

        if (action.equals("Submit")) {
          mp.remove(arr[q]);

          return;
        }
      }
    } catch (Throwable t) {
      return;
    }
  }


  /**
   * find text field
   * 
   * @param comp component
   * @return field
   */
  private JComponent findTextField(JComponent comp) {
    // Searches c itself and its direct children only, and returns null when neither holds a
    // JTextField.
    if (comp instanceof JTextField) {
      return comp;
    }

    for (int q = 0; q < comp.getComponentCount(); q++) {
      if (comp.getComponent(q) instanceof JTextField) {
        return (JTextField) comp.getComponent(q);
      }
    }

    return null;
  }


  /**
   * can trade internal
   * 
   * @return status
   */
  final boolean canTradeInternal() {
    // True only for a frame that exists, has an active workspace and is not external. Any
    // exception is reported and treated as false.
    try {
      if (accountSource.getFrame() == null) {
        return false;
      }

      if (!accountSource.getFrame().isWorkspaceActive()) {
        return false;
      }

      if (!accountSource.getFrame().getFrameType().equals("external")) {
        return true;
      }

      return false;
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass());

      return false;
    }
  }


  /**
   * refresh async
   */
  final void refreshAsync() {
    // Posts FocusRowsTask to the event queue.
    SwingUtils.invokeLater(new FocusRowsTask(this));
  }


  /**
   * update header text
   */
  public void updateHeaderText() {
    // Refresh is off so copying the text to the toolbar's field cannot reload this ticket midway.
    disableRefresh();

    if (orderModel != null) {
      String text = orderModel.getText();
      mirrorTicket.getQuickEntryField().setText(text);
    }

    enableRefresh();
  }


  /**
   * on detached
   */
  public void onDetached() {
  }


  /**
   * select item
   * 
   * @param item item
   */
  public void selectItem(AccountDescription item) {
    // Groups are replaced by their resolved account before selection, and quotes are refreshed.
    AccountDescription item2 = item;

    if (AccountGroup2.isGroup(item2)) {
      item2 = OrderEntrySettings.getInstance().resolveGroupAccount(item2);
    }

    accountCombo.setSelectedItem(item2);
    notifyPriceEngine();
  }


  /**
   * description: select item
   * 
   * @param item item
   * @return status
   */
  final boolean isSelected(AccountDescription item) {
    // Same order as getActiveAccount, without the stored original account, and a typed account
    // overrides it. No account means not selected.
    AccountDescription ret = null;

    if ((buyFormTop != null && buyFormTop.isVisible() && isExternalAccount())
        || ((accountTopPanel != null) && accountTopPanel.isVisible())) {
      ret = (AccountDescription) accountCombo.getSelectedItem();
    } else {
      ret = OrderEntryController.getInstance().getCurrentAccountState();
    }

    if (accountName != null) {
      ret = OrderEntryUtilities.findOrderById(accountName);
    }

    if (ret == null) {
      return false;
    }

    return ret.equals(item);
  }


  /**
   * reset account
   */
  final void resetAccount() {
    updateQuantities((AccountDescription) null);
  }


  /**
   * update quantities
   * 
   * @param acc account
   */
  private void updateQuantities(AccountDescription acc) {
    // Leg quantities scale by the account level when group orders are enabled, otherwise by 1.
    // With a null account, the ticket's ACCOUNT id, else the active account, is used.
    int q = 1;

    if (acc == null) {
      String acc2 = orderModel.getField(OrderTicketField.ACCOUNT);
      acc = getActiveAccount();

      if (acc2 != null) {
        acc = OrderEntryUtilities.findOrderById(acc2);
      }
    }

    if (((Boolean) OrderEntrySettings.getInstance().getValue("Place Group Orders when in Group View"))
        .booleanValue()) {
      q = openCloseValidator.getAccountLevel(acc, OrderEntryController.getInstance().getTradingMode());
    }

    // All four legs are scaled, checked or not.
    for (int j = 0; j < 4; j++) {
      getLeg(j).scaleQuantity(q);
    }
  }


  /**
   * on account changed
   */
  private void onAccountChanged() {
    // EFP, EFR and ENLT force a DAY lifetime and lock it; other sessions unlock it. The limit
    // label and park/care flags follow.
    refreshGiveUp();

    if ((orderTypeModel.getSessionType() == TradeType.EFP)
        || (orderTypeModel.getSessionType() == TradeType.EFR)
        || (orderTypeModel.getSessionType() == TradeType.ENLT)) {
      OrderLifetimeEditor tifice = contractHolder.getLifetimeInput();
      tifice.setLifetime(TimeInForce.DAY);
      tifice.setEnabled(false);
    } else {
      contractHolder.getLifetimeInput().setEnabled(true);
    }

    updateLimitLabel(false);
    updateParkCareEnablement();
  }


  /**
   * update limit label
   * 
   * @param accountChanged account changed
   */
  private void updateLimitLabel(boolean accountChanged) {
    // EFP, EFR and ENLT with a HOD/LOD/QOR MOC order turn the limit into an EFP offset and lock
    // the enabled legs' prices. Otherwise a non-stop-with-limit order clears and disables the
    // limit and restores its label.
    TradeType tt = orderTypeModel.getSessionType();
    OrderType orderType = orderTypeSelector.getOrderType();
    boolean flag = false;

    if (((tt == TradeType.EFP) || (tt == TradeType.EFR) || (tt == TradeType.ENLT))
        && OrderEntryUtilities.isHodLodOrQorMoc(orderType, getActiveAccount())) {
      flag = true;
    }

    for (int q = 0; q < 4; q++) {
      OrderLegPanel panel = getLeg(q);
      PriceEditor ln = panel.getPriceField();

      if (panel.isEnabled()) {
        ln.setEnabled(!flag);
      }
    }

    // also update limit field
    if (flag) {
      // The offset starts at 0 when the field was disabled, and is reset to 0 when accountChanged
      // is true.
      limitLabel.setText(Messages.getMessage("OrderEntry", "EFP Offset"));

      if (!limitField.isEnabled()) {
        limitField.setValue(0.0);
        limitField.setEnabled(true);
      } else if (accountChanged) {
        limitField.setValue(0.0);
      }
    } else if (!OrderEntryUtilities.isStopWithLimitType(orderType)) {
      // restore the limit field
      limitField.setValue(Double.NaN);
      limitField.setEnabled(false);

      // Only a label still reading EFP Offset is restored, using a masked example of the ticket's
      // price code.
      if (limitLabel.getText().equals(Messages.getMessage("OrderEntry", "EFP Offset"))) {
        char c = OrderEntryUtil.getEntryPfi(orderModel);
        limitLabel.setText(Messages.getMessage("OrderEntry", "Limit") + "( "
            + PriceCodec.getMaskedExample(c) + " )");
      }
    }
  }


  /**
   * description: apply font size
   * 
   * @param size size
   * @param font font
   */
  public void applyFontSize(int size, Font font) {
    // Scales registered components, then sizes the legs and combo from the derived plain font.
    contentPanel.applyFontSize(size);
    Font den = FontFactory.deriveFontBySizeAndStyle(font, size, FontStyle.STYLE_PLAIN);

    // Leg height is twice the font height plus 10. A 16 px height gives 52, and combo items get
    // 26.
    int m = (FallbackFont.getMetrics(den).getHeight() + 10) * 2;
    buyLeg1.setHeight2(m);
    legTwo.setHeight2(m);
    legThree.setHeight2(m);
    legFour.setHeight2(m);
    accountCombo.setItemHeight(m / 2);
    templatesBorder.setTitleFont(den);
    contractHolder.updatePreferredWidth();
  }


  /**
   * reload accounts
   */
  final void reloadAccounts() {
    // Lists the accounts for the current trading mode in the combo and keeps the controller's
    // account selected when it is listed. Groups are resolved first, and groups appear only when
    // group orders are enabled.
    AccountDescription selectedAccount = OrderEntryController.getInstance().getCurrentAccountState();

    if (AccountGroup2.isGroup(selectedAccount)) {
      selectedAccount = OrderEntrySettings.getInstance().resolveGroupAccount(selectedAccount);
    }

    ObjectListView viewableAccounts = openCloseValidator.getCurrentOrders(
        OrderEntryController.getInstance().getTradingMode());
    ObjectList accountList = new ObjectList();
    // No selected account counts as present, so the first account is not forced on.
    boolean selectedPresent = (selectedAccount == null);
    boolean showGroup = OrderEntrySettings.getInstance().getValue("Place Group Orders when in Group View")
        .equals(Boolean.TRUE);

    for (AccountDescription account : (Iterable<AccountDescription>) viewableAccounts) {
      // Account groups are listed only when group orders are enabled.
      if (showGroup == false && account instanceof AccountGroup2) {
        continue;
      }

      accountList.add(account);

      // Compared by identity, so an equal but different object does not count as present.
      if (selectedAccount == account) {
        selectedPresent = true;
      }
    }

    if (accountList.size() > 0) {
      // Fall back to the first account when the selected one is not listed.
      if (!selectedPresent) {
        selectedAccount = (AccountDescription) accountList.first();
      }

      accountCombo.setAccountsWithMode(accountList.getView(), selectedAccount, DisplayMode.TRADING_OR_CARE_OR_EFP);
    } else {
      accountCombo.removeAllItems();
    }

    // Popup is at least 400 px wide.
    int q = MathUtil.maxOf(new int[] {
        accountCombo.getPopupWidth(), 400 });
    accountCombo.setPopupSize(q, accountCombo.getPopupHeight());
  }


  /**
   * is park enabled
   * 
   * @return status
   */
  private boolean isParkEnabled() {
    return parkOrderVisible;
  }


  /**
   * is care enabled
   * 
   * @return status
   */
  private boolean isCareEnabledFlag() {
    return busy;
  }


  /**
   * update park care enablement
   */
  final void updateParkCareEnablement() {
    // Recomputes the park, care and confirm flags from the account and session, rebuilds the
    // buttons when park or care changed, and enables them only while submit is enabled.
    try {
      boolean fgc = parkOrderVisible;
      boolean fgd = busy;
      AccountDescription acct = findSelectedAccount(getLegCompleteContract());

      if (acct == null) {
        parkOrderVisible = false;
        busy = false;
        confirmOnSubmit = false;
      } else {
        // EFP session types turn park and care off but leave confirmOnSubmit as it was.
        if ((orderTypeModel != null) && OrderEntryUtilities.isEfpSessionType(orderTypeModel.getSessionType())) {
          parkOrderVisible = false;
          busy = false;
        } else {
          boolean flag = ((Boolean) OrderEntrySettings.getInstance().getValue("order preview - show park order option"))
              .booleanValue();
          OrderEntryAPI api = OrderEntryAPI.getInstance();
          boolean flag2 = api.isAccountParked(acct);
          boolean flag3 = api.hasManualOrders(acct);
          boolean flag4 = (getStateValue() == 8);
          // Park needs the preview setting and a parked account; care needs manual orders. State 8
          // turns both off and disables confirm.
          parkOrderVisible = !flag4 && flag && flag2;
          busy = !flag4 && flag3;
          confirmOnSubmit = (!flag4 && OrderEntryUtilities.isPntEligible(acct));
        }
      }

      // The row is rebuilt only when a flag that decides its layout changed.
      if ((fgc != parkOrderVisible) || (fgd != busy)) {
        rebuildButtons();
      }

      parkButton.setEnabled(submitButton.isEnabled() && isParkEnabled());
      careButton.setEnabled(submitButton.isEnabled() && isCareEnabledFlag());
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Ticket Entry - update parked/care orders enablement");
    }
  }


  /**
   * rebuild buttons
   */
  final void rebuildButtons() {
    // Off the event thread, it posts RefreshAction. Otherwise the row is cancel, second cancel,
    // park, care, add-to-grid, submit, each included by its flag, with glue between.
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(new RefreshAction(this));

      return;
    }

    try {
      buttonPane.removeAll();
      buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
      buttonPane.add(Box.createHorizontalGlue());
      buttonPane.add(cancelButton);
      buttonPane.add(Box.createHorizontalGlue());
      buttonPane.add(Box.createHorizontalStrut(10));

      if (cancelled) {
        buttonPane.add(cancelButton2);
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(Box.createHorizontalStrut(10));
      }

      if (parkOrderVisible) {
        buttonPane.add(parkButton);
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(Box.createHorizontalStrut(10));
      }

      // Care is left out while confirmOnSubmit is set.
      if (busy && !confirmOnSubmit) {
        buttonPane.add(careButton);
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(Box.createHorizontalStrut(10));
      }

      if (OrdersGridUtil.isAvailable()) {
        buttonPane.add(addToGridButton);
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(Box.createHorizontalStrut(10));
      }

      buttonPane.add(submitButton);
      buttonPane.add(Box.createHorizontalGlue());
      buttonPane.invalidate();
      buttonPane.repaint();

      // The grid panel's own buttons follow the park flag too.
      if (buttonListener != null) {
        buttonListener.refreshButtonPanel(parkOrderVisible);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Ticket Entry - rebuild the buttons pane");
    }
  }


  /**
   * update legs
   * 
   * @param ast ast
   */
  public void updateLegs(LegType ast) {
    // Sets every leg to the given type and redraws its quotes, then saves the ticket, refreshes
    // quotes and, in chart layouts, the chart.
    try {
      for (int q = 0; q < legList.size(); q++) {
        OrderLegPanel t = (OrderLegPanel) legList.get(q);
        t.setMode(ast);
        refreshLevelDisplay(t, t.getContract());
      }

      updateOpenClose();
      saveToTicket(orderModel);

      if (canTradeInternal()) {
        saveToTicket(mirrorTicket.getOrderEntryModel());
      }

      notifyPriceEngine();

      if (layoutMode != LegCount.SIDEBYSIDE) {
        MultiLegOrder order = orderModel.getSessionManager().getOrder();
        chartManager.updateChart(order, orderTypeModel.getSessionType(), getDefaultPrice(order));
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Ticket Entry - update the legs with type: " + ast);
    }
  }


	private boolean flagB5;


	@Override
	public int getLegCount() {
		return legList == null ? 0 : legList.size();
	}


	@Override
	public OrderLegPanel getLeg(int ab) {
		return (OrderLegPanel) legList.get(ab);
	}


	@Override
	public boolean hasLegs() {
		// True only in an ENLT session, where each leg keeps its own price.
		if (orderTypeModel != null
				&& orderTypeModel.getSessionType() == TradeType.ENLT) {
			return true;
		}
		return false;
	}


	/**
	 * Buy slots 0 and 1 are buyLeg1 and legTwo, and sell slots are legThree and legFour. Any other
	 * position returns null.
	 */
	OrderLegPanel getBuyLeg(int pos) {
		if (pos == 0) {
			return buyLeg1;
		} else if (pos == 1) {
			return legTwo;
		}
		return null;
	}


	OrderLegPanel getSellLeg(int pos) {
		if (pos == 0) {
			return legThree;
		} else if (pos == 1) {
			return legFour;
		}
		return null;
	}


	public boolean isDetailsVisible() {
		if (giveUpEditor.isVisible())
			return true;

		return false;
	}


	/**
	 * Switches between side-by-side columns and one to four stacked legs. It moves the leg panels,
	 * checks the legs the layout uses, creates, updates or disposes the chart, and reloads the
	 * ticket when its entry count fits the new layout.
	 */
	public void setLegsLayout(LegCount layout) {
		if (layoutMode == layout)
			return;

		layoutMode = layout;

		try {
			// Example: two entries switching to TwoLegs keeps the text and reloads it; switching
			// to ThreeLegs does not reload.
			int existingLegs = getOrderContext().entryCount();

			// the order text is restored when the layout matches the current number of entries
			boolean keepText = layout == LegCount.SIDEBYSIDE
					|| (existingLegs == 1 && layout == LegCount.OneLeg)
					|| (existingLegs == 2 && layout == LegCount.TwoLegs)
					|| (existingLegs == 3 && layout == LegCount.ThreeLegs) || (existingLegs == 4 && layout == LegCount.FourLegs);

			String text = getOrderContext().getText();

			if (layout == LegCount.SIDEBYSIDE) {
				contractPanel.setVisible(false);
				contractPanel.removeAll();

				// Columns are rebuilt only when coming from a stacked layout, and the sides are
				// reset and all legs unchecked.
				if (!orderSidesPanel.isVisible()) {
					orderSidesPanel.setVisible(true);

					buyColumn.removeAll();
					sellColumn.removeAll();

					buyColumn.setLayout(new BoxLayout(buyColumn, BoxLayout.Y_AXIS));
					buyColumn.add(Box.createVerticalStrut(10));
					buyColumn.add(buyLeg1);

					buyColumn.add(Box.createVerticalStrut(10));
					buyColumn.add(legTwo);
					buyColumn.add(Box.createVerticalStrut(30));

					sellColumn.setLayout(new BoxLayout(sellColumn, BoxLayout.Y_AXIS));
					sellColumn.add(Box.createVerticalStrut(10));
					sellColumn.add(legThree);

					sellColumn.add(Box.createVerticalStrut(10));
					sellColumn.add(legFour);
					sellColumn.add(Box.createVerticalStrut(30));

					buyLeg1.setSide(Side.BUY);
					legTwo.setSide(Side.BUY);
					legThree.setSide(Side.SELL);
					legFour.setSide(Side.SELL);

					for (int i = 0; i < legList.size(); i++) {
						OrderLegPanel leg = (OrderLegPanel) legList.get(i);
						leg.setLayoutMode(layout);
						leg.updateSideColors();
					}

					buyLeg1.setChecked(false);
					legTwo.setChecked(false);
					legThree.setChecked(false);
					legFour.setChecked(false);
				}

				// Side-by-side has no chart, so it is disposed before the layout refresh.
				chartManager.disposeChart();
				refreshLayout();
			} else {
				// Stacked layouts hide the columns and rebuild the stacked panel from scratch.
				orderSidesPanel.setVisible(false);
				contractPanel.setVisible(true);
				contractPanel.removeAll();

				for (int i = 0; i < legList.size(); i++) {
					OrderLegPanel leg = (OrderLegPanel) legList.get(i);
					leg.setLayoutMode(layout);
				}

				// Multi-leg layouts check the first N legs in the order buyLeg1, legThree,
				// legTwo, legFour, so buy and sell slots alternate down the panel.
				if (layout == LegCount.OneLeg) {
					contractPanel.setLayout(new BoxLayout(contractPanel, BoxLayout.Y_AXIS));
					contractPanel.add(buyLeg1);
					contractPanel.add(Box.createVerticalStrut(30));

					buyLeg1.setChecked(true);
					legTwo.setChecked(false);
					legThree.setChecked(false);
					legFour.setChecked(false);
				} else if (layout == LegCount.TwoLegs) {
					contractPanel.setLayout(new BoxLayout(contractPanel, BoxLayout.Y_AXIS));
					contractPanel.add(buyLeg1);
					contractPanel.add(Box.createVerticalStrut(10));

					contractPanel.add(legThree);
					contractPanel.add(Box.createVerticalStrut(30));

					buyLeg1.setChecked(true);
					legTwo.setChecked(false);
					legThree.setChecked(true);
					legFour.setChecked(false);
				} else if (layout == LegCount.ThreeLegs) {
					contractPanel.setLayout(new BoxLayout(contractPanel, BoxLayout.Y_AXIS));
					contractPanel.add(buyLeg1);
					contractPanel.add(Box.createVerticalStrut(10));

					contractPanel.add(legThree);
					contractPanel.add(Box.createVerticalStrut(10));

					contractPanel.add(legTwo);
					contractPanel.add(Box.createVerticalStrut(30));

					buyLeg1.setChecked(true);
					legTwo.setChecked(true);
					legThree.setChecked(true);
					legFour.setChecked(false);
				} else if (layout == LegCount.FourLegs) {
					contractPanel.setLayout(new BoxLayout(contractPanel, BoxLayout.Y_AXIS));
					contractPanel.add(buyLeg1);
					contractPanel.add(Box.createVerticalStrut(10));

					contractPanel.add(legThree);
					contractPanel.add(Box.createVerticalStrut(10));

					contractPanel.add(legTwo);
					contractPanel.add(Box.createVerticalStrut(10));

					contractPanel.add(legFour);
					contractPanel.add(Box.createVerticalStrut(5));

					buyLeg1.setChecked(true);
					legTwo.setChecked(true);
					legThree.setChecked(true);
					legFour.setChecked(true);
				}

				contractPanel.revalidate();
				contractPanel.repaint();

				// The first stacked layout creates the chart and refreshes the layout so the chart
				// gets a column; later ones only update it.
				if (chartManager != null) {
					MultiLegOrder coo = orderModel.getSessionManager().getOrder();
					if (chartManager.getChart() == null) {
						chartManager.createChart(coo, orderTypeModel.getSessionType(),
								getDefaultPrice(coo));
						refreshLayout();
					} else {
						chartManager.updateChart(coo, orderTypeModel.getSessionType(),
								getDefaultPrice(coo));
					}
				}

			}

			// The saved text is restored before loading so the legs come back for the new layout.
			if (keepText) {
				getOrderContext().setText(text);
				loadTicketData();
			}

			// Legs left disabled lose their quote panels.
			clearDisabledLegContainers();
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(),
					"Ticket Entry - event legs number updated after a selection");
		}
	}


	/**
	 * Schedules a P/L update. Disabled or contract-less legs get blank quote labels, and the rest
	 * show the Last header and refresh their fields.
	 */
	private void notifyPriceEngine() {
		try {
			int validContracts = 0;

			plEngine.scheduleUpdate();

			for (int i = 0; i < 4; i++) {
				OrderLegPanel leg = getLeg(i);
				if (leg == null || !leg.isEnabled() || leg.getContract() == null) {
					setQuoteText(i, "", "");
				} else {
					bidHeader.setVisible(true);
					leg.refreshAll();
				}
			}
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Order Ticket - notify PL engine");
		}
	}


	final void setQuoteText(int i, String bidText, String askText) {
		try {
			// Indices outside the four rows are ignored.
			if (i < 0 || i >= bidLabels.length) {
				return;
			}

			bidLabels[i].setText(bidText);
			askLabels[i].setText(askText);
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Order Ticket - set quote value");
			return;
		}
	}


	/**
	 * The order-type selector gets the first checked leg's contract.
	 */
	final void pushContract() {
		Contract contract = getLegContract();
		orderTypeSelector.setContract(contract);
	}


	final void pushContractToHolder() {
		Contract nk = getLegContract();
		contractHolder.getLifetimeInput().setSecurity(nk);
	}


	/**
	 * Returns the contract of the first checked leg with one, in legList order, or null. Errors
	 * are reported and give null.
	 */
	private Contract getLegContract() {
		Contract contract = null;
		try {
			for (int i = 0; i < legList.size(); i++) {
				OrderLegPanel l = (OrderLegPanel) legList.get(i);
				if (l.isChecked() && l.getContract() != null) {
					if (contract == null) {
						return l.getContract();
					}
				}
			}
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Order Ticket - get leg panel contract");
			return contract;

		}

		return contract;
	}


	/**
	 * Same as getLegContract but with each leg's complete contract.
	 */
	final Contract getLegCompleteContract() {
		Contract contract = null;
		try {
			for (int i = 0; i < legList.size(); i++) {
				OrderLegPanel l = (OrderLegPanel) legList.get(i);
				if (l.isChecked() && l.getCompleteContract() != null) {
					if (contract == null) {
						return l.getCompleteContract();
					}
				}
			}
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(),
					"Order Ticket - get leg panel complete contract");
			return contract;

		}

		return contract;
	}


	/**
	 * Only strategy tickets with more than one checked leg of non-zero quantity and a contract go
	 * through the multi-leg validator. Everything else counts as valid.
	 */
	private boolean validateMultiLeg() {
		boolean valid = true;

		if (isStrategyTicket()) {
			try {
				// prepare legs for validation

				ObjectList configs = new ObjectList(legList.size());
				for (int i = 0; i < legList.size(); i++) {
					OrderLegPanel leg = (OrderLegPanel) legList.get(i);
					if (leg.isChecked() && leg.getQuantity() != 0
							&& leg.getContract() != null) {
						configs.add(new LegConfigAdapter(leg));
					}
				}

				// the validator is only called when more than one leg is filled in
				if (configs.size() > 1) {
					MultiLegTicket multiLegTicket = new MultiLegTicket(this, configs.getView());
					MultiLegResult res = multiLegTicket.validate();
					if (res.isSpreadReady()) {
						MultiLegConfirmation mlc = new MultiLegConfirmation(res.getPrimary(),
								res.getSecondary());
						mlc.showPopupOnTop(this, true);

						// The order goes ahead only if the user answers the confirmation, yes or no;
						// cancel stops it. When the result is not spread-ready, no dialog is shown and
						// valid stays true. Yes asks for the legs to be rearranged.
						valid = mlc.isAnswered();

						boolean rearange = mlc.isAccepted();
						mlc.finish();

						if (rearange) {
							multiLegTicket.rearrange();
						}

					}

					multiLegTicket.release();

				}

				// Adapters are released whether or not the validator ran.
				for (int i = 0; i < configs.size(); i++) {
					((LegConfigAdapter) configs.get(i)).release();
				}

				configs.release();

			} catch (Throwable exc) {
				ErrorReporter.report(exc, getClass(),
						"Order Ticket - validate multi-leg order");
				return valid;
			}
		}

		return valid;
	}


	/**
	 * Opens a legs configuration: submit bracket on, and quick-entry saves allowed during edits.
	 * endLegsConfig closes it.
	 */
	@Override
	public void refresh() {
		try {
			beginSubmit();
			legsConfiguring = true;
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Order Ticket - legs configuration started");
			return;
		}
	}


	public boolean isMultiLegLayout() {
		return layoutMode != LegCount.SIDEBYSIDE;
	}


	/**
	 * If the quick-entry field holds focus, the focus moves away first and the end is deferred
	 * through ResetAction; otherwise the configuration ends now.
	 */
	@Override
	public void reset() {
		try {
			if (quickEntryField.hasFocus()) {
				quickEntryField.transferFocus();

				SwingUtils.invokeLater(new ResetAction(this));
			} else {
				endLegsConfig();
			}
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Order Ticket - legs configuration ended");
			return;
		}
	}


	final void endLegsConfig() {
		try {
			endSubmit();
			disableRefresh();

			// Saves with refresh off so the save does not reload the widgets.
			saveToTicket(orderModel);

			if (canTradeInternal()) {
				saveToTicket(mirrorTicket.getOrderEntryModel());
			}

			enableRefresh();

			legsConfiguring = false;
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Order Ticket - legs configuration ended");
			return;
		}
	}


	/**
	 * True only for a QOR account outside ENLT.
	 */
	public boolean isStrategyTicket() {
		// only qor orders so far are valid as multileg order
		boolean valid = false;
		if (!hasLegs()) {
			try {
				AccountDescription accountFeed = getActiveAccount();
				if (accountFeed != null && accountFeed.getProvider() == FeedSource.QOR) {
					return true;
				}
			} catch (Throwable exc) {
				ErrorReporter.report(exc, this.getClass(),
						"Order Ticket - will multi-leg change to strategy");
			}
		}

		return valid;
	}


	/**
	 * Off the event thread, it posts UpdateOpenCloseAction. Otherwise it shows each leg's
	 * open/close control when the API supports it for the account, contract and session.
	 */
	final void updateOpenClose() {
		try {
			if (!SwingUtils.isOnEventThread()) {
				SwingUtils.invokeNowOrLater(new UpdateOpenCloseAction(this));
			} else {
				// The account is resolved without a contract, so the default-account path gets a
				// request built from null.
				AccountDescription acnt = findSelectedAccount((Contract) null);

				for (int i = 0; i < legList.size(); i++) {
					OrderLegPanel l = (OrderLegPanel) legList.get(i);
					if (openCloseValidator.isOpenCloseSupported(acnt, l.getCompleteContract(),
							orderTypeModel.getSessionType())) {
						l.setOpenCloseVisible(true);
					} else {
						l.setOpenCloseVisible(false);
					}
				}
			}
		} catch (Throwable exc) {
			ErrorReporter.report(exc, this.getClass(),
					"OE Ticket Entry - update open/close panel");
		}
	}


	/**
	 * Off the event thread, it posts SetFlagAction. Otherwise it changes the header only when its
	 * visibility differs, and re-sizes the frame.
	 */
	final void setSummaryVisible(boolean v) {
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new SetFlagAction(this, v));
		} else if (this.headerPanel != null && this.headerPanel.isVisible() != v) {
			this.headerPanel.setVisible(v);
			this.adjustWindowBounds();
		}

	}


	/**
	 * true marks close on submit, false close on cancel, both as disabled states in the owner.
	 */
	final void setCloseOnAction(boolean onCloseWindow) {
		TicketEntryContentPane c = this.accountSource;
		if (c != null) {
			if (onCloseWindow) {
				c.applyActionState("close on submit", false);
			} else {
				c.applyActionState("close on cancel", false);
			}

		}
	}


	@Override
	public AccountDescription getEntryModel() {
		return getActiveAccount();
	}


	/**
	 * True for a QOR order of more than one leg whose checked legs mix a missing open/close with a
	 * set one. For example, one leg with "O" and one with none gives true.
	 */
	private boolean displayOpenCloseError() {
		try {

			if (orderModel.getSessionManager().getOrder().getLegCount() > 1) {
				AccountDescription acnt = getActiveAccount();

				if (acnt != null && acnt.getProvider() == FeedSource.QOR) {

					int openCnt = 0;
					int closeCnt = 0;
					for (int i = 0; i < legList.size(); i++) {
						OrderLegPanel l = (OrderLegPanel) legList.get(i);
						if (l.isChecked()) {
							// A leg without open/close counts as close, any value as open.
							if (l.getOpenClose() == null) {
								closeCnt++;
							} else {
								openCnt++;
							}

							if (closeCnt > 0 && openCnt > 0) {
								return true;
							}
						}

					}

					return false;
				}

			}
			return false;
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(),
					"OE Ticket Entry - display error message for Open/Close multileg");
			return false;
		}
	}


	/**
	 * Same resizing as adjustWindowBounds, but for the info pane: it grows an external,
	 * non-maximised frame once by the pane's height plus 20 and the width by 20, and shrinks it
	 * back when hidden.
	 */
	protected void updateFrameHeight() {
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new UpdateAction(this));
			return;
		}

		try {
			WorkspaceFrame frame = this.accountSource.getFrame();
			if (frame == null) {
				return;
			}

			if (!frame.getFrameType().equals("external")) {
				return;
			}

			if (frame.getMaximizedState() == MaximizedState.MAXIMIZED_BOTH
					|| frame.getMaximizedState() == MaximizedState.MAXIMIZED_HEIGHT) {
				return;
			}

			int h = frame.getSize().height;
			int w = frame.getSize().width;
			int hd = this.errorDialog.getPreferredSize().height;

			// Example: 800 by 600 with a 100 px pane becomes 820 by 720, shifted left 10 and up
			// 60, clamped at 0, if 720 is under the usable screen height.
			int parentHeight = 20;
			int parentWidth = 20;

			int sh = ScreenHelper.getInstance()
					.getUsableBounds(this.getGraphicsConfiguration()).height;

			if (this.errorDialog.isVisible()) {
				int newH = h + hd + parentHeight;
				int newW = w + parentWidth;
				if (!frameResized2 && newH < sh) {
					int x = frame.getX();
					int y = frame.getY();
					int diffH = newH - h;
					int diffW = newW - w;
					frame.setBounds(Math.max(0, x - (diffW) / 2), Math.max(0, y - (diffH) / 2),
							newW, newH);
					frameResized2 = true;
				}
			} else {
				int newH = h - hd - parentHeight;
				int newW = w - parentWidth;
				if (frameResized2) {
					int x = frame.getX();
					int y = frame.getY();
					int diffH = h - newH;
					int diffW = w - newW;
					frame.setBounds(Math.max(0, x + (diffW) / 2), Math.max(0, y + (diffH) / 2),
							newW, newH);
					frameResized2 = false;
				}
			}

		} catch (Exception exc) {
			ErrorReporter.report(exc, this.getClass(),
					"OE Ticket Entry - update the frame height based on additional info pane, if is visible or not");
			return;
		}
	}


	/**
	 * Passes the command or text to the info pane, which decides what to show.
	 */
	private void setInfoText(String text) {
		this.errorDialog.onTicketChange(text);
	}


	/**
	 * Builds a spread from the checked legs. A spread of one leg returns that leg's contract
	 * instead.
	 */
	final Contract buildContractFromLegs() {
		Contract c = null;
		try {
			FormulaInstrument spread = this.buildSpreadFromLegs();
			c = spread;
			if (spread != null) {
				ObjectListView legs = spread.getOrderedLegs();
				// a single leg is traded as its own contract
				if (legs.size() == 1) {
					c = (Contract) legs.first();
				}
			}
		} catch (Throwable exc) {
			ErrorReporter.report(exc, this.getClass(),
					"Build contract from existing selected legs");
		}

		return c;
	}


	/**
	 * Writes the checked legs as a formula and parses it. Buy 1 X, sell 2 Y and buy 1 Z give "X -
	 * 2 * Y + Z". Legs with quantity 0 or less are skipped, and a leading sell starts with " - ".
	 */
	private FormulaInstrument buildSpreadFromLegs() {
		FormulaInstrument spread = null;

		try {
			// The builder is borrowed from a pool and returned after its text is taken.
			StringBuilder builder = StringBuilderPool.borrow();

			try {
				ContractFactory factory = ContractFactory.getInstance();
				int i = 0;

				while (true) {
					if (i >= this.legList.size()) {
						break;
					}

					OrderLegPanel leg = (OrderLegPanel) this.legList.get(i);
					if (leg.isChecked()) {
						Contract c = leg.getContract();
						if (c != null) {
							// Contracts are normalised when the factory can resolve them.
							if (factory.canResolve(c)) {
								Contract c2 = factory.normalize(c);
								if (c2 != null) {
									c = c2;
								}
							}

							// Only "P" or "C" turns the leg into an option, and only when the leg
							// strike is a number; that value is used as the strike.
							String putCall = leg.getPutCall();
							OptionType type = null;
							if (putCall != null) {
								if (putCall.equals("P")) {
									type = OptionType.P;
								} else if (putCall.equals("C")) {
									type = OptionType.C;
								}
							}

							double strike = leg.getStrike();
							if (type != null && !Double.isNaN(strike)) {
								ContractDetails o = UnderlyingResolver.createPosition(c,
										null, null, type, strike);
								if (o != null) {
									c = (Contract) o;
								}
							}

							// A quantity of 1 is written without a multiplier.
							int qty = leg.getQuantity();
							if (qty > 0) {
								Side side = leg.getSide();
								if (builder.length() > 0 && side == Side.BUY) {
									builder.append(" + ");
								}

								if (side == Side.SELL) {
									builder.append(" - ");
								}

								if (qty > 1) {
									builder.append(qty).append(" * ");
								}

								builder.append(c);
							}
						}
					}

					++i;
				}
			} catch (Throwable exc) {
				ErrorReporter.report(exc, this.getClass(), "build spread from legs");
			}

			// An error while adding legs is reported and the partial text is still parsed.
			String text = builder.toString();
			StringBuilderPool.recycle(builder);
			spread = ContractUtils.parse(text);
		} catch (Throwable exc) {
			ErrorReporter.report(exc, this.getClass(), "create spread from legs");
		}

		return spread;
	}


	/**
	 * An STWL order type clears the limit value.
	 */
	@Override
	public void refresh10() {
		if (orderTypeSelector.getOrderType() == OrderType.STWL) {
			limitField.setValue(Double.NaN);
		}
	}


	/**
	 * Saves the grid's orders under the frame name, or under a fixed name for external frames, and
	 * keeps gridName in step.
	 */
	void refreshGridName(boolean isExternal) {
		if (this.contraPartyHandler != null) {
			String contra = this.accountSource.getFrameName();
			if (isExternal) {
				contra = "TicketEntry_extenernal";
			}

			this.gridName = "OrdersGrid_" + contra;
			this.contraPartyHandler.saveOrders(contra);
		}

	}


	/**
	 * On the event thread, the node is handed to SetEventAction on the default context instead of
	 * being saved there. Off it, the node is saved as gridName plus ".xml".
	 */
	@Override
	public void visit(final XmlNode xmlNode) {
		if (SwingUtils.isOnEventThread()) {
			ContextRegistry.getOrCreateInstance().getDefaultContext()
					.execute(new SetEventAction(this, xmlNode));
			return;
		}
		try {
			ServiceLocator.getInstance().save(
					new LoadKey(this.gridName + ".xml", false, true), xmlNode);
		} catch (Throwable exc) {
			ErrorReporter.report(exc, this.getClass(), "saveGrid()");
		}
	}


	/**
	 * On the event thread, it hands off to SetEnabledAction on the default context. Off it, it
	 * loads the saved grid file for this frame.
	 */
	public void loadGrid(boolean b) {
		if (SwingUtils.isOnEventThread()) {
			ContextRegistry.getOrCreateInstance().getDefaultContext()
					.execute(new SetEnabledAction(this, b));
			return;
		}
		String contraPart = this.accountSource.getFrameName();
		if (b) {
			contraPart = "TicketEntry_extenernal";
		}

		this.gridName = "OrdersGrid_" + contraPart;
		XmlNode node = ServiceLocator.getInstance().load(
				new LoadKey(this.gridName + ".xml", false, true));
		if (node != null) {
			String frameTitle = node.getAttribute("frameTitle");
			// Orders are applied only when the file's frameTitle matches the frame name, so
			// another frame's file is ignored.
			if (contraPart != null && contraPart.equals(frameTitle)) {
				this.contraPartyHandler.setGridName(this.gridName);
				this.contraPartyHandler.loadOrders(node);
			}

		}
	}


	/**
	 * Grid send and park wait while an order notification is pending; clear does not.
	 */
	@Override
	public void sendOrders() {
		if (this.awaitingOrderNotification) {
			return;
		}
		this.contraPartyHandler.sendGrid();
	}


	@Override
	public void parkOrders() {
		if (this.awaitingOrderNotification) {
			return;
		}
		this.contraPartyHandler.parkGrid();
	}


	@Override
	public void clearOrders() {
		this.contraPartyHandler.clearGrid();
	}


	/**
	 * Applies persisted options: the account override row only in internal frames, the order-grid
	 * tab present or removed, the default tab selected, and the drawer expanded when the grid is
	 * shown.
	 */
	public void applySettings(OrderSettings info) {
		boolean display = false;
		if (this.accountSource.getFrame() != null) {
			display = this.accountSource.getFrame().getFrameType()
					.equals("internal");
		}

		this.buildAccountTopPanel(info.isOverrideAccount() && display);
		// Removing tab 1 relies on the grid being the second tab. A later call puts it back if it
		// is missing.
		if (!info.getPersistence().showOrdersGrid() && this.buttonListener != null) {
			this.tabsControl.removeTabAt(1);
		} else if (this.buttonListener != null && this.tabsControl.indexOfComponent(this.buttonListener) < 0) {
			// A grid tab removed earlier is put back in its place.
			this.tabsControl.addPage("Order Grid", this.buttonListener);
		}

		// The grid tab is selected unless the templates tab is the default.
		if (info.getPersistence().showOrdersGrid()) {
			if (!info.getPersistence().showTemplatesTabByDefault()) {
				this.tabsControl.selectTab(1);
			} else {
				this.tabsControl.selectTab(0);
			}

			this.amendCheckBox.setExpanded(true);
		} else {
			this.amendCheckBox.setExpanded(false);
		}
	}


	@Override
	public void clear() {
		// Colours the order-type, limit, lifetime and special-instruction labels by the enabled
		// legs' common side: all buys steel blue, all sells soft red, mixed or none black.
		Color color = Color.BLACK;

		try {
			boolean singleColor = true;
			if (legList != null) {
				Side side = null;
				// Stops at the first leg whose side differs from the first enabled leg.
				for (int i = 0; i < legList.size(); i++) {
					OrderLegPanel l = (OrderLegPanel) legList.get(i);
					if (l.isEnabled()) {
						if (side == null) {
							side = l.getSide();
						}

						if (l.getSide() != side) {
							singleColor = false;
							break;
						}
					}
				}

				if (side != null && singleColor) {
					if (side == Side.BUY) {
						color = ThemeColors.STEEL_BLUE;
					} else {
						color = ThemeColors.SOFT_RED;
					}
				}

				if (orderTypeModel != null) {
					orderTypeModel.setLabelColor(color);
				}

				if (orderTypeLabel != null) {
					orderTypeLabel.setForeground(color);

				}

				if (limitLabel != null) {
					limitLabel.setForeground(color);
				}

				if (contractHolder != null) {
					contractHolder.setForeground(color);
				}

				if (accountBinding != null) {
					accountBinding.setForeground(color);
				}

				return;
			}
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "OETicketContentPane.updateColors()");
		}

	}


	/**
	 * Empties the quote container of every disabled leg, by legList index.
	 */
	private void clearDisabledLegContainers() {

		for (int i = 0; i < legList.size(); i++) {
			if (!((OrderLegPanel) legList.get(i)).isEnabled()) {
				legContainers[i].removeAll();
			}

		}

	}
}
