/*
 * Builds a popup dialog for creating or editing a market-making strategy. The constructor lays out
 * the contract pickers, price-source combos, bid and ask formula fields, quantity and deviation
 * fields, a run-mode group and six ON/OFF radio pairs. It then fills them from an existing
 * StrategyParams or from defaults. Radio clicks run through onCommand, which enables or disables
 * each side's widgets. The Ok and Save & Start commands validate, build a StrategyDescriptor and
 * wrap it in a StrategyParams kept in strategyResult, which callers read after the window closes.
 * Picking contracts re-subscribes quotes through actions posted to the default context; incoming
 * quotes fill the price displays and preview the two formulas.
 */
package CVS.strategy.config;

import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.cache.InstrumentRights;
import CVS.cache.MarketMakingRights;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.editors.NumberTextField;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.PriceCodec;
import CVS.contract.PriceField;
import CVS.i18n.Messages;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryController;
import CVS.order.cxlr.AccountPreviewPane;
import CVS.orderentry2.AccountDescription;
import CVS.marketmaking.schedule.EngineState;
import CVS.marketmaking.schedule.PriceKind;
import CVS.marketmaking.schedule.QuoteMode;
import CVS.marketmaking.schedule.SideFlags;
import CVS.marketmaking.schedule.SizeType;
import CVS.marketmaking.schedule.Strategy;
import CVS.marketmaking.schedule.StrategyDescriptor;
import CVS.marketmaking.schedule.StrategyService;
import CVS.marketmaking.schedule.StrategyParams;
import CVS.marketmaking.schedule.StrategyType;
import CVS.marketmaking.schedule.StrategyTypeManager;
import CVS.marketmaking.schedule.TradingSchedule;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;
import CVS.util.MathUtil;
import CVS.util.SwingUtils2;
import CVS.G.expression.Expression2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

public class StrategyConfigWindow extends PopupContent {

	/**
	 * Set only by the Ok command after a successful save. Cancel and handleClose clear it. Save &
	 * Start sets startRequested instead and leaves this flag untouched.
	 */
	private boolean confirmed;
	/**
	 * Set by Save & Start once validateAndSave returns true; callers read it through
	 * isStartRequested.
	 */
	private boolean startRequested;
	/**
	 * Built by createNewStrategy or updateStrategy. It stays null until a save passes validation,
	 * and also when building the object throws, because those errors are reported and swallowed.
	 */
	private StrategyParams strategyResult;
	/**
	 * Chooses between the edit and create paths. In edit mode the type combo is disabled, provider
	 * and account come from fixed labels instead of the account pane, and no strategy id is taken
	 * from the store.
	 */
	private boolean editing;
	/**
	 * Holds every widget that buildContent creates. It is constructed before buildContent so that
	 * method can assign its fields.
	 */
	SchedulePaneControls controls;
	private StrategyService strategyRegistry;
	private StrategyTypeManager strategyTypes;
	/**
	 * Only for a new strategy: the id taken from the strategy store's next() and shown in
	 * headerBox. Cancel and handleClose hand it back with unconsume and then set it to null, so it
	 * is released at most once.
	 */
	private String previousTypeName;
	/**
	 * Type name entered in StrategyTypeDialog during saveStrategyType. It is set to "" when a
	 * modified type is not saved under a name. When it is non-null, createNewStrategy uses it in
	 * place of the combo selection.
	 */
	private String newTypeName;

	/**
	 * In edit mode this shows params.getCurrency(), and updateStrategy reads the text back as the
	 * provider.
	 */
	private AutoSizeLabel providerField;

	/**
	 * Created only by setDefaultValues, which runs on the create path. On the edit path both stay
	 * null, which is why destroy checks them before detaching.
	 */
	private PlaceholderLabel bidFormulaWatcher, askFormulaWatcher;

	/**
	 * Maps each contract (a quote's underlying) to its QuoteModel. Holding one entry per contract
	 * keeps addQuoteListeners from attaching the quote listener twice; removeQuoteListeners
	 * removes entries.
	 */
	private Hashtable quotesByContract;
	/**
	 * Contracts currently subscribed for quotes, rebuilt by updatePriceFields in the order quoted,
	 * X, Y, Z, W. Registration and unregistration are posted with a copy of this list, not the
	 * list itself.
	 */
	private ObjectList quoteSubscriptions;

	/**
	 * May be null. It is read only for its status in buildContent and for its filled sizes in
	 * lockFieldsWhenPaused.
	 */
	private Strategy strategy;
	/**
	 * Decimal count of the volatility value, refreshed by updateVolatilityDecimals. adjustValue
	 * derives its wheel step from it.
	 */
	private int volatilityDecimals;
	private StrategyConfigPanel configLayout;
	/**
	 * The handler objects are created in the constructor before buildContent, which registers them
	 * on the widgets. destroy removes them and then sets the fields to null.
	 */
	private ActionHandler actionHandler;
	private ContractChangeHandler contractListener;
	private FocusHandler focusHandler;
	private WheelSpinListener wheelHandler;
	private KeyHandler keyHandler;


	/**
	 * Constructs a dialog used for configuring the parameters of a trading strategy
	 * @param strategy the strategy to edit, or null
	 * @param editing true when an existing strategy is edited, false when a new one is created
	 */
	public StrategyConfigWindow(Strategy strategy, boolean editing) {
		super();
		this.editing = editing;
		this.strategy = strategy;

		// Localized base title; edit mode prefixes it with "Edit ".
		String title = Messages.getMessage("OrderEntry", "Strategy Definition");

		if (editing) {
			title = "Edit " + title;
		}

		setTitle(title);

		// The strategy service supplies both the type manager used by the type combo and the store
		// that hands out new strategy ids.
		this.strategyRegistry = StrategyService.getInstance();
		this.strategyTypes = strategyRegistry.getStrategyLogic();
		
		// All handlers must exist before buildContent runs, because it registers them; a null
		// handler would be registered otherwise. ancestorHandler is declared near the end of the
		// class.
		this.actionHandler = new ActionHandler(this);
		this.contractListener = new ContractChangeHandler(this);
		this.focusHandler = new FocusHandler(this);
		this.wheelHandler = new WheelSpinListener(this);
		this.keyHandler = new KeyHandler(this);
		this.ancestorHandler = new AncestorFocusListener(this);

		// The id is taken before buildContent because createTypeCombo writes previousTypeName into
		// headerBox.
		if (!editing) {
			this.previousTypeName = strategyRegistry.getStrategyStore().next();
		}

		this.controls = new SchedulePaneControls();
		// quoteListener is added to every QuoteModel that addQuoteListeners stores and removed
		// again by removeQuoteListeners.
		this.quoteListener = new ModelEventAdapter(this);
		this.quotesByContract = new Hashtable();
		this.quoteSubscriptions = new ObjectList();
		this.volatilityDecimals = 0;

		// With a null strategy, buildContent receives null params and takes the default-value path
		// even when editing is true.
		if (strategy != null) {
			buildContent(strategy.getDescriptor(), editing);
		} else {
			buildContent((StrategyParams)null, editing);
		}
	}

	/**
	 * Disposes the dialog and all its components
	 */
	@Override
	public void destroy() {
		// Teardown runs only when canClose() returns false; otherwise the method returns without
		// releasing anything.
		if (canClose()) {
			return;
		}

		// The unregister action is posted with a copy of the subscription list, so clearing the
		// list on the next line does not empty what the pending action will unregister.
		unregisterQuotes();
		quoteSubscriptions.clear();
		controls.headerBox.dispose();

		// The ancestor listener is removed before the field is disposed, and the handler reference
		// is dropped afterwards.
		controls.footerBox.removeAncestorListener(this.ancestorHandler);
		controls.footerBox.dispose();
		this.ancestorHandler = null;

		controls.titleLabel.removeComboListener(actionHandler);
		controls.titleLabel.dispose();

		// Each contract field is destroyed and loses its contract and focus listeners.
		// contractListener is nulled only after all five fields are done.
		controls.startTimeField.destroy();
		controls.startTimeField.removeActionListener(contractListener);
		controls.startTimeField.removeFocusListener(focusHandler);

		controls.endTimeField.destroy();
		controls.endTimeField.removeActionListener(contractListener);
		controls.endTimeField.removeFocusListener(focusHandler);

		controls.minuteField.destroy();
		controls.minuteField.removeActionListener(contractListener);
		controls.minuteField.removeFocusListener(focusHandler);

		controls.hourField.destroy();
		controls.hourField.removeActionListener(contractListener);
		controls.hourField.removeFocusListener(focusHandler);

		controls.zoneField.destroy();
		controls.zoneField.removeActionListener(contractListener);
		controls.zoneField.removeFocusListener(focusHandler);
		
		contractListener = null;

		// The four price-source combos share actionHandler with the type combo, so actionHandler
		// is nulled only after all of them are released.
		controls.startLabel.removeComboListener(actionHandler);
		controls.startLabel.dispose();
		controls.minuteLabel.removeComboListener(actionHandler);
		controls.minuteLabel.dispose();
		controls.zoneLabel.removeComboListener(actionHandler);
		controls.zoneLabel.dispose();
		controls.hourLabel.removeComboListener(actionHandler);
		controls.hourLabel.dispose();
		
		actionHandler = null;

		// actionText is built only when the window is not editing with existing params, so it is
		// destroyed only on the create path.
		if (!editing) {
			controls.actionText.destroy();
		}

		// The placeholder watchers exist only after setDefaultValues, so they are detached only
		// when present.
		if (bidFormulaWatcher != null) {
			bidFormulaWatcher.detach();
		}
		controls.bidFormula.dispose();

		if (askFormulaWatcher != null) {
			askFormulaWatcher.detach();
		}
		controls.askFormula.dispose();

		// Wheel, focus and key listeners added to the numeric fields in buildContent are removed
		// before those fields are disposed.
		controls.bidQty.removeMouseWheelListener(wheelHandler);
		controls.askQty.removeMouseWheelListener(wheelHandler);
		controls.bidMaxTradeQty.removeMouseWheelListener(wheelHandler);
		controls.askMaxTradeQty.removeMouseWheelListener(wheelHandler);
		controls.formTable.removeMouseWheelListener(wheelHandler);
		controls.formTable.removeFocusListener(focusHandler);
		controls.formTable.removeKeyListener(keyHandler);
		controls.bidMaxDeviation.removeMouseWheelListener(wheelHandler);
		controls.askMaxDeviation.removeMouseWheelListener(wheelHandler);
		controls.timeSpinner.dispose();
		controls.secondSpinner.dispose();
		controls.hourSpinner.dispose();
		controls.zoneSpinner.dispose();
		controls.extraSpinner.dispose();
		controls.frameSpinner.dispose();
		controls.bidQty.dispose();
		controls.askQty.dispose();
		controls.bidMaxTradeQty.dispose();
		controls.askMaxTradeQty.dispose();
		controls.formTable.dispose();
		controls.bidMaxDeviation.dispose();
		controls.askMaxDeviation.dispose();

		// The radio buttons were registered with getActionListener() in buildContent; the same
		// listener is removed here before each button is disposed.
		controls.disableToggle.removeActionListener(getActionListener());
		controls.disableToggle.dispose();
		controls.enableToggle.removeActionListener(getActionListener());
		controls.enableToggle.dispose();
		controls.autoToggle.removeActionListener(getActionListener());
		controls.autoToggle.dispose();

		controls.schedulePane.destroy();

		controls.cancelToggle.removeActionListener(getActionListener());
		controls.saveToggle.removeActionListener(getActionListener());
		controls.cancelToggle.dispose();
		controls.saveToggle.dispose();
		controls.optionTwo.removeActionListener(getActionListener());
		controls.optionOne.removeActionListener(getActionListener());
		controls.optionTwo.dispose();
		controls.optionOne.dispose();
		controls.checkTwo.removeActionListener(getActionListener());
		controls.checkOne.removeActionListener(getActionListener());
		controls.checkTwo.dispose();
		controls.checkOne.dispose();
		controls.flagTwo.removeActionListener(getActionListener());
		controls.flagOne.removeActionListener(getActionListener());
		controls.flagTwo.dispose();
		controls.flagOne.dispose();
		controls.radioTwo.removeActionListener(getActionListener());
		controls.radioOne.removeActionListener(getActionListener());
		controls.radioTwo.dispose();
		controls.radioOne.dispose();
		controls.stateTwo.removeActionListener(getActionListener());
		controls.stateOne.removeActionListener(getActionListener());
		controls.stateTwo.dispose();
		controls.stateOne.dispose();
		
		// The button panel was given getActionListener() in createButtonPanel; that listener is
		// removed before the panel is destroyed.
		controls.rootContainer.removeListener(getActionListener());
		controls.rootContainer.destroy();
		configLayout.release();

		wheelHandler = null;
		keyHandler = null;
		focusHandler = null;

		// The superclass is destroyed last, after every child widget has been released.
		super.destroy();
	}

