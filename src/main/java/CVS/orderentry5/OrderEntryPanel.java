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
import CVS.ComponentsV2.listeners.ValueListener;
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
import CVS.trading.orderentry.account.AccountDescription;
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
import java.awt.Color;
import java.awt.Font;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.border.TitledBorder;

public class OrderEntryPanel extends ComponentPanel
        implements QuickEntrySource, LegsSource, GridActionListener, SettingsVisitor, LegContainer, LegStateView{

	private final long REFRESH_INTERVAL_MS = 2000L;
	volatile long lastChangeTime = 0;

	private byte state = 0;
	private CVSOrder orderSource = null;
	private PathLabelPanel account;

	private TitledBorder originalBorder;

	private boolean destroyed; // set once destroy() has run

	private boolean cancelled;
	private volatile boolean parkOrderVisible;
	private volatile boolean busy;
	private volatile boolean confirmOnSubmit;
	private AccountsComboBox accountCombo;
	private String accountName;
	QuickEntryField quickEntryField;
	OrderTicket orderModel;

	private OrderLegPanel buyLeg1;
	private OrderLegPanel legTwo;
	private OrderLegPanel legThree;
	private OrderLegPanel legFour;

	private ComponentPanel orderSidesPanel;

	private ComponentPanel contractPanel;
	private ComponentPanel buyColumn;
	private ComponentPanel sellColumn;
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

	PriceEditor limitField;

	OrderSessionEditor orderTypeModel;
	OrderTypePane orderTypeSelector;
	ObjectList legList;
	private TemplateManager orderDispatcher;
	private boolean suppressEvents;

	private OrderEntryAPI openCloseValidator;
	boolean hasOriginal;
	TicketEntryContentPane accountSource;

	CollapsiblePanel amendCheckBox;

	private ComponentPanel buyFormTop;

	private ComponentPanel accountTopPanel;
	private ComponentPanel legsPanel;

	OrderEntryToolbar mirrorTicket;

	volatile boolean awaitingOrderNotification = false;

	String pendingTicketId = null;

	VirtualPLEngine plEngine;

	private JLabel[] bidLabels;
	private JLabel[] askLabels;

	private TransparentPanel[] legContainers;

	private PriceAdjustmentTracker priceVerifier;

	SpecialInstructionsField accountBinding;

	private JLabel accountLabel2;

	private AutoSizeLabel accountLabel;
	private JLabel orderTypeLabel;

	private TitledBorder templatesBorder;

	private OrderEntryPanel2 secondaryEntryPanel;

	boolean bulkChange; // true when trading in paper mode

	private GiveUpEditor giveUpEditor;

	private FontScaleManager contentPanel;
	private Color background = Color.WHITE;
	private LegCount layoutMode = LegCount.SIDEBYSIDE;

	private DisclaimerPanel disclaimerPanel;

	private TransparentPanel headerPanel;
	private boolean frameResized;
	private boolean frameResized2;

	private OrderTextInput enltOmnibusField;

	private TransparentPanel nameContainer;

	/* Panel holding the lifetime selector */
	LifetimePane contractHolder;

	private boolean legsConfiguring;

	private char decimalSeparator;
	private boolean editing;

	private AccountDescription originalPosition;

	AdditionalInfoPane errorDialog;

	private JLayeredPane layeredPane;
	private OrderGridPanel buttonListener;

	private boolean addToGridPending;

	private GridDataModel contraPartyHandler;

	private CloseAndMaxTabbedPane tabsControl;

	private String gridName;

	private OptionQuoteCache quoteCache;

	private AutoSizeLabel askHeader;
	private AutoSizeLabel bidHeader;

	private PriceLegPanel priceLegPanel;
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

	private ChartInteraction chartInteraction;

	private ControlAction submitAction;

	private ActionTrigger actionTrigger;

	////////////// PROPERTY CHANGE LISTENER ////////////////////
	private PropertyChangeHandler propertyHandler;

	private StartStopListener startStopListener;

	private ExternalWindowResizer drawerListener;

	private boolean ticketFlag;

	/**
	 * Builds the controls and wires listeners to shared objects: the controller, the settings
	 * properties, the toolbar and the validator. The panel stays attached to them until destroy()
	 * runs, and all controls start disabled.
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
		// Paired with OrderEntryToolbar.releaseInstance() in destroy().
		mirrorTicket = OrderEntryToolbar.acquire();
		orderDispatcher = new TemplateManager(this, contentPanel);
		contraPartyHandler = new GridDataModel();
		contraPartyHandler.addObserver(this);
		contraPartyHandler.addListener(accountSource.getGridListener());
		accountCombo = new AccountsComboBox("Account Field");

		// Accounts are loaded before inputListener is attached on the next line, so this initial
		// load reaches no value listener.
		reloadAccounts();

		accountCombo.addValueListener((ValueListener) inputListener);

		accountName = null;
		quickEntryField = new QuickEntryField("Quick Entry Field", this);

		accountCombo.setQuickEntryField(quickEntryField);
		orderModel = quickEntryField.getModel();

		submitButton = new ColoredButton("Submit");
		submitButton.setCaption(Messages.getMessage("OrderEntry", "SUBMIT"));
		submitButton.setEnabled(false);

		Font fontPlain = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		Font fontBold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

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

		askHeader = new AutoSizeLabel("Bid/Ask");
		askHeader.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		bidHeader = new AutoSizeLabel("Last");
		bidHeader.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

		plEngine = new VirtualPLEngine(orderModel.getSessionManager().getSession(), true, false);

		priceUpdateListener = new PriceUpdateListener(this);

		// Only the first leg of each side accepts a contract and carries the trigger listener. The
		// second buy and sell legs start with the contract disabled.
		buyLeg1 = new OrderLegPanel(this, startStopListener, orderModel, Side.BUY,
				ThemeColors.STEEL_BLUE, contentPanel);
		buyLeg1.setContractEnabled(true);
		buyLeg1.addTriggerListener(actionTrigger);
		legTwo = new OrderLegPanel(this, startStopListener, orderModel, Side.BUY,
				ThemeColors.STEEL_BLUE, contentPanel);
		legTwo.setContractEnabled(false);
		legThree = new OrderLegPanel(this, startStopListener, orderModel, Side.SELL,
				ThemeColors.SOFT_RED, contentPanel);
		legThree.setContractEnabled(true);
		legThree.addTriggerListener(actionTrigger);
		legFour = new OrderLegPanel(this, startStopListener, orderModel, Side.SELL,
				ThemeColors.SOFT_RED, contentPanel);
		legFour.setContractEnabled(false);
		// The list order is buy, sell, buy, sell (buyLeg1, legThree, legTwo, legFour), not the
		// field order. Positions in legList index legContainers and the chart points.
		legList = new ObjectList();
		legList.add(buyLeg1);
		legList.add(legThree);
		legList.add(legTwo);
		legList.add(legFour);

		limitLabel = new JLabel(Messages.getMessage("OrderEntry", "Limit"));
		limitField = new PriceEditor("Limit");
		limitField.setPrecision(5);
		limitLabel.setFont(fontPlain);
		contentPanel.addComponent(limitLabel);
		contentPanel.addComponent(limitField);

		//price stepper
		selectedOrderProvider = new SelectedOrderProvider(this);
		priceStepper = new PriceStepper(selectedOrderProvider, limitField);
		priceStepper.setEnabled(true);

		MultiLegOrder order = quickEntryField.getModel().getSessionManager().getSession();
		// One account description seeds the session editor, the order type pane, the special
		// instructions and the lifetime selector.
		AccountDescription accDesc = getActiveAccount();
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
		// layoutMode still holds its initial SIDEBYSIDE value here, so construction skips this
		// branch. A chart is only built for other layouts.
		if (layoutMode != LegCount.SIDEBYSIDE) {
			chartManager.createChart(order, orderTypeModel.getSessionType(), getDefaultPrice(order));
		}

		buildLayout();
		updateParkCareEnablement();
		refreshButtonRow();
		updateOpenClose();
		OrderEntrySettings settings = OrderEntrySettings.getInstance();
		if (settings != null) {
			// A missing settings instance, or any value other than "GTC", gives DAY. When the
			// instance exists, the stored value must be non-null.
			if (((String) settings.getValue("Default Order Lifetime")).equals("GTC")) {
				lifetimeSelector.setLifetime(TimeInForce.GTC);
			} else {
				lifetimeSelector.setLifetime(TimeInForce.DAY);
			}
		} else {
			lifetimeSelector.setLifetime(TimeInForce.DAY);
		}
		// Closes the block opened by beginSilentUpdate() at the start of construction. The session
		// index and enablement changes below run after it.
		endSilentUpdate();
		orderTypeModel.selectSessionIndex(1);

		orderTypeModel.setEnabled(false);

		// Every component of all four legs, plus the limit field, gets the submit key binding. A
		// throw is reported rather than propagated, so construction finishes. Components after the
		// failing one are left unbound.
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

		priceVerifier.register(limitField, Messages.getMessage("OrderEntry", "Limit"));
		for (int i = 0; i < 4; i++) {
			OrderLegPanel cpl = getLeg(i);
			// Each field is registered under a localized name with a one-based leg number. Leg
			// index 0 gives the "Price" text followed by "[1]".
			priceVerifier.register(cpl.getPriceField(), Messages.getMessage("OrderEntry", "Price") + "[" + (i + 1) + "]");
			priceVerifier.register(cpl.getStrikeField(), Messages.getMessage("OrderEntry", "Strike") + "[" + (i + 1) + "]");
		}

		openCloseValidator.addListener(orderEntryListener);
		OrderEntryController oec = OrderEntryController.getInstance();
		oec.addListener(orderEntryListener);

		// Read once at construction; a later trading mode change does not update this field.
		bulkChange = oec.getTradingMode() == TradingMode.PAPER;

		quickEntryField.addListener(inputListener);
		quickEntryField.addAncestorListener(ancestorListener);

		submitButton.addActionListener(submitHandler);
		submitButton.addMouseListener(submitHandler);

		plEngine.addListener(priceUpdateListener);

		buyLeg1.addActionListener(inputListener);
		buyLeg1.addListener(activationListener);
		legTwo.addActionListener(inputListener);
		legTwo.addListener(activationListener);
		legThree.addActionListener(inputListener);
		legThree.addListener(activationListener);
		legFour.addActionListener(inputListener);
		legFour.addListener(activationListener);

		limitField.addActionListener(inputListener);

		buyLeg1.addListener(legListener);
		legTwo.addListener(legListener);
		legThree.addListener(legListener);
		legFour.addListener(legListener);
		lifetimeSelector.addActionListener(inputListener);

		orderTypeModel.addActionListener(inputListener);
		orderTypeSelector.addListener(inputListener);

		resetButton.addActionListener(inputListener);

		parkButton.addActionListener(inputListener);
		careButton.addActionListener(inputListener);

		cancelButton.addActionListener(inputListener);
		addToGridButton.addActionListener(inputListener);
		// giveUpEditor must already be non-null here; it is not created earlier in this
		// constructor.
		giveUpEditor.addGiveUpListener(inputListener);

		mirrorTicket.addListener(toolbarListener);

		resetAccount();

		// These three properties are unsubscribed in destroy(). Keep both lists identical, or the
		// settings keep a reference to this panel.
		PropertyContainer pc = OrderEntrySettings.getInstance().getSettings();
		pc.getProperty("Place Group Orders when in Group View").addListener(propertyHandler);
		pc.getProperty("Op Buy Button BG").addListener(propertyHandler);
		pc.getProperty("Op Sell Button BG").addListener(propertyHandler);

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
	private void onPriceChanged(final double price, final Contract contract) {
		try {
			// no updates in the side-by-side view
			if (layoutMode != LegCount.SIDEBYSIDE && chartManager != null) {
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
		for (int legIndex = 0; legIndex < legList.size(); legIndex++) {
			OrderLegPanel leg = (OrderLegPanel) legList.get(legIndex);
			// Empty slots in the list are skipped.
			if (leg == null) {
				continue;
			}
			Contract contract2 = leg.getContract();

			// Legs are matched by contract name, not object identity, and the price must equal the
			// leg price exactly. The contract argument must be non-null.
			if (contract2 != null && contract2.getName().equals(contract.getName())) {
				double price2 = leg.getPrice();
				if (price2 == price) {
					// The point index is the leg's position in legList, so it follows the buy,
					// sell, buy, sell order.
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
	private double getDefaultPrice(MultiLegOrder order) {
		double price = Double.NaN;
		// The scan runs from slot 0 to 3, and the first price that is not NaN wins. NaN means no
		// leg had a price, or legs are already present.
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

	private void refreshLevelDisplay(OrderLegPanel leg, Contract contract) {
		// Swing components may only be touched on the event thread. Off-thread calls are re-posted
		// as a task, and this call returns without changes.
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeNowOrLater(new RefreshLevelDisplayTask(this, leg, contract));
			return;
		}
		// The container slot is the leg's position in legList. For example, legThree maps to
		// legContainers[1].
		int legNo = legList.indexOf(leg);
		legContainers[legNo].removeAll();
		boolean enableHeader = false;
		// Both headers show when any leg is enabled. The ask header is forced on below when this
		// leg is enabled and has a contract.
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
				// Only the newest price panel is kept in priceLegPanel; the container is emptied
				// above before each add.
				priceLegPanel = new PriceLegPanel(contract, 0, quoteCache.getQuote(contract));
				legContainers[legNo].add(priceLegPanel);
			}
		}
	}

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
		// Repeated calls are no-ops. The flag is set before any teardown, so a re-entrant call
		// during teardown also returns at once.
		if (isDestroyed()) {
			return;
		}
		destroyed = true;

		PropertyContainer pc = OrderEntrySettings.getInstance().getSettings();
		pc.getProperty("Place Group Orders when in Group View").removeListener(propertyHandler);
		pc.getProperty("Op Buy Button BG").removeListener(propertyHandler);
		pc.getProperty("Op Sell Button BG").removeListener(propertyHandler);

		// Unbinding mirrors the constructor's binding. A failure is reported and teardown
		// continues, but components after the failing one stay bound.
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

		// The listener is removed before the engine is released.
		plEngine.removeListener(priceUpdateListener);
		plEngine.release();
		plListener = null;
		openCloseValidator.removeListener(orderEntryListener);
		OrderEntryController.getInstance().removeListener(orderEntryListener);

		mirrorTicket.removeListener(toolbarListener);
		OrderEntryToolbar.releaseInstance(mirrorTicket);
		priceVerifier.unregister(limitField);
		// The price and strike fields are unregistered while the legs still exist. The legs are
		// destroyed further down.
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
		buttonListener.removeGridListener(this);
		buttonListener.destroy();

		orderTypeSelector.removeListener(inputListener);
		giveUpEditor.removeGiveUpListener(inputListener);

		buyLeg1.removeActionListener(inputListener);
		legTwo.removeActionListener(inputListener);
		legThree.removeActionListener(inputListener);
		legFour.removeActionListener(inputListener);

		buyLeg1.removeListener(activationListener);
		legTwo.removeListener(activationListener);
		legThree.removeListener(activationListener);
		legFour.removeListener(activationListener);

		buyLeg1.removeListener(legListener);
		legTwo.removeListener(legListener);
		legThree.removeListener(legListener);
		legFour.removeListener(legListener);

		buyLeg1.destroy();
		legTwo.destroy();
		legThree.destroy();
		legFour.destroy();
		// The list is emptied only after the legs are destroyed, since getLeg() is used up to that
		// point.
		legList.clear();
		priceStepper.release();

		limitField.removeActionListener(inputListener);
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

		gridController.release();
		gridPanel.destroy();
		priceVerifier.release();
		orderModel = null;
		// These references are cleared only after every removeActionListener(inputListener) and
		// removeListener(orderEntryListener) call above. Moving the nulling earlier would pass
		// null to those removals.
		inputListener = null;
		openCloseValidator = null;

		errorDialog.destroy();
		if (contraPartyHandler != null) {
			contraPartyHandler.removeObserver(this);
			contraPartyHandler.release();
		}
		contentPanel.release();

		amendCheckBox.removeActionListener(drawerListener);

		originalPosition = null;

		if (quoteCache != null) {
			quoteCache.release();
		}

		legsPanel.destroy();
		centerPanel.destroy();
		topLayer.destroy();
		orderGridContainer.destroy();
		belowPanel.destroy();

	}

}
