/*
 * Builds a popup with one block per order to fill, where the user picks a take account, a fill
 * price and, when more than one lot is allowed, a quantity. buildRows first creates each order's
 * widgets into hashtables keyed by the order, and buildLayout then places them by looking them up
 * in those tables. On Ok, a missing price keeps the popup open, and a take account equal to an
 * order's own account asks for confirmation. Afterwards callers read isConfirmed and
 * getSelections, which turns each order's widgets into a FillDetail, before destroy releases the
 * widgets.
 */
package CVS.orderentry3;

import CVS.order.entry.preview.OrderPreviewPanel;
import CVS.CVSApplication;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.ComponentsV2.watermark.Watermarks;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.order.OrderType;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.orderentry.DisplayMode;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.order.entry3.StrategyMatcher;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * <p>Dialog used to choose the take account, fill price and fill quantity
 * for each order to be filled.</p>
 */

public class FillDialog extends PopupContent
{

	/**
	 * These are per-order widget tables keyed by the CVSOrder; allocation displays exist only for
	 * strategy orders with a created display.
	 */
	private NullSafeHashtable quoteDisplays;
	private NullSafeHashtable fillPrices;
	private NullSafeHashtable quantities;
	private NullSafeHashtable rows;
	/**
	 * Package-visible so that FocusRequest can reach the combos.
	 */
	NullSafeHashtable accountSelectors;
	
	private AccountDescription defaultAccount;
	private ObjectListView entries;
	private OkCancelPane buttons;
	Overlay loadingMessage;
	private Font font;
	/**
	 * Set in buildLayout before buildAccountPanel runs, which uses it to size its labels.
	 */
	private FontMetrics fontMetrics;
	/**
	 * Stays false until Ok passes both checks; Cancel sets it to false again.
	 */
	private boolean confirmed;

	public FillDialog (ObjectListView entries,
		AccountDescription defaultAccount)
	{
		super ();
		this.entries = entries;
		this.defaultAccount = defaultAccount;
		confirmed = false;
		loadingMessage = Watermarks.createText ("Loading...");
		quoteDisplays = new NullSafeHashtable(1);
		fillPrices = new NullSafeHashtable(1);
		quantities = new NullSafeHashtable(1);
		rows = new NullSafeHashtable(1);
		accountSelectors = new NullSafeHashtable(1);
		// The order matters because buildLayout reads every table that buildRows fills, including
		// the row monitors that the account panels need.
		buildRows ();
		buildLayout ();
	}

	@Override
	public void destroy ()
	{
		// When canClose reports true, the method returns without releasing anything; otherwise
		// each table's widgets are released and the table is cleared.
		if (canClose ())
			return;
		
		for (SessionMonitor row : (Collection<SessionMonitor>) rows.values())
			row.release();
		rows.clear();

		for (AllocationPanel display : (Collection<AllocationPanel>) quoteDisplays.values())
			display.destroy ();
		quoteDisplays.clear ();

		for (PriceEditor pe : (Collection<PriceEditor>) fillPrices.values())
			pe.destroy ();
		fillPrices.clear ();

		for (IntegerEditor ie : (Collection<IntegerEditor>) quantities.values())
			ie.destroy ();
		quantities.clear ();

        for (AccountsComboBox combo : (Collection<AccountsComboBox>) accountSelectors.values())
            combo.dispose();
        accountSelectors.clear();
		
		buttons.destroy ();
		// Results have to be read with getSelections before this point, since the loops over
		// entries cannot run once it is cleared.
		entries = null;
		
		super.destroy ();
	}