	private int scaleForFont(int baseWidth, Font font) {
		// Scales a width linearly from a 12-point reference font. For example, baseWidth 250 at
		// size 14 gives round(3500 / 12) = round(291.67) = 292, and size 12 returns 250 unchanged.
		int fontSize = font.getSize();
		int normalSize = 12;

		if (fontSize == normalSize) {
			return baseWidth;
		}
		return Math.round((float) (baseWidth * fontSize) / normalSize);
	}

	private ControlPane createButtonPanel(Font font, int height) {
		// The panel's button ids "Ok", "Save & Start" and "Cancel" are the command strings that
		// onCommand compares against.
		ControlPane panel = new ControlPane(0, 10);
		panel.addListener(getActionListener());

		// A single colour tints all three icons through ImageTools.colorizeIcon.
		Color buttonColor = new Color(0, 87, 255);
		
		// Load button icons
		ImageIcon okIcon = ImageTools.colorizeIcon(IconLoader.loadIcon("ok"), buttonColor);
		ImageIcon startIcon = ImageTools.colorizeIcon(IconLoader.loadIcon("Net Change Up"), buttonColor);
		ImageIcon cancelIcon = ImageTools.colorizeIcon(IconLoader.loadIcon("cancel"), buttonColor);

		panel.addLabeledIconButton("Ok", Messages.getMessage("OrderEntry", "Save"), okIcon);
		panel.addLabeledIconButton("Save & Start", Messages.getMessage("OrderEntry", "id_save_and_start"), startIcon);
		panel.addLabeledIconButton("Cancel", Messages.getMessage("General", "Cancel"), cancelIcon);

		// Scale button width based on font size
		int buttonWidth = (int) SwingUtils2.linearScale(110.0, 270.0, font.getSize());
		panel.setControlSize("Ok", buttonWidth, height + 10);
		panel.setControlSize("Save & Start", buttonWidth, height + 10);
		panel.setControlSize("Cancel", buttonWidth, height + 10);
		
		// Different styles for different actions
		panel.setControlUI("Ok", StyledButtonUI.createConfirmation());
		panel.setControlUI("Save & Start", StyledButtonUI.createRegular());
		panel.setControlUI("Cancel", StyledButtonUI.createRegular());

		panel.setFont(font);
		return panel;
	}

	private TextComboBox createTypeCombo() {
		// The first item "" means "no type". updateFromTypeSelection ignores it, and
		// saveStrategyType prompts for a new type name when it is still selected at save time.
		TextComboBox typeCombo = new TextComboBox("");
		typeCombo.addComboListener(actionHandler);
		typeCombo.addItem("");

		// With no stored types the combo is disabled, so only the empty entry is available.
		if (strategyTypes.getTypes().size() == 0) {
			typeCombo.setEnabled(false);
		} else {
			for (StrategyType type : (Iterable<StrategyType>) strategyTypes.getTypes()) {
				typeCombo.addItem(type.getName().toString());
			}
		}

		// On the create path, headerBox (built earlier in buildContent) receives the reserved id.
		// On the edit path the combo is locked so the type cannot be switched.
		if (!editing) {
			controls.headerBox.setText(previousTypeName);
			typeCombo.setSelectedItem("");
		} else {
			typeCombo.setEnabled(false);
		}

		return typeCombo;
	}

