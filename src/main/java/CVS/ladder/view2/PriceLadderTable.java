package CVS.ladder.view2;

import CVS.ComponentsV2.WindowScope;
import CVS.alarms.AlarmManager;
import CVS.alarms.PriceAlarm;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.accounts.combo.PreviewMode;
import CVS.excel.ExcelLinker;
import CVS.k.b.a.functions.dom.DomField;
import CVS.i18n.Messages;
import CVS.ladder.view.DuplicateOrderChecker;
import CVS.ladder.view.LadderColumnModel;
import CVS.ladder.view.LadderInteraction;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.ladder.view.OrderNode;
import CVS.ladder.view.PlacingOrdersProxies;
import CVS.ladder.view.Refreshable;
import CVS.ladder.view.SettingsListener;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.order.TradingMode;
import CVS.order.action.CrossWarningsUtility;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntryProxy;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry3.OrderAmendDialog;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.SwingUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The price ladder table: one row per price step, highest price on top, with the bid and ask
 * sizes beside each price and the user's working orders in the order columns. Rows of the model
 * count from the bottom, so "row" below means a model row unless a method says otherwise.
 */
class PriceLadderTable extends JTable implements SettingsListener
{
	final PriceLadderPane pane;
	final LadderPreferences settings;
	final PriceLineState state;
	final PriceLadderTableModel ladderModel;
	final LadderColumnModel columnModel;

	/** Styles of the cells; dimmed while the inside market is scrolled out of view. */
	private LadderCellStyler rowStyles;
	final LadderInteraction interaction;
	private PlacingOrdersProxies pendingOrders;
	/** Renders the bidOrders and askOrders columns. */
	PriceLadderRenderer ordersRenderer;
	private LadderRowStyle volumeRenderer;
	private PriceLineCellRenderer ticksRenderer;
	private SeparatorPainter separatorPainter;
	/** Repaints the table with the order columns' current modes; refreshed on order updates. */
	Refreshable highlightTracker;
	private ValueComparator priceScale;

	private OrderEntryAPI orderService;
	private PanelListener orderListener;
	private FocusHandler focusHandler;
	private DuplicateOrderChecker duplicateOrderGuard;
	/** Popup price selector for the order columns, when "Show Price Selector" is on. */
	private PriceLadderSelector priceSelector;

	private JPopupMenu popupMenu;
	private PopupListener popupListener;
	/** True while the table's popup menu is open. */
	boolean popupShown;
	private double clickedPrice = Double.NaN;

	/** False while single-mode recentering keeps the rows still. */
	private boolean repaintEnabled = true;
	private boolean refreshPending;
	private int paddingTop;
	private int paddingBottom;
	private boolean disposed;

	PriceLadderTable(PriceLadderPane pane, PriceLineState state, OrderEntryAPI orderService, OrderEntryProxy orderSource)
	{
		super();
		this.pane = pane;
		this.state = state;
		this.settings = (LadderPreferences) state.getPreferences();
		this.orderService = orderService;
		this.priceScale = new DefaultPriceScale();

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setRowSelectionAllowed(false);

		columnModel = new LadderColumnModel();
		setColumnModel(columnModel);
		ladderModel = new PriceLadderTableModel(this, settings, columnModel, orderSource);
		// Switched off before setModel: the model builds the ladder's columns itself, and columns
		// made from the model would replace them (the model counts them in the column model).
		setAutoCreateColumnsFromModel(false);
		setModel(ladderModel);
		addAncestorListener(ladderModel);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		getTableHeader().setReorderingAllowed(false);

		rowStyles = new LadderCellStyler(settings, ladderModel);
		interaction = new LadderInteraction();
		pendingOrders = new PlacingOrdersProxies();
		ordersRenderer = new PriceLadderRenderer(ladderModel, rowStyles, interaction, pendingOrders, settings);
		volumeRenderer = new LadderRowStyle(ladderModel, settings);
		ticksRenderer = new PriceLineCellRenderer(ladderModel, settings);
		separatorPainter = new SeparatorPainter(this, settings);
		highlightTracker = new RepaintTask(this);
		duplicateOrderGuard = new DuplicateOrderChecker();

		popupMenu = new JPopupMenu();
		popupMenu.add(new AddAlarmAction(this, "Add Alarm", null,
				Messages.getMessage("OrderEntry", "Add Alarm"), null, "Add Alarm", null));
		popupListener = new PopupListener(this);
		popupMenu.addPopupMenuListener(popupListener);

		orderListener = new PanelListener(this);
		if (orderService != null)
		{
			orderService.addEventListener(orderListener);
		}
		focusHandler = new FocusHandler(this);
		addFocusListener(focusHandler);
		addMouseListener(new CellMouseHandler());

		settings.addListener(this);
		onLoad(settings);
	}

