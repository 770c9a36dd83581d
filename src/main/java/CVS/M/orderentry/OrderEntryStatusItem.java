/*
 * Shows order-entry state on the status bar through one of two views, live or paper, chosen from
 * the controller's trading mode, and routes incoming order messages to those views. The
 * constructor builds both views, registers each as a listener on its account book when that
 * provider is provisioned, adds a server-state listener and schedules repeating timer tasks;
 * release removes the same registrations. Each message entry is assigned to the paper view when
 * its feed source is PTS, to the live view for any other source, and to the current mode's view
 * when the source is unknown. Entries become quantity labels, message labels on a view's right
 * panel, or history notifications, and clicking a label opens a message window or a log panel.
 * While a log panel bound to an order is showing, fill messages for that order in the active view
 * are appended to it, coordinated through popunderLock.
 */
package CVS.M.orderentry;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.Provisioning;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InvocationMode;
import CVS.ComponentsV2.dialogs.MessageType;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.order.event.ItemListener2;
import CVS.order.EventType;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.tabs.StatusBarItem;
import CVS.M.pages.MessageLabel;
import CVS.M.pages.NotificationHistoryMenu;
import CVS.M.pages.PagesDialog;
import CVS.M.pages.QuantityLabel;
import CVS.orderentry.MessageLogPanel;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMessageWindow;
import CVS.events.DispatcherListener;
import CVS.orderentry2.Account;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.dom.connection.FilledOrder;
import CVS.orderentry.toolbar.OrderEntryToolbar;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * <tt>OrderEntryStatusItem</tt> - Status Bar Item for Order Entry.
 */
public class OrderEntryStatusItem extends StatusBarItem
{
	/**
	 * Guards popunderWindow and popunderOrderId, so onPopunderClicked publishes both together and
	 * the fill branch of dispatchPopunderMessages checks and appends under the same lock.
	 */
	final private Object popunderLock = new Object();

	/**
	 * Hover text popup created by showPopup; replaced on each call and hidden and released by
	 * hidePopup.
	 */
	private StatusLabel popupDialog;

	/**
	 * Assigned in the constructor from the controller's trading mode; volatile so reads from other
	 * threads see the latest assignment. paint, applyFont, the popup methods and showNotification
	 * all act on this view only.
	 */
	volatile BaseStatusItem activeView;

	/**
	 * Both views are always built; each one only receives the entries whose feed source maps to
	 * it.
	 */
	final BaseStatusItem liveView;
	final BaseStatusItem paperView;

	JPanel contentPanel;

	/**
	 * Non-null from just before onPopunderClicked shows the log panel until show returns;
	 * popunderOrderId holds the order id the panel is bound to.
	 */
	private MessageLogPanel popunderWindow;
	private String popunderOrderId = null;
	/**
	 * Set true in the constructor; when true, addPopunderMessages routes to quantity labels
	 * instead of per-message labels.
	 */
	private boolean popunderEnabled;
	/**
	 * Recomputed by each addPopunderMessages call from its configuration string and exposed
	 * through getPreviewEnabled.
	 */
	private boolean previewEnabled = false;

	boolean demoMode;

	private ServerStateListener tradeListener;
	private MouseHandler mouseHandler;
	/**
	 * Repeating timer task scheduled every 500 ms in the constructor and cancelled in release.
	 */
	private RejectIconToggler historyRefresher;

