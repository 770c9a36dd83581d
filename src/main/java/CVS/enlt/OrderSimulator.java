/*
 * Keeps one shared book of simulated orders and returns an iterator over it on each getOrders
 * call. The book is created lazily, and when the simulator is enabled it is filled with fifteen
 * seed orders built from fixed values. While both the enabled and running flags are set, each
 * later call may apply one random action chosen by nextAction. setEnabled drives reseeding:
 * enabling drops the book so the next call reseeds it, and disabling empties it. Seed and random
 * orders are built the same way, by parsing a time string and a price string against the order's
 * contract.
 */
package CVS.enlt;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.SimpleOrderKey;
import CVS.dom.connection.SpreadInfo;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.util.DateTime;
import CVS.util.PatternDateFormat;

import java.util.Iterator;
import java.util.Random;

/**
 * Singleton supplying a simulated order book made of fixed seed orders.
 * While running, a random order may be added, removed or replaced
 * at most once every 30 seconds.
 */
public class OrderSimulator {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile OrderSimulator instance = null;

    /**
     * Null until the first getOrders call, and null again after each enable.
     */
    private ObjectList orderBook;
    private Random random = new Random();
    // time of the last order action, used to throttle these actions
    private long lastActionTime;
    private boolean running = false;
    private boolean enabled = false;

    private OrderSimulator() {
    }

    /**
     * The lock is taken only while no instance exists, and the second check stops two threads that
     * both saw null from each creating one.
     */
    public static OrderSimulator getInstance() {
        if (instance == null) {
            synchronized (OrderSimulator.class) {
                if (instance == null) {
                    instance = new OrderSimulator();
                }
            }
        }
        return instance;
    }

    private void resetOrders(ObjectList orderBook) {

        orderBook.clear();
        seedOrders(orderBook);
    }

    /**
     * Lookup the security by name.
     * If that fails, the lookup is retried with "MPC"
     * followed by the trailing characters of the given code.
     */
    private Contract lookupSecurity(String monthCode) {

        ContractFactory factory = ContractFactory.getInstance();

        Contract contract = factory.findContract(monthCode);

        if (contract == null) {
            String aName;

            // For example, XYZ1- is retried as MPC1- and ABCN21 as MPCN21; a code shorter than two
            // or three characters makes substring throw.
            if (monthCode.endsWith("-")) {
                // keep the last two characters, e.g. "1-"
                aName = "MPC" + monthCode.substring(monthCode.length() - 2);

            } else {
                // keep the last three characters
                aName = "MPC" + monthCode.substring(monthCode.length() - 3);
            }

            contract = factory.findContract(aName);
        }

        // Normalization applies to the result of either lookup whenever the factory reports that
        // it can resolve it.
        if (factory.canResolve(contract)) {
            contract = factory.normalize(contract);
        }
        return contract;
    }