	public void dispose()
	{
		if (disposed)
			return;
		disposed = true;
		settings.removeListener(this);
		removeFocusListener(focusHandler);
		popupMenu.removePopupMenuListener(popupListener);
		if (orderService != null)
		{
			orderService.removeEventListener(orderListener);
		}
		removeAncestorListener(ladderModel);
		if (priceSelector != null)
			priceSelector.release();
		separatorPainter.release();
		ordersRenderer.dispose();
		volumeRenderer.dispose();
		ticksRenderer.dispose();
		rowStyles.release();
		duplicateOrderGuard.release();
		ladderModel.dispose();
		orderService = null;
	}

	final void setPriceSelector(PriceLadderSelector selector)
	{
		this.priceSelector = selector;
	}

	// ---------- contract ----------//

	public void setContract(Contract contract)
	{
		priceScale = new ContractPriceScale(contract);
		ladderModel.setContract(contract);
	}

	public Contract getContract()
	{
		return ladderModel.getContract();
	}

	// ---------- rendering ----------//

	@Override
	public javax.swing.table.TableCellRenderer getCellRenderer(int row, int column)
	{
		String name = ladderModel.getColumnName(column);
		if ("bidOrders".equals(name) || "askOrders".equals(name))
			return ordersRenderer;
		if ("volume".equals(name))
			return volumeRenderer;
		if ("ticks".equals(name))
			return ticksRenderer;
		return super.getCellRenderer(row, column);
	}

	@Override
	public java.awt.Component prepareRenderer(javax.swing.table.TableCellRenderer renderer, int row, int column)
	{
		java.awt.Component c = super.prepareRenderer(renderer, row, column);
		// The orders, volume and ticks renderers style their own cells.
		if (renderer != ordersRenderer && renderer != volumeRenderer && renderer != ticksRenderer)
		{
			CVS.ladder.view.LadderStyle style = rowStyles.styleFor(row, column);
			c.setBackground(style.getBackground());
			c.setForeground(style.getForeground());
			c.setFont(style.getFont());
		}
		return c;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		separatorPainter.paintSeparators(g);
	}

	/** The cell styles; start() dims them while the market is out of view, stop() undoes it. */
	public LadderCellStyler getRowStyles()
	{
		return rowStyles;
	}

	public ValueComparator getTableColor()
	{
		return priceScale;
	}

	public void enableRepaint()
	{
		repaintEnabled = true;
		ladderModel.markRepaintPending();
	}

	public void disableRepaint()
	{
		repaintEnabled = false;
	}

	public boolean isRepaintEnabled()
	{
		return repaintEnabled;
	}

	/** Sizes the header row to the font and lays the table out again. */
	public void updateHeaderWidth()
	{
		setRowHeight(Math.max(getFontMetrics(rowStyles.getFont() != null ? rowStyles.getFont() : getFont()).getHeight() + 2, 12));
		if (getTableHeader() != null)
		{
			getTableHeader().resizeAndRepaint();
		}
		revalidate();
		repaint();
	}

	@Override
	public void onLoad(MarketDepthPreferences preferences)
	{
		rowStyles.setFont(CVS.ComponentsV2.FontFactory.getFontByFamily(CVS.ComponentsV2.FontFamily.FAMILY_VERDANA,
				preferences.getFontSize(), CVS.ComponentsV2.FontStyle.STYLE_PLAIN));
		refreshPending = true;
	}

