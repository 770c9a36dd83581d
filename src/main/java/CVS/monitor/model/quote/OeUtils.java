package CVS.monitor.model.quote;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.dom.connection.CVSOrder;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.r.order.MessageView;
import app.order.text.OrderStatusHelper;

import java.util.function.Predicate;

/**
 * Utility methods relating to Orders and Orders.
 *
 */
public class OeUtils {

  /**
   * <p>
   * Returns primary and secondary orders for the underlying contract.
   * </p>
   *
   * @param contract the Contract
   * @return all orders associated with the contract. an empty list can be returned
   */
  static ObjectList combineQuotes(Contract contract) {
    // Primaries come first, then secondaries; an order in both lists appears twice.
    ObjectList response = new ObjectList();

    ObjectListView primaries = OeUtils.getPrimaryQuotes(contract);
    ObjectListView loadedOrders = OeUtils.getSecondaryQuotes(contract);
    response.addAll(primaries);
    response.addAll(loadedOrders);
    return response;
  }

  /**
   * <p>
   * Returns primary orders for the underlying contract. If no contract, an empty array should be
   * returned.
   * </p>
   *
   * @param cpl the Contract
   * @return all primary orders
   */
  public static ObjectListView getPrimaryQuotes(Contract cpl) {
    // Keeps only working orders; a null result from the API gives an empty view.
    OrderEntryAPI api = OrderEntryAPI.getInstance();

    ObjectList response = new ObjectList();
    ObjectListView orders = api.getOrdersSorted(
        OrderEntryController.getInstance().getCurrentAccountState(),
        OrderEntryController.getInstance().getTradingMode(),
        cpl); // the instrument
    if (orders != null) {
      for (int idx = 0; idx < orders.size(); idx++) {
        CVSOrder order = (CVSOrder) orders.get(idx);
        if (OrderStatusHelper.isWorking(order)) {
          response.add(order);
        }
      }
    }
    return response.getView();
  }

  /**
   * <p>
   * Returns all loaded Orders.
   * </p>
   *
   * @param cpl the Contract
   * @return all loaded Orders
   */
  public static ObjectListView getSecondaryQuotes(Contract cpl) {
    OrderEntryAPI api = OrderEntryAPI.getInstance();
    ObjectList response = new ObjectList();

    response.addAll(api.getLoadedOrders(OrderEntryController.getInstance().getCurrentAccountState(),
        OrderEntryController.getInstance().getTradingMode(),
        cpl));
    return response.getView();
  }

  /**
   * <p>
   * Returns the current position for the given contract. If no active position, must return a null
   * value.
   * </p>
   *
   * @param cpl A Contract
   * @return A Position object.
   */
  public static NetPosition getSnapshot(Contract cpl) {
    // Returns null when the contract or the current account state is null. The trading mode comes
    // from the account descriptor, falling back to the controller's mode.
    OrderEntryAPI api = OrderEntryAPI.getInstance();
    if (cpl == null) {
      return null;
    }
    AccountDescription asm = OrderEntryController.getInstance()
        .getCurrentAccountState();
    if (asm == null) {
      return null;
    }

    MessageView msgView = asm.getDescriptor();
    TradingMode mode = msgView.getOrder();
    if (mode == null) {
      mode = OrderEntryController.getInstance().getTradingMode();
    }

    return api.getPositionFor(msgView, mode, cpl);
  }

  /**
   * <p>
   * Filters the quotes of a Contract using the specified Predicate.
   * </p>
   *
   * @param cpl the Contract
   * @param qualification The filter.
   * @return a filtered qutoe list
   */
  static ObjectList<CVSOrder> filterQuotes(Contract cpl, Predicate<CVSOrder> qualification) {
    // Primary orders must pass the predicate and be pending or active; secondary orders only need
    // to pass the predicate.
    ObjectList<CVSOrder> response = new ObjectList<>();
    ObjectListView primaryQuotes = OeUtils.getPrimaryQuotes(cpl);
    for (int idx = 0; idx < primaryQuotes.size(); idx++) {
      CVSOrder order = (CVSOrder) primaryQuotes.get(idx);
      if (qualification.test(order)
          && OrderStatusHelper.isPendingOrActive(order)) {
        response.add(order);
      }
    }
    ObjectListView secondaryQuotes = OeUtils.getSecondaryQuotes(cpl);
    for (
        int idx = 0; idx < secondaryQuotes.size(); idx++) {
      CVSOrder order = (CVSOrder) secondaryQuotes.get(idx);
      if (qualification.test(order)) {
        response.add(order);
      }
    }
    return response;
  }

  /**
   * <p>
   * Returns the percent change between base and current.
   * </p>
   *
   * @param base the base price
   * @param current the current price
   * @return the percent change
   */
  public static String formatPercentChange(double base, double current) {
    // Gives an empty string when either price is NaN. Example: base 50, current 55 gives (5 * 100)
    // / 50 = 10.
    String result = "";
    if (Double.isNaN(base) || Double.isNaN(current)) {
      return result;
    }
    double change = ((current - base) * 100) / base;
    // With a negative base the sign is flipped, so a move from -50 to -40 (raw -20) reads as a
    // rise of 20.
    if (base < 0) {
      change = change * -1;
    }
    result = PriceCodec.formatValue('2', change) + "%";
    return result;
  }

}