    /**
     * Builds fifteen orders: four groups share one SpreadInfo instance per group, and the last two
     * orders have none. Each order looks up its contract again, and every contract must be found,
     * because newSeedOrder reads its time zone.
     */
    private void seedOrders(ObjectList orderBook) {

        ObjectList orders = new ObjectList();

        SpreadInfo spreadKey = new SpreadInfo("SP1");

        orders.add(newSeedOrder("1001", "16006", "56006", "KDM", "Northwind Brokerage Ltd", "3551135",
                                spreadKey,
                                "trader-one-tc16", "", lookupSecurity("MPC1-"), "06/01/2021 01:02:02 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT,
                                "4180.00", 50, Side.SELL));
        orders.add(newSeedOrder("1002", "16006", "56006", "KDM", "Northwind Brokerage Ltd", "3551136",
                                spreadKey,
                                "trader-one-tc16", "", lookupSecurity("MPC2-"), "06/01/2021 01:02:02 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT,
                                "4172.50", 50, Side.SELL));

        SpreadInfo spreadKey1 = new SpreadInfo("SP2");

        orders.add(newSeedOrder("2002", "12003", "56006", "RHF", "Harbor Capital Partners", "3551137",
                                spreadKey1,
                                "trader-one-tc16", "", lookupSecurity("MPC1-"), "06/01/2021 02:12:02 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT,
                                "4183.00", 50, Side.SELL)
        );

        orders.add(newSeedOrder("2003", "12003", "56006", "RHF", "Harbor Capital Partners", "3551138",
                                spreadKey1,
                                "trader-one-tc16", "", lookupSecurity("MPC2-"), "06/01/2021 02:12:02 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT,
                                "4170.00", 100, Side.BUY)
        );
        orders.add(newSeedOrder("2003", "12003", "56006", "RHF", "Harbor Capital Partners", "3551139",
                                spreadKey1,
                                "trader-one-tc16", "", lookupSecurity("MPC3-"), "06/01/2021 02:12:02 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT,
                                "4151.00", 50, Side.SELL)
        );
        SpreadInfo spreadKey2 = new SpreadInfo("SP3");

        orders.add(newSeedOrder("3002", "12003", "56006", "KDM", "Northwind Brokerage Ltd", "3551137",
                                spreadKey2,
                                "trader-one-tc16", "", lookupSecurity("MPC2-"), "06/01/2021 02:12:02 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT,
                                "4175.00", 70, Side.SELL)
        );
        orders.add(newSeedOrder("3003", "12003", "56006", "KDM", "Northwind Brokerage Ltd", "3551138",
                                spreadKey2,
                                "trader-one-tc16", "", lookupSecurity("MPC2-"), "06/01/2021 02:12:02 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT,
                                "4174.00", 30, Side.SELL)
        );
        orders.add(newSeedOrder("3004", "12003", "56006", "KDM", "Northwind Brokerage Ltd", "3551139",
                                spreadKey2,
                                "trader-one-tc16", "", lookupSecurity("MPC3-"), "06/01/2021 02:12:02 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT,
                                "4163.00", 80, Side.BUY)
        );
        orders.add(newSeedOrder("3005", "12003", "56006", "KDM", "Northwind Brokerage Ltd", "3551139",
                                spreadKey2,
                                "trader-one-tc16", "", lookupSecurity("MPC3-"), "06/01/2021 02:12:02 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT,
                                "4164.00", 20, Side.BUY)
        );

        SpreadInfo spreadKey4 = new SpreadInfo("SP4");
        orders.add(newSeedOrder("4002", "12003", "56006", "RHF", "Harbor Capital Partners", "3551137",
                                spreadKey4,
                                "trader-one-tc16", "", lookupSecurity("MPC1-"), "06/01/2021 02:12:02 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT,
                                "4183.00", 50, Side.SELL)
        );

        orders.add(newSeedOrder("4003", "12003", "56006", "RHF", "Harbor Capital Partners", "3551138",
                                spreadKey4,
                                "trader-one-tc16", "", lookupSecurity("MPC2-"), "06/01/2021 02:12:02 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT,
                                "4170.00", 50, Side.BUY)
        );
        orders.add(newSeedOrder("4004", "12003", "56006", "RHF", "Harbor Capital Partners", "3551139",
                                spreadKey4,
                                "trader-one-tc16", "", lookupSecurity("MPC3-"), "06/01/2021 02:12:02 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT,
                                "4151.00", 50, Side.BUY)
        );
        orders.add(newSeedOrder("4005", "12003", "56006", "RHF", "Harbor Capital Partners", "3551139",
                                spreadKey4,
                                "trader-one-tc16", "", lookupSecurity("MPC4-"), "06/01/2021 02:12:02 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT,
                                "4140.00", 50, Side.SELL)
        );


        orders.add(newSeedOrder("0003", "20049", "56006", "AMF", "Summit Securities Group", "3551137",
                                null,
                                "trader-one-tc16", "", lookupSecurity("MPC1-"), "06/01/2021 03:23:39 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT,
                                "4100.00", 1, Side.SELL)
        );

        orders.add(newSeedOrder("0004", "30061", "56006", "TAF", "Riverside Trading Co", "3551138",
                                null,
                                "trader-one-tc16", "", lookupSecurity("MPC2-"), "06/01/2021 04:13:19 PM", OrderStatus.NEW_ORDER, OrderType.LIMIT,
                                "4150.00", 1, Side.SELL)
        );

        // The copy goes from a view of the temporary list, which is released only after the copy
        // finishes.
        orderBook.addAll(orders.getView());
        orders.release();
    }


    /**
     * Parses the time string with a fixed pattern and stamps it with the contract's time zone and
     * exchange, then parses the price with the contract's price symbol; security must not be null.
     */
    private EnltOrder newSimulatedOrder(String orderId,
                                        String firmId, String clearingAccountId, String providerId, String providerName,
                                        String clientId,
                                        SpreadInfo canceledSpreadKey, String requiredUser, String text,
                                        Contract security, String requiredEffectiveTime, OrderStatus status, OrderType orderType, String priceString, int quantity, Side side) {
        DateTime effectiveTime = new DateTime(requiredEffectiveTime, "MM/DD/YYYY hh:mm:ss aa");
        Timestamp2 effectiveTime2 = new Timestamp2(security.getTimeZone().getID(),
                                                   security.getExchange(),
                                                   effectiveTime.getMillis());

        return new OrderData(
                orderId,
                firmId, clearingAccountId, providerId, providerName,
                requiredUser, clientId, canceledSpreadKey, text, security,
                effectiveTime2, status, orderType,
                PriceCodec.parseValue(security.getPriceSymbol(), priceString),
                quantity, side
        );
    }

