/*
 * Shows the order types a user may pick in one combo box and keeps that list in step with the
 * current account, execution type and contract. setSelection, setExecType and setContract each
 * decide whether a change can alter which types are available and, if so, call refreshOrderType,
 * which picks a fallback current type and queues a RefreshOrderTypesTask to rebuild the list on
 * the Swing thread. A pick in the combo reaches OrderTypeComboListener, which stores it in
 * orderType and notifies the StringActionListeners with the pane's name.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FieldPadding;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.orderentry2.AccountDescription;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.accounts.combo.EnumKey;
import CVS.order.OrderType;
import CVS.order.TradeType;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

public class OrderTypePane
	extends ComponentPanel {
	private String name;
	TextComboBox typeCombo;
	private Contract contract = null;
	private AccountDescription selection;
	private TradeType execType;
	/**
	 * False only while RefreshOrderTypesTask rebuilds the items, so the combo listener ignores the
	 * selection changes the rebuild causes.
	 */
	volatile boolean updating;
	/**
	 * Last chosen or set type; when null, getOrderType reads the combo's selection instead.
	 */
	volatile OrderType orderType;
	private ObjectList listeners;
	private FieldPadding layoutSpec;
	private OrderTypeComboListener comboListener;
	private boolean disposed;

	public OrderTypePane(String name) {
       this.name = name;
		Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		typeCombo = new TextComboBox("Order Type Combo");
		typeCombo.setFont(defaultFont);
		setLayout(new BorderLayout());
		add(typeCombo, BorderLayout.CENTER);

		updating = true;
		selection = null;
		execType = TradeType.ELECTRONIC;
		listeners = new ObjectList(1);
		comboListener = new OrderTypeComboListener(this);

		OrderEntryAPI api = OrderEntryAPI.getInstance();
		OrderEntryController controller = OrderEntryController.getInstance();
		TradingMode tradingMode = (controller != null) ? controller
				.getTradingMode() : TradingMode.LIVE;

		for (OrderType type : OrderType.values()) {
			// With no API instance every type is listed; otherwise support is checked with no
			// contract or account yet, in the mode read above (LIVE when no controller exists).
			if (api == null || api.isOrderTypeSupported(null, null, type, tradingMode)) {
				typeCombo.addItem(new EnumKey(type));
			}
		}
		typeCombo.addComboListener(comboListener);
	}

	private void applySelection(AccountDescription selection) {
		this.selection = selection;
	}

	private void applyExecType(TradeType type) {
		this.execType = type;
	}

	private void applyContract(Contract newContract) {
		this.contract =newContract;
	}
	@Override
	public void dispose() {
		if (disposed) {
			return;
		}

		// Set before teardown so a second dispose returns at once.
		disposed = true;
		typeCombo.removeComboListener(comboListener);
		typeCombo.dispose();
		comboListener = null;
	}


	@Override
	public boolean canClose() {
		// Reports the pane as closable only once dispose has run.
		return disposed;
	}

	final boolean isAvailable(OrderType type, AccountDescription account, TradeType execType, TradingMode tradingMode) {
		OrderEntryAPI api = OrderEntryAPI.getInstance();

		// EFP and EFR use the account-level allowed check and ENLT the cancel check; only other
		// execution types pass the contract to the support check.
		if (execType == TradeType.EFP || execType == TradeType.EFR) {
			return api.isOrderTypeAllowed(account, type, tradingMode);
		}
		else if (execType == TradeType.ENLT) {

			return api.canCancelOrderType(account, type, tradingMode);
		}
		else {
			return api.isOrderTypeSupported(contract, account, type, tradingMode);
		}
	}

	private void refreshOrderType(AccountDescription selection, TradeType execType) {
		OrderTypeSettings settings = OrderTypeSettings.getInstance();
		TradingMode tradingMode = OrderEntryController.getInstance().getTradingMode();
		// When the current type is no longer available, the first available type in the settings'
		// order replaces it, or null if none is.
		if (!isAvailable(orderType, selection, execType, tradingMode)) {
			OrderType newType = null;

			for (OrderType type : (Iterable<OrderType>) OrderTypeSettings.getInstance().getOrderTypes()) {
				if (isAvailable(type, selection, execType, tradingMode)) {
					newType = type;
					break;
				}
			}
			orderType = newType;
		}

		// The rebuild is queued with the account, execution type and mode as of this call, so
		// later changes do not alter that pending rebuild.
		SwingUtils.invokeNowOrLater(new RefreshOrderTypesTask(this, settings, selection,
				execType, tradingMode));
	}

	public void setSelection(AccountDescription selection) {
		// An account with an empty id is stored and the list is only cleared, not refilled.
		if (selection != null && selection.getId().isEmpty()) {
			applySelection(selection);
			refreshOrderTypes();
			return;
		}
		else if (this.selection == selection) {

			return;
		}
		else if (this.selection != null && selection != null) {
			// if account describes the same provider/account don't do anything
			if (selection.getProvider() == null ||
			    this.selection.getProvider() != selection.getProvider()) {
				// With a null or different provider, an equal account is ignored and an unequal
				// one falls through to a rebuild.
				if (this.selection.equals(selection)) {

					return;
				}
			}
			else {
				// Same provider instance: the new account is stored but the list is kept as it is.
				applySelection(selection);
				return;
			}
		}

		// Reached when either account is null or the accounts differ as above.
		applySelection(selection);

		refreshOrderType(selection, execType);
	}

	public void refreshOrderTypes() {
		SwingUtils.invokeNowOrLater(new ClearOrderTypesTask(this));
	}

	/**
	 * Fills the list again with the order types available for the account, contract and session
	 * set on the pane.
	 */
	public void reloadItems() {
		refreshOrderType(selection, execType);
	}

	public void setExecType(TradeType type) {

		if (this.execType.equals(type)) {
			return;
		}

		// Only a change into or out of EFP, EFR or ENLT switches which check isAvailable applies,
		// so only then is the list rebuilt.
		if (this.execType == TradeType.EFP || type == TradeType.EFP ||
				this.execType == TradeType.EFR || type == TradeType.EFR ||
				this.execType == TradeType.ENLT || type == TradeType.ENLT) {

			applyExecType(type);
			refreshOrderType(selection, type);
		}
		else {
			applyExecType(type);
		}

	}

	public void setContract(Contract newContract) {
		try {
			if( newContract == this.contract) {
				return;
			}
			else if( newContract != null &&
					 newContract.equals(this.contract)) {
				return;
			}

			// Computed before applyContract because it compares against the old contract.
			boolean update = contractDiffers(newContract);

			applyContract(newContract);
			if (update) {
				// E.g. one equity replaced by another changes no category, so no rebuild; an
				// equity replaced by a spread flips the spread flag and rebuilds.
				refreshOrderType(selection, this.execType);
			}
		}
		catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "Order Type - update contract");
		}
	}

	@Override
	public void onAction() {
		typeCombo.resizeToContents();
	}

	public void setSelectedIndex(int newSelectedIndex) {
		typeCombo.setSelectedIndex(newSelectedIndex);
	}

	public void addListener(StringActionListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(StringActionListener listener) {
		// Removes by reference, not by equals.
		this.listeners.removeIdentity(listener);
	}

	/** The listener and account setters under the names the preview panels call. */
	public void addActionListener(StringActionListener listener) { addListener(listener); }
	public void removeActionListener(StringActionListener listener) { removeListener(listener); }
	public void setAccount(AccountDescription account) { setSelection(account); }

	/**
	 * Calls actionPerformed on all listeners,
	 * passing the name of this pane.
	 */
	final void fireActionPerformed() {
		for (StringActionListener listener : (Iterable<StringActionListener>) listeners) {
			try {
			    // An exception from one listener is reported and the remaining listeners are still
			    // called.
			    listener.actionPerformed(this.name);
			}
			catch (Exception e) {
				ErrorReporter.report(e, getClass(), "OrderEntry/Order Type Pane - actionPerformed: " + this.name);
			}
		}
	}

	public void addItemListener(StartStopListener listener) {
		typeCombo.addKeyActionListener(listener);
	}

	public void removeItemListener(StartStopListener listener) {
		typeCombo.removeKeyActionListener(listener);
	}

	public void setOrderType(OrderType type) {
		TradingMode tradingMode = OrderEntryController.getInstance().getTradingMode();

		// Unavailable types are ignored, leaving both the field and the combo selection unchanged.
		if (!isAvailable(type, selection, execType, tradingMode)) {
			return;
		}

		orderType = type;
		SwingUtils.invokeNowOrLater(new SelectOrderTypeTask(this, type));
	}

	public OrderType getOrderType() {
		OrderType type = orderType;

		// Falls back to the combo's selected item when no type has been stored.
		if (type == null) {
			try {
				EnumKey key = (EnumKey) typeCombo.getSelectedItem();
				if( key != null) {
					type = (OrderType) key.getValue();
				}

			}
			catch(Throwable e) {
				ErrorReporter.report(e, getClass(), "Order Type Pane - determine order type based on selection");
			}
		}

		return type;
	}

	@Override
	public void setEnabled(boolean enabled) {
		typeCombo.setEnabled(enabled);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// update the size based on the spacing.
		if (layoutSpec != null) {
			FontMetrics metrics = FallbackFont.getMetrics(font);
			int width = metrics.charWidth('W') * layoutSpec.getColumns() +
					layoutSpec.getLeftPadding() + layoutSpec.getRightPadding();
			int height = metrics.getHeight() + layoutSpec.getTopPadding() +
					layoutSpec.getBottomPadding();

			if (typeCombo != null) {
				typeCombo.setFont(FontFactory.
								  deriveFontByStyle(font, FontStyle.STYLE_BOLD));

				typeCombo.applySize(width, height);
			}
		}
	}

	public void setSpacing(int spacing) {
		layoutSpec = new FieldPadding(spacing);
	}

	private boolean contractDiffers(Contract newContract) {
		ContractFactory factory = ContractFactory.getInstance();
		// Each flag is true when exactly one of the old and new contracts is in that category, so
		// a rebuild follows only when a rate, equity or spread classification changes.
		boolean rate = factory.isRate(contract) ^
			factory.isRate(newContract);

		boolean equity = factory.isEquity(contract) ^
			factory.isEquity(newContract);

		boolean spread = factory.isSpread(contract) ^
			factory.isSpread(newContract);

		return rate || equity || spread;
	}
}
