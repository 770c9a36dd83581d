/*
 * Checks the text conditions of one scenario test against the live state a played scenario left
 * behind. load reads the id, a target step index and the condition strings; evaluate maps
 * "order(#n)", "position(#n)" and "contingency(#n)" keys to the step stores of steps 0 through
 * target, then for each condition and each chosen account binds the stores' current values into
 * the parsed expression. A condition whose result is not true produces an error line in the
 * message sink set by addMessageSink, which therefore has to be given before evaluate. getDelay
 * and setDelay read and write the test id, and getSteps and setSteps the condition list.
 */
package CVS.scenario.test;

import CVS.collections.ObjectList;
import CVS.order.OrderStatus;
import app.trade.order.OrderLevel;
import app.trade.order.OrderSpec;
import app.trade.order.PositionOrder;
import CVS.sequence.player.ContingencyStore;
import CVS.sequence.player.MessageSink;
import CVS.sequence.player.OrderStore;
import CVS.sequence.player.PlayerSettings;
import CVS.sequence.player.PlayerState;
import CVS.sequence.player.PositionStore;
import CVS.sequence.player.SequenceControl;
import CVS.expression.ExpressionNode;
import CVS.expression.ExpressionParser;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState2;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.xml.XmlNode;

import java.util.Hashtable;

final class ScenarioTest implements TestContract, SequenceControl {

	public ScenarioTest() {

		// -1 makes buildResultMap collect no steps until load or setIndex sets a target.
		target = -1;
	}

	/**
	 * True only after dispose has been called.
	 */
	@Override
	public boolean canClose() {
		return this.done;
	}

	@Override
	public void dispose() {

		// Calling dispose again changes nothing.
		if (this.done) {
			return;
		}

		this.done = true;
	}

	private Hashtable buildResultMap(Scenario scenario) {

		Hashtable result = new Hashtable();

		// Inclusive bound: target 2 scans steps 0, 1 and 2, while target -1 produces an empty map.
		for (int i = 0; i <= target; i++) {

			Step step = scenario.getStep(i);

			PositionStore store = step.getOrderStore();
			OrderLevel level = store.getLevel();
			
			if (level != null) {
				
				// Example: a level with id 7 gives the key "order(#7)", which maps to the
				// PositionStore.
				String key = 
						ResultKey.Order.getTemplate().
						replace(
								"ID", 
								String.valueOf(level.getId()));
				
				// A later step that uses the same id replaces the earlier step's entry.
				result.put(key, store);
			}

			ContingencyStore pStore = step.getPositionStore();
			PositionOrder position = pStore.getContingency();
			
			if (position != null) {
				
				String key = 
						ResultKey.Position.getTemplate().
						replace(
								"ID", 
								String.valueOf(position.getId()));
				
				// "position(#n)" keys map to ContingencyStore instances.
				result.put(key, pStore);
			}

			OrderStore oStore = step.getContingencyStore();
			OrderSpec spec = oStore.getOrder();

			if (spec != null) {

				String key = 
						ResultKey.Contingency.getTemplate().
						replace(
								"ID", 
								String.valueOf(spec.getId()));
				
				// "contingency(#n)" keys map to OrderStore instances.
				result.put(key, oStore);
			}
		}

		return result;
	}

	private ObjectList parseKeys(String expression) {

		ObjectList list = new ObjectList();

		// Every index is tried, so "order(#3).status == FILLED" yields "order(#3)" from its first
		// character, and a key named twice is listed twice. Each name must be followed by a ")"
		// later in the text, since the key runs to the first one found.
		for (int i = 0; i < expression.length(); i++) {

			if (expression.startsWith("order(", i)) {

				int j = expression.indexOf(")", i);

				list.add(expression.substring(i, j + 1));
			}
			else
			if (expression.startsWith("position", i)) {

				int j = expression.indexOf(")", i);
				
				list.add(expression.substring(i, j + 1));
			}
			else
			if (expression.startsWith("contingency", i)) {
				
				int j = expression.indexOf(")", i);
				
				list.add(expression.substring(i, j + 1));
			}
		}

		return list;
	}
	
	private boolean hasFilledOrder(String expression) {
		
		ObjectList keys = parseKeys(expression);
		
		for (String key : (Iterable<String>) keys) {
			
			// A key absent from the map gives null, which matches no store type and is skipped.
			Object value = this.resultsByKey.get(key);
			
			if (value instanceof PositionStore) {
				
				PositionStore store = (PositionStore)value;
				
				OrderLevel level = store.getLevel();
				
				// `level` is non-null because buildResultMap stores a PositionStore only when its
				// level was set.
				if (level.isGroup()) {
					
					return true;
				}
			}
			else				
			if (value instanceof OrderStore) {

				OrderStore store = (OrderStore) value;

				OrderSpec spec = store.getOrder();

				if (spec.isGroup()) {
					
					return true;
				}
			}
		}
		
		// ContingencyStore entries never make this true.
		return false;
	}

