package CVS.ladder.view2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.book.proxy.BookEventListener;
import CVS.chainpanel.QccbButton;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.i18n.Messages;
import CVS.ladder.view.DataTypeSelector;
import CVS.ladder.view.LadderInteraction;
import CVS.ladder.view.OrderPositionBar;
import CVS.ladder.view.PriceListController;
import CVS.ladder.view.ViewListener;
import CVS.order.TradingMode;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryProxy;
import CVS.orderentry2.AccountDescription;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.r.order.MessageView;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.UndoManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollBar;

/**
 * The price ladder view: the order/position bar with the contract field and the account
 * selectors on top, the ladder table in a scroll pane below, and the events log when it is
 * shown. A contract is loaded on the "PL" runner; the recenterer keeps the inside market in view
 * and the table's clicks go to order entry.
 */
public class PriceLadderPane extends ComponentPanel implements LadderHost, LadderHost2, ScrollTooltipHost, ResizeHost
{
	// ---------- links, read by the tasks and listeners of this package ----------//

	final PriceLadder owner;
	final PriceLineState context;
	final LadderPreferences settings;

	PriceLadderTable ladderTable;
	StyledScrollPane scrollPane;
	ContractField contractField;
	AccountsComboBox placeAccount;
	AccountsComboBox viewAccount;
	OrderPositionBar orderBar;
	/** The order drag and hover state of the table, dropped when the scroll tooltip changes. */
	LadderInteraction viewport;
	/** Arrow pointing to the inside market while it is scrolled out of view. */
	ScrollTooltip directionIndicator;
	DisplayTimer displayTimer;
	PriceLadderRecenterer updater;
	ScrollBarListener scrollChangeListener;
	Contract contract;
	/** Set while a resize lays the ladder out, so scroll bar changes are not taken as scrolling. */
	volatile boolean suppressUpdates;

	private final OrderEntryAPI orderService;
	private final OrderEntryProxy orderProxy;
	private final FillGapsAction fillGaps;
	private final PriceListController priceList;
	private final DataTypeSelector dataTypeSelector;
	private final LogPanel log;
	private final ResizeHandler resizeHandler;
	private final BoundsTracker boundsTracker;
	private final ComponentOffset snapshot;
	private final PriceSlider insideMarketSlider;
	private final ConnectionIcons connectionIcons;
	private ComponentPanel accountsPanel;
	private JLabel pauseLabel;
	private QuoteModel quote;
	private ContractLoadTask loadTask;
	private QccbButton qccbButton;

	private CommandListener commandListener;
	private LadderClickListener dropHandler;
	private ContingentOrdersListener contingentListener;
	private KeyNavigationHandler keyHandler;
	private ClickToPriceHandler buttonHandler;
	private ScrollMouseHandler scrollMouseHandler;
	private MouseWheelHandler wheelHandler;
	private ViewListener dataListener;
	private RangeChangeListener directionListener;

	private boolean autoRecentering;
	private boolean layoutChanging;
	private boolean animating;
	private boolean mouseOnScrollButton;
	private ViewportMode viewportMode = ViewportMode.VP_WITH_MARKET_VIEW_MODE;
	private Direction direction = Direction.NONE;
	private double lastInsidePrice = Double.NaN;

