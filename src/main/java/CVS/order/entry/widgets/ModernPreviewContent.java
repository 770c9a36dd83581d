/*
 * Builds and runs the order-preview form for a multi-leg order. It shows one row per leg (side,
 * quantity, symbol, strike, put/call, price, open/close) plus order type, limit, lifetime,
 * session, account, give-up, contingency and instruction controls. The constructor creates the
 * shared editors, calls buildFields to create the rest and lay them out, pushes field values into
 * the order through updateOrderFromFields, and then registers itself as the string action listener
 * on most editors. Commands reach actionPerformed, which checks Submit and cross requests before
 * handing every command to a PreviewActionTask. updateOrderFromFields copies the fields into the
 * shared order in entry and loadOrder copies the other way, with the updating flag blocking
 * command handling while either runs. dispose removes the listeners the constructor and
 * buildFields added.
 */
package CVS.order.entry.widgets;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.GeneralSettings;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import javax.swing.ButtonGroup;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.ToggleButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.ComponentsV2.watermark.Watermarks;
import CVS.collections.ObjectListView;
import CVS.collections.ObjectList;
import CVS.contract.OptionPosition;
import CVS.contract.Maturity;
import CVS.contract.OptionRoot;
import CVS.contract.PriceAdjustmentTracker;
import CVS.contract.FormulaInstrument;
import CVS.contract.ContractDetails;
import CVS.contract.PriceEditor;
import CVS.quotes.PriceConverter;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.EventReporter;
import CVS.util.ErrorReporter;
import CVS.util.LogCategory;
import CVS.util.LogManager;
import CVS.util.LogManager2;
import CVS.util.TimerRegistry;
import CVS.util.SwingUtils;
import CVS.util.DateTime;
import CVS.i18n.Messages;
import CVS.r.order.Security;
import CVS.r.order.AccountControl;
import CVS.clearing.firms.Firm;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderGroup;
import CVS.r.order.StrategyCombination;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.order.ContingencyType;
import CVS.order.OpenClose;
import CVS.order.OptionRight;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.accounts.combo.ContingencyEditor;
import CVS.model.ui.SideItem;
import CVS.accounts.combo.SpecialInstructionsField;
import CVS.r.i.order.OrderControl;
import CVS.r.i.order.OrderControlFactory;
import CVS.r.i.order.TreeNode2;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.conditionalorders.ConditionalOrder;
import CVS.orderentry.AccountType;
import CVS.orderentry.SettingsManager;
import CVS.orderentry.ContractNamePanel;
import CVS.orderentry.OrderMode;
import CVS.orderentry.OrderContextProvider;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry.OrderTypeSettings;
import CVS.orderentry.SecurityCache;
import CVS.orderentry.VirtualPLEngine;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.order.entry3.OrderEntryUtil;
import CVS.order.entry3.ContractUtil;
import order.description.DescriptionArea;
import CVS.contra.orders.ContraOrderRow;
import CVS.order.session.GiveUpEditor;
import CVS.order.session.OpenCloseEditor;
import CVS.order.session.OrderLifetimeEditor;
import CVS.order.session.ParkCareEditor;
import CVS.order.session.OrderSessionEditor;
import CVS.order.session.StrikePriceEditor;
import CVS.q.u.crossorder.CrossOrder;
import CVS.clearing.firms.FirmCache;
import CVS.r.order.AccountSettings;
import CVS.clearing.firms.ClearingException;
import CVS.clearing.firms.GiveUpManager;
import CVS.clearing.firms.OrderItem;
import CVS.orderentry5.AdditionalInfoPane;
import CVS.orderentry3.ContingencyPanel;
import CVS.orderentry3.EntryPreviewPanel;
import CVS.order.cxlr.CrossOrderPanel;
import CVS.order.cxlr.FormRowBuilder;
import CVS.order.cxlr.HighlightPanel;
import CVS.order.cxlr.OrderControls;
import CVS.order.cxlr.OrderPreviewContext;
import CVS.order.cxlr.OrderPreviewDialog;
import CVS.order.cxlr.OrderSubmitter;
import CVS.order.cxlr.OrderTextInput;
import CVS.order.cxlr.PreviewEligibility;
import CVS.order.cxlr.PreviewLastTickController;
import CVS.order.cxlr.PreviewColors;
import CVS.order.cxlr.StatusMessagePanel;
import CVS.q.u.orderpreview.disclaimer.AccountControlType;
import CVS.q.u.orderpreview.disclaimer.DisclaimerPanel;
import CVS.q.u.orderpreview.disclaimer.StrategyType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Plays four roles at once. getActionListener returns this, so every editor reports its commands
 * here. It is the preview context and submitter handed twice to the OrderPreviewDialog created at
 * the end of the constructor. It is also the order context provider whose getModel answers the
 * account lookups of entryModel.
 */
public class ModernPreviewContent extends FormRowBuilder implements StringActionListener, OrderPreviewContext, OrderSubmitter, OrderContextProvider {
	/**
	 * The order every field edits and every update method reads. It is set once in the constructor
	 * from the combo control's selected value, and the length of each per-leg array is taken from
	 * its leg count.
	 */
	MultiLegOrder entry;
	/**
	 * Only when this is true does toggleAdvancedView put highlightBorder around the content panel
	 * while advanced mode is on; otherwise the transparent defaultBorder stays.
	 */
	boolean advancedBorderOn;
	/**
	 * The per-leg arrays from here on are allocated in buildFields with one slot per leg, so index
	 * i in every array belongs to leg i of entry.
	 */
	private JLabel[] sideLabels;
	private TextComboBox[] sideCombos;
	private JLabel[] quantityLabels;
	private JLabel[] sideComboLabels;
	private TransparentPanel[] sidePanels;
	OrderEditorPanel[] quantityFields;
	private ContractNamePanel[] symbolFields;
	private RadioButton[] putToggles;
	private RadioButton[] callToggles;
	private JLabel[] strikeLabels;
	private StrikePriceEditor[] strikeFields;
	OpenCloseEditor[] openCloseFields;
	private JLabel[] priceLabels;
	PriceEditor[] priceFields;
	TransparentPanel[] pricePanels;
	final OrderSessionEditor sessionField;
	private JLabel orderTypeLabel;
	OrderTypePane orderTypeField;
	OrderLifetimeEditor lifetimeField;
	private JLabel limitLabel;
	private JLabel lifetimeLabel;
	PriceEditor limitField;
	private TransparentPanel quoteBarPanel;
	private EntryPreviewPanel quoteBar;
	VirtualPLEngine entryModel;
	/**
	 * Each leg's price as first loaded by buildFields. updateOrderFromFields writes it back when
	 * the order type switches to a limit type and the field is empty.
	 */
	double[] originalPrices;
	/**
	 * The order's stop price at construction. updateOrderFromFields restores it into the limit
	 * field when the type switches to a stop-with-limit type and the field is empty.
	 */
	double originalLimit;
	private Overlay paperTradingBadge;
	Overlay efpBadge;
	Overlay efrBadge;
	/**
	 * Holds the watermark overlays that getStyle exposes. refreshAttachedComponents rebuilds it
	 * under a lock on the list itself.
	 */
	private ObjectList attachedComponents;
	private ComponentPanel mainPane;
	/**
	 * Shared by bookPanel and sideDetails. dispose releases it only after both of them have been
	 * disposed.
	 */
	private OptionQuoteCache marketDataHolder;
	private DetailsPane sideDetails;
	private BidAskPanel bookPanel;
	SpecialInstructionsField notesField;
	ParkCareEditor optionsLayout;
	private ComponentPanel quantityGrid;
	boolean pendingRefresh;
	/**
	 * Tracks the strike, price and limit editors under display names. performAction requires
	 * commitChanges to succeed before a submit or cross request goes on.
	 */
	private PriceAdjustmentTracker fieldGroup;
	StatusMessagePanel statusBar;
	private PreviewLastTickController priceModel;
	AccountPreviewPane accountSelector;
	ContingencyPanel legacyContingencyEditor;
	ContingencyEditor contingencyEditor;
	private TransparentPanel northPane;
	private TransparentPanel southPane;
	DisclaimerPanel disclaimerField;
	private TransparentPanel disclaimerPanel;
	private OrderTextInput omnibusNameField;
	private TransparentPanel omnibusPanel;
	OrderControl comboOrderPanel;
	private TransparentPanel advancedPanel;
	private ToggleButton advancedToggle;
	GiveUpEditor giveUpEditor;
	/**
	 * True once the order is routed. After that, refreshFromFields and updatePriceFields lock most
	 * editors through disableClaimedOrderFields, and applyTradeTypeAttributes keeps the order's
	 * EFP/EFR/ENLT data instead of clearing it.
	 */
	boolean claimedOrder = false;
	/**
	 * The session type that buildFields resolved for the order when the form was built; dispose
	 * resets it to null.
	 */
	TradeType initialTradeType = null;
	/**
	 * True when the opening event was cancelled, approved or confirmed. It leaves the strike and
	 * put/call editors disabled and stops updateStrikeToggles from enabling them.
	 */
	private boolean readOnly = false;
	private QuoteListener entryListener;
	private ControllerContext infoPaneListener;
	AdditionalInfoPane errorPane;
	/**
	 * The localized offline-snapshot text. performAction compares status bar text against it
	 * exactly, so this status never blocks a submit.
	 */
	private String snapshotMessage;
	OrderButtonsPane orderSummary;
	private AccountsContingency resizeHandler;
	private FocusOnAncestorListener2 ancestorListener;
	private BuySellListener legListener;
	LabelCellSpec repaintListener;
	private OrderPreviewDialog observer;
	Border highlightBorder;
	Border defaultBorder = BorderFactory.createLineBorder(new Color(0, 0, 0, 0), 3);
	ComponentPanel contentPanel;
	DescriptionArea detailLabel;
	/**
	 * Cross information taken from the opening event. When it is non-null, buildFields wraps each
	 * quantity editor in a HighlightPanel built with it.
	 */
	private CrossOrder accountFilter;
	private CrossOrderPanel crossButton;
	private HighlightPanel[] wrappedQuantityFields;
	private SubmitCancelListener quantityListener;
	OrderControls host;
	/**
	 * Set during loadOrder and updateOrderFromFields so that commands fired by their own setValue
	 * calls are ignored by performAction.
	 */
	boolean updating;