    /**
     * Same construction as newSimulatedOrder, but it produces a seed row.
     */
    private SimpleOrderKey newSeedOrder(String orderId, String firmId, String clearingAccountId, String providerId, String providerName, String clientId, SpreadInfo canceledSpreadKey, String requiredUser, String text, Contract security, String requiredEffectiveTime, OrderStatus status, OrderType orderType, String priceString, int quantity, Side side) {
        DateTime effectiveTime = new DateTime(requiredEffectiveTime, "MM/DD/YYYY hh:mm:ss aa");
        Timestamp2 effectiveTime2 = new Timestamp2(security.getTimeZone().getID(),
                                                   security.getExchange(),
                                                   effectiveTime.getMillis());
        return new OrderRow(orderId, firmId, clearingAccountId, providerId, providerName, requiredUser, clientId, canceledSpreadKey, text, security,
                            effectiveTime2, status, orderType, PriceCodec.parseValue(security.getPriceSymbol(), priceString), quantity, side
        );
    }

    public Iterator getOrders() {


        // The first call only creates the book, seeding it when enabled, and does not also apply a
        // random action.
        if (orderBook == null) {
            orderBook = new ObjectList();

            if (enabled) {
                resetOrders(orderBook);
            }
        } else if (enabled && running) {
            // Applies at most one action per call, and nextAction returns DO_NOTHING except once
            // per 30 seconds.
            OrderAction action = nextAction();

            if (action == OrderAction.ADD_ORDER) {
                EnltOrder newOrder = randomOrder();
                orderBook.add(newOrder);
            } else if (action == OrderAction.REMOVE_ORDER) {
                if (orderBook.size() > 0) {
                    int idx = nextRandom(orderBook.size());
                    orderBook.removeRange(idx, 1);
                }
            } else if (action == OrderAction.REPLACE_ORDER) {
                // The new order is built before a random existing order is removed and is appended
                // at the end, so a replace on an empty book simply adds.
                EnltOrder newOrder = randomOrder();

                if (orderBook.size() > 0) {
                    int idx = nextRandom(orderBook.size());
                    orderBook.removeRange(idx, 1);
                }
                orderBook.add(newOrder);
            }
        }

        return orderBook.iterator();
    }

    /**
     * The first call only records the time. After that, an action is chosen only once 30,000 ms
     * have passed, and acting resets the clock: with the last action at t, a call at t+29,999 does
     * nothing and a call at t+30,000 acts.
     */
    private OrderAction nextAction() {
        long time = System.currentTimeMillis();

        if (lastActionTime == 0) {
            lastActionTime = time;
            return OrderAction.DO_NOTHING;
        } else {

            // allow action only every 30 seconds
            if ((time - lastActionTime) < 30 * 1000) {
                return OrderAction.DO_NOTHING;
            }

            lastActionTime = time;
        }

        // take corresponding action
        switch (nextRandom(3)) {
            // Each of the three results of nextRandom(3) maps to one action.
            case 0:
                return OrderAction.ADD_ORDER;
            case 1:
                return OrderAction.REMOVE_ORDER;
            case 2:
                return OrderAction.REPLACE_ORDER;
            default:
                return OrderAction.DO_NOTHING;
        }
    }

    /**
     * Takes the absolute value and then the remainder; for example, -7 with limit 3 gives 7 % 3 =
     * 1. limit must be positive, because zero makes % throw ArithmeticException.
     */
    private int nextRandom(int limit) {
        int nval = random.nextInt();

        if (nval < 0) {
            nval = -nval;
        }

        nval = nval % (limit);

        return nval;
    }

    private EnltOrder randomOrder() {

        // Quantity ranges from 1 to 100, the order id is 0 followed by 100 to 999 (a draw of 42
        // gives 0142), the price ranges from 4050 to 4149 with .00 appended, and the client id
        // ranges from 3551000 to 3551999.
        int quantity = nextRandom(100) + 1;
        Contract security = ContractFactory.getInstance().findContract("MPCN21");

        String orderId = "0" + String.valueOf(100 + nextRandom(900));
        String price = String.valueOf(4050 + nextRandom(100));

        // The current time is formatted here and parsed again by newSimulatedOrder with its fixed
        // pattern, so the two formats must agree.
        return newSimulatedOrder(orderId, "16006", "56006", "KDM", "Northwind Brokerage Ltd",
                                 String.valueOf(3551000 + nextRandom(1000)), null, "trader-two-tc16",
                                 "", security,
                                 PatternDateFormat.getDateTimeFormat().format(System.currentTimeMillis()), OrderStatus.NEW_ORDER,
                                 OrderType.LIMIT, price + ".00",
                                 quantity, Side.SELL
        );
    }

    /**
     * A call with the current state does nothing. Disabling only empties the book, and because it
     * stays non-null and no action runs while disabled, later getOrders calls return an empty
     * iterator.
     */
    public void setEnabled(boolean newState) {
        if (enabled == newState) {
            return;
        }

        enabled = newState;

        if (enabled) {
            if (orderBook != null) {
                orderBook.release();
                orderBook = null;
            }
        } else {
            if (orderBook != null) {
                orderBook.clear();
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