	public PriceLadderPane(PriceLadder owner, PriceLineState context)
	{
		super();
		this.owner = owner;
		this.context = context;
		this.settings = (LadderPreferences) context.getPreferences();

		orderService = OrderEntryAPI.getInstance();
		orderProxy = new OrderEntryProxy();
		log = new LogPanel("Price Ladder");
		fillGaps = new FillGapsAction(this, settings, log);
		priceList = new PriceListController(settings);
		dataTypeSelector = new DataTypeSelector(priceList);
		displayTimer = new DisplayTimer(this);
		connectionIcons = new ConnectionIcons(this);

		// An idle load, so that the first load always has a task to cancel.
		loadTask = new ContractLoadTask(this, null);
		loadTask.cancel();

		contractField = new ContractField(Messages.getMessage("OrderEntry", "Contract"));
		commandListener = new CommandListener(this);
		contractField.addActionListener(commandListener);

		placeAccount = new AccountsComboBox(Messages.getMessage("OrderEntry", "Place"));
		viewAccount = new AccountsComboBox(Messages.getMessage("OrderEntry", "View"));
		accountsPanel = new ComponentPanel();
		accountsPanel.setLayout(new BoxLayout(accountsPanel, BoxLayout.X_AXIS));
		accountsPanel.add(placeAccount);
		accountsPanel.add(viewAccount);

		orderBar = new OrderPositionBar(orderProxy, contractField, dataTypeSelector, priceList, context);
		buttonHandler = new ClickToPriceHandler(this);
		orderBar.addMouseListener(buttonHandler);
		keyHandler = new KeyNavigationHandler(this);

		ladderTable = new PriceLadderTable(this, context, orderService, orderProxy);
		ladderTable.addKeyListener(keyHandler);
		viewport = ladderTable.interaction;
		scrollPane = new StyledScrollPane(ladderTable);
		snapshot = new ComponentOffset(ladderTable, scrollPane);

		updater = new PriceLadderRecenterer(this);
		resizeHandler = new ResizeHandler(this);
		ladderTable.setPriceSelector(new PriceLadderSelector(ladderTable, ladderTable.ladderModel, context, updater));
		boundsTracker = new BoundsTracker(this);
		scrollChangeListener = new ScrollBarListener(this);
		scrollPane.getVerticalScrollBar().getModel().addChangeListener(scrollChangeListener);
		scrollMouseHandler = new ScrollMouseHandler(this);
		scrollPane.getVerticalScrollBar().addMouseListener(scrollMouseHandler);
		for (Component c : scrollPane.getVerticalScrollBar().getComponents())
		{
			// The arrow buttons of the scroll bar.
			c.addMouseListener(new java.awt.event.MouseAdapter()
			{
				@Override
				public void mouseEntered(java.awt.event.MouseEvent e)
				{
					mouseOnScrollButton = true;
				}

				@Override
				public void mouseExited(java.awt.event.MouseEvent e)
				{
					mouseOnScrollButton = false;
				}
			});
		}
		wheelHandler = new MouseWheelHandler(this, scrollPane, scrollChangeListener, updater);

		insideMarketSlider = new PriceSlider(ladderTable, updater);
		ladderTable.ladderModel.addInsideMarketListener(insideMarketSlider);
		directionListener = (previous, current) -> onInsideMarketMoved(current);
		ladderTable.ladderModel.addInsideMarketListener(directionListener);
		dataListener = new ViewListener()
		{
			@Override
			public void onShow()
			{
				onTableDataUpdated();
			}

			@Override
			public void onHide()
			{
			}
		};
		ladderTable.ladderModel.addDataListener(dataListener);

		pauseLabel = new JLabel(connectionIcons.getPauseTooltip());
		pauseLabel.setVisible(false);

		dropHandler = new LadderClickListener(this);
		setDropTarget(dropHandler);

		contingentListener = new ContingentOrdersListener(this);
		settings.getSettings().addChangeListener(contingentListener);

		autoRecentering = settings.getBoolean("Continuously Recenter Ladder");
		buildLayout();
		onAccountChanged();
	}

	// ---------- layout ----------//

	/** Lays the parts out; RebuildComponentsTask removes the old ones first. */
	final void buildLayout()
	{
		ComponentPanel top = new ComponentPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		if (settings.isOverrideDefaultAccount())
		{
			top.add(accountsPanel);
		}
		top.add(orderBar);
		top.add(pauseLabel);

		setLayout(new BorderLayout());
		// "Display Price Ladder On Top" moves the bar below the table.
		add(top, settings.getBoolean("Display Price Ladder On Top") ? BorderLayout.SOUTH : BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		if (settings.getBoolean("Show Events Pane"))
		{
			add(log.createPanel(), BorderLayout.EAST);
		}
	}

	/** Lays the parts out again on the event thread. */
	public void relayout()
	{
		if (canClose())
			return;
		SwingUtils.invokeLater(new RebuildComponentsTask(this));
	}

	/** Applies the current settings to the table, the bar and the layout. */
	public void refreshLayout()
	{
		if (canClose())
			return;
		orderBar.setSettings(context);
		autoRecentering = settings.getBoolean("Continuously Recenter Ladder");
		ladderTable.updateHeaderWidth();
		relayout();
	}

	@Override
	protected void paintChildren(Graphics g)
	{
		super.paintChildren(g);
		ScrollTooltip indicator = directionIndicator;
		if (indicator != null)
		{
			indicator.paint(g);
		}
	}

	// ---------- lifecycle ----------//

	/** Releases the parts of the pane; destroy() comes here too. */
	@Override
	public void dispose()
	{
		if (canClose())
			return;
		// Marked closed first, so the gaps action's release, which disposes this pane, returns at once.
		super.dispose();
		try
		{
			loadTask.cancel();
			settings.getSettings().removeChangeListener(contingentListener);
			scrollPane.getVerticalScrollBar().getModel().removeChangeListener(scrollChangeListener);
			scrollPane.getVerticalScrollBar().removeMouseListener(scrollMouseHandler);
			wheelHandler.release();
			orderBar.removeMouseListener(buttonHandler);
			ladderTable.removeKeyListener(keyHandler);
			contractField.removeActionListener(commandListener);
			ladderTable.ladderModel.removeInsideMarketListener(insideMarketSlider);
			ladderTable.ladderModel.removeInsideMarketListener(directionListener);
			ladderTable.ladderModel.removeDataListener(dataListener);
			if (directionIndicator != null)
			{
				directionIndicator.release();
				directionIndicator = null;
			}
			displayTimer.release();
			insideMarketSlider.release();
			updater.release();
			resizeHandler.release();
			boundsTracker.release();
			snapshot.release();
			disableQccb();
			ladderTable.dispose();
			orderBar.dispose();
			contractField.destroy();
			placeAccount.dispose();
			viewAccount.dispose();
			dataTypeSelector.release();
			priceList.release();
			orderProxy.release();
			log.release();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "PL - close view");
		}
		fillGaps.release();
		contract = null;
		quote = null;
	}

