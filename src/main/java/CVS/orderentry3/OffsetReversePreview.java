/*
 * Builds a popup where a list of existing orders is reviewed as offset or reverse orders before
 * they are sent. The constructor turns each order into a row, merging orders that share an order
 * ref into one group row. It then lays out a header, master fields when every row has the same
 * contract, a scrolling list of rows and Ok/Cancel buttons. Commands from the buttons and from
 * every order-type pane arrive in onCommand, which validates on Ok, refreshes one row, or pushes
 * the master order type to all rows. After the popup closes, callers read isConfirmed and
 * getSelectedOrders, which writes each checked row's edits back into its order details.
 */
package CVS.orderentry3;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.NullSafeHashtable;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderFactory;
import CVS.orderentry.OrderTypePane;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.OrderEntry;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Panel to review orders before sending them for offset/reverse. Contains
 * checkboxes to approve/reject each trade and edit order type, price and limit.
 */
public class OffsetReversePreview extends PopupContent {
	/**
	 * Holds OrderRow and OrderGroupRow instances in display order, with individual rows first and
	 * then one row per order ref; the master listeners and every command handler walk this list.
	 */
	ObjectList rows;
	/**
	 * Set when any individual order passes FeatureGate.canAccessMarket on its price; it adds the
	 * extra header column that lines up with the panel OrderRow adds for such orders.
	 */
	private boolean hasSpecialOrder = false;
	/**
	 * Set only by a successful Ok, so Cancel or any other way of closing leaves it false.
	 */
	private boolean confirmed;
	private OkCancelPane buttons;
	/**
	 * These three master controls are created only when allSameOrderType is true during layout and
	 * stay null otherwise; updateMasterFields is reached only through the master pane's own
	 * command.
	 */
	private PriceEditor masterLimitField;
	private PriceEditor masterPriceField;
	private OrderTypePane masterOrderType;
	/**
	 * Shared with the rows for their price and limit editors; its metrics size every column.
	 */
	Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	private FontMetrics fontMetrics = this.getFontMetrics(font);
	/**
	 * Six widths of "W", but never below 90 pixels: with an 11-pixel "W" the product is 66, so 90
	 * is used. Field initializers run before the constructor body, so this is set before any
	 * OrderRow reads it.
	 */
	int columnWidth = Math.max(90, fontMetrics.stringWidth("W") * 6);
	/**
	 * Follows the font height, with an 18-pixel floor.
	 */
	int rowHeight = Math.max(18, fontMetrics.getHeight());

