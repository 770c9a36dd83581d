/*
 * Test scenario step that turns a stored position configuration into either a filled order or an
 * open order. The new order is priced off the scenario's last price, which is read from its
 * configuration. It is then handed to the admin client as a fill record or as an open-position
 * draft. load must supply the configuration before execute can build anything. reset clears only
 * the built entry, and dispose drops all references at once.
 */
package CVS.scenario.test;

import CVS.sequence.player.PlayerSettings;
import CVS.sequence.player.PlayerState;
import CVS.sequence.player.MessageSink;
import CVS.sequence.player.ContingencyStore;
import app.trade.order.PositionOrder;
import CVS.E.c.fill.FillMode;
import CVS.util.ErrorReporter;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.FilledOrder;
import CVS.orderentry2.AccountDescription;
import CVS.r.api.AdminClient;
import CVS.r.api.AdminSession;
import CVS.r.api.OrderConverter;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.xml.XmlNode;

final class PlaceOrderAction implements TestContract, ContingencyStore {
  //~ Instance fields ........................................................................................................................

  private PositionOrder config;
  /**
   * The entry built by the most recent execute call. reset sets it back to null, and getEntry
   * exposes it.
   */
  private OrderEntry action;
  private boolean disposed = false;
  private MessageSink output;

  //~ Methods ................................................................................................................................

  @Override
  public boolean canClose() {
    return disposed;
  }

  @Override
  public void dispose() {
    if (disposed) {
      return;
    }

    // After the first call the disposed flag turns later calls into no-ops.
    config = null;
    action = null;

    disposed = true;
    output = null;
  }

  /**
   * Builds a filled or open position from the configuration and passes it to the admin client.
   *
   * @param settings player settings
   * @param step     current step
   * @param state    player state
   */
  public void execute(
    final PlayerSettings settings,
    final Object         step,
    final PlayerState    state
  ) {
    ContingencyQuote scenario = settings.getGraph();
    // The last price is looked up under its uppercase attribute name, then parsed with the price
    // codec.
    String value = scenario.getConfig().getAttribute(OrderFieldRegistry.getInstance().toUpperName("ls"));
    double underlying = PriceCodec.parsePrice(value);

    // Without a configuration nothing is built, and execute goes on to the error report.
    if (config != null) {
      final FillMode type = config.getType();

      // The fill mode picks the concrete entry class. FILL leads to the fill path below, and OPEN
      // leads to the open-position path.
      if (type.equals(FillMode.FILL)) {
        action = new FilledOrder();
      }

      if (type.equals(FillMode.OPEN)) {
        action = new OpenOrder();
      }

      final AccountDescription acct = settings.getPace();
      action.setAccount(acct);
      final Contract contract = scenario.getSymbol();
      action.setPrice(contract);
      action.setSide(config.getBuySell());
      action.setOrderQuantity(config.getQuantity());
      double tickSize = contract.getTickSize();
      // The value is the last price moved by a whole number of ticks. With last 100.0, offset 3
      // and tick 0.25, it is 100.75.
      double st = computeOffset(this.config.getDeltaPremium(), underlying, tickSize);

      action.setQuantity(st);
      final Timestamp2 ts = new Timestamp2(contract);
      action.setTimestamp(ts);
    }

    // When no entry exists, an error line is appended to the output and nothing reaches the admin
    // client.
    if (action == null) {
      getOutput().append(describeError(state));

      return;
    }
    AdminClient client = AdminSession.getInstance();
    // The runtime class chosen above decides which admin call receives the converted entry.
    if (action instanceof FilledOrder) {
      client.addFill(OrderConverter.toRecord((FilledOrder) action));
    }
    if (action instanceof OpenOrder) {
      client.addOpenPosition(OrderConverter.toDraft((OpenOrder) action));
    }
  }


  private double computeOffset(int offset, double underlying, double increment) {
    // A negative offset moves the value below the underlying price.
    double st = underlying + offset * increment;
    return st;
  }

  /**
   * Loads action configuration; errors are reported, not thrown.
   *
   * @param message XML message describing action configuration
   */
  public void load(
    final XmlNode message
  ) {
    // A configuration is created on first load, so that later loads refill the same object.
    if (config == null) {
      config = new PositionOrder(0);
    }

    // Any failure while reading the message is reported and swallowed, which can leave the
    // configuration partly filled.
    try {
      config.fromMessage(message);
    }
    catch (Throwable e) {
      ErrorReporter.report(e, getClass());
    }
  }

  public XmlNode save() {
    return config.toMessage();
  }

  public boolean isEmpty() {
    return (config == null);
  }

  @Override
  public void reset() {
    // Only the built entry is cleared. The configuration and the output sink are kept for the next
    // run.
    action = null;
  }

  @Override
  public void addMessageSink(
    final MessageSink output
  ) {
    this.output = output;
  }

  public MessageSink getOutput() {
    return output;
  }

  @Override
  public PositionOrder getContingency() {
    return config;
  }

  @Override
  public void setContingency(
    PositionOrder config
  ) {
    this.config = config;
  }

  @Override
  public OrderEntry getEntry() {
    return action;
  }

  /**
   * Describes an error for this action.
   *
   * @param state actor's state
   *
   * @return error description
   */
  private String describeError(
    PlayerState state
  ) {
    // Produces a single line naming the scenario and the configuration id, ending with a newline.
    String message = "[Error] scenario ";
    message += state.getName() + ": Can't place #";
    message += config.getId() + " position";
    message += "\n";

    return message;
  }
}