	//C O N S T R U C T O R
	public OrderEntryStatusItem()
	{
		demoMode = ProductConfig.isDevelOrTest() && ProductConfig.getProductType() == 4;
		popunderEnabled = true;

		liveView = new LiveTradingStatusItem(this);
		paperView = new PaperTradingStatusItem(this);

		if(OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER)
			activeView = paperView;
		else
			activeView = liveView;

		// Reuses the panel if createContent has already run, otherwise builds it, so the active
		// view's pane is added to a BorderLayout panel either way.
		if(contentPanel == null)
			contentPanel = createContent();

		contentPanel.add(activeView.getContentPane(), BorderLayout.CENTER);
		contentPanel.validate();

		this.setItemWidth(300);

		// A failure anywhere in this block is reported and skips the remaining registration steps;
		// the object is still constructed.
		try {

			//set up mouse listener
			mouseHandler = new MouseHandler(this);
			addMouseListener(mouseHandler);

			Account liveAccount = null;

			// A view listens to its book only when the matching provider is provisioned and the
			// book exists; each view is registered twice, once as DispatcherListener and once as
			// ItemListener2, and release removes both.
			if (Provisioning.getInstance().hasNonPtsProvider()) {
				liveAccount = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);

				if (liveAccount != null) {
					liveAccount.addListener((DispatcherListener) liveView);
					liveAccount.addListener((ItemListener2) liveView);
				}
			}

			Account paperAccount = null;

			if (Provisioning.getInstance().hasPts()) {
				paperAccount = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);

				if (paperAccount != null) {
					paperAccount.addListener((DispatcherListener) paperView);
					paperAccount.addListener((ItemListener2) paperView);
				}
			}

			tradeListener = new ServerStateListener(this);

			OrderEntryController oec = OrderEntryController.getInstance();

			if (oec != null)
				oec.addListener(tradeListener);

			historyRefresher = new RejectIconToggler(this);

			// All tasks share the "Order Entry" group: the reject-icon toggler starts after 500 ms
			// and repeats every 500 ms; each view's activity task starts after 1000 ms and repeats
			// every 100 ms, only for views whose book was found.
			TimerGroup tg = TimerRegistry.getInstance().getGroup("Order Entry");

			tg.scheduleRepeating(historyRefresher, 500L, 500L);

			if (liveAccount != null)
				tg.scheduleRepeating(liveView.activity, 1000L, 100L);

			if (paperAccount != null)
				tg.scheduleRepeating(paperView.activity, 1000L, 100L);

