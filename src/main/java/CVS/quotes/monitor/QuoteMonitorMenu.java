/*
 * Builds and shows the order-entry context menu for a quote table cell. Each show method maps the
 * mouse point to a cell through the host, looks up the row's quote in the table model, gathers the
 * orders, net positions or underlying contract that match the click, and sets that as the menu's
 * model value before showing it. The popup is created lazily by ensurePopupMenu on first use and
 * reused afterwards; release drops the references to host, table and model.
 */
package CVS.quotes.monitor;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry3.GraphicalItem;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.options.chain.OrderEntryCellRenderer;
import CVS.orderentry3.OrderMenu;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;

import java.awt.event.MouseEvent;

/**
 * Pops up the QuoteMonitor menu
 *
 */
class QuoteMonitorMenu extends LifecycleObject {
	private QuoteMonitorHost host;
	private PopupFocusListener popupListener;

	private OrderEntryPopupMenu popupMenu;

	/**
	 * Package-visible so PopupFocusListener can switch the table's focus and selection while the
	 * menu is open.
	 */
	QuoteTable table;
	private QuoteTableModel quoteData;

	private OrderEntryCellRenderer popupHelper;

	public QuoteMonitorMenu(QuoteMonitorHost host, QuoteTable table, QuoteTableModel quoteData) {
		this.host = host;
		this.table = table;
		this.quoteData = quoteData;
	}

	/**
	 * The listener is detached only if a popup was built; popupHelper is cleared only with an
	 * active account, the same condition under which ensurePopupMenu creates it.
	 */
	@Override
	public void release() {
		if (popupMenu != null) {
			popupMenu.removePopupMenuListener(popupListener);

			//Only release in full mode since otherwise, popupHelper is null!
			if (FeatureGate.hasActiveAccount()) {
				popupHelper = null;
			}
		}

		quoteData = null;
		table = null;
		host = null;
	}

	/**
	 * Builds the popup at most once: an existing menu or no active account returns at once, so
	 * host.showPopupMenu is reached only on the first build. If OrderEntryAPI has no instance,
	 * nothing is built and callers still see popupMenu as null.
	 */
	private void ensurePopupMenu() {
		if (popupMenu != null)
			return;

		if (!FeatureGate.hasActiveAccount())
			return;

		OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
		if (orderEntry != null) {
			ActionPermissionChecker provider = orderEntry.getOrdersManager();
			popupMenu = new OrderEntryPopupMenu(provider);
			popupMenu.addActionHandler(new OrderMenu());

			popupMenu.setRemoveOnHide(false);
			popupMenu.setKeepItems(true);

			DefaultMenuModel menuModel = new DefaultMenuModel("QuotesMonitor/TablePanell");
			menuModel.setMode(MenuMode.QUOTES_MONITOR);

			popupMenu.setModelAndRefresh(menuModel);

			popupMenu.addPopupMenuListener(popupListener);

			popupHelper = new OrderEntryCellRenderer();
			popupHelper.setModel(quoteData);

		}

		host.showPopupMenu(popupMenu);
	}

	/**
	 * Chooses the menu's subject from what lies under the click: a position item gives the row's
	 * auto order, an order item gives the row's pending or active orders followed by all its net
	 * positions, and any other item gives the quote's underlying contract. Rows without a quote,
	 * or clicks where no item is found, show nothing; failures are reported, not thrown.
	 */
	public void showMenu(MouseEvent evt) {
		try {
			// see if this is on the active quote or not
			CellHitInfo hit = host.findCellAt(evt.getPoint());
			QuoteModel quote = quoteData.getQuote(hit.getRow());

			// Past this return hideMenu is false, so the later !hideMenu tests depend only on
			// their other operand.
			boolean hideMenu = (quote == null);
			if (hideMenu) {
				return;
			}

			// find the graphical item under the mouse
			GraphicalItem currentItem = null;
			try {
				GraphicalItemCollection graphicalItems = quoteData.getCell(hit.getRow(), hit.getColumn());
				if (graphicalItems != null) {
					// Mouse pixels are turned into offsets within the cell by the table before the
					// cell's items are asked which one was hit.
					currentItem = graphicalItems.findItemAt(table.getXOffsetInColumns(evt.getX()), table.getYOffsetInRows(evt.getY()));
				}
			} catch (Throwable ignore) {
				// A failed lookup is reported and leaves currentItem null, which ends the method
				// at the next check.
				ErrorReporter.report(ignore, getClass());
			}

			NetPosition orderEntry = null;
			ObjectList objects = new ObjectList();
			Contract contract = null;
			OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();

			if (currentItem == null && !hideMenu)
				return;

			if (currentItem instanceof GraphicalPosition) {
				orderEntry = quoteData.getAutoOrder(hit.getRow(), orderEntryAPI);
			} else if (currentItem instanceof GraphicalOrder) {
				ObjectListView orders = quoteData.getOrderEntries(hit.getRow(), orderEntryAPI);
				for (int i = 0; i < orders.size(); i++) {
					CVSOrder io = (CVSOrder) orders.get(i);
					// Orders that are neither pending-or-active nor pending are left out of the
					// menu.
					if (OrderStatusHelper.isPendingOrActive(io) || OrderStatusHelper.isPending(io))
						objects.add(io);
				}
				ObjectListView positions = quoteData.getNetPositions(hit.getRow(), orderEntryAPI);
				for (int i = 0; i < positions.size(); i++) {
					objects.add((CVSOrder) positions.get(i));
				}
			} else {
				contract = quote.getUnderlying();
			}

			// The menu is built only after a subject is chosen; without an active account or
			// order-entry API it stays null and nothing is shown.
			ensurePopupMenu();
			if (popupMenu == null)
				return;

			if (!hideMenu && contract != null) {
				popupMenu.setModelValue(contract);
			} else {
				// A contract wins when set; otherwise the auto order is used, and when that lookup
				// gave null, the collected list, which may be empty.
				popupMenu.setModelValue(orderEntry != null ? orderEntry : objects.getView());
			}

			popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		} catch (Throwable ignore) {
			ErrorReporter.report(ignore, getClass());
		}
	}