	// ---------- contract loading ----------//

	/** Queues the load of the contract on the "PL" runner, replacing a load not yet run. */
	public void showDomFor(Contract newContract)
	{
		if (newContract == null || canClose())
			return;
		loadTask.cancel();
		loadTask = new ContractLoadTask(this, newContract);
		ContextRegistry.getOrCreateInstance().getContext("PL").submit(loadTask);
	}

	/** Loads the contract again at once, as after an unload for a settings change. */
	public void loadContract(Contract newContract)
	{
		setContract(newContract);
	}

	/**
	 * Shows the contract: quote, table, bar and settings follow it, and the previous contract can
	 * be loaded back with undo.
	 */
	public void setContract(Contract newContract)
	{
		if (canClose() || newContract == null)
			return;
		Contract previous = contract;
		contract = newContract;
		context.setContract(newContract);
		if (previous != null && !previous.equals(newContract))
		{
			UndoManager.ensureInstance().addUndoable(
					new PriceLineLoadContractUndo(owner.getFrameName(), previous),
					new PriceLineLoadContractUndo(owner.getFrameName(), newContract));
		}
		quote = ServiceLocator.getInstance().getQuoteService().findQuote(newContract, BidAskMode.TOP_BID_ASK);
		ladderTable.setContract(newContract);
		if (quote != null)
		{
			ladderTable.ladderModel.setMarketDepth(quote);
		}
		orderProxy.setContract(newContract);
		orderBar.setQuote(newContract, quote);
		contractField.setContract(newContract);
		updater.onInited(new BooleanHolder(previous == null && newContract.equals(context.getContract())));
		SwingUtils.invokeLater(new RedrawTask(this));
		SwingUtils.invokeLater(new RecalculateTask(this));
		SwingUtils.invokeLater(() -> setCursor(Cursor.getDefaultCursor()));
	}

	/** Drops the current contract: the recenterer resets and the table shows no book. */
	public void unloadContract()
	{
		loadTask.cancel();
		updater.onReset();
		ladderTable.ladderModel.setContract(null);
		contract = null;
	}

	public Contract getContract()
	{
		return contract;
	}

	/** Shows the busy state while a contract loads. */
	final void showLoading()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/** Puts the contract history into the contract field's list. */
	final void showOrders(ObjectListView history)
	{
		if (history != null)
		{
			contractField.setContracts(history);
		}
	}

	/** Shows the contract's quoted instrument in the bar when "Show Quoted Instrument" is on. */
	final void updateQuotedInstrument()
	{
		Contract c = contract;
		if (c != null && settings.getBoolean("Show Quoted Instrument"))
		{
			orderBar.setQuote(c, quote);
		}
	}

	// ---------- settings ----------//

	public FillGapsAction getRowManager()
	{
		return fillGaps;
	}

	/** The FORE or BACK colour layer of the ladder's data. */
	public void setMode(ColorLayer layer)
	{
		context.setMode(layer);
		ladderTable.ladderModel.setSide(layer);
	}

