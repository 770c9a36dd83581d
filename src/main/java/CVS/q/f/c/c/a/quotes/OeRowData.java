package CVS.q.f.c.c.a.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Money;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.entry3.ContractUtil;
import CVS.order.tooltip.TooltipSettings;
import CVS.orderentry2.NetPosition;
import CVS.orderentry3.ColorSettings;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.orderentry3.GraphicalProfitLoss;

import java.util.StringJoiner;

/**
 * This class contains all the information relative to graphically displaying the Orders in the View.
 *
 */
public class OeRowData extends LifecycleObject {

  /**
   * These two settings objects are shared by every graphical item this row creates.
   */
  private final ColorSettings chartTracker;

  private final TooltipSettings dataFactory;

  // all graphical objects for rendering
  private GraphicalItemCollection dataContainer;

  private GraphicalOrder graphicalOrder;

  private GraphicalOrder buyOrders;

  private GraphicalOrder sellOrders;

  private GraphicalPosition primaryOverlay;

  private GraphicalPosition secondaryOverlay;

  private GraphicalProfitLoss marker;

  private NetPosition quote;

  private Money contractInfo;

  private Money ratioSeries;

  /**
   * <p>
   * Creates a new instance of this class.
   * </p>
   *
   */
  public OeRowData() {
    this.chartTracker = new ColorSettings();
    this.dataFactory = new TooltipSettings();
  }

  /**
   * The graphical items exist only after ensureInitialized, which creates all seven together, so a
   * non-null container means all the others are non-null too.
   */
  @Override
  public void release() {
    if (isReleased()) {
      return;
    }
    // the graphical objects only exist once initialized
    if (dataContainer != null) {
      dataContainer.clear();

      graphicalOrder.release();

      buyOrders.release();

      sellOrders.release();

      primaryOverlay.release();

      secondaryOverlay.release();

      marker.release();
    }

    super.release();
  }

  // called when actual set so that we do not create unnecessary objects.
  void ensureInitialized() {
    if (dataContainer != null) {
      return; // already initialized.
    }
    dataContainer = new GraphicalItemCollection();
    graphicalOrder = new GraphicalOrder(chartTracker, dataFactory);
    buyOrders = new GraphicalOrder(chartTracker, dataFactory);
    sellOrders = new GraphicalOrder(chartTracker, dataFactory);
    primaryOverlay = new GraphicalPosition(chartTracker, dataFactory);
    secondaryOverlay = new GraphicalPosition(chartTracker, dataFactory);
    marker = new GraphicalProfitLoss(chartTracker, dataFactory);
    dataContainer.addItem(graphicalOrder);
    dataContainer.addItem(primaryOverlay);
    dataContainer.addItem(marker);
  }

  /**
   * <p>
   * Sets the Orders that will be rendered as working order.
   * </p>
   *
   * @param quotes the array of orders
   */
  public void setQuotes(ObjectListView quotes) {
    // A null or empty list creates nothing before initialization; afterwards it clears the rendered orders.
    if (quotes == null || quotes.size() == 0) {
      if (graphicalOrder == null) {
        return;
      }
      quotes = new ObjectList().getView();
    }
    ensureInitialized();
    graphicalOrder.setOrders(quotes);
    ObjectList bid = new ObjectList();
    ObjectList ask = new ObjectList();
    for (int i = 0; i < quotes.size(); i++) {
      CVSOrder co = (CVSOrder) quotes.get(i);
      // Every order that is not a buy goes to the sell side.
      if (co.getBuySell() == Side.BUY) {
        bid.add(co);
      } else {
        ask.add(co);
      }
    }
    buyOrders.setOrders(bid.getView());
    sellOrders.setOrders(ask.getView());
  }

  /**
   * <p>
   * Sets the Position to be graphically rendered.
   * </p>
   *
   * @param cp the Position
   */
  public void setQuote(NetPosition cp) {
    // The profit/loss holder is a new Money in the currency of the contract's currency value; it
    // stays null when there is no position, contract or currency.
    quote = cp;
    Contract contract = cp == null ? null : cp.getInstrument();
    contractInfo = contract == null ? null : contract.getCurrency();
    ratioSeries = contractInfo == null ? null : new Money(
        contractInfo.getCurrency());
    // A null position before initialization creates nothing; once the items exist, a null position
    // is passed on to both overlays.
    if (primaryOverlay == null && cp == null) {
      return; // we cannot create it.
    }
    if (primaryOverlay == null) {
      ensureInitialized();
    }
    primaryOverlay.setPosition(cp);
    secondaryOverlay.setPosition(cp);
  }

  /**
   * Updates the pnl
   */
  public void updateRatios() {
    if (quote != null) {
      double price = quote.getPosition().getContractPL();
      if (Double.isNaN(price)) {
        price = 0;
      }
      double pnl = Double.NaN;
      if (contractInfo != null) {
        pnl = ContractUtil.profitLossForPosition(quote, price);
      }
      if (ratioSeries != null) {
        ratioSeries.setAmount(pnl);
      }
    }
    if (ratioSeries == null && marker == null) {
      return; // can do nothing.
    }
    if (marker == null) {
      ensureInitialized();
    }
    marker.setProfitLoss(ratioSeries);
  }

  /**
   * Returns the graphical element for dom rendering.
   *
   * @return the GraphicalOrderContainer.
   */
  public GraphicalItemCollection getDataContainer() {
    return dataContainer;
  }

  /**
   * Returns the GraphicalOrder for the orders that are bids.
   *
   * @return the GraphicalOrder instance for buy orders
   */
  public GraphicalOrder getBuyOrders() {
    return buyOrders;
  }

  /**
   * Returns the GraphicalOrder for the orders that are asks.
   *
   * @return the GraphicalOrder instance for sell orders
   */
  public GraphicalOrder getSellOrders() {
    return sellOrders;
  }

  /**
   * Returns the secondary graphical position overlay.
   *
   * @return the GraphicalPosition instance
   */
  public GraphicalPosition getGraphicalOrder() {
    return secondaryOverlay;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", OeRowData.class.getSimpleName() + "[", "]")
        .add("oeDataContainer=" + dataContainer)
        .add("graphicalOrder=" + graphicalOrder)
        .toString();
  }

}