	public void evaluate(PlayerSettings settings, Object report, PlayerState state) {

		Scenario scenario = (Scenario) report;
		// Rebuilt on each call, so a target changed through setIndex takes effect at the next
		// evaluate.
		this.resultsByKey = this.buildResultMap(scenario);

		for (String expression : (Iterable<String>) conditions) {

			ExpressionNode root = ExpressionParser.parse(expression);

			ObjectList accounts = new ObjectList();
			
			// A group order or spec makes the condition apply to every output account; otherwise
			// it is checked once, for the account from settings.getPace().
			if (hasFilledOrder(expression)) {
			
				accounts.addAll(settings.getOutput().getAccountList());
			}
			else {
				
				accounts.add(settings.getPace());
			}

			for (AccountDescription account : (Iterable<AccountDescription>) accounts) {

				// A key referenced in the expression but absent from the map binds nothing,
				// leaving that variable unset for evaluation.
				ObjectList keys = this.parseKeys(expression);

				for (String key : (Iterable<String>) keys) {

					Object value = this.resultsByKey.get(key);

					if (value instanceof PositionStore) {

						PositionStore store = (PositionStore) value;

						OrderLevel level = store.getLevel();
						
						if (level != null) {

							int orderId = level.getId();

							for (OrderPlacedInfo info : (Iterable<OrderPlacedInfo>) store.getLevels()) {

								// Only placements made for the current account are bound.
								if (!info.getAccountDescriptor().getId().equals(account.getId())) {
									
									continue;
								}

								int deltaPremium = level.getDeltaPremium();

								int orderQuantity = level.getQuantity();

								AccountDescription descr = info.getAccountDescriptor();
								String orderIdStr = info.getOrderIdStr();

								CVSOrder order = 
										OrderEntryAPI.getInstance().getOrderEntry(
												descr.getDescriptor(), 
												OrderEntryController.getInstance().getTradingMode(), 
												orderIdStr);

								// A missing order skips only this placement.
								if (order == null) {

									// A missing order skips only this placement.
									continue;
								}

								OrderStatus status = order.getState();

								int filledQuantity = order.getFilledQty();

								int totalQty = order.getTotalQty();

								// Example: order id 7 binds "order(#7).status" to the order
								// state's text.
								root.bind(
										ResultKey.Order_Status.getTemplate().replace("ID", String.valueOf(orderId)),
										status.toString());

								root.bind(
										ResultKey.Order_Offset.getTemplate().replace("ID", String.valueOf(orderId)),
										String.valueOf(deltaPremium));

								root.bind(
										ResultKey.Order_Quantity.getTemplate().replace("ID", String.valueOf(orderId)),
										String.valueOf(orderQuantity));

								root.bind(
										ResultKey.Order_FilledQuantity.getTemplate().replace("ID", String.valueOf(orderId)),
										String.valueOf(filledQuantity));

								root.bind(
										ResultKey.Order_TotalQuantity.getTemplate().replace("ID", String.valueOf(orderId)),
										String.valueOf(totalQty));
							}
						}
					}
					else
					if (value instanceof ContingencyStore) {

						ContingencyStore store = (ContingencyStore) value;

						PositionOrder positionOrder = store.getContingency();

						if (positionOrder != null) {

							int id = positionOrder.getId();

							String key2 = ResultKey.Position.getTemplate().replace("ID", String.valueOf(id));

							int deltaPremium = positionOrder.getDeltaPremium();

							OrderEntry orderEntry = store.getEntry();

							int qty = orderEntry.getOrderQuantity();
							int qty2 = orderEntry.getLastQuantity();
							int filledQty = orderEntry.getFilledQuantity();

							root.bind(
									ResultKey.Position_Offset.getTemplate().replace("ID", String.valueOf(id)),
									String.valueOf(deltaPremium));

							root.bind(
									ResultKey.Position_Quantity.getTemplate().replace("ID", String.valueOf(id)),
									String.valueOf(qty));

							root.bind(
									ResultKey.Position_OrderedQuantity.getTemplate().replace("ID", String.valueOf(id)),
									String.valueOf(qty2));

							root.bind(
									ResultKey.Order_FilledQuantity.getTemplate().replace("ID", String.valueOf(id)),
									String.valueOf(filledQty));
						}
					}
					else
					if (value instanceof OrderStore) {

						OrderStore store = (OrderStore) value;

						OrderSpec spec = store.getOrder();

						if (spec != null) {

							int id = spec.getId();

							for (OrderContingency contingency : (Iterable<OrderContingency>) store.getOrders()) {

								// The account id is matched against the contingency account's
								// description, not against an id.
								if (!account.getId().equals(contingency.getAccount().getDescription())) {
									
									continue;
								}

								String key2 = ResultKey.Contingency.getTemplate().
										replace("ID", String.valueOf(id));

								OrderState2 status = contingency.getStatus();

								root.bind(
										ResultKey.Contingency_Status.getTemplate().replace("ID", String.valueOf(id)),
										String.valueOf(status));

								// Quantity is optional; when present, its text must parse as an
								// int or parseInt throws NumberFormatException.
								if (contingency.getAttribute(OrderParameter.QUANTITY) != null) {
									
									int quantity = Integer.parseInt(contingency.getAttribute(OrderParameter.QUANTITY).toString());
									
									root.bind(
											ResultKey.Contingency_Quantity.getTemplate().replace("ID", String.valueOf(id)),
											String.valueOf(quantity));
								}

								// Price is optional and is rebound as the text of the parsed
								// double.
								if (contingency.getAttribute(OrderParameter.PRICE) != null) {
									
									double price = Double.parseDouble(contingency.getAttribute(OrderParameter.PRICE).toString());
									
									root.bind(
											ResultKey.Contingency_Price.getTemplate().replace("ID", String.valueOf(id)),
											String.valueOf(price));
								}
							}
						}
					}
				}

				// report the condition when it does not evaluate to true
				boolean result = !Boolean.valueOf(String.valueOf(root.evaluate())).booleanValue();

				// Boolean.valueOf is true only for the text "true" in any case, so a null or any
				// other result also counts as a failure.
				if (result) {

					// The message names the scenario state, the test id returned by getDelay, the
					// expression text and the account.
					String msg = "[Error] scenario " + state.getName() + ": #" + getDelay() + " test [" + root.toString() + "] .. failed (account " + account.getId() + ")]\n";

					this.getContext().append(msg);
				}
			}
		}
	}