	/**
	 * Each item of orderView is an OrderEntry; flipLongs picks which mode value is passed to
	 * OrderFactory.buildOrder for every order, grouped or not.
	 */
	public OffsetReversePreview(ObjectListView orderView, boolean flipLongs) {
		rows = new ObjectList(orderView.size());
		NullSafeHashtable groups = new NullSafeHashtable();

		// Rows are individual accounts OR group orders
		OrderEntry order;
		for (int i = 0; i < orderView.size(); i++) {
			order = (OrderEntry) orderView.get(i);
			MultiLegOrder details;
			// Orders with a ref are only collected here; their details are built per group after
			// this loop.
			if (order.getOrderRef() != null) {
				ObjectList grouped = (ObjectList) groups.get(order.getOrderRef());
				if (grouped == null) {
					grouped = new ObjectList();
					groups.put(order.getOrderRef(), grouped);
				}
				grouped.add(order);
			} else {
				details = OrderFactory.buildOrder(order, flipLongs ? (byte) 2 : (byte) 1);
				// An order whose details cannot be built is skipped and gets no row.
				if (details == null) {
					continue;
				}
				details.removeAccount(OrderFeature.GIVE_UP); // Don't include giveup in offsets
				// Staging id and external ref are cleared on individual rows only; group legs
				// below keep whatever buildOrder set.
				details.setStagingId(null);
				details.setExternalRef(null);
				OrderRow row = new OrderRow(this, order, details);
				rows.add(row);
				if (!hasSpecialOrder && FeatureGate.canAccessMarket(order.getPrice())) {
					hasSpecialOrder = true;
				}
			}
		}

		// Row for each group of orders with the same ref
		for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
			String ref = (String) entry.getKey();
			ObjectList groupedOrders = (ObjectList) entry.getValue();
			ObjectList details = new ObjectList();
			// Walking backwards lets removeRange drop a failed order without shifting indices
			// still to visit, and inserting at 0 keeps details in the same order as groupedOrders.
			// OrderGroupRow.toPosition pairs the two lists by index. Example: orders A, B, C with
			// B failing leave orders A, C and details dA, dC.
			for (int i = groupedOrders.size() - 1; i >= 0; i--) {
				MultiLegOrder legDetails = OrderFactory.buildOrder((OrderEntry) groupedOrders.get(i), flipLongs ? (byte) 2 : (byte) 1);
				if (legDetails != null) {
					details.insert(legDetails, 0);
				} else {
					groupedOrders.removeRange(i, 1);
				}
			}
			// The group row displays the first order and first details of the group.
			rows.add(new OrderGroupRow(this, ref, groupedOrders.getView(), details.getView()));
		}
		// Layout reads hasSpecialOrder and rows, so it must run after both loops.
		buildLayout();
	}

	@Override
	public void dispose() {
		// Cleanup runs only when canClose returns false: the preview is detached from the master
		// order-type pane before that pane is disposed, and then every row is disposed.
		if (canClose()) {
			return;
		}
		if (masterOrderType != null) {
			masterOrderType.removeListener(getActionListener());
			masterOrderType.dispose();
		}
		disposeRows();
		super.dispose();
	}

	/**
	 * Disposes each non-null row, then releases the list itself.
	 */
	private void disposeRows() {
		if (rows != null) {
			OrderRow row;
			for (int i = 0; i < rows.size(); i++) {
				row = (OrderRow) rows.get(i);
				if (row != null) {
					row.dispose();
				}
			}
			rows.release();
		}
	}

	/**
	 * Stacks three areas vertically: a toolbar with header labels and the optional master fields,
	 * a fixed-height scroll pane of rows, and the Ok/Cancel buttons.
	 */
	private void buildLayout() {
		AutoSizeLabel temp;
		ObjectList labels = new ObjectList();
		labels.add(new AutoSizeLabel(Messages.getMessage("OrderEntry", "Buy/Sell")));
		labels.add(new AutoSizeLabel(Messages.getMessage("OrderEntry", "Quantity")));
		labels.add(new AutoSizeLabel(Messages.getMessage("General", "Contract")));
		labels.add(new AutoSizeLabel(Messages.getMessage("OrderEntry", "Order Type")));
		labels.add(new AutoSizeLabel(Messages.getMessage("OrderEntry", "Price")));
		labels.add(new AutoSizeLabel(Messages.getMessage("OrderEntry", "Limit")));
		labels.add(new AutoSizeLabel(Messages.getMessage("OrderEntry", "Session")));
		// This header exists only when some individual order set hasSpecialOrder.
		if (hasSpecialOrder) {
			labels.add(new AutoSizeLabel(Messages.getMessage("OrderEntry", "MMM")));
		}
		for (int i = 0; i < labels.size(); i++) {
			temp = (AutoSizeLabel) labels.get(i);
			temp.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
			// The Order Type header is 20 pixels wider to cover the two 10-pixel struts that
			// OrderRow places around its order-type pane; the match is made on the translated
			// text.
			if (temp.getText().equals(Messages.getMessage("OrderEntry", "Order Type"))) {
				temp.setFixedSize(columnWidth + 20, rowHeight);
			} else {
				temp.setFixedSize(columnWidth, rowHeight);
			}
			temp.setHorizontalAlignment(SwingConstants.CENTER);
		}
		// Build the header labels row
		ComponentPanel pnlHeader = new ComponentPanel();
		pnlHeader.setLayout(new BoxLayout(pnlHeader, BoxLayout.X_AXIS));
		// This 20-pixel strut matches the 20-pixel select checkbox at the start of each row.
		pnlHeader.add(Box.createHorizontalStrut(20));
		for (int i = 0; i < labels.size(); i++) {
			pnlHeader.add((AutoSizeLabel) labels.get(i));
		}
		pnlHeader.add(Box.createHorizontalGlue());

		// Add the header and corresponding master fields to the panel
		ComponentPanel pnlToolbar = new ComponentPanel();
		pnlToolbar.setLayout(new BoxLayout(pnlToolbar, BoxLayout.Y_AXIS));
		pnlToolbar.add(pnlHeader);

		// If all accounts are set to the same contract, then use a master fields panel
		if (allSameOrderType()) {
			// An extra gap: the width of "s", but at least 10 pixels.
			int dummy = Math.max(10, fontMetrics.stringWidth("s"));
			ComponentPanel masterPanel = new ComponentPanel();
			masterPanel.setLayout(new BoxLayout(masterPanel, BoxLayout.X_AXIS));
			// The leading strut skips the checkbox strut and the side, quantity and contract
			// columns, so the master controls start under the order-type column. With columnWidth
			// 90 and dummy 10 it is 20 + 270 + 10 = 300 pixels.
			masterPanel.add(Box.createHorizontalStrut(20 + columnWidth * 3 + dummy));
			// allSameOrderType returns true only when there is at least one row, so row 0 exists;
			// its details seed the master order type, price and limit.
			MultiLegOrder example = ((OrderRow) rows.get(0)).orderDetails;
			int border = 2;
			// This name comes back as the command "Master Order Type", which onCommand routes to
			// updateMasterFields.
			masterOrderType = new OrderTypePane("Master Order Type");
			masterOrderType.setOrderType(example.getRouting());
			masterOrderType.setSelection(OrderEntryController.getInstance().getCurrentAccountState());
			masterOrderType.setBorder(BorderFactory.createLineBorder(Color.BLACK, border));
			// onAction runs before addListener below, so this preview's handler is not attached
			// yet while it runs.
			masterOrderType.onAction();
			ComponentPanel wrap = new ComponentPanel();
			wrap.setLayout(new BorderLayout());
			wrap.add(masterOrderType, BorderLayout.CENTER);
			wrap.setWidth2(columnWidth + dummy);
			// The height adds the 2-pixel border on both sides, giving rowHeight + 4.
			wrap.setHeight2(rowHeight + border * 2);
			masterOrderType.addListener(getActionListener());

			// A blank symbol is used when the example has no current leg security.
			char masterExch = ' ';
			if (example.getCurrentLegSecurity() != null) {
				masterExch = example.getCurrentLegSecurity().getPriceSymbol();
				masterOrderType.setContract(example.getCurrentLegSecurity());
			}

			masterPriceField = new PriceEditor("", masterExch, example.getPrice());
			masterPriceField.setBorder(BorderFactory.createLineBorder(Color.BLACK, border));
			masterPriceField.setWidth2(columnWidth);
			masterPriceField.setHeight2(rowHeight + border * 2);
			// Each edit of the master price is copied into every row's price field; the limit
			// listener below does the same for the limit fields.
			masterPriceField.addPriceListener(new PriceChangeListener(this));
			// The enabled state starts from the example's routing; updateMasterFields recomputes
			// it on each master order-type change.
			masterPriceField.setEnabled(OrderEntryUtilities.isLimitType(example.getRouting()));

			masterLimitField = new PriceEditor("", masterExch, example.getStopPrice());
			masterLimitField.setBorder(BorderFactory.createLineBorder(Color.BLACK, border));
			masterLimitField.setWidth2(columnWidth);
			masterLimitField.setHeight2(rowHeight + border * 2);
			masterLimitField.addPriceListener(new LimitChangeListener(this));
			masterLimitField.setEnabled(OrderEntryUtilities.isStopWithLimitType(example.getRouting()));

			masterPanel.add(wrap);
			masterPanel.add(masterPriceField);
			masterPanel.add(masterLimitField);
			masterPanel.add(Box.createHorizontalGlue());
			masterPanel.setHeight2(rowHeight + border * 2);
			pnlToolbar.add(masterPanel);

			// Down arrows showing that the master fields are copied to the rows below
			ComponentPanel arrows = new ComponentPanel();
			arrows.setLayout(new BoxLayout(arrows, BoxLayout.X_AXIS));
			// Uses the same offset as the master panel, so the arrows sit under the three master
			// controls.
			arrows.add(Box.createHorizontalStrut(20 + columnWidth * 3 + dummy));
			JLabel icon;
			icon = new JLabel(IconLoader.loadIcon("Arrow down"), SwingConstants.CENTER);
			// The first arrow matches the wrap width (columnWidth + dummy); the other two match
			// the price and limit editors.
			icon.setPreferredSize(new Dimension(columnWidth + dummy, 25));
			arrows.add(icon);
			icon = new JLabel(IconLoader.loadIcon("Arrow down"), SwingConstants.CENTER);
			icon.setPreferredSize(new Dimension(columnWidth, 25));
			arrows.add(icon);
			icon = new JLabel(IconLoader.loadIcon("Arrow down"), SwingConstants.CENTER);
			icon.setPreferredSize(new Dimension(columnWidth, 25));
			arrows.add(icon);
			arrows.add(Box.createHorizontalGlue());
			arrows.setHeight2(20);
			pnlToolbar.add(arrows);
		}

		// Add individual order rows, then add a button panel at the bottom
		ComponentPanel pnlOrders = new ComponentPanel();
		pnlOrders.setLayout(new BoxLayout(pnlOrders, BoxLayout.Y_AXIS));
		JLabel jLabel;
		StringBuffer buffer = new StringBuffer();
		OrderRow currentRow;
		// Each row gets a bold caption, then the row itself, a 3-pixel gap and a separator.
		for (int i = 0; i < rows.size(); i++) {
			currentRow = (OrderRow) rows.get(i);
			buffer.delete(0, buffer.length());
			// OrderGroupRow is tested first because it is a subclass of OrderRow and would
			// otherwise get an account caption.
			if (currentRow instanceof OrderGroupRow) {
				buffer.append("Order Group #");
				buffer.append(((OrderGroupRow) currentRow).getGroupName());
			} else {
				buffer.append("Account #");
				buffer.append(currentRow.getOrder().getId());
			}
			jLabel = new JLabel(buffer.toString());
			jLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
			ComponentPanel wrap1 = new ComponentPanel();
			wrap1.setLayout(new BoxLayout(wrap1, BoxLayout.X_AXIS));
			wrap1.add(Box.createHorizontalStrut(5));
			wrap1.add(jLabel);
			wrap1.add(Box.createHorizontalGlue());
			pnlOrders.add(wrap1);
			pnlOrders.add(currentRow);
			pnlOrders.add(Box.createVerticalStrut(3));
			pnlOrders.add(new ToolsBarSeparator(Orientation.HORIZONTAL));
		}
		pnlOrders.add(Box.createVerticalGlue());

		buttons = new OkCancelPane(0, 10, "Ok", "Cancel", IconLoader.loadIcon("ok"), IconLoader.loadIcon("cancel"));
		buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Ok and Cancel commands from these buttons reach onCommand through the shared action
		// listener.
		buttons.setListener(this.getActionListener());

		// Wrap the individual rows inside a scroll pane of fixed height
		JScrollPane scrollPanel = new JScrollPane(pnlOrders, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPanel.setWheelScrollingEnabled(true);
	    scrollPanel.getVerticalScrollBar().setUnitIncrement(10);
	    // The maximum, minimum and preferred heights are all 200, so the list area stays 200
	    // pixels tall and scrolls beyond that.
	    int heightForTenRows = 200;
	    scrollPanel.setMaximumSize(new Dimension(scrollPanel.getMaximumSize().width, heightForTenRows));
        scrollPanel.setMinimumSize(new Dimension(scrollPanel.getMinimumSize().width, heightForTenRows));
        scrollPanel.setPreferredSize(new Dimension(scrollPanel.getPreferredSize().width, heightForTenRows));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(pnlToolbar);
		add(scrollPanel);
		add(buttons);
		// The width adds the vertical scrollbar's width, so rows are not covered when the bar
		// appears.
		setWidth2(scrollPanel.getPreferredSize().width + scrollPanel.getVerticalScrollBar().getPreferredSize().width);
	}

	/**
	 * Compares each row's current leg security with row 0's using Objects.equals, so two null
	 * securities count as equal. No rows gives false; a single row gives true.
	 */
	private boolean allSameOrderType() {
		if (rows.size() < 1) {
			return false;
		}
		MultiLegOrder ref = ((OrderRow) rows.get(0)).orderDetails;
		MultiLegOrder current;
		for (int i = 1; i < rows.size(); i++) {
			current = ((OrderRow) rows.get(i)).orderDetails;
			if (!Objects.equals(ref.getCurrentLegSecurity(), current.getCurrentLegSecurity())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Handles the commands fired by the buttons and the order type panes.
	 */
	@Override
	protected void onCommand(String command) {
		if (command.equals("Ok")) {
			// validateFields shows its own error dialog; returning here keeps the popup open with
			// confirmed still false.
			if (!validateFields()) {
				return;
			}
			confirmed = true;
			hidePopup();
		} else if (command.equals("Cancel")) {
			hidePopup();

		// Refresh the row or the master fields when an order type is changed
		} else if (command.startsWith("Order Type")) {
			refreshRow(command);
		} else if (command.equals("Master Order Type")) {
			updateMasterFields();
		} else {
			super.onCommand(command);
		}
	}

	/**
	 * Strips "Order Type" and the one separator character after it, then refreshes the first row
	 * whose order id matches. Example: "Order Type_123" gives id "123". A command of 11 characters
	 * or fewer does nothing.
	 */
	private void refreshRow(String command) {
		try {
			int paramLgth = "Order Type".length();
			if (command.length() > (paramLgth + 1)) {
				String id = command.substring(paramLgth + 1);
				OrderRow row;
				String orderId;
				for (int i = 0; i < rows.size(); i++) {
					row = (OrderRow) rows.get(i);
					orderId = row.order.getOrderId();
					// Rows whose order id is null never match.
					if ((orderId != null) && orderId.equals(id)) {
						// Reapplies the row's enabled state so its price and limit editors follow
						// the newly chosen order type.
						row.refreshEnabled();
						break;
					}
				}
			}
		} catch (Throwable th) {
			// Report but don't intervene
			ErrorReporter.report(th, this.getClass(), "CVSOffsetReversePreview - update IndividualPane fields");
		}
	}

	/**
	 * Enables the master price only for limit types and the master limit only for stop-with-limit
	 * types, clearing whichever is disabled, then sets the same order type on every row's pane.
	 */
	private void updateMasterFields() {
		try {
			OrderType orderType = masterOrderType.getOrderType();
			masterPriceField.setEnabled(OrderEntryUtilities.isLimitType(orderType));
			masterLimitField.setEnabled(OrderEntryUtilities.isStopWithLimitType(orderType));
			if (!OrderEntryUtilities.isLimitType(orderType)) {
				masterPriceField.clearText();
			}
			if (!OrderEntryUtilities.isStopWithLimitType(orderType)) {
				masterLimitField.clearText();
			}
			// Enforce the same orderType for all accounts
			for (int i = 0; i < rows.size(); i++) {
				((OrderRow) rows.get(i)).orderTypeBox.setOrderType(orderType);
			}
		} catch (Throwable th) {
			// Report but don't intervene
			ErrorReporter.report(th, this.getClass(), "CVSOffsetReversePreview - update master pane fields");
		}
	}

	public boolean isConfirmed() {
		return confirmed;
	}
	
	/**
	 * Only checked rows contribute. toPosition writes each row's order type, price and limit into
	 * its order details before pairing them with accounts, so a group row adds one pair per leg.
	 */
	public ObjectListView getSelectedOrders() {
		ObjectList selected = new ObjectList();
		for (int i = 0; i < rows.size(); i++) {
			OrderRow row = (OrderRow) rows.get(i);
			if (row.selectBox.isSelected()) {
				selected.addAll(row.toPosition());
			}
		}
		return selected.getView();
	}

	/**
	 * Checks rows in order and stops at the first one with a missing price or limit, showing a
	 * single error dialog and returning false.
	 */
	private boolean validateFields() {
		try {
			String error = null;
			boolean priceMissing = false;
			boolean limitMissing = false;
			for (int i = 0; i < rows.size(); i++) {
				OrderRow row = (OrderRow) rows.get(i);
				final OrderType type = row.orderTypeBox.getOrderType();
				final AccountDescription account = row.getOrder();
				final PriceEditor price = row.priceField;
				final PriceEditor limit = row.limitField;
				
				if (OrderEntryUtilities.isLimitType(type) && price != null) {
					// The price counts as missing when the editor value is NaN; this check runs
					// only for limit types that have a price editor.
					priceMissing = Double.toString(price.getValue()).isEmpty() || Double.isNaN(price.getValue());
				}
				// A limit is required for stop-with-limit types and for any type that
				// isHodLodOrQorMoc accepts for the row's account.
				if (OrderEntryUtilities.isStopWithLimitType(type) || OrderEntryUtilities.isHodLodOrQorMoc(type, account)) {
					limitMissing = Double.toString(limit.getValue()).isEmpty() || Double.isNaN(limit.getValue());
				}
				// The message names both missing values when price and limit are both absent,
				// otherwise only the one that is missing.
				if (priceMissing && limitMissing) {
					error = Messages.getMessage("OrderEntry", "invalid_order") + " " + Messages.getMessage("OrderEntry", "missing_price") + " " + Messages.getMessage("OrderEntry", "missing_limit");
					break;
				} else if (priceMissing) {
					error = Messages.getMessage("OrderEntry", "invalid_order") + " " + Messages.getMessage("OrderEntry", "missing_price");
					break;
				} else if (limitMissing) {
					error = Messages.getMessage("OrderEntry", "invalid_order") + " " + Messages.getMessage("OrderEntry", "missing_limit");
					break;
				}
			}
			if (error != null) {
				MessageWindow dialog = new MessageWindow(error, MessageWindow.errorLevel);
				dialog.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
				return false;
			}
		
		} catch (Throwable th) {
			// Report but don't intervene
			ErrorReporter.report(th, this.getClass(), "CVSOffsetReversePreview - validateFields: price and limit price");
		}
		return true;
	}
}
