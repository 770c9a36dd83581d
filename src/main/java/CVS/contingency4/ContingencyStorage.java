/*
 * Keeps contingency orders, the order lists that group them, and links from order keys to
 * contingency ids in memory, and persists all three to one XML file through ServiceLocator.
 * pause() sets the started flag and queues a RefreshTask on a named context; connectStorage()
 * loads the file, starts a repeating PendingRefreshTask and sets ready. Until ready is set, every
 * public accessor spins in awaitReady(). Each mutation marks the poll task pending, and reset()
 * saves once more if the task is still pending before it clears every map and the listener list.
 */
package CVS.contingency4;

import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.DateFormatter;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.TradeType;
import CVS.order.ContingencyType;
import CVS.order.OrderState;
import CVS.order.ReportType;
import CVS.order.OrderFeature;
import CVS.order.TimeInForce;
import CVS.order.FeedSource;
import CVS.order.OrderOrigin;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.Blotter;
import CVS.r.order.OrderKey;
import CVS.r.order.Security;
import CVS.r.order.FirmProviderKey;
import CVS.r.order.AccountSettings;
import CVS.r.order.OrderDraft;
import CVS.r.order.MultiLegOrder2;
import CVS.r.order.Order;
import CVS.r.order.MessageView;
import CVS.xml.XmlNode;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class ContingencyStorage implements ContingencyContext {

	/**
	 * Copied onto every stored or loaded order via setLocation, and picks the id prefix in the
	 * constructor.
	 */
	private OrderOrigin side;
	/**
	 * Every order state, keyed by the order's getExchange() value; save() writes orders from this
	 * map.
	 */
	private NullSafeHashtable orders;
	/**
	 * Two-level index: Security to an inner table that maps getExchange() to the order state. It
	 * must be kept in step with orders on every add and remove.
	 */
	private NullSafeHashtable ordersByAccount;
	/**
	 * Order lists keyed by list id; load() uses the id as the Blotter title so that lists with no
	 * orders can be removed by title.
	 */
	private NullSafeHashtable listsById;

	/**
	 * OrderKey to contingency id. storeLink() writes it together with ordersByContingent.
	 */
	private NullSafeHashtable contingentByOrder;
	/**
	 * Reverse of contingentByOrder: contingency id to the HashSet of OrderKeys linked to it.
	 */
	private NullSafeHashtable ordersByContingent;
	private ObjectList listeners;
	/**
	 * Last id handed out; nextId() pre-increments it, and load() restores it from the root
	 * attribute so ids keep growing across restarts.
	 */
	private volatile long idCounter;
	private String idPrefix;

	private static final DateFormatter timestampFormat = new DateFormatter(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

	/**
	 * Set by pause() before the background load is queued; if it stays false, awaitReady() returns
	 * at once.
	 */
	private volatile boolean started = false;
	/**
	 * Set at the end of connectStorage(), even when loading failed, so waiting callers are always
	 * released once it has run.
	 */
	private volatile boolean ready = false;
	private String fileName=null;
	/**
	 * Null until connectStorage() succeeds; each mutation calls markPending on it, and reset()
	 * reads its pending flag to decide on a final save.
	 */
	private PendingRefreshTask pollTask;

	public ContingencyStorage(String fileName, OrderOrigin side) {
		this.fileName=fileName;
		this.side = side;
		// With 41 as the counter, the next id is "CTS42" for SERVER storage and "C42" for any
		// other side.
		this.idPrefix = side == OrderOrigin.SERVER ? "CTS" : "C";
		this.listeners = new ObjectList();
		this.orders = new NullSafeHashtable();
		this.ordersByAccount = new NullSafeHashtable();
		this.listsById = new NullSafeHashtable();
		this.contingentByOrder = new NullSafeHashtable();
		this.ordersByContingent = new NullSafeHashtable();
	}

	@Override
	public void start() {
		// Only clears state (saving first if changes are pending); the file is read in
		// connectStorage(), not here.
		reset();
	}

	@Override
	public void pause() {
		// If there is no registry, started stays false and nothing is loaded, so awaitReady()
		// never blocks.
		ContextRegistry reg = ContextRegistry.getOrCreateInstance();
		if (reg != null) {
			started = true;
			// the storage is loaded in the background
			reg.getContext("OE - Contigencies Storage").addTask(new RefreshTask(this));
		}
	}

	/**
	 * Runs the load; any failure, including a missing idCounter attribute, is reported and skips
	 * poll-task creation, yet ready is still set so that callers of awaitReady() are released.
	 */
	final void connectStorage() {
		try {
			load();
			pollTask = new PendingRefreshTask(this);
			// Delay and period are both 1000; the task is kept in pollTask so that reset() can
			// cancel it.
			TimerRegistry.getInstance().getGroup("Order Entry").attachRepeating(pollTask, 1000, 1000);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OE - connect to contigencies storage");
		}
		ready = true;
	}

	// blocks until a background load has finished
	private void awaitReady() {
		// Without a prior pause() no load is pending, so waiting would never end.
		if (!started)
			return;
		// Busy-waits in 1-ms sleeps; an interrupt or other throwable ends the wait early, even if
		// ready is still false.
		while (!ready) {
			try {
				Thread.sleep(1);
			} catch (Throwable e) {
				break;
			}
		}
	}

	@Override
	public void reset() {
		awaitReady();
		try {
			// Cancel first so the task cannot save at the same time; then, if changes are still
			// flagged pending, write them before the maps are emptied.
			if (pollTask != null) {
				pollTask.cancelSafely();
				if (pollTask.pending)
					save();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Clears listeners too, so anyone registered before a reset must register again.
		if (orders != null)
			orders.clear();
		if (ordersByAccount != null)
			ordersByAccount.clear();
		if (listsById != null)
			listsById.clear();
		if (contingentByOrder != null)
			contingentByOrder.clear();
		if (ordersByContingent != null)
			ordersByContingent.clear();
		if (listeners != null)
			listeners.clear();
	}

	/**
	 * Order of the steps matters: lists are built first so that each loaded order can attach to
	 * its list; links are rebuilt after that, and empty lists are removed last, once every order
	 * has been attached.
	 */
	private void load() {
		ConsoleLogger.println("[Contingencies] Loading from XML... " + timestampFormat.formatMillis(System.currentTimeMillis()));
		LoadKey loadKey = new LoadKey(this.fileName, false, true);
		XmlNode root = ServiceLocator.getInstance().loadXml(loadKey);
		// A missing file leaves every map empty and the counter unchanged.
		if (root == null)
			return;
		// Long.parseLong throws on a missing or non-numeric attribute; the exception goes up to
		// connectStorage().
		this.idCounter = Long.parseLong(root.getAttribute("idCounter"));
		XmlNode listsNode = root.getChild("lists");
		if (listsNode != null) {
			// Each child becomes a Blotter whose title is the list id, with relation, status and
			// status type decoded into sort key, filter and view.
			for (XmlNode listNode : (Vector<XmlNode>) listsNode.getChildren()) {
				String listId = listNode.getAttribute("id");
				ContingencyType rel = OeDefaults.BuySellCodec.decodeContingencyType(listNode.getAttribute("relation"));
				OrderState status = OeDefaults.BuySellCodec.decodeOrderState(listNode.getAttribute("status"));
				ReportType statusType = OeDefaults.BuySellCodec.decodeReportType(listNode.getAttribute("statusType"));
				Blotter list = new Blotter();
				list.setTitle(listId);
				list.setSortKey(rel);
				list.setFilter(status);
				list.setView(statusType);
				listsById.put(listId, list);
			}
		}
		XmlNode ordersNode = root.getChild("orders");
		if (ordersNode != null) {
			for (XmlNode orderNode : (Vector<XmlNode>) ordersNode.getChildren()) {
				ContingencyOrderState orderState = parseOrder(orderNode);
				// parseOrder returns null for any entry it cannot parse; that order is skipped and
				// the rest still load.
				if (orderState == null)
					continue;
				OrderDraft order = orderState.getOrder();
				order.setLocation(side);
				// An order whose list id is not among the loaded lists is still stored, just not
				// attached to a list.
				if (order.getListId() != null) {
					Blotter list = (Blotter) listsById.get(order.getListId());
					if (list != null)
						list.addOrder(order);
				}
				// Same indexing as addOrderState, but with the id read from the file instead of a
				// fresh one from nextId().
				NullSafeHashtable orderBook = (NullSafeHashtable) ordersByAccount.get(order.getSecurity());
				if (orderBook == null) {
					orderBook = new NullSafeHashtable();
					ordersByAccount.put(order.getSecurity(), orderBook);
				}
				orderBook.put(order.getExchange(), orderState);
				orders.put(order.getExchange(), orderState);
			}
		}
		XmlNode linksNode = root.getChild("links");
		if (linksNode != null) {
			for (XmlNode linkNode : (Vector<XmlNode>) linksNode.getChildren()) {
				String provider = linkNode.getAttribute("provider");
				String firm = linkNode.getAttribute("firm");
				String account = linkNode.getAttribute("account");
				String orderId = linkNode.getAttribute("orderId");
				String contingentId = linkNode.getAttribute("contingentId");
				FeedSource source = OeDefaults.BuySellCodec.decodeFeedSource(provider);
				Security security = new Security(source, firm, account);
				// storeLink fills both link maps; setOrderTag is not used here, so loading does
				// not mark the poll task pending.
				storeLink(new OrderKey(security, orderId), contingentId);
			}
		}
		// drop lists that have no orders left
		ObjectList garbageCollector = new ObjectList();
		Iterator it = listsById.values().iterator();
		while (it.hasNext()) {
			Blotter list = (Blotter) it.next();
			if (list.getEntryCount() > 0)
				continue;
			garbageCollector.add(list);
		}
		// Removal happens in a second pass because removing from listsById while iterating its
		// values would break the iterator.
		for (int i = 0; i < garbageCollector.size(); i++) {
			Blotter list = (Blotter) garbageCollector.get(i);
			listsById.remove(list.getTitle());
		}
	}

	/**
	 * Rebuilds the whole document on each call: counter, orders, lists, links. Each map is locked
	 * only while it is being walked, so the three sections are not one atomic snapshot.
	 */
	final void save() {
		ConsoleLogger.println("[Contingencies] Saving to XML... " + timestampFormat.formatMillis(System.currentTimeMillis()));
		XmlNode root = new XmlNode("contingenciesStorage");
		root.setAttribute("idCounter", String.valueOf(idCounter));
		XmlNode ordersNode = new XmlNode("orders");
		synchronized (orders) {
			Iterator it = orders.values().iterator();
			while (it.hasNext()) {
				ContingencyOrderState orderState = (ContingencyOrderState) it.next();
				XmlNode orderNode = orderToXml(orderState);
				ordersNode.addChild(orderNode);
			}
		}
		root.addChild(ordersNode);
		XmlNode listsNode = new XmlNode("lists");
		synchronized (listsById) {
			Iterator iterators = listsById.entrySet().iterator();
			while (iterators.hasNext()) {
				Map.Entry entry = (Map.Entry) iterators.next();
				String listId = (String) entry.getKey();
				Blotter list = (Blotter) entry.getValue();
				XmlNode listNode = new XmlNode("orderList");
				listNode.setAttribute("id", listId);
				listNode.setAttribute("relation", OeDefaults.BuySellCodec.encode(list.getSortKey()));
				listNode.setAttribute("status", OeDefaults.BuySellCodec.encode(list.getFilter()));
				listNode.setAttribute("statusType", OeDefaults.BuySellCodec.encode(list.getView()));
				listsNode.addChild(listNode);
			}
		}
		root.addChild(listsNode);
		// A link is written as provider, firm and account of the key's account view plus order id
		// and contingency id; load() rebuilds the OrderKey from the same five attributes.
		XmlNode linksNode = new XmlNode("links");
		synchronized (contingentByOrder) {
			Iterator iterators = contingentByOrder.entrySet().iterator();
			while (iterators.hasNext()) {
				XmlNode linkNode = new XmlNode("link");
				Map.Entry entry = (Map.Entry) iterators.next();
				OrderKey orderKey = (OrderKey) entry.getKey();
				MessageView account = orderKey.getAccount();
				linkNode.setAttribute("provider", OeDefaults.BuySellCodec.encode(account.getAccount()));
				linkNode.setAttribute("firm", account.getTitle());
				linkNode.setAttribute("account", account.getDescription());
				linkNode.setAttribute("orderId", orderKey.getOrderId());
				linkNode.setAttribute("contingentId", (String) entry.getValue());
				linksNode.addChild(linkNode);
			}
		}
		root.addChild(linksNode);
		LoadKey loadKey = new LoadKey(this.fileName, false, true);
		// Uses the same file name and flags as load(), so the next load reads back exactly this
		// file.
		ServiceLocator.getInstance().saveXml(loadKey, root);
	}

	/**
	 * Flattens one order state into an "order" element. Optional values are written as null
	 * attributes (NaN prices, a cancel date of 0), and parseOrder turns an absent attribute back
	 * into NaN or 0. Feature-specific attributes are written only when the order carries that
	 * feature.
	 */
	private XmlNode orderToXml(ContingencyOrderState orderState) {
		OrderDraft order = orderState.getOrder();
		Security security = order.getSecurity();
		XmlNode orderNode = new XmlNode("order");
		orderNode.setAttribute("id", order.getExchange());
		orderNode.setAttribute("provider", OeDefaults.BuySellCodec.encode(security.getAccount()));
		orderNode.setAttribute("firm", security.getTitle());
		orderNode.setAttribute("account", security.getDescription());
		orderNode.setAttribute("client_order_id", order.getClientId());
		orderNode.setAttribute("cxlr_new_id", order.getCancelReplaceNewId());
		orderNode.setAttribute("cxlr_old_id", order.getCancelReplaceOldId());
		orderNode.setAttribute("entered_by", order.getEnteredBy());
		orderNode.setAttribute("order_date", String.valueOf(order.getCreatedAt()));
		// Only GTD orders keep an expiration date; for others parseOrder gets no attribute and
		// stores 0.
		if (order.getTimeInForce() == TimeInForce.GTD) {
			orderNode.setAttribute("expiration_date", String.valueOf(order.getExpirationDate()));
		}
		orderNode.setAttribute("cancel_date", order.getCancelDate() > 0 ? String.valueOf(order.getCancelDate()) : null);
		orderNode.setAttribute("order_status", OeDefaults.BuySellCodec.encode(order.getStatus()));
		orderNode.setAttribute("order_type", OeDefaults.BuySellCodec.encode(order.getOrderType()));
		orderNode.setAttribute("lifetime", OeDefaults.BuySellCodec.encode(order.getTimeInForce()));
		orderNode.setAttribute("price", Double.isNaN(order.getPrice()) ? null : String.valueOf(order.getPrice()));
		orderNode.setAttribute("price2", Double.isNaN(order.getStopPrice()) ? null : String.valueOf(order.getStopPrice()));
		orderNode.setAttribute("note", order.getNote());
		orderNode.setAttribute("special_instructions", order.getSpecialInstructions());
		
		// The session is written for the record only; parseOrder does not read it back.
		TradeType session = OrderEntryUtilities.resolveSessionType(order.getContract());
		orderNode.setAttribute("session", OeDefaults.BuySellCodec.encode(session));
		OrderDraft base = order;
		int legsQ = 1;
		int premiumLeg = 0;
		// A single-leg order is written as leg_count 1 and premium_leg 0 with exactly one "leg"
		// child.
		if (base instanceof MultiLegOrder2) {
			MultiLegOrder2 basket = (MultiLegOrder2) base;
			legsQ = basket.getLegCount();
			premiumLeg = basket.getCurrentLeg();
		}
		orderNode.setAttribute("leg_count", String.valueOf(legsQ));
		orderNode.setAttribute("premium_leg", String.valueOf(premiumLeg));
		if (base instanceof MultiLegOrder2) {
			MultiLegOrder2 basket = (MultiLegOrder2) base;
			for (int i = 0; i < legsQ; i++) {
				XmlNode legNode = new XmlNode("leg");
				// Falls back to the instrument's string form when there is no symbol.
				String contract = basket.getSymbol(i);
				if (contract == null)
					contract = String.valueOf(basket.getInstrument(i));
				legNode.setAttribute("contract", contract);
				legNode.setAttribute("option_position", OeDefaults.BuySellCodec.encode(basket.getOptionPosition(i)));
				legNode.setAttribute("buy_sell", OeDefaults.BuySellCodec.encode(basket.getBuySell(i)));
				legNode.setAttribute("ordered_quantity", String.valueOf(basket.getOrderedQuantity(i)));
				legNode.setAttribute("filled_quantity", String.valueOf(basket.getFilledQuantity(i)));
				orderNode.addChild(legNode);
			}
		} else {
			XmlNode legNode = new XmlNode("leg");
			String contract = order.getExchange();
			if (contract == null)
				contract = String.valueOf(order.getContract());
			legNode.setAttribute("contract", contract);
			legNode.setAttribute("option_position", OeDefaults.BuySellCodec.encode(order.getOpenClose()));
			legNode.setAttribute("buy_sell", OeDefaults.BuySellCodec.encode(order.getSide()));
			legNode.setAttribute("ordered_quantity", String.valueOf(order.getTotalSize()));
			legNode.setAttribute("filled_quantity", String.valueOf(order.getFilledQuantity()));
			orderNode.addChild(legNode);
		}
		// Features are joined by single spaces, for example two features give "A B" with each part
		// encoded by the codec; parseOrder splits on spaces and adds them back before it checks
		// any feature-dependent attribute.
		StringBuilder value = new StringBuilder();
		Iterator it = order.getLegs().iterator();
		while (it.hasNext()) {
			OrderFeature instr = (OrderFeature) it.next();
			if (value.length() > 0)
				value.append(" ");
			value.append(OeDefaults.BuySellCodec.encode(instr));
		}
		orderNode.setAttribute("exec_instr", value.toString());
		if (order.hasLeg(OrderFeature.TIMED)) {
			orderNode.setAttribute("activation_time", String.valueOf(order.getQuantity()));
		}
		if (order.hasLeg(OrderFeature.TRAILING)) {
			orderNode.setAttribute("chase_activation_step", String.valueOf(order.getPriority2()));
			orderNode.setAttribute("chase_step", String.valueOf(order.getCount()));
			orderNode.setAttribute("breakeven", Double.isNaN(order.getLimitPrice()) ? null : String.valueOf(order.getLimitPrice()));
		}
		if (order.hasLeg(OrderFeature.ICEBERG) || order.hasLeg(OrderFeature.ADV_ICEBERG)) {
			orderNode.setAttribute("quantity_increment_type", OeDefaults.BuySellCodec.encode(order.getStopDetails()));
			ObjectListView items = order.getTriggerPrice();
			if (items != null) {
				// The same builder is reused, so it is emptied first; Integer steps 100 and 200
				// become "100 200".
				value.delete(0, value.length());
				it = items.iterator();
				while (it.hasNext()) {
					Integer item = (Integer) it.next();
					int step = item.intValue();
					if (value.length() > 0)
						value.append(" ");
					value.append(step);
				}
				orderNode.setAttribute("quantity_increment", value.toString());
			}
			orderNode.setAttribute("delay_increment_type", OeDefaults.BuySellCodec.encode(order.getTakeProfitDetails()));
			items = order.getTakeProfitPrice();
			if (items != null) {
				value.delete(0, value.length());
				it = items.iterator();
				while (it.hasNext()) {
					Integer item = (Integer) it.next();
					int delay = item.intValue();
					if (value.length() > 0)
						value.append(" ");
					value.append(delay);
				}
				orderNode.setAttribute("delay_increment", value.toString());
			}
		}
		if (order.hasLeg(OrderFeature.QTS)) {
			orderNode.setAttribute("trigger_quantity", String.valueOf(order.getSlippage()));
		}
		if (order.hasLeg(OrderFeature.VTI)) {
			orderNode.setAttribute("trigger_volume_percent", String.valueOf(order.getTrailingAmount()));
		}
		// Execution state kept alongside the order: order id, placed quantity, trading-day counter
		// and, when present, the username used to rebuild the firm/provider key on load.
		orderNode.setAttribute("order_id", orderState.getOrderId());
		orderNode.setAttribute("placed_quantity", String.valueOf(orderState.getQuantityFilled()));
		orderNode.setAttribute("creation_trading_day", String.valueOf(orderState.getTriggerCount()));
		FirmProviderKey status = orderState.getStatus();
		if (status != null) {
			orderNode.setAttribute("username", status.getName());
		}
		// The activation flags are written only for their feature; when parseOrder meets a missing
		// flag, Boolean.parseBoolean gives false and the flag stays unset.
		if (order.hasLeg(OrderFeature.SYNTHETIC)) {
			orderNode.setAttribute("synth_activated", String.valueOf(orderState.isCancelRequested()));
			orderNode.setAttribute("synth_as_limit", String.valueOf(orderState.isCancelled()));
		}
		if (order.hasLeg(OrderFeature.TIMED)) {
			orderNode.setAttribute("timed_activated", String.valueOf(orderState.isFilled()));
		}
		if (order.hasLeg(OrderFeature.TRAILING)) {
			orderNode.setAttribute("trailing_activated", String.valueOf(orderState.isTriggered()));
			orderNode.setAttribute("trailing_peg", String.valueOf(orderState.getStopPrice()));
			orderNode.setAttribute("trailing_trigger", String.valueOf(orderState.getLimitPrice()));
		}
		if (order.hasLeg(OrderFeature.ICEBERG) || order.hasLeg(OrderFeature.ADV_ICEBERG)) {
			orderNode.setAttribute("iceberg_step", String.valueOf(orderState.getPriority()));
			orderNode.setAttribute("iceberg_state", String.valueOf(orderState.getDisplaySize()));
			orderNode.setAttribute("iceberg_prev_steps_quantity", String.valueOf(orderState.getSequence()));
			orderNode.setAttribute("iceberg_current_step_quantity", String.valueOf(orderState.getVersion()));
		}
		return orderNode;
	}

	/**
	 * Rebuilds an order state from its XML element. Any exception, such as a missing leg_count or
	 * a missing required number for a feature the order carries, is printed and turns into null,
	 * which drops this one order. Only placed_quantity and creation_trading_day are allowed to
	 * fail on their own, keeping their default.
	 */
	private ContingencyOrderState parseOrder(XmlNode orderNode) {
		try {
			int legNumber = Integer.parseInt(orderNode.getAttribute("leg_count"));
			OrderDraft order = new OrderDraft();
			OrderDraft base = order;
			if (base instanceof MultiLegOrder2) {
				MultiLegOrder2 basket = (MultiLegOrder2) base;
				basket.ensureLegCapacity(legNumber);
			}
			FeedSource provider = OeDefaults.BuySellCodec.decodeFeedSource(orderNode.getAttribute("provider"));
			String firm = orderNode.getAttribute("firm");
			String account = orderNode.getAttribute("account");
			Security security = new Security(provider, firm, account);
			order.setSecurity(security);
			order.setId(orderNode.getAttribute("id"));
			order.setClientId(orderNode.getAttribute("client_order_id"));
			order.setCancelReplaceNewId(orderNode.getAttribute("cxlr_new_id"));
			order.setCancelReplaceOldId(orderNode.getAttribute("cxlr_old_id"));
			order.setEnteredBy(orderNode.getAttribute("entered_by"));
			String token = orderNode.getAttribute("order_date");
			// The date attributes are optional: an absent one becomes 0 rather than an error.
			order.setCreatedAt(token != null ? Long.parseLong(token) : 0);
			token = orderNode.getAttribute("expiration_date");
			order.setExpirationDate(token != null ? Long.parseLong(token) : 0);
			token = orderNode.getAttribute("cancel_date");
			order.setCancelDate(token != null ? Long.parseLong(token) : 0);
			order.setStatus(OeDefaults.BuySellCodec.decodeOrderStatus(orderNode.getAttribute("order_status")));
			order.setOrderType(OeDefaults.BuySellCodec.decodeOrderType(orderNode.getAttribute("order_type")));
			order.setTimeInForce(OeDefaults.BuySellCodec.decodeTimeInForce(orderNode.getAttribute("lifetime")));
			// An absent price becomes NaN, matching how orderToXml writes NaN as a null attribute.
			order.setPrice(orderNode.getAttribute("price") == null ? Double.NaN : Double.parseDouble(orderNode.getAttribute("price")));
			order.setStopPrice(orderNode.getAttribute("price2") == null ? Double.NaN : Double.parseDouble(orderNode.getAttribute("price2")));
			order.setNote(orderNode.getAttribute("note"));
			order.setSpecialInstructions(orderNode.getAttribute("special_instructions"));
			Vector children = orderNode.getChildren();
			if (base instanceof MultiLegOrder2) {
				MultiLegOrder2 basket = (MultiLegOrder2) base;
				int premiumLeg = Integer.parseInt(orderNode.getAttribute("premium_leg"));
				basket.setCurrentLeg(premiumLeg);
				for (int i = 0; i < children.size(); i++) {
					XmlNode legNode = (XmlNode) children.elementAt(i);
					basket.setSymbol(i, legNode.getAttribute("contract"));
					basket.setInstrument(i, OrderEntryUtilities.lookupContract(legNode.getAttribute("contract")));
					basket.setBuySell(i, OeDefaults.BuySellCodec.decodeBuySell(legNode.getAttribute("buy_sell")));
					basket.setOrderedQuantity(i, Integer.parseInt(legNode.getAttribute("ordered_quantity")));
					basket.setFilledQuantity(i, Integer.parseInt(legNode.getAttribute("filled_quantity")));
					basket.setOptionPosition(i, OeDefaults.BuySellCodec.decodeOptionPosition(legNode.getAttribute("option_position")));
				}
			} else {
				// The single-leg path reads only the first child; an order element with no
				// children throws here and the order is dropped.
				XmlNode legNode = (XmlNode) children.elementAt(0);
				order.setSymbol(legNode.getAttribute("contract"));
				order.setContract(OrderEntryUtilities.lookupContract(legNode.getAttribute("contract")));
				order.setSide(OeDefaults.BuySellCodec.decodeBuySell(legNode.getAttribute("buy_sell")));
				order.setTotalSize(Integer.parseInt(legNode.getAttribute("ordered_quantity")));
				order.setFilledQuantity(Integer.parseInt(legNode.getAttribute("filled_quantity")));
				order.setPriceType(OeDefaults.BuySellCodec.decodeOptionPosition(legNode.getAttribute("option_position")));
			}
			// Features must be restored before the hasLeg checks below, because those decide which
			// attributes are expected.
			String[] tokens = splitTokens(orderNode.getAttribute("exec_instr"), " ");
			for (int i = 0; tokens != null && i < tokens.length; i++) {
				OrderFeature instr = OeDefaults.BuySellCodec.decodeFeature(tokens[i]);
				order.addLeg(instr);
			}
			// A missing activation_time becomes 0; the trailing, QTS and VTI values below have no
			// such default, so a missing one drops the order.
			if (order.hasLeg(OrderFeature.TIMED)) {
				token = orderNode.getAttribute("activation_time");
				order.setQuantity(token != null ? Long.parseLong(token) : 0);
			}
			if (order.hasLeg(OrderFeature.TRAILING)) {
				order.setPriority(Integer.parseInt(orderNode.getAttribute("chase_activation_step")));
				order.setCount(Integer.parseInt(orderNode.getAttribute("chase_step")));
				order.setLimitPrice(orderNode.getAttribute("breakeven") == null ? Double.NaN : Double.parseDouble(orderNode.getAttribute("breakeven")));
			}
			if (order.hasLeg(OrderFeature.ICEBERG) || order.hasLeg(OrderFeature.ADV_ICEBERG)) {
				order.setStopDetails(OeDefaults.BuySellCodec.decodeIncrementType(orderNode.getAttribute("quantity_increment_type")));
				order.setTriggerPrice(splitInts(orderNode.getAttribute("quantity_increment"), " "));
				order.setTakeProfitDetails(OeDefaults.BuySellCodec.decodeIncrementType(orderNode.getAttribute("delay_increment_type")));
				order.setTakeProfitPrice(splitInts(orderNode.getAttribute("delay_increment"), " "));
			}
			if (order.hasLeg(OrderFeature.QTS)) {
				order.setSlippage(Integer.parseInt(orderNode.getAttribute("trigger_quantity")));
			}
			if (order.hasLeg(OrderFeature.VTI)) {
				order.setTrailingAmount(Double.parseDouble(orderNode.getAttribute("trigger_volume_percent")));
			}
			ContingencyOrderState orderState = new ContingencyOrderState(order);
			orderState.setOrderId(orderNode.getAttribute("order_id"));
			// The error is swallowed on purpose so that a missing or bad value keeps the state's
			// default instead of dropping the order.
			try {
				orderState.setQuantityFilled(Integer.parseInt(orderNode.getAttribute("placed_quantity")));
			} catch (Throwable e) {
			}
			try {
				orderState.setTriggerCount(Integer.parseInt(orderNode.getAttribute("creation_trading_day")));
			} catch (Throwable e) {
			}
			// The key reuses the provider and firm of the order's own Security with the stored
			// username.
			if (orderNode.getAttribute("username") != null) {
				orderState.setStatus(new FirmProviderKey(security.getAccount(), security.getTitle(), orderNode.getAttribute("username")));
			}
			boolean synth_activated = Boolean.parseBoolean(orderNode.getAttribute("synth_activated"));
			if (synth_activated)
				orderState.markCancelRequested();
			boolean synth_as_limit = Boolean.parseBoolean(orderNode.getAttribute("synth_as_limit"));
			if (synth_as_limit)
				orderState.markCancelled();
			boolean timed_activated = Boolean.parseBoolean(orderNode.getAttribute("timed_activated"));
			if (timed_activated)
				orderState.markFilled();
			boolean trailing_activated = Boolean.parseBoolean(orderNode.getAttribute("trailing_activated"));
			if (trailing_activated)
				orderState.markTriggered();
			// Double.parseDouble throws on a null attribute, so a trailing order without peg and
			// trigger values is dropped.
			if (order.hasLeg(OrderFeature.TRAILING)) {
				orderState.setStopPrice(Double.parseDouble(orderNode.getAttribute("trailing_peg")));
				orderState.setLimitPrice(Double.parseDouble(orderNode.getAttribute("trailing_trigger")));
			}
			if (order.hasLeg(OrderFeature.ICEBERG) || order.hasLeg(OrderFeature.ADV_ICEBERG)) {
				orderState.setPriority(Integer.parseInt(orderNode.getAttribute("iceberg_step")));
				orderState.setDisplaySize(Integer.parseInt(orderNode.getAttribute("iceberg_state")));
				orderState.setSequence(Integer.parseInt(orderNode.getAttribute("iceberg_prev_steps_quantity")));
				orderState.setVersion(Integer.parseInt(orderNode.getAttribute("iceberg_current_step_quantity")));
			}
			// Display size 1 is folded into 0: a stored iceberg_state of 1 loads as 0, and 0 stays
			// 0.
			if (orderState.getDisplaySize() == 0 || orderState.getDisplaySize() == 1)
				orderState.setDisplaySize(0);
			return orderState;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null, not an empty array, for null or blank input; the caller's loop guards for
	 * that. StringTokenizer skips repeated delimiters, so "A  B" gives two tokens.
	 */
	private static String[] splitTokens(String s, String delim) {
		if (s == null || s.trim().length() == 0)
			return null;
		Vector v = new Vector();
		StringTokenizer tokenizer = new StringTokenizer(s, delim);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			v.addElement(token);
		}
		String[] tokens = new String[v.size()];
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = (String) v.elementAt(i);
		}
		return tokens;
	}

	/**
	 * Null or blank input gives null, so the order keeps no increment list. A non-numeric token
	 * throws NumberFormatException, which parseOrder catches, dropping the whole order; "5 10"
	 * gives a list of 5 and 10.
	 */
	private static ObjectListView splitInts(String s, String delim) {
		if (s == null || s.trim().length() == 0)
			return null;
		ObjectList list = new ObjectList();
		StringTokenizer tokenizer = new StringTokenizer(s, delim);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			int number = Integer.parseInt(token);
			list.add(number);
		}
		return list.getView();
	}

	/**
	 * Marks the task pending because the counter itself must be persisted, or ids could repeat
	 * after a restart.
	 */
	private String nextId() {
		long value = ++idCounter;
		if (pollTask != null)
			pollTask.markPending();
		return idPrefix + value;
	}

	/**
	 * Acts as both insert and update, deciding by whether the getExchange() value is already a key
	 * in orders.
	 */
	@Override
	public void addOrderState(ContingencyOrderState orderState) {
		awaitReady();
		OrderDraft order = orderState.getOrder();
		order.setLocation(side);
		if (orders.get(order.getExchange()) == null) {
			// The new id is set before indexing, so both maps key the order by its getExchange()
			// value read after setId.
			order.setId(nextId());
			NullSafeHashtable orderBook = (NullSafeHashtable) ordersByAccount.get(order.getSecurity());
			if (orderBook == null) {
				orderBook = new NullSafeHashtable();
				ordersByAccount.put(order.getSecurity(), orderBook);
			}
			orderBook.put(order.getExchange(), orderState);
			orders.put(order.getExchange(), orderState);
			fireAdded(order);
		} else {
			// An existing entry is not re-indexed; listeners are only told that it changed.
			fireChanged(order);
		}
		// Pending is set for updates as well, so the next poll or reset() saves the change.
		if (pollTask != null)
			pollTask.markPending();
	}

	/**
	 * Removes the order from both indexes by its getExchange() value; an order that is not stored
	 * still notifies listeners and marks the storage pending.
	 */
	@Override
	public void removeOrderState(ContingencyOrderState orderState) {
		awaitReady();
		Order order = orderState.getOrder();
		NullSafeHashtable orderBook = (NullSafeHashtable) ordersByAccount.get(order.getSecurity());
		if (orderBook != null) {
			orderBook.remove(order.getExchange());
		}
		orders.remove(order.getExchange());
		fireRemoved(order);
		if (pollTask != null)
			pollTask.markPending();
	}

	/**
	 * Each listener call is wrapped separately so that one failing listener does not keep the rest
	 * from being notified.
	 */
	private void fireAdded(Order order) {
		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			OrderEventListener listener = (OrderEventListener) it.next();
			try {
				listener.onCreated(order);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Notifies listeners through onUpdated, each call isolated like fireAdded.
	 */
	private void fireRemoved(Order order) {
		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			OrderEventListener listener = (OrderEventListener) it.next();
			try {
				listener.onUpdated(order);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Notifies listeners through onCancelled; addOrderState calls it when the order is already
	 * stored.
	 */
	private void fireChanged(Order order) {
		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			OrderEventListener listener = (OrderEventListener) it.next();
			try {
				listener.onCancelled(order);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public ObjectListView getPosition(Security account) {
		awaitReady();
		ObjectList orderList = new ObjectList();
		NullSafeHashtable orderBook = (NullSafeHashtable) ordersByAccount.get(account);
		if (orderBook != null) {
			Iterator it = orderBook.values().iterator();
			while (it.hasNext()) {
				ContingencyOrderState orderState = (ContingencyOrderState) it.next();
				Order order = orderState.getOrder();
				orderList.add(order);
			}
		}
		return orderList.getView();
	}

	@Override
	public ObjectListView getPositionByAccount(Security account) {
		awaitReady();
		ObjectList orderList = new ObjectList();
		NullSafeHashtable orderBook = (NullSafeHashtable) ordersByAccount.get(account);
		if (orderBook != null) {
			Iterator it = orderBook.values().iterator();
			while (it.hasNext()) {
				ContingencyOrderState orderState = (ContingencyOrderState) it.next();
				orderList.add(orderState);
			}
		}
		return orderList.getView();
	}

	@Override
	public ObjectListView getOrderBook(AccountSettings account) {
		awaitReady();
		FirmProviderKey firmAccount = new FirmProviderKey(account);
		ObjectList orderBook = new ObjectList();
		Iterator it = orders.values().iterator();
		while (it.hasNext()) {
			ContingencyOrderState orderState = (ContingencyOrderState) it.next();
			if (firmAccount.equals(orderState.getStatus()))
				orderBook.add(orderState);
		}
		return orderBook.getView();
	}

	@Override
	public ContingencyOrderState findOrderState(String orderId) {
		awaitReady();
		if (orderId == null)
			return null;
		ContingencyOrderState orderState = (ContingencyOrderState) orders.get(orderId);
		return orderState;
	}

	@Override
	public Blotter findOrder(String listId) {
		awaitReady();
		if (listId == null)
			return null;
		Blotter list = (Blotter) listsById.get(listId);
		return list;
	}

	@Override
	public void setOrderTag(OrderKey key, String contingency) {
		awaitReady();
		storeLink(key, contingency);
		if (pollTask != null)
			pollTask.markPending();
	}

	/**
	 * Writes the key to both link maps, creating the contingency's set on first use, so that
	 * lookups work from either side.
	 */
	private void storeLink(OrderKey key, String contingency) {
		contingentByOrder.put(key, contingency);
		HashSet contingentOrders = (HashSet) ordersByContingent.get(contingency);
		if (contingentOrders == null) {
			contingentOrders = new HashSet();
			ordersByContingent.put(contingency, contingentOrders);
		}
		contingentOrders.add(key);
	}

	@Override
	public String getOrderTag(OrderKey key) {
		awaitReady();
		return (String) contingentByOrder.get(key);
	}

	@Override
	public HashSet getOrdersByName(String listid) {
		awaitReady();
		return (HashSet) ordersByContingent.get(listid);
	}

}