	private void buildContent(StrategyParams params, boolean editing) {
		// The current account state preselects the account in the account pane on the create path;
		// it may be null.
		OrderEntryController controller = OrderEntryController.getInstance();

		AccountDescription account = controller.getCurrentAccountState();

		// Any exception while building is reported and swallowed, which can leave the dialog
		// partly built.
		try {
			Font regularFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

			// Row height is the plain font's line height plus 8, but never less than 20. For
			// example, a height of 15 gives 23, and a height of 10 gives 20.
			int fontHeight = Math.max(FallbackFont.getMetrics(regularFont).getHeight() + 8, 20);
			int baseWidth = scaleForFont(250, regularFont);
			// baseHeight is also used later to size the formula price displays, together with
			// baseWidth.
			int baseHeight = 15;

			configLayout = new StrategyConfigPanel(this, editing, regularFont, boldFont, baseWidth, fontHeight, baseHeight);

			// The quoted-contract field is filtered by InstrumentRights, and the four
			// related-contract fields share one MarketMakingRights filter.
			InstrumentRights contractFilter = new InstrumentRights();
			MarketMakingRights ratioFilter = new MarketMakingRights();

			controls.rootContainer = createButtonPanel(regularFont, fontHeight);

			// Strategy id and contract selection
			controls.headerBox = new EditorField(Messages.getMessage("OrderEntry", "Strategy Id"));
			controls.headerBox.setEditable(false);

			// startTimeField holds the quoted contract. endTimeField, minuteField, hourField and
			// zoneField hold the related contracts X, Y, Z and W. Each one reports changes to
			// contractListener and focus changes to focusHandler.
			controls.startTimeField = new ContractField(Messages.getMessage("OrderEntry", "Quoted Contract"));
			controls.startTimeField.setFilter(contractFilter);
			controls.startTimeField.addActionListener(contractListener);
			controls.startTimeField.addFocusListener(focusHandler);

			controls.endTimeField = new ContractField(Messages.getMessage("OrderEntry", "Related Contract X"));
			controls.endTimeField.setFilter(ratioFilter);
			controls.endTimeField.addActionListener(contractListener);
			controls.endTimeField.addFocusListener(focusHandler);

			controls.minuteField = new ContractField(Messages.getMessage("OrderEntry", "Related Contract Y"));
			controls.minuteField.setFilter(ratioFilter);
			controls.minuteField.addActionListener(contractListener);
			controls.minuteField.addFocusListener(focusHandler);

			controls.hourField = new ContractField(Messages.getMessage("OrderEntry", "Related Contract Z"));
			controls.hourField.setFilter(ratioFilter);
			controls.hourField.addActionListener(contractListener);
			controls.hourField.addFocusListener(focusHandler);

			controls.zoneField = new ContractField(Messages.getMessage("OrderEntry", "Related Contract W"));
			controls.zoneField.setFilter(ratioFilter);
			controls.zoneField.addActionListener(contractListener);
			controls.zoneField.addFocusListener(focusHandler);

			// Built after headerBox because createTypeCombo writes the reserved id into it.
			controls.titleLabel = createTypeCombo();

			// Set heights for all components
			controls.headerBox.setHeight(fontHeight);
			controls.titleLabel.setFixedHeight(fontHeight);
			controls.startTimeField.setComponentHeight(fontHeight);
			controls.endTimeField.setComponentHeight(fontHeight);
			controls.minuteField.setComponentHeight(fontHeight);
			controls.hourField.setComponentHeight(fontHeight);
			controls.zoneField.setComponentHeight(fontHeight);

			// Strategy name and the price each related contract is based on
			controls.footerBox = new EditorField(Messages.getMessage("OrderEntry", "Strategy Name"));
			controls.footerBox.addAncestorListener(ancestorHandler);

			// startLabel, minuteLabel, hourLabel and zoneLabel choose the price taken from X, Y, Z
			// and W. X and Y default to BID; Z and W default to ASK.
			controls.startLabel = new TextComboBox("basedOnXCombo");
			controls.startLabel.addItem(PriceKind.BID);
			controls.startLabel.addItem(PriceKind.ASK);
			controls.startLabel.addItem(PriceKind.LAST);
			controls.startLabel.setSelectedItem(PriceKind.BID);
			controls.startLabel.addComboListener(actionHandler);
			
			controls.minuteLabel = new TextComboBox("basedOnYCombo");
			controls.minuteLabel.addItem(PriceKind.BID);
			controls.minuteLabel.addItem(PriceKind.ASK);
			controls.minuteLabel.addItem(PriceKind.LAST);
			controls.minuteLabel.setSelectedItem(PriceKind.BID);
			controls.minuteLabel.addComboListener(actionHandler);
			
			controls.hourLabel = new TextComboBox("basedOnZCombo");
			controls.hourLabel.addItem(PriceKind.BID);
			controls.hourLabel.addItem(PriceKind.ASK);
			controls.hourLabel.addItem(PriceKind.LAST);
			controls.hourLabel.setSelectedItem(PriceKind.ASK);
			controls.hourLabel.addComboListener(actionHandler);
			
			controls.zoneLabel = new TextComboBox("basedOnWCombo");
			controls.zoneLabel.addItem(PriceKind.BID);
			controls.zoneLabel.addItem(PriceKind.ASK);
			controls.zoneLabel.addItem(PriceKind.LAST);
			controls.zoneLabel.setSelectedItem(PriceKind.ASK);
			controls.zoneLabel.addComboListener(actionHandler);

			controls.footerBox.setHeight(fontHeight);
			controls.startLabel.setFixedHeight(fontHeight);
			controls.minuteLabel.setFixedHeight(fontHeight);
			controls.hourLabel.setFixedHeight(fontHeight);
			controls.zoneLabel.setFixedHeight(fontHeight);

			// Provider and account: fixed labels when editing, account selection otherwise
			providerField = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Provider"));
			controls.statusLabel = new AutoSizeLabel("");

			// Both conditions are needed: editing with null params falls through to the account
			// pane.
			if (editing && params != null) {
				providerField.setText(params.getCurrency());
				controls.statusLabel.setText(params.getLabel());
				controls.statusLabel.setToolTipText(params.getLabel());
			} else {
				controls.actionText = new AccountPreviewPane("", account != null ? account.getDescriptor() : null, 16, AccountType.REGULAR);
				controls.actionText.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
				controls.actionText.setBackground(Color.WHITE);
			}

			// Read-only price fields
			controls.timeSpinner = new PriceField(Messages.getMessage("OrderEntry", "Based on X Price Field"));
			controls.timeSpinner.setHeight(fontHeight);
			controls.timeSpinner.setHorizontalAlignment(SwingConstants.LEFT);
			controls.timeSpinner.setEditable(false);
			
			controls.secondSpinner = new PriceField(Messages.getMessage("OrderEntry", "Based on Y Price Field"));
			controls.secondSpinner.setHeight(fontHeight);
			controls.secondSpinner.setHorizontalAlignment(SwingConstants.LEFT);
			controls.secondSpinner.setEditable(false);
			
			controls.hourSpinner = new PriceField(Messages.getMessage("OrderEntry", "Based on Z Price Field"));
			controls.hourSpinner.setHeight(fontHeight);
			controls.hourSpinner.setHorizontalAlignment(SwingConstants.LEFT);
			controls.hourSpinner.setEditable(false);
			
			controls.zoneSpinner = new PriceField(Messages.getMessage("OrderEntry", "Based on W Price Field"));
			controls.zoneSpinner.setHeight(fontHeight);
			controls.zoneSpinner.setHorizontalAlignment(SwingConstants.LEFT);
			controls.zoneSpinner.setEditable(false);
			
			controls.extraSpinner = new PriceField(Messages.getMessage("OrderEntry", "Formula Price Field"));
			controls.extraSpinner.setHeight(fontHeight);
			controls.extraSpinner.setHorizontalAlignment(SwingConstants.LEFT);
			controls.extraSpinner.setFont(regularFont);
			controls.extraSpinner.setEditable(false);
			
			controls.frameSpinner = new PriceField(Messages.getMessage("OrderEntry", "Formula Price Field"));
			controls.frameSpinner.setHeight(fontHeight);
			controls.frameSpinner.setHorizontalAlignment(SwingConstants.LEFT);
			controls.frameSpinner.setFont(regularFont);
			controls.frameSpinner.setEditable(false);
			
			controls.footerBox.setWidth(baseWidth);
			controls.headerBox.setWidth(baseWidth);
			
			controls.titleLabel.applyWidth(baseWidth);
			
			controls.startTimeField.setFixedWidth(baseWidth);
			controls.endTimeField.setFixedWidth(baseWidth);
			controls.minuteField.setFixedWidth(baseWidth);
			controls.hourField.setFixedWidth(baseWidth);
			controls.zoneField.setFixedWidth(baseWidth);

			// Run mode
			controls.disableToggle = new RadioButton("run continuous", Messages.getMessage("Properties", "id_continuous"));
			controls.enableToggle = new RadioButton("run autosuspend", Messages.getMessage("Properties", "Auto Suspend/Resume with Market"));
			controls.autoToggle = new RadioButton("run scheduled", Messages.getMessage("Properties", "id_scheduled"));

			// Quote settings
			controls.saveToggle = new RadioButton("bid ON", Messages.getMessage("Properties", "ON"));
			controls.cancelToggle = new RadioButton("bid OFF", Messages.getMessage("Properties", "OFF"));
			controls.optionOne = new RadioButton("ask ON", Messages.getMessage("Properties", "ON"));
			controls.optionTwo = new RadioButton("ask OFF", Messages.getMessage("Properties", "OFF"));
			controls.checkOne = new RadioButton("bid max qty ON", "");
			controls.checkOne.setWidth(20);
			controls.checkTwo = new RadioButton("bid max qty OFF", Messages.getMessage("Properties", "OFF"));
			controls.flagOne = new RadioButton("ask max qty ON", "");
			controls.flagOne.setWidth(20);
			controls.flagTwo = new RadioButton("ask max qty OFF", Messages.getMessage("Properties", "OFF"));
			controls.radioOne = new RadioButton("bid max dev ON", "");
			controls.radioOne.setWidth(20);
			controls.radioTwo = new RadioButton("bid max dev OFF", Messages.getMessage("Properties", "OFF"));
			controls.stateOne = new RadioButton("ask max dev ON", "");
			controls.stateOne.setWidth(20);
			controls.stateTwo = new RadioButton("ask max dev OFF", Messages.getMessage("Properties", "OFF"));

			// Defaults are continuous mode with every ON radio selected, so both sides and all
			// limits start enabled.
			controls.disableToggle.setSelected(true);
			controls.saveToggle.setSelected(true);
			controls.optionOne.setSelected(true);
			controls.checkOne.setSelected(true);
			controls.flagOne.setSelected(true);
			controls.radioOne.setSelected(true);
			controls.stateOne.setSelected(true);

			// Each ButtonGroup makes its radios mutually exclusive. Selecting one button later
			// deselects the others in the same group.
			ButtonGroup fillModeGroup = new ButtonGroup();
			fillModeGroup.add(controls.disableToggle);
			fillModeGroup.add(controls.enableToggle);
			fillModeGroup.add(controls.autoToggle);

			ButtonGroup bidGroup = new ButtonGroup();
			bidGroup.add(controls.saveToggle);
			bidGroup.add(controls.cancelToggle);

			ButtonGroup askGroup = new ButtonGroup();
			askGroup.add(controls.optionOne);
			askGroup.add(controls.optionTwo);

			ButtonGroup bidMaxQtyGroup = new ButtonGroup();
			bidMaxQtyGroup.add(controls.checkOne);
			bidMaxQtyGroup.add(controls.checkTwo);

			ButtonGroup askMaxQtyGroup = new ButtonGroup();
			askMaxQtyGroup.add(controls.flagOne);
			askMaxQtyGroup.add(controls.flagTwo);

			ButtonGroup bidDeviationGroup = new ButtonGroup();
			bidDeviationGroup.add(controls.radioOne);
			bidDeviationGroup.add(controls.radioTwo);

			ButtonGroup askDeviationGroup = new ButtonGroup();
			askDeviationGroup.add(controls.stateOne);
			askDeviationGroup.add(controls.stateTwo);

			// The schedule pane is shown only in scheduled mode, through
			// configLayout.setSecondaryVisible.
			controls.schedulePane = new SchedulePane(regularFont, boldFont, baseWidth, fontHeight, baseHeight);

			// Formulas and quantity fields
			controls.bidFormula = new EditorField(Messages.getMessage("OrderEntry", "id_bid_formula"));
			controls.askFormula = new EditorField(Messages.getMessage("OrderEntry", "id_ask_formula"));
			controls.bidQty = new IntegerField2(Messages.getMessage("OrderEntry", "Bid Order Qty"), Alignment2.LEFT);
			controls.askQty = new IntegerField2(Messages.getMessage("OrderEntry", "Ask Order Qty"), Alignment2.LEFT);
			controls.bidMaxTradeQty = new IntegerField2(Messages.getMessage("OrderEntry", "Bid Max Trade Qty"), Alignment2.LEFT);
			controls.askMaxTradeQty = new IntegerField2(Messages.getMessage("OrderEntry", "Ask Max Trade Qty"), Alignment2.LEFT);
			controls.formTable = new NumberTextField(Messages.getMessage("OrderEntry", "Volatility"), Alignment2.LEFT);
			controls.bidMaxDeviation = new IntegerField2(Messages.getMessage("OrderEntry", "Market Bid Max Deviation"), Alignment2.LEFT);
			controls.askMaxDeviation = new IntegerField2(Messages.getMessage("OrderEntry", "Market Ask Max Deviation"), Alignment2.LEFT);

			// The wheel handler lets the numeric fields be stepped through adjustValue. formTable
			// also gets focus and key handlers.
			controls.bidQty.addMouseWheelListener(wheelHandler);
			controls.askQty.addMouseWheelListener(wheelHandler);
			controls.bidMaxTradeQty.addMouseWheelListener(wheelHandler);
			controls.askMaxTradeQty.addMouseWheelListener(wheelHandler);
			controls.formTable.addMouseWheelListener(wheelHandler);
			controls.formTable.addFocusListener(focusHandler);
			controls.formTable.addKeyListener(keyHandler);
			controls.bidMaxDeviation.addMouseWheelListener(wheelHandler);
			controls.askMaxDeviation.addMouseWheelListener(wheelHandler);

			controls.bidFormula.setFont(regularFont);
			controls.bidFormula.setHeight(fontHeight);
			controls.askFormula.setFont(regularFont);
			controls.askFormula.setHeight(fontHeight);
			controls.bidQty.setFont(regularFont);
			controls.bidQty.setHeight(fontHeight);
			controls.askQty.setFont(regularFont);
			controls.askQty.setHeight(fontHeight);
			controls.bidMaxTradeQty.setFont(regularFont);
			controls.bidMaxTradeQty.setHeight(fontHeight);
			controls.askMaxTradeQty.setFont(regularFont);
			controls.askMaxTradeQty.setHeight(fontHeight);
			controls.formTable.setFont(regularFont);
			controls.formTable.setHeight(fontHeight);
			controls.bidMaxDeviation.setFont(regularFont);
			controls.bidMaxDeviation.setHeight(fontHeight);
			controls.askMaxDeviation.setFont(regularFont);
			controls.askMaxDeviation.setHeight(fontHeight);
			controls.extraSpinner.setHeight(fontHeight);
			controls.frameSpinner.setHeight(fontHeight);

			// Layout runs only after every control exists. The secondary (schedule) area starts
			// hidden and is revealed only when autoToggle is selected.
			configLayout.layoutComponents(controls);
			configLayout.setSecondaryVisible(false);

			controls.enableToggle.setBackground(Color.WHITE);
			controls.disableToggle.setBackground(Color.WHITE);
			controls.autoToggle.setBackground(Color.WHITE);
			controls.saveToggle.setBackground(Color.WHITE);
			controls.cancelToggle.setBackground(Color.WHITE);
			controls.optionOne.setBackground(Color.WHITE);
			controls.optionTwo.setBackground(Color.WHITE);
			controls.checkTwo.setBackground(Color.WHITE);
			controls.checkOne.setBackground(Color.WHITE);
			controls.flagTwo.setBackground(Color.WHITE);
			controls.flagOne.setBackground(Color.WHITE);
			controls.radioTwo.setBackground(Color.WHITE);
			controls.radioOne.setBackground(Color.WHITE);
			controls.stateTwo.setBackground(Color.WHITE);
			controls.stateOne.setBackground(Color.WHITE);
			controls.rootContainer.setBackground(Color.WHITE);
			setBackground(Color.WHITE);

			// When editing, populateFields loads the values, and updatePriceFields then formats
			// the price fields and subscribes quotes for the loaded contracts. New strategies get
			// defaults instead.
			if (editing && params != null) {
				populateFields(params);
				updatePriceFields("Edit");
			} else {
				setDefaultValues();
			}
			
			// Both formula price displays start at (baseWidth - baseHeight) / 2 in integer
			// division. For example, 250 and 15 give 235 / 2 = 117.
			controls.extraSpinner.displayValue((baseWidth - baseHeight) / 2);
			controls.frameSpinner.displayValue((baseWidth - baseHeight) / 2);

			// Initialize UI state
			if (editing && params != null && params.getSizing().getLimits().getBids()) {
				controls.enableToggle.setSelected(true);
			}

			// A stored schedule selects autoToggle after that. Because all three run modes share a
			// group, this replaces an auto-suspend selection. The onCommand call shows the
			// schedule area.
			if (params != null && params.getSizing().getSessions().isEnabled()) {
				controls.autoToggle.setSelected(true);
				onCommand(controls.autoToggle.getCommand());
			}

			// Stored OFF flags select the OFF radio, and onCommand disables the matching max-qty
			// field.
			if (params != null) {
				StrategyDescriptor descriptor = params.getSizing();

				if (!descriptor.isBidOn()) {
					controls.checkTwo.setSelected(true);
					onCommand(controls.checkTwo.getCommand());
				}
	
				if (!descriptor.isAskOn()) {
					controls.flagTwo.setSelected(true);
					onCommand(controls.flagTwo.getCommand());
				}
			}
		
			// The delayed flags drive the max-deviation pairs the same way.
			if (params != null) {
				StrategyDescriptor descriptor = params.getSizing();
				
				if (!descriptor.isBidDelayed()) {
					controls.radioTwo.setSelected(true);
					onCommand(controls.radioTwo.getCommand());
				}

				if (!descriptor.isAskDelayed()) {
					controls.stateTwo.setSelected(true);
					onCommand(controls.stateTwo.getCommand());
				}
			}

			// Action listeners are attached only after the initial selections. The state changes
			// above were applied by calling onCommand directly.
			controls.cancelToggle.addActionListener(getActionListener());
			controls.saveToggle.addActionListener(getActionListener());
			controls.optionTwo.addActionListener(getActionListener());
			controls.optionOne.addActionListener(getActionListener());
			controls.checkTwo.addActionListener(getActionListener());
			controls.checkOne.addActionListener(getActionListener());
			controls.flagTwo.addActionListener(getActionListener());
			controls.flagOne.addActionListener(getActionListener());
			controls.radioTwo.addActionListener(getActionListener());
			controls.radioOne.addActionListener(getActionListener());
			controls.stateTwo.addActionListener(getActionListener());
			controls.stateOne.addActionListener(getActionListener());
			controls.disableToggle.addActionListener(getActionListener());
			controls.enableToggle.addActionListener(getActionListener());
			controls.autoToggle.addActionListener(getActionListener());

			// Null params default to quoting both sides. For BIDS_ONLY, ask OFF is applied after
			// bid ON; its handler re-selects bid ON, which is already selected.
			QuoteMode currentSide = params != null ? params.getSizing().getSide() : QuoteMode.BIDS_AND_ASKS;
			if (currentSide == QuoteMode.BIDS_ONLY) {
				controls.saveToggle.setSelected(true);
				controls.optionTwo.setSelected(true);

				onCommand(controls.saveToggle.getCommand());
				onCommand(controls.optionTwo.getCommand());
				
			} else if (currentSide == QuoteMode.ASKS_ONLY) {
				controls.optionOne.setSelected(true);
				controls.cancelToggle.setSelected(true);

				onCommand(controls.optionOne.getCommand());
				onCommand(controls.cancelToggle.getCommand());
				
			} else {
				controls.saveToggle.setSelected(true);
				controls.optionOne.setSelected(true);

				onCommand(controls.saveToggle.getCommand());
				onCommand(controls.optionOne.getCommand());
				
			}

			// A paused or suspended strategy being edited gets most fields locked. The strategy
			// null check guards the status calls.
			if (editing && strategy != null) {
				if (strategy.getStatus() == EngineState.PAUSED || strategy.getStatus() == EngineState.SUSPENDED_NO_ACCOUNT
						|| strategy.getStatus() == EngineState.SUSPENDED_NO_MARKET) {
					lockFieldsWhenPaused();
				}
			}

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - build content pane");
		}
	}