	private void buildRows ()
	{
		// Take accounts are the regular-order accounts for the current trading mode that allow
		// manual orders; every row's combo gets this same list and starts on its first account.
		OrderEntryAPI api = OrderEntryAPI.getInstance();
		ObjectListView accounts = api.getRegularOrders(OrderEntryController.getInstance().getTradingMode());

		ObjectList tradeAccounts = new ObjectList(accounts.size());
		for (AccountDescription account : (Iterable<AccountDescription>) accounts) {
			if (api.hasManualOrders(account)) {
				tradeAccounts.add(account);
			}
		}

		ContractFactory contractFactory = ContractFactory.getInstance();
		
		for (FillInput next : (Iterable<FillInput>) entries)
		{
			CVSOrder order = next.getOrder();
			Contract contract = order.getContract();

            AccountsComboBox combo = new AccountsComboBox("");
            combo.setAccountsWithMode(tradeAccounts.getView(), null, DisplayMode.TRADING_OR_CARE);
            combo.setSelectedItem(tradeAccounts.first());
            combo.refreshLayout();
            accountSelectors.put(order, combo);
			
			double price = next.getPrice ();
			// Without a contract the editor gets a blank symbol and the tick size stays NaN, so it
			// is never applied.
			char contractSymbol = ' ';
			double tickSize = Double.NaN;
			if (contract != null) {
				contractSymbol = contract.getPriceSymbol();
				tickSize = contract.getTickSize ();
			}

			//build fill price
			PriceEditor fillPrice = new PriceEditor("fillPrice", contractSymbol, price);
			fillPrice.setClearOnDisable(true);
			if (!Double.isNaN(tickSize)) {
				fillPrice.setPriceValue(tickSize);
			}

			//build the strategy allocation display
			if (contractFactory.isStrategy(contract)) {
				AllocationPanel display = AllocationPanel.create(contractFactory.asStrategy(contract), fillPrice);
				// When create returns null the order gets no display, and getMarketData later
				// returns null for it.
				if (display != null) {
					quoteDisplays.put (order, display);
				}
			}
			
			if (Double.isNaN(price) && contract != null) {	
				// No price was given: start from the order's price for
				// multi-leg and limit orders, otherwise look up a market price.
				if (order.getLegCount() > 1) {
					fillPrice.setValue(order.getPrice());
					fillPrice.fire();
				} else if (order.getExchange() == OrderType.LIMIT) {
					fillPrice.setValue(order.getPrice());
					fillPrice.fire();
				} else {
					// The market lookup is handed to a started task with this dialog and the
					// editor. Until a value is set, the editor holds NaN, which Ok rejects; with
					// no contract the price likewise stays NaN.
					ColorRowRenderer lookup = new ColorRowRenderer (this, "requestMarketPrice", fillPrice, contract);
					lookup.start();
				}
			}

			fillPrices.put(order, fillPrice);
			
			//build the quantity widget
			int maxQty = StrategyMatcher.maximumLevel(order);
			
			// A quantity of zero or less means the maximum the order allows; for example, input 0
			// with maximum 10 starts the editor at 10, bounded from 1 to 10.
			int qty = next.getQuantity();
			if (qty <= 0) {
				qty = maxQty;
			}
			IntegerEditor quantity = new IntegerEditor ("quantity", qty, 1, maxQty);
			quantities.put(order, quantity);
			
			//track the row's widgets
			SessionMonitor row = new SessionMonitor(order, fillPrice, quantity);
			// The monitor supplies the take tracker panel used in buildAccountPanel and the ticket
			// used in findFillTicket.
			rows.put(order, row);
		}
	}