	/**
	 * The order of work matters. buildFields reads accountSelector, quoteBar, bookPanel,
	 * sideDetails, lifetimeField, sessionField, notesField, giveUpEditor, crossButton,
	 * advancedPanel and quantityListener, so all of them are created first. After layout the
	 * constructor syncs the order, wires listeners, colors labels, binds the contingency editor
	 * and applies the session and badges. The OrderPreviewDialog is created last.
	 */
	public ModernPreviewContent(OrderControls host, AccountDescription account, MultiLegOrder order, int flags, OrderEvent event) {
		setBackground(Color.WHITE);
		this.host = host;
		// Must be set before buildFields, which decides from it whether the quantity editors are
		// wrapped.
		accountFilter = event != null ? event.getCrossInfo() : null;

		long t = System.currentTimeMillis();
		attachedComponents = new ObjectList(1);
		repaintListener = new LabelCellSpec(this);
		comboOrderPanel = OrderControlFactory.getInstance().createControl(order, null, false);
		legListener = new BuySellListener(this);
		comboOrderPanel.addListener(legListener);
		// From here on the form edits the control's selected order, kept in entry, rather than the
		// order argument.
		MultiLegOrder selected = comboOrderPanel.getSelectedValue();
		entry = selected;
		// Only allocated here; buildFields fills one editor per leg, and dispose and the update
		// methods index it by leg.
		priceFields = new PriceEditor[selected.getLegCount()];
		// Uses the same 3-pixel width as defaultBorder, so swapping the two in toggleAdvancedView
		// changes only the color, not the size of the content panel.
		highlightBorder = BorderFactory.createLineBorder(comboOrderPanel.getAccentColor(), 3);

		HashMap args = new HashMap<>(1);
		args.put("lineSeparator", "\n");
		// The message is built once with a newline as the line separator, so the later comparison
		// in performAction is against this exact text.
		snapshotMessage = Messages.getMessage("RANAdapter", "snapshot_ran_adapter_offline", args);

		// The list is allowed only when canShowAccountsList passes. That method hides it for
		// routed orders, for closed or dismissed events and for the listed event sources.
		boolean canShow = canShowAccountsList(selected, event);
		// A temporary account group is passed whole only when the list may be shown. Every other
		// case passes the account's descriptor, which is null when no account was given.
		if (account instanceof AccountGroup2 && account.getAccountType() == AccountType.TEMP && canShow) {
			accountSelector = new AccountPreviewPane(this, "account", LabelPosition.TOP, (AccountGroup2) account, true, canShow);
		} else {
			MessageView des = account != null ? account.getDescriptor() : null;
			accountSelector = new AccountPreviewPane(this, "account", LabelPosition.TOP, des, true, canShow);
		}
		accountSelector.setOpaque(false);
		accountSelector.setLabelColor(getTitleColor());
		accountSelector.addActionListener(getActionListener());
		accountSelector.addViewTypeListener(new ColorScheme(this));

		Contract currentSecurity = selected.getCurrentLegSecurity();

		FormulaInstrument ml = null;
		// Only orders with more than one leg get a spread instrument. The quote and details panels
		// then follow that spread instead of a single security.
		if (selected.getLegCount() > 1) {
			ml = OrderEntryUtil.createSpreadFromTicket(selected);
		}

		marketDataHolder = new OptionQuoteCache();
		if (ml != null) {
			bookPanel = new BidAskPanel(ml, marketDataHolder);
			sideDetails = new DetailsPane(ml, marketDataHolder);
		} else {
			// Single-leg orders also give the bid/ask panel a focus listener bound to this form;
			// the spread branch has none.
			PriceFocusListener priceFocusListener = new PriceFocusListener(this);
			bookPanel = new BidAskPanel(currentSecurity, marketDataHolder, priceFocusListener);
			sideDetails = new DetailsPane(currentSecurity, marketDataHolder);
		}

		pendingRefresh = false;
		// Flag bits are tested separately. For example, flags 6 has bit 2 set, marking a refresh,
		// and bit 4 set, which asks for the give-up row further down.
		boolean isRefresh = (flags & 2) > 0;
		boolean expand = isShowOrderTicketButton() && isRefresh;

		//Generate the title bar
		String s = Messages.getMessage("OrderEntry", "id_order_preview_uppercase");
		setTitle(s);

		// A conditional-order payload puts its id in the title. Otherwise a dismissed event or a
		// comment on the order adds the care-order text, with the comment used as the care order
		// id.
		if (event != null && event.getPayload() instanceof ConditionalOrder) {
			setTitle(s + "  Conditional Order(" + ((ConditionalOrder) event.getPayload()).getConditionalOrderId() + ") Triggered");
		} else if (event != null && event.isDismissed() || selected.getComment() != null) {
			HashMap replacements = new HashMap<>();
			replacements.put("careOrderId", selected.getComment());
			setTitle(s + " " + Messages.getMessage("OrderEntry", "title_add_exec_order_to_care_order", replacements));
			replacements.clear();
		}

		if (event != null) {
			// Any one of cancelled, approved or confirmed makes the form read-only for strike and
			// put/call editing.
			readOnly = event.isCancelled() || event.isApproved() || event.isConfirmed();
		}
		if (selected.isRouted()) {
			claimedOrder = true;
		}
		// For a group account each leg quantity is divided by the account level, and Math.max
		// keeps it at least 1. For example, 10 at level 3 gives 3, and 2 at level 5 gives 0,
		// raised to 1.
		if (account instanceof AccountGroup2) {
			int acctLevel = OrderEntryAPI.getInstance().getAccountLevel(account, OrderEntryController.getInstance().getTradingMode());
			for (int legNum = 0; legNum < selected.getLegCount(); legNum++) {
				int q = Math.max(1, entry.getLegQuantity(legNum) / acctLevel);
				entry.setLegQuantity(legNum, q);
			}
		}

		// When the selector's account is a group, each leg quantity is then multiplied by that
		// account's level. Math.max again keeps it at least 1.
		if (accountSelector.getSelectedAccount() != null && accountSelector.getSelectedAccount() instanceof AccountGroup2) {
			int acctLevel = OrderEntryAPI.getInstance().getAccountLevel(accountSelector.getSelectedAccount(), OrderEntryController.getInstance().getTradingMode());
			for (int legNum = 0; legNum < selected.getLegCount(); legNum++) {
				int q = Math.max(1, entry.getLegQuantity(legNum) * acctLevel);
				entry.setLegQuantity(legNum, q);
			}
		}

		quoteBar = new EntryPreviewPanel(selected, false, true);
		quoteBar.refresh();

		// The paper-trading overlay is decided once here. refreshAttachedComponents always lists
		// it first when it exists.
		paperTradingBadge = isPaperTrading() ? Watermarks.createPaperTrade() : null;

		fieldGroup = new PriceAdjustmentTracker();

		// Saved before any field edits so that updateOrderFromFields can restore it later.
		originalLimit = selected.getStopPrice();

		entryListener = new QuoteListener(this);
		// The engine works on the selected order and uses this form as its account source, so
		// getModel answers its account lookups. priceModel is layered on top of it.
		entryModel = new VirtualPLEngine(selected, true, true);
		entryModel.setAccountSource(this);
		priceModel = new PreviewLastTickController(selected, entryModel);

		statusBar = new StatusMessagePanel(priceModel);
		statusBar.setPreferredSize(new Dimension(100, 50));

		// Lifetime is enabled per the global order-type setting and is seeded from the order's
		// time in force, expire date and minimum quantity through loadLifetime.
		lifetimeField = new OrderLifetimeEditor("Lifetime");
		lifetimeField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		lifetimeField.setAccount(accountSelector.getSelectedAccount());
		lifetimeField.setEnabled(OrderTypeSettings.getInstance().isLifetimeEnabled());
		lifetimeField.setSecurity(selected.getCurrentLegSecurity());
		loadLifetime(selected);

		// The give-up row can be requested by bit 4 of the flags. This request also suppresses the
		// cross button below.
		boolean requestedGiveUpRowVisibility = (flags & 4) == 4;
		giveUpEditor = new GiveUpEditor("Give-Up Editor");
		// For an order that already carries a give-up, the editor defaults on. The earlier
		// counterpart is looked up by external reference, staging id and leg security and
		// preselected when found.
		if (selected.hasAccount(OrderFeature.GIVE_UP)) {
			giveUpEditor.setDefaultOn(true);
			//Previous entered values and previous rows.
			String externalId = selected.getStagingId();
			String ref = selected.getExternalRef();
			OrderItem counterPart = GiveUpManager.getInstance().findItem(ref, externalId, currentSecurity);
			if (counterPart != null) {
				giveUpEditor.selectGiveUp();
				giveUpEditor.setCounterpart(counterPart);
			}
		} else if (requestedGiveUpRowVisibility || event != null && (event.isCancelled() || event.isApproved() || event.isConfirmed() || event.getRoute().equals("Ticket Entry"))) {
			giveUpEditor.setDefaultOn(true);
		}

		// Built before buildFields because buildFields sets its session type, counterparty and
		// width.
		this.sessionField = new OrderSessionEditor(selected, accountSelector.getSelectedAccount(), "Session");

		notesField = new SpecialInstructionsField();
		notesField.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

		// The cross button exists only when no give-up row was requested, PreviewEligibility
		// reports the cross information as a null source, and the order is previewable. It stays
		// null otherwise and is skipped in layout and dispose.
		if (!requestedGiveUpRowVisibility && PreviewEligibility.getInstance().isNullSource(accountFilter) && PreviewEligibility.getInstance().canPreview(selected)) {
			crossButton = new CrossOrderPanel("cross");
			crossButton.applyStyle(getActionListener());
		}

		// With the feature off, advancedToggle and advancedPanel stay null, and rebuildNorthPane,
		// enableAdvancedViewIfAllowed and disableAdvancedView all skip them.
		if (FeatureGate.isAdvancedOrdersEnabled()) {
			advancedToggle = new ToggleButton("");
			advancedToggle.addActionListener(action -> toggleAdvancedView());
			advancedPanel = new TransparentPanel();
			advancedPanel.setLayout(new BoxLayout(advancedPanel, BoxLayout.Y_AXIS));
			advancedPanel.add(Box.createVerticalGlue());
			advancedPanel.add(advancedToggle);
		}

		// Created before buildFields because each price editor registers it there.
		quantityListener = new SubmitCancelListener(this);
		buildFields();
		if (omnibusNameField != null) {
			omnibusNameField.setValue(selected.getNote());
		}

		// The first sync from fields to order. The order type, lifetime, session and combo editors
		// do not have this form as listener yet, so their value changes here cannot start
		// commands.
		updateOrderFromFields(selected, null);
		entryModel.addListener(entryListener);

		// Wires each leg's editors to this form. The strike editors are tracked under 1-based
		// names, so leg 0 becomes "Strike[1]".
		for (int i = 0; i < selected.getLegCount(); i++) {
			quantityFields[i].addActionListener(getActionListener());
			quantityFields[i].addStartStopListener(quantityListener);
			strikeFields[i].addListener(getActionListener());
			putToggles[i].addActionListener(getActionListener());
			callToggles[i].addActionListener(getActionListener());
			openCloseFields[i].addActionListener(getActionListener());
			fieldGroup.register(strikeFields[i], "Strike[" + (i + 1) + "]");
		}
		orderTypeField.addActionListener(getActionListener());
		orderTypeField.addItemListener(quantityListener);
		limitField.addListener(getActionListener());
		fieldGroup.register(limitField, "Limit");
		orderSummary.addActionListener(getActionListener());

		lifetimeField.addActionListener(getActionListener());
		lifetimeField.addItemListener(quantityListener);
		sessionField.addActionListener(getActionListener());
		sessionField.addSessionItemListener(quantityListener);
		giveUpEditor.addGiveUpListener(getActionListener());

		ancestorListener = new FocusOnAncestorListener2(this);
		addAncestorListener(ancestorListener);
		resizeHandler = new AccountsContingency(this, orderSummary);

		refreshMetrics();

		// Only the contingency editor that buildFields created for the current mode is bound to
		// the order and the selected account.
		if (OrderEntryUtilities.isEnabledByDefault()) {
			contingencyEditor.bind(null, selected);
			contingencyEditor.setSelectedItem(accountSelector.getSelectedAccount());
		} else {
			legacyContingencyEditor.setOrder(accountSelector.getSelectedAccount(), null, selected);
		}
		// Applies the session that buildFields resolved, which sets lifetime, give-up,
		// contingency, price fields and both side panes.
		applySession(sessionField.getSessionType());
		// Same condition as the care-order title. Those orders hide the park/care options and lock
		// the account selector.
		if (event != null && event.isDismissed() || selected.getComment() != null) {
			if (optionsLayout != null) {
				optionsLayout.setVisible(false);
			}
			if (accountSelector != null) {
				accountSelector.setEnabled(false);
			}
		}

		// Schedules one run of the refresh task on the "Order Entry" timer group with no delay, so
		// it runs after the constructor finishes.
		ControllerRefreshTask task = new ControllerRefreshTask(this);
		TimerRegistry.getInstance().getGroup("Order Entry").attachOnce(task, 0L);

		long t1 = System.currentTimeMillis();
		efpBadge = null;
		efrBadge = null;
		// QOR accounts get a session chosen from their EFP/ENLT support. An EFP or EFR session
		// then adds its watermark, and each of the three reapplies its session.
		AccountDescription accountForEcoRx = accountSelector.getSelectedAccount();
		if (accountForEcoRx != null) {
			updateSessionForAccount(accountForEcoRx, selected.getCurrentLegSecurity());
			efpBadge = null;
			efrBadge = null;
			if (isEfpQor()) {
				efpBadge = Watermarks.createEfp();
				applySession(TradeType.EFP);
			} else if (isEfrQor()) {
				efrBadge = Watermarks.createEfr();
				applySession(TradeType.EFR);
			} else if (isEnltQor()) {
				applySession(TradeType.ENLT);
			}
		}
		// Publishes the badges decided above to getStyle.
		refreshAttachedComponents();
		// The reported time covers the work up to the badge step only, since t1 is taken before
		// it.
		EventReporter.report("PreviewDefaultContent:constructor exiting at " + System.currentTimeMillis() + " (it took "
				+ (t1 - t) + "ms)", ModernPreviewContent.class);
		// Starts with the transparent border; toggleAdvancedView may later swap in the highlight
		// border.
		contentPanel.setBorder(defaultBorder);
		observer = new OrderPreviewDialog(this, this);
	}