	@Override
	public void onLoadField(MarketDepthPreferences preferences, String field)
	{
		onLoad(preferences);
	}

	/** True when settings changed since they were last stored. */
	public boolean isRefreshPending()
	{
		return refreshPending;
	}

	/** Applies the stored widths to the rebuilt columns and sizes the rows to the font. */
	public void reloadSettings()
	{
		for (int i = 0; i < columnModel.getColumnCount(); i++)
		{
			Object id = columnModel.getColumn(i).getHeaderValue();
			int width = id == null ? 0 : state.getColumnWidth(id.toString());
			if (width > 0)
			{
				columnModel.getColumn(i).setPreferredWidth(width);
				columnModel.getColumn(i).setWidth(width);
			}
		}
		updateHeaderWidth();
	}

	/** Stores the column widths into the frame's settings. */
	public void saveSettings()
	{
		refreshPending = false;
		for (int i = 0; i < columnModel.getColumnCount(); i++)
		{
			Object id = columnModel.getColumn(i).getHeaderValue();
			if (id != null)
			{
				state.setColumnWidth(id.toString(), columnModel.getColumn(i).getWidth());
			}
		}
	}

	// ---------- prices and rows ----------//

	/** The inside market price the ladder centres on. */
	public double getCurrentPrice()
	{
		return ladderModel.getReferencePrice();
	}

	public int getRowForPrice(double price)
	{
		return ladderModel.getRowForPrice(price);
	}

	public double getPriceForRow(int row)
	{
		return ladderModel.getPriceAtRow(row);
	}

	/** Price of the top visible row. */
	public double getHighestVisiblePrice()
	{
		int rowHeight = getRowHeight();
		if (rowHeight <= 0 || getRowCount() == 0)
			return Double.NaN;
		int visual = Math.min(getVisibleRect().y / rowHeight, getRowCount() - 1);
		return getPriceForRow(getRowCount() - 1 - visual);
	}

	/** Price of the bottom visible row. */
	public double getLowestVisiblePrice()
	{
		int rowHeight = getRowHeight();
		if (rowHeight <= 0 || getRowCount() == 0)
			return Double.NaN;
		Rectangle r = getVisibleRect();
		int visual = Math.min(Math.max(r.y + r.height - 1, 0) / rowHeight, getRowCount() - 1);
		return getPriceForRow(getRowCount() - 1 - visual);
	}

	/** Model row of the best bid, the top of the book; -1 without one. */
	public int getBookTopRow()
	{
		return ladderModel.getCurrentRowIndex();
	}

	/** Model row of the best ask, the bottom of the book; -1 without one. */
	public int getBookBottomRow()
	{
		return ladderModel.getLastRowIndex();
	}

	// ---------- freezing and depth ----------//

	/** Freezes the prices while the user scrolls or resizes. */
	public void scrollToTop()
	{
		ladderModel.setScrollPaused(true);
	}

	/** Lets the prices follow the market again. */
	public void scrollToBottom()
	{
		ladderModel.setScrollPaused(false);
	}

	/** True while the bids and asks are shown. */
	public boolean isBookAnimated()
	{
		return ladderModel.isTableActive();
	}

	/** Shows the bids and asks again. */
	public void clearHighlights()
	{
		ladderModel.unfreezeTable();
	}

	/** Hides the bids and asks. */
	public void resetHighlights()
	{
		ladderModel.freezeTable();
	}

	/** Empty rows kept above and below the book while a resize is in progress. */
	public void setPadding(int top, int bottom)
	{
		paddingTop = Math.max(top, 0);
		paddingBottom = Math.max(bottom, 0);
		setPreferredScrollableViewportSize(null);
		revalidate();
	}

	public void trimPadding(int top, int bottom)
	{
		setPadding(paddingTop - top, paddingBottom - bottom);
	}

