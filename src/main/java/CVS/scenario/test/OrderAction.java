package CVS.scenario.test;

import CVS.sequence.player.PlayerSettings;
import CVS.sequence.player.PlayerState;
import CVS.sequence.player.MessageSink;
import CVS.sequence.player.PositionStore;
import app.trade.order.OrderLevel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.order.OrderType;
import CVS.r.order.MultiLegOrder;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.action.Action2;
import CVS.xml.XmlNode;

/**
 * Test action that places day limit orders for one account, or one order per member account of a
 * group, at a price a configured number of ticks away from the scenario's market value.
 */
final class OrderAction implements TestContract, PositionStore {
  //~ Instance fields ........................................................................................................................

  private OrderLevel settings;
  private boolean disposed = false;
  private MessageSink output;
  private ObjectListView result;

  //~ Methods ................................................................................................................................

  public OrderAction() {
    super();
  }

  /**
   * @see TestContract#canClose
   */
  @Override
  public boolean canClose() {
    return disposed;
  }

  /**
   * @see TestContract#dispose
   */
  @Override
  public void dispose() {
    // A second dispose call is a no-op.
    if (disposed) {
      return;
    }

    settings = null;
    result = null;
    output = null;

    disposed = true;
  }

  /**
   * Places a limit order for the configured account, or one per account of a group, and reports the first result's error.
   */
  public void execute(
    final PlayerSettings settings,
    final Object        step,
    final PlayerState   state
  ) {
    ContingencyQuote  scenario  = settings.getGraph();
    // The scenario config is keyed by upper-case field codes, so the lower-case code goes through
    // the registry first.
    String          value     = scenario.getConfig().getAttribute(OrderFieldRegistry.getInstance().toUpperName("ls"));
    double          underlying= PriceCodec.parsePrice(value);
    OrderEntryAPI ase = OrderEntryAPI.getInstance();


    Contract contract = scenario.getSymbol();
    double tickSize = contract.getTickSize();
    // Price is the parsed market value shifted by whole ticks. For example, value 100.0 with delta
    // premium 3 and tick 0.25 gives 100.75.
    double price = computeOffset(this.settings.getDeltaPremium(), underlying, tickSize);

    ObjectList orders = new ObjectList();
    AccountDescription dest;
    // A group setting takes the destination from getOutput and a single setting from getPace. For
    // a group it must be an AccountGroup2, because the loop below casts it.
    if (this.settings.isGroup()) {
      dest = settings.getOutput();
    }
    else {
      dest = settings.getPace();
    }


    if (this.settings.isGroup()) {
      AccountGroup2 group = (AccountGroup2) dest;
      for (Object obj : group.getAccountList()) {
        AccountDescription acct = (AccountDescription) obj;
        // Each member's size is the configured quantity times that member's group quantity. For
        // example, 5 with a group quantity of 2 orders 10.
        int mul = group.getQuantity(acct);
        MultiLegOrder order = OrderEntryFactory.buildDayOrder(acct, this.settings.getBuySell(), this.settings.getQuantity() * mul,
          contract,
          price, OrderType.LIMIT, Double.NaN);
        orders.add(new TicketAccountPair(order, acct));
      }
    }
    else {
      MultiLegOrder order = OrderEntryFactory.buildDayOrder(dest, this.settings.getBuySell(),
        this.settings.getQuantity(), contract,
        price, OrderType.LIMIT, Double.NaN);
      orders.add(new TicketAccountPair(order, dest));
    }
    Action2 action = OrderActionFactory.createAction(orders.getView(), new OrderEvent(null, null, "Test", "", ""), null);
    // The dispatch result is kept so getResult can return it until reset or dispose clears it.
    result = (ObjectListView) ase.getSession().dispatch(action);
    // Only the first result's error is written to the output. Results for other accounts of a
    // group are not checked here.
    if (((OrderPlacedInfo) result.get(0)).getInfo() != null) {
      String message = "[Error] scenario " + state.getName() + ": order_id " + ((OrderPlacedInfo) result.get(0)).getOrderIdStr() + " / errors .. ";
      message += ((OrderPlacedInfo) result.get(0)).getMessage() + "\n";
      getOutput().append(message);
    }
  }

  private double computeOffset(int offset, double underlying, double increment) {
    double st = underlying + offset * increment;
    return st;
  }

  /**
   * Loads action configuration.
   *
   * @param message XML message describing action configuration
   */
  public void load(
    final XmlNode message
  ) {
    // Settings are created only when absent, so loading again updates the existing settings
    // object.
    if (settings == null) {
      settings = new OrderLevel(0);
    }
    settings.fromMessage(message);
  }

  /**
   * Returns action configuration as an XML message.
   *
   * @return XML message describing action configuration
   */
  public XmlNode save() {
    // Requires settings to be set; isEmpty tells whether they are.
    return settings.toMessage();
  }

  /**
   * Checks if this action is configured
   *
   * @return <code>true</code> if this action has no configuration yet
   */
  public boolean isEmpty() {
    return (settings == null);
  }

  /**
   * Resets internal state of this action.
   */
  @Override
  public void reset() {
    // Only the result is cleared; settings and output stay in place.
    result = null;
  }

  /**
   * Accepts output stream for accumulating action output.
   *
   * @param output action output stream
   */
  @Override
  public void addMessageSink(
    final MessageSink output
  ) {
    this.output = output;
  }

  /**
   * Returns output stream set by the caller.
   *
   * @return output stream set by the caller
   */
  public MessageSink getOutput() {
    return output;
  }

  /**
   * Returns the settings.
   *
   * @return the settings
   */
  @Override
  public OrderLevel getLevel() {
    return settings;
  }

  /**
   * Sets the settings.
   *
   * @param settings the settings
   */
  @Override
  public void setLevel(
    OrderLevel settings
  ) {
    this.settings = settings;
  }

  /**
   * Returns the result.
   *
   * @return the result
   */
  @Override
  public ObjectListView getLevels() {
    return result;
  }
}