	/**
	 * Handles all UI events for the strategy configuration dialog
	 * @param command the action command
	 */
	@Override
	protected void onCommand(String command) {

		// Ok saves and closes with confirmed set. A failed validation keeps the window open.
		if (command == "Ok") { // "Save and close" event

			if (validateAndSave()) {
				confirmed = true;
				closeWindow();
			}

		} else if (command == "Cancel") { // "Close" event

			// Cancel returns the unused id to the store, but only for a new strategy that still
			// holds one.
			if (!editing && previousTypeName != null) {
				strategyRegistry.getStrategyStore().unconsume(previousTypeName);
				previousTypeName = null;
			}

			confirmed = false;
			closeWindow();

		} else if (command == "Save & Start") {

			// Save & Start performs the same save but sets startRequested instead of confirmed.
			if (validateAndSave()) {
				startRequested = true;
				closeWindow();
			}

		} else if (command == controls.saveToggle.getCommand() || command == controls.cancelToggle.getCommand() ) {
			if ( !controls.saveToggle.isSelected()) {
				controls.bidFormula.setEnabled(false);
				controls.extraSpinner.setEnabled(false);
				controls.bidQty.setEnabled(false);
				controls.checkOne.setEnabled(false);
				controls.checkTwo.setEnabled(false);
				controls.bidMaxTradeQty.setEnabled(false);
				controls.radioOne.setEnabled(false);
				controls.radioTwo.setEnabled(false);
				controls.bidMaxDeviation.setEnabled(false);
				controls.optionOne.setSelected(true);
				onCommand(controls.optionOne.getCommand());
			} else {
				// Turning bid ON re-enables only widgets that are currently disabled. The max
				// trade qty and max deviation fields come back only if their own ON radio is
				// selected.
				if ( !controls.bidFormula.isEnabled()) {
					controls.bidFormula.setEnabled(true);
				}
				if ( !controls.extraSpinner.isEnabled()) {
					controls.extraSpinner.setEnabled(true);
				}
				if ( !controls.bidQty.isEnabled()) {
					controls.bidQty.setEnabled(true);
				}
				if ( !controls.checkOne.isEnabled()) {
					controls.checkOne.setEnabled(true);
				}
				if ( !controls.checkTwo.isEnabled()) {
					controls.checkTwo.setEnabled(true);
				}
				if ( !controls.bidMaxTradeQty.isEnabled()) {
					controls.bidMaxTradeQty.setEnabled(controls.checkOne.isSelected());
				}
				if ( !controls.radioOne.isEnabled()) {
					controls.radioOne.setEnabled(true);
				}
				if ( !controls.radioTwo.isEnabled()) {
					controls.radioTwo.setEnabled(true);
				}
				if ( !controls.bidMaxDeviation.isEnabled()) {
					controls.bidMaxDeviation.setEnabled(controls.radioOne.isSelected());
				}
			}
			
		} else if (command == controls.optionOne.getCommand() || command == controls.optionTwo.getCommand() ) {
			if ( !controls.optionOne.isSelected()) {
				controls.askFormula.setEnabled(false);
				controls.frameSpinner.setEnabled(false);
				controls.askQty.setEnabled(false);
				controls.flagOne.setEnabled(false);
				controls.flagTwo.setEnabled(false);
				controls.askMaxTradeQty.setEnabled(false);
				controls.stateOne.setEnabled(false);
				controls.stateTwo.setEnabled(false);
				controls.askMaxDeviation.setEnabled(false);
				controls.saveToggle.setSelected(true);
				onCommand(controls.saveToggle.getCommand());
			} else {
				if ( !controls.askFormula.isEnabled()) {
					controls.askFormula.setEnabled(true);
				}
				if ( !controls.frameSpinner.isEnabled() ) {
					controls.frameSpinner.setEnabled(true);
				}
				if ( !controls.askQty.isEnabled()) {
					controls.askQty.setEnabled(true);
				}
				if ( !controls.flagOne.isEnabled()) {
					controls.flagOne.setEnabled(true);
				}
				if ( !controls.flagTwo.isEnabled()) {
					controls.flagTwo.setEnabled(true);
				}
				if ( !controls.askMaxTradeQty.isEnabled()) {
					controls.askMaxTradeQty.setEnabled(controls.flagOne.isSelected());
				}

				if ( !controls.stateOne.isEnabled()) {
					controls.stateOne.setEnabled(true);
				}
				if ( !controls.stateTwo.isEnabled()) {
					controls.stateTwo.setEnabled(true);
				}
				if ( !controls.askMaxDeviation.isEnabled()) {
					controls.askMaxDeviation.setEnabled(controls.stateOne.isSelected());
				}
			}
		} else if (command == controls.checkOne.getCommand() || command == controls.checkTwo.getCommand() ) {
			controls.bidMaxTradeQty.setEnabled(controls.checkOne.isEnabled() && controls.checkOne.isSelected());
		} else	if (command == controls.flagOne.getCommand() || command == controls.flagTwo.getCommand() ) {
			controls.askMaxTradeQty.setEnabled(controls.flagOne.isEnabled() && controls.flagOne.isSelected());
		} else if (command == controls.radioOne.getCommand() || command == controls.radioTwo.getCommand() ) {
			controls.bidMaxDeviation.setEnabled(controls.radioOne.isEnabled() && controls.radioOne.isSelected());
		} else	if (command == controls.stateOne.getCommand() || command == controls.stateTwo.getCommand() ) {
			controls.askMaxDeviation.setEnabled(controls.stateOne.isEnabled() && controls.stateOne.isSelected());
		} else if (command == controls.autoToggle.getCommand()) {
			configLayout.setSecondaryVisible(controls.autoToggle.isSelected());
		}
		// Every command, handled here or not, is also passed to the superclass.
		super.onCommand(command);
	}

	
	private boolean validateAndSave() {
		// Validation failures have already shown their message, so the method just returns false
		// and the window stays open.
		if (!validateInputs()) {
			return false;
		}

		// On the create path, saveStrategyType must run before createNewStrategy because it may
		// set newTypeName, which createNewStrategy prefers over the combo selection.
		StrategyDescriptor strategyParams = buildParameters();

		if (!editing) {
			saveStrategyType(strategyParams);
			createNewStrategy(strategyParams);
		} else {
			updateStrategy(strategyParams);
		}

		return true;
	}

	/**
	 * Handles the dialog closing event
	 */
	@Override
	public void handleClose() {

		// Closing the window by its frame behaves like Cancel: the reserved id is returned and
		// confirmed is cleared.
		if (!editing && previousTypeName != null) {
			strategyRegistry.getStrategyStore().unconsume(previousTypeName);
			previousTypeName = null;
		}

		confirmed = false;
		closeWindow();
	}