	private void buildLayout ()
	{		
		font = FontFactory.getDefaultFontByStyle (FontStyle.STYLE_PLAIN);
		fontMetrics = FallbackFont.getMetrics (font);
		
		// For example, a 15-pixel font height gives max(20, 20) = 20, and a 9-pixel "W" gives
		// max(63, 123) = 123.
		int rowHeight = Math.max (fontMetrics.getHeight() + 5, 20);
		int textWidth = Math.max (fontMetrics.stringWidth ("W") * 7, 123);
		Dimension controlSize = new Dimension(textWidth, rowHeight);
		
		ComponentPanel panel = new ComponentPanel ();
		panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));
		panel.setBorder (BorderFactory.createEmptyBorder (5,5,5,5));

		boolean firstRow = true;
		for (FillInput next : (Iterable<FillInput>) entries)
		{
			CVSOrder order = next.getOrder();
			
			String fillPremiumLabel = Messages.getMessage("OrderEntry", "id_fill_premium");
			String fillPriceLabel = Messages.getMessage("OrderEntry", "id_fill_price");
			// Multi-leg orders label the price as a premium.
			AutoSizeLabel  fillPriceName = new AutoSizeLabel (order.getLegCount() > 1 ? fillPremiumLabel : fillPriceLabel);
			
			ComponentPanel accountPanel = buildAccountPanel (order);
			accountPanel.setBorder (BorderFactory.createEmptyBorder (0,8,0,8));
			
			IntegerEditor quantity = (IntegerEditor) quantities.get(order);
			quantity.setFont (font);
			quantity.setFixedSize (controlSize);

			PriceEditor fillPrice = (PriceEditor) fillPrices.get(order);
			fillPrice.setFont (font);
			fillPrice.setFixedSize (controlSize);

            AccountsComboBox accountCombo = (AccountsComboBox) accountSelectors.get(order);
            accountCombo.setFixedHeight(rowHeight);

			ComponentPanel ticketRow = new ComponentPanel ();
			ticketRow.setLayout (new BoxLayout (ticketRow, BoxLayout.Y_AXIS));
			AllocationPanel display = (AllocationPanel) quoteDisplays.get(order);
			if (display != null) {
				ticketRow.add (display);
			}
			ticketRow.add (buildRow (new AutoSizeLabel (Messages.getMessage("OrderEntry", "id_take_account")), accountCombo));
			ticketRow.add (buildRow (fillPriceName, fillPrice));
			// With a maximum of 1 the quantity row is hidden, but its editor still supplies
			// getFillQuantity.
			if (quantity.getMaximum() > 1) {
				ticketRow.add (buildRow (new AutoSizeLabel (Messages.getMessage("OrderEntry", "id_fill_qty")), quantity));
			}

			ComponentPanel row = new ComponentPanel ();
			row.setLayout (new BoxLayout (row, BoxLayout.Y_AXIS));
			row.add (accountPanel);
			row.add (ticketRow);

			// Separators go between blocks only, so none appears above the first block.
			if (! firstRow) {
				SeparatorPanel separator = new SeparatorPanel (this);
				panel.add (separator);
			}

			firstRow = false;
			
			panel.add (row);
		}

		buttons = new OkCancelPane(0, "Ok", "Cancel");
		buttons.setBorder (BorderFactory.createEmptyBorder (10,10,10,10));
		buttons.updateFont(getActionListener());

		setLayout (new BorderLayout ());
		
		//manage size
		int height = panel.getPreferredSize ().height;
		// Content taller than this gets a scroll pane whose minimum, maximum and preferred sizes
		// are all 500 high and 20 pixels wider than its own; shorter content is added directly.
		int maxHeight = 500;
		if (height > maxHeight)
		{
			JScrollPane scrollpane = new JScrollPane(panel);
			
			Dimension scrollPaneMinimumSize = scrollpane.getMinimumSize ();
			scrollPaneMinimumSize = new Dimension
				( scrollPaneMinimumSize.width + 20
				, maxHeight
				);
			scrollpane.setMinimumSize (scrollPaneMinimumSize);
			
			Dimension scrollPaneMaximumSize = scrollpane.getMaximumSize ();
			scrollPaneMaximumSize = new Dimension
				( scrollPaneMaximumSize.width + 20
				, maxHeight
				);
			scrollpane.setMaximumSize (scrollPaneMaximumSize);
			
			Dimension scrollPanePreferredSize = scrollpane.getPreferredSize ();
			scrollPanePreferredSize = new Dimension
				( scrollPanePreferredSize.width + 20
				, maxHeight
				);
			scrollpane.setPreferredSize (scrollPanePreferredSize);
			add (scrollpane, BorderLayout.CENTER);
		}
		else
		{
			add (panel, BorderLayout.CENTER);
		}

		add (buttons, BorderLayout.SOUTH);
		
		// Deferred so that focus is requested after this layout has been built and added.
		SwingUtils.invokeLater(new FocusRequest (this));
	}

	private ComponentPanel buildAccountPanel (CVSOrder order)
	{
		// This relies on buildRows having stored a row monitor for this order.
		SessionMonitor sessionMonitor = ((SessionMonitor) rows.get(order));
		TicketLinesPanel orderBlotterPanel = sessionMonitor.getTracker();

		String orderStr = Messages.getMessage("OrderEntry", "id_order");
		String takeStr = Messages.getMessage("OrderEntry", "id_take");
		
		int orderWidth = fontMetrics.stringWidth (orderStr);
		int takeWidth = fontMetrics.stringWidth (takeStr);
		// Both labels share the wider text width plus 20 so that the preview and take panel line
		// up; for example, widths 40 and 32 give 60.
		int width = Math.max (orderWidth, takeWidth) + 20;
		
		OrderPreviewPanel orderPreview = new OrderPreviewPanel (order, false, true);
		
		AutoSizeLabel orderLabel = new AutoSizeLabel (orderStr);
		orderLabel.setFixedWidth (width);

		AutoSizeLabel takeLabel = new AutoSizeLabel (takeStr);
		takeLabel.setFixedWidth (width);
		
		ComponentPanel orderRow = new ComponentPanel ();
		orderRow.setLayout (new BorderLayout (5, 5));
		orderRow.add (orderLabel, BorderLayout.WEST);
		orderRow.add (orderPreview, BorderLayout.CENTER);
		
		ComponentPanel takeRow = new ComponentPanel ();
		takeRow.setLayout (new BorderLayout (5, 5));
		takeRow.add (takeLabel, BorderLayout.WEST);
		takeRow.add (orderBlotterPanel, BorderLayout.CENTER);
		
		ComponentPanel panel = new ComponentPanel ();
		panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));
		panel.add (orderRow);
		panel.add (Box.createVerticalStrut (5));
		// The BorderLayout constraint has no effect in a BoxLayout panel, so the separator is
		// placed in add order between the two struts.
		panel.add (new ToolsBarSeparator (Orientation.HORIZONTAL), BorderLayout.NORTH);
		panel.add (Box.createVerticalStrut (5));
		panel.add (takeRow);

		return panel;
	}

	private ComponentPanel buildRow (AutoSizeLabel label, JComponent control)
	{
		// The label sits left and the control right, with 3-pixel end margins, a 10-pixel minimum
		// gap and glue that absorbs any extra width.
		ComponentPanel panel = new ComponentPanel ();
		panel.setBorder (BorderFactory.createEmptyBorder (5,5,5,5));
		panel.setLayout (new BoxLayout (panel, BoxLayout.X_AXIS));

		panel.add (Box.createHorizontalStrut(3));
		
		panel.add (label);
		
		panel.add (Box.createHorizontalStrut (10));
		
		panel.add (Box.createHorizontalGlue ());
		panel.add (control);
		
		panel.add (Box.createHorizontalStrut (3));
		
		return panel;
	}


	/* ****************************************************************************
	 *   Result analysis
	 **************************************************************************** */

	public boolean isConfirmed ()
	{
		return confirmed;
	}

	/**
	 * Makes one FillDetail per input entry, in entry order, from each order's current widget
	 * values and fill ticket.
	 */
	public ObjectListView getSelections ()
	{
		ObjectList selections = new ObjectList ();
		for (FillInput next : (Iterable<FillInput>) entries)
		{
			CVSOrder order = next.getOrder();
			AccountDescription account = getSelectedAccount(order);

			FillDetail entry = new FillDetail(account, order
				, getFillPrice(order)
				, getFillQuantity(order)
				, getMarketData(order)
				, findFillTicket(order));
			
			selections.add(entry);
		}
		return selections.getView();
	}
	
	private MultiLegOrder findFillTicket(CVSOrder order) {
		SessionMonitor sessionMonitor = ((SessionMonitor) rows.get(order));
		if (sessionMonitor == null) {
			return null;
		}
		
		// Sets the selected account's descriptor, cast to Security, as the ticket's pricing, so
		// the ticket reflects the account chosen when getSelections runs.
		MultiLegOrder ticket = sessionMonitor.getOrders();
		ticket.setPricing((Security) getSelectedAccount(order).getDescriptor());
		return ticket;
	}
	
	private DoubleSeries getMarketData (CVSOrder order)
	{
		// Only strategy orders with a display have allocations; all other orders return null.
		AllocationPanel display = (AllocationPanel) quoteDisplays.get(order);
		if (display == null) {
			return null;
		}
		return display.getAllocations();
	}

	private double getFillPrice (CVSOrder order)
	{
		PriceEditor fillPrice = (PriceEditor) fillPrices.get(order);
		if (fillPrice != null)
		{
			return fillPrice.getValue ();
		}
		// NaN means no price, the same value that hasMissingPrice rejects.
		return Double.NaN;
	}

	private int getFillQuantity (CVSOrder order)
	{
		IntegerEditor quantity = (IntegerEditor) quantities.get(order);
		if (quantity != null)
		{
			return quantity.getValue ();
		}
		return 0;
	}

	private AccountDescription getSelectedAccount (CVSOrder order)
	{
        // Falls back to the default account only for an order without a combo, and buildRows makes
        // a combo for every entry.
        AccountsComboBox accountCombo = (AccountsComboBox) accountSelectors.get(order);
		if (accountCombo != null)
		{
            return (AccountDescription) accountCombo.getSelectedItem();
		}
		else
		{
			return defaultAccount;
		}
	}

	private boolean isAccountChanged (CVSOrder order)
	{
		// Compares with the order account's equals against the selected account's descriptor.
		AccountDescription selectedAccount = getSelectedAccount(order);
		return ! order.getAccount().equals (selectedAccount.getDescriptor());
	}

	private boolean hasAccountChange ()
	{
		// Returns true as soon as any entry's selected take account equals its order's own
		// account, and false when every one differs or there are no entries.
		for (FillInput next : (Iterable<FillInput>) entries)
		{
			CVSOrder order = next.getOrder();
			if (! isAccountChanged(order))
				return true;
		}
		return false;
	}

	/**
	 * Returns the first non-NaN of the quote's "ls", "st" and "ps" values, or NaN if there is no
	 * quote or all three are NaN; for example, ls NaN with st 12.5 gives 12.5.
	 */
	double getReferencePrice (Contract contract)
	{
		double price = Double.NaN;
		QuoteModel qd = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.NO_BID_ASK);
		if (qd == null)
			return price;
		
		price = qd.getValueFor ("ls");
		if (Double.isNaN(price))
		{
			price = qd.getValueFor ("st");
		}
		if (Double.isNaN(price))
		{
			price = qd.getValueFor ("ps");
		}
		return price;
	}

	@Override
	protected void onCommand (String command)
	{
		// Ok passes two checks in order: a NaN price shows an error, then a same-account match
		// asks for confirmation. Failing either one keeps the popup open and leaves confirmed
		// false.
		if (command.equals ("Ok"))
		{
			if (hasMissingPrice()) {
				StringBuffer buf = new StringBuffer();
				buf.append("You must enter a price");
				MessageWindow error = new MessageWindow(buf.toString()
					, MessageWindow.errorLevel);
				error.show(CVSApplication.getInstance().getActiveWindow2()
					, Messages.getMessage("OrderEntry", "Error"), true);
				return;
			}

			if (hasAccountChange())
			{
				ConfirmationDialog dialog = new ConfirmationDialog
					(Messages.getMessage("OrderEntry", "id_warning_same_account_take"));
				
				dialog.show(CVSApplication.getInstance().getActiveWindow2()
					, Messages.getMessage("OrderEntry", "Warning"), true);
					// The answer is read before the confirmation dialog is destroyed.
					boolean ok = dialog.wasConfirmed ();
				dialog.destroy ();

				if (! ok)
					return;
			}

			confirmed = true;
			hidePopup ();
		}
		else if (command.equals ("Cancel"))
		{
			confirmed = false;
			hidePopup ();
		}
		else
		{
			// Any other command goes to the popup's default handling.
			super.onCommand (command);
		}
	}

	private boolean hasMissingPrice ()
	{
		// Every price editor is checked, and a single NaN, such as a market lookup that has not
		// set a price yet, is enough to refuse Ok.
		for (PriceEditor fillPrice : (Collection<PriceEditor>) fillPrices.values())
		{
			double price = fillPrice.getValue ();
			if (Double.isNaN(price))
			{
				return true;
			}
		}
		return false;
	}
}