	/** Pauses the table before its settings are refreshed. */
	public void pauseTable()
	{
		ladderTable.ladderModel.setScrollPaused(true);
		ladderTable.saveSettings();
	}

	/** The toolbar items shown selected: "Remove Gaps In Bid Ask" while gaps are not filled. */
	public ObjectListView collectSelectableComponents()
	{
		ObjectList selected = new ObjectList(1);
		if (!fillGaps.isFillGaps())
		{
			selected.add("Remove Gaps In Bid Ask");
		}
		return selected.getView();
	}

	// ---------- fonts ----------//

	public void updateFontSize(int style, int size, Font menuFont)
	{
		orderBar.updateFont(menuFont);
		contractField.setFont(menuFont);
		placeAccount.setFont(menuFont);
		viewAccount.setFont(menuFont);
		pauseLabel.setFont(menuFont);
	}

	/** One point larger, up to 36. */
	public void onFontChanged()
	{
		changeFontSize(1);
	}

	/** One point smaller, down to 9. */
	public void onFontReset()
	{
		changeFontSize(-1);
	}

	private void changeFontSize(int step)
	{
		int size = Math.max(Math.min(settings.getFontSize() + step, 36), 9);
		settings.setFontSize(size);
		ladderTable.setFont(FontFactory.deriveFontBySize(ladderTable.getFont(), size));
		ladderTable.updateHeaderWidth();
	}

	// ---------- accounts ----------//

	/** The account orders are placed for in the current trading mode. */
	public MessageView getPlaceAccount()
	{
		boolean paper = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
		return context.getPlaceAccount(paper);
	}

	/** The view account when the default account is overridden, else the order entry account. */
	final AccountDescription getActiveAccount()
	{
		boolean paper = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
		if (settings.isOverrideDefaultAccount() && orderService != null)
		{
			MessageView view = context.getViewAccount(paper);
			if (view != null)
			{
				return orderService.getAccountForRef(view);
			}
		}
		return OrderEntryController.getInstance().getCurrentAccountState();
	}

