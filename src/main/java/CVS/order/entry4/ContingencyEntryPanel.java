/*
 * Base Swing panel for contingency order entry. It keeps one live market quote for the contract
 * being entered, shows it as "Market: ..." in a header row beside a status label, and gives
 * concrete panels shared checks and helpers. A contract change goes through setPendingContract,
 * which schedules a QuoteSubscriptionTask on the "Order Entry" timer group.
 * updateQuoteSubscription swaps the old subscription for the new one and feeds the main quote into
 * updateQuote. Subclasses supply the order model, settings XML, validation and offset, and
 * override the empty event hooks. Registered ContingencyCallback objects receive enable and resize
 * notices, and destroy clears the pending contract, unbinds the order and releases the callback
 * list.
 */
package CVS.order.entry4;

import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.ServerAPI;
import CVS.CVSApplication;
import CVS.Provisioning;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.BitFlags;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.TimerRegistry;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.contingency.ContingencyController;
import CVS.contingency.OrderType;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState2;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.BuySellOrder;
import CVS.order.entry3.OrderTypes;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.contract.FormulaInstrument;
import CVS.contract.Security;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class ContingencyEntryPanel extends ComponentPanel {

	/**
	 * Main quote of the subscribed contract. Its underlying is compared with pendingContract to
	 * skip a redundant resubscription, and it is null while nothing is subscribed.
	 */
	private QuoteModel						quote;
	/**
	 * Leg quotes of a formula contract, indexed by leg position with the first leg at 0. Every
	 * unsubscribe clears them.
	 */
	private QuoteModel[]					quoteLevels;
	/**
	 * Order set by bindOrder and package-visible; it is null again after unbindOrder.
	 */
	OrderContingency						order;
	private JLabel							marketLabel;
	private JLabel							statusLabel;
	private ComponentPanel					headerRow;
	private ObjectList						priceListeners;
	private OrderEventListener2				quoteListener;
	private CommandForwarder				valueHandler;
	private FocusForwarder					focusListener;
	private KeyForwarder					keyListener;
	private ContractChangeListener			orderListener;


	/**
	 * initComponents must run first because it creates the labels and header row styled below.
	 * Because the constructor calls it, an override runs before the subclass's own field
	 * initializers have been assigned.
	 */
	public ContingencyEntryPanel() {
		super();

		initComponents();

		final Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		marketLabel.setFont(labelFont);
		marketLabel.setForeground(Color.BLUE.darker());

		statusLabel.setFont(labelFont.deriveFont(Font.BOLD));
		statusLabel.setForeground(Color.RED);

		// The header height follows the font: a 15-pixel line gives max(18, 20) = 20 and a
		// 19-pixel line gives 22. This replaces the 25 set in initComponents.
		final int headerHeight = Math.max(getFontMetrics(labelFont).getHeight() + 3, 20);
		headerRow.setLayout(new BoxLayout(headerRow, BoxLayout.X_AXIS));
		headerRow.setHeight2(headerHeight);
		headerRow.add(Box.createHorizontalStrut(5));
		headerRow.add(marketLabel);
		headerRow.add(Box.createHorizontalGlue());
		headerRow.add(statusLabel);
		headerRow.add(Box.createHorizontalStrut(5));
	}

	@Override
	public void destroy() {

		// When canClose() returns true, nothing is torn down and super.destroy is not called.
		if(canClose()) return;

		// With pendingContract null, updateQuoteSubscription only unregisters the current quote
		// and leaves nothing subscribed.
		clearPendingContract();

		unbindOrder();

		priceListeners.release();

		super.destroy();
	}


	/**
	 * Creates every listener, forwarder and label this panel holds, handing each listener and
	 * forwarder this panel. It also reserves 12 leg quote slots.
	 */
	protected void initComponents() {

		this.orderListener = new ContractChangeListener(this);
		this.quoteListener = new OrderEventListener2(this);

		this.valueHandler = new CommandForwarder(this);
		this.focusListener = new FocusForwarder(this);
		this.keyListener = new KeyForwarder(this);

		this.quoteLevels = new QuoteModel[12];
		this.marketLabel = new JLabel();
		this.statusLabel = new JLabel();
		this.headerRow = new ComponentPanel();
		this.headerRow.setHeight2(25);

		this.priceListeners = new ObjectList();
	}

	public abstract AbstractOrder getModel();

	protected ComponentPanel createLabeledRow(String label, JComponent field) {
		return createRow(new JLabel(label), field);
	}

	/**
	 * Lays out the label and field left to right inside a 5-pixel empty border. The glue after the
	 * 3-pixel strut pushes the field to the right edge when the row is wider than its contents.
	 * The label's font is replaced with the default plain font.
	 */
	protected ComponentPanel createRow(JComponent label, JComponent field) {

		label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		ComponentPanel panel = new ComponentPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		panel.add(label);
		panel.add(Box.createHorizontalStrut(3));
		panel.add(Box.createHorizontalGlue());
		panel.add(field);

		return panel;
	}

	/**
	 * Looks up an existing quote without bid/ask depth and falls back from the "ls" value to "st",
	 * then to "ps", while each is NaN. The result is NaN when no quote is found or all three are
	 * NaN.
	 */
	protected double getLastPrice(Contract contract) {
		double lastPrice = Double.NaN;

		QuoteModel model = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.NO_BID_ASK);
		if(model != null) {
			lastPrice = model.getValueFor("ls");
			if (Double.isNaN(lastPrice)) lastPrice = model.getValueFor("st");
			if (Double.isNaN(lastPrice)) lastPrice = model.getValueFor("ps");
		}

		return lastPrice;
	}

	/**
	 * Reads "bd" from the top-of-book quote and returns NaN when no quote is found; getAskPrice
	 * does the same with "ak".
	 */
	protected double getBidPrice(Contract contract) {
		double bidPrice = Double.NaN;

		QuoteModel model = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);
		if(model != null) {
			bidPrice = model.getValueFor("bd");
		}

		return bidPrice;
	}

	protected double getAskPrice(Contract contract) {
		double askPrice = Double.NaN;

		QuoteModel model = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);
		if(model != null) {
			askPrice = model.getValueFor("ak");
		}

		return askPrice;
	}


	/**
	 * Returns the panel's persisted values as a node named by key; saveDefaultSettings passes
	 * "default".
	 */
	protected abstract XmlNode buildSettings(String key);

	/**
	 * loadDefaultSettings calls this with the loaded node, and any exception it throws is caught
	 * and reported there.
	 */
	protected abstract void applySettings(XmlNode properties);


	/**
	 * The path is the working folder, then settings, contingencies and "<lookup
	 * name>_default.xml", joined with XmlFile.SEPARATOR. The working folder is appended as
	 * returned, with no separator added after it.
	 */
	private static String getDefaultSettingsPath(OrderType orderType) {

		StringBuffer path = new StringBuffer();
		path.append(CVSApplication.getWorkingFolder());
		path.append("settings").append(XmlFile.SEPARATOR);
		path.append("contingencies").append(XmlFile.SEPARATOR);
		path.append(orderType.getLookupName());
		path.append("_default.xml");

		return path.toString();
	}

	/**
	 * Files are keyed only by the model's order type, so panels of the same type share one
	 * defaults file. Unlike loading, errors while saving are not caught here.
	 */
	public void saveDefaultSettings() {

		OrderType orderType = getModel().getOrderType();
		XmlFile xmlFile = new XmlFile(getDefaultSettingsPath(orderType));
		xmlFile.save(buildSettings("default"));
	}

	/**
	 * A null node from load leaves the panel unchanged. Any Throwable, including one thrown by
	 * applySettings, is reported rather than rethrown.
	 */
	public void loadDefaultSettings() {

		try {
			OrderType orderType = getModel().getOrderType();
			XmlFile xmlFile = new XmlFile(getDefaultSettingsPath(orderType));
			XmlNode xmlNode = xmlFile.load();

			if(xmlNode != null) applySettings(xmlNode);
		}
		catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "load default");
		}
	}

	public abstract boolean validateEntry();

	boolean allowsClose() {
		return true;
	}

	/**
	 * A null contract passes here; ContingencyOrderPanel reports it after this check. An order
	 * type not eligible for the contract shows a modal error and fails. A perpetual contract only
	 * shows a modal warning with a link to the provisioning URL and still passes.
	 */
	protected boolean checkContract(Contract contract) {

		if(contract == null) return true;

		OrderType orderType = getModel().getOrderType();
		if(!ContingencyController.isEligibleForGroup(orderType, contract)) {

			StyledTextPanel content = new StyledTextPanel();
			content.appendText(Messages.getMessage("OrderEntry", "id_contingency_not_supported_for_contract"));
			MessageWindow window = new MessageWindow(content, MessageWindow.errorLevel);
			window.showPopupTitled(this, Messages.getMessage("General", "Error"), true);
			return false;
		}

		if(contract.isPerpetual()) {

			StyledTextPanel content = new StyledTextPanel();
			content.appendText(Messages.getMessage("OrderEntry", "id_contract_for_contingency_delayed_data"));
			content.startBlock();
			content.appendText(Messages.getMessage("OrderEntry", "id_change_subscription_click"));
			content.appendHyperlink("<here>", Provisioning.getInstance().getUrl());

			MessageWindow window = new MessageWindow(content, MessageWindow.warningLevel);
			window.showPopupTitled(this, Messages.getMessage("General", "Warning"), true);
		}

		return true;
	}

	protected boolean checkFatFinger(AccountDescription account) {

		// Returns true without checking when the feature is unavailable or switched off, or when
		// the model is not a BuySellOrder.
		if(!OrderEntrySettings.getInstance().isFatFingerAvailable()) return true;

		AbstractOrder model = getModel();
		if(model instanceof BuySellOrder) {

			Object enabled = OrderEntrySettings.getInstance().getValue("Fat Finger protection");
			if(!(Boolean) enabled) return true;

			// This setting is the limit that the scaled quantity is compared against below.
			Object override = OrderEntrySettings.getInstance().getValue("Use Fat Finger protection quantity");
			int fatFingerLimit = (Integer) override;

			BuySellOrder buySellModel = (BuySellOrder) model;
			// The account is written into the model before the total quantity is read, so the
			// model keeps the checked account afterwards.
			buySellModel.setField(OrderParameter.ACCOUNT, account);
			int orderQuantity = buySellModel.getTotalQuantity();

			StringBuilder trace = new StringBuilder();
			int orderLevel = 0;
			AccountDescription exceededAccount = account;

			// for a spread legger the largest level quantity is checked
			if(this instanceof SpreadLeggerPanel) {

				// Levels are numbered from 1. orderLevel remembers the level with the largest
				// Integer quantity, and fields that are not Integer are skipped. Example: level
				// quantities 3, 8 and 5 give orderQuantity 8 and orderLevel 2.
				int numberOfLevels = (Integer) model.getField(OrderParameter.NUMBER_OF_LEVELS);

				int maxQuantity = 0;
				for(int k = 0; k < numberOfLevels; ++k) {

					int level = k + 1;
					OrderParameter parameter = OrderParameter.withIndex(OrderParameter.QUANTITY, level);

					Object field = buySellModel.getField(parameter);
					if(field instanceof Integer) {

						Integer quantity = (Integer) field;
						if(quantity > maxQuantity) {
							maxQuantity = quantity;
							orderLevel = level;
						}
					}
				}

				// If no level holds a positive quantity, the model's total is kept and orderLevel
				// stays 0.
				if(maxQuantity > 0) orderQuantity = maxQuantity;
			}

			// For an account group, the largest member quantity multiplies the order size, and
			// that member is named in the log. A plain account counts once, and member quantities
			// of 1 or less leave the multiplier at 1.
			int accountQuantity = 1;

			if(account instanceof AccountGroup2) {

				AccountGroup2 accountGroup = (AccountGroup2) account;
				for(AccountDescription accountItem : (Iterable<AccountDescription>) accountGroup.getAccountList()) {

					int quantity = accountGroup.getQuantity(accountItem);
					if(quantity > accountQuantity) {
						accountQuantity = quantity;
						exceededAccount = accountItem;
					}
				}
			}

			// The quantity factor comes from the order's contract, or from the chosen level's
			// contract when that field holds a Contract.
			float multiplier = OrderEntryUtilities.getQuantityFactor(buySellModel.getContract());

			if(orderLevel > 0) {
				Object field = buySellModel.getField(OrderParameter.withIndex(OrderParameter.CONTRACT, orderLevel));
				if(field instanceof Contract) {
					Contract levelContract = (Contract) field;
					multiplier = OrderEntryUtilities.getQuantityFactor(levelContract);
				}
			}

			// Worked example: quantity 50 with factor 10 scales to 5.0, and with a group member
			// quantity of 3 the checked value is 15.0, which exceeds a limit of 10. A factor of 1
			// or less leaves the quantity unscaled.
			float scaledQuantity = orderQuantity;
			if(multiplier > 1) scaledQuantity = orderQuantity / multiplier;

			final float exceedingQuantity = scaledQuantity * accountQuantity;
			if(exceedingQuantity > fatFingerLimit) {

				// The flag starts ready, and the warning action runs through invokeAndWait. The
				// flag's final ready value is the result, so this call does not return until the
				// action has run.
				OrderFlag flag = new OrderFlag(this);
				flag.ready = true;

				final String separator = "\n";
				trace.append("Contingency for ").append(exceededAccount).append(" has qty = ").append(exceedingQuantity);
				if(orderLevel > 0) {
					Object levelContract = buySellModel.getField(OrderParameter.withIndex(OrderParameter.CONTRACT, orderLevel));
					trace.append(" for level = ").append(orderLevel).append(" contract = ").append(levelContract);
				}
				trace.append(separator);
				trace.append(buySellModel.toString());

				// The trace names the account and the scaled quantity, plus the level and its
				// contract when a level applies, followed by the model's text. It is logged before
				// the warning action runs.
				EventReporter.report("\tFatFingerWarning - before dialog", getClass(), trace.toString());
				
				final FatFingerWarningAction action = new FatFingerWarningAction(this, this, flag);
				SwingUtils.invokeAndWait(action);
				
				return flag.ready;
			}
		}

		return true;
	}


	/**
	 * Contract the panel should be subscribed to. updateQuoteSubscription reads it once per run
	 * and compares it with the quote's underlying.
	 */
	private Contract pendingContract = null;

	/**
	 * Each call stores the contract and schedules a new QuoteSubscriptionTask with no delay on the
	 * shared "Order Entry" timer group, so every call queues its own task.
	 */
	protected void setPendingContract(Contract contract) {

		pendingContract = contract;

		var group = TimerRegistry.getInstance().getGroup("Order Entry");
		group.schedule(new QuoteSubscriptionTask(this), 0L);
	}

	protected void clearPendingContract() {
		pendingContract = null;

		var group = TimerRegistry.getInstance().getGroup("Order Entry");
		group.schedule(new QuoteSubscriptionTask(this), 0L);
	}

	/**
	 * Synchronized on this panel so that two runs cannot interleave their unsubscribe and
	 * subscribe steps. When the pending contract equals the subscribed one, it returns at once.
	 * Otherwise it unsubscribes the old contract and any formula legs, blanks the market label,
	 * then fetches quotes for the new contract and its legs.
	 */
	synchronized void updateQuoteSubscription() {

		Contract subscribedContract = (quote != null) ? quote.getUnderlying() : null;
		// Read once into a local, so a concurrent setPendingContract cannot change the contract
		// partway through this run.
		Contract pendingContract = this.pendingContract;

		if(pendingContract != null) {
			if(subscribedContract != null) {
				if(pendingContract.equals(subscribedContract)) {
					return;
				}
			}
		}

		if(subscribedContract != null) {

			// A formula contract was subscribed together with its ordered legs, so the same list
			// is unregistered.
			ObjectList subscribeList = new ObjectList();
			subscribeList.add(subscribedContract);

			if(subscribedContract instanceof FormulaInstrument) {

				FormulaInstrument formula = (FormulaInstrument) subscribedContract;
				subscribeList.addAll(formula.getOrderedLegs());
			}

			var quoteHandler = ServerAPI.getInstance().getQuoteHandler();
			quoteHandler.unregisterQuotes(subscribeList.getView(), BidAskMode.TOP_BID_ASK);

			// The listener is removed before the reference is dropped, so the old quote no longer
			// notifies this panel.
			quote.removeListener(quoteListener);
			quote = null;

			for(int k = 0; k < quoteLevels.length; ++k) {
				quoteLevels[k] = null;
			}

			// formatMarket with NaN yields a single space, which blanks the label until a new
			// quote is shown.
			final String priceText = formatMarket(' ', Double.NaN);
			marketLabel.setText(priceText);
		}

		if(pendingContract != null) {

			ObjectList subscribeList = new ObjectList();
			subscribeList.add(pendingContract);

			if(pendingContract instanceof FormulaInstrument) {

				FormulaInstrument formula = (FormulaInstrument) pendingContract;
				subscribeList.addAll(formula.getOrderedLegs());
			}

			var quoteHandler = ServerAPI.getInstance().getQuoteHandler();
			ObjectListView quoteList = quoteHandler.fetchQuotes(subscribeList.getView(), BidAskMode.TOP_BID_ASK);

			QuoteModel updatedQuote = null;

			// Each returned quote is matched by its underlying. The one for the contract itself
			// becomes the main quote, and each leg quote goes to quoteLevels by leg position.
			// Example: for the list [F, A, B], the quote of B matches at k = 2 and is stored at
			// level 1.
			for(QuoteModel item : (Iterable<QuoteModel>) quoteList) {

				if(SwingUtils2.equalsNullSafe(item.getUnderlying(), pendingContract)) {
					updatedQuote = item;
					continue;
				}

				int level = -1;

				// leg quotes are stored by leg position
				for(int k = 1; k < subscribeList.size(); ++k) {

					if(SwingUtils2.equalsNullSafe(item.getUnderlying(), subscribeList.get(k))) {
						level = k - 1;
						break;
					}
				}

				// A quote that matches neither the contract nor a leg is dropped.
				if(level >= 0) quoteLevels[level] = item;
			}

			quote = updatedQuote;

			// If no quote matched the contract, quote stays null and the label is not updated
			// here.
			if(quote != null) {
				quote.addListener(quoteListener);
				updateQuote(quote);
			}
		}
	}

	/**
	 * Returns a single space for NaN; otherwise it returns "Market: " followed by the price
	 * formatted with the given pattern character.
	 */
	protected String formatMarket(char pricePattern, double price) {

		if(Double.isNaN(price)) return " ";

		String priceText = PriceConverter.formatValue(price, pricePattern);
		return "Market: " + priceText;
	}

	/**
	 * Uses the same "ls", "st", "ps" fallback as getLastPrice. onPriceUpdated is called for any
	 * non-null quote, even when the price is NaN. In decimal mode the pattern comes from the
	 * underlying contract rather than from the quote.
	 */
	protected void updateQuote(QuoteModel newQuote) {

		double newPrice = Double.NaN;

		if(newQuote != null) {

			newPrice = newQuote.getValueFor("ls");
			if(Double.isNaN(newPrice)) newPrice = newQuote.getValueFor("st");
			if(Double.isNaN(newPrice)) newPrice = newQuote.getValueFor("ps");

			onPriceUpdated(newPrice);
		}

		char pricePattern = (newQuote != null) ? newQuote.getFormatChar() : ' ';
		if(PriceConverter.isDecimal() && (newQuote != null)) {
			pricePattern = PriceConverter.getPriceFormatChar(newQuote.getUnderlying());
		}

		final String priceText = formatMarket(pricePattern, newPrice);
		marketLabel.setText(priceText);
	}

	protected void onPriceUpdated(double newPrice) {
	}


	/**
	 * Only a COMPLETED status acts: the panel and every registered callback are disabled, and the
	 * status label shows the Filled text.
	 */
	protected void onOrderUpdate(OrderContingency order) {
		if(order.getStatus() == OrderState2.COMPLETED) {
			setEnabled(false);
			propagateEnabled(false);
			statusLabel.setText(Messages.getMessage("OrderEntry", "Filled"));
		}
	}

	public StringActionListener getValueHandler() {
		return valueHandler;
	}

	/**
	 * Empty hook for subclasses; ContingencyOrderPanel overrides this and onFocusLost.
	 */
	protected void onTextChanged(String command) {
	}

	public FocusListener getFocusListener() {
		return focusListener;
	}

	protected void onFocusGained(FocusEvent e) {
	}

	protected void onFocusLost(FocusEvent e) {
	}

	public KeyListener getKeyListener() {
		return keyListener;
	}

	/**
	 * Empty key hooks for subclasses to override.
	 */
	protected void onKeyPressed(KeyEvent e) {
	}

	protected void onKeyReleased(KeyEvent e) {
	}

	protected void onKeyTyped(KeyEvent e) {
	}

	/**
	 * Returned for a container to place; this panel never adds the header row to itself.
	 */
	public JComponent getHeaderRow() {
		return headerRow;
	}


	/**
	 * Registers the shared order listener with the global order entry API. unbindOrder removes it
	 * and clears order, and destroy calls unbindOrder.
	 */
	public void bindOrder(OrderContingency order) {
		this.order = order;
		OrderEntryAPI.getInstance().addEventListener(orderListener);
	}

	public void unbindOrder() {
		OrderEntryAPI.getInstance().removeEventListener(orderListener);
		this.order = null;
	}

	protected OrderContingency getBoundOrder() {
		return order;
	}


	protected QuoteModel getQuote() {
		return quote;
	}

	/**
	 * Blocks the calling thread: after requesting the subscription, it polls every 50 ms, up to
	 * 101 times (about 5 seconds), until the quote's underlying equals the contract. Interruptions
	 * of the sleep are ignored, and on timeout it continues anyway.
	 */
	protected Contract resolveContract(Contract contract) {
		setPendingContract(contract);

		if(contract != null) {

			// wait a little for the quote of the contract to arrive
			int steps = 0;
			while(steps <= 100) {

				if(quote != null) {
					if(contract.equals(quote.getUnderlying()))
						break;
				}

				try {
					Thread.sleep(50L);
				}
				catch(Throwable ignoredError) {
				}

				++steps;
			}
		}

		// The contract is then resolved with a fixed flag mask. When its instrument has precision
		// 0, it is resolved again with the session type code of the default trade type.
		ContractFactory factory = ContractFactory.getInstance();
		contract = factory.resolveWithFlags(contract, BitFlags.clearFlags(31L, 2L));

		Security security = (contract != null) ? contract.getInstrument() : null;
		if((security != null) && (security.getPrecision() == 0)) {

			final var sessionCode = OrderTypes.defaultTradeType();
			final var sessionType = OrderEntryUtilities.sessionTypeToCode(sessionCode);
			contract = factory.resolveWithFlags(contract, sessionType);
		}

		return contract;
	}

	protected JLabel getMarketLabel() {
		return marketLabel;
	}

	protected void setMarketText(String text) {
		marketLabel.setText(text);
	}

	protected JLabel getStatusLabel() {
		return statusLabel;
	}

	/**
	 * Returns the array itself, not a copy, so callers see later updates and their writes change
	 * this panel's state.
	 */
	protected QuoteModel[] getQuoteLevels() {
		return quoteLevels;
	}

	public void addPriceListener(ContingencyCallback listener) {
		priceListeners.add(listener);
	}

	/**
	 * Removal is by identity rather than by equals.
	 */
	public void removePriceListener(ContingencyCallback listener) {
		priceListeners.removeIdentity(listener);
	}

	/**
	 * Calls onToggle on each registered callback; onOrderUpdate uses this to disable them on a
	 * fill.
	 */
	protected void propagateEnabled(boolean enable) {
		for(ContingencyCallback callback : (Iterable<ContingencyCallback>) priceListeners) {
			callback.onToggle(enable);
		}
	}

	/**
	 * Passes the field to each registered callback's onResize.
	 */
	protected void propagateSubscription(ContractField field) {
		for(ContingencyCallback callback : (Iterable<ContingencyCallback>) priceListeners) {
			callback.onResize(field);
		}
	}

	/**
	 * ContingencyOrderPanel treats this value as the quantity divisor used by getModel.
	 */
	public abstract void setOffset(int offset);

	public void onOrderChanged(AccountDescription account) {
	}


	/**
	 * Off the event thread, it posts a ResetAction for this panel through invokeLater and returns.
	 * On the event thread, it walks up to the nearest PopupContent ancestor and calls onAction.
	 * With no such ancestor nothing happens, and errors are reported rather than thrown.
	 */
	protected void repackParent() {
		
		if(!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new ResetAction(this));
			return;
		}
		
		try {
			Container source = getParent();

			PopupContent parent = null;
	            
			while(source != null) {

				if(source instanceof PopupContent) {
					parent = (PopupContent) source;
					break;
				}
	                
				source = source.getParent();
			}

			if(parent != null) parent.onAction();
		}
		catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "Contingencies - repack");
		}
	}
}
