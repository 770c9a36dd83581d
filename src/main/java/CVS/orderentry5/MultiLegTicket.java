package CVS.orderentry5;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.order.Side;
import CVS.uds.ui.LegSide;
import CVS.uds.ui.StrategyLeg;
import CVS.uds.ui.UdsFactory;
import CVS.uds.ui.UdsTrade;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

/**
 * This class is responsible for supporting the UI work related to multi-leg order tickets.
 */

public class MultiLegTicket extends LifecycleObject {

    /**
     * The data model.
     */
    private LegStateView model;
    /**
     * The list of legs.
     */
    private ObjectListView legs;

    /**
     * Constructor.
     *
     * @param model the data model.
     * @param legs  the list of order entry legs.
     */
    public MultiLegTicket(LegStateView model, ObjectListView legs) {

        // Neither argument is checked here; validate and rearrange treat a null list or model as
        // nothing to do.
        this.model = model;
        this.legs = legs;
    }

    /**
     * Release all resources.
     */
    @Override
    public void release() {

        // Releasing twice does nothing. After release, validate returns an invalid result with no
        // orders and rearrange returns at once.
        if (isReleased2()) {
            return;
        }
        legs = null;
        model = null;
        super.release();
    }

    /**
     * Validate the order legs as a whole.
     *
     * @return the validation result.
     */
    public MultiLegResult validate() {

        // Stays false, with both orders null, when there are fewer than two legs. An exception
        // reported below keeps whatever was built before it.
        boolean valid = false;
        MultiLegOrder primary = null;
        MultiLegOrder secondary = null;

        try {
            // The field is read once, so a release() during the call cannot null the list between
            // checks.
            ObjectListView legs = this.legs;
            if (legs != null && legs.size() >= 2) {
                // Calculate the common quantity among the legs.
                int quantity = commonQuantity(legs);

                // The first leg carrying a price gives the price and the leading side.
                Side side = Side.BUY;
                // NaN means no leg has a price. The side then stays BUY and the buy descriptor
                // leads.
                double price = Double.NaN;
                for (int i = 0; i < legs.size(); i++) {
                    LegConfig leg = (LegConfig) legs.get(i);
                    if (!Double.isNaN(leg.getPrice())) {
                        price = leg.getPrice();
                        // For a ticket leg, getContract returns its Side; the priced leg's side
                        // picks the lead direction.
                        side = leg.getContract();
                        break;
                    }
                }

                // Build the descriptor for primary and secondary transaction.
                UdsTrade buyDescriptor = buildDescriptor(legs, Side.BUY, quantity);
                // Both descriptors come from the same legs. The sell one reverses every leg's side
                // relative to the buy one.
                UdsTrade sellDescriptor = buildDescriptor(legs, Side.SELL, quantity);
                UdsTrade leadDescriptor = side == Side.BUY ? buyDescriptor : sellDescriptor;

                // Create strategies for the buy as well as sell sides.
                Strategy buyStrategy = UdsFactory.createStrategy(buyDescriptor);
                Strategy sellStrategy = UdsFactory.createStrategy(sellDescriptor);
                Strategy leadStrategy = side == Side.BUY ? buyStrategy : sellStrategy;

                // A direction resolves when its strategy has a category that hasMultipleLegs
                // rejects. Sell is checked last, so it wins when both resolve. Side, leadStrategy
                // and leadDescriptor follow the resolved direction, so the order keeps the legs'
                // own sides.
                if (buyStrategy != null) {
                    StrategyType category = buyStrategy.getCategory();
                    if (category != null && !StrategyType.hasMultipleLegs(category)) {
                        side = Side.BUY;
                        leadStrategy = buyStrategy;
                        leadDescriptor = buyDescriptor;
                        valid = true;
                    }
                }

                if (sellStrategy != null) {
                    StrategyType category = sellStrategy.getCategory();
                    if (category != null && !StrategyType.hasMultipleLegs(category)) {
                        side = Side.SELL;
                        leadStrategy = sellStrategy;
                        leadDescriptor = sellDescriptor;
                        valid = true;
                    }
                }

                // Transform the Strategy objects into the instances of MultiLegOrder.
                primary = synthesizeOrder(leadDescriptor, side, quantity, leadStrategy, price);

                // Only when neither direction resolved: every leg ordering of the lead descriptor
                // is tried, first as is, then with all sides inverted. The first that resolves
                // becomes the secondary order.
                if (!valid) {
                    Strategy permutedStrategy;
                    Strategy invertedStrategy = null;
                    UdsTrade permuted = null;
                    UdsTrade inverted = null;

                    // Attempt to restructure the order by permuting the leg indices.
                    int[] indices;

                    Object placeholder = null;

                    ObjectListView leadLegs = leadDescriptor.getLegs();
                    indices = new int[leadLegs.size()];
                    for (int i = 0; i < leadLegs.size(); i++) {
                        indices[i] = i;
                    }
                    // Each permutation costs up to two createStrategy calls, so the search grows
                    // quickly with the leg count.
                    int[][] permutations = MathUtil.permutations(indices);

                    for (int i = 0; i < permutations.length; i++) {
                        permuted = selectLegs(leadDescriptor, permutations[i]);
                        permutedStrategy = UdsFactory.createStrategy(permuted);
                        if (permutedStrategy != null) {
                            StrategyType category = permutedStrategy.getCategory();
                            if (category != null && !StrategyType.hasMultipleLegs(category)) {
                                secondary = synthesizeOrder(permuted, side, quantity, permutedStrategy, price);
                                break;
                            }
                        }

                        // Attempt to swap the sides and see if this works out.
                        inverted = invertLegs(permuted);
                        invertedStrategy = UdsFactory.createStrategy(inverted);
                        if (invertedStrategy != null) {
                            StrategyType category = invertedStrategy.getCategory();
                            if (category != null && !StrategyType.hasMultipleLegs(category)) {
                                // Inverted legs describe the opposite transaction, so the side
                                // flips and the price is negated; a buy at 1.25 becomes a sell at
                                // -1.25. A NaN price stays NaN.
                                secondary = synthesizeOrder(inverted, side == Side.BUY ? Side.SELL : Side.BUY,
                                        quantity, invertedStrategy, -price);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Failures are reported and swallowed; the result reflects only what was set before
            // the failure.
            ErrorReporter.report(e, this.getClass(), "Order Ticket - validate multi-leg order");
        }
        return new MultiLegResult(this, valid, primary, secondary);
    }

    /**
     * Get the common quantity among the series of legs.
     *
     * @param legs the list of order entry legs.
     * @return the calculated quantity.
     */
    private int commonQuantity(ObjectListView legs) {

        // Stays 1 if reading the first leg throws. Leg quantities 10, 20 and 15 give 5.
        int quantity = 1;
        try {
            quantity = ((LegConfig) legs.first()).getQuantity();
            for (int i = 1; i < legs.size(); i++) {
                quantity = MathUtil.gcd(quantity, ((LegConfig) legs.get(i)).getQuantity());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "Order Ticket - greatest common denominator between legs quantity");
        }
        return quantity;
    }

    /**
     * Build the UdsStrategy descriptor object which can be processed by the UDS layer.
     *
     * @param legs     the list of order entry legs.
     * @param side     the side of the transaction.
     * @param quantity the quantity of the transaction.
     * @return the constructed descriptor.
     */
    private UdsTrade buildDescriptor(ObjectListView legs, Side side, int quantity) {

        UdsTrade strategy = new UdsTrade();
        try {
            Contract instrument;
            LegConfig leg;
            LegSide lsSide;

            String label;
            int legQuantity;

            // Guards the integer division below against a zero common quantity. Leg quantities are
            // reduced to ratios: 30 with a common quantity of 10 gives 3, and synthesizeOrder
            // multiplies back.
            if (quantity == 0) {
                quantity = 1;
            }
            for (int i = 0; i < legs.size(); i++) {
                leg = (LegConfig) legs.get(i);
                // Process the leg side.
                lsSide = LegSide.BUY;
                // On a BUY transaction a leg keeps its own side; on SELL every leg is reversed.
                // Any leg side other than BUY or SELL ends up BUY.
                if (side == Side.SELL) {
                    if (leg.getContract() == Side.BUY) {
                        lsSide = LegSide.SELL;
                    }
                } else {
                    if (leg.getContract() == Side.SELL) {
                        lsSide = LegSide.SELL;
                    }
                }
                // Process the leg quantity.
                legQuantity = leg.getQuantity() / quantity;
                // Process the leg instrument.
                instrument = leg.getInstrument();
                // Process the leg label.
                label = leg.getAccount();
                // Construct the leg for the UDS description.
                strategy.addLeg(new StrategyLeg(lsSide, legQuantity, instrument, label));
            }
        } catch (Throwable e) {
            // On failure the descriptor is returned holding only the legs added so far.
            ErrorReporter.report(e, this.getClass(), "Order Ticket - create the UDS descriptor");
        }
        return strategy;
    }

    /**
     * Select a permutation of legs included in the strategy.
     *
     * @param strategy the source strategy.
     * @param indices  the legs to be included.
     * @return the constructed strategy.
     */
    private UdsTrade selectLegs(UdsTrade strategy, int[] indices) {

        // The source's leg objects are passed through in the order given by indices. Errors
        // propagate to the caller.
        UdsTrade selected = new UdsTrade();
        int index;
        for (int i = 0; i < indices.length; i++) {
            index = indices[i];
            selected.addLeg((StrategyLeg) strategy.getLegs().get(index));
        }
        return selected;
    }

    /**
     * Invert the side of each leg included in the strategy.
     *
     * @param strategy the source strategy.
     * @return the constructed strategy.
     */
    private UdsTrade invertLegs(UdsTrade strategy) {

        // Quantity, contract and label are kept and only the side is swapped; any side other than
        // BUY becomes BUY.
        UdsTrade inverted = new UdsTrade();
        ObjectListView legs = strategy.getLegs();
        LegSide side;
        StrategyLeg leg;
        for (int i = 0; i < legs.size(); i++) {
            leg = (StrategyLeg) legs.get(i);
            side = leg.getSide() == LegSide.BUY ? LegSide.SELL : LegSide.BUY;
            inverted.addLeg(new StrategyLeg(side, leg.getQuantity(), leg.getContract(), leg.getLabel()));
        }
        return inverted;
    }

    /**
     * Transform the UdsStrategy descriptor object, as well as the resolved Strategy instance, into
     * the instance of MultiLegOrder class.
     *
     * @param descriptor the UdsStrategy object representing this transaction.
     * @param side       the side of the transaction.
     * @param quantity   the calculated quantity of this transaction.
     * @param strategy   the resolved Strategy instance.
     * @param price      the global price associated with this order.
     * @return the resolved order.
     */
    private MultiLegOrder synthesizeOrder(UdsTrade descriptor, Side side, int quantity,
                                          Strategy strategy, double price) {

        MultiLegOrder order = null;
        try {
            Contract instrument;
            OrderLeg[] orderLegs;
            StrategyLeg leg;
            Side legSide;
            String label;
            int legQuantity;
            double legPrice;

            ObjectListView legs = descriptor.getLegs();

            orderLegs = new OrderLeg[legs.size()];
            for (int i = 0; i < legs.size(); i++) {
                leg = (StrategyLeg) legs.get(i);
                // First, calculate the leg side.
                legSide = Side.BUY;
                // A BUY transaction keeps the descriptor leg's side and SELL reverses it. An
                // inverted descriptor paired with a flipped side therefore restores the original
                // leg directions.
                if (leg.getSide() == LegSide.BUY) {
                    if (side == Side.BUY) {
                        legSide = Side.BUY;
                    } else {
                        legSide = Side.SELL;
                    }
                } else {
                    // leg.getSide() != LegSide.BUY
                    if (side == Side.BUY) {
                        legSide = Side.SELL;
                    } else {
                        legSide = Side.BUY;
                    }
                }
                // Second, get the leg quantity.
                legQuantity = leg.getQuantity() * quantity;
                // Third, get the tradeable instrument.
                instrument = leg.getContract();
                // Fourth, get the price: if this is the first leg, then it will get the price,
                // and all subsequent legs would have a NaN.
                legPrice = Double.NaN;
                // In a permuted descriptor, the priced leg is whichever leg the permutation put
                // first.
                if (i == 0) {
                    legPrice = price;
                }
                // Fifth, get the shared label.
                label = leg.getLabel();
                // Construct the individual order leg.
                orderLegs[i] = new OrderLeg(legSide, legQuantity, instrument, legPrice, label);
            }

            // Now, construct the order object.
            order = new MultiLegOrder(orderLegs, side, quantity, strategy, price);
        } catch (Throwable e) {
            // Returns null on failure. A secondary order that fails here leaves isSpreadReady
            // false.
            ErrorReporter.report(e, this.getClass(), "Order Ticket - synthesize multi-leg order data");
        }
        return order;
    }

    /**
     * Re-arrange the legs of this multi leg order.
     */
    public void rearrange() {

        try {
            LegStateView model = this.model;
            ObjectListView legs = this.legs;
            if (model == null || legs == null) {
                return;
            }

            // Acts only when neither direction resolved as entered but a rearranged order was
            // found.
            MultiLegResult result = validate();
            if (result.isSpreadReady()) {
                model.refresh();
                MultiLegOrder rearranged = result.getSecondary();
                OrderLeg orderLeg;
                LegConfig leg;

                // Ticket leg i is overwritten with leg i of the rearranged order. Quantities are
                // written back in full (ratio times common quantity), and only leg 0 gets a price;
                // the rest get NaN.
                for (int i = 0; i < rearranged.getLegCount(); i++) {
                    orderLeg = rearranged.getLeg(i);
                    leg = (LegConfig) legs.get(i);
                    if (leg != null) {
                        // OrderLeg keeps the side under getInstrument and the contract under
                        // getSide; LegConfig's setContract takes the side.
                        leg.setContract(orderLeg.getInstrument());
                        leg.setInstrument(orderLeg.getSide());
                        leg.setQuantity(orderLeg.getQuantity());
                        leg.setPrice(orderLeg.getPrice());
                        leg.setAccount(orderLeg.getLabel());
                    }
                }
                model.reset();
            }
        } catch (Throwable e) {
            // Errors are reported, and the legs may be left partly rewritten.
            ErrorReporter.report(e, this.getClass(), "Order Ticket - rearrange legs");
        }
    }
}