	/** Refills the account combos and lets the bar follow the active account. */
	final void onAccountChanged()
	{
		try
		{
			if (orderService != null)
			{
				ObjectListView accounts = orderService.getAccounts(OrderEntryController.getInstance().getTradingMode());
				AccountDescription active = getActiveAccount();
				placeAccount.setAccounts(accounts, active);
				viewAccount.setAccounts(accounts, active);
			}
			orderProxy.setOrder(getActiveAccount());
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "PL - account changed");
		}
	}

	public OrderPositionBar getContractPanel()
	{
		return orderBar;
	}

	// ---------- commands ----------//

	/** Pauses the ladder's movement while a command from the field or a button runs. */
	final void startDisplayTimer()
	{
		displayTimer.start();
	}

	/** Shows or hides the pause label while the movement is paused. */
	final void setMovementPaused(boolean paused)
	{
		pauseLabel.setVisible(paused && settings.getBoolean("Show Pause Timeout"));
		if (paused)
			ladderTable.scrollToTop();
		else
			ladderTable.scrollToBottom();
	}

	/**
	 * The contract field's own command (its name) loads the contract entered there, a command
	 * naming a contract loads that one; any other command (buy, sell, flatten, reverse ...)
	 * goes to the frame's actions and from there to order entry.
	 */
	final void executeCommand(String command)
	{
		if (command == null || command.length() == 0)
			return;
		Contract entered = contractField.getContract();
		if (entered == null || !command.equals(contractField.getContractName()))
		{
			entered = ContractField.findContract(command);
		}
		if (entered != null)
		{
			// Loads in the background with the loading state shown, then keeps the history.
			new DomLoadTask(this, this, entered).start();
			return;
		}
		owner.handleCommand(command);
	}

	// ---------- dialogs and menus ----------//

	public void showProperties()
	{
		LadderPreferencesPanel dialog = new LadderPreferencesPanel(context);
		dialog.showPopupTitled(owner, Messages.getMessage("Properties", "Properties"), true);
		if (dialog.isApplied())
		{
			owner.setSettings(dialog.getConfig());
		}
		dialog.destroy();
	}

	public void showContractDialog()
	{
		Contract c = contract;
		if (c == null)
			return;
		ContractDetailsDialog details = new ContractDetailsDialog(c);
		details.showPopupTitled(owner, c.getName(), true);
		details.dispose();
	}

	/** Builds the live Excel links on a worker thread. */
	public void makeRtdLink()
	{
		new NamedLadderTask(this, "PL - Live Link to Excel").start();
	}

	public void copyLadder()
	{
		ClipboardExporter copier = new ClipboardExporter(quote, ladderTable.ladderModel, this::getColumnTitle);
		copier.copyToClipboard();
		copier.release();
	}

	/** The header text of a ladder column. */
	final String getColumnTitle(String columnName)
	{
		int index = ladderTable.ladderModel.getColumnIndexByName(columnName);
		if (index < 0)
			return columnName;
		Object header = ladderTable.getColumnModel().getColumn(index).getHeaderValue();
		return header == null ? columnName : header.toString();
	}

	/** Shows the ladder's popup menu at the point of the component. */
	public void layoutChild(Component component, int x, int y)
	{
		ladderTable.showPopupMenu(component, x, y);
	}

	/** The popup was hidden: an order drag in progress is dropped. */
	public void keepInViewport(Component component, int x, int y)
	{
		ladderTable.showPopupAtCell();
	}

	/** The popup was shown over the rows: they are painted again. */
	public void refreshRows(Component component, int x, int y)
	{
		ladderTable.repaint();
	}

	public void enableQccb()
	{
		if (qccbButton != null)
			return;
		context.getModel().setAllowed(true);
		qccbButton = new QccbButton(context.getModel());
		orderBar.setQccbButton(qccbButton);
		relayout();
	}

	public void disableQccb()
	{
		if (qccbButton == null)
			return;
		orderBar.setQccbButton(null);
		qccbButton.dispose();
		qccbButton = null;
		context.getModel().setAllowed(false);
		relayout();
	}

	// ---------- scrolling ----------//

	/** The position moved: in single recentering mode the recenterer keeps it as its reference. */
	final void markScrolled()
	{
		updater.updateScrollReference(getScrollState());
	}

	/** True while a resize changes the layout; the recenterer then ignores scroll bar changes. */
	final boolean isAdjustmentSuppressed()
	{
		return layoutChanging;
	}

	final boolean isScrolling()
	{
		return updater.isScrolling();
	}

	final boolean isScrollModeActive()
	{
		return viewportMode == ViewportMode.VP_WITH_MARKET_SCROLL_MODE;
	}

	final boolean isAnimating()
	{
		return animating;
	}

	final boolean isMouseOnScrollButton()
	{
		return mouseOnScrollButton;
	}

	/** Scrolls the ladder so the point is the top left of the view. */
	final void scrollToRow(int x, int y)
	{
		scrollPane.getViewport().setViewPosition(new Point(x, y));
	}

	/** Centres the inside market's row in the view. */
	final void centerPriceColumn()
	{
		recenterView();
	}

	private void onTableDataUpdated()
	{
		updater.onTableDataUpdated();
		if (autoRecentering && ladderTable.isRepaintEnabled() && !updater.isScrolling() && !updater.isDragging())
		{
			SwingUtils.invokeLater(new RedrawTask(this));
		}
	}

	private void onInsideMarketMoved(double price)
	{
		double last = lastInsidePrice;
		lastInsidePrice = price;
		if (Double.isNaN(last) || Double.isNaN(price))
			direction = Direction.NONE;
		else if (price > last)
			direction = Direction.UP;
		else if (price < last)
			direction = Direction.DOWN;
	}

	// ---------- LadderHost2 ----------//

	@Override
	public LogPanel getLog()
	{
		return log;
	}

	@Override
	public PriceLadderTable getTable()
	{
		return ladderTable;
	}

	@Override
	public BookEventListener getBookListener()
	{
		return ladderTable.ladderModel.getOrderBook();
	}

	@Override
	public ValueComparator getComparator()
	{
		return ladderTable.getTableColor();
	}

	@Override
	public boolean isAutoRecentering()
	{
		return autoRecentering;
	}

	@Override
	public void recenterView()
	{
		int index = ladderTable.getRowForPrice(ladderTable.getCurrentPrice());
		int rowHeight = ladderTable.getRowHeight();
		if (index < 0 || rowHeight <= 0)
			return;
		int visual = ladderTable.getRowCount() - 1 - index;
		JScrollBar bar = scrollPane.getVerticalScrollBar();
		int extent = bar.getModel().getExtent();
		int offset = visual * rowHeight - (extent - rowHeight) / 2;
		animating = true;
		try
		{
			setOffset(Math.max(0, Math.min(offset, bar.getMaximum() - extent)));
		}
		finally
		{
			animating = false;
		}
	}

	@Override
	public void setOffset(int offset)
	{
		scrollPane.getVerticalScrollBar().setValue(offset);
	}

	@Override
	public void disableAutoRecentering()
	{
		autoRecentering = false;
	}

	@Override
	public void enableAutoRecentering()
	{
		autoRecentering = true;
	}

	/**
	 * Without the market in view an arrow points to it; back in view mode the arrow goes.
	 */
	@Override
	public void onViewportModeChanged(ViewportMode oldMode, ViewportMode newMode)
	{
		viewportMode = newMode;
		if (oldMode == newMode)
			return;
		if (newMode == ViewportMode.VP_WITHOUT_MARKET)
		{
			SwingUtils.invokeLater(new NearestPriceTask(this));
		}
		else if (newMode == ViewportMode.VP_ON_MARGIN)
		{
			SwingUtils.invokeLater(new ScrollDirectionTask(this));
		}
		else if (newMode == ViewportMode.VP_WITH_MARKET_SCROLL_MODE)
		{
			SwingUtils.invokeLater(new CenterPriceTask(this));
		}
		else
		{
			SwingUtils.invokeLater(new ResetViewTask(this));
		}
	}

	@Override
	public Direction getDirection()
	{
		return direction;
	}

	// ---------- LadderHost (resizing) ----------//

	@Override
	public PriceLadderTable getLadderView()
	{
		return ladderTable;
	}

	@Override
	public BookEventListener getHost()
	{
		return getBookListener();
	}

	@Override
	public ComponentOffset getSnapshot()
	{
		return snapshot;
	}

	@Override
	public void setHeight(int aHeight)
	{
		scrollPane.setPreferredSize(new java.awt.Dimension(scrollPane.getWidth(), aHeight));
		scrollPane.revalidate();
	}

	@Override
	public void finishResize()
	{
		suppressUpdates = false;
		ladderTable.scrollToBottom();
		ladderTable.clearHighlights();
	}

	@Override
	public void beginLayoutChange()
	{
		layoutChanging = true;
		updater.onFramePreparingResize();
	}

	@Override
	public void refreshView()
	{
		revalidate();
		repaint();
	}

	@Override
	public void disableUpdates()
	{
		suppressUpdates = true;
	}

	@Override
	public void endLayoutChange()
	{
		layoutChanging = false;
		updater.onFrameResized();
	}

	// ---------- ResizeHost (frame bounds) ----------//

	/** Watches the frame's bounds; the frame reports its moves and resizes to it. */
	public BoundsTracker getBoundsTracker()
	{
		return boundsTracker;
	}

	private ScrollState2 getScrollState()
	{
		JScrollBar bar = scrollPane.getVerticalScrollBar();
		return new ScrollState2(bar.getMaximum(), bar.getModel().getExtent(), bar.getValue());
	}

	/** Resizes are followed only while a contract is shown. */
	@Override
	public boolean isTracking()
	{
		return contract != null && owner.getFrameReference() != null;
	}

	@Override
	public CVS.workspace.WorkspaceFrame getFrame()
	{
		return owner.getFrameReference();
	}

	@Override
	public void onResizeStart()
	{
		resizeHandler.beginResize(boundsTracker.getCurrentBounds(), boundsTracker.getSavedBounds(), getScrollState());
	}

	@Override
	public void onResizeTick()
	{
		resizeHandler.continueResize(boundsTracker.getCurrentBounds(), getScrollState());
	}

	@Override
	public void onResizeEnd()
	{
		resizeHandler.endResize(boundsTracker.getCurrentBounds(), getScrollState());
	}

	@Override
	public void onMaximize()
	{
		updater.onFramePreparingResize();
		SwingUtils.invokeLater(updater::onFrameResized);
	}

	@Override
	public void onRestore()
	{
		updater.onFramePreparingResize();
		SwingUtils.invokeLater(updater::onFrameResized);
	}

	// ---------- ScrollTooltipHost ----------//

	/** The ladder's visible area, in this pane's coordinates, where the arrows are painted. */
	@Override
	public Rectangle getBounds11()
	{
		return javax.swing.SwingUtilities.convertRectangle(scrollPane, scrollPane.getViewport().getBounds(), this);
	}

	/** The ladder relative to its visible area. */
	@Override
	public Rectangle getPaneBounds()
	{
		return new Rectangle(0, 0, scrollPane.getViewport().getWidth(), scrollPane.getViewport().getHeight());
	}

	@Override
	public void repaint2()
	{
		repaint();
	}
}