	/**
	 * Buy-side variant of showMenu: the row's order cell from getOrderCell must hold at least one
	 * order, and the menu then lists only buy orders that are pending or active plus buy net
	 * positions. No cell, an empty cell or a failed lookup shows nothing.
	 */
	public void showBuyMenu(MouseEvent evt) {
		try {
			// see if this is on the active quote or not
			CellHitInfo hit = host.findCellAt(evt.getPoint());
			QuoteModel quote = quoteData.getQuote(hit.getRow());
			boolean hideMenu = !(quote != null);
			if (hideMenu) {
				return;
			}

			GraphicalOrder bidCell = null;
			try {
				GraphicalOrder orderCell = quoteData.getOrderCell(hit.getRow(), hit.getColumn());
				if (orderCell != null && orderCell.getOrders().size() > 0) {
					bidCell = orderCell;
				}
			} catch (Throwable ignore) {
				ErrorReporter.report(ignore, getClass());
			}

			ObjectList objects = new ObjectList();
			Contract contract = null;
			OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();

			if (bidCell == null && !hideMenu)
				return;

			if (bidCell instanceof GraphicalOrder) {
				ObjectListView orders = quoteData.getOrderEntries(hit.getRow(), orderEntryAPI);
				for (int i = 0; i < orders.size(); i++) {
					CVSOrder io = (CVSOrder) orders.get(i);
					if (io.getBuySell() == Side.BUY && OrderStatusHelper.isPendingOrActive(io)) {
						objects.add(io);
					}
				}

				ObjectListView positions = quoteData.getNetPositions(hit.getRow(), orderEntryAPI);
				for (int i = 0; i < positions.size(); i++) {
					CVSOrder io = (CVSOrder) positions.get(i);
					if (io.getBuySell() == Side.BUY) {
						objects.add(io);
					}
				}
			} else {
				contract = quote.getUnderlying();
			}

			ensurePopupMenu();
			if (popupMenu == null)
				return;

			if (!hideMenu && contract != null) {
				popupMenu.setModelValue(contract);
			} else {
				popupMenu.setModelValue(objects.getView());
			}

			popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		} catch (Throwable ignore) {
			ErrorReporter.report(ignore, getClass());
		}
	}

	/**
	 * Sell-side twin of showBuyMenu; the cell comes from getOrderCellFor and only sell orders that
	 * are pending or active plus sell net positions are listed.
	 */
	public void showSellMenu(MouseEvent evt) {
		try {
			// see if this is on the active quote or not
			CellHitInfo hit = host.findCellAt(evt.getPoint());
			QuoteModel quote = quoteData.getQuote(hit.getRow());
			boolean hideMenu = !(quote != null);
			if (hideMenu) {
				return;
			}

			GraphicalOrder askCell = null;
			try {
				GraphicalOrder orderCell = quoteData.getOrderCellFor(hit.getRow(), hit.getColumn());
				if (orderCell != null && orderCell.getOrders().size() > 0) {
					askCell = orderCell;
				}
			} catch (Throwable ignore) {
				ErrorReporter.report(ignore, getClass());
			}

			ObjectList objects = new ObjectList();
			Contract contract = null;
			OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();

			if (askCell == null && !hideMenu)
				return;

			if (askCell instanceof GraphicalOrder) {
				ObjectListView orders = quoteData.getOrderEntries(hit.getRow(), orderEntryAPI);
				for (int i = 0; i < orders.size(); i++) {
					CVSOrder io = (CVSOrder) orders.get(i);
					if (io.getBuySell() == Side.SELL && OrderStatusHelper.isPendingOrActive(io)) {
						objects.add(io);
					}
				}

				ObjectListView positions = quoteData.getNetPositions(hit.getRow(), orderEntryAPI);
				for (int i = 0; i < positions.size(); i++) {
					CVSOrder io = (CVSOrder) positions.get(i);
					if (io.getBuySell() == Side.SELL) {
						objects.add(io);
					}
				}
			} else {
				contract = quote.getUnderlying();
			}

			ensurePopupMenu();
			if (popupMenu == null)
				return;

			if (!hideMenu && contract != null) {
				popupMenu.setModelValue(contract);
			} else {
				popupMenu.setModelValue(objects.getView());
			}

			popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		} catch (Throwable ignore) {
			ErrorReporter.report(ignore, getClass());
		}
	}
}