	@Override
	public java.awt.Dimension getPreferredSize()
	{
		java.awt.Dimension d = super.getPreferredSize();
		d.height += (paddingTop + paddingBottom) * getRowHeight();
		return d;
	}

	// ---------- orders ----------//

	/**
	 * Places an order at the price, sized by the order entry defaults; a duplicate of an order
	 * placed within a second is skipped when "Prevent Duplicate Orders" is on.
	 */
	public void placeOrder(AccountDescription account, StopTrigger trigger, Side side, Contract contract, double price, long size, OrderEvent event)
	{
		try
		{
			MultiLegOrder ticket = size > 0
					? OrderEntryFactory.buildOrder(account, trigger, side, (int) size, contract, price)
					: OrderEntryFactory.buildOrder(account, trigger, side, contract, price);
			if (ticket == null)
				return;
			if (settings.getBoolean("Prevent Duplicate Orders") && duplicateOrderGuard.isDuplicate(ticket))
			{
				EventReporter.report("Place order from PL", getClass(),
						"Skipped order placement: duplicate of ticket [" + ticket + "] detected within 1 second interval.");
				return;
			}
			pendingOrders.createProxy(ticket);
			PreviewMode mode = settings.getBoolean("Preview Orders") ? PreviewMode.PREVIEW : PreviewMode.NO_PREVIEW;
			OrderEntryAPI service = orderService;
			if (service != null)
			{
				service.getSession().execute(OrderActionFactory.createAction(mode, account, ticket, null, event), null);
			}
			ladderModel.markRepaintPending();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "PL - place order at price");
		}
	}

	/** A click on a size cell places an order at the row's price: buy on the bid side, sell on the ask side. */
	final void placeOrderAtCell(int viewRow, int column)
	{
		String name = ladderModel.getColumnName(column);
		Side side;
		if ("bidSize".equals(name))
			side = Side.BUY;
		else if ("askSize".equals(name))
			side = Side.SELL;
		else
			return;
		// With "Buy Bid / Sell Ask" off, a click on the bid side sells and one on the ask side buys.
		if (!settings.getBoolean("Buy Bid / Sell Ask"))
			side = side == Side.BUY ? Side.SELL : Side.BUY;
		Contract contract = getContract();
		if (contract == null)
			return;
		double price = getPriceForRow(getRowCount() - 1 - viewRow);
		if (Double.isNaN(price))
			return;
		double bid = ladderModel.getCenterPrice();
		double ask = ladderModel.getMidPrice();
		StopTrigger trigger = StopTrigger.AT_MARKET;
		if (price > ask)
			trigger = StopTrigger.ABOVE_MARKET;
		else if (price < bid)
			trigger = StopTrigger.BELOW_MARKET;
		OrderRequest request = new OrderRequest(contract, trigger);
		if (settings.isOverrideDefaultAccount())
		{
			request.setOrderFrom(pane.getPlaceAccount());
		}
		AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(request);
		MessageView ref = account == null ? null : account.getDescriptor();
		placeOrder(account, trigger, side, contract, price, 0, new OrderEvent(ref, "PL -> cell click", "user action", "Price Ladder"));
	}

	/** Opens the amend dialog for the working orders in the double-clicked order cell. */
	public void handleOrderDoubleClick(int row, int column)
	{
		if (!SwingUtils.isOnEventThread())
		{
			SwingUtils.invokeLater(new CellRefreshTask(this, row, column));
			return;
		}
		try
		{
			Object value = ladderModel.getValueAt(row, column);
			if (!(value instanceof OrderNode))
				return;
			for (CVSOrder o : ((OrderNode) value).getPrice())
			{
				OrderAmendDialog dialog = new OrderAmendDialog(o);
				dialog.showRelative(WindowScope.FRAME, this, true);
				if (dialog.isApproved())
				{
					AccountDescription account = o.getAccountRef();
					MessageView acc = account != null ? account.getDescriptor() : null;
					TradingMode mode = acc != null ? acc.getOrder() : null;
					if (mode == null)
						mode = OrderEntryController.getInstance().getTradingMode();
					// Only live trading checks the cross warnings; declining them sends nothing.
					boolean send = mode != TradingMode.LIVE || CrossWarningsUtility.checkCrossWarnings(account, dialog.newTicket(), o, null);
					OrderEntryAPI service = orderService;
					if (send && service != null)
					{
						OrderEvent trace = new OrderEvent(acc, "PL -> order double click = " + o + " at row " + row + " column " + column, "user action", "Price Ladder");
						trace.setPayload(dialog);
						service.getSession().submit(OrderActionFactory.createAction(account, dialog.getOrderId(), dialog.newTicket(), trace, null), null);
					}
				}
				dialog.destroy();
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "PL - Event order double clicked");
		}
	}

	/** Opens the table's popup menu (Add Alarm) at the point of the invoker. */
	final void showPopupMenu(java.awt.Component invoker, int x, int y)
	{
		popupShown = true;
		popupMenu.show(invoker, x, y);
	}

	/** Focus left the pane: an order drag in progress is dropped and the popup closed. */
	public void showPopupAtCell()
	{
		if (interaction.getOrder() != null)
		{
			interaction.reset();
			repaint();
		}
		if (popupShown)
		{
			popupMenu.setVisible(false);
			popupShown = false;
		}
	}

	/**
	 * Stores a price alarm at the last right-clicked price: "Last >= " above the current price,
	 * "Last <= " at or below it.
	 */
	public void createAlarmFromPrice()
	{
		Contract c = getContract();
		double price = clickedPrice;
		if (c == null || Double.isNaN(price))
			return;
		String condition = price > getCurrentPrice() ? "Last >= " : "Last <= ";
		PriceAlarm alarm = new PriceAlarm(c.toString(), Double.toString(price), condition, null, "", false, false);
		AlarmManager.getInstance().storeAlarm(alarm);
	}

	// ---------- excel ----------//

	/** Writes live links of the ten book levels of the instrument into the linked workbook. */
	public void buildExcelSheet(String instrumentName)
	{
		try
		{
			Contract contract = getContract();
			if (contract == null)
				return;
			EventReporter.report("PL - Build sheet for Live Link to Excel", getClass());
			int levels = 10;
			String[][] sheet = new String[4][levels + 1];
			String symbol = contract.getDisplayName();
			sheet[0][0] = "Contract: " + (instrumentName != null ? instrumentName : contract.toString());
			String[] fields = {DomField.BidSize.toString(), DomField.Bid.toString(), DomField.Ask.toString(), DomField.AskSize.toString()};
			for (int row = 0; row < fields.length; row++)
			{
				for (int level = 0; level < levels; level++)
				{
					sheet[row][level + 1] = ExcelLinker.buildSimpleFormula(symbol, fields[row], level);
				}
			}
			ExcelLinker.writeGridAgain(1, 1, sheet[0].length, sheet.length, sheet);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Exception while building excel sheet");
		}
	}

	/** Left click places an order on a size cell, right click opens the popup, double click amends. */
	private final class CellMouseHandler extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent e)
		{
			try
			{
				int row = rowAtPoint(e.getPoint());
				int column = columnAtPoint(e.getPoint());
				if (row < 0 || column < 0)
					return;
				String name = ladderModel.getColumnName(column);
				boolean orderCell = "bidOrders".equals(name) || "askOrders".equals(name);
				if (javax.swing.SwingUtilities.isRightMouseButton(e))
				{
					clickedPrice = getPriceForRow(getRowCount() - 1 - row);
					showPopupMenu(PriceLadderTable.this, e.getX(), e.getY());
				}
				else if (e.getClickCount() == 2 && orderCell)
				{
					handleOrderDoubleClick(row, column);
				}
				else if (e.getClickCount() == 1 && orderCell)
				{
					if (priceSelector != null)
						priceSelector.showPriceSelector(row, column);
				}
				else if (e.getClickCount() == 1)
				{
					placeOrderAtCell(row, column);
				}
			}
			catch (Throwable t)
			{
				ErrorReporter.report(t, getClass(), "PL - table mouse clicked");
			}
		}
	}
}