	@Override
	public void reset() {
	}

	public void load(XmlNode elem) {

		String sId = elem.getAttribute("id");

		// A missing id defaults to 0, but a missing target makes parseInt throw
		// NumberFormatException.
		this.id = Integer.parseInt(sId == null ? "0" : sId);

		String value;

		value = (elem.getAttribute("target"));
		this.target = Integer.parseInt(value);

		XmlNode conditionsElem = elem.getChild("conditions");

		ObjectList conditions = new ObjectList();

		if (conditionsElem != null) {

			// Children are read by position and their text values become conditions in document
			// order; with no "conditions" element the list is empty rather than null.
			for (int i = 0; i < conditionsElem.getChildren().size(); i++) {

				XmlNode child = (XmlNode) conditionsElem.getChildren().get(i);

				String value2 = child.getValue();

				conditions.add(value2);
			}
		}

		this.setSteps(conditions);
	}

	public XmlNode toElement() {

		XmlNode elem = new XmlNode("test");

		elem.setAttribute("id", Integer.toString(this.id));
		elem.setAttribute("target", Integer.toString(this.target));

		XmlNode conditionsElem = new XmlNode("conditions");

		// Needs `conditions` to have been set by load or setSteps. Children are named "cond0",
		// "cond1" and so on, and load reads them by position, not by name.
		for (int i = 0; i < this.conditions.size(); i++) {

			XmlNode condElem = new XmlNode("cond" + i);

			condElem.setCdata((String) this.conditions.get(i));

			conditionsElem.addChild(condElem);
		}

		elem.addChild(conditionsElem);

		return elem;
	}

	public boolean hasNoConditions() {
		// An empty list still counts as having conditions; only a list never set through load or
		// setSteps reports true.
		return this.conditions == null;
	}
	
	private int target;
	private MessageSink context;
	private boolean done = false;
	private ObjectList conditions;
	private int id;
	private Hashtable resultsByKey;

	@Override
	public void addMessageSink(MessageSink writer) {
		this.context = writer;
	}

	public MessageSink getContext() {
		return this.context;
	}

	@Override
	public void setIndex(int target) {
		// Sets the last step index included by buildResultMap.
		this.target = target;
	}

	@Override
	public int getDelay() {
		return this.id;
	}

	@Override
	public void setDelay(int id) {
		this.id = id;
	}

	@Override
	public ObjectList getSteps() {
		return this.conditions;
	}

	@Override
	public void setSteps(ObjectList conditions) {
		this.conditions = conditions;
	}
}