	/**
	 * Returns true if the strategy has been confirmed by the user
	 */
	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * Validates all input fields before saving
	 * @return boolean true if all inputs are valid, false otherwise
	 */
	private boolean validateInputs() {

		// Only one message is shown per attempt. The ask formula is checked only when the bid
		// formula passes. The name, quoted contract and account (create path only) are checked
		// next, and any formula error is reported last. Each message is a modal MessageWindow that
		// is destroyed after it closes. Any exception yields false.
		try {
			MessageWindow errorDialog = null;
			String validationResult = "";
			validationResult = checkFormula(controls.bidFormula);
			if (validationResult.equals("OK")) {
				validationResult = checkFormula(controls.askFormula);
			}

			String contractId = controls.footerBox.getText();

			// An empty strategy name stops the save.
			if (contractId.equals("") || contractId.length() == 0) {
				errorDialog = new MessageWindow(controls.footerBox.getFieldName() + " " + Messages.getMessage("OrderEntry", "is missing"), MessageWindow.infoLevel);
				errorDialog.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Strategy Config Error"), true);
				errorDialog.destroy();
				return false;
			}

			// A quoted contract is required; the related contracts are checked only through the
			// formulas.
			if (controls.startTimeField.getContract() == null) {
				errorDialog = new MessageWindow(controls.startTimeField.getContractName() + " " + Messages.getMessage("OrderEntry", "is missing"), MessageWindow.infoLevel);
				errorDialog.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Strategy Config Error"), true);
				errorDialog.destroy();
				return false;
			}

			// Only the create path has an account pane to check.
			if (!editing) {
				if (controls.actionText.getSelectedAccount() == null) {
					errorDialog = new MessageWindow(Messages.getMessage("OrderEntry", "Account") + " " + Messages.getMessage("OrderEntry", "is missing"),
							MessageWindow.infoLevel);
					errorDialog.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Strategy Config Error"), true);
					errorDialog.destroy();
					return false;
				}
			}

			if (validationResult.equals("OK")) {
				return true;
			} else {
				errorDialog = new MessageWindow(validationResult, MessageWindow.infoLevel);
				errorDialog.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Strategy Config Error"), true);
				errorDialog.destroy();
				return false;
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - Check if everything is ok at submit");
			return false;
		}
	}

	/**
	 * Validates the formula syntax
	 * @param component the component containing the formula to validate
	 * @return String "OK" if valid, otherwise an error message
	 */
	private String checkFormula(EditorField component) {
		// Returns "OK" or a message naming the first problem found.
		String formulaText = component.getText();

		if (formulaText == null || formulaText.equals("") || formulaText.length() == 0) {
			return component.getFieldName() + " " + Messages.getMessage("OrderEntry", "is missing");
		}

		Contract contractX = controls.endTimeField.getContract();
		Contract contractY = controls.minuteField.getContract();
		Contract contractZ = controls.hourField.getContract();
		Contract contractW = controls.zoneField.getContract();

		char[] characters;

		// Checks run on an upper-cased copy, so "x * 2" is treated like "X * 2". The field text
		// itself keeps its case, which is why onQuoteUpdate replaces both cases.
		formulaText = formulaText.toString();
		formulaText = formulaText.toUpperCase();

		// With no related contract at all, the formula is reported as missing "X". Otherwise, the
		// first letter among X, Y, Z and W (in that order) that appears without its contract is
		// reported.
		if (contractX == null && contractY == null && contractZ == null && contractW == null) {
			return component.getFieldName() + " " + Messages.getMessage("OrderEntry", "is missing") + " " + "\"X\"";
		} else if (formulaText.contains("X") && contractX == null) {
			return controls.endTimeField.getContractName() + " " + Messages.getMessage("OrderEntry", "is missing");
		} else if (formulaText.contains("Y") && contractY == null) {
			return controls.minuteField.getContractName() + " " + Messages.getMessage("OrderEntry", "is missing");
		} else if (formulaText.contains("Z") && contractZ == null) {
			return controls.hourField.getContractName() + " " + Messages.getMessage("OrderEntry", "is missing");
		} else if (formulaText.contains("W") && contractW == null) {
			return controls.zoneField.getContractName() + " " + Messages.getMessage("OrderEntry", "is missing");
		} 

		boolean validExpression = true;
		int operandCount = 1;

		// Validate each character in the formula
		characters = formulaText.toCharArray();
		
		// Only the character set is checked here. Allowed characters are spaces, parentheses, X,
		// Y, Z, W, + - * / . ^ and digits. For example, "(X * 32.148 / 1000) + 0.05" passes, while
		// "X % 2" is rejected at '%'. The expression itself is evaluated in onQuoteUpdate.
		for (char c : characters) {
			validExpression = (c == ' ' || c == '(' || c == ')'
					|| c == 'X' || c == 'Y' || c == 'Z' || c == 'W'
					|| c == '+' || c == '*' || c == '-' || c == '/'
					|| c == '.' || c == '^' || (c >= '0' && c <= '9'));

			if (!validExpression) {
				return Messages.getMessage("OrderEntry", "Unrecognized variable") + " " + "\"" + c + "\"";
			}
		}

		return "OK";
	}

	/**
	 * Saves or updates a strategy type based on the current configuration
	 * @param strategyParams the parameters to save as a strategy type
	 */
	private void saveStrategyType(StrategyDescriptor strategyParams) {

		// A null descriptor, which buildParameters returns on failure, saves no type.
		if (strategyParams == null) {
			return;

		} else {
			try {
				String selectedType = controls.titleLabel.getSelectedItem().toString();

				// With no type selected, the user is always asked for a name. A type with the same
				// name (the last match wins) is deleted only when overwriting is approved, and
				// then the new type is created.
				if (selectedType.equals("")) {

					StrategyTypeDialog typeDialog = new StrategyTypeDialog("");
					typeDialog.show(this, true);

					if (typeDialog.isConfirmed()) {
						newTypeName = typeDialog.getTypeName();
						StrategyType existingType = null;

						for (StrategyType type : (Iterable<StrategyType>) strategyTypes.getTypes()) {
							if (type.getName().equals(newTypeName)) {
								existingType = type;
							}
						}

						if (existingType != null && typeDialog.isOverwriteApproved()) {
							strategyTypes.deleteType(existingType);
						}

						strategyTypes.createType(newTypeName, strategyParams);

					}
					typeDialog.destroy();
				} else {
					// With a type selected, the dialog appears only when the current values differ
					// from that type. If the dialog is declined, newTypeName becomes "" and the
					// new strategy carries no type name. If the values match, newTypeName stays
					// null and the combo selection is kept.
					if (!matchesStrategyType(selectedType, strategyParams)) {
						StrategyTypeDialog typeDialog = new StrategyTypeDialog(selectedType);
						typeDialog.show(this, true);

						if (typeDialog.isConfirmed()) {
							newTypeName = typeDialog.getTypeName();
							StrategyType existingType = null;

							for (StrategyType type : (Iterable<StrategyType>) strategyTypes.getTypes()) {
								if (type.getName().equals(newTypeName)) {
									existingType = type;
								}
							}

							if (existingType != null && typeDialog.isOverwriteApproved()) {
								strategyTypes.deleteType(existingType);
							}

							strategyTypes.createType(newTypeName, strategyParams);
						} else {
							newTypeName = "";
						}
						typeDialog.destroy();
					}
				}
			} catch (Throwable e) {
				// Failures while saving a type are reported but do not stop the strategy from
				// being built.
				ErrorReporter.report(e, getClass(), "Strategy Config Window - create a new strategy type if user approves");
			}
		}

	}

	/**
	 * Checks if the provided parameters match the parameters of an existing strategy type
	 * @param typeName the name of the strategy type to compare against
	 * @param parameters the parameters to compare
	 * @return boolean true if parameters match, false otherwise
	 */
	private boolean matchesStrategyType(String typeName, StrategyDescriptor parameters) {
		try {
			// The type is found by name, and the last match wins. An unknown name or a null
			// descriptor counts as a mismatch.
			StrategyDescriptor existingParams = null;

			for (StrategyType type : (Iterable<StrategyType>) strategyTypes.getTypes()) {
				if (type.getName().equals(typeName)) {
					existingParams = type.getParams();
				}
			}

			if (existingParams != null && parameters != null){
				// Compared fields are the side, both formulas, the integer limits, the ON and
				// delayed flags, and the volume, which is an exact double comparison. Limits and
				// sessions are not compared, so descriptors that differ only in run mode or
				// schedule still match. A null formula throws, which is caught and treated as a
				// mismatch.
				if (existingParams.getSide() != parameters.getSide()
						|| !existingParams.getBidFormula().equals(parameters.getBidFormula())
						|| !existingParams.getAskFormula().equals(parameters.getAskFormula())
						|| existingParams.getBidRange() != parameters.getBidRange()
						|| existingParams.getBidStep() != parameters.getBidStep()
						|| existingParams.isBidOn() != parameters.isBidOn()
						|| existingParams.getBidTicks() != parameters.getBidTicks()
						|| existingParams.isAskOn() != parameters.isAskOn()
						|| existingParams.getAskTicks() != parameters.getAskTicks()
						|| existingParams.getVolume() != parameters.getVolume()
						|| existingParams.isBidDelayed() != parameters.isBidDelayed()
						|| existingParams.getAskStep() != parameters.getAskStep()
						|| existingParams.isAskDelayed() != parameters.isAskDelayed()
						|| existingParams.getAskRange() != parameters.getAskRange())
				{
					return false;
				}
			} else
				return false;

			return true;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - check if parameters are the same with the old ones");
			return false;
		}
	}

	/**
	 * Updates the form fields with the selected strategy type parameters
	 * @param selectedItem the selected item from the strategy type combo box
	 */
	void updateFromTypeSelection(Object selectedItem) {
		// Loads a stored type's values into the form.
		StrategyDescriptor strategyParams = null;

		try {
			// The empty entry returns without changes, but only once a type exists for the loop to
			// run. With no types, nothing happens either. Otherwise the last type with the
			// selected name supplies the values.
			for (StrategyType strategyType : (Iterable<StrategyType>) strategyTypes.getTypes()) {
				String selectedValue = selectedItem.toString();

				if (selectedValue.equals("")) {
					return;
				} else if (strategyType.getName().equals(selectedValue)) {
					strategyParams = strategyType.getParams();
				}
			}

			if (strategyParams != null) {
				fillParameters(strategyParams);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - update field based on the strategy type selected");
		}
	}

	/**
	 * Fills the form fields with parameters from a strategy type
	 * @param strategyParams the parameters to load into the form
	 */
	private void fillParameters(StrategyDescriptor strategyParams) {
		try {
			// The formulas are shown in black, replacing any placeholder colour.
			controls.bidFormula.setText(strategyParams.getBidFormula());
			controls.bidFormula.setForeground(Color.BLACK);
			controls.askFormula.setText(strategyParams.getAskFormula());
			controls.askFormula.setForeground(Color.BLACK);

			// Side selection uses the same radio sequence as buildContent, so the enable state of
			// each side follows the stored side.
			QuoteMode side = strategyParams.getSide();

			if (side == QuoteMode.BIDS_ONLY) {
				controls.saveToggle.setSelected(true);
				controls.optionTwo.setSelected(true);

				onCommand(controls.saveToggle.getCommand());
				onCommand(controls.optionTwo.getCommand());
			} else if (side == QuoteMode.ASKS_ONLY) {
				controls.optionOne.setSelected(true);
				controls.cancelToggle.setSelected(true);

				onCommand(controls.optionOne.getCommand());
				onCommand(controls.cancelToggle.getCommand());

			} else {
				controls.saveToggle.setSelected(true);
				controls.optionOne.setSelected(true);

				onCommand(controls.saveToggle.getCommand());
				onCommand(controls.optionOne.getCommand());
			}

			// Each flag selects the ON or the OFF radio of its pair.
			if (strategyParams.isBidOn()) {
				controls.checkOne.setSelected(true);
				onCommand(controls.checkOne.getCommand());

			} else {
				controls.checkTwo.setSelected(true);
				onCommand(controls.checkTwo.getCommand());
			}
			if (strategyParams.isAskOn()) {
				controls.flagOne.setSelected(true);
				onCommand(controls.flagOne.getCommand());
			} else {
				controls.flagTwo.setSelected(true);
				onCommand(controls.flagTwo.getCommand());
			}
			if (strategyParams.isBidDelayed()) {
				controls.radioOne.setSelected(true);
				onCommand(controls.radioOne.getCommand());
			} else {
				controls.radioTwo.setSelected(true);
				onCommand(controls.radioTwo.getCommand());
			}
			if (strategyParams.isAskDelayed()) {
				controls.stateOne.setSelected(true);
				onCommand(controls.stateOne.getCommand());
			} else {
				controls.stateTwo.setSelected(true);
				onCommand(controls.stateTwo.getCommand());
			}

			// Field mapping mirrors buildParameters. bidQty takes bidRange, askQty takes bidStep,
			// bidMaxTradeQty takes bidTicks and askMaxTradeQty takes askTicks. formTable takes
			// volume, bidMaxDeviation takes askStep and askMaxDeviation takes askRange. A saved
			// descriptor therefore reloads into the same fields.
			controls.bidQty.setValue(strategyParams.getBidRange());
			controls.askQty.setValue(strategyParams.getBidStep());
			controls.bidMaxTradeQty.setValue(strategyParams.getBidTicks());
			controls.askMaxTradeQty.setValue(strategyParams.getAskTicks());
			controls.formTable.setValue(strategyParams.getVolume());
			// The decimal count is refreshed right after the volatility is set, so the wheel step
			// matches the loaded value.
			updateVolatilityDecimals();
			controls.bidMaxDeviation.setValue(strategyParams.getAskStep());
			controls.askMaxDeviation.setValue(strategyParams.getAskRange());
			controls.schedulePane.loadConfig(strategyParams.getSessions());
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - update parameters fields");
		}
	}

	/**
	 * Populates all form fields with values from a strategy parameters object
	 * @param params the strategy parameters to load
	 */
	private void populateFields(StrategyParams params) {
		try {
			// The id goes into headerBox and the name into footerBox.
			controls.headerBox.setText(params.getSymbol());
			controls.footerBox.setText(params.getVenue());

			// params.getAccount() is used as the type name. It is selected only while the stored
			// sizing still matches that type; otherwise the combo shows "".
			if (!isSameAsExisting(params))
				controls.titleLabel.setSelectedItem("");
			else
				controls.titleLabel.setSelectedItem(params.getAccount());

			// The five contracts load in the order quoted, X, Y, Z, W.
			controls.startTimeField.setContract(params.getBidQuote());
			controls.endTimeField.setContract(params.getAskQuote());
			controls.minuteField.setContract(params.getLastQuote());
			controls.hourField.setContract(params.getHighQuote());
			controls.zoneField.setContract(params.getLowQuote());

			// Null price sources keep the combo defaults set in buildContent.
			if (params.getEntryRule() != null) {
				controls.startLabel.setSelectedItem(params.getEntryRule());
			}
			if (params.getExitRule() != null) {
				controls.minuteLabel.setSelectedItem(params.getExitRule());
			}
			if (params.getStopRule() != null) {
				controls.hourLabel.setSelectedItem(params.getStopRule());
			}
			if (params.getTargetRule() != null) {
				controls.zoneLabel.setSelectedItem(params.getTargetRule());
			}
			// The sizing descriptor fills the remaining fields through fillParameters.
			fillParameters(params.getSizing());
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - update all fields");
		}
	}

	/**
	 * Builds a StrategyDescriptor from the current form field values
	 * @return StrategyDescriptor containing the current configuration
	 */	
	private StrategyDescriptor buildParameters() {

		// Stays null if reading any field throws. saveStrategyType then does nothing, but the
		// create and update paths still build a StrategyParams around it.
		StrategyDescriptor result = null;

		try {
			String bidFormula = controls.bidFormula.getText();
			String askFormula = controls.askFormula.getText();
			
			
			// Field-to-argument mapping, which fillParameters reverses: bidQty to bidRange, askQty
			// to bidStep, bidMaxTradeQty to bidTicks, askMaxTradeQty to askTicks, bidMaxDeviation
			// to askStep and askMaxDeviation to askRange.
			int bidRange = controls.bidQty.getValue();
			int bidStep = controls.askQty.getValue();
			boolean bidOn = controls.checkOne.isSelected();
			
			int bidTicks = controls.bidMaxTradeQty.getValue();
			boolean askOn = controls.flagOne.isSelected();
			
			int askTicks = controls.askMaxTradeQty.getValue();
			double volume = controls.formTable.getValue();
			boolean bidDelayed = controls.radioOne.isSelected();
			
			int askStep = controls.bidMaxDeviation.getValue();
			boolean askDelayed = controls.stateOne.isSelected();
			int askRange = controls.askMaxDeviation.getValue();
			
			// Both SideFlags arguments take the auto-suspend selection.
			SideFlags limits = new SideFlags(controls.enableToggle.isSelected(), controls.enableToggle.isSelected());
			// The schedule's enabled flag follows the scheduled run mode, and the schedule pane
			// writes its settings into the same object.
			TradingSchedule sessions = new TradingSchedule();
			sessions.setEnabled(controls.autoToggle.isSelected());
			controls.schedulePane.saveConfig(sessions);
			QuoteMode side;
			side = getSideMode();
			
			// create the parameters object
			result = new StrategyDescriptor( 
					side,
					bidFormula,
					askFormula,
					bidRange,
					bidStep,
					bidOn,
					bidTicks,
					askOn,
					askTicks,
					bidDelayed,
					askStep,
					askDelayed,
					askRange,				
					volume,
					limits,
					sessions
					);

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - create parameters");
		}

		return result;
	}

	/**
	 * Creates a new strategy parameter object from the current configuration
	 * @param strategyParams the strategy descriptor to use
	 */
	private void createNewStrategy(StrategyDescriptor strategyParams) {
		try {
			// The type name is the combo selection unless saveStrategyType set newTypeName; an
			// empty string from a declined dialog also overrides it.
			String strategyId = controls.headerBox.getText();
			String contractId = controls.footerBox.getText();
			String typeName = controls.titleLabel.getSelectedItem().toString();

			if (newTypeName != null) {
				typeName = newTypeName;
			}

			// The provider and account come from the selected account. validateInputs has already
			// rejected a missing selection.
			String provider = controls.actionText.getSelectedAccount().getProvider().toString();
			String account = controls.actionText.getSelectedAccount().toString();

			Contract quotedContract = controls.startTimeField.getContract();
			Contract relatedContractX = controls.endTimeField.getContract();
			Contract relatedContractY = controls.minuteField.getContract();
			Contract relatedContractZ = controls.hourField.getContract();
			Contract relatedContractW = controls.zoneField.getContract();

			PriceKind entryRule = (PriceKind) controls.startLabel.getSelectedItem();
			PriceKind exitRule = (PriceKind) controls.minuteLabel.getSelectedItem();
			PriceKind stopRule = (PriceKind) controls.hourLabel.getSelectedItem();
			PriceKind targetRule = (PriceKind) controls.zoneLabel.getSelectedItem();

			// Each related contract is passed next to its price source: X with entryRule, Y with
			// exitRule, Z with stopRule, W with targetRule.
			this.strategyResult = new StrategyParams(strategyId, contractId, typeName, provider, account, quotedContract, relatedContractX, entryRule,
					relatedContractY, exitRule, relatedContractZ, stopRule, relatedContractW, targetRule, strategyParams);

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - create new strategy");
		}
	}

	/**
	 * Updates an existing strategy with new parameters
	 * @param strategyParams the new strategy descriptor to apply
	 */
	private void updateStrategy(StrategyDescriptor strategyParams) {
		try {
			String strategyId = controls.headerBox.getText();
			String contractId = controls.footerBox.getText();
			String typeName = controls.titleLabel.getSelectedItem().toString();

			// An edited strategy keeps its type name only while its values still match that type;
			// otherwise the name is cleared.
			if (!matchesStrategyType(typeName, strategyParams)) {
				typeName = "";
			}

			// Provider and account are the fixed labels filled from the edited params in
			// buildContent.
			String provider = providerField.getText();
			String account = controls.statusLabel.getText();

			Contract quotedContract = controls.startTimeField.getContract();
			Contract relatedContractX = controls.endTimeField.getContract();
			Contract relatedContractY = controls.minuteField.getContract();
			Contract relatedContractZ = controls.hourField.getContract();
			Contract relatedContractW = controls.zoneField.getContract();

			PriceKind entryRule = (PriceKind) controls.startLabel.getSelectedItem();
			PriceKind exitRule = (PriceKind) controls.minuteLabel.getSelectedItem();
			PriceKind stopRule = (PriceKind) controls.hourLabel.getSelectedItem();
			PriceKind targetRule = (PriceKind) controls.zoneLabel.getSelectedItem();

			this.strategyResult = new StrategyParams(strategyId, contractId, typeName, provider, account, quotedContract, relatedContractX, entryRule,
					relatedContractY, exitRule, relatedContractZ, stopRule, relatedContractW, targetRule, strategyParams);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - create new strategy");
		}
	}

	/**
	 * Sets default values for all form fields
	 */
	private void setDefaultValues() {
		try {
			// Both formula fields get the same placeholder example.
			bidFormulaWatcher = new PlaceholderLabel("(X * 32.148 / 1000) + 0.05", controls.bidFormula);

			askFormulaWatcher = new PlaceholderLabel("(X * 32.148 / 1000) + 0.05", controls.askFormula);

			// The currency code passed to PriceCodec.getUnit supplies the tick size used to format
			// every price field until a contract provides its own.
			char currencyCode = ' ';
			currencyCode = 32;
			
			double tickSize = PriceCodec.getUnit(currencyCode);
			
			// Defaults are quantity 1, max trade qty 10, volatility 0.001 and max deviation 100 on
			// both sides.
			controls.bidQty.setValue(1);
			controls.askQty.setValue(1);
			controls.bidMaxTradeQty.setValue(10);
			controls.askMaxTradeQty.setValue(10);
			controls.formTable.setValue(0.001);
			// The decimal count follows the default volatility, so the wheel step matches it.
			updateVolatilityDecimals();
			controls.bidMaxDeviation.setValue(100);
			controls.askMaxDeviation.setValue(100);
			
			controls.timeSpinner.setPrice(currencyCode, tickSize);
			controls.secondSpinner.setPrice(currencyCode, tickSize);
			controls.hourSpinner.setPrice(currencyCode, tickSize);
			controls.zoneSpinner.setPrice(currencyCode, tickSize);
			controls.extraSpinner.setPrice(currencyCode, tickSize);
			controls.frameSpinner.setPrice(currencyCode, tickSize);
			
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - set default values for the parameters");
		}
	}

	/**
	 * Updates price fields based on selected contracts
	 * @param actionCommand the action command triggering the update
	 */
	void updatePriceFields(String actionCommand) {
		// For each contract that is set, the displayed value is saved, the field is switched to
		// that contract's price symbol and tick size, and the saved value is shown again in the
		// new format.
		try {
			Contract contractX = null;
			Contract contractY = null;
			Contract contractZ = null;
			Contract contractW = null;
			Contract quotedContract = null;

			// The quoted contract formats both formula price fields and sets the schedule pane's
			// time zone.
			if (controls.startTimeField.getContract() != null) {
				quotedContract = controls.startTimeField.getContract();
				
				double ExtraPriceValue = controls.extraSpinner.getValue();
				double FramePriceValue = controls.frameSpinner.getValue();

				if (quotedContract != null) {
					controls.extraSpinner.setPrice(quotedContract.getPriceSymbol(), quotedContract.getTickSize());
					controls.frameSpinner.setPrice(quotedContract.getPriceSymbol(), quotedContract.getTickSize());
					controls.schedulePane.setTimeZone(quotedContract.getTimeZone());
				}

				controls.extraSpinner.displayValue(ExtraPriceValue);
				controls.frameSpinner.displayValue(FramePriceValue);
				
			}
			if (controls.endTimeField.getContract() != null) {
				contractX = controls.endTimeField.getContract();
				
				double timePriceValue = controls.timeSpinner.getValue();

				if (contractX != null) {
					controls.timeSpinner.setPrice(contractX.getPriceSymbol(), contractX.getTickSize());
				}

				controls.timeSpinner.displayValue(timePriceValue);
			}

			if (controls.minuteField.getContract() != null) {
				contractY = controls.minuteField.getContract();
				
				double secondPriceValue = controls.secondSpinner.getValue();

				if (contractY != null) {
					controls.secondSpinner.setPrice(contractY.getPriceSymbol(), contractY.getTickSize());
				}

				controls.secondSpinner.displayValue(secondPriceValue);
			}
			
			if (controls.hourField.getContract() != null) {
				contractZ = controls.hourField.getContract();
				
				double hourPriceValue = controls.hourSpinner.getValue();

				if (contractZ != null) {
					controls.hourSpinner.setPrice(contractZ.getPriceSymbol(), contractZ.getTickSize());
				}

				controls.hourSpinner.displayValue(hourPriceValue);
			}

			if (controls.zoneField.getContract() != null) {
				contractW = controls.zoneField.getContract();
				
				double zonePriceValue = controls.zoneSpinner.getValue();

				if (contractW != null) {
					controls.zoneSpinner.setPrice(contractW.getPriceSymbol(), contractW.getTickSize());
				}

				controls.zoneSpinner.displayValue(zonePriceValue);
			}

			// Old subscriptions are unregistered before the list is cleared; the posted action
			// holds its own copy. Fields without a contract are blanked. The list is then rebuilt
			// from the current contracts and registered again.
			unregisterQuotes();
			clearEmptyPrices();
			quoteSubscriptions.clear();

			if (quotedContract != null) {
				quoteSubscriptions.add(quotedContract);
			}
			if (contractX != null) {
				quoteSubscriptions.add(contractX);
			}
			if (contractY != null) {
				quoteSubscriptions.add(contractY);
			}
			if (contractZ != null) {
				quoteSubscriptions.add(contractZ);
			}
			if (contractW != null) {
				quoteSubscriptions.add(contractW);
			}

			registerQuotes();

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - set price fields based on the contracts selected");
		}
	}

	/**
	 * Clears price fields that have no associated contracts
	 */
	private void clearEmptyPrices() {
		// NaN blanks the price display of every contract field left empty. The quoted field
		// controls both formula prices.
		if (controls.startTimeField.getContract() == null) {
			controls.extraSpinner.displayValue(Double.NaN);
			controls.frameSpinner.displayValue(Double.NaN);
		}
		if (controls.endTimeField.getContract() == null) {
			controls.timeSpinner.displayValue(Double.NaN);
		}

		if (controls.minuteField.getContract() == null) {
			controls.secondSpinner.displayValue(Double.NaN);
		}

		if (controls.hourField.getContract() == null) {
			controls.hourSpinner.displayValue(Double.NaN);
		}

		if (controls.zoneField.getContract() == null) {
			controls.zoneSpinner.displayValue(Double.NaN);
		}

	}

	/**
	 * Handles quote updates from the market data
	 * @param model the quote model that was updated
	 * @param list the list of fields that were updated
	 */
	public void onQuoteUpdate(QuoteModel model, ObjectListView list) {

		// Each value starts from what is already displayed, so contracts absent from this update
		// still feed the formulas with their last shown price.
		try {
			double timeValue = controls.timeSpinner.getValue();
			double secondValue = controls.secondSpinner.getValue();
			double hourValue = controls.hourSpinner.getValue();
			double zoneValue = controls.zoneSpinner.getValue();

			// Matching is by identity with the model's underlying. The bid field "bd" is read when
			// BID is chosen, and the ask field "ak" for any other choice, LAST included.
			if (controls.endTimeField.getContract() != null && controls.endTimeField.getContract() == model.getUnderlying()) {

				if (controls.startLabel.getSelectedItem() == PriceKind.BID) {
					timeValue = model.getValueFor("bd");
				} else {
					timeValue = model.getValueFor("ak");
				}
				// The display is rewritten only when the value changed.
				if (controls.timeSpinner.getValue() != timeValue) {
					controls.timeSpinner.displayValue(timeValue);
				}
			}

			if (controls.minuteField.getContract() != null && controls.minuteField.getContract() == model.getUnderlying()) {

				if (controls.minuteLabel.getSelectedItem() == PriceKind.BID) {
					secondValue = model.getValueFor("bd");
				} else {
					secondValue = model.getValueFor("ak");
				}
				if (controls.secondSpinner.getValue() != secondValue) {
					controls.secondSpinner.displayValue(secondValue);
				}
			}

			if (controls.hourField.getContract() != null && controls.hourField.getContract() == model.getUnderlying()) {

				if (controls.hourLabel.getSelectedItem() == PriceKind.BID) {
					hourValue = model.getValueFor("bd");
				} else {
					hourValue = model.getValueFor("ak");
				}
				if (controls.hourSpinner.getValue() != hourValue) {
					controls.hourSpinner.displayValue(hourValue);
				}
			}

			if (controls.zoneField.getContract() != null && controls.zoneField.getContract() == model.getUnderlying()) {
				if (controls.zoneLabel.getSelectedItem() == PriceKind.BID) {
					zoneValue = model.getValueFor("bd");
				} else {
					zoneValue = model.getValueFor("ak");
				}

				if (controls.zoneSpinner.getValue() != zoneValue) {
					controls.zoneSpinner.displayValue(zoneValue);
				}
			}

			// Formulas are previewed only while a quoted contract is set. A formula whose field
			// has focus, or that fails checkFormula, shows NaN instead.
			if (controls.startTimeField.getContract() != null) {
				if (!controls.bidFormula.hasFocus() && checkFormula(controls.bidFormula).equals("OK")) {

					String bidFormulaText = controls.bidFormula.getText();

					// Both letter cases are replaced because the field text keeps the user's case.
					// For example, with X at 100.0, "(X * 32.148 / 1000) + 0.05" becomes "(100.0 *
					// 32.148 / 1000) + 0.05" and evaluates to 3.2648.
					bidFormulaText = bidFormulaText.replace("x", String.valueOf(timeValue));
					bidFormulaText = bidFormulaText.replace("X", String.valueOf(timeValue));
					bidFormulaText = bidFormulaText.replace("y", String.valueOf(secondValue));
					bidFormulaText = bidFormulaText.replace("Y", String.valueOf(secondValue));
					bidFormulaText = bidFormulaText.replace("Z", String.valueOf(hourValue));
					bidFormulaText = bidFormulaText.replace("z", String.valueOf(hourValue));
					bidFormulaText = bidFormulaText.replace("W", String.valueOf(zoneValue));
					bidFormulaText = bidFormulaText.replace("w", String.valueOf(zoneValue));

					Expression2 bidExpression = new Expression2(bidFormulaText);
					double bidPrice = bidExpression.evaluate();

					if (controls.extraSpinner.getValue() != bidPrice) {
						controls.extraSpinner.displayValue(bidPrice);
					}

				} else {
					controls.extraSpinner.displayValue(Double.NaN);
				}

				// The ask preview repeats the same steps and writes into frameSpinner.
				if (!controls.askFormula.hasFocus() && checkFormula(controls.askFormula).equals("OK")) {

					String askFormulaText = controls.askFormula.getText();
					askFormulaText = askFormulaText.replace("x", String.valueOf(timeValue));
					askFormulaText = askFormulaText.replace("X", String.valueOf(timeValue));
					askFormulaText = askFormulaText.replace("y", String.valueOf(secondValue));
					askFormulaText = askFormulaText.replace("Y", String.valueOf(secondValue));
					askFormulaText = askFormulaText.replace("Z", String.valueOf(hourValue));
					askFormulaText = askFormulaText.replace("z", String.valueOf(hourValue));
					askFormulaText = askFormulaText.replace("W", String.valueOf(zoneValue));
					askFormulaText = askFormulaText.replace("w", String.valueOf(zoneValue));

					Expression2 askExpression = new Expression2(askFormulaText);
					double askPrice = askExpression.evaluate();

					if (controls.frameSpinner.getValue() != askPrice) {
						controls.frameSpinner.displayValue(askPrice);
					}
				} else {
					controls.frameSpinner.displayValue(Double.NaN);
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - set price fields based on the contracts selected");
		}
	}

	/**
	 * Registers listeners for quote updates
	 */
	private void registerQuotes() {

		// Registration is handed to the default context as an action carrying this window and a
		// copy of the subscription list: the window clears the list (releasing its view) before
		// the action runs.
		try {
			// copyRange(0, size) copies the whole subscription list. A failure to post is reported
			// rather than thrown.
			ContextRegistry.getOrCreateInstance().getDefaultContext().post(new RegisterQuotesAction(this, quoteSubscriptions.copyRange(0, quoteSubscriptions.size()).getView()));
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - register the quotes");
		}
	}

	/**
	 * Adds quote listeners for the specified contracts
	 * @param contracts the list of contracts to listen to
	 */
	void addQuoteListeners(ObjectListView contracts) {

		// An empty list does nothing.
		try {
			QuoteModel quote;
			ObjectList modelFields;

			if (contracts.size() > 0) {
				// Top-of-book quote models are fetched for the given contracts.
				BidAskMode askMode = BidAskMode.TOP_BID_ASK;

				ObjectListView level1Contracts = ServerAPI.getInstance().getQuoteHandler().fetchQuotes(contracts, askMode);

				if (level1Contracts != null) {
					for (int i = 0; i < level1Contracts.size(); i++) {
						quote = (QuoteModel) level1Contracts.get(i);

						// A model is stored and listened to only when its underlying has no entry
						// yet, so registering the same contract again adds no second listener.
						if (!quotesByContract.containsKey(quote.getUnderlying())) {
							quotesByContract.put(quote.getUnderlying(), quote);
							quote.addListener(quoteListener);
						}
					}

					// Every stored model is pushed through onQuoteUpdate with the bid and ask
					// field names, so the displays fill at once without waiting for the next tick.
					// The temporary list is released afterwards.
					modelFields = new ObjectList(2);
					modelFields.add("bd");
					modelFields.add("ak");

					for (QuoteModel modelState : (Collection<QuoteModel>) quotesByContract.values()) {
						onQuoteUpdate(modelState, modelFields.getView());
					}

					modelFields.release();
				}
			}

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - register the quotes");
		}

	}

	/**
	 * Unregisters quote listeners (as registerQuotes, on a copy of the list)
	 */	
	private void unregisterQuotes() {

		try {
			ContextRegistry.getOrCreateInstance().getDefaultContext().post(new UnregisterQuotesAction(this, quoteSubscriptions.copyRange(0, quoteSubscriptions.size()).getView()));
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - unregister the quotes");
		}

	}
	
	
	/**
	 * Removes quote listeners for the specified contracts
	 * @param contracts the list of contracts to stop listening to
	 */
	void removeQuoteListeners(ObjectListView contracts) {

		try {
			QuoteModel quote;

			// The contracts are unregistered with the quote handler first. Then each contract's
			// model is removed from the map and loses the window's listener; contracts with no
			// entry are skipped.
			if (contracts.size() > 0) {

				BidAskMode askMode = BidAskMode.TOP_BID_ASK;
				ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(contracts, askMode);

				for (int i = 0; i < contracts.size(); i++) {
					Contract contract = (Contract) contracts.get(i);
					quote = (QuoteModel) quotesByContract.remove(contract);
					if (quote != null) {
						quote.removeListener(quoteListener);
					}
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - unregister the quotes");
		}
	}

	/**
	 * Returns the strategy configuration result
	 */
	public StrategyParams getResult() {
		// Null until a save succeeds.
		return strategyResult;
	}

	/**
	 * Disables fields when strategy is paused or suspended
	 */	
	private void lockFieldsWhenPaused() {

		try {
			// The identity, contract and price-source fields, both formulas and every ON/OFF pair
			// are disabled. The quantity, deviation and volatility fields stay editable.
			controls.footerBox.setEnabled(false);
			controls.titleLabel.setEnabled(false);
			controls.startTimeField.setEnabled(false);
			controls.endTimeField.setEnabled(false);
			controls.minuteField.setEnabled(false);
			controls.hourField.setEnabled(false);
			controls.zoneField.setEnabled(false);
			controls.startLabel.setEnabled(false);
			controls.minuteLabel.setEnabled(false);
			controls.hourLabel.setEnabled(false);
			controls.zoneLabel.setEnabled(false);

			controls.bidFormula.setEnabled(false);
			controls.askFormula.setEnabled(false);

			controls.saveToggle.setEnabled(false);
			controls.cancelToggle.setEnabled(false);

			controls.optionOne.setEnabled(false);
			controls.optionTwo.setEnabled(false);
			controls.checkOne.setEnabled(false);
			controls.checkTwo.setEnabled(false);
			controls.flagOne.setEnabled(false);
			controls.flagTwo.setEnabled(false);
			controls.radioOne.setEnabled(false);
			controls.radioTwo.setEnabled(false);
			controls.stateOne.setEnabled(false);
			controls.stateTwo.setEnabled(false);

			// The max trade quantities cannot be set below the sizes the strategy has already
			// filled; strategy is non-null because buildContent checks it first.
			int bidQty = this.strategy.getCalculatedSize(SizeType.FILLED_BID_SIZE);
			int askQty = this.strategy.getCalculatedSize(SizeType.FILLED_ASK_SIZE);

			controls.bidMaxTradeQty.setMinimum(bidQty);
			controls.askMaxTradeQty.setMinimum(askQty);

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - disable fields in paused mode");
		}
	}

	/**
	 * Increases or decreases the value of the focused field under the mouse cursor
	 * @param action "Increase" or "Decrease" action
	 */
	final void adjustValue(String action) {
		
		try {
			// Each field changes only when it has focus and the pointer is over it, so one wheel
			// step changes at most the focused field.
			if (action.equals("Increase")) {
				incrementField(controls.bidQty);
				incrementField(controls.askQty);
				incrementField(controls.bidMaxTradeQty);
				incrementField(controls.askMaxTradeQty);
				incrementField(controls.bidMaxDeviation);
				incrementField(controls.askMaxDeviation);

				if (controls.formTable != null && controls.formTable.hasFocus() && isMouseOver(controls.formTable)) {
					// The step is 10 to the power of minus volatilityDecimals. For example, if
					// volatilityDecimals is 3, the loop runs twice, giving "001" and multiplier
					// 1000, so 0.001 steps to round(0.002 * 1000) / 1000 = 0.002. For 0 or 1 the
					// step is 0.1. The rounding removes floating-point noise such as
					// 0.30000000000000004.
					double multiplier = 10.0;
					double currentValue = controls.formTable.getValue();
					String stepPattern = "1";

					for (int i = 0; i < volatilityDecimals - 1; i++) {
						stepPattern = "0" + stepPattern;
						multiplier *= 10;
					}
					double increment = Double.parseDouble("0." + stepPattern);
					double newValue = Math.round((currentValue + increment) * multiplier) / multiplier;

					controls.formTable.setValue(newValue);
				}
			} else if (action.equals("Decrease")) {
				decrementField(controls.bidQty);
				decrementField(controls.askQty);
				decrementField(controls.bidMaxTradeQty);
				decrementField(controls.askMaxTradeQty);
				decrementField(controls.bidMaxDeviation);
				decrementField(controls.askMaxDeviation);

				// The decrease mirrors the increase with the same step and rounding. The
				// volatility has no lower bound here.
				if (controls.formTable != null && controls.formTable.hasFocus() && isMouseOver(controls.formTable)) {
					double multiplier = 10.0;
					double currentValue = controls.formTable.getValue();
					String stepPattern = "1";

					for (int i = 0; i < volatilityDecimals - 1; i++) {
						stepPattern = "0" + stepPattern;
						multiplier *= 10;
					}
					double decrement = Double.parseDouble("0." + stepPattern);
					double newValue = Math.round((currentValue - decrement) * multiplier) / multiplier;
					controls.formTable.setValue(newValue);
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - increase/decrease fields value");
		}
	}

	/**
	 * Increases the value of an integer field if it has focus and the mouse is over it
	 * @param field the integer field to increment
	 */
	private void incrementField(IntegerField2 field) {
		// There is no upper bound; each call adds 1.
		if (field != null && field.hasFocus() && isMouseOver(field)) {
			field.setValue(field.getValue() + 1);
		}
	}

	/**
	 * Decreases the value of an integer field if it has focus and the mouse is over it
	 * @param field the integer field to decrement
	 */
	private void decrementField(IntegerField2 field) {
		if (field != null && field.hasFocus() && isMouseOver(field)) {
			int currentValue = field.getValue();
			// Integer fields stop at zero: a value of 0 stays 0.
			if (currentValue > 0) {
				field.setValue(currentValue - 1);
			}
		}
	}

	/**
	 * Updates the number of decimal places for volatility field
	 */
	final void updateVolatilityDecimals() {
		try {

			// Text containing "e" (exponent notation) is skipped and the previous decimal count is
			// kept. Text that fails to parse is reported the same way.
			if (controls.formTable != null) {
				double value = Double.NaN;

				if (!controls.formTable.getText().contains("e")) {
					value = Double.parseDouble(controls.formTable.getText());
					volatilityDecimals = MathUtil.decimalPlaces(value);
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - update volatility number of decimals");
		}
	}

	/**
	 * Checks if the provided strategy has the same parameters as the strategy type it names
	 * @param existingType the strategy parameters to compare
	 * @return boolean true if the parameters match, false otherwise
	 */
	private boolean isSameAsExisting(StrategyParams existingType) {
		try {
			// The value from getAccount() is the type name searched for, and the last type with
			// that name wins.
			String typeName = existingType.getAccount();
			StrategyType selectedType = null;

			for (StrategyType type : (Iterable<StrategyType>) strategyTypes.getTypes()) {
				if (type.getName().toString().equals(typeName)) {
					selectedType = type;
				}
			}

			if (selectedType == null) {
				return false;
			}

			// Get the parameters
			StrategyDescriptor originalParams = selectedType.getParams();
			StrategyDescriptor modifiedParams = existingType.getSizing();

			// The same field-by-field comparison as matchesStrategyType, with the same exact
			// double check on volume. A missing type or null descriptor gives false.
			if (modifiedParams != null && originalParams != null){
				if (modifiedParams.getSide() != originalParams.getSide()
						|| !modifiedParams.getBidFormula().equals(originalParams.getBidFormula())
						|| !modifiedParams.getAskFormula().equals(originalParams.getAskFormula())
						|| modifiedParams.getBidRange() != originalParams.getBidRange()
						|| modifiedParams.getBidStep() != originalParams.getBidStep()
						|| modifiedParams.isBidOn() != originalParams.isBidOn()
						|| modifiedParams.getBidTicks() != originalParams.getBidTicks()
						|| modifiedParams.isAskOn() != originalParams.isAskOn()
						|| modifiedParams.getAskTicks() != originalParams.getAskTicks()
						|| modifiedParams.getVolume() != originalParams.getVolume()
						|| modifiedParams.isBidDelayed() != originalParams.isBidDelayed()
						|| modifiedParams.getAskStep() != originalParams.getAskStep()
						|| modifiedParams.isAskDelayed() != originalParams.isAskDelayed()
						|| modifiedParams.getAskRange() != originalParams.getAskRange())
				{
					return false;
				}
			} else 
				return false;

			return true;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - check if identical parameters");
			return false;
		}
	}

	/**
	 * Checks if the mouse cursor is over a component
	 * @param component the component to check
	 * @return boolean true if the mouse is over the component, false otherwise
	 */
	private boolean isMouseOver(Component component) {
		try {
			// The component's bounds are moved to its screen location so they can be compared with
			// the screen pointer position. A component that is not showing throws from
			// getLocationOnScreen, which is reported and answered with false.
			Point mousePosition = MouseInfo.getPointerInfo().getLocation();
			Rectangle componentBounds = component.getBounds();
			componentBounds.setLocation(component.getLocationOnScreen());

			return componentBounds.contains(mousePosition);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Strategy Config Window - check if mouse is over the component");
			return false;
		}
	}

	/**
	 * ancestorHandler is assigned in the constructor and registered on footerBox. quoteListener is
	 * added to each stored QuoteModel.
	 */
	private AncestorFocusListener ancestorHandler;
	private ModelEventAdapter quoteListener;

	/**
	 * Returns whether the strategy should be started immediately after saving
	 */
	public boolean isStartRequested() {
		return startRequested;
	}
	
	
	private QuoteMode getSideMode() {
        // Bid OFF gives ASKS_ONLY, ask OFF gives BIDS_ONLY and anything else gives both. onCommand
        // keeps both from being off together; if they ever were, the bid OFF check would decide.
        QuoteMode  side =  QuoteMode.BIDS_AND_ASKS;
		if (controls.cancelToggle.isSelected()) 
			side = QuoteMode.ASKS_ONLY;
		else if (controls.optionTwo.isSelected()) 
			side = QuoteMode.BIDS_ONLY;
        
        return side;
	}

}