			activeView.updateStatus();

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "exception instantiating class OEStatusItemNew");
		}
	}

	//->>---------- StatusBarItem overrides --------------------------------------------------------------------------------------------------

	@Override
	public void release() {
		// Returns early when already released, so a second call does nothing.
		if(isReleased())
			return;

		try {

			OrderEntryAPI oea = OrderEntryAPI.getInstance();

			// Re-fetches each book and removes the constructor's two listener registrations,
			// cancelling that view's activity task in the same step.
			if (Provisioning.getInstance().hasNonPtsProvider()) {
				Account liveAccount = oea != null? oea.getBookForMode(TradingMode.LIVE): null;

				if (liveAccount != null && liveView != null) {
					liveAccount.removeListener((DispatcherListener) liveView);
					liveAccount.removeListener((ItemListener2) liveView);
					liveView.activity.cancelSafely();
				}
			}

			if (Provisioning.getInstance().hasPts()) {
				Account paperAccount = oea != null? oea.getBookForMode(TradingMode.PAPER): null;

				if (paperAccount != null && paperView != null) {
					paperAccount.removeListener((DispatcherListener) paperView);
					paperAccount.removeListener((ItemListener2) paperView);
					paperView.activity.cancelSafely();
				}
			}

			OrderEntryController oec = OrderEntryController.getInstance();

			if(oec != null)
				oec.removeListener(tradeListener);

			removeMouseListener(mouseHandler);

			historyRefresher.cancelSafely();

			if(liveView != null)
				liveView.dispose();

			if(paperView != null)
				paperView.dispose();

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "exception releasing object");
		}

		// Reached even when cleanup threw, because the catch above only reports.
		super.release();
	}

	/**
	 * The bar color follows whichever view is active.
	 */
	public Color getStatusColor() {
		return activeView.getBarColor();
	}

	@Override
	protected JPanel createContent() {
		contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		return contentPanel;
	}

	/**
	 * The clicked label is removed from the right panel and detached before anything else, so it
	 * disappears even if the set is null or empty. Non-fill sets open an OrderMessageWindow, with
	 * Error style for ERROR and Info otherwise; fill sets open a MessageLogPanel bound to the
	 * label's detail.
	 */
	protected void onPopunderClicked(MessageLabel item) {
		String popunderSubtitleString = item.getTitle();
		OrderList orderSet = item.getFileList();

		activeView.getRightPanel().remove(item);
		activeView.getRightPanel().invalidate();
		item.detachListener();

		if(orderSet != null && orderSet.size() > 0) {
			try {
				EventType type = orderSet.getType();
				Component win = CVSApplication.getInstance().getActiveWindow2();

				if (!isFillType(type)) {
					if(EventType.ERROR == type) {
						new OrderMessageWindow(
										orderSet,
										MessageType.Error,
										OrderEntrySettings.getInstance().getFont()).show(
														win,
														popunderSubtitleString,
														true);
					} else {
						new OrderMessageWindow(
										orderSet,
										MessageType.Info,
										OrderEntrySettings.getInstance().getFont()).show(
														win,
														popunderSubtitleString,
														true);
					}

				} else {
					// Window and order id are published together under the lock, so a concurrent
					// fill for this order is appended to the panel instead of becoming a new
					// label.
					synchronized(popunderLock) {
						popunderWindow = new MessageLogPanel(orderSet, OrderEntrySettings.getInstance().getFont());
						popunderWindow.setDetail(item.getDetail());
						// For grouped fill labels the detail is the order id, the same value
						// findItem matches against.
						popunderOrderId = item.getDetail();
					}

					popunderWindow.show(win, popunderSubtitleString, true);

					// Cleared once show returns, after which fills for this order go back to
					// status-bar labels.
					popunderWindow = null;
					popunderOrderId = null;
				}
			} catch(Throwable e) {
				ErrorReporter.report(e,	getClass(), "exception when opening the popunder dialog");
			}
		}
	}

	/**
	 * PagesDialog instances opened by showNotification; accepted ones are pruned and released on
	 * the next showNotification call, and applyFont updates every one still held.
	 */
	private Vector popunderNotifications = new Vector();

		/**
		 * Clears the active view's quantity label first, prunes accepted dialogs, then opens one
		 * PagesDialog with the label's orders and partial-fill flag; nothing opens for a null or
		 * empty set.
		 */
		protected void showNotification(QuantityLabel item) {
			OrderList orderSet = item.getOrderSet();
			boolean partialFill = item.isPartialFill();

			activeView.setActiveItem((QuantityLabel) null);

			try	{
				// Removal goes through the iterator so the Vector can be pruned while it is being
				// walked.
				for(Iterator iter = popunderNotifications.iterator(); iter.hasNext(); ) {
					PagesDialog npd = (PagesDialog) iter.next();
					if(npd != null && npd.isAccepted()) {
						iter.remove();
						npd.release();
						npd = null;
					}
				}

			} catch(Throwable t) {
				t.printStackTrace();
			}

			if(orderSet != null && orderSet.size() > 0) {
				try {
					Component win = CVSApplication.getInstance().getActiveWindow2();
					String popunderSubtitleString = CVS.i18n.Messages.getMessage("OrderEntry", "Order Entry Pop-under Notifications");
					PagesDialog dlg = new PagesDialog(
									popunderSubtitleString,
									orderSet,
									OrderEntrySettings.getInstance().getFont(),
									partialFill);
					dlg.setLoggingEnabled(true);
					dlg.setPopupMode(InvocationMode.DELAY_UNTIL_VISIBLE);

					// Example: preference true gives a non-modal dialog so trading stays possible;
					// false gives a modal one; a missing or non-Boolean value keeps the modal
					// default.
					boolean isModal = true;

					Object isModalPref = OrderEntrySettings.getInstance().getValue("Allow trading while notification box is visible");

					if(isModalPref instanceof Boolean) {
						isModal = !((Boolean) isModalPref).booleanValue();
					}

					dlg.show(win, popunderSubtitleString, isModal);

					if(popunderNotifications == null) {
						popunderNotifications = new Vector();
					}
					popunderNotifications.add(dlg);
				} catch (Throwable t) {
					ErrorReporter.report(t, getClass(), "exception when opening the new popunder dialog");
				}
			}
		}

	private void updateHistoryFilter(String filter) {
		try {
			// The shared toolbar is acquired, given the filter and handed back with
			// releaseInstance.
			OrderEntryToolbar toolbar = OrderEntryToolbar.acquire();
			toolbar.execute(filter);
			OrderEntryToolbar.releaseInstance(toolbar);
		}
		catch(Throwable e) {
			ErrorReporter.report(e, getClass());
		}
	}

	@Override
	public void paint(Graphics g) {
		// The progress bar is drawn at x 25, y 2 in the space left of the right panel and light
		// indicator. Example: item width 300, right panel 100, indicator 20 gives W = 180; a
		// missing panel or indicator, or a result of exactly 0, gives W = 275. Height falls back
		// to 17 when the view reports 0. Any exception is swallowed so painting never propagates
		// it.
		super.paint(g);
		try {
			int W = 0;
			int H = activeView.getStatusHeight();

			if(activeView.getRightPanel() != null && activeView.getLightIndicator() != null) {
				W = getWidth() - activeView.getRightPanel().getWidth() - activeView.getLightIndicator().getWidth();
			}
			if(W == 0) {
				W = getWidth() - 25;
			}
			if(H == 0) {
				H = 17;
			}
			// Clip width less the 25 px left offset, used to decide whether the active label
			// overlaps the bar.
			int CB_W = (int) g.getClipBounds().getWidth() - 25;

			//quantity labels have variable size so I must always check the current active item
			QuantityLabel l = activeView.getActiveItem();
			if(l != null) {
				int item_w = l.getWidth();

				// Example: W 180, label width 40 and clip width less 25 below 220 give W = 140,
				// keeping the bar clear of the label.
				if(item_w > 0 && (W > item_w && CB_W < item_w + W)) {
					W -= item_w;
				}
			}
			// The child graphics is translated and clipped to the bar region and disposed in
			// finally even if the bar's paint throws.
			Graphics2D g2 = (Graphics2D) g.create(25, 2, W, H);
			try {
				activeView.getProgressBar().paint(g2, W, H);
			} finally {
				g2.dispose();
			}
		} catch (Throwable t) {

		}
	}

	protected void beginUpdate() {
		// Repaints through RepaintTask handed to SwingUtils.invokeNowOrLater.
		SwingUtils.invokeNowOrLater(new RepaintTask(this));
	}

	// ---------- Packet-Parsing Methods --------------------------------------------------------------

	public boolean getPreviewEnabled() {
		return previewEnabled;
	}

	/**
	 * Handles messages to be displayed in the pop-under
	 * (messages are dispatched to Paper and/or Live based on their feed source).
	 */
	public synchronized void addPopunderMessages(
					String title,
					OrderList orderMessages,
					String detail, String popunderConfiguration) {
		try {
			if(popunderEnabled) {
				// Exact match only: "Pop under with preview" sets preview on, any other value
				// including null sets it off. With pop-under enabled the messages go to quantity
				// labels under a fixed title; otherwise each becomes a message label with the
				// given title and detail. Exceptions here are dropped silently.
				if ("Pop under with preview".equals(popunderConfiguration)) {
					previewEnabled = true;
				}
				else {
					previewEnabled = false;
				}

				routePopunderMessages("Pop Under Messages", orderMessages, "Pop Under Messages");

			} else {
				dispatchPopunderMessages(title, orderMessages, detail);
			}
		} catch(Throwable t) { }
	}

	/**
	 * Adds messages to the Order History
	 * (messages are dispatched to Paper and/or Live based on their feed source).
	 */
	public synchronized void addHistoryMessages(OrderList orderMessages) {
		try {
			if(orderMessages == null)
			{
				System.err.println(getClass() + ": null messages set");
				return;
			}

			// Entries are split per view by feed source, with unknown sources falling back to the
			// current trading mode; null entries are skipped, a failing entry is reported without
			// stopping the rest, and a view's menu provider is called only when that view received
			// at least one entry.
			OrderList liveMessages = null;
			OrderList paperMessages = null;

			//check if messages are coming for live or paper trading
			for(int m=0; m < orderMessages.size(); m++)
			{
				try {
					PositionWrapper entry = orderMessages.get(m);

					if(entry != null) {
						ViewType viewType = getViewType(entry);

						if(ViewType.UNKNOWN == viewType) {

							System.err.println(getClass() + ": UNKNOWN view type for history message: " + entry.getLabel());

							if(OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER)
								viewType = ViewType.PAPER_TRADING;
							else
								viewType = ViewType.LIVE_TRADING;
						}

						if(ViewType.PAPER_TRADING == viewType) {
							if(paperMessages == null)
								paperMessages = new OrderList();

							paperMessages.add(entry);

						} else if(ViewType.LIVE_TRADING == viewType) {
							if(liveMessages == null)
								liveMessages = new OrderList();

							liveMessages.add(entry);
						}
					}
				} catch(Throwable t) {
					ErrorReporter.report(t, getClass(), "exception processing pop-under non-fill message");
				}
			}

			if(paperMessages != null) {
				NotificationHistoryMenu menuProvider = paperView.getMenuProvider();

				if(menuProvider != null) {
					menuProvider.addNotifications(paperMessages);
				}
			}

			if(liveMessages != null)
			{
				NotificationHistoryMenu menuProvider = liveView.getMenuProvider();

				if(menuProvider != null)
					menuProvider.addNotifications(liveMessages);
			}

		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "Exception adding History message");
		}
		}


	/**
	 *	hand the messages to the active quantity label of the paper and/or live view,
	 *	creating the label if there is none
	 */

	private void routePopunderMessages(
					String title,
					OrderList orderMessages,
					String detail) {
		if(detail == null || detail.trim().length() == 0)
		{
			String fallbackDetail = title;
		}

		if(orderMessages == null)
		{
			System.err.println(getClass() + ": null messages set");
			return;
		}
			// Same per-entry split as addHistoryMessages.
			OrderList liveMessages = null;
			OrderList paperMessages = null;

			//check if messages are coming for live or paper trading
			for(int m=0; m < orderMessages.size(); m++)
			{
				try {
					PositionWrapper entry = orderMessages.get(m);

					if(entry != null) {
						ViewType viewType = getViewType(entry);

						if(ViewType.UNKNOWN == viewType) {

							System.err.println(getClass() + ": UNKNOWN view type for pop-under message: " + entry.getLabel());

							if(OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER)
								viewType = ViewType.PAPER_TRADING;
							else
								viewType = ViewType.LIVE_TRADING;
						}

						if(ViewType.PAPER_TRADING == viewType) {
							if(paperMessages == null)
								paperMessages = new OrderList();

							paperMessages.add(entry);

						} else if(ViewType.LIVE_TRADING == viewType) {
							if(liveMessages == null)
								liveMessages = new OrderList();

							liveMessages.add(entry);
						}
					}
				} catch(Throwable t) {
					ErrorReporter.report(t, getClass(), "exception processing pop-under non-fill message");
				}
			}

			// Each view reuses its active quantity label or creates one and shows it through
			// setActiveItem.
			Boolean isPaperTradingOn = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;

			// Each view keeps a single quantity label: the existing one gets the new orders,
			// otherwise a new label is installed. The flag passed to setOrders is true only for
			// the view matching the current trading mode.
			if(paperMessages != null) {
				QuantityLabel item = paperView.getActiveItem();

				if(item == null) {
					item = new QuantityLabel(this, mouseHandler);
					paperView.setActiveItem(item);
				}

				item.setOrders(paperMessages, isPaperTradingOn.booleanValue());
			}

			if(liveMessages != null) {
				QuantityLabel item = liveView.getActiveItem();

				if(item == null) {
					item = new QuantityLabel(this, mouseHandler);
					liveView.setActiveItem(item);
				}

				item.setOrders(liveMessages, !isPaperTradingOn.booleanValue());
		}
	}

	/**
	 *	aggregate fill messages received for the same order (PF, FC)
	 *	wrap non-fill messages received in separate labels
	 */
	private void dispatchPopunderMessages(
					String title,
					OrderList orderMessages,
					String detail)
	{
		// A null or whitespace-only detail falls back to the title.
		if(detail == null || detail.trim().length() == 0)
		{
			detail = title;
		}

		if(orderMessages == null)
		{
			System.err.println(getClass() + ": null messages set");
			return;
		}

		// Fill sets are handled entry by entry so successive fills of one order collect into one
		// label; non-fill sets become at most one label per view holding all that view's entries.
		if(isFillType(orderMessages.getType())) {
			for(int m=0; m < orderMessages.size(); m++)
			{
				try {
					PositionWrapper entry = orderMessages.get(m);

					if(entry != null) {
						ViewType viewType = getViewType(entry);

						if(ViewType.UNKNOWN == viewType)
						{
							System.err.println(getClass() + ": UNKNOWN view type for pop-under message: " + entry.getLabel());

							if(OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER) {
								viewType = ViewType.PAPER_TRADING;
							} else {
								viewType = ViewType.LIVE_TRADING;
							}
						}

						// Only FilledOrder payloads yield an id; entries without one are logged
						// and dropped.
						String orderId = getOrderId(entry);

						if(orderId == null) {
							System.err.println(getClass() + ": Could not find orderID for message: " + entry.toString());
						} else {
							synchronized(popunderLock)
							{
								//if a log window bound to the order id of the current message is showing
								//and its view is active, the message is appended to it, otherwise
								//a message label is put on the status bar

								if(popunderWindow != null && popunderWindow.isShowing())
								{
									if(orderId.equals(popunderOrderId) && isViewActive(viewType))
									{
										// Each matching fill is appended as its own one-entry
										// list.
										OrderList tmp = new OrderList();
										tmp.add(entry);
										popunderWindow.appendMessages(tmp);
									} else {
										//a log window is showing but it is bound to another order or view
										addPopunderMessage(entry, orderId, viewType, title, detail);
									}

								} else { //just add a label at the right of the status bar without care for the log dialog
									addPopunderMessage(entry, orderId, viewType, title, detail);
								}
							}
						}
					}
				} catch(Throwable t) {
					ErrorReporter.report(t, getClass(), "exception processing pop-under fill message");
				}
			}

		} else {

			OrderList liveMessages = null;
			OrderList paperMessages = null;

			//check if messages are coming for live or paper trading
			for(int m=0; m < orderMessages.size(); m++)
			{
				try {
					PositionWrapper entry = orderMessages.get(m);

					if(entry != null) {
						ViewType viewType = getViewType(entry);

						if(ViewType.UNKNOWN == viewType) {

							System.err.println(getClass() + ": UNKNOWN view type for pop-under message: " + entry.getLabel());

							if(OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER)
								viewType = ViewType.PAPER_TRADING;
							else
								viewType = ViewType.LIVE_TRADING;
						}

						if(ViewType.PAPER_TRADING == viewType) {
							if(paperMessages == null)
								paperMessages = new OrderList();

							paperMessages.add(entry);

						} else if(ViewType.LIVE_TRADING == viewType) {
							if(liveMessages == null)
								liveMessages = new OrderList();

							liveMessages.add(entry);
						}
					}
				} catch(Throwable t) {
					ErrorReporter.report(t, getClass(), "exception processing pop-under non-fill message");
				}
			}

			if(paperMessages != null) {
				// The whole paper batch goes into one new label; no merging with existing labels
				// happens for non-fill messages.
				MessageLabel popunderItem = new MessageLabel(title, paperMessages, detail, mouseHandler);
				paperView.getRightPanel().add(popunderItem);
			}

			if(liveMessages != null) {
				MessageLabel popunderItem = new MessageLabel(title, liveMessages, detail, mouseHandler);
				liveView.getRightPanel().add(popunderItem);
			}
		}
	}

	private void addPopunderMessage(
					PositionWrapper entry,
					String orderId,
					ViewType viewType,
					String title,
					String detail)
	{
		// A label already showing for this order in this view gets the entry appended to its list;
		// otherwise a new label keyed by the order id is added to that view's right panel.
		MessageLabel item = findItem(orderId, viewType);

		if(item == null) {
			OrderList newSet = new OrderList();
			newSet.add(entry);
			item = new MessageLabel(title, newSet, detail, mouseHandler, orderId);
			item.setToolTipText("Multiple partial fills for order " + orderId);

			if(ViewType.LIVE_TRADING == viewType)
				liveView.getRightPanel().add(item);
			else if(ViewType.PAPER_TRADING == viewType)
				paperView.getRightPanel().add(item);

		} else if(item.getFileList() != null) {
			item.getFileList().add(entry);

		} else {
			System.err.println("item.messageSet == null ");
		}
	}

	/**
	 * Get order ID for a log entry.
	 */
	private String getOrderId(PositionWrapper entry) {
		// Returns null for any payload that is not a FilledOrder, including a null payload.
		String id = null;

		if(entry.getPayload() instanceof FilledOrder) {
			FilledOrder filledOrder = (FilledOrder) entry.getPayload();
			id = filledOrder.getOrderId2();
		}
		return id;
	}

	private boolean isFillType(EventType eventType) {
		boolean retval = false;

		// Six event types count as fills, covering new, partial, busted and changed fills with and
		// without error.
		if(eventType == EventType.NEW_FILL ||
			 eventType == EventType.NEW_FILL_WITH_ERROR ||
			 eventType == EventType.BUSTED_FILL ||
			 eventType == EventType.PARTIAL_FILL ||
			 eventType == EventType.PARTIAL_FILL_WITH_ERROR ||
			 eventType == EventType.FILL_CHANGED)
		{
			retval = true;
		}
		return retval;
	}

	/**
	 *	examine the current right panel looking for a message representing
	 *	the same order of the current message
	 */
	private MessageLabel findItem(String orderId, ViewType viewType)
	{
		// Null ids and views other than live or paper find nothing.
		if(orderId == null) {
			return null;
		}

		MessageLabel retval = null;
		BaseStatusItem currentView = null;

		if(ViewType.LIVE_TRADING == viewType)
		{
			currentView = liveView;

		} else if(ViewType.PAPER_TRADING == viewType)
		{
			currentView = paperView;
		}

		if(currentView == null)
		{
			return null;
		}

		// Components that are not MessageLabel are ignored; the loop does not stop at a match, so
		// with several labels for one order the last one in panel order is returned.
		for(int i=0; i < currentView.getRightPanel().getComponentCount(); i++)
		{
			if(currentView.getRightPanel().getComponent(i) instanceof MessageLabel)
			{
				MessageLabel item = (MessageLabel) currentView.getRightPanel().getComponent(i);
				if(orderId.equals(item.getDetail()))
				{
					retval = item;
				}
			}
		}

		return retval;
	}

	/**
	 * retrieve the feed source for the entry: from its message view if there is one,
	 * otherwise from its account settings
	 */
	private FeedSource getOrderSource(PositionWrapper entry)
	{
		FeedSource retval = null;

		// A present message view decides the source even when account settings also exist; a null
		// entry yields null.
		if(entry != null)
		{
			MessageView mv = entry.getOrder();
			AccountSettings accountSettings = entry.getAccountSettings();

			if(mv != null)
			{
				retval = mv.getAccount();

			} else if(accountSettings != null) {
				retval = accountSettings.getMode();
			}
		}
		return retval;
	}

	/**
	 * Tries to figure out whether a packet comes for PAPER or LIVE trading.
	 */
	private ViewType getViewType(PositionWrapper entry) {
		// PTS maps to paper and any other non-null source to live; a null source gives UNKNOWN,
		// which every caller replaces with the current trading mode's view.
		FeedSource fs = getOrderSource(entry);

		if(fs != null)
		{
			if(fs == FeedSource.PTS)
			{
				return ViewType.PAPER_TRADING;

			} else {
				return ViewType.LIVE_TRADING;
			}
		}

		return ViewType.UNKNOWN;
	}

	private boolean isViewActive(ViewType viewType) {
		boolean isPaperTradingOn = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
		// True only when the given view matches the controller's current trading mode.
		return (isPaperTradingOn && viewType == ViewType.PAPER_TRADING) ||
       (!isPaperTradingOn && viewType == ViewType.LIVE_TRADING) ;
	}

	// S E T T E R S
	@Override
	public void applyFont(Font new_font)
	{
		try
		{
			// Only the active view's status label and popup menu items get the font; the inactive
			// view keeps its previous one.
			JLabel statusLabel = activeView.statusLabel;
			statusLabel.setFont(new_font);

			JPopupMenu activeMenu = activeView.popupMenu;

			for(int i=0; i < activeMenu.getComponentCount(); i++)
			{
				Component c = activeMenu.getComponent(i);
				c.setFont(new_font);
			}

			FontMetrics fm = FallbackFont.getMetrics(new_font);
			// Example: label text 80 px wide with a 12-point font gives width 80 + 12 + 55 = 147;
			// a 15 px line height gives height 25. Preferred and maximum size both take these
			// values.
			int status_label_width = fm.stringWidth(statusLabel.getText()) + new_font.getSize() + 55;
			int status_label_height = fm.getHeight() + 10;
			setPreferredSize(new Dimension(status_label_width, status_label_height));
			setMaximumSize(new Dimension(status_label_width, status_label_height));

			if(activeView != null && activeView.getMenuProvider() != null)
			{
				activeView.getMenuProvider().updateFont(new_font);
			}

			//update the font of each notification dialog
			if(popunderNotifications != null)
			{
				for (Iterator iter = popunderNotifications.iterator(); iter.hasNext(); )
				{
					PagesDialog npd = (PagesDialog) iter.next();
					npd.updateFont(new_font);
				}
			}

			if(activeView != null && activeView.getActiveItem() != null)
			{
				activeView.getActiveItem().updateFont(new_font);
			}

		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(),
				"OEStatusItemNew - update font");
		}
	}

	//----- Popup Management ---------------------------------------------------------------------

	/**
	 * <tt>showPopup()</tt> - show the popup text at the specified location above the status bar.
	 */
	public void showPopup(String text, int x, int y)
	{
		// No popup while the view's menu is open, while the active label is hovered, or while its
		// tracker is active.
		if(activeView.getPopupMenu().isShowing())
		{
			return;
		}

		QuantityLabel activeItem = activeView.getActiveItem();

		if(activeItem != null) {
			if(activeItem.isHovered()) {
				return;
			}

			if(activeItem.getTracker().isActive()) {
				return;
			}
		}

		popupDialog = new StatusLabel(this, text);
		// Shifts the popup up by its own height so it appears above the given point.
		y -= popupDialog.getSize().height;
		popupDialog.showAtXY(this, x, y);
	}

	/**
	 * <tt>hidePopup()</tt> - hide the popup text display.
	 */
	public void hidePopup()
	{
		// With no popup showing this only resets the field.
		if (popupDialog != null)
		{
			popupDialog.hide();
			popupDialog.release();
		}

		popupDialog = null;
	}

	/**
	 * <tt>getPreferredHeight</tt> - this method returns the 'correct' height for this status bar component.
	 */
	@Override
	public int getPreferredHeight()
	{
		// The result is never below the superclass height, and is raised to the plain default
		// font's line height plus 10, for example 14 + 10 = 24.
		int h = super.getPreferredHeight();

		try	{
			FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
			int preferred_height = fm.getHeight() + 10;

			if(h < preferred_height) {
				h = preferred_height;
			}

		} catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "OE status item - preferred height");
		}

		return h;
	}
}