	/**
	 * Returns at once if already disposed. Otherwise it unhooks every listener added in the
	 * constructor and buildFields and releases each component. The give-up, session and
	 * field-group editors are released in the same dispose.
	 */
	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		if (observer != null) {
			observer.release();
			observer = null;
		}
		// The leg listener is removed before the control goes back to the factory, so it cannot
		// fire on a released control.
		comboOrderPanel.removeListener(legListener);
		OrderControlFactory.getInstance().releaseControl(comboOrderPanel);
		if (advancedPanel != null) {
			advancedPanel.dispose();
			advancedPanel = null;
		}
		removeAncestorListener(ancestorListener);
		resizeHandler.release();
		if (detailLabel != null) {
			detailLabel.dispose();
			detailLabel = null;
		}
		// Walks the legs of entry. This relies on the leg count matching the arrays buildFields
		// allocated.
		for (int i = 0; i < entry.getLegCount(); i++) {
			quantityFields[i].removeActionListener(getActionListener());
			quantityFields[i].removeStartStopListener(quantityListener);
			strikeFields[i].removeListener(getActionListener());
			putToggles[i].removeActionListener(getActionListener());
			callToggles[i].removeActionListener(getActionListener());
			fieldGroup.unregister(strikeFields[i]);
			strikeFields[i].dispose();
			quantityFields[i].dispose();
			if (priceFields[i] != null) {
				priceFields[i].removeListener(getActionListener());
				priceFields[i].removeStartStopListener(quantityListener);
				fieldGroup.unregister(priceFields[i]);
				priceFields[i].dispose();
			}
			if (pricePanels[i] != null) {
				pricePanels[i].dispose();
				pricePanels[i] = null;
			}
			priceLabels[i] = null;
			// The open/close editor sits inside a VisibilityAwarePane created in buildFields, so
			// the wrapper is destroyed through the editor's parent before the editor itself.
			if (openCloseFields != null && openCloseFields[i] != null) {
				Container parent = openCloseFields[i].getParent();
				if (parent instanceof VisibilityAwarePane) {
					((VisibilityAwarePane) parent).destroy();
				}
				openCloseFields[i].removeActionListener(getActionListener());
				openCloseFields[i].dispose();
				openCloseFields[i] = null;
			}
		}
		orderTypeField.removeActionListener(getActionListener());
		orderTypeField.removeItemListener(quantityListener);
		limitField.removeListener(getActionListener());
		fieldGroup.unregister(limitField);
		limitField.dispose();
		orderSummary.removeActionListener(getActionListener());
		lifetimeField.removeItemListener(quantityListener);
		lifetimeField.removeActionListener(getActionListener());
		sessionField.removeActionListener(getActionListener());
		sessionField.removeSessionItemListener(quantityListener);
		giveUpEditor.removeGiveUpListener(getActionListener());
		errorPane.dispose();
		infoPaneListener = null;
		entryModel.removeListener(entryListener);
		entryModel.release();
		orderSummary.dispose();
		accountFilter = null;
		if (wrappedQuantityFields != null) {
			for (int i = 0; i < wrappedQuantityFields.length; i++) {
				wrappedQuantityFields[i].dispose();
				wrappedQuantityFields[i] = null;
			}
			wrappedQuantityFields = null;
		}
		if (crossButton != null) {
			crossButton.removeStyle(getActionListener());
			crossButton.destroy();
		}
		priceModel.release();
		statusBar.dispose();
		lifetimeField.dispose();
		orderTypeField.dispose();
		giveUpEditor.dispose();
		sessionField.dispose();
		fieldGroup.release();
		accountSelector.removeActionListener(getActionListener());
		accountSelector.dispose();
		// Disposes whichever contingency editor exists. This relies on isEnabledByDefault giving
		// the same answer as when buildFields created only one of the two.
		if (OrderEntryUtilities.isEnabledByDefault()) {
			contingencyEditor.dispose();
		} else {
			legacyContingencyEditor.dispose();
		}
		sideDetails.dispose();
		bookPanel.dispose();
		marketDataHolder.release();
		if (quantityGrid != null) {
			quantityGrid.dispose();
		}
		if (disclaimerField != null) {
			disclaimerField.dispose();
		}
		if (disclaimerPanel != null) {
			disclaimerPanel.dispose();
			disclaimerPanel = null;
		}
		if (omnibusNameField != null) {
			omnibusNameField.dispose();
			omnibusNameField = null;
		}
		if (omnibusPanel != null) {
			omnibusPanel.dispose();
			omnibusPanel = null;
		}
		attachedComponents.release();
		claimedOrder = false;
		initialTradeType = null;
		if (notesField != null) {
			notesField.dispose();
		}
		if (optionsLayout != null) {
			optionsLayout.release();
		}
		// The parent's dispose runs last, after every child of this form has been released.
		super.dispose();
	}

	/**
	 * Run after a field change. It clears the ticket error, syncs the put/call and order-type
	 * editors, pushes the fields into entry and rechecks the session. It then relocks a claimed
	 * order before refreshing the details panel, so the lock applies to editors the earlier steps
	 * may have re-enabled.
	 */
	final void refreshFromFields() {
		errorPane.onTicketChange((String) null);
		updateStrikeToggles();
		updateOrderTypeFields();
		updateOrderFromFields(entry, null);
		updateSessionAvailability();
		if (claimedOrder) {
			disableClaimedOrderFields();
		}
		initDetails();
	}

	/**
	 * Creates the remaining editors and arranges the whole form. The leg grid goes in the center
	 * of quantityGrid, with one row per leg. The order-type/limit/lifetime/session row goes below
	 * it. The content stack, header, north and south panes, account and give-up areas are then
	 * assembled into mainPane, with sideDetails to the west and an optional status bar to the
	 * south.
	 */
	private void buildFields() {
		Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		Font headerFont = quoteBar.getFont();
		bookPanel.setFont(headerFont);
		int acctLevel = OrderEntryAPI.getInstance().getAccountLevel(accountSelector.getSelectedAccount(), OrderEntryController.getInstance().getTradingMode());
		// Starts as the ticket's price format. In decimal mode the leg loop overwrites it with
		// each leg's format, so the limit label and editor after the loop use the last leg's
		// format.
		char priceFormat = OrderEntryUtil.getTicketPfi(entry);
		int rowGap = 10;
		quantityGrid = new TransparentPanel();
		quantityGrid.setLayout(new BorderLayout());
		TransparentPanel legsPanel = new TransparentPanel();
		// One grid row per leg, so every leg row gets the same height.
		legsPanel.setLayout(new GridLayout(entry.getLegCount(), 1));
		quantityGrid.add(legsPanel, "Center");
		sideLabels = new JLabel[entry.getLegCount()];
		sideCombos = new TextComboBox[entry.getLegCount()];
		sideComboLabels = new JLabel[entry.getLegCount()];
		sidePanels = new TransparentPanel[entry.getLegCount()];
		quantityLabels = new JLabel[entry.getLegCount()];
		quantityFields = new OrderEditorPanel[entry.getLegCount()];
		symbolFields = new ContractNamePanel[entry.getLegCount()];
		putToggles = new RadioButton[entry.getLegCount()];
		callToggles = new RadioButton[entry.getLegCount()];
		strikeLabels = new JLabel[entry.getLegCount()];
		strikeFields = new StrikePriceEditor[entry.getLegCount()];
		openCloseFields = new OpenCloseEditor[entry.getLegCount()];
		if (accountFilter != null) {
			wrappedQuantityFields = new HighlightPanel[entry.getLegCount()];
		}
		int maxSymbolWidth = 0;
		for (int leg = 0; leg < entry.getLegCount(); leg++) {
			Contract legSecurity = entry.getLegSecurity(leg);
			symbolFields[leg] = new ContractNamePanel(legSecurity);
			int width = symbolFields[leg].getPreferredWidth();
			if (width > maxSymbolWidth) {
				maxSymbolWidth = width;
			}
		}
		// The session defaults to the type the current leg's security resolves to. An EFP, EFR or
		// ENLT feature overrides it in that order of priority and also loads the counterparty
		// firm, contra account and contract number into the session editor.
		TradeType tradeType = OrderEntryUtilities.resolveSessionType(entry.getCurrentLegSecurity());
		if (!entry.hasAccount(OrderFeature.EFP) && !entry.hasAccount(OrderFeature.EFR) && !entry.hasAccount(OrderFeature.ENLT)) {
			sessionField.setSessionType(tradeType);
		} else {
			if (entry.hasAccount(OrderFeature.EFP)) {
				tradeType = TradeType.EFP;
			} else if (entry.hasAccount(OrderFeature.EFR)) {
				tradeType = TradeType.EFR;
			} else if (entry.hasAccount(OrderFeature.ENLT)) {
				tradeType = TradeType.ENLT;
			}
			sessionField.setSessionType(tradeType);
			String brokerId = entry.getReference();
			AccountDescription account = getModel();
			AccountSettings settings = account != null ? account.getSettings() : null;
			Firm broker = FirmCache.getInstance().findFirm(settings, brokerId);
			sessionField.setCounterparty(broker);
			sessionField.setContraAccount(entry.getContraAccount());
			sessionField.setContractNumber(entry.getRouteCode());
		}
		// Remembered as the session type the order had when the form was built.
		initialTradeType = tradeType;
		// One width shared by the strike, price, limit, lifetime and session editors keeps their
		// columns aligned. Quantity editors may widen beyond it.
		int editorWidth = calculateEditorWidth();
		ComponentPanel sessionPane = createSessionPane(editorWidth);
		priceLabels = new JLabel[entry.getLegCount()];
		pricePanels = new TransparentPanel[entry.getLegCount()];
		originalPrices = new double[entry.getLegCount()];
		// Builds each leg's widgets and adds one row per leg to legsPanel. Every leg-indexed array
		// is filled in this loop.
		for (int leg = 0; leg < entry.getLegCount(); leg++) {
			// Every leg starts with NaN as its saved price until its price field is filled below.
			// The order-type restore in updateOrderFromFields reads its values from here.
			originalPrices[leg] = Double.NaN;
			sideLabels[leg] = new JLabel(entry.getLegSide(leg) == Side.BUY ? Messages.getMessage("OrderEntry", "Buy")
					: Messages.getMessage("OrderEntry", "Sell"));
			sideLabels[leg].setForeground(entry.getLegSide(leg) == Side.BUY ? Color.BLUE.darker() : Color.RED.darker());
			sideLabels[leg].setFont(headerFont);
			sideComboLabels[leg] = new JLabel(Messages.getMessage("OrderEntry", "Side"));
			sideComboLabels[leg].setFont(plainFont);
			sideComboLabels[leg].setVisible(false);
			// The side combo and its label stay hidden until advanced mode; toggleAdvancedView
			// swaps them with the plain side label.
			sideCombos[leg] = new TextComboBox("buySellCombo");
			sideCombos[leg].addItem(new SideItem(Side.BUY));
			sideCombos[leg].addItem(new SideItem(Side.SELL));
			sideCombos[leg].setSelectedItem(new SideItem(entry.getLegSide(leg)));
			sideCombos[leg].setVisible(false);
			sideCombos[leg].setFont(boldFont);
			FontMetrics plainMetrics = getFontMetrics(plainFont);
			// The combo is raised to the plain font's line height when its preferred height is
			// smaller, so text is not clipped.
			if (plainMetrics.getHeight() > sideCombos[leg].getPreferredSize().getHeight()) {
				sideCombos[leg].setComboHeight(plainMetrics.getHeight());
			}
			sideCombos[leg].addComboListener(new SideChangeListener(this));
			sidePanels[leg] = new TransparentPanel();
			GridBagConstraints constraints = createRowConstraints();
			constraints.insets = new Insets(0, 2, 3, 10);
			sidePanels[leg].setLayout(new GridBagLayout());
			sidePanels[leg].add(sideComboLabels[leg], constraints);
			sidePanels[leg].add(sideCombos[leg], constraints);
			if (hasOptionLeg(entry)) {
				sidePanels[leg].add(Box.createVerticalStrut(3), constraints);
			}
			sidePanels[leg].setVisible(false);
			// The editor starts at the leg quantity, with the account level and Integer.MAX_VALUE
			// passed as its bounds, for the place-order mode.
			quantityFields[leg] = new OrderEditorPanel("Quantity", entry.getLegQuantity(leg), acctLevel, Integer.MAX_VALUE, acctLevel, entry.getLegSecurity(leg),
					OrderMode.PLACE_ORDER);
			quantityFields[leg].setFont(boldFont);
			quantityFields[leg].setIncrementButtonsVisible(false);
			FontMetrics boldMetrics = getFontMetrics(boldFont);
			if (boldMetrics.getHeight() > quantityFields[leg].getFieldHeight()) {
				quantityFields[leg].setFieldHeight(boldMetrics.getHeight());
			}
			quantityLabels[leg] = new JLabel(Messages.getMessage("OrderEntry", "Quantity"));
			quantityLabels[leg].setFont(plainFont);
			// A logger that cannot be attached is only reported, so one failing leg does not stop
			// the form from being built.
			try {
				quantityFields[leg]
						.attachLogger("Place Order Preview -> Quantity Field Observer -> "
						+ (entry != null ? "Entry: " + OrderTextFormatter.describeTicket(entry) + " -> " : ""), LogManager2.getInstance().getLogger(LogCategory.OE),
						"order_entry");
			} catch (Exception e) {
				ErrorReporter.report(e, getClass());
			}
			// When cross information exists, the wrapper is placed in the row instead of the bare
			// editor; the editor is still the one stored in quantityFields.
			ComponentPanel quantityComponent = quantityFields[leg];
			if (wrappedQuantityFields != null) {
				wrappedQuantityFields[leg] = new HighlightPanel(quantityFields[leg], accountFilter);
				quantityComponent = wrappedQuantityFields[leg];
			}
			TransparentPanel quantityPanel = addLabeledRow(quantityLabels[leg], quantityComponent);
			// The quantity width is at least editorWidth and grows to the editor's preferred
			// width. For example, 80 and 95 give 95.
			int quantityWidth = editorWidth;
			if (quantityWidth < quantityFields[leg].getPreferredWidth()) {
				quantityWidth = quantityFields[leg].getPreferredWidth();
			}
			quantityFields[leg].setFieldWidth(quantityWidth);
			quantityPanel.setFieldWidth(quantityWidth);
			Contract legSecurity = entry.getLegSecurity(leg);
			TransparentPanel symbolPanel = new TransparentPanel();
			symbolPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
			symbolPanel.add(symbolFields[leg]);
			int symbolHeight = symbolFields[leg].getPreferredHeight();
			symbolFields[leg].setFixedHeight(symbolHeight);
			// The format stays blank when the leg has no security or instrument.
			char strikeFormat = ' ';
			if (legSecurity != null && legSecurity.getInstrument() != null) {
				strikeFormat = legSecurity.getInstrument().getPriceCode();
			}
			// The price code of the leg's instrument picks the pattern shown in brackets after the
			// label.
			strikeLabels[leg] = new JLabel(Messages.getMessage("OrderEntry", "Strike") + "( " + PriceConverter.getPricePattern(strikeFormat) + " )");
			strikeLabels[leg].setFont(plainFont);
			strikeFields[leg] = new StrikePriceEditor("Strike");
			strikeFields[leg].setIncrementButtonsVisible(false);
			strikeFields[leg].setContract(entry.getLegSecurity(leg));
			// The flag is true for a put leg; updateOrderFromFields resets it from the put toggle
			// on every sync.
			strikeFields[leg].setFlag(OrderEntryUtilities.getOptionType(entry.getLegSecurity(leg)) == OptionRight.PUT);
			strikeFields[leg].setPriceCode(strikeFormat);
			strikeFields[leg].setValue(OrderEntryUtilities.getOptionStrike(entry.getLegSecurity(leg)));
			strikeFields[leg].setFont(boldFont);
			if (boldMetrics.getHeight() > strikeFields[leg].getPreferredSize().getHeight()) {
				strikeFields[leg].setPreferredHeight(boldMetrics.getHeight());
			}
			strikeFields[leg].setEnabled(!readOnly);
			TransparentPanel strikePanel = addLabeledRow(strikeLabels[leg], strikeFields[leg]);
			strikeFields[leg].setFieldWidth(editorWidth);
			strikePanel.setFieldWidth(editorWidth);
			putToggles[leg] = new RadioButton("Put", Messages.getMessage("OrderEntry", "Put"));
			putToggles[leg].setSelected(OrderEntryUtilities.getOptionType(entry.getLegSecurity(leg)) == OptionRight.PUT);
			putToggles[leg].setFont(boldFont);
			putToggles[leg].setOpaque(false);
			callToggles[leg] = new RadioButton("Call", Messages.getMessage("OrderEntry", "Call"));
			callToggles[leg].setSelected(OrderEntryUtilities.getOptionType(entry.getLegSecurity(leg)) == OptionRight.CALL);
			callToggles[leg].setFont(boldFont);
			callToggles[leg].setOpaque(false);
			putToggles[leg].setEnabled(!readOnly);
			callToggles[leg].setEnabled(!readOnly);
			// The ButtonGroup makes put and call mutually exclusive within a leg. Each leg has its
			// own group.
			ButtonGroup rightGroup = new ButtonGroup();
			rightGroup.add(putToggles[leg]);
			rightGroup.add(callToggles[leg]);
			TransparentPanel rightPanel = addRowPanel(callToggles[leg], putToggles[leg], createRowConstraints());
			// In decimal mode each leg uses its own security's format char instead of the
			// ticket's.
			if (PriceConverter.isDecimal()) {
				priceFormat = PriceConverter.getPriceFormatChar(legSecurity);
			}
			// Multi-leg orders label the field "Premium" unless the session is ENLT; single-leg
			// orders and ENLT orders label it "Price".
			String priceText = (entry.getLegCount() > 1 && tradeType != TradeType.ENLT ? Messages.getMessage("OrderEntry", "Premium")
					: Messages.getMessage("OrderEntry", "Price")) + "( " + PriceConverter.getPricePattern(priceFormat) + " )";
			priceLabels[leg] = new JLabel(priceText);
			priceLabels[leg].setFont(plainFont);
			priceFields[leg] = new PriceEditor("Price", priceFormat);
			priceFields[leg].addListener(getActionListener());
			priceFields[leg].addStartStopListener(quantityListener);
			fieldGroup.register(priceFields[leg], "Price");
			priceFields[leg].setIncrementButtonsVisible(false);
			priceFields[leg].setFont(boldFont);
			if (boldMetrics.getHeight() > priceFields[leg].getPreferredSize().getHeight()) {
				priceFields[leg].setPreferredHeight(boldMetrics.getHeight());
			}
			// ENLT multi-leg orders show each leg's ratio. Otherwise only the price leg gets the
			// order's limit price, and other legs keep whatever value the editor already has.
			double tickSize = OrderEntryUtil.getTicketPrice(entry);
			priceFields[leg].setPriceValue(tickSize);
			if (tradeType == TradeType.ENLT && entry.getLegCount() > 1) {
				priceFields[leg].setValue(entry.getLegRatio(leg));
			} else if (leg == entry.getPriceLegIndex()) {
				priceFields[leg].setValue(entry.getLimitPrice());
			}
			// Captures the value just shown as the leg's fallback price for later order-type
			// switches.
			originalPrices[leg] = priceFields[leg].getValue();
			priceFields[leg].setFieldWidth(editorWidth);
			pricePanels[leg] = addLabeledRow(priceLabels[leg], priceFields[leg]);
			pricePanels[leg].setFieldWidth(editorWidth);
			// Only the price leg's panel is visible, except under ENLT, where every leg shows its
			// own price.
			pricePanels[leg].setVisible(false);
			if (leg == entry.getPriceLegIndex() || tradeType == TradeType.ENLT) {
				pricePanels[leg].setVisible(true);
			}
			openCloseFields[leg] = new OpenCloseEditor("Open_Close");
			openCloseFields[leg].setFont(boldFont);
			openCloseFields[leg].setOpaque(false);
			openCloseFields[leg].setPositionEffect(entry.getLegOpenClose(leg));
			// The open/close choices depend on the current account, the leg's security and the
			// session type already resolved above.
			openCloseFields[leg].applyPermission(getModel(), entry.getLegSecurity(leg), sessionField.getSessionType());
			boolean isOption = entry.getLegSecurity(leg) instanceof ContractDetails;
			boolean multiLeg = entry.getLegCount() != 1;
			TransparentPanel row = new TransparentPanel();
			row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
			row.add(sidePanels[leg]);
			row.add(quantityPanel);
			row.add(Box.createHorizontalStrut(10));
			// Glue before the symbol appears only for non-option single-leg rows or any multi-leg
			// row; a single option leg keeps its symbol next to the quantity.
			if (!isOption || multiLeg) {
				row.add(Box.createHorizontalGlue());
			}
			row.add(symbolPanel);
			if (hasOptionLeg(entry)) {
				row.add(Box.createHorizontalStrut(10));
				row.add(Box.createHorizontalGlue());
				row.add(strikePanel);
				row.add(Box.createHorizontalStrut(10));
				row.add(Box.createHorizontalGlue());
				row.add(rightPanel);
			}
			row.add(Box.createHorizontalStrut(10));
			row.add(Box.createHorizontalGlue());
			row.add(pricePanels[leg]);
			// The wrapper follows the editor's visibility. dispose reaches it through the editor's
			// parent to destroy it.
			VisibilityAwarePane openClosePanel = new VisibilityAwarePane(openCloseFields[leg]);
			row.add(openClosePanel);
			openClosePanel.updateVisibility(openCloseFields[leg].isVisible());
			row.setBorder(BorderFactory.createEmptyBorder(0, 0, rowGap, 0));
			TransparentPanel rowWrapper = new TransparentPanel();
			rowWrapper.setLayout(new BorderLayout());
			rowWrapper.add(row, "Center");
			legsPanel.add(rowWrapper);
		}
		orderTypeLabel = new JLabel(Messages.getMessage("OrderEntry", "Order Type"));
		orderTypeLabel.setFont(plainFont);
		orderTypeField = new OrderTypePane("Order Type");
		orderTypeField.setAccount(accountSelector.getSelectedAccount());
		orderTypeField.setContract(entry.getCurrentLegSecurity());
		// Items are loaded after the account and contract are set, and the exec type and order
		// type are applied after the second reload, so the selection fits the final item list.
		orderTypeField.reloadItems();
		TransparentPanel orderTypePanel = new TransparentPanel();
		orderTypePanel.setLayout(new BorderLayout());
		TransparentPanel orderTypeRows = new TransparentPanel();
		orderTypeRows.setLayout(new GridLayout(2, 1));
		orderTypeRows.add(orderTypeLabel);
		orderTypeRows.add(orderTypeField);
		orderTypePanel.add(orderTypeRows, "North");
		// The maximum size is capped at three times the preferred size so the BoxLayout row cannot
		// stretch the panel without limit.
		orderTypePanel.setMaximumSize(new Dimension(orderTypePanel.getPreferredSize().width * 3, orderTypePanel.getPreferredSize().height * 3));
		orderTypeField.reloadItems();
		orderTypeField.setExecType(tradeType);
		orderTypeField.setOrderType(entry.getOrderType());
		limitLabel = new JLabel(Messages.getMessage("OrderEntry", "Limit") + "( " + PriceConverter.getPricePattern(priceFormat) + " )");
		limitLabel.setFont(plainFont);
		limitField = new PriceEditor("Limit", priceFormat);
		limitField.setFieldWidth(editorWidth);
		limitField.setIncrementButtonsVisible(false);
		limitField.setFont(boldFont);
		limitField.setPreferredHeight(20);
		double tickSize = OrderEntryUtil.getTicketPrice(entry);
		limitField.setPriceValue(tickSize);
		// For a stop-with-limit type the field shows the stop price, or NaN for LIMIT. Plain
		// sessions otherwise start empty. EFP/EFR/ENLT orders show the offset instead.
		if (OrderEntryUtilities.isStopWithLimitType(entry.getOrderType())) {
			limitField.setValue(entry.getOrderType() != OrderType.LIMIT ? entry.getStopPrice() : Double.NaN);
		} else if (!entry.hasAccount(OrderFeature.EFP) && !entry.hasAccount(OrderFeature.EFR) && !entry.hasAccount(OrderFeature.ENLT)) {
			limitField.setValue(Double.NaN);
		} else {
			limitField.setValue(entry.getOffset());
		}
		TransparentPanel limitPanel = new TransparentPanel();
		limitPanel.setLayout(new BorderLayout());
		TransparentPanel limitRows = new TransparentPanel();
		limitRows.setLayout(new GridLayout(2, 1));
		limitRows.add(limitLabel);
		limitRows.add(limitField);
		limitPanel.add(limitRows, "North");
		limitPanel.setMaximumSize(new Dimension(limitPanel.getPreferredSize().width * 3, limitPanel.getPreferredSize().height * 3));
		TransparentPanel lifetimePanel = new TransparentPanel();
		lifetimePanel.setLayout(new BorderLayout());
		TransparentPanel lifetimeRows = new TransparentPanel();
		lifetimeRows.setLayout(new GridLayout(2, 1));
		lifetimeLabel = new JLabel(Messages.getMessage("OrderEntry", "Lifetime"));
		lifetimeLabel.setFont(plainFont);
		lifetimeRows.add(lifetimeLabel);
		lifetimeField.setFont(boldFont);
		lifetimeRows.add(lifetimeField);
		lifetimeField.setLifetimeWidth(editorWidth);
		lifetimeField.setFieldWidth(editorWidth);
		lifetimePanel.add(lifetimeRows, "North");
		Dimension preferredSize = lifetimePanel.getPreferredSize();
		lifetimePanel.setMaximumSize(new Dimension(preferredSize.width * 3, preferredSize.height * 3));
		TransparentPanel orderRow = new TransparentPanel();
		orderRow.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		orderRow.setLayout(new BoxLayout(orderRow, BoxLayout.X_AXIS));
		orderRow.add(Box.createHorizontalStrut(2));
		orderRow.add(orderTypePanel);
		orderRow.add(Box.createHorizontalStrut(10));
		orderRow.add(Box.createHorizontalGlue());
		orderRow.add(limitPanel);
		orderRow.add(Box.createHorizontalStrut(10));
		orderRow.add(Box.createHorizontalGlue());
		orderRow.add(lifetimePanel);
		orderRow.add(Box.createHorizontalStrut(10));
		orderRow.add(Box.createHorizontalGlue());
		orderRow.add(sessionPane);
		quantityGrid.add(orderRow, "South");
		orderRow.setBorder(BorderFactory.createEmptyBorder(rowGap, 0, rowGap, 0));
		// The info pane reports through a ControllerContext bound to this form. dispose clears
		// that reference after disposing the pane.
		infoPaneListener = new ControllerContext(this);
		errorPane = new AdditionalInfoPane(infoPaneListener);
		errorPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		String instructions = entry.getSpecialInstructions();
		notesField.updateAccount(accountSelector.getSelectedAccount());
		notesField.setText(instructions);
		notesField.setFont(plainFont);
		notesField.addKeyListener(new SpecialInstructionsKeyListener(this));
		notesField.setForeground(getTitleColor());
		// Park and care preselect from the order's PARKED feature and manual execution mode.
		// rebuildNorthPane later reads both to decide whether advanced mode is allowed.
		optionsLayout = new ParkCareEditor(false);
		optionsLayout.addListener(new OptionsPanelListener(this));
		if (entry != null) {
			if (entry.hasAccount(OrderFeature.PARKED)) {
				optionsLayout.setParkSelected(true, false);
			}
			if (entry.getExecutionMode() == CVS.order.ExecutionMode.MANUAL_ORDER) {
				optionsLayout.setCareSelected(true, false);
			}
		}
		orderSummary = new OrderButtonsPane(entry);
		orderSummary.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		orderSummary.setFont(boldFont);
		// The combo control's view starts hidden. toggleAdvancedView shows it, and getQuoteSource
		// returns null while it is hidden.
		Component orderControl = comboOrderPanel.getView();
		if (orderControl instanceof JComponent) {
			((JComponent) orderControl).setOpaque(false);
		}
		orderControl.setVisible(false);
		quoteBarPanel = new TransparentPanel();
		quoteBarPanel.setLayout(new BoxLayout(quoteBarPanel, BoxLayout.X_AXIS));
		quoteBarPanel.add(Box.createHorizontalGlue());
		quoteBarPanel.add(quoteBar);
		TransparentPanel headerPanel = new TransparentPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
		headerPanel.add(quoteBarPanel);
		headerPanel.add(orderControl);
		// Exactly one contingency editor is created, chosen by isEnabledByDefault. Every later use
		// branches on the same call.
		if (OrderEntryUtilities.isEnabledByDefault()) {
			contingencyEditor = new ContingencyEditor(repaintListener);
			contingencyEditor.setOpaque(false);
		} else {
			legacyContingencyEditor = new ContingencyPanel();
			legacyContingencyEditor.setOpaque(false);
		}
		optionsLayout.updateAccountAndSession(getModel(), sessionField.getSessionType());
		northPane = new TransparentPanel();
		northPane.setBorder(new EmptyBorder(0, 0, 10, 0));
		// The side panes start in ELECTRONIC layout unless the order carries ENLT. applySession
		// rebuilds both for the real session later.
		TradeType paneType = TradeType.ELECTRONIC;
		if (entry != null && entry.hasAccount(OrderFeature.ENLT)) {
			paneType = TradeType.ENLT;
		}
		rebuildNorthPane(paneType);
		southPane = new TransparentPanel();
		rebuildSouthPane(paneType);
		// When give-up is allowed for this account, security and session, the editor is shown,
		// searched by the current leg's exchange code and preselected from the order. In every
		// other case it is hidden and cleared.
		if (isGiveUpAvailable()) {
			giveUpEditor.setVisible(true);
			giveUpEditor.loadCounterparts();
			// Assumes the current leg has a security with an instrument.
			giveUpEditor.setSearchText(entry.getCurrentLegSecurity().getInstrument().getExchangeCode());
			if (entry.hasAccount(OrderFeature.GIVE_UP)) {
				String stagingId = entry.getStagingId();
				String externalRef = entry.getExternalRef();
				Contract security = entry.getCurrentLegSecurity();
				// Reuses an existing give-up item for this order. If none is found, one is
				// created. A ClearingException is reported and leaves the editor as it was.
				if (externalRef != null && stagingId != null && security != null) {
					OrderItem item = GiveUpManager.getInstance().findItem(externalRef, stagingId, security);
					if (item != null) {
						giveUpEditor.selectGiveUp();
						giveUpEditor.setCounterpart(item);
					} else {
						try {
							OrderItem created = GiveUpManager.getInstance().createItem(externalRef, stagingId, security);
							if (created != null) {
								giveUpEditor.selectGiveUp();
								giveUpEditor.addCounterpart(created);
							}
						} catch (ClearingException e) {
							ErrorReporter.report(e, getClass(),
									"exception at give-up auto-create for cxl/r preview for entry " + entry);
						}
					}
				} else {
					giveUpEditor.clearGiveUp();
				}
			} else {
				giveUpEditor.clearGiveUp();
			}
		} else {
			giveUpEditor.setVisible(false);
			giveUpEditor.clearGiveUp();
		}
		// The description wraps to a width derived from the side details plus 20 and from the
		// header; clampWidth decides how they combine.
		int detailsWidth = sideDetails.getPreferredSize().width + 20;
		int headerWidth = headerPanel.getPreferredSize().width;
		detailLabel = new DescriptionArea(entry, boldFont, plainFont);
		int descriptionWidth = clampWidth(detailsWidth, headerWidth, detailLabel.getLabelWidth());
		detailLabel.setMaxWidth(descriptionWidth);
		detailLabel.setOpaque(false);
		contentPanel = new TransparentPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.add(detailLabel);
		contentPanel.add(quantityGrid);
		contentPanel.add(Box.createVerticalStrut(5));
		contentPanel.add(southPane);
		contentPanel.add(Box.createVerticalStrut(5));
		if (isShowSpecialInstructions()) {
			contentPanel.add(notesField);
			contentPanel.add(Box.createVerticalStrut(3));
		}
		contentPanel.add(optionsLayout);
		TransparentPanel bottomPanel = new TransparentPanel();
		bottomPanel.setLayout(new BorderLayout());
		// The cross button sits east of the order buttons only when the constructor created it.
		if (crossButton != null) {
			bottomPanel.add(crossButton, "East");
		}
		bottomPanel.add(orderSummary, "Center");
		mainPane = new TransparentPanel();
		mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));
		mainPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		mainPane.add(Box.createVerticalStrut(5));
		mainPane.add(northPane);
		mainPane.add(giveUpEditor);
		mainPane.add(headerPanel);
		mainPane.add(contentPanel);
		mainPane.add(bookPanel);
		mainPane.add(bottomPanel);
		// The 30-pixel horizontal gap between sideDetails and mainPane is the same gap
		// assureWindowDimension adds when sizing the window.
		setLayout(new BorderLayout(30, 10));
		add(mainPane, "Center");
		add(sideDetails, "West");
		// The status bar and an outer 5-pixel border are added only when the setting shows the
		// status bar; assureWindowDimension uses the same setting.
		if (isShowStatusBar()) {
			statusBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0),
					statusBar.getBorder()));
			add(statusBar, "South");
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		// The quote bar text is fitted to the main pane's preferred width before the window is
		// sized.
		int mainWidth = mainPane.getPreferredSize().width;
		quoteBar.setTextWidth(mainWidth);
		assureWindowDimension();
	}

	/**
	 * Wraps the session editor at the top of its own panel and caps growth at three times the
	 * preferred size, like the other order-row panels.
	 */
	private ComponentPanel createSessionPane(int width) {
		ComponentPanel panel = new TransparentPanel();
		panel.setLayout(new BorderLayout());
		panel.add(sessionField, "North");
		sessionField.setFieldWidth(width);
		panel.setMaximumSize(new Dimension(panel.getPreferredSize().width * 3, panel.getPreferredSize().height * 3));
		return panel;
	}

	/**
	 * Colors by the order's side through PreviewColors. It falls back to black when entry or its
	 * side is null or the lookup throws.
	 */
	private Color getTitleColor() {
		try {
			if (entry != null) {
				Side side = entry.getSide();
				if (side != null) {
					return PreviewColors.getPreviewColor(side);
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PreviewDefaultContent - get title color");
			return Color.BLACK;
		}
		return Color.BLACK;
	}

	/**
	 * Any failure in command handling is reported with the command name and does not propagate to
	 * the component that fired it.
	 */
	@Override
	public void actionPerformed(String command) {
		try {
			performAction(command);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - actions performed: " + command);
		}
	}

	/**
	 * Commands are ignored while a sync is running. Submit and cross must first pass, in this
	 * order: an account is selected; advanced contingency is not used with a group account; the
	 * contingency editor commits; sessions validate; tracked price fields commit; the status bar
	 * is clear. Other commands skip the checks and go straight to a PreviewActionTask run as a
	 * named large operation.
	 */
	private void performAction(String command) {
		if (updating) {
			return;
		}
		if (command.equals("Submit") || command.equals("cross")) {
			if (accountSelector.getSelectedAccount() == null) {
				new MessageWindow(Messages.getMessage("OrderEntry", "Invalid account"))
						.show(this, Messages.getMessage("OrderEntry", "Warning"), true);
				return;
			}
			CVS.r.i.order.OrderType kind = comboOrderPanel.getModel().getType();
			// A group account can only submit a plain order in advanced mode; any other tree root
			// type is refused with a warning.
			if (comboOrderPanel.getView().isVisible() && accountSelector.getSelectedAccount() instanceof AccountGroup2 && kind != null && kind != CVS.r.i.order.OrderType.ORDER) {
				new MessageWindow(Messages.getMessage("OrderEntry", "id_msg_oco_opo_not_supported_for_groups"))
						.show(this, Messages.getMessage("OrderEntry", "Warning"), true);
				return;
			}
			if (OrderEntryUtilities.isEnabledByDefault()) {
				if (!contingencyEditor.commit()) {
					return;
				}
			} else if (!legacyContingencyEditor.validateInput()) {
				return;
			}
			if (!validateSessions()) {
				return;
			}
			if (!fieldGroup.commitChanges()) {
				return;
			}
			String status = statusBar.getMessageText();
			// Any other non-empty status text counts as an unresolved error. It is shown with the
			// status bar's error title, or "Error" when that title is null, and the submit stops.
			if (status != null && status.length() > 0 && !snapshotMessage.equals(status)
					&& !"* This is a realtime snapshot provided by RAN".equals(status)) {
				HashMap args = new HashMap<>(2);
				args.put("error", status);
				args.put("lineSeparator", "\n");
				String message = Messages.getMessage("OrderEntry", "id_correct_error", args);
				new MessageWindow(message, MessageWindow.ERROR)
						.show(this, statusBar.getErrorText() == null ? Messages.getMessage("OrderEntry", "Error") : statusBar.getErrorText(), true);
				return;
			}
		}
		SwingUtils.runLargeOperationNamed(new PreviewActionTask(this, command), "OP - Action Performed - LOW");
	}

	@Override
	public MultiLegOrder getOrder() {
		// With the default editor the contingency draft is synced and PARKED is added when park is
		// selected; this path only adds the feature. The legacy editor instead fills its state
		// into the order.
		if (OrderEntryUtilities.isEnabledByDefault()) {
			contingencyEditor.syncDraft();
			if (optionsLayout.isParkSelected()) {
				entry.addFeature(OrderFeature.PARKED);
			}
		} else {
			legacyContingencyEditor.fillOrder(entry);
		}
		return entry;
	}

	@Override
	public OrderGroup getQuoteSource() {
		if (!comboOrderPanel.getView().isVisible()) {
			return null;
		}
		// Converts the advanced tree rooted at the control's model into nested order groups.
		OrderGroup group = buildGroup(comboOrderPanel.getModel());
		// Every order in the tree gets the descriptor when the account's descriptor is a
		// Security.
		if (accountSelector.getSelectedAccount().getDescriptor() instanceof Security allocation) {
			ObjectListView orders = OrderEntryUtilities.getOrders(group);
			for (int i = 0; i < orders.size(); i++) {
				((MultiLegOrder) orders.get(i)).setPricing(allocation);
			}
		}
		return group;
	}

	// Converts the advanced-mode node tree into nested order groups.
	private static OrderGroup buildGroup(TreeNode2 node) {
		OrderGroup group = new OrderGroup();
		if (node.getType() == CVS.r.i.order.OrderType.ORDER) {
			group.addOrder(node.getValue());
		} else {
			group.setDestination(node.getType() == CVS.r.i.order.OrderType.OCO ? ContingencyType.OCO
					: node.getType() == CVS.r.i.order.OrderType.OPO ? ContingencyType.OPO
					: node.getType() == CVS.r.i.order.OrderType.OUO_ABSOLUTE ? ContingencyType.OUO_ABSOLUTE
					: node.getType() == CVS.r.i.order.OrderType.OUO_PROPORTIONAL ? ContingencyType.OUO_PROPORTIONAL : null);
			for (int i = 0; i < node.getChildCount(); i++) {
				TreeNode2 child = node.getChild(i);
				if (child.getType() == CVS.r.i.order.OrderType.ORDER) {
					group.addOrder(child.getValue());
				} else {
					group.addGroup(buildGroup(child));
				}
			}
		}
		return group;
	}

	/**
	 * Recolors each leg's labels and toggles by that leg's side. The shared labels and the order
	 * buttons then take the order-level side color.
	 */
	final void refreshMetrics() {
		for (int i = 0; i < entry.getLegCount(); i++) {
			Color color = PreviewColors.getPreviewColor(entry.getLegSide(i));
			sideComboLabels[i].setForeground(color);
			quantityLabels[i].setForeground(color);
			strikeLabels[i].setForeground(color);
			putToggles[i].setForeground(color);
			callToggles[i].setForeground(color);
			openCloseFields[i].setForeground(color);
			priceLabels[i].setForeground(color);
		}
		Color titleColor = getTitleColor();
		if (accountSelector != null) {
			accountSelector.setLabelColor(titleColor);
		}
		if (notesField != null) {
			notesField.setForeground(titleColor);
		}
		if (orderTypeLabel != null) {
			orderTypeLabel.setForeground(titleColor);
		}
		if (limitLabel != null) {
			limitLabel.setForeground(titleColor);
		}
		if (lifetimeLabel != null) {
			lifetimeLabel.setForeground(titleColor);
		}
		if (sessionField != null) {
			sessionField.setLabelColor(titleColor);
		}
		if (orderSummary != null) {
			orderSummary.updateForSide(entry.getSide());
		}
		repaint();
	}

	/**
	 * A NaN strike disables the leg's put/call toggles. Read-only forms leave them as built. The
	 * price labels and editors are refreshed either way.
	 */
	final void updateStrikeToggles() {
		if (!readOnly) {
			for (int i = 0; i < entry.getLegCount(); i++) {
				boolean hasStrike = !Double.isNaN(strikeFields[i].getValue());
				putToggles[i].setEnabled(hasStrike);
				callToggles[i].setEnabled(hasStrike);
			}
		}
		updatePriceVariation();
	}

	/**
	 * Non-limit types and offset orders empty and disable the price leg's editor. When the order
	 * is not an offset order, the limit field is enabled only for stop-with-limit types and
	 * emptied otherwise. An offset order leaves the limit field alone because it holds the offset.
	 */
	final void updateOrderTypeFields() {
		OrderType orderType = orderTypeField.getOrderType();
		boolean offsetOrder = OrderEntryUtilities.isHodLodOrQorMoc(orderType, getModel());
		if (priceFields != null) {
			if (!OrderEntryUtilities.isLimitType(orderType) || offsetOrder) {
				priceFields[entry.getPriceLegIndex()].setValue(Double.NaN);
			}
			priceFields[entry.getPriceLegIndex()].setEnabled(OrderEntryUtilities.isLimitType(orderType) && !offsetOrder);
		}
		if (limitField != null && !offsetOrder) {
			if (!OrderEntryUtilities.isStopWithLimitType(orderType)) {
				limitField.setValue(Double.NaN);
			}
			limitField.setEnabled(OrderEntryUtilities.isStopWithLimitType(orderType));
		}
		lifetimeField.setOrderType(orderType);
	}

	/**
	 * Copies an order into the fields, the reverse of updateOrderFromFields. The session and exec
	 * type come first, then the legs, order type, prices, offset, notes and lifetime, and last the
	 * engine, tick source and contingency refreshes. Catching Throwable guarantees updating is
	 * reset.
	 */
	final void loadOrder(MultiLegOrder order, String message) {
		updating = true;
		try {
			synchronized (order) {
				TradeType tradeType = OrderEntryUtilities.resolveSessionType(order.getCurrentLegSecurity());
				if (!order.hasAccount(OrderFeature.EFP) && !order.hasAccount(OrderFeature.EFR) && !order.hasAccount(OrderFeature.ENLT)) {
					sessionField.setSessionType(tradeType);
				} else {
					if (order.hasAccount(OrderFeature.EFP)) {
						tradeType = TradeType.EFP;
					} else if (order.hasAccount(OrderFeature.EFR)) {
						tradeType = TradeType.EFR;
					} else if (order.hasAccount(OrderFeature.ENLT)) {
						tradeType = TradeType.ENLT;
					}
					String brokerId = order.getReference();
					AccountDescription account = getModel();
					AccountSettings settings = account != null ? account.getSettings() : null;
					Firm broker = FirmCache.getInstance().findFirm(settings, brokerId);
					sessionField.setSessionType(tradeType);
					sessionField.setCounterparty(broker);
					sessionField.setContraAccount(order.getContraAccount());
					sessionField.setContractNumber(order.getRouteCode());
				}
				orderTypeField.setExecType(tradeType);
				if (order.hasAccount(OrderFeature.GIVE_UP)) {
					OrderItem item = GiveUpManager.getInstance().findItem(order.getExternalRef(), order.getStagingId(), order.getCurrentLegSecurity());
					giveUpEditor.setCounterpart(item);
				}
				// Under ENLT with several legs each leg's price editor holds its ratio and the
				// single limit price is skipped; otherwise only the price leg gets the limit
				// price.
				boolean legPrices = order.hasAccount(OrderFeature.ENLT) && order.getLegCount() > 1;
				for (int leg = 0; leg < order.getLegCount(); leg++) {
					Contract legSecurity = order.getLegSecurity(leg);
					OptionRight right = OrderEntryUtilities.getOptionType(legSecurity);
					double strike = OrderEntryUtilities.getOptionStrike(legSecurity);
					OpenClose openClose = order.getLegOpenClose(leg);
					sideCombos[leg].setSelectedItem(new SideItem(order.getLegSide(leg)));
					strikeFields[leg].setValue(strike);
					putToggles[leg].setSelected(right == OptionRight.PUT);
					callToggles[leg].setSelected(right == OptionRight.CALL);
					quantityFields[leg].setQuantity(order.getLegQuantity(leg));
					openCloseFields[leg].setPositionEffect(openClose);
					if (legPrices) {
						priceFields[leg].setValue(order.getLegRatio(leg));
					}
				}
				orderTypeField.setOrderType(order.getOrderType());
				if (priceFields != null && !legPrices) {
					priceFields[order.getPriceLegIndex()].setValue(order.getLimitPrice());
				}
				limitField.setValue(order.getStopPrice());
				// For EFP/EFR/ENLT offset orders the limit field is overwritten with the offset
				// after the stop price was loaded.
				if ((order.hasAccount(OrderFeature.EFP) || order.hasAccount(OrderFeature.EFR) || order.hasAccount(OrderFeature.ENLT))
						&& OrderEntryUtilities.isHodLodOrQorMoc(order.getOrderType(), getModel())) {
					limitField.setValue(order.getOffset());
				}
				notesField.setText(order.getSpecialInstructions());
				loadLifetime(order);
				quoteBar.updateText(order);
				entryModel.entryUpdated();
				priceModel.determineTickSource();
				updateOrderTypeFields();
				errorPane.onSelectionChange(message);
				if (!OrderEntryUtilities.isEnabledByDefault()) {
					legacyContingencyEditor.setOrder(accountSelector.getSelectedAccount(), null, order, true);
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}
		updating = false;
	}

	/**
	 * Copies the fields into the order while holding its lock. Per leg it copies side, quantity,
	 * security and open/close, then the order-type prices, lifetime, trade-type data and give-up.
	 * Outside the lock it refreshes badges and resizes the window. Whether the security changed
	 * chooses between an immediate engine update and a scheduled one.
	 */
	final void updateOrderFromFields(MultiLegOrder order, String message) {
		updating = true;
		try {
			synchronized (order) {
				boolean securityChanged = false;
				int pendingLegs = 0;
				TradeType sessionType = sessionField.getSessionType() != null ? sessionField.getSessionType() : null;
				for (int leg = 0; leg < order.getLegCount(); leg++) {
					order.setLegSide(leg, ((SideItem) sideCombos[leg].getSelectedItem()).getSide());
					sideLabels[leg].setText(order.getLegSide(leg) == Side.BUY ? Messages.getMessage("OrderEntry", "Buy")
							: Messages.getMessage("OrderEntry", "Sell"));
					Color color = PreviewColors.getPreviewColor(order.getLegSide(leg));
					sideLabels[leg].setForeground(color);
					boolean isOption = order.getLegSecurity(leg) instanceof ContractDetails;
					// A leg counts as changed when an option's strike or right differs from the
					// fields, an option's strike is cleared, or a non-option gets a strike. For
					// example, a 100 call with 105 typed in is a change.
					if (isOption && !Double.isNaN(strikeFields[leg].getValue())) {
						if (OrderEntryUtilities.getOptionStrike(order.getLegSecurity(leg)) != strikeFields[leg].getValue()
								|| OrderEntryUtilities.getOptionType(order.getLegSecurity(leg)) != (putToggles[leg].isSelected() ? OptionRight.PUT : OptionRight.CALL)) {
							securityChanged = true;
						}
					} else if (isOption && Double.isNaN(strikeFields[leg].getValue())) {
						securityChanged = true;
					} else if (!isOption && !Double.isNaN(strikeFields[leg].getValue())) {
						securityChanged = true;
					}
					order.setLegQuantity(leg, quantityFields[leg].getQuantity());
					double strike = strikeFields[leg].getValue();
					SecurityCache resolver = SecurityCache.getInstance();
					Contract security;
					if (!Double.isNaN(strike)) {
						DateTime underlying = null;
						Contract legSecurity = order.getLegSecurity(leg);
						if (legSecurity instanceof OptionPosition derivative) {
							underlying = derivative.getTickTable();
						}
						OptionRight right = putToggles[leg].isSelected() ? OptionRight.PUT : OptionRight.CALL;
						OptionRoot expiration = null;
						Maturity exerciseStyle = null;
						if (legSecurity instanceof ContractDetails option) {
							expiration = option.getSettlement();
							exerciseStyle = ContractUtil.getSeries(option);
						}
						security = resolver.resolve(legSecurity);
						boolean resolveSession = true;
						// EFP, EFR and ENLT sessions with a QOR descriptor keep the resolved
						// security unconverted; the order's descriptor is used, falling back to
						// the selected account's.
						if (TradeType.EFP == sessionType || TradeType.EFR == sessionType || TradeType.ENLT == sessionType) {
							MessageView descriptor = order.getDescriptor();
							if (descriptor == null && accountSelector.getSelectedAccount() != null) {
								descriptor = accountSelector.getSelectedAccount().getDescriptor();
							}
							if (descriptor != null && descriptor.getAccount() == FeedSource.QOR) {
								resolveSession = false;
							}
						}
						if (resolveSession) {
							// The new option reuses the old leg's expiration, exercise style and
							// underlying, and takes right and strike from the fields. For a
							// non-option leg these stay null, except the underlying of an
							// OptionPosition.
							security = ContractUtil.priceOrder(resolver.convert(security, OrderEntryUtilities.sessionTypeToCode(sessionType)), expiration, exerciseStyle, underlying, right, strike);
							order.setLegSecurity(leg, security);
							entryModel.entryUpdated();
						}
					} else {
						security = resolver.resolve(order.getLegSecurity(leg));
						boolean resolveSession = true;
						if (TradeType.EFP == sessionType || TradeType.EFR == sessionType || TradeType.ENLT == sessionType) {
							MessageView descriptor = order.getDescriptor();
							if (descriptor == null && accountSelector.getSelectedAccount() != null) {
								descriptor = accountSelector.getSelectedAccount().getDescriptor();
							}
							if (descriptor != null && descriptor.getAccount() == FeedSource.QOR) {
								resolveSession = false;
							}
						}
						if (resolveSession) {
							security = resolver.convert(security, OrderEntryUtilities.sessionTypeToCode(sessionType));
							order.setLegSecurity(leg, security);
							entryModel.entryUpdated();
						}
					}
					order.setLegOpenClose(leg, openCloseFields[leg].getPositionEffect());
					symbolFields[leg].setContract(security);
					strikeFields[leg].setFlag(putToggles[leg].isSelected());
				}
				OrderType orderType = orderTypeField.getOrderType();
				// Only the price leg's editor feeds the order's limit price. The limit field feeds
				// the stop price or the offset, depending on the order type.
				double price = priceFields != null ? priceFields[order.getPriceLegIndex()].getValue() : Double.NaN;
				double limit = limitField != null ? limitField.getValue() : Double.NaN;
				order.setLimitPrice(OrderEntryUtilities.isLimitType(orderType) ? price : Double.NaN);
				order.setStopPrice(OrderEntryUtilities.isStopWithLimitType(orderType) ? limit : Double.NaN);
				order.setOffset(OrderEntryUtilities.isHodLodOrQorMoc(orderType, getModel()) ? limit : Double.NaN);
				// This compares the order's old type, still unchanged here, with the field's new
				// type, so setOrderType must come after these checks. For example, going from
				// MARKET to LIMIT with an empty price field restores that leg's original price and
				// ratio.
				for (int leg = 0; leg < order.getLegCount(); leg++) {
					if ((!OrderEntryUtilities.isLimitType(order.getOrderType()) && OrderEntryUtilities.isLimitType(orderType)
							|| OrderEntryUtilities.isHodLodOrQorMoc(order.getOrderType(), getModel()) && !OrderEntryUtilities.isHodLodOrQorMoc(orderType, getModel())) && priceFields != null
							&& Double.isNaN(priceFields[leg].getValue())) {
						priceFields[leg].setValue(originalPrices[leg]);
						order.setLegRatio(leg, originalPrices[leg]);
						if (order.getPriceLegIndex() == leg) {
							order.setLimitPrice(originalPrices[leg]);
						}
					}
				}
				// Switching into a stop-with-limit type with an empty limit field restores the
				// stop price saved at construction.
				if (!OrderEntryUtilities.isStopWithLimitType(order.getOrderType()) && OrderEntryUtilities.isStopWithLimitType(orderType) && limitField != null && Double.isNaN(limitField.getValue())) {
					limitField.setValue(originalLimit);
					order.setStopPrice(originalLimit);
				}
				if (order.getOrderType() != orderType) {
					boolean orderTypeChanged = true;
				}
				order.setOrderType(orderType);
				order.setSpecialInstructions(notesField.getText());
				// A security whose resolved session differs from the chosen session also forces
				// the full engine update below.
				if (OrderEntryUtilities.resolveSessionType(order.getCurrentLegSecurity()) != sessionType) {
					securityChanged = true;
				}
				storeLifetime(order);
				quoteBar.updateText(order);
				if (securityChanged) {
					entryModel.entryUpdated();
				} else {
					entryModel.scheduleUpdate();
				}
				priceModel.determineTickSource();
				errorPane.onSelectionChange(message);
				// Contingency views are refreshed only for non-EFP/EFR/ENLT sessions, which are
				// the only ones applySession leaves contingency enabled for.
				if (sessionType != TradeType.EFP && sessionType != TradeType.EFR && sessionType != TradeType.ENLT) {
					if (OrderEntryUtilities.isEnabledByDefault()) {
						repaintListener.refresh();
						contingencyEditor.refresh();
					} else {
						legacyContingencyEditor.setOrder(accountSelector.getSelectedAccount(), null, order);
					}
				}
				applyTradeTypeAttributes(order);
				comboOrderPanel.select(order);
				// Give-up is kept only when allowed for the leg and account, selected, and backed
				// by a counterpart. Its firm id and account become the external reference and
				// staging id; otherwise all three give-up fields are cleared.
				if (OrderEntryAPI.getInstance().isGiveUpAllowed(order.getCurrentLegSecurity(), accountSelector.getSelectedAccount()) && giveUpEditor.isGiveUpSelected() && !giveUpEditor.hasNoCounterparts()) {
					order.addFeature(OrderFeature.GIVE_UP);
					order.setExternalRef(giveUpEditor.getCounterpart().getFirmId());
					order.setStagingId(giveUpEditor.getCounterpart().getAccount());
				} else {
					order.removeFeature(OrderFeature.GIVE_UP);
					order.setExternalRef(null);
					order.setStagingId(null);
				}
				if (!giveUpEditor.isGiveUpSelected() && order.hasAccount(OrderFeature.GIVE_UP)) {
					order.removeFeature(OrderFeature.GIVE_UP);
					order.setExternalRef(null);
					order.setStagingId(null);
				}
			}
			if (detailLabel != null) {
				detailLabel.update(order);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}
		updating = false;
		// Badges are recomputed after the lock is released. refreshAttachedComponents then
		// publishes them.
		efpBadge = isEfpQor() ? Watermarks.createEfp() : null;
		efrBadge = isEfrQor() ? Watermarks.createEfr() : null;
		refreshAttachedComponents();
		try {
			assureWindowDimension();
			notifyHostResized();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PreviewDefaultContent - assure Window Dimension: ");
		}
	}

	private boolean hasOptionLeg(MultiLegOrder order) {
		for (int i = 0; i < order.getLegCount(); i++) {
			if (order.getLegSecurity(i) instanceof ContractDetails) {
				return true;
			}
		}
		return false;
	}

	private boolean isPaperTrading() {
		return (Boolean) SettingsManager.getInstance().getSetting("Paper Trading");
	}

	/**
	 * Relabels every price editor and the limit field with the current format pattern. Prices are
	 * reloaded with the ticket tick size, or for ENLT multi-leg orders each leg's own tick size
	 * and format. Any failure is reported and leaves the labels partly updated.
	 */
	private void updatePriceVariation() {
		if (priceLabels == null) {
			return;
		}
		try {
			double tickSize = OrderEntryUtil.getTicketPrice(entry);
			char priceFormat = OrderEntryUtil.getTicketPfi(entry);
			if (PriceConverter.isDecimal()) {
				priceFormat = PriceConverter.getPriceFormatChar(entry.getCurrentLegSecurity());
			}
			String priceText = (entry.getLegCount() > 1 && sessionField.getSessionType() != TradeType.ENLT ? Messages.getMessage("OrderEntry", "Premium")
					: Messages.getMessage("OrderEntry", "Price")) + "( " + PriceConverter.getPricePattern(priceFormat) + " )";
			for (int i = 0; i < entry.getLegCount(); i++) {
				priceLabels[i].setText(priceText);
			}
			if (priceFields != null) {
				if (entry.hasAccount(OrderFeature.ENLT) && entry.getLegCount() > 1) {
					for (int i = 0; i < entry.getLegCount(); i++) {
						Contract legSecurity = entry.getLegSecurity(i);
						double legTickSize = legSecurity.getTickSize();
						char legFormat = legSecurity.getPriceSymbol();
						if (PriceConverter.isDecimal()) {
							legFormat = PriceConverter.getPriceFormatChar(legSecurity);
						}
						priceFields[i].setPriceAndValue(legFormat, legTickSize, entry.getLegRatio(i));
					}
				} else {
					priceFields[entry.getPriceLegIndex()].setPriceAndValue(priceFormat, tickSize, entry.getLimitPrice());
				}
			}
			limitLabel.setText(Messages.getMessage("OrderEntry", "Limit") + "( " + PriceConverter.getPricePattern(priceFormat) + " )");
			double limit = entry.getStopPrice();
			// EFP/EFR/ENLT offset orders show the offset under the "EFP Offset" label instead of
			// the stop price.
			if ((entry.hasAccount(OrderFeature.EFP) || entry.hasAccount(OrderFeature.EFR) || entry.hasAccount(OrderFeature.ENLT))
					&& OrderEntryUtilities.isHodLodOrQorMoc(entry.getOrderType(), getModel())) {
				limit = entry.getOffset();
				limitLabel.setText(Messages.getMessage("OrderEntry", "EFP Offset"));
			}
			limitField.setPriceAndValue(priceFormat, tickSize, limit);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "update minimum price variation");
		}
	}

	private void loadLifetime(MultiLegOrder order) {
		TimeInForce timeInForce = order.getTimeInForce();
		lifetimeField.setLifetime(timeInForce);
		lifetimeField.setDateMillis(order.getExpireDate());
		lifetimeField.setMinQty(order.getMinimumQuantity());
	}

	/**
	 * GTD also copies the expiration date, and FAK copies the minimum quantity only when it is
	 * above zero. Other lifetimes leave the order's previous expiration and minimum quantity as
	 * they were.
	 */
	private void storeLifetime(MultiLegOrder order) {
		TimeInForce timeInForce = lifetimeField.getLifetime();
		order.setTimeInForce(timeInForce);
		if (timeInForce == TimeInForce.GTD) {
			order.setExpiration(lifetimeField.getDateMillis());
		} else if (timeInForce == TimeInForce.FAK) {
			int minimumQuantity = lifetimeField.getMinQtyField().getValue();
			if (minimumQuantity > 0) {
				order.setMinimumQuantity(minimumQuantity);
			}
		}
	}

	/**
	 * Falls back to the controller's current account state when no account is selected or the
	 * selector does not exist yet.
	 */
	@Override
	public AccountDescription getModel() {
		AccountDescription account = accountSelector != null ? accountSelector.getSelectedAccount() : null;
		if (account == null) {
			account = OrderEntryController.getInstance().getCurrentAccountState();
		}
		return account;
	}

	// Checks that the legs' trading sessions are compatible with the combo session.
	private boolean validateSessions() {
		boolean hasElectronicLeg = false;
		boolean hasPitLeg = false;
		boolean hasUndefinedLeg = false;
		for (int i = 0; i < entry.getLegCount(); i++) {
			Contract security = entry.getLegSecurity(i);
			if (security != null) {
				byte sessionKind = security.getInstrument() != null ? security.getInstrument().getPrecision() : 0;
				// Kind 1 counts as a pit leg and kind 2 as an electronic leg, matching the variant
				// bytes in updateSessionAvailability; kind 0, or no instrument, sets neither.
				if (sessionKind == 1) {
					hasPitLeg = true;
				} else if (sessionKind == 2) {
					hasElectronicLeg = true;
				} else if (sessionKind == 0) {
					boolean anySession = true;
				}
			}
		}
		// Only an ELECTRONIC combo with a pit leg, or a PIT_TRADED combo with an electronic leg,
		// fails. A failure shows a modal error on the main frame and returns false, which stops
		// performAction.
		TradeType sessionType = sessionField.getSessionType();
		if (sessionType == TradeType.ELECTRONIC && hasPitLeg) {
			HashMap args = new HashMap<>(1);
			args.put("separator", "\n");
			String text = Messages.getMessage("OrderEntry", "order ticket: pit-traded leg session vs electronic combo session",
					args);
			MessageWindow dialog = new MessageWindow(text, MessageWindow.ERROR);
			dialog.show(CVSApplication.getInstance().getMainFrame(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
			dialog.dispose();
			return false;
		}
		if (sessionType == TradeType.PIT_TRADED && hasElectronicLeg) {
			HashMap args = new HashMap<>(1);
			args.put("separator", "\n");
			String text = Messages.getMessage("OrderEntry", "order ticket: electronic leg session vs pit-traded combo session",
					args);
			MessageWindow dialog = new MessageWindow(text, MessageWindow.ERROR);
			dialog.show(CVSApplication.getInstance().getMainFrame(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
			dialog.dispose();
			return false;
		}
		return true;
	}

	/**
	 * Applies the current security's pit and electronic variants from applyMode. For plain
	 * sessions a missing pit variant locks the field to ELECTRONIC, and a missing electronic
	 * variant locks it to PIT_TRADED. EFP or ENLT support for the selected account, or for any
	 * live account, re-enables the field. The order-type editor then follows the final session.
	 */
	private void updateSessionAvailability() {
		Contract security = entry.getCurrentLegSecurity();
		ContractFactory lookup = ContractFactory.getInstance();
		Contract pitSecurity = lookup.applyMode(security, (byte) 1);
		Contract electronicSecurity = lookup.applyMode(security, (byte) 2);
		if (!entry.hasAccount(OrderFeature.EFP) && !entry.hasAccount(OrderFeature.EFR) && !entry.hasAccount(OrderFeature.ENLT)) {
			if (pitSecurity == null) {
				sessionField.setSessionType(TradeType.ELECTRONIC);
				sessionField.setEnabled(false);
			} else if (electronicSecurity == null) {
				sessionField.setSessionType(TradeType.PIT_TRADED);
				sessionField.setEnabled(false);
			}
		}
		AccountDescription account = accountSelector.getSelectedAccount();
		if (account != null && (OrderEntryAPI.getInstance().supportsEfp(account, security) || OrderEntryAPI.getInstance().supportsEnlt(account, security))) {
			sessionField.setEnabled(true);
			// When the account supports EFP or ENLT and the order carries one of the features, the
			// session and its counterparty, contra account and contract number are reloaded from
			// the order.
			if (entry.hasAccount(OrderFeature.EFP) || entry.hasAccount(OrderFeature.EFR) || entry.hasAccount(OrderFeature.ENLT)) {
				if (entry.hasAccount(OrderFeature.EFP)) {
					sessionField.setSessionType(TradeType.EFP);
				} else if (entry.hasAccount(OrderFeature.EFR)) {
					sessionField.setSessionType(TradeType.EFR);
				} else if (entry.hasAccount(OrderFeature.ENLT)) {
					sessionField.setSessionType(TradeType.ENLT);
				}
				String brokerId = entry.getReference();
				AccountDescription current = getModel();
				AccountSettings settings = current != null ? current.getSettings() : null;
				Firm broker = FirmCache.getInstance().findFirm(settings, brokerId);
				sessionField.setCounterparty(broker);
				sessionField.setContraAccount(entry.getContraAccount());
				sessionField.setContractNumber(entry.getRouteCode());
			}
		} else {
			ObjectListView accounts = OrderEntryAPI.getInstance().getAccounts(TradingMode.LIVE);
			if (accounts != null) {
				boolean efpAvailable = false;
				boolean enltAvailable = false;
				// Stops scanning live accounts as soon as both EFP and ENLT support have been
				// found.
				for (AccountDescription candidate : (Iterable<AccountDescription>) accounts) {
					if (OrderEntryAPI.getInstance().supportsEfp(candidate, security)) {
						efpAvailable = true;
					}
					if (OrderEntryAPI.getInstance().supportsEnlt(candidate, security)) {
						enltAvailable = true;
					}
					if (efpAvailable && enltAvailable) {
						break;
					}
				}
				if (efpAvailable || enltAvailable) {
					sessionField.setEnabled(true);
				}
			}
		}
		orderTypeField.setExecType(sessionField.getSessionType());
	}

	private boolean isShowSpecialInstructions() {
		return (Boolean) OrderEntrySettings.getInstance().getValue("order preview - show special instructions");
	}

	private boolean isShowBidAsk() {
		return (Boolean) OrderEntrySettings.getInstance().getValue("order preview - show bid/ask");
	}

	private boolean isShowOrderTicketButton() {
		if (!FeatureGate.hasTicketEntry()) {
			return false;
		}
		return (Boolean) OrderEntrySettings.getInstance().getValue("order preview - show order ticket button");
	}

	private boolean isUseArrowsInEditors() {
		return (Boolean) GeneralSettings.getInstance().getProperties().getProperty("Use UP / DOWN arrows in number editors").getValue();
	}

	private boolean isShowStatusBar() {
		return (Boolean) OrderEntrySettings.getInstance().getValue("order preview - show status bar");
	}

	/**
	 * The four default-focus checks compare the same setting against "Yes", "No", "Quantity" and
	 * "Price"; exactly one can be true for a given value.
	 */
	final boolean isDefaultFocusYes() {
		if (((String) OrderEntrySettings.getInstance().getValue("order preview - default focus")).equals("Yes")) {
			return true;
		}
		return false;
	}

	final boolean isDefaultFocusNo() {
		if (((String) OrderEntrySettings.getInstance().getValue("order preview - default focus")).equals("No")) {
			return true;
		}
		return false;
	}

	final boolean isDefaultFocusQuantity() {
		if (((String) OrderEntrySettings.getInstance().getValue("order preview - default focus")).equals("Quantity")) {
			return true;
		}
		return false;
	}

	final boolean isDefaultFocusPrice() {
		if (((String) OrderEntrySettings.getInstance().getValue("order preview - default focus")).equals("Price")) {
			return true;
		}
		return false;
	}

	final boolean isSubmitFromSpecialInstructions() {
		return (Boolean) OrderEntrySettings.getInstance().getValue("order preview - submitting order in special instructions field");
	}

	/**
	 * The size is the insets plus details width plus 30 plus main width, and the taller of the two
	 * panes plus status bar height and 30 when shown. For example, insets 5, details 200 by 300,
	 * main 400 by 450 and status 50 give 640 by 540.
	 */
	final void assureWindowDimension() {
		try {
			Dimension mainSize = mainPane.getPreferredSize();
			Dimension detailsSize = sideDetails.getPreferredSize();
			Dimension statusSize = statusBar.getPreferredSize();
			Insets insets = getInsets();
			int gap = 30;
			int width = insets.left + detailsSize.width + gap + mainSize.width + insets.right;
			int height = insets.top + Math.max(detailsSize.height, mainSize.height) + insets.bottom;
			if (isShowStatusBar()) {
				height += gap + statusSize.height;
			}
			setSize2(new Dimension(width, height));
			host.hide4();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ModernPreviewContent.assureWindowDimension()");
		}
	}

	final void notifyHostResized() {
		host.show4();
	}

	/**
	 * EFP, EFR and ENLT sessions force DAY lifetime, lock it, hide and clear give-up and disable
	 * contingency. Other sessions re-enable lifetime and give-up. Book and details panels switch
	 * to multiple panes only for multi-leg ENLT orders.
	 */
	private void applySession(TradeType tradeType) {
		if (tradeType != TradeType.EFP && tradeType != TradeType.EFR && tradeType != TradeType.ENLT) {
			lifetimeField.setEnabled(true);
			if (isGiveUpAvailable()) {
				giveUpEditor.setVisible(true);
				giveUpEditor.loadCounterparts();
			}
		} else {
			lifetimeField.setLifetime(TimeInForce.DAY);
			lifetimeField.setEnabled(false);
			giveUpEditor.setVisible(false);
			giveUpEditor.clearGiveUp();
			updateOrderTypeFields();
		}
		updatePriceFields(false);
		if (tradeType != TradeType.EFP && tradeType != TradeType.EFR && tradeType != TradeType.ENLT) {
			if (OrderEntryUtilities.isEnabledByDefault()) {
				contingencyEditor.setAddEnabled(true);
			}
		} else if (OrderEntryUtilities.isEnabledByDefault()) {
			contingencyEditor.setAddEnabled(false);
			contingencyEditor.clear();
		} else {
			legacyContingencyEditor.setSelectedAndRefresh(false);
		}
		PaneMode bookLayout = PaneMode.SINGLE_PANE;
		if (tradeType == TradeType.ENLT && entry != null && entry.getLegCount() > 1) {
			bookLayout = PaneMode.MULTIPLE_PANES;
		}
		bookPanel.setMode(bookLayout);
		LayoutMode detailsLayout = LayoutMode.SINGLE_PANE;
		if (tradeType == TradeType.ENLT && entry != null && entry.getLegCount() > 1) {
			detailsLayout = LayoutMode.MULTIPLE_PANES;
		}
		sideDetails.setLayoutMode(detailsLayout);
		rebuildNorthPane(tradeType);
		rebuildSouthPane(tradeType);
	}

	/**
	 * ENLT shows the account selector beside the omnibus panel, built once on first use. Other
	 * sessions use a stretching selector followed by the advanced toggle, but only for the combo
	 * view. The toggle is disabled for parked or care orders, and care orders also disable
	 * contingency.
	 */
	final void rebuildNorthPane(TradeType tradeType) {
		try {
			northPane.removeAll();
			if (tradeType == TradeType.ENLT) {
				if (omnibusPanel == null) {
					buildOmnibusPanel();
				}
				northPane.setLayout(new GridLayout(1, 2));
				northPane.add(accountSelector);
				northPane.add(omnibusPanel);
			} else {
				northPane.setLayout(new GridBagLayout());
				GridBagConstraints constraints = new GridBagConstraints();
				constraints.weightx = 1.0;
				constraints.fill = GridBagConstraints.HORIZONTAL;
				northPane.add(accountSelector, constraints);
				if (advancedToggle != null && accountSelector.getViewType() == ViewType.COMBO) {
					advancedToggle.setToolTipText(Messages.getMessage("OrderEntry", "Toggle On/Off Advanced Mode"));
					// The toggle icon is square, at least 45 pixels or the selector's height when
					// that is taller.
					int size = Math.max(accountSelector.getPreferredHeight(), 45);
					advancedToggle.setIconSize(size, size);
					advancedToggle.setIcon(IconLoader.getIcon("oe advanced order preview lange"));
					constraints.weightx = 0.0;
					constraints.insets = new Insets(0, 10, 0, 10);
					constraints.fill = GridBagConstraints.NONE;
					northPane.add(advancedPanel, constraints);
					boolean allowed = OrderEntryAPI.getInstance().isAdvancedAllowed(getModel());
					boolean parked = optionsLayout.isParkSelected();
					boolean manualOrder = optionsLayout.isCareSelected();
					if (parked || manualOrder) {
						allowed = false;
					}
					advancedToggle.setEnabled(allowed);
					enableContingencyEditor(!manualOrder);
				}
			}
			northPane.invalidate();
			northPane.repaint();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - rebuild the north pane");
		}
	}

	/**
	 * ENLT shows the disclaimer panel, built once. Other sessions show a contingency editor when
	 * contingent orders or hidden quantity are enabled. The info pane is added when margin or
	 * realized P/L preview is on. The legacy editor moves to the west and the info pane to the
	 * east when bid/ask is shown.
	 */
	private void rebuildSouthPane(TradeType tradeType) {
		try {
			OrderEntrySettings settings = OrderEntrySettings.getInstance();
			boolean contingentEnabled = false;
			if (FeatureGate.isContingentOrdersEnabled()) {
				boolean hiddenQuantity = (Boolean) settings.getValue("Enable Hidden Quantity Order Placement");
				contingentEnabled = ((Boolean) settings.getValue("Enable contingent orders")).booleanValue() || hiddenQuantity;
			}
			boolean showMargin = (Boolean) OrderEntrySettings.getInstance().getValue("Preview the order with additional margin");
			boolean showRealizedPL = (Boolean) OrderEntrySettings.getInstance().getValue("order preview - show realized P/L");
			boolean enlt = tradeType == TradeType.ENLT;
			southPane.removeAll();
			southPane.setLayout(new BorderLayout());
			if (enlt) {
				if (disclaimerPanel == null) {
					buildDisclaimerPanel();
				}
				southPane.add(disclaimerPanel, "Center");
			} else if (contingentEnabled) {
				if (OrderEntryUtilities.isEnabledByDefault()) {
					southPane.add(contingencyEditor, "North");
				} else if (!isShowBidAsk()) {
					southPane.add(legacyContingencyEditor, "North");
				} else {
					southPane.add(legacyContingencyEditor, "West");
				}
			}
			if (showMargin || showRealizedPL) {
				if (OrderEntryUtilities.isEnabledByDefault()) {
					southPane.add(errorPane, "South");
				} else if (!isShowBidAsk()) {
					southPane.add(errorPane, "South");
				} else {
					southPane.add(errorPane, "East");
				}
			}
			southPane.invalidate();
			southPane.repaint();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - rebuild the south pane");
		}
	}

	private void buildOmnibusPanel() {
		JLabel label = new JLabel("Name or account of TP\ufffds client if account is omnibus");
		label.setForeground(getTitleColor());
		label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		omnibusNameField = new OrderTextInput();
		omnibusPanel = new TransparentPanel();
		omnibusPanel.setBorder(new EmptyBorder(0, 5, 0, 5));
		omnibusPanel.setLayout(new BorderLayout(5, 5));
		omnibusPanel.add(label, "North");
		omnibusPanel.add(omnibusNameField, "Center");
	}

	private void buildDisclaimerPanel() {
		JLabel label = new JLabel(Messages.getMessage("OrderEntry", "Disclaimer"));
		label.setForeground(getTitleColor());
		label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		disclaimerField = new DisclaimerPanel();
		disclaimerPanel = new TransparentPanel();
		disclaimerPanel.setLayout(new BorderLayout(5, 5));
		disclaimerPanel.add(label, "North");
		disclaimerPanel.add(disclaimerField, "Center");
	}

	// Switches the limit field between limit price and EFP offset for exchange-for-related sessions.
	private void updatePriceFields(boolean resetOffset) {
		TradeType tradeType = sessionField.getSessionType();
		OrderType orderType = orderTypeField.getOrderType();
		if (tradeType != TradeType.EFP && tradeType != TradeType.EFR && tradeType != TradeType.ENLT || !OrderEntryUtilities.isHodLodOrQorMoc(orderType, getModel())) {
			if (priceFields != null && !priceFields[entry.getPriceLegIndex()].isEnabled()) {
				priceFields[entry.getPriceLegIndex()].setEnabled(OrderEntryUtilities.isLimitType(orderType));
			}
			if (!OrderEntryUtilities.isStopWithLimitType(orderType)) {
				limitField.setValue(Double.NaN);
			}
			limitField.setEnabled(OrderEntryUtilities.isStopWithLimitType(orderType));
			if (limitLabel.getText().equals(Messages.getMessage("OrderEntry", "EFP Offset"))) {
				char priceFormat = OrderEntryUtil.getTicketPfi(entry);
				if (PriceConverter.isDecimal()) {
					priceFormat = PriceConverter.getPriceFormatChar(entry.getCurrentLegSecurity());
				}
				limitLabel.setText(Messages.getMessage("OrderEntry", "Limit") + "( " + PriceConverter.getPricePattern(priceFormat) + " )");
			}
		} else {
			if (priceFields != null && priceFields[entry.getPriceLegIndex()].isEnabled()) {
				priceFields[entry.getPriceLegIndex()].setEnabled(false);
			}
			if (!limitLabel.getText().equals(Messages.getMessage("OrderEntry", "EFP Offset"))) {
				limitLabel.setText(Messages.getMessage("OrderEntry", "EFP Offset"));
			}
			if (!limitField.isEnabled()) {
				limitField.setValue(0.0);
				limitField.setEnabled(true);
				limitLabel.setText(Messages.getMessage("OrderEntry", "EFP Offset"));
			} else if (resetOffset) {
				limitField.setValue(0.0);
			}
		}
		if (claimedOrder) {
			disableClaimedOrderFields();
		}
	}

	/**
	 * Advanced mode swaps the quote bar for the combo view and the plain side labels for side
	 * combos. It loads entry as the tree root and hides park/care. Turning it off shows park/care
	 * again, and both directions resize the window.
	 */
	private void toggleAdvancedView() {
		try {
			boolean advanced = advancedToggle.isToggled();
			Component orderControl = comboOrderPanel.getView();
			quoteBar.setVisible(!advanced);
			quoteBarPanel.setVisible(!advanced);
			orderControl.setVisible(advanced);
			quoteBar.updateText(entry);
			for (int i = 0; i < entry.getLegCount(); i++) {
				sideLabels[i].setVisible(!advanced);
				sideCombos[i].setVisible(advanced);
				sideComboLabels[i].setVisible(advanced);
				sidePanels[i].setVisible(advanced);
			}
			if (advancedToggle.isToggled()) {
				comboOrderPanel.setRoot(entry);
				if (optionsLayout != null) {
					optionsLayout.setVisible(false);
				}
			} else if (optionsLayout != null && !optionsLayout.isVisible()) {
				optionsLayout.setVisible(true);
			}
			contentPanel.setBorder(advancedBorderOn && advancedToggle.isToggled() ? highlightBorder : defaultBorder);
			assureWindowDimension();
			notifyHostResized();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - advanced view toggled");
		}
	}

	final void enableAdvancedViewIfAllowed() {
		try {
			if (advancedToggle != null && OrderEntryAPI.getInstance().isAdvancedAllowed(getModel())) {
				advancedToggle.setEnabled(true);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - enable advanced view if allowed");
		}
	}

	/**
	 * Turns advanced mode off through toggleAdvancedView first, so the layout is restored before
	 * the toggle is disabled.
	 */
	final void disableAdvancedView() {
		try {
			if (advancedToggle != null) {
				if (advancedToggle.isToggled()) {
					advancedToggle.setToggled(false);
					toggleAdvancedView();
				}
				advancedToggle.setEnabled(false);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - disable advanced view if present");
		}
	}

	final void enableContingencyEditor(boolean enabled) {
		try {
			if (enabled) {
				if (OrderEntryUtilities.isEnabledByDefault()) {
					contingencyEditor.setAddEnabled(true);
				} else {
					legacyContingencyEditor.setSelectedAndRefresh(true);
				}
			} else if (OrderEntryUtilities.isEnabledByDefault()) {
				contingencyEditor.setAddEnabled(false);
				contingencyEditor.clear();
			} else {
				legacyContingencyEditor.setSelectedAndRefresh(false);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - actionEnableDisableContingencyEditor");
		}
	}

	/**
	 * True only when give-up is allowed for the current leg and account, there are give-ups or the
	 * editor defaults on, and the session is not EFP, EFR or ENLT.
	 */
	final boolean isGiveUpAvailable() {
		AccountDescription account = getModel();
		if (OrderEntryAPI.getInstance().isGiveUpAllowed(entry.getCurrentLegSecurity(), account) && (GiveUpManager.getInstance().hasGiveUps() || giveUpEditor.isDefaultOn()) && sessionField != null
				&& sessionField.getSessionType() != TradeType.EFP && sessionField.getSessionType() != TradeType.EFR && sessionField.getSessionType() != TradeType.ENLT) {
			return true;
		}
		return false;
	}

	// Copies the EFP/EFR/ENLT specific session fields to the order, or clears them for other sessions.
	private void applyTradeTypeAttributes(MultiLegOrder order) {
		TradeType tradeType = sessionField.getSessionType();
		if (tradeType != TradeType.EFP && tradeType != TradeType.EFR && tradeType != TradeType.ENLT) {
			if (!claimedOrder) {
				order.removeFeature(OrderFeature.EFP);
				order.removeFeature(OrderFeature.EFR);
				order.removeFeature(OrderFeature.ENLT);
				order.setReference(null);
				order.setContraAccount(null);
				order.setRouteCode(null);
				order.setNote(null);
				order.setAccountControl(null);
				order.setStrategyCombination(null);
			}
		} else {
			boolean applyContraAccount = false;
			boolean applyBroker = false;
			boolean applyContraTrader = false;
			boolean applyOmnibus = false;
			boolean applyDisclaimers = false;
			if (tradeType == TradeType.EFP) {
				order.removeFeature(OrderFeature.EFR);
				order.removeFeature(OrderFeature.ENLT);
				order.addFeature(OrderFeature.EFP);
				applyContraTrader = true;
				applyBroker = true;
				applyContraAccount = true;
			} else if (tradeType == TradeType.EFR) {
				order.removeFeature(OrderFeature.EFP);
				order.removeFeature(OrderFeature.ENLT);
				order.addFeature(OrderFeature.EFR);
				applyContraTrader = true;
				applyBroker = true;
				applyContraAccount = true;
			} else if (tradeType == TradeType.ENLT) {
				order.removeFeature(OrderFeature.EFP);
				order.removeFeature(OrderFeature.EFR);
				order.addFeature(OrderFeature.ENLT);
				applyDisclaimers = true;
				applyOmnibus = true;
				applyBroker = true;
				applyContraAccount = true;
				if (claimedOrder) {
					applyBroker = false;
					applyContraAccount = false;
				}
			}
			if (applyBroker) {
				Firm broker = sessionField.getCounterparty();
				if (broker != null) {
					order.setReference(broker.getId());
				}
			}
			if (applyContraAccount) {
				String contraAccount = sessionField.getContraAccount();
				// A contra account or contract number made only of spaces is stored as null.
				if (contraAccount != null && contraAccount.trim().length() == 0) {
					contraAccount = null;
				}
				order.setContraAccount(contraAccount);
			}
			if (applyContraTrader) {
				String contraTrader = sessionField.getContractNumber();
				if (contraTrader != null && contraTrader.trim().length() == 0) {
					contraTrader = null;
				}
				order.setRouteCode(contraTrader);
			}
			if (applyOmnibus) {
				order.setNote(omnibusNameField == null ? null : omnibusNameField.getValue());
			}
			if (applyDisclaimers) {
				AccountControlType ownership = disclaimerField == null ? null : disclaimerField.getAccountType();
				// Disclaimer answers not matched by these branches leave the order's account
				// control and strategy combination unchanged.
				if (ownership == AccountControlType.ACCOUNT_DIFFERENT_OWNERS) {
					order.setAccountControl(AccountControl.ACCOUNT_DIFFERENT_OWNER);
				} else if (ownership == AccountControlType.ACCOUNT_UNDER_SEPARATE_CONTROL) {
					order.setAccountControl(AccountControl.ACCOUNT_SEPARATE_CONTROL);
				}
				StrategyType strategy = disclaimerField == null ? null : disclaimerField.getStrategyType();
				if (strategy == StrategyType.A_STRATEGY_COMBINATION) {
					order.setStrategyCombination(StrategyCombination.A_STRATEGY_COMBINATION);
				} else if (strategy == StrategyType.NOT_A_STRATEGY_COMBINATION) {
					order.setStrategyCombination(StrategyCombination.NOT_A_STRATEGY_COMBINATION);
				}
			}
		}
	}

	/**
	 * These three checks pair the session type with a QOR account class; each is false when the
	 * session or selected account is null.
	 */
	final boolean isEfpQor() {
		TradeType tradeType = sessionField.getSessionType();
		AccountDescription account = accountSelector.getSelectedAccount();
		if (tradeType != null && account != null) {
			if (tradeType == TradeType.EFP && account.getAccountClass() == FeedSource.QOR) {
				return true;
			}
			return false;
		}
		return false;
	}

	final boolean isEfrQor() {
		TradeType tradeType = sessionField.getSessionType();
		AccountDescription account = accountSelector.getSelectedAccount();
		if (tradeType != null && account != null) {
			if (tradeType == TradeType.EFR && account.getAccountClass() == FeedSource.QOR) {
				return true;
			}
			return false;
		}
		return false;
	}

	final boolean isEnltQor() {
		TradeType tradeType = sessionField.getSessionType();
		AccountDescription account = accountSelector.getSelectedAccount();
		if (tradeType != null && account != null) {
			if (tradeType == TradeType.ENLT && account.getAccountClass() == FeedSource.QOR) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Sets only the order's limit price; no field is updated.
	 */
	@Override
	public void submitAt(double price) {
		if (entry != null) {
			entry.setLimitPrice(price);
		}
	}

	@Override
	public void submit() {
		performAction("Submit");
	}

	/**
	 * The width fits the lifetime date text plus twice its right inset, one 20-pixel button when
	 * arrows are used or two otherwise, and "xxl" more for decimal formats above 4 digits. For
	 * example, 60 + 4 + 20 = 84 with arrows. A failure returns 0.
	 */
	private int calculateEditorWidth() {
		int width = 0;
		try {
			FontMetrics fontMetrics = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
			int precisionWidth = 0;
			if (PriceConverter.isDecimal() && Character.getNumericValue(PriceConverter.getPriceFormatChar(entry.getCurrentLegSecurity())) > 4) {
				precisionWidth = fontMetrics.stringWidth("xxl");
			}
			int textWidth = fontMetrics.stringWidth(lifetimeField.getDateField().getDisplayText());
			int insetsWidth = lifetimeField.getDateField().getTextEditor().getInsets().right * 2;
			int buttonWidth = 20;
			if (isUseArrowsInEditors()) {
				width = textWidth + insetsWidth + buttonWidth + precisionWidth;
			} else {
				width = textWidth + insetsWidth + buttonWidth * 2 + precisionWidth;
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "calculateEditorWidth()");
		}
		return width;
	}

	private StringActionListener getActionListener() {
		return this;
	}

	private void setTitle(String title) {
		host.setStatus(title);
	}

	final void setHostBusy(boolean busy) {
		host.setPreviewVisible(busy);
	}

	final Component getHostComponent() {
		return host.getComponent();
	}

	@Override
	public JComponent getView() {
		return this;
	}

	@Override
	public ObjectListView getStyle() {
		return attachedComponents.getView();
	}

	/**
	 * Rebuilds the list under its own lock, always in paper, EFP, EFR order, so getStyle views see
	 * a consistent set.
	 */
	final void refreshAttachedComponents() {
		synchronized (attachedComponents) {
			attachedComponents.clear();
			if (paperTradingBadge != null) {
				attachedComponents.add(paperTradingBadge);
			}
			if (efpBadge != null) {
				attachedComponents.add(efpBadge);
			}
			if (efrBadge != null) {
				attachedComponents.add(efrBadge);
			}
		}
	}

	/**
	 * On the event thread it disables leg prices, quantities, strikes and put/call, hides
	 * park/care and locks the order type and session. Contra fields stay editable only for
	 * EFP/EFR. Off the event thread the same work is queued with invokeLater.
	 */
	final void disableClaimedOrderFields() {
		try {
			if (SwingUtils.isEventThread()) {
				for (int i = 0; i < entry.getLegCount(); i++) {
					quantityFields[i].setEnabled(false);
					if (priceFields[i] != null) {
						priceFields[i].setEnabled(false);
					}
					if (strikeFields[i] != null) {
						strikeFields[i].setEnabled(false);
					}
					if (putToggles[i] != null) {
						putToggles[i].setEnabled(false);
					}
					if (callToggles[i] != null) {
						callToggles[i].setEnabled(false);
					}
				}
				optionsLayout.setVisible(false);
				orderTypeField.setEnabled(false);
				sessionField.setEditable(false);
				if (sessionField.getSessionType() == TradeType.ENLT) {
					sessionField.setContraEnabled(false);
				} else if (sessionField.getSessionType() == TradeType.EFP || sessionField.getSessionType() == TradeType.EFR) {
					sessionField.setContraEnabled(true);
				}
			} else {
				SwingUtils.invokeLater(new ClaimedOrderFieldsDisabler(this));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "PreviewDefaultContent -  disable some fields for EFP/EFR/ENLT claimed order");
		}
	}

	/**
	 * Sends the price leg's value to the details panel with unknown bid and ask, and per-leg
	 * prices for multi-leg ENLT orders; updateDetails performs the same steps.
	 */
	final void initDetails() {
		try {
			double price = priceFields[entry.getPriceLegIndex()].getValue();
			double bid = Double.NaN;
			double ask = Double.NaN;
			sideDetails.setPrices(price, bid, ask);
			if (entry.hasAccount(OrderFeature.ENLT) && entry.getLegCount() > 1) {
				for (int i = 0; i < entry.getLegCount(); i++) {
					double legPrice = priceFields[i].getValue();
					sideDetails.setLegPrices(i, legPrice, bid, ask);
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - init details");
		}
	}

	final void updateDetails() {
		try {
			double price = priceFields[entry.getPriceLegIndex()].getValue();
			double bid = Double.NaN;
			double ask = Double.NaN;
			sideDetails.setPrices(price, bid, ask);
			if (entry.hasAccount(OrderFeature.ENLT) && entry.getLegCount() > 1) {
				for (int i = 0; i < entry.getLegCount(); i++) {
					double legPrice = priceFields[i].getValue();
					sideDetails.setLegPrices(i, legPrice, bid, ask);
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - update details");
		}
	}

	/**
	 * Does nothing without a security. Writable accounts keep a supported EFP, EFR or ENLT
	 * session, and otherwise switch to EFP, or to ENLT when only that is supported.
	 */
	private void updateSessionForAccount(AccountDescription account, Contract security) {
		if (security == null) {
			return;
		}
		try {
			sessionField.setOrder(account);
			if (account != null && !account.isReadOnly()) {
				boolean efpSupported = OrderEntryAPI.getInstance().supportsEfp(account, security);
				boolean enltSupported = OrderEntryAPI.getInstance().supportsEnlt(account, security);
				if (!(enltSupported && sessionField.getSessionType() == TradeType.ENLT
						|| efpSupported && (sessionField.getSessionType() == TradeType.EFP || sessionField.getSessionType() == TradeType.EFR))) {
					if (efpSupported) {
						sessionField.setSessionType(TradeType.EFP);
					} else if (enltSupported) {
						sessionField.setSessionType(TradeType.ENLT);
					}
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OP - update the session field based on the selected account");
		}
	}

	private boolean canShowAccountsList(MultiLegOrder order, OrderEvent event) {
		try {
			// Routed orders never show the list. Approve, cancel, confirm and dismissed events
			// hide it, as do conditional payloads, contra-order rows and the listed source
			// markers. Failures hide it too.
			if (order != null && order.isRouted()) {
				return false;
			}
			// The multiple-accounts setting is the starting answer. Source checks are plain
			// substring matches, so a source such as "duplicateOrder" also hides the list.
			boolean show = OrderEntrySettings.getInstance().isPlaceOrderOnMultipleAccounts();
			if (event != null) {
				if (!event.isApproved() && !event.isCancelled() && !event.isConfirmed() && !event.isDismissed()) {
					if (event.getPayload() instanceof ConditionalOrder) {
						show = false;
					} else if (event.getPayload() instanceof ContraOrderRow) {
						show = false;
					} else {
						String source = event.getSource();
						if (source != null && (source.contains("algo") || source.contains("duplicate") || source.contains("resubmit")
								|| source.contains("addToPosition") || source.contains("WS") || source.contains("RTD"))) {
							show = false;
						}
					}
				} else {
					show = false;
				}
			}
			return show;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ModernPreviewContent.canShowAccountsListOption()");
			return false;
		}
	}
}
